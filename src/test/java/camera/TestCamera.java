package camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.imageio.ImageIO;

/** The camera stand-in on a card folder holding a video and a photo, for the tests. */
public class TestCamera {
	/**
	 * The paths start with a slash and are relative to the card, so the same string works as a
	 * file path under card and as a URL path on the camera.
	 */
	public static final String VIDEO = "/MOVIE/2026_1216_010203.MP4";
	public static final String PHOTO = "/PHOTO/2026_1216_010300.JPG";
	public final File card;
	public final String address;
	private final CameraStandIn camera;

	public TestCamera(String address, String firmware) throws IOException {
		this.address = address;
		// The target folder must already exist in the working directory, or createTempDirectory
		// throws.
		card = Files.createTempDirectory(Paths.get("target"), "card").toFile();
		new File(card, "MOVIE").mkdirs();
		new File(card, "PHOTO").mkdirs();
		Files.write(new File(card, VIDEO).toPath(), new byte[4096]);
		// ImageIO writes a real 32 by 24 JPEG, so anything that decodes the photo gets a valid
		// image.
		ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", new File(card, PHOTO));
		camera = new CameraStandIn(address, card, firmware);
		camera.start();
	}

	public void stop() throws IOException {
		camera.stop();
	}

	/** A camera that answers every request with the same body, for replies the stand-in never gives. */
	public static HttpServer serve(String address, String body) throws IOException {
		return serve(address, query -> body);
	}

	/** A camera that answers each query with the body given for it, or hangs up on a null body. */
	public static HttpServer serve(String address, Function<String, String> reply) throws IOException {
		// The server listens on port 80 of the given address; a backlog of 0 lets the system
		// choose its default.
		HttpServer server = HttpServer.create(new InetSocketAddress(address, 80), 0);
		server.createContext("/", ex -> {
			String body = reply.apply(ex.getRequestURI().getRawQuery());
			if (body == null) {
				// Closing before any headers are sent gives no response, so the client sees the
				// connection end.
				ex.close();
				return;
			}
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		return server;
	}

	/** Runs the main looper until the condition holds; false after 10 s. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds, each sleeping at most 50 ms, make the 10 s. A condition that already holds
		// returns in the first round without sleeping.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Shows the phone as joined to a Wi-Fi whose DHCP server is the given IPv4 address. */
	public static void joinWifi(String dhcpServer) throws IOException {
		Context c = RuntimeEnvironment.getApplication();
		DhcpInfo dhcp = new DhcpInfo();
		byte[] b = InetAddress.getByName(dhcpServer).getAddress();
		// serverAddress wants the first byte in the low eight bits, so bytes 1, 2, 3, 4 pack to
		// 0x04030201.
		dhcp.serverAddress = (b[3] & 0xFF) << 24 | (b[2] & 0xFF) << 16 | (b[1] & 0xFF) << 8 | (b[0] & 0xFF);
		shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}
}
