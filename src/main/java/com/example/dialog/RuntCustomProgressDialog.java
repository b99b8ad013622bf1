/*
 * Dialog on the dialog_progress layout with a single text line; the text view is looked up once
 * after setContentView so that setMessage can change it later.
 */
package com.example.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valteren.mystore.R;

/**
 * 加载中对话框：转圈加提示文字
 */
public class RuntCustomProgressDialog extends Dialog {

	private TextView message;

	public RuntCustomProgressDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_progress);
		message = (TextView) findViewById(R.id.progress_message);
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}
}
