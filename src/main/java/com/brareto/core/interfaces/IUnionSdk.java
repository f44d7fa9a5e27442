/*
 * setLogoutCallBack takes a logout receiver apart from any single call. logout itself takes
 * varargs callbacks, so it can be called with none. exit answers through ExitCallBack, and
 * uploadUserData needs an Activity rather than any Context.
 */
package com.brareto.core.interfaces;

import android.app.Activity;
import android.content.Context;

import com.brareto.core.common.bean.PayInfo;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.server.login.LoginResponse;

import org.json.JSONObject;

/**
 * Calls the game makes on the SDK.
 */
public interface IUnionSdk {

    void setLogoutCallBack(UnionCallBack unionCallBack);

    void init(Context context, UnionCallBack unionCallBack);

    void login(Context context, UnionCallBack<LoginResponse> unionCallBack);

    void onLoginRsp(Context context, UnionUserInfo userInfo);

    void logout(Context context, UnionCallBack... logoutInnerCallback);

    void uploadUserData(Activity context, JSONObject params);

    void pay(Context context, PayInfo payInfo, UnionCallBack unionCallBack);

    void exit(Context context, ExitCallBack exitCallBack);
}
