/*
 * Writes messages to Android's info log, tagged paintshop unless a tag is given.
 */
package com.common.utils;

import android.util.Log;

public class Logger {

	private static final String TAG = "paintshop";

	public static void log(String message) {
		log(TAG, message);
	}

	public static void log(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}
}
