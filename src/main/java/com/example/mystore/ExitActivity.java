/*
 * Finishes the activity only on two back presses within 2000 ms. Presses 1500 ms apart exit, while
 * presses 2500 ms apart just show the hint again and restart the window.
 */
package com.example.mystore;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * @description 按两次返回键退出
 */
public class ExitActivity extends Activity {

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
