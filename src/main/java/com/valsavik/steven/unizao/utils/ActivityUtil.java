/*
 * Remembers the most recently resumed activity, which getCurrentActivity returns; only the resumed
 * and destroyed callbacks change anything.
 */
package com.valsavik.steven.unizao.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Knows the activity in front; registered with the Application at start.
 */
public class ActivityUtil implements Application.ActivityLifecycleCallbacks {
	private static final ActivityUtil instance = new ActivityUtil();
	private Activity currentActivity;

	public static ActivityUtil getInstance() {
		return instance;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Only the tracked activity clears the field, so an older activity destroyed after a newer
		// one resumed leaves the newer one in place.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
