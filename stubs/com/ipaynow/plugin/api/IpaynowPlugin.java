// Stand-in for the IPayNow plugin SDK's IpaynowPlugin (the real SDK is not available here).
// It takes no money and opens nothing: pay() answers the unpaid result (respCode "02", cancelled)
// to the receiver unless a test has called setResultForTest.
package com.ipaynow.plugin.api;

import android.content.Context;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {

    private static final String UNPAID_RESP_CODE = "02";

    private static IpaynowPlugin sInstance;
    private static String sRespCode = UNPAID_RESP_CODE;
    private static String sErrorCode = "";

    private ReceivePayResult mReceiver;

    private IpaynowPlugin() {
    }

    public static IpaynowPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new IpaynowPlugin();
        }
        return sInstance;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public IpaynowPlugin setMiniProgramEnv(int env) {
        return this;
    }

    public Object getDefaultLoading() {
        return null;
    }

    public IpaynowPlugin setCustomLoading(Object loading) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        mReceiver = receiver;
        return this;
    }

    public void pay(String payData) {
        ResponseParams params = new ResponseParams();
        params.respCode = sRespCode;
        params.errorCode = sErrorCode;
        if (mReceiver != null) {
            mReceiver.onIpaynowTransResult(params);
        }
    }

    public void onActivityDestroy() {
        mReceiver = null;
    }

    /**
     * For tests only: the result the next pay() calls answer ("00" = paid). A null respCode
     * restores the unpaid answer.
     */
    public static void setResultForTest(String respCode, String errorCode) {
        sRespCode = respCode == null ? UNPAID_RESP_CODE : respCode;
        sErrorCode = errorCode == null ? "" : errorCode;
    }
}
