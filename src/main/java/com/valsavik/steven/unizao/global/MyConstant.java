package com.valsavik.steven.unizao.global;

public class MyConstant {
	public static final String SHARED_PATH = "share";
	public static final String USER_COOKIE = "user";

	/**
	 * SD card folder
	 */
	public static final String SDCARD_DIR = "unizao_seller";

	/**
	 * image folder
	 */
	public static final String IMAGE_DIR = "image";

	/**
	 * audio folder
	 */
	public static final String MUSIC_DIR = "music";

	/**
	 * video folder
	 */
	public static final String VIDEO_DIR = "video";

	/**
	 * file folder
	 */
	public static final String FILE_DIR = "file";

	/**
	 * cache folder
	 */
	public static final String CACHE_DIR = "cache";

	/**
	 * database file folder
	 */
	public static final String DB_DIR = "db";


}
