package com.example.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * An EditText that can drop all the text watchers added to it, so that a recycled list row
 * can be given the watchers of its new position.
 */
public class CLEditText extends EditText {
	private final List<TextWatcher> watchers = new ArrayList<TextWatcher>();

	public CLEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		// EditText's constructor adds its own watchers before this list exists
		if (watchers != null) {
			watchers.add(watcher);
		}
		super.addTextChangedListener(watcher);
	}

	public void clearTextChangedListeners() {
		for (TextWatcher w : watchers) {
			removeTextChangedListener(w);
		}
		watchers.clear();
	}
}
