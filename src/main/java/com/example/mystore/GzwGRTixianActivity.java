/*
 * Withdrawal screen for a bank card. onCreate binds the views and fetches the bank info on a
 * worker thread. On success it posts the withdrawable amount, bank, account holder and card number
 * to the UI thread. The apply button calls applyTXPort, which checks the amount and password and
 * stores the request map and dialog in fields. It then posts the withdrawal on a second worker
 * thread and, on success, returns to the income screen.
 */
package com.example.mystore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.GzwExtractBaseActivity;
import com.example.dialog.RuntCustomProgressDialog;
import com.example.utils.GzwHttpUtils;
import com.example.utils.GzwParse;
import com.example.utils.GzwUtils;
import com.valteren.mystore.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GzwGRTixianActivity extends GzwExtractBaseActivity {

	private Button apply_tixian;
	private TextView tixian_gr_bankNo;
	private TextView tixian_can_carry;
	private TextView tixian_bank;
	private TextView tixian_user_name;
	private EditText tixian_password;
	private EditText tixian_money;

	private RuntCustomProgressDialog dialog;

	/**
	 * Built fresh on each accepted apply in applyTXPort and read by that call's worker thread.
	 * onCreate uses its own local map instead.
	 */
	private Map<String, String> params;

	/**
	 * Created on the activity's thread at field initialisation, so the bank-info runnable updates
	 * the views there.
	 */
	private Handler handler = new Handler();
	public static Activity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.gzw_tixian_account);
		setTitleBar(103);
		setTixianView(YH_VIEW);
		tixian_money = (EditText) findViewById(R.id.tixian_money);
		tixian_password = (EditText) findViewById(R.id.tixian_password);
		tixian_can_carry = (TextView) findViewById(R.id.tixian_can_carry);
		tixian_bank = (TextView) findViewById(R.id.tixian_bank);
		tixian_user_name = (TextView) findViewById(R.id.tixian_user_name);
		tixian_gr_bankNo = (TextView) findViewById(R.id.tixian_gr_bankNo);
		// This local map shadows the params field and is only used by the bank-info request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", GzwUtils.getToken(mContext));

		new Thread() {
			@Override
			public void run() {
				String bankInfor = GzwHttpUtils
						.submitPostData(
								"https://shop.example/weshop/index.php?g=AppInterface&m=MyIncome&a=getShopBankInfo",
								params, "utf-8");
				Log.i("银行账户信息", "length:" + bankInfor.length());

				Looper.prepare();
				// A reply that does not start with "{" is taken as a network failure. Result 1
				// fills the four bank fields on the UI thread, and -1 goes to the base handler.
				if (bankInfor.startsWith("{")) {
					List<Map<String, Object>> data = GzwParse
							.getBankInforParse(bankInfor);
					int result = (Integer) data.get(0).get("result");
					String msg = (String) data.get(0).get("msg");
					if (result == 1) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								// These casts need the parsed values to be Strings. Any other type
								// would raise a ClassCastException inside the posted Runnable.
								tixian_can_carry.setText((String) data.get(0)
										.get("totalWithdrawal"));
								tixian_bank.setText((String) data.get(0).get("bank"));
								tixian_user_name.setText((String) data.get(0)
										.get("bankUser"));

								tixian_gr_bankNo.setText((String) data.get(0)
										.get("bankCard"));
							}
						});

						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
								.show();
					} else if (result == -1) {
						mBaseHandler.sendEmptyMessage(0x111178);
					} else {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(mContext, "请检查网络连接···", Toast.LENGTH_SHORT)
							.show();
				}

				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();

		apply_tixian = (Button) findViewById(R.id.apply_tixian);
		apply_tixian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyTXPort();
			}
		});
	}


	

	/**
	 * Checks the inputs in order: amount present, then password present, then an amount of at
	 * least 2. Only after all three pass does it post the withdrawal with the card number shown on
	 * screen.
	 */
	public void applyTXPort() {
		String tx_password = tixian_password.getText().toString();
		String money = tixian_money.getText().toString();
		// The card number is read from the text view filled by the onCreate fetch, so it is empty
		// until that fetch has succeeded.
		String bank_no = tixian_gr_bankNo.getText().toString();
		if (!money.equals("") && money != null) {
			if (!tx_password.equals("") && tx_password != null) {
				

				double compare_money = 0;
				try {
					compare_money = Double.valueOf(money);
				} catch (NumberFormatException e) {
					// not an amount, such as a lone ".": refused below as under 2
				}
				

				// The map and dialog are stored in fields before the thread starts, so the worker
				// sends the values from this call.
				params = new HashMap<String, String>();
				params.put("token", GzwUtils.getToken(mContext));
				params.put("bankPass", tx_password);
				params.put("money", money);
				params.put("bankCard", bank_no);
				dialog = new RuntCustomProgressDialog(mContext);
				dialog.setMessage("正在提取中···");
				dialog.show();
				if (tx_password == null || tx_password.equals("") || money == null
						|| money.equals("")) {
					dialog.dismiss();
					Toast.makeText(mContext, "您可能忘记输入某一项", Toast.LENGTH_SHORT)
							.show();
				} else if (compare_money >= 2 ) {
					new Thread() {
						@Override
						public void run() {
							String get_money = GzwHttpUtils
									.submitPostData(
											"https://shop.example/weshop/index.php?g=AppInterface&m=MyIncome&a=bankWithdrawal",
											params, "utf-8");
							Log.i("提现get_money", get_money);

							Looper.prepare();
							if (get_money.startsWith("{")) {
								dialog.dismiss();
								List<Map<String, Object>> data = GzwParse
										.parse(get_money);
								int result = (Integer) data.get(0)
										.get("result");
								String msg = (String) data.get(0).get("msg");
								// On success a new MyIncomeActivity is started and the one held in
								// MyIncomeActivity.instance is finished. This screen then closes.
								if (result == 1) {
									
									Toast.makeText(mContext,
											"提现成功，请等待审核",
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(mContext,MyIncomeActivity.class);
									intent.putExtra("title", "我的收入");
									startActivity(intent);
									MyIncomeActivity.instance.finish();
									
									finish();
								} else if (result == -1) {
									mBaseHandler.sendEmptyMessage(0x111178);
								} else {
									Toast.makeText(mContext, msg,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								dialog.dismiss();
								Toast.makeText(mContext, "请检查网络连接···", Toast.LENGTH_SHORT)
										.show();
							}
							Looper.myLooper().quitSafely();
							Looper.loop();
						}
					}.start();
				} else {
					dialog.dismiss();
					Toast.makeText(mContext, "提现金额不能少于2元",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "请输入提现密码!", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(mContext, "请输入提现金额!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only delegates to the base class. onCreate passes 103 here, whereas the other screens pass
	 * 100.
	 */
	@Override
	protected void setTitleBar(int showRight) {
		super.setTitleBar(showRight);
	}


}
