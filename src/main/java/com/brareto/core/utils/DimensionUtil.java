/*
 * Converts dp values to pixels for the current screen density.
 */
package com.brareto.core.utils;

import android.content.Context;

public class DimensionUtil {

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(float dpValue, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 10dp at density 2.75 is 27.5, which
        // becomes 28.
        return (int) (dpValue * density + 0.5f);
    }
}
