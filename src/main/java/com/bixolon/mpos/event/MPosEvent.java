package com.bixolon.mpos.event;

import java.util.EventObject;

/**
 * The base of every event the controllers queue; its source is the controller (or the
 * MPosControllerConfig) that raised it.
 */
public class MPosEvent extends EventObject {

	public MPosEvent(Object source) {
		super(source);
	}
}
