/*
 * Shows the order from the "bundle" extra and posts one of two decisions through
 * ChangeOrderActivity.submit. Agree sends "1" and refuse sends "0", each with the order id and the
 * trimmed remark.
 */
package com.example.mystore;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.entity.Order;
import com.example.utils.GzwConstant;
import com.valteren.mystore.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理售后：同意（退款）或拒绝订单（extra "bundle"）的售后申请，附处理说明
 */
public class RuntHandleAfterActivity extends BaseActivity {
	private Order order;
	private EditText remark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.runt_handle_after);
		setTitleBar(0);
		order = (Order) getIntent().getSerializableExtra("bundle");
		((TextView) findViewById(R.id.order_info)).setText("订单编号：" + order.getOrdersn() + "\n"
				+ order.getItemName() + "  价格:￥ " + order.getRealPrice() + "  数量：X " + order.getItem_num());
		remark = (EditText) findViewById(R.id.remark);
		findViewById(R.id.agree_but).setOnClickListener(this);
		findViewById(R.id.refuse_but).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two decision buttons are handled here, and every other click falls through to
		// BaseActivity.onClick.
		if (v.getId() == R.id.agree_but || v.getId() == R.id.refuse_but) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("orderId", order.getId());
			// The same request serves both buttons, and only this flag tells them apart.
			params.put("agree", v.getId() == R.id.agree_but ? "1" : "0");
			params.put("remark", remark.getText().toString().trim());
			ChangeOrderActivity.submit(this, GzwConstant.URL_AFTER_SALE, params);
		} else {
			super.onClick(v);
		}
	}
}
