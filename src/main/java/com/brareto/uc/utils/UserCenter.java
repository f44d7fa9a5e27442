package com.brareto.uc.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class UserCenter extends Dialog {

    private static UserCenter instance = null;
    public static Activity mActivity;

    /**
     * One dialog per process, built with the Dialog_Fullscreen style from the caller's activity. A
     * call from another activity builds it again from that one, so the dialog shows on the latest
     * activity's window.
     */
    public synchronized static UserCenter getInstance(Activity context) {
        if (instance == null || mActivity != context) {
            instance = new UserCenter(context,
                    context.getResources().getIdentifier("Dialog_Fullscreen", "style", context.getPackageName()));
        }
        mActivity = context;
        return instance;
    }

    private UserCenter(Context context) {
        super(context);
    }

    private UserCenter(Context context, int theme) {
        super(context, theme);
    }

    private UserCenter(Context context, boolean cancelable,
                      OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Needs getInstance to have run first, since mActivity is set there.
     */
    public void init(){
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(mActivity.getResources().getIdentifier("dialog_usercenter", "layout", mActivity.getPackageName()), null);
        this.setContentView(view);
    }




}
