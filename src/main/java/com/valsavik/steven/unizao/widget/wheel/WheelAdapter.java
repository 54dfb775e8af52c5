package com.valsavik.steven.unizao.widget.wheel;

/**
 * Adapter for wheel items.
 */
public interface WheelAdapter {
    /**
     * Gets items count
     */
    int getItemsCount();

    /**
     * 获取一项
     */
    String getItem(int index);

    /**
     * 获取项文本最大长度
     */
    int getMaximumLength();
}
