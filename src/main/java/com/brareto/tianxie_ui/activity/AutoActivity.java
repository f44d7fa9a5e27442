/*
 * Shows a banner with the last used account and then logs it in on its own. initView reads the
 * account and slides the banner in; after SHOW_TIME the banner slides out, and when that animation
 * ends autoLogin sends the stored password and token. On success a bind-phone check either opens
 * BindTelActivity for a result or goes straight to handlerLoginSuccess, which opens the success
 * view and reports to UnionSDK.sLoginInnerCallback. On failure the callback gets the message and
 * LoginActivity opens, told whether to clear the password. The switch link cancels the timer and
 * opens LoginActivity instead.
 */
package com.brareto.tianxie_ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareto.core.UnionSDK;
import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.db.UserDao;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.account.NewAccountManager;
import com.brareto.core.server.login.LoginResponse;
import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.core.utils.UiUtil;

public class AutoActivity extends BaseActivity {

    /**
     * Milliseconds the banner stays before it slides out and login starts.
     */
    private final static long SHOW_TIME = 3000;

    /**
     * Request code for BindTelActivity, matched in onActivityResult.
     */
    private final static int REQUEST_CODE_BIND_PHONE = Integer.MAX_VALUE - 1;

    private LinearLayout mRoot;

    private Handler mHandler = new Handler();

    private TextView mTvAccount;

    private TextView mTvChange;

    private UserDao mUserDao;

    /**
     * Key for the password and token lookups in autoLogin.
     */
    private String mAccount = "";

    /**
     * Set on login success; handlerLoginSuccess and onActivityResult read it.
     */
    private LoginResponse mResultResponse;

    /**
     * May be null; every use checks it first.
     */
    private UnionCallBack<LoginResponse> unionCallBack;

    @Override
    protected void initVariable() {
        setContentView(getResources().getIdentifier("brareto_activity_second_login", "layout", getPackageName()));
        mUserDao = UserDao.getInstance(this);
        // Reads the static callback once when the page is created.
        unionCallBack = UnionSDK.sLoginInnerCallback;
    }

    @Override
    protected void initView() {
        mTvAccount = (TextView) findViewById(getResources().getIdentifier("tv_auth_account", "id", getPackageName()));
        mTvChange = (TextView) findViewById(getResources().getIdentifier("brareto_tv_change_account", "id", getPackageName()));
        mRoot = (LinearLayout) findViewById(getResources().getIdentifier("ll_dialog_root", "id", getPackageName()));

        // The value stored under "cur" is used as the current account name.
        mAccount = mUserDao.findPassword("cur");

        initLoginView();

        animationIn();
    }

    private void initLoginView() {
        mTvAccount.setText(mAccount+"  努力登录中...");
    }

    private void autoLogin() {
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_autologin", this));

        // Both values are looked up under the account read in initView.
        String password = mUserDao.findPassword(mAccount);
        String token = mUserDao.findToken(mAccount);

        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(mAccount);
        userInfo .setPassword(password);
        userInfo.setAutoToken(token);
        userInfo.setIsFirstIn(UserInfo.FALSE);

        // A null or empty token sends isAuto FALSE, otherwise TRUE, so the request says whether a
        // stored token is present.
        if(TextUtils.isEmpty(token)) {
            userInfo.setIsAuto(UserInfo.FALSE);
        } else {
            userInfo.setIsAuto(UserInfo.TRUE);
        }
        userInfo.setPageTag(UserInfo.IS_FROM_PAGE_LOGIN);

        UiUtil.showProgressDialog(AutoActivity.this);

        NewAccountManager.login(AutoActivity.this, userInfo, 1, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse)
            {
                if(loginResponse != null) {
                    mResultResponse = loginResponse;

                    final String unionUserAccount = loginResponse.getUnionUserAccount();

                    // The token is read again under the union account from the response, which is
                    // the key bindTel and checkBindTel use.
                    String token = mUserDao.findToken(unionUserAccount);

                        NewAccountManager.checkBindTel(unionUserAccount, token, new UnionCallBack<Boolean>() {
                            @Override
                            public void onSuccess(Boolean showBindTel) {
                                UiUtil.hideProgressDialog(AutoActivity.this);
                                // true opens the bind page for a result, and the flow goes on in
                                // onActivityResult; false completes login now.
                                if(showBindTel) {
                                    BindTelActivity.enter(AutoActivity.this, unionUserAccount, REQUEST_CODE_BIND_PHONE);
                                } else {
                                    handlerLoginSuccess();
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                UiUtil.hideProgressDialog(AutoActivity.this);
                                // 请求失败也按登录成功处理
                                handlerLoginSuccess();
                            }
                        });
                }
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(AutoActivity.this);
                // 登录失败了
                if (unionCallBack != null) {
                    // The SDK callback hears of the failure before this page finishes.
                    unionCallBack.onFailure(msg);
                }
                finish();
                // 空消息、网络或解析错误时不清空密码
                if (!TextUtils.isEmpty(msg) && !msg.equals("数据解析失败") && !msg.equals("网络错误～")) {
                    // An empty message, a parse error or a network error opens the login page with
                    // false, so the stored password is kept.
                    startLoginActivity(true);
                } else {
                    startLoginActivity(false);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 结束该界面
    private void finishUI() {
        overridePendingTransition(0, getResources().getIdentifier("brareto_slide_top_out", "anim", getPackageName())) ;
        finish();
    }

    private void animationIn() {
        mRoot.startAnimation(AnimationUtils.loadAnimation(this, getResources().getIdentifier("brareto_slide_top_in", "anim", getPackageName())));
        // After SHOW_TIME, animationOut starts unless the switch link has removed this callback.
        mHandler.postDelayed(() -> animationOut(), SHOW_TIME);
    }

    private void animationOut() {
        Animation animation = AnimationUtils.loadAnimation(this, getResources().getIdentifier("brareto_slide_top_out", "anim", getPackageName()));
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Login starts only when the slide-out ends, so the delay is SHOW_TIME plus the
                // animation length.
                autoLogin();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Keeps the banner in its slid-out position while login runs instead of snapping back.
        animation.setFillAfter(true);
        mRoot.startAnimation(animation);
    }

    @Override
    protected void initListener() {
        mTvChange.setOnClickListener(v -> {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_autologin_switch", this));
            // Removing the pending callback stops animationOut if it has not yet run.
            mHandler.removeCallbacksAndMessages(null);
            finish();
            startLoginActivity(false);
        });
    }

    // 统一处理登陆成功流程
    private void handlerLoginSuccess() {
        // Without a response nothing is shown or reported, but the page still finishes.
        if(mResultResponse != null) {
            showLoginSucView(mResultResponse.getUserShowName());
            // 回调可能为空
            if (unionCallBack != null) {
                unionCallBack.onSuccess(mResultResponse);
            }
        }
        finish();
    }

    /**
     * 进入登录界面
     * @param psdClear 是否清空密码
     */
    private void startLoginActivity(boolean psdClear) {
        Intent intent = new Intent(this,LoginActivity.class);
        // LoginActivity reads this flag to decide whether to clear the password field.
        intent.putExtra("psdClear",psdClear);
        startActivity(intent);
    }

    // 绑定手机号成功
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BindTelActivity returns RESULT_OK on success, close and back alike, so each return
        // completes login; only success carries the phone.
        if(requestCode == REQUEST_CODE_BIND_PHONE && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                String phone = data.getStringExtra(BindTelActivity.EXTRA_DATA);
                if(mResultResponse != null && !TextUtils.isEmpty(phone)) {
                    // The bound phone replaces the display name shown in the success view.
                    mResultResponse.setUserShowName(phone);
                }
            }
            handlerLoginSuccess();
        }
    }
}
