/*
 * Creates the user-center implementation by reflection in the constructor and forwards each call
 * to it through IUserCenter, behind a null check, so with the module absent or its setup failed
 * every call does nothing. The float-window calls use the context given to the constructor, while
 * realShowFloat takes its own. release, the float-window calls and onActivityResult catch
 * exceptions from the module; setUserInfo, resetLoop and realShowFloat pass them on to the caller.
 */
package com.brareto.core.adapter;

import android.content.Context;
import android.content.Intent;

import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.interfaces.IUserCenter;

/**
 * Reaches the user-center module by class name, so core has no compile-time link to it. The
 * module's UserCenter is created and initialised here; every call is forwarded to it. When the
 * module is not there, the calls do nothing.
 */
public class UserCenterAdapter {

    /**
     * Looked up at run time, so renaming or moving the module class gives no build error and
     * leaves mUserCenter null.
     */
    private static final String USER_CENTER_CLASS = "com.brareto.user_center.api.UserCenter";

    private Context mContext;
    private IUserCenter mUserCenter;

    public UserCenterAdapter(Context context) {
        mContext = context;
        try {
            Class<?> clazz = Class.forName(USER_CENTER_CLASS);
            mUserCenter = (IUserCenter) clazz.newInstance();
            mUserCenter.init(context);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure lands here with null: the class is missing, it has no public no-argument
            // constructor, it does not implement IUserCenter, or init throws. Every later call is
            // then skipped.
            mUserCenter = null;
        }
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        if (mUserCenter != null) {
            mUserCenter.setUserInfo(userInfo);
        }
    }

    public void showFloatWindow() {
        if (mUserCenter != null) {
            try {
                mUserCenter.showFloatWindow(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void hideFloatWindow() {
        if (mUserCenter != null) {
            try {
                mUserCenter.hideFloatWindow(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        if (mUserCenter != null) {
            try {
                mUserCenter.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mUserCenter != null) {
            try {
                mUserCenter.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resetLoop(int frequency) {
        if (mUserCenter != null) {
            mUserCenter.resetLoop(frequency);
        }
    }

    public void realShowFloat(Context context, String targetTab) {
        if (mUserCenter != null) {
            mUserCenter.realShowFloat(context, targetTab);
        }
    }
}
