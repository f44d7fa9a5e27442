/*
 * Shows a newly generated account and password, fetched by NewAccountManager.getRegisterInfo, and
 * lets the user either register with them and log in or go to the regular login page.
 * BaseActivity.onCreate runs initVariable, which sets the layout and starts screenshot detection,
 * then initView, which binds views, reports events, fetches the data and stamps a start time, then
 * initListener. On a successful register, screenshot() saves the credentials screen and
 * LoginPresent logs in with the same values. A screenshot owed while the page is in the background
 * is replayed 500 ms after resume. onDestroy reports the time spent on the page as an event name.
 */
package com.brareto.tianxie_ui.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareto.core.common.analysis.AnalysisManager;
import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.account.NewAccountManager;
import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.present.IInputView;
import com.brareto.tianxie_ui.present.LoginPresent;
import com.brareto.tianxie_ui.present.manage.ScreenManager;
import com.brareto.tianxie_ui.present.manage.SnapShotObserver;

/**
 * 展示新用户的登录信息
 */
public class AccountScreenActivity extends BaseActivity implements IInputView {

    /**
     * Filled only by a successful getRegisterInfo; while it is null, showUserInfoView and login do
     * nothing.
     */
    private UserInfo mUserInfo;

    private TextView mTvAccount;

    private TextView mTvPassword;

    private Button mBtEnter;

    private LoginPresent mLoginPresent;

    private TextView mTvToLogin;

    // 两个请求都返回视为行为一次
    private volatile int loadCompleteCount = 0;
    /**
     * Created in initVariable; onConfigurationChanged stops the old one before initVariable builds
     * a new one.
     */
    private SnapShotObserver mSnapShotObsever;

    /**
     * Holds the start time in epoch seconds from initView until onDestroy overwrites it with
     * elapsed seconds, e.g. start 1000 and destroy at 1045 gives 45.
     */
    private int residenceTime = 0;
    /**
     * Runs the delayed screenshot replay; onDestroy clears its callbacks.
     */
    private Handler mHandler = new Handler();
    private int retryCount = 0;
    private boolean loadFail = false;
    /**
     * Set when a screenshot is owed; screenshot() clears it, so the onResume replay fires once.
     */
    private boolean haveShotEventNotCansume = false;
    /**
     * Kept by onResume/onPause so commonLoadComplete only captures while the page is in the
     * foreground.
     */
    private boolean isResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity.onCreate calls initVariable, initView and initListener in that order.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariable() {
        // Resources are looked up by name at runtime; a name that does not exist resolves to 0.
        setContentView(getResources().getIdentifier("brareto_activity_account_screen", "layout", getPackageName()));

        mSnapShotObsever = new SnapShotObserver(this);
        mSnapShotObsever.registerCallback(new SnapShotObserver.SnapShotListener() {
            @Override
            public void onSnapShot() {
                LogUtil.d("用户手动截图啦~, 上报统计");
                // Inside the listener, this is the anonymous listener, so it is passed as the
                // event source, not the activity.
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_quickstart_UserScreenshot", this));
            }
        });

        mSnapShotObsever.startListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        if (haveShotEventNotCansume) {
            // Replays a screenshot that commonLoadComplete could not take while paused.
            mHandler.postDelayed(() -> screenshot(), 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void initView() {
        mTvPassword = (TextView) findViewById(getResources().getIdentifier("brareto_tv_screen_password", "id", getPackageName()));
        mTvAccount = (TextView) findViewById(getResources().getIdentifier("brareto_tv_screen_account", "id", getPackageName()));
        mBtEnter = (Button) findViewById(getResources().getIdentifier("brareto_btn_enter_game", "id", getPackageName()));
        mTvToLogin = (TextView) findViewById(getResources().getIdentifier("brareto_tv_login", "id", getPackageName()));
        mLoginPresent = new LoginPresent(this);

        // isFirstIn caches its lookup, so later checks in onClick reuse the same answer; the
        // general user event fires on every initView.
        if (isFirstIn()) ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_quickstart_first_user", this));
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_quickstart_user", this));

        // Skips the fetch when data is already held, e.g. when onConfigurationChanged runs
        // initView again.
        if (mUserInfo == null) {
            initData();
        }
        residenceTime = (int) (System.currentTimeMillis() / 1000);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The old observer is stopped first, because initVariable replaces the reference and the
        // old one could no longer be stopped.
        mSnapShotObsever.stopListener();
        initVariable();
        initView();
        initListener();
        // Refills the newly inflated views from the retained mUserInfo.
        showUserInfoView();
    }
    private void initData() {
        UiUtil.showProgressDialog(this);
        // The dialog is hidden only in the non-null success branch and in the failure branch.
        NewAccountManager.getRegisterInfo(new UnionCallBack<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (userInfo != null) {
                    mUserInfo = userInfo;
                    showUserInfoView();
                    UiUtil.hideProgressDialog(AccountScreenActivity.this);
                }
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(AccountScreenActivity.this);
                showFailView(msg);
            }
        });
    }

    /**
     * 所有数据加载完成后提示
     *
     * @param needShot 是否需要截图
     */
    synchronized private void commonLoadComplete(boolean needShot) {
        // Acts on every second call only, e.g. calls 1 and 2 act on call 2 and reset the count to
        // 0.
        loadCompleteCount++;
        if (loadCompleteCount >= 2) {
            loadCompleteCount = 0;
            // When the page is not resumed, the flag stays true and onResume takes the screenshot
            // later.
            if (needShot && !loadFail) {
                haveShotEventNotCansume = true;
                if (isResume) {
                    LogUtil.d("开始截图：" + mTvAccount.getText().toString());
                    screenshot();
                }
            }
        }
    }


    // 展示用户信息
    private void showUserInfoView() {
        // The view check covers calls made before initView has bound the text views.
        if(mUserInfo != null && mTvAccount != null) {
            mTvAccount.setText(mUserInfo.getUserAccount());
            mTvPassword.setText(mUserInfo.getPassword());
        }
    }

    // 截图，成功时提示
    private void screenshot() {
        // Cleared before capturing so a pending onResume replay does not capture a second time.
        haveShotEventNotCansume = false;
        // The toast appears only when takeScreenShot reports success.
        boolean shoted = ScreenManager.takeScreenShot(AccountScreenActivity.this);
        if(shoted)
            UiUtil.showShortToast(AccountScreenActivity.this, "已将游戏账号信息保存到相册");
    }

    private void showFailView(String msg) {
        UiUtil.showLongToast(this, msg);
    }

    @Override
    protected void initListener() {
        // Both clicks go to onClick, which first passes them to BaseActivity's UiUtil handling.
        mBtEnter.setOnClickListener(this);
        mTvToLogin.setOnClickListener(this);
    }

    // 自动登录, 上报注册行为
    private void login() {
        // Does nothing until the registration info has loaded.
        if(mUserInfo != null) {
            UiUtil.showProgressDialog(this);
            // Only on a successful register are the screenshot, analytics and login run; a failure
            // hides the dialog and shows the message.
            NewAccountManager.register(mUserInfo.getUserAccount(), mUserInfo.getPassword(), UserInfo.TRUE, UserInfo.TRUE, new UnionCallBack(){
                @Override
                public void onSuccess(Object o)
                {
                    screenshot();
                    AnalysisManager.newInstance().register("fast_register");
                    UiUtil.hideProgressDialog(AccountScreenActivity.this);
                    // Logs in with the credentials that were just registered.
                    mLoginPresent.login(mUserInfo.getUserAccount(), mUserInfo.getPassword(), 1, UserInfo.IS_FROM_PAGE_REGISTER);
                }

                @Override
                public void onFailure(String msg)
                {
                    UiUtil.hideProgressDialog(AccountScreenActivity.this);
                    showFailView(msg);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The views are compared by reference to pick the branch.
        if (mBtEnter == v) {
            if (isFirstIn()) ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_quickstart_first_login", this));
            login();
        } else if (mTvToLogin == v) {
            if (isFirstIn()) ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_quickstart_first_return", this));
            // Finishing after opening LoginActivity removes this page from the back stack.
            LoginActivity.enter(this);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Turns the stored start time into seconds spent on the page.
        residenceTime = (int) (System.currentTimeMillis() / 1000 - residenceTime);
        LogUtil.d("停留时长: " + residenceTime);
        // The duration is part of the event name, e.g. 45 seconds gives "sdk_quickstart_stay_45".
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_quickstart_stay_" + residenceTime, this));
        mSnapShotObsever.stopListener();
        // Drops a pending screenshot replay so it cannot run after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * This page has no input fields, so the IInputView setters ignore their values and the getters
     * return null.
     */
    @Override
    public void setAccount(String account) {

    }

    @Override
    public void setPassword(String password) {

    }

    @Override
    public String getAccount() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public void finishActivity() {
        // Lets LoginPresent close this page.
        finish();
    }

    @Override
    public void startActivity(Class<?> cls) {

    }

    @Override
    public Activity getActivity() {
        // Gives LoginPresent this page as its Activity.
        return this;
    }


    @Override
    public void showLoginSuccessView(String content) {
        // Delegates to BaseActivity, which opens LoginSucActivity.
        showLoginSucView(content);
    }

}
