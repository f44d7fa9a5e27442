/*
 * Declares what a user-center implementation must provide: floating-window and anti-addiction
 * views, logout callback registration, user info, real-name checks, and forwarding of window-focus
 * and activity-result events. Several methods declare throws Exception, so callers must handle
 * failures.
 */
package com.brareto.core.interfaces;

import android.content.Context;
import android.content.Intent;

import com.brareto.core.common.bean.UnionUserInfo;

public interface IUserCenter {

    void init(Context context);

    /**
     * 显示浮窗界面
     */
    void showFloatWindow(Context context) throws Exception;

    /**
     * 显示防沉迷弹窗
     */
    void showAddictionView(Context context, int gameTime, int iconId) throws Exception;

    void realShowFloat(Context context, String targetTab);

    /**
     * 隐藏浮窗界面
     */
    void hideFloatWindow(Context context) throws Exception;

    void onWindowFocusChanged(boolean hasFocus);

    void registerLogoutCallback(UnionCallBack callback) throws Exception;

    void setUserInfo(UnionUserInfo userInfo);

    void resetLoop(int timeType);

    void release() throws Exception;

    void invokeRealName(int authType);

    void onActivityResult(int requestCode, int resultCode, Intent data) throws Exception;
}
