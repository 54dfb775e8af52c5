/*
 * Callbacks marking the start and end of a wheel's scrolling.
 */
package com.valsavik.steven.unizao.widget.wheel;

public interface OnWheelScrollListener {
    /**
     * 当开始回调滚动
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 当滚动完成时回调
     */
    void onScrollingFinished(WheelView wheel);
}
