package com.brareto.core.common.analysis;

import android.app.Activity;

import com.brareto.core.UnionSDK;
import com.brareto.core.common.bean.PayInfo;
import com.brareto.core.impl.UserImpl;
import com.brareto.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards analytics calls to the UserImpl that UnionSDK.init registers; before init they are
 * dropped.
 */
public class AnalysisManager {

    public static AnalysisManager newInstance() {
        return new AnalysisManager();
    }

    private UserImpl getProtocol() {
        UserImpl protocol = UnionSDK.getInstance().getSdkProtocol();
        if (protocol == null) {
            LogUtil.w("AnalysisManager: UnionSDK not init yet");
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
            jsonObject.put("payType", payInfo.getPay_type() == 1 ? "alipay" : "weixin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        protocol.payComplete(jsonObject, payInfo);
    }
}
