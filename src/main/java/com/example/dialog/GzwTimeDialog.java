/*
 * Date picker that opens on today's date and writes the chosen date into the given button as
 * yyyy-MM-dd.
 */
package com.example.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.DatePicker;

import com.example.utils.DateUtils;

import java.util.Calendar;

/**
 * 日期选择，选中的日期以 yyyy-MM-dd 写入按钮（记录筛选的 startTime/endTime）
 */
public class GzwTimeDialog extends DatePickerDialog {

	public GzwTimeDialog(Context context, int theme, final Button button) {
		super(context, theme, new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar date = Calendar.getInstance();
				// Month counts from zero in both DatePicker and Calendar, so March arrives as 2
				// and is passed on unchanged. The time of day stays at now, and the milliseconds
				// are divided by 1000 to seconds for formatData.
				date.set(year, month, day);
				button.setText(DateUtils.formatData("yyyy-MM-dd", date.getTimeInMillis() / 1000));
			}
		}, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
				Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
	}
}
