/*
 * Wraps the account server's endpoints: each public method posts the caller's parameter map
 * through the shared BHttpUtil instance and turns the JSON reply into a call on the supplied
 * UnionCallBack. Replies share one envelope: an integer "ret" where 1 means success, a "msg"
 * string used as the failure text, and a "content" object holding the payload. Login-style calls
 * go through handlerLoginSucResult to build a LoginResponse, and yes-or-no calls go through
 * commonSusResponse. The rest parse their own content inline. A network IOException ends in
 * onFailure with a fixed network-error text, and a malformed body ends in a parse-error text.
 */
package com.brareto.core.httpServer;

import android.text.TextUtils;

import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.interfaces.IAccountHelper;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.login.LoginResponse;
import com.brareto.core.utils.BCallback;
import com.brareto.core.utils.BHttpUtil;
import com.brareto.core.utils.LogUtil;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state, so one shared helper can serve every caller.
 */
public class NewAccountHttpHelper implements IAccountHelper {
    /**
     * Holds the lazily created shared instance that getInstance returns; it is null until the
     * first call.
     */
    private static NewAccountHttpHelper mInstance = null;

    /**
     * Fallback failure text used when the server's "msg" is empty, and in handlerLoginSucResult
     * for every reply whose "ret" is 500.
     */
    public static final String ERROR_NET_EXCEPTION_O = "网络异常";
    /**
     * Text reported when the HTTP layer raises an IOException, so the user never sees the
     * exception message itself.
     */
    public static final String ERROR_NET_EXCEPTION = "网络错误～";
    /**
     * Text reported when the body is not JSON or lacks a field read with a get method, such as
     * "ret", "msg" or "content".
     */
    public static final String ERROR_DATA_ANALAYSIS = "数据解析失败";
    /**
     * The first check skips the lock once the instance exists. The second check, inside the
     * synchronized block, stops a thread that waited on the lock from building another instance
     * after a different thread already did.
     */
    public static NewAccountHttpHelper getInstance() {
        if (mInstance == null) {
            synchronized (BHttpUtil.class) {
                if (mInstance == null) {
                    mInstance = new NewAccountHttpHelper();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void login(Map<String, Object> map,final UnionCallBack<LoginResponse> unionCallBack) {
        // The account name is not in the reply, so the value under "union_user_account" in the
        // request map is passed on; it must be a String, or the cast throws ClassCastException.
        BHttpUtil.getInstance().post("https://authorize.unionsdk.example/v1/OauthNew/clientAuthorize", map, new BCallback() {
            @Override
            public void onResponse(String result) {
                handlerLoginSucResult(result,(String) map.get("union_user_account"),unionCallBack);
            }

            @Override
            public void onFailure(IOException e) {
                // Only this failure path logs the exception before it reports the generic network
                // text.
                LogUtil.w(e.toString());
                unionCallBack.onFailure(ERROR_NET_EXCEPTION);
            }
        });
    }
    @Override
    public void register(Map<String, Object> map, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post("https://authorize.unionsdk.example/v1/OauthNew/register", map, new BCallback() {
            @Override
            public void onResponse(String result) {
                // On success the callback receives only Boolean true; see commonSusResponse.
                commonSusResponse(result,unionCallBack);
            }

            @Override
            public void onFailure(IOException e) {
                unionCallBack.onFailure(ERROR_NET_EXCEPTION);
            }
        });
    }
    @Override
    public void getRegisterInfo(Map<String, Object> map, final UnionCallBack<UserInfo> unionCallBack) {
        BHttpUtil.getInstance().post("https://authorize.unionsdk.example/v1/OauthNew/randomAccountPw", map, new BCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject body = new JSONObject(result);
                    // getInt throws when "ret" is missing or not numeric, so such a reply lands in
                    // the catch and reports ERROR_DATA_ANALAYSIS rather than a server error.
                    int ret = body.getInt("ret");
                    if (ret == 1){
                        JSONObject content = body.getJSONObject("content");
                        UserInfo info = new UserInfo();
                        // optString yields "" for a missing key, so a success reply without the
                        // account or password still succeeds, with empty fields.
                        info.setUserAccount(content.optString("union_user_account"));
                        info.setPassword(content.optString("union_password_str"));
                        unionCallBack.onSuccess(info);
                    }else {
                        // getString means a failure reply lacking "msg" reports the parse error
                        // instead of the fallback. Example: {"ret":0,"msg":""} gives
                        // ERROR_NET_EXCEPTION_O, while {"ret":0} gives ERROR_DATA_ANALAYSIS.
                        String msg = body.getString("msg");
                        unionCallBack.onFailure(TextUtils.isEmpty(msg) ? ERROR_NET_EXCEPTION_O : msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    unionCallBack.onFailure(ERROR_DATA_ANALAYSIS);
                }
            }

            @Override
            public void onFailure(IOException e) {
                unionCallBack.onFailure(ERROR_NET_EXCEPTION);
            }
        });
    }
    @Override
    public void checkBindTel(Map<String, Object> map, final UnionCallBack<Boolean> unionCallBack) {
        BHttpUtil.getInstance().post("https://authorize.unionsdk.example/v1/OauthNew/askWeatherShowBindTel", map, new BCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    LogUtil.d(result);
                    JSONObject body = new JSONObject(result);
                    int ret = body.getInt("ret");
                    if (ret == 1){
                        JSONObject content = body.getJSONObject("content");
                        // A missing "show_bind_tel" counts as false because of the explicit
                        // default.
                        unionCallBack.onSuccess(content.optBoolean("show_bind_tel",false));
                    }else {
                        String msg = body.getString("msg");
                        unionCallBack.onFailure(TextUtils.isEmpty(msg) ? ERROR_NET_EXCEPTION_O : msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    unionCallBack.onFailure(ERROR_DATA_ANALAYSIS);
                }
            }

            @Override
            public void onFailure(IOException e) {
                unionCallBack.onFailure(ERROR_NET_EXCEPTION);
            }
        });
    }
    @Override
    public void bindTel(Map<String, Object> map, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post("https://authorize.unionsdk.example/v1/OauthNew/bindTel", map, new BCallback() {
            @Override
            public void onResponse(String result) {
                commonSusResponse(result,unionCallBack);
            }

            @Override
            public void onFailure(IOException e) {
                unionCallBack.onFailure(ERROR_NET_EXCEPTION);
            }
        });
    }
    @Override
    public void requestSMSCode(Map<String, Object> map, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post("https://authorize.unionsdk.example/v1/OauthNew/verifyCode", map, new BCallback() {
            @Override
            public void onResponse(String result) {
                commonSusResponse(result,unionCallBack);
            }

            @Override
            public void onFailure(IOException e) {
                unionCallBack.onFailure(ERROR_NET_EXCEPTION);
            }
        });
    }
    @Override
    public void resetPassword(Map<String, Object> map, UnionCallBack unionCallBack) {

    }
    @Override
    public void forgetPassword(Map<String, Object> map, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post("https://authorize.unionsdk.example/v1/OauthNew/forgetPassword", map, new BCallback() {
            @Override
            public void onResponse(String result) {
                commonSusResponse(result,unionCallBack);
            }

            @Override
            public void onFailure(IOException e) {
                unionCallBack.onFailure(ERROR_NET_EXCEPTION);
            }
        });
    }
    @Override
    public void verifyPhoneDuplicate(Map<String, Object> map, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post("https://authorize.unionsdk.example/v1/OauthNew/askWeatherShowUserExisted", map, new BCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    LogUtil.d(result);
                    JSONObject body = new JSONObject(result);
                    int ret = body.getInt("ret");
                    if (ret == 1){
                        JSONObject content = body.getJSONObject("content");
                        // optBoolean without a default also yields false when the key is absent or
                        // not boolean-like.
                        unionCallBack.onSuccess(content.optBoolean("show_user_existed"));
                    }else {
                        String msg = body.getString("msg");
                        unionCallBack.onFailure(TextUtils.isEmpty(msg) ? ERROR_NET_EXCEPTION_O : msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    unionCallBack.onFailure(ERROR_DATA_ANALAYSIS);
                }
            }

            @Override
            public void onFailure(IOException e) {
                unionCallBack.onFailure(ERROR_NET_EXCEPTION);
            }
        });
    }

    @Override
    public void registerOrLoginByVerifyCode(Map<String, Object> map, final UnionCallBack<LoginResponse> callBack) {
        BHttpUtil.getInstance().post("https://authorize.unionsdk.example/v1/OauthNew/registerOrLoginByVerifyCode", map, new BCallback() {
            @Override
            public void onResponse(String result) {
                // The phone number sent under "tel_num" becomes the account name in the
                // LoginResponse, since the reply does not carry one.
                handlerLoginSucResult(result,(String) map.get("tel_num"),callBack);
            }

            @Override
            public void onFailure(IOException e) {
                callBack.onFailure(ERROR_NET_EXCEPTION);
            }
        });
    }

    @Override
    public void registerByPassword(Map<String, Object> map, final UnionCallBack<LoginResponse> callBack) {
        BHttpUtil.getInstance().post("https://authorize.unionsdk.example/v1/OauthNew/registerByPassword", map, new BCallback() {
            @Override
            public void onResponse(String result) {
                // As with the verify-code flow, the request's "tel_num" is used as the account
                // name.
                handlerLoginSucResult(result,(String) map.get("tel_num"),callBack);
            }

            @Override
            public void onFailure(IOException e) {
                callBack.onFailure(ERROR_NET_EXCEPTION);
            }
        });
    }


    /**
     * Only "authorize_code" is required inside content; the display name and auto-login token
     * default to "" when absent. A ret of 500 always shows ERROR_NET_EXCEPTION_O even when the
     * server sent a message: {"ret":500,"msg":"x"} reports ERROR_NET_EXCEPTION_O, while
     * {"ret":2,"msg":"x"} reports "x".
     */
    private void handlerLoginSucResult(String result, String userAccount, UnionCallBack<LoginResponse> unionCallBack){
        try {
            JSONObject body = new JSONObject(result);
            int ret = body.getInt("ret");
            if (ret == 1){
                JSONObject content = body.getJSONObject("content");
                LoginResponse response = new LoginResponse();
                response.setUnionUserAccount(userAccount);
                // getString makes a missing authorize code a parse failure rather than a success
                // with an empty code.
                response.setAuthorizeCode(content.getString("authorize_code"));
                response.setUserShowName(content.optString("user_show_name"));
                response.setAutoLoginToken(content.optString("auto_login_token"));
                LogUtil.d("UnionSDK login onSuccess");
                unionCallBack.onSuccess(response);
            }else {
                String msg = body.getString("msg");
                unionCallBack.onFailure((TextUtils.isEmpty(msg) || ret == 500) ? ERROR_NET_EXCEPTION_O : msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            unionCallBack.onFailure(ERROR_DATA_ANALAYSIS);
        }
    }
    /**
     * Shared by register, bindTel, requestSMSCode and forgetPassword. It reports onSuccess(true)
     * for ret 1 and ignores "content", so those callers learn only that the server accepted the
     * request.
     */
    private void commonSusResponse(String result , final UnionCallBack unionCallBack){
        try {
            LogUtil.d(result);
            JSONObject body = new JSONObject(result);
            int ret = body.getInt("ret");
            if (ret == 1){
                unionCallBack.onSuccess(true);
            }else {
                String msg = body.getString("msg");
                unionCallBack.onFailure(TextUtils.isEmpty(msg) ? ERROR_NET_EXCEPTION_O : msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            unionCallBack.onFailure(ERROR_DATA_ANALAYSIS);
        }
    }

    @Override
    public void getQrCode(Map<String, Object> map, final UnionCallBack<String> callBack) {
        BHttpUtil.getInstance().post("https://authorize.unionsdk.example/v1/OauthNew/getAndroidDownloadQrCode", map, new BCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Unlike the helpers above, this method uses optInt and optString. A missing
                    // "ret" reads as 0 and takes the failure branch, and a missing "msg" becomes
                    // empty and uses the literal fallback. Only an unparseable body, or a success
                    // without a "content" object, throws JSONException here.
                    int ret = object.optInt("ret");
                    String msg = object.optString("msg");
                    if (ret == 1) {
                        // The payload is the "download_qrcode" string, or "" if the key is absent.
                        JSONObject contentJson = object.getJSONObject("content");
                        String code = contentJson.optString("download_qrcode");
                        // This method and registerOrLoginByTelAndVerifyCode skip reporting when
                        // the callback is null; the other methods call it unconditionally.
                        if (callBack != null) {
                            callBack.onSuccess(code);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onFailure(TextUtils.isEmpty(msg) ? "网络异常" : msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onFailure("数据异常");
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
                if (callBack != null) {
                    callBack.onFailure("网络异常");
                }
            }
        });
    }

    /*
     * 手机号+验证码登录注册
     */
    @Override
    public void registerOrLoginByTelAndVerifyCode(Map<String, Object> map, final UnionCallBack<LoginResponse> callBack) {
        BHttpUtil.getInstance().post("https://authorize.unionsdk.example/v1/OauthNew/registerOrLoginByTelAndVerifyCode", map, new BCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Parsed leniently, as in getQrCode: a missing "ret" reads as 0 and fails with
                    // the message or the literal fallback. A ret of 500 gets no special text here,
                    // unlike in handlerLoginSucResult.
                    int ret = object.optInt("ret");
                    String msg = object.optString("msg");
                    if (ret == 1) {
                        JSONObject contentJs = object.getJSONObject("content");
                        LoginResponse response = new LoginResponse();
                        // Unlike handlerLoginSucResult, a missing authorize code gives "" instead
                        // of a parse failure. The reply's "is_new_user" flag is also copied, and
                        // it is false if absent.
                        response.setAuthorizeCode(contentJs.optString("authorize_code"));
                        response.setAutoLoginToken(contentJs.optString("auto_login_token"));
                        response.setUserShowName(contentJs.optString("user_show_name"));
                        response.setNewUser(contentJs.optBoolean("is_new_user"));
                        // The account name again comes from the request's "tel_num", not from the
                        // reply.
                        response.setUnionUserAccount((String) map.get("tel_num"));
                        if (callBack != null) {
                            callBack.onSuccess(response);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onFailure(TextUtils.isEmpty(msg) ? "网络异常" : msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onFailure("数据异常");
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
                if (callBack != null) {
                    callBack.onFailure("网络异常");
                }
            }
        });
    }
}
