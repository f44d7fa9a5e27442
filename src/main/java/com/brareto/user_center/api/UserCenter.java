/*
 * Fronts the user-center floating window for the core SDK interface. init builds a
 * FloatWindowManager around the given context and a callback manager from the factory, and most
 * other methods forward to that window manager. Most window calls are guarded by an isInit flag,
 * and when init has not run they log a warning and return. Activity results go to the callback
 * manager, where registerLogoutCallback keys a listener to the Logout request code. init must run
 * before onActivityResult, registerLogoutCallback or onWindowFocusChanged, since those use the
 * managers without checking the flag.
 */
package com.brareto.user_center.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.interfaces.IUserCenter;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.utils.LogUtil;
import com.brareto.user_center.exception.UserCenterException;
import com.brareto.user_center.widget.FloatWindowManager;

public class UserCenter implements IUserCenter {
    private FloatWindowManager mFloatWindowManager;
    private CallbackManager mLogoutCallbackManager;
    private Context mContext;

    /**
     * Set only by init and never cleared, so after release the guarded methods still forward to
     * the window manager.
     */
    private boolean isInit = false;

    @Override
    public void init(Context context) {
        isInit = true;
        mContext = context;
        mFloatWindowManager = new FloatWindowManager(mContext);
        // Calling init again replaces both managers, so callbacks registered on the previous
        // callback manager are no longer reached through onActivityResult.
        mLogoutCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void setUserInfo(UnionUserInfo userInfo) {
        // The window manager is null before init, so user info set that early is dropped rather
        // than kept for later.
        if (mFloatWindowManager != null) {
            mFloatWindowManager.setUserInfo(userInfo);
        }
    }

    /**
     * 显示浮动窗
     */
    @Override
    public void showFloatWindow(Context context) {
        if (!isInit) {
            LogUtil.w("UserCenter is not init");
            return;
        }
        Log.d("UserCenterInfo", "UserCenter showFloatWindow");
        mFloatWindowManager.show();
    }

    /**
     * 隐藏浮动窗
     */
    @Override
    public void hideFloatWindow(Context context) {
        if (!isInit) {
            LogUtil.w("UserCenter is not init");
            return;
        }
        Log.d("UserCenterInfo", "UserCenter hideFloatWindow");
        mFloatWindowManager.hide();
    }


    /**
     * 释放浮动窗
     */
    @Override
    public void release() {
        if (isInit) {
            mFloatWindowManager.release();
            Log.d("UserCenterInfo", "UserCenter release");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLogoutCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 注册登出信息回调
     */
    @Override
    public void registerLogoutCallback(final UnionCallBack callBack) {
        // Before init the field is null, and instanceof is false for null, so calling this early
        // throws UserCenterException rather than a NullPointerException.
        if (!(mLogoutCallbackManager instanceof CallbackManagerImpl)) {
            throw new UserCenterException(
                    "Unexpected CallbackManager, " + "please use the provided Factory.");
        }
        ((CallbackManagerImpl) mLogoutCallbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Logout.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        // The result code and data are ignored: any result routed to the Logout
                        // request code is reported to the caller as success with a null payload.
                        callBack.onSuccess(null);
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only gaining focus re-shows the window; losing focus does nothing here.
        if (hasFocus) {
            LogUtil.d("onWindowFocusChanged");
            mFloatWindowManager.show();
        }
    }

    @Override
    public void realShowFloat(Context ctx, String tagetTab) {
        if (!isInit) {
            LogUtil.w("UserCenter is not init");
            return;
        }
        mFloatWindowManager.realShowFloat(ctx, tagetTab);
    }

    @Override
    public void showAddictionView(Context ctx, int gameTime, int addictionType) throws Exception {
        if (!isInit) {
            LogUtil.w("UserCenter is not init");
            return;
        }
        Log.d("UserCenterInfo", "UserCenter showFloatWindow");
        mFloatWindowManager.showAddictionView(gameTime,addictionType);
    }

    @Override
    public void invokeRealName(int authType) {
        if (!isInit) {
            LogUtil.w("UserCenter is not init");
            return;
        }
        Log.d("UserCenterInfo", "UserCenter invokeRealName");
        mFloatWindowManager.invokeRealName(authType);
    }

    @Override
    public void resetLoop(int frequency) {
        if (!isInit) {
            LogUtil.w("UserCenter is not init");
            return;
        }
        mFloatWindowManager.resetLoop(frequency);
    }
}
