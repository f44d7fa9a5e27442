/*
 * Adapts UnionSDK to the SingleSDK channel interface that the dispatcher layer calls. login,
 * logout, buy and exit forward to UnionSDK and report back later through IDispatcherCb result
 * codes. The callbacks are kept in fields because UnionSDK answers asynchronously. Each lifecycle,
 * permission and activity-result hook calls the superclass first and then UnionSDK. init must run
 * first, since it sets mContext and the logout listener. onLoginRsp must run after a login, since
 * it fills the access token that buy puts on each order.
 */
package com.cysarel.brareto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brareto.core.UnionSDK;
import com.brareto.core.common.bean.PayInfo;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.interfaces.ExitCallBack;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.login.LoginResponse;
import com.brareto.core.utils.LogUtil;
import com.dalan.union.dl_base.channelapi.SingleSDKChannelAPI;
import com.dalan.union.dl_base.channelapi.bean.DLUserInfo;
import com.dalan.union.dl_base.interfaces.IAccountActionListener;
import com.dalan.union.dl_base.interfaces.IDispatcherCb;
import com.dalan.union.dl_common.utils.JsonMaker;

import org.json.JSONException;
import org.json.JSONObject;

public class BraretoChanelAPI extends SingleSDKChannelAPI.SingleSDK {
    private IDispatcherCb mPayCb;
    private IDispatcherCb mLoginCb;
    private IDispatcherCb mLogoutCb;
    private IDispatcherCb mExitCb;
    /**
     * Set in init and handed to UnionSDK in onLoginRsp, so init has to come before any login
     * response.
     */
    private Context mContext = null;
    /**
     * Holds the loginInfo token parsed in onLoginRsp and is copied into every PayInfo in buy; it
     * stays null until onLoginRsp succeeds.
     */
    private String accessToken;

    @Override
    public void init(Activity activity, boolean debug, IDispatcherCb callback) {
        this.mContext = activity;
        // Registered before UnionSDK init, so the listener is already in place when the SDK can
        // first report a logout.
        UnionSDK.getInstance().setLogoutCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                LogUtil.e("");
                LogUtil.d("UnionRebuild setLogoutCallBack onSuccess");
                // A logout goes to the callback of a pending logout() call, and otherwise to the
                // account listener. The callback is cleared once it has the event.
                if (mLogoutCb != null) {
                    LogUtil.d("UnionRebuild logoutCb");
                    mLogoutCb.onFinished(22, null);
                    mLogoutCb = null;
                } else if (accountActionListener != null) {
                    LogUtil.d("UnionRebuild accountActionListener");
                    accountActionListener.onAccountLogout();
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failure is only logged; neither mLogoutCb nor the account listener hears of
                // it.
                LogUtil.e("切换账号失败");

            }
        });
        // Both init outcomes are ignored, so an init failure is never reported.
        UnionSDK.getInstance().init(activity, new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(String msg) {
            }
        });

        // Reports success with code 0 straight away, without waiting for UnionSDK's init result.
        callback.onFinished(0, null);
    }

    @Override
    public void login(Activity activity, IDispatcherCb callback, IAccountActionListener accountListener) {
        // The superclass call comes first; accountActionListener, dLUserInfo and mChannelId used
        // in this class are superclass fields.
        super.login(activity, callback, accountListener);
        mLoginCb = callback;
        UnionSDK.getInstance().login(activity, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse data) {
                // The union account becomes the uid and the authorize code becomes the session ID;
                // the name is never set here.
                String userId = data.getUnionUserAccount();
                String token = data.getAuthorizeCode();
                dLUserInfo = new DLUserInfo();
                dLUserInfo.sessionID = token;
                dLUserInfo.uid = userId;
                JSONObject loginParam = JsonMaker.makeLoginResponse(dLUserInfo.uid, dLUserInfo.name, dLUserInfo.sessionID, mChannelId, false, "");
                // Success reports code 0 with the login JSON; failure reports code 1 with no
                // payload.
                mLoginCb.onFinished(0, loginParam);
            }

            @Override
            public void onFailure(String msg) {
                mLoginCb.onFinished(1, null);
            }
        });
    }

    @Override
    public void logout(Activity activity, IDispatcherCb callback) {
        // The result does not come from this call: the logout listener set in init sees mLogoutCb
        // and answers with code 22 instead of going to the account listener.
        mLogoutCb = callback;
        UnionSDK.getInstance().logout(activity);
    }

    @Override
    public void buy(Activity activity, String orderId, String roleId, String roleName, String roleLevel, String serverId, String serverName, String productName, String productID, String price, int count, int totalPrice, String callBackUrl, String ext, IDispatcherCb callback) {
        mPayCb = callback;
        PayInfo payInfo = new PayInfo();
        LogUtil.e("cp订单号 = " + orderId);
        payInfo.setOut_trade_no(orderId);
        payInfo.setProduct_desc(productName);
        // The int totalPrice is sent as the total charge; the count becomes the product amount.
        payInfo.setTotal_charge(totalPrice);
        // Null unless onLoginRsp has already parsed a token.
        payInfo.setAccess_token(accessToken);
        payInfo.setAsync_callback_url(callBackUrl);
        payInfo.setProduct_id(productID);
        payInfo.setProduct_name(productName);
        payInfo.setProduct_amount(count);
        // The rate and the CNY currency are fixed for every order, whatever the caller passes.
        payInfo.setRate(10);
        payInfo.setRole_id(roleId);
        payInfo.setRole_name(roleName);
        payInfo.setServer_id(serverId);
        payInfo.setExtend(ext);
        payInfo.setCurrency_code("CNY");
        UnionSDK.getInstance().pay(activity, payInfo, new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (mPayCb != null) {
                    mPayCb.onFinished(0, null);
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed payment reports code 4 with no payload.
                mPayCb.onFinished(4, null);
            }
        });
    }

    @Override
    public void exit(Activity activity, IDispatcherCb callback) {
        mExitCb = callback;
        // Only onExitGame answers the dispatcher; when the player chooses to continue, mExitCb is
        // never called.
        UnionSDK.getInstance().exit(activity, new ExitCallBack() {
            @Override
            public void onContinueGame() {
                // 选择继续游戏
            }

            @Override
            public void onExitGame() {
                // 选择退出游戏
                JSONObject cbJSon = new JSONObject();
                try {
                    cbJSon.put("msg", "退出游戏");
                    // The payload goes out with code 25 even if a put throws, which leaves it
                    // partly filled.
                    cbJSon.put("content", 32);
                    cbJSon.put("extra", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mExitCb.onFinished(25, cbJSon);
            }
        });
    }

    @Override
    public void openUserCenter(Activity activity, IDispatcherCb callback) {

    }

    @Override
    public void onCreate(Activity activity) {
        // Each lifecycle hook, down to onRestart, runs the superclass first and then the matching
        // UnionSDK call.
        super.onCreate(activity);
        UnionSDK.getInstance().onCreate(activity, null);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        UnionSDK.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity, IDispatcherCb callback) {
        super.onResume(activity, callback);
        UnionSDK.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        UnionSDK.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        UnionSDK.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        UnionSDK.getInstance().onDestroy(activity);

    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        UnionSDK.getInstance().onRestart(activity);
    }

    @Override
    public void uploadUserData(Activity context, JSONObject params) {
        super.uploadUserData(context, params);
        UnionSDK.getInstance().uploadUserData(context, params);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // UnionSDK gets only the codes and the intent, not the activity.
        UnionSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onLoginRsp(String resultJson) {
        // Expects loginInfo as a JSON string, e.g.
        // {"loginInfo":"{\"token\":\"t1\",\"uid\":\"42\"}"} sets accessToken to "t1" and passes
        // uid "42". If loginInfo is missing, optString gives "" and new JSONObject("") throws. The
        // catch then skips the UnionSDK call and leaves accessToken unchanged. The superclass
        // result is returned in every case.
        JSONObject resultObject = null;
        try {
            resultObject = new JSONObject(resultJson);
            String loginInfo = resultObject.optString("loginInfo");
            JSONObject loginInfoObject = new JSONObject(loginInfo);
            accessToken = loginInfoObject.optString("token");
            String uid = loginInfoObject.optString("uid");
            UnionUserInfo userInfo = new UnionUserInfo();
            userInfo.setAccess_token(accessToken);
            userInfo.setUnion_user_id(uid);
            UnionSDK.getInstance().onLoginRsp(mContext, userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.onLoginRsp(resultJson);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        UnionSDK.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

}
