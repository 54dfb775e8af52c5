/*
 * Screen width and dp-to-pixel conversion.
 */
package com.valsavik.steven.unizao.utils;

import android.content.Context;

import com.valsavik.steven.unizao.application.ApplicationCustomer;

public class UtilDisplay {
	/**
	 * Read once when the class loads, so later size changes are not seen.
	 */
	public static int screenWidth = ApplicationCustomer.getInstance().getResources().getDisplayMetrics().widthPixels;

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds the result: 33 dp at density 1.5 gives 50.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
