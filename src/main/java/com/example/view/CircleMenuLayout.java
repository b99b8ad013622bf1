/*
 * The first child from inflation becomes the centre view, and setMenuItemIconsAndTexts adds items
 * after it. onMeasure makes the layout a square of the smaller side and each child a quarter of
 * that side. onLayout puts the centre child in the middle and spreads the rest evenly on a ring.
 * Each click handler reads the listener field when it is clicked, so the listener can be set
 * before or after the items are added.
 */
package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteren.mystore.R;

/**
 * 圆形菜单：条目（图标+文字）沿圆周排列，布局里写的子控件放在圆心
 */
public class CircleMenuLayout extends ViewGroup {

	public interface OnMenuItemClickListener {
		void itemClick(View view, int pos);

		void itemCenterClick(View view);
	}

	private OnMenuItemClickListener mOnMenuItemClickListener;
	private View mCenterView;

	public CircleMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Without an inflated child there is no centre view, and onLayout places every child on
		// the ring.
		if (getChildCount() > 0) {
			mCenterView = getChildAt(0);
			mCenterView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnMenuItemClickListener != null) {
						mOnMenuItemClickListener.itemCenterClick(v);
					}
				}
			});
		}
	}

	/**
	 * texts needs at least as many entries as resIds. Each call appends items and pos counts from
	 * 0 within that call.
	 */
	public void setMenuItemIconsAndTexts(int[] resIds, String[] texts) {
		for (int i = 0; i < resIds.length; i++) {
			final int pos = i;
			TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.circle_menu_item, this, false);
			item.setCompoundDrawablesWithIntrinsicBounds(0, resIds[i], 0, 0);
			item.setText(texts[i]);
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnMenuItemClickListener != null) {
						mOnMenuItemClickListener.itemClick(v, pos);
					}
				}
			});
			addView(item);
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
		mOnMenuItemClickListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: 800 wide and 1000 high gives an 800 square with children of 200x200.
		int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		int itemSpec = MeasureSpec.makeMeasureSpec(size / 4, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(itemSpec, itemSpec);
		}
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int center = getMeasuredWidth() / 2;
		// half is half a child's edge (size/8 against size/4).
		int half = getMeasuredWidth() / 8;
		int first = mCenterView != null ? 1 : 0;
		// With no ring items count is 0, but then no i reaches first, so the division never runs.
		int count = getChildCount() - first;
		for (int i = 0; i < getChildCount(); i++) {
			int x = center;
			int y = center;
			if (i >= first) {
				// 从正上方起顺时针等分圆周
				double angle = 2 * Math.PI * (i - first) / count - Math.PI / 2;
				// The radius center - half keeps each item inside the square: with size 800 the
				// top item is centred at (400, 100), and its edges fall at 0 and 200.
				x += (int) ((center - half) * Math.cos(angle));
				y += (int) ((center - half) * Math.sin(angle));
			}
			getChildAt(i).layout(x - half, y - half, x + half, y + half);
		}
	}
}
