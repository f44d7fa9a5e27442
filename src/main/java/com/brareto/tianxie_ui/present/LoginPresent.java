/*
 * Runs login for a screen behind IInputView: SMS login when the hosting activity is
 * SmsLoginActivity, account/password login otherwise. A successful answer is kept in
 * mResultResponse. The account path from a login screen then asks the server whether to bind a
 * phone, and may open BindTelActivity, whose result returns through onActivityResult. Every
 * success path ends in handlerLoginSuccess, which reports the kept response to UnionSDK's inner
 * login callback, shows the success view and closes the screen. New SMS users go to SetPwdActivity
 * instead, and that screen finishes their login.
 */
package com.brareto.tianxie_ui.present;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.brareto.core.UnionSDK;
import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.db.UserDao;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.account.AccountManager;
import com.brareto.core.server.account.NewAccountManager;
import com.brareto.core.server.login.LoginManager;
import com.brareto.core.server.login.LoginResponse;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.activity.BindTelActivity;
import com.brareto.tianxie_ui.activity.SetPwdActivity;
import com.brareto.tianxie_ui.activity.SmsLoginActivity;

/**
 * 登录逻辑：账号密码登录（LoginActivity、AccountScreenActivity）和手机验证码登录（SmsLoginActivity）。
 * The caller may have shown the progress dialog; every end of a login hides it.
 */
public class LoginPresent {

    /**
     * What the password field shows for a saved account instead of its password.
     */
    private static final String SAVED_PASSWORD_PLACEHOLDER = "······";

    /**
     * Request codes for the two screens started for a result; the hosting activity's
     * onActivityResult has to be forwarded to this presenter for the bind-phone flow to complete.
     */
    private static final int REQUEST_CODE_BIND_PHONE = 1001;

    private static final int REQUEST_CODE_SET_PASSWORD = 1002;

    private IInputView mView;

    /**
     * Set on each successful login answer and read by handlerLoginSuccess and by the bind-phone
     * result; it stays unset on the SMS login of a new user.
     */
    private LoginResponse mResultResponse;

    public LoginPresent(IInputView view) {
        mView = view;
    }

    public static boolean isFirstIn(Activity activity) {
        return LoginManager.isFirstIn(activity);
    }

    /**
     * On the SMS login screen account is the phone number and password the SMS code.
     *
     * @param pageTag UserInfo.IS_FROM_PAGE_LOGIN (login screens) or UserInfo.IS_FROM_PAGE_REGISTER
     *                (quick start right after registering)
     */
    public void login(String account, String password, int loginType, String pageTag) {
        // The branch depends on the screen type, not on loginType, so on SmsLoginActivity the
        // loginType and pageTag arguments are ignored.
        if (mView.getActivity() instanceof SmsLoginActivity) {
            smsLogin(account, password);
        } else {
            accountLogin(account, password, loginType, pageTag);
        }
    }

    private void accountLogin(String account, String password, int loginType, final String pageTag) {
        final Activity activity = mView.getActivity();
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(account);
        // A field still showing the placeholder means the user kept a saved account, so the stored
        // password and auto-login token are sent. Any other text is hashed with md5Password, and
        // the token is sent as empty.
        if (SAVED_PASSWORD_PLACEHOLDER.equals(password)) {
            // 使用保存的 token / 密码登录
            UserDao userDao = UserDao.getInstance(activity);
            userInfo.setPassword(userDao.findPassword(account));
            userInfo.setAutoToken(userDao.findToken(account));
        } else {
            userInfo.setPassword(AccountManager.md5Password(password));
            userInfo.setAutoToken("");
        }

        NewAccountManager.login(activity, userInfo, loginType, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                mResultResponse = response;
                // Only the login screens pass the bind-phone screen's result back here.
                if (UserInfo.IS_FROM_PAGE_LOGIN.equals(pageTag)) {
                    // The progress dialog stays up here; checkBindTel hides it after its own
                    // request.
                    checkBindTel(activity, response.getUnionUserAccount());
                } else {
                    // Quick start after registering skips the bind check and finishes at once.
                    UiUtil.hideProgressDialog(activity);
                    handlerLoginSuccess();
                }
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(activity);
                UiUtil.showShortToast(activity, msg);
            }
        });
    }

    private void checkBindTel(final Activity activity, final String unionUserAccount) {
        // Sends the token saved for this account together with the bind check.
        String token = UserDao.getInstance(activity).findToken(unionUserAccount);
        NewAccountManager.checkBindTel(unionUserAccount, token, new UnionCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean showBindTel) {
                UiUtil.hideProgressDialog(activity);
                // On true, the login finishes only when BindTelActivity returns RESULT_OK; on
                // false, it finishes now.
                if (showBindTel) {
                    BindTelActivity.enter(activity, unionUserAccount, REQUEST_CODE_BIND_PHONE);
                } else {
                    handlerLoginSuccess();
                }
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(activity);
                // 请求失败也按登录成功处理
                handlerLoginSuccess();
            }
        });
    }

    private void smsLogin(final String phone, String verifyCode) {
        final Activity activity = mView.getActivity();
        NewAccountManager.registerOrLoginByTelAndVerifyCode(phone, verifyCode, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                UiUtil.hideProgressDialog(activity);
                if (response.isNewUser()) {
                    // 新用户先设置密码，SetPwdActivity 完成登录
                    SetPwdActivity.enter(activity, phone, UserInfo.IS_FROM_PAGE_LOGIN, REQUEST_CODE_SET_PASSWORD);
                } else {
                    // An existing user is saved with an empty password, keeping only the
                    // auto-login token for this account.
                    LoginManager.saveAccount(activity, response.getUnionUserAccount(), "", response.getAutoLoginToken());
                    mResultResponse = response;
                    handlerLoginSuccess();
                }
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(activity);
                UiUtil.showShortToast(activity, msg);
            }
        });
    }

    // 统一处理登陆成功流程
    private void handlerLoginSuccess() {
        // Order matters: LoginManager's activity is set, the inner callback (if any) gets the
        // response, then the success view shows the display name and the screen closes.
        // mResultResponse must already be set, or reading the display name throws
        // NullPointerException.
        LoginManager.getInstance().setActivity(mView.getActivity());
        if (UnionSDK.sLoginInnerCallback != null) {
            UnionSDK.sLoginInnerCallback.onSuccess(mResultResponse);
        }
        mView.showLoginSuccessView(mResultResponse.getUserShowName());
        mView.finishActivity();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen that returns without RESULT_OK leaves this screen open and reports
        // nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_BIND_PHONE) {
            // 绑定手机号成功时以手机号作为展示名
            if (data != null) {
                String phone = data.getStringExtra(BindTelActivity.EXTRA_DATA);
                // A missing or empty phone keeps the display name from the login answer.
                if (mResultResponse != null && !TextUtils.isEmpty(phone)) {
                    mResultResponse.setUserShowName(phone);
                }
            }
            // Runs even when data is null, finishing the login with the original display name.
            handlerLoginSuccess();
        } else if (requestCode == REQUEST_CODE_SET_PASSWORD) {
            // SetPwdActivity has already reported the login
            mView.finishActivity();
        }
    }
}
