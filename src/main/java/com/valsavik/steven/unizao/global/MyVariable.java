package com.valsavik.steven.unizao.global;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsavik.steven.unizao.bean.UserBean;

public class MyVariable {
	public static UserBean sUserBean = null;
	public static Bitmap sUserBitmap = null;

	/**
	 * max memory
	 */
	public static long sMaxMemory = 0;
	/**
	 * network global RequestQueue
	 */
	public static RequestQueue sRequestQueue = null;
	/**
	 * image loader
	 */
	public static ImageLoader sImageLoader = null;

	/**
	 * SD root path
	 */
	public static String sSDCardPath = "";
	/**
	 * image path
	 */
	public static String sImagePath = "";

	/**
	 * audio path
	 */
	public static String sMusicPath = "";

	/**
	 * video path
	 */
	public static String sVideoPath = "";

	/**
	 * file path
	 */
	public static String sFilePath = "";

	/**
	 * cache path
	 */
	public static String sCachePath = "";

	/**
	 * database file path
	 */
	public static String sDBPath = "";

}
