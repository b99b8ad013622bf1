/*
 * Shows the strings of the array_percent resource in a plain list; tapping one writes that text
 * into target and closes the dialog.
 */
package com.example.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valteren.mystore.R;

/**
 * 分成比例选择：点选一个百分比，写进 target
 */
public class GzwPercentDialog extends Dialog {

	public GzwPercentDialog(Context context, int theme, final TextView target) {
		super(context, theme);
		final String[] percents = context.getResources().getStringArray(R.array.array_percent);
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, percents));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same array the adapter shows, so the third row writes
				// percents[2].
				target.setText(percents[position]);
				dismiss();
			}
		});
		setContentView(list);
	}
}
