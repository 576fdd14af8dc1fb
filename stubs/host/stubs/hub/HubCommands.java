// Stand-in for the hub device (the real hub can't be had here): the commands of the hub itself.
package stubs.hub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.bixolon.mpos.utility.Command;

/**
 * The hub itself (device 0 and 0xFF): the device search, plug and play, read modes and page mode;
 * the custom-device tables, the USB ids of the attached devices, its firmware version, and the
 * firmware downloads (HubFirmware) among the raw bytes.
 * Replies: GET_CUSTOM_DEVICE and LIST_USB_ID answer the command, one byte (the device type
 * selector, or the number of ids) and VID, PID (2 bytes each, big-endian) per entry;
 * FIND_DEVICE_MATCH_USB_VID_PID answers the VID and PID of that device (0 if none known);
 * MPOS_ID_FIRMWARE_VERSION answers its byte, a space and the version text ("V01.01 BRI":
 * MPosControllerConfig reads the version at 3-4 and 6-7 and "BRI", a bridge installed, at 9-11).
 */
public class HubCommands implements Device {

	/** Raw bypass bytes go to the receipt printer (Devices.DEVICE_10[0]). */
	public static final int BYPASS_ID = 10;

	protected volatile boolean pnp;
	protected final Map<Integer, Integer> readModes = new ConcurrentHashMap<>();
	protected final Set<Integer> pages = ConcurrentHashMap.newKeySet();
	/** VID << 16 | PID per device type selector, and per attached device id. */
	protected final Map<Integer, Set<Integer>> custom = new ConcurrentHashMap<>();
	protected final Map<Integer, Integer> usb = new ConcurrentHashMap<>();
	protected volatile String firmware = "V01.01 BRI";
	public final HubFirmware downloads = new HubFirmware();

	@Override
	public void onFrame(StandInHub hub, int id, byte[] p) {
		if (StandInHub.starts(p, Command.PNP_DISABLE)) {
			pnp = false;
			if (id == 0) // the device search: one frame from device 0 carrying the attached ids
				hub.send(0, hub.attachedBytes());
			else // MPosControllerLookup.pnpDisable (0xFF) reads no reply
				hub.note("plug and play off");
		} else if (StandInHub.starts(p, Command.PNP_ENABLE)) {
			// MPosControllerLookup.pnpEnable reads no reply
			pnp = true;
			hub.note("plug and play on");
		} else if (StandInHub.starts(p, Command.READ_DEVICE_INFO) && p.length >= Command.READ_DEVICE_INFO.length + 2) {
			int dev = p[Command.READ_DEVICE_INFO.length] & 0xff, mode = p[Command.READ_DEVICE_INFO.length + 1] & 0xff;
			readModes.put(dev, mode);
			hub.note("read mode of " + dev + ": " + (mode == 1 ? "on" : mode == 2 ? "off" : String.valueOf(mode)));
		} else if (StandInHub.starts(p, Command.START_PAGE) && p.length > Command.START_PAGE.length) {
			int dev = p[Command.START_PAGE.length] & 0xff;
			pages.add(dev);
			hub.note("page mode of " + dev + " started");
		} else if (StandInHub.starts(p, Command.FINISH_PAGE) && p.length > Command.FINISH_PAGE.length) {
			int dev = p[Command.FINISH_PAGE.length] & 0xff;
			pages.remove(dev);
			hub.note("page mode of " + dev + " finished");
		} else if (StandInHub.starts(p, Command.GET_CUSTOM_DEVICE) && p.length > Command.GET_CUSTOM_DEVICE.length) {
			int type = p[Command.GET_CUSTOM_DEVICE.length] & 0xff;
			hub.send(0, entries(Command.GET_CUSTOM_DEVICE, type, custom.getOrDefault(type, Set.of())));
		} else if ((StandInHub.starts(p, Command.ADD_CUSTOM_DEVICE) || StandInHub.starts(p, Command.DEL_CUSTOM_DEVICE))
				&& p.length >= Command.ADD_CUSTOM_DEVICE.length + 5) {
			// command | type | VID high, low | PID high, low; read back by GET_CUSTOM_DEVICE, no reply
			int at = Command.ADD_CUSTOM_DEVICE.length, type = p[at] & 0xff;
			int entry = (p[at + 1] & 0xff) << 24 | (p[at + 2] & 0xff) << 16 | (p[at + 3] & 0xff) << 8 | p[at + 4] & 0xff;
			Set<Integer> t = custom.computeIfAbsent(type, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
			boolean add = StandInHub.starts(p, Command.ADD_CUSTOM_DEVICE);
			if (add ? t.add(entry) : t.remove(entry))
				hub.note((add ? "added custom device " : "deleted custom device ") + String.format("%08X", entry) + " of type " + type);
		} else if (StandInHub.starts(p, Command.RE_INIT_CUSTOM_DEVICE)) {
			custom.clear();
			hub.note("custom devices cleared");
		} else if (StandInHub.starts(p, Command.LIST_USB_ID)) {
			List<Integer> ids = new ArrayList<>();
			for (int dev : hub.attached())
				if (usb.containsKey(dev))
					ids.add(usb.get(dev));
			hub.send(0, entries(Command.LIST_USB_ID, ids.size(), ids));
		} else if (StandInHub.starts(p, Command.FIND_DEVICE_MATCH_USB_VID_PID) && p.length > Command.FIND_DEVICE_MATCH_USB_VID_PID.length) {
			int e = usb.getOrDefault(p[Command.FIND_DEVICE_MATCH_USB_VID_PID.length] & 0xff, 0);
			hub.send(0, new byte[] {(byte) (e >> 24), (byte) (e >> 16), (byte) (e >> 8), (byte) e});
		} else if (StandInHub.starts(p, Command.MPOS_ID_FIRMWARE_VERSION)) {
			hub.send(0, (new String(Command.MPOS_ID_FIRMWARE_VERSION, StandardCharsets.ISO_8859_1) + " " + firmware)
					.getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	// command | one byte | VID, PID per entry
	private static byte[] entries(byte[] cmd, int b, Collection<Integer> entries) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(cmd, 0, cmd.length);
		out.write(b);
		synchronized (entries) {
			for (int e : entries)
				out.write(new byte[] {(byte) (e >> 24), (byte) (e >> 16), (byte) (e >> 8), (byte) e}, 0, 4);
		}
		return out.toByteArray();
	}

	/** Bypass bytes are the printer's, but for a firmware download. */
	@Override
	public void onRaw(StandInHub hub, byte[] bytes) {
		if (!downloads.take(hub, bytes))
			hub.device(BYPASS_ID).onRaw(hub, bytes);
	}

	/**
	 * Start options: the firmware version text (null: keep "V01.01 BRI") and the USB ids of
	 * attached devices as "<id>=<vid>:<pid>,..." in hex (null: none).
	 */
	public HubCommands configure(String firmware, String usbIds) {
		if (firmware != null)
			this.firmware = firmware;
		if (usbIds != null)
			for (String s : usbIds.split(",")) {
				String[] w = s.strip().split("[=:]");
				usb.put(Integer.parseInt(w[0]), Integer.parseInt(w[1], 16) << 16 | Integer.parseInt(w[2], 16));
			}
		return this;
	}

	public String firmware() {
		return firmware;
	}

	public boolean pnpEnabled() {
		return pnp;
	}

	/** The last read mode set for dev (1 on, 2 off), or -1 if none was set. */
	public int readMode(int dev) {
		return readModes.getOrDefault(dev, -1);
	}

	public boolean inPage(int dev) {
		return pages.contains(dev);
	}
}
