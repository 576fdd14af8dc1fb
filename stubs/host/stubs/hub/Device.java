// Stand-in for the hub device (the real hub can't be had here): one device behind the stand-in hub.
package stubs.hub;

import java.nio.charset.StandardCharsets;

/** A device behind the stand-in hub, registered for a range of ids with StandInHub.register. */
@FunctionalInterface
public interface Device {

	/** A frame the SDK sent to id; reply with hub.send (framed) or hub.sendRaw (bypass). */
	void onFrame(StandInHub hub, int id, byte[] payload);

	/** Raw command-mode-1 (bypass) bytes routed to this device; by default nothing. */
	default void onRaw(StandInHub hub, byte[] bytes) {
	}

	/** A line "<id> <text>" typed on the hub's input; by default the text is sent framed from id. */
	default void onTyped(StandInHub hub, int id, String text) {
		hub.send(id, text.getBytes(StandardCharsets.ISO_8859_1));
	}
}
