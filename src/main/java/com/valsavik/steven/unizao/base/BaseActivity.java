/*
 * Template for FragmentActivity screens. onCreate sets the subclass's layout, fills the shared
 * context and inflater fields, then calls initView, initData and initEvent in that order.
 */
package com.valsavik.steven.unizao.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base of the screens that set up through BaseView: content view, then views, data and events.
 */
public abstract class BaseActivity extends FragmentActivity implements BaseView {

    protected Context mContext;
    protected Activity mActivity;
    protected LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the init hooks run, so their byId calls can find views.
        setContentView(getContentViewId());
        mContext = this;
        mActivity = this;
        mInflater = LayoutInflater.from(this);
        // mContext, mActivity and mInflater are assigned before this, so all three hooks can use
        // them.
        initView();
        initData();
        initEvent();
    }

    protected abstract int getContentViewId();

    @SuppressWarnings("unchecked")
    protected <T extends View> T byId(int id) {
        // Unchecked cast: a wrong type argument only fails with ClassCastException at the caller's
        // assignment.
        return (T) findViewById(id);
    }
}
