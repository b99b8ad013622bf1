/*
 * Looks up every view of one order row once, in the constructor, and keeps them in public fields.
 * An adapter can then fill a recycled row without calling findViewById again. The holder is built
 * from the row's root view, and an id missing from that layout leaves its field null.
 */
package com.example.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteren.mystore.R;

/**
 * The views of an order row (runt_adapter_order).
 */
public class RuntOrderHolder {
	public TextView choose, product_name, order_state, product_price, product_color, product_num, order_id, order_time,
			left, middle, right;
	/**
	 * These four are kept as plain View, so callers can show, hide or set listeners on them, but
	 * not set text.
	 */
	public View view, choose_layout, choose_layout1, fen;
	public ImageView imgHead;

	public RuntOrderHolder(View convertView) {
		choose = (TextView) convertView.findViewById(R.id.choose);
		product_name = (TextView) convertView.findViewById(R.id.product_name);
		order_state = (TextView) convertView.findViewById(R.id.order_state);
		product_price = (TextView) convertView.findViewById(R.id.product_price);
		product_color = (TextView) convertView.findViewById(R.id.product_color);
		product_num = (TextView) convertView.findViewById(R.id.product_num);
		order_id = (TextView) convertView.findViewById(R.id.order_id);
		order_time = (TextView) convertView.findViewById(R.id.order_time);
		left = (TextView) convertView.findViewById(R.id.left);
		middle = (TextView) convertView.findViewById(R.id.middle);
		right = (TextView) convertView.findViewById(R.id.right);
		view = convertView.findViewById(R.id.view);
		choose_layout = convertView.findViewById(R.id.choose_layout);
		choose_layout1 = convertView.findViewById(R.id.choose_layout1);
		fen = convertView.findViewById(R.id.fen);
		imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
	}
}
