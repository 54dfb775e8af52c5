/*
 * Fills the flow layout from a TagAdapter. setAdapter points the adapter back at this layout,
 * removes all current children and adds one adapter view per data item. Each view gets a click
 * listener that reports the view and its index to the OnTagClickListener.
 */
package com.valsavik.steven.unizao.views.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * FlowLayout of the views of a TagAdapter; a click on one is reported with its position.
 */
public class TagFlowLayout extends FlowLayout {
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        adapter.mTagFlowLayout = this;
        // notifyDataChanged calls setAdapter again, so clearing the children first keeps a refresh
        // from doubling the tags.
        removeAllViews();
        for (int i = 0; i < adapter.mTagDatas.size(); i++) {
            final View tagView = adapter.getView(this, i, adapter.mTagDatas.get(i));
            // A final copy of the index is needed because the anonymous listener can only capture
            // final locals.
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                }
            });
            addView(tagView);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
