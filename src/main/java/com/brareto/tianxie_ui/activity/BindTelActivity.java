/*
 * Binds a phone number to an account, opened by enter() through startActivityForResult.
 * initVariable puts the bind layout into the shared container and reads the account; initView
 * builds an SmsViewGroup for phone and code input. Confirm checks the input and calls
 * NewAccountManager.bindTel with the token stored for the account. Every exit returns RESULT_OK,
 * and only a successful bind adds the phone under EXTRA_DATA. Open, get code, confirm and back are
 * each reported as events.
 */
package com.brareto.tianxie_ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brareto.core.db.UserDao;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.account.NewAccountManager;
import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.view.SmsViewGroup;

public class BindTelActivity extends BaseActivity {

    /**
     * Intent key for the account passed by enter.
     */
    private final static String UNION_USER_ACCOUNT = "union_user_account";

    private final static String UNION_USER_SHOW_ACCOUNT = "union_user_show_account";

    /**
     * Result key for the bound phone; AutoActivity reads it.
     */
    public final static String EXTRA_DATA = "extra_data_phone";

    private String mUnionUserAccount;

    private SmsViewGroup mSmsViewGroup;

    private Button mBtConfirm;

    private ImageView mIvClose;

    /**
     * context must be an Activity, otherwise the cast throws ClassCastException.
     */
    public static void enter(Context context, final String unionUserAccount, final int requestCode) {
        Intent intent = new Intent(context, BindTelActivity.class);
        intent.putExtra(UNION_USER_ACCOUNT, unionUserAccount);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initVariable() {
        // The container must be set first, because inflaterLayout looks up its frame.
        setContentView(getResources().getIdentifier("brareto_activity_container", "layout", getPackageName()));
        inflaterLayout(getResources().getIdentifier("brareto_activity_bind_tel", "layout", getPackageName()));
        mUnionUserAccount = getIntent().getStringExtra(UNION_USER_ACCOUNT);
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_bindphone_all", this));
    }

    @Override
    protected void initView() {
        mSmsViewGroup = new SmsViewGroup(this);
        mSmsViewGroup.setPhoneHintText(getResources().getString(getResources().getIdentifier("brareto_please_input_phone", "string", getPackageName())))
            .setSmsType("bindTel")
            .setOnSmsClickListener(v -> {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_bindphone_getcode", this));
            }).showCloseView(true) /*设置关闭按钮的显示隐藏 */
            .onCreate();

        mBtConfirm = (Button) findViewById(getResources().getIdentifier("brareto_btn_confirm", "id", getPackageName()));
        mIvClose = (ImageView) findViewById(getResources().getIdentifier("brareto_iv_close", "id", getPackageName()));

        // The close icon is shown, and its click goes through finishAll without the phone.
        mIvClose.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        // Enabled whatever the input; requestBindTel does the checks.
        mBtConfirm.setEnabled(true); /*启用绑定手机号按钮*/
        mBtConfirm.setOnClickListener(v -> {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_bindphone_confirm", this));
            requestBindTel();
        });

        mIvClose.setOnClickListener(v -> finishAll());
    }

    private void requestBindTel() {
        String phone = mSmsViewGroup.getPhone();
        String sms = mSmsViewGroup.getSms();

        // Checks run in order (empty phone, empty code, then UiUtil.validateTel), and the request
        // goes out only if all pass.
        if(TextUtils.isEmpty(phone)) {
            UiUtil.showShortToast(this, "请先输入手机号");
        } else if (TextUtils.isEmpty(mSmsViewGroup.getSms())) {
            UiUtil.showShortToast(this, "请先输入验证码");
        } else if(UiUtil.validateTel(this, phone)) {
            UiUtil.showProgressDialog(this);
            // The token is looked up under the account handed in by enter.
            final String token = UserDao.getInstance(this).findToken(mUnionUserAccount);
            NewAccountManager.bindTel(mUnionUserAccount, phone, sms, token, new UnionCallBack() {
                @Override
                public void onSuccess(Object o) {
                    UiUtil.hideProgressDialog(BindTelActivity.this);
                    UiUtil.showShortToast(BindTelActivity.this, "绑定成功，可用此手机号直接登录～");
                    // 完成整个绑定，并带回手机号
                    finishAll(true);
                }

                @Override
                public void onFailure(String msg) {
                    UiUtil.hideProgressDialog(BindTelActivity.this);
                    // The page stays open, so the user can retry.
                    UiUtil.showShortToast(BindTelActivity.this, msg);
                }
            });
        }
    }

    // 关闭本页面，不带回手机号
    private void finishAll() {
        finishAll(false);
    }

    private void finishAll(boolean isSuccess) {
        // 只关闭本页面
        Intent intent = new Intent();
        if(isSuccess) {
            // The phone is read from the view again when the page finishes.
            intent.putExtra(EXTRA_DATA, mSmsViewGroup.getPhone());
            setResult(Activity.RESULT_OK, intent);
        } else {
            // Closing also returns RESULT_OK, but with no data, so the caller can tell only by the
            // missing phone.
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back reports an exit event and returns like the close icon, without the phone.
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_bindphone_out", this));
        setResult(Activity.RESULT_OK);
        finish();
    }
}
