/*
 * Builds its whole view tree in code in the constructor and attaches it to the activity only while
 * showing. A dimmed full-size root holds a bottom-aligned white column: a bar with cancel, title
 * and submit, then two wheels of equal width. setPicker fills the wheels and the setters adjust
 * them. show and dismiss add and remove the root, so isShowing just checks whether the root has a
 * parent. The context must be an Activity, because its window's content frame is looked up once at
 * construction.
 */
package com.valsavik.steven.unizao.widget.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.steven.unizao.widget.pickerview.utils.PickerViewAnimateUtil;
import com.valsavik.steven.unizao.widget.wheel.OnWheelChangedListener;
import com.valsavik.steven.unizao.widget.wheel.WheelView;
import com.valsavik.steven.unizao.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;

/**
 * 条件选择器: one wheel, or two where the second shows the list of the first one's current item,
 * in a panel that slides up over the bottom of the activity. 确定 passes the current indexes to
 * the listener and closes, 取消 only closes.
 */
public class OptionsPickerView<T> {
    private final Context context;
    private final ViewGroup decorView;
    private final FrameLayout rootView;
    private final LinearLayout contentContainer;
    private final TextView tvTitle;
    private final WheelView wvOption1;
    private final WheelView wvOption2;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        this.context = context;
        // android.R.id.content is the frame that holds the activity's layout, so adding rootView
        // to it lays the picker over that layout without a separate window.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        rootView = new FrameLayout(context);
        // 0x60000000 is black with alpha 0x60. setClickable makes the dim area consume taps, so
        // the views below cannot be touched; a tap on the dim area does nothing, because it has no
        // listener.
        rootView.setBackgroundColor(0x60000000);
        rootView.setClickable(true);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        // WRAP_CONTENT height with Gravity.BOTTOM keeps the panel only as tall as its bar and
        // wheels and pins it to the bottom.
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(0xFFF5F5F5);
        TextView btnCancel = newBarText("取消", 0xFF057DFF);
        tvTitle = newBarText("", Color.BLACK);
        TextView btnSubmit = newBarText("确定", 0xFF057DFF);
        topBar.addView(btnCancel);
        // Zero width with weight 1 gives the title all the space between the two buttons.
        topBar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        topBar.addView(btnSubmit);
        contentContainer.addView(topBar);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third index is always 0 because there is no third wheel. With the one-list
                // setPicker, the hidden second wheel's index is still passed.
                optionsSelectListener.onOptionsSelect(wvOption1.getCurrentItem(), wvOption2.getCurrentItem(), 0);
                dismiss();
            }
        });

        LinearLayout wheels = new LinearLayout(context);
        wvOption1 = new WheelView(context, null);
        wvOption2 = new WheelView(context, null);
        // Zero width with weight 1 on both wheels splits the row evenly. A GONE second wheel takes
        // no space, so the first wheel gets all of it.
        wheels.addView(wvOption1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(wvOption2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        contentContainer.addView(wheels);
    }

    private TextView newBarText(String text, int color) {
        TextView textView = new TextView(context);
        // 14 dp converted to pixels, e.g. 28 px at density 2. setTextSize(17) sets the size in sp.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(17);
        textView.setTextColor(color);
        textView.setText(text);
        return textView;
    }

    public void setPicker(ArrayList<T> optionsItems) {
        setPicker(optionsItems, null, false);
    }

    /**
     * With linkage, choosing another item on the first wheel loads its list into the second wheel,
     * which keeps its index where the new list is long enough and goes to the last item otherwise.
     */
    public void setPicker(ArrayList<T> options1Items, final ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        wvOption1.setViewAdapter(new ArrayWheelAdapter<>(context, options1Items));
        if (options2Items == null) {
            wvOption2.setVisibility(View.GONE);
            return;
        }
        // The second wheel starts on options2Items.get(0), the list for the first wheel's item 0.
        // The outer list must therefore be non-empty, with one inner list per first-wheel item.
        wvOption2.setViewAdapter(new ArrayWheelAdapter<>(context, options2Items.get(0)));
        if (linkage) {
            // Each call with linkage adds one more listener to wvOption1. Listeners from earlier
            // calls stay registered.
            wvOption1.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    ArrayList<T> items = options2Items.get(newValue);
                    wvOption2.setViewAdapter(new ArrayWheelAdapter<>(context, items));
                    // setViewAdapter has already lowered the index if it was too high.
                    // setCurrentItem also clears a partial scroll. Example: at index 4, a new list
                    // of 3 items gives min(4, 2) = 2.
                    wvOption2.setCurrentItem(Math.min(wvOption2.getCurrentItem(), items.size() - 1));
                }
            });
        }
    }

    /**
     * Only the text changes; the title fills the space between the buttons, as set in the
     * constructor.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setCyclic(boolean cyclic) {
        // Cyclic wheels wrap both scrolling and setCurrentItem, which WheelView handles.
        wvOption1.setCyclic(cyclic);
        wvOption2.setCyclic(cyclic);
    }

    /**
     * There are at most two wheels, so cyclic3 has nothing to act on.
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wvOption1.setCyclic(cyclic1);
        wvOption2.setCyclic(cyclic2);
    }

    public void setSelectOptions(int option1) {
        // On a non-cyclic wheel, an index outside the list is ignored. A real change fires the
        // changing listeners, so with linkage the second wheel reloads.
        wvOption1.setCurrentItem(option1);
    }

    public void setSelectOptions(int option1, int option2) {
        // The first wheel is set first so that, with linkage, option2 indexes the list just loaded
        // for option1.
        wvOption1.setCurrentItem(option1);
        wvOption2.setCurrentItem(option2);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    public void show() {
        // Without this guard a second addView would throw, because rootView would already have a
        // parent.
        if (isShowing()) {
            return;
        }
        decorView.addView(rootView);
        // Only the panel is animated, so the dim backdrop appears at once.
        contentContainer.startAnimation(AnimationUtils.loadAnimation(context,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    /**
     * The panel leaves at once (isShowing() is false) and is drawn sliding out until its animation ends.
     */
    public void dismiss() {
        // The whole root, backdrop included, runs the exit animation that getAnimationResource
        // gives for Gravity.BOTTOM and false.
        rootView.startAnimation(AnimationUtils.loadAnimation(context,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false)));
        decorView.removeView(rootView);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
