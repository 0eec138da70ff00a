/*
 * Works like the movie task but plays Util.photo_url, and skips the getAlive call that
 * LiveViewInitTask.run makes after play.
 */
package com.tortetec.nvtkit;

import android.os.Handler;
import android.view.SurfaceHolder;

import com.tortetec.util.Util;

import org.videolan.libvlc.VideoInterface;

/**
 * Creates the player on the camera's photo live-view link and attaches it to the surface.
 */
class PhotoViewInitTask extends LiveViewInitTask {
	PhotoViewInitTask(SurfaceHolder holder, Handler handler, VideoInterface vi) {
		super(holder, handler, vi);
	}

	@Override
	public void run() {
		play(Util.photo_url);
	}
}
