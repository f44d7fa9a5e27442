/*
 * Implements the SDK's core lifecycle operations: init, login, logout, pay, exit and notice. init
 * stores the context and the SdkInfo and DeviceInfo singletons, resets login flags, swaps a font,
 * then asks for missing runtime permissions where needed, starts a service through reflection and
 * posts an activation request whose result goes to the caller's callback. login refuses to open
 * its screen until init has filled the fields that isSDKInit checks, and every screen is opened
 * through UiAction. The inner callback classes wrap caller callbacks and post results on the UI
 * thread of the Activity held in mContext, so init must run first with an Activity context.
 */
package com.brareto.core.action;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.brareto.core.UnionApplication;
import com.brareto.core.UnionSDK;
import com.brareto.core.common.bean.DeviceInfo;
import com.brareto.core.common.bean.PayInfo;
import com.brareto.core.common.bean.SdkInfo;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.httpServer.AccountHttpHelper;
import com.brareto.core.interfaces.ExitCallBack;
import com.brareto.core.interfaces.ILogicAction;
import com.brareto.core.interfaces.OnPermissionCallback;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.login.LoginResponse;
import com.brareto.core.server.pay.PayManager;
import com.brareto.core.server.push.PushManager;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.PermissionUtils;
import com.brareto.core.utils.PreferenceUtil;
import com.brareto.core.utils.TimeUtil;
import com.brareto.core.utils.UiUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogicAction implements ILogicAction {

    /**
     * Equals 2147483646, the largest int but one; the field is public, static and not final, so
     * any code can reassign it.
     */
    public static int NOTICE_REQUEST_CODE = Integer.MAX_VALUE - 1;
    private SdkInfo mSdkInfo;
    private DeviceInfo mDeviceInfo;

    /**
     * Set by init and replaced by exit; the inner callbacks cast it to Activity for runOnUiThread,
     * toasts and dialogs, so it must hold an Activity before any of them fire.
     */
    private Context mContext;

    @Override
    public void init(final Context context, final UnionCallBack initInnerCallback) {

        this.mContext = context;

        // Both singletons are initialised with the application context, and isSDKInit treats a
        // null in either field as not initialised.
        mSdkInfo = SdkInfo.getInstance().init(context.getApplicationContext());
        mDeviceInfo = DeviceInfo.getInstance().init(context.getApplicationContext());

        // Sets whether LogUtil output is on for the process, before the later steps log anything.
        setDebugMode(mSdkInfo.isDebugEnable());
        // Each init resets is_login to false, so logout reports failure until something sets the
        // flag true again; is_remember_password is forced to true.
        PreferenceUtil.putBoolean(context.getApplicationContext(), "is_login", false);
        PreferenceUtil.putBoolean(context.getApplicationContext(), "is_remember_password", true);

        setHttpsCertificates(context);

        replaceFont(context);


        // Runtime permissions only matter when both the app's target and the device are API 23 (M)
        // or higher; otherwise the service is started and activation is sent at once.
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= 23) {
            requestPermissonAndActivate(context, initInnerCallback);

        } else {

            startService(context);
            activate(initInnerCallback);
        }


        // Runs on both branches, so notice loading is started without waiting for the permission
        // answer or for activation.
        new PushManager().loadNoticeInfo();

    }

    /**
     * Collects whichever of READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE are not granted; for
     * example, with only storage missing the array is {WRITE_EXTERNAL_STORAGE}. The context is
     * cast to Activity, so it must be one.
     */
    private void requestPermissonAndActivate(final Context context, final UnionCallBack initInnerCallback) {

        List<String> needRequestPermissonList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            needRequestPermissonList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            needRequestPermissonList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }


        if (needRequestPermissonList.size() != 0) {
            PermissionUtils.requestPermissions((Activity) context, needRequestPermissonList.toArray(new String[0]), new OnPermissionCallback() {
                @Override
                public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    // grantResults is not checked, so the service start and activation go ahead
                    // whether the user granted or denied.
                    LogUtil.d("检查权限onRequestPermissionsResult");
                    startService(context);
                    activate(initInnerCallback);
                }
            });
        } else {
            // With nothing missing, no dialog is shown and the same two steps run directly.
            startService(context);
            activate(initInnerCallback);
        }

    }

    private void setHttpsCertificates(Context context) {
    }

    private void setDebugMode(boolean isDebugEnable) {
        if (isDebugEnable) {
            LogUtil.d("UnionSDK had open debug model");
            LogUtil.enableLog();

        } else {
            // The message is logged before logging is turned off, so it can still appear.
            LogUtil.d("UnionSDK had close debug model");
            LogUtil.disableLog();
        }
    }

    /**
     * Loads com.sdk.invoke.InvokeUi by name and calls its startService(Context) on a new instance;
     * if the class or method is absent, or the call throws, the stack trace is printed and init
     * continues.
     */
    private void startService(Context context) {
        try {
            Class<?> clazz = Class.forName("com.sdk.invoke.InvokeUi");
            Method method = clazz.getDeclaredMethod("startService", Context.class);
            method.invoke(clazz.newInstance(), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads fonts/fz.ttf from assets and writes it into the static Typeface.SERIF field by
     * reflection, so later serif text in the process uses it; a missing asset or inaccessible
     * field leaves the default and only prints the error.
     */
    private void replaceFont(Context context) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/fz.ttf");
            Field field = Typeface.class.getDeclaredField("SERIF");
            field.setAccessible(true);
            field.set(null, font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * app_data carries the app id, channel, action_type "start" and a Unix-time string, and
     * extra_data carries the device's extra data; AccountHttpHelper sends both and reports the
     * outcome to initInnerCallback.
     */
    private void activate(UnionCallBack initInnerCallback) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("union_app_id", SdkInfo.getInstance().getAppId());
        dataMap.put("union_channel", SdkInfo.getInstance().getUnionChannel());
        dataMap.put("action_type", "start");
        dataMap.put("time", TimeUtil.unixTimeString());

        Map<String, Object> params = new HashMap<>();
        params.put("extra_data", DeviceInfo.getInstance().getExtraData());
        params.put("app_data", dataMap);
        AccountHttpHelper.getInstance().activate(params, initInnerCallback);
    }

    private void checkAndRequestPermisson(Context context) {

        List<String> needRequestPermissonList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            needRequestPermissonList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            needRequestPermissonList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }


        if (needRequestPermissonList.size() != 0) {
            UiUtil.requestSelfPermission(context, needRequestPermissonList.toArray(new String[0]));
        }

    }

    @Override
    public void login(Context context, UnionCallBack<LoginResponse> loginInnerCallback) {
        // Only the not-initialised case is reported through loginInnerCallback here.
        if (isSDKInit()) {
            LogUtil.d("UnionSDK invokeLoginUI");
            UiAction uiAction = new UiAction();
            uiAction.invokeLoginUI(context);
        } else {
            String msg = "UnionSDK not init yet";
            LogUtil.e(msg);
            loginInnerCallback.onFailure(msg);
        }
    }

    @Override
    public void logout(Context context, UnionCallBack logoutInnerCallback) {
        // Decided purely from the stored is_login flag, with no request; the callback is told
        // success or failure at once.
        if (PreferenceUtil.getBoolean(UnionApplication.getContext(), "is_login")) {
            LogUtil.d("UnionSDK logout onSuccess");
            logoutInnerCallback.onSuccess(null);
        } else {
            LogUtil.d("UnionSDK logout onFailure");
            logoutInnerCallback.onFailure("没有登录");
        }

    }

    @Override
    public void pay(Context context, UnionUserInfo unionUserInfo, PayInfo payInfo) {
        LogUtil.d("UnionSDK invokePayUI");
        // PayManager is given the user and order before the pay screen is opened.
        PayManager.getInstance().init(unionUserInfo, payInfo);

        UiAction uiAction = new UiAction();
        uiAction.invokeNewPayUI(context, unionUserInfo, payInfo);
    }

    @Override
    public void exit(Context context) {
        LogUtil.d("UnionSDK invokeExitUI");
        // Replacing mContext makes ExitInnerCallback post to the Activity that asked to exit.
        mContext = context;
        UiAction uiAction = new UiAction();
        uiAction.invokeExitUI(context);
    }

    @Override
    public void notice(Context context, int requestCode) {

        UiAction uiAction = new UiAction();
        uiAction.invokeNoticeUI(context, requestCode);
    }

    /**
     * True only once init has set all three fields; exit sets mContext but not the other two.
     */
    private boolean isSDKInit() {
        if (mContext == null || mSdkInfo == null || mDeviceInfo == null) {
            return false;
        }
        return true;
    }

    /**
     * Non-static, so it reaches the outer mContext. On success it hides the float window, clears
     * is_login, then calls the wrapped onSuccess(null) on the UI thread, discarding the argument
     * it received.
     */
    public class LogoutInnerCallback implements UnionCallBack {

        private UnionCallBack unionCallBack;

        public LogoutInnerCallback(UnionCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(Object t) {

            LogUtil.d("LogoutInnerCallback onSuccess");
            UnionSDK.getInstance().hideFloatWindow();
            PreferenceUtil.putBoolean(UnionApplication.getContext(), "is_login", false);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onSuccess(null);
                }
            });
        }

        @Override
        public void onFailure(final String msg) {
            LogUtil.d("LogoutInnerCallback onFailure : " + msg);
            // Failure shows the message as a toast and also forwards it on the UI thread.
            UiUtil.showShortToastOnUiThread(mContext, msg);

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    unionCallBack.onFailure(msg);
                }
            });
        }
    }

    /**
     * Success forwards null to the wrapped callback on the UI thread; failure forwards the
     * message, then shows a dialog that cannot be cancelled.
     */
    public class InitInnerCallback implements UnionCallBack {

        private UnionCallBack unionCallBack;

        public InitInnerCallback(UnionCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(Object t) {

            LogUtil.d("InitInnerCallback onSuccess");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onSuccess(null);
                }
            });
        }

        @Override
        public void onFailure(final String msg) {

            LogUtil.d("InitInnerCallback onFailure : " + msg);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onFailure(msg);
                    // Built after the caller's onFailure has run; the dialog's only button ends
                    // the process with System.exit(0).
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("提示");
                    builder.setMessage("初始化失败,退出游戏");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    });
                    builder.create().show();
                }
            });
        }
    }

    /**
     * On exit an intent with a fixed exit action is broadcast before the wrapped onExitGame runs
     * on the UI thread; continuing only forwards the call.
     */
    public class ExitInnerCallback implements ExitCallBack {

        private ExitCallBack unionCallBack;

        public ExitInnerCallback(ExitCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onExitGame() {
            LogUtil.d("ExitInnerCallback onExitGame");
            mContext.sendBroadcast(new Intent().setAction("com.dalan.onExit"));
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onExitGame();
                }
            });
        }

        @Override
        public void onContinueGame() {
            LogUtil.d("ExitInnerCallback onContinueGame");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onContinueGame();
                }
            });
        }
    }
}
