/*
 * Withdrawal-record screen: it loads the user's withdrawal list on open and lets the user filter
 * it by a time range. onCreate builds token-only params and calls depositPort. The title-bar
 * search button opens GzwTiXianRecordDialog, whose search button builds new params with the start
 * and end times and calls depositPort again. depositPort shows a progress dialog and posts the
 * request on a new thread. It parses the reply with GzwParse, then uses the main-thread Handler to
 * show either the list with the total amount or the empty-state layout.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.GzwIncomeDepositAdapter;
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
 * 收入模块---提现记录
 */
public class GzwIncomeDepositActivity extends BaseActivity  {

	/**
	 * The latest request parameters. The search dialog replaces this map, and depositPort uses the
	 * map passed to it.
	 */
	private Map<String, String> params;
	private ListView income_deposit_lv;
	private GzwIncomeDepositAdapter depositAdapter;
	/**
	 * Created while the activity is built on the main thread, so the Runnables posted from the
	 * worker thread update views on the UI thread.
	 */
	private Handler handler=new Handler();
	private RuntCustomProgressDialog dialog;
	private GzwTiXianRecordDialog tixianRecordDialog;
	private TextView income_deposit_money;
	private LinearLayout deposit_nothing_layout;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.gzw_income_deposit);
		// 106 matches the case in setTitleBar that shows and wires the search button.
		setTitleBar(106);
		
		income_deposit_lv=(ListView) findViewById(R.id.income_deposit_lv);
		income_deposit_money=(TextView) findViewById(R.id.income_deposit_money);
		deposit_nothing_layout=(LinearLayout) findViewById(R.id.deposit_nothing_layout);
		
		
		params=new HashMap<String, String>();
		params.put("token",GzwUtils.getToken(mContext));
		
		dialog = new RuntCustomProgressDialog(mContext);
		dialog.setMessage("正在加载数据···");  
		
		depositPort(params);
	
	}
	
	//重写基类的setTitleBar
	protected void setTitleBar(int showRight)  
	{
		
		super.setTitleBar(showRight);
		
		switch (showRight)
		{
		case 106:
			searchBtn.setVisibility(View.VISIBLE);
			searchBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tixianRecordDialog=new GzwTiXianRecordDialog(mContext,R.style.dialog);
					tixianRecordDialog.show();
				}
			});
			break;
		default:
			break;
		}
	}
	
/**
 * An inner class, so it can replace the activity's params and call depositPort directly.
 */
public class GzwTiXianRecordDialog extends Dialog{
		
		private LinearLayout record_layout;
		private LinearLayout deal_layout;
		private LinearLayout tixian_layout;
		private Button startTime;
		private Button endTime;
		private Button sousuo;
		private String start;
		private String end;
		public GzwTiXianRecordDialog(Context context, int theme) {
			super(context, theme);
			setContentView(R.layout.gzw_record_dialog);
			
			deal_layout=(LinearLayout) findViewById(R.id.deal_layout);
			tixian_layout=(LinearLayout) findViewById(R.id.tixian_layout);
			
			// gzw_record_dialog is shared with the trade-record screen; only the withdrawal time
			// section is shown here.
			deal_layout.setVisibility(View.GONE);
			tixian_layout.setVisibility(View.VISIBLE);
			
			startTime=(Button) findViewById(R.id.record_et4);
			endTime=(Button) findViewById(R.id.record_et5);
			sousuo=(Button) findViewById(R.id.record_but);
			
			startTime.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each time button is handed to the picker, and the search click later reads
					// the button's text back as the time value.
					showDialog(startTime);
				}
			});
			
			endTime.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDialog(endTime);
				}
			});
			sousuo.setOnClickListener(new View.OnClickListener() {
				//提现时间接口
				@Override
				public void onClick(View v) {
					start=startTime.getText().toString();
					end=endTime.getText().toString();
					Log.i("时间      ", "开始"+start+"结束："+end);
					//钱包 -收入--提现记录
					params=new HashMap<String, String>();
					params.put("token", GzwUtils.getToken(BaseActivity.mContext));
					params.put("startTime", start);
					params.put("endTime", end);
					Log.i("时间      ", "开始"+start+"结束："+end);
					
					// If either time is empty, no request is sent and a toast appears; the dialog
					// is dismissed in both cases.
					if (start.equals("")|| start==null || end.equals("") || end==null) {
						Toast.makeText(BaseActivity.mContext, "时间不能为空", Toast.LENGTH_SHORT).show();
					}else {
						depositPort(params);
					}
					tixianRecordDialog.dismiss();
				}
			});
		}
	}


/**
 * 时间选择
 */  
private void showDialog(Button but){
	GzwTimeDialog timedialog= new GzwTimeDialog(mContext, R.style.TextTheme,but);
	
	timedialog.show();
}

/**
 * 提现记录接口
 * @param params
 */
public void depositPort(Map<String, String> params){
	// The spinner is shown on the calling thread before the worker starts; each branch below
	// dismisses it.
	dialog.show();
	new Thread(){

		private String url="https://income.shop.example/weshop/index.php?g=AppInterface&m=MyIncome&a=getBankWithdrawalList";
		public void run() {
			// Any reply that does not start with "{" is treated as a network failure and shows the
			// empty state.
			String deposit_data=GzwHttpUtils.submitPostData(url, params, "utf-8");
			Log.i("提现deposit_data", deposit_data);
			//后台线程中弹出Toast需要Looper
			Looper.prepare();
			if (!deposit_data.startsWith("{")) {
				dialog.dismiss();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						income_deposit_lv.setVisibility(View.GONE);
						deposit_nothing_layout.setVisibility(View.VISIBLE);
					}
				});
				
				
				Toast.makeText(mContext, "请检查网络连接···", Toast.LENGTH_SHORT).show();
			}else {
				dialog.dismiss();
				final List<Map<String,Object>> deposit_str=GzwParse.getDepositParse(deposit_data);
				
				// The first map in the parsed list holds "result" and "msg". When result is 1, the
				// whole list goes to the adapter and "total_money" is read from that first map.
				int result=(Integer) deposit_str.get(0).get("result");
				String msg=(String) deposit_str.get(0).get("msg");
				
				if (result == 1) {
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							income_deposit_lv.setVisibility(View.VISIBLE);
							deposit_nothing_layout.setVisibility(View.GONE);
							depositAdapter=new GzwIncomeDepositAdapter(mContext, deposit_str);
							income_deposit_lv.setAdapter(depositAdapter);
							income_deposit_money.setText(deposit_str.get(0).get("total_money").toString());
						}
					});
				}else{
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							income_deposit_lv.setVisibility(View.GONE);
							deposit_nothing_layout.setVisibility(View.VISIBLE);
						}
					});
					
					
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}
			}
			
			// quitSafely is requested before loop(), so loop() handles messages already queued
			// (such as the Toast) and then returns, which lets the thread end.
			Looper.myLooper().quitSafely();
			Looper.loop(); 
		}
	}.start();
	
	
}

	
}
