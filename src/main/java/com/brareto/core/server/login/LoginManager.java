/*
 * Two jobs share this singleton: static helpers that read and write the saved accounts through
 * UserDao, and the inner callback that relays a login result to the game. The relay uses whichever
 * activity setActivity stored last; NewAccountManager.login sets it before each request.
 */
package com.brareto.core.server.login;

import android.app.Activity;
import android.content.Context;

import com.brareto.core.UnionApplication;
import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.db.UserDao;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.PreferenceUtil;

import java.util.List;

/**
 * 登录管理：保存登录过的账号，并把登录结果交给游戏的登录回调
 */
public class LoginManager {

    private static LoginManager sInstance = null;

    /**
     * The login screen the result is reported from; the game's callback runs on its UI thread.
     */
    private Activity mActivity;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * Replaces any earlier activity; every later relay uses this one until it is set again.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * 首次进入：本机还没有保存过账号
     */
    public static boolean isFirstIn(Context context) {
        List<UserInfo> userInfos = UserDao.getInstance(context).findAllByTimeOrder();
        // A null list from the store counts as no saved account.
        return userInfos == null || userInfos.isEmpty();
    }

    /**
     * Saves the account with its md5 password and auto-login token as the newest one and marks it
     * as the current account.
     */
    public static void saveAccount(Context context, String account, String md5Password, String autoLoginToken) {
        UserDao userDao = UserDao.getInstance(context);
        userDao.add(account, md5Password, autoLoginToken);
        // Runs after add, so the account marked current is already stored.
        userDao.update("cur", account);
    }

    /**
     * With an activity, the runnable goes through Activity.runOnUiThread, which runs it at once
     * when already on the UI thread. Without one, it runs directly on the calling thread.
     */
    private void runOnUiThread(Runnable runnable) {
        if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Wraps the game's login callback: a success marks the user as logged in ("is_login", read by
     * logout) before the game hears of it.
     */
    public class LoginInnerCallback implements UnionCallBack<LoginResponse> {

        private UnionCallBack<LoginResponse> unionCallBack;

        /**
         * The class is inner, so it is built from an instance, e.g. getInstance().new
         * LoginInnerCallback(cb), and relays through that instance's activity.
         */
        public LoginInnerCallback(UnionCallBack<LoginResponse> unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(final LoginResponse response) {
            LogUtil.d("LoginInnerCallback onSuccess");
            // Written before the thread switch, so the flag is set even if the game's callback
            // runs later.
            PreferenceUtil.putBoolean(UnionApplication.getContext(), "is_login", true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onSuccess(response);
                }
            });
        }

        @Override
        public void onFailure(final String msg) {
            LogUtil.d("LoginInnerCallback onFailure : " + msg);
            // A failure leaves is_login as it was.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onFailure(msg);
                }
            });
        }
    }
}
