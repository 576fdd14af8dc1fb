// Stand-in for the hub device (the real hub can't be had here): the commands of the hub itself.
package stubs.hub;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.bixolon.mpos.utility.Command;

/**
 * The hub itself (device 0 and 0xFF): the device search, plug and play, read modes and page mode.
 * Later work extends it for the hub's other commands.
 */
public class HubCommands implements Device {

	/** Raw bypass bytes go to the receipt printer (Devices.DEVICE_10[0]). */
	public static final int BYPASS_ID = 10;

	protected volatile boolean pnp;
	protected final Map<Integer, Integer> readModes = new ConcurrentHashMap<>();
	protected final Set<Integer> pages = ConcurrentHashMap.newKeySet();

	@Override
	public void onFrame(StandInHub hub, int id, byte[] p) {
		if (StandInHub.starts(p, Command.PNP_DISABLE)) {
			// the device search: one frame from device 0 carrying the attached ids
			pnp = false;
			hub.send(0, hub.attachedBytes());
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
		}
	}

	/** Bypass bytes are the printer's. */
	@Override
	public void onRaw(StandInHub hub, byte[] bytes) {
		hub.device(BYPASS_ID).onRaw(hub, bytes);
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
