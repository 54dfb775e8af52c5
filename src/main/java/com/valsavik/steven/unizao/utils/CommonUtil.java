/*
 * Reports whether the system ConnectivityManager, reached through the Application context, has an
 * active and connected network; no active network gives false.
 */
package com.valsavik.steven.unizao.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valsavik.steven.unizao.application.ApplicationCustomer;

public class CommonUtil {
	public static boolean isNet() {
		ConnectivityManager manager = (ConnectivityManager) ApplicationCustomer.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
