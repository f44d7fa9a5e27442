/*
 * A WebView set up for the pay page, with script and DOM storage on and every navigation kept
 * inside the view. When a PayJsInterface is registered on it, the view hands itself to that bridge
 * first, and the bridge uses it to find the hosting pay screen.
 */
package com.brareto.tianxie_ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareto.core.utils.LogUtil;
import com.brareto.tianxie_ui.js.PayJsInterface;

/**
 * WebView of the pay page: script on, pages open inside the view.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        // Runs in the constructor, so the settings and client are in place before any page is
        // loaded.
        initWebview();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets page scripts use localStorage and sessionStorage; WebView leaves this off by
        // default.
        webSettings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("pay shouldOverrideUrlLoading = " + url);
                // Returning false lets this view load the URL itself rather than handing it to
                // another app.
                return false;
            }
        });
    }

    /**
     * The pay bridge learns the view (and so the pay screen) it is added to.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Other objects are registered unchanged; the bridge gets its view before the super call
        // exposes it to the page.
        if (object instanceof PayJsInterface) {
            ((PayJsInterface) object).setWebView(this);
        }
        super.addJavascriptInterface(object, name);
    }
}
