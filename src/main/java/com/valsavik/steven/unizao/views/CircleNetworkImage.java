package com.valsavik.steven.unizao.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round avatar of a comment row.
 */
public class CircleNetworkImage extends ImageViewCircle {

    public CircleNetworkImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
