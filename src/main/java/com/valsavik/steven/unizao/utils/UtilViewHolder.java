package com.valsavik.steven.unizao.utils;

import android.view.View;

import com.valsavik.steven.unizao.adapters.abs.BaseHolder;

/**
 * The row of an item view of UtilCommonAdapter: its cached BaseHolder and the position it was last bound to.
 */
public class UtilViewHolder {
	private BaseHolder mHolder;
	private int mPosition;

	public UtilViewHolder(BaseHolder holder, int position) {
		mHolder = holder;
		mPosition = position;
	}

	public <T extends View> T getView(int viewId) {
		return mHolder.getChildView(viewId);
	}

	public View getConvertView() {
		return mHolder.getItemView();
	}

	public int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	public UtilViewHolder setText(int viewId, String text) {
		mHolder.setText(viewId, text);
		return this;
	}

	public UtilViewHolder setClick(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}
}
