package com.brareto.tianxie_ui.present;

/**
 * 注册界面，供 RegisterPresent 使用
 */
public interface IRegisterView extends IInputView {

    // 隐藏输入框的清除按钮
    void hideIvClear();
}
