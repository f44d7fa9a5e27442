/*
 * A process-wide singleton gathers package, version and OS details once in init and serves them as
 * the extra_data map of requests, together with build-time device fields. init must come first:
 * before it mContext is null, so getIMEI returns "" and the other values keep their initial
 * values. Only the IMEI is read lazily, so while it is empty each getIMEI or getExtraData call
 * repeats the permission check and the lookup.
 */
package com.brareto.core.common.bean;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.brareto.core.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备信息（单例）. init fills it from the app context; the IMEI is read again while it is still
 * empty, since READ_PHONE_STATE may be granted after init. Without the permission or an id it is
 * "".
 */
public class DeviceInfo {

    private static DeviceInfo sInstance;

    private Context mContext;
    private String mIMEI = "";
    private String mVersionCode = "";
    private String mVersionName = "";
    private String mSystemVersion = "";
    private String mPackageName = "";

    private DeviceInfo() {
    }

    public static synchronized DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    public DeviceInfo init(Context context) {
        // Keeps only the application context, so the singleton holds no Activity; calling init
        // again overwrites every value.
        mContext = context.getApplicationContext();
        mPackageName = mContext.getPackageName();
        mSystemVersion = Build.VERSION.RELEASE;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mPackageName, 0);
            mVersionCode = String.valueOf(packageInfo.versionCode);
            // versionName can be null when the manifest sets none; getExtraData then carries null
            // under app_version_name.
            mVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves both version fields as they were before this call.
            LogUtil.e("DeviceInfo package info not found: " + e.getMessage());
        }
        mIMEI = readIMEI();
        return this;
    }

    private String readIMEI() {
        if (mContext == null || ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId may return null, for example on a device without telephony; a null
            // manager or a null id both become "".
            String deviceId = telephonyManager == null ? null : telephonyManager.getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (SecurityException e) {
            // From Android 10 on, apps without the privileged permission are refused the id.
            LogUtil.w("DeviceInfo IMEI not readable: " + e.getMessage());
            return "";
        }
    }

    public String getIMEI() {
        if (mIMEI.isEmpty()) {
            mIMEI = readIMEI();
        }
        return mIMEI;
    }

    public String getVersionCode() {
        return mVersionCode;
    }

    public String getSystemVersion() {
        return mSystemVersion;
    }

    /**
     * 设备与应用信息，作为请求的 extra_data 发送
     */
    public Map<String, Object> getExtraData() {
        Map<String, Object> extraData = new HashMap<>();
        // Goes through getIMEI, not the field, so a permission granted since init is picked up
        // here.
        extraData.put("imei", getIMEI());
        extraData.put("device_brand", Build.BRAND);
        extraData.put("device_model", Build.MODEL);
        extraData.put("os", "android");
        extraData.put("system_version", mSystemVersion);
        extraData.put("app_version_code", mVersionCode);
        extraData.put("app_version_name", mVersionName);
        extraData.put("package_name", mPackageName);
        extraData.put("sdk_version", SdkInfo.getInstance().getSdkVersion());
        return extraData;
    }
}
