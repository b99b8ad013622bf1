/*
 * Shows a store owner's goods with their commission state, plus a second list of goods the user
 * can promote, each fetched by a POST on a worker thread and rendered by an inner adapter. The
 * params field carries the token and any search filters into each request. allGoodsPort refills
 * expand_list and the three counters, and commissionListPort refills spreader_list. The filter
 * buttons set isCommission, which GzwExpandAdapter reads while binding rows. GzwExpandDialog sends
 * a chosen ratio, either for every good (isAll) or for the row at clickPostion, and reloads the
 * list through its own Handler.
 */
package com.example.mystore;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.dialog.GzwPercentDialog;
import com.example.dialog.RuntCustomProgressDialog;
import com.example.tool.ImageLoader;
import com.example.utils.GzwHttpUtils;
import com.example.utils.GzwParse;
import com.example.utils.GzwUtils;
import com.valteren.mystore.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GzwExpandActivity extends BaseActivity{

	private Button expand_botton1,expand_botton2,expand_botton3;
	private Button all_goods_no,not_deduct_no,have_deduct_no;
	private Button button1,button2,expand_divide,goods_search;
	private LinearLayout expand_layout,spreader_layout,nothing_layout;
	private EditText proportion_start,proportion_end,price_start,price_end,goods_name,mygoods_keyword;
	private Button expand_sousuo;
	private GzwExpandAdapter expand_adapter;
	private GzwSpreaderAdapter spreader_adapter;
	/**
	 * isCommission 0 shows every row, 1 hides the expand_layout of rows whose commissionStatus is
	 * "是", and 2 hides it for every other status; clickPostion is the row whose divide button
	 * opened GzwExpandDialog.
	 */
	private int count,noCommission_count,commission_count,isCommission,clickPostion;
	private RuntCustomProgressDialog dialog;
	/**
	 * Request body for list reloads; the search, filter and tab handlers replace or edit it, so
	 * later reloads from isClick or the dialog repeat the last query built here.
	 */
	private Map<String, String> params;
	private List<Map<String, Object>> expand_list,spreader_list;
	private ListView expand_lv,spreader_lv;
	private boolean isAll = false;//点击的是统一抽成按钮吗
	private String itemUrl,othersItemUrl;//商品链接
	/**
	 * -1 means no row is expanded; the arrow button, the cancel-divide button and the dialog
	 * results all toggle it against a row position.
	 */
	private int selected=-1;//当前展开的item的位置
	
	/**
	 * Created during field initialisation on the main thread, so runnables posted from the worker
	 * threads touch views on that thread.
	 */
	private Handler handler=new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gzw_expand);
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
		setTitleBar(100);
		params = new HashMap<String, String>();
		params.put("token", GzwUtils.getToken(mContext));
		// The keyword key starts as null; the keyword search button overwrites it later in this
		// same map.
		params.put("keyword",null);
		
		dialog = new RuntCustomProgressDialog(mContext);
		dialog.setMessage("正在加载数据···");
		nothing_layout = (LinearLayout) findViewById(R.id.expand_nothing_layout);
		expand_lv = (ListView) findViewById(R.id.expand_lv);
		spreader_lv = (ListView) findViewById(R.id.spreader_lv);
		expand_botton1 = (Button) findViewById(R.id.all_goods);
		expand_botton2 = (Button) findViewById(R.id.not_deduct);
		expand_botton3 = (Button) findViewById(R.id.have_deduct);
		// Marks "all goods" as active, matching isCommission's default of 0.
		setTextColor(expand_botton1,expand_botton2,expand_botton3);
		all_goods_no = (Button) findViewById(R.id.all_goods_no);
		not_deduct_no = (Button) findViewById(R.id.not_deduct_no);
		have_deduct_no = (Button) findViewById(R.id.have_deduct_no);
		button1 = (Button) findViewById(R.id.expand_but1);
		button2 = (Button) findViewById(R.id.expand_but2);
		expand_divide = (Button) findViewById(R.id.expand_divide);
		proportion_start = (EditText) findViewById(R.id.proportion_start);
		proportion_end = (EditText) findViewById(R.id.proportion_end);
		price_start = (EditText) findViewById(R.id.price_start);
		price_end = (EditText) findViewById(R.id.price_end);
		goods_name = (EditText) findViewById(R.id.goods_name);
		goods_search = (Button) findViewById(R.id.goods_search);
		goods_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String commissionRatioMin = proportion_start.getText().toString();
				String commissionRatioMax = proportion_end.getText().toString();
				String itemPriceMin = price_start.getText().toString();
				String itemPriceMax = price_end.getText().toString();
				String itemName = goods_name.getText().toString();
				// A fresh map drops any keyword typed earlier, and these filter keys stay in
				// params for the next allGoodsPort call from a filter button.
				params = new HashMap<>();
				params.put("token", GzwUtils.getToken(mContext));
				params.put("commissionRatioMin",commissionRatioMin);
				params.put("commissionRatioMax",commissionRatioMax);
				params.put("itemPriceMin",itemPriceMin);
				params.put("itemPriceMax",itemPriceMax);
				params.put("itemName",itemName);
				
				commissionListPort(params);
			}
		});
		
		expand_layout = (LinearLayout) findViewById(R.id.expand_layout1);
		spreader_layout = (LinearLayout) findViewById(R.id.spreader_layout);
		expand_divide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells the dialog's confirm button to send itemId "0" instead of a single
				// goods_id.
				isAll = true;//点击统一抽成按钮
				GzwExpandDialog dialog = new GzwExpandDialog(mContext,R.style.dialog);
				dialog.show();
				// Stays highlighted until the dialog's cancel or confirm button restores the
				// default drawable.
				expand_divide.setBackgroundResource(R.drawable.expand_anniu_dian);
			}
		});
		//  搜索所有商品
		mygoods_keyword = (EditText) findViewById(R.id.mygoods_keyword);
		expand_sousuo = (Button) findViewById(R.id.expand_sousuo);
		expand_sousuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = mygoods_keyword.getText().toString();
				// Unlike the filter search, this edits the existing map in place, so any filter
				// keys already in it are sent along with the keyword.
				params.put("token", GzwUtils.getToken(mContext));
				params.put("keyword",keyword);
				Log.i("搜索    params", keyword);
				if (keyword.equals("")||keyword==null) {
					Toast.makeText(mContext, "关键字不能为空", Toast.LENGTH_SHORT).show();
				}else {
					allGoodsPort(params);
				}
			}
		});
		allGoodsPort(params);//  先默认查询全部商品哈
	}
	
	
	/**
	 * 选  全部商品  不抽成  已抽成
	 */
	public void isClick(View v){
		// Filtering is done when rows are bound, from isCommission, so each case just refetches
		// the full list with the current params and recolours the three buttons.
		switch (v.getId()) {
		case R.id.all_goods://全部商品
			setTextColor(expand_botton1,expand_botton2,expand_botton3);
			isCommission = 0;
			allGoodsPort(params);
			break;
		case R.id.not_deduct://不抽成
			isCommission = 1;
			setTextColor(expand_botton2,expand_botton1,expand_botton3);
			allGoodsPort(params);
			break;
		case R.id.have_deduct://已抽成
			isCommission = 2;
			setTextColor(expand_botton3,expand_botton2,expand_botton1);
			allGoodsPort(params);
			break;
		}
	}
	
	
	/**
	 * The first button becomes red as the active choice and the other two white.
	 */
	public void setTextColor(TextView tv1,TextView tv2,TextView tv3){
		tv1.setTextColor(Color.RED);
		tv2.setTextColor(Color.WHITE);
		tv3.setTextColor(Color.WHITE);
	}
	
	public void expandClick(View v){
		switch (v.getId()) {
		case R.id.expand_but1://分成记录
			setBackground(button1,button2);
			expand_layout.setVisibility(View.VISIBLE);
			spreader_layout.setVisibility(View.GONE);
			// Each tab builds a new params map, which discards search keywords and price or ratio
			// filters.
			params = new HashMap<String, String>();
			params.put("token", GzwUtils.getToken(mContext));
			params.put("keyword",null);
			allGoodsPort(params);
			break;
		case R.id.expand_but2://我是推广者
			setBackground(button2,button1);
			spreader_layout.setVisibility(View.VISIBLE);
			expand_layout.setVisibility(View.GONE);
			params = new HashMap<String, String>();
			params.put("token", GzwUtils.getToken(mContext));
			commissionListPort(params);
		default:
			break;
		}
	}
	/**
	 *  选择分成记录  我是推广者  的背景 更换
	 */
	public void setBackground(Button but1,Button but2){
		// The first button gets the selected drawable with white text, the second a plain white
		// background with black text.
		but1.setBackgroundResource(R.drawable.expand_huadongkuao);
		but1.setTextColor(Color.WHITE);
		but2.setBackgroundColor(Color.WHITE);
		but2.setTextColor(Color.BLACK);
	}
	
	public void allGoodsPort(final Map<String, String> params) {//  所有商品接口信息
		// The shared progress dialog is shown here and dismissed on the worker thread once a
		// response arrives.
		dialog.show();
		// The thread captures the params argument, so a later reassignment of the field does not
		// change a request already in flight.
		Thread t1=new Thread(){
			public void run() {
				String url = "https://api.shop.example/weshop/index.php?g=AppInterface&m=Commission&a=getItemList";
				final String allGoods = GzwHttpUtils.submitPostData(url,params,"utf-8");
				Log.i("allGoods", allGoods);
				// Prepares a Looper on this worker thread so the Toasts below can be created off
				// the main thread.
				Looper.prepare();
				// A body starting with "{" is treated as JSON; anything else is reported as a
				// network problem and the empty layout is shown.
				if (allGoods.startsWith("{")) {
					dialog.dismiss();
					expand_list = GzwParse.allGoodsParse(allGoods);
					// result and msg are read from the first entry of the parsed list; result 1
					// means goods were found, and any other value shows msg and zeroes the
					// counters.
					final int result = (Integer) expand_list.get(0).get("result");
					String msg = (String) expand_list.get(0).get("msg");
					if (result==1) {//代表查询到了全部商品
						handler.post(new Runnable() {
							@Override
							public void run() {
								expand_lv.setVisibility(View.VISIBLE);
								nothing_layout.setVisibility(View.GONE);
								expand_adapter = new GzwExpandAdapter(expand_list,expand_lv);
								expand_lv.setAdapter(expand_adapter);
								// Must run after expand_list is assigned, since it counts that
								// list.
								setGoodsCount(result);
							}
						});
					}
					else {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
						handler.post(new Runnable() {
							@Override
							public void run() {
								expand_lv.setVisibility(View.GONE);
								nothing_layout.setVisibility(View.VISIBLE);
								setGoodsCount(result);
							}
						});
					}
				}else {
					dialog.dismiss();
					Toast.makeText(mContext, "请检查网络连接···", Toast.LENGTH_SHORT).show();
					handler.post(new Runnable() {
						@Override
						public void run() {
							expand_lv.setVisibility(View.GONE);
							nothing_layout.setVisibility(View.VISIBLE);
						}
					});
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			};
		};
		t1.start();
	}
	
	public void setGoodsCount(int result){
		// Counters are reset on every call. For example, five entries with two marked "是" give
		// totals of 5, 3 and 2; a result other than 1 sets all three labels to 0.
		noCommission_count=0;//初始化
		commission_count=0;
		count = expand_list.size();
		Log.i("商品集合expand_list", expand_list.toString());
		if (result==1) {
			for (int i = 0; i < expand_list.size(); i++) {
				if (expand_list.get(i).get("commissionStatus").toString().equals("是")) {//是否进行了分成
					commission_count++;
				}else {
					noCommission_count++;
				}
			}
			all_goods_no.setText(String.valueOf(count));
			not_deduct_no.setText(String.valueOf(noCommission_count));
			have_deduct_no.setText(String.valueOf(commission_count));
		}else {
			all_goods_no.setText("0");
			not_deduct_no.setText("0");
			have_deduct_no.setText("0");
		}
	}
	
	/**
	 * Same flow as allGoodsPort, but against the promoter endpoint; it fills spreader_list and its
	 * own list view and leaves the counters unchanged.
	 */
	public void commissionListPort(final Map<String, String> params) {
		dialog.show();
		Thread t2=new Thread(){
			public void run() {
				String url = "https://api.shop.example/weshop/index.php?g=AppInterface&m=Commission&a=getCommissionItemList";
				final String commission_data = GzwHttpUtils.submitPostData(url,params,"utf-8");
				Log.i("我是推广者commission_data", commission_data);
				Looper.prepare();
				if (commission_data.startsWith("{")) {
					dialog.dismiss();
					spreader_list = GzwParse.getCommissionListParse(commission_data);
					final int result = (Integer) spreader_list.get(0).get("result");
					String msg = (String) spreader_list.get(0).get("msg");
					if (result==1) {//代表查询到了商品
						handler.post(new Runnable() {
							@Override
							public void run() {
								spreader_lv.setVisibility(View.VISIBLE);
								nothing_layout.setVisibility(View.GONE);
								spreader_adapter = new GzwSpreaderAdapter(spreader_list);
								spreader_lv.setAdapter(spreader_adapter);
							}
						});
					}
					else {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
						handler.post(new Runnable() {
							@Override
							public void run() {
								spreader_lv.setVisibility(View.GONE);
								nothing_layout.setVisibility(View.VISIBLE);
							}
						});
					}
				}else {
					dialog.dismiss();
					Toast.makeText(mContext, "请检查网络连接···", Toast.LENGTH_SHORT).show();
					handler.post(new Runnable() {
						@Override
						public void run() {
							spreader_lv.setVisibility(View.GONE);
							nothing_layout.setVisibility(View.VISIBLE);
						}
					});
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			};
		};
		t2.start();
	}
	
	/**
	 * Binds the goods the user can promote, each row with a detail button and a share button.
	 */
	public class GzwSpreaderAdapter extends BaseAdapter{
		private List<Map<String, Object>> spreader_list;
		/**
		 * Shared holder field that each getView call reassigns; the click listeners read the row
		 * from the view tag, not from this field.
		 */
		ViewHodler vh;
		public GzwSpreaderAdapter(List<Map<String, Object>> spreader_list) {
			this.spreader_list = spreader_list;
		}
		@Override
		public int getCount() {
			return spreader_list.size();
		}
		@Override
		public Object getItem(int position) {
			return spreader_list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				vh = new ViewHodler();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.gzw_spreader_item, null);
				vh.spreader_item_img = (ImageView) convertView.findViewById(R.id.spreader_item_img);
				vh.spreader_item_price = (TextView) convertView.findViewById(R.id.spreader_item_price);
				vh.spreader_item_bili = (TextView) convertView.findViewById(R.id.spreader_item_bili);
				vh.spreader_item_name = (Button) convertView.findViewById(R.id.spreader_item_name);
				vh.spreader_item_look = (Button) convertView.findViewById(R.id.spreader_item_look);
				vh.spreader_item_share = (Button) convertView.findViewById(R.id.spreader_item_share);
				convertView.setTag(vh);
			}else {
				vh = (ViewHodler) convertView.getTag();
			}
			
			Log.i("推广获取的数据data", spreader_list.toString());
			
			String url = spreader_list.get(position).get("itemPortrait").toString();
			vh.spreader_item_img.setTag(url);//这行代码为解决加载重复bug
			vh.spreader_item_img.setImageResource(R.drawable.defaultcovers);// 防止复用闪屏 默认图
			ImageLoader mImageLoader = new ImageLoader();
			// The tag was set to url just above, so this check comes down to url being non-empty;
			// an empty url leaves the row with no image.
			if(vh.spreader_item_img.getTag() != null&&vh.spreader_item_img.getTag().equals(url) && url!=null && !url.equals("")){
				mImageLoader.getBitmap(mContext, vh.spreader_item_img,null, url, 0, false, false);
			}else{
				vh.spreader_item_img.setImageDrawable(null);//防止复用
			}
			vh.spreader_item_name.setText(spreader_list.get(position).get("itemName").toString());
			vh.spreader_item_price.setText("￥"+spreader_list.get(position).get("itemPrice").toString()+"元");
			vh.spreader_item_bili.setText(spreader_list.get(position).get("commissionRatio").toString());
			// Stores the position in the tag because the listener below is rebuilt on every bind
			// and reads the row back from it.
			vh.spreader_item_share.setTag(position);
			vh.spreader_item_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					String title = spreader_list.get(position).get("shopName").toString();
					String content = spreader_list.get(position).get("itemName").toString();
					String img_path = spreader_list.get(position).get("itemPortrait").toString();
					String shop_addr =  "http://"+spreader_list.get(position).get("itemUrl").toString();
					Log.i("分享数据：", "title  :"+title+"   img_path  :"+img_path+"   shop_addr  :"+shop_addr+"   shareMsg  :"+content);
					Map<String, String> share_param = new HashMap<String, String>();
					share_param.put("title", title);// 分享的title,这里是店铺name
					share_param.put("content",content);// 分享的内容
					share_param.put("img", img_path);// 图片
					share_param.put("imgs", img_path);// 图片
					if (shop_addr != null&& !shop_addr.equals("")) {
						share_param.put("url", shop_addr);// 分享的地址
					}
					showShareDialog(share_param);
				}
			});
			vh.spreader_item_look.setTag(position);
			vh.spreader_item_look.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					String goods_url = spreader_list.get(position).get("itemUrl").toString();
					if (goods_url!=null&&!goods_url.equals("")) {
						if (goods_url.startsWith("http")) {
							othersItemUrl = goods_url;
						} else {
							othersItemUrl = "http://"+goods_url;
						}
					} else {
						// With an empty itemUrl, a fixed fallback url is used and a toast is
						// shown, so the detail screen still opens.
						othersItemUrl = "http://www.qq.com/";
						Toast.makeText(mContext, "获取不到链接", Toast.LENGTH_SHORT).show();
					}
					Log.i("他人商品链接 othersItemUrl", othersItemUrl);
					Intent intent = new Intent(mContext,OrderDetailActivity.class);
					intent.putExtra("url", othersItemUrl);
					intent.putExtra("title", "商品详情");
					startActivity(intent);
				}
			});
			return convertView;
		}
		class ViewHodler{
			ImageView spreader_item_img;
			TextView spreader_item_price,spreader_item_bili;
			Button spreader_item_name,spreader_item_look,spreader_item_share;
		}
	}
	
	/**
	 * Binds the owner's goods; each row can expand to show the no-divide and divide buttons, and
	 * its expand_layout is hidden according to the current filter.
	 */
	public class GzwExpandAdapter extends BaseAdapter{
		private List<Map<String, Object>> expand_list;
		
		public GzwExpandAdapter() {
			super();
		}
		public GzwExpandAdapter(List<Map<String, Object>> expand_list,ListView listView) {
			this.expand_list = expand_list;
		}
		@Override
		public int getCount() {
			return expand_list.size();
		}
		@Override
		public Object getItem(int position) {
			return expand_list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler vh;
			if (convertView==null) {//复用
				vh = new ViewHodler();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.gzw_expand_item, null);
				vh.expand_item = (RelativeLayout) convertView.findViewById(R.id.expand_item);//点击跳转商品详情页面
				vh.expand_layout = (RelativeLayout) convertView.findViewById(R.id.expand_layout);//点击分成或按钮都消失
				vh.expand_img = (ImageView) convertView.findViewById(R.id.expand_img);
				vh.expand_name = (Button) convertView.findViewById(R.id.expand_name);
				vh.expand_price = (TextView) convertView.findViewById(R.id.expand_price);
				vh.expand_bili = (TextView) convertView.findViewById(R.id.expand_bili);
				vh.expand_store = (TextView) convertView.findViewById(R.id.expand_store);
				vh.expand_type = (TextView) convertView.findViewById(R.id.expand_type);
				vh.button1 = (Button) convertView.findViewById(R.id.ex_item_but1);
				vh.button2 = (Button) convertView.findViewById(R.id.ex_item_but2);
				vh.ex_item_layout3 = (LinearLayout) convertView.findViewById(R.id.ex_item_layout3);
				vh.ex_item_iv = (Button) convertView.findViewById(R.id.ex_item_iv);
				
				//将vh存放进去
				convertView.setTag(vh);
			}else {
				vh = (ViewHodler) convertView.getTag();
			}
			
			String url = expand_list.get(position).get("itemPortrait").toString();
			vh.expand_img.setTag(url);//这行代码为解决加载重复bug
			vh.expand_img.setImageResource(R.drawable.defaultcovers);// 防止复用闪屏 默认图
			ImageLoader mImageLoader = new ImageLoader();
			if(vh.expand_img.getTag() != null&&vh.expand_img.getTag().equals(url) && url!=null && !url.equals("")){
				mImageLoader.getBitmap(mContext, vh.expand_img,null, url, 0, false, false);
			}else{
				vh.expand_img.setImageDrawable(null);//防止复用
			}
			vh.expand_name.setText(expand_list.get(position).get("itemName").toString());
			vh.expand_price.setText("￥"+expand_list.get(position).get("itemPrice").toString()+"元");
			vh.expand_bili.setText(expand_list.get(position).get("commissionRatio").toString());
			vh.expand_store.setText(expand_list.get(position).get("itemStore").toString());
			String status = expand_list.get(position).get("commissionStatus").toString();
			vh.expand_type.setText(status);
			// For example, with isCommission 1 a "是" row has its expand_layout hidden, while with
			// isCommission 2 any other status is hidden; with 0 everything stays visible.
			if (status.equals("是")) {
				if (isCommission==1) {//不抽成  1  
					vh.expand_layout.setVisibility(View.GONE);
					notifyDataSetChanged();	//修改数据源后刷新一下ui
				}else {
					vh.expand_layout.setVisibility(View.VISIBLE);
				}
			}else {
				if (isCommission==2) {//已抽成  2 
					vh.expand_layout.setVisibility(View.GONE);
					notifyDataSetChanged();	//修改数据源后刷新一下ui
				}else {
					vh.expand_layout.setVisibility(View.VISIBLE);
				}
			}
			// Only the row equal to selected shows ex_item_layout3 and the up arrow; every other
			// row collapses.
			if (selected==position) {//说明这个item是要展开的
				vh.ex_item_layout3.setVisibility(View.VISIBLE);
				vh.ex_item_iv.setBackgroundResource(R.drawable.shang_moren);
			}else {//这些其余的全部隐藏
				vh.ex_item_layout3.setVisibility(View.GONE);
				vh.ex_item_iv.setBackgroundResource(R.drawable.xia_dianji);
			}
			//点击收起
			vh.ex_item_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Positions come from tags set at the end of getView, before the view is
					// returned, so clicks read the row currently bound.
					int position = Integer.parseInt(v.getTag().toString());
					if (selected==position) {//再次点击说明隐藏
						selected = -1;
					}else {
						selected = position;
					}
					notifyDataSetChanged();
				}
			});
			
			//点不分成
			vh.button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					if (selected==position) {//再次点击说明隐藏
						selected = -1;
					}else {
						selected = position;
					}
					// Sends cancelCommissionRatio for this row's goods_id after toggling its
					// expanded state.
					String goods_id = expand_list.get(position).get("goods_id").toString();
					final Map<String, String> params = new HashMap<String, String>();
					params.put("token", GzwUtils.getToken(mContext));
					params.put("itemId", goods_id);
					dialog.setMessage("正在修改中···");
					Thread t=new Thread(){
						@Override
						public void run() {
							String url = "https://api.shop.example/weshop/index.php?g=AppInterface&m=Commission&a=cancelCommissionRatio";
							String cancel_data = GzwHttpUtils.submitPostData(url,params,"utf-8");
							Log.i("cancel_data", cancel_data);
							Looper.prepare();
							if (cancel_data.startsWith("{")) {
								dialog.dismiss();
								List<Map<String, Object>> data = GzwParse.parse(cancel_data);
								int result = (Integer) data.get(0).get("result");
								String msg = (String) data.get(0).get("msg");
								if (result==1) {//代表取消分成成功
									handler.post(new Runnable() {
										@Override
										public void run() {
											// params here is the local map holding token and
											// itemId, not the activity's params field, so the
											// reload sends that body.
											allGoodsPort(params);
											notifyDataSetChanged();
										}
									});
									Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
								}
							} else {
								dialog.dismiss();
								Toast.makeText(mContext, "请检查网络连接···", Toast.LENGTH_SHORT).show();
							}
							Looper.myLooper().quitSafely();
							Looper.loop();
						}
					};
					t.start();
				}
			});
			//点分成
			vh.button2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					// Opens the ratio dialog for one good; isAll and clickPostion are set after
					// show(), which is fine because the dialog reads them only when a button is
					// pressed.
					GzwExpandDialog dialog = new GzwExpandDialog(mContext,R.style.dialog);
					dialog.show();
					//点击的是单个商品
					isAll = false;
					clickPostion = position;
				}
			});
			//点击跳转商品详情
			vh.expand_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					// Same url handling as the promoter list's detail button, written into itemUrl
					// instead.
					String goods_url = expand_list.get(position).get("itemUrl").toString();
					if (goods_url!=null&&!goods_url.equals("")) {
						if (goods_url.startsWith("http")) {
							itemUrl = goods_url;
						}else {
							itemUrl = "http://"+goods_url;
						}
					}else {
						itemUrl = "http://www.qq.com/";
						Toast.makeText(mContext, "获取不到链接", Toast.LENGTH_SHORT).show();
					}
					Log.i("商品链接 itemUrl", itemUrl);
					Intent intent = new Intent(mContext,OrderDetailActivity.class);
					intent.putExtra("url", itemUrl);
					intent.putExtra("title", "商品详情");
					startActivity(intent);
				}
			});
			
			// Tags are refreshed on every bind, so a recycled row's buttons report the new
			// position.
			vh.expand_item.setTag(position);
			vh.ex_item_iv.setTag(position);
			vh.button1.setTag(position);
			vh.button2.setTag(position);
			return convertView;
		}
		class ViewHodler{
			RelativeLayout expand_layout,expand_item;//logo及以下全部item
			ImageView expand_img;
			Button expand_name;
			TextView expand_price,expand_bili,expand_store,expand_type;
			LinearLayout ex_item_layout3;
			Button button1,button2,ex_item_iv;
		}
	}
	
	/**
	 * Ratio picker used both for the divide-all button and for a single row's divide button; isAll
	 * and clickPostion decide which.
	 */
	public class GzwExpandDialog extends Dialog {
		
		private Context context;
		private LinearLayout btnXiala;
		private TextView btnPercent;
		private String percent;
		private Button expand_qx,expand_qd;
		private RuntCustomProgressDialog dialog;
		
		public GzwExpandDialog(Context context, int theme) {
			super(context,theme);
			this.context = context;
			setContentView(R.layout.gzw_expand_dialog);
			btnXiala = (LinearLayout) findViewById(R.id.bili_xl);
			btnPercent = (TextView) findViewById(R.id.bili_xs);
			expand_qx = (Button) findViewById(R.id.expand_qx);
			expand_qd = (Button) findViewById(R.id.expand_qd);
			
			btnXiala.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The percent dialog receives btnPercent, and the confirm button later reads
					// the chosen value back from its text.
					GzwPercentDialog pd = new GzwPercentDialog(context,R.style.gzwDialogTheme,btnPercent);
					pd.setCancelable(false);
					pd.show();
				}
			});
			
			//点击取消
			expand_qx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel restores the divide-all button, or for a single row toggles selected
					// so that row's expansion flips back.
					if (isAll) {//如果点击的是统一抽成按钮
						expand_divide.setBackgroundResource(R.drawable.expand_anniu_moren);
					} else {
						if (selected==clickPostion) {//再次点击说明隐藏
							selected = -1;
						}else {
							selected = clickPostion;
						}
					}
					if (expand_adapter != null) {
						expand_adapter.notifyDataSetChanged();
					}
					dismiss();//取消弹窗
				}
			});
			//点击确定
			expand_qd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The displayed text is sent as commissionRatio without conversion.
					percent = btnPercent.getText().toString();
					Log.i("选好的比例", percent);
					if (isAll) {//点击的是统一抽成
						final Map<String, String> params = new HashMap<String, String>();
						params.put("token", GzwUtils.getToken(context));
						// itemId "0" is the value sent when the ratio applies to every good.
						params.put("itemId", "0");
						params.put("commissionRatio", percent);
						setPercentPort(params,true);
						expand_divide.setBackgroundResource(R.drawable.expand_anniu_moren);
					} else {//点击的是单个按钮
						// expand_list is read when confirm is pressed, so clickPostion must still
						// index the list that was on screen when the dialog opened.
						String goods_id = expand_list.get(clickPostion).get("goods_id").toString();
						Log.i("商品id", goods_id);
						final Map<String, String> params = new HashMap<String, String>();
						params.put("token", GzwUtils.getToken(context));
						params.put("itemId", goods_id);
						params.put("commissionRatio", percent);
						setPercentPort(params,false);
					}
					// This refresh happens before the request completes; the reload after a
					// success comes from the handler below.
					if (expand_adapter != null) {
						expand_adapter.notifyDataSetChanged();//适配器刷新一下
					}
					dismiss();
				}
			});
		}
		
		//分成比例设置接口
		public void setPercentPort(final Map<String, String> params,final boolean isAll){
			// A new local progress dialog hides the dialog class's own dialog field inside this
			// method.
			final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(context);
			dialog.setMessage("正在修改中···");
			Thread t3=new Thread(){
				@Override
				public void run() {
					String url = "https://api.shop.example/weshop/index.php?g=AppInterface&m=Commission&a=setCommissionRatio";
					String set_data = GzwHttpUtils.submitPostData(url,params,"utf-8");
					Log.i("set_data", set_data);
					Looper.prepare();
					if (set_data.startsWith("{")) {
						dialog.dismiss();
						List<Map<String, Object>> data = GzwParse.parse(set_data);
						int result = (Integer) data.get(0).get("result");
						String msg = (String) data.get(0).get("msg");
						if (result==1) {//代表修改商品分成比例成功
							if (isAll) {
								// what 1 marks a change to all goods and 2 a change to one good;
								// the handler below handles both on the main thread.
								Message message = new Message();
								message.what = 1;
								Log.i("统一修改后的data", data.toString());
								handler.sendMessage(message);
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							}else {
								Message message = new Message();
								message.what = 2;
								Log.i("单个修改后的data", data.toString());
								handler.sendMessage(message);
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							}
						} 
						else {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					} else {
						dialog.dismiss();
						Toast.makeText(context, "请检查网络连接···", Toast.LENGTH_SHORT).show();
					}
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			};
			t3.start();
		}
		
		/**
		 * Built when the dialog is constructed on the main thread, so handleMessage runs there;
		 * inside this class it hides the activity's handler field.
		 */
		private Handler handler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1://统一修改
					Log.i("再次展示商品数据  统一", "运行了");
					// The dialog has no params field, so this uses the activity's params and
					// repeats the last list query.
					allGoodsPort(params);
					if (expand_adapter != null) {
						expand_adapter.notifyDataSetChanged();
					}
					break;
				case 2://单个修改
					Log.i("再次展示商品数据  单个", "运行了");
					// Toggles selected for the edited row, the same way the row's cancel button
					// does, before reloading.
					if (selected==clickPostion) {//再次点击说明隐藏
						selected = -1;
					}else {
						selected = clickPostion;
					}
					allGoodsPort(params);
					expand_adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};
		
	}
}
