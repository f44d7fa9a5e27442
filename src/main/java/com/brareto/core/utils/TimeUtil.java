/*
 * Gives the current Unix time in whole seconds, as text.
 */
package com.brareto.core.utils;

public class TimeUtil {

    /**
     * 当前 Unix 时间（秒）
     */
    public static String unixTimeString() {
        // Integer division drops the milliseconds: 2999 ms gives "2".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
