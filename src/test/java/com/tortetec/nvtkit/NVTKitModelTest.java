/*
 * Runs NVTKitModel's static calls under Robolectric against the camera that WithCamera provides,
 * and checks that each reply comes back as the strings, maps and lists the calls return. Most
 * tests set something and then query it, so they hold only because the camera keeps what
 * set-commands send. Camera notices and player events reach the test through Handlers that put
 * each message into a list. The player tests drive the LibVLC class through NVTKitModel and read
 * its state back.
 */
package com.tortetec.nvtkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.tortetec.util.FileItem;
import com.tortetec.util.Util;

import camera.TestCamera;
import camera.WithCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.VlcEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDK's public calls, through CameraClient, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NVTKitModelTest extends WithCamera {
	private static String fileUrl(String fpath) {
		return "http://" + Util.getDeciceIP() + fpath;
	}

	private static Handler collect(List<Object> into) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A what of 1 keeps obj, so a notice's text such as "2" can be matched. Player
				// events come as empty messages and are kept as boxed Integer codes, which is why
				// containsAll with the int constants finds them.
				into.add(msg.what == 1 ? msg.obj : msg.what);
			}
		};
	}

	@Test
	public void initAsksTheCameraForItsLiveViewLinks() {
		new NVTKitModel(RuntimeEnvironment.getApplication());
		assertEquals(NVTKitModel.INIT_SUCCESS, NVTKitModel.getInitState());
		// The camera builds this link from its own address, so it equals Util's device IP only
		// when the two agree.
		assertEquals("rtsp://" + Util.getDeciceIP() + "/live", Util.movie_url);
		assertEquals(Util.movie_url, NVTKitModel.get_liveView_FMT().get("MovieLiveViewLink"));
		assertEquals(Util.photo_url, NVTKitModel.get_liveView_FMT().get("PhotoLiveViewLink"));
	}

	@Test
	public void captureSwitchesModeRecordsAndTakesPhotos() {
		assertEquals("success", NVTKitModel.changeMode(NVTKitModel.MODE_MOVIE));
		// The mode query returns the value that changeMode sent, so this also ties MODE_MOVIE to
		// "1".
		assertEquals("1", NVTKitModel.qryMode());
		assertEquals("success", NVTKitModel.recordStart());
		assertTrue(NVTKitModel.qryStatus().contains("<Value>1</Value>"));
		// Recording time is whole seconds since the start, so right after starting it can be "0",
		// which still matches.
		assertTrue(NVTKitModel.qryRecTime().matches("\\d+"));
		assertEquals("success", NVTKitModel.takePictureOnRecord());
		assertEquals("success", NVTKitModel.recordStop());
		assertTrue(NVTKitModel.qryStatus().contains("<Value>0</Value>"));
		Map photo = NVTKitModel.takePhoto();
		// FPATH is relative to the card's root, so joining it to the card folder finds the JPEG
		// the camera wrote.
		assertTrue(new File(camera.card, (String) photo.get("FPATH")).isFile());
		// Both counts are the card's free space divided by 1 MiB per photo or per second, so they
		// stay above zero while the card has at least 1 MiB free.
		assertTrue(Long.parseLong(NVTKitModel.qryMaxPhotoNum()) > 0);
		assertTrue(Long.parseLong(NVTKitModel.qryMaxRecSec()) > 0);
	}

	@Test
	public void cameraSettingsAreKeptListedAndReset() {
		assertEquals("success", NVTKitModel.setMovieRecordSize("2"));
		assertEquals("success", NVTKitModel.setMovieAudio(true));
		// The three parts come back as one date string, 2026-12-16, under command 3005.
		assertEquals("success", NVTKitModel.setMovieDate("2026", "12", "16"));
		assertEquals("success", NVTKitModel.setTVFormat("1"));
		// Keys are command numbers as text, and each value is the last value set for that command.
		Map status = NVTKitModel.qryDeviceStatus();
		assertEquals("2", status.get("2002"));
		assertEquals("1", status.get("2007"));
		assertEquals("2026-12-16", status.get("3005"));
		assertEquals("1", NVTKitModel.qryDeviceCapForTVOut());
		assertEquals("success", NVTKitModel.devSaveAllSettings());
		assertEquals("success", NVTKitModel.devSysReset());
		// The reset puts every menu setting back to "0", so the record size chosen above no longer
		// shows.
		assertEquals("0", NVTKitModel.qryDeviceStatus().get("2002"));
		// Options are keyed by two-digit index, so "01" is the second record size.
		assertEquals("720P", ((Map) NVTKitModel.qryMenuItemList().get("2002")).get("01"));
		assertEquals(Arrays.asList("1080P", "720P", "WVGA", "VGA"), NVTKitModel.qryDeviceRecSizeList().getRecInfoList());
	}

	@Test
	public void deviceStateComesFromTheCameraAndItsCard() {
		assertEquals("1", NVTKitModel.qryCardStatus());
		assertTrue(Long.parseLong(NVTKitModel.qryDiskSpace()) > 0);
		assertEquals("Miotone.corp", NVTKitModel.qryFWVersion());
		assertNotNull(NVTKitModel.qryBatteryStatus());
	}

	@Test
	public void cameraWifiNameAndPasswordAreReadBack() {
		assertEquals("success", NVTKitModel.netSetSSID("Dash Cam 01"));
		// The & and = check that the password is encoded when sent and decoded whole on the way
		// back; unencoded, it would split into a second par.
		assertEquals("success", NVTKitModel.netSetPassword("1234&par=5678"));
		Map ssid = NVTKitModel.qrySSID();
		assertEquals("Dash Cam 01", ssid.get("ssid"));
		assertEquals("1234&par=5678", ssid.get("passphrase"));
		assertEquals("success", NVTKitModel.send_hotspot_ssid_pwd("Home", "secret"));
		assertEquals("success", NVTKitModel.set_station_mode(true));
		assertEquals("success", NVTKitModel.netRemoveLast());
	}

	@Test
	public void filesAreListedFetchedCopiedAndDeleted() throws Exception {
		List<String> names = new ArrayList<String>();
		for (Object o : NVTKitModel.getFileList().getFileItemList()) {
			names.add(((FileItem) o).getName());
		}
		assertTrue(names.containsAll(Arrays.asList("2026_1216_010203.MP4", "2026_1216_010300.JPG")));
		// The info line is the name followed by a space, then the size and time.
		assertTrue(NVTKitModel.getFileInfoFromUrl(fileUrl(TestCamera.PHOTO)).startsWith("2026_1216_010300.JPG "));
		assertNull(NVTKitModel.getFileInfoFromUrl(fileUrl("/MOVIE/NOPE.MP4")));
		assertNotNull(NVTKitModel.getThumbnailImageFromURL(fileUrl(TestCamera.PHOTO)));
		assertNotNull(NVTKitModel.getScreenImageFromURL(fileUrl(TestCamera.PHOTO)));

		File copy = new File(Util.getLocalFolder(), "2026_1216_010203.MP4");
		CameraClient.initLocalFolder();
		// The copy is made on another thread, so the test polls until the local file reaches 4096
		// bytes.
		assertTrue(TestCamera.await(() -> copy.length() == 4096));

		assertEquals("success", NVTKitModel.delFileFromUrl(TestCamera.PHOTO));
		assertFalse(new File(camera.card, TestCamera.PHOTO).exists());
		// A second delete of the same file gets a failure status, which comes back as null.
		assertNull(NVTKitModel.delFileFromUrl(TestCamera.PHOTO));
		assertEquals("success", NVTKitModel.delAllDeviceFile());
		// With no files on the card the list is null, not empty.
		assertNull(NVTKitModel.getFileList().getFileItemList());
	}

	@Test
	public void firmwareAndSessionCommands() {
		assertEquals("http://" + Util.getDeciceIP() + "/FW.bin", NVTKitModel.devQryFWUploadURL());
		assertEquals("success", NVTKitModel.devExeFWUpdate());
		// autoTestDone returns the raw XML, so it is parsed here to read the status.
		assertEquals("0", CameraClient.parseResponse(NVTKitModel.autoTestDone()).getStatus());
		assertEquals("success", NVTKitModel.devAPPSessionOpen());
		assertEquals("success", NVTKitModel.devHeartBeat());
		assertTrue(NVTKitModel.customFunctionForCommand(fileUrl("/?custom=1&cmd=8036")).contains("Miotone.corp"));
	}

	@Test
	public void cameraNoticesReachTheHandler() throws Exception {
		List<Object> got = new CopyOnWriteArrayList<Object>();
		NVTKitModel.setWifiEventListener(collect(got));
		NVTKitModel.setHBCallback(() -> got.add("HB failed"));
		NVTKitModel.initNotifySocket();
		try {
			assertTrue(TestCamera.await(() -> {
				if (CameraClient.getHbSocket() != null && CameraClient.getHbSocket().isConnected()) {
					// A notice made while no phone listens is dropped, so the mode changes only
					// once the socket is connected, and again on each poll until the notice with
					// status "2" arrives.
					NVTKitModel.changeMode(NVTKitModel.MODE_PLAYBACK);
				}
				return got.contains("2");
			}));
			NVTKitModel.sendSockectHB();
			// A heartbeat over the live socket must not fire the failure callback.
			assertFalse(got.contains("HB failed"));
		} finally {
			// The listener is static state, so it is removed even when the wait fails.
			NVTKitModel.removeWifiEventListener();
		}
	}

	@Test
	public void playerKeepsItsStateAndIsReleased() throws Exception {
		Activity screen = Robolectric.setupActivity(Activity.class);
		SurfaceView view = new SurfaceView(screen);
		List<Object> events = new CopyOnWriteArrayList<Object>();
		NVTKitModel.videoPlayForFile("/sdcard/clip.mp4", screen, null, collect(events), view.getHolder());
		assertFalse(NVTKitModel.isVideoEngineNull());
		assertTrue(NVTKitModel.videoQryisPlaying());
		NVTKitModel.videoPause();
		assertFalse(NVTKitModel.videoQryisPlaying());
		NVTKitModel.videoResumePlay();
		NVTKitModel.videoSetPosition(1500);
		// The time reads back exactly as set, since nothing plays on between the two calls.
		assertEquals(1500f, NVTKitModel.videoQryCurtime(), 0);
		NVTKitModel.videoSetSpeed(2);
		assertEquals(2f, LibVLC.getInstance().getRate(), 0);
		// Events reach the Handler as main-looper messages, so the queue is run before they are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.containsAll(Arrays.asList(EventHandler.MediaPlayerPaused, EventHandler.MediaPlayerPlaying)));
		NVTKitModel.videoStopPlay();
		assertFalse(NVTKitModel.videoQryisPlaying());

		NVTKitModel.releaseNVTKitModel();
		assertEquals(-1f, NVTKitModel.videoQryLenth(), 0);
		new NVTKitModel(screen);
		NVTKitModel.videoPlayForPhotoCapture(screen, null, collect(events), view.getHolder());
		// The photo view opens Util.photo_url, which init took from the camera's
		// PhotoLiveViewLink; it may open later, hence the wait.
		assertTrue(TestCamera.await(() -> Util.photo_url.equals(LibVLC.getInstance().getMRL())));
		NVTKitModel.videoStop();
		NVTKitModel.releaseNVTKitModel();
		assertEquals(-1f, NVTKitModel.videoQryCurtime(), 0);
	}

	@Test
	public void viewAndStopCallsWithoutAPlayerAreIgnored() {
		Activity screen = Robolectric.setupActivity(Activity.class);
		SurfaceView view = new SurfaceView(screen);
		new NVTKitModel(screen);
		NVTKitModel.videoPlayForFile("/sdcard/clip.mp4", screen, null, null, view.getHolder());
		// Releasing the engine's player directly means the next view calls run with no player.
		VlcEngine.releasePlayer();
		NVTKitModel.videoPlayForLiveView(screen, null, null, view.getHolder());
		NVTKitModel.videoPlayForPhotoCapture(screen, null, null, view.getHolder());
		NVTKitModel.releaseNVTKitModel();
		// There are no asserts: the test passes if none of these calls throws.
		NVTKitModel.videoStopPlay();
	}
}
