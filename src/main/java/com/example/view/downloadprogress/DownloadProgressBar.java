package com.example.view.downloadprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valteren.mystore.R;

/**
 * 下载进度圆环：下载中画出进度弧和百分比，结束时整圆变为成功（绿）或失败（红）并通知监听
 */
public class DownloadProgressBar extends View {

	public interface OnProgressUpdateListener {
		void onAnimationSuccess();

		void onAnimationError();
	}

	private AnimationState mState = AnimationState.MAIN_CIRCLE_DRAWN_TOP;
	private int mProgress;
	private OnProgressUpdateListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	public DownloadProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
		mListener = listener;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	public void playToSuccess() {
		finish(AnimationState.FINISHED_OK);
		mListener.onAnimationSuccess();
	}

	public void playToError() {
		finish(AnimationState.FINISHED_FAILURE);
		mListener.onAnimationError();
	}

	private void finish(AnimationState state) {
		if (mListener == null) {
			throw new NullStateListenerException();
		}
		mState = state;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = getWidth() / 16f;
		mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		mPaint.setStrokeWidth(stroke);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(getHeight() / 5f);
		String text;
		if (mState == AnimationState.MAIN_CIRCLE_DRAWN_TOP) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(getResources().getColor(R.color.gray_light));
			canvas.drawOval(mOval, mPaint);
			mPaint.setColor(getResources().getColor(R.color.application_blue));
			canvas.drawArc(mOval, -90, mProgress * 360 / 100f, false, mPaint);
			mPaint.setColor(getResources().getColor(R.color.application_gray_black));
			text = mProgress + "%";
		} else {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(getResources().getColor(
					mState == AnimationState.FINISHED_OK ? R.color.uv_color : R.color.red));
			canvas.drawOval(mOval, mPaint);
			mPaint.setColor(getResources().getColor(android.R.color.white));
			text = mState == AnimationState.FINISHED_OK ? "完成" : "失败";
		}
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawText(text, getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
	}
}
