/*
 * Runs a grid like the single-image adapter, but its layout adds an extra icon to each cell, and
 * clicks on that icon go to the MyClickListener given at construction. Every cell but the last
 * shows a bitmap from UtilBitmap, and the last is loaded from its URI. Each bind stamps the icon
 * with its current position so the listener can tell which cell was hit.
 */
package com.valsavik.steven.unizao.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.utils.UtilBitmap;

import java.util.ArrayList;
import java.util.List;

public class AdapterImageGridvip extends BaseAdapter implements View.OnClickListener {
    private List<String> listImageUrl = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private RequestQueue queue;
    private ImageLoader imageLoader;
    private int itemSize;
    private MyClickListener mListener;
    private AbsListView.LayoutParams mItemLayoutParams;

    public AdapterImageGridvip(Context context, MyClickListener listener) {
        this.context = context;
        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mItemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.mListener = listener;
    }

    /**
     * A non-empty list is held by reference. Null or empty clears the held list.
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
     * The width drives both sides, giving square cells. An unchanged width returns early, so no
     * redundant refresh happens.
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
        final String image = listImageUrl.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_item_imagevip, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_view_item_image);
            holder.cha = (ImageView) convertView.findViewById(R.id.iv_cha);
            convertView.setTag(holder);
            // The adapter is attached as the click listener once, when the cell is first built,
            // and recycled cells keep it.
            holder.cha.setOnClickListener(this);
            holder.cha.setTag(position);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Recycled views move to new positions, so the tag is rewritten on every bind. Without
            // this, a click would report the position the view was first built for.
            holder.cha.setTag(position);
        }
        // Only the last position goes through Uri.parse and setImageURI. All the others go through
        // UtilBitmap.
        if (position != listImageUrl.size() - 1) {
            Bitmap bitmap = UtilBitmap.getBitmapAfterScale(image);
            holder.imageView.setImageBitmap(bitmap);
        } else {
            // 添加按钮
            holder.imageView.setImageURI(Uri.parse(image));
        }

        convertView.setLayoutParams(mItemLayoutParams);

        return convertView;
    }


    /**
     * The clicked icon view is forwarded unchanged, so receivers read its Integer tag to get the
     * position.
     */
    @Override
    public void onClick(View v) {
        //这里监听的是自定义接口，不是View的OnClick
        mListener.clickListener(v);
    }

    //自定义监听接口
    public interface MyClickListener {
        void clickListener(View v);
    }

    class ViewHolder {
        public ImageView imageView;
        public ImageView cha;
    }
}
