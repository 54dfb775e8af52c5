/*
 * Shows a short toast through the Application context, so callers need no Context of their own.
 */
package com.valsavik.steven.unizao.utils;

import android.widget.Toast;

import com.valsavik.steven.unizao.application.ApplicationCustomer;

public class ToastUtil {
	public static void showShort(String msg) {
		Toast.makeText(ApplicationCustomer.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}
}
