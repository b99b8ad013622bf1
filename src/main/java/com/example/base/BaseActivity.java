/*
 * Base screen that gives subclasses a title bar, a reusable progress dialog, a two-button tip
 * dialog, a bottom share panel and a main-thread handler for results from worker threads. Network
 * code passes a response map to handleResult. On success it forwards the data to the caller's
 * handler; otherwise it sends mBaseHandler a message that closes the progress dialog and shows a
 * toast, or exits on an expired token. Subclasses must call super.onCreate before handleResult,
 * and call setTitleBar only after setContentView.
 */
package com.example.base;

import java.util.Map;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dialog.RuntCustomProgressDialog;
import com.example.interfacese.RuntDialogTipOnclickListener;
import com.example.tool.ImageLoader;
import com.example.utils.GzwUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.v2.utils.Util;
import com.valteren.mystore.R;

/**
 * @description 界面基类：标题栏、进度框、提示框、分享，以及工作线程发来的消息
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Static, so one value is shared by all screens; onCreate sets it as well as onResume.
	 */
	public static Context mContext;
	public static SharedPreferences preferences;
	public static String token;
	public static String loginName;
	public static String uid;
	public static String shop_url;
	public static String his_shop_root;
	public static String weshop_explain;

	public Handler mBaseHandler;
	protected ImageView right_set;
	protected ImageView two_btn;
	protected View searchBtn;
	protected Dialog reNameDialog;
	protected ImageLoader mImageLoader;
	protected String headImg;
	protected String backImg;
	private RuntCustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mImageLoader = new ImageLoader();
		// Made with no looper argument in onCreate, so it runs on the main thread, and
		// handleResult can be called from a worker thread while dialogs and toasts still run on
		// the UI thread.
		mBaseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0x11113:// 关闭进度框，有文字则提示
					hideProgressDialog();
					// Senders that only want the dialog closed leave obj as a non-String and get
					// no toast.
					if (msg.obj instanceof String) {
						Toast.makeText(BaseActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					}
					break;
				case 0x111178:// 令牌失效，退出登录
					hideProgressDialog();
					Util.exit(BaseActivity.this);
					break;
				}
			}
		};
	}

	// mContext is the screen on top: screens that come back on top make their dialogs and toasts with it
	@Override
	protected void onResume() {
		super.onResume();
		mContext = this;
	}

	/**
	 * 标题栏：标题取自 intent 的 "title"，左键返回；109 显示批量上下架，183 显示关闭
	 */
	protected void setTitleBar(int showRight) {
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		// Looks views up in the current layout, so it must run after setContentView; the left
		// button's click goes to onClick, which finishes the screen.
		findViewById(R.id.left_btn).setOnClickListener(this);
		searchBtn = findViewById(R.id.search_btn);
		// Any showRight other than 109 or 183 sets up neither right button.
		View right = null;
		if (showRight == 109) {
			right = findViewById(R.id.up_down_all_btn);
		} else if (showRight == 183) {
			right = findViewById(R.id.txt_close);
		}
		if (right != null) {
			right.setVisibility(View.VISIBLE);
			// Only left_btn is handled in this class's onClick, so a subclass handles the right
			// button by overriding onClick and calling super to keep the back button working.
			right.setOnClickListener(this);
		}
	}

	protected void initComponent() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}

	public String getToken() {
		return GzwUtils.getToken(this);
	}

	protected String getShopId() {
		// Reads the shop id from the private preferences file "shared", with an empty default when
		// the key is absent.
		return getSharedPreferences("shared", MODE_PRIVATE).getString("id", "");
	}

	public void showProgressDialog(String msg) {
		// One dialog is made per screen and reused; later calls only change its text.
		if (progressDialog == null) {
			progressDialog = new RuntCustomProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		// Android refuses windows for a finishing activity, so in that case the text is set but
		// the dialog is not shown.
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 成功时把 data 中 dataKey 的值交给 target 的 what 消息；令牌失效则退出；其余提示 msg 或网络错误
	 */
	@SuppressWarnings("unchecked")
	protected void handleResult(Map<String, Object> result, int what, String dataKey, Handler target) {
		// Every failure path reports through mBaseHandler, while success goes straight to target,
		// so on success the progress dialog stays up unless target's handler hides it.
		Message mes = mBaseHandler.obtainMessage(0x11113);
		if (result == null) {
			mes.obj = getResources().getString(R.string.network_error);
		} else if ("1".equals(String.valueOf(result.get("result")))) {
			Message ok = target.obtainMessage(what);
			// data must be a map; a dataKey it lacks gives a null obj.
			ok.obj = ((Map<String, Object>) result.get("data")).get(dataKey);
			target.sendMessage(ok);
			return;
		} else if ("-1".equals(String.valueOf(result.get("result")))) {
			// The same message is reused with a new what; this case exits instead of showing a
			// toast.
			mes.what = 0x111178;
		} else {
			mes.obj = String.valueOf(result.get("msg"));
		}
		mBaseHandler.sendMessage(mes);
	}

	protected void showTipDialog(String title, String message, RuntDialogTipOnclickListener l) {
		// Each call builds a new dialog and keeps it in reNameDialog in place of the earlier one.
		reNameDialog = new Dialog(this, R.style.MyDialogStyle);
		reNameDialog.setContentView(R.layout.tip_dialog);
		((TextView) reNameDialog.findViewById(R.id.tip_title)).setText(title);
		((TextView) reNameDialog.findViewById(R.id.tip_message)).setText(message);
		// The listener gets the dialog before the buttons are wired so it can dismiss it, and it
		// must tell button1 and button2 apart by the clicked view.
		l.setDialog(reNameDialog);
		reNameDialog.findViewById(android.R.id.button1).setOnClickListener(l);
		reNameDialog.findViewById(android.R.id.button2).setOnClickListener(l);
		reNameDialog.show();
	}

	protected void share(String title, String content, String targetUrl, String imgUrl, SHARE_MEDIA platform) {
		new ShareAction(this).setPlatform(platform).setCallback(umShareListener).withTitle(title)
				.withText(content).withMedia(new UMImage(this, imgUrl)).withTargetUrl(targetUrl).share();
	}

	/**
	 * 分享面板：把 p 的 "title"、"content"、"img" 和可选的 "url" 分享到所点的平台
	 */
	protected void showShareDialog(final Map<String, String> p) {
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.share_dialog_um);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		// rows and platforms are parallel arrays: the i-th row shares to the i-th platform, for
		// example weixinLayout to WEIXIN, so both must keep the same length and order.
		int[] rows = { R.id.qqLayout, R.id.qqSpaceLayout, R.id.weixinLayout, R.id.circleLayout };
		SHARE_MEDIA[] platforms = { SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE };
		for (int i = 0; i < rows.length; i++) {
			// Copied to a final local so that each listener keeps its own platform.
			final SHARE_MEDIA platform = platforms[i];
			dialog.findViewById(rows[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					share(p.get("title"), p.get("content"), p.get("url"), p.get("img"), platform);
				}
			});
		}
		dialog.findViewById(R.id.bottom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shared by every share call of this screen; it shows a toast with the platform and the
	 * outcome.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(BaseActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(BaseActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(BaseActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
}
