/*
 * Shows the details of one income record. onCreate binds the text and image views, reads the
 * bankAccountId extra and passes it to detailsPort. detailsPort posts the token and that id to the
 * income-detail endpoint on a worker thread. It parses the reply with GzwParse into a list whose
 * first map holds every field, then fills the views through the handler on the UI thread. A
 * progress dialog covers the request, and a Toast reports either a server message or a failed
 * connection.
 */
package com.example.mystore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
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

public class IncomeRecordDetailsActivity extends BaseActivity{
	// 收货人
	private TextView record_recipients;
	// 收货地址
	private TextView record_address;
	// 联系电话
	private TextView record_contact;
	// 订单状态
	private TextView order_state;
	// 商品图片
	private ImageView record_details_img;
	// 商品名称
	private TextView productName;
	// 商品数量
	private TextView num;
	private TextView price;
	private TextView total;
	private TextView real;
	// 订单编号
	private TextView order_id;
	// 支付编号
	private TextView pay_id;
	// 会员账号
	private TextView order_account;
	// 记录时间
	private TextView order_payment_time;
	/**
	 * Created when the activity is constructed on the main thread, so runnables the worker thread
	 * posts to it update views on the UI thread.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gzw_record_details);
		setTitleBar(100);
		record_recipients = (TextView) findViewById(R.id.record_recipients);
		record_address = (TextView) findViewById(R.id.record_address);
		record_contact = (TextView) findViewById(R.id.record_contact);
		order_state = (TextView) findViewById(R.id.order_state);
		productName = (TextView) findViewById(R.id.productName);	
		num = (TextView) findViewById(R.id.num);	
		price = (TextView) findViewById(R.id.price);	
		total = (TextView) findViewById(R.id.total);	
		real = (TextView) findViewById(R.id.real);	
		order_id = (TextView) findViewById(R.id.order_id);	
		pay_id = (TextView) findViewById(R.id.pay_id);	
		order_account = (TextView) findViewById(R.id.order_account);	
		order_payment_time = (TextView) findViewById(R.id.order_payment_time);
		record_details_img = (ImageView) findViewById(R.id.record_details_img);
		// The id comes from the launching Intent under key bankAccountId and is sent unchanged as
		// the request parameter of the same name.
		String bankAccountId = getIntent().getStringExtra("bankAccountId");
		detailsPort(bankAccountId);
	}
	public void detailsPort(String bankAccountId){
		// Declared final so the anonymous worker thread can read the params and the dialog.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", GzwUtils.getToken(mContext));
		params.put("bankAccountId", bankAccountId);
		final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(mContext);
		dialog.setMessage("正在加载数据···");
		dialog.show();
		new Thread(){
			public void run() {
				String url = "https://api.shop-one.example/weshop/index.php?g=AppInterface&m=MyIncome&a=bankInoutDetail";
				String details_data = GzwHttpUtils.submitPostData(url, params, "utf-8");
				Log.i("收入详情details_data", details_data);
				// A Toast needs a Looper on the calling thread; preparing one here lets the
				// failure branches show Toasts from this worker thread.
				Looper.prepare();
				// A reply starting with '{' is treated as a JSON answer from the server; anything
				// else is reported as a failed connection.
				if(details_data.startsWith("{")){
					dialog.dismiss();
					final List<Map<String, Object>> data = GzwParse.getRecordDetailsParse(details_data);
					// The parser's first map carries result and msg along with the record fields;
					// result 1 fills the screen, and any other value shows msg instead.
					int result = (Integer) data.get(0).get("result");
					String msg = (String) data.get(0).get("msg");
					if(result == 1){
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								record_recipients.setText(data.get(0).get("receiveName").toString());
								record_address.setText(data.get(0).get("receiveAddr").toString());
								record_contact.setText(data.get(0).get("receivePhone").toString());
								String url = data.get(0).get("goods_url").toString();
								// An empty goods_url shows the bundled default cover instead of
								// loading a remote image.
								if(url == null || url.equals("")){
									record_details_img.setImageResource(R.drawable.defaultcovers);
								}else{
									mImageLoader.getBitmap(mContext, record_details_img, null, url, 0, false, false);
								}
								productName.setText(data.get(0).get("itemName").toString());
								// Both price and real show money with the yuan suffix, so money
								// 12.50 gives 12.50元; num adds an x prefix, so itemNum 3 shows x3.
								price.setText(data.get(0).get("money").toString()+"元");
								num.setText("x"+data.get(0).get("itemNum").toString());
								total.setText(data.get(0).get("itemTotalPrice").toString()+"元");
								order_id.setText(data.get(0).get("orderId").toString());
								pay_id.setText(data.get(0).get("orderType").toString());
								order_account.setText(data.get(0).get("memberId").toString());
								order_payment_time.setText(data.get(0).get("bankAccountTime").toString());
								real.setText(data.get(0).get("money").toString()+"元");
								// pay_id was already set from orderType above; this later call
								// replaces that text, so the trade_id value is what appears.
								pay_id.setText(data.get(0).get("trade_id").toString());
								order_state.setText(data.get(0).get("orderState").toString());
							}
						});
					}else{
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				}else{
					dialog.dismiss();
					Toast.makeText(mContext, "请检查网络连接···", Toast.LENGTH_SHORT).show();
				}
				// Calling quitSafely before loop makes loop deliver only the messages already due
				// and then return, so the thread can end instead of waiting on its queue.
				Looper.myLooper().quitSafely();
				Looper.loop();
			};
		}.start();
	}
	
}
