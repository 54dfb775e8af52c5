/*
 * Writes a debug log line with the method name placed before the message.
 */
package com.valsavik.steven.unizao.utils;

import android.util.Log;

public class UtilLog {
	public static void d(String tag, String method, String msg) {
		Log.d(tag, method + ": " + msg);
	}
}
