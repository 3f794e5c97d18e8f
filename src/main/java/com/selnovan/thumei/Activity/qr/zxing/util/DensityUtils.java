/*
 * Converts dp to whole pixels with the system density, rounding half up: 10dp at 2.75 gives 28.
 */
package com.selnovan.thumei.Activity.qr.zxing.util;

import android.content.res.Resources;

public class DensityUtils {

    //dip -> px
    public static int dpToPx(float dp) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
