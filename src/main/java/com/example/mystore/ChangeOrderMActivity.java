/*
 * Lists several selected orders, each with its own price field, and sends all the new prices in
 * one request. onCreate fills two parallel lists, orders and prices, in the same order. The click
 * handler pairs them by index into a JSON array, which goes as the "orders" parameter through
 * ChangeOrderActivity.submit.
 */
package com.example.mystore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.entity.MapOrder;
import com.example.entity.Order;
import com.example.utils.GzwConstant;
import com.valteren.mystore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量修改订单：改选中的各订单的价格（extra "list" 为 MapOrder）
 */
public class ChangeOrderMActivity extends BaseActivity {
	private List<Order> orders;
	private List<EditText> prices = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_order_m);
		setTitleBar(0);
		((TextView) findViewById(R.id.title)).setText("批量修改订单");
		MapOrder mapOrder = (MapOrder) getIntent().getSerializableExtra("list");
		// 按列表中的顺序
		orders = new ArrayList<Order>(new TreeMap<Integer, Order>(mapOrder.getMyMap()).values());
		ViewGroup list = (ViewGroup) findViewById(R.id.order_list);
		for (Order order : orders) {
			// Inflating with the parent but attachToRoot false keeps the row's layout params; the
			// row is added by hand a few lines below.
			View row = LayoutInflater.from(this).inflate(R.layout.change_order_m_item, list, false);
			((TextView) row.findViewById(R.id.order_info)).setText(order.getOrdersn() + "  " + order.getItemName());
			EditText price = (EditText) row.findViewById(R.id.order_price);
			price.setText(order.getRealPrice());
			// prices.get(i) always belongs to orders.get(i), which the click handler relies on
			// when it pairs them.
			prices.add(price);
			list.addView(row);
		}
		findViewById(R.id.change_order_but).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONArray changes = new JSONArray();
				try {
					for (int i = 0; i < orders.size(); i++) {
						changes.put(new JSONObject().put("orderId", orders.get(i).getId())
								.put("realPrice", prices.get(i).getText().toString().trim()));
					}
				} catch (JSONException e) {
					// The checked exception is rethrown unchecked, so a failure ends the click
					// with a crash rather than sending a partial array.
					throw new IllegalStateException(e);
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("orders", changes.toString());
				ChangeOrderActivity.submit(ChangeOrderMActivity.this, GzwConstant.URL_CHANGE_ORDER_MUL, params);
			}
		});
	}
}
