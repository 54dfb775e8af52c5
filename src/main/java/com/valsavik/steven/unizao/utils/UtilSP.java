/*
 * Stores and reads single values in one private preferences file, choosing the typed setter or
 * getter from the class of the value.
 */
package com.valsavik.steven.unizao.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilSP {
	private static final String FILE_NAME = "unizao";

	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else {
			// Anything other than Integer or Boolean, a Long for example, is saved as its string
			// form.
			editor.putString(key, String.valueOf(object));
		}
		editor.apply();
	}

	/**
	 * defaultObject decides the type that is read back; it must be an Integer, a Boolean, a String
	 * or null, matching how the key was stored.
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		}
		return sp.getString(key, (String) defaultObject);
	}
}
