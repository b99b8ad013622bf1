/*
 * Turns a button into a countdown display. Each tick locks the button and shows the remaining
 * seconds, with the first two characters in red over one background. When time runs out, the
 * button shows its retry text, becomes clickable again and switches to another background with
 * white text.
 */
package com.example.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.valteren.mystore.R;

public class GzwTimeCountUtil extends CountDownTimer {
	private Activity mActivity;
	private Button btn;

	/**
	 * 
	 * @param activity
	 * @param millisInFuture
	 *            时长
	 * @param countDownInterval
	 *            间隔 (毫秒)
	 * @param btn
	 *            控件
	 */
	public GzwTimeCountUtil(Activity activity, long millisInFuture,
			long countDownInterval, Button btn) {
		super(millisInFuture, countDownInterval);
		mActivity = activity;
		this.btn = btn;
	}

	@SuppressLint("NewApi") @Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false);  
		// Integer division truncates, so 59,500 ms left shows as 59秒.
		btn.setText(millisUntilFinished / 1000 +"秒");
		btn.setBackground(mActivity.getResources().getDrawable(R.drawable.get_code_));
		Spannable span = new SpannableString(btn.getText().toString());
		// Characters 0 to 2 cover both digits of 59秒 but the digit and 秒 of 9秒; the text always
		// has at least two characters.
		span.setSpan(new ForegroundColorSpan(Color.RED), 0, 2,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		btn.setText(span);
	}

	@SuppressLint("NewApi") @Override
	public void onFinish() {
		btn.setText("重获验证码");
		btn.setClickable(true);
		btn.setBackground(mActivity.getResources().getDrawable(R.drawable.login_btn_shape_));
		btn.setTextColor(Color.WHITE);
	}

}
