package com.valsavik.steven.unizao.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView drawn inside the largest circle that fits it (avatars).
 */
public class ImageViewCircle extends NetworkImageView {
    private final Path mCircle = new Path();

    public ImageViewCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCircle.reset();
        mCircle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no URL, NetworkImageView would clear an image set directly (setImageBitmap) on each layout.
        if (!TextUtils.isEmpty(getImageURL())) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.clipPath(mCircle);
        super.onDraw(canvas);
    }
}
