/*
 * Holds the surface, handler and size callback. play creates the player for a URL and attaches the
 * surface through NVTKitModel.mVlcEngine. run plays Util.movie_url, so ModelInitTask must have
 * succeeded first.
 */
package com.tortetec.nvtkit;

import android.os.Handler;
import android.view.SurfaceHolder;

import com.tortetec.util.Util;

import org.videolan.libvlc.VideoInterface;
import org.videolan.libvlc.VlcEngine;

/**
 * Creates the player on the camera's movie live-view link and attaches it to the surface.
 */
class LiveViewInitTask implements Runnable {
	private SurfaceHolder holder;
	private Handler handler;
	private VideoInterface vi;

	LiveViewInitTask(SurfaceHolder holder, Handler handler, VideoInterface vi) {
		this.holder = holder;
		this.handler = handler;
		this.vi = vi;
	}

	@Override
	public void run() {
		play(Util.movie_url);
		// Only this run calls getAlive after play; PhotoViewInitTask leaves it out.
		VlcEngine.getAlive(true);
	}

	void play(String url) {
		VlcEngine.createPlayer(url, holder, false, handler);
		NVTKitModel.mVlcEngine.attachSurface(holder.getSurface(), vi);
	}
}
