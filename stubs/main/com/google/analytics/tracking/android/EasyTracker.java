// Stand-in for Google Analytics v2, which no registry serves: it only logs what it is told.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static EasyTracker getTracker() {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "stop " + activity.getClass().getSimpleName());
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(TAG, category + "/" + action + "/" + label + "/" + value);
	}
}
