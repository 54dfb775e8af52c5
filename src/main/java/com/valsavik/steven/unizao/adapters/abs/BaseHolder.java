/*
 * Caches child view lookups for one list item view and attaches itself as that view's tag, so
 * adapters can recover it from recycled views.
 */
package com.valsavik.steven.unizao.adapters.abs;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class BaseHolder {
    private SparseArray<View> mChildViewArray;
    
    private View mItemView;
    
    public BaseHolder(View itemView) {
        mItemView = itemView;
        mChildViewArray = new SparseArray<>();
        mItemView.setTag(this);
    }
    
    /**
     * The first lookup for each id calls findViewById and caches the result. The cast is
     * unchecked, so V must match the real view type.
     */
    public <V extends View> V getChildView(int childViewId) {
        View childView = mChildViewArray.get(childViewId);
        if (childView == null) {
            childView = mItemView.findViewById(childViewId);
            mChildViewArray.put(childViewId, childView);
        }
        return (V) childView;
    }
    
    public View getItemView() {
        return mItemView;
    }
    
    public BaseHolder setText(int childViewId, String text) {
        TextView textView = getChildView(childViewId);
        textView.setText(text);
        return this;
    }
}
