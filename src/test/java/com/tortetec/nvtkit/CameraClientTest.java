/*
 * Tests CameraClient, Util and NVTKitModel rules, mostly against small HTTP servers on other
 * loopback addresses chosen through device.ip. restore sets device.ip, the timeout and the handler
 * back after each test, so one test's settings never reach the next.
 */
package com.tortetec.nvtkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.tortetec.util.FileItem;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import camera.TestCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/** The rules the SDK's calls rest on: reading replies, menus, whole words, timeouts, init outcomes. */
@RunWith(RobolectricTestRunner.class)
public class CameraClientTest {
	/**
	 * JUnit makes a new instance for each test, so this field holds device.ip as it was before the
	 * test ran.
	 */
	private final String device = Util.getDeciceIP();

	@After
	public void restore() {
		System.setProperty("device.ip", device);
		CameraClient.setTimeout(10000);
		CameraClient.clearHandler();
	}

	@Test
	public void parseResponseReadsEachShapeOfReply() {
		// A Function with one Cmd/Status pair fills the plain fields and leaves the status map
		// null.
		ParseResult one = CameraClient.parseResponse("<Function><Cmd>3037</Cmd><Status>0</Status>"
				+ "<Value>1</Value><String>v1.0</String></Function>");
		assertEquals(Arrays.asList("3037", "0", "1", "v1.0"),
				Arrays.asList(one.getCmd(), one.getStatus(), one.getValue(), one.getString()));
		assertNull(one.getDeviceStatusMap());

		// Several Cmd/Status pairs become a map from each Cmd to its Status, for example 2002 to
		// "3".
		Map pairs = CameraClient.parseResponse("<Function><Cmd>2002</Cmd><Status>3</Status>"
				+ "<Cmd>3008</Cmd><Status>1</Status></Function>").getDeviceStatusMap();
		assertEquals("3", pairs.get("2002"));
		assertEquals("1", pairs.get("3008"));

		// Items go into the two lists at matching positions. The Type 2 item is dropped, so the
		// names 1080P and 720P line up with the indexes 0 and 2.
		ParseResult sizes = CameraClient.parseResponse("<LIST><Item><Name>1080P</Name><Index>0</Index><Type>4</Type></Item>"
				+ "<Item><Name>SUB</Name><Index>1</Index><Type>2</Type></Item>"
				+ "<Item><Name>720P</Name><Index>2</Index><Type>4</Type></Item></LIST>");
		assertEquals(Arrays.asList("1080P", "720P"), sizes.getRecInfoList());
		assertEquals(Arrays.asList("0", "2"), sizes.getRecIndexList());

		// Each File becomes one FileItem in reply order, even when the Files sit in separate
		// ALLFile blocks.
		ParseResult files = CameraClient.parseResponse("<LIST><ALLFile><File><NAME>A.MP4</NAME><FPATH>/M/A.MP4</FPATH>"
				+ "<SIZE>9</SIZE><TIMECODE>1</TIMECODE><TIME>t</TIME></File></ALLFile><ALLFile><File><NAME>B.JPG</NAME>"
				+ "<FPATH>/P/B.JPG</FPATH><SIZE>8</SIZE><TIMECODE>2</TIMECODE><TIME>u</TIME></File></ALLFile></LIST>");
		assertEquals(2, files.getFileItemList().size());
		assertEquals("/P/B.JPG", ((FileItem) files.getFileItemList().get(1)).getFpath());

		ParseResult wifi = CameraClient.parseResponse("<LIST><SSID>cam</SSID><PASSPHRASE>pw</PASSPHRASE></LIST>");
		assertEquals("cam", wifi.getSSID());
		assertEquals("pw", wifi.getPASSPHRASE());

		// Text that is not a reply gives null, and so does null itself; neither gives an empty
		// result.
		assertNull(CameraClient.parseResponse("HTTP 404 not found"));
		assertNull(CameraClient.parseResponse(null));
	}

	@Test
	public void buildParamStringJoinsTheNoticeParameters() {
		// The Par values after the Cmd are joined with "&". A single Par gives no "&", and text
		// that can't be read gives null.
		assertEquals("3001&1", CameraClient.buildParamString(
				"<Function><Cmd>AutoTest</Cmd><Par1>3001</Par1><Par2>1</Par2></Function>"));
		assertEquals("3001", CameraClient.buildParamString("<Function><Cmd>AutoTest</Cmd><Par1>3001</Par1></Function>"));
		assertNull(CameraClient.buildParamString("AutoTest <broken"));
	}

	@Test
	public void menuTreePadsIndexesBelowTen() throws Exception {
		StringBuilder options = new StringBuilder();
		for (int i = 0; i <= 10; i++) {
			options.append("<Option><Index>" + i + "</Index><Id>opt" + i + "</Id></Option>");
		}
		// Every query gets this body: one item with eleven options and one item without a
		// MenuList.
		HttpServer menu = TestCamera.serve("127.0.0.3", "<LIST><Item><Cmd>2002</Cmd><MenuList>" + options
				+ "</MenuList></Item><Item><Cmd>3007</Cmd></Item></LIST>");
		System.setProperty("device.ip", "127.0.0.3");
		try {
			Map tree = CameraClient.getMenuTree();
			Map sizes = (Map) tree.get("2002");
			// Index 9 becomes the key "09" while 10 stays "10", so all eleven keys stay distinct.
			assertEquals("opt9", sizes.get("09"));
			assertEquals("opt10", sizes.get("10"));
			assertEquals(11, sizes.size());
			// An item without options gives an empty map, not null.
			assertTrue(((Map) tree.get("3007")).isEmpty());
		} finally {
			menu.stop(0);
		}
	}

	@Test
	public void containExactWordMatchesWholeWordsOnly() {
		assertTrue(Util.isContainExactWord("<LIST><MovieLiveViewLink>rtsp://x</MovieLiveViewLink>", "MovieLiveViewLink"));
		assertTrue(Util.isContainExactWord("AutoTest 3001", "AutoTest"));
		// A trailing "s" is a word character, so MovieLiveViewLinks has no boundary after the
		// word; the "No" in front of AutoTest works the same way.
		assertFalse(Util.isContainExactWord("<MovieLiveViewLinks/>", "MovieLiveViewLink"));
		assertFalse(Util.isContainExactWord("NoAutoTest", "AutoTest"));
	}

	@Test
	public void pollIntervalModeMapsTheFourModesAndKeepsTheLastForOthers() {
		// Modes 0 to 3 map by position to intervals of 60, 2, 1 and 0.
		int[] interval = { 60, 2, 1, 0 };
		for (int mode = 0; mode < 4; mode++) {
			CameraClient.setPollIntervalMode(mode);
			assertEquals(interval[mode], CameraClient.getPollInterval());
		}
		CameraClient.setPollIntervalMode(1);
		CameraClient.setPollIntervalMode(7);
		// Mode 7 is outside the table, so the interval of 2 set by mode 1 stays.
		assertEquals(2, CameraClient.getPollInterval());
	}

	@Test
	public void initFailsWithoutACameraOrWithoutLinksAndStoresTheLinks() throws Exception {
		// Nothing listens at this address, so the init request gets no answer.
		System.setProperty("device.ip", "127.0.0.4");
		new NVTKitModel(RuntimeEnvironment.getApplication());
		assertEquals(NVTKitModel.INIT_FAIL_CONNECTION_FAIL, NVTKitModel.getInitState());

		// A reply without MovieLiveViewLink gives INIT_FAIL_BAD_COMMAND.
		HttpServer camera = TestCamera.serve("127.0.0.4", "<Function><Cmd>2019</Cmd><Status>-256</Status></Function>");
		try {
			new NVTKitModel(RuntimeEnvironment.getApplication());
			assertEquals(NVTKitModel.INIT_FAIL_BAD_COMMAND, NVTKitModel.getInitState());
		} finally {
			camera.stop(0);
		}
		camera = TestCamera.serve("127.0.0.4", "<LIST><MovieLiveViewLink>rtsp://cam/m</MovieLiveViewLink>"
				+ "<PhotoLiveViewLink>http://cam/p</PhotoLiveViewLink></LIST>");
		try {
			// Each new NVTKitModel runs init again, and the state is checked right after the
			// constructor returns.
			new NVTKitModel(RuntimeEnvironment.getApplication());
			assertEquals(NVTKitModel.INIT_SUCCESS, NVTKitModel.getInitState());
			assertEquals("rtsp://cam/m", Util.movie_url);
			assertEquals("http://cam/p", Util.photo_url);
		} finally {
			camera.stop(0);
		}
	}

	@Test
	public void commandsGiveNullForRepliesTheyCannotReadAndTurn2015BackOn() throws Exception {
		List<String> asked = new CopyOnWriteArrayList<String>();
		HttpServer camera = TestCamera.serve("127.0.0.4", query -> {
			asked.add(query);
			// Queries with cmd 2002 get a hang-up, cmd 2015 gets a reply with only a Cmd, and
			// every other query gets a reply cut off mid-tag.
			return query.contains("cmd=2002") ? null
					: query.contains("cmd=2015") ? "<Function><Cmd>2015</Cmd></Function>" : "<Function><Cmd>";
		});
		System.setProperty("device.ip", "127.0.0.4");
		try {
			assertNull(NVTKitModel.setMovieRecordSize("1"));
			// The last request sent is cmd 2015 with par=1, even though the call itself returns
			// null.
			assertEquals("custom=1&cmd=2015&par=1", asked.get(asked.size() - 1));
			// Each command below meets the cut-off reply and gives null.
			assertNull(NVTKitModel.changeMode(NVTKitModel.MODE_MOVIE));
			assertNull(NVTKitModel.takePhoto());
			assertNull(NVTKitModel.qryDeviceStatus());
			assertNull(NVTKitModel.qryDeviceCapForTVOut());
			assertNull(NVTKitModel.qrySSID());
		} finally {
			camera.stop(0);
		}
	}

	@Test
	public void notifyListenerEndsOnANoticeItCannotReadClosesItsSocketAndStartsAgain() throws Exception {
		System.setProperty("device.ip", "127.0.0.5");
		CameraClient.setHandler(new Handler(Looper.getMainLooper()));
		// No notify server exists yet, so the first start ends with the listener stopped.
		CameraClient.startHeartbeat();
		assertTrue(TestCamera.await(() -> !CameraClient.isListening()));
		// Now a notify server on port 3333 of that address accepts the phone's heartbeat
		// connection.
		try (ServerSocket notify = new ServerSocket(3333, 5, InetAddress.getByName("127.0.0.5"))) {
			notify.setSoTimeout(5000);
			CameraClient.startHeartbeat();
			try (Socket phone = notify.accept()) {
				phone.setSoTimeout(5000);
				// Sends a notice cut off mid-tag; reading -1 shows the phone closed the connection
				// in response.
				phone.getOutputStream().write("<Function><Cmd>3001".getBytes());
				assertEquals(-1, phone.getInputStream().read());
			}
			assertTrue(TestCamera.await(() -> !CameraClient.isListening() && CameraClient.getHbSocket().isClosed()));
			// Running the heartbeat task by hand afterwards leaves the socket closed.
			new HeartbeatSocketTask().run();
			assertTrue(CameraClient.getHbSocket().isClosed());
		}
	}

	@Test
	public void fetchUrlGivesNullAndTellsTheHandlerWhenTheCameraDoesNotAnswer() throws Exception {
		List<Object> got = new CopyOnWriteArrayList<Object>();
		CameraClient.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what + ":" + msg.obj);
			}
		});
		// A short timeout keeps the test quick. The system completes connections from the server
		// socket's backlog, but nothing ever answers, so the read runs out of time.
		CameraClient.setTimeout(400);
		try (ServerSocket silent = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.5"))) {
			assertNull(CameraClient.fetchUrl("http://127.0.0.5/?custom=1&cmd=3012"));
		}
		// The failure reaches the handler on the main looper as what 1 with obj -1001, so the test
		// idles the looper until it arrives.
		assertTrue(TestCamera.await(() -> got.contains("1:-1001")));
	}
}
