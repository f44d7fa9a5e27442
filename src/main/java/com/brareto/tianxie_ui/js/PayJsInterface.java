/*
 * Receives pay calls from the pay page's script and forwards the type and params unchanged to
 * PayActivity.pay on that screen's UI thread. It finds the screen through the WebView that
 * BaseWebView sets, so pay does nothing until the bridge is registered on a view whose context is
 * a PayActivity.
 */
package com.brareto.tianxie_ui.js;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brareto.core.utils.LogUtil;
import com.brareto.tianxie_ui.pay.PayActivity;

/**
 * Bridge of the pay page, reached from script as {@code UnionSDK.pay(type, params)}; it hands the
 * choice to the pay screen that hosts the page.
 */
public class PayJsInterface {

    /**
     * Set by BaseWebView on registration; null before that.
     */
    private WebView mWebView;

    public PayJsInterface() {
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    @JavascriptInterface
    public void pay(final int type, final String params) {
        LogUtil.i("PayJsInterface JS 调起 pay type: " + type + ", params: " + params);
        // Returns after logging when no view is set or the view's context is not a PayActivity, so
        // nothing is forwarded.
        if (mWebView == null || !(mWebView.getContext() instanceof PayActivity)) {
            LogUtil.e("PayJsInterface has no pay screen");
            return;
        }
        final PayActivity payActivity = (PayActivity) mWebView.getContext();
        // Page script calls arrive on a background thread; the pay screen works on its UI thread.
        payActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payActivity.pay(type, params);
            }
        });
    }
}
