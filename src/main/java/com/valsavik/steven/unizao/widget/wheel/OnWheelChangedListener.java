package com.valsavik.steven.unizao.widget.wheel;

/**
 * 当车轮滚动时触发监听
 */
public interface OnWheelChangedListener {
    /**
     * 轴值变成
     *
     * @param wheel    the wheel view whose state has changed // 滚轮视图的状态改变了
     * @param oldValue the old wheel value // 老滚轮值
     * @param newValue the new wheel value // 新滚轮值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
