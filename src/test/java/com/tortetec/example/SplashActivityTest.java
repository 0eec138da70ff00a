package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.rjfksecond.sz.R;
import com.sun.net.httpserver.HttpServer;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends WithCamera {
	private static SplashActivity start() {
		return Robolectric.setupActivity(SplashActivity.class);
	}

	@Test
	public void albumListsTheLocalFolder() throws Exception {
		ActivityController<SplashActivity> screen = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity a = screen.get();
		View button = a.findViewById(R.id.album);
		Util.checkLocalFolder();
		// The file is written before the album opens, because LocalFileActivity lists the folder
		// only in onCreate. The folder must hold nothing else for the count to be one.
		Files.write(new File(Util.getLocalFolder(), "clip.MP4").toPath(), new byte[8]);
		a.findViewById(R.id.album).performClick();
		// Robolectric records the started intent without launching it, so the album is built from
		// that intent by hand.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LocalFileActivity.class.getName(), next.getComponent().getClassName());
		LocalFileActivity album = Robolectric.buildActivity(LocalFileActivity.class, next).setup().get();
		ListView list = (ListView) album.findViewById(R.id.filelist);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("clip.MP4", list.getAdapter().getItem(0));
		// After a restart cycle the same button object is still there, so the screen did not
		// rebuild its views.
		screen.pause().stop().restart().start().resume();
		assertSame(button, a.findViewById(R.id.album));
	}

	@Test
	public void connectOffTheCameraWifiOffersWifiSettings() throws Exception {
		// A DHCP server other than the camera's address puts the phone off the camera's Wi-Fi.
		TestCamera.joinWifi("192.168.0.1");
		SplashActivity a = start();
		a.findViewById(R.id.connectdevice).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.Lidconnection_failed), shadowOf(dialog).getTitle().toString());
		assertEquals(a.getString(R.string.Lidchoose_wifi), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the posted dismissal run before the dialog's state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// The negative button only closes the dialog and starts no activity; the positive one,
		// below, opens the system Wi-Fi settings.
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.connectdevice).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void connectOnTheCameraWifiPushesDateAndTimeAndOpensTheLiveView() throws Exception {
		TestCamera.joinWifi("192.168.1.254");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Adds two saved networks, both enabled, and sets the connection info to name the second
		// as joined. The end of the test checks how each is left.
		int home = wifi.addNetwork(new WifiConfiguration());
		int cam = wifi.addNetwork(new WifiConfiguration());
		wifi.enableNetwork(home, false);
		wifi.enableNetwork(cam, false);
		WifiInfo joined = ShadowWifiInfo.newInstance();
		shadowOf(joined).setNetworkId(cam);
		shadowOf(wifi).setConnectionInfo(joined);
		ActivityController<SplashActivity> screen = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity a = screen.get();
		a.findViewById(R.id.connectdevice).performClick();
		Intent[] next = new Intent[1];
		// The intent is kept in an array because the lambda needs an effectively final variable,
		// and getNextStartedActivity removes the intent it returns.
		assertTrue(TestCamera.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		assertEquals(VideoActivity.class.getName(), next[0].getComponent().getClassName());
		Map status = NVTKitModel.qryDeviceStatus();
		assertTrue(((String) status.get("3005")).matches("\\d{4}-\\d\\d-\\d\\d"));
		assertTrue(((String) status.get("3006")).matches("\\d\\d:\\d\\d:\\d\\d"));
		screen.pause().stop().destroy();
		// After destroy the other network is enabled again and the camera's network is not.
		assertTrue(shadowOf(wifi).isNetworkEnabled(home));
		assertFalse(shadowOf(wifi).isNetworkEnabled(cam));
	}

	/**
	 * Points device.ip at the given address and connects on the camera's Wi-Fi. It expects the
	 * firmware hint toast and no new screen.
	 */
	private static void connectShowsTheFirmwareHint(String address) throws Exception {
		System.setProperty("device.ip", address);
		try {
			TestCamera.joinWifi("192.168.1.254");
			SplashActivity a = start();
			a.findViewById(R.id.connectdevice).performClick();
			String hint = a.getString(R.string.Lidno_update_firmware);
			assertTrue(TestCamera.await(() -> hint.equals(ShadowToast.getTextOfLatestToast())));
			assertNull(shadowOf(a).getNextStartedActivity());
		} finally {
			System.setProperty("device.ip", camera.address);
		}
	}

	@Test
	public void connectToACameraOfAnotherMakerToastsTheFirmwareHint() throws Exception {
		TestCamera other = new TestCamera("127.0.0.2", "Other.corp");
		try {
			connectShowsTheFirmwareHint("127.0.0.2");
		} finally {
			other.stop();
		}
	}

	@Test
	public void connectToleratesNoReplyToTheSecondFirmwareQuery() throws Exception {
		// Hangs up on any query with cmd=8036 and answers every other query with a 3036 reply
		// carrying other firmware text; connect must still end in the hint.
		HttpServer other = TestCamera.serve("127.0.0.2", query -> query.contains("cmd=8036") ? null
				: "<Function><Cmd>3036</Cmd><Status>0</Status><String>Other.corp</String></Function>");
		try {
			connectShowsTheFirmwareHint("127.0.0.2");
		} finally {
			other.stop(0);
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		SplashActivity a = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		// The first press only shows the toast and keeps the screen open.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		SecurityManager none = System.getSecurityManager();
		// This manager permits everything but turns System.exit into a SecurityException, so the
		// second press can be observed without ending the test JVM. The old manager is put back in
		// finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only when the second press did not call System.exit.
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(none);
		}
		assertTrue(a.isFinishing());
	}
}
