/*
 * Runs the phone-number registration screen, built the same way as the SMS login screen. A
 * TelEditText and an SmsViewGroup provide the input fields, and an EnterGameByRegisterView holds
 * the agreement checkbox and the switch controls. On creation it reports first-open or later-open
 * events and restores the phone, code and checkbox state from VariableStatusCache. Switching to
 * one-key registration or to login calls saveCache, which clears mNeedResetCache so onDestroy
 * keeps those values; otherwise onDestroy clears the cache.
 */
package com.brareto.tianxie_ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.brareto.core.common.constants.UnionCode;
import com.brareto.core.server.account.AccountManager;
import com.brareto.core.server.account.VariableStatusCache;
import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.present.IRegisterView;
import com.brareto.tianxie_ui.view.EnterGameByRegisterView;
import com.brareto.tianxie_ui.view.IComponentEditText;
import com.brareto.tianxie_ui.view.IComponentSmsView;
import com.brareto.tianxie_ui.view.SmsViewGroup;
import com.brareto.tianxie_ui.view.TelEditText;

/**
 * 手机号注册页面
 */
public class SmsRegisterActivity extends BaseEditTextActivity implements IRegisterView {

    private ImageView mIvCorner;
    private AccountManager mAccountManager;
    /**
     * Holds this activity and is used as the context in startActivity.
     */
    private SmsRegisterActivity mContext;
    private IComponentSmsView mSmsViewGroup;

    private EnterGameByRegisterView mEnterView;
    /**
     * True until saveCache runs; onDestroy clears the cache only while it is true.
     */
    private boolean mNeedResetCache = true;

    /**
     * 界面的根布局控件
     */
    private View mContent;

    @Override
    protected void initVariable() {
        setContentView(getResources().getIdentifier("brareto_activity_container", "layout", getPackageName()));
        inflaterLayout(getResources().getIdentifier("brareto_activity_sms_register", "layout", getPackageName()));

        // The tel input is created and started but kept only as a local.
        IComponentEditText mTelGroup = new TelEditText(this);
        mTelGroup.onCreate();
        mSmsViewGroup = new SmsViewGroup(this);
        mSmsViewGroup.setPhoneHintText("请输入手机号码").setSmsType("loginOrRegister").onCreate();
        mEnterView = new EnterGameByRegisterView(this);
        mEnterView.onCreate();
        // The change-type control leads to one-key registration through onTvChangeTypeClick.
        mEnterView.setOnTvChangeTypeClickListener(v -> onTvChangeTypeClick(v));

        //整个界面的根布局控件，不可删除，后面会设置visible为INVISIBLE，避免启动activity闪屏
        mContent = findViewById(android.R.id.content);
        mIvCorner = findViewById(getResources().getIdentifier("brareto_iv_corner", "id", getPackageName()));

        mAccountManager = new AccountManager();
        mContext = this;
        // The "_all" events fire on every creation. The "_single" events fire only while their
        // static flags are false, because each flag stays set once set.
        if (isFirstIn()) {
            // 手机号码注册总次数
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_smsregister_all", this));
            if (!UnionCode.VariableCode.sIsFirstOpenSmsRegister) {
                UnionCode.VariableCode.sIsFirstOpenSmsRegister = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_smsregister_single", this));
            }
        } else {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_smsregister_all", this));
            if (!UnionCode.VariableCode.sIsFirstSecondOpenSmsRegister) {
                UnionCode.VariableCode.sIsFirstSecondOpenSmsRegister = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_smsregister_single", this));
            }
        }

        // 显示输入内容
        mSmsViewGroup.setPhone(VariableStatusCache.getInstance().getPhoneRegisterNum());
        mSmsViewGroup.setSms(VariableStatusCache.getInstance().getPhoneRegisterSms());
        mEnterView.getChkAgreement().setChecked(VariableStatusCache.getInstance().isSmsPortrolCheck());
        // Switching to login only saves the inputs here.
        mEnterView.setChangeLoginListener(() -> {
            onChangeLoginClick();
        });
    }

    @Override
    protected void initView() {
        setConner(Conner.CONNER_USER);
    }

    @Override
    protected void initListener() {
        // Clicks are handled by onClick, which defers to the base class.
        mIvCorner.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //添加到ActivityResult处理
        mEnterView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 切换到一键注册界面
     *
     * @param view
     */
    final void onTvChangeTypeClick(View view) {
        //关闭页面，启动新的activity
        UiUtil.startActivity(this, OneKeyRegisterActivity.class);
        // 关闭activity切换效果
        overridePendingTransition(0, 0);
        // finish only schedules destruction, so saveCache still runs before onDestroy reads
        // mNeedResetCache.
        finish();
        saveCache();
    }

    /**
     * 切换到登录界面
     */
    final void onChangeLoginClick() {
        // Saves the inputs only; this method starts no activity.
        saveCache();
    }

    /**
     * 保存一下当前输入的内容
     */
    private void saveCache() {
        // The flag is cleared before the writes, so the pending onDestroy keeps the cache.
        mNeedResetCache = false;
        VariableStatusCache.getInstance().setPhoneRegisterSms(getPassword());
        VariableStatusCache.getInstance().setPhoneRegisterNum(getAccount());
        // The agreement checkbox state is cached together with the phone and code.
        VariableStatusCache.getInstance().setSmsPortrolCheck(mEnterView.getChkAgreement().isChecked());
    }

    @Override
    public void setAccount(String account) {
        // 手机号注册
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
        // Starts the target activity with mContext, which is this activity.
        UiUtil.startActivity(mContext, clz);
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
    protected void onResume() {
        super.onResume();
        mContent.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides content only when this screen is covered, not when it is finishing.
        if (!isFinishing()) {
            //隐藏内容，防止切换activity时闪现
            mContent.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideIvClear() {
        //ignore
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs the clear only when no switch has saved the inputs.
        if (mNeedResetCache) {
            //onPause后面可能接onDestroy，因此用一个变量值控制清空动作。
            VariableStatusCache.getInstance().clear();
        }
    }
}
