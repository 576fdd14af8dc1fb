/*
 * Parses one printer reply into fixed-width fields read in order from the start of the datagram. A
 * header as long as the expected reply tag comes first. Then come MAC 6 bytes, IP 4, subnet 4,
 * gateway 4, port 2, baud rate 1, version 2, DHCP 1, inactivity time 2 and HTTPS 1. The getters
 * turn the stored bytes into text or numbers and do not change them.
 */
package com.bixolon.mpos.config.util;

import java.nio.ByteBuffer;
import java.util.Formatter;

public final class NetworkSearchResponse {

	/**
	 * Only the expected tag's length is used to size this copy; its content is checked by the
	 * receiver.
	 */
	private final ByteBuffer response;
	private final ByteBuffer macAddress = ByteBuffer.allocate(6);
	private final ByteBuffer ipAddress = ByteBuffer.allocate(4);
	private final ByteBuffer subnetMask = ByteBuffer.allocate(4);
	private final ByteBuffer gateway = ByteBuffer.allocate(4);
	private final ByteBuffer port = ByteBuffer.allocate(2);
	private final byte baudrate;
	private final ByteBuffer version = ByteBuffer.allocate(2);
	private final byte dhcp;
	private final ByteBuffer inactivityTime = ByteBuffer.allocate(2);
	private final byte https;

	/**
	 * Needs data of at least the header length plus 27 bytes. With the 4-byte wired tag, HTTPS is
	 * read from index 30; otherwise an index exception is thrown. The receiver passes a fresh
	 * 1024-byte buffer, so bytes past a short packet read as 0.
	 */
	public NetworkSearchResponse(byte[] searchResponse, byte[] data) {
		int offset = 0;
		response = ByteBuffer.allocate(searchResponse.length);
		// Each put fills its buffer. The getters read through array() and absolute getShort, so
		// the buffer positions left here do not matter.
		response.put(data, offset, response.capacity());
		offset += response.capacity();
		macAddress.put(data, offset, macAddress.capacity());
		offset += macAddress.capacity();
		ipAddress.put(data, offset, ipAddress.capacity());
		offset += ipAddress.capacity();
		subnetMask.put(data, offset, subnetMask.capacity());
		offset += subnetMask.capacity();
		gateway.put(data, offset, gateway.capacity());
		offset += gateway.capacity();
		port.put(data, offset, port.capacity());
		offset += port.capacity();
		baudrate = data[offset];
		offset += 1;
		version.put(data, offset, version.capacity());
		offset += version.capacity();
		dhcp = data[offset];
		offset += 1;
		inactivityTime.put(data, offset, inactivityTime.capacity());
		offset += inactivityTime.capacity();
		https = data[offset];
	}

	public String getResponse() {
		// Decodes the header bytes with the platform default charset.
		return new String(response.array());
	}

	public String getMacAddress() {
		// Two lowercase hex digits per byte with colons between, for example bytes 0A 1B give
		// "0a:1b".
		return getHexString(macAddress.array(), ':');
	}

	public String getIpAddress() {
		return getString(ipAddress.array(), '.');
	}

	public String getSubnetMask() {
		return getString(subnetMask.array(), '.');
	}

	public String getGateway() {
		return getString(gateway.array(), '.');
	}

	public short getPort() {
		// Big-endian signed short: bytes 23 8C give 9100, while a first byte of 80 or above gives
		// a negative value.
		return port.getShort(0);
	}

	public byte getBaudrate() {
		return baudrate;
	}

	public short getVersion() {
		return version.getShort(0);
	}

	public byte getDhcp() {
		return dhcp;
	}

	public short getInactivityTime() {
		return inactivityTime.getShort(0);
	}

	public byte getHttps() {
		return https;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Response: [" + getResponse() + "]\n");
		buffer.append("MAC address: [" + getMacAddress() + "]\n");
		buffer.append("IP address: [" + getIpAddress() + "]\n");
		buffer.append("Subnet mask: [" + getSubnetMask() + "]\n");
		buffer.append("Gateway: [" + getGateway() + "]\n");
		buffer.append("Port: [" + getPort() + "]\n");
		// Masked to 0–255 here, while getBaudrate returns the signed byte.
		buffer.append("Baudrate: [" + (baudrate & 0xFF) + "]\n");
		buffer.append("Version: [" + getVersion() + "]\n");
		buffer.append("DHCP: [" + (dhcp & 0xFF) + "]\n");
		buffer.append("Inactivity time: [" + getInactivityTime() + "]\n");
		buffer.append("HTTPS: [" + (https & 0xFF) + "]\n");
		return buffer.toString();
	}

	private String getHexString(byte[] data, char delimeter) {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < data.length; i++) {
			// A new Formatter for each byte; the mask keeps negative bytes from turning into long
			// hex strings.
			buffer.append(new Formatter(new StringBuffer()).format("%02x", data[i] & 0xFF).toString());

			// The delimiter goes between bytes, never after the last.
			if (i < data.length - 1)
				buffer.append(delimeter);
		}
		return buffer.toString();
	}

	private String getString(byte[] data, char delimeter) {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < data.length; i++) {
			buffer.append(data[i] & 0xFF);

			if (i < data.length - 1)
				buffer.append(delimeter);
		}

		return buffer.toString();
	}
}
