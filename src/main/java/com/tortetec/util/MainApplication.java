/*
 * The flag starts false each time the process starts and is held only in memory, inside the
 * application object that lives as long as the process.
 */
package com.tortetec.util;

import android.app.Application;

/**
 * The application object. It holds whether the start screen found the phone on the camera's
 * Wi-Fi, so other screens can read the result of that check.
 */
public class MainApplication extends Application {
	private boolean isdeviceconnect = false;

	public boolean getIsdeviceconnect() {
		return isdeviceconnect;
	}

	public void setIsdeviceconnect(boolean isdeviceconnect) {
		this.isdeviceconnect = isdeviceconnect;
	}
}
