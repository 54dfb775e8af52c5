/*
 * Builds one centred TextView row per string, reusing a recycled row when the list passes one in,
 * and sets the text on every call.
 */
package com.valsavik.steven.unizao.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One centred text row per string, for the choice lists of the pop-up windows.
 */
public class AdapterString extends BaseAdapter {
    private Context context;
    private List<String> list;

    public AdapterString(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any convertView here is a TextView this adapter created, so the cast holds. Styling runs
        // only for new rows; the text is set every time.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // Converts 12 dp to pixels: at density 2.0 this gives 24 px of padding on each side.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            // A plain setTextSize value is in scaled pixels, so the text follows the user's
            // font-size setting.
            textView.setTextSize(16);
            textView.setTextColor(0xFF333333);
        }
        textView.setText(list.get(position));
        return textView;
    }
}
