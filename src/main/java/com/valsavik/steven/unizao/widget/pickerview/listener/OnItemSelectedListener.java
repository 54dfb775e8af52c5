package com.valsavik.steven.unizao.widget.pickerview.listener;

/**
 * Listener that is called when wheel scrolled
 */
public interface OnItemSelectedListener {
    /**
     * 项切换
     */
    void onItemSelected(int index);
}
