/*
 * Shows the buyer's or the seller's order page of the web shop in a WebView and handles the
 * payments that page asks for. initView builds the WebView, puts it into the layout, and wires up
 * the page client, a JavaScript bridge named Android and a tagged user agent. initPage then loads
 * the URL picked by the intent's url extra, with the token and shop id appended. A pay request
 * from the page client reaches postPay through MCallBack; postPay gets a charge from the server
 * and hands it to Pingpp, and onActivityResult reloads the page and shows the outcome.
 */
package com.v2.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.v2.ui.web.OrderWebViewClient;
import com.v2.ui.web.WebAppInterface;
import com.v2.utils.ToastSet;
import com.v2.utils.Util;
import com.v2.view.ConfirmPopupwindow;
import com.valteren.mystore.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderWebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key read in initView; its value picks which order page initPage loads.
     */
    public static final String URL_TYPE = "url";

    /**
     * Any value other than ORDER_SELLER, including a missing extra, also loads the buyer page.
     */
    public static final String ORDER_BUY = "OrderBuyUrl";//买家订单
    public static final String ORDER_SELLER = "OrderSellerUrl";//卖家订单

    private View mProgressbarll;
    private View mRefresh;

    private WebView mWebView;
    private WebAppInterface mWebInterface;
    /**
     * A null value falls to the buyer URL, because ORDER_SELLER.equals(null) is false.
     */
    private String mType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_activity_order_web);
        initView();
    }

    private void initView() {
        setTitleBar(183);

        mProgressbarll = findViewById(R.id.myProgressBar);

        // Root of the inflated layout; its child at index 1 must be a ViewGroup, which becomes the
        // WebView's container.
        ViewGroup view = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        mWebView = new WebView(this);
        mWebView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        // The WebView is built in code and added at index 0, ahead of the container's existing
        // children.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(param);
        ((ViewGroup) view.getChildAt(1)).addView(mWebView, 0);

        // MCallBack lets the page client trigger payments and toggle the loading state.
        mWebView.setWebViewClient(new OrderWebViewClient(new MCallBack()));

        // Only calls the superclass, so progress reported here changes nothing on screen.
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        mWebView.setWebChromeClient(wvcc);
        mWebInterface = new WebAppInterface(mWebView);
        // Registered before initPage calls loadUrl, so the first page already sees the Android
        // object.
        mWebView.addJavascriptInterface(mWebInterface, "Android");
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        String ua = mWebView.getSettings().getUserAgentString();
        // Appends a marker, e.g. "...Mobile Safari/537.36" becomes "...Mobile Safari/537.36;xrmz",
        // so requests can be told apart by server pages.
        mWebView.getSettings().setUserAgentString(ua + ";xrmz");

        mType = getIntent().getStringExtra(URL_TYPE);
        mRefresh = findViewById(R.id.tv_refresh);
        // Enabled here; MCallBack disables it while a page loads.
        mRefresh.setVisibility(View.VISIBLE);
        mRefresh.setOnClickListener(this);
        initPage();
    }

    private void initPage() {
        String url;
        if (ORDER_SELLER.equals(mType))
            url = "https://api.shop.example/weshop/index.php?s=/Member/shopOrder/index";
        else
            url = "https://api.shop.example/weshop/index.php?s=/Member/Order/index";
        // The base URL already holds "?", so "&" joins the token and shopId query parameters.
        url += "&token=" + getToken() + "&shopId=" + getShopId();
        mWebView.clearHistory();
        mWebView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only payment results are handled, and the superclass is not called.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Reloads the order page on any OK result, whatever pay_result says.
                initPage();
                String result = data.getExtras().getString("pay_result");
                // Matches are case-insensitive; a value other than success, fail, cancel or
                // invalid gets the generic error toast.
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
            // Closes the dialog that postPay leaves open when it hands a charge to Pingpp.
            hideProgressDialog();
        }
    }

    private void quitPage() {
        ConfirmPopupwindow popupwindow = new ConfirmPopupwindow(this, "退出当前页面", "退出", "取消");
        // Only the left button acts, by finishing; right has an empty body.
        popupwindow.setConfirmPopupwindowListener(new ConfirmPopupwindow.ConfirmPopupwindowListener() {

            @Override
            public void right() {
            }

            @Override
            public void left() {
                finish();
            }
        });
        popupwindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // Steps back through page history first and closes the activity only when no back
                // entry remains.
                if (mWebView.canGoBack())
                    mWebView.goBack();
                else
                    finish();
                break;
            case R.id.txt_close:
                quitPage();
                break;
            case R.id.tv_refresh:
                mWebView.reload();
                break;
        }
    }

    /**
     * Sends the order and payment type with the token; the dialog opened here is closed on the
     * failure and error paths, while on success it stays open until onActivityResult.
     */
    private void postPay(String order, String type) {
        showProgressDialog("支付中...");
        Http.getInstance().postPay(getToken(), order, type, new Callback<Base2Res<PayData>>() {
            @Override
            public void onResponse(Call<Base2Res<PayData>> call, Response<Base2Res<PayData>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Base2Res<PayData> res = response.body();
                    // A result of 1 with chargeInfo opens Pingpp; 1 without a charge falls through
                    // to the generic error; -1 exits via Util.exit; any other code shows the
                    // server's msg.
                    if (res.result == 1) {
                        if (res.data != null && res.data.chargeInfo != null) {
                            Pingpp.createPayment(OrderWebActivity.this, res.data.chargeInfo.toString());
                            return;
                        }
                    } else if (res.result == -1) {
                        // token no longer valid
                        Util.exit(OrderWebActivity.this);
                        return;
                    } else {
                        hideProgressDialog();
                        ToastSet.showText(OrderWebActivity.this, res.msg);
                        return;
                    }
                }
                hideProgressDialog();
                ToastSet.showText(OrderWebActivity.this, "获取支付信息出错!");
            }

            @Override
            public void onFailure(Call<Base2Res<PayData>> call, Throwable t) {
                hideProgressDialog();
                // Network or parse failure: closes the dialog, then lets Util.isNetAvailable deal
                // with this activity.
                Util.isNetAvailable(OrderWebActivity.this);
            }
        });
    }

    /**
     * Inner class so it can call postPay and reach the activity's views; passed to
     * OrderWebViewClient in initView.
     */
    class MCallBack implements OrderWebViewClient.CallBack {

        @Override
        public void pay(String order, String type) {
            postPay(order, type);
        }

        @Override
        public void ok() {
            // Together with onLoad, this keeps refresh disabled for as long as the progress bar is
            // visible.
            mProgressbarll.setVisibility(View.GONE);
            mRefresh.setEnabled(true);
        }

        @Override
        public void onLoad() {
            mProgressbarll.setVisibility(View.VISIBLE);
            mRefresh.setEnabled(false);
        }
    }
}
