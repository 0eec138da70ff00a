/*
 * Stores the Context passed to its constructor in a private field.
 */
package com.tortetec.util;

import android.content.Context;

/**
 * Keeps the context of the screen that made it.
 */
public class PreferencesService {
	private Context context;

	public PreferencesService(Context context) {
		this.context = context;
	}
}
