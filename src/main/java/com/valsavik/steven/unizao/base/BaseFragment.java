package com.valsavik.steven.unizao.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the fragments that set up through BaseView: inflated view, then views, data and events,
 * once per fragment; a ViewPager that asks for the view again gets the same one back.
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    protected Activity mActivity;
    protected Context mContext;
    protected View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        mContext = mActivity;
        if (mRootView != null) {
            if (mRootView.getParent() != null) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
            return mRootView;
        }
        mRootView = inflater.inflate(getInflateViewId(), container, false);
        initView();
        initData();
        initEvent();
        return mRootView;
    }

    protected abstract int getInflateViewId();

    @SuppressWarnings("unchecked")
    protected <T extends View> T byId(int id) {
        return (T) mRootView.findViewById(id);
    }
}
