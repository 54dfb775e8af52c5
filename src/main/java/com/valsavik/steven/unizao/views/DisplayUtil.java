/*
 * Pixel, width and touch-slop values for callers that have no Context at hand.
 */
package com.valsavik.steven.unizao.views;

import android.view.ViewConfiguration;

import com.valsavik.steven.unizao.application.ApplicationCustomer;
import com.valsavik.steven.unizao.utils.UtilDisplay;

/**
 * UtilDisplay for callers without a Context: the Application's resources serve.
 */
public class DisplayUtil {

    /**
     * dip2px has already rounded the value to whole pixels before it is widened to float.
     */
    public static float dpToPx(float dp) {
        return UtilDisplay.dip2px(ApplicationCustomer.getInstance(), dp);
    }

    public static int getScreenWidth() {
        // The width UtilDisplay cached when it loaded, not a fresh reading.
        return UtilDisplay.screenWidth;
    }

    public static int getTouchSlop() {
        return ViewConfiguration.get(ApplicationCustomer.getInstance()).getScaledTouchSlop();
    }
}
