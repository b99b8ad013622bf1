/*
 * Shows one order's number, item name and count, lets the user edit its real price, and posts the
 * order id with the new price through submit. submit is the shared step that the other order
 * screens call too. It adds the token, shows a progress dialog, posts on a background thread, and
 * handles the answer back on the UI thread.
 */
package com.example.mystore;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.entity.Order;
import com.example.utils.GzwConstant;
import com.example.utils.GzwHttpUtils;
import com.example.utils.GzwParse;
import com.example.utils.GzwUtils;
import com.valteren.mystore.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改订单：改一个待付款或待发货订单的价格（extra "bundle" 为该订单）
 */
public class ChangeOrderActivity extends BaseActivity {
	private Order order;
	private EditText price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_order);
		setTitleBar(0);
		((TextView) findViewById(R.id.title)).setText("修改订单");
		// The caller must put the order in the "bundle" extra; the next line reads it straight
		// away.
		order = (Order) getIntent().getSerializableExtra("bundle");
		((TextView) findViewById(R.id.order_info)).setText("订单编号：" + order.getOrdersn() + "\n"
				+ order.getItemName() + "  数量：X " + order.getItem_num());
		price = (EditText) findViewById(R.id.order_price);
		price.setText(order.getRealPrice());
		findViewById(R.id.change_order_but).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("orderId", order.getId());
				params.put("realPrice", price.getText().toString().trim());
				submit(ChangeOrderActivity.this, GzwConstant.URL_CHANGE_ORDER, params);
			}
		});
	}

	/**
	 * 提交订单的修改（各订单界面共用）：提示服务器的消息，成功则关闭界面；令牌失效则退出登录
	 */
	static void submit(final BaseActivity activity, final String url, final Map<String, String> params) {
		// The token is written into the caller's own map, so the map passed in is changed.
		params.put("token", GzwUtils.getToken(activity));
		activity.showProgressDialog("正在提交中···");
		new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread because the post blocks until the server answers.
				final String data = GzwHttpUtils.submitPostData(url, params, "utf-8");
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						activity.hideProgressDialog();
						// Any reply that does not begin with a brace, such as an error page, is
						// treated as a network failure.
						if (!data.startsWith("{")) {
							Toast.makeText(activity, "请检查网络连接···", Toast.LENGTH_SHORT).show();
							return;
						}
						// Only the first parsed map is read, and result is cast to Integer, so the
						// server must send it as a number.
						Map<String, Object> answer = GzwParse.parse(data).get(0);
						int result = (Integer) answer.get("result");
						if (result == -1) {
							activity.mBaseHandler.sendEmptyMessage(0x111178);
							return;
						}
						// The server's message is shown for every result except -1. Only result 1
						// closes the screen, so any other code leaves the form open for another
						// try.
						Toast.makeText(activity, (String) answer.get("msg"), Toast.LENGTH_SHORT).show();
						if (result == 1) {
							activity.finish();
						}
					}
				});
			}
		}.start();
	}
}
