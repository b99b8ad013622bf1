/*
 * Hosts an in-app web page and lets that page start payments. initView builds a WebView in code,
 * gives it MWebViewClient with the MCallBack bridge, and loads the URL passed under WEB_URL with
 * the user's token added as a query parameter. When the page asks to pay, MCallBack.pay reaches
 * postPay. postPay fetches charge data from the server and hands it to Pingpp. The outcome comes
 * back in onActivityResult, which loads the order list page and shows a toast for the result.
 */
package com.v2.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.example.base.BaseActivity;
import com.pingplusplus.android.Pingpp;
import com.v2.Network.Http;
import com.v2.analysis.Base2Res;
import com.v2.analysis.PayData;
import com.v2.ui.web.MWebViewClient;
import com.v2.ui.web.WebAppInterface;
import com.v2.utils.ToastSet;
import com.v2.utils.Util;
import com.v2.view.ConfirmPopupwindow;
import com.valteren.mystore.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which callers pass the page address; without it initView loads
     * nothing.
     */
    public static final String WEB_URL = "Web_url";
    private View mProgressbarll;
    private View mRefresh;
    private WebView mWebView;
    private String mUrl;
    /**
     * Kept as a field so the object exposed to page scripts under the name "Android" stays
     * referenced for the life of the view.
     */
    private WebAppInterface mWebInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_web);
        initView();
    }

    private void initView() {
        // The argument 183 is passed through unchanged to BaseActivity.
        setTitleBar(183);
        mProgressbarll = findViewById(R.id.myProgressBar);
        // Takes the first child of the content frame, i.e. the root of v2_activity_web, whose
        // second child receives the WebView below.
        ViewGroup view = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // The WebView is built in code, not in the layout, so onDestroy can detach and destroy
        // this exact instance.
        mWebView = new WebView(this);
        mWebView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(param);
        ((ViewGroup) view.getChildAt(1)).addView(mWebView, 0);
        mWebView.setWebViewClient(new MWebViewClient(new MCallBack()));
        // Only logs load progress; the progress bar is driven by MCallBack instead.
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i("onProgressChanged", "--newProgress:--" + newProgress);
                super.onProgressChanged(view, newProgress);
            }
        };
        mWebView.setWebChromeClient(wvcc);
        mWebInterface = new WebAppInterface(mWebView);
        mWebView.addJavascriptInterface(mWebInterface, "Android");
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        String ua = mWebView.getSettings().getUserAgentString();
        // Appends ";xrmz" to the default user agent, so every request this view makes carries that
        // marker.
        mWebView.getSettings().setUserAgentString(ua + ";xrmz");
        mRefresh = findViewById(R.id.tv_refresh);
        mRefresh.setVisibility(View.VISIBLE);
        mRefresh.setOnClickListener(this);

        String url = getIntent().getStringExtra(WEB_URL);
        if (url != null && url.length() > 0) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            int queryIndex = url.indexOf("?");
            if (queryIndex == -1) {
                url = url + "?";
            } else {
                url = url + "&";
            }
            url += "token=" + getToken();
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        // Back steps through the page history and closes the activity only when there is nothing
        // to go back to; close asks for confirmation first.
        switch (v.getId()) {
            case R.id.left_btn:
                if (mWebView.canGoBack())
                    mWebView.goBack();
                else
                    finish();
                break;
            case R.id.tv_refresh:
                mWebView.reload();
                break;
            case R.id.txt_close:
                quitPage();
                break;
        }
    }

    /**
     * Receives events from MWebViewClient: pay starts a payment, onLoad shows the progress bar and
     * disables refresh while a navigation runs, and ok reverses both when the page finishes.
     */
    class MCallBack implements MWebViewClient.CallBack {

        @Override
        public void pay(String order, String type) {
            postPay(order, type);
        }

        @Override
        public void onLoad() {
            mProgressbarll.setVisibility(View.VISIBLE);
            mRefresh.setEnabled(false);
        }

        @Override
        public void ok() {
            mRefresh.setEnabled(true);
            mProgressbarll.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the payment screen started in postPay are handled here; this branch
        // also closes the progress dialog postPay left open.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // After a completed payment screen the page is replaced by the member order list,
                // built with the same token plus the shop id.
                mWebView.clearHistory();
                mWebView.loadUrl("https://api.shop.example/weshop/index.php?s=/Member/Order/index&token=" +
                        getToken() + "&shopId=" + getShopId());
                // "pay_result" maps to one toast each for success, fail, cancel and invalid; any
                // other value gets a generic error toast.
                String result = data.getExtras().getString("pay_result");
                if (result.equalsIgnoreCase("success")) {
                    ToastSet.showText(this, "支付成功!");
                } else if (result.equalsIgnoreCase("fail")) {
                    ToastSet.showText(this, "支付失败!");
                } else if (result.equalsIgnoreCase("cancel")) {
                    ToastSet.showText(this, "取消支付!");
                } else if (result.equalsIgnoreCase("invalid")) {
                    ToastSet.showText(this, "未安装微信!");
                } else {
                    ToastSet.showText(this, "支付信息出错!");
                }
            } else {
                ToastSet.showText(this, "获取支付信息出错!");
            }
            hideProgressDialog();
        }
    }

    private void quitPage() {
        // Left button closes the activity; right button only dismisses the popup.
        ConfirmPopupwindow popupwindow = new ConfirmPopupwindow(this, "退出当前页面",
                "退出", "取消");
        popupwindow.setConfirmPopupwindowListener(new ConfirmPopupwindow.ConfirmPopupwindowListener() {
            @Override
            public void left() {
                finish();
            }

            @Override
            public void right() {
            }
        });
        popupwindow.showAtLocation((View) findViewById(android.R.id.content),
                Gravity.CENTER, 0, 0);
    }

    /**
     * Flow: result 1 with charge info hands it to Pingpp.createPayment and keeps the dialog open
     * until onActivityResult. Result -1 goes to Util.exit. Any other result hides the dialog and
     * shows the server's msg. An unsuccessful response, an empty body, or result 1 without charge
     * info falls through to the generic error toast.
     */
    private void postPay(String order, String type) {
        showProgressDialog("支付中...");
        Http.getInstance().postPay(getToken(), order, type, new Callback<Base2Res<PayData>>() {
            @Override
            public void onResponse(Call<Base2Res<PayData>> call, Response<Base2Res<PayData>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Base2Res<PayData> res = response.body();
                    if (res.result == 1) {
                        if (res.data != null && res.data.chargeInfo != null) {
                            Pingpp.createPayment(WebActivity.this, res.data.chargeInfo.toString());
                            return;
                        }
                    } else if (res.result == -1) {
                        Util.exit(WebActivity.this);
                        return;
                    } else {
                        hideProgressDialog();
                        ToastSet.showText(WebActivity.this, res.msg);
                        return;
                    }
                }
                hideProgressDialog();
                ToastSet.showText(WebActivity.this, "获取支付信息出错!");
            }

            @Override
            public void onFailure(Call<Base2Res<PayData>> call, Throwable t) {
                hideProgressDialog();
                // A transport failure only hides the dialog and defers to Util.isNetAvailable for
                // any message.
                Util.isNetAvailable(WebActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is removed from its parent before destroy(), because WebView requires it to be
        // out of the view hierarchy when destroyed.
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }
}
