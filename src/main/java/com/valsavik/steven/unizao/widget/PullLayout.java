/*
 * Adds pull-up "load more" to a SwipeRefreshLayout whose first child is a ListView. At the first
 * layout it takes that ListView and listens to its scrolling, while touch dispatch records the raw
 * Y where each gesture starts and ends. When the finger is released or the list scrolls, a load
 * starts if the last item is visible, no refresh or load is running, and the finger moved up
 * beyond the touch slop. Starting a load shows the footer and calls the listener's onLoad. The
 * caller ends the load with setLoading(false).
 */
package com.valsavik.steven.unizao.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.views.DisplayUtil;

public class PullLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    private ListView mInnerListView;
    private View mFooterView;
    private int mDownY; //按下的Y值
    private int mLastY; //最后一次Y
    private OnLoadListener mOnLoadListener;
    private boolean mIsLoading = false; //是否正在加载

    public static final int LOAD = 1993;
    public static final int REFRESH = 1992;

    private Context mContext;


    public PullLayout(Context context , AttributeSet attrs) {
        super(context , attrs);
        mContext = context;
        mFooterView = LayoutInflater.from(context).inflate(R.layout.layout_load_more , null);
    }

    public void setOnLoadListener(OnLoadListener mOnLoadListener) {
        this.mOnLoadListener = mOnLoadListener;
    }

    public PullLayout(Context context) {
        this(context , null);
    }


    @Override
    protected void onLayout(boolean changed , int left , int top , int right , int bottom) {
        super.onLayout(changed , left , top , right , bottom);
        // Runs on every layout until a ListView is found, so the search waits until children
        // exist.
        if (mInnerListView == null)
            initListView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN :
                mDownY = (int) ev.getRawY();
                // Last equal to down makes the pull distance zero until release, so scrolling
                // during a drag does not start a load.
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_UP :
                mLastY = (int) ev.getRawY();
                // Checked on release so that a pull-up ending with the last item already visible
                // starts a load.
                if (canLoad())
                    loading();
                break;
            default :
                break;
        }
        // Always passed on so the refresh gesture and the list still receive every event.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view , int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view , int firstVisibleItem , int visibleItemCount , int totalItemCount) {
        // After release the stored Y values still hold the last gesture, so a fling that reaches
        // the end of the list can start a load here.
        if (canLoad())
            loading();
    }

    private void initListView() {
        if (getChildCount() > 0) {
            View childView = getChildAt(0);
            if (childView instanceof ListView) {
                mInnerListView = (ListView) childView;
                // If the first child is not a ListView, the field stays null, isBottom stays false
                // and no load can start.
                mInnerListView.setOnScrollListener(this);
            }
        } else
            throw new IllegalArgumentException("No ListView");
    }

    private boolean canLoad() {
        return !isRefreshing() && !mIsLoading && isBottom() && isPullUp();
    }

    //是否到底了
    private boolean isBottom() {
        return mInnerListView != null && mInnerListView.getAdapter() != null && mInnerListView.getLastVisiblePosition() ==
                (mInnerListView.getAdapter().getCount() - 1);
    }

    private boolean isPullUp() {
        // Positive when the finger moved up; down at 800 and up at 700 gives 100, a pull-up only
        // if that exceeds the slop.
        return (mDownY - mLastY) > DisplayUtil.getTouchSlop();
    }

    private void loading() {
        if (mOnLoadListener != null) {
            // The flag is set before onLoad, so a listener that calls setLoading(false) at once is
            // not overwritten, and canLoad rejects repeat triggers meanwhile.
            setLoading(true);
            mOnLoadListener.onLoad();
        }

    }

    public void setLoading(boolean isLoading) {
        mIsLoading = isLoading;
        if (mIsLoading) {
            Log.e("setLoading" , "" + mIsLoading);
            mInnerListView.addFooterView(mFooterView);
        } else {
            // Clearing both Y values keeps a later scroll from reusing the finished gesture to
            // start another load.
            mInnerListView.removeFooterView(mFooterView);
            mDownY = 0;
            mLastY = 0;
        }

    }

    public interface OnLoadListener {
        void onLoad();
    }
}
