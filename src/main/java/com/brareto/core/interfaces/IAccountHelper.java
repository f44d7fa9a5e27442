/*
 * The callback's type fixes what onSuccess carries: a LoginResponse for the requests that end
 * logged in, a Boolean for yes-or-no checks such as checkBindTel, and the QR code as a String.
 * Raw-typed ones such as register and bindTel carry no fixed type. Every method takes its request
 * fields as a map of names to values.
 */
package com.brareto.core.interfaces;

import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.server.login.LoginResponse;

import java.util.Map;

/**
 * Account requests to the server; each reports only through its callback.
 */
public interface IAccountHelper {

    void login(Map<String, Object> map, UnionCallBack<LoginResponse> unionCallBack);

    void register(Map<String, Object> map, UnionCallBack unionCallBack);

    void getRegisterInfo(Map<String, Object> map, UnionCallBack<UserInfo> unionCallBack);

    void checkBindTel(Map<String, Object> map, UnionCallBack<Boolean> unionCallBack);

    void bindTel(Map<String, Object> map, UnionCallBack unionCallBack);

    void requestSMSCode(Map<String, Object> map, UnionCallBack unionCallBack);

    void resetPassword(Map<String, Object> map, UnionCallBack unionCallBack);

    void forgetPassword(Map<String, Object> map, UnionCallBack unionCallBack);

    void verifyPhoneDuplicate(Map<String, Object> map, UnionCallBack unionCallBack);

    void registerOrLoginByVerifyCode(Map<String, Object> map, UnionCallBack<LoginResponse> unionCallBack);

    void registerByPassword(Map<String, Object> map, UnionCallBack<LoginResponse> unionCallBack);

    void getQrCode(Map<String, Object> map, UnionCallBack<String> unionCallBack);

    void registerOrLoginByTelAndVerifyCode(Map<String, Object> map, UnionCallBack<LoginResponse> unionCallBack);
}
