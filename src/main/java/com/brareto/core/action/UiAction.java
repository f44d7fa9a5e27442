/*
 * Opens SDK screens by reflection: the methods load an InvokeUi class by name, com.sdk.invoke for
 * login, pay, exit, notice, permission and proxy screens and com.brareto.user_center.invoke for
 * the user centre, look up a method with a fixed signature and call it on a new instance. A
 * missing class or method, or an exception thrown by the call, is printed and swallowed, so
 * callers get no error. invokeLoginUI also prepares the stored account before opening the login
 * screen. Package-private methods serve LogicAction; the public ones are open to other packages.
 */
package com.brareto.core.action;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.brareto.core.beans.TabBean;
import com.brareto.core.common.bean.PayInfo;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.db.UserDao;
import com.brareto.core.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.List;

public class UiAction {

    /**
     * The empty-string defaults mean a missing preference counts as no saved account.
     */
    void invokeLoginUI(Context context) {

        UserDao userDao = UserDao.getInstance(context);
        // Account saved in the old preference file is moved into UserDao and marked current, once:
        // the preference is cleared after the move.
        SharedPreferences preference = context.getSharedPreferences("jh_user_info", Context.MODE_PRIVATE);
        String userName = preference.getString("user_name", "");
        String password = preference.getString("password", "");
        LogUtil.d("old sp userName=" + userName);
        if (!userName.isEmpty()) {
            LogUtil.d("getInstance old union userInfo");
            //存的旧版sp当前账号到数据库 且 标记为当前账号
            userDao.update("cur", userName);
            // The account is added only when UserDao reports it as new, so it is not stored twice;
            // the third field is left empty.
            if (userDao.isNewUserAccount(userName)) {
                userDao.add(userName, password, "");
            }
            preference.edit().clear().apply();
        }
        UserInfo userInfo = new UserInfo();
        // The current account name is stored under the key "cur", so findPassword("cur") returns
        // the account name and a second lookup returns its password; if no account is current,
        // UserInfo is passed with no account set.
        String userAccount = userDao.findPassword("cur");
        if (!userAccount.isEmpty()) {
            userInfo.setUserAccount(userAccount);
            userInfo.setPassword(userDao.findPassword(userAccount));
        }
        try {
            Class<?> clazz = Class.forName("com.sdk.invoke.InvokeUi");
            // The signature must match invokeMain(Context, UserInfo) exactly; any mismatch ends in
            // the catch below and the screen silently does not open.
            Method method = clazz.getDeclaredMethod("invokeMain", Context.class, UserInfo.class);
            method.invoke(clazz.newInstance(), context, userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void invokePayUI(Context context, UnionUserInfo unionUserInfo, PayInfo payInfo) {
        try {
            Class<?> clazz = Class.forName("com.sdk.invoke.InvokeUi");
            // Looks up invokePay with Context, UnionUserInfo and PayInfo parameters on the same
            // class.
            Method method = clazz.getDeclaredMethod("invokePay", Context.class, UnionUserInfo.class, PayInfo.class);
            method.invoke(clazz.newInstance(), context, unionUserInfo, payInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void invokeNewPayUI(Context context, UnionUserInfo unionUserInfo, PayInfo payInfo) {
        try {
            Class<?> clazz = Class.forName("com.sdk.invoke.InvokeUi");
            // Calls invokeNewPay with the same three arguments as invokePayUI; LogicAction.pay
            // opens this one.
            Method method = clazz.getDeclaredMethod("invokeNewPay", Context.class, UnionUserInfo.class, PayInfo.class);
            method.invoke(clazz.newInstance(), context, unionUserInfo, payInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void invokeExitUI(Context contex) {
        try {
            Class<?> clazz = Class.forName("com.sdk.invoke.InvokeUi");
            // The only argument passed is the context, and the result of the player's choice comes
            // back through other code.
            Method method = clazz.getDeclaredMethod("invokeExit", Context.class);
            method.invoke(clazz.newInstance(), contex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void invokeAntiAddictionDialog(Context contex) {
        try {
            Class<?> clazz = Class.forName("com.sdk.invoke.InvokeUi");
            // Same reflective pattern with invokeAntiAddictionDialog(Context); failures are only
            // printed.
            Method method = clazz.getDeclaredMethod("invokeAntiAddictionDialog", Context.class);
            method.invoke(clazz.newInstance(), contex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void invokeNoticeUI(Context context, int requestCode) {
        try {
            Class<?> clazz = Class.forName("com.sdk.invoke.InvokeUi");
            // The request code is passed as a primitive int, so the lookup uses int.class rather
            // than Integer.class.
            Method method = clazz.getDeclaredMethod("invokeGameNotice", Context.class, int.class);
            method.invoke(clazz.newInstance(), context, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void invokePreventUI(final Context mContext, final int authType, final int user_type, final long last_login_time) {
    }

    public void invokePermissionDialog(Context context, String msg) {
        try {
            Class<?> clazz = Class.forName("com.sdk.invoke.InvokeUi");
            // Passes the message string to invokePermissionActivity together with the context.
            Method method = clazz.getDeclaredMethod("invokePermissionActivity", Context.class, String.class);
            method.invoke(clazz.newInstance(), context, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void invokeProxyUI(Context context, String targetType) {
        try {
            Class<?> clazz = Class.forName("com.sdk.invoke.InvokeUi");
            // Passes the target type string to invokeProxySuccess together with the context.
            Method method = clazz.getDeclaredMethod("invokeProxySuccess", Context.class, String.class);
            method.invoke(clazz.newInstance(), context, targetType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void invokeShowUsercenter(Activity context, UnionUserInfo userInfo, List<TabBean> tabList, String targetTab,
                                     String deviceInfo, String gameInfo) {
        try {
            // Uses the user centre's own InvokeUi class, so this works only when that class is on
            // the classpath.
            Class<?> clazz = Class.forName("com.brareto.user_center.invoke.InvokeUi");
            Method method = clazz.getDeclaredMethod("showUserCenter", Activity.class, UnionUserInfo.class, List.class, String.class,
                    String.class, String.class);
            method.invoke(clazz.newInstance(), context, userInfo, tabList, targetTab, deviceInfo, gameInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void invokeDimissUsercenter(Context context) {
        try {
            Class<?> clazz = Class.forName("com.brareto.user_center.invoke.InvokeUi");
            // The lookup declares an Activity parameter while this method accepts a Context, so
            // callers must pass an Activity; anything else makes the call throw, and the error is
            // printed.
            Method method = clazz.getDeclaredMethod("dimissUserCenter", Activity.class);
            method.invoke(clazz.newInstance(), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
