/*
 * Defines a phone-plus-SMS-code component: both values can be read and set, inner views can be
 * shown or hidden by id, and the hint, close view, code-button listener and SMS type are set
 * through methods that return the component for chaining.
 */
package com.brareto.tianxie_ui.view;

import android.support.annotation.IdRes;
import android.view.View;

/**
 * 手机号加验证码组件
 */
public abstract class IComponentSmsView extends IComponentView {

    public abstract String getPhone();

    public abstract String getSms();

    public abstract void setPhone(String phone);

    public abstract void setSms(String sms);

    public abstract IComponentSmsView showCloseView(boolean show);

    public abstract IComponentSmsView setPhoneHintText(String hint);

    public abstract IComponentSmsView setOnSmsClickListener(View.OnClickListener onClickListener);

    public abstract void setViewVisibility(@IdRes int id, int visibility);

    public abstract IComponentSmsView setSmsType(String smsType);
}
