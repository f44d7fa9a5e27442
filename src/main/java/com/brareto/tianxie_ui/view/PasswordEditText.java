package com.brareto.tianxie_ui.view;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.activity.BaseActivity;
import com.brareto.tianxie_ui.activity.LoginActivity;
import com.brareto.tianxie_ui.activity.OneKeyRegisterActivity;
import com.brareto.tianxie_ui.activity.SetPwdActivity;

public class PasswordEditText extends IComponentEditText implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Must be a BaseActivity, since getBaseActivity casts it when initVariable chooses tags.
     */
    private Activity mActivity;
    private EditText mEtxPwd;
    private ImageView mIvClearPassword;
    private CheckBox mChkShowPwd;
    private LinearLayout mLlytPassword;
    /**
     * Called on a clear tap before the field is emptied.
     */
    private View.OnClickListener mOnClearClickListener;

    public PasswordEditText(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    protected void initVariable() {
        mLlytPassword = (LinearLayout) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_llyt_password", "id", mActivity.getPackageName()));
        mEtxPwd = (EditText) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_etx_pwd", "id", mActivity.getPackageName()));
        mChkShowPwd = (CheckBox) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_chk_show_pwd", "id", mActivity.getPackageName()));
        mIvClearPassword = (ImageView) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_iv_clear_password", "id", mActivity.getPackageName()));

        //给情景统计View对应TAG
        if (mActivity.getLocalClassName().equals(OneKeyRegisterActivity.class.getName())) {
            // Only some combinations get tags; for example, a later visit to the account
            // registration screen tags the checkbox but not the clear icon.
            if (getBaseActivity().isFirstIn()) {
                mIvClearPassword.setTag("sdk_first_accountregister_password_delete");
                mChkShowPwd.setTag("sdk_first_accountregister_password_switch");
            } else {
                mChkShowPwd.setTag("sdk_second_accountregister_password_switch");
            }
        } else if (mActivity.getLocalClassName().equals(SetPwdActivity.class.getName())) {
            // Reads the static SetPwdActivity.sPageTag to tell the registration flow from the
            // login flow.
            if (SetPwdActivity.sPageTag.equals(UserInfo.IS_FROM_PAGE_REGISTER)) {
                if (getBaseActivity().isFirstIn()) {
                    mChkShowPwd.setTag("sdk_first_smsregister_setpassword_password_switch");
                } else {
                    mChkShowPwd.setTag("sdk_second_smsregister_setpassword_password_switch");
                }
            } else {
                if (getBaseActivity().isFirstIn()) {
                    mChkShowPwd.setTag("sdk_first_smslogin_setpassword_password_switch");
                } else {
                    mChkShowPwd.setTag("sdk_second_smslogin_setpassword_password_switch");
                }
            }
        } else if (mActivity.getLocalClassName().equals(LoginActivity.class.getName())) {
            if (getBaseActivity().isFirstIn()) {
                mChkShowPwd.setTag("sdk_first_accountlogin_password_switch");
            } else {
                mIvClearPassword.setTag("sdk_second_accountlogin_password_delete");
            }
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        mIvClearPassword.setOnClickListener(this);
        mChkShowPwd.setOnCheckedChangeListener(this);
        mEtxPwd.addTextChangedListener(this);
    }

    @Override
    public EditText getEditText() {
        return mEtxPwd;
    }

    /**
     * Looks the id up in the whole activity, so it can change any view there, not only this
     * component's.
     */
    @Override
    public void setViewVisibility(@IdRes int id, int visibility) {
        mActivity.findViewById(id).setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        UiUtil.onClick(mActivity, v);
        int vId = v.getId();
        // The external listener runs first, then the field is emptied and the icon hidden;
        // emptying the field also runs afterTextChanged, which hides the icon as well.
        if (vId == mIvClearPassword.getId()) {
            if (mOnClearClickListener != null)
                mOnClearClickListener.onClick(v);
            mEtxPwd.setText("");
            mIvClearPassword.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == mChkShowPwd.getId()) {
            //增加情景统计点击事件和自定义Id
            UiUtil.onClick(mActivity, buttonView);
            //设置密码展示或隐藏
            UiUtil.setPasswordVisibility(isChecked, mEtxPwd);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Shows the clear icon when the field is empty and the change inserts text: typing a first
        // character gives s empty and after 1, and text set from code counts too.
        if (TextUtils.isEmpty(s) && after != 0) {
            mIvClearPassword.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            mIvClearPassword.setVisibility(View.GONE);
        }
        // The first edit of any kind makes a hidden show-password checkbox visible.
        if (mChkShowPwd.getVisibility() == View.GONE) {
            mChkShowPwd.setVisibility(View.VISIBLE);
        }
        String input = mEtxPwd.getText().toString();
        if(!TextUtils.isEmpty(input) && (input.startsWith("\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7")&&input.length() > 6 || input.equals("\u00b7\u00b7\u00b7\u00b7\u00b7"))) {
            input = input.replace("\u00b7", "");
            mEtxPwd.setText(input);
            // Moves the cursor to the end, since setText would otherwise move it to the start.
            mEtxPwd.setSelection(input.length());
        }
    }

    /**
     * The change goes through onCheckedChanged, so the password's visibility is updated as well.
     */
    public void setChecked(boolean isChecked) {
        mChkShowPwd.setChecked(isChecked);
    }

    public boolean isPsdChecked() {
        return mChkShowPwd.isChecked();
    }

    public CheckBox getChkShowPsd() {
        return mChkShowPwd;
    }

    @Override
    public IComponentEditText setOnClearClickListener(View.OnClickListener onClearClickListener) {
        mOnClearClickListener = onClearClickListener;
        return this;
    }

    private BaseActivity getBaseActivity() {
        return ((BaseActivity) mActivity);
    }

}
