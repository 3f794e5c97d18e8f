package com.selnovan.thumei.likebtn;

public class Utils {

    /**
     * Maps value linearly from [fromLow, fromHigh] to [toLow, toHigh]; values outside are not
     * clamped.
     */
    public static double mapRange(double value, double fromLow, double fromHigh, double toLow, double toHigh) {
        return toLow + ((value - fromLow) / (fromHigh - fromLow) * (toHigh - toLow));
    }

    public static double clamp(double value, double low, double high) {
        return Math.min(Math.max(value, low), high);
    }
}
