package com.bixolon.mpos.event;

/**
 * Carries the bytes a device sent.
 */
public class DataEvent extends MPosEvent {

	private final byte[] data;

	public DataEvent(Object source, byte[] data) {
		super(source);
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
