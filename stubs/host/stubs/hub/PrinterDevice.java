// Stand-in for the receipt printer behind the hub (device 10, ids 10-19), which can't be had here.
package stubs.hub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import com.bixolon.mpos.utility.CommandPrinter;

/**
 * The receipt printer: answers GS I (model, firmware, battery) and DLE EOT (real-time status)
 * from its state, which typed lines change ("10 cover open|close", "10 paper out|near|in",
 * "10 battery 0-3" or "full|high|mid|low"); while GS a has the automatic status back on, it
 * sends the four ASB bytes whenever that state changes. Everything else it prints (a line on
 * the hub's output). Framed requests are answered framed from the id asked, raw (command mode 1)
 * ones raw. A device set with behind (an IC card reader) gets the payloads that start with 1F 54 00.
 */
public class PrinterDevice implements Device {

	/** The prefix of the packets of the IC card readers behind the printer. */
	public static final byte[] READER_PREFIX = {0x1F, 0x54, 0x00};

	private static final String[] LEVELS = {"full", "high", "mid", "low"};

	private final String model;
	private final String firmware;
	private volatile Device reader;
	private volatile boolean coverOpen, paperOut, paperNear, asb;
	private volatile int battery; // 0 full, 1 high, 2 mid, 3 low
	private volatile boolean lastRaw;
	private volatile int lastId = HubCommands.BYPASS_ID;

	public PrinterDevice(String model, String firmware) {
		this.model = model;
		this.firmware = firmware;
	}

	/** Hands the payloads that start with 1F 54 00 (and typed lines the printer doesn't know) to reader. */
	public PrinterDevice behind(Device reader) {
		this.reader = reader;
		return this;
	}

	@Override
	public void onFrame(StandInHub hub, int id, byte[] payload) {
		take(hub, id, payload, false);
	}

	@Override
	public void onRaw(StandInHub hub, byte[] bytes) {
		// Raw bytes are a stream: a request (GS I n, DLE EOT n, GS a n) that came joined to the end of
		// print data is taken apart from the bytes before it.
		int n = bytes.length - 3;
		if (n > 0 && !StandInHub.starts(bytes, READER_PREFIX) && request(bytes[n], bytes[n + 1])) {
			take(hub, HubCommands.BYPASS_ID, Arrays.copyOf(bytes, n), true);
			bytes = Arrays.copyOfRange(bytes, n, n + 3);
		}
		take(hub, HubCommands.BYPASS_ID, bytes, true);
	}

	private static boolean request(byte a, byte b) {
		return a == CommandPrinter.BATTERY_STATUS[0] && b == CommandPrinter.BATTERY_STATUS[1]
				|| a == 0x10 && b == 0x04 || a == CommandPrinter.ENABLE_ASB[0] && b == CommandPrinter.ENABLE_ASB[1];
	}

	private void take(StandInHub hub, int id, byte[] p, boolean raw) {
		lastRaw = raw;
		lastId = id;
		Device r = reader;
		if (r != null && StandInHub.starts(p, READER_PREFIX)) {
			if (raw)
				r.onRaw(hub, p);
			else
				r.onFrame(hub, id, p);
		} else if (p.length == 3 && StandInHub.starts(p, CommandPrinter.PRINTER_ID_PRINTER_MODEL)) {
			reply(hub, id, raw, info(model));
		} else if (p.length == 3 && StandInHub.starts(p, CommandPrinter.PRINTER_ID_FIRMWARE_VERSION)) {
			reply(hub, id, raw, info(firmware));
		} else if (p.length == 3 && StandInHub.starts(p, CommandPrinter.BATTERY_STATUS)) {
			// _ n level NUL: the level is '0' (full) to '3' (low)
			reply(hub, id, raw, new byte[] {'_', p[2], (byte) ('0' + battery), 0});
		} else if (p.length == 3 && p[0] == 0x10 && p[1] == 0x04) {
			reply(hub, id, raw, new byte[] {realTime(p[2])});
		} else if (p.length == 3 && p[0] == CommandPrinter.ENABLE_ASB[0] && p[1] == CommandPrinter.ENABLE_ASB[1]) {
			asb = p[2] != 0;
			hub.note("printer " + id + ": automatic status back " + (asb ? "on" : "off"));
			if (asb)
				reply(hub, id, raw, asbBytes()); // the first status goes out when it is turned on
		} else {
			hub.note("printer " + id + " prints [" + p.length + "]: " + StandInHub.text(p));
		}
	}

	// DLE EOT n (ESC/POS): bits 1 and 4 always set; n=2 cover open 0x04, n=4 near end 0x0C and paper end 0x60.
	private byte realTime(byte n) {
		int b = 0x12;
		if (n == 2 && coverOpen)
			b |= 0x04;
		if (n == 4 && paperNear)
			b |= 0x0C;
		if (n == 4 && paperOut)
			b |= 0x60;
		return (byte) b;
	}

	// The four ASB bytes: 1st offline by cover or paper, 2nd battery low, 3rd paper near end and end.
	private byte[] asbBytes() {
		byte[] b = CommandPrinter.AUTOMATIC_STATUS_BACK_INITIAL_VALUE.clone();
		if (coverOpen)
			b[0] = CommandPrinter.AUTOMATIC_STATUS_BACK_1ST_BYTE_COVER_OPEN;
		else if (paperOut)
			b[0] |= 0x08;
		if (battery == 3)
			b[1] |= CommandPrinter.AUTOMATIC_STATUS_BACK_2ND_BATTERY_STATUS_LOW;
		if (paperNear)
			b[2] |= CommandPrinter.AUTOMATIC_STATUS_BACK_3RD_BYTE_PAPER_NEAR_END;
		if (paperOut)
			b[2] |= 0x0C;
		return b;
	}

	private static byte[] info(String text) {
		byte[] t = text.getBytes(StandardCharsets.ISO_8859_1);
		byte[] b = new byte[t.length + 2];
		b[0] = '_';
		System.arraycopy(t, 0, b, 1, t.length);
		return b; // ends with NUL
	}

	private void reply(StandInHub hub, int id, boolean raw, byte[] b) {
		if (raw)
			hub.sendRaw(b);
		else
			hub.send(id, b);
	}

	@Override
	public void onTyped(StandInHub hub, int id, String text) {
		String[] w = text.strip().toLowerCase(Locale.ROOT).split("\\s+");
		String what = w[0], how = w.length > 1 ? w[1] : "";
		if (what.equals("cover") && (how.equals("open") || how.equals("close"))) {
			coverOpen = how.equals("open");
		} else if (what.equals("paper") && (how.equals("out") || how.equals("near") || how.equals("in"))) {
			paperOut = how.equals("out");
			paperNear = how.equals("near");
		} else if (what.equals("battery") && level(how) >= 0) {
			battery = level(how);
		} else {
			Device r = reader;
			if (r != null)
				r.onTyped(hub, id, text);
			else
				hub.note("printer: type cover open|close, paper out|near|in, battery full|high|mid|low");
			return;
		}
		hub.note("printer " + id + ": cover " + (coverOpen ? "open" : "closed") + ", paper "
				+ (paperOut ? "out" : paperNear ? "near end" : "in") + ", battery " + LEVELS[battery]);
		if (asb)
			reply(hub, lastId, lastRaw, asbBytes());
	}

	private static int level(String s) {
		for (int i = 0; i < LEVELS.length; i++)
			if (s.equals(LEVELS[i]) || s.equals(String.valueOf(i)))
				return i;
		return -1;
	}
}
