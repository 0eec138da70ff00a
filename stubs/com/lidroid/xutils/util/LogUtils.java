/*
 * Stand-in for the xUtils library's LogUtils, which no registry serves: only the call the app
 * makes, logging through android.util.Log.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static void e(String msg) {
		// xUtils builds the tag from the calling method; here it is fixed.
		Log.e("LogUtils", msg);
	}
}
