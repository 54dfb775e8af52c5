/*
 * Pager adapter over prebuilt views. Each page is the list's view at that position, attached to
 * the pager when instantiated and detached when destroyed. The View object itself serves as the
 * page key.
 */
package com.valsavik.steven.unizao.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of ready-made views (one per image); the list is held by reference.
 */
public class AdapterPageImageView extends PagerAdapter {
    private List<View> listView;

    public AdapterPageImageView(List<View> listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return listView.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each view can have only one parent; destroyItem detaching it is what lets the same view
        // be attached again later.
        View view = listView.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
