/*
 * Declares the two input getters that each subclass answers from its own fields.
 */
package com.brareto.tianxie_ui.activity;

/**
 * 带账号、密码输入的界面基类，EnterGameByLoginView / EnterGameByRegisterView 通过它读取输入
 */
public abstract class BaseEditTextActivity extends BaseActivity {

    public abstract String getAccount();

    public abstract String getPassword();
}
