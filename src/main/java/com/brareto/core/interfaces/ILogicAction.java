/*
 * init, login and logout report through the inner callback they are given, and login's callback
 * carries a LoginResponse. pay takes the user and order details; pay, exit and notice take no
 * callback, and notice takes a request code.
 */
package com.brareto.core.interfaces;

import android.content.Context;

import com.brareto.core.common.bean.PayInfo;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.server.login.LoginResponse;

/**
 * The work behind each SDK entry point.
 */
public interface ILogicAction {

    void init(Context context, UnionCallBack initInnerCallback);

    void login(Context context, UnionCallBack<LoginResponse> loginInnerCallback);

    void logout(Context context, UnionCallBack logoutInnerCallback);

    void pay(Context context, UnionUserInfo unionUserInfo, PayInfo payInfo);

    void exit(Context context);

    void notice(Context context, int requestCode);
}
