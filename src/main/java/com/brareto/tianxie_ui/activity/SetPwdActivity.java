/*
 * Lets a phone-number user set a password after SMS login or SMS registration. enter passes the
 * phone number and a page type. initVariable builds a tip that embeds the number, reports an event
 * chosen by page type and first visit, and tags the confirm button with the matching event name.
 * On confirm, smsLogin checks the password and sends the value from AccountManager.md5Password
 * with the number to NewAccountManager.registerByPassword. On success it saves the account, passes
 * the response to UnionSDK's inner login callback, returns RESULT_OK and closes.
 */
package com.brareto.tianxie_ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareto.core.UnionSDK;
import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.account.AccountManager;
import com.brareto.core.server.account.NewAccountManager;
import com.brareto.core.server.login.LoginManager;
import com.brareto.core.server.login.LoginResponse;
import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.view.PasswordEditText;

/**
 * 设置密码页面
 */

public class SetPwdActivity extends BaseActivity {

    private PasswordEditText mPasswordEditText;
    private TextView mTvTips;
    private Button mBtnConfirm;

    private NewAccountManager mAccountManager;
    private String mTel;
    private String mTips;

    /**
     * Static, so it is shared by all instances and overwritten by each new start; smsLogin sends
     * whatever value it holds at click time.
     */
    public static String sPageTag;

    /**
     * The context must be an Activity, since the cast throws ClassCastException otherwise. The
     * result comes back to that activity under requestCode.
     */
    public static void enter(Context context, String tel, String type, int requestCode) {

        Intent intent = new Intent(context, SetPwdActivity.class);
        intent.putExtra("brareto_tel", tel);
        intent.putExtra("type", type);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initVariable() {
        setContentView(getResources().getIdentifier("brareto_activity_container", "layout", getPackageName()));
        inflaterLayout(getResources().getIdentifier("brareto_activity_set_password", "layout", getPackageName()));

        // The "brareto_tel" extra must be present: the replace below and mTel.length() in initView
        // both need a non-null number.
        mTel = getIntent().getStringExtra("brareto_tel");
        sPageTag = getIntent().getStringExtra("type");


        mPasswordEditText = new PasswordEditText(this);
        mPasswordEditText.onCreate();
        mTvTips = (TextView) findViewById(getResources().getIdentifier("brareto_tv_tips", "id", getPackageName()));
        mBtnConfirm = (Button) findViewById(getResources().getIdentifier("brareto_btn_confirm", "id", getPackageName()));
        mAccountManager = new NewAccountManager();

        // The literal placeholder token inside the template is replaced with the phone number.
        mTips = "\u4f60\u7684\u5e10\u53f7fuck\u4fe1\u606f\u5c1a\u672a\u5b8c\u5584\uff0c\u8bf7\u5c3d\u5feb\u8bbe\u7f6e\u5bc6\u7801\u4ee5\u4fdd\u8bc1\u5e10\u53f7\u5b89\u5168\u3002"
                .replace("fuck", mTel);

        getIntent().getComponent().getClassName();

        // A type matching neither constant leaves sPageTag as passed, fires no event and sets no
        // tag on the button.
        if (UserInfo.IS_FROM_PAGE_LOGIN.equals(sPageTag)) {
            sPageTag = UserInfo.IS_FROM_PAGE_LOGIN;

            if (isFirstIn()) {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_smslogin_setpassword", this));
                mBtnConfirm.setTag("sdk_first_smslogin_setpassword_confirm");
            } else {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_smslogin_setpassword", this));
                mBtnConfirm.setTag("sdk_second_smslogin_setpassword_confirm");
            }
        } else if (UserInfo.IS_FROM_PAGE_REGISTER.equals(sPageTag)) {
            sPageTag = UserInfo.IS_FROM_PAGE_REGISTER;

            if (isFirstIn()) {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_smsregister_setpassword", this));
                mBtnConfirm.setTag("sdk_first_smsregister_setpassword_confirm");
            } else {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_smsregister_setpassword", this));
                mBtnConfirm.setTag("sdk_second_smsregister_setpassword_confirm");
            }
        }
    }

    @Override
    protected void initView() {

        SpannableString tipsSpan = new SpannableString(mTips);
        // The red span starts at character 4 and spans mTel.length() characters, so it matches the
        // number only while the placeholder sits at index 4; an 11-digit number colors characters
        // 4 through 14.
        tipsSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 4, 4 + mTel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvTips.setText(tipsSpan);
    }

    @Override
    protected void initListener() {
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == mBtnConfirm.getId()) {
            smsLogin();
        }
    }


    /**
     * 设置密码并登录
     */
    private void smsLogin() {
        final String password = mPasswordEditText.getEditText().getText().toString();
        // If validation fails, no request is sent and no progress dialog appears.
        if (UiUtil.validatePassword(this, password)) {
            UiUtil.showProgressDialog(this);
            final String md5Password = AccountManager.md5Password(password);
            // The first-visit state is sent as UserInfo.TRUE or UserInfo.FALSE, together with the
            // page tag that selected the event above.
            mAccountManager.registerByPassword(mTel, md5Password, isFirstIn() ? UserInfo.TRUE : UserInfo.FALSE, sPageTag, new UnionCallBack<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse response) {
                    UiUtil.hideProgressDialog(SetPwdActivity.this);
                    LogUtil.d("UnionSDK login onSuccess");
                    // Stores the hashed password rather than the typed one, alongside the returned
                    // account and auto-login token.
                    LoginManager.saveAccount(SetPwdActivity.this,
                            response.getUnionUserAccount(), md5Password, response.getAutoLoginToken());
                    LoginManager.getInstance().setActivity(SetPwdActivity.this);
                    UnionSDK.sLoginInnerCallback.onSuccess(response);

                    // The result is set before finish so the caller's onActivityResult receives
                    // RESULT_OK; the success view is shown after finishing.
                    setResult(Activity.RESULT_OK);
                    finish();
                    showLoginSucView(response.getUserShowName());
                }

                @Override
                public void onFailure(String msg) {
                    // On failure the dialog is dismissed and the message is shown as a toast,
                    // leaving the user on this screen to retry.
                    UiUtil.hideProgressDialog(SetPwdActivity.this);
                    UiUtil.showShortToast(SetPwdActivity.this, msg);
                }
            });
        }
    }
}
