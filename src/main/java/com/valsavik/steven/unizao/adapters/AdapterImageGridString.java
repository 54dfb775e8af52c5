/*
 * Shows the same grid of square image cells, but every string is treated as a URL handed to Glide,
 * with a default drawable shown until the image loads. setData and setItemSize refresh the grid,
 * and getView reapplies the cell size on each bind.
 */
package com.valsavik.steven.unizao.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterImageGridString extends BaseAdapter {
    private List<String> listImageUrl = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    private int itemSize;
    private AbsListView.LayoutParams mItemLayoutParams;

    public AdapterImageGridString(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * A non-empty list is kept by reference, not copied. Null or empty clears the list currently
     * held.
     */
    public void setData(List<String> listImageUrl) {
        if (listImageUrl != null && listImageUrl.size() > 0) {
            this.listImageUrl = listImageUrl;
        } else {
            this.listImageUrl.clear();
        }
        this.notifyDataSetChanged();
    }


    /**
     * Cells are square and sized from the column width, so 300 gives 300 by 300. Repeating the
     * current width skips the refresh.
     */
    public void setItemSize(int columnWidth) {
        if (itemSize == columnWidth) {
            return;
        }
        itemSize = columnWidth;
        mItemLayoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listImageUrl.size();
    }

    @Override
    public String getItem(int position) {
        return listImageUrl.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String url = listImageUrl.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_item_image, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_view_item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each bind loads into the holder's ImageView, recycled views included, so Glide replaces
        // any earlier request on that view.
        Glide.with(context).load(url)
                .placeholder(R.drawable.list_default)
                .into(holder.imageView);

        // This is needed on each bind because inflating with a null parent leaves no grid params,
        // and setItemSize may have changed the size.
        convertView.setLayoutParams(mItemLayoutParams);

        return convertView;
    }


    class ViewHolder {
        public ImageView imageView;
    }
}
