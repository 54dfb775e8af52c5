package com.valsavik.steven.unizao.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract Wheel adapter.
 * 滚轮适配器
 */
public interface WheelViewAdapter {
    /**
     * 获项目数
     */
    int getItemsCount();

    /**
     * 为指定项目创建视图
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 用于循环的无限项创建空项目或返回空项目
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册数据集观察
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消订阅数据设置观察者
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
