/*
 * Implemented to be told, through a DataEvent, that a device sent bytes.
 */
package com.bixolon.mpos.event;

import java.util.EventListener;

public interface DataListener extends EventListener {
	void dataOccurred(DataEvent e);
}
