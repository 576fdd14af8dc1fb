// Stand-in for the hub device (the real hub can't be had here): one link to the SDK and its frame parser.
package stubs.hub;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import com.bixolon.mpos.utility.Command;

/** Reads one stream into frames (and raw bypass bytes) for the hub, and writes the hub's bytes back. */
class Peer implements Runnable {

	private static final int HEAD = Command.HEADER.length + 3;

	private final StandInHub hub;
	private final InputStream in;
	private final OutputStream out;
	private final Closeable link;
	private volatile boolean closed;
	private volatile Thread thread;
	private byte[] buf = new byte[4096];
	private int n;

	Peer(StandInHub hub, InputStream in, OutputStream out, Closeable link) {
		this.hub = hub;
		this.in = in;
		this.out = out;
		this.link = link;
	}

	@Override
	public void run() {
		thread = Thread.currentThread();
		byte[] chunk = new byte[4096];
		try {
			while (!closed) {
				int r;
				try {
					r = in.read(chunk);
				} catch (IOException e) {
					// a pipe whose last writer thread ended is broken only until another thread writes
					String m = e.getMessage();
					if (!closed && ("Pipe broken".equals(m) || "Write end dead".equals(m))) {
						Thread.sleep(10);
						continue;
					}
					break;
				}
				if (r < 0)
					break;
				feed(chunk, r);
			}
		} catch (InterruptedException e) {
			// closing
		} finally {
			if (n > 0)
				hub.raw(Arrays.copyOf(buf, n));
			close();
			hub.gone(this);
		}
	}

	/** Parses HEADER | id | len hi | len lo | payload; bytes not starting with HEADER are raw. */
	void feed(byte[] b, int len) {
		if (n + len > buf.length)
			buf = Arrays.copyOf(buf, Math.max(buf.length * 2, n + len));
		System.arraycopy(b, 0, buf, n, len);
		n += len;
		while (n > 0) {
			int h = headerAt();
			if (h != 0) {
				int raw = h < 0 ? n : h;
				hub.raw(Arrays.copyOf(buf, raw));
				shift(raw);
				continue;
			}
			if (n < HEAD)
				return; // a header begun: wait for the rest
			int size = (buf[HEAD - 2] & 0xff) << 8 | buf[HEAD - 1] & 0xff;
			if (n < HEAD + size)
				return;
			int id = buf[Command.HEADER.length] & 0xff;
			byte[] payload = Arrays.copyOfRange(buf, HEAD, HEAD + size);
			shift(HEAD + size);
			hub.frame(id, payload);
		}
	}

	/** First position where HEADER (or, at the end, a beginning of it) stands; -1 if none. */
	private int headerAt() {
		for (int i = 0; i < n; i++) {
			int k = 0;
			while (k < Command.HEADER.length && i + k < n && buf[i + k] == Command.HEADER[k])
				k++;
			if (k == Command.HEADER.length || i + k == n)
				return i;
		}
		return -1;
	}

	private void shift(int k) {
		System.arraycopy(buf, k, buf, 0, n - k);
		n -= k;
	}

	void write(byte[] bytes) {
		if (closed)
			return;
		try {
			synchronized (out) {
				out.write(bytes, 0, bytes.length);
				out.flush();
			}
		} catch (IOException e) {
			hub.note("write failed: " + e.getMessage());
		}
	}

	void close() {
		closed = true;
		Thread t = thread;
		if (t != null && t != Thread.currentThread())
			t.interrupt(); // a pipe's reader waits on, whatever its stream's close
		try {
			link.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
