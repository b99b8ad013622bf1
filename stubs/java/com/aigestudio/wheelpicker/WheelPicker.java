// Stand-in for AigeStudio's WheelPicker (com.aigestudio.wheelpicker): a vertical wheel of text rows; the row in the
// middle is the selected one. Dragging and flinging scroll it; when it comes to rest on a row the listener hears
// onWheelSelected and then the idle state.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SCROLLING = 2;

    /** Rows shown: the selected one and two above and below it. */
    private static final int VISIBLE_ROWS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private final int mRowHeight;
    private final int mTouchSlop;
    private final int mMinFling;
    private final int mMaxFling;
    private VelocityTracker mTracker;
    private OnWheelChangeListener mListener;
    private List mData = new ArrayList();
    private int mPosition;
    /** How far (pixels) the rows are scrolled up: the row in the middle is at mOffset / mRowHeight. */
    private int mOffset;
    private int mState = SCROLL_STATE_IDLE;
    private float mLastY;
    private float mDownY;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        // The attrs are passed on but none of the wheel_* attributes are read, so the visible
        // count, text size and colours are fixed. AigeStudio's WheelPicker reads them from XML.
        super(context, attrs);
        mScroller = new Scroller(context);
        mPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mRowHeight = (int) (mPaint.getTextSize() * 2.2f);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFling = config.getScaledMinimumFlingVelocity();
        mMaxFling = config.getScaledMaximumFlingVelocity();
    }

    public interface OnWheelChangeListener {

        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        mListener = listener;
    }

    /** Keeps the selected position unless the new data is shorter; then its last row is selected. */
    public void setData(List data) {
        mData = data;
        if (mPosition > data.size() - 1) {
            mPosition = data.size() - 1;
        }
        mOffset = mPosition * mRowHeight;
        requestLayout();
        invalidate();
    }

    public List getData() {
        return mData;
    }

    public int getCurrentItemPosition() {
        return mPosition;
    }

    public void setSelectedItemPosition(int position) {
        mPosition = Math.max(0, Math.min(position, mData.size() - 1));
        mOffset = mPosition * mRowHeight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (Object item : mData) {
            width = Math.max(width, mPaint.measureText(String.valueOf(item)));
        }
        // The height is always five rows, whereas AigeStudio's WheelPicker shows seven by default
        // and takes the count from an attribute.
        setMeasuredDimension(resolveSize((int) width + mRowHeight, widthMeasureSpec),
                resolveSize(mRowHeight * VISIBLE_ROWS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getHeight() / 2f;
        mPaint.setColor(0xFFCCCCCC);
        // The two divider lines around the middle row are always drawn here, whereas AigeStudio's
        // WheelPicker draws its indicator only when it is turned on.
        canvas.drawLine(0, center - mRowHeight / 2f, getWidth(), center - mRowHeight / 2f, mPaint);
        canvas.drawLine(0, center + mRowHeight / 2f, getWidth(), center + mRowHeight / 2f, mPaint);
        float textOffset = (mPaint.descent() + mPaint.ascent()) / 2;
        for (int i = 0; i < mData.size(); i++) {
            float y = center + i * mRowHeight - mOffset;
            if (Math.abs(y - center) < center + mRowHeight) {
                mPaint.setColor(Math.abs(y - center) < mRowHeight / 2f ? 0xFF333333 : 0xFF999999);
                canvas.drawText(String.valueOf(mData.get(i)), getWidth() / 2f, y - textOffset, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                mScroller.forceFinished(true);
                mDownY = mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState != SCROLL_STATE_DRAGGING && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    setState(SCROLL_STATE_DRAGGING);
                }
                if (mState == SCROLL_STATE_DRAGGING) {
                    moveTo(mOffset + (int) (mLastY - event.getY()));
                }
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracker.computeCurrentVelocity(1000, mMaxFling);
                int velocity = (int) mTracker.getYVelocity();
                mTracker.recycle();
                mTracker = null;
                if (mState != SCROLL_STATE_IDLE) {
                    if (Math.abs(velocity) > mMinFling) {
                        mScroller.fling(0, mOffset, 0, -velocity, 0, 0, 0, maxScroll());
                        mScroller.setFinalY(snap(mScroller.getFinalY()));
                    } else {
                        mScroller.startScroll(0, mOffset, 0, snap(mOffset) - mOffset, 200);
                    }
                    setState(SCROLL_STATE_SCROLLING);
                    postInvalidateOnAnimation();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mState != SCROLL_STATE_SCROLLING) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            moveTo(mScroller.getCurrY());
            postInvalidateOnAnimation();
        } else {
            mPosition = Math.max(0, Math.min(snap(mOffset) / mRowHeight, mData.size() - 1));
            mOffset = mPosition * mRowHeight;
            invalidate();
            if (mListener != null) {
                mListener.onWheelSelected(mPosition);
            }
            setState(SCROLL_STATE_IDLE);
        }
    }

    private int maxScroll() {
        return Math.max(0, mData.size() - 1) * mRowHeight;
    }

    private int snap(int offset) {
        return Math.round((float) offset / mRowHeight) * mRowHeight;
    }

    private void moveTo(int y) {
        mOffset = Math.max(0, Math.min(y, maxScroll()));
        invalidate();
        if (mListener != null) {
            mListener.onWheelScrolled(mOffset);
        }
    }

    private void setState(int state) {
        mState = state;
        if (mListener != null) {
            mListener.onWheelScrollStateChanged(state);
        }
    }
}
