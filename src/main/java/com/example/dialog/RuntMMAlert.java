/*
 * Shows a list dialog of the given items with a cancel row added at the end, and hands the index
 * of the tapped row to the callback.
 */
package com.example.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valteren.mystore.R;

/**
 * 选项列表对话框，最后一行为取消（下标 items.length）
 */
public class RuntMMAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	public static Dialog showAlert(Context context, String title, String[] items, String exit,
			final OnAlertSelectId alertDo) {
		// The cancel row sits at index items.length, so with three items it is row 3 and callers
		// treat which == items.length as cancel. A null exit falls back to the cancel string.
		String[] rows = new String[items.length + 1];
		System.arraycopy(items, 0, rows, 0, items.length);
		rows[items.length] = exit != null ? exit : context.getString(R.string.cancel);
		Dialog dialog = new AlertDialog.Builder(context).setTitle(title)
				.setItems(rows, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDo.onClick(which);
					}
				}).create();
		dialog.show();
		return dialog;
	}
}
