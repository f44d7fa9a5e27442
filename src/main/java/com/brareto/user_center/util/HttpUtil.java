package com.brareto.user_center.util;

import com.brareto.core.utils.GsonCreator;
import com.brareto.core.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts a parameter map as a JSON body; the raw OkHttp answer reaches the callback on OkHttp's
 * thread.
 */
public class HttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final int TIME_OUT = 20;
    private static HttpUtil sInstance;

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build();

    private HttpUtil() {
    }

    public static synchronized HttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtil();
        }
        return sInstance;
    }

    public void post(String url, Map<String, Object> params, Callback callback) {
        String json = GsonCreator.create().toJson(params);
        LogUtil.d("post " + url);
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        mClient.newCall(request).enqueue(callback);
    }
}
