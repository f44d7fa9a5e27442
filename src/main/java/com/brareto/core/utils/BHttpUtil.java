/*
 * Wraps HttpUtil so callers get a plain string answer on the main thread instead of OkHttp's
 * response on its worker thread. The three-argument post forwards the map as given. The
 * five-argument one first merges in the server's public parameters and/or signs the map, then
 * calls the three-argument one. Every request ends in exactly one BCallback call, posted through
 * the shared main-looper handler.
 */
package com.brareto.core.utils;

import android.os.Handler;
import android.os.Looper;

import com.brareto.core.common.bean.ServiceInfo;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Posts a parameter map through {@link HttpUtil} (a JSON body) and hands the answer to a
 * {@link BCallback} on the main thread, since every caller touches the UI.
 */
public class BHttpUtil {

    /**
     * Created lazily under the class lock in getInstance, so every caller shares one instance and
     * one handler.
     */
    private static BHttpUtil sInstance;

    /**
     * Bound to the main looper, so the Runnables below run on the UI thread whichever thread
     * OkHttp answers on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private BHttpUtil() {
    }

    public static synchronized BHttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new BHttpUtil();
        }
        return sInstance;
    }

    /**
     * Posts params as given.
     */
    public void post(String url, Map<String, Object> params, final BCallback callback) {
        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                IOException error = null;
                try {
                    // The body is read before the status check, and the response is closed in
                    // finally on every path. A non-2xx answer becomes a failure, and the body read
                    // for it is dropped.
                    body = response.body().string();
                    if (!response.isSuccessful()) {
                        error = new IOException("HTTP " + response.code() + " " + response.message());
                    }
                } catch (IOException e) {
                    error = e;
                } finally {
                    response.close();
                }
                // Copied into final locals so the Runnable can capture them; the Runnable hands on
                // exactly one of the two.
                final String result = body;
                final IOException failure = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.onFailure(failure);
                        } else {
                            callback.onResponse(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts params after adding the server's public parameters (publicParams) and the sign with
     * the extra data (sign), the way the other signed requests are built.
     */
    public void post(String url, Map<String, Object> params, boolean publicParams, boolean sign, BCallback callback) {
        Map<String, Object> map = params;
        if (publicParams) {
            // The public parameters go in first and params are put over them, so a caller's key
            // with the same name wins.
            map = ServiceInfo.getServerPublicParams();
            map.putAll(params);
        }
        if (sign) {
            // Signing receives the merged map, so it runs after the public parameters are in.
            map = ServiceInfo.putSignAndExtraData(map);
        }
        post(url, map, callback);
    }
}
