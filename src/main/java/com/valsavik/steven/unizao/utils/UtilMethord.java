package com.valsavik.steven.unizao.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.regex.Pattern;

public class UtilMethord {

	public static boolean isMobile(String mobiles) {
		return Pattern.matches("1[3-9]\\d{9}", mobiles);
	}

	/**
	 * Serialises a Serializable object into a Base64 string (stored in UtilSP); null on failure.
	 */
	public static String object2Base64Str(Object object) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			oos.close();
			return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object base64Str2Object(String str) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
			Object object = ois.readObject();
			ois.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getLoacalBitmap(String url) {
		return BitmapFactory.decodeFile(url);
	}

	/**
	 * The picture at path, scaled down to fit width x height, as a Base64 JPEG.
	 */
	public static String path2Base64intauto(String path, int width, int height) {
		return UtilBitmap.bmpToBase64Str(UtilBitmap.getBitmapAfterScale(path, width, height));
	}

	/**
	 * Fits the pictures and tables of an HTML fragment to the width of the WebView.
	 */
	public static String htmlfit2(String html) {
		Document document = Jsoup.parse(html);
		document.select("img").attr("style", "max-width:100%;height:auto");
		document.select("table").attr("width", "100%");
		return document.toString();
	}
}
