/*
 * Routes WebView navigations through its own CallBack with the same rules as MWebViewClient.
 * Scheme "wideep-call" URLs are consumed and parsed into an order and a type for pay. Other URLs
 * fire onLoad and load in the same view, and page completion fires ok.
 */
package com.v2.ui.web;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.v2.utils.Util;

import java.util.Arrays;
import java.util.List;

public class OrderWebViewClient extends WebViewClient {

    public interface CallBack {
        void pay(String order, String type);

        void onLoad();

        void ok();
    }

    private CallBack mCallBack;

    public OrderWebViewClient(CallBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mCallBack != null) {
            Uri uri = Uri.parse(url);
            if (uri.getScheme().equals("wideep-call")) {
                List<String> params = Arrays.asList(Util.URLDecode(uri.toString()).split("/"));
                if (params != null) {
                    int orderIndex = params.indexOf("orderNo");
                    int size = params.size();
                    // Requires at least three segments after "orderNo", so the type read at
                    // orderIndex + 3 is always in range; with fewer, nothing is reported.
                    if (orderIndex >= 0 && size - (orderIndex + 1) >= 3) {
                        String order = params.get(orderIndex + 1);
                        String type = params.get(orderIndex + 3);
                        if (order != null && order.length() > 0 && type != null && type.length() > 0)
                            if (mCallBack != null)
                                mCallBack.pay(order, type);
                    }
                }
                return true;
            }
        }
        if (mCallBack != null)
            mCallBack.onLoad();

        // Loading the URL here and returning true keeps navigation inside this WebView instead of
        // handing it to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mCallBack != null)
            mCallBack.ok();
    }
}
