/*
 * Reports whether the device has a permanent hardware menu key, and answers false when the context
 * is null.
 */
package com.priledor.paintshop.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewConfiguration;

public class OSICSCompatibility {

	@SuppressLint("NewApi")
	public boolean hasMenuKey(Context ctx) {
		boolean result = false;
		if (ctx != null) {
			ViewConfiguration vc = ViewConfiguration.get(ctx);
			result = vc.hasPermanentMenuKey();
		}
		return result;
	}
}
