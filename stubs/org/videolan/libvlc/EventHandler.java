/*
 * Stand-in for VLC's native player (a renderer, not rebuilt here): hands the player's play, pause
 * and stop events to the handlers added to it, each as a message whose what is the event.
 */
package org.videolan.libvlc;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {
	public static final int MediaPlayerPlaying = 0x104;
	public static final int MediaPlayerPaused = 0x105;
	public static final int MediaPlayerStopped = 0x106;

	private static final EventHandler instance = new EventHandler();
	private final List<Handler> handlers = new ArrayList<Handler>();

	public static EventHandler getInstance() {
		return instance;
	}

	public synchronized void addHandler(Handler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public synchronized void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	synchronized void callback(int event) {
		for (Handler h : handlers) {
			h.sendEmptyMessage(event);
		}
	}
}
