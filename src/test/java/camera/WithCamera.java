package camera;

import com.tortetec.util.Util;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Test classes that run against the camera stand-in on device.ip, firmware text Miotone.corp. */
public abstract class WithCamera {
	protected static TestCamera camera;

	@BeforeClass
	public static void startCamera() throws Exception {
		camera = new TestCamera(Util.getDeciceIP(), "Miotone.corp");
	}

	@AfterClass
	public static void stopCamera() throws Exception {
		camera.stop();
	}
}
