// Stand-in for an IC card reader of the KICC kind behind the receipt printer (MPosIcKICC's), which can't be had here.
package stubs.hub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * The reader behind the printer (PrinterDevice.behind): takes 1F 54 00 count(lo hi) | 02 len(hi lo)
 * counter FB 11 command data 03 crc(2) and, when the count, length, ETX and CRC hold, answers in
 * the same shape with the same counter and command; otherwise (or for an unknown command or a
 * data size the command doesn't take) it answers NAK (15). 40: its device information; 30: '0'
 * and the CRC of that information (the integrity check); 20: "00", type, date, price and tid of the
 * request and 'I' (the chip read); 18: "TC" when the host's reply starts "00", else "AAC", then that
 * reply; 50: "00" and the command it was working on. Typed ("10 <text>"): "swipe <card no>" answers
 * the last transaction again as a fallback swipe ('F' and the card no); "off" and "on" stop and
 * resume answering; "noise" garbles the next request on the line.
 */
public class IcReaderKicc implements Device {

	private final byte[] info;
	private volatile boolean off, noise;
	private volatile int last; // the last command answered
	private volatile byte[] credit; // the last transaction request: counter, then its data

	public IcReaderKicc(String info) {
		this.info = info.getBytes(StandardCharsets.ISO_8859_1);
	}

	@Override
	public void onFrame(StandInHub hub, int id, byte[] p) {
		if (off)
			return;
		if (noise) {
			p = p.clone();
			p[p.length / 2] ^= 0x10;
			noise = false;
		}
		int n = p.length;
		int cmd = n > 11 ? p[11] & 0xff : -1;
		boolean ok = n >= 15 && (p[3] & 0xff | (p[4] & 0xff) << 8) == n - 5 && p[5] == 0x02
				&& ((p[6] & 0xff) << 8 | p[7] & 0xff) + 9 == n && (p[9] & 0xff) == 0xFB && p[10] == 0x11
				&& p[n - 3] == 0x03 && Arrays.equals(crc(p, 6, n - 2), Arrays.copyOfRange(p, n - 2, n));
		byte[] data = ok ? Arrays.copyOfRange(p, 12, n - 3) : null;
		byte[] r = null;
		if (ok && cmd == 0x40 && data.length == 0) {
			r = info;
		} else if (ok && cmd == 0x30 && data.length == 0) {
			byte[] c = crc(info, 0, info.length);
			r = new byte[] {'0', c[0], c[1]};
		} else if (ok && cmd == 0x20 && data.length == 52) {
			credit = Arrays.copyOfRange(p, 8, n - 3);
			r = transaction(data, "I");
		} else if (ok && cmd == 0x18) {
			boolean approved = data.length >= 2 && data[0] == '0' && data[1] == '0';
			r = concat((approved ? "TC" : "AAC").getBytes(StandardCharsets.ISO_8859_1), data);
		} else if (ok && cmd == 0x50 && data.length == 0) {
			r = new byte[] {'0', '0', (byte) last};
		}
		if (r == null) {
			hub.note("IC reader: NAK to " + StandInHub.hex(p));
			hub.send(id, new byte[] {0x1F, 0x54, 0x00, 1, 0, 0x15});
			return;
		}
		last = cmd;
		hub.send(id, frame(p[8], cmd, r));
	}

	// "00", type, date 14, price 9 and tid 8 of a transaction request, then the entry and its extra.
	private static byte[] transaction(byte[] req, String entry) {
		return concat(new byte[] {'0', '0'}, Arrays.copyOfRange(req, 1, 33), entry.getBytes(StandardCharsets.ISO_8859_1));
	}

	@Override
	public void onTyped(StandInHub hub, int id, String text) {
		String[] w = text.strip().split("\\s+");
		String what = w[0].toLowerCase(Locale.ROOT);
		byte[] c = credit;
		if (what.equals("off") || what.equals("on")) {
			off = what.equals("off");
			hub.note("IC reader " + (off ? "off" : "on"));
		} else if (what.equals("noise")) {
			noise = true;
		} else if (what.equals("swipe") && w.length > 1 && c != null) {
			byte[] data = Arrays.copyOfRange(c, 4, c.length);
			hub.send(id, frame(c[0], 0x20, transaction(data, "F" + w[1])));
		} else {
			hub.note("IC reader: type off|on, noise, swipe <card no> (after a transaction)");
		}
	}

	/** 1F 54 00 count(lo hi) | 02 len(hi lo) counter FB 11 command data 03 crc(2). */
	public static byte[] frame(byte counter, int cmd, byte[] data) {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		int len = data.length + 6, count = data.length + 10;
		f.writeBytes(new byte[] {0x1F, 0x54, 0x00, (byte) count, (byte) (count >> 8), 0x02, (byte) (len >> 8), (byte) len,
				counter, (byte) 0xFB, 0x11, (byte) cmd});
		f.writeBytes(data);
		f.write(0x03);
		byte[] b = f.toByteArray();
		return concat(b, crc(b, 6, b.length));
	}

	/** The CRC of b[from..to): reflected, polynomial 8005 applied as is, start FFFF, inverted, low byte first. */
	public static byte[] crc(byte[] b, int from, int to) {
		int c = 0xFFFF;
		for (int i = from; i < to; i++) {
			c ^= b[i] & 0xff;
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? c >>> 1 ^ 0x8005 : c >>> 1;
		}
		c = ~c;
		return new byte[] {(byte) c, (byte) (c >> 8)};
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		for (byte[] b : parts)
			r.writeBytes(b);
		return r.toByteArray();
	}
}
