/*
 * Base for the SDK pages, where onCreate removes the title bar and then calls initVariable,
 * initView and initListener in that order, so subclasses set their content view in initVariable
 * before initView looks up views. It also resets resources to a default configuration on every
 * lookup, hides the keyboard on touches no child handled, routes clicks to UiUtil, caches the
 * first-login answer, and offers helpers for slide transitions, filling the shared container
 * layout and opening the success page.
 */
package com.brareto.tianxie_ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.brareto.core.server.login.LoginManager;
import com.brareto.core.utils.UiUtil;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
    // 是否是首次登录
    protected int mIsFirstIn = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which subclasses call in initVariable.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initVariable();
        initView();
        initListener();
    }

    protected abstract void initVariable();

    protected abstract void initView();

    protected abstract void initListener();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a focused view, the touch counts as handled only if the keyboard was actually
        // hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }


    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Each call resets the resources to a default Configuration, e.g. font scale 1.0, so the
        // pages ignore the user's system settings.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    protected void inflaterLayout(@LayoutRes int resource) {
        // Needs a content view that holds brareto_flyt_container; the child is inflated with no
        // parent and then added to that frame.
        FrameLayout frameLayout = (FrameLayout) findViewById(getResources().getIdentifier("brareto_flyt_container", "id", getPackageName()));
        View inflaterView = getLayoutInflater().inflate(resource, null);
        frameLayout.addView(inflaterView);
    }

    @Deprecated
    protected void setConner(Conner conner) {
    }

    // Activity 进入和退出动画
    public void overridePendingTransitionEnter() {
        overridePendingTransition(getResources().getIdentifier("brareto_slide_from_right", "anim", getPackageName()),
                getResources().getIdentifier("brareto_slide_to_left", "anim", getPackageName()));
    }

    public void overridePendingTransitionExit() {
        overridePendingTransition(getResources().getIdentifier("brareto_slide_from_left", "anim", getPackageName()),
                getResources().getIdentifier("brareto_slide_to_right", "anim", getPackageName()));
    }

    protected void showLoginSucView(String content) {
        // 展示用户登陆成功界面
        LoginSucActivity.enter(this, content);
    }

    protected enum Conner {
        CONNER_NONE(0), CONNER_PHONE(1000), CONNER_USER(2000);
        private final int value;

        Conner(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 点击交给 UiUtil 统一处理
     */
    @Override
    public void onClick(View v) {
        UiUtil.onClick(this, v);
    }

    public boolean isFirstIn() {
        // Queries LoginManager only once and caches the answer; resetIsFirstIn forces a new query.
        if (mIsFirstIn == -1) mIsFirstIn = LoginManager.isFirstIn(this) ? 1 : 0;
        return mIsFirstIn == 1;
    }

    protected void resetIsFirstIn() {
        mIsFirstIn = -1;
    }
}
