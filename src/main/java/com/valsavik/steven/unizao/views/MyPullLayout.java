/*
 * Pull gestures move the whole column by changing only the header's top margin. At minus one bar
 * height the content fills the view, at 0 the header shows, and at minus two bar heights the
 * content has slid up by one bar and the footer shows. Once startPull sees a pull past the touch
 * slop at the matching edge, the layout takes the gesture and follows the finger at half speed. A
 * release past either end sets the layout busy and calls the listener, until a finish method
 * resets it.
 */
package com.valsavik.steven.unizao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.steven.unizao.utils.UtilDisplay;

/**
 * Vertical layout around one scrolling view (its first child in the layout file): pulled down while that
 * view is at its top it refreshes, pulled up while it is at its bottom it loads more. A header above and a
 * footer below stay hidden by a negative top margin of the header until pulled into sight.
 */
public class MyPullLayout extends LinearLayout {
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private TextView mHeaderView;
    private TextView mFooterView;
    /**
     * Height of each bar, 50 dp in pixels; all margin thresholds are multiples of it.
     */
    private int mBarHeight;
    private int mLastY;
    private int mPullState;
    /**
     * While this is set, no new pull can start.
     */
    private boolean mBusy;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterLoadListener mOnFooterLoadListener;

    public MyPullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mBarHeight = UtilDisplay.dip2px(context, 50);
        mHeaderView = newBar();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
        lp.topMargin = -mBarHeight;
        // Added in the constructor, the header becomes child 0, ahead of the inflated children.
        addView(mHeaderView, lp);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFooterView = newBar();
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
        // reset sets the footer text, so it can only run once the footer exists.
        reset();
    }

    private TextView newBar() {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        return bar;
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.topMargin = topMargin;
        mHeaderView.setLayoutParams(lp);
    }

    private void reset() {
        mBusy = false;
        mHeaderView.setText("下拉刷新");
        mFooterView.setText("上拉加载更多");
        setHeaderTopMargin(-mBarHeight);
    }

    private boolean startPull(int dy) {
        // Index 1 is the first inflated child, because the header holds index 0.
        View content = getChildAt(1);
        // A downward move with the content at its top starts a pull down, and an upward move with
        // it at its bottom starts a pull up; any other move leaves mPullState at 0.
        if (mBusy || Math.abs(dy) < DisplayUtil.getTouchSlop()) {
            return false;
        } else if (dy > 0 && !content.canScrollVertically(-1)) {
            mPullState = PULL_DOWN;
        } else if (dy < 0 && !content.canScrollVertically(1)) {
            mPullState = PULL_UP;
        }
        return mPullState != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Recorded here as well, since onTouchEvent sees ACTION_DOWN only when no child takes it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = (int) ev.getRawY();
            mPullState = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return startPull((int) ev.getRawY() - mLastY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int dy = (int) ev.getRawY() - mLastY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = (int) ev.getRawY();
                mPullState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullState == 0 && !startPull(dy)) {
                    break;
                }
                // With a 150 px bar, dragging 300 px down gives -150 + 150 = 0, and dragging 300
                // px up gives -150 - 150 = -300.
                setHeaderTopMargin(-mBarHeight + (mPullState == PULL_DOWN ? Math.max(dy, 0) : Math.min(dy, 0)) / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int topMargin = ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
                // Only a full reveal triggers, and both listeners must be set by then.
                if (mPullState == PULL_DOWN && topMargin >= 0) {
                    mBusy = true;
                    setHeaderTopMargin(0);
                    mHeaderView.setText("正在刷新...");
                    mOnHeaderRefreshListener.onHeaderRefresh(this);
                } else if (mPullState == PULL_UP && topMargin <= -2 * mBarHeight) {
                    mBusy = true;
                    setHeaderTopMargin(-2 * mBarHeight);
                    mFooterView.setText("正在加载...");
                    mOnFooterLoadListener.onFooterLoad(this);
                } else if (!mBusy) {
                    setHeaderTopMargin(-mBarHeight);
                }
                mPullState = 0;
                break;
        }
        return true;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        mOnFooterLoadListener = listener;
    }

    /**
     * Either finish method resets both bars and clears mBusy; until one is called, no further pull
     * can start.
     */
    public void onHeaderRefreshFinish() {
        reset();
    }

    public void onFooterLoadFinish() {
        reset();
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(MyPullLayout view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(MyPullLayout view);
    }
}
