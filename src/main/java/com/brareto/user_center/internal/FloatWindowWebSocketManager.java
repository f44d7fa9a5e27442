/*
 * Keeps one shared OkHttp web socket to a fixed endpoint for floating-window tab data.
 * startFloatSocket serializes the request map to JSON with Gson, then sends it on the current
 * socket or opens a connection and sends once it opens. A text reply with ret 1 becomes a TabBean
 * list through parseFloatTab, with a share tab added when a share preference is stored, and goes
 * to the stored callback. Other replies report a failure message. stopWebSocket drops the socket
 * so the next start reconnects, and the interval fields are only stored and read back here.
 */
package com.brareto.user_center.internal;

import android.text.TextUtils;

import com.brareto.core.UnionSDK;
import com.brareto.core.beans.TabBean;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.utils.GsonCreator;
import com.brareto.core.utils.GsonUtils;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.PreferenceUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatWindowWebSocketManager {

    private static FloatWindowWebSocketManager sInstance;

    /**
     * Seconds, applied to the client's connect, read and write timeouts.
     */
    private static final int CONNECTION_TIME_OUT = 20;
    private static final int READ_TIME_OUT = 20;
    private static final int WRITE_TIME_OUT = 20;
    private UnionCallBack<ArrayList<TabBean>> floatUnionCallBack;
    private Map<String, Object> map;
    private ArrayList<TabBean> tabLists;
    /**
     * Millisecond values: 30 * 1000 is 30000 ms, and the current interval starts at the normal
     * 180000 ms.
     */
    private int free_interval_time = 30 * 1000;
    private int normal_interval_time = 180 * 1000;
    /**
     * Copied from normal_interval_time at construction only, so a later setNormal_interval_time
     * leaves the current interval unchanged until setIntervalTime is called.
     */
    private int sIntervalTime = normal_interval_time;
    private String FLOAT_HEART_URL = "wss://sk.sdkvendor.example/ws/";

    private WebSocket mWebSocket = null;
    private Gson mGson = GsonCreator.create();
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(CONNECTION_TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
            .build();

    /**
     * Lazily creates the single instance; the second null check inside the class lock stops two
     * threads that both saw null from each building one.
     */
    public static FloatWindowWebSocketManager getInstance() {
        if (sInstance == null) {
            synchronized (FloatWindowWebSocketManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatWindowWebSocketManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stores the callback and map in fields. Replies on an existing socket then go to the callback
     * from the latest call. A socket that is open or still opening is reused; otherwise a new
     * connection is opened and the message is sent once it opens.
     */
    public void startFloatSocket(Map<String, Object> map, final UnionCallBack<ArrayList<TabBean>> unionCallBack) {
        //获取数据
        this.floatUnionCallBack = unionCallBack;
        this.map = map;
        // Serialized once here, so the send in onOpen uses this snapshot of the map.
        final String jsonMsg = mGson.toJson(map);
        if (mWebSocket != null) {
            // OkHttp's send only enqueues the message; it returns false when the socket is
            // closing, closed or failed, or its outgoing queue is full.
            boolean isSuccess = mWebSocket.send(jsonMsg);
            if (!isSuccess) {
                // Cancelling and clearing the field makes the recursive call take the else branch
                // and open a new connection with the same map and callback.
                stopWebSocket();
                startFloatSocket(map, this.floatUnionCallBack);
            }
        } else {
            Request.Builder builder = new Request.Builder().url(FLOAT_HEART_URL);
            Request request = builder.build();
            mWebSocket = client.newWebSocket(request, new WebSocketListener() {
                // One executor per connection. It is shut down in onClosed or onFailure.
                ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    mWebSocket = webSocket;
                    // The send is handed to the single-thread executor so it runs off the
                    // listener's callback.
                    writeExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            mWebSocket.send(jsonMsg);
                            LogUtil.d("悬浮窗：发送信息到服务器");

                        }
                    });
                }

                @Override
                public void onMessage(WebSocket webSocket, final String text) {
                    LogUtil.d("悬浮窗：onMessage");
                    try {
                        JSONObject bodyJson = new JSONObject(text);
                        // optInt gives 0 when ret is missing or not a number, so such replies take
                        // the failure branch. There, a missing msg gives an empty message.
                        if (bodyJson.optInt("ret") == 1) {
                            // getJSONArray throws when content is missing or not an array, which
                            // lands in the catch and reports the generic server-error message.
                            JSONArray contents = bodyJson.getJSONArray("content");
                            LogUtil.e(GsonUtils.createGson().toJson(contents));
                            parseFloatTab(contents);
                            // tabLists is the field parseFloatTab just rebuilt; if parsing stopped
                            // on a JSONException part way, the tabs read before it are delivered.
                            floatUnionCallBack.onSuccess(tabLists); //回调
                        } else {
                            String msg = bodyJson.optString("msg");
                            LogUtil.d("server response msg : " + msg);
                            floatUnionCallBack.onFailure(msg); //回调
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        floatUnionCallBack.onFailure("服务器出错了～");
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                    // The base listener does nothing with binary frames, so they produce no
                    // callback.
                    super.onMessage(webSocket, bytes);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    LogUtil.d("悬浮窗：onClosing");
                    super.onClosing(webSocket, code, reason);

                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    LogUtil.d("悬浮窗：onClosed");
                    super.onClosed(webSocket, code, reason);
                    // shutdown lets an already queued send finish but accepts no new tasks.
                    writeExecutor.shutdown();
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    LogUtil.d("悬浮窗：onFailure");
                    super.onFailure(webSocket, t, response);
                    writeExecutor.shutdown();
                }
            });
        }
    }


    //解析数据
    private void parseFloatTab(JSONArray contents) {
        // A new list per reply, so tabs from an earlier reply are not carried over; each array
        // element is turned back into a JSON string and mapped to TabBean by Gson. Example: three
        // server entries with a non-empty shareInfo preference give four tabs, with the share tab
        // last.
        tabLists = new ArrayList<>();
        try {
            Gson gson = GsonCreator.create();
            for (int i = 0; i < contents.length(); i++) {
                tabLists.add(gson.fromJson(contents.get(i).toString(), TabBean.class));
            }
            if (!TextUtils.isEmpty(PreferenceUtil.getString(UnionSDK.getInstance().getContext(), "shareInfo"))) {
                TabBean tabBean = new TabBean();
                tabBean.setText("分享");
                tabBean.setUrl("");
                tabBean.setImage_name("usercenter_button_share");
                tabBean.setEvent("sdk_user_share");
                tabBean.setTab_point(0);
                tabLists.add(tabBean);
            }
        } catch (JSONException e) {
        }
    }

    public void stopWebSocket() {
        LogUtil.d("悬浮窗：stopWebSocket");
        if (mWebSocket != null) {
            // cancel drops the connection at once without a close handshake and discards queued
            // messages; nulling the field makes the next startFloatSocket open a new socket.
            mWebSocket.cancel();
            mWebSocket = null;
        }
    }

    public int getFree_interval_time() {
        return free_interval_time;
    }

    public void setFree_interval_time(int free_interval_time) {
        this.free_interval_time = free_interval_time;
    }

    public int getNormal_interval_time() {
        return normal_interval_time;
    }

    public void setNormal_interval_time(int normal_interval_time) {
        this.normal_interval_time = normal_interval_time;
    }

    public int getIntervalTime() {
        return sIntervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        sIntervalTime = intervalTime;
    }
}
