/*
 * Runs the phone-number-plus-SMS-code login screen inside the shared container layout. An
 * SmsViewGroup collects the phone and code, and an EnterGameByLoginView holds the bottom controls.
 * On creation the screen restores the phone and code saved in the VariableStatusCache singleton
 * and reports a first-open or later-open event to ObserverManager. Switching to the account login
 * screen saves the inputs and clears mNeedResetCache, so onDestroy keeps the cache; any other
 * destroy clears it. The IRegisterView methods expose the typed phone as the account and the SMS
 * code as the password.
 */
package com.brareto.tianxie_ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.brareto.core.UnionSDK;
import com.brareto.core.common.constants.UnionCode;
import com.brareto.core.server.account.AccountManager;
import com.brareto.core.server.account.VariableStatusCache;
import com.brareto.core.server.login.LoginManager;
import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.present.IRegisterView;
import com.brareto.tianxie_ui.view.EnterGameByLoginView;
import com.brareto.tianxie_ui.view.IComponentSmsView;
import com.brareto.tianxie_ui.view.SmsViewGroup;

/**
 * 手机号验证登录
 */
public class SmsLoginActivity extends BaseEditTextActivity implements View.OnClickListener, IRegisterView {

    private ImageView mIvCorner;
    private AccountManager mAccountManager;
    /**
     * Copied from UnionSDK.sLoginInnerCallback at the end of initVariable.
     */
    private LoginManager.LoginInnerCallback mUnionCallBack;
    /**
     * Starts true so onDestroy clears the cache; saveCache sets it false so the typed phone and
     * code survive a switch to LoginActivity.
     */
    private boolean mNeedResetCache = true;

    /**
     * Input group that getAccount and getPassword read from.
     */
    private IComponentSmsView mSmsViewGroup;
    private EnterGameByLoginView mEnterView;

    /**
     * 界面的根布局控件
     */
    private View mContent;

    @Override
    protected void initVariable() {
        // The container layout is set first and the SMS login layout is inflated into it; both are
        // looked up by name in the host package's resources.
        setContentView(getResources().getIdentifier("brareto_activity_container", "layout", getPackageName()));
        inflaterLayout(getResources().getIdentifier("brareto_activity_sms_login", "layout", getPackageName()));

        // The chained setters configure the hint and the "loginOrRegister" SMS type before
        // onCreate builds the group.
        mSmsViewGroup = new SmsViewGroup(this);
        mSmsViewGroup.setPhoneHintText("请输入手机号码").setSmsType("loginOrRegister").onCreate();
        mEnterView = new EnterGameByLoginView(this);
        mEnterView.onCreate();

        // 更新显示输入内容
        mSmsViewGroup.setPhone(VariableStatusCache.getInstance().getPhoneLoginNum());
        // Restores values that saveCache stored when this screen was last left by a type switch.
        mSmsViewGroup.setSms(VariableStatusCache.getInstance().getPhoneLoginSms());

        // The register-switch action is given an empty listener, so it does nothing on this
        // screen.
        mEnterView.setChangeRegisterListener(() -> {
        });
        mEnterView.setOnChangeTypeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存输入内容
                saveCache();
                toLoginActivity();
            }
        });

        //整个界面的根布局控件，不可删除，后面会设置visible为INVISIBLE，避免启动activity闪屏
        mContent = findViewById(android.R.id.content);
        mIvCorner = findViewById(getResources().getIdentifier("brareto_iv_corner", "id", getPackageName()));

        // isFirstIn picks the "first" or "second" event family. Each "_all" event fires on every
        // creation. Each "_single" event fires only while its static flag is still false, because
        // the flag is set and stays true.
        if (isFirstIn()) {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_smslogin_all", this));
            if (!UnionCode.VariableCode.sIsFirstOpenSmsLogin) {
                UnionCode.VariableCode.sIsFirstOpenSmsLogin = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_smslogin_single", this));
            }
        } else {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_smslogin_all", this));
            if (!UnionCode.VariableCode.sIsFirstSecondOpenSmsLogin) {
                UnionCode.VariableCode.sIsFirstSecondOpenSmsLogin = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_smslogin_single", this));
            }
        }

        mAccountManager = new AccountManager();
        mUnionCallBack = UnionSDK.sLoginInnerCallback;
    }

    @Override
    protected void initView() {
        setConner(Conner.CONNER_USER);
    }

    @Override
    protected void initListener() {
        // Needs mIvCorner, which initVariable looks up.
        mIvCorner.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the hiding done in onPause.
        mContent.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Content is hidden only when the screen is covered, not when it is finishing, so a
        // closing screen is not blanked.
        if (!isFinishing()) {
            //隐藏内容，防止切换activity时闪现
            mContent.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    @Override
    public void hideIvClear() {
        //ignore
    }

    @Override
    public void setAccount(String account) {
        // 手机号登陆
    }

    @Override
    public void setPassword(String password) {
        // 验证码
    }

    @Override
    public String getAccount() {
        // Phone number from the input group, returned as the account.
        return mSmsViewGroup.getPhone();
    }

    @Override
    public String getPassword() {
        // SMS code, returned as the password.
        return mSmsViewGroup.getSms();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void startActivity(Class<?> clz) {
        UiUtil.startActivity(this, clz);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showLoginSuccessView(String msg) {
        showLoginSucView(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //添加到ActivityResult处理
        mEnterView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * 跳转到登录界面
     */
    private void toLoginActivity() {
        // Transition animation is turned off and this screen finishes, so the login screen
        // replaces it without a visible switch.
        UiUtil.startActivity(this, LoginActivity.class);
        // 关闭activity切换效果
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * 保存输入状态缓存
     */
    private void saveCache() {
        // Clearing the flag first guarantees the later onDestroy keeps the values written next.
        mNeedResetCache = false;
        VariableStatusCache.getInstance().setPhoneLoginNum(getAccount());
        VariableStatusCache.getInstance().setPhoneLoginSms(getPassword());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cache only when no type switch has saved the inputs.
        if (mNeedResetCache) {
            //onPause后面可能接onDestroy，因此用一个变量值控制清空动作。
            VariableStatusCache.getInstance().clear();
        }
    }
}
