/*
 * Runs the forgot-password flow: the user enters a bound phone number, an SMS code and a new
 * password, and the confirm button sends them to NewAccountManager.forgetPassword. The SMS input
 * group and password field are built in code in initVariable, the root layout is resized in
 * initView, and initListener wires the buttons. Most user actions also post a named EventMessage
 * through the shared ObserverManager. A progress dialog is shown during the request and hidden
 * again in both success and failure callbacks.
 */
package com.brareto.tianxie_ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.account.NewAccountManager;
import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.view.IComponentEditText;
import com.brareto.tianxie_ui.view.PasswordEditText;
import com.brareto.tianxie_ui.view.SmsViewGroup;

/**
 * 忘记密码
 */

public class ForgetPwdActivity extends BaseActivity {

    private TextView mTvForgetAccount;
    private Button mBtConfirm;
    private ImageView mTvBack;
    private ImageView mIvCorner;
    private FrameLayout mFlytContainer;
    /**
     * Built in code in initVariable rather than found in a layout, and read by performRequest for
     * the phone number and code.
     */
    private SmsViewGroup mSmsViewGroup;
    private IComponentEditText mPasswordView;
    private RelativeLayout mRlytRoot;

    @Override
    protected void initVariable() {
        // The container layout is set first and the forget-password layout is passed to
        // inflaterLayout second; the findViewById lookups come after both calls.
        setContentView(getResources().getIdentifier("brareto_activity_container", "layout", getPackageName()));

        inflaterLayout(getResources().getIdentifier("brareto_activity_forget_password", "layout", getPackageName()));

        mRlytRoot = (RelativeLayout) findViewById(getResources().getIdentifier("brareto_rlyt_root", "id", getPackageName()));
        mIvCorner = (ImageView) findViewById(getResources().getIdentifier("brareto_iv_corner", "id", getPackageName()));
        mFlytContainer = (FrameLayout) findViewById(getResources().getIdentifier("brareto_flyt_container", "id", getPackageName()));
        mTvForgetAccount = (TextView) findViewById(getResources().getIdentifier("brareto_tv_forget_account", "id", getPackageName()));
        mBtConfirm = (Button) findViewById(getResources().getIdentifier("brareto_btn_confirm", "id", getPackageName()));
        mTvBack = (ImageView) findViewById(getResources().getIdentifier("brareto_tv_back", "id", getPackageName()));

        mSmsViewGroup = new SmsViewGroup(this);
        // Each setter returns the group so the calls chain, and onCreate() comes last, after the
        // close view, hint text, SMS type and click listener are set.
        mSmsViewGroup.showCloseView(true)
                .setPhoneHintText(getResources().getString(getResources().getIdentifier("brareto_please_input_bind_phone", "string", getPackageName())))
                .setSmsType("forgetPassword")
                .setOnSmsClickListener(v -> ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_forget_getcode", this)))
                .onCreate();

        // Configured the same way: the clear-click listener is set first, then onCreate() is
        // called.
        mPasswordView = new PasswordEditText(this);
        mPasswordView.setOnClearClickListener(v -> {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_forget_password_switch", this));
        }).onCreate();

        // Posted once, when the screen's views are created.
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_forget_all", this));
    }

    @Override
    protected void initView() {
        ViewGroup.LayoutParams layoutParams = mRlytRoot.getLayoutParams();
        // Adds 20 dp converted to pixels; with a height of 300 px and density 2.0 this gives 300 +
        // 40 = 340 px.
        layoutParams.height = (int) (layoutParams.height + 20.0F * UiUtil.getDensity(this));
        mRlytRoot.setLayoutParams(layoutParams);

        // The confirm button is enabled from the start; the checks in performRequest decide
        // whether anything is sent.
        mBtConfirm.setEnabled(true);

        // The password view's clear icon is found by resource name and hidden.
        mPasswordView.setViewVisibility(getResources().getIdentifier("brareto_iv_clear_password", "id", getPackageName()), View.GONE);
    }

    @Override
    protected void initListener() {
        mBtConfirm.setOnClickListener(v -> {
            // The event is posted before performRequest runs, so it fires even when validation
            // then stops the request.
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_forget_confirm", this));
            performRequest();
        });

        mTvForgetAccount.setOnClickListener(v -> {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_forget_forgetaccount", this));
        });

        mTvBack.setOnClickListener(v -> {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_forget_return", this));
            finish();
        });
    }

    private void performRequest() {
        // All three values are read on each tap, and the checks run in order phone, code,
        // password, so only the first empty field gets a toast.
        String phone = mSmsViewGroup.getPhone();
        String sms = mSmsViewGroup.getSms();
        String password = mPasswordView.getEditText().getText().toString();
        //手机号为空
        if (TextUtils.isEmpty(phone)) {
            UiUtil.showShortToast(this, "请先输入手机号");
        } else if (TextUtils.isEmpty(sms)) { //验证码为空
            UiUtil.showShortToast(this, "请先输入验证码");
        } else if (TextUtils.isEmpty(password)) {
            UiUtil.showShortToast(this, "请先输入密码");
        } else if (!UiUtil.validateTel(this, phone) || !UiUtil.validatePassword(this, password)) {
        } else {
            // Reached only when all three fields are non-empty and both validateTel and
            // validatePassword return true.
            UiUtil.showProgressDialog(this);
            // Note the argument order is phone, password, code, which differs from the order the
            // fields are read above.
            NewAccountManager.forgetPassword(phone, password, sms, new UnionCallBack() {
                @Override
                public void onSuccess(Object data) {
                    // On success the screen is finished first, then the dialog is hidden and the
                    // toast is shown using this activity as context.
                    ForgetPwdActivity.this.finish();

                    UiUtil.hideProgressDialog(ForgetPwdActivity.this);
                    UiUtil.showShortToast(ForgetPwdActivity.this, "密码修改成功～");
                }

                @Override
                public void onFailure(String errorMsg) {
                    UiUtil.hideProgressDialog(ForgetPwdActivity.this);
                    UiUtil.showShortToast(ForgetPwdActivity.this, errorMsg);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
