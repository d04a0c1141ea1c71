package com.priledor.paintshop.util.ui;

import android.app.ActivityManager;
import android.content.Context;

public class Utils {
	/**
	 * @return the memory the app may use, in megabytes
	 */
	public static int getMemoryClass(Context context) {
		// getMemoryClass reports megabytes; multiply by 1024 * 1024 for a byte budget.
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
}
