/*
 * Fetches floating-window tab data with a single POST of the request map to a fixed endpoint
 * through HttpUtil, building the same tab list as FloatWindowWebSocketManager's socket replies. A
 * 200 reply with ret 1 becomes a TabBean list, plus a local share tab when a share preference is
 * stored, which is passed to onSuccess. Other outcomes reach onFailure with the server's msg, a
 * network-error text or a generic server-error text. getInstance lazily creates one shared
 * instance.
 */
package com.brareto.user_center.internal;

import android.text.TextUtils;

import com.brareto.core.UnionSDK;
import com.brareto.core.beans.TabBean;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.utils.GsonCreator;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.PreferenceUtil;
import com.brareto.core.utils.HttpUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequest {

    private static HttpRequest mInstance;

    private HttpRequest() {
    }

    public static HttpRequest getInstance() {
        if (mInstance == null) {
            mInstance = new HttpRequest();
        }
        return mInstance;
    }

    public void getFloatingTabInfo(Map<String, Object> map, final UnionCallBack<ArrayList<TabBean>> unionCallBack) {
        HttpUtil.getInstance().post("https://authorize.sdkvendor.example/v1/userCenter/getFloatingTabInfo", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as no connection or a timeout come here and get a fixed
                // network-error message.
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtil.d("response = " + response.toString());
                String body = null;
                try {
                    // If reading the body fails, body stays null; for a 200 reply JSONObject then
                    // throws on it and the catch below reports the generic error.
                    body = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUtil.d("-------------response body = " + body);
                // Only status 200 is parsed; any other code, even another 2xx, logs the HTTP
                // reason phrase and reports the generic error.
                if (response.code() == 200) {
                    try {
                        JSONObject bodyJson = new JSONObject(body);
                        // getInt and getString throw when ret or msg is missing or not
                        // convertible, so such replies end in the generic error rather than an
                        // empty message.
                        if (bodyJson.getInt("ret") == 1) {
                            JSONArray contents = bodyJson.getJSONArray("content");
                            ArrayList<TabBean> tabLists = new ArrayList<>();
                            Gson gson = GsonCreator.create();
                            for (int i = 0; i < contents.length(); i++) {
                                tabLists.add(gson.fromJson(contents.get(i).toString(), TabBean.class));
                            }
                            // The share tab is appended after the server tabs, which keep the
                            // server's order, whenever the stored shareInfo preference is
                            // non-empty.
                            if(!TextUtils.isEmpty(PreferenceUtil.getString(UnionSDK.getInstance().getContext(),"shareInfo"))){
                                TabBean tabBean = new TabBean();
                                tabBean.setText("分享");
                                tabBean.setUrl("");
                                tabBean.setImage_name("usercenter_button_share");
                                tabBean.setEvent("sdk_user_share");
                                tabBean.setTab_point(0);
                                tabLists.add(tabBean);
                            }

                            unionCallBack.onSuccess(tabLists);
                        } else {
                            String msg = bodyJson.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("服务器出错了～");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }
}
