/*
 * Every public method fetches the UserImpl through getProtocol, which also runs the one-time
 * analytics setup. It then forwards the call, or returns quietly when the SDK is not initialised.
 * Instances carry no state; the setup flag is static, so any number of newInstance calls share one
 * setup per process. payComplete turns PayInfo's numeric pay type into the name the analytics side
 * takes before forwarding both.
 */
package com.brareto.core.common.analysis;

import android.app.Activity;
import android.content.Context;

import com.brareto.core.UnionSDK;
import com.brareto.core.common.bean.PayInfo;
import com.brareto.core.common.bean.SdkInfo;
import com.brareto.core.impl.UserImpl;
import com.brareto.core.server.pay.PayManager;
import com.brareto.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards analytics calls to the UserImpl that UnionSDK.init registers; before init they are
 * dropped. The analytics SDK is initialised once per process, on the first call after init, with
 * the app's name, the union channel and the union app id.
 */
public class AnalysisManager {

    /**
     * Set before initAnalysis is called, so setup is attempted once per process even if that call
     * throws.
     */
    private static boolean sAnalysisInit;

    public static AnalysisManager newInstance() {
        return new AnalysisManager();
    }

    private UserImpl getProtocol() {
        UserImpl protocol = UnionSDK.getInstance().getSdkProtocol();
        if (protocol == null) {
            LogUtil.w("AnalysisManager: UnionSDK not init yet");
        } else if (!sAnalysisInit && UnionSDK.getInstance().getContext() != null) {
            sAnalysisInit = true;
            Context context = UnionSDK.getInstance().getContext();
            JSONObject config = new JSONObject();
            try {
                config.put("appName", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
                config.put("unionChannel", SdkInfo.getInstance().getUnionChannel());
                config.put("aid", SdkInfo.getInstance().getAppId());
            } catch (JSONException e) {
                // A JSONException leaves config with the keys put before it, and initAnalysis is
                // still called with that config.
                e.printStackTrace();
            }
            protocol.initAnalysis(context, config);
        }
        return protocol;
    }

    public void login(String type) {
        UserImpl protocol = getProtocol();
        if (protocol != null) {
            protocol.login(type);
        }
    }

    public void register(String type) {
        UserImpl protocol = getProtocol();
        if (protocol != null) {
            protocol.register(type);
        }
    }

    public void onResume(Activity activity) {
        UserImpl protocol = getProtocol();
        if (protocol != null) {
            protocol.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        UserImpl protocol = getProtocol();
        if (protocol != null) {
            protocol.onPause(activity);
        }
    }

    /**
     * payType: "alipay" for pay type 1, "weixin" for WeChat (2) and the WeChat mini program (40).
     */
    public void payComplete(PayInfo payInfo) {
        UserImpl protocol = getProtocol();
        if (protocol == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Any pay type other than PAY_TYPE_ALIPAY, including 0 when it was never set, is
            // reported as weixin.
            jsonObject.put("payType", payInfo.getPay_type() == PayManager.PAY_TYPE_ALIPAY ? "alipay" : "weixin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        protocol.payComplete(jsonObject, payInfo);
    }
}
