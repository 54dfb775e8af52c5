package com.valsavik.steven.unizao.application;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.global.MyVariable;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.ActivityUtil;

/**
 * The app: sets up the request queue, the image loader and the app's version code.
 */
public class ApplicationCustomer extends Application {

	private static ApplicationCustomer instance;
	public static int sVersionCode;

	public static ApplicationCustomer getInstance() {
		return instance;
	}

	/** The URL with the backend of the setting in place of the scheme and host of an …/index.php?… URL. */
	public static String toBackend(String url) {
		int i = url.indexOf("/index.php?");
		return i < 0 ? url : instance.getString(R.string.backend_url) + url.substring(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(ActivityUtil.getInstance());
		try {
			sVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ApplicationCustomer", e.toString());
		}
		// every request goes to the backend of the setting, whatever host its URL names
		ServiceApi.queue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
			@Override
			public String rewriteUrl(String originalUrl) {
				return toBackend(originalUrl);
			}
		}));
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		ServiceApi.imageLoader = new ImageLoader(ServiceApi.queue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
		ServiceApi.imageLoader2 = ServiceApi.imageLoader;
		MyVariable.sRequestQueue = ServiceApi.queue;
		MyVariable.sImageLoader = ServiceApi.imageLoader;
		MyVariable.sMaxMemory = Runtime.getRuntime().maxMemory();
	}
}
