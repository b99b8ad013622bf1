package com.example.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteren.mystore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu in a FilterMenuLayout: its button (filter_menu_button, "+") opens it, showing an icon for each item
 * (filter_menu_item); a tap on an item closes the menu and tells the listener the item's place, in the order added.
 */
public class FilterMenu {
	public interface OnMenuChangeListener {
		void onMenuItemClick(View view, int position);

		void onMenuCollapse();

		void onMenuExpand();
	}

	private final List<View> items = new ArrayList<View>();
	private OnMenuChangeListener listener;
	private boolean expanded;

	private void toggle() {
		expanded = !expanded;
		for (View item : items) {
			item.setVisibility(expanded ? View.VISIBLE : View.GONE);
		}
		if (expanded) {
			listener.onMenuExpand();
		} else {
			listener.onMenuCollapse();
		}
	}

	public static class Builder {
		private final Context context;
		private final List<Integer> icons = new ArrayList<Integer>();
		private FilterMenuLayout layout;
		private OnMenuChangeListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addItem(int drawable) {
			icons.add(drawable);
			return this;
		}

		public Builder attach(FilterMenuLayout layout) {
			this.layout = layout;
			return this;
		}

		public Builder withListener(OnMenuChangeListener listener) {
			this.listener = listener;
			return this;
		}

		public FilterMenu build() {
			final FilterMenu menu = new FilterMenu();
			menu.listener = listener;
			TextView button = new TextView(context);
			button.setId(R.id.filter_menu_button);
			button.setText("+");
			button.setTextSize(24);
			button.setPadding(24, 0, 24, 0);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menu.toggle();
				}
			});
			layout.addView(button);
			for (int i = 0; i < icons.size(); i++) {
				final int position = i;
				ImageView item = new ImageView(context);
				item.setId(R.id.filter_menu_item);
				item.setImageResource(icons.get(i));
				item.setVisibility(View.GONE);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menu.toggle();
						menu.listener.onMenuItemClick(v, position);
					}
				});
				menu.items.add(item);
				layout.addView(item);
			}
			return menu;
		}
	}
}
