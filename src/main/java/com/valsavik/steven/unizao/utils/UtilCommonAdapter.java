package com.valsavik.steven.unizao.utils;

import android.content.Context;

import com.valsavik.steven.unizao.adapters.abs.BaseHolder;
import com.valsavik.steven.unizao.adapters.abs.CommonAdapter;

import java.util.List;

public abstract class UtilCommonAdapter<T> extends CommonAdapter<T> {
	protected Context mContext;

	public UtilCommonAdapter(Context context, List<T> datas, int layoutId) {
		super(datas, layoutId);
		mContext = context;
	}

	public void onDataChange(List<T> datas) {
		mModelList = datas;
		notifyDataSetChanged();
	}

	@Override
	public void convert(BaseHolder holder, int position, T item) {
		convert(new UtilViewHolder(holder, position), item);
	}

	public abstract void convert(UtilViewHolder holder, T item);
}
