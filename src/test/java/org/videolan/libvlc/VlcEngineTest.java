/*
 * Checks on a Robolectric portrait screen that a video size reported to VlcEngine's IVideoPlayer
 * is scaled to fit the screen, keeping its aspect ratio, and reaches the activity through setSize.
 */
package org.videolan.libvlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VlcEngineTest {
	/**
	 * Keeps the last size it was given; both fields start at 0.
	 */
	public static class Screen extends Activity implements VideoInterface {
		int width, height;

		@Override
		public void setSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	@Test
	public void theReportedVideoSizeIsFittedIntoTheScreen() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		View decor = screen.getWindow().getDecorView();
		int w = decor.getWidth(), h = decor.getHeight();
		assertTrue("a portrait screen", 0 < w && w < h);
		VlcEngine engine = new VlcEngine(screen);
		VlcEngine.createPlayer("file:///sdcard/clip.mp4", new SurfaceView(screen).getHolder(), false, null);
		try {
			// A 1x1 report never reaches setSize, so the width stays at its starting 0.
			engine.mIVideoPlayer.setSurfaceSize(1, 1, 1, 1, 1, 1);
			// Runs the queued main-looper messages, because the asserts expect the size to have
			// arrived by then.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, screen.width);

			engine.mIVideoPlayer.setSurfaceSize(1280, 720, 1280, 720, 1, 1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(w, screen.width);
			// A wide video fills the width. On a screen 320 wide, for example, the height is
			// (int)(320 / 1.777…) = 180.
			assertEquals((int) (w / (1280f / 720f)), screen.height);

			engine.mIVideoPlayer.setSurfaceSize(w, h * 2, w, h * 2, 1, 1);
			shadowOf(Looper.getMainLooper()).idle();
			// This video is taller than the screen relative to its width, so height limits it:
			// width = h·w/(2h), which is half the screen's width.
			assertEquals((int) (h * (w / (h * 2f))), screen.width);
			assertEquals(h, screen.height);
		} finally {
			VlcEngine.releasePlayer();
		}
	}
}
