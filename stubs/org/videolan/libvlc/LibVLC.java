/*
 * Stand-in for VLC's native player (a renderer, not rebuilt here). It renders nothing: it keeps
 * the media, the play/pause/stop state, time and rate (the length stays unknown, as nothing is
 * decoded), and sends play, pause and stop events through EventHandler.
 */
package org.videolan.libvlc;

import android.content.Context;
import android.view.Surface;

public class LibVLC {
	private static LibVLC instance;

	private final MediaList mediaList = new MediaList();
	private String mrl;
	private boolean playing;
	private long time;
	private float rate = 1;

	public static synchronized LibVLC getInstance() {
		if (instance == null) {
			instance = new LibVLC();
		}
		return instance;
	}

	/** Starts the player afresh: nothing plays and nothing is opened. */
	public static void restart(Context context) {
		// This only stops and forgets the media. VLC's restart destroys and rebuilds its native
		// instance.
		getInstance().stop();
		getInstance().mrl = null;
	}

	/** A path without a scheme becomes a file:// address. */
	public static String PathToURI(String path) {
		// Nothing is percent-encoded here, unlike VLC's native conversion.
		return path.contains("://") ? path : "file://" + path;
	}

	/* Output settings: nothing renders here, so they have no effect. */
	public void setHardwareAcceleration(int hardwareAcceleration) {
	}

	public void setSubtitlesEncoding(String subtitlesEncoding) {
	}

	public void setAout(int aout) {
	}

	public void setTimeStretching(boolean timeStretching) {
	}

	public void setChroma(String chroma) {
	}

	public void setVerboseMode(boolean verboseMode) {
	}

	public MediaList getMediaList() {
		return mediaList;
	}

	public void playIndex(int index) {
		playMRL(mediaList.getMedia(index).getMrl());
	}

	public void playMRL(String mrl) {
		this.mrl = mrl;
		time = 0;
		play();
	}

	public String getMRL() {
		return mrl;
	}

	public void play() {
		playing = true;
		EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
	}

	public void pause() {
		playing = false;
		EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused);
	}

	public void stop() {
		playing = false;
		time = 0;
		EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped);
	}

	public boolean isPlaying() {
		return playing;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/** -1: unknown, as nothing is decoded. */
	public long getLength() {
		return -1;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	/* Nothing renders here, so the surface is not drawn on. */
	public void attachSurface(Surface surface, IVideoPlayer videoPlayer) {
	}

	public void detachSurface() {
	}

	public void closeAout() {
	}
}
