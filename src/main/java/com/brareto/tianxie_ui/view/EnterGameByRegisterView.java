/*
 * Drives the enter-game button, login link, switch-type text and agreement controls of the account
 * registration screen or the SMS registration screen. initVariable finds the views by resource
 * name, tags them according to the host activity and whether this is the first visit, and creates
 * a RegisterPresent with the activity as its IRegisterView. The agreement checkbox updates the
 * mAgressChecked flag and swaps the enter button's background. register() checks that flag,
 * validates the input for the host type, and passes account and password to the presenter. The
 * login link notifies its listener and finishes to LoginActivity, while taps on the switch text go
 * to a listener set from outside.
 */
package com.brareto.tianxie_ui.view;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.activity.BaseEditTextActivity;
import com.brareto.tianxie_ui.activity.LoginActivity;
import com.brareto.tianxie_ui.activity.OneKeyRegisterActivity;
import com.brareto.tianxie_ui.activity.ProtocolActivity;
import com.brareto.tianxie_ui.activity.SmsRegisterActivity;
import com.brareto.tianxie_ui.present.IRegisterView;
import com.brareto.tianxie_ui.present.RegisterPresent;

public class EnterGameByRegisterView extends IComponentView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    /**
     * Called just before this screen finishes and LoginActivity opens.
     */
    public interface OnChangeLoginListener {
        void onChangeLogin();
    }

    private BaseEditTextActivity mActivity;
    private Button mBtnEnterGame;
    private TextView mTvLogin, mTvChangeType;
    private TextView mTvAgreement;
    private CheckBox mChkAgreement;
    /**
     * Starts true and changes only in onCheckedChanged; register() reads this flag, not the
     * checkbox.
     */
    private boolean mAgressChecked = true;
    private RegisterPresent mRegisterPresent;
    private View.OnClickListener onTvChangeTypeClickListener;
    private OnChangeLoginListener mChangeLoginListener;

    public EnterGameByRegisterView(BaseEditTextActivity activity) {
        this.mActivity = activity;
    }

    @Override
    protected void initVariable() {
        mChkAgreement = (CheckBox) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_chk_agreement", "id", mActivity.getPackageName()));
        mTvAgreement = (TextView) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_tv_agreement", "id", mActivity.getPackageName()));
        mBtnEnterGame = (Button) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_btn_enter_game", "id", mActivity.getPackageName()));
        mTvLogin = (TextView) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_tv_login", "id", mActivity.getPackageName()));
        mTvChangeType = (TextView) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_tv_regist_type", "id", mActivity.getPackageName()));

        // The login link and the checkbox are tagged on both screens, by first or later visit
        // only.
        if (mActivity.isFirstIn()) {
            mTvLogin.setTag("sdk_first_directlogin");
            mChkAgreement.setTag("sdk_first_agreement_choose");
        } else {
            mTvLogin.setTag("sdk_second_directlogin");
            mChkAgreement.setTag("sdk_second_agreement_choose");
        }

        if (mActivity.getLocalClassName().equals(OneKeyRegisterActivity.class.getName())) {
            mTvChangeType.setText("手机注册");
            if (mActivity.isFirstIn()) {
                // On a first visit, the enter button's tag depends on the static
                // RegisterPresent.IS_ONE_KEY_REGISTER as it stands when initVariable runs.
                if (RegisterPresent.IS_ONE_KEY_REGISTER) {
                    mBtnEnterGame.setTag("sdk_first_accountregister_in_oneclick");
                } else {
                    mBtnEnterGame.setTag("sdk_first_accountregister_in_initiative");
                }
                mTvChangeType.setTag("sdk_first_accountregister_smsregister");
            } else {
                mTvChangeType.setTag("sdk_second_accountregister_smsregister");
                mBtnEnterGame.setTag("sdk_second_accountregister_in");
            }
        } else if (mActivity.getLocalClassName().equals(SmsRegisterActivity.class.getName())) {
            // SMS registration branch: the switch text is relabelled and tagged for the
            // account-registration direction.
            mTvChangeType.setText("账号注册");
            if (mActivity.isFirstIn()) {
                mTvChangeType.setTag("sdk_first_smsregister_accountregister");
                mBtnEnterGame.setTag("sdk_first_smsregister_in");
            } else {
                mTvChangeType.setTag("sdk_second_smsregister_accountregister");
                mBtnEnterGame.setTag("sdk_second_smsregister_in");
            }
        }

        // The host must implement IRegisterView or this cast throws ClassCastException.
        mRegisterPresent = new RegisterPresent((IRegisterView) mActivity);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        // All listeners go on fields from initVariable, so initVariable must run first.
        mTvAgreement.setOnClickListener(this);
        mBtnEnterGame.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
        mTvChangeType.setOnClickListener(this);
        mChkAgreement.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        UiUtil.onClick(mActivity, v);
        int vId = v.getId();
        if (vId == mTvAgreement.getId()) {
            // Uses startActivity rather than startAndFinishActivity, so the registration screen
            // stays underneath ProtocolActivity.
            UiUtil.startActivity(mActivity, ProtocolActivity.class);
        } else if (vId == mBtnEnterGame.getId()) {
            register();
        } else if (vId == mTvLogin.getId()) {
            if (mChangeLoginListener != null) {
                mChangeLoginListener.onChangeLogin();
            }
            //跳转至登录页面
            UiUtil.startAndFinishActivity(mActivity, LoginActivity.class);
            // The exit transition is overridden after LoginActivity has been started.
            mActivity.overridePendingTransitionExit();
        } else if (vId == mTvChangeType.getId()) {
            // A null listener makes the switch text do nothing beyond the click report.
            if (onTvChangeTypeClickListener != null)
                onTvChangeTypeClickListener.onClick(v);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reacts only to the agreement box: ticking it restores the selector background and
        // unticking it applies the disabled shape, but the button stays clickable and register()
        // enforces the flag.
        if (buttonView.getId() == mChkAgreement.getId()) {
            if (isChecked) {
                mAgressChecked = true;
                mBtnEnterGame.setBackgroundResource(mActivity.getResources().getIdentifier("brareto_selector_color_btn", "drawable", mActivity.getPackageName()));
            } else {
                mBtnEnterGame.setBackgroundResource(mActivity.getResources().getIdentifier("brareto_shape_button_unenable", "drawable", mActivity.getPackageName()));
                mAgressChecked = false;
            }
        }
        //增加情景统计点击事件和自定义Id
        UiUtil.onClick(mActivity, buttonView);
    }

    /**
     * Exposes the checkbox so the host can change it; a call to setChecked made after initListener
     * also goes through onCheckedChanged and updates the flag.
     */
    public CheckBox getChkAgreement() {
        return mChkAgreement;
    }

    private void register() {
        String account = mActivity.getAccount();
        String password = mActivity.getPassword();
        // The agreement is checked before validation, so an unticked box shows a short toast and
        // validation never runs.
        if (!mAgressChecked) {
            UiUtil.showShortToast(mActivity, "请先勾选用户协议");
            return;
        }

        boolean isValidate = true;
        if (mActivity instanceof OneKeyRegisterActivity) {
            // Account registration passes true to the shared validator, where the login view
            // passes false; hosts of any other type skip validation.
            isValidate = UiUtil.validateInputAccountPsd(mActivity, account, password, true);
        } else if (mActivity instanceof SmsRegisterActivity) {
            isValidate = UiUtil.validateSmsInput(mActivity, account, password);
        }

        if (isValidate) {
            // No progress dialog is shown here before the presenter call.
            mRegisterPresent.register(account, password);
        }
    }

    /**
     * mRegisterPresent exists only after initVariable, so results must not arrive earlier.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mRegisterPresent.onActivityResult(requestCode, resultCode, data);
    }

    public void setOnTvChangeTypeClickListener(View.OnClickListener onTvChangeTypeClickListener) {
        this.onTvChangeTypeClickListener = onTvChangeTypeClickListener;
    }

    public void setChangeLoginListener(OnChangeLoginListener mChangeLoginListener) {
        this.mChangeLoginListener = mChangeLoginListener;
    }
}
