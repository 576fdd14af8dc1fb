// Stand-in for the label printer behind the hub (one slot of 1-9), which can't be had here.
package stubs.hub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * The label printer: reads its commands as lines ending in CR LF and prints each one it receives.
 * It answers the line ^PI0 with its model name and ^PI2 with its firmware version, and ^cu (no
 * line end) with one status byte and ^cp with two, from a state that typed lines change
 * ("&lt;slot&gt; paper empty|in", "cover open|close", "cutter jam|ok", "head hot|ok", "gap error|ok",
 * "ribbon end|in", "label building|printing|paused|idle"). The ^cu byte, also the first ^cp byte:
 * 80 paper empty, 40 cover open, 20 cutter jammed, 10 head overheated, 08 gap error, 04 ribbon
 * end; the second ^cp byte: 80 building a label, 40 printing, 20 paused. The image command reads
 * LC R 00, x, y, width in bytes and height in rows (16 bits each, low byte first), then the rows
 * run-length coded (00 n and FF n are n bytes of 00 or FF, any other byte itself), then CR LF.
 * GS I n (the printer id request) is printed. Framed commands are answered framed from the slot,
 * raw (command mode 1) ones raw.
 */
public class LabelPrinterDevice implements Device {

	public static final String MODEL = "LABEL-PRINTER";
	public static final String FIRMWARE = "V01.00";

	private static final String[][] ERRORS = {
			{"paper", "empty", "in"}, {"cover", "open", "close"}, {"cutter", "jam", "ok"},
			{"head", "hot", "ok"}, {"gap", "error", "ok"}, {"ribbon", "end", "in"}};
	private static final String[] LABEL = {"building", "printing", "paused"};
	private static final byte[] CU = "^cu".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] CP = "^cp".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IMAGE = "LCR".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] PRINTER_ID = {0x1D, 0x49};

	private final String model;
	private final String firmware;
	private byte[] buf = new byte[0];
	private volatile int errors, label;

	public LabelPrinterDevice(String model, String firmware) {
		this.model = model;
		this.firmware = firmware;
	}

	/**
	 * Attaches a label printer at slot; with bypass it is also the printer of command mode 1 (the
	 * raw bytes go to it), while frames to 10 still go where they went.
	 */
	public static LabelPrinterDevice attach(StandInHub hub, int slot, String model, String firmware, boolean bypass) {
		LabelPrinterDevice label = new LabelPrinterDevice(model, firmware);
		hub.register(slot, slot, label);
		if (bypass) {
			Device printer = hub.device(HubCommands.BYPASS_ID);
			hub.register(HubCommands.BYPASS_ID, HubCommands.BYPASS_ID, new Device() {
				@Override
				public void onFrame(StandInHub h, int id, byte[] payload) {
					printer.onFrame(h, id, payload);
				}

				@Override
				public void onRaw(StandInHub h, byte[] bytes) {
					label.onRaw(h, bytes);
				}

				@Override
				public void onTyped(StandInHub h, int id, String text) {
					printer.onTyped(h, id, text);
				}
			});
		}
		return label;
	}

	@Override
	public void onFrame(StandInHub hub, int id, byte[] payload) {
		take(hub, id, payload, false);
	}

	@Override
	public void onRaw(StandInHub hub, byte[] bytes) {
		take(hub, HubCommands.BYPASS_ID, bytes, true);
	}

	/** Adds the bytes to what came before and runs every whole command. */
	private synchronized void take(StandInHub hub, int id, byte[] p, boolean raw) {
		buf = Arrays.copyOf(buf, buf.length + p.length);
		System.arraycopy(p, 0, buf, buf.length - p.length, p.length);
		int used;
		while (buf.length > 0 && (used = command(hub, id, raw)) > 0)
			buf = Arrays.copyOfRange(buf, used, buf.length);
	}

	/** Runs the command the buffer starts with; returns its length, or 0 if it is not whole yet. */
	private int command(StandInHub hub, int id, boolean raw) {
		if (begins(CU) || begins(CP)) {
			if (buf.length < 3)
				return 0;
			boolean cu = buf[2] == CU[2];
			hub.note("label printer " + id + ": " + (cu ? "^cu" : "^cp") + " (status)");
			reply(hub, id, raw, cu ? new byte[] {(byte) errors} : new byte[] {(byte) errors, (byte) label});
			return 3;
		}
		if (begins(PRINTER_ID)) {
			if (buf.length < 3)
				return 0;
			hub.note("label printer " + id + ": GS I " + (buf[2] & 0xff) + " (printer id)");
			return 3;
		}
		if (begins(IMAGE))
			return image(hub, id);
		for (int i = 0; i + 1 < buf.length; i++) {
			if (buf[i] == '\r' && buf[i + 1] == '\n') {
				String line = new String(buf, 0, i, StandardCharsets.ISO_8859_1);
				hub.note("label printer " + id + ": " + StandInHub.text(Arrays.copyOf(buf, i)));
				if (line.equals("^PI0"))
					reply(hub, id, raw, model.getBytes(StandardCharsets.ISO_8859_1));
				else if (line.equals("^PI2"))
					reply(hub, id, raw, firmware.getBytes(StandardCharsets.ISO_8859_1));
				return i + 2;
			}
		}
		return 0;
	}

	/** LC R 00 x y width height, the coded rows, CR LF: prints the picture (# a dot). */
	private int image(StandInHub hub, int id) {
		if (buf.length < 12)
			return 0;
		int x = word(4), y = word(6), width = word(8), height = word(10);
		byte[] dots = new byte[width * height];
		int at = 12, n = 0;
		while (n < dots.length) {
			if (at >= buf.length)
				return 0;
			byte b = buf[at++];
			if (b == 0 || b == (byte) 0xFF) {
				if (at >= buf.length)
					return 0;
				int count = Math.min(buf[at++] & 0xff, dots.length - n);
				Arrays.fill(dots, n, n + count, b);
				n += count;
			} else {
				dots[n++] = b;
			}
		}
		if (at + 2 > buf.length)
			return 0;
		boolean ended = buf[at] == '\r' && buf[at + 1] == '\n';
		hub.note("label printer " + id + ": image at " + x + "," + y + ", " + width * 8 + " x " + height + " dots"
				+ (ended ? "" : ", not ended by CR LF"));
		for (int r = 0; r < height && width <= 16 && height <= 64; r++) {
			StringBuilder row = new StringBuilder();
			for (int c = 0; c < width * 8; c++)
				row.append((dots[r * width + c / 8] & 0x80 >> c % 8) != 0 ? '#' : '.');
			hub.note("label printer " + id + ": " + row);
		}
		return ended ? at + 2 : at;
	}

	private int word(int at) {
		return (buf[at] & 0xff) | (buf[at + 1] & 0xff) << 8;
	}

	/** True if the buffer starts with cmd, or is a start of it. */
	private boolean begins(byte[] cmd) {
		for (int i = 0; i < cmd.length && i < buf.length; i++)
			if (buf[i] != cmd[i])
				return false;
		return true;
	}

	private static void reply(StandInHub hub, int id, boolean raw, byte[] bytes) {
		if (raw)
			hub.sendRaw(bytes);
		else
			hub.send(id, bytes);
	}

	@Override
	public void onTyped(StandInHub hub, int id, String text) {
		String[] w = text.strip().toLowerCase(Locale.ROOT).split("\\s+");
		String how = w.length > 1 ? w[1] : "";
		boolean known = false;
		for (int i = 0; i < ERRORS.length; i++) {
			if (w[0].equals(ERRORS[i][0]) && (how.equals(ERRORS[i][1]) || how.equals(ERRORS[i][2]))) {
				errors = how.equals(ERRORS[i][1]) ? errors | 0x80 >> i : errors & ~(0x80 >> i);
				known = true;
			}
		}
		int op = Arrays.asList(LABEL).indexOf(how);
		if (w[0].equals("label") && (op >= 0 || how.equals("idle"))) {
			label = op >= 0 ? 0x80 >> op : 0;
			known = true;
		}
		if (!known) {
			hub.note("label printer: type paper empty|in, cover open|close, cutter jam|ok, head hot|ok, gap error|ok,"
					+ " ribbon end|in, label building|printing|paused|idle");
			return;
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ERRORS.length; i++)
			s.append(", ").append(ERRORS[i][0]).append(' ').append(ERRORS[i][(errors & 0x80 >> i) != 0 ? 1 : 2]);
		hub.note("label printer " + id + ":" + s.substring(1) + ", label "
				+ (label == 0 ? "idle" : LABEL[Integer.numberOfLeadingZeros(label) - 24]));
	}
}
