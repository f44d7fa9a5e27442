/*
 * Wraps the payment server's endpoints: each method posts a parameter map and reports the parsed
 * JSON reply through a UnionCallBack. The first three methods go through BHttpUtil with two extra
 * true flags and receive the body as a String. requestOrder and antiAddictionForPay use HttpUtil
 * with raw OkHttp callbacks and check the HTTP status code themselves. Replies use an envelope
 * where "ret" 1 means success, "msg" carries the error text and "content" the payload.
 * requestWechatOrMini also writes its result into shared SDK state.
 */
package com.brareto.core.httpServer;

import android.text.TextUtils;

import com.brareto.core.UnionSDK;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.utils.BCallback;
import com.brareto.core.utils.BHttpUtil;
import com.brareto.core.utils.HttpUtil;
import com.brareto.core.utils.LogUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHttpHelper {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PayHttpHelper sInstance;

    private PayHttpHelper() {

    }

    public static PayHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PayHttpHelper();
        }
        return sInstance;
    }

    /**
     * 请求下单
     *
     * @param params     请求参数
     * @param unionCallBack 回调接口
     */
    public void requestNewOrder(Map<String, Object> params, final UnionCallBack unionCallBack) {
        BHttpUtil.getInstance().post("https://zhifu.unionsdk.example/v1/PayNew/order", params, true, true, new BCallback() {
            @Override
            public void onResponse(String result) {
                LogUtil.d(result);
                LogUtil.d("response body = " + result);
                try {
                    JSONObject body = new JSONObject(result);
                    int ret = body.getInt("ret");
                    if (ret == 1){
                        JSONObject content = body.getJSONObject("content");
                        // The whole "content" JSONObject goes to the caller, who reads the order
                        // fields from it; the callback is raw, so the caller has to cast the
                        // value.
                        unionCallBack.onSuccess(content);
                    }else {
                        String msg = body.getString("msg");
                        LogUtil.d("server response msg : " + msg);
                        // A failure reply with an empty "msg" falls back to the literal text; one
                        // lacking "msg" throws and reports the parse-error text instead.
                        unionCallBack.onFailure(TextUtils.isEmpty(msg) ? "网络异常" : msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    unionCallBack.onFailure("数据解析错误");
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }
        });
    }

    /**
     * 查询支付方式（applet_pay）
     * @param params 请求参数
     * @param unionCallBack 回调接口
     */
    public void requestWechatOrMini(Map<String, Object> params, final UnionCallBack unionCallBack){
        BHttpUtil.getInstance().post("https://zhifu.unionsdk.example/v1/PayNew/paymentsStatus", params, true, true, new BCallback() {
            @Override
            public void onResponse(String result) {
                LogUtil.d(result);
                LogUtil.d("response body = " + result);
                try {
                    JSONObject body = new JSONObject(result);
                    int ret = body.getInt("ret");
                    if (ret == 1){
                        JSONObject content = body.getJSONObject("content");
                        // optInt yields 0 when "applet_pay" is missing.
                        int applet_pay = content.optInt("applet_pay");
                        // The value is stored on the UnionSDK singleton before onSuccess runs, so
                        // code reached from the callback already sees the new mAppletPay.
                        UnionSDK.getInstance().mAppletPay = applet_pay;
                        unionCallBack.onSuccess(applet_pay);
                    }else {
                        String msg = body.getString("msg");
                        LogUtil.d("server response msg : " + msg);
                        unionCallBack.onFailure(TextUtils.isEmpty(msg) ? "网络异常" : msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    unionCallBack.onFailure("数据解析错误");
                }
            }

            @Override
            public void onFailure(IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }
        });
    }
    public void queryOrderPayStatus(Map<String, Object> params, final UnionCallBack unionCallBack){
    BHttpUtil.getInstance().post("https://zhifu.unionsdk.example/v1/PayNew/queryOrderPayStatus", params, true, true,new BCallback() {
        @Override
        public void onResponse(String result) {
            LogUtil.d("queryOrderPayStatus:" + result);
            // An empty or null body fails with the data-error text without any parsing.
            if (!TextUtils.isEmpty(result)){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt and optString make missing fields lenient: no "ret" reads as 0 and
                    // fails. A failure reply with no "msg" passes "" to onFailure, since this
                    // method has no fallback text.
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        JSONObject contentJson = jsonObject.optJSONObject("content");
                        // A missing "pay_success" reads as false; onSuccess receives a Boolean
                        // saying whether the order is paid.
                        boolean pay_success = contentJson.optBoolean("pay_success");
                        unionCallBack.onSuccess(pay_success);
                    } else {
                        unionCallBack.onFailure(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    unionCallBack.onFailure("数据异常");
                }
            }else {
                unionCallBack.onFailure("数据异常");
            }
        }

        @Override
        public void onFailure(IOException e) {
            unionCallBack.onFailure("网络异常");

        }
    });
    }

    /**
     * 请求下单
     * @param params       请求参数
     * @param unionCallBack 回调接口
     */
    public void requestOrder(Map<String, Object> params, final UnionCallBack unionCallBack) {
        // Uses HttpUtil with an OkHttp Callback rather than BCallback, so this method reads the
        // body and checks the status itself.
        HttpUtil.getInstance().post("https://zhifu.unionsdk.example/v1/order", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                // The body is read once, before the status check, so it is logged for any status;
                // an OkHttp response body can be consumed only once.
                String result = response.body().string();
                LogUtil.d("response body = " + result);
                // Any status other than exactly 200, including other 2xx codes, reports the fixed
                // server-error text; response.message() is only logged.
                if (response.code() == 200) {
                    try {
                        JSONObject body = new JSONObject(result);
                        int ret = body.getInt("ret");
                        if (ret == 1){
                            JSONObject content = body.getJSONObject("content");
                            unionCallBack.onSuccess(content);
                        }else {
                            String msg = body.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            // Unlike requestNewOrder, the server's "msg" is passed on as it is,
                            // with no fallback for an empty string.
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });

    }


    /**
     * 获取防沉迷支付状态
     *
     * @param params    请求参数
     * @param unionCallBack 回调接口
     */
    public void antiAddictionForPay(Map<String, Object> params, final UnionCallBack<Boolean> unionCallBack) {
        HttpUtil.getInstance().post("https://authorize.unionsdk.example/v1/userCenter/antiAddictionForPay", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String result = response.body().string();
                LogUtil.d("response body = " + result);
                if (response.code() == 200) {
                    try {
                        JSONObject body = new JSONObject(result);
                        int ret = body.getInt("ret");
                        if (ret == 1) {
                            JSONObject content = body.getJSONObject("content");
                            // getInt makes "payment_restriction" required, so a missing value
                            // reports the parse-error text.
                            int payment_restriction = content.getInt("payment_restriction");
                            // Only 1 maps to true; any other value, such as 0 or 2, reports false.
                            if (payment_restriction == 1) {
                                unionCallBack.onSuccess(true);
                            } else {
                                unionCallBack.onSuccess(false);
                            }
                        } else {
                            String msg = body.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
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
