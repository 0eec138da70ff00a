/*
 * Builds NVTKitModel on creation and registers for surface callbacks. Live play starts once the
 * surface exists, and size updates arrive through VideoInterface. On destroy it stops the video
 * first and then releases the model.
 */
package com.tortetec.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.rjfksecond.sz.R;
import com.tortetec.nvtkit.NVTKitModel;

import org.videolan.libvlc.VideoInterface;

/**
 * The camera's live view, played on a SurfaceView once its surface exists.
 */
public class VideoActivity extends Activity implements VideoInterface, SurfaceHolder.Callback {
	private SurfaceView surfaceView;
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		new NVTKitModel(this);
		surfaceView = (SurfaceView) findViewById(R.id.surface);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Play needs a live surface, so it starts here rather than in onCreate. The main-looper
		// handler is passed on for the player's messages.
		NVTKitModel.videoPlayForLiveView(this, this, handler, holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** Gives the view the size that fits the video into the screen. */
	@Override
	public void setSize(int width, int height) {
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		// Setting the params again is what makes the view lay out at the new size; changing the
		// fields alone does not.
		surfaceView.setLayoutParams(lp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NVTKitModel.videoStop();
		NVTKitModel.releaseNVTKitModel();
	}
}
