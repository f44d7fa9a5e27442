/*
 * Turns an activity's phone field, clear icon, code field and send-code button into a reusable SMS
 * verification component, finding each view by resource name. initVariable finds the views and
 * tags the button by host activity and first-visit state, initView applies the hint, and
 * initListener wires the clear icon and the button. A click checks the phone, locks the button,
 * starts a 60-second countdown and asks NewAccountManager for a code, and any failure cancels the
 * countdown and unlocks the button at once. Setters such as setPhoneHintText and showCloseView
 * only store values, so they work only if called before initView or initListener reads them.
 */
package com.brareto.tianxie_ui.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.brareto.core.httpServer.NewAccountHttpHelper;
import com.brareto.core.server.account.AccountCallback;
import com.brareto.core.server.account.NewAccountManager;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.activity.BaseActivity;
import com.brareto.tianxie_ui.activity.SmsLoginActivity;
import com.brareto.tianxie_ui.activity.SmsRegisterActivity;

import org.json.JSONObject;

public class SmsViewGroup extends IComponentSmsView {
    /**
     * The host activity is the source of every view lookup and of the casts in getBaseActivity.
     */
    Activity mActivity;
    Button mBtnVerifyCode;
    private EditText mEtxTel;
    private ImageView mIvClearTel;
    private EditText mEtxVerifyCode;
    /**
     * Read only in initView, so a hint set after initView has run is never shown.
     */
    private String mTextHint;
    private View.OnClickListener mOnSmsClickListener;
    /**
     * Passed unchanged to requestVerifyCode on each click.
     */
    private String smsType = "";

    public SmsViewGroup(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void initVariable() {
        // Ids are resolved by name in the host package at runtime, so the activity's layout must
        // define views with exactly these id names.
        mEtxTel = mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_etx_tel", "id", mActivity.getPackageName()));
        mIvClearTel = mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_iv_clear_tel", "id", mActivity.getPackageName()));
        mEtxVerifyCode = mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_etx_verify_code", "id", mActivity.getPackageName()));
        mBtnVerifyCode = mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_btn_verify_code", "id", mActivity.getPackageName()));
        // The tag depends on the host activity and on whether this is its first visit, and the
        // tagged button is the view later passed to UiUtil.onClick on each click.
        if(mActivity.getLocalClassName().equals(SmsRegisterActivity.class.getName())){
            if(getBaseActivity().isFirstIn()){
                mBtnVerifyCode.setTag("sdk_first_smsregister_getcode");
            }else{
                mBtnVerifyCode.setTag("sdk_second_smsregister_getcode");
            }
        }else if(mActivity.getLocalClassName().equals(SmsLoginActivity.class.getName())){
            if(getBaseActivity().isFirstIn()){
                mBtnVerifyCode.setTag("sdk_first_smslogin_getcode");
            }else{
                mBtnVerifyCode.setTag("sdk_second_smslogin_getcode");
            }
        }
    }


    @Override
    protected void initView() {
        // The clear icon starts hidden; SmsTextWatch shows it once the field holds non-blank text.
        mIvClearTel.setVisibility(View.GONE);
        mEtxTel.setHint(mTextHint);
    }

    @Override
    protected void initListener() {
        // The flag is read only here, so showCloseView(false) must come before initListener to
        // leave the clear icon unwired.
        if (showCloseView) {
            mEtxTel.addTextChangedListener(new SmsTextWatch());
            mIvClearTel.setOnClickListener(v -> mEtxTel.setText(""));
        }
        // On each click, UiUtil.onClick and any external listener run before the request, even
        // when the phone check then fails.
        mBtnVerifyCode.setOnClickListener(v -> {
            UiUtil.onClick(mActivity,v);
            if (mOnSmsClickListener!=null)mOnSmsClickListener.onClick(mBtnVerifyCode);
            getAuthCode();
        });
    }

    /**
     * 获取验证码
     */
    private void getAuthCode() {
        // The number is trimmed, so input made only of spaces counts as empty and only shows a
        // toast.
        String phoneText = mEtxTel.getText().toString().trim();
        if (TextUtils.isEmpty(phoneText)) {
            UiUtil.showShortToast(mActivity, "请先输入手机号");
        } else {
            // If validation fails, nothing more happens here and the button stays enabled.
            if (UiUtil.validateTel(mActivity, phoneText)) {
                // The button is locked before the timer and the request start, so further taps are
                // ignored while a code is pending.
                unEnableAuthCode();
                countDownTimer.start();
                NewAccountManager.requestVerifyCode(phoneText, smsType, new AccountCallback(mActivity) {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            // On ret 0 the countdown keeps running, so the button stays locked for
                            // the full 60 seconds.
                            if(obj.getInt("ret")==0){
                                UiUtil.showShortToast(mActivity, "验证码发送成功");
                            }else{
                                UiUtil.showShortToast(mActivity, obj.getString("msg"));
                                enableAuthCode();
                                // CountDownTimer.cancel does not call onFinish, so each failure
                                // path calls enableAuthCode itself next to the cancel.
                                countDownTimer.cancel();
                            }
                        }catch (Exception e){
                            // A body that is not JSON or lacks "ret" is handled like a rejected
                            // request: the button unlocks and the countdown stops.
                            UiUtil.showShortToast(mActivity, NewAccountHttpHelper.ERROR_DATA_ANALAYSIS);
                            enableAuthCode();
                            countDownTimer.cancel();
                        }

                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        // After the base callback's own handling, a failed request unlocks the
                        // button at once.
                        enableAuthCode();
                        countDownTimer.cancel();
                    }
                });
            }
        }
    }

    /**
     * 点击可获取验证码状态
     */
    final void enableAuthCode() {
        // Used both when the countdown ends and on any failure; the "重新发送" label replaces whatever
        // countdown text was shown.
        mBtnVerifyCode.setClickable(true);
        mBtnVerifyCode.setEnabled(true);
        mBtnVerifyCode.setText("重新发送");
    }

    /**
     * 设置验证码按钮状态为不可点击
     */
    private void unEnableAuthCode() {
        mBtnVerifyCode.setClickable(false);
        mBtnVerifyCode.setEnabled(false);
    }

    /**
     * Runs 60000 ms with a tick each 1000 ms; integer division makes 45500 ms remaining show
     * "45秒后重发".
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mBtnVerifyCode.setText(millisUntilFinished / 1000 + "秒后重发");
            // Locking again on every tick keeps the button disabled for the whole countdown.
            unEnableAuthCode();
        }

        @Override
        public void onFinish() {
            enableAuthCode();
        }
    };

    class SmsTextWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed like in getAuthCode, so a field of only spaces keeps the clear icon hidden.
            String phoneText = mEtxTel.getText().toString().trim();
            if (TextUtils.isEmpty(phoneText)) {
                mIvClearTel.setVisibility(View.GONE);
            } else {
                mIvClearTel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String getPhone() {
        // Returns the raw, untrimmed text, unlike the trimmed number sent by getAuthCode.
        return mEtxTel.getText().toString();
    }

    @Override
    public String getSms() {
        return mEtxVerifyCode.getText().toString();
    }

    @Override
    public void setPhone(String phone) {
        mEtxTel.setText(phone);
    }

    @Override
    public void setSms(String sms) {
        mEtxVerifyCode.setText(sms);
    }

    /**
     * Defaults to true, so the clear icon is wired unless showCloseView(false) is called first.
     */
    private boolean showCloseView = true;

    @Override
    public SmsViewGroup showCloseView(boolean show) {
        showCloseView = show;
        return this;
    }

    @Override
    public IComponentSmsView setPhoneHintText(String hint) {
        mTextHint = hint;
        return this;
    }

    @Override
    public IComponentSmsView setOnSmsClickListener(View.OnClickListener onClickListener) {
        mOnSmsClickListener = onClickListener;
        return this;
    }

    @Override
    public void setViewVisibility(@IdRes int id, int visibility) {
        // Looks the id up across the whole host activity, not only inside this component's views.
        mActivity.findViewById(id).setVisibility(visibility);
    }


    @Override
    public IComponentSmsView setSmsType(String smsType) {
        this.smsType = smsType;
        return this;
    }

    public BaseActivity getBaseActivity(){
        // The host must be a BaseActivity; initVariable calls this in its tag branches.
        return (BaseActivity)mActivity;
    }
}
