/*
 * Home screen of the store app. A circular menu of six items routes taps by position to other
 * screens or dialogs, and a bottom bar opens store settings, the store home page, messages and
 * help. onCreate injects views with xUtils, registers the Pgyer update manager, and loads the icon
 * font. It also copies saved login values from the shared preferences into BaseActivity's static
 * fields, which the home and help buttons read later. onResume resets the bottom bar, replays the
 * fade-in and may run checkUpdate, which offers a download when the server reports a higher
 * version code. A closeMainActivity broadcast finishes the screen.
 */
package com.example.mystore;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.MyApplication;
import com.example.base.BaseActivity;
import com.example.dialog.RuntMMAlert;
import com.example.tool.SharedPreferencesUtil;
import com.example.utils.AUtils;
import com.example.utils.ChangeTitleColor;
import com.example.utils.GzwUtils;
import com.example.view.CircleMenuLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pgyersdk.update.PgyUpdateManager;
import com.v2.ui.DistributionPersonActivity;
import com.v2.ui.GoodsMangerActivity;
import com.v2.ui.OrderWebActivity;
import com.v2.ui.WebActivity;
import com.v2.utils.Util;
import com.valteren.mystore.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 主界面
 */
public class MainActivity extends ExitActivity {

	public static boolean isForeground = false;

	private Context mContext;

	private Typeface iconfont;

	@ViewInject(R.id.main_icon)
	private TextView main_icon;
	@ViewInject(R.id.main_txt)
	private TextView main_txt;
	@ViewInject(R.id.mes_icon)
	private TextView mes_icon;
	@ViewInject(R.id.mes_txt)
	private TextView mes_txt;
	@ViewInject(R.id.help_icon)
	private TextView help_icon;
	@ViewInject(R.id.help_txt)
	private TextView help_txt;
	@ViewInject(R.id.set_icon)
	private TextView set_icon;
	@ViewInject(R.id.set_txt)
	private TextView set_txt;
	@ViewInject(R.id.iv_shop_home)
	private ImageView iv_shop_home;

	private Animation alphaAnimation;
	/**
	 * Parallel to mItemImgs: index i gives the label and icon of menu position i, and the
	 * itemClick switch in onCreate maps the same positions 0 to 5 to actions, so all three must be
	 * reordered together.
	 */
	private String[] mItemTexts = new String[] { "我的订单", "我的收入", "我的数据",
			"商品管理", "申请授权","代理进货" };
	private int[] mItemImgs = new int[] { R.drawable.wodedindan,
			R.drawable.wodeshoru, R.drawable.wodeshuj,
			R.drawable.wwodeshangpin, R.drawable.im_boss, R.drawable.distributio_person};
	private MyApplication app;
	private MessageReceiver mMessageReceiver;
	/**
	 * Action the MessageReceiver listens for; KEY_MESSAGE and KEY_EXTRAS name the extras it reads.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private final String PUT_KEY_TITLE = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.my_main);
		// Injection must follow setContentView so the annotated views exist, and precede initIcon,
		// which styles them.
		ViewUtils.inject(this);
		PgyUpdateManager.register(this);

		app = (MyApplication) getApplication();
		initIcon();
		ChangeTitleColor.setActionBar(this);
		registerMessageReceiver();

		// Fades the menu from 10% to full opacity over 1000 ms; onResume replays the same
		// animation each time the screen comes back.
		alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(1000);

		mCircleMenuLayout = (CircleMenuLayout) findViewById(R.id.id_menulayout);
		mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts);
		mCircleMenuLayout.startAnimation(alphaAnimation);
		mCircleMenuLayout
				.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {

					@Override
					public void itemClick(View view, int pos) {
						switch (pos) {
						case 0:
							// Position 0 opens a chooser rather than a screen; OrderOnAlert maps
							// the chosen index to the seller or buyer order list.
							String[] orderTypes = { "卖家订单", "买家订单" };
							RuntMMAlert.showAlert(MainActivity.this, "",
									orderTypes, null, new OrderOnAlert(orderTypes));
							break;
						case 1:
							Intent incomeIntent = new Intent(mContext,
									MyIncomeActivity.class);
							incomeIntent.putExtra("title", "我的收入");
							startActivity(incomeIntent);
							break;
						case 2:
							Intent dataIntent = new Intent(mContext,
									MyDataActivity.class);
							dataIntent.putExtra("title", "我的数据");
							startActivity(dataIntent);
							overridePendingTransition(R.anim.slide_in_from_right,
									R.anim.slide_left_out);
							break;
						case 3:
							Intent goodsintent = new Intent(mContext,GoodsMangerActivity.class);
							goodsintent.putExtra("title", "商品管理");
							startActivity(goodsintent);
							break;
						case 4:
							// Position 4 hands off to GzwUtils.isSupplier with argument "1" and
							// starts no activity here itself.
							GzwUtils.isSupplier(mContext, "1");
							break;
						case 5:
							Intent intent = new Intent(MainActivity.this,
									DistributionPersonActivity.class);
							intent.putExtra("title", getString(R.string.extend_str2));
							startActivity(intent);
							break;
						}
					}

					@Override
					public void itemCenterClick(View view) {
					}

				});
		// Loads the persisted session into BaseActivity's static fields, with each one defaulting
		// to an empty string when missing. shop_url and weshop_explain are the pages the home and
		// help buttons open later.
		BaseActivity.preferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
		BaseActivity.token = BaseActivity.preferences.getString("token", "");
		BaseActivity.loginName = BaseActivity.preferences.getString("username", "");
		BaseActivity.uid = BaseActivity.preferences.getString("id", "");
		BaseActivity.shop_url = BaseActivity.preferences.getString("shop_url", "");
		BaseActivity.his_shop_root = BaseActivity.preferences.getString("his_shop_root", "");
		BaseActivity.weshop_explain = BaseActivity.preferences.getString("weshop_explain", "");
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver unregisters itself before finishing, so it handles at most one
				// closeMainActivity broadcast; the cast assumes the delivering context is an
				// Activity.
				unregisterReceiver(this);
				((Activity) context).finish();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("closeMainActivity");
		registerReceiver(broadcastReceiver, filter);
	}

	// 底部图标的初始化
	public void initIcon() {
		// The font supplies the glyphs shown in the four bottom-bar icon TextViews, so this must
		// run after view injection.
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		main_icon.setTypeface(iconfont);
		mes_icon.setTypeface(iconfont);
		help_icon.setTypeface(iconfont);
		set_icon.setTypeface(iconfont);
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only intents with MESSAGE_RECEIVED_ACTION are read; any other action is ignored.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this screen sets every bottom-bar icon and label to gray, undoing the blue
		// highlight a tab tap left behind.
		set_icon.setTextColor(getResources().getColor(R.color.gray_deep));
		set_txt.setTextColor(getResources().getColor(R.color.gray_deep));
		mes_icon.setTextColor(getResources().getColor(R.color.gray_deep));
		mes_txt.setTextColor(getResources().getColor(R.color.gray_deep));
		help_icon.setTextColor(getResources().getColor(R.color.gray_deep));
		help_txt.setTextColor(getResources().getColor(R.color.gray_deep));
		main_icon.setTextColor(getResources().getColor(R.color.gray_deep));
		main_txt.setTextColor(getResources().getColor(R.color.gray_deep));
		mCircleMenuLayout.startAnimation(alphaAnimation);
		// checkUpdate writes state "1" before its request, so this branch runs only while the
		// stored state is still "0".
		if (SharedPreferencesUtil.readCheckUpdateState(mContext).equals("0")) {
			checkUpdate();
		}
		SharedPreferencesUtil.writeGuiGeValue("", mContext);
		// The message receiver is registered only in onCreate, so dropping it here leaves it
		// active just until the first onResume. Setting the field to null keeps onPause from
		// unregistering it a second time.
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
			mMessageReceiver = null;
		}
	}
	@Override
	protected void onPause() {
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
			mMessageReceiver = null;
		}
		super.onPause();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// 店铺设置
	@OnClick(R.id.set_l)
	public void set(View v) {
		// A bottom-bar tap colors a tab blue before opening the target screen; onResume turns it
		// gray again on return.
		set_icon.setTextColor(getResources()
				.getColor(R.color.application_title_blue));
		set_txt.setTextColor(getResources().getColor(
				R.color.application_title_blue));
		mes_icon.setTextColor(getResources().getColor(R.color.gray_deep));
		mes_txt.setTextColor(getResources().getColor(R.color.gray_deep));
		Intent intent = new Intent(this, RuntStoreDetailActivity.class);
		intent.putExtra("title", "我的商店");
		startActivity(intent);
	}

	// 店铺首页
	@OnClick(R.id.iv_shop_home)
	public void iv_shop_home(View v) {
		set_icon.setTextColor(getResources().getColor(
				R.color.application_title_blue));
		set_txt.setTextColor(getResources().getColor(
				R.color.application_title_blue));
		mes_icon.setTextColor(getResources().getColor(R.color.gray_deep));
		mes_txt.setTextColor(getResources().getColor(R.color.gray_deep));
		Intent intent = new Intent();
		intent.setClass(this, WebActivity.class);
		// shop_url was read from preferences in onCreate and passes through as an empty string if
		// none was saved.
		intent.putExtra("Web_url", BaseActivity.shop_url);
		intent.putExtra("title", "店铺首页");
		startActivity(intent);
	}

	// 消息通知
	@OnClick(R.id.notice_l)
	public void notice(View v) {
		mes_icon.setTextColor(getResources().getColor(
				R.color.application_title_blue));
		mes_txt.setTextColor(getResources().getColor(
				R.color.application_title_blue));
		Intent intent = new Intent(mContext, MyMessageActivity.class);
		intent.putExtra("title", "我的消息");
		startActivity(intent);
	}

	// 帮助
	@OnClick(R.id.help_l)
	public void help(View v) {
		help_icon.setTextColor(getResources().getColor(
				R.color.application_title_blue));
		help_txt.setTextColor(getResources().getColor(
				R.color.application_title_blue));
		mes_icon.setTextColor(getResources().getColor(R.color.gray_deep));
		mes_txt.setTextColor(getResources().getColor(R.color.gray_deep));
		Intent intent = new Intent();
		intent.setClass(this, WebActivity.class);
		intent.putExtra("Web_url", BaseActivity.weshop_explain);
		intent.putExtra("title", "新手帮助");
		startActivity(intent);
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority places this receiver ahead of lower-priority receivers of the same action
		// when the broadcast is delivered in order.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	private String versionCode;
	private String addr;

	public void checkUpdate() {
		// Marks the check as done before posting, so later onResume calls skip it even while this
		// request is still pending.
		SharedPreferencesUtil.writeCheckUpdateState("1",
				this.getApplicationContext());
		Map<String, String> params = new HashMap<String, String>();
		// The token parameter is sent as the literal text token rather than the session token.
		params.put("token", "token");
		AUtils.post("https://update.shop-two.example/weshop/index.php?g=AppInterface&m=Update&a=appUpdate",
				params, new AUtils.Callback() {

			@Override
			public void response(String url, byte[] bytes) {
				try {
					String json = new String(bytes, "utf-8");
					JSONObject obj = new JSONObject(json);
					// result "1" carries update data, result "-1" means the token is invalid and
					// logs out through Util.exit, and any other result is ignored.
					if (obj.getString("result").equals("1")) {
						JSONObject data = obj.getJSONObject("data");
						// The download address is the upload directory plus data.app. It is saved
						// to preferences before the version comparison, whether or not an update
						// is offered.
						addr = "https://files.shop-three.example/weshop/data/upload/app/"
								+ data.getString("app");
						versionCode = data.getString("versionCode");
						SharedPreferencesUtil.writeDownloadUrl(addr, mContext);
						PackageManager manager = MainActivity.this
								.getPackageManager();
						PackageInfo info;
						try {
							info = manager.getPackageInfo(MainActivity.this
									.getPackageName(), 0);
							int currentVersionCode = info.versionCode;
							// The server version is compared as text first and then as an integer,
							// and the dialog shows only when it is strictly higher. Server 12
							// against installed 11 shows it; server 10 or 11 does not. An empty
							// value or the text null skips the comparison.
							if (versionCode != null
									&& !versionCode.equals("")
									&& !versionCode.equals("null")) {
								if (!versionCode.equals("" + currentVersionCode)) {
									if (Integer.parseInt(versionCode) > currentVersionCode) {
										showDialog();
									}
								}
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					} else if (obj.getString("result").equals("-1")) {
						// 令牌失效，退出登录
						Util.exit(MainActivity.this);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public boolean isCanncel(String url) {
				return false;
			}
		});
	}

	private void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.update_dialog, null);
		// The dialog is inflated from update_dialog, full width and centered; tapping outside
		// closes it just like the cancel button.
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setGravity(Gravity.CENTER);
		Button qd = (Button) view.findViewById(R.id.dialog_qd);
		Button qx = (Button) view.findViewById(R.id.dialog_qx);
		qd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MainActivity.this,
						NotificationUpdateActivity.class);
				intent.putExtra("title", "下载管理");
				MainActivity.this.startActivity(intent);
				// Marks the application as downloading right after NotificationUpdateActivity is
				// started.
				app.setDownload(true);
			}
		});
		qx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private BroadcastReceiver broadcastReceiver;
	private CircleMenuLayout mCircleMenuLayout;

	/**
	 * Handles the seller/buyer chooser: index 0 opens the seller list, any other in-range index
	 * opens the buyer list, and the chosen label becomes the title. For example, index 1 sends url
	 * OrderBuyUrl with title 买家订单. An index outside the array starts nothing.
	 */
	class OrderOnAlert implements RuntMMAlert.OnAlertSelectId {
		private String[] mStr;

		public OrderOnAlert(String[] items) {
			mStr = items;
		}

		@Override
		public void onClick(int whichButton) {
			if (whichButton >= 0 && whichButton < mStr.length) {
				Intent orderIntent = new Intent(mContext, OrderWebActivity.class);
				if(whichButton == 0){
					orderIntent.putExtra("url", "OrderSellerUrl");
				}else{
					orderIntent.putExtra("url", "OrderBuyUrl");
				}
				orderIntent.putExtra("title", mStr[whichButton]);
				startActivity(orderIntent);
			}
		}
	}
}
