/*
 * All drawing comes from two values, currentItem and scrollingOffset: the current item sits
 * between the two divider lines, shifted by the offset. Drags call doScroll directly. Flings, taps
 * and settling after release run a Scroller, and computeScroll feeds its movement into doScroll
 * frame by frame. doScroll moves whole item heights from the offset into currentItem, so the
 * offset stays within about half an item. Listeners hear only about real index changes.
 */
package com.valsavik.steven.unizao.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.valsavik.steven.unizao.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮视图: a vertical picker that draws the adapter's item views with the current item in the
 * middle, scrolls by drag and fling, settles on the nearest item, and scrolls a tapped item to
 * the middle. Each change of the current item is passed to the changing listeners.
 */
public class WheelView extends View {
    private WheelViewAdapter viewAdapter;
    /**
     * setViewAdapter, setCurrentItem and doScroll keep this below the item count whenever there
     * are items.
     */
    private int currentItem = 0;
    /**
     * Sets the row height (view height divided by this) and the wanted height (first item's height
     * times this).
     */
    private int visibleItems = 5;
    private boolean isCyclic = false;
    // Pixels the items are moved down from their resting place (negative: moved up).
    private int scrollingOffset = 0;
    /**
     * The Scroller's y at the previous frame. It is reset to 0 whenever a Scroller run starts from
     * 0, so computeScroll can turn absolute positions into per-frame deltas.
     */
    private int lastScrollY;
    /**
     * One slot per drawn row position. Each slot is handed back to the adapter as convertView so
     * views are reused between draws.
     */
    private View[] itemViews = new View[0];
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Paint linePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(2);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling or settle so a touch catches the wheel. Returning true
                // makes GestureDetector go on to report scrolls and flings for this gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old y minus the new y, so it is negated to move items with the
                // finger: a 10 px drag down gives distanceY −10 and delta +10.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // The fling starts at 0 with practically unbounded y. The wheel's own ends are
                // enforced in doScroll, not by the Scroller.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Counts rows from the middle. Example: height 250 with 5 visible items gives 50
                // px rows; a tap at y 180 gives (180 − 125) / 50 = 1.1, rounded to 1, so the row
                // below comes to the middle.
                int items = Math.round((e.getY() - getHeight() / 2f) / getItemHeight());
                if (items == 0) {
                    // A tap on the middle row is left unconsumed, so onTouchEvent's release branch
                    // can settle any partial offset.
                    return false;
                }
                // Subtracting scrollingOffset also cancels the current partial offset, so the
                // scroll ends exactly on the row. Example: items 1 and offset 0 scroll by −50, and
                // doScroll then advances one item.
                startScroll(-items * getItemHeight() - scrollingOffset);
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // A partial offset has no meaning against a new item list, so it is cleared.
        scrollingOffset = 0;
        int count = getItemsCount();
        // A shorter list pulls the index to its last item and notifies listeners. Example: index 7
        // with 3 new items becomes 2. An empty list leaves the index as it is.
        if (count > 0 && currentItem >= count) {
            changeCurrentItem(Math.max(0, count - 1));
        }
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the items is wrapped on a cyclic wheel and ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps into range. With count 5, −1 becomes (−1 + 5) % 5 = 4, and 7 becomes 2.
            index = (index % count + count) % count;
        }
        // Stops any Scroller run, so its remaining frames cannot move the wheel off the index just
        // set.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        // Setting the same index again notifies nobody.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int getItemHeight() {
        // Before layout the height is 0. The floor of 1 keeps the divisions in doScroll and the
        // tap handler from dividing by zero.
        return Math.max(1, getHeight() / visibleItems);
    }

    // Moves the items by delta pixels; the nearest item to the middle becomes the current one.
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int height = getItemHeight();
        scrollingOffset += delta;
        // Rounds the offset to the nearest whole row, with halves rounding away from zero. With
        // height 50: offset 30 gives 55 / 50 = 1, offset 20 gives 45 / 50 = 0, and offset −30
        // gives −55 / 50 = −1.
        int steps = (scrollingOffset + (scrollingOffset > 0 ? height / 2 : -height / 2)) / height;
        // A positive offset means the items moved down, which brings earlier items to the middle,
        // so the index goes down.
        int index = currentItem - steps;
        if (isCyclic) {
            index = (index % count + count) % count;
        } else if (index < 0) {
            // At the start of the list, only the steps that reach item 0 are taken. The rest of
            // the offset is dropped just below.
            steps = currentItem;
            index = 0;
        } else if (index >= count) {
            // At the end of the list: with count 5, current 3 and a raw index of 6, steps becomes
            // 3 − 5 + 1 = −1 and the index becomes 4.
            steps = currentItem - count + 1;
            index = count - 1;
        }
        scrollingOffset -= steps * height;
        // A non-cyclic wheel cannot be pulled past its first or last item, so any offset beyond
        // the end is cleared.
        if (!isCyclic && (index == 0 && scrollingOffset > 0 || index == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
        }
        changeCurrentItem(index);
        invalidate();
    }

    private void startScroll(int distance) {
        lastScrollY = 0;
        // A 300 ms scroll from 0 that computeScroll turns into doScroll deltas.
        scroller.startScroll(0, 0, 0, distance, 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the Scroller still has frames to give.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            // A fling that stops between rows is followed by a settling scroll. Example: offset 18
            // starts a scroll of −18.
            if (scroller.isFinished() && scrollingOffset != 0) {
                startScroll(-scrollingOffset);
            }
            // computeScroll runs during drawing, so invalidating keeps the frames coming until the
            // Scroller finishes.
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops a scrolling parent from taking over the vertical drag once the wheel is
            // touched.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        int action = event.getActionMasked();
        // On release or cancel, if GestureDetector did not consume the event as a fling or tap and
        // no Scroller is running, any partial offset is snapped back to the nearest row.
        if (!gestureDetector.onTouchEvent(event) && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished() && scrollingOffset != 0) {
            startScroll(-scrollingOffset);
        }
        // Returning true every time keeps the whole gesture coming to this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemWidth = 0, itemHeight = 0;
        if (getItemsCount() > 0) {
            // The first item, measured without limits, sets the wanted size. Example: a 40 px item
            // with 5 visible rows asks for 200 px. A new view is built on each measure because
            // convertView is null.
            View item = viewAdapter.getItem(0, null, null);
            item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            itemWidth = item.getMeasuredWidth();
            itemHeight = item.getMeasuredHeight();
        }
        // The first item's width is used only when the parent sets no limit; otherwise the spec
        // size is taken whatever its mode.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? itemWidth : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int height = getItemHeight();
        // The top of the middle row. Example: height 250 with 50 px rows gives 100.
        int top = (getHeight() - height) / 2;
        // Draws one extra row above and below the visible ones, so rows scrolling in by part of a
        // row are drawn. With 5 visible rows, half is 3 and there are 7 slots.
        int half = visibleItems / 2 + 1;
        // The array is reallocated only when visibleItems has changed.
        if (itemViews.length != half * 2 + 1) {
            itemViews = new View[half * 2 + 1];
        }
        // With no items, nothing is drawn except the divider lines.
        for (int i = -half; i <= half && count > 0; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            View item = itemViews[i + half] = viewAdapter.getItem(index, itemViews[i + half], null);
            // Item views are never added as children, because this is a plain View, so each one is
            // measured and laid out to exactly one row here before drawing.
            item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            item.layout(0, 0, getWidth(), height);
            canvas.save();
            // Row i is drawn at top + i × height + scrollingOffset.
            canvas.translate(0, top + i * height + scrollingOffset);
            item.draw(canvas);
            canvas.restore();
        }
        // The two lines mark the top and bottom of the middle row.
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + height, getWidth(), top + height, linePaint);
    }
}
