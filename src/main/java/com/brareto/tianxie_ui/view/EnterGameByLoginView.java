/*
 * Wires up the enter-game button, bottom link, switch-type text and agreement controls of the
 * account login screen or the SMS login screen, finding each view in the host activity by resource
 * name. initVariable looks up the views, sets their labels and tags according to which activity is
 * the host, and creates a LoginPresent with the activity as its IInputView; initListener then
 * routes every click to onClick. The enter button passes the SMS agreement gate and a debug-info
 * shortcut, then validates the input and hands account and password to the presenter. Moves to
 * other screens go through UiUtil.startAndFinishActivity and may first notify one of two listeners
 * set from outside, while activity results are passed on to the presenter.
 */
package com.brareto.tianxie_ui.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brareto.core.common.bean.DeviceInfo;
import com.brareto.core.common.bean.SdkInfo;
import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.activity.AccountScreenActivity;
import com.brareto.tianxie_ui.activity.BaseEditTextActivity;
import com.brareto.tianxie_ui.activity.LoginActivity;
import com.brareto.tianxie_ui.activity.ProtocolActivity;
import com.brareto.tianxie_ui.activity.SmsLoginActivity;
import com.brareto.tianxie_ui.present.IInputView;
import com.brareto.tianxie_ui.present.LoginPresent;

public class EnterGameByLoginView extends IComponentView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Called just before leaving for AccountScreenActivity, either from the bottom link in
     * quick-start mode or from the switch text on the SMS login screen.
     */
    public interface OnChangeRegisterListener {
        void onChangeRegister();
    }

    /**
     * Set through setOnChangeTypeListener and called with mTvChangeType when the switch text is
     * tapped on any screen other than SMS login; if it is null, that tap does nothing beyond the
     * click report.
     */
    private View.OnClickListener mOnChangeTypeListener;
    private OnChangeRegisterListener mChangeRegisterListener;
    /**
     * Host activity; it must also implement IInputView, because initVariable casts it and would
     * throw ClassCastException otherwise.
     */
    private BaseEditTextActivity mActivity;
    private Button mBtnEnterGame;
    private TextView mTvChangeType;
    private TextView mTvAgreen;
    private CheckBox mCbAgreen;
    private TextView bottomButton;
    private LinearLayout agreement;
    private LoginPresent mLoginPresent;

    public EnterGameByLoginView(BaseEditTextActivity activity) {
        this.mActivity = activity;
    }

    @Override
    protected void initVariable() {
        // Ids are resolved by name through getIdentifier, which returns 0 for a name missing from
        // the package, so a layout without one of these ids leaves its field null and initListener
        // would then throw.
        mBtnEnterGame = (Button) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_btn_enter_game", "id", mActivity.getPackageName()));

        bottomButton = (TextView) mActivity.findViewById(mActivity.getResources().
                getIdentifier("brareto_tv_quick_register", "id", mActivity.getPackageName()));

        mTvChangeType = (TextView) mActivity.findViewById(mActivity.getResources().
                getIdentifier("brareto_tv_phone_login", "id", mActivity.getPackageName()));//登录切换

        agreement = (LinearLayout) mActivity.findViewById(mActivity.getResources().
                getIdentifier("brareto_ll_agreement", "id", mActivity.getPackageName()));

        mTvAgreen = (TextView) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_tv_agreement", "id", mActivity.getPackageName()));
        mCbAgreen = (CheckBox) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_chk_agreement", "id"
                , mActivity.getPackageName()));

        // Account login branch: the bottom link gets an underlined label from Html.fromHtml, and
        // the tag it ends up with, "quick_start", is the exact value onClick tests to choose the
        // quick-start path.
        if (mActivity.getLocalClassName().equals(LoginActivity.class.getName())) {
            bottomButton.setTag("sdk_accountlogin_quickstart");
            mTvChangeType.setText("手机验证码登录");
            bottomButton.setText(Html.fromHtml("<u>快速开始</u>"));
            bottomButton.setTag("quick_start");
            // Tags differ between first and later visits; only later visits put a tag on the
            // switch text.
            if (mActivity.isFirstIn()) {
                mBtnEnterGame.setTag("sdk_first_accountlogin_in");
            } else {
                mTvChangeType.setTag("sdk_second_accountlogin_smslogin");
                mBtnEnterGame.setTag("sdk_second_accountlogin_in");
            }
        } else if (mActivity.getLocalClassName().equals(SmsLoginActivity.class.getName())) {
            // SMS login branch: the bottom link's tag is not "quick_start", so onClick sends that
            // link back to LoginActivity instead of the quick-start path.
            bottomButton.setTag("sdk_smslogin_quickstart");
            mTvChangeType.setText("快速开始");
            GradientDrawable backaground = new GradientDrawable();
            backaground.setColor(Color.parseColor("#B5B5B5"));
            // Converts 4 dp to pixels with the current display metrics, so on a screen with
            // density 2.0 the grey background gets an 8 px corner radius.
            backaground.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, mActivity.getApplicationContext().getResources().getDisplayMetrics()));
            mTvChangeType.setBackgroundDrawable(backaground);
            // Makes the agreement row visible on this screen, which hadShowedCheckTips requires
            // before it can block entry.
            agreement.setVisibility(View.VISIBLE);
            bottomButton.setText(Html.fromHtml("<u>我有账号</u>"));
        }
        //触发presenter
        mLoginPresent = new LoginPresent((IInputView) mActivity);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        // Every listener is set on a field from initVariable, so initVariable must already have
        // run.
        mBtnEnterGame.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        mTvChangeType.setOnClickListener(this);
        mTvAgreen.setOnClickListener(this);
        mCbAgreen.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each click is reported to UiUtil.onClick before the id-based dispatch below, including
        // clicks that are later blocked.
        UiUtil.onClick(mActivity, v);
        int vId = v.getId();
        if (vId == bottomButton.getId()) {
            // Quick-start mode notifies the register listener and opens AccountScreenActivity; any
            // other tag finishes this screen and opens LoginActivity.
            if (bottomButton.getTag().equals("quick_start")) {
                if (mChangeRegisterListener != null) {
                    mChangeRegisterListener.onChangeRegister();
                }
                UiUtil.startAndFinishActivity(mActivity, AccountScreenActivity.class);
            } else {
                UiUtil.startAndFinishActivity(mActivity, LoginActivity.class);
            }
        } else if (vId == mBtnEnterGame.getId()) {
            // Login goes ahead unless the agreement gate has just shown its toast.
            if (!hadShowedCheckTips()) {
                login();
            }
        } else if (vId == mTvChangeType.getId()) {
            //判断短信登录协议
            if (mActivity.getLocalClassName().equals(SmsLoginActivity.class.getName())) {
                // On the SMS screen the switch text is gated by the same agreement check as the
                // enter button.
                if (!hadShowedCheckTips()) {
                    //短信登录跳转至账号登录
                    if (mChangeRegisterListener != null) {
                        mChangeRegisterListener.onChangeRegister();
                    }
                    UiUtil.startAndFinishActivity(mActivity, AccountScreenActivity.class);
                }
            } else {
                //账号登录切换至短信登录
                if (mOnChangeTypeListener != null) {
                    mOnChangeTypeListener.onClick(mTvChangeType);
                }
            }
        } else if (vId == mTvAgreen.getId()) {
            // Tapping the agreement text ticks the checkbox before ProtocolActivity opens, so the
            // user comes back with the agreement already accepted.
            if (mCbAgreen != null) {
                mCbAgreen.setChecked(true);
            }
            mActivity.overridePendingTransitionExit();
            ProtocolActivity.enter(mActivity, false);
        }
    }

    /**
     * 短信登录需要同意协议
     *
     * @return 未同意协议
     */
    private boolean hadShowedCheckTips() {
        // Returns true and shows a long toast only when all three conditions hold: the host is SMS
        // login, the checkbox is visible, and it is unchecked; on the account login screen it
        // always returns false.
        boolean result = false;
        if (mActivity.getLocalClassName().equals(SmsLoginActivity.class.getName()) && mCbAgreen.getVisibility() == View.VISIBLE && !mCbAgreen.isChecked()) {
            result = true;
            Toast.makeText(mActivity, "同意用户注册服务协议后可进入游戏", Toast.LENGTH_LONG).show();
        }
        return result;
    }


    /**
     * 检验账号输入合法性，不合法则返回，不进入登录逻辑
     */
    private void login() {
        // The debug check runs first, and when it shows its dialog no validation or login takes
        // place.
        if (!showApkInfo()) {
            String account = mActivity.getAccount();
            String password = mActivity.getPassword();
            boolean isValidate = true;

            // The validator is picked by the activity's runtime type; a host of any other type
            // skips validation because isValidate stays true.
            if (mActivity instanceof LoginActivity) {
                isValidate = UiUtil.validateInputAccountPsd(mActivity, account, password, false);
            } else if (mActivity instanceof SmsLoginActivity) {
                isValidate = UiUtil.validateSmsInput(mActivity, account, password);
            }

            if (isValidate) {
                // The progress dialog is shown before the presenter call; the literal 1 and the
                // login page marker are passed through unchanged.
                UiUtil.showProgressDialog(mActivity);
                mLoginPresent.login(account, password, 1, UserInfo.IS_FROM_PAGE_LOGIN);
            }
        }
    }

    /**
     * Returns true only when account and password both equal the fixed literal; it then shows a
     * dialog built from five lines read from the SdkInfo and DeviceInfo singletons.
     */
    private boolean showApkInfo() {
        String account = mActivity.getAccount();
        String password = mActivity.getPassword();
        boolean isDebugEnable = false;
        if (account.equals("######") && password.equals("######")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            String AppID = "AppId = " + SdkInfo.getInstance().getAppId();
            String SdkVersion = "SdkVersion = " + SdkInfo.getInstance().getSdkVersion();
            String app_version = "application_version = " + DeviceInfo.getInstance().getVersionCode();
            String system_version = "SystemVersion = " + DeviceInfo.getInstance().getSystemVersion();
            String imei = "IMEI = " + DeviceInfo.getInstance().getIMEI();

            builder.setMessage(AppID + "\n" + SdkVersion + "\n" + app_version + "\n" + system_version + "\n" + imei);
            builder.setTitle("Debug info");
            // The single positive button only dismisses the dialog.
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            isDebugEnable = true;
        }
        return isDebugEnable;
    }

    /**
     * mLoginPresent is created in initVariable, so this must not be called before initVariable.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLoginPresent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The agreement state is not stored here; hadShowedCheckTips reads the checkbox directly
        // each time it is needed.
        UiUtil.onClick(mActivity, buttonView);
    }

    /**
     * Without this listener, the switches to AccountScreenActivity still happen but send no
     * notice.
     */
    public void setChangeRegisterListener(OnChangeRegisterListener mChangeRegisterListener) {
        this.mChangeRegisterListener = mChangeRegisterListener;
    }

    public void setOnChangeTypeListener(View.OnClickListener mOnChangeTypeListener) {
        this.mOnChangeTypeListener = mOnChangeTypeListener;
    }
}
