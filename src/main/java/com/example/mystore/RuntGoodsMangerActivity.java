/*
 * Shows the seller's goods list and lets the user filter, sort, search and act on single items.
 * responeServerList fetches a page on a background thread and posts DATA_CHANGED to mHandler,
 * which turns the reply into rows and appends them to mData1. MyAdapter draws rows from mData1,
 * and viewSale decides which rows show their content. Row buttons save the pressed view id and row
 * index in temap and open a confirm dialog. dialogClick.okClick then reads temap to call
 * updateProduct, whose success reloads the whole list. Sharing downloads the item pictures to
 * external storage and posts DOWNLOAD_OK to mHandler.
 */
package com.example.mystore;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.dialog.RuntMMAlert;
import com.example.interfacese.RuntDialogTipOnclickListener;
import com.example.tool.ImageUtils;
import com.example.tool.RuntHTTPApi;
import com.example.tool.SharedPreferencesUtil;
import com.example.utils.ShareUtils;
import com.example.view.FilterMenu;
import com.example.view.FilterMenuLayout;
import com.example.view.XListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valteren.mystore.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity also acts as the pull-to-refresh and load-more listener of the XListView, through
 * onRefresh and onLoadMore.
 */
public class RuntGoodsMangerActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private ClipboardManager mClipboardManager;
	private ClipData myClip;
	@ViewInject(R.id.list_goods)
	private XListView listViewGoods;
	/**
	 * Holds the rows of the latest server reply only; changeToList replaces this list on each
	 * reply before it is copied into mData1.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * The list the adapter and every action read, with row positions used as indexes; it is
	 * cleared, reassigned by searchValue and sorted in place.
	 */
	private List<Map<String, Object>> mData1 = new ArrayList<Map<String, Object>>();
	/**
	 * Source list for name search; after each DATA_CHANGED it is pointed at the same list object
	 * as mData1.
	 */
	private List<Map<String, Object>> backData = new ArrayList<Map<String,Object>>();
	private MyAdapter mAdapter;
	private Button btnSearch;
	private Button btnSoling, btnRepertory;
	private Button btnTime;
	private EditText editName;
	private LinearLayout linContent;
	private LinearLayout linTip;
	private LinearLayout lin_search_null_tip;
	private BitmapUtils bitmapUtils;
	private Handler handler;
	private int firstTag;
	/**
	 * Holds the position of the last clicked row button, or -1 when the same position is clicked
	 * twice in a row.
	 */
	private int nowShowTag = -1;
	private int linHeight;
	private int linLarHeight;
	/**
	 * The message codes below are read by mHandler, and the VIEW_ ids are used as keys and values
	 * in temap.
	 */
	private final int DOWNLOAD_OK = 888;
	private final int VIEW_ID = 303;
	private final int VIEW_TAG = 304;
	private final int VIEW_GOOD = 338;
	/**
	 * GET_ values and SORT_ values share the numbers 0 to 2 but are used in separate switches,
	 * viewSale and sortList, so they never meet.
	 */
	private final int GET_ALL = 0;
	private final int SORT_SOLD = 0;
	private final int GET_SELLING = 1;
	private final int SORT_STORE = 1;
	private final int GET_STORE = 2;
	private final int SORT_TIME = 2;
	private final int DATA_CHANGED = 333;
	private final int GET_DATA_LIST = 310;
	private int screenWidth;
	private Typeface iconfont;
	/**
	 * Starts on the selling tab, which matches the red highlight set on btnSoling in onCreate;
	 * getView hides rows that do not match this value.
	 */
	private int viewSale = GET_SELLING;
	private RelativeLayout btnSort;
	private String[] itemStrs = null;
	/**
	 * Carries the pending action between a click and its confirm dialog: VIEW_ID holds the view
	 * id, and VIEW_TAG holds the row position.
	 */
	private Map<Integer, Integer> temap = new HashMap<Integer, Integer>();
	private final String KEY_STATUS = "status";
	private final String KEY_SORT = "sort";
	private final String KEY_MSG = "msg";
	private final String KEY_ITEM_ID = "itemId";
	private final String VALUE_ONSALE = "1";// 在售
	private final String VALUE_OFFSALE = "2";// 下架
	private final String VALUE_DISED = "3";// 分销
	private final String RESULT_ITEM_ID = "id";
	private final String RESULT_ITEM_NAME = "itemName";
	private final String RESULT_ITEM_HEAD = "itemPortrait";
	private final String RESULT_ITEM_SOLD_COUNT = "itemSaleNum";
	private final String RESULT_ITEM_PRICE = "itemPrice";
	private final String RESULT_ITEM_ONSALE = "isOnSale";
	private final String RESULT_ITEM_TYPE = "itemType";
	private final String RESULT_ITEM_STORE_COUNT = "itemStore";
	private final String RESULT_ITEM_CREAT_TIME = "createTime";
	private final String RESULT_ITEM_LIST = "itemList";
	private final String RESULT_ITEM_URL = "itemUrl";
	private Bitmap bitmap;
	private List<File> files = new ArrayList<File>();
	private List<String> paths = new ArrayList<String>();
	private String url;
	private List<String> fileList = new ArrayList<String>();
	private String filename = "";
	private int num = 0;
	private List<String> imgs = new ArrayList<String>();
	private String UrlName = "";
	/**
	 * Sent to the server as the num parameter of each list request; onRefresh sets it back to 1.
	 */
	private int count = 1;// 刷新计数
	private int totalPage = 0;// 总页数
	@ViewInject(R.id.filter_menu3)
	private FilterMenuLayout filter_menu3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.runt_goods_manager_layout);
		// Injection must run before initComponent, because listViewGoods and filter_menu3 are
		// filled by @ViewInject and are used there right away.
		ViewUtils.inject(this);
		initComponent();
		setTitleBar(109);
		// Runs after initComponent, since btnSoling is only looked up there.
		btnSoling
				.setTextColor(mContext.getResources().getColor(R.color.red));
		// The order of this array must match impOnAlert's cases 0, 1 and 2 and setTextAndColor's
		// index, because both use the same position.
		itemStrs = mContext.getResources().getStringArray(R.array.array_sort);
	}

	/**
	 * Position 0 opens the add-goods screen with index 2, the same as add_layout; positions 1 and
	 * 2 only show a toast.
	 */
	FilterMenu.OnMenuChangeListener listener = new FilterMenu.OnMenuChangeListener() {
		@Override
		public void onMenuItemClick(View view, int position) {
			switch (position) {
			case 0:
				Intent intent = new Intent(mContext, RuntAddGoodActivity.class);
				intent.putExtra("index", 2);
				intent.putExtra("title", getResources().getString(
						R.string.release_good));
				startActivity(intent);
				break;
			case 1:
				Toast.makeText(RuntGoodsMangerActivity.this, "敬请期待!",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(RuntGoodsMangerActivity.this, "敬请期待!",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onMenuCollapse() {
		}

		@Override
		public void onMenuExpand() {
		}
	};

	/**
	 * The three items are added in the order that gives listener positions 0, 1 and 2.
	 */
	private FilterMenu attachMenu3(FilterMenuLayout layout) {
		return new FilterMenu.Builder(this).addItem(R.drawable.ic_action_add)
				.addItem(R.drawable.ic_action_clock)
				.addItem(R.drawable.ic_action_location_2).attach(layout)
				.withListener(listener).build();
	}

	@Override
	protected void initComponent() {
		// The icon font is loaded once here and used for the share dialog's glyph text views.
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		bitmapUtils = new BitmapUtils(mContext);
		// Turns on the footer load-more gesture, which reaches onLoadMore.
		listViewGoods.setPullLoadEnable(true);
		listViewGoods.setXListViewListener(this);
		handler = new Handler();
		attachMenu3(filter_menu3);
		Log.i("Runt", "GoodsMangerActivity初始化控件");
		btnSoling = (Button) findViewById(R.id.btn_soling);
		btnRepertory = (Button) findViewById(R.id.btn_repertory);
		btnTime = (Button) findViewById(R.id.btn_release_time);
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSort = (RelativeLayout) findViewById(R.id.btn_sort);
		editName = (EditText) findViewById(R.id.edit_name);
		linContent = (LinearLayout) findViewById(R.id.lin_content);
		linTip = (LinearLayout) findViewById(R.id.lin_null_tip);
		lin_search_null_tip = (LinearLayout) findViewById(R.id.lin_search_null_tip);
		listViewGoods.setOnItemClickListener(new ListItemCLickListener());
		btnSearch.setOnClickListener(this);
		btnRepertory.setOnClickListener(this);
		btnSoling.setOnClickListener(this);
		btnSort.setOnClickListener(this);
		btnTime.setOnClickListener(this);
		mAdapter = new MyAdapter(mContext);
		listViewGoods.setAdapter(mAdapter);
		// The first request carries only the token; responeServerList adds the num page parameter
		// itself.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		WindowManager wm = this.getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		// Only the scroll callback does work: it keeps the first visible row position in firstTag.
		listViewGoods.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstTag = firstVisibleItem;
			}
		});
		// Started last, after the adapter is set, so the DATA_CHANGED reply can notify an attached
		// adapter.
		responeServerList(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Writes an empty value through writeGuiGeValue each time the screen comes back to the
		// foreground.
		SharedPreferencesUtil.writeGuiGeValue("", mContext);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_search:
			// searchValue swaps mData1 for the filtered list, and the notifyDataSetChanged below
			// shows it.
			searchValue(editName.getText().toString());
			break;
		case R.id.btn_soling:
			btnSoling.setTextColor(mContext.getResources().getColor(R.color.red));
			btnRepertory.setTextColor(mContext.getResources().getColor(
					R.color.gray_deep));
			btnTime.setTextColor(mContext.getResources().getColor(
					R.color.gray_deep));
			viewSale = GET_SELLING;
			break;
		case R.id.btn_repertory:
			btnSoling.setTextColor(mContext.getResources().getColor(
					R.color.gray_deep));
			btnRepertory.setTextColor(mContext.getResources().getColor(
					R.color.red));
			btnTime.setTextColor(mContext.getResources().getColor(
					R.color.gray_deep));
			viewSale = GET_STORE;
			break;
		// Both the sort area and the release-time button open the same three-choice alert handled
		// by impOnAlert.
		case R.id.btn_sort:
			btnTime.setTextColor(mContext.getResources().getColor(R.color.red));
			btnSoling.setTextColor(mContext.getResources().getColor(
					R.color.gray_deep));
			btnRepertory.setTextColor(mContext.getResources().getColor(
					R.color.gray_deep));
			RuntMMAlert.showAlert(this, "", itemStrs, null, new impOnAlert());
			break;
		case R.id.btn_release_time:
			btnTime.setTextColor(mContext.getResources().getColor(R.color.red));
			btnSoling.setTextColor(mContext.getResources().getColor(
					R.color.gray_deep));
			btnRepertory.setTextColor(mContext.getResources().getColor(
					R.color.gray_deep));
			RuntMMAlert.showAlert(this, "", itemStrs, null, new impOnAlert());
			break;
		case R.id.up_down_all_btn:
			// The all-items action stores row 0, because okClick reads the id of mData1 row 0 for
			// this request.
			temap.put(VIEW_ID, R.id.up_down_all_btn);
			temap.put(VIEW_TAG, 0);
			// checkOnsale picks the prompt: when no row is off sale it asks to take all items off
			// sale, otherwise it asks to put them all on sale.
			if (checkOnsale()) {
				showTipDialog(
						getResources().getString(R.string.dialog_text1),
						getResources().getString(
								R.string.offsale_all_product),
						new dialogClick(reNameDialog));
			} else {
				showTipDialog(
						getResources().getString(R.string.dialog_text1),
						getResources().getString(R.string.onsale_all_product),
						new dialogClick(reNameDialog));
			}

			break;
		}
		// Runs for every click, so a tab change or search redraws the list at once.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the chosen sort name on the time button; position must be a valid index into itemStrs.
	 */
	public void setTextAndColor(int position) {
		btnTime.setTextColor(mContext.getResources().getColor(R.color.red));
		btnTime.setText(itemStrs[position]);
	}

	/**
	 * tag is a row index into mData1. The dialog offers two ways to share: download the pictures
	 * for a multi-image share, or open shareActivity.
	 */
	public void showShareDialog(final int tag) {
		// 1.得到LayoutInflater用来把XML布局文件解析成View
		View view = getLayoutInflater().inflate(R.layout.share_dialog, null);

		// 2.定义Dialog风格
		@SuppressWarnings("deprecation")
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);

		// 3.设置参数
		dialog.setContentView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Only the gravity is set here, so the dialog sits in the middle of the screen, unlike the
		// copy dialog.
		dialog.getWindow().setGravity(Gravity.CENTER);

		TextView help_icon = (TextView) view.findViewById(R.id.help_icon);
		TextView next_icon1 = (TextView) view.findViewById(R.id.next_icon1);
		TextView next_icon2 = (TextView) view.findViewById(R.id.next_icon2);
		TextView share_large = (TextView) view.findViewById(R.id.share_large);
		TextView share = (TextView) view.findViewById(R.id.share);
		RelativeLayout large_layout = (RelativeLayout) view
				.findViewById(R.id.large_layout);
		RelativeLayout share_layout = (RelativeLayout) view
				.findViewById(R.id.share_layout);
		RelativeLayout cancel_layout = (RelativeLayout) view
				.findViewById(R.id.cancel_layout);

		help_icon.setTypeface(iconfont);
		next_icon1.setTypeface(iconfont);
		next_icon2.setTypeface(iconfont);
		share_large.setTypeface(iconfont);
		share.setTypeface(iconfont);

		cancel_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		large_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the download state before a new share, so the file names restart at 1 and
				// paths holds only this share's images.
				ImageUtils.del();
				fileList.clear();
				paths.clear();
				imgs.clear();
				filename = "";
				num = 0;
				dialog.dismiss();
				showProgressDialog(getResources().getString(
						R.string.loading_data));
				// itemPortrait holds a list written as text. For example, ["a.jpg","b.jpg"] loses
				// everything up to the "[" and all brackets and quotes, giving a.jpg,b.jpg, which
				// splits into two URLs.
				String str = mData1.get(tag).get("itemPortrait").toString();

				UrlName = mData1.get(tag).get("itemName").toString() + " "
						+ mData1.get(tag).get("itemUrl").toString();
				if (str != null) {
					String strtemp = str.replace("\\", "");
					// If there is no "[", indexOf returns -1, so the substring starts at 0 and
					// keeps the whole string.
					str = strtemp.substring(str.indexOf("[") + 1)
							.replaceAll("]", "").replaceAll("\"", "");
					String[] imgs1 = str.split(",");

					// Empty pieces, such as those from a trailing comma, are skipped.
					for (String string : imgs1) {
						if (!string.equals("")) {
							imgs.add(string);
						}
					}
				}
				// Downloads run one after another off the main thread, because network access on
				// the main thread is refused on Android. Each bitmap is saved under aShareImgs
				// with the names 1, 2, 3 and so on.
				new Thread(new Runnable() {
					public void run() {
						for (int i = 0; i < imgs.size(); i++) {
							num++;
							filename = num + "";
							url = imgs.get(i);
							bitmap = ImageUtils.returnBitmap(url);
							ImageUtils.SavaImage(
									bitmap,
									Environment
											.getExternalStorageDirectory()
											.getPath()
													+ "/aShareImgs", filename);
						}
						// Sent after the loop, so mHandler reads the folder only once every image
						// has been saved.
						Message mes = new Message();
						mes.what = DOWNLOAD_OK;
						mHandler.sendMessage(mes);
						mBaseHandler.sendEmptyMessage(0x11113);
					}
				}).start();

			}
		});

		share_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Every field is read from mData1 at click time, so the row must still be at index
				// tag.
				String price = mData1.get(tag).get("itemPrice").toString();
				String img = mData1.get(tag).get("itemPortrait").toString();
				String productName = mData1.get(tag).get("itemName").toString();
				Intent intent = new Intent();
				intent.setClass(RuntGoodsMangerActivity.this,
						shareActivity.class);
				intent.putExtra("title", "我的商店");
				intent.putExtra("productName", productName);
				intent.putExtra("img", img);
				intent.putExtra("price", price);
				intent.putExtra("itemType", mData1.get(tag).get("itemType")
						.toString());
				intent.putExtra("id", mData1.get(tag).get("id").toString());
				intent.putExtra("itemUrl", mData1.get(tag).get("itemUrl")
						.toString());
				// The minimum and maximum sale price are added only when itemType is 2, 3 or 5.
				String itemType = mData1.get(tag).get("itemType").toString();
				if (!mData1.get(tag).get("itemType").toString().equals("1")) {
					if (itemType.equals("2") || itemType.equals("3") || itemType.equals("5")) {
						String min = mData1.get(tag).get("sale_price_min")
								.toString();
						String max = mData1.get(tag).get("sale_price_max")
								.toString();
						intent.putExtra("sale_price_min", min);
						intent.putExtra("sale_price_max", max);
					}

				}

				startActivity(intent);
			}
		});

		// A touch outside the dialog closes it, just like the cancel row.
		dialog.setCanceledOnTouchOutside(true);

		// 显示
		dialog.show();
	}

	/**
	 * Offers three clipboard copies of row tag: the name, a newline and the link together; the
	 * link alone; or the name alone.
	 */
	public void showCopyDialog(final int tag) {
		// 1.得到LayoutInflater用来把XML布局文件解析成View
		View view = getLayoutInflater().inflate(R.layout.copy_dialog, null);

		// 2.定义Dialog风格
		@SuppressWarnings("deprecation")
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);

		// 3.设置参数
		dialog.setContentView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		final Window window = dialog.getWindow();

		RelativeLayout layout1 = (RelativeLayout) view
				.findViewById(R.id.layout1);
		RelativeLayout layout2 = (RelativeLayout) view
				.findViewById(R.id.layout2);
		RelativeLayout layout3 = (RelativeLayout) view
				.findViewById(R.id.layout3);
		RelativeLayout cancel_layout = (RelativeLayout) view
				.findViewById(R.id.cancel_layout);
		cancel_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = mData1.get(tag).get("itemUrl").toString();
				String desc = mData1.get(tag).get("itemName").toString();
				mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				myClip = ClipData.newPlainText("text", desc + "\n" + url);
				mClipboardManager.setPrimaryClip(myClip);

				Toast.makeText(mContext, "商品链接+名称已复制",
						Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		});

		layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = mData1.get(tag).get("itemUrl").toString();
				mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				myClip = ClipData.newPlainText("text", url);
				mClipboardManager.setPrimaryClip(myClip);

				Toast.makeText(mContext, "商品链接已复制", Toast.LENGTH_LONG)
						.show();
				dialog.dismiss();
			}
		});

		layout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String desc = mData1.get(tag).get("itemName").toString();
				mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				myClip = ClipData.newPlainText("text", desc);
				mClipboardManager.setPrimaryClip(myClip);

				Toast.makeText(mContext, "商品名称已复制", Toast.LENGTH_LONG)
						.show();
				dialog.dismiss();
			}
		});

		// Sets the window to full width, x to 0 and y to the display height, then applies these
		// values with onWindowAttributesChanged before show.
		android.view.WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Sends one change request to the url endpoint on a background thread. The result is routed to
	 * mHandler as GET_DATA_LIST on success, or to mBaseHandler with the server's message or a
	 * network error.
	 */
	private void updateProduct(final String url,
			final Map<String, String> params) {
		// The token is added both here and again inside the thread; either one gives the request
		// its token.
		params.put("token", token);
		Log.i("responeServerList", params.keySet().toString());
		if (params == null) {
			Message mes = new Message();
			mes.what = 0x11113;
			mes.obj = " 空数据  ";
			mBaseHandler.sendMessage(mes);
			return;
		}
		// The progress dialog opened here is closed by mHandler, which hides it first for every
		// message.
		showProgressDialog(getResources().getString(R.string.loading_data));
		new Thread() {
			public void run() {
				params.put("token", token);
				Map<String, Object> reMap = RuntHTTPApi.toReApi(url, params);
				RuntHTTPApi.printMap(reMap, "");
				System.out.println(reMap);
				// A result of "1" counts as success. Any other non-null result is treated as a
				// server-side refusal, and the server's msg is passed on as text.
				if (reMap != null && reMap.get("result") != null
						&& reMap.get("result").toString().equals("1")) {
					Message mes = new Message();
					mes.what = GET_DATA_LIST;
					// Only the msg is forwarded; mHandler shows it and then reloads the whole
					// list.
					Map<String, String> temp = new HashMap<String, String>();
					temp.put("msg", reMap.get("msg").toString());
					mes.obj = temp;
					mHandler.sendMessage(mes);
				} else if (reMap != null && reMap.get("result") != null) {
					Message mes = new Message();
					mes.what = 0x11113;
					mes.obj = reMap.get("msg").toString();
					mBaseHandler.sendMessage(mes);
				} else {
					Message mes = new Message();
					mes.what = 0x11113;
					mes.obj = getResources().getString(R.string.network_error);
					mBaseHandler.sendMessage(mes);
					Log.i("handleResult", "mBaseHandler msg sended");
				}
				// Sent after every branch, so mBaseHandler gets this empty message even when a
				// message with the same what was already sent above.
				mBaseHandler.sendEmptyMessage(0x11113);
			}
		}.start();

	}

	/**
	 * Built on the main thread while the activity is created, so handleMessage runs on the UI
	 * thread. That allows the worker threads to update views and lists through it.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, closing the dialog opened by responeServerList,
			// updateProduct or the image download.
			hideProgressDialog();
			switch (msg.what) {
			case GET_DATA_LIST:
				Map<String, String> params = null;
				try {
					params = (Map<String, String>) msg.obj;
				} catch (Exception e) {
					Log.i("mHandler", e.getMessage());
				}
				if (params.get(KEY_MSG) != null) {
					Toast.makeText(mContext, params.get(KEY_MSG).toString(),
							Toast.LENGTH_SHORT).show();
				}
				// After a successful change, the old rows are dropped and the list is fetched
				// again with a fresh parameter map.
				mData1.clear();
				responeServerList(new HashMap<String, String>());
				break;
			case DATA_CHANGED:
				// A map means a good reply. Anything else is shown as a toast when it is not null.
				// The null obj case is a reply whose item list was not a map, and that request
				// already cleared both lists.
				if (msg.obj instanceof Map<?, ?>) {
					changeToList((Map<String, Object>) msg.obj);
					// The new rows are appended, not swapped in, so mData1 must be cleared before
					// any full reload; onRefresh and GET_DATA_LIST both do this.
					mData1.addAll(mData);
					backData = mData1;
				} else {
					if (msg.obj != null) {
						Toast.makeText(mContext, msg.obj.toString(),
								Toast.LENGTH_SHORT).show();
					}
				}
				Log.i("mHandler", "DATA_CHANGED mData1:" + mData1.size());
				// An empty list hides the content and shows the empty tip, so a reply with no
				// items ends on linTip.
				if (mData1.size() > 0) {
					linContent.setVisibility(View.VISIBLE);
					linTip.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
				} else {
					linContent.setVisibility(View.GONE);
					linTip.setVisibility(View.VISIBLE);
				}
				break;

			case DOWNLOAD_OK:
				// Reads the saved images back from storage and appends their paths; with no paths
				// it shows a failure toast instead of sharing.
				fileList = ImageUtils.getImagePathFromSD();
				for (String file : fileList) {
					paths.add(file);
				}
				hideProgressDialog();
				if (paths == null || paths.size() == 0) {
					Toast.makeText(mContext, "分享失败!", Toast.LENGTH_LONG).show();
				} else {
					// Shares the collected image paths, with the item name and link as the caption
					// text.
					ShareUtils.share9PicsToWXCircle(mContext, UrlName, paths);
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Requests the item list for page count. On success it posts DATA_CHANGED to mHandler; on
	 * failure it posts the server's message or a network error to mBaseHandler.
	 */
	private void responeServerList(final Map<String, String> params) {
		params.put("token", token);
		params.put("num", count + "");
		Log.i("responeServerList", params.keySet().toString());
		if (params == null) {
			Message mes = new Message();
			mes.what = 0x11113;
			mes.obj = " 空数据  ";
			mBaseHandler.sendMessage(mes);
			return;
		}
		showProgressDialog(getResources().getString(R.string.loading_data));
		new Thread() {
			public void run() {
				params.put("token", token);
				Map<String, Object> reMap = RuntHTTPApi.toReApi(
						"g=AppInterface&m=item&a=itemList", params);
				RuntHTTPApi.printMap(reMap, "");
				System.out.println(reMap);
				if (reMap != null && reMap.get("result") != null
						&& reMap.get("result").toString().equals("1")) {
					Message mes = new Message();
					mes.what = DATA_CHANGED;
					// The item list comes back as a map of rows. When it is not a map, both lists
					// are cleared here and DATA_CHANGED goes out with a null obj.
					if (((Map<String, Object>) reMap.get("data"))
							.get(RESULT_ITEM_LIST) instanceof Map<?, ?>) {
						// mHandler adds the rows to the list shown, on the main thread.
						mes.obj = ((Map<String, Object>) reMap.get("data")).get(RESULT_ITEM_LIST);
					} else {
						mData.clear();
						mData1.clear();
					}
					mHandler.sendMessage(mes);
					Log.i("responeServerList", reMap.keySet().toString());
				} else if (reMap != null && reMap.get("result") != null) {
					Message mes = new Message();
					mes.what = 0x11113;
					mes.obj = reMap.get("msg").toString();
					mBaseHandler.sendMessage(mes);
				} else {
					Message mes = new Message();
					mes.what = 0x11113;
					mes.obj = getResources().getString(R.string.network_error);
					mBaseHandler.sendMessage(mes);
					Log.i("handleResult", "mBaseHandler msg sended");
				}
				// Sent after every branch, just as in updateProduct.
				mBaseHandler.sendEmptyMessage(0x11113);

			}
		}.start();
	}

	/**
	 * Returns true only when no row has isOnSale equal to "false"; an empty list returns true.
	 * Every row must have an isOnSale value.
	 */
	private boolean checkOnsale() {
		boolean result = true;
		for (Map map : mData1) {
			if (map.get(RESULT_ITEM_ONSALE).toString().equals("false")) {
				return false;
			}
		}
		return result;
	}

	/**
	 * Rebuilds mData from the values of the reply map, adding one row per key in the order the
	 * map's keySet gives them.
	 */
	private void changeToList(Map<String, Object> datas) {
		mData = null;
		mData = new ArrayList<Map<String, Object>>();
		for (String key : datas.keySet()) {
			try {
				mData.add((Map<String, Object>) datas.get(key));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 排序
	 * 
	 * @param sort
	 */
	private void sortList(int sort) {
		String key = "";
		switch (sort) {
		case SORT_SOLD:
			key = RESULT_ITEM_SOLD_COUNT;
			break;
		case SORT_STORE:
			key = RESULT_ITEM_STORE_COUNT;
			break;
		case SORT_TIME:
			key = RESULT_ITEM_CREAT_TIME;
			break;

		default:
			break;
		}
		for (int i = 0; i < mData1.size(); i++) {
			for (int p = i + 1; p < mData1.size(); p++) {
				// The sort field must parse as an int, including createTime; a non-numeric value
				// throws NumberFormatException.
				int valueP = Integer.parseInt(mData1.get(p).get(key).toString());
				int valueI = Integer.parseInt(mData1.get(i).get(key).toString());
				if (valueP > valueI) {
					Map<String, Object> temp = mData1.get(i);
					mData1.set(i, mData1.get(p));
					mData1.set(p, temp);
				}
			}
		}
	}

	/**
	 * Every method reads the mData1 field at call time, so when searchValue points mData1 at a new
	 * list, the adapter shows it after the next notify.
	 */
	class MyAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public MyAdapter(Context context) {
			Log.i("Runt", "GoodsMangerActivity new myadapter" + context);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			Log.i("Runt", "getCount myadapter" + mData1.size());
			return mData1.size();
		}

		public Object getItem(int position) {
			Log.i("Runt", "getItem myadapter" + position);
			return mData1.get(position);
		}

		public long getItemId(int position) {
			Log.i("Runt", "getItemId myadapter" + position);
			return position;
		}

		@SuppressLint("NewApi")
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final ViewHolder viewHolder;
			// A new row view is inflated and its lookups are cached in a ViewHolder only when
			// there is no recycled view to reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.runt_goods_view_layout, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The font is loaded from assets again on every bind and set on the five action icons.
			Typeface iconfont = Typeface.createFromAsset(mContext.getResources()
					.getAssets(), "iconfont/iconfont.ttf");
			viewHolder.edit_icon.setTypeface(iconfont);
			viewHolder.xiajia_icon.setTypeface(iconfont);
			viewHolder.del_icon.setTypeface(iconfont);
			viewHolder.share_icon.setTypeface(iconfont);
			viewHolder.copy_icon.setTypeface(iconfont);
			// Made visible again on every bind, because a recycled view may have been hidden by a
			// filter branch below.
			viewHolder.sonView.setVisibility(View.VISIBLE);
			viewHolder.txtTitle.setText(mData1.get(position).get("itemName")
					.toString());
			viewHolder.txtPrice.setText("价格：￥"
					+ mData1.get(position).get("itemPrice").toString());
			viewHolder.txtRepertory.setText("库存："
					+ mData1.get(position).get("itemStore").toString());
			viewHolder.txtSoldCount.setText("销售："
					+ mData1.get(position).get("itemSaleNum").toString());
			// New listeners are attached on each bind; the row is known from the view tags set at
			// the end of this method.
			viewHolder.btnShare.setOnClickListener(new ItemClickListener());
			viewHolder.btnCopy.setOnClickListener(new ItemClickListener());
			viewHolder.btnEdit.setOnClickListener(new ItemClickListener());
			viewHolder.btnUpDown.setOnClickListener(new ItemClickListener());
			viewHolder.btnDelete.setOnClickListener(new ItemClickListener());
			viewHolder.imgGoods.setOnClickListener(new ItemClickListener());
			// The extra image shows only for itemType 3 or 5, and is hidden for every other type
			// so recycled rows do not keep it.
			if (mData1.get(position).get("itemType").toString().equals("3")) {
				viewHolder.imgDis.setVisibility(View.VISIBLE);
			} else if (mData1.get(position).get("itemType").toString()
					.equals("5")) {
				viewHolder.imgDis.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imgDis.setVisibility(View.GONE);
			}
			// An off-sale row offers the put-on-sale action, and its content is hidden on the
			// selling tab. An on-sale row offers the take-off-sale action, and its content is
			// hidden on the store tab.
			if (mData1.get(position).get("isOnSale").toString().equals("false")) {
				viewHolder.txtState.setText(getResources().getString(
						R.string.un_onsale));
				viewHolder.xiajia_icon.setText(R.string.shangjia);
				viewHolder.tv_state.setText("上架");
				if (viewSale == GET_SELLING) {
					viewHolder.sonView.setVisibility(View.GONE);
					viewHolder.shape.setVisibility(View.GONE);
				} else {
					viewHolder.sonView.setVisibility(View.VISIBLE);
					viewHolder.shape.setVisibility(View.VISIBLE);
				}

			} else {
				if (viewSale == GET_STORE) {
					viewHolder.sonView.setVisibility(View.GONE);
					viewHolder.shape.setVisibility(View.GONE);
				} else {
					viewHolder.sonView.setVisibility(View.VISIBLE);
					viewHolder.shape.setVisibility(View.VISIBLE);
				}
				viewHolder.txtState.setText(getResources().getString(
						R.string.onsale));
				viewHolder.xiajia_icon.setText(R.string.xiajia);
				viewHolder.tv_state.setText("下架");
			}
			String imgurl = mData1.get(position).get("itemPortrait")
					.toString();

			// An empty value or the text "null" clears the image, so a recycled row does not keep
			// the previous item's picture.
			if (imgurl != null && !imgurl.equals("")
					&& !imgurl.equals("null")) {
				bitmapUtils.display(viewHolder.imgGoods, imgurl);
			} else {
				viewHolder.imgGoods.setImageDrawable(null);
			}
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("tag", position);
			param.put("img", imgurl);
			// Each clickable view stores its position as an Integer, which ItemClickListener casts
			// back to get the mData1 index.
			viewHolder.imgGoods.setTag(position);
			viewHolder.btnEdit.setTag(position);
			viewHolder.btnShare.setTag(position);
			viewHolder.btnUpDown.setTag(position);
			viewHolder.btnDelete.setTag(position);
			viewHolder.btnCopy.setTag(position);
			return convertView;
		}

	}

	/**
	 * Holds the row's child views, looked up once per inflated row and reused when the view is
	 * recycled.
	 */
	class ViewHolder {
		View sonView;
		RelativeLayout shape;
		TextView tv_state;
		TextView copy_icon;
		TextView edit_icon;
		TextView xiajia_icon;
		TextView del_icon;
		TextView share_icon;
		TextView txtTitle;
		TextView txtPrice;
		TextView txtSoldCount;
		TextView txtRepertory;
		TextView txtState;
		ImageView imgGoods;
		ImageView imgDis;
		LinearLayout btnEdit;
		LinearLayout btnUpDown;
		LinearLayout btnDelete;
		LinearLayout btnShare;
		LinearLayout btnCopy;
		RelativeLayout linTop;
		LinearLayout linBetween;

		public ViewHolder(View view) {
			Log.i("Runt", "GoodsMangerActivity new  viewholder");
			sonView = view.findViewById(R.id.son);
			shape = (RelativeLayout) view.findViewById(R.id.shape);
			tv_state = (TextView) view.findViewById(R.id.tv_state);
			copy_icon = (TextView) view.findViewById(R.id.copy_icon);
			edit_icon = (TextView) view.findViewById(R.id.edit_icon);
			xiajia_icon = (TextView) view.findViewById(R.id.xiajia_icon);
			del_icon = (TextView) view.findViewById(R.id.del_icon);
			share_icon = (TextView) view.findViewById(R.id.share_icon);
			txtTitle = (TextView) view.findViewById(R.id.txt_goods_title);
			txtPrice = (TextView) view.findViewById(R.id.txt_goods_price);
			txtSoldCount = (TextView) view.findViewById(R.id.txt_sold);
			txtRepertory = (TextView) view.findViewById(R.id.txt_repertory);
			// txtRepertory is looked up twice; both lookups assign the same view.
			txtRepertory = (TextView) view.findViewById(R.id.txt_repertory);
			txtState = (TextView) view.findViewById(R.id.txt_state);
			imgGoods = (ImageView) view.findViewById(R.id.img_goods);
			imgDis = (ImageView) view.findViewById(R.id.img_dis);
			btnEdit = (LinearLayout) view.findViewById(R.id.btn_edit);
			btnUpDown = (LinearLayout) view
					.findViewById(R.id.btn_up_or_down_goods);
			btnDelete = (LinearLayout) view.findViewById(R.id.btn_delete);
			btnShare = (LinearLayout) view.findViewById(R.id.btn_share);
			btnCopy = (LinearLayout) view.findViewById(R.id.btn_copy);
			linTop = (RelativeLayout) view.findViewById(R.id.line_top);
			linBetween = (LinearLayout) view.findViewById(R.id.lin_between);
		}
	}

	/**
	 * The clicked view's tag must be the Integer position set in getView. Edit, sale toggle and
	 * delete first record the action in temap and ask for confirmation, while copy and share open
	 * their dialogs directly.
	 */
	class ItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			if (nowShowTag == (Integer) v.getTag()) {
				nowShowTag = -1;
			} else {
				nowShowTag = (Integer) v.getTag();
			}
			Log.i("Runt", "当前点击的position" + v.getTag());
			switch (v.getId()) {
			case R.id.btn_edit:
				temap.put(VIEW_ID, R.id.btn_edit);
				temap.put(VIEW_TAG, tag);
				showTipDialog(getResources().getString(R.string.dialog_text1),
						getResources().getString(R.string.edit_product),
						new dialogClick(reNameDialog));
				break;
			case R.id.btn_up_or_down_goods:
				temap.put(VIEW_ID, R.id.btn_up_or_down_goods);
				temap.put(VIEW_TAG, tag);
				// The prompt matches the row's current state: an off-sale row asks to put it on
				// sale, and any other row asks to take it off sale.
				if (mData1.get(tag).get("isOnSale").toString().equals("false")) {
					showTipDialog(
							getResources().getString(R.string.dialog_text1),
							getResources().getString(R.string.onsale_product),
							new dialogClick(reNameDialog));
				} else {
					showTipDialog(
							getResources().getString(R.string.dialog_text1),
							getResources().getString(R.string.offsale_product),
							new dialogClick(reNameDialog));
				}

				break;
			case R.id.btn_copy:
				showCopyDialog(tag);
				break;
			case R.id.btn_delete:
				temap.put(VIEW_ID, R.id.btn_delete);
				temap.put(VIEW_TAG, tag);
				showTipDialog(getResources().getString(R.string.dialog_text1),
						getResources().getString(R.string.delete_product),
						new dialogClick(reNameDialog));
				break;
			case R.id.btn_share:
				showShareDialog(tag);
				break;
			}
		}
	}

	/**
	 * okClick depends on temap having been filled by the click that opened this dialog; it
	 * dismisses the dialog first and then carries out the stored action.
	 */
	class dialogClick extends RuntDialogTipOnclickListener {

		public dialogClick(Dialog _dialog) {
			super(_dialog);
		}

		@Override
		public void okClick() {
			dialog.dismiss();
			String url = "";
			Intent intent;
			int tag = temap.get(VIEW_TAG);
			Map<String, String> params = new HashMap<String, String>();
			switch (temap.get(VIEW_ID)) {
			case VIEW_GOOD:
				Object url1 = mData1.get(tag).get(RESULT_ITEM_URL);
				Intent browserIntent = new Intent();
				if (url1 != null && !url1.equals("")) {
					if (url1.toString().indexOf("http://") == -1) {
						url1 = "http://" + url1.toString();
					}
					browserIntent
							.setClass(mContext, OrderDetailActivity.class);
				} else {
					browserIntent.setClass(mContext, RuntBuildingActivity.class);
				}
				browserIntent.putExtra("url", url1 == null ? "" : url1.toString());
				browserIntent.putExtra(
						"title",
						getResources()
								.getString(R.string.title_product_detail));
				startActivity(browserIntent);
				

				break;
			case R.id.btn_up_or_down_goods:
				// Flips the sale state: a row that is on sale sends status 2, and any other row
				// sends status 1, along with the item id.
				if (mData1.get(tag).get("isOnSale").toString().equals("true")) {
					params.put(KEY_STATUS, VALUE_OFFSALE);
				} else {
					params.put(KEY_STATUS, VALUE_ONSALE);
				}
				params.put(KEY_ITEM_ID, mData1.get(tag).get("id")
						.toString());
				url = "g=AppInterface&m=item&a=setOnSale";
				updateProduct(url, params);

				break;
			case R.id.up_down_all_btn:
				// The status for all items comes from checkOnsale. The item id is taken from row
				// 0, which the all-items click stored, so the list must not be empty, and that
				// case is checked first.
				if (mData1.size() != 0) {
					if (checkOnsale()) {
						params.put(KEY_STATUS, VALUE_OFFSALE);
					} else {
						params.put(KEY_STATUS, VALUE_ONSALE);
					}
					params.put(KEY_ITEM_ID, mData1.get(tag).get("id")
							.toString());
					url = "g=AppInterface&m=item&a=AllSetOnSale";
					updateProduct(url, params);
				} else {
					Toast.makeText(mContext, "您还没有发布商品!", Toast.LENGTH_LONG)
							.show();
				}
				break;
			// Sends the delete request for this row; the list then reloads through GET_DATA_LIST.
			case R.id.btn_delete:
				params.put(KEY_ITEM_ID, mData1.get(tag).get("id")
						.toString());
				url = "g=AppInterface&m=item&a=deleteItem";
				updateProduct(url, params);
				break;
			case R.id.btn_edit:
				intent = new Intent();
				intent.setClass(mContext, RuntAddGoodActivity.class);
				intent.putExtra("itemType", mData1.get(tag).get("itemType")
						.toString());
				intent.putExtra("index", 1);
				intent.putExtra("title", getResources().getString(
						R.string.title_edit_product));
				intent.putExtra("isedit", true);
				// The isdis flag is true only for itemType 3, even though the adapter also marks
				// type 5.
				if (mData1.get(tag).get("itemType").toString().equals("3")) {
					intent.putExtra("isdis", true);
				} else {
					intent.putExtra("isdis", false);
				}
				intent.putExtra("product", mData1.get(tag).get("id").toString());
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Opens the item's detail page when a row is tapped, using the same link and prefix rule as
	 * the VIEW_GOOD case in okClick.
	 */
	class ListItemCLickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.i("onItemClick", String.format(
					"parent:%s view:%s position:%s id:%s", parent, view, position,
					id));
			// The position is used directly as the index into mData1.
			Object url1 = mData1.get(position).get(RESULT_ITEM_URL);
			Intent browserIntent = new Intent();
			if (url1 != null && !url1.equals("")) {
				if (url1.toString().indexOf("http://") == -1) {
					url1 = "http://" + url1.toString();
				}
				browserIntent.setClass(mContext, OrderDetailActivity.class);

			} else {
				browserIntent
						.setClass(mContext, RuntBuildingActivity.class);

			}
			browserIntent.putExtra("url", url1 == null ? "" : url1.toString());
			browserIntent.putExtra("title",
					getResources().getString(R.string.title_product_detail));
			startActivity(browserIntent);
		}

	}

	/**
	 * Builds a new list of the backData rows whose name contains str, matching case-sensitively
	 * with indexOf; an empty query restores backData. For example, "tea" matches "green tea" but
	 * not "Tea". backData itself is left unchanged.
	 */
	private void searchValue(String str) {
		mData1 = null;
		mData1 = new ArrayList<Map<String, Object>>();
		if (str == null || str.equals("")) {
			lin_search_null_tip.setVisibility(View.GONE);
			mData1 = backData;
		}else {
			Log.d("searchValue","start mData1:"+mData1.size());
			for (int i = 0 ; i < backData.size();i ++) {
				String name = backData.get(i).get("itemName").toString();
				Log.d("MyAdapter","i:"+i+" str:"+str+" name:" +name + " ="+name.indexOf(str));
				if (name.indexOf(str) > -1) {
					mData1.add(backData.get(i));
				}
			}
			// The not-found tip shows only when a non-empty query matches nothing.
			if (mData1.size() == 0) {
				lin_search_null_tip.setVisibility(View.VISIBLE);
			}else {
				lin_search_null_tip.setVisibility(View.GONE);
			}
		}
		Log.d("searchValue","mData1:"+mData1.size());
	}

	/**
	 * Maps the alert choices 0, 1 and 2 to sorting by sold count, stock and create time, sets the
	 * button label, and redraws the list; any other choice only redraws.
	 */
	class impOnAlert implements RuntMMAlert.OnAlertSelectId {
		public void onClick(int whichButton) {
			Log.i("Runt", "选择0");
			switch (whichButton) {
			case 0:
				Log.i("Runt", "选择0");
				sortList(SORT_SOLD);
				setTextAndColor(0);
				break;
			case 1:
				Log.i("Runt", "选择01");
				setTextAndColor(1);
				sortList(SORT_STORE);
				break;
			case 2:
				Log.i("Runt", "选择02");
				setTextAndColor(2);
				sortList(SORT_TIME);
				break;
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * xUtils binds this method to the add button during ViewUtils.inject in onCreate.
	 */
	@OnClick(R.id.btn_add)
	public void add_layout(View view){
		
		Intent intent = new Intent(mContext, RuntAddGoodActivity.class);
		intent.putExtra("index", 2);
		intent.putExtra("title", getResources().getString(
				R.string.release_good));
		startActivity(intent);
	}
	/**
	 * Resets the page, clears the shown rows and fetches again. onLoad then runs right away, so
	 * the refresh indicator stops before the reply arrives.
	 */
	@Override
	public void onRefresh() {
		count = 1;
		mData1.clear();
		responeServerList(new HashMap<String, String>());
		onLoad();
	}

	@Override
	public void onLoadMore() {
		Toast.makeText(getApplicationContext(),
				"已经是最后一页了",
				Toast.LENGTH_LONG)
				.show();
		onLoad();
	}

	/**
	 * Stops both the refresh and load-more indicators, and shows the time returned by
	 * SharedPreferencesUtil.readTime as the last refresh time.
	 */
	private void onLoad() {
		listViewGoods.stopRefresh();
		listViewGoods.stopLoadMore();
		listViewGoods.setRefreshTime(SharedPreferencesUtil
				.readTime(getApplicationContext()));
	}
}
