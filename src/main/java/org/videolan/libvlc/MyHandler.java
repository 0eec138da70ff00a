/*
 * Bound to the main looper, so setSize and the forwarded handler run on the thread where views may
 * be changed.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes the player's messages on the main thread: what -1 carries a new video size, any other
 * message goes on to the handler given to VlcEngine.createPlayer.
 */
class MyHandler extends Handler {
	MyHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == -1) {
			VlcEngine.setSize(msg.arg1, msg.arg2);
		} else if (VlcEngine.videoHandler != null) {
			// A copy is sent because the looper recycles msg once handleMessage returns.
			VlcEngine.videoHandler.sendMessage(Message.obtain(msg));
		}
	}
}
