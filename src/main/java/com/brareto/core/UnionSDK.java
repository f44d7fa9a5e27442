/*
 * Single entry point the host game calls to drive the SDK: each call checks its arguments, stores
 * a callback wrapper in a static field and hands the work to LogicAction, LoginManager, PayManager
 * or UserCenterAdapter. Calls must come in order: setLogoutCallBack before init, init before login
 * (init stores the context that reLogin uses), and a login that reaches onLoginRsp before pay,
 * which refuses to run without stored user info. On Android 6.0+ login may wait for
 * onRequestPermissionsResult, and a pending notice is shown first, with onActivityResult then
 * continuing the login. The lifecycle methods show or hide the floating user-center window, notify
 * observers and send broadcasts.
 */
package com.brareto.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.brareto.core.action.LogicAction;
import com.brareto.core.adapter.UserCenterAdapter;
import com.brareto.core.common.analysis.AnalysisManager;
import com.brareto.core.common.bean.BgGameInfo;
import com.brareto.core.common.bean.PayInfo;
import com.brareto.core.common.bean.SdkInfo;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.db.UserDao;
import com.brareto.core.impl.UserImpl;
import com.brareto.core.interfaces.ExitCallBack;
import com.brareto.core.interfaces.IActivityLifecycle;
import com.brareto.core.interfaces.IUnionSdk;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.login.LoginManager;
import com.brareto.core.server.login.LoginResponse;
import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;
import com.brareto.core.server.pay.PayManager;
import com.brareto.core.server.push.PushManager;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.PermissionUtils;
import com.brareto.core.utils.PreferenceUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Main entrance to the union sdk, the singleton mode,<br>
 * typical method : {@link #init(Context, UnionCallBack)}, {@link #login(Context, UnionCallBack)}, {@link #pay(Context, PayInfo, UnionCallBack)}, {@link #exit(Context, ExitCallBack)}
 */
public class UnionSDK implements IActivityLifecycle, IUnionSdk {
    //登出的回调接口
    public static LogicAction.LogoutInnerCallback sLogoutInnerCallback = null;
    //退出接口
    public static LogicAction.ExitInnerCallback sExitInnerCallback = null;
    //支付的回调接口
    public static PayManager.PayInnerCallback sPayInnerCallback = null;

    /**
     * Replaced on every login call and kept static so reLogin and onActivityResult can finish a
     * login that was paused for permissions or a notice.
     */
    public static LoginManager.LoginInnerCallback sLoginInnerCallback = null;
    /**
     * Null until init passes its checks, and released in onDestroy.
     */
    public UserCenterAdapter mUserCenterAdpater;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static UnionSDK sInstance = null;
    //登起来成功了用户信息
    private UnionUserInfo mUserInfo;

    /**
     * Set once the permission step is settled, either because both permissions were already
     * granted or because onRequestPermissionsResult came back; after that login skips the check.
     */
    private boolean isRequestPermissioned;//是否是6.0以上已经请求过权限
    /**
     * Marks that login returned early for lack of permissions, so onRequestPermissionsResult knows
     * to call reLogin.
     */
    private boolean loginWaitPermission;//在6.0以上等请求权限的同时是否login了一次
    private int requestPermissionedTimes;//安卓6.0以上请求权限的次数

    private UnionSDK() {
    }

    /**
     * 主要是维护着SDK的操作
     */
    public static UnionSDK getInstance() {
        if (sInstance == null) {
            sInstance = new UnionSDK();
        }
        return sInstance;
    }

    /**
     * Shared LogicAction; the init, logout and exit callback wrappers are built as its inner
     * classes through mLogicAction.new.
     */
    private LogicAction mLogicAction = new LogicAction();
    private static String mPluginPackageName = "";
    /**
     * Set by init and cleared by onDestroy; reLogin and the notice-driven login in
     * onActivityResult read it, so they need init to have run since the last destroy.
     */
    private Context mContext;
    public static String getPluginPackageName() {
        return mPluginPackageName;
    }

    public Context getContext() {
        return mContext;
    }

    public int mAppletPay;

    private UserImpl mSdkProtocol;
//注册用户接口
    public void registerSdkProtocol(UserImpl protocol){
       // Called from init with a new UserImpl each time, so a repeated init replaces the earlier
       // protocol object.
       mSdkProtocol = protocol;
    }
    public UserImpl getSdkProtocol()
    {
        return mSdkProtocol;
    }

    @Override
    public void setLogoutCallBack(UnionCallBack unionCallBack) {
        LogUtil.d("UnionSDK setLogoutCallBack");
        // Throws rather than reporting, because without a callback there is nowhere to send the
        // failure.
        if (unionCallBack == null) {
            throw new RuntimeException("UnionSDK logout fail,UnionCallBack can not be null");
        }
        // 将回调接口作为参数传进LogoutInnerCallback中进行赋值
        sLogoutInnerCallback = mLogicAction.new LogoutInnerCallback(unionCallBack);
    }

    @Override
    public void init(Context context, UnionCallBack unionCallBack) {
        LogUtil.d("UnionSDK init");
        // Every failure before LogicAction.init is reported to the caller through this wrapper.
        LogicAction.InitInnerCallback inner=mLogicAction.new InitInnerCallback(unionCallBack);
        if (unionCallBack == null) {
            throw new RuntimeException("UnionSDK init fail,UnionCallBack can not be null");
        }
        // A missing context is reported through the callback instead of thrown, so the caller's
        // onFailure runs.
        if (context == null) {
            String msg = "UnionSDK init fail,context can not be null";
            LogUtil.e(msg);
            inner.onFailure(msg);
            return;
        }

        // setLogoutCallBack must be called before init; otherwise the init callback receives a
        // failure here and init stops.
        if (sLogoutInnerCallback == null) {
            String msg = "UnionSDK init fail,請把setLogoutCallBack放在init接口前調用";
            LogUtil.e(msg);
            inner.onFailure(msg);
            return;
        }

        // The adapter is built here, so the float-window methods below do nothing before a
        // successful init.
        mUserCenterAdpater = new UserCenterAdapter(context);
        mLogicAction.init(context,inner);
        mContext=context;

        // Registers the protocol object on the singleton, which here is the same object as this.
        UnionSDK.getInstance().registerSdkProtocol(new UserImpl());

    }

    @Override
    public void login(Context context, UnionCallBack<LoginResponse> unionCallBack) {
        LogUtil.d("UnionSDK login");
        // Stored before the null check, so a null callback still replaces the previous wrapper
        // before the exception is thrown.
        sLoginInnerCallback=LoginManager.getInstance().new LoginInnerCallback(unionCallBack);
        if (unionCallBack == null) {
            throw new RuntimeException("UnionCallBack<LoginResponse> can not be null.");
        }
        if (context == null) {
            String msg = "UnionSDK login fail,context can not be null";
            LogUtil.e(msg);
            sLoginInnerCallback.onFailure(msg);
            return;
        }

        LogUtil.d("UnionSDK login");
        // On API 23+ with targetSdkVersion 23+, the first login checks READ_PHONE_STATE and
        // WRITE_EXTERNAL_STORAGE. If either is missing it only sets loginWaitPermission and
        // returns; nothing here requests them, and login resumes when the host forwards the
        // permission result. If both are granted it logs in and marks the step done, so later
        // calls fall through to the reLogin below.
        if (Build.VERSION.SDK_INT >= 23) {//6.0以上
            if (context.getApplicationInfo().targetSdkVersion >= 23) {//targetSdkVersion >= 23
                if(!isRequestPermissioned) {//还没有请求过权限
                    if (!checkPermission(context)) {
                        loginWaitPermission = true;
                        return;
                    } else {
                        reLogin();
                        isRequestPermissioned = true;
                        return;
                    }
                }
            }
        }
        reLogin();
    }

    /**
     * Shows a pending, not yet shown notice before logging in; the login then happens in
     * onActivityResult when the notice returns NOTICE_REQUEST_CODE with RESULT_OK. Otherwise it
     * logs in at once with the stored login callback.
     */
    public void reLogin(){
        PushManager pushManager = new PushManager();
        if(pushManager.getNoticeInfo()!=null && pushManager.getNoticeInfo().length()>0
                && !PushManager.sNoticeShowed) {
            mLogicAction.notice(mContext,LogicAction.NOTICE_REQUEST_CODE);
        } else {
            mLogicAction.login(mContext,sLoginInnerCallback);
        }
    }

    /**
     * Set true after a login response and only read for logging.
     */
    private boolean mSecondLoginSuc=false;
    @Override
    public void onLoginRsp(Context context, UnionUserInfo userInfo) {
        LogUtil.d("UnionSDK onLoginRsp");
        LogUtil.d("UnionSDK UnionUserInfo = " + userInfo);

        // The account saved under the key "cur" replaces whatever account the response carried.
        String currentAccount = UserDao.getInstance(context.getApplicationContext())
                .findPassword("cur");
        userInfo.setUnion_user_account(currentAccount);

        AnalysisManager.newInstance().login("brareto");
        mUserCenterAdpater.setUserInfo(userInfo);
        mUserInfo=userInfo;
        // Shows the notice after login if it has not been shown yet; request code 0 keeps
        // onActivityResult from starting a second login.
        if(!PushManager.sNoticeShowed) {
            //登陆回调 显示公告
            mLogicAction.notice(context,0);
        }
        mSecondLoginSuc=true;

        showFloatWindow(context);
    }

    private void showFloatWindow(Context context) {
        // The stored flag is read only for the log line; the window is shown whenever the adapter
        // exists.
        boolean innerLogin = PreferenceUtil.getBoolean( context, "is_login");
        LogUtil.d("innerLogin:"+innerLogin+",mSecondLoginSuc:"+mSecondLoginSuc
                +" mUserCenterAdpater = "+mUserCenterAdpater);
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.showFloatWindow();
        }
    }

    @Override
    public void logout(Context context, UnionCallBack... logoutInnerCallback) {
        // Always uses the callback stored by setLogoutCallBack; the callback arguments passed here
        // are not used.
        mLogicAction.logout(context, sLogoutInnerCallback);
        hideFloatWindow();
    }

    @Override
    public void uploadUserData(Activity context, JSONObject params) {

        // Copies the role and server fields from the game's JSON; optString makes a missing key
        // not throw.
        BgGameInfo bgGameInfo = new BgGameInfo();

        LogUtil.d("" + params);
        bgGameInfo.setRole_id(params.optString("roleID"));
        bgGameInfo.setRole_level(params.optString("roleLevel"));
        bgGameInfo.setRole_name(params.optString("roleName"));
        bgGameInfo.setServer_id(params.optString("serverID"));
        bgGameInfo.setServer_name(params.optString("serverName"));
        LogUtil.d("BgGameInfo:" + bgGameInfo);

        // The role info is kept in the SdkInfo singleton instead of being sent at this point.
        SdkInfo.getInstance().setRoleInfo(bgGameInfo);

    }

    @Override
    public void pay(Context context, PayInfo payInfo, UnionCallBack unionCallBack) {
        LogUtil.d("UnionSDK pay");
        LogUtil.d("setUserInfo = " + mUserInfo);
        LogUtil.d("payInfo = " + payInfo);
        sPayInnerCallback = new PayManager.PayInnerCallback(unionCallBack);

        if (unionCallBack == null) {
            throw new RuntimeException("UnionSDK pay fail,UnionCallBack can not be null");
        }
        if( context==null ) {
            String msg = "UnionSDK pay fail,context can not be null";
            LogUtil.e(msg);
            sPayInnerCallback.onFailure(msg);
            return;
        }
        //用反射去检查支付的类的字段，值为null或者为0的整数就提示
        Class payC = payInfo.getClass();
        Field[] payF = payC.getDeclaredFields();
        for (Field f : payF) {
            //打开私有访问
            f.setAccessible(true);
            try {
                //获取属性
                if ( !f.getName().equals("union_extend") &&!f.getName().equals("pay_type") ) {
                    if (f.get(payInfo) == null) {
                        String msg = f.getName() + " can not be " + f.get(payInfo);
                        LogUtil.e(msg);
                    }else if(f.get(payInfo).getClass().getName().equals("java.lang.Integer")
                            && ((Integer)f.get(payInfo))==0){
                        String msg = f.getName() + " can not be " + f.get(payInfo);
                        LogUtil.e(msg);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Payment needs the user info stored by onLoginRsp.
        if (mUserInfo == null) {
            String msg = "UnionSDK pay fail,please login first";
            LogUtil.e(msg);
            sPayInnerCallback.onFailure(msg);
            return;
        }
        //获取User类的属性
        Class c = mUserInfo.getClass();
        Field[] f = c.getDeclaredFields();

        for(Field temp : f){
            temp.setAccessible(true);
            try {
                //获取属性
                if (!temp.getName().equals("union_app_id") && !temp.getName().equals("union_channel") &&
                        temp.get(mUserInfo) == null) {
                    String msg = temp.getName() + " can not be " + temp.get(mUserInfo);
                    LogUtil.e(msg);
                    sPayInnerCallback.onFailure(msg);
                    return;
                }
            }catch (IllegalAccessException e){
                e.printStackTrace();
            }
        }

        mLogicAction.pay(context, mUserInfo, payInfo);
    }

    @Override
    public void exit(Context context, ExitCallBack exitCallBack) {
        LogUtil.d("UnionSDK exit");
        // Stored statically so LogicAction can report the player's choice later.
        sExitInnerCallback = mLogicAction.new ExitInnerCallback(exitCallBack);
        //判断如果接口为空会抛出异常
        if (exitCallBack == null) {
            throw new RuntimeException("UnionSDK exit fail,UnionCallBack can not be null");
        }
        if (context == null) {
            String msg = "UnionSDK exit fail,context can not be null";
            LogUtil.e(msg);
            // A missing context is treated as choosing to keep playing, so the game is not closed.
            sExitInnerCallback.onContinueGame();
            return;
        }
        //进行退出操作
        mLogicAction.exit(context);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        LogUtil.d("UnionSDK onCreate");
        LogUtil.d("必过111301");
        // Observers receive code 501 on create, 503 on resume and 502 on pause, each with the
        // activity attached.
        ObserverManager.getInstance().notifyObservers(
                new EventMessage(501, activity));
    }

    @Override
    public void onStart(Activity activity) {
        LogUtil.d("UnionSDK onStart");
    }

    @Override
    public void onResume(Activity activity) {
        LogUtil.d("UnionSDK onResume");
        // Brings back the window that onPause hid.
        showFloatWindow(activity);
        ObserverManager.getInstance().notifyObservers(
                new EventMessage(503, activity));
        activity.sendBroadcast(new Intent().setAction("com.dalan.onResume"));
        AnalysisManager.newInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.hideFloatWindow();
        }
        ObserverManager.getInstance().notifyObservers(
                new EventMessage(502, activity));
        activity.sendBroadcast(new Intent().setAction("com.dalan.onPause"));
        AnalysisManager.newInstance().onPause(activity);
    }

    /**当activity 不可见时
     * @param activity
     */
    @Override
    public void onStop(Activity activity) {
        LogUtil.d("UnionSDK onStop");
        activity.sendBroadcast(new Intent().setAction("com.dalan.onStop"));
    }
//当activity退出时
    @Override
    public void onDestroy(Activity activity) {
        LogUtil.d("UnionSDK onDestroy");
        // Clears the login flag and the logout callback, so a later init fails until
        // setLogoutCallBack is called again.
        PreferenceUtil.putBoolean(activity.getApplicationContext(),
                "is_login", false);
        sLogoutInnerCallback = null;
        mContext = null;
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.release();
        }
    }

    @Override
    public void onRestart(Activity activity) {
        LogUtil.d("UnionSDK onRestart");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("UnionSDK onActivityResult");
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.onActivityResult(requestCode, resultCode, data);
        }

        // Finishes the login that reLogin put off to show the notice; a cancelled notice leaves
        // the user not logged in.
        if( requestCode==LogicAction.NOTICE_REQUEST_CODE && resultCode==Activity.RESULT_OK) {
            mLogicAction.login(mContext, sLoginInnerCallback);
        }
    }

    public void onRequestPermissionsResult(final Activity activity,
                                           int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The host activity must forward its permission results here; only PermissionUtils'
        // request code is handled.
        if (requestCode == PermissionUtils.PERMISSION_REQUEST_CODE) {
            // Marked as requested whatever was granted, so the waiting login goes ahead even if
            // permissions were denied.
            isRequestPermissioned=true;

            if(loginWaitPermission) {
                reLogin();
            }

            //运行权限
            if (PermissionUtils.mPermissionCallback != null) {
                PermissionUtils.mPermissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            // Shows the rationale only when a permission was denied and the system will not show
            // its own prompt again.
            if (!PermissionUtils.checkPermissionResult(grantResults) &&
                    !PermissionUtils.shouldShowRequestPermissionsRationale(activity,permissions)){
                PermissionUtils.showPermissionRationale(mContext,null,null);
            }
        }
    }

    /**
     * check permission
     */
    private boolean checkPermission(Context context) {

        // Returns true only when both permissions are already granted; the list is used only to
        // test whether it is empty.
        List<String> needRequestPermissonList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            needRequestPermissonList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            needRequestPermissonList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (needRequestPermissonList.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public void hideFloatWindow() {
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.hideFloatWindow();
        }
    }

    /**
     * This and the next method pass through to the adapter and do nothing before init.
     */
    public void resetLoop(int cycleTime){
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.resetLoop(cycleTime);
        }
    }

    public void realShowFloat(Context context,String tagetTab) {
        if (mUserCenterAdpater != null) {
            mUserCenterAdpater.realShowFloat(context,tagetTab);
        }
    }

    public UnionUserInfo getUserInfo() {
        return mUserInfo;
    }

}
