/*
 * Subclasses fill in three setup steps; initView can rely on fields set in initVariable, and
 * initListener on views made in initView.
 */
package com.brareto.tianxie_ui.view;

/**
 * 界面组件基类：onCreate() 依次执行 initVariable、initView、initListener
 */
public abstract class IComponentView {

    protected abstract void initVariable();

    protected abstract void initView();

    protected abstract void initListener();

    public void onCreate() {
        initVariable();
        initView();
        initListener();
    }
}
