/*
 * Holds SDK-wide settings in one lazily created shared instance. The app id, app key and debug
 * flag are read from the application's manifest meta-data on first request and then cached in
 * fields. The channel comes from ChannelUtils, and role info is simply held for other code. Every
 * manifest read goes through mContext, so a context must be stored, through init or
 * getPackageName(Context), before the first getter that touches the manifest.
 */
package com.brareto.core.common.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brareto.core.utils.ChannelUtils;
import com.brareto.core.utils.LogUtil;

/**
 * SDK的相关信息
 */
public class SdkInfo {
    /**
     * 单例
     */
    private static SdkInfo sInstance;
    private BgGameInfo mRoleInfo;
    /**
     * sdk版本号
     */
    private final static String SDK_VERSION = "2.1.1";
    /**
     * 联运的AppId
     */
    private final static String UNION_APP_ID = "BG_APPID";
    /**
     * 联运的AppKey
     */
    private final static String UNION_APP_KEY = "BG_APPKEY";
    /**
     * 设置app是否调试模式
     */
    private final static String UNION_DEBUG = "BRARETO_DEBUG";

    private Boolean mDebugEnable;

    private String mUnionAppId;
    private String mUnionAppKey;
    private String mUnionChannel;
    private String mPackageName;


    /**
     * 应用程序数据统计Id
     */
    private String mAnalysisId;

    private Context mContext;

    /**
     * Keeps the application context rather than the caller's, and only when the shared instance
     * already exists. It returns that shared instance, so chained calls act on the singleton.
     */
    public SdkInfo init(Context context) {
        if (sInstance != null)
            mContext = context.getApplicationContext();
        return sInstance;
    }

    public static SdkInfo getInstance() {
        if (sInstance == null) {
            sInstance = new SdkInfo();
        }
        return sInstance;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getAppId() {
        // A null result is not cached, so a missing BG_APPID key is looked up again on every call.
        if (mUnionAppId == null) {
            mUnionAppId = getMetaData(UNION_APP_ID);
        }
        return mUnionAppId;
    }

    public String getUnionChannel() {
        // Not cached: each call asks ChannelUtils again with the stored context.
        return ChannelUtils.getChannelSdk(mContext);
    }

    public String getPackageName(Context context) {
        // Prefers the stored context. Otherwise it uses the argument and also keeps that
        // argument's application context, which the meta-data getters then use too. With both null
        // the result stays null and the next call tries again.
        if (mPackageName == null) {
            if (mContext != null)
                mPackageName = mContext.getPackageName();
            else if (context != null) {
                mContext = context.getApplicationContext();
                mPackageName = context.getPackageName();
            }
        }
        return mPackageName;
    }

    public String getPackageName() {
        // Returns a name only once a context has been stored, since no fallback context is passed.
        return getPackageName(null);
    }

    public boolean isDebugEnable() {
        // getBooleanMetaData never returns null, so the flag is read once and a failed lookup
        // stays fixed at false.
        if (mDebugEnable == null) {
            mDebugEnable = getBooleanMetaData(UNION_DEBUG);
        }
        return mDebugEnable;
    }

    public String getUnionAppKey() {
        if (mUnionAppKey == null) {
            mUnionAppKey = getMetaData(UNION_APP_KEY);
        }
        return mUnionAppKey;
    }

    /**
     * 获取 meta data 字符串
     */
    private String getStringMetaData(String key) {
        // Returns an empty string when the package lookup fails or the manifest has no meta-data.
        // Bundle.getString still gives null for a missing key or a non-string value.
        ApplicationInfo appInfo = null;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:"
                    + e.getMessage());
            e.printStackTrace();
            return "";
        }
        if (appInfo.metaData != null) {
            return appInfo.metaData.getString(key);
        } else {
            LogUtil.w("sdkinfo metaData is null");
        }
        return "";
    }

    /**
     * 获取 meta data int
     */
    private Integer getIntegerMetaData(String key) {
        // -1 marks a failed lookup, while a key that is merely absent gives Bundle.getInt's
        // default of 0.
        ApplicationInfo appInfo = null;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:"
                    + e.getMessage());
            e.printStackTrace();
            return -1;
        }
        if (appInfo.metaData != null) {
            return appInfo.metaData.getInt(key);
        } else {
            LogUtil.w("sdkinfo metaData is null");
        }
        return -1;
    }

    /**
     * 获取 meta data bool
     */
    private Boolean getBooleanMetaData(String key) {
        // A missing key, an absent meta-data bundle and a failed lookup all give false.
        ApplicationInfo appInfo = null;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:"
                    + e.getMessage());
            e.printStackTrace();
            return false;
        }
        if (appInfo.metaData != null) {
            return appInfo.metaData.getBoolean(key);
        } else {
            LogUtil.w("sdkinfo metaData is null");
        }
        return false;
    }

    /**
     * 获取 meta data值
     */
    private String getMetaData(String key) {
        // Unlike the typed readers, this one returns null on any failure and accepts whatever type
        // the manifest value was parsed into.
        ApplicationInfo appInfo = null;
        String metaValue = null;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:"
                    + e.getMessage());
            e.printStackTrace();
            return metaValue;
        }
        if (appInfo.metaData != null) {
            Object value = appInfo.metaData.get(key);
            // A numeric manifest value such as 12345 is stored by Android as an Integer and comes
            // back here as the string "12345".
            metaValue = value == null ? null : String.valueOf(value);
        } else {
            LogUtil.w("sdkinfo metaData is null");
        }

        return metaValue;
    }

    public BgGameInfo getRoleInfo() {
        // Only holds what setRoleInfo stored; null until then.
        return mRoleInfo;
    }

    public void setRoleInfo(BgGameInfo roleInfo) {
        mRoleInfo = roleInfo;
    }
}
