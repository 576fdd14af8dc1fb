package com.bixolon.mpos.event;

/**
 * Carries the bytes a device answered to a direct I/O command.
 */
public class DirectIOEvent extends MPosEvent {

	private final byte[] data;

	public DirectIOEvent(Object source, byte[] data) {
		super(source);
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
