/*
 * Defines an input-field component: access to its EditText, visibility of inner views by id, and a
 * clear-button listener whose setter returns the component for chaining.
 */
package com.brareto.tianxie_ui.view;

import android.support.annotation.IdRes;
import android.view.View;
import android.widget.EditText;

/**
 * 输入框组件（账号、密码、手机号）
 */
public abstract class IComponentEditText extends IComponentView {

    public abstract EditText getEditText();

    public abstract void setViewVisibility(@IdRes int id, int visibility);

    public abstract IComponentEditText setOnClearClickListener(View.OnClickListener onClearClickListener);
}
