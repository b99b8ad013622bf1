/*
 * Shows a help page in an embedded WebView and keeps its own list of visited addresses, so that
 * the title-bar left button and the device Back key step back through that list. onCreate picks
 * the address, adds a scheme when needed and calls initCompent. initCompent configures the
 * WebView, records the first address in urlList and loads it. The inner WebViewClient intercepts
 * each followed link: it trims or extends urlList and loads the target itself, so urlList, not the
 * WebView's own history, is what lastUrl walks. A WebChromeClient mirrors load progress on the
 * progress bar, and load events post a message to the inherited mBaseHandler.
 */
package com.example.mystore;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.valteren.mystore.R;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {
	private String url;
	/**
	 * Addresses in visiting order, with the most recently loaded one last; lastUrl never shrinks
	 * it below one entry.
	 */
	private List<String> urlList = new ArrayList<String>();;
	private ProgressBar progressbar;
	private WebView browser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		url = shop_url;
		progressbar = (ProgressBar) this.findViewById(R.id.myProgressBar);
		// Only weshop_explain, a field this class does not declare, decides the address that gets
		// loaded.
		url = weshop_explain;//软件说明
		if (!url.toString().contains("http://") && !url.toString().contains("https://")) {
			url = "http://" + url.toString();
		}
		initCompent();
	}

	/**
	 * 初始化浏览器，主要用作加载显示本地和在线WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initCompent() {
		setTitleBar(183);
		browser = (WebView) findViewById(R.id.browser);
		// 设置可以支持缩放
		browser.setVerticalScrollbarOverlay(true);
		WebSettings set = browser.getSettings();
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);
		set.setBuiltInZoomControls(true);
		set.setSupportZoom(true);
		browser.setInitialScale(100);// 100是初始的比例，既网页默认是100%的，在scale不变的基础上进行缩放操作。
		browser.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

		// 设置可以使用javascript脚本
		browser.getSettings().setJavaScriptEnabled(true);
		// 设置显示方式
		browser.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		Log.i("Runt", "正在跳转页面" + url);
		// Seeds the history; with only this entry, going back closes the activity.
		urlList.add(url);
		Message msg = new Message();
		msg.what = 0x11112;
		msg.obj = mContext.getResources().getString(
				R.string.loading_data);
		browser.loadUrl(url);
		// From here on, followed links go through shouldOverrideUrlLoading below, which keeps
		// urlList in step.
		browser.setWebViewClient(new myWebViewClient());
		browser.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.i("onProgressChanged", "--newProgress:--" + newProgress);
				// At 100 the bar is hidden; any lower value shows it again if hidden, so a later
				// navigation brings it back.
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					if (View.GONE == progressbar.getVisibility()) {
						progressbar.setVisibility(View.VISIBLE);
					}
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		
		//禁止webView保存密码
		browser.getSettings().setSavePassword(false);
        // Scale and screen density are only logged; no setting depends on them.
        String Scale = String.valueOf(browser.getScale());
        Log.i("Runt", "--Scale:--" + Scale);
        
        Resources resource = getResources();  
        DisplayMetrics dm = resource.getDisplayMetrics();  
        int screenDensity = dm.densityDpi;  
        Log.i("Runt", "--screenDensity:--" + String.valueOf(screenDensity));
	}

	@Override
	public void onClick(View v) {
		// The left button steps back one recorded page, while the close text ends the activity
		// whatever the history holds.
		switch (v.getId()) {
		case R.id.left_btn:
			lastUrl();
			break;			
			
		case R.id.txt_close:
			finish();
			break;
		}
	};
	
	/**
	 * With [A, B, C] this loads B and leaves [A, B]; with a single entry it finishes the activity
	 * instead of loading anything.
	 */
	private void lastUrl() {
		if (urlList.size() > 1) {
			browser.loadUrl(urlList.get(urlList.size() - 2));
			urlList.remove(urlList.size() - 1);
		} else {
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back is acted on at key release, and returning true keeps the release from the default
		// handling, so Back walks urlList before closing.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			lastUrl();
			return true;
		}
		return super.dispatchKeyEvent(event);

	}

	private class myWebViewClient extends WebViewClient {
		/**
		 * 按键事件交给网页处理
		 */
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return false;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// The same empty message is posted for each resource, each finished page and each
			// error; its handling lives in the base class.
			mBaseHandler.sendEmptyMessage(0x11113);
			Log.i("WebView", "onLoadResource " + url);
		}

		public void onPageFinished(WebView view, String url) {
			mBaseHandler.sendEmptyMessage(0x11113);
			Log.i("WebView", "onPageFinished " + url);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("UrlLoading", "UrlLoading 正在跳转页面" + url);
			// Addresses containing baidu.com are neither recorded nor loaded, and returning true
			// below keeps the WebView on its current page.
			if (url.contains("baidu.com") == false) {
				boolean isIn = false;
				// If url is already recorded, every later entry that differs from it is dropped,
				// so [A, B, C] with B gives [A, B]; i-- offsets the shift after a removal so no
				// entry is skipped.
				for (int i = 0; i < urlList.size(); i++) {
					if (urlList.get(i).equals(url)) {
						isIn = true;
					} else {
						if (isIn) {
							urlList.remove(i);
							i--;
						}
					}
				}
				// A new address is appended: [A, B] with D gives [A, B, D].
				if (isIn==false) {
					urlList.add(url);
				}
				view.loadUrl(url);

			} else {
				WebBackForwardList mWebBackForwardList = view
						.copyBackForwardList();
				int oldIndex = mWebBackForwardList.getCurrentIndex();
				while (oldIndex > 0) {
					if (mWebBackForwardList
							.getItemAtIndex(oldIndex) == null) {
						oldIndex--;
					} else {
						break;
					}
				}
			}
			// Always true, so the WebView never navigates on its own; links are followed only
			// through the loadUrl call above.
			return true;

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mBaseHandler.sendEmptyMessage(0x11113);
			// Besides the handler message, a short toast tells the user that loading failed.
			Toast.makeText(mContext, "加载失败，请稍候再试", Toast.LENGTH_SHORT).show();
		}
	}

}
