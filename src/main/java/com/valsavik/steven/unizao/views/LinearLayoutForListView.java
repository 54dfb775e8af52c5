/*
 * Shows every adapter item as a child of a vertical LinearLayout instead of a scrolling list.
 * Items are built once, with no recycling. setAdapter rebuilds the children at once. Each item
 * except the last is wrapped with a divider below it. Item clicks go to the stored
 * AdapterView.OnItemClickListener, which is read when the click happens, so it may be set before
 * or after the adapter.
 */
package com.valsavik.steven.unizao.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.valsavik.steven.unizao.R;

public class LinearLayoutForListView extends LinearLayout {

    private BaseAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    public LinearLayoutForListView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        bindLinearLayout();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * Adapter must be non-null. Each item is built fresh with no convertView or parent, and
     * replaces the children of an earlier adapter.
     */
    private void bindLinearLayout() {
        // Without this, a second setAdapter call would append its items after the first adapter's
        // views.
        removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final View view = adapter.getView(i, null, null);
            final int position = i;
            adapter.getItem(i);
            final long id = adapter.getItemId(i);
            // The listener is set on the item view itself, not on the divider wrapper, so taps on
            // the divider line do nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The parent argument is always null here, so a listener must rely only on
                        // the view, position and id.
                        onItemClickListener.onItemClick(null, view, position, id);
                    }
                }
            });
            // With a count of 3, items 0 and 1 are added wrapped with a divider and item 2 is
            // added bare. After removeAllViews, index i always equals the current child count.
            if (i != count - 1) {
                addView(addLine(view), i);
            } else {
                addView(view, i);
            }
        }
    }

    // Wraps the item view together with a 0.5dp divider line below it
    private View addLine(View view) {
        View viewLine = new View(view.getContext());
        Resources r = view.getResources();
        // The pixel height depends on screen density. At density 2.0 it is 1.0 px, so 1 px. At
        // density 1.0 it is 0.5, which Math.round makes 1. At density 0.75 it is 0.375, which
        // rounds to 0 and leaves no visible line.
        float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, r.getDisplayMetrics());
        int iPx = Math.round(fPx);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, iPx);
        viewLine.setLayoutParams(layoutParams);
        viewLine.setBackgroundColor(view.getResources().getColor(R.color.line));
        // A vertical wrapper stacks the divider under the item view, and the wrapper takes the
        // item's place in this layout.
        LinearLayout ly = new LinearLayout(view.getContext());
        ly.setOrientation(LinearLayout.VERTICAL);
        ly.addView(view);
        ly.addView(viewLine);
        return ly;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }
}
