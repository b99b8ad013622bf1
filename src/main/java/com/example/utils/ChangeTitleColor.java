package com.example.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import com.valteren.mystore.R;

/**
 * Colours the status bar in the title-bar blue (Android 5.0 and later).
 */
public class ChangeTitleColor {

	public static void setActionBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.application_title_blue));
		}
	}
}
