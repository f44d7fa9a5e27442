/*
 * Both pay overloads and payPlatform lead into startPay, which asks antiAddictionForPay first and
 * requests the order only when payment is not limited; the order's pay_info then goes to
 * startChannel. Results go to two receivers: orderCallback (native screen only) hears whether an
 * order was placed, and payCallback hears the payment. Alipay and the mini program get payCallback
 * through UserImpl. WeChat leaves the app, and its result comes from queryOrderPayStatus once
 * onActivityResult is forwarded here. Only the last order and last payCallback are kept, so one
 * payment is tracked at a time.
 */
package com.brareto.core.server.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brareto.core.UnionSDK;
import com.brareto.core.action.UiAction;
import com.brareto.core.common.bean.PayInfo;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.httpServer.PayHttpHelper;
import com.brareto.core.impl.UserImpl;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.UiUtil;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs a payment: pay-limit check, order, then the chosen channel.
 * Pay types: 1 Alipay, 2 WeChat app pay, 40 WeChat mini program.
 * The order "content" carries "order_no" (used to query the order later) and "pay_info" (the
 * string the channel takes: the Alipay order string, the WeChat pay link, the mini-program data).
 */
public class PayManager {

    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WECHAT = 2;
    public static final int PAY_TYPE_MINI_PROGRAM = 40;

    /**
     * onActivityResult reacts only to this code, so it must not clash with another request code
     * used on the same activity.
     */
    private static final int WECHAT_REQUEST_CODE = 2002;

    private static PayManager sInstance;

    /**
     * Set by init; when it is null, getUserInfo falls back to UnionSDK's current user.
     */
    private UnionUserInfo mUserInfo;
    private PayInfo mPayInfo;

    /**
     * Receiver of the last payment. WeChat and mini-program results reach it through
     * queryOrderPayStatus.
     */
    private UnionCallBack mPayCallback;

    /**
     * "content" of the last order.
     */
    private JSONObject mOrder;

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    /**
     * Nothing checks that init ran. Without it, the pay overloads use UnionSDK's user, and
     * payPlatform always does.
     */
    public void init(UnionUserInfo userInfo, PayInfo payInfo) {
        LogUtil.d("PayManager init");
        mUserInfo = userInfo;
        mPayInfo = payInfo;
    }

    /**
     * Web pay screen: the order goes to requestOrder.
     */
    public void pay(Activity activity, PayInfo payInfo, int type, UnionCallBack payCallback) {
        startPay(activity, toParams(payInfo), type, false, getUserInfo(), payCallback, null);
    }

    /**
     * Native pay screen: the order goes to requestNewOrder; orderCallback hears whether the order
     * was placed.
     */
    public void pay(Activity activity, PayInfo payInfo, int type, UnionCallBack payCallback, UnionCallBack orderCallback) {
        startPay(activity, toParams(payInfo), type, true, getUserInfo(), payCallback, orderCallback);
    }

    /**
     * Pay started from the user center page; the page's extra fields make the order.
     */
    public void payPlatform(Context context, int payType, JSONObject extra, UnionCallBack callBack) {
        LogUtil.d("PayManager payPlatform type: " + payType + ", extra: " + extra);
        // Without an Activity there is no UI thread to post to and nothing to start WeChat from,
        // so it fails before any request.
        if (!(context instanceof Activity)) {
            callBack.onFailure("支付失败");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        Iterator<String> keys = extra.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, extra.opt(key));
        }
        // Put after the copy, so it overrides any pay_type in extra; e.g. extra {"pay_type":1}
        // with payType 2 orders with 2.
        params.put("pay_type", payType);
        // Always the SDK's current user, never init's, and no order callback.
        startPay((Activity) context, params, payType, true, UnionSDK.getInstance().getUserInfo(), callBack, null);
    }

    /**
     * Asks the server whether the last order is paid. The answer also goes to the last payment's
     * receiver, once.
     */
    public void queryOrderPayStatus(final Activity activity, final UnionCallBack<Boolean> callBack) {
        // mOrder is set only after an order succeeds, so before the first order this fails without
        // a request.
        if (mOrder == null) {
            callBack.onFailure("没有订单");
            return;
        }
        // Taken and cleared before the request, so two queries in a row tell the payment receiver
        // only once. The second query finds null and answers only its own callBack.
        final UnionCallBack payCallback = mPayCallback;
        mPayCallback = null;
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", getAccessToken(getUserInfo()));
        params.put("order_no", mOrder.optString("order_no"));
        PayHttpHelper.getInstance().queryOrderPayStatus(params, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                // The helper must hand a non-null Boolean here, or the cast and unboxing throw.
                final boolean paid = (Boolean) o;
                LogUtil.d("queryOrderPayStatus paid: " + paid);
                // Both receivers run on the UI thread, the payment receiver first.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (payCallback != null) {
                            if (paid) {
                                payCallback.onSuccess(null);
                            } else {
                                // Unpaid is a payment failure for the payment receiver but a
                                // successful query, false, for callBack.
                                payCallback.onFailure("支付未完成");
                            }
                        }
                        callBack.onSuccess(paid);
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {
                LogUtil.d("queryOrderPayStatus onFailure: " + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed query also fails the payment for the receiver taken above;
                        // later queries answer only their own callBack.
                        if (payCallback != null) {
                            payCallback.onFailure(msg);
                        }
                        callBack.onFailure(msg);
                    }
                });
            }
        });
    }

    /**
     * Back from WeChat on the web pay screen: the order is queried.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != WECHAT_REQUEST_CODE) {
            return;
        }
        LogUtil.d("PayManager onActivityResult, query order");
        // Only logged here: the payment receiver is told inside queryOrderPayStatus.
        queryOrderPayStatus(activity, new UnionCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean paid) {
                LogUtil.d("wechat pay result: " + paid);
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d("wechat pay query failed: " + msg);
            }
        });
    }

    private void startPay(final Activity activity, final Map<String, Object> orderParams, final int type, final boolean newOrder,
                          UnionUserInfo userInfo, final UnionCallBack payCallback, final UnionCallBack orderCallback) {
        LogUtil.d("PayManager pay type: " + type);
        // Stored before any request, replacing an earlier payment's receiver that was never
        // queried.
        mPayCallback = payCallback;
        // No user gives an empty token, and both requests still go out with it.
        String token = getAccessToken(userInfo);
        // orderParams is changed in place; the limit check gets a separate map holding only the
        // token.
        orderParams.put("access_token", token);
        Map<String, Object> limitParams = new HashMap<>();
        limitParams.put("access_token", token);
        PayHttpHelper.getInstance().antiAddictionForPay(limitParams, new UnionCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean limited) {
                // Limited means no order is made: the dialog opens and both receivers fail, the
                // order receiver first.
                if (limited) {
                    LogUtil.d("pay is limited");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new UiAction().invokeAntiAddictionDialog(activity);
                            if (orderCallback != null) {
                                orderCallback.onFailure("支付受限");
                            }
                            payCallback.onFailure("支付受限");
                        }
                    });
                } else {
                    // Still on the helper's thread here; requestOrder moves to the UI thread once
                    // the order exists.
                    requestOrder(activity, orderParams, type, newOrder, payCallback, orderCallback);
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed check stops the payment, just like a failed order.
                payFail(activity, msg, payCallback, orderCallback);
            }
        });
    }

    private void requestOrder(final Activity activity, Map<String, Object> params, final int type, boolean newOrder,
                              final UnionCallBack payCallback, final UnionCallBack orderCallback) {
        UnionCallBack orderResult = new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                final JSONObject order = (JSONObject) o;
                LogUtil.d("order: " + order);
                // Kept before the UI hop, so a query started right away already finds this order.
                mOrder = order;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (orderCallback != null) {
                            // The order receiver hears of the order before the channel starts.
                            orderCallback.onSuccess(order);
                        }
                        // optString gives "" when pay_info is missing, and that empty string still
                        // goes to the channel.
                        startChannel(activity, order.optString("pay_info"), type, payCallback);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                payFail(activity, msg, payCallback, orderCallback);
            }
        };
        // Native and user-center payments use requestNewOrder; the web screen uses requestOrder.
        if (newOrder) {
            PayHttpHelper.getInstance().requestNewOrder(params, orderResult);
        } else {
            PayHttpHelper.getInstance().requestOrder(params, orderResult);
        }
    }

    private void startChannel(Activity activity, String payInfo, int type, UnionCallBack payCallback) {
        UserImpl userImpl = UnionSDK.getInstance().getSdkProtocol();
        switch (type) {
            case PAY_TYPE_ALIPAY:
                userImpl.startAlipay(activity, payInfo, payCallback);
                break;
            case PAY_TYPE_WECHAT:
                try {
                    // Opens the pay link for a result; payCallback hears nothing until the
                    // activity forwards onActivityResult with this code.
                    activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(payInfo)), WECHAT_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    UiUtil.showShortToast(activity, "请先安装微信");
                    // No app handles the link: the user is told and the payment fails, though the
                    // order was already placed.
                    payCallback.onFailure("请先安装微信");
                }
                break;
            case PAY_TYPE_MINI_PROGRAM:
                userImpl.startMiniProgram(activity, payInfo, payCallback);
                break;
            default:
                // e.g. type 3 fails here, but only after an order was placed and orderCallback was
                // told of it.
                payCallback.onFailure("不支持的支付方式: " + type);
                break;
        }
    }

    private void payFail(final Activity activity, final String msg, final UnionCallBack payCallback, final UnionCallBack orderCallback) {
        LogUtil.d("PayManager pay fail: " + msg);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // TextUtils.isEmpty also covers null, so a null or empty message shows no toast
                // but still reaches both receivers.
                if (!TextUtils.isEmpty(msg)) {
                    UiUtil.showShortToast(activity, msg);
                }
                if (orderCallback != null) {
                    orderCallback.onFailure(msg);
                }
                // The order receiver always hears first, as in the limited case.
                payCallback.onFailure(msg);
            }
        });
    }

    private UnionUserInfo getUserInfo() {
        // init's user wins when set; otherwise the SDK's current one is used, which may be null.
        return mUserInfo != null ? mUserInfo : UnionSDK.getInstance().getUserInfo();
    }

    private String getAccessToken(UnionUserInfo userInfo) {
        return userInfo == null ? "" : userInfo.getAccess_token();
    }

    /**
     * Every set field of the pay info goes into the order request under its own name.
     */
    private Map<String, Object> toParams(PayInfo payInfo) {
        Map<String, Object> params = new HashMap<>();
        // Only fields declared on the object's own class are read, not inherited ones. Primitive
        // fields are never null, so they always go in (an int 0 as Integer 0); null object fields
        // are left out.
        for (Field field : payInfo.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Needed because the fields are read directly, private ones included.
            field.setAccessible(true);
            try {
                Object value = field.get(payInfo);
                if (value != null) {
                    params.put(field.getName(), value);
                }
            } catch (IllegalAccessException e) {
                // A field that cannot be read is skipped, and the rest still go in.
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * Hands the result to the game's callback on the main thread.
     */
    public static class PayInnerCallback implements UnionCallBack {

        private UnionCallBack unionCallBack;

        /**
         * Wraps the game's callback; every result is relayed unchanged.
         */
        public PayInnerCallback(UnionCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(final Object t) {
            LogUtil.d("PayInnerCallback onSuccess");
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onSuccess(t);
                }
            });
        }

        @Override
        public void onFailure(final String msg) {
            LogUtil.d("PayInnerCallback onFailure : " + msg);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onFailure(msg);
                }
            });
        }

        private void runOnMainThread(Runnable runnable) {
            // On the main thread the runnable runs at once; otherwise it is posted, so it runs
            // after the main thread's current work.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                // A new Handler is made per call, so posting needs no activity, unlike
                // LoginInnerCallback.
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    }
}
