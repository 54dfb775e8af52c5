/*
 * Turns pictures into Base64 JPEG text, decoding large files at a reduced scale first.
 */
package com.valsavik.steven.unizao.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class UtilBitmap {

	public static String bmpToBase64Str(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 JPEG; Base64.DEFAULT breaks the text into lines.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * The picture file decoded at a power-of-two scale that fits 800 x 800.
	 */
	public static Bitmap getBitmapAfterScale(String path) {
		return getBitmapAfterScale(path, 800, 800);
	}

	public static Bitmap getBitmapAfterScale(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first decode only reads the size into options and loads no pixels.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles the sample size until both sides fit: 3000 x 2000 within 800 x 800 goes 1, 2, 4
		// and decodes at 750 x 500.
		while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
