/*
 * Feeds a grid of square image cells from a list of strings, drawing each entry but the last as a
 * bitmap from UtilBitmap and the last one through its URI. setData swaps in the list and
 * setItemSize sets the cell size, and both refresh the grid. getView applies the current size to
 * every cell it returns.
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

public class AdapterImageGridSingle extends BaseAdapter {
    private List<String> listImageUrl = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private RequestQueue queue;
    private ImageLoader imageLoader;
    private int itemSize;
    private AbsListView.LayoutParams mItemLayoutParams;
    
    public AdapterImageGridSingle(Context context) {
        this.context = context;
        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mItemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    /**
     * A non-empty list is kept by reference, not copied. Null or empty clears the list currently
     * held, which may be one a caller passed earlier.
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
     * The column width is used for both sides, so 240 gives 240 by 240 cells, and the same width
     * again returns without a refresh. Because itemSize starts at 0, a first call with 0 keeps the
     * MATCH_PARENT params.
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
            convertView = inflater.inflate(R.layout.view_item_image, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_view_item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the final position takes the URI path, so the list's last string must be something
        // setImageURI can open.
        if (position != listImageUrl.size() - 1) {
            Bitmap bitmap = UtilBitmap.getBitmapAfterScale(image);
            holder.imageView.setImageBitmap(bitmap);
        } else {
            // 添加按钮
            holder.imageView.setImageURI(Uri.parse(image));
        }
        
        // This is set on every call because the view was inflated without a parent, and recycled
        // cells must pick up a size changed by setItemSize.
        convertView.setLayoutParams(mItemLayoutParams);
        
        return convertView;
    }
    
    
    class ViewHolder {
        public ImageView imageView;
    }
}
