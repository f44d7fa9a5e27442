/*
 * Turns core requests into UI: each method builds an Intent for one activity of the UI module,
 * puts what that screen needs as extras and starts it from the given context, or shows a dialog.
 * The login choice rests on the token UserDao has for the account, and the exit and notice screens
 * rest on what a new PushManager reports as loaded. No method keeps state between calls, so the
 * fresh instance made for every call behaves like any other.
 */
package com.sdk.invoke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brareto.core.common.bean.PayInfo;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.db.UserDao;
import com.brareto.core.server.push.PushManager;
import com.brareto.core.utils.LogUtil;
import com.brareto.tianxie_ui.activity.AutoActivity;
import com.brareto.tianxie_ui.activity.ExitActivity;
import com.brareto.tianxie_ui.activity.ExitPushActivity;
import com.brareto.tianxie_ui.activity.GameNoticeActivity;
import com.brareto.tianxie_ui.activity.LoginActivity;
import com.brareto.tianxie_ui.activity.PermissionActivity;
import com.brareto.tianxie_ui.pay.AntiAddictionDialog;
import com.brareto.tianxie_ui.pay.NativePayActivity;
import com.brareto.tianxie_ui.pay.PayActivity;

/**
 * Entry of the UI module. The core's UiAction loads this class by name, makes a new instance for
 * each call and looks each method up with its exact parameter types.
 */
public class InvokeUi {

    /**
     * Kept public and without arguments so it can be created reflectively.
     */
    public InvokeUi() {
    }

    public void startService(Context context) {
    }

    /**
     * Auto login when the current account has a saved token, otherwise the account login screen
     * filled with the current account.
     */
    public void invokeMain(Context context, UserInfo userInfo) {
        String account = userInfo.getUserAccount();
        // Both the account and its saved token must be non-empty; e.g. an empty account, or one
        // whose findToken answers "", goes to LoginActivity instead.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(UserDao.getInstance(context).findToken(account))) {
            LogUtil.d("InvokeUi invokeMain auto login " + account);
            context.startActivity(new Intent(context, AutoActivity.class));
        } else {
            LogUtil.d("InvokeUi invokeMain login");
            // The account and password are taken from userInfo and passed on as they are.
            LoginActivity.enter(context, account, userInfo.getPassword());
        }
    }

    public void invokePay(Context context, UnionUserInfo unionUserInfo, PayInfo payInfo) {
        // invokePay opens the web pay screen and invokeNewPay the native one; each passes the same
        // two beans under that screen's own key constants.
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(PayActivity.PAY_INFO, payInfo);
        intent.putExtra(PayActivity.PAY_USER_INFO, unionUserInfo);
        context.startActivity(intent);
    }

    public void invokeNewPay(Context context, UnionUserInfo unionUserInfo, PayInfo payInfo) {
        Intent intent = new Intent(context, NativePayActivity.class);
        intent.putExtra(NativePayActivity.PAY_INFO, payInfo);
        intent.putExtra(NativePayActivity.PAY_USER_INFO, unionUserInfo);
        context.startActivity(intent);
    }

    /**
     * The exit screen with the promotion when an exit push has been loaded, else the plain one.
     */
    public void invokeExit(Context context) {
        // The push string is passed to the screen under "exit_push" without being parsed here.
        String exitPush = new PushManager().getExitPushInfo();
        Intent intent;
        if (!TextUtils.isEmpty(exitPush)) {
            intent = new Intent(context, ExitPushActivity.class);
            intent.putExtra("exit_push", exitPush);
        } else {
            intent = new Intent(context, ExitActivity.class);
        }
        context.startActivity(intent);
    }

    public void invokeAntiAddictionDialog(Context context) {
        new AntiAddictionDialog().showDialog(context);
    }

    /**
     * Opens the loaded notices for a result on the given Activity and marks them shown. Without a
     * loaded notice nothing opens.
     */
    public void invokeGameNotice(Context context, int requestCode) {
        String noticeInfo = new PushManager().getNoticeInfo();
        // TextUtils.isEmpty covers null as well, and returning here leaves sNoticeShowed
        // unchanged.
        if (TextUtils.isEmpty(noticeInfo)) {
            LogUtil.d("InvokeUi invokeGameNotice no notice");
            return;
        }
        Intent intent = new Intent(context, GameNoticeActivity.class);
        intent.putExtra("notice_info", noticeInfo);
        ((Activity) context).startActivityForResult(intent, requestCode);
        // Set only after the screen has been started, so a missing notice never marks the notices
        // as shown.
        PushManager.sNoticeShowed = true;
    }

    public void invokePermissionActivity(Context context, String msg) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("permissionMsg", msg);
        context.startActivity(intent);
    }

    public void invokeProxySuccess(Context context, String targetType) {
    }
}
