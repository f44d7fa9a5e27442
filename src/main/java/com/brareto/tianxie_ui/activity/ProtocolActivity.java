/*
 * Displays the user agreement in a WebView with JavaScript enabled and is started through enter
 * with a turnLogin flag. The back key is ignored, so the enter-game button is the only way out.
 * That button closes the screen and, when turnLogin is true, stores false under the agreement
 * preference key and asks UnionSDK to log in again.
 */
package com.brareto.tianxie_ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.brareto.core.UnionSDK;
import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.core.utils.PreferenceUtil;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener {

    private static final String PROTOCOL_URL = "https://authorize.sdk.example/v1/userCenter/userAgreement";
    private Button mEnterGame;
    /**
     * Defaults to true, and getIntentData keeps true when the extra is missing, so callers that
     * skip enter still trigger the relogin.
     */
    private boolean turnLogin = true;
 
    private WebView brareto_web_view_protocol;

    @Override
    protected void initVariable() {
        setContentView(getResources().getIdentifier("brareto_activity_protocol", "layout", getPackageName()));
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_agreement_all", this));
        brareto_web_view_protocol = findViewById(getResources().getIdentifier("brareto_web_view_protocol", "id", getPackageName()));
        mEnterGame = findViewById(getResources().getIdentifier("brareto_btn_enter_game", "id", getPackageName()));
        // Read here so the flag is set before any click can reach onClick.
        getIntentData();
    }

    @Override
    protected void initView() {
        // Any exception during WebView setup is printed and swallowed, leaving the page empty but
        // the button usable.
        try {
            brareto_web_view_protocol.setWebViewClient(new WebViewClient());
            brareto_web_view_protocol.setWebChromeClient(new WebChromeClient());
            WebSettings webSettings = brareto_web_view_protocol.getSettings();
            webSettings.setAppCacheEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAppCacheEnabled(true);
            brareto_web_view_protocol.loadUrl(PROTOCOL_URL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller decides whether closing the agreement leads to a fresh login.
     */
    public static void enter(Activity context, boolean turnLogin) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra("turnLogin", turnLogin);
        context.startActivity(intent);
    }

    public void getIntentData() {
        turnLogin = getIntent().getBooleanExtra("turnLogin", true);
    }


    @Override
    protected void initListener() {
        mEnterGame.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mEnterGame) {
            // The screen finishes first, then the stored agreement flag is reset to false and
            // UnionSDK restarts the login.
            finish();
            if (turnLogin) {
                PreferenceUtil.putBoolean(ProtocolActivity.this, "agree_user_agentment", false);
                UnionSDK.getInstance().reLogin();
            }
        }
    }


    /**
     * The empty body without a super call swallows back presses entirely.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键，只能通过按钮关闭
    }

}
