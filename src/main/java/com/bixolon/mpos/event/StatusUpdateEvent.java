package com.bixolon.mpos.event;

/**
 * Carries a status code, such as 2001 when a device opens and 2000 when its link is lost.
 */
public class StatusUpdateEvent extends MPosEvent {

	private final int status;

	public StatusUpdateEvent(Object source, int status) {
		super(source);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
