/*
 * Connects the host game to payment, user-center and analytics services. startAlipay and
 * startMiniProgram first store the caller's UnionCallBack in a shared field. The Alipay path then
 * runs PayTask on a worker thread and posts the raw result to payHandler, which turns the status
 * into onSuccess or onFailure on the handler's thread. There is only one callback field, so
 * starting a second payment before the first reports replaces the callback the first will use. The
 * analytics methods pass lifecycle, registration, login and purchase events on to TeaAgent and
 * EventUtils.
 */
package com.brareto.core.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brareto.core.action.UiAction;
import com.brareto.core.beans.TabBean;
import com.brareto.core.common.bean.PayInfo;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.pay.PayResult;
import com.brareto.core.utils.LogUtil;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

import java.util.List;

import org.json.JSONObject;

public class UserImpl {

    private Context mContext;
    /**
     * Callback for the payment in progress. Each start method sets it and payHandler reads it
     * later, so it must be set before any result is posted.
     */
    private UnionCallBack mUnionCallBack;

    /**
     * Message codes for payHandler. invokeAlipay sends SDK_PAY_FLAG with the raw result string,
     * and nothing in this class sends SDK_CHECK_FLAG.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs UserImpl. That thread must have a Looper, normally the main thread, and the
     * callbacks run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj holds the string returned by PayTask.pay, which PayResult wraps so
                    // its status can be read.
                    PayResult payResult = new PayResult((String) msg.obj);

                    LogUtil.d("alipay payResult: " + payResult);
                    String resultInfo = payResult.getResult();
                    // Only status 9000 reaches onSuccess. Every other status calls onFailure,
                    // including 8000 and the 6001 case that is logged as cancel, and both
                    // callbacks receive null.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        LogUtil.d("alipay success");
                        mUnionCallBack.onSuccess(null);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        LogUtil.d("alipay in process");
                        // 判断resultStatus 为"8000"则代表支付结果确认中
                        mUnionCallBack.onFailure(null);
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            LogUtil.d("cancel");
                            mUnionCallBack.onFailure(null);
                        } else {
                            LogUtil.d("alipay fail");
                            mUnionCallBack.onFailure(null);
                        }
                    }
                    break;
                case SDK_CHECK_FLAG:
                    LogUtil.d("alipay, check result");
                    break;
                default:
                    LogUtil.d("alipay fail.");
                    break;
            }
        }
    };

    /**
     * Stores the callback before starting so payHandler can report to it. The payment runs
     * asynchronously and this method returns at once.
     */
    public void startAlipay(Activity context, String payInfo, UnionCallBack payCallback) {
        this.mUnionCallBack = payCallback;
        LogUtil.e(getClass().getSimpleName() + " startAlipay, payInfo: " + payInfo);
        invokeAlipay(context, payInfo);
    }

    /**
     * 小程序支付
     */
    public void startMiniProgram(Activity context, String payInfo, UnionCallBack payCallback) {
        this.mUnionCallBack = payCallback;
        invokeMiniProgramPay(context, payInfo);
    }

    public void showUsercenter(Activity context, UnionUserInfo userInfo, List<TabBean> tabList, String targetTab,
                               String deviceInfo, String gameInfo) {
        new UiAction().invokeShowUsercenter(context,
                userInfo,
                tabList,
                targetTab,
                deviceInfo,
                gameInfo);
    }

    public void dimissUsercenter(Context context) {
        new UiAction().invokeDimissUsercenter(context);
    }

    /**
     * 调用小程序支付
     */
    private void invokeMiniProgramPay(Activity context, String payInfo) {
        // Gets the shared plugin instance and initialises it with this activity on every call.
        IpaynowPlugin mIpaynowplugin = IpaynowPlugin.getInstance().init(context);
        LogUtil.d(payInfo);
        // An empty or null payInfo never reaches the plugin; it only shows a short failure toast.
        if (!TextUtils.isEmpty(payInfo)) {
            //调用插件的支付接口
            try {
                mIpaynowplugin.setMiniProgramEnv(0)
                        .setCustomLoading(mIpaynowplugin.getDefaultLoading())
                        .setCallResultReceiver(new ReceivePayResult() {
                            @Override
                            public void onIpaynowTransResult(ResponseParams responseParams) {
                                String respCode = responseParams.respCode;
                                String errorCode = responseParams.errorCode;
                                // Only this pair of codes shows the toast. Every result, success
                                // included, then calls onActivityDestroy on the plugin.
                                if (respCode.equals("01") && errorCode.equals("PE007")) {
                                    Toast.makeText(context, "请先安装微信", Toast.LENGTH_LONG).show();
                                }
                                mIpaynowplugin.onActivityDestroy();
                            }
                        }).pay(payInfo);
            } catch (Exception e) {
                // Any exception from configuring the plugin or calling pay shows the same toast as
                // the PE007 result.
                Toast.makeText(context, "请先安装微信", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 调用支付宝支付
     */
    private void invokeAlipay(final Activity context, final String payInfo) {
        LogUtil.i(getClass().getSimpleName() + " invokeAlipay, payInfo: " + payInfo);
        LogUtil.e(getClass().getSimpleName() + " invokeAlipay, payInfo: " + payInfo);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.pay blocks until the payment flow finishes, which is why it runs on this
                // new thread. Its result is handed back through payHandler.
                PayTask alipay = new PayTask(context);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    public void initAnalysis(Context context, JSONObject jsonObject) {
        // optString and optInt return an empty string or 0 for missing keys, so a config without
        // them still initialises TeaAgent with those defaults.
        final String appName = jsonObject.optString("appName");
        final String unionChannel = jsonObject.optString("unionChannel");
        final int aid = jsonObject.optInt("aid");
        LogUtil.d("ProxyImpl initAnalysis:" + appName + "," + unionChannel + "," + aid);
        TeaAgent.init(TeaConfigBuilder.create(context)
                .setAppName(appName).setChannel(unionChannel)
                .setAid(aid)
                .createTeaConfig());
    }

    public void activeAnalysis(Context context) {

    }

    public void register(String... args) {
        LogUtil.d("ProxyImpl register:" + args);
        // Only the first argument is used; calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        EventUtils.setRegister(args[0], true);
    }

    public void login(String... args) {
        LogUtil.d("ProxyImpl login:" + args);
        // Same rule as register: args[0] must exist.
        EventUtils.setLogin(args[0], true);
    }

    public void onPause(Activity activity) {
        LogUtil.d("ProxyImpl onPause");
        TeaAgent.onPause(activity);
    }

    public void onResume(Activity activity) {
        LogUtil.d("ProxyImpl onResume:");
        TeaAgent.onResume(activity);
    }

    public void payComplete(JSONObject jsonObject, PayInfo payInfo) {
        LogUtil.d("ProxyImpl payComplete");
        // payType is passed in two argument positions, and the total charge is divided by 100, so
        // 600 becomes 6.
        String payType = jsonObject.optString("payType");//支付类型
        EventUtils.setPurchase(payType, payInfo.getProduct_name(),
                payInfo.getProduct_id(), payInfo.getProduct_amount(),
                payType, payInfo.getCurrency_code(), true, payInfo.getTotal_charge() / 100);
    }
}
