package com.valsavik.steven.unizao.views.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Makes the tag views of a TagFlowLayout, one per item.
 */
public abstract class TagAdapter<T> {
    List<T> mTagDatas;
    TagFlowLayout mTagFlowLayout;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        mTagFlowLayout.setAdapter(this);
    }
}
