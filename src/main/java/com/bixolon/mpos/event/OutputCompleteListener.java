/*
 * Implemented to learn, by its output id, that an output was sent.
 */
package com.bixolon.mpos.event;

import java.util.EventListener;

public interface OutputCompleteListener extends EventListener {
	void outputCompleteOccurred(OutputCompleteEvent e);
}
