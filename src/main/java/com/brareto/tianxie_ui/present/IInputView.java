/*
 * Lets LoginPresent read and fill the input fields and move between screens without knowing which
 * screen implements it.
 */
package com.brareto.tianxie_ui.present;

import android.app.Activity;

/**
 * 输入界面（账号/密码或手机号/验证码），供 LoginPresent 读写输入并跳转
 */
public interface IInputView {

    void setAccount(String account);

    void setPassword(String password);

    String getAccount();

    String getPassword();

    void finishActivity();

    void startActivity(Class<?> cls);

    Activity getActivity();

    void showLoginSuccessView(String content);
}
