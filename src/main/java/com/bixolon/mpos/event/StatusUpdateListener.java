/*
 * Implemented to receive status codes such as a device opening or losing its link.
 */
package com.bixolon.mpos.event;

import java.util.EventListener;

public interface StatusUpdateListener extends EventListener {
	void statusUpdateOccurred(StatusUpdateEvent e);
}
