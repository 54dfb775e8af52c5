/*
 * Callback with a single untyped argument, invoked when something is dismissed.
 */
package com.valsavik.steven.unizao.widget.pickerview.listener;

public interface OnDismissListener {

    void onDismiss(Object obj);
}
