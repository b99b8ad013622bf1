/*
 * Tells the user that no withdrawal password is set and, on OK, opens GzwPasswordActivity with a
 * title for setting one; Cancel only closes the dialog.
 */
package com.example.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.example.mystore.GzwPasswordActivity;
import com.valteren.mystore.R;

/**
 * 未设置提现密码：去设置
 */
public class GzwIncomeDialog extends AlertDialog {

	public GzwIncomeDialog(final Context context, int theme) {
		super(context, theme);
		setMessage(context.getString(R.string.no_tixian_password));
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, GzwPasswordActivity.class);
				intent.putExtra("title", context.getString(R.string.set_tixian_password));
				// Started with no new-task flag, so context must be an activity, since Android
				// refuses this call from other contexts.
				context.startActivity(intent);
			}
		});
	}
}
