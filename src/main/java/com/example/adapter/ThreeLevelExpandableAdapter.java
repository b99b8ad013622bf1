package com.example.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;

/**
 * An ExpandableListView adapter for three levels: each child row is a second-level row with its third-level rows
 * under it. A tap on a third-level row goes to the listener with the row's place among its siblings; the
 * second-level row above it is bound again first (getSecondLevleView), as the screen reads the one bound last.
 */
public abstract class ThreeLevelExpandableAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final AdapterView.OnItemClickListener listener;

	public ThreeLevelExpandableAdapter(Context context, AdapterView.OnItemClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public abstract int getThreeLevelCount(int firstLevelPosition, int secondLevelPosition);

	public abstract View getSecondLevleView(int firstLevelPosition, int secondLevelPosition, boolean isExpanded,
			View convertView, ViewGroup parent);

	public abstract View getThreeLevleView(int firstLevelPosition, int secondLevelPosition, int threeLevelPosition,
			View convertView, ViewGroup parent);

	public abstract Object getGrandChild(int groupPosition, int childPosition, int grandChildPosition);

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		final LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		final View second = getSecondLevleView(groupPosition, childPosition, true, null, rows);
		rows.addView(second);
		for (int k = 0; k < getThreeLevelCount(groupPosition, childPosition); k++) {
			final int position = k;
			final View third = getThreeLevleView(groupPosition, childPosition, k, null, rows);
			third.setPadding(third.getPaddingLeft() * 4, third.getPaddingTop(), third.getPaddingRight(),
					third.getPaddingBottom());
			third.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getSecondLevleView(groupPosition, childPosition, true, second, rows);
					listener.onItemClick(null, third, position, position);
				}
			});
			rows.addView(third);
		}
		return rows;
	}
}
