package com.valsavik.steven.unizao.widget.pickerview.adapter;

/**
 * Wheel items meta
 */
public interface WheelAdapter<T> {
    /**
     * 获取Item(由调用者返回)
     */
    T getItem(int index);

    /**
     * 获取项目数
     */
    int getItemsCount();

    /**
     * 获取项目的索引
     */
    int indexOf(T o);
}
