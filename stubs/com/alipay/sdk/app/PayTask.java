// Stand-in for the Alipay Android SDK's PayTask (the real SDK is not available here).
// It takes no money and never opens Alipay: pay() answers the unpaid status "6001" (cancelled)
// unless a test has called setResultStatusForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID_STATUS = "6001";

    private static String sResultStatus = UNPAID_STATUS;

    public PayTask(Activity activity) {
    }

    /**
     * Ignores orderInfo and isShowPayLoading and returns at once, whereas Alipay's pay() blocks
     * until the payment ends.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = sResultStatus;
        return "resultStatus={" + status + "};memo={stand-in};result={" + status + "}";
    }

    /**
     * For tests only: the status the next pay() calls answer ("9000" = paid). Null restores the
     * unpaid answer.
     */
    public static void setResultStatusForTest(String resultStatus) {
        sResultStatus = resultStatus == null ? UNPAID_STATUS : resultStatus;
    }
}
