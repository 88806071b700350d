/*
 * Converts dp values to pixels for the current screen density.
 */
package com.callanix.talent.common.utils;

import android.content.Context;

/**
 * dp 与像素的换算。
 */
public class DensityUtils {

    /**
     * dp 换成像素（四舍五入）.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * density + 0.5f);
    }
}
