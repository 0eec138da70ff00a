/*
 * Holds only static state. The links stay null until ModelInitTask succeeds, and callers build
 * camera URLs from getDeciceIP.
 */
package com.tortetec.util;

import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

/**
 * The camera's address, the live-view links and the app's local folder.
 */
public class Util {
	/** Live-view links of the camera, filled by ModelInitTask. */
	public static String movie_url;
	public static String photo_url;

	/**
	 * The camera's address: the system property device.ip, else the camera's own 192.168.1.254.
	 */
	public static String getDeciceIP() {
		// The property is read on every call, so setting device.ip redirects all later requests at
		// once, as the tests do.
		return System.getProperty("device.ip", "192.168.1.254");
	}

	/** True when word stands in text as a whole word. */
	public static boolean isContainExactWord(String text, String word) {
		// quote makes any regex signs in word literal. Each \b needs a non-word character or the
		// text's edge on that side, so "NoAutoTest" does not match AutoTest.
		return Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text).find();
	}

	/** The app's local folder under external storage, where the camera's files are copied. */
	public static File getLocalFolder() {
		return new File(Environment.getExternalStorageDirectory(), "DashCam");
	}

	/** Makes the local folder when it is missing. */
	public static void checkLocalFolder() {
		File folder = getLocalFolder();
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}
}
