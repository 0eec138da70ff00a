/*
 * Wraps one process-wide LibVLC player held in static fields. createPlayer configures the library,
 * registers mHandler for player events and queues one media URI for playback on the given
 * SurfaceHolder, and releasePlayer undoes that. When the player reports a new video size through
 * mIVideoPlayer, the size is posted to mHandler, and setSize fits it to the window. A VlcEngine
 * must be constructed first, because createPlayer and setSize use the Context it stores.
 */
package org.videolan.libvlc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.tortetec.nvtkit.CameraClient;

public class VlcEngine {
	/**
	 * Copied into the media list only inside createPlayer, so a new value takes effect on the next
	 * createPlayer call.
	 */
	private static int network_cache = 300;
	private static int mVideoWidth;
	private static int mVideoHeight;
	private static SurfaceHolder holder;
	private static String media;
	private static LibVLC libvlc;
	private static Context mContext;
	public static final String TAG = "VideoEngine";
	/**
	 * Becomes true only in audio-only mode, in createPlayer or getAlive, and is cleared by
	 * releasePlayer.
	 */
	public static boolean isPlay = false;
	Surface mSurface;
	static Handler videoHandler;
	/**
	 * Each size report becomes a message with what -1, arg1 set to the width and arg2 set to the
	 * height.
	 */
	public IVideoPlayer mIVideoPlayer = new IVideoPlayer() {

		public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
			Log.e(TAG, "width: "+width+" height: "+height+" visible_width: "+visible_width+" visible_height: "+visible_height);
			Log.e(TAG, "sar_num: "+sar_num+" sar_den: "+sar_den);
			// Forward the new video size to the handler
			Message.obtain(mHandler, -1, width, height).sendToTarget();
		}
	};
	static Handler mHandler = new MyHandler();
	/**
	 * setSize casts this Context to Activity and to VideoInterface, so it must be both.
	 */
	public VlcEngine(Context context) {
		mContext = context;
	}
	public static void createPlayer(String media,
			SurfaceHolder surfaceHolder, boolean onlyAudio, Handler handler) {
		isPlay = false;
		videoHandler = handler;
		if (onlyAudio) {
			CameraClient.initLocalFolder();
			isPlay = true;
		}

		holder = surfaceHolder;
		VlcEngine.media = media;
		try {
			libvlc = LibVLC.getInstance();
			libvlc.setHardwareAcceleration(0);
			libvlc.setSubtitlesEncoding("");
			libvlc.setAout(2);
			libvlc.setTimeStretching(true);
			libvlc.setChroma("RV32");
			libvlc.setVerboseMode(true);
			LibVLC.restart(mContext);
			EventHandler.getInstance().addHandler(mHandler);
			holder.setFormat(PixelFormat.RGBX_8888);
			holder.setKeepScreenOn(true);

			MediaList list = libvlc.getMediaList();
			// The list is cleared first so that index 0, which playIndex uses below, is always
			// this media.
			list.clear();
			list.add(new Media(libvlc, LibVLC.PathToURI(VlcEngine.media)),
					false);
			list.setNetwork_cache(network_cache);
			libvlc.playIndex(0);

		} catch (Exception e) {
			Toast.makeText(mContext, "Error creating player!",Toast.LENGTH_LONG).show();
		}

	}
	public static void getAlive(boolean onlyAudio){
		try {
			Thread.sleep(60);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		isPlay = false;
		if (onlyAudio) {
			CameraClient.initLocalFolder();
			isPlay = true;
		}

	}
	public static int getNetwork_cache() {
		return network_cache;
	}

	public static boolean isPlay() {
		return isPlay;
	}
	public static void releasePlayer() {
		isPlay = false;
		// Returns early when there is no player, so a second call does nothing.
		if (libvlc == null)
			return;
		EventHandler.getInstance()
				.removeHandler(mHandler);
		libvlc.stop();
		libvlc.detachSurface();
		holder = null;
		libvlc.closeAout();
		libvlc = null;

		mVideoWidth = 0;
		mVideoHeight = 0;
	}
	/**
	 * Requires a live player, because libvlc is null before createPlayer and after releasePlayer.
	 */
	public static void restartPlayer() {
		libvlc.stop();
		libvlc.play();
	}
	public static void setNetwork_cache(int network_cache) {
		VlcEngine.network_cache = network_cache;
	}
	protected static void setSize(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		// Stops for unknown sizes such as 0x0 or 1x1, which also keeps the aspect-ratio division
		// below from dividing by zero.
		if (mVideoWidth * mVideoHeight <= 1)
			return;

		int w = ((Activity) mContext).getWindow().getDecorView().getWidth();
		int h = ((Activity) mContext).getWindow().getDecorView().getHeight();
		Log.e(TAG, "w = " + w +" , h = "+h);

		boolean isPortrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// Swap so the dimensions match the current orientation
		if (w > h && isPortrait || w < h && !isPortrait) {
			int i = w;
			w = h;
			h = i;
		}

		float videoAR = (float) mVideoWidth / (float) mVideoHeight;
		float screenAR = (float) w / (float) h;

		// For example, 1280x720 video has a ratio of about 1.78 and a 1080x1920 screen about 0.56,
		// so the width stays 1080 and the height becomes 607.
		if (screenAR < videoAR)
			h = (int) (w / videoAR);
		else
			w = (int) (h * videoAR);

		Log.e(TAG + " new w h ", "w = " + w +" , h = "+h);
		
		// The surface buffer keeps the native video size, while the view is given the fitted w and
		// h.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		((VideoInterface) mContext).setSize(w, h);
	}
	public void attachSurface(Surface surface, VideoInterface vi) {
		libvlc.attachSurface(surface, mIVideoPlayer);
	}
	public LibVLC getVLC() {
		return libvlc;
	}
	public LibVLC getVlc() {
		return libvlc;
	}
	protected void setIsPlay(boolean isPlay) {
		VlcEngine.isPlay = isPlay;
	}
}
