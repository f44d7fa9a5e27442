// Stand-in for the analytics SDK's event reporter (com.ss.android AppLog, not available here): it
// only logs the events it is given.
package com.ss.android.common.lib;

public class EventUtils {

    public static void setRegister(String method, boolean success) {
        System.out.println("EventUtils register method=" + method + " success=" + success);
    }

    public static void setLogin(String method, boolean success) {
        System.out.println("EventUtils login method=" + method + " success=" + success);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean success, int currencyAmount) {
        System.out.println("EventUtils purchase type=" + contentType + " name=" + contentName + " id=" + contentId
                + " number=" + contentNumber + " channel=" + paymentChannel + " currency=" + currency
                + " success=" + success + " amount=" + currencyAmount);
    }
}
