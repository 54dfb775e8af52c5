/*
 * Signs request parameters for the server API. getSigAndParam adds a seconds timestamp, joins
 * every entry as sorted key=value pairs, appends a fixed suffix and stores the MD5 of that string
 * under "sig". The static loader and queue fields are shared holders that get no setup here.
 */
package com.valsavik.steven.unizao.service;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsavik.steven.unizao.utils.UtilMD5;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class ServiceApi {

	public static final String url = "http://shop.example/index.php?g=App&m=IOSv4&a=";
	public static final String urltmp = "http://shop.example/index.php?g=App&m=IOSv3&a=";
	public static ImageLoader imageLoader;
	public static ImageLoader imageLoader2;
	public static RequestQueue queue;

	public static Map<String, String> getSigAndParam(Map<String, String> map) {
		// Keeps the first 10 digits of the millisecond clock, which is whole seconds while that
		// value has 13 digits.
		String timestamp = Long.toString(System.currentTimeMillis()).substring(
				0, 10);
		map.put("timestamp", timestamp);

		String[] deliver = new String[map.size()];
		int i = 0;

		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {

			Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
			deliver[i] = entry.toString();
			i++;
		}
		Arrays.sort(deliver);

		String tmp = "";

		for (int j = 0; j < deliver.length; j++) {
			String s = deliver[j];
			if (tmp.equals("")) {
				tmp += s;
			} else {
				tmp += "&" + s;
			}
			if (j == deliver.length - 1) {
				tmp += "&YOUR_SIGN_SALT";
			}
		}

		map.put("sig", UtilMD5.getMD5Str(tmp));

		return map;

	}

}
