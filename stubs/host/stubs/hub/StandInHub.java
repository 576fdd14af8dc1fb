// Stand-in for the hub device (the real hub can't be had here): speaks the SDK's wire format on TCP or on a stream pair.
package stubs.hub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.bixolon.mpos.utility.Command;

/**
 * The stand-in hub: frames HEADER | device id | len hi | len lo | payload both ways, hands each
 * frame to the Device registered for its id, and records what each device received. Raw bytes
 * (command mode 1) go to the hub's device 0, whose HubCommands passes them to the printer.
 * Usage: StandInHub <port> <attached ids, e.g. 10,40,30,130>; then type "<device id> <text>".
 */
public class StandInHub implements AutoCloseable {

	/** The id under which raw (bypass) bytes are recorded. */
	public static final int RAW = -1;

	private static final Device NONE = (hub, id, payload) -> { };

	private final int[] attached;
	private final Device[] devices = new Device[256];
	private final List<Peer> peers = new CopyOnWriteArrayList<>();
	private final List<ServerSocket> servers = new CopyOnWriteArrayList<>();
	private final Map<Integer, List<byte[]>> received = new HashMap<>();
	private final Map<Integer, LinkedBlockingQueue<byte[]>> unread = new HashMap<>();
	private volatile PrintStream log = System.out;
	private volatile boolean closed;

	/** A hub with these devices attached (the ids the device search reports). */
	public StandInHub(int... attached) {
		this.attached = attached.clone();
		Arrays.fill(devices, NONE);
		HubCommands hub = new HubCommands();
		register(0, 0, hub);
		register(0xFF, 0xFF, hub);
	}

	/** Lets device handle ids from..to (inclusive), in place of what handled them. */
	public StandInHub register(int from, int to, Device device) {
		for (int id = from; id <= to; id++)
			devices[id] = device;
		return this;
	}

	public Device device(int id) {
		return devices[id & 0xff];
	}

	public int[] attached() {
		return attached.clone();
	}

	/** The attached ids, one byte each (the device search's reply). */
	public byte[] attachedBytes() {
		byte[] b = new byte[attached.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) attached[i];
		return b;
	}

	/** Where the hub prints its lines (null: nowhere). */
	public StandInHub log(PrintStream out) {
		log = out;
		return this;
	}

	/** Listens on 127.0.0.1 (port 0: any free port); returns the bound port. */
	public int listen(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		servers.add(server);
		daemon("stand-in hub :" + server.getLocalPort(), () -> {
			while (!closed) {
				try {
					Socket s = server.accept();
					s.setTcpNoDelay(true);
					start(new Peer(this, s.getInputStream(), s.getOutputStream(), s));
				} catch (IOException e) {
					break; // closed
				}
			}
		});
		return server.getLocalPort();
	}

	/** Serves one stream pair (a Bluetooth socket's or a USB connection's) in the background. */
	public void serve(InputStream in, OutputStream out) {
		start(new Peer(this, in, out, () -> {
			try {
				in.close();
			} finally {
				out.close();
			}
		}));
	}

	private void start(Peer peer) {
		if (closed) {
			peer.close();
			return;
		}
		peers.add(peer);
		daemon("stand-in hub peer", peer);
	}

	/** The number of links served now. */
	public int peers() {
		return peers.size();
	}

	/** Drops every link (the SDK sees a lost link); keeps listening. */
	public void dropPeers() {
		for (Peer p : peers)
			p.close();
		peers.clear();
	}

	/** Sends payload framed from deviceId to every link. */
	public void send(int deviceId, byte[] payload) {
		byte[] f = new byte[Command.HEADER.length + 3 + payload.length];
		System.arraycopy(Command.HEADER, 0, f, 0, Command.HEADER.length);
		f[Command.HEADER.length] = (byte) deviceId;
		f[Command.HEADER.length + 1] = (byte) (payload.length >> 8);
		f[Command.HEADER.length + 2] = (byte) payload.length;
		System.arraycopy(payload, 0, f, Command.HEADER.length + 3, payload.length);
		line("sent " + (deviceId & 0xff), payload);
		for (Peer p : peers)
			p.write(f);
	}

	/** Sends bytes unframed (command mode 1) to every link. */
	public void sendRaw(byte[] bytes) {
		line("sent raw", bytes);
		for (Peer p : peers)
			p.write(bytes);
	}

	/** Everything deviceId (or RAW) has received so far, in order. */
	public List<byte[]> received(int deviceId) {
		synchronized (received) {
			List<byte[]> l = received.get(deviceId);
			return l == null ? new ArrayList<>() : new ArrayList<>(l);
		}
	}

	/** The next frame to deviceId (or raw chunk, for RAW) not yet taken by next; null after timeoutMs. */
	public byte[] next(int deviceId, long timeoutMs) {
		try {
			return queue(deviceId).poll(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	/** Forgets what was received. */
	public void clearReceived() {
		synchronized (received) {
			received.clear();
			unread.values().forEach(LinkedBlockingQueue::clear);
		}
	}

	/** A line typed on the hub's input: "<device id> <text>", handed to that device. */
	public void typed(String line) {
		String l = line.strip();
		if (l.isEmpty())
			return;
		int sp = l.indexOf(' ');
		try {
			int id = Integer.parseInt(sp < 0 ? l : l.substring(0, sp));
			if (id < 0 || id > 0xFF)
				throw new NumberFormatException();
			device(id).onTyped(this, id, sp < 0 ? "" : l.substring(sp + 1));
		} catch (NumberFormatException e) {
			note("type <device id 0-255> <text>");
		}
	}

	/** Prints one line of the hub's own. */
	public void note(String text) {
		PrintStream out = log;
		if (out != null)
			out.println("hub: " + text);
	}

	@Override
	public void close() {
		closed = true;
		for (ServerSocket s : servers) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
		dropPeers();
	}

	// A whole frame from a link.
	void frame(int id, byte[] payload) {
		line("recv " + id, payload);
		handle(() -> device(id).onFrame(this, id, payload));
		record(id, payload);
	}

	// Raw (bypass) bytes from a link: the hub itself routes them.
	void raw(byte[] bytes) {
		line("recv raw", bytes);
		handle(() -> device(0).onRaw(this, bytes));
		record(RAW, bytes);
	}

	void gone(Peer peer) {
		peers.remove(peer);
	}

	private void handle(Runnable r) {
		try {
			r.run();
		} catch (RuntimeException e) {
			note("device failed: " + e);
		}
	}

	private void record(int id, byte[] payload) {
		synchronized (received) {
			received.computeIfAbsent(id, k -> new ArrayList<>()).add(payload);
		}
		queue(id).add(payload);
	}

	private LinkedBlockingQueue<byte[]> queue(int id) {
		synchronized (received) {
			return unread.computeIfAbsent(id, k -> new LinkedBlockingQueue<>());
		}
	}

	// "<what> [n]: hex | text" on one line.
	private void line(String what, byte[] b) {
		PrintStream out = log;
		if (out != null)
			out.println(what + " [" + b.length + "]: " + hex(b) + " | " + text(b));
	}

	/** True if p begins with cmd. */
	public static boolean starts(byte[] p, byte[] cmd) {
		if (p.length < cmd.length)
			return false;
		for (int i = 0; i < cmd.length; i++)
			if (p[i] != cmd[i])
				return false;
		return true;
	}

	public static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(s.length() == 0 ? "" : " ").append(String.format("%02x", x & 0xff));
		return s.toString();
	}

	/** Printable ASCII as itself, the rest as '.'. */
	public static String text(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(x >= 0x20 && x < 0x7f ? (char) x : '.');
		return s.toString();
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: StandInHub <port> [attached ids, e.g. 10,40,30,130]");
			System.exit(2);
		}
		List<Integer> ids = new ArrayList<>();
		if (args.length > 1 && !args[1].startsWith("--"))
			for (String s : args[1].split(","))
				if (!s.isBlank())
					ids.add(Integer.parseInt(s.strip()));
		StandInHub hub = new StandInHub(ids.stream().mapToInt(Integer::intValue).toArray());
		// the receipt printer (10-19): --printer <model> (default SRP-350III), --printer-firmware <version>
		hub.register(10, 19, new PrinterDevice(option(args, "--printer", "SRP-350III"), option(args, "--printer-firmware", "V01.00.01")));
		// an IC card reader behind that printer: --reader kicc|ksnet
		if (option(args, "--reader", null) != null)
			((PrinterDevice) hub.device(10)).behind("ksnet".equals(option(args, "--reader", null))
					? new IcReaderKsnet("IC READER KSNET 1.00") : new IcReaderKicc("IC READER KICC 1.00"));
		// a label printer at a slot 1-9 (list it among the ids too): --label <slot>, --label-model <name>,
		// --label-firmware <version>; --bypass label gives it command mode 1's raw bytes
		if (option(args, "--label", null) != null)
			LabelPrinterDevice.attach(hub, Integer.parseInt(option(args, "--label", null)), option(args, "--label-model", LabelPrinterDevice.MODEL),
					option(args, "--label-firmware", LabelPrinterDevice.FIRMWARE), "label".equals(option(args, "--bypass", null)));
		// the hub itself: --hub-firmware <version text> (default "V01.01 BRI"), --usb <id>=<vid>:<pid>,... (hex)
		((HubCommands) hub.device(0)).configure(option(args, "--hub-firmware", null), option(args, "--usb", null));
		int port = hub.listen(Integer.parseInt(args[0]));
		hub.note("listening on 127.0.0.1:" + port + ", attached " + ids + "; type <device id> <text>");
		// the network search's answer on UDP 48781 and 3337, with --mac <its MAC>
		try {
			new SearchResponder(hub, option(args, "--mac", SearchResponder.MAC), port).start();
		} catch (IOException e) {
			hub.note("no answer to the network search: " + e.getMessage());
		}
		// stdin as ISO-8859-1, so typed bytes are sent unchanged
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.ISO_8859_1));
		for (String line; (line = in.readLine()) != null; )
			hub.typed(line);
		new CountDownLatch(1).await(); // no more input: serve until killed
	}

	/** The value after the start option name, or def. */
	static String option(String[] args, String name, String def) {
		for (int i = 1; i + 1 < args.length; i++)
			if (args[i].equals(name))
				return args[i + 1];
		return def;
	}
}
