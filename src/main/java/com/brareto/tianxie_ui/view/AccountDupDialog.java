/*
 * Provides a non-cancelable dialog offered when an account conflict arises during SMS login, with
 * a confirm action and a back-to-login action. The constructors inflate a layout and a style found
 * by name at runtime and route each text button to an optional listener. showAccountDupDialog
 * wires both listeners: each one first sends an observer event whose name depends on whether the
 * hosting BaseActivity reports a first entry, then runs its own action and dismisses the dialog.
 */
package com.brareto.tianxie_ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.tianxie_ui.activity.BaseActivity;
import com.brareto.tianxie_ui.activity.LoginActivity;

public class AccountDupDialog extends Dialog {

    private Context mContext;
    private TextView mTvSure, mTvBackToLogin;
    private View.OnClickListener mOnBackClickListener, mOnSureClickListener;

    public AccountDupDialog(@NonNull Context context) {
        // Resolves the sure_dialog style by name in the app package and delegates to the themed
        // constructor, which does all view setup.
        this(context, context.getResources().getIdentifier("sure_dialog", "style", context.getPackageName()));
        mContext = context;
    }

    public AccountDupDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    private void initView() {
        // Layout and ids are found by name, so these resource names must exist in the host
        // package.
        setContentView(mContext.getResources().getIdentifier("brareto_account_duplication_dialog", "layout", mContext.getPackageName()));
        mTvSure = (TextView) findViewById(mContext.getResources().getIdentifier("brareto_tv_brareto", "id", mContext.getPackageName()));
        mTvBackToLogin = (TextView) findViewById(mContext.getResources().getIdentifier("brareto_tv_back_to_login", "id", mContext.getPackageName()));
        mTvSure.setOnClickListener(v -> onSureButtonClick(v));
        mTvBackToLogin.setOnClickListener(v -> onBackToLoginClick(v));
        // Not cancelable, so the back key does not dismiss it; only the two buttons close it.
        setCancelable(false);
    }

    /**
     * Clicks with no listener set are ignored.
     */
    final void onSureButtonClick(View v) {
        if (this.mOnSureClickListener != null) this.mOnSureClickListener.onClick(v);
    }

    final void onBackToLoginClick(View v) {
        if (this.mOnBackClickListener != null) this.mOnBackClickListener.onClick(v);
    }

    /**
     * Returns this so setters can be chained straight into show().
     */
    public AccountDupDialog setOnBackClickListener(View.OnClickListener listener) {
        mOnBackClickListener = listener;
        return this;
    }

    public AccountDupDialog setOnSureClickListener(View.OnClickListener listener) {
        mOnSureClickListener = listener;
        return this;
    }

    /**
     * The activity must be a BaseActivity, since both actions cast it to read isFirstIn.
     */
    public static void showAccountDupDialog(Activity activity, String phoneNum, View.OnClickListener sureClickListener) {
        AccountDupDialog dupDialog = new AccountDupDialog(activity);
        dupDialog.setOnBackClickListener(v -> {
            // The event name tells first-entry from later flows, giving
            // sdk_first_sms_conflict_back or sdk_second_sms_conflict_back.
            if (((BaseActivity) activity).isFirstIn()) {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_sms_conflict_back", activity));
            } else {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_sms_conflict_back", activity));
            }
            // Finishes the current screen and then opens LoginActivity with the phone number so
            // the user can go back to logging in with it.
            activity.finish();
            LoginActivity.enter(activity, phoneNum);
            dupDialog.dismiss();
        }).setOnSureClickListener(v -> {
            if (((BaseActivity) activity).isFirstIn()) {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_sms_conflict_generate", activity));
            } else {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_sms_conflict_generate", activity));
            }
            // The caller's action runs before the dialog is dismissed and is optional; a null
            // listener still sends the event and closes the dialog.
            if (sureClickListener != null) {
                sureClickListener.onClick(v);
            }
            dupDialog.dismiss();
        }).show();

    }
}
