package com.valsavik.steven.unizao.utils;

/**
 * Two mutable static path strings that start empty until assigned.
 */
public class UtilStatic {
	/**
	 * 程序所在路径
	 */
	public static String applicationDir = "";
	/**
	 * 程序所在SD卡路径
	 */
	public static String applicationSDDir = "";
}
