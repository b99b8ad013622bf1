package com.example.dialog;

import android.app.Dialog;
import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The goods editor's older category dialog: its categories, each {name, select}.
 */
public class RuntGoodTypeDialog extends Dialog {
	public List<Map<String, Object>> dataList;

	public RuntGoodTypeDialog(Context context, List<Map<String, Object>> dataList) {
		super(context);
		this.dataList = dataList;
	}
}
