/*
 * Sends the courier name and tracking number for the order in the "orderId" extra through
 * ChangeOrderActivity.submit. submit shows the server's message and closes the screen when the
 * result is 1.
 */
package com.example.mystore;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.example.base.BaseActivity;
import com.example.utils.GzwConstant;
import com.valteren.mystore.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 填写物流信息：为订单（extra "orderId"）填写物流公司和运单号并发货
 */
public class RuntInputExpreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.runt_input_expre);
		setTitleBar(0);
		final EditText express = (EditText) findViewById(R.id.express);
		final EditText expressNo = (EditText) findViewById(R.id.express_no);
		findViewById(R.id.express_but).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				// The extra is read when the button is clicked, not in onCreate, so the id comes
				// from whichever intent the activity holds at that moment.
				params.put("orderId", getIntent().getStringExtra("orderId"));
				// Both fields are trimmed, but blank values are still sent.
				params.put("express", express.getText().toString().trim());
				params.put("expressNo", expressNo.getText().toString().trim());
				ChangeOrderActivity.submit(RuntInputExpreActivity.this, GzwConstant.URL_SEND_ORDER, params);
			}
		});
	}
}
