/*
 * Builds layout params for a centred container as wide as the screen.
 */
package com.valsavik.steven.unizao.utils;

import android.content.Context;
import android.widget.RelativeLayout;

public class VideoLayoutParams {
	/**
	 * Screen-wide container whose height keeps the ratio width : height.
	 */
	public static RelativeLayout.LayoutParams computeContainerSize(Context context, int width, int height) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Height is screen width * height / width in integer math, so 16 : 9 on 1080 px gives 607;
		// width must not be 0.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth * height / width);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}
}
