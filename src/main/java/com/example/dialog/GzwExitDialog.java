/*
 * Asks the user to confirm logout. On OK it posts the token to the exit path and calls Util.logout
 * on the caller's context straight away, without waiting for the reply or reading it. Cancel has a
 * null listener, so it only closes the dialog.
 */
package com.example.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.example.utils.GzwConstant;
import com.example.utils.GzwHttpUtils;
import com.example.utils.GzwUtils;
import com.v2.utils.Util;
import com.valteren.mystore.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全退出：通知服务器退出登录，清除登录状态，回到登录界面
 */
public class GzwExitDialog extends AlertDialog {

	public GzwExitDialog(final Context context, int theme) {
		super(context, theme);
		setMessage(context.getString(R.string.exit_login_tip));
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final Map<String, String> params = new HashMap<String, String>();
				params.put("token", GzwUtils.getToken(context));
				// The request runs on its own thread because Android refuses network calls on the
				// main thread.
				new Thread() {
					public void run() {
						GzwHttpUtils.submitPostData(GzwConstant.EXIT_PATH, params, "utf-8");
					}
				}.start();
				Util.logout(context);
			}
		});
	}
}
