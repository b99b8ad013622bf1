/*
 * Shows the user's orders in a pull-to-refresh list with six status tabs, fetching pages from the
 * server and appending them to orderList, the same list instance the adapter reads. Tab clicks,
 * refresh, load-more, onResume and order closing all reset the paging and selection state and call
 * getOrder with a status code mapped from click_index (0→"0", 1→"1", 2→"2", 3→"3", 4→"5", 5→"7").
 * cmap keeps a 0/1 checked flag per row position, and changeMap keeps the checked Order objects;
 * both are passed to a batch-change screen. Each row's buttons get labels from the order's state,
 * order_type, root and supplier id, and the click handlers act on whichever label the button
 * currently shows.
 */
package com.example.mystore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.entity.MapOrder;
import com.example.entity.Order;
import com.example.holder.RuntOrderHolder;
import com.example.tool.SharedPreferencesUtil;
import com.example.utils.AUtils;
import com.example.utils.DateUtils;
import com.example.utils.GzwHttpUtils;
import com.example.utils.GzwParse;
import com.example.utils.GzwUtils;
import com.example.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valteren.mystore.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 */
public class OrderActivity extends BaseActivity implements XListView.IXListViewListener{
	@ViewInject(R.id.list)
	private XListView mylist;
	/**
	 * Created once in init and never reassigned. The adapter holds this same reference, so
	 * clearing or appending here changes what the list shows after notifyDataSetChanged.
	 */
	private List<Order> orderList;
	/**
	 * Holds only the most recently parsed page before its items are copied into orderList.
	 */
	private List<Order> orderListTemp;
	/**
	 * Created in init on the UI thread and used to delay refresh and load-more work by 2000 ms.
	 */
	private Handler mHandler;
	private MyOrderAdapter adapter;
	@ViewInject(R.id.indicator0)
	private View indicator0; 
	@ViewInject(R.id.indicator1)
	private View indicator1;
	@ViewInject(R.id.indicator2)
	private View indicator2;
	@ViewInject(R.id.indicator3)
	private View indicator3;
	@ViewInject(R.id.indicator4)
	private View indicator4;
	@ViewInject(R.id.indicator5)
	private View indicator5;
	@ViewInject(R.id.all_order)
	private TextView all_order;
	@ViewInject(R.id.wait_pay)
	private TextView wait_pay;
	@ViewInject(R.id.wait_send)
	private TextView wait_send; 
	@ViewInject(R.id.wait_reciver)
	private TextView wait_reciver;
	@ViewInject(R.id.compled)
	private TextView compled;
	@ViewInject(R.id.returnGoods)
	private TextView returnGoods;
	//记录列表选中的索引标记
	private int click_index = 0;
	/**
	 * Page number sent to the server as "count". Every reload resets it to 0, and onLoadMore
	 * increments it to fetch the next page.
	 */
	private int count = 0;
	/**
	 * Compared with orderList.size() in onLoadMore; when they are equal, no further page is
	 * requested and a last-page toast is shown.
	 */
	private int num;
	@ViewInject(R.id.back)
	private TextView back;
	@ViewInject(R.id.check_all)
	private TextView check_all;
	@ViewInject(R.id.check_back)
	private TextView check_back;
	/**
	 * Maps each row position to 0 (unchecked) or 1 (checked). getView reads it by position, so it
	 * needs one key per row from 0 to orderList.size()-1.
	 */
	private Map<Integer, Integer> cmap = new HashMap<Integer, Integer>();
	@ViewInject(R.id.bottomCheckLayout)
	private RelativeLayout bottomCheckLayout;
	/**
	 * Maps row position to the checked Order. The row toggle, check-all and invert keep it in step
	 * with cmap, and changeLayout sends it to the batch-change screen.
	 */
	private Map<Integer, Order> changeMap = new HashMap<Integer, Order>();
	private Typeface iconfont;
	/**
	 * On a message with what == 1, redraws the list from the current data; any other message code
	 * is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;

			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order);
		ViewUtils.inject(this);
		// Must run before getOrder, because the response appends to orderList, and init is what
		// creates that list.
		init();
		getOrder("0");
		// Turns on pull-up loading, which calls onLoadMore through the listener registered on the
		// next line.
		mylist.setPullLoadEnable(true);
		mylist.setXListViewListener(this);
		// The adapter receives the activity's own orderList reference, not a copy, so later
		// changes to the list are visible to it.
		adapter = new MyOrderAdapter(getApplicationContext(), orderList);
		mylist.setAdapter(adapter);
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// 点击订单查看详情
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				intent.putExtra("title", "订单详情");

				try {
					// The list position is one ahead of the orderList index, so tapping position 1
					// opens orderList.get(0). A bad index or a null URL lands in the catch block.
					String path = orderList.get(position-1)
							.getOrderDetailUrl();
					// An empty detail URL sends the user to RuntBuildingActivity instead of the
					// detail page; the empty URL is still attached as an extra.
					if (path.equals("")) {
						intent.setClass(OrderActivity.this, RuntBuildingActivity.class);
					}

					intent.putExtra("url", path);

				} catch (Exception e) {
					e.printStackTrace();
					intent.setClass(OrderActivity.this, RuntBuildingActivity.class);
				}

				startActivity(intent);

			}
		});
		
	}

	@OnClick(R.id.back)
	public void back_layout(View v){
		finish();
	}
	
	public void init() {
		// This icon font is applied to the back button, both check buttons and each row's choose
		// icon.
		iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont/iconfont.ttf");   

		mHandler = new Handler();
		orderList = new ArrayList<Order>();
		all_order
				.setTextColor(getResources().getColor(R.color.application_title_blue));
		click_index = 0;
		indicator0.setVisibility(View.VISIBLE);
		back.setTypeface(iconfont);
		check_all.setTypeface(iconfont);
		check_back.setTypeface(iconfont);
	}

	@OnClick(R.id.all_order)
	public void all(View v) {
		// Resets the page, the selection state and the batch bar, then loads status "0". Unlike
		// the wait-pay and wait-send tabs, it also hides bottomCheckLayout.
		count = 0;
		cmap.clear();
		changeMap.clear();
		bottomCheckLayout.setVisibility(View.GONE);
		orderList.clear();
		// 重新刷新后就置0
		click_index = 0;
		initColor(click_index);
		getOrder("0");
	}

	@OnClick(R.id.wait_pay)
	public void waitPay(View v) {
		// Tabs 1 and 2 are the only ones where getView shows per-row check boxes, so check_all is
		// reset to its unchecked label here.
		check_all.setText(R.string.uncheck);
		cmap.clear();
		changeMap.clear();
		count = 0;
		orderList.clear();
		click_index = 1;
		initColor(click_index);
		getOrder("1");
	}

	@OnClick(R.id.wait_send)
	public void waitSend(View v) {
		check_all.setText(R.string.uncheck);
		cmap.clear();
		changeMap.clear();
		count = 0;
		orderList.clear();
		click_index = 2;
		initColor(click_index);
		getOrder("2");
	}

	@OnClick(R.id.wait_reciver)
	public void alreadySent(View v) {
		count = 0;
		cmap.clear();
		changeMap.clear();
		bottomCheckLayout.setVisibility(View.GONE);
		orderList.clear();
		click_index = 3;
		initColor(click_index);
		getOrder("3");
	}

	@OnClick(R.id.compled)
	public void compleLayout(View v) {
		count = 0;
		cmap.clear();
		changeMap.clear();
		bottomCheckLayout.setVisibility(View.GONE);
		orderList.clear();
		click_index = 4;
		initColor(click_index);
		// Tab index 4 maps to server status "5", not "4".
		getOrder("5");
	}

	@OnClick(R.id.returnGoods)
	public void returnLayout(View v) {
		count = 0;
		cmap.clear();
		changeMap.clear();
		bottomCheckLayout.setVisibility(View.GONE);
		orderList.clear();
		click_index = 5;
		initColor(click_index);
		// Tab index 5 maps to server status "7".
		getOrder("7");
	}
	/**
	 * Highlights the chosen tab's label, greys out the other five, and shows only the matching
	 * indicator. Values outside 0–5 change nothing.
	 */
	public void initColor(int click_index) {
		switch (click_index) {
		case 0:
			all_order.setTextColor(getResources().getColor(
					R.color.application_title_blue));
			wait_pay.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			wait_send.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			wait_reciver.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			compled.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			returnGoods.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			indicator0.setVisibility(View.VISIBLE);
			indicator1.setVisibility(View.GONE);
			indicator2.setVisibility(View.GONE);
			indicator3.setVisibility(View.GONE);
			indicator4.setVisibility(View.GONE);
			indicator5.setVisibility(View.GONE);
			break;
		case 1:
			wait_pay.setTextColor(getResources().getColor(
					R.color.application_title_blue));
			all_order.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			wait_send.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			wait_reciver.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			compled.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			returnGoods.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			indicator1.setVisibility(View.VISIBLE);
			indicator0.setVisibility(View.GONE);
			indicator2.setVisibility(View.GONE);
			indicator3.setVisibility(View.GONE);
			indicator4.setVisibility(View.GONE);
			indicator5.setVisibility(View.GONE);
			break;
		case 2:
			wait_send.setTextColor(getResources().getColor(
					R.color.application_title_blue));
			all_order.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			wait_pay.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			wait_reciver.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			compled.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			returnGoods.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			indicator2.setVisibility(View.VISIBLE);
			indicator1.setVisibility(View.GONE);
			indicator0.setVisibility(View.GONE);
			indicator3.setVisibility(View.GONE);
			indicator4.setVisibility(View.GONE);
			indicator5.setVisibility(View.GONE);
			break;
		case 3:
			wait_reciver.setTextColor(getResources().getColor(
					R.color.application_title_blue));
			all_order.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			wait_send.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			wait_pay.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			compled.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			returnGoods.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			indicator3.setVisibility(View.VISIBLE);
			indicator1.setVisibility(View.GONE);
			indicator2.setVisibility(View.GONE);
			indicator0.setVisibility(View.GONE);
			indicator4.setVisibility(View.GONE);
			indicator5.setVisibility(View.GONE);
			break;
		case 4:
			compled.setTextColor(getResources().getColor(
					R.color.application_title_blue));
			all_order.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			wait_send.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			wait_pay.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			wait_reciver.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			returnGoods.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			indicator4.setVisibility(View.VISIBLE);
			indicator1.setVisibility(View.GONE);
			indicator2.setVisibility(View.GONE);
			indicator3.setVisibility(View.GONE);
			indicator0.setVisibility(View.GONE);
			indicator5.setVisibility(View.GONE);
			break;
		case 5:
			returnGoods.setTextColor(getResources().getColor(
					R.color.application_title_blue));
			all_order.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			wait_pay.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			wait_send.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			wait_reciver.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			compled.setTextColor(getResources().getColor(
					R.color.sys_font_color_deep));
			indicator5.setVisibility(View.VISIBLE);
			indicator1.setVisibility(View.GONE);
			indicator2.setVisibility(View.GONE);
			indicator3.setVisibility(View.GONE);
			indicator4.setVisibility(View.GONE);
			indicator0.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 从网络中获取订单列表
	 */
	public void getOrder(String status) {
		// Sends the token (a field from BaseActivity), the current page number and the status
		// code. The response is appended to orderList, so the caller must clear the list first
		// when it wants a fresh first page.
		Map<String, String > params = new HashMap<>();
		params.put("token", token);
		params.put("count", ""+count);
		/* 状态（status）：0:全部, 1:待付款, 2:待发货, 3:待收货, 5:已完成, 7:退货 */
		params.put("status", status);
		// The progress dialog is hidden on success, again after the try block, and in isCanncel,
		// so a failed parse still closes it.
		showProgressDialog(getResources().getString(R.string.loading_data));
		AUtils.post("https://api.mystore.example/weshop/index.php?g=AppInterface&m=Order&a=orderList", params, new AUtils.Callback() {
			
			@Override
			public void response(String url, byte[] bytes) {
				try {
					String json = new String(bytes, "utf-8");
					JSONObject obj = new JSONObject(json);
						orderListTemp = new ArrayList<Order>();
						// Only a "result" of "1" counts as success; any other value appends
						// nothing and leaves the list unchanged.
						if(obj.getString("result").equals("1")){
							hideProgressDialog();
							JSONArray arr = obj.getJSONObject("data").getJSONArray("orderList");
							Gson gson = new Gson() ;
							// Gson turns the orderList JSON array into Order objects, using the
							// generic list type captured by the TypeToken.
							orderListTemp = gson.fromJson(arr.toString(), new TypeToken<List<Order>>(){}.getType()); 
							// Appends rather than replaces, which is how successive pages build up
							// into one list.
							for (int i = 0; i < orderListTemp.size(); i++) {
								orderList.add(orderListTemp.get(i));
							}
							// Writes a 0 for every row, including rows from earlier pages. This
							// keeps cmap's keys in step with orderList, which getView needs
							// because it unboxes cmap.get(position); a missing key would throw a
							// NullPointerException.
							for (int j = 0; j < orderList.size(); j++) {
								cmap.put(j, 0);
							}
							adapter.notifyDataSetChanged();
						}
					
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
				} catch (JSONException e) {
					
					e.printStackTrace();
				} 
				// Runs even after an encoding or JSON error, so the dialog never stays up after a
				// response arrives.
				hideProgressDialog();
			}
			
			@Override
			public boolean isCanncel(String url) {
				hideProgressDialog();
				// Always returns false; its only side effect is hiding the dialog.
				return false;
			}
		});
		
		
		
	}
	
	/**
	 * Besides its own list reference, it reads the activity's cmap, changeMap, click_index,
	 * iconfont and uid, so rows change with the current tab and selection.
	 */
	class MyOrderAdapter extends BaseAdapter {
		private Context context;
		private List<Order> orderList;

		public MyOrderAdapter(Context context, List<Order> orderList) {
			this.context = context;
			this.orderList = orderList;
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			RuntOrderHolder viewHolder = null;
			// Inflates a row and creates its holder only when no recycled view is offered;
			// otherwise it reuses the holder stored in the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.runt_adapter_order, null);
				viewHolder = new RuntOrderHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RuntOrderHolder) convertView.getTag();
			}
				BitmapUtils bitmapUtils = new BitmapUtils(mContext);

			viewHolder.choose.setTypeface(iconfont);
			// The check box column appears only on the wait-pay (1) and wait-send (2) tabs.
			if (click_index == 1 || click_index == 2) {
				viewHolder.view.setVisibility(View.VISIBLE);
				viewHolder.choose_layout1.setVisibility(View.VISIBLE);
			} else {
				viewHolder.view.setVisibility(View.GONE);
				viewHolder.choose_layout1.setVisibility(View.GONE);
			}	

			// Requires a cmap entry for this position, which getOrder's response provides for
			// every row.
			if (cmap.get(position) == 0) {
				viewHolder.choose.setText(R.string.uncheck);
			} else {
				viewHolder.choose.setText(R.string.check);
			}
			
			// Flips one row's flag and updates changeMap to match, then shows the batch bar if any
			// row is checked. check_all shows the checked label only when no key from 0 to
			// cmap.size()-1 is still 0. For example, flags [1,1,0] become [1,1,1] when the last
			// row is tapped, which switches check_all to checked and check_back to unchecked.
			viewHolder.view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 切换当前项的选中状态
					int index = Integer.parseInt(v.getTag().toString());
					if (cmap.get(index) == 0) {
						cmap.put(index, 1);
						changeMap.put(index, orderList.get(index));
					} else {
						cmap.put(index, 0);
						changeMap.remove(index);
					}
					if (cmap.containsValue(0)) {
						check_all.setText(R.string.uncheck);
					}
					if (cmap.containsValue(1)) {
						bottomCheckLayout.setVisibility(View.VISIBLE);
					} else {
						bottomCheckLayout.setVisibility(View.GONE);
					}
					boolean flag = false;
					for (int i = 0; i < cmap.size(); i++) {
						if (cmap.get(i) == 0) {
							flag = true;
							
						}
					}
					if (flag) {
						check_all.setText(R.string.uncheck);
					} else {
						check_all.setText(R.string.check);
						check_back.setText(R.string.uncheck);
					}
					notifyDataSetChanged();
				}
			});
			
			viewHolder.product_name.setText(orderList.get(position)
					.getItemName());

			String imgUrl = orderList.get(position).getItem_thumb();

			// Shows the placeholder when the URL is null or empty, or when its last dot does not
			// come after the host-name string plus that string's length. If the host string is
			// absent, lastIndexOf returns -1, so the threshold becomes the host string's length
			// minus one.
			if (imgUrl == null || imgUrl == ""
					|| imgUrl.lastIndexOf(".") <= imgUrl.lastIndexOf("api.mystore.example")+"api.mystore.example".length()){
				viewHolder.imgHead.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.defaultcovers));
			} else {
				bitmapUtils.display(viewHolder.imgHead, imgUrl);
			}

			viewHolder.order_state.setText(orderList.get(position).getStatus());

			// 价格
			viewHolder.product_price.setText(
					"价格:￥ "+orderList.get(position).getRealPrice());

			String colorType = orderList.get(position).getItemCatalog();
			// The literal text "null" from the server is treated the same as a missing value.
			if (colorType == null || colorType.equals("") || colorType.equals("null")) {
				viewHolder.product_color.setText("颜色分类：无");
			} else {
				viewHolder.product_color.setText("颜色分类："+colorType);
			}

			// 数量
			viewHolder.product_num.setText(
					"数量：X "+orderList.get(position).getItem_num());

			viewHolder.order_id.setText(
				"订单编号："+	orderList.get(position).getOrdersn());

			String dateStr = orderList.get(position).getTime();
			// The time field is parsed as a long and formatted as yyyy-MM-dd HH:mm:ss. Text that
			// is not a number makes Long.parseLong throw a NumberFormatException.
			if (dateStr != null && !dateStr.equals("") && !dateStr.equals("null")) {
				dateStr = DateUtils.formatData("yyyy-MM-dd HH:mm:ss",
						Long.parseLong(dateStr));
				viewHolder.order_time.setText(
						"下单时间："+dateStr);
			}

			String order_type = orderList.get(position).getOrder_type();
			// The fen view is hidden for order types "1" and "2" and shown for every other type.
			if (order_type.equals("1") || order_type.equals("2")) {
				viewHolder.fen.setVisibility(View.GONE);
			} else {
				viewHolder.fen.setVisibility(View.VISIBLE);
			}
			
			String state = orderList.get(position).getState();//状态
			String root = orderList.get(position).getRoot();//关系
			String type = orderList.get(position).getOrder_type();
			String supply_id = orderList.get(position).getSupply_id();//商家id
			// True when the signed-in user's uid equals the order's supplier id. For the completed
			// and wait-ship states of other order types, this selects the supplier's buttons.
			boolean isOrderSupplier = uid.equals(supply_id);//当前用户是否为该订单商家
			
			// Chooses which of the left, middle and right buttons show, and their labels, by
			// state. For example, state "2" with type "3" and isOrderSupplier true shows middle
			// "查看详情" and right "填写物流". The click handlers below compare against these exact
			// strings.
			if(state.equals("3")){//待收货
					viewHolder.middle.setVisibility(View.GONE);
					viewHolder.right.setVisibility(View.VISIBLE);
					viewHolder.left.setVisibility(View.GONE);
					viewHolder.right.setText("查看物流");
			}else if(state.equals("4")){//待评价
				viewHolder.middle.setVisibility(View.GONE);
				viewHolder.right.setVisibility(View.VISIBLE);
				viewHolder.left.setVisibility(View.GONE);
				viewHolder.right.setText("订单详情");
			}else if(state.equals("5")){//已完成
				if(type.equals("1") || type.equals("2")){
					//此时订单显示为红色
					viewHolder.order_state.setTextColor(Color.RED);
					viewHolder.middle.setVisibility(View.GONE);
					viewHolder.right.setVisibility(View.VISIBLE);
					viewHolder.left.setVisibility(View.GONE);
					viewHolder.right.setText("处理售后");
				}else{
					if (isOrderSupplier) {
						viewHolder.order_state.setTextColor(Color.RED);
						viewHolder.middle.setVisibility(View.GONE);
						viewHolder.right.setVisibility(View.VISIBLE);
						viewHolder.left.setVisibility(View.GONE);
						viewHolder.right.setText("处理售后");
					} else {
						viewHolder.middle.setVisibility(View.GONE);
						viewHolder.right.setVisibility(View.VISIBLE);
						viewHolder.left.setVisibility(View.GONE);
						viewHolder.right.setText("查看详情");
					}
				}
			}else if(state.equals("2")){//待发货
				// Wait-ship orders are shown in red. Types "1" and "2" always get edit and
				// fill-logistics buttons, whatever the user's relation to the order.
				viewHolder.order_state.setTextColor(Color.RED);
				if(type.equals("1") || type.equals("2")){
					viewHolder.middle.setVisibility(View.VISIBLE);
					viewHolder.right.setVisibility(View.VISIBLE);
					viewHolder.left.setVisibility(View.GONE);
					viewHolder.middle.setText("修改订单");
					viewHolder.right.setText("填写物流");
				}else {
					if (isOrderSupplier) {
						viewHolder.middle.setVisibility(View.VISIBLE);
						viewHolder.right.setVisibility(View.VISIBLE);
						viewHolder.left.setVisibility(View.GONE);
						viewHolder.middle.setText("查看详情");
						viewHolder.right.setText("填写物流");
					} else if (root.equals("1")) {
						// 此时有修改和查看详情
						viewHolder.middle.setVisibility(View.VISIBLE);
						viewHolder.right.setVisibility(View.VISIBLE);
						viewHolder.left.setVisibility(View.GONE);
						viewHolder.middle.setText("修改订单");
						viewHolder.right.setText("查看详情");
					} else {
						viewHolder.middle.setVisibility(View.GONE);
						viewHolder.right.setVisibility(View.VISIBLE);
						viewHolder.left.setVisibility(View.GONE);
						viewHolder.right.setText("查看详情");
					}
				}
			}else if(state.equals("1")){//等待付款
				// 代付款显示为蓝色
				viewHolder.order_state.setTextColor(Color.BLUE);
				// A root of "0" gets details only. Any other root value gets edit, payment
				// reminder and close-order buttons.
				if (root.equals("0")) {
					viewHolder.middle.setVisibility(View.GONE);
					viewHolder.right.setVisibility(View.VISIBLE);
					viewHolder.left.setVisibility(View.GONE);
					viewHolder.right.setText("查看详情");
				} else {
					// 此时有关闭订单，提醒付款和修改订单
					viewHolder.middle.setVisibility(View.VISIBLE);
					viewHolder.right.setVisibility(View.VISIBLE);
					viewHolder.left.setVisibility(View.VISIBLE);
					viewHolder.left.setText("修改订单");
					viewHolder.middle.setText("提醒付款");
					viewHolder.right.setText("关闭订单");
				}
			}else{
				//其它状态，此时订单显示为黑色，查看详情
				viewHolder.order_state.setTextColor(Color.BLACK);
				viewHolder.middle.setVisibility(View.GONE);
				viewHolder.right.setVisibility(View.VISIBLE);
				viewHolder.left.setVisibility(View.GONE);
				viewHolder.right.setText("查看详情");
			}
			//这个记录着当前position对应的View
			final TextView left = viewHolder.left;
			viewHolder.left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the "修改订单" label does anything here; it passes the whole Order as a
					// serializable extra to ChangeOrderActivity.
					int index = Integer.parseInt(v.getTag().toString());
					String leftText = left.getText().toString();
					if(leftText.equals("修改订单")){
						// 修改订单
						Bundle bundle = new Bundle();
						bundle.putSerializable("bundle", orderList.get(index));
						
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(OrderActivity.this, ChangeOrderActivity.class);
						startActivity(intent);
						return;
					}
				}
			});
			
			final TextView right = viewHolder.right;
			viewHolder.right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Unlike the item click, this uses the tagged position directly, with no minus
					// one.
					int index = Integer.parseInt(v.getTag().toString());
					String rightText = right.getText().toString();
					if ( rightText.equals("处理售后")) {
						// 处理售后
						Intent afterintent = new Intent(mContext, RuntHandleAfterActivity.class);
						afterintent.putExtra("title", "处理售后");
						Bundle bundle = new Bundle();
						bundle.putSerializable("bundle", orderList.get(index));
						afterintent.putExtras(bundle);
						startActivity(afterintent);

					} else if (rightText.equals("填写物流")) {
						Intent inpuintent = new Intent(mContext, RuntInputExpreActivity.class);
						inpuintent.putExtra("title", "填写物流信息");
						try {
							// Inside a try block, so a failure while getting the id shows a toast
							// instead of opening the logistics input screen.
							inpuintent.putExtra("orderId", orderList.get(index).getId());
							startActivity(inpuintent);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(mContext, "获取不到订单信息", Toast.LENGTH_SHORT).show();
						}
					} else if (rightText.equals("查看物流")) {
						Intent intent = new Intent(mContext, OrderDetailActivity.class);
						intent.putExtra("title", "物流详情");
						try {
							intent.putExtra("url", orderList.get(index)
									.getOrderDetailUrl());
						} catch (Exception e) {
							e.printStackTrace();
							intent.setClass(mContext, RuntBuildingActivity.class);
						}

						startActivity(intent);
					} else if (rightText.equals("关闭订单")) {
						//关闭订单
						Map<String, String> params = new HashMap<>();
						String token = GzwUtils.getToken(getApplicationContext());
						String orderId = orderList.get(index).getId();
						params.put("token", token);
						params.put("orderId", orderId);
						new Thread(){
							@Override
							public void run() {
								String release_data = GzwHttpUtils.submitPostData("https://backend.mystore.example/weshop/index.php?g=AppInterface&m=Order&a=closeOrder",params, "utf-8");
								// Prepares a Looper so that Toast can be created on this
								// background thread.
								Looper.prepare();
								// A response not starting with "{" is treated as a network failure
								// and gets a connection toast.
								if (release_data.startsWith("{")) {
									List<Map<String, Object>> data_str = GzwParse.parse(release_data);
									// GzwParse returns a list of maps; the first map's "result" is
									// cast to Integer, and 1 means the order was closed.
									int result = (Integer) data_str.get(0).get("result");
									String msg = (String) data_str.get(0).get("msg");
									if (result == 1) {
										//刷新订单列表
										Toast.makeText(getApplicationContext(), "该订单已关闭", Toast.LENGTH_SHORT).show();
										// The reload must run on the UI thread because it touches
										// the list and adapter. On tab 1 it reloads status "1"; on
										// any other tab it reloads "0" without changing the tab
										// highlight.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												cmap.clear();
												changeMap.clear();
												count = 0;
												orderList.clear();
												getOrder(click_index == 1 ? "1" : "0");
											}
										});
									} else {
										Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(getApplicationContext(), "请检查网络连接···", Toast.LENGTH_SHORT).show();
								}
								// Calling quitSafely before loop lets loop deliver the messages
								// already due, such as the toast, and then return, so the thread
								// ends.
								Looper.myLooper().quitSafely();
								Looper.loop();
							};
						}.start();
					} else if (rightText.equals("查看详情")) {
						// 点击订单查看详情
						Intent intent = new Intent(mContext, OrderDetailActivity.class);
						intent.putExtra("title", "订单详情");

						try {
							String path = orderList.get(index).getOrderDetailUrl();
							if (path.equals("")) {
								intent.setClass(OrderActivity.this, RuntBuildingActivity.class);
							}
							intent.putExtra("url", path);
						} catch (Exception e) {
							e.printStackTrace();
							intent.setClass(OrderActivity.this, RuntBuildingActivity.class);
						}
						startActivity(intent);
					}
				}
			});
			
			final TextView middle = viewHolder.middle;
			viewHolder.middle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dispatches on the middle button's current text, using the same position tag
					// as the other buttons.
					int index =Integer.parseInt(v.getTag().toString());
					String middleText = middle.getText().toString();
					if (middleText.equals("修改订单")) {
						// 修改订单
						Bundle bundle = new Bundle();
						bundle.putSerializable("bundle", orderList.get(index));
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(OrderActivity.this, ChangeOrderActivity.class);
						startActivity(intent);
					} else if ( middleText.equals("查看详情")) {
						// 点击订单查看详情
						Intent intent = new Intent(mContext, OrderDetailActivity.class);
						intent.putExtra("title", "订单详情");
						try {
							String path = orderList.get(index).getOrderDetailUrl();
							if (path.equals("")) {
								intent.setClass(OrderActivity.this, RuntBuildingActivity.class);
							}
							intent.putExtra("url", path);
						} catch (Exception e) {
							e.printStackTrace();
							intent.setClass(OrderActivity.this, RuntBuildingActivity.class);
						}
						startActivity(intent);
					} else if ( middleText.equals("提醒付款")) {
						//提醒付款
						Map<String, String> params = new HashMap<>();
						String token = GzwUtils.getToken(getApplicationContext());
						String orderId = orderList.get(index).getId();
						params.put("token", token);
						params.put("orderId", orderId);
						new Thread(){
							@Override
							public void run() {
								String release_data = GzwHttpUtils.submitPostData(
										"https://backend.mystore.example/weshop/index.php?g=AppInterface"
												+ "&m=Order&a=Remind",params, "utf-8");
								Looper.prepare();
								try {
									JSONObject jsonObject = new JSONObject(release_data);
									String result = jsonObject.getString("result").toString();
									if (result.equals("1")) {
										Toast.makeText(getApplicationContext(), "提醒成功", Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(getApplicationContext(), "提醒失败", Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Looper.myLooper().quitSafely();
								Looper.loop();
							};
						}.start();
					} 
				}
			});
			
			
			// Tags are refreshed on every getView call, so a recycled row's buttons and check box
			// report the position the row shows now.
			viewHolder.left.setTag(position);
			viewHolder.middle.setTag(position);
			viewHolder.right.setTag(position);
			viewHolder.choose_layout.setTag(position);
			viewHolder.view.setTag(position);
		
			return convertView;
		}
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				count = 0;
				cmap.clear();
				changeMap.clear();
				orderList.clear();
				adapter.notifyDataSetChanged();
				switch (click_index) {
				case 0:
					getOrder("0");
					break;
				case 1:
					getOrder("1");
					break;
				case 2:
					getOrder("2");
					break;
				case 3:
					getOrder("3");
					break;
				case 4:
					getOrder("5");
					break;
				case 5:
					getOrder("7");
					break;
				}
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 自动加载逻辑
				if (num == orderList.size()) {
					Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_LONG)
							.show();
					onLoad();
				} else {
					count++;
					switch (click_index) {
					case 0:
						getOrder("0");
						break;
					case 1:
						getOrder("1");
						break;
					case 2:
						getOrder("2");
						break;
					case 3:
						getOrder("3");
						break;
					case 4:
						getOrder("5");
						break;
					case 5:
						getOrder("7");
						break;
					}
					onLoad();
				}
			}
		}, 2000);
	}

	/**
	 * Stops both the refresh and load-more indicators and shows the time saved in
	 * SharedPreferencesUtil.
	 */
	private void onLoad() {
		mylist.stopRefresh();
		mylist.stopLoadMore();
		mylist.setRefreshTime(SharedPreferencesUtil
				.readTime(getApplicationContext()));
	}
	
	@OnClick(R.id.check_all)
	public void checkAll_Layout(View v) {
		check_all.setText(R.string.check);
		check_back.setText(R.string.uncheck);
		for (int i = 0; i < cmap.size(); i++) {
			cmap.put(i, 1);
			changeMap.put(i, orderList.get(i));
		}
		adapter.notifyDataSetChanged();
	}
	
	@OnClick(R.id.check_back)
	public void checkBack_Layout(View v) {
		check_all.setText(R.string.uncheck);
		check_back.setText(R.string.check);
		for (int i = 0; i < cmap.size(); i++) {
			if (cmap.get(i) == 0) {
				cmap.put(i, 1);
				changeMap.put(i, orderList.get(i));
			} else {
				cmap.put(i, 0);
				changeMap.remove(i);
			}

		}
		if (!cmap.containsValue(0)) {
			check_all.setText(R.string.check);
			check_back.setText(R.string.uncheck);
		}
		adapter.notifyDataSetChanged();
	}
	
	@OnClick(R.id.changeLayout)
	public void changeLayout(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ChangeOrderMActivity.class);
		MapOrder mapOrder = new MapOrder();
		mapOrder.setMyMap(changeMap);
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", mapOrder);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (click_index == 1) {
			check_all.setText(R.string.uncheck);
			cmap.clear();
			changeMap.clear();
			count = 0;
			orderList.clear();
			click_index = 1;
			initColor(click_index);
			getOrder("1");
		} else if (click_index == 2) {
			check_all.setText(R.string.uncheck);
			cmap.clear();
			changeMap.clear();
			count = 0;
			orderList.clear();
			click_index = 2;
			initColor(click_index);
			getOrder("2");
		}
	}

	@Override
	protected void onRestart() {
		// Redraws the rows from the current data before the activity comes back to the foreground.
		adapter.notifyDataSetChanged();
		super.onRestart();
	}
}
