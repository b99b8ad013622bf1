/*
 * Shows the shop's withdrawable amount and leads the user on to bank account setup. onCreate reads
 * the bank_type extra, binds the button and amount view, then calls getCanDeposit. getCanDeposit
 * posts the token on a worker thread and hands a successful reply to the field handler, so the
 * amount is written on the UI thread. The button chooses the next screen from bank_type and then
 * finishes this one.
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.GzwExtractBaseActivity;
import com.example.utils.GzwHttpUtils;
import com.example.utils.GzwParse;
import com.example.utils.GzwUtils;
import com.valteren.mystore.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GzwAccountActivity extends GzwExtractBaseActivity {
	
	/**
	 * Set to each new instance in onCreate, which gives other code a static handle to this screen.
	 */
	public static Activity instance = null;
	private Button set_account;
	private TextView account_can_deposit;
	/**
	 * Created during field initialisation on the thread that builds the activity, so runnables
	 * posted to it from the worker thread run on that thread.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		instance = this;
		setContentView(R.layout.gzw_set_account);	
		setTitleBar(100);
		final String bank_type = getIntent().getStringExtra("bank_type");
		Log.i("银行类型", bank_type);
		set_account = (Button) findViewById(R.id.set_account);
		account_can_deposit = (TextView) findViewById(R.id.account_can_deposit);
		getCanDeposit();
		set_account.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only "1" opens GzwGRDetailsActivity with isReset "1". Any other value opens
				// GzwQYDetailsActivity with isReset "2".
				if(bank_type.equals("1")){
					Log.i("个人银行跳转", "启动");
					Intent intent = new Intent(GzwAccountActivity.this,GzwGRDetailsActivity.class);
					intent.putExtra("title", "个人银行账户设置");
					intent.putExtra("isReset", "1");
					startActivity(intent);
					GzwAccountActivity.this.finish();
				}else{
					Log.i("企业银行跳转", "启动");
					Intent intent = new Intent(GzwAccountActivity.this,GzwQYDetailsActivity.class);
					intent.putExtra("title", "企业银行账户设置");
					intent.putExtra("isReset", "2");
					startActivity(intent);
					GzwAccountActivity.this.finish();
				}
				
			}
		});
	}
	
	private void getCanDeposit(){
		
		Map<String,String> params = new HashMap<String, String>();
		params.put("token", GzwUtils.getToken(mContext) );
		
		new Thread(){
			@Override
			public void run() {
				String can_des = GzwHttpUtils
						.submitPostData(
								"https://shop.example/weshop/index.php?g=AppInterface&m=MyIncome&a=getBankWithdrawal",
								params, "utf-8");
				Log.i("可提现金额数据", can_des);
				// Gives the worker thread a Looper, so the Toast calls below can be made off the
				// UI thread.
				Looper.prepare();
				if (can_des.startsWith("{")) {
					List<Map<String, Object>> data = GzwParse
							.canDepositparse(can_des);
					// The parser's first map carries result and msg. A result of 1 fills the
					// amount, -1 goes to the base handler, and any other value only shows msg.
					int result = (Integer) data.get(0).get("result");
					String msg = (String) data.get(0).get("msg");
					if (result == 1) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								String canDeposit = data.get(0).get("totalWithdrawal").toString();
								Log.i("获取的", canDeposit);
								double calculate_money = Double.valueOf(canDeposit).doubleValue();
								account_can_deposit.setText("￥"+calculate_money+"元");
								
								//提现手续费
								double poundage_money = 0.01*calculate_money;
								Log.i("手续费", poundage_money+"");
								// The fee is 1% of the amount with a floor of 1. For example, 50.0
								// gives 0.5, which is raised to 1, while 300.0 gives 3.0, which is
								// kept.
								if(poundage_money < 1){
									poundage_money = 1;
								}
								
								
								
							}
						});
						
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					} else if (result == -1) {
						mBaseHandler.sendEmptyMessage(0x111178);
					} else {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, "请检查网络连接···", Toast.LENGTH_SHORT).show();
				}
				

				// Calling quitSafely before loop makes loop handle only what is already queued and
				// then return, so the thread can end.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
}
