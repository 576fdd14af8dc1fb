// Stand-in for the hub device (the real hub can't be had here): its answer to the network search.
package stubs.hub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers the SDK's network search (NetworkSearcher) on 127.0.0.1: "FIND" on UDP 48781 with
 * "IMIN", "__[I_F]__[PRT_REG]" on UDP 3337 with "__[I_F]__[REG_RSP]", each followed by the
 * layout NetworkSearchResponse parses: MAC 6, IP 4 (the address asked), mask 4 (its interface's),
 * gateway 4 (none: 0.0.0.0), the hub's TCP port 2, baudrate 1 (0), version 2 (the hub's firmware
 * version, major and minor), DHCP 1 (0: a fixed address), inactivity time 2 (0) and HTTPS 1 (0).
 * The answer goes back to the address and port that asked.
 */
public class SearchResponder implements AutoCloseable {

	public static final int WIRED_PORT = 48781, WIRELESS_PORT = 3337;
	/** A locally administered MAC, the default of --mac. */
	public static final String MAC = "02:00:00:00:00:01";

	private static final String[][] ASKS = {{"FIND", "IMIN"}, {"__[I_F]__[PRT_REG]", "__[I_F]__[REG_RSP]"}};

	private final StandInHub hub;
	private final byte[] mac = new byte[6];
	private final int port;
	private final List<DatagramSocket> sockets = new CopyOnWriteArrayList<>();

	/** Answers for hub, listening on TCP port, with this MAC ("aa:bb:cc:dd:ee:ff"). */
	public SearchResponder(StandInHub hub, String mac, int port) {
		this.hub = hub;
		this.port = port;
		String[] w = mac.split("[:-]");
		for (int i = 0; i < 6; i++)
			this.mac[i] = (byte) Integer.parseInt(w[i], 16);
	}

	/** Listens on 127.0.0.1 UDP 48781 and 3337. */
	public SearchResponder start() throws IOException {
		int[] ports = {WIRED_PORT, WIRELESS_PORT};
		for (int k = 0; k < ports.length; k++) {
			DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), ports[k]));
			sockets.add(s);
			String[] ask = ASKS[k];
			Thread t = new Thread(() -> serve(s, ask[0], ask[1]), "stand-in hub search :" + ports[k]);
			t.setDaemon(true);
			t.start();
		}
		return this;
	}

	private void serve(DatagramSocket s, String request, String response) {
		byte[] b = new byte[1024];
		while (!s.isClosed()) {
			DatagramPacket in = new DatagramPacket(b, b.length);
			try {
				s.receive(in);
				String got = new String(in.getData(), in.getOffset(), in.getLength(), StandardCharsets.ISO_8859_1);
				if (!got.equals(request)) {
					hub.note("search: ignored [" + got + "] on " + s.getLocalPort());
					continue;
				}
				byte[] reply = reply(response, s.getLocalAddress());
				s.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
				hub.note("search: " + request + " from " + in.getSocketAddress() + ", answered " + response);
			} catch (IOException e) {
				break; // closed
			}
		}
	}

	private byte[] reply(String response, InetAddress ip) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(response.getBytes(StandardCharsets.ISO_8859_1));
		out.write(mac);
		out.write(ip.getAddress());
		out.write(mask(ip));
		out.write(new byte[4]); // gateway
		out.write(new byte[] {(byte) (port >> 8), (byte) port, 0});
		String v = ((HubCommands) hub.device(0)).firmware(); // "V01.01 ..."
		out.write(new byte[] {(byte) Integer.parseInt(v.substring(1, 3)), (byte) Integer.parseInt(v.substring(4, 6))});
		out.write(new byte[] {0, 0, 0, 0}); // DHCP, inactivity time, HTTPS
		return out.toByteArray();
	}

	private static byte[] mask(InetAddress ip) throws IOException {
		int prefix = 8;
		NetworkInterface nif = NetworkInterface.getByInetAddress(ip);
		if (nif != null)
			for (InterfaceAddress a : nif.getInterfaceAddresses())
				if (a.getAddress().equals(ip))
					prefix = a.getNetworkPrefixLength();
		long m = 0xffffffffL << (32 - prefix);
		return new byte[] {(byte) (m >> 24), (byte) (m >> 16), (byte) (m >> 8), (byte) m};
	}

	@Override
	public void close() {
		for (DatagramSocket s : sockets)
			s.close();
	}
}
