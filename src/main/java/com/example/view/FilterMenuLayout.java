package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Holds a FilterMenu: its round button, and its items beside it while the menu is open.
 */
public class FilterMenuLayout extends LinearLayout {
	public FilterMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
}
