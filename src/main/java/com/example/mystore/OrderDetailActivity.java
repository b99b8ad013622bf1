/*
 * Shows the web page named by the "url" intent extra in a JavaScript-enabled WebView and keeps its
 * own URL history in urlList. On creation it also writes "end" as the check-update state in shared
 * preferences. Link clicks go through myWebViewClient, which trims or extends urlList and loads
 * the target in place. The back control and the back key use lastUrl to step back through that
 * history or finish. The chrome client updates the progress bar and sends page titles through
 * mHandler to the title view. Resource loads, page finishes and errors each send message 0x11113
 * to mBaseHandler.
 */
package com.example.mystore;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.tool.SharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valteren.mystore.R;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private WebView browser; 
	private String url; 
	private Typeface iconfont;
	/**
	 * Private navigation history; the last entry is the page on screen, and lastUrl pops from the
	 * end.
	 */
	private List<String> urlList = new ArrayList<String>();
	@ViewInject(R.id.title_name)
	private TextView name;
	@ViewInject(R.id.back)
	private TextView back;
	private ProgressBar progressbar;
	
	/**
	 * what 1 writes msg.obj, the page title, into the title view.
	 */
	Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				name.setText(msg.obj.toString());
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first because the preference write, resource lookup and error toast below all use
		// mContext.
		mContext = this;
		setContentView(R.layout.runt_browser);
		ViewUtils.inject(this);
		SharedPreferencesUtil.writeCheckUpdateState("end", mContext);
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		back.setTypeface(iconfont);
		
		progressbar = (ProgressBar) findViewById(R.id.myProgressBar);
		// Callers must pass a "url" string extra, since the scheme check below dereferences it.
		url = getIntent().getStringExtra("url");
		if(url.toString().indexOf("http://")==-1 && url.toString().indexOf("https://")==-1){
			url="http://"+url.toString();
		}
		initCompent();
	}
	
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initCompent(){
		browser = (WebView) findViewById(R.id.browser);
		browser.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		browser.getSettings().setJavaScriptEnabled(true); 
		Log.i("Runt", "正在跳转页面"+url);
		// Seeds the history so a single remaining entry makes lastUrl finish the activity.
		urlList.add(url);
		final Message msg = new Message();
		msg.what = 0x11112;
		msg.obj  = mContext.getResources().getString(R.string.loading_data);
        browser.loadUrl(url);  
        browser.setWebViewClient(new myWebViewClient());
        browser.setWebChromeClient(new WebChromeClient(){
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		Log.i("onProgressChanged", "--newProgress:--"+newProgress);
        		// Progress 100 hides the bar. Lower values re-show it if hidden and update it, so
        		// every page load shows progress again.
        		if(newProgress == 100){
        			progressbar.setVisibility(View.GONE);
        		}else{
        			if(View.GONE == progressbar.getVisibility()){
        				progressbar.setVisibility(View.VISIBLE); 
        			}
        			progressbar.setProgress(newProgress); 
        			
        		}
        		super.onProgressChanged(view, newProgress);
        	}
        	
            // Each received title is posted as what 1 and shown in the title view by mHandler.
            public void onReceivedTitle(WebView view, String title) {
               super.onReceivedTitle(view, title);  
               Message msg = new Message();
               msg.what = 1;
               msg.obj = title;
               mHandler.sendMessage(msg);
			} 
        });
        browser.getSettings().setSavePassword(false);
        
        String Scale = String.valueOf(browser.getScale());
        Log.i("Runt", "--Scale:--"+Scale);
        int screenDensity = getResources().getDisplayMetrics().densityDpi;
        Log.i("Runt", "--screenDensity:--"+String.valueOf(screenDensity));
	}
	
    @OnClick(R.id.back_layout)
    public void back_layout(View view)
    {
    	lastUrl();
    }
    
    /**
     * 关闭页面
     */
    @OnClick(R.id.close)
    public void close(View view)
    {
    	finish();
    }
    
	private class myWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return false;
		}
		
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			mBaseHandler.sendEmptyMessage(0x11113);
            Log.i("WebView", "onLoadResource " + url);
            
        }
		
		@Override
		public void onPageFinished(WebView view, String url) {
			mBaseHandler.sendEmptyMessage(0x11113);
			Log.i("WebView", "onPageFinished " + url);
		}
			        
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	Log.i("UrlLoading", "UrlLoading 正在跳转页面"+url);
	    	if(url.indexOf("baidu.com")==-1){
	    		boolean found=false;
				// Example: history [A,B,C] and a link to B leaves [A,B]; a link to D appends it,
				// giving [A,B,C,D].
				for(int i=0;i<urlList.size();i++){
					if(urlList.get(i).equals(url)){
						found=true;
					}else if(found){
						urlList.remove(i);
						// After removal the next entry shifts into slot i, so the index steps back
						// to check it.
						i--;
					}
				}
				if(!found){
					urlList.add(url);
				}
				
				// Loads inside this WebView; the true returned below keeps the WebView from
				// handling the URL itself.
				view.loadUrl(url);
	    	}else{//如果跳转url包括"baidu.com"做特殊处理
	    		// For URLs containing "baidu.com" nothing is loaded and urlList is untouched; the
	    		// loop only moves i back past null history entries.
	    		WebBackForwardList mWebBackForwardList = view.copyBackForwardList();
	    		int i = mWebBackForwardList.getCurrentIndex(); 
	    	    while (i > 0 && mWebBackForwardList.getItemAtIndex(i) == null) 
	    	    i--; 
	    	}
			return true;
	    }
	    
	    @Override
	    public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
	    	super.onReceivedError(view, errorCode, description, failingUrl);
	    	mBaseHandler.sendEmptyMessage(0x11113);
	    	Toast.makeText(mContext, "加载失败，请稍候再试", Toast.LENGTH_SHORT).show();
	    }
	}
	
	private void lastUrl(){
		// Example: [A,B,C] loads B and leaves [A,B]; with one entry the activity finishes.
		if(urlList.size()>1){
			browser.loadUrl(urlList.get(urlList.size()-2));
			urlList.remove(urlList.size()-1);
		}else{
			finish();
		}
	}
	
	@Override 
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Handles back only on key up and consumes it, so the activity's default back handling,
		// which also acts on key up, does not close the screen.
		if(event.getAction() == KeyEvent.ACTION_UP 
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			lastUrl(); //后退
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
}
