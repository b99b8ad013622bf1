/*
 * Wraps a WebView: typeApp runs the page's typeapp() function, and shareToWeixin is callable from
 * page scripts.
 */
package com.v2.ui.web;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class WebAppInterface {
    private WebView mWebView;

    public WebAppInterface(WebView mWebView) {
        this.mWebView = mWebView;
    }

    public void typeApp() {
        mWebView.loadUrl("javascript:typeapp()");
    }

    @JavascriptInterface
    public void shareToWeixin(String title, String url, String imgurl) {

    }
}
