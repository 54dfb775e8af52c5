/*
 * Declares three setup hooks a view implements: widgets, events and data.
 */
package com.valsavik.steven.unizao.base;

public interface BaseView {

    /**
     * 初始化控件
     */
    void initView();

    /**
     * 初始化事件
     */
    void initEvent();

    /**
     * 初始化数据
     */
    void initData();
}
