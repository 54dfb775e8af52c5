package com.valsavik.steven.unizao.widget.wheel;

/**
 * Receives the wheel and the index of the tapped item.
 */
public interface OnWheelClickedListener {
    /**
     * 轮项被点击回调
     *
     * @param wheel The wheel view // 滚轮视图
     * @param itemIndex The index of clicked item // 被点击项的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
