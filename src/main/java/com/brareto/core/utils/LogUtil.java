/*
 * Writes SDK log lines under one tag, gated by a process-wide switch.
 */
package com.brareto.core.utils;

import android.util.Log;

/**
 * SDK logging. LogicAction switches it on or off from the BRARETO_DEBUG meta-data at init; until
 * then it logs.
 */
public class LogUtil {

    private static final String TAG = "BraretoSDK";

    /**
     * Read on every log call; enableLog and disableLog flip it for all later logging.
     */
    private static boolean sEnable = true;

    public static void enableLog() {
        sEnable = true;
    }

    public static void disableLog() {
        sEnable = false;
    }

    public static void d(String msg) {
        if (sEnable) {
            // String.valueOf turns a null message into the text "null" rather than handing null to
            // Log.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (sEnable) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (sEnable) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (sEnable) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
