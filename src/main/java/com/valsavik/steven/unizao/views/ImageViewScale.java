/*
 * A Volley network image view whose layout height is width times a scale factor. setScale and
 * setWidth only store values; init and each setImageBitmap call apply them by rewriting the layout
 * params, and they redraw when a bitmap is held.
 */
package com.valsavik.steven.unizao.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;

public class ImageViewScale extends NetworkImageView {
    private Bitmap bitmap;
    private double scale = 1;
    private boolean ready;
    private boolean setupPending;
    /**
     * Read while the view is constructed, so it holds whatever getWidth reports then; reSize sizes
     * by this value until setWidth replaces it.
     */
    private int width = this.getWidth();

    public ImageViewScale(Context context) {
        super(context);
        initView();
    }

    public ImageViewScale(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImageViewScale(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private void initView() {
        ready = true;
        if (setupPending) {
            setup();
            setupPending = false;
        }
    }

    private void reSize() {
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        // Height is truncated toward zero, e.g. width 300 and scale 0.75 give 225.
        lp.height = (int) (this.width * this.scale);
        lp.width = this.width;
        this.setLayoutParams(lp);
    }

    private void setup() {
        if (!ready) {
            setupPending = true;
        } else if (bitmap != null) {
            invalidate();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        setup();
        // Runs on every new bitmap, so the stored width and scale must be set first to take effect
        // here.
        this.reSize();
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void init() {
        this.setup();
        this.reSize();
    }
}
