// Stand-in for an IC card reader of the KSNET kind behind the receipt printer (MPosIcKSNET's), which can't be had here.
package stubs.hub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * The reader behind the printer (PrinterDevice.behind): takes 1F 54 00 count(lo hi) | 02 len(hi lo)
 * command data 03 lrc, the LRC the XOR of len, command, data and ETX, and when the count, length, ETX
 * and LRC hold, answers in the same shape with the command plus 10; otherwise (or for an unknown
 * command or a data size the command doesn't take) it answers NAK (15). C0 with 2 code bytes and
 * '1': the codes and its device information; C0 alone (cancel): "00" and the command it was
 * working on; C2: "00", the time and amount it was sent and whether a card is in ('I' or 'N');
 * C3: "TC" when the host's reply code is "00", else "AAC", then the time and amount; C4: "00",
 * the K or S asked and the serial no; C5: "00", the time and the error code in hex. Typed
 * ("10 <text>"): "ins" and "del" report a card inserted or removed (D6 "INS" or "DEL"); "off" and
 * "on" stop and resume answering.
 */
public class IcReaderKsnet implements Device {

	private final byte[] info;
	private volatile boolean off, card;
	private volatile int last; // the last command answered

	public IcReaderKsnet(String info) {
		this.info = info.getBytes(StandardCharsets.ISO_8859_1);
	}

	@Override
	public void onFrame(StandInHub hub, int id, byte[] p) {
		if (off)
			return;
		int n = p.length;
		int cmd = n > 8 ? p[8] & 0xff : -1;
		boolean ok = n >= 11 && (p[3] & 0xff | (p[4] & 0xff) << 8) == n - 5 && p[5] == 0x02
				&& ((p[6] & 0xff) << 8 | p[7] & 0xff) + 9 == n && p[n - 2] == 0x03 && p[n - 1] == lrc(p, 6, n - 1);
		byte[] d = ok ? Arrays.copyOfRange(p, 9, n - 2) : null;
		String time = ok && d.length >= 21 ? text(d, 0, 12) : null, amount = time != null ? text(d, 12, 21) : null;
		String r = null;
		if (ok && cmd == 0xC0 && d.length == 3 && d[2] == '1') {
			r = text(d, 0, 2) + text(info, 0, info.length);
		} else if (ok && cmd == 0xC0 && d.length == 0) {
			r = "00" + (char) last;
		} else if (ok && cmd == 0xC2 && d.length == 23) {
			r = "00" + time + amount + (card ? 'I' : 'N');
		} else if (ok && cmd == 0xC3 && d.length >= 26) {
			r = (text(d, 21, 23).equals("00") ? "TC" : "AAC") + time + amount;
		} else if (ok && cmd == 0xC4 && d.length == 17 && (d[16] == 'K' || d[16] == 'S')) {
			r = "00" + (char) d[16] + text(d, 0, 16);
		} else if (ok && cmd == 0xC5 && d.length == 23) {
			r = "00" + time + String.format("%02X%02X", d[19], d[20]);
		}
		if (r == null) {
			hub.note("IC reader: NAK to " + StandInHub.hex(p));
			hub.send(id, new byte[] {0x1F, 0x54, 0x00, 1, 0, 0x15});
			return;
		}
		last = cmd;
		hub.send(id, frame(cmd | 0x10, r.getBytes(StandardCharsets.ISO_8859_1)));
	}

	@Override
	public void onTyped(StandInHub hub, int id, String text) {
		String what = text.strip().toLowerCase(Locale.ROOT);
		if (what.equals("ins") || what.equals("del")) {
			card = what.equals("ins");
			hub.send(id, frame(0xD6, what.toUpperCase(Locale.ROOT).getBytes(StandardCharsets.ISO_8859_1)));
		} else if (what.equals("off") || what.equals("on")) {
			off = what.equals("off");
			hub.note("IC reader " + what);
		} else {
			hub.note("IC reader: type ins|del, off|on");
		}
	}

	/** 1F 54 00 count(lo hi) | 02 len(hi lo) command data 03 lrc. */
	public static byte[] frame(int cmd, byte[] data) {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		int len = data.length + 2, count = data.length + 6;
		f.writeBytes(new byte[] {0x1F, 0x54, 0x00, (byte) count, (byte) (count >> 8), 0x02, (byte) (len >> 8), (byte) len, (byte) cmd});
		f.writeBytes(data);
		f.write(0x03);
		f.write(lrc(f.toByteArray(), 6, f.size()));
		return f.toByteArray();
	}

	/** The XOR of b[from..to). */
	public static byte lrc(byte[] b, int from, int to) {
		int x = 0;
		for (int i = from; i < to; i++)
			x ^= b[i];
		return (byte) x;
	}

	private static String text(byte[] b, int from, int to) {
		return new String(b, from, to - from, StandardCharsets.ISO_8859_1);
	}
}
