/*
 * Trade-record screen: it loads the income transaction list on open and can filter it by time
 * range and order id. onCreate sends a token-only request through recordPort. The title-bar search
 * button opens GzwDealRecordDialog, where two buttons open time pickers and a search button builds
 * params with both times and the order id. recordPort posts on a worker thread and parses with
 * GzwParse.recordParse. It then switches between the list and the empty layout through the
 * main-thread Handler.
 */
package com.example.mystore;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.adapter.GzwIncomeRecordAdapter;
import com.example.base.BaseActivity;
import com.example.dialog.GzwTimeDialog;
import com.example.dialog.RuntCustomProgressDialog;
import com.example.utils.GzwHttpUtils;
import com.example.utils.GzwParse;
import com.example.utils.GzwUtils;
import com.valteren.mystore.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收入界面-交易记录
 */
public class GzwIncomeRecordActivity extends BaseActivity {

	/**
	 * Created on the main thread with the activity, so the Runnables posted from the worker run on
	 * the UI thread.
	 */
	private Handler handler=new Handler();
	private ListView income_details;
	private Map<String, String> params;
	private GzwIncomeRecordAdapter dealAdapter;
	private RuntCustomProgressDialog dialog;
	private LinearLayout record_nothing_layout;
	private GzwDealRecordDialog dealRecordDialog;
	/**
	 * The last filter values read from the search dialog; they are kept on the activity, not the
	 * dialog.
	 */
	private String start;
	private String end;
	private String orderId;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.gzw_income_record);
		// 107 selects the case below that shows the search button.
		setTitleBar(107);
		income_details=(ListView) findViewById(R.id.income_details);
		record_nothing_layout=(LinearLayout) findViewById(R.id.record_nothing_layout);
		
		//钱包-收入--交易记录

		params=new HashMap<String, String>();
		params.put("token", GzwUtils.getToken(mContext));
	
		dialog = new RuntCustomProgressDialog(mContext);
		dialog.setMessage("正在加载数据···");
		recordPort(params);
	}

	//重写基类的setTitleBar
	protected void setTitleBar(int showRight)  
	{
		super.setTitleBar(showRight);
		switch (showRight)
		{


		case 107:
			searchBtn.setVisibility(View.VISIBLE);
			searchBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dealRecordDialog=new GzwDealRecordDialog(mContext,R.style.dialog);
					dealRecordDialog.show();

				}
			});
			break;
		default:
			break;
		}
	}


	/**
	 * 交易记录弹出框
	 */
	public class GzwDealRecordDialog extends Dialog{

		private EditText record_et1;
		private Button startDateTime;
		private Button endDateTime;

		/**
		 * Uses the same gzw_record_dialog layout as the withdrawal screen, but reads the order-id
		 * field and the record_et2 and record_et3 time buttons.
		 */
		public GzwDealRecordDialog(Context context, int theme) {
			super(context, theme);
			setContentView(R.layout.gzw_record_dialog);

			record_et1=(EditText) findViewById(R.id.record_et1);
			startDateTime=(Button) findViewById(R.id.record_et2);
			endDateTime=(Button) findViewById(R.id.record_et3);

			startDateTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The picker is handed the time button, and the search click reads that
					// button's text back as the time.
					GzwTimeDialog dialog = new GzwTimeDialog(context, R.style.TextTheme,startDateTime);
					dialog.show();
				}
			});
			endDateTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GzwTimeDialog dialog = new GzwTimeDialog(context, R.style.TextTheme,endDateTime);
					dialog.show();
				}
			});

			Button record_but=(Button) findViewById(R.id.record_but);
			record_but.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					start=startDateTime.getText().toString();
					end=endDateTime.getText().toString();
					orderId=record_et1.getText().toString();
					Log.i("时间      ", "开始"+start+"结束："+end+"订单id"+orderId);

					//钱包-收入--交易记录

					params=new HashMap<String, String>();
					params.put("token", GzwUtils.getToken(BaseActivity.mContext));
					params.put("startTime", start);
					params.put("endTime",end);
					params.put("orderId",orderId);

					recordPort(params);

					dealRecordDialog.dismiss();
				}
			});


		}

	}


	//交易记录接口
	public void recordPort(Map<String, String > params){
		dialog.show();
		new Thread(){

			private String url="https://income.shop.example/weshop/index.php?g=AppInterface&m=MyIncome&a=bankInoutList";
			public void run() {
				//联网
				String record_data=GzwHttpUtils.submitPostData(url, params, "utf-8");
				Log.i("收入记录record_data", record_data);
				//后台线程中弹出Toast需要Looper
				Looper.prepare();
				// A reply that does not start with "{" counts as a failed connection: the list is
				// hidden and a toast is shown.
				if (!record_data.startsWith("{")) {
					dialog.dismiss();
					handler.post(new Runnable() {

						@Override
						public void run() {
							income_details.setVisibility(View.GONE);
							record_nothing_layout.setVisibility(View.VISIBLE);
						}
					});

					Toast.makeText(mContext, "请检查网络连接···", Toast.LENGTH_SHORT).show();
				}else {
					dialog.dismiss();
					//解析
					final List<Map<String,Object>> deal_list=GzwParse.recordParse(record_data);
					Log.i("data",  deal_list.toString());
					// "result" and "msg" come from the first parsed map. Result 1 shows the whole
					// list through GzwIncomeRecordAdapter, and any other value shows the empty
					// layout and the server message.
					int result=(Integer) deal_list.get(0).get("result");
					String msg=(String) deal_list.get(0).get("msg");
					//数据处理
					if (result == 1) {

						handler.post(new Runnable() {

							@Override
							public void run() {
								income_details.setVisibility(View.VISIBLE);
								record_nothing_layout.setVisibility(View.GONE);
								dealAdapter=new GzwIncomeRecordAdapter(mContext, deal_list);
								income_details.setAdapter(dealAdapter);

							}
						});
					}else{
						handler.post(new Runnable() {

							@Override
							public void run() {
								income_details.setVisibility(View.GONE);
								record_nothing_layout.setVisibility(View.VISIBLE);
							}
						});


						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				}
				// Quitting safely before loop() lets the Looper prepared above handle messages
				// already queued and then return, so the thread ends.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}




}
