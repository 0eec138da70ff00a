/*
 * Stand-in for the Wi-Fi dash camera (a device, not rebuilt here): a small JDK-only program that
 * answers the camera's HTTP commands /?custom=1&cmd=N[&par=P][&str=S] on port 80 of a loopback
 * address and pushes notices on its notify socket, port 3333 of the same address. It keeps what
 * the set-commands send and gives it back in the queries; a folder stands for its memory card.
 *
 * Start: java -cp target/classes camera.CameraStandIn <address> <card folder> <firmware text>
 */
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

public class CameraStandIn {
	/** The camera's menus: the options of each setting, by the command that selects one. */
	private static final Map<Integer, String[]> MENUS = new TreeMap<>(Map.of(
			1002, new String[] { "12M", "8M", "5M", "3M" },
			2002, new String[] { "1080P", "720P", "WVGA", "VGA" },
			2003, new String[] { "OFF", "3MIN", "5MIN", "10MIN" },
			2005, new String[] { "+2.0", "+1.0", "0.0", "-1.0", "-2.0" },
			2011, new String[] { "OFF", "LOW", "MED", "HIGH" },
			3007, new String[] { "OFF", "1MIN", "3MIN", "5MIN" },
			3008, new String[] { "English", "Chinese" },
			3009, new String[] { "NTSC", "PAL" }));
	/** Commands that set something, by par or str, besides the menus. */
	private static final Set<Integer> SETTINGS = Set.of(2001, 2004, 2006, 2007, 2008, 2012, 2015,
			3001, 3003, 3004, 3005, 3006, 3032, 3033, 3034);
	/** Commands that the camera just acknowledges. */
	private static final Set<Integer> ACKS = Set.of(3013, 3018, 3021, 3023, 3035);
	/** Bytes that one photo and one second of video take on the card. */
	private static final long PHOTO_BYTES = 1 << 20, VIDEO_BYTES_PER_SEC = 1 << 20;

	private final InetAddress address;
	private final File card;
	private final String firmware;
	private final Map<Integer, String> pars = new TreeMap<>();
	private final Map<Integer, String> strs = new TreeMap<>();
	private final List<Socket> listeners = new CopyOnWriteArrayList<>();
	private final LinkedBlockingQueue<Map.Entry<String, List<Socket>>> notices = new LinkedBlockingQueue<>();
	private long recordingSince = -1;
	private int photos;
	private HttpServer http;
	private ServerSocket notify;
	private Thread pusher;

	public CameraStandIn(String address, File card, String firmware) throws IOException {
		this.address = InetAddress.getByName(address);
		this.card = card;
		this.firmware = firmware;
		reset();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: CameraStandIn <address> <card folder> <firmware text>");
			System.exit(2);
		}
		new CameraStandIn(args[0], new File(args[1]), args[2]).start();
		System.out.println("camera stand-in: http://" + args[0] + "/ and " + args[0] + ":3333, card "
				+ args[1] + ", firmware " + args[2]);
	}

	public synchronized void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(address, 80), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		notify = new ServerSocket(3333, 50, address);
		thread(this::acceptListeners);
		pusher = thread(this::pushNotices);
		http.start();
	}

	public synchronized void stop() throws IOException {
		http.stop(0);
		notify.close();
		pusher.interrupt();
		for (Socket s : listeners) {
			s.close();
		}
	}

	private void reset() {
		pars.clear();
		strs.clear();
		for (Integer cmd : MENUS.keySet()) {
			pars.put(cmd, "0");
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String path = ex.getRequestURI().getPath();
		int cmd = q.containsKey("cmd") ? Integer.parseInt(q.get("cmd")) : -1;
		byte[] body;
		String type = "text/xml";
		synchronized (this) {
			if (path.equals("/") || path.equals("/test.htm")) {
				body = command(cmd, q.get("par"), q.get("str")).getBytes(StandardCharsets.UTF_8);
			} else {
				File f = onCard(path);
				if (!f.isFile()) {
					body = cmd == 4001 || cmd == 4005 ? reply(cmd, -1, "").getBytes(StandardCharsets.UTF_8) : null;
				} else if (cmd == 4001) {
					body = thumbnail(f);
					if (body != null) {
						type = "image/jpeg";
					} else {
						body = reply(4001, -1, "").getBytes(StandardCharsets.UTF_8);
					}
				} else if (cmd == 4005) {
					body = reply(4005, 0, tag("String", f.getName() + " " + f.length() + " " + time(f)))
							.getBytes(StandardCharsets.UTF_8);
				} else {
					body = Files.readAllBytes(f.toPath());
					type = "application/octet-stream";
				}
			}
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	private String command(int cmd, String par, String str) throws IOException {
		switch (cmd) {
		case 1001:
		case 2017: {
			File photo = takePhoto();
			notice(cmd, "0");
			return reply(cmd, 0, "<File>" + tag("NAME", photo.getName()) + tag("FPATH", fpath(photo))
					+ "</File>" + tag("FREEPICNUM", "" + card.getUsableSpace() / PHOTO_BYTES));
		}
		case 1003:
			return reply(cmd, 0, tag("Value", "" + card.getUsableSpace() / PHOTO_BYTES));
		case 2009:
			return reply(cmd, 0, tag("Value", "" + card.getUsableSpace() / VIDEO_BYTES_PER_SEC));
		case 2016:
			return reply(cmd, 0, tag("Value", "" + (recordingSince < 0 ? 0
					: (System.currentTimeMillis() - recordingSince) / 1000)));
		case 2019:
			return "<LIST>" + tag("MovieLiveViewLink", "rtsp://" + address.getHostAddress() + "/live")
					+ tag("PhotoLiveViewLink", "http://" + address.getHostAddress() + ":8192/") + "</LIST>";
		case 3002:
			return reply(cmd, 0, tag("Value", recordingSince < 0 ? "0" : "1"));
		case 3010:
		case 4004:
			for (File f : files()) {
				f.delete();
			}
			notice(cmd, "0");
			return reply(cmd, 0, "");
		case 3011:
			reset();
			recordingSince = -1;
			notice(cmd, "0");
			return reply(cmd, 0, "");
		case 3012:
		case 3036:
		case 8036:
			return reply(cmd, 0, tag("String", firmware));
		case 3014: {
			StringBuilder sb = new StringBuilder("<Function>");
			Map<Integer, String> settings = new TreeMap<>(strs);
			settings.putAll(pars);
			for (Map.Entry<Integer, String> e : settings.entrySet()) {
				sb.append(tag("Cmd", "" + e.getKey())).append(tag("Status", e.getValue()));
			}
			return sb.append("</Function>").toString();
		}
		case 3015: {
			StringBuilder sb = new StringBuilder("<LIST>");
			for (File f : files()) {
				sb.append("<ALLFile><File>").append(tag("NAME", f.getName())).append(tag("FPATH", fpath(f)))
						.append(tag("SIZE", "" + f.length())).append(tag("TIMECODE", "" + f.lastModified() / 1000))
						.append(tag("TIME", time(f))).append("</File></ALLFile>");
			}
			return sb.append("</LIST>").toString();
		}
		case 3017:
			return reply(cmd, 0, tag("Value", "" + card.getUsableSpace()));
		case 3019:
			return reply(cmd, 0, tag("Value", "0"));
		case 3022:
			return reply(cmd, 0, tag("Value", pars.get(3009)));
		case 3024:
			return reply(cmd, 0, tag("Value", card.isDirectory() ? "1" : "0"));
		case 3026:
			return reply(cmd, 0, tag("String", "http://" + address.getHostAddress() + "/FW.bin"));
		case 3029:
			return "<LIST>" + tag("SSID", strs.getOrDefault(3003, "")) + tag("PASSPHRASE", strs.getOrDefault(3004, ""))
					+ "</LIST>";
		case 3030: {
			StringBuilder sb = new StringBuilder("<LIST>");
			String[] sizes = MENUS.get(2002);
			for (int i = 0; i < sizes.length; i++) {
				sb.append("<Item>").append(tag("Name", sizes[i])).append(tag("Index", "" + i))
						.append(tag("Type", "4")).append("</Item>");
			}
			return sb.append("</LIST>").toString();
		}
		case 3031: {
			StringBuilder sb = new StringBuilder("<LIST>");
			for (Map.Entry<Integer, String[]> e : MENUS.entrySet()) {
				sb.append("<Item>").append(tag("Cmd", "" + e.getKey())).append("<MenuList>");
				for (int i = 0; i < e.getValue().length; i++) {
					sb.append("<Option>").append(tag("Index", "" + i)).append(tag("Id", e.getValue()[i]))
							.append("</Option>");
				}
				sb.append("</MenuList></Item>");
			}
			return sb.append("</LIST>").toString();
		}
		case 3037:
			return reply(cmd, 0, tag("Value", pars.getOrDefault(3001, "0")));
		case 4003: {
			File f = onCard(str == null ? "" : str);
			if (!f.isFile() || !f.delete()) {
				return reply(cmd, -1, "");
			}
			notice(cmd, "0");
			return reply(cmd, 0, "");
		}
		default:
			if (ACKS.contains(cmd)) {
				return reply(cmd, 0, "");
			}
			if (!(MENUS.containsKey(cmd) || SETTINGS.contains(cmd)) || (par == null && str == null)) {
				return reply(cmd, -1, "");
			}
			if (cmd == 2001) {
				recordingSince = "1".equals(par) ? System.currentTimeMillis() : -1;
			}
			if (par != null) {
				pars.put(cmd, par);
			} else {
				strs.put(cmd, str);
			}
			notice(cmd, par != null ? par : "0");
			return reply(cmd, 0, "");
		}
	}

	/**
	 * Each photo is the same plain gray 64 by 48 JPEG, unlike a real camera's photo, which shows
	 * what its lens sees. It is saved in the card folder's PHOTO folder and named by the current
	 * time and a running count.
	 */
	private File takePhoto() throws IOException {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		File dir = new File(card, "PHOTO");
		dir.mkdirs();
		File photo = new File(dir, new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date()) + "_"
				+ (++photos) + ".JPG");
		ImageIO.write(img, "jpg", photo);
		return photo;
	}

	private static byte[] thumbnail(File f) throws IOException {
		BufferedImage img = ImageIO.read(f);
		if (img == null) {
			return null;
		}
		int w = Math.min(160, img.getWidth()), h = Math.max(1, img.getHeight() * w / img.getWidth());
		BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumb.createGraphics();
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(thumb, "jpg", out);
		return out.toByteArray();
	}

	/** The card's files, in name order of their paths. */
	private List<File> files() {
		List<File> out = new ArrayList<>();
		collect(card, out);
		out.sort(null);
		return out;
	}

	private static void collect(File dir, List<File> out) {
		File[] list = dir.listFiles();
		for (File f : list == null ? new File[0] : list) {
			if (f.isDirectory()) {
				collect(f, out);
			} else {
				out.add(f);
			}
		}
	}

	private String fpath(File f) {
		return "/" + card.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
	}

	/** The file that an FPATH names; one outside the card names nothing. */
	private File onCard(String fpath) {
		File f = new File(card, fpath).getAbsoluteFile().toPath().normalize().toFile();
		return f.toPath().startsWith(card.getAbsoluteFile().toPath().normalize()) ? f : new File("");
	}

	private static String time(File f) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(f.lastModified()));
	}

	private static String reply(int cmd, int status, String rest) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>" + tag("Cmd", "" + cmd)
				+ tag("Status", "" + status) + rest + "</Function>";
	}

	private static String tag(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
	}

	/** A notice goes to the phones listening now; with none listening, nobody gets it. */
	private void notice(int cmd, String status) {
		if (!listeners.isEmpty()) {
			notices.add(Map.entry("<Function>" + tag("Cmd", "" + cmd) + tag("Status", status) + "</Function>",
					List.copyOf(listeners)));
		}
	}

	private void acceptListeners() {
		while (!notify.isClosed()) {
			try {
				Socket s = notify.accept();
				listeners.add(s);
				thread(() -> readHeartbeats(s));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Heartbeats ("send SockectHB") are read and ignored until the phone hangs up. */
	private void readHeartbeats(Socket s) {
		try (InputStream in = s.getInputStream()) {
			byte[] buf = new byte[256];
			while (in.read(buf) >= 0) {
			}
		} catch (IOException e) {
			// the phone went away
		}
		listeners.remove(s);
	}

	/** Sends each notice to the listeners it was made for, one at a time, so the phone reads them one by one. */
	private void pushNotices() {
		while (!notify.isClosed()) {
			try {
				Map.Entry<String, List<Socket>> notice = notices.take();
				byte[] n = notice.getKey().getBytes(StandardCharsets.UTF_8);
				for (Socket s : notice.getValue()) {
					try {
						OutputStream out = s.getOutputStream();
						out.write(n);
						out.flush();
					} catch (IOException e) {
						listeners.remove(s);
					}
				}
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static Thread thread(Runnable r) {
		Thread t = new Thread(r, "camera stand-in");
		t.setDaemon(true);
		t.start();
		return t;
	}
}
