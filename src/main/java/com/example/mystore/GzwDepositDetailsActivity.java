/*
 * Loads and shows one withdrawal record. onCreate binds four text views and passes the
 * bankAccountId extra to detailsPort. detailsPort shows a progress dialog and posts the token and
 * id on a worker thread. On result 1 it posts the money, receiver name, bank name and time to the
 * UI thread through the handler.
 */
package com.example.mystore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.dialog.RuntCustomProgressDialog;
import com.example.utils.GzwHttpUtils;
import com.example.utils.GzwParse;
import com.example.utils.GzwUtils;
import com.valteren.mystore.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GzwDepositDetailsActivity extends BaseActivity {
	private TextView deposit_details_money;
	private TextView deposit_receipt;
	private TextView deposit_target;
	private TextView deposit_time;
	
	/**
	 * Built during field initialisation on the activity's thread, so the Runnable posted from the
	 * worker thread updates the views there.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gzw_deposit_details);
		setTitleBar(100);
		deposit_details_money = (TextView) findViewById(R.id.deposit_details_money);
		deposit_receipt = (TextView) findViewById(R.id.deposit_receipt);
		deposit_target = (TextView) findViewById(R.id.deposit_target);
		deposit_time = (TextView) findViewById(R.id.deposit_time);
		
		// The id goes into the request exactly as it arrived in the intent extra.
		String bankAccountId = getIntent().getStringExtra("bankAccountId");
		detailsPort(bankAccountId);
	}
	
	public void detailsPort(String bankAccountId){
		Map<String , String> params = new HashMap<String, String>();
		params.put("token", GzwUtils.getToken(mContext));
		params.put("bankAccountId", bankAccountId);
		
		// The dialog is shown on the calling thread before the request starts, and it is dismissed
		// from the worker thread once a reply string arrives.
		final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(
				mContext);
		dialog.setMessage("正在加载数据···");
		dialog.show();

		new Thread() {
			@Override
			public void run() {
				String details_data = GzwHttpUtils
						.submitPostData(
								"https://shop.example/weshop/index.php?g=AppInterface&m=MyIncome&a=getBankWithdrawalDetail",
								params, "utf-8");
				Log.i("提现详情details_data", details_data);

				Looper.prepare();
				// A reply that does not start with "{" is taken as a network failure. The dialog
				// is dismissed in both branches before any toast.
				if (details_data.startsWith("{")) {
					dialog.dismiss();
					List<Map<String, Object>> data = GzwParse
							.getDepositDetailsParse(details_data);
					int result = (Integer) data.get(0).get("result");
					String msg = (String) data.get(0).get("msg");
					// Any result other than 1, -1 included, only shows the server's msg.
					if (result == 1) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								deposit_details_money.setText(data.get(0).get("money").toString());
								deposit_receipt.setText(data.get(0).get("receiveName").toString());
								deposit_target.setText(data.get(0).get("bankName").toString());
								deposit_time.setText(data.get(0).get("time").toString());
								
							}
						});
					}else {
						
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					dialog.dismiss();
					Toast.makeText(mContext, "请检查网络连接···", Toast.LENGTH_SHORT)
					.show();
				}
				// Calling quitSafely before loop lets loop handle the queued messages and then
				// return, so the worker thread can finish.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
}
