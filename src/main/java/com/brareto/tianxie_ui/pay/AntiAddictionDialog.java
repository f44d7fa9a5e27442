/*
 * Shows the payment-limit dialog with two choices: give up, or go to real-name verification.
 * showDialog reports the "sdk_user_paylimit" event and inflates the layout on the calling thread.
 * It then builds and shows the dialog on the UI thread of the given context, which must be an
 * Activity because of the cast. Clicks dismiss the dialog; the continue button first broadcasts an
 * intent that targets the real-name tab of the user center.
 */
package com.brareto.tianxie_ui.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.brareto.core.common.constants.UnionCode;
import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.UiUtil;

public class AntiAddictionDialog implements View.OnClickListener {
    /**
     * Null until the UI-thread runnable in showDialog has run; onClick dismisses it.
     */
    private Dialog dialog;
    private Button payCancelBtn;
    private Button payContinueBtn;
    /**
     * Kept so onClick can send the broadcast.
     */
    private Context mContext;

    public AntiAddictionDialog() {
        dialog = null;
    }

    public void showDialog(Context context) {
        LogUtil.d("AntiAddictionDialog show");

        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_user_paylimit", context));
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; it becomes the dialog window's content below.
        final View view = inflater.inflate(context.getResources().getIdentifier("brareto_dialog_pay_realname", "layout", context.getPackageName()), null);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new AlertDialog.Builder(context).create();

                // show comes before setContentView so that the custom view replaces the default
                // alert content that show installs.
                dialog.show();
                dialog.getWindow().setContentView(view);

                payCancelBtn = view.findViewById(context.getResources().getIdentifier("dalan_btn_pay_cancel", "id", context.getPackageName()));
                payContinueBtn = view.findViewById(context.getResources().getIdentifier("dalan_btn_pay_continue", "id", context.getPackageName()));

                // Each button carries an event name as its tag, and the view is passed to
                // UiUtil.onClick.
                payCancelBtn.setTag("sdk_user_paylimit_giveup");
                payContinueBtn.setTag("sdk_user_paylimit_realname");

                payCancelBtn.setOnClickListener(AntiAddictionDialog.this);
                payContinueBtn.setOnClickListener(AntiAddictionDialog.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Runs for every click before the buttons are told apart.
        UiUtil.onClick(mContext, v);
        if (id == payCancelBtn.getId()) {
            dialog.dismiss();

        } else if (id == payContinueBtn.getId()) {
            // 切换到实名认证界面
            Intent intent = new Intent();
            // The action comes from UnionCode.IntentParam; the target_tab extra selects the
            // real-name tab.
            intent.setAction(UnionCode.IntentParam.getUserCenterTarget(this.mContext));
            intent.putExtra("target_tab", "realname");
            mContext.sendBroadcast(intent);
            LogUtil.d("sendBroadcast ACITON_USER_CENTER_TARGET");

            dialog.dismiss();
        }
    }
}
