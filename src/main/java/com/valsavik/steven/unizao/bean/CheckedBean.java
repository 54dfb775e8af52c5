/*
 * Mutable holder for a single checked flag, which stays false when the no-argument constructor is
 * used.
 */
package com.valsavik.steven.unizao.bean;

public class CheckedBean {
    private boolean mIsChecked;

    public CheckedBean() {
    }

    public CheckedBean(boolean isChecked) {
        mIsChecked = isChecked;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }
}
