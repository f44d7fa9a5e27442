/*
 * Drives the two register screens behind an IRegisterView. getRegisterInfo fills the form with a
 * server-generated account. register sends the form either to account registration followed by
 * login, or to the phone path, which checks for an existing account, verifies the SMS code and
 * opens SetPwdActivity. register shows a progress dialog that each branch hides on failure or
 * before handing over. The static IS_ONE_KEY_REGISTER flag links the two steps of one-key
 * registration. The host activity must forward onActivityResult so the screen closes once the
 * password page returns RESULT_OK.
 */
package com.brareto.tianxie_ui.present;

import android.app.Activity;
import android.content.Intent;

import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.account.NewAccountManager;
import com.brareto.core.server.login.LoginManager;
import com.brareto.core.server.login.LoginResponse;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.activity.SetPwdActivity;
import com.brareto.tianxie_ui.activity.SmsRegisterActivity;
import com.brareto.tianxie_ui.view.AccountDupDialog;

/**
 * 注册逻辑：账号注册（OneKeyRegisterActivity）和手机号注册（SmsRegisterActivity）。
 */
public class RegisterPresent {

    /**
     * 账号密码是否由一键注册（服务器随机生成）填入
     */
    public static boolean IS_ONE_KEY_REGISTER = false;

    /**
     * Request code for SetPwdActivity; onActivityResult matches it, so only that page's result
     * closes this screen.
     */
    private static final int REQUEST_CODE_SET_PASSWORD = 1003;

    /**
     * Supplies the activity for dialogs and toasts, and the callbacks write their results back
     * through it.
     */
    private IRegisterView mView;

    public RegisterPresent(IRegisterView view) {
        mView = view;
    }

    /**
     * 一键注册：向服务器要一个随机账号密码，填入输入框
     */
    public void getRegisterInfo() {
        // Captured once so the dialog hidden in either callback is the same one shown on this
        // activity.
        final Activity activity = mView.getActivity();
        UiUtil.showProgressDialog(activity);
        NewAccountManager.getRegisterInfo(new UnionCallBack<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                UiUtil.hideProgressDialog(activity);
                // Set before the fields are filled so the next register call reports the account
                // as server generated; it stays set until an account registration succeeds.
                IS_ONE_KEY_REGISTER = true;
                mView.setAccount(userInfo.getUserAccount());
                mView.setPassword(userInfo.getPassword());
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(activity);
                UiUtil.showShortToast(activity, msg);
            }
        });
    }

    /**
     * On the SMS register screen account is the phone number and password the SMS code.
     */
    public void register(String account, String password) {
        // Shown here for both paths; each path hides it on failure, and the success paths either
        // hide it or pass it on.
        UiUtil.showProgressDialog(mView.getActivity());
        // The branch is chosen by the host activity's type, so one view interface serves both
        // screens.
        if (mView.getActivity() instanceof SmsRegisterActivity) {
            registerByPhone(account, password);
        } else {
            registerByAccount(account, password);
        }
    }

    // 账号注册，成功后登录
    private void registerByAccount(final String account, final String password) {
        final Activity activity = mView.getActivity();
        // The third argument marks a one-key account and the fourth tells whether
        // LoginManager.isFirstIn reports a first start; both are sent as UserInfo.TRUE or
        // UserInfo.FALSE.
        NewAccountManager.register(account, password, IS_ONE_KEY_REGISTER ? UserInfo.TRUE : UserInfo.FALSE,
                LoginManager.isFirstIn(activity) ? UserInfo.TRUE : UserInfo.FALSE, new UnionCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        // Cleared so a later registration with typed-in values is not sent as
                        // one-key.
                        IS_ONE_KEY_REGISTER = false;
                        // LoginPresent hides the progress dialog
                        new LoginPresent(mView).login(account, password, 1, UserInfo.IS_FROM_PAGE_REGISTER);
                    }

                    @Override
                    public void onFailure(String msg) {
                        UiUtil.hideProgressDialog(activity);
                        UiUtil.showShortToast(activity, msg);
                    }
                });
    }

    // 手机号注册：手机号已有账号时先询问，再校验验证码并设置密码
    private void registerByPhone(final String phone, final String verifyCode) {
        final Activity activity = mView.getActivity();
        NewAccountManager.verifyPhoneDuplicate(phone, new UnionCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean existed) {
                // An existing account for this phone pauses the flow. The dialog is hidden while
                // AccountDupDialog asks, and its click handler shows the dialog again before
                // continuing with the same phone and code.
                if (existed) {
                    UiUtil.hideProgressDialog(activity);
                    AccountDupDialog.showAccountDupDialog(activity, phone, v -> {
                        UiUtil.showProgressDialog(activity);
                        registerOrLoginByVerifyCode(phone, verifyCode);
                    });
                } else {
                    registerOrLoginByVerifyCode(phone, verifyCode);
                }
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(activity);
                UiUtil.showShortToast(activity, msg);
            }
        });
    }

    /**
     * Sends the phone and code in one request that either creates the account or logs into it; the
     * response itself is not read here.
     */
    private void registerOrLoginByVerifyCode(final String phone, String verifyCode) {
        final Activity activity = mView.getActivity();
        NewAccountManager.registerOrLoginByVerifyCode(phone, verifyCode, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                UiUtil.hideProgressDialog(activity);
                // SetPwdActivity sets the password and completes the login
                SetPwdActivity.enter(activity, phone, UserInfo.IS_FROM_PAGE_REGISTER, REQUEST_CODE_SET_PASSWORD);
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(activity);
                UiUtil.showShortToast(activity, msg);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as the user backing out of the password page, leaves this screen
        // open.
        if (requestCode == REQUEST_CODE_SET_PASSWORD && resultCode == Activity.RESULT_OK) {
            mView.finishActivity();
        }
    }
}
