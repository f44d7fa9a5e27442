/*
 * Wraps every account and SMS request that the login and register screens make. Only login acts on
 * success itself: it saves the account through LoginManager before passing the response on, while
 * the other methods hand their callback straight to NewAccountHttpHelper. Passwords arrive in two
 * forms: register and forgetPassword hash plain text here, while login and registerByPassword
 * expect the md5 already. requestVerifyCode alone skips the helper and posts through BHttpUtil.
 */
package com.brareto.core.server.account;

import android.app.Activity;

import com.brareto.core.common.bean.ServiceInfo;
import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.common.constants.Url;
import com.brareto.core.httpServer.NewAccountHttpHelper;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.login.LoginManager;
import com.brareto.core.server.login.LoginResponse;
import com.brareto.core.utils.BCallback;
import com.brareto.core.utils.BHttpUtil;
import com.brareto.core.utils.LogUtil;

import java.io.IOException;
import java.util.Map;

/**
 * Account requests. Each one starts from the server's public parameters, adds its own fields
 * (plain passwords only as their md5) and goes out signed through NewAccountHttpHelper, which
 * reports through the callback. The account is sent as "union_user_account" and a phone number
 * as "tel_num": the helper reads the reported account back from those keys.
 */
public class NewAccountManager {

    private static Map<String, Object> newParams() {
        return ServiceInfo.getServerPublicParams();
    }

    /**
     * Each method calls this once, last, on the finished map, so every field it added is in place
     * before signing.
     */
    private static Map<String, Object> sign(Map<String, Object> params) {
        return ServiceInfo.putSignAndExtraData(params);
    }

    /**
     * 账号登录。A saved token logs in without the password. On success the account, the password
     * it was given and the new token are saved as the current account before the caller hears of
     * it, and the activity is the one the game's login callback is answered on.
     */
    public static void login(final Activity activity, final UserInfo userInfo, int loginType, final UnionCallBack<LoginResponse> unionCallBack) {
        Map<String, Object> params = newParams();
        params.put("union_user_account", userInfo.getUserAccount());
        // Sent as UserInfo holds it, not hashed here. The same value is saved on success as
        // saveAccount's md5 password, so it must already be the md5.
        params.put("union_password_str", userInfo.getPassword());
        params.put("auto_login_token", userInfo.getAutoToken());
        // The caller's int goes out as is; this method gives it no meaning.
        params.put("login_type", loginType);
        // Must come before the request, because the answer can arrive on another thread and the
        // relay reads this activity when it runs.
        LoginManager.getInstance().setActivity(activity);
        NewAccountHttpHelper.getInstance().login(sign(params), new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                // The account saved is the one the server reports, which may differ from the one
                // typed. The password comes from userInfo because LoginResponse carries none.
                LoginManager.saveAccount(activity, response.getUnionUserAccount(), userInfo.getPassword(), response.getAutoLoginToken());
                unionCallBack.onSuccess(response);
            }

            @Override
            public void onFailure(String msg) {
                // Failures pass through unchanged, and nothing is saved.
                unionCallBack.onFailure(msg);
            }
        });
    }

    /**
     * 账号注册
     *
     * @param isOneKey  UserInfo.TRUE when the account was made by the server (one-key / quick start)
     * @param isFirstIn UserInfo.TRUE when no account was saved on this device yet
     */
    public static void register(String account, String password, String isOneKey, String isFirstIn, UnionCallBack unionCallBack) {
        Map<String, Object> params = newParams();
        params.put("union_user_account", account);
        // Hashed here from plain text, unlike login and registerByPassword, which take the md5
        // already.
        params.put("union_password_str", AccountManager.md5Password(password));
        params.put("is_one_key", isOneKey);
        params.put("is_first_in", isFirstIn);
        // The callback goes straight to the helper: unlike login, a successful register saves
        // nothing here.
        NewAccountHttpHelper.getInstance().register(sign(params), unionCallBack);
    }

    /**
     * 获取随机账号密码
     */
    public static void getRegisterInfo(UnionCallBack<UserInfo> unionCallBack) {
        // No fields of its own: the signed public parameters alone make the request.
        NewAccountHttpHelper.getInstance().getRegisterInfo(sign(newParams()), unionCallBack);
    }

    /**
     * 是否需要绑定手机号
     */
    public static void checkBindTel(String account, String token, UnionCallBack<Boolean> unionCallBack) {
        Map<String, Object> params = newParams();
        params.put("union_user_account", account);
        params.put("auto_login_token", token);
        NewAccountHttpHelper.getInstance().checkBindTel(sign(params), unionCallBack);
    }

    /**
     * 绑定手机号
     */
    public static void bindTel(String account, String tel, String verifyCode, String token, UnionCallBack unionCallBack) {
        Map<String, Object> params = newParams();
        params.put("union_user_account", account);
        params.put("tel_num", tel);
        params.put("verify_code", verifyCode);
        params.put("auto_login_token", token);
        NewAccountHttpHelper.getInstance().bindTel(sign(params), unionCallBack);
    }

    /**
     * 忘记密码：用手机验证码设置新密码
     */
    public static void forgetPassword(String tel, String password, String verifyCode, UnionCallBack unionCallBack) {
        Map<String, Object> params = newParams();
        params.put("tel_num", tel);
        // Only the md5 of the new password goes out, the same form register sends.
        params.put("union_password_str", AccountManager.md5Password(password));
        params.put("verify_code", verifyCode);
        NewAccountHttpHelper.getInstance().forgetPassword(sign(params), unionCallBack);
    }

    /**
     * 请求短信验证码。The answer is handed over as it came: on this endpoint "ret" 0 means the code
     * was sent.
     *
     * @param smsType "loginOrRegister", "forgetPassword" or "bindTel"
     */
    public static void requestVerifyCode(String tel, String smsType, final AccountCallback accountCallback) {
        Map<String, Object> params = newParams();
        params.put("tel_num", tel);
        // smsType picks which of the three flows the code is for; the server sees it as "type".
        params.put("type", smsType);
        // Not routed through NewAccountHttpHelper: the AccountCallback gets the body whatever its
        // "ret", so parsing it and telling the user are up to the caller.
        BHttpUtil.getInstance().post(Url.REQUEST_SMS_CODE_URL, sign(params), new BCallback() {
            @Override
            public void onResponse(String result) {
                accountCallback.onSuccess(result);
            }

            @Override
            public void onFailure(IOException e) {
                // Logged here because onFail receives no exception.
                LogUtil.w(e.toString());
                accountCallback.onFail();
            }
        });
    }

    /**
     * 手机号是否已有账号
     */
    public static void verifyPhoneDuplicate(String tel, UnionCallBack<Boolean> unionCallBack) {
        Map<String, Object> params = newParams();
        params.put("tel_num", tel);
        NewAccountHttpHelper.getInstance().verifyPhoneDuplicate(sign(params), unionCallBack);
    }

    /**
     * 手机号+验证码注册（之后设置密码）
     */
    public static void registerOrLoginByVerifyCode(String tel, String verifyCode, UnionCallBack<LoginResponse> unionCallBack) {
        Map<String, Object> params = newParams();
        params.put("tel_num", tel);
        params.put("verify_code", verifyCode);
        // Same fields as registerOrLoginByTelAndVerifyCode; the two differ only in which helper
        // method sends them.
        NewAccountHttpHelper.getInstance().registerOrLoginByVerifyCode(sign(params), unionCallBack);
    }

    /**
     * 手机号+验证码登录，新用户由 LoginResponse 的 is_new_user 标出
     */
    public static void registerOrLoginByTelAndVerifyCode(String tel, String verifyCode, UnionCallBack<LoginResponse> unionCallBack) {
        Map<String, Object> params = newParams();
        params.put("tel_num", tel);
        params.put("verify_code", verifyCode);
        NewAccountHttpHelper.getInstance().registerOrLoginByTelAndVerifyCode(sign(params), unionCallBack);
    }

    /**
     * 为手机号设置密码并登录
     *
     * @param md5Password already the md5 of the password
     * @param isFirstIn   UserInfo.TRUE when no account was saved on this device yet
     * @param pageTag     UserInfo.IS_FROM_PAGE_LOGIN or UserInfo.IS_FROM_PAGE_REGISTER
     */
    public void registerByPassword(String tel, String md5Password, String isFirstIn, String pageTag, UnionCallBack<LoginResponse> unionCallBack) {
        // Unlike the rest this is an instance method, so callers need a NewAccountManager object,
        // though no instance state is used.
        Map<String, Object> params = newParams();
        params.put("tel_num", tel);
        // Put as given: hashing it again would send the md5 of the md5.
        params.put("union_password_str", md5Password);
        params.put("is_first_in", isFirstIn);
        params.put("page_tag", pageTag);
        NewAccountHttpHelper.getInstance().registerByPassword(sign(params), unionCallBack);
    }
}
