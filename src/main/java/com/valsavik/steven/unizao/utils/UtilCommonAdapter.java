/*
 * Adapter base that wraps each CommonAdapter BaseHolder in a UtilViewHolder, so subclasses bind
 * rows through convert(UtilViewHolder, item) alone.
 */
package com.valsavik.steven.unizao.utils;

import android.content.Context;

import com.valsavik.steven.unizao.adapters.abs.BaseHolder;
import com.valsavik.steven.unizao.adapters.abs.CommonAdapter;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class UtilCommonAdapter<T> extends CommonAdapter<T> {
	protected Context mContext;
	// one UtilViewHolder per item view, its position following the view's latest bind
	private final Map<BaseHolder, UtilViewHolder> mHolders = new WeakHashMap<>();

	public UtilCommonAdapter(Context context, List<T> datas, int layoutId) {
		super(datas, layoutId);
		mContext = context;
	}

	public void onDataChange(List<T> datas) {
		// Swaps in the given list and redraws; passing the same list again just redraws.
		mModelList = datas;
		notifyDataSetChanged();
	}

	@Override
	public void convert(BaseHolder holder, int position, T item) {
		// The wrapper is made once per holder and reused, and its position is reset on every bind
		// because recycled views move between rows.
		UtilViewHolder viewHolder = mHolders.get(holder);
		if (viewHolder == null) {
			viewHolder = new UtilViewHolder(holder, position);
			mHolders.put(holder, viewHolder);
		}
		viewHolder.setPosition(position);
		convert(viewHolder, item);
	}

	public abstract void convert(UtilViewHolder holder, T item);
}
