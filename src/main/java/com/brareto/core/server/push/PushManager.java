/*
 * Fetches the game notices and the exit push with signed posts and keeps each as JSON array text
 * for the screens that show them. Each load builds the public parameters, adds the sign and posts
 * through BHttpUtil. The answer arrives on the main thread, and readArray reduces it to the array
 * text or null. A transport failure leaves the stored value untouched, while a ret other than 1 or
 * an empty array overwrites it with null. The getters return whatever the last finished load left,
 * so they read null before the first answer.
 */
package com.brareto.core.server.push;

import com.brareto.core.common.bean.ServiceInfo;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.common.constants.Url;
import com.brareto.core.utils.BCallback;
import com.brareto.core.utils.BHttpUtil;
import com.brareto.core.utils.LogUtil;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game notices and the exit push from the server. Callers make a new instance at every use, so
 * what is loaded is kept in static fields. Both are kept as the JSON array text the notice and
 * exit screens read from their "notice_info" / "exit_push" extras; an empty or failed answer keeps
 * nothing.
 */
public class PushManager {

    /**
     * Set once the notice screen has been opened, so the notice shows only once per run.
     */
    public static boolean sNoticeShowed = false;

    /**
     * Written only from the load callbacks, and null until an answer with a non-empty array
     * arrives.
     */
    private static volatile String sNoticeInfo;
    private static volatile String sExitPushInfo;

    /**
     * Loaded at init. The answer's content holds the notices under "notice_info".
     */
    public void loadNoticeInfo() {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        // The sign step receives the finished parameter map, and the map it returns replaces
        // params as the body that is posted.
        params = ServiceInfo.putSignAndExtraData(params);
        BHttpUtil.getInstance().post(Url.GET_NOTICE_INFO, params, new BCallback() {
            @Override
            public void onResponse(String result) {
                LogUtil.d("notice info: " + result);
                sNoticeInfo = readArray(result, "notice_info");
            }

            @Override
            public void onFailure(IOException e) {
                // On a transport failure, sNoticeInfo keeps whatever an earlier load stored.
                LogUtil.w("notice info: " + e);
            }
        });
    }

    public String getNoticeInfo() {
        return sNoticeInfo;
    }

    /**
     * Loaded on the float window's timer for the logged-in user. The answer's content holds the
     * exit push under "exit_push".
     */
    public void loadExitPushInfo(UnionUserInfo userInfo) {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        // userInfo must not be null. Both values go into the map before signing, so the sign step
        // sees them.
        params.put("access_token", userInfo.getAccess_token());
        params.put("union_user_account", userInfo.getUnion_user_account());
        params = ServiceInfo.putSignAndExtraData(params);
        BHttpUtil.getInstance().post(Url.GET_EXIT_PUSH, params, new BCallback() {
            @Override
            public void onResponse(String result) {
                LogUtil.d("exit push: " + result);
                // A ret other than 1, or an empty array, clears an exit push stored by an earlier
                // load.
                sExitPushInfo = readArray(result, "exit_push");
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.w("exit push: " + e);
            }
        });
    }

    public String getExitPushInfo() {
        return sExitPushInfo;
    }

    /**
     * The array under key in the content of a "ret" == 1 answer, as text; null when the answer
     * failed, has no such array or the array is empty.
     */
    private static String readArray(String result, String key) {
        // Expects {"ret":1,"content":{key:[...]}}. A body that is not JSON, or one missing "ret"
        // or "content", throws JSONException, and that also ends as null.
        try {
            JSONObject body = new JSONObject(result);
            if (body.getInt("ret") != 1) {
                LogUtil.w(key + ": " + body.optString("msg"));
                return null;
            }
            // optJSONArray gives null when the key is absent or its value is not an array, so a
            // missing key, a non-array value and an empty array all return null.
            JSONArray array = body.getJSONObject("content").optJSONArray(key);
            if (array == null || array.length() == 0) {
                return null;
            }
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
