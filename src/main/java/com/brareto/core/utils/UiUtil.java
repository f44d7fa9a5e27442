/*
 * Shared UI helpers: custom-layout toasts, one blocking progress dialog, input validation that
 * reports the first problem as a toast, activity navigation, click dispatch to observers and
 * screen density. The toast and dialog references are static, so each show replaces the stored one
 * and hiding dismisses only the most recent dialog. The OnUiThread variants cast the context to
 * Activity to post work to the main thread, so they need an Activity context.
 */
package com.brareto.core.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;

public class UiUtil {

    /**
     * Holds only the most recently shown dialog, and is null once hidden.
     */
    private static ProgressDialog sProgressDialog;
    /**
     * Last toast shown. Each call makes a new Toast without cancelling the previous one, so toasts
     * queue.
     */
    private static Toast sToast;

    public static void showLongToast(Context context, int messageId) {
        // Uses the application context so the toast holds no reference to the calling activity.
        // makeToastText already shows the toast; the assignment only records it.
        sToast = makeToastText(context.getApplicationContext(), messageId, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context context, int messageId) {
        sToast = makeToastText(context.getApplicationContext(), messageId, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String message) {
        sToast = makeToastText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context context, String message) {
        sToast = makeToastText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
    }

    public static void showShortToastOnUiThread(final Context context, final String message) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sToast = makeToastText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            }
        });
    }

    public static void showShortToastOnUiThread(final Context context, final int messageId) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the other variants, this one passes the given context itself rather than
                // its application context.
                sToast = makeToastText(context, messageId, Toast.LENGTH_SHORT);
            }
        });
    }

    public static void showLongToastOnUiThread(final Context context, final int messageId) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sToast = makeToastText(context.getApplicationContext(), messageId, Toast.LENGTH_LONG);
            }
        });
    }

    public static void showLongToastOnUiThread(final Context context, final String message) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sToast = makeToastText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
            }
        });
    }

    public static void showProgressDialog(Context context) {
        // indeterminate is true and cancelable is false, so Back cannot dismiss it. It stays until
        // hideProgressDialog or hideProgressDialogOnUiThread is called.
        sProgressDialog = ProgressDialog.show(context, null, "努力加载中，请稍候……", true, false);
    }

    public static void showProgressDialogOnUiThread(final Context context) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sProgressDialog = ProgressDialog.show(context, null, "努力加载中，请稍候……", true, false);
            }
        });
    }

    public static void hideProgressDialog(Context context) {
        // The context is unused. If dismiss throws, the exception is caught and printed, and the
        // field stays set because the null assignment is skipped.
        try {
            if (sProgressDialog != null) {
                sProgressDialog.dismiss();
                sProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideProgressDialogOnUiThread(Context context) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike hideProgressDialog, an exception from dismiss here is not caught.
                if (sProgressDialog != null) {
                    sProgressDialog.dismiss();
                    sProgressDialog = null;
                }
            }
        });
    }

    public static void requestSelfPermission(Context context, String[] permissions) {
        // The request code is fixed at 1, so results reach the activity with that code rather than
        // PermissionUtils' constant.
        ActivityCompat.requestPermissions((Activity) context, permissions, 1);
    }

    /**
     * 定义按钮切换显示密码或者隐藏密码
     */
    public static void setPasswordVisibility(boolean isChecked, EditText etx) {
        // true shows the text plainly and false masks it. Either way the cursor is moved to the
        // end of the text after the switch.
        if (isChecked) {
            etx.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            etx.setSelection(etx.getText().length());
        } else {
            etx.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etx.setSelection(etx.getText().length());
        }
    }

    /**
     * 验证短信登录输入
     *
     * @param phone 手机号
     * @param code  验证码
     * @return true ...
     */
    public static boolean validateSmsInput(Context context, String phone, String code) {
        boolean success = false;
        // Checks run in order and stop at the first failure, which gets a toast: empty phone, then
        // empty code, then phone format. The code's format is not checked here.
        if (TextUtils.isEmpty(phone)) showShortToast(context, "请先输入手机号");
        else if (TextUtils.isEmpty(code)) showShortToast(context, "请先输入验证码");
        else if (!ValidatorUtil.isPhoneNumber(phone)) showShortToast(context, "请输入正确的手机号");
        else success = true;
        return success;
    }

    /**
     * 验证账号密码输入
     *
     * @param account      账号
     * @param password     密码
     * @param verifyFormat 密码格式是否需要验证
     * @return true...
     */
    public static boolean validateInputAccountPsd(Context context, String account, String password, boolean verifyFormat) {
        boolean success = false;
        // With verifyFormat false, a non-empty password of any format passes; the account format
        // is always checked.
        if (TextUtils.isEmpty(account)) showShortToast(context, "请先输入账号");
        else if (TextUtils.isEmpty(password)) showShortToast(context, "请先输入密码");
        else if (!ValidatorUtil.validateUserName(account)) showShortToast(context, "账号不符合要求");
        else if (verifyFormat && !ValidatorUtil.validatePassword(password)) showShortToast(context, "密码不符合要求");
        else success = true;
        return success;
    }

    /**
     * 验证密码
     */
    public static boolean validatePassword(Context context, String password) {
        boolean success = false;
        if (TextUtils.isEmpty(password)) showShortToast(context, "请先输入密码");
        else if (!ValidatorUtil.validatePassword(password)) showShortToast(context, "密码不符合要求");
        else success = true;
        return success;
    }

    /**
     * 验证获取验证码的文本
     */
    public static boolean validateSmsCode(Context context, String code) {
        // Only the length is checked, so "abc123" passes and "12345" fails; a null code throws
        // NullPointerException.
        if (code.length() != 6) {
            showShortToast(context, "验证码为6位数字哦～");
            return false;
        }
        return true;
    }

    /**
     * 验证获取手机号的文本
     */
    public static boolean validateTel(Context context, String tel) {
        if (!ValidatorUtil.isPhoneNumber(tel)) {
            showShortToast(context, "请输入正确的手机号");
            return false;
        }
        return true;
    }

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startAndFinishActivity(Activity activity, Class<?> cls) {
        // finish only marks the activity to close, so the following startActivity still runs with
        // it as the source.
        activity.finish();
        activity.startActivity(new Intent(activity, cls));
    }

    public static void onClick(Context context, View v) {
        LogUtil.d("base onclick");
        // A view without a tag is ignored; a non-String tag throws ClassCastException on the cast
        // below.
        if (v == null || v.getTag() == null) {
            return;
        }
        String tag = (String) v.getTag();
        LogUtil.d("v.getTag() = " + tag);
        // The tag string and the context are handed to ObserverManager inside an EventMessage.
        ObserverManager.getInstance().notifyObservers(new EventMessage(tag, context));
    }

    public static float getDensity(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // density is pixels per dp; at 2.0, a 10dp view is 20 pixels wide.
        return metric.density;
    }

    private static Toast makeToastText(Context context, String message, int duration) {
        // The layout and id are looked up by name at runtime, so the host app must ship
        // brareto_core_toast containing a TextView with id brareto_tv_message. If either is missing,
        // getIdentifier returns 0 and the lookup fails.
        View toastRoot = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("brareto_core_toast", "layout", context.getPackageName()), null);
        TextView mTextView = (TextView) toastRoot.findViewById(context.getResources().getIdentifier("brareto_tv_message", "id", context.getPackageName()));
        mTextView.setText(message);
        sToast = new Toast(context);
        sToast.setDuration(duration);
        sToast.setView(toastRoot);
        sToast.show();
        return sToast;
    }

    private static Toast makeToastText(Context context, int messageId, int duration) {
        // Same name-based lookup as the String overload. Inflating with a null parent means the
        // layout's root layout parameters are ignored.
        View toastRoot = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("brareto_core_toast", "layout", context.getPackageName()), null);
        TextView mTextView = (TextView) toastRoot.findViewById(context.getResources().getIdentifier("brareto_tv_message", "id", context.getPackageName()));
        // getText throws Resources.NotFoundException if messageId is not a valid resource.
        mTextView.setText(context.getResources().getText(messageId));
        sToast = new Toast(context);
        sToast.setDuration(duration);
        sToast.setView(toastRoot);
        sToast.show();
        return sToast;
    }

    public static void jumpToBrowser(Context context, String url) {
        // Any app registered for the URI's scheme can handle this VIEW intent, not only a browser.
        // With no handler, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }
}
