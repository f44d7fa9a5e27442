/*
 * Builds the parameter map that each request starts from and completes it with a sign and the
 * device block. Callers take getServerPublicParams, add their own entries, then call
 * putSignAndExtraData last, because entries added after signing are not covered by the sign.
 * makeSign copies the map into a TreeMap, so the key order holds even when the caller passes an
 * unsorted map.
 */
package com.brareto.core.common.bean;

import com.brareto.core.server.account.AccountManager;
import com.brareto.core.utils.TimeUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Public request parameters and the request sign.
 * <p>
 * sign = md5 (lower-case hex) of "k1=v1&k2=v2&...&kn=vn" + app key (meta-data BG_APPKEY), over the
 * map's entries sorted by key whose values are strings, numbers or booleans; null values, nested
 * maps and lists, and "sign" itself are left out. extra_data (the device info) is added after the
 * sign.
 */
public class ServiceInfo {

    /**
     * A new, mutable map sorted by key: union_app_id, union_channel, sdk_version, time.
     */
    public static Map<String, Object> getServerPublicParams() {
        Map<String, Object> params = new TreeMap<>();
        params.put("union_app_id", SdkInfo.getInstance().getAppId());
        params.put("union_channel", SdkInfo.getInstance().getUnionChannel());
        params.put("sdk_version", SdkInfo.getInstance().getSdkVersion());
        // time is a String, so it is signed like the other values.
        params.put("time", TimeUtil.unixTimeString());
        return params;
    }

    /**
     * Puts "sign" and "extra_data" into params and returns the same map.
     */
    public static Map<String, Object> putSignAndExtraData(Map<String, Object> params) {
        params.put("sign", makeSign(params, SdkInfo.getInstance().getUnionAppKey()));
        // Put after the sign; makeSign skips nested maps, so this would not be signed either way.
        params.put("extra_data", DeviceInfo.getInstance().getExtraData());
        return params;
    }

    static String makeSign(Map<String, Object> params, String appKey) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            Object value = entry.getValue();
            // Example: with key K, {b=2, a=x, n=null, m={...}} gives the input "a=x&b=2K".
            if ("sign".equals(entry.getKey()) || !(value instanceof String || value instanceof Number || value instanceof Boolean)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(value);
        }
        builder.append(appKey);
        return AccountManager.md5Password(builder.toString());
    }
}
