/*
 * Builds the WebView that hosts the SDK's user-center pages. Every constructor runs initWebview,
 * which registers a UserCenterJsInterface bridge, enables JavaScript, DOM storage, cookies and
 * file access, and installs a chrome client and a WebViewClient. Link loads are routed three ways:
 * tel: and weixin: links go to an external activity, listed or same-host pages load in place, and
 * other hosts go to the browser through openOutside. A main-frame load error hides the view, shows
 * the injected image and reload button, and stores failingUrl so the button can retry it.
 */
package com.brareto.user_center.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.brareto.core.client.UserCenterChromeClient;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.UiUtil;

import java.util.Arrays;
import java.util.List;

public class BaseWebView extends WebView {
    /** Hosts of the SDK's own pages; only these are shown here, where the page bridge is. */
    private static final List<String> SDK_HOSTS = Arrays.asList("auth.gamesdk.example", "authorize.sdk.example",
            "authorize.sdkvendor.example", "authorize.unionsdk.example", "pay.example", "pay.gamesdk.example",
            "zhifu.unionsdk.example");
    /**
     * Taken from UserCenterChromeClient.getInstance during initWebview, so it is set before
     * onActivityResult can forward anything to it.
     */
    private UserCenterChromeClient userCenterChromeClient;
    private UnionUserInfo userInfo;
    /**
     * URL of the last failed load, recorded by the error handlers and read by the reload listener;
     * it is null until an error arrives.
     */
    private String failingUrl;
    /**
     * The error views come from the host layout through the setters, and the error handlers show
     * them only when noNetIv is non-null.
     */
    private ImageView noNetIv;
    private Button reloadBtn;

    public Button getReloadBtn() {
        return reloadBtn;
    }

    public void setReloadBtn(Button reloadBtn) {
        this.reloadBtn = reloadBtn;
    }

    public ImageView getNoNetIv() {
        return noNetIv;
    }

    public void setNoNetIv(ImageView noNetIv) {
        this.noNetIv = noNetIv;
    }

    /**
     * Alias for getNoNetIv; the error handlers and the reload listener read the image through this
     * pair, and both pairs reach the same field.
     */
    public ImageView getImageView() {
        return noNetIv;
    }

    public void setImageView(ImageView imageView) {
        this.noNetIv = imageView;
    }

    /**
     * All three constructors end in initWebview, so views inflated from XML get the same setup as
     * ones built in code.
     */
    public BaseWebView(Context context) {
        super(context);
        initWebview();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebview();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebview();
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UnionUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Runs from every constructor, so the settings, the bridge and both clients are in place
     * before the first loadUrl.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "ClickableViewAccessibility", "AddJavascriptInterface"})
    private void initWebview() {
        setLongClickable(true);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 防止长按时出现粘贴菜单
                return true;
            }
        });
        // The bridge gets this view so its methods can read the user info and Context; the page
        // reaches it as the object named by INTERFACE_NAME.
        UserCenterJsInterface userCenterJsInterface = new UserCenterJsInterface();
        userCenterJsInterface.setWebView(this);
        addJavascriptInterface(userCenterJsInterface, UserCenterJsInterface.INTERFACE_NAME);
        WebSettings webSettings = getSettings();
        webSettings.setAppCacheEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        // setWebContentsDebuggingEnabled exists from KitKat on, and this code turns it on only
        // when the application's debuggable flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        userCenterChromeClient = UserCenterChromeClient.getInstance(getContext());
        setWebChromeClient(userCenterChromeClient);
        setWebViewClient(new WebViewClient() {
            // String-based variant with the same routing as the request-based one: true means the
            // link was handled here and the view does not navigate, false lets the view load the
            // URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("shouldOverrideUrlLoading = " + url);
                // tel: links go to whatever activity handles ACTION_VIEW; a missing handler is
                // only logged, and true is still returned so the view does not try to load the
                // scheme.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                if (url.startsWith("weixin:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        // The weixin: branch shows a short toast when no activity accepts the
                        // link.
                        UiUtil.showShortToast(getContext(), "请先安装微信");
                        e.printStackTrace();
                    }
                    return true;
                }

                // Every other URL falls to openOutside: false keeps listed or same-host pages in
                // this view, and true means the browser received it.
                return openOutside(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Below Lollipop, false is returned so the URL loads in place without any routing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.d("shouldOverrideUrlLoading = " + request.getUrl().toString());
                    String url = request.getUrl().toString();
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        try {
                            view.getContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    if (url.startsWith("weixin:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            UiUtil.showShortToast(getContext(), "请先安装微信");
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return openOutside(url);
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.d("request++++++++++++++++++++" + request.getUrl());
                    // Failures of subresources such as images or scripts are ignored, so one
                    // broken asset does not replace the whole page with the error view.
                    if (!request.isForMainFrame()) {
                        return;
                    }
                    failingUrl = request.getUrl().toString();
                }
                // GONE frees the layout space for the error views; the reload listener later
                // restores VISIBLE and hides the error views as INVISIBLE.
                setVisibility(View.GONE);
                if (getImageView() != null) {
                    getImageView().setVisibility(View.VISIBLE);
                    getReloadBtn().setVisibility(View.VISIBLE);
                    // This runs on every error, and setOnClickListener replaces the earlier
                    // listener, so only one listener is ever attached.
                    initListener();
                }
                super.onReceivedError(view, request, error);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                LogUtil.d("failingUrl++++++++++++++++++++" + failingUrl);
                // BaseWebView.this is needed because the parameter shadows the field of the same
                // name.
                BaseWebView.this.failingUrl = failingUrl;

                setVisibility(View.GONE);
                if (getImageView() != null) {
                    getImageView().setVisibility(View.VISIBLE);
                    getReloadBtn().setVisibility(View.VISIBLE);
                    initListener();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
    }

    /**
     * Opens a page of another host than the SDK's and the shown page's in the browser and returns
     * true, so it never gets the page bridge.
     */
    private boolean openOutside(String url) {
        String host = Uri.parse(url).getHost();
        if (SDK_HOSTS.contains(host) || host != null && host.equals(Uri.parse(String.valueOf(getUrl())).getHost())) {
            return false;
        }
        try {
            UiUtil.jumpToBrowser(getContext(), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void initListener() {
        getReloadBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries the URL stored by the error handler, then shows the view again and hides
                // the error views.
                loadUrl(failingUrl);
                setVisibility(View.VISIBLE);

                getImageView().setVisibility(View.INVISIBLE);
                getReloadBtn().setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the activity result straight to the chrome client; the hosting screen has to call
        // this for the client to receive results.
        userCenterChromeClient.onActivityResult(requestCode, resultCode, data);
    }

}
