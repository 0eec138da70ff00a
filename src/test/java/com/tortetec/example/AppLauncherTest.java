package com.tortetec.example;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.rjfksecond.sz.R;
import com.tortetec.util.MainApplication;
import com.tortetec.util.Util;

import camera.TestCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as Android would, from the manifest's launcher, with the camera stand-in on
 * device.ip and the phone on the camera's Wi-Fi, and prints the start screen. README: mvn -q test
 * -Dtest=AppLauncherTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {
	@Test
	public void startScreen() throws Exception {
		TestCamera camera = new TestCamera(Util.getDeciceIP(), "Miotone.corp");
		try {
			// The DHCP server is the same address as Util's default camera address, so the start
			// screen sees the phone on the camera's network.
			TestCamera.joinWifi("192.168.1.254");
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// asSubclass fails at once if the launcher class is not an Activity.
			Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup drives create, start and resume, so the buttons are attached and isShown gives
			// a real answer.
			Activity screen = Robolectric.buildActivity(start, launch).setup().get();
			System.out.println(app.getClass().getSimpleName() + " started " + start.getSimpleName()
					+ ", camera stand-in at " + Util.getDeciceIP() + ", card " + camera.card + ":");
			List<String> shown = new ArrayList<String>();
			for (int id : new int[] { R.id.album, R.id.connectdevice, R.id.appsettings }) {
				Button b = (Button) screen.findViewById(id);
				System.out.println("  [ " + b.getText() + " ]" + (b.isShown() ? "" : " (hidden)"));
				// A hidden button adds an empty string, so the label check fails for it while the
				// list keeps its three positions.
				shown.add(b.isShown() ? b.getText().toString() : "");
			}
			assertEquals(MainApplication.class, app.getClass());
			assertEquals(SplashActivity.class, start);
			assertEquals(Arrays.asList("Album", "Connect to camera", "App settings"), shown);
		} finally {
			camera.stop();
		}
	}
}
