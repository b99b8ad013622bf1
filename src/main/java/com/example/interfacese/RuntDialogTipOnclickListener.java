package com.example.interfacese;

import android.app.Dialog;
import android.view.View;

/**
 * Listener for both buttons of a tip dialog: the OK button (id android.R.id.button1) runs
 * okClick(), and either button closes the dialog. The activity that shows the dialog hands
 * it over with setDialog().
 */
public abstract class RuntDialogTipOnclickListener implements View.OnClickListener {
	protected Dialog dialog;

	public RuntDialogTipOnclickListener(Dialog dialog) {
		this.dialog = dialog;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public abstract void okClick();

	@Override
	public void onClick(View v) {
		if (v.getId() == android.R.id.button1) {
			okClick();
		}
		dialog.dismiss();
	}
}
