/*
 * Reads the union channel from the BG_CHANNEL meta-data entry of the app's own manifest, and falls
 * back to an empty string.
 */
package com.brareto.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The union channel comes from the app's meta-data BG_CHANNEL.
 */
public class ChannelUtils {

    private static final String CHANNEL_KEY = "BG_CHANNEL";

    /**
     * Returns "" when there is no context yet or the meta-data has no channel.
     */
    public static String getChannelSdk(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get(CHANNEL_KEY) != null) {
                // String.valueOf is used because a manifest meta-data value written as digits is
                // stored as a number, not a String, and get returns it as such.
                return String.valueOf(appInfo.metaData.get(CHANNEL_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("getChannelSdk fail: " + e.getMessage());
        }
        return "";
    }
}
