package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.VideoView;

import com.rjfksecond.sz.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.Util;

import camera.TestCamera;
import camera.WithCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.videolan.libvlc.LibVLC;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends WithCamera {
	@Test
	public void videoActivityPlaysTheLiveViewOnItsSurfaceAndReleasesItOnDestroy() throws Exception {
		// setup runs onCreate, which builds NVTKitModel, so the init state can be checked right
		// away.
		ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class).setup();
		VideoActivity a = controller.get();
		assertEquals(NVTKitModel.INIT_SUCCESS, NVTKitModel.getInitState());
		SurfaceView view = (SurfaceView) a.findViewById(R.id.surface);
		// Robolectric makes no real surface, so each registered callback gets surfaceCreated by
		// hand, and that starts play.
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(view.getHolder());
		}
		assertTrue(TestCamera.await(() -> LibVLC.getInstance().isPlaying()));
		assertEquals("rtsp://" + Util.getDeciceIP() + "/live", LibVLC.getInstance().getMRL());

		a.setSize(320, 180);
		assertEquals(320, view.getLayoutParams().width);
		assertEquals(180, view.getLayoutParams().height);

		// Going through pause and stop reaches onDestroy. After it, nothing is playing and the
		// time query gives -1.
		controller.pause().stop().destroy();
		assertFalse(LibVLC.getInstance().isPlaying());
		assertEquals(-1f, NVTKitModel.videoQryCurtime(), 0);
	}

	@Test
	public void setupSavesANumericBufferAndIgnoresAnEmptyField() {
		SetupActivity a = Robolectric.setupActivity(SetupActivity.class);
		EditText field = (EditText) a.findViewById(R.id.network_cache);
		assertEquals(String.valueOf(NVTKitModel.getNetwork_cache()), field.getText().toString());
		field.setText("850");
		a.findViewById(R.id.save).performClick();
		assertEquals(850, NVTKitModel.getNetwork_cache());
		// An empty field makes parseInt throw, so the stored 850 stays.
		field.setText("");
		a.findViewById(R.id.save).performClick();
		assertEquals(850, NVTKitModel.getNetwork_cache());
	}

	@Test
	public void nativePlayerPlaysTheUrlExtraAndTellsWhetherAUrlOpens() {
		String url = "http://" + Util.getDeciceIP() + TestCamera.VIDEO;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VedioViewTestNative.class).putExtra("url", url);
		VedioViewTestNative a = Robolectric.buildActivity(VedioViewTestNative.class, intent).setup().get();
		ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.video));
		assertEquals(url, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertTrue(VedioViewTestNative.isNetFileAvailable(url));
		assertFalse(VedioViewTestNative.isNetFileAvailable(url + ".missing"));
	}

	@Test
	public void fullScreenFrameClosesWhenTapped() {
		miotoneactivity a = Robolectric.setupActivity(miotoneactivity.class);
		assertFalse(a.isFinishing());
		// A tap on the frame's view finishes the activity.
		a.findViewById(R.id.miotoneservice).performClick();
		assertTrue(a.isFinishing());
	}
}
