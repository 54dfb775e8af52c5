/*
 * Supplies the wheel's item views for any subclass that can give an item's text. getItem styles a
 * TextView only when it creates one, and on reuse it just sets the text. Observer registration is
 * delegated to a DataSetObservable.
 */
package com.valsavik.steven.unizao.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文本滚轮适配器: each item is a one-line centred TextView showing getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected Context context;
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * 获取项文本
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // convertView must be null or a TextView this method returned earlier. WheelView passes
        // back exactly that view for each row slot.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // The style is applied only to a new view, so a reused view keeps it and only its text
            // changes.
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // 8 dp on every side, e.g. 24 px at density 3. setTextSize(18) is in sp.
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(18);
            textView.setTextColor(0xFF585858);
            // One line, cut off with an ellipsis at the end, so a long text cannot change the row
            // height.
            textView.setLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        // The text is reset on every call, because a reused view still shows whatever item it held
        // before.
        textView.setText(getItemText(index));
        return textView;
    }

    /**
     * No empty item: the wheel leaves the places before the first and after the last item blank.
     */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observer bookkeeping goes through the platform DataSetObservable, which holds the
        // registered observers in a list.
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }
}
