/*
 * Loads the signed-in shop's profile from the server, shows it in editable fields, lets the owner
 * pick a new portrait or background image, and posts the changes back. onCreate calls
 * initComponent and then getShopInfo, whose callback parses the reply into shopInfo and sends
 * SET_INFO to mHandler, which calls init to fill the views. Saving gathers the fields in
 * getControlText and posts them from a background thread in updateInfo. Any cropped image is
 * attached as a file, using paths that onActivityResult stores in mImageFilePath or
 * mImageBackFilePath. isHeadImg, shopInfo and those two paths are shared by the image picking,
 * cropping, saving and back-key checks.
 */
package com.example.mystore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.dialog.GzwExitDialog;
import com.example.dialog.RuntMMAlert;
import com.example.dialog.RuntViewQRDialog;
import com.example.entity.MapOrderSer;
import com.example.entity.ShopInfo;
import com.example.interfacese.RuntDialogTipOnclickListener;
import com.example.tool.RuntFeatureFunction;
import com.example.tool.RuntHTTPApi;
import com.example.tool.RuntToolBitmap;
import com.example.tool.SharedPreferencesUtil;
import com.example.utils.AUtils;
import com.example.utils.GzwUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.v2.ui.WebActivity;
import com.v2.utils.ToastSet;
import com.v2.utils.Util;
import com.valteren.mystore.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zbar.MipcaActivityCapture;

/**
 * 店铺信息类 修改店铺信息
 */
public class RuntStoreDetailActivity extends BaseActivity {
	/**
	 * Form field names sent to the update endpoint. ACCEPT_ASSURE, "2", is the value that means
	 * "on" for both the assure flag and the pay_realmoney flag.
	 */
	private static final String KEY_SHOP_ASSURE = "data[assure]";
	private static final String KEY_SHOP_PAY = "data[pay_realmoney]";
	private static final String ACCEPT_ASSURE = "2";
	private static final String KEY_SHOP_PHONE = "data[shop_service_phone]";
	private static final String KEY_SHOP_NOTICE = "data[inform]";
	private static final String KEY_SHOP_NAME = "data[shop_nickname]";
	private ImageView storeImg;
	private ImageView bg;
	private EditText nameEdit;
	private EditText noticeEdit;
	private EditText phoneEdit;
	private Bitmap mBitmap;
	/**
	 * Where a background crop is written, set in startPhotoZoom. It is read back in
	 * onActivityResult when the crop returns no inline bitmap.
	 */
	Uri uritempFile;
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	private String head_url;
	private String bg_url;
	private ImageView imgSurety, imgPay;
	private TextView txtSurety;
	/**
	 * Tells which image the current pick and crop is for: true for the portrait, false for the
	 * background. onClick sets it before chooseCamera, and startPhotoZoom and onActivityResult
	 * read it later.
	 */
	private boolean isHeadImg = false;
	private LinearLayout lineQr, lineQrScan;
	private Button saveBtn;
	private Button viewBtn;
	private TextView tv;
	/**
	 * Temporary file names: the full camera shot, then the saved crops for the portrait and the
	 * background. The last two keys are the multipart field names for those crops.
	 */
	private static final String PHOTO_FILE_NAME = "PHOTOIMAGE_ANSWER.jpg";
	private static final String TEMP_FILE_NAME = "header.jpg";
	private static final String TEMP_BACK_FILE_NAME = "back.jpg";
	private static final String KEY_SHOP_HEAD_IMG = "protrait";
	private static final String KEY_SHOP_BACK_IMG = "bg_img";
	private BitmapUtils bitmapUtils;
	private ShopInfo shopInfo;
	private MyTask mTask;
	private ImageView shareSina, shareWeichat, shareWeichatLoop, shareQQ;
	private MapOrderSer myMap;
	private ProgressBar mPgBar;
	private TextView mTvProgress;
	/**
	 * Request codes matched in onActivityResult; 101, 1002 and 124 are also used there as
	 * literals.
	 */
	private static final int CAMERA_REQUEST = 2;
	private static final int PHOTO_CLIP = 3;
	private static final int PHOTO_REQUEST = 1;
	private static final int SCAN = 123456;
	private String mImageHeadUrl;
	private String mImageBackUrl;
	/**
	 * Local paths of cropped images waiting to be uploaded. Null or empty means that image is
	 * unchanged. updateInfo attaches them and the SET_INFO handler clears them.
	 */
	private String mImageFilePath;
	private String mImageBackFilePath;
	private View mParent;
	/**
	 * Message codes for mHandler; only SETBTIMAP and SET_INFO are handled there.
	 */
	private final int SETBTIMAP = 110;
	private final int SET_INFO = 111;
	private final int SAVED_INFO = 112;
	private final int SET_ASSURE = 113;
	private final int RESULT_TOP_BACK = 201;
	private LinearLayout linSurety, linFreight, linUserFeedback,
			linChangePsd, linLoginOut;

	/**
	 * Runs on the main thread, so the network callbacks and the save thread hand their results
	 * here before views are touched.
	 */
	Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SETBTIMAP:
				Bitmap bitmap = (Bitmap) msg.obj;
				storeImg.setImageBitmap(bitmap);
				break;
			case SET_INFO:
				hideProgressDialog();
				// Clears the pending image paths so checkInfoChanged no longer reports them. A
				// later save then also skips re-uploading the same files.
				mImageBackFilePath = null;
				mImageFilePath = null;
				if (msg.obj != null) {
					// Only updateInfo attaches a text ("保存成功"); the load path sends SET_INFO with
					// no obj, so no toast is shown after the first load.
					if (msg.obj instanceof String) {
						ToastSet.showText(RuntStoreDetailActivity.this,
								(String) msg.obj);
					}
				}
				// init stages the image URLs in editor, so the commit must come after it.
				init();
				editor.commit();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The content view stays invisible, set in initComponent, until the first successful load
	 * makes it visible.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shop_info);
		myMap = new MapOrderSer();
		initComponent();
		bitmapUtils = new BitmapUtils(this);
		showProgressDialog(getResources().getString(R.string.loading_data));
		getShopInfo();
	}

	@SuppressLint("NewApi")
	public void init() {
		tv.setText(shopInfo.getShop_name());
		nameEdit.setText(shopInfo.getShop_name());
		phoneEdit.setText(shopInfo.getShop_service_phone());
		noticeEdit.setText(shopInfo.getInform());

		if (shopInfo.getPortrait_img() != null) {

			// The image URL is the fixed host plus the server's url, filename and ext pieces
			// concatenated with no separator. The pieces must already contain their slashes and
			// dot.
			head_url = "http://api.mystore.example/"
					+ shopInfo.getPortrait_img().getUrl()
					+ shopInfo.getPortrait_img().getFilename()
					+ shopInfo.getPortrait_img().getExt();

		}
		storeImg.setBackgroundDrawable(null);
		bitmapUtils.display(storeImg, head_url);
		// headImg keeps the last portrait URL; the share buttons pass it as the share image.
		headImg = head_url;
		this.editor.putString("portrait_img", head_url);
		// A filename containing "default_bg" means the server has no custom background, so the
		// layout's own background is kept.
		if (shopInfo.getBg_img() != null
				&& shopInfo.getBg_img().getFilename() != null
				&& shopInfo.getBg_img().getFilename().indexOf("default_bg") == -1) {
			bg.setBackgroundDrawable(null);
			bg_url = "http://api.mystore.example/"
					+ shopInfo.getBg_img().getUrl()
					+ shopInfo.getBg_img().getFilename()
					+ shopInfo.getBg_img().getExt();
			bitmapUtils.display(bg, bg_url);
			backImg = bg_url;
			this.editor.putString("bg_img", bg_url);

		}

		// Once assurance is on ("2"), the switch is shown on and disabled so it cannot be sent
		// again. The state is also written through SharedPreferencesUtil, where onResume and the
		// SET_ASSURE result read it.
		if(shopInfo.getAssure().equals(ACCEPT_ASSURE)){
			txtSurety.setText(getResources().getString(R.string.danbao_stred));
			imgSurety.setBackground(getResources().getDrawable(R.drawable.turn_on));
			SharedPreferencesUtil.writeState(ACCEPT_ASSURE,mContext);
			imgSurety.clearFocus();
			imgSurety.setFocusable(false);
			imgSurety.setEnabled(false);
		}

		// The payment switch reflects the server value: "2" shows on, anything else shows off.
		if (shopInfo.getPay_realmoney().equals(ACCEPT_ASSURE)){
			imgPay.setBackground(getResources().getDrawable(R.drawable.turn_on));
		}else{
			imgPay.setBackground(getResources().getDrawable(R.drawable.turn_off));
		}



	}

	@Override
	protected void initComponent() {

		// The editor from "shared" preferences is reused by init; changes are only written when
		// the SET_INFO handler calls commit.
		preferences = getSharedPreferences("shared", Activity.MODE_PRIVATE);
		editor = preferences.edit();

		mParent = findViewById(R.id.scroll);
		// Hidden until getShopInfo succeeds, so blank fields are never shown as real data.
		mParent.setVisibility(View.INVISIBLE);

		nameEdit = (EditText) findViewById(R.id.store_name_edit);// 店铺名称
		noticeEdit = (EditText) findViewById(R.id.store_notice_edit);// 店铺公告
		phoneEdit = (EditText) findViewById(R.id.store_phone_edit);// 店铺电话

		bg = (ImageView) findViewById(R.id.bg);
		storeImg = (ImageView) findViewById(R.id.top_image);
		shareSina = (ImageView) findViewById(R.id.share_sina_image);
		shareWeichat = (ImageView) findViewById(R.id.share_weichat_image);
		shareWeichatLoop = (ImageView) findViewById(R.id.share_weichatloop_image);
		shareQQ = (ImageView) findViewById(R.id.share_qq_image);
		saveBtn = (Button) findViewById(R.id.btn_save);
		lineQr = (LinearLayout) findViewById(R.id.line_store_qr_code);
		lineQrScan = (LinearLayout) findViewById(R.id.line_store_qr_scan);
		imgSurety = (ImageView) findViewById(R.id.img_surety);
		imgPay = (ImageView) findViewById(R.id.img_pay_type);
		linSurety = (LinearLayout) findViewById(R.id.lin_surety);
		txtSurety = (TextView) findViewById(R.id.txt_surety);
		linFreight = (LinearLayout) findViewById(R.id.lin_freight);
		tv = (TextView) findViewById(R.id.tv);
		linUserFeedback = (LinearLayout) findViewById(R.id.lin_user_feedback);
		linChangePsd = (LinearLayout) findViewById(R.id.lin_change_psd);
		linLoginOut = (LinearLayout) findViewById(R.id.lin_loginout);
		// The activity itself handles every click; onClick dispatches on the view id.
		linSurety.setOnClickListener(this);
		imgSurety.setOnClickListener(this);
		linFreight.setOnClickListener(this);
		nameEdit.setOnClickListener(this);
		noticeEdit.setOnClickListener(this);
		phoneEdit.setOnClickListener(this);
		lineQrScan.setOnClickListener(this);
		bg.setOnClickListener(this);
		storeImg.setOnClickListener(this);
		shareSina.setOnClickListener(this);
		shareQQ.setOnClickListener(this);
		shareWeichat.setOnClickListener(this);
		shareWeichatLoop.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		lineQr.setOnClickListener(this);
		imgPay.setOnClickListener(this);
		linChangePsd.setOnClickListener(this);
		linUserFeedback.setOnClickListener(this);
		linLoginOut.setOnClickListener(this);
		// setTitleBar comes from BaseActivity; the title bar's left button is handled as
		// R.id.left_btn in onClick.
		setTitleBar(100);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 首先拿到View 的焦点控件，然后判断是否需要隐藏键盘
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = this.getCurrentFocus();// 获得当前的控件
			// 调用方法判断是否需要隐藏键盘
			if (Util.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 隐藏输入法
				}
				v.clearFocus(); // 失去焦点
			}
		}
		// The event is always passed on, so hiding the keyboard never swallows the tap.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 获取店铺信息
	 */
	public void getShopInfo() {
		// The request carries submit=1, the session token and the user id; token and uid are
		// inherited from BaseActivity.
		Map<String, String> params = new HashMap<String, String>();
		params.put("submit", "1");
		params.put("token", token);
		params.put("id", uid);
		AUtils.post(
				"https://api.mystore.example/weshop/index.php?g=AppInterface&m=Shop&a=getShopInfo",
				params, new AUtils.Callback() {

					@Override
					public void response(String url, byte[] bytes) {
						try {
							String json = new String(bytes, "utf-8");
							JSONObject obj = new JSONObject(
									json);
							// "1" is success: the data object is mapped to ShopInfo with Gson and
							// the view fill is handed to mHandler.
							if (obj.getString("result").equals("1")) {
								shopInfo = new ShopInfo();
								Gson gson = new Gson();
								shopInfo = gson.fromJson(
										obj.getJSONObject("data").toString(),
										ShopInfo.class);
								Message mes = new Message();
								mes.what = SET_INFO;
								mHandler.sendMessage(mes);
								// This runs in the response callback, before the handler has
								// filled the fields.
								mParent.setVisibility(View.VISIBLE);
							}else if (obj.getString("result").equals(String.valueOf(-1))) {
								// "-1" goes to the base handler as 0x111178 and returns early, so
								// hideProgressDialog below is skipped on this path.
								mBaseHandler.sendEmptyMessage(0x111178);
								return;
							} else if (obj != null && obj.get("result") != null) {
								Message mes = new Message();
								mes.what = 0x11113;
								mes.obj = obj.get("msg").toString();
								mBaseHandler.sendMessage(mes);
							} else {
								Message mes = new Message();
								mes.what = 0x11113;
								mes.obj = getResources().getString(
										R.string.network_error);
								mBaseHandler.sendMessage(mes);
								Log.i("handleResult", "mBaseHandler msg sended");
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The connectivity check runs after every reply, successful or not, and
						// only adds a toast.
						if (!Util.isNetworkConnect(RuntStoreDetailActivity.this)) {
							ToastSet.showText(RuntStoreDetailActivity.this,
									"网络不可用,请连接网络！");
						}
						hideProgressDialog();
					}

					@Override
					public boolean isCanncel(String url) {
						if (!Util.isNetworkConnect(RuntStoreDetailActivity.this)) {
							ToastSet.showText(RuntStoreDetailActivity.this,
									"网络不可用,请连接网络！");
						}
						hideProgressDialog();
						return false;
					}
				});
	}

	@Override
	public void onClick(View v) {

		// Edit fields are made focusable on demand; focus is dropped again by dispatchTouchEvent
		// when the user taps elsewhere.
		if (v instanceof EditText) {
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			v.requestFocus();
			v.requestFocusFromTouch();
		} else {
			switch (v.getId()) {
			case R.id.bg:// 更换背景
				// The flag must be set before chooseCamera, because the crop settings and the
				// result handling both read it later.
				isHeadImg = false;
				chooseCamera();
				break;
			case R.id.top_image:// 更换头像
				isHeadImg = true;
				chooseCamera();
				break;
			case R.id.share_weichat_image:
				if (shopInfo != null) {
					share(shopInfo.getShop_name(), shopInfo.getInform(),
							shopInfo.getShop_url(), headImg, SHARE_MEDIA.WEIXIN);
				}

				break;
			case R.id.share_weichatloop_image:
				if (shopInfo != null) {
					share(shopInfo.getShop_name(), shopInfo.getInform(),
							shopInfo.getShop_url(), headImg,
							SHARE_MEDIA.WEIXIN_CIRCLE);
				}

				break;
			case R.id.share_qq_image:

				if (shopInfo != null) {
					share(shopInfo.getShop_name(), shopInfo.getInform(),
							shopInfo.getShop_url(), headImg, SHARE_MEDIA.QQ);
				}
				break;
			case R.id.line_store_qr_code:
				// Needs a loaded shopInfo. The dialog gets the QR code URL, the shop URL and the
				// name as currently typed, not the saved name.
				RuntViewQRDialog vq = new RuntViewQRDialog(
						RuntStoreDetailActivity.this, R.style.DialogTheme,
						this.mImageLoader, this.shopInfo.getQrcode_url(),
						this.shopInfo.getShop_url(), nameEdit.getText()
								.toString());
				vq.show();
				break;
			case R.id.line_store_qr_scan:
				Intent intent1 = new Intent();
				intent1.setClass(mContext, MipcaActivityCapture.class);
				intent1.putExtra("title", "扫一扫");
				startActivity(intent1);
				break;
			// Toggles the payment flag on the server: current "2" sends "1", anything else sends
			// "2". The switch image changes only after the reply reloads shopInfo.
			case R.id.img_pay_type:
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				params.put("id", uid);
				if(shopInfo == null){
					Toast.makeText(mContext, getResources().getString(R.string.network_dosnt_on),Toast.LENGTH_SHORT).show();
					return;
				}

				if (shopInfo.getPay_realmoney().equals(ACCEPT_ASSURE)){
					params.put(KEY_SHOP_PAY, "1");
					showProgressDialog(getResources().getString(R.string.saving_info));
					updateInfo(params);
				}else{
					params.put(KEY_SHOP_PAY, "2");
					showProgressDialog(getResources().getString(R.string.saving_info));
					updateInfo(params);
				}

				break;
			// The agreement screen needs a saved name and phone. They are passed in a serializable
			// MapOrderSer together with flag, which is true when assurance is already on.
			case R.id.lin_surety:// 进入担保交易协议界面
				if (shopInfo != null
						&& !TextUtils.isEmpty(shopInfo.getShop_name())
						&& !TextUtils.isEmpty(shopInfo.getShop_service_phone())) {
					Map<String, String> params1 = new HashMap<>();
					params1.put(KEY_SHOP_NAME, shopInfo.getShop_name());
					if (shopInfo.getInform() != null) {
						params1.put(KEY_SHOP_NOTICE, shopInfo.getInform());
					} else {
						params1.put(KEY_SHOP_NOTICE, "");
					}
					params1.put(KEY_SHOP_PHONE, shopInfo.getShop_service_phone());
					Intent intentAgree = new Intent(mContext,
							RuntAgreementAcitivity.class);
					intentAgree.putExtra("title", "担保交易协议");
					myMap.setMap(params1);
					Bundle bundle = new Bundle();
					bundle.putSerializable("params", myMap);
					intentAgree.putExtras(bundle);
					if(shopInfo.getAssure().equals(ACCEPT_ASSURE)){
						intentAgree.putExtra("flag",true);
					}else{
						intentAgree.putExtra("flag",false );
					}
					// The reply comes back as SET_ASSURE, where the assurance state is re-read
					// from SharedPreferencesUtil.
					startActivityForResult(intentAgree,SET_ASSURE);
				} else {
					Toast.makeText(mContext, "请先完善店铺信息!", Toast.LENGTH_LONG)
							.show();
					return;
				}
				break;
			case R.id.img_surety:
				if(shopInfo == null){
					Toast.makeText(mContext, getResources().getString(R.string.network_dosnt_on),Toast.LENGTH_SHORT).show();
					return;
				}
				// Turning assurance on also re-sends the name, notice and phone from the fields.
				// If validation fails, control_params is null and updateInfo only closes the
				// progress dialog.
				Map<String, String> control_params = getControlText();
				if (control_params != null) {
					control_params.put(KEY_SHOP_ASSURE, ACCEPT_ASSURE);
				}
				showProgressDialog(getResources()
						.getString(R.string.saving_info));
				updateInfo(control_params);
				break;
			case R.id.lin_freight:
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("Web_url",
						"https://api.mystore.example/weshop/index.php?s=/Shop/ShopDeliverTemp/add_mobile");
				intent.putExtra("title", "运费设置");
				startActivity(intent);
				break;
			case R.id.lin_user_feedback:
				Intent intentFeedback = new Intent(this, GzwFeedbackActivity.class);
				intentFeedback.putExtra("title", "用户反馈");
				startActivity(intentFeedback);
				break;
			case R.id.lin_change_psd:
				Intent intent2 = new Intent(this, ChangePasswordActivity.class);
				intent2.putExtra("title", "修改密码");
				intent2.putExtra("tag", 2);
				startActivity(intent2);
				break;
			case R.id.lin_loginout:
				GzwExitDialog dialog = new GzwExitDialog(this,
						R.style.gzwDialogTheme);
				dialog.show();
				break;
			case R.id.btn_save:
				// Saving asks for confirmation first; DialogClick.okClick validates and uploads.
				showTipDialog("提示", "确定保存店铺信息", new DialogClick(
						reNameDialog));
				break;
			case R.id.left_btn:
				// The title bar's back button goes through the same unsaved-changes check as the
				// hardware back key.
				excuedSaveChangeInfo();
				break;
			}
		}
	}

	/**
	 * Validates the three fields and builds the update parameters, or returns null after a toast
	 * when a required value is bad. Null is returned for: no shopInfo and no new portrait, an
	 * empty name, or a phone that GzwUtils.isMobileNum rejects.
	 */
	private Map<String, String> getControlText() {
		Map<String, String> params = new HashMap<String, String>();
		String name = nameEdit.getText().toString().trim();
		String notice = noticeEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		if (mImageFilePath == null) {
			if(shopInfo == null){
				Toast.makeText(mContext,
						getResources().getString(R.string.select_head_img_str),
						Toast.LENGTH_SHORT).show();
				return null;
			}
		}
		if (name == null || name.equals("")) {
			Toast.makeText(mContext,
					getResources().getString(R.string.input_store_name_str),
					Toast.LENGTH_SHORT).show();
			return null;
		} else {
			// A name longer than 23 characters or a notice longer than 30 only shows a toast and
			// leaves that key out; the rest of the map is still returned.
			if (name.length() > 23) {
				Toast.makeText(mContext, "店铺名称不能超过23个字", Toast.LENGTH_LONG)
						.show();
			} else {
				params.put(KEY_SHOP_NAME, name);
			}
		}
		if (notice == null) {
			params.put(KEY_SHOP_NOTICE, "");
		} else if (notice.length() > 30) {
			Toast.makeText(mContext, "店铺公告不能超过30个字", Toast.LENGTH_LONG).show();
		} else {
			params.put(KEY_SHOP_NOTICE, notice);
		}
		if (phone == null || phone.equals("") || !GzwUtils.isMobileNum(phone)) {
			Toast.makeText(
					mContext,
					getResources().getString(R.string.input_store_phone_str),
					Toast.LENGTH_SHORT).show();
			return null;
		} else {
			params.put(KEY_SHOP_PHONE, phone);
			// token and id are added last, so any null return never carries them.
			params.put("token", token);
			params.put("id", uid);
		}
		return params;
	}

	/**
	 * 保存店铺修改信息
	 */
	private void updateInfo(final Map<String, String> params) {
		if (params != null) {
			new Thread() {

				@Override
				public void run() {
					// Copied into an Object map so File values can sit beside the text fields in
					// the same multipart request.
					Map<String, Object> mapParams = new HashMap<String, Object>();
					for (String key : params.keySet()) {
						mapParams.put(key, params.get(key));
					}
					// Each pending crop is attached as a file under "bg_img" or "protrait"; an
					// unchanged image sends no field.
					if (mImageBackFilePath != null
							&& !mImageBackFilePath.equals("")) {
						Log.i("doInBackground", "mImageBackFilePath:"
								+ mImageBackFilePath);
						File file = new File(mImageBackFilePath);
						mapParams.put(KEY_SHOP_BACK_IMG, file);
					}
					if (mImageFilePath != null && !mImageFilePath.equals("")) {
						Log.i("doInBackground", "mImageFilePath:"
								+ mImageFilePath);
						File file = new File(mImageFilePath);
						mapParams.put(KEY_SHOP_HEAD_IMG, file);
					}
					String json = RuntHTTPApi
							.testJson(
									"g=AppInterface&m=Shop&a=updateShopInfo",
									mapParams);
					JSONObject obj;
					try {
						obj = new JSONObject(json);
						Message mes = new Message();
						if (obj != null) {
							// On "1" the reply's data replaces shopInfo, and SET_INFO with "保存成功"
							// makes mHandler refill the views and commit the preferences.
							if (obj.getString("result").equals("1")) {
								shopInfo = new ShopInfo();
								Gson gson = new Gson();
								shopInfo = gson.fromJson(
										obj.getJSONObject("data").toString(),
										ShopInfo.class);
								Message mass = new Message();
								mass.what = SET_INFO;
								mass.obj = "保存成功";
								mImageBackFilePath = null;
								mImageFilePath = null;
								mHandler.sendMessage(mass);
							} else if (obj.getString("result").equals(String.valueOf(-1))) {
								// "-1" is reported as 0x111178 and the thread returns, so neither
								// message below is sent.
								mBaseHandler.sendEmptyMessage(0x111178);
								return;
							} else {
								try {
									mes.obj = obj.getString("msg").toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							mes.obj = getResources().getString(
									R.string.network_error);
						}
						// mes keeps what 0 and is sent on success as well as failure; obj carries
						// the server's msg only when the result is not "1".
						mBaseHandler.sendMessage(mes);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sent after every reply except "-1", including when parsing threw.
					mBaseHandler.sendEmptyMessage(0x11113);
				}
			}.start();
		} else {
			hideProgressDialog();
		}
	}

	/**
	 * 修改相册或照相
	 */
	private void chooseCamera() {
		// Shows the options from R.array.camer_item; impOnAlert maps index 0 to the gallery and
		// index 1 to the camera.
		RuntMMAlert.showAlert(RuntStoreDetailActivity.this, "",
				mContext.getResources().getStringArray(R.array.camer_item),
				null, new impOnAlert());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the unsaved-changes check. false is returned for every key without
		// calling super, so leaving the screen depends on that check calling finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			excuedSaveChangeInfo();
		}
		return false;
	}

	/**
	 * With changes, a dialog asks whether to discard them and FinishClick closes the screen;
	 * without changes the screen closes at once.
	 */
	public void excuedSaveChangeInfo() {
		if (checkInfoChanged()) {
			showTipDialog("部分信息已经更改", "是否放弃保存更改的信息？", new FinishClick(
					reNameDialog));
		} else {
			finish();
		}
	}

	/*
	 * 判断信息是否修改
	 */
	private boolean checkInfoChanged() {
		// Reports false while shopInfo is still null, so back exits at once before the first load.
		boolean flag = false;
		if (shopInfo == null) {
			return flag;
		}

		if (mImageBackFilePath != null && !mImageBackFilePath.equals("")) {
			Log.i("Runt", "mImageBackFilePath:" + mImageBackFilePath);
			flag = true;
		}
		if (mImageFilePath != null && !mImageFilePath.equals("")) {
			Log.i("Runt", "mImageFilePath:" + mImageFilePath);
			flag = true;
		}
		// Fields are compared after trimming, and an empty field counts as unchanged. For example
		// "My Shop " against the saved "My Shop" is not a change, and clearing the phone field is
		// not either.
		String name = nameEdit.getText().toString().trim();
		String notice = noticeEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		if (name.length() > 0)
			if (!name.equals(shopInfo.getShop_name())) {
				flag = true;
			}

		if (notice.length() > 0)
			if (!notice.equals(shopInfo.getInform())) {
				flag = true;
			}

		if (phone.length() > 0)
			if (!phone.equals(shopInfo.getShop_service_phone())) {
				flag = true;
			}

		return flag;
	}

	/**
	 * Uploads one file as multipart/form-data and shows progress in mPgBar and mTvProgress.
	 * params[0] is the local path and params[1] the URL. onPreExecute, onProgressUpdate and
	 * onPostExecute run on the main thread.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String filePath = params[0];
			String uploadUrl = params[1];
			String end = "\r\n";
			String twoHyphens = "--";
			try {
				String boundary = "******";
				URL url = new URL(uploadUrl);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setConnectTimeout(6 * 1000);
				httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
				httpURLConnection.setRequestProperty("Charset", "UTF-8");
				httpURLConnection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);
				DataOutputStream dos = new DataOutputStream(
						httpURLConnection.getOutputStream());
				// Request body: boundary line, one part named "file" with the path's last segment
				// as filename, a blank line, the raw bytes, then the closing boundary.
				dos.writeBytes(twoHyphens + boundary + end);
				dos.writeBytes("Content-Disposition: form-data; "
						+ "name=\"file\"; filename=\""
						+ filePath.substring(filePath.lastIndexOf("/") + 1)
						+ "\"" + end);
				dos.writeBytes(end);
				FileInputStream fis = new FileInputStream(filePath);
				// available() is used as the file size for the percentage.
				long total = fis.available();
				String totalstr = String.valueOf(total);
				Log.i("文件大小", totalstr);
				byte[] buffer = new byte[1024 * 8];
				int count = 0;
				int length = 0;
				// 读取文件
				while ((count = fis.read(buffer)) != -1) {
					dos.write(buffer, 0, count);
					length += count;
					// Percent of bytes written so far. For a 16384-byte file, the first 8192-byte
					// chunk gives 50 and the second gives 100.
					publishProgress((int) ((length / (float) total) * 100));
					// A 50 ms pause after each 8 KB chunk slows the write so progress updates stay
					// visible.
					Thread.sleep(50);
				}
				fis.close();
				dos.writeBytes(end);
				dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
				dos.flush();
				InputStream is = httpURLConnection.getInputStream();
				InputStreamReader isr = new InputStreamReader(is, "utf-8");
				BufferedReader br = new BufferedReader(isr);
				// Only the first line of the reply is read, and it is only logged; the returned
				// text does not depend on it.
				String result = br.readLine();
				dos.close();
				is.close();
				Log.i("result", result);
				return "上传成功";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "上传失败";
		}

		@Override
		protected void onPostExecute(String result) {
			mTvProgress.setText(result);
		}

		@Override
		protected void onPreExecute() {
			mTvProgress.setText("loading...");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mPgBar.setProgress(values[0]);
			mTvProgress.setText("loading..." + values[0] + "%");
		}
	}

	/**
	 * 点击保存
	 */
	class DialogClick extends RuntDialogTipOnclickListener {

		public DialogClick(Dialog dialog) {
			super(dialog);
		}

		@Override
		public void okClick() {
			Log.i("DialogTipOnclick", "DialogClick ok  click");
			Map<String, String> params = getControlText();
			if (params != null) {
				showProgressDialog(getResources().getString(
						R.string.saving_info));
				updateInfo(params);
			}
		}
	}

	/**
	 * 返回
	 */
	class FinishClick extends RuntDialogTipOnclickListener {
		public FinishClick(Dialog dialog) {
			super(dialog);
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
		}

		@Override
		public void okClick() {
			Log.i("DialogTipOnclick", "FinishClick ok  click");
			RuntStoreDetailActivity.this.finish();
		}
	}

	class impOnAlert implements RuntMMAlert.OnAlertSelectId {

		/**
		 * whichButton is the chosen row index from chooseCamera's list; other indexes do nothing.
		 */
		public void onClick(int whichButton) {
			Log.i("Runt", "选择0");
			switch (whichButton) {
			case 0:
				Log.i("Runt", "选择0");
				getPicFromPhoto();
				break;
			case 1:
				Log.i("Runt", "选择01");
				getPicFromCamera();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("METHOD", String.format("requestCode%s resultCode%s data%s ",
				requestCode, resultCode, data));
		switch (requestCode) {
		// A picked gallery image goes straight to the crop step.
		case PHOTO_REQUEST:
			if (data != null)
				startPhotoZoom(data.getData());
			break;
		// 切换店铺头像背景
		case PHOTO_CLIP:
			if (data != null) { // 读取相册缩放图片
				Bundle extras = data.getExtras();
				if (extras != null) {
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap = null;
					}
					// A square portrait crop returns its bitmap in the "data" extra. A background
					// crop is written to uritempFile instead, so it is decoded from there when the
					// extra is missing.
					mBitmap = extras.getParcelable("data");
					if (mBitmap == null) {
						try {
							mBitmap = BitmapFactory
									.decodeStream(getContentResolver()
											.openInputStream(uritempFile));
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
					}

					// The portrait is shown with rounded corners; the background is shown as
					// cropped.
					if (isHeadImg) {
						storeImg.setImageBitmap(RuntToolBitmap
								.toRoundCorner(mBitmap));
					} else {
						bg.setImageBitmap(mBitmap);
					}

					File file;
					if (isHeadImg) {
						file = new File(Environment
								.getExternalStorageDirectory()
								+ "/Research/" + TEMP_FILE_NAME);
					} else {
						file = new File(Environment
								.getExternalStorageDirectory()
								+ "/Research/" + TEMP_BACK_FILE_NAME);
					}
					// The old temp crop is deleted so saveTempBitmap writes fresh. The path it
					// returns marks the image as pending for updateInfo and checkInfoChanged.
					if (file != null && file.exists()) {
						file.delete();
					}
					if (isHeadImg) {
						mImageFilePath = RuntFeatureFunction.saveTempBitmap(
								mBitmap, TEMP_FILE_NAME);
					} else {
						mImageBackFilePath = RuntFeatureFunction.saveTempBitmap(
								mBitmap, TEMP_BACK_FILE_NAME);
					}
				}
			}
			break;
		case CAMERA_REQUEST:
			// 调用照相
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The camera writes its full shot to PHOTO_FILE_NAME at the storage root (see
				// getPicFromCamera); it is cropped only if that file exists.
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/" + PHOTO_FILE_NAME);
				if (file.exists()) {
					Uri uri = Uri.fromFile(file);
					startPhotoZoom(uri);
				}
				break;
			default:
				break;
			}
			break;
		case 101:
			if (resultCode == Activity.RESULT_OK) {
				doChoose(true, data);
			}
			break;
		case 1002:
			if (resultCode == Activity.RESULT_OK) {
				doChoose(false, data);
			}
			break;
			// The assurance state comes back through SharedPreferencesUtil, not through the result
			// intent, and it is read whatever the result code.
			case SET_ASSURE:
				shopInfo.setAssure(SharedPreferencesUtil.readState(mContext));
				break;
		// 裁剪完成后显示并保存图片
		case 124:
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data != null ? data.getExtras() : new Bundle();
				if (extras != null) {
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap = null;
					}
					mBitmap = extras.getParcelable("data");
					if (mBitmap == null) {
						try {
							mBitmap = BitmapFactory
									.decodeStream(getContentResolver()
											.openInputStream(uritempFile));
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
					}

					if (isHeadImg) {
						storeImg.setImageBitmap(RuntToolBitmap
								.toRoundCorner(mBitmap));
					} else {
						bg.setImageBitmap(mBitmap);
					}

					File file;
					if (isHeadImg) {
						file = new File(Environment
								.getExternalStorageDirectory()
								+ "/Research/" + TEMP_FILE_NAME);
					} else {
						file = new File(Environment
								.getExternalStorageDirectory()
								+ "/Research/" + TEMP_BACK_FILE_NAME);
					}
					if (file != null && file.exists()) {
						file.delete();
					}
					if (isHeadImg) {
						mImageFilePath = RuntFeatureFunction.saveTempBitmap(
								mBitmap, TEMP_FILE_NAME);
					} else {
						mImageBackFilePath = RuntFeatureFunction.saveTempBitmap(
								mBitmap, TEMP_BACK_FILE_NAME);
					}
				}
			}
			break;
		}
	}

	/**
	 * Takes a photo into /Research/header.jpg, after making sure the folder exists; the result
	 * arrives as 1002.
	 */
	private void getImageFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if(RuntFeatureFunction
				.newFolder(Environment.getExternalStorageDirectory() + "/Research/")){
			File out = new File(Environment.getExternalStorageDirectory()+"/Research/",
					TEMP_FILE_NAME);
			Uri uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 1002);
		}

	}

	/**
	 * Opens any app that can supply an image; the result arrives as 101.
	 */
	private void getImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult(intent, 101);
	}

	/**
	 * A gallery result always carries the image URI. A camera result without an intent falls back
	 * to the fixed /Research/header.jpg file.
	 */
	private void doChoose(boolean isGallery, Intent data) {
		if (isGallery) {
			originalImage(data);
		} else {
			if (data != null) {
				originalImage(data);
			} else {

				String savePath = Environment.getExternalStorageDirectory()+ "/Research/" + TEMP_FILE_NAME;
				// The extension is taken from the first dot in the whole path, then checked with
				// RuntFeatureFunction.isPic before cropping.
				String extension = savePath.substring(
						savePath.indexOf("."), savePath.length());

				if (RuntFeatureFunction.isPic(extension)) {
					startPhotoZoom(Uri.fromFile(new File(savePath)));
				}
			}
		}
	}

	/**
	 * Turns a returned URI into a file path only to check its extension; cropping still receives
	 * the URI.
	 */
	private void originalImage(Intent data) {

		Uri uri = data.getData();

		// A URI with an authority is a content URI, so the file path is read from the MediaStore
		// DATA column. Otherwise the URI's own path is used.
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			Cursor cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			if (null == cursor) {
				return;
			}
			cursor.moveToFirst();

			String savePath = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			Log.d("may", "path=" + savePath);

			// The extension runs from the last dot, for example "/sdcard/DCIM/a.png" gives ".png";
			// only pictures that isPic accepts go on to cropping.
			String extension = savePath.substring(
					savePath.lastIndexOf("."), savePath.length());

			if (RuntFeatureFunction.isPic(extension)) {
				startPhotoZoom(data.getData());
			}
		} else {

			Log.d("may", "path=" + uri.getPath());

			String savePath = uri.getPath();

			String extension = savePath.substring(
					savePath.lastIndexOf("."), savePath.length());

			if (RuntFeatureFunction.isPic(extension)) {
				startPhotoZoom(uri);
			}
		}
	}
	
	public void startPhotoZoom(Uri uri) {
		// Starts the system crop screen; the result comes back as request 124.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// The portrait is cropped to a 1:1, 180x180 image returned inline.
		if (isHeadImg) {// 头像图片处理
			// aspectX 和 aspect Y是宽高比例系数
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 180);
			intent.putExtra("outputY", 180);
			intent.putExtra("return-data", true);
		} else {// 背景图片处理
			// The background crop takes its aspect ratio from the view, in whole numbers. A
			// 720x300 view gives 2:1 with 360x150 output. A 300x720 view gives width ratio 0, so
			// it becomes 1:2 instead.
			int xWdith = bg.getWidth() / bg.getHeight();
			int xHeight = 1;
			if (xWdith == 0) {
				xWdith = 1;
				xHeight = bg.getHeight() / bg.getWidth();
			}
			intent.putExtra("aspectX", xWdith);
			intent.putExtra("aspectY", xHeight);
			intent.putExtra("outputX", bg.getWidth()/2);
			intent.putExtra("outputY",bg.getHeight()/2 );
			Log.i("Runt", "width:" + bg.getWidth() + " height:" + bg.getHeight()
					+ " xWidth:" + xWdith + " xHeight::" + xHeight);

			// 裁剪结果保存到指定路径
			uritempFile = Uri.parse("file:///"
					+ Environment.getExternalStorageDirectory().getPath()
					+ "/small.jpg");
			// The background crop is saved to small.jpg as JPEG, and onActivityResult reads it
			// back through uritempFile.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
		}
		startActivityForResult(intent, 124);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the assurance label matches the state saved by
		// init or by the agreement screen.
		if (SharedPreferencesUtil.readState(mContext).equals(ACCEPT_ASSURE)){
			txtSurety.setText(getResources().getString(R.string.danbao_stred));
		}else{
			txtSurety.setText(getResources().getString(R.string.danbao_str));
		}

	}
	private void getPicFromPhoto() {
		// Picks from the shared image collection; the result arrives as PHOTO_REQUEST and is then
		// cropped.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, PHOTO_REQUEST);
	}

	private void getPicFromCamera() {
		// The full-size photo is written to PHOTO_FILE_NAME at the storage root, where the
		// CAMERA_REQUEST branch looks for it.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		startActivityForResult(intent, CAMERA_REQUEST);
	}
}
