/*
 * Text adapter that shows each list element as its CharSequence or toString value.
 */
package com.valsavik.steven.unizao.widget.wheel.adapters;

import android.content.Context;

import java.util.List;

/**
 * 阵列车轮适配器
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    // items 项目
    private List<T> listItem;

    /**
     * Constructor
     *
     * @param context the current context // 当前上下文
     * @param items the items // 项目
     */
    public ArrayWheelAdapter(Context context, List<T> items) {
        super(context);

        listItem = items;
    }

    /**
     * 获取一项
     */
    @Override
    public CharSequence getItemText(int index) {
        // An out-of-range index yields null rather than throwing.
        if (index >= 0 && index < listItem.size()) {
            T item = listItem.get(index);
            if (item instanceof CharSequence) {
                // Text objects are returned as-is, so any styling they carry is kept.
                return (CharSequence)item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return listItem.size();
    }
}
