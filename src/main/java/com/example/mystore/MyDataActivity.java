/*
 * Shows store traffic and sales statistics. onCreate binds the label and bar views, shows a
 * progress dialog, then a worker thread posts the stored token to the shop-detail endpoint. A JSON
 * reply is parsed by GzwParse.myDataParse. On result 1, the today, yesterday and weekly figures
 * are handed to the main-thread handler, which fills the labels and sizes five bar images through
 * setImage and strTransformInt. Other results show the server message or notify the base handler,
 * and a non-JSON reply shows a network prompt.
 */
package com.example.mystore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.dialog.RuntCustomProgressDialog;
import com.example.utils.GzwHttpUtils;
import com.example.utils.GzwParse;
import com.example.utils.GzwUtils;
import com.valteren.mystore.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *         信息点：我的-我的数据
 *         说明：展示店铺的各种数据，如PV量、UV量、转换率以及成交指标。
 */
public class MyDataActivity extends BaseActivity{
	
	/**
	 * Labels of the top row; despite the total names, they are filled with the same weekly figures
	 * as the week row.
	 */
	private TextView pv_total_page;
	private TextView uv_total_visitor;
	private TextView total_conversion;
	private TextView total_order;
	private TextView total_order_money;
	private TextView pv_yesterday_page;
	private TextView uv_yesterday_page;
	private TextView yesterday_conversion;
	private TextView yesterday_order;
	private TextView yesterday_order_money;
	private TextView pv_today_page;
	private TextView uv_today_page;
	private TextView today_conversion;
	private TextView today_order;
	private TextView today_order_money;
	private TextView pv_week_page;
	private TextView uv_week_page;
	private TextView week_conversion;
	private TextView week_order;
	private TextView week_order_money;
	private TextView market_time;
	/**
	 * Bars beside the top row whose heights setImage derives from the weekly figures.
	 */
	private ImageView pv_total_img;
	private ImageView uv_total_img;
	private ImageView total_conversion_img;
	private ImageView total_order_img;
	private ImageView total_order_money_img;
	
	/**
	 * Created while the activity is built on the main thread, so Runnables posted to it from the
	 * worker thread update views there.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gzw_market);
		setTitleBar(100);
		
		//初始化View
		pv_total_page = (TextView) findViewById(R.id.pv_total_page);
		uv_total_visitor = (TextView) findViewById(R.id.uv_total_visitor);
		total_conversion = (TextView) findViewById(R.id.total_conversion);
		total_order = (TextView) findViewById(R.id.total_order);
		total_order_money = (TextView) findViewById(R.id.total_order_money);
		
		pv_total_img = (ImageView) findViewById(R.id.pv_total_img);
		uv_total_img = (ImageView) findViewById(R.id.uv_total_img);
		total_conversion_img = (ImageView) findViewById(R.id.total_conversion_img);
		total_order_img = (ImageView) findViewById(R.id.total_order_img);
		total_order_money_img = (ImageView) findViewById(R.id.total_order_money_img);
		
		
		pv_yesterday_page = (TextView) findViewById(R.id.pv_yesterday_page);
		uv_yesterday_page = (TextView) findViewById(R.id.uv_yesterday_page);
		yesterday_conversion = (TextView) findViewById(R.id.yesterday_conversion);
		yesterday_order = (TextView) findViewById(R.id.yesterday_order);
		yesterday_order_money = (TextView) findViewById(R.id.yesterday_order_money);
		
		pv_today_page = (TextView) findViewById(R.id.pv_today_page);
		uv_today_page = (TextView) findViewById(R.id.uv_today_page);
		today_conversion = (TextView) findViewById(R.id.today_conversion);
		today_order = (TextView) findViewById(R.id.today_order);
		today_order_money = (TextView) findViewById(R.id.today_order_money);
		
		pv_week_page = (TextView) findViewById(R.id.pv_week_page);
		uv_week_page = (TextView) findViewById(R.id.uv_week_page);
		week_conversion = (TextView) findViewById(R.id.week_conversion);
		week_order = (TextView) findViewById(R.id.week_order);
		week_order_money = (TextView) findViewById(R.id.week_order_money);
		
		market_time = (TextView) findViewById(R.id.market_time);
		
		
		//访问网络数据
		final Map<String, String> params = new HashMap<String, String>();
		// The request body carries a submit flag and the stored token; the map is final so the
		// worker thread can read it.
		params.put("submit", "1");
		params.put("token", GzwUtils.getToken(mContext));
		final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(mContext);
		dialog.setMessage("正在加载数据···");
		dialog.show();
		// The network call runs off the main thread; the dialog stays up until a reply of either
		// kind arrives.
		new Thread(){
			public void run() {
				String my_data = GzwHttpUtils.submitPostData("https://api.mystore.example/weshop/index.php?g=AppInterface&m=Shop&a=getShopDetail", params, "utf-8");
				Log.i("我的数据my_data", my_data);
				// Gives this worker thread a Looper so the Toast calls below can be made from it.
				Looper.prepare();
				// Only a reply beginning with a brace is treated as JSON; anything else, such as
				// an error page, falls to the network prompt.
				if (my_data.startsWith("{")) {
					dialog.dismiss();
					
					List<Map<String, Object>> data = GzwParse.myDataParse(my_data);
					// The first parsed map holds the status fields; the cast throws
					// ClassCastException if result is not an Integer.
					int result = (Integer) data.get(0).get("result");
					String msg = (String) data.get(0).get("msg");
					Log.i("msg", msg);
					Log.i("result", String.valueOf(result));
					if (result == 1) {
						//当日的PV 、UV 、订单量等
						final String viewCount_today = data.get(0).get("viewCount").toString();
						final String vistorCount_today = data.get(0).get("vistorCount").toString();
						final String rate_today = data.get(0).get("rate").toString();
						final String orderCount_today = data.get(0).get("orderCount").toString();
						final String orderMoneyCount_today = data.get(0).get("orderMoneyCount").toString();
						
						//昨日的 PV 、UV 、订单量等
						final String yesterday_viewCount = data.get(0).get("yesterday_viewCount").toString();
						final String yesterday_vistorCount = data.get(0).get("yesterday_vistorCount").toString();
						final String yesterday_rate = data.get(0).get("yesterday_rate").toString();
						final String yesterday_orderCount = data.get(0).get("yesterday_orderCount").toString();
						final String yesterday_orderMoneyCount = data.get(0).get("yesterday_orderMoneyCount").toString();
						
						//本周的PV 、UV 、订单量等
						final String weekend_viewCount = data.get(0).get("weekend_viewCount").toString();
						final String weekend_vistorCount = data.get(0).get("weekend_vistorCount").toString();
						final String weekend_rate = data.get(0).get("weekend_rate").toString();
						final String weekend_orderCount = data.get(0).get("weekend_orderCount").toString();
						final String weekend_orderMoneyCount = data.get(0).get("weekend_orderMoneyCount").toString();
						
						final String time = data.get(0).get("today_date").toString();
						
						handler.post(new Runnable() {
							public void run() {
								pv_total_page.setText(weekend_viewCount);
								uv_total_visitor.setText(weekend_vistorCount);
								total_conversion.setText(weekend_rate);
								total_order.setText(weekend_orderCount);
								total_order_money.setText(weekend_orderMoneyCount);
								
								pv_week_page.setText(weekend_viewCount);
								uv_week_page.setText(weekend_vistorCount);
								week_conversion.setText(weekend_rate);
								week_order.setText(weekend_orderCount);
								week_order_money.setText(weekend_orderMoneyCount);
								
								pv_yesterday_page.setText(yesterday_viewCount);
								uv_yesterday_page.setText(yesterday_vistorCount);
								yesterday_conversion.setText(yesterday_rate);
								yesterday_order.setText(yesterday_orderCount);
								yesterday_order_money.setText(yesterday_orderMoneyCount);
								
								pv_today_page.setText(viewCount_today);
								uv_today_page.setText(vistorCount_today);
								today_conversion.setText(rate_today);
								today_order.setText(orderCount_today);
								today_order_money.setText(orderMoneyCount_today);
								
								market_time.setText(time);
								
								
								
												/**
												 * 设置图片大小
												 * 根据本周的数据计算图片高度
												 */
								
												int pv_resid = R.color.pv_color;
												int uv_resid = R.color.uv_color;
												int conversion_resid = R.color.conversion_color;
												int order_resid = R.color.order_color;
												int order_money_resid = R.color.order_money_color;
								      
												// Heights come from the weekly numbers rounded to
												// whole values, so a rate of 12.5 becomes 13.
												int pv_height = strTransformInt(weekend_viewCount);
												int uv_height = strTransformInt(weekend_vistorCount);
												int conversion_height = strTransformInt(weekend_rate);
												int order_height = strTransformInt(weekend_orderCount);
												int order_money_height = strTransformInt(weekend_orderMoneyCount);
												
												Log.i("图片高度pv_height", String.valueOf(pv_height));
												Log.i("图片高度uv", String.valueOf(uv_height));
												Log.i("图片高度conversion", String.valueOf(conversion_height));
												Log.i("图片高度order", String.valueOf(order_height));
												Log.i("图片高度order_money", String.valueOf(order_money_height));
								              
												  setImage(pv_total_img, pv_resid, pv_height, false);
												  setImage(uv_total_img, uv_resid, uv_height, false);
												  // Only the conversion bar passes true, so its bar is
												  // scaled by 2.8 rather than 0.8.
												  setImage(total_conversion_img, conversion_resid, conversion_height, true);
												  setImage(total_order_img, order_resid, order_height, false);
												  setImage(total_order_money_img, order_money_resid, order_money_height, false);
								              
												
											}
										});
					} else if (result == -1) {
						// A result of -1 is handed to the base activity's handler as this message
						// code.
						mBaseHandler.sendEmptyMessage(0x111178);
					}else {
						// Any other result shows the server's msg text.
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
							
				} else {
					dialog.dismiss();
					Toast.makeText(mContext, "请检查网络连接···", Toast.LENGTH_SHORT).show();
				}
							// Calling quitSafely before loop makes loop handle only messages
							// already due and then return, so the thread ends instead of blocking
							// forever.
							Looper.myLooper().quitSafely();
							Looper.loop();
					}
		}.start();
		
	}
	
	/**
	 * Sizes a bar: heights above 350 are capped, then scaled by 2.8 when tag is true or 0.8
	 * otherwise, and rounded. For example, 100 with tag false gives 80.0 and then 80, while 500
	 * with tag true is capped to 350 and gives 980. The result is a pixel height written into the
	 * view's existing layout params.
	 */
	public void setImage(ImageView myView, int resid, int myHeight, boolean tag){
			
		if(myHeight>350)
			myHeight = 350;
					
		int changeHeight;
		
		if (tag) {
			// String.valueOf of a double always contains a decimal point, so strTransformInt takes
			// its BigDecimal branch here.
			changeHeight = strTransformInt(String.valueOf(myHeight*2.8));
		}else {
			changeHeight =  strTransformInt(String.valueOf(myHeight*0.8));

		}
		
		myView.setBackgroundResource(resid);
		// The current params are changed in place and set back, so the view is laid out again with
		// the new height.
		ViewGroup.LayoutParams img_params = myView.getLayoutParams();
		img_params.height = changeHeight;
		myView.setLayoutParams(img_params);
	}
	
	/**
	 * Rounds a numeric string to an int. Strings with a decimal point go through BigDecimal with
	 * half-up rounding, so "12.5" gives 13 and "-2.5" gives -3. Other strings are parsed directly,
	 * so "7" gives 7. Non-numeric text or a value beyond int range throws NumberFormatException.
	 */
	public int strTransformInt(String str) {

		BigDecimal b = null;
		int height;
		if (str.contains(".")) {
			b = new BigDecimal(str);
			height = Integer.parseInt(b.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
		}else {
			height = Integer.parseInt(str);
		}
		return height;
	}
	
	/**
	 * Converts dp to pixels by the screen density, truncating the product: at density 1.5, 15 dp
	 * gives 22 pixels.
	 */
	public int dip2px(int dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale);
	}
}
