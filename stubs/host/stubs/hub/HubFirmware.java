// Stand-in for the hub device (the real hub can't be had here): the hub taking a firmware download.
package stubs.hub;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.bixolon.mpos.utility.Command;

/**
 * Takes the raw bytes of a firmware download (MPosControllerConfig.downloadFirmware), checks each
 * image as it completes, notes it and queues it for next(). Three kinds:
 * - FLS: HEADER_FW, then images of an 11-byte header (length 4 bytes big-endian, byte 10 of the
 *   first header the image count) and their bytes; each image is checked for its length.
 * - BFS: HEADER_FW_BFS, version 1, checksum 2, program area size 4, FLS info 32, signature 256,
 *   then the program area; checked for its size and its checksum, taken here as the 16-bit sum
 *   of the program area's bytes, big-endian (the SDK doesn't fix it).
 * - printer: PRINTER_BYPASS_ON | device id, the image, PRINTER_BYPASS_OFF; the image is checked
 *   for the printer's signature 08 23 6D 50 4F 53. Other raw bytes are the printer's (command mode 1).
 */
public class HubFirmware {

	/** One image received whole: its kind ("FLS 1/2", "BFS", "printer 10"), bytes and check. */
	public static final class Image {
		public final String kind;
		public final byte[] bytes;
		public final boolean ok;

		Image(String kind, byte[] bytes, boolean ok) {
			this.kind = kind;
			this.bytes = bytes;
			this.ok = ok;
		}
	}

	private static final int FLS_HEAD = 11, BFS_HEAD = 5 + 1 + 2 + 4 + 32 + 256;
	private static final byte[] PRINTER_SIGNATURE = {0x08, 0x23, 0x6D, 0x50, 0x4F, 0x53};

	private final LinkedBlockingQueue<Image> images = new LinkedBlockingQueue<>();
	private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
	private String state; // null, "FLS", "BFS" or "printer <id>"
	private int count, done;

	/** Takes raw bytes; false if no download is on and they begin none. */
	synchronized boolean take(StandInHub hub, byte[] b) {
		int skip = 0;
		if (state == null) {
			if (StandInHub.starts(b, Command.HEADER_FW)) {
				state = "FLS";
				count = -1;
				done = 0;
				skip = Command.HEADER_FW.length;
			} else if (StandInHub.starts(b, Command.HEADER_FW_BFS)) {
				state = "BFS";
			} else if (StandInHub.starts(b, Command.PRINTER_BYPASS_ON) && (b.length == Command.PRINTER_BYPASS_ON.length + 1
					|| b.length > Command.PRINTER_BYPASS_ON.length + 1 && StandInHub.starts(Arrays.copyOfRange(b,
							Command.PRINTER_BYPASS_ON.length + 1, b.length), PRINTER_SIGNATURE))) {
				// the SDK writes the switch alone; a chunk joining it to the image shows the image's signature
				state = "printer " + (b[Command.PRINTER_BYPASS_ON.length] & 0xff);
				skip = Command.PRINTER_BYPASS_ON.length + 1;
			} else {
				return false;
			}
			buf.reset();
			hub.note("firmware download (" + state + ") begun");
		}
		buf.write(b, skip, b.length - skip);
		byte[] a = buf.toByteArray();
		if (state.equals("FLS"))
			fls(hub, a);
		else if (state.equals("BFS"))
			bfs(hub, a);
		else if (a.length >= Command.PRINTER_BYPASS_OFF.length && StandInHub.starts(
				Arrays.copyOfRange(a, a.length - Command.PRINTER_BYPASS_OFF.length, a.length), Command.PRINTER_BYPASS_OFF)) {
			byte[] image = Arrays.copyOf(a, a.length - Command.PRINTER_BYPASS_OFF.length);
			boolean ok = StandInHub.starts(image, PRINTER_SIGNATURE);
			done(hub, state, image, ok, image.length + " bytes" + (ok ? "" : ", no printer signature"));
		}
		return true;
	}

	private void fls(StandInHub hub, byte[] a) {
		int at = 0;
		while (a.length - at >= FLS_HEAD) {
			int len = (int) be(a, at, 4);
			if (count < 0)
				count = a[at + 10] & 0xff;
			if (a.length - at - FLS_HEAD < len)
				break;
			done++;
			Image i = image(hub, "FLS " + done + "/" + count, Arrays.copyOfRange(a, at, at + FLS_HEAD + len), true, len + " bytes");
			at += i.bytes.length;
			if (done >= count) {
				state = null;
				hub.note("firmware download (FLS) complete: " + done + " images");
				return;
			}
		}
		buf.reset();
		buf.write(a, at, a.length - at);
	}

	private void bfs(StandInHub hub, byte[] a) {
		if (a.length < BFS_HEAD)
			return;
		long size = be(a, 5 + 1 + 2, 4);
		if (a.length - BFS_HEAD < size)
			return;
		long sum = 0;
		for (int i = BFS_HEAD; i < BFS_HEAD + size; i++)
			sum += a[i] & 0xff;
		boolean sumOk = (sum & 0xffff) == be(a, 5 + 1, 2), whole = a.length == BFS_HEAD + size;
		done(hub, "BFS", a, sumOk && whole, "version " + (a[5] & 0xff) + ", program area " + size + " bytes, checksum "
				+ (sumOk ? "ok" : "bad") + (whole ? "" : ", bytes after the program area"));
	}

	private void done(StandInHub hub, String kind, byte[] a, boolean ok, String what) {
		state = null;
		image(hub, kind, a, ok, what);
	}

	private Image image(StandInHub hub, String kind, byte[] a, boolean ok, String what) {
		Image i = new Image(kind, a, ok);
		hub.note("firmware image " + kind + " received: " + what + (ok ? ", ok" : ", REFUSED"));
		images.add(i);
		return i;
	}

	private static long be(byte[] a, int at, int n) {
		long v = 0;
		for (int i = 0; i < n; i++)
			v = v << 8 | a[at + i] & 0xff;
		return v;
	}

	/** The next image received whole, or null after timeoutMs. */
	public Image next(long timeoutMs) throws InterruptedException {
		return images.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}
}
