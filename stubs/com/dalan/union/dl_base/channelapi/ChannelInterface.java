// Stand-in for the channel framework's dispatcher (com.dalan.union, not available here). It creates
// the channel adapter named by the app's meta-data "DL_CHANNEL_API" and forwards every call of the
// game bridge to it. Channel and game ids come from the meta-data "DL_CHANNEL_ID", "DL_GAME_ID" and
// "DL_GAME_CHANNEL_ID"; the game name and version from the app's label and version name.
package com.dalan.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalan.union.dl_base.interfaces.IAccountActionListener;
import com.dalan.union.dl_base.interfaces.IDispatcherCb;

import java.util.HashMap;

import org.json.JSONObject;

public class ChannelInterface {

    public static final String META_CHANNEL_API = "DL_CHANNEL_API";
    public static final String META_CHANNEL_ID = "DL_CHANNEL_ID";
    public static final String META_GAME_ID = "DL_GAME_ID";
    public static final String META_GAME_CHANNEL_ID = "DL_GAME_CHANNEL_ID";

    private static SingleSDKChannelAPI.SingleSDK sChannel;
    private static Context sContext;

    /**
     * The channel adapter, created on the first call that brings an Activity.
     */
    private static SingleSDKChannelAPI.SingleSDK channel(Activity activity) {
        sContext = activity.getApplicationContext();
        if (sChannel == null) {
            String className = getMetaData(META_CHANNEL_API);
            try {
                sChannel = (SingleSDKChannelAPI.SingleSDK) Class.forName(className).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("channel class " + className + " can not be loaded", e);
            }
            sChannel.mChannelId = getChannelID();
            System.out.println("ChannelInterface loaded channel " + className);
        }
        return sChannel;
    }

    private static String getMetaData(String key) {
        if (sContext == null) {
            return "";
        }
        try {
            ApplicationInfo info = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(key) == null) {
                return "";
            }
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void onCreate(Activity activity) {
        channel(activity).onCreate(activity);
    }

    public static void init(Activity activity, boolean debug, IDispatcherCb callback) {
        channel(activity).init(activity, debug, callback);
    }

    public static void login(Activity activity, IDispatcherCb callback, IAccountActionListener accountListener) {
        channel(activity).login(activity, callback, accountListener);
    }

    public static void logout(Activity activity, IDispatcherCb callback) {
        channel(activity).logout(activity, callback);
    }

    public static void buy(Activity activity, String orderId, String roleId, String roleName, String roleLevel,
                           String serverId, String serverName, String productName, String productID, String price,
                           int count, int totalPrice, String callBackUrl, String ext, IDispatcherCb callback) {
        channel(activity).buy(activity, orderId, roleId, roleName, roleLevel, serverId, serverName, productName,
                productID, price, count, totalPrice, callBackUrl, ext, callback);
    }

    public static void exit(Activity activity, IDispatcherCb callback) {
        channel(activity).exit(activity, callback);
    }

    public static void onLoginRsp(String resultJson) {
        if (sChannel == null) {
            throw new IllegalStateException("channel not loaded");
        }
        sChannel.onLoginRsp(resultJson);
    }

    public static void uploadUserData(Activity activity, HashMap<String, Object> params) {
        channel(activity).uploadUserData(activity, new JSONObject(params));
    }

    public static void onStart(Activity activity) {
        channel(activity).onStart(activity);
    }

    public static void onResume(Activity activity) {
        channel(activity).onResume(activity, null);
    }

    public static void onPause(Activity activity) {
        channel(activity).onPause(activity);
    }

    public static void onStop(Activity activity) {
        channel(activity).onStop(activity);
    }

    public static void onRestart(Activity activity) {
        channel(activity).onRestart(activity);
    }

    public static void onDestroy(Activity activity) {
        channel(activity).onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        channel(activity).onNewIntent(activity, intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        channel(activity).onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        channel(activity).onWindowFocusChanged(activity, hasFocus);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        channel(activity).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static String getChannelID() {
        return getMetaData(META_CHANNEL_ID);
    }

    public static String getGameId() {
        return getMetaData(META_GAME_ID);
    }

    public static String getGameChannelId() {
        return getMetaData(META_GAME_CHANNEL_ID);
    }

    public static String getGameName() {
        if (sContext == null) {
            return "";
        }
        return String.valueOf(sContext.getApplicationInfo().loadLabel(sContext.getPackageManager()));
    }

    public static String getGameVersion() {
        if (sContext == null) {
            return "";
        }
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
