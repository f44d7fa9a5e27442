package com.brareto.user_center.util;

import java.util.Map;

import okhttp3.Callback;

/**
 * The user center's requests: posted through the core's HttpUtil (a JSON body; the raw OkHttp
 * answer reaches the callback on OkHttp's thread).
 */
public class HttpUtil {

    private static HttpUtil sInstance;

    private HttpUtil() {
    }

    public static synchronized HttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtil();
        }
        return sInstance;
    }

    public void post(String url, Map<String, Object> params, Callback callback) {
        com.brareto.core.utils.HttpUtil.getInstance().post(url, params, callback);
    }
}
