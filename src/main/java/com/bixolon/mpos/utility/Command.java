package com.bixolon.mpos.utility;

/**
 * Defines the commands of the mPOS hub itself (device id 0) and the frame header that wraps every
 * write and reply in command mode 0. The hub's one-byte commands lie in 0x02-0x2F or 0x40-0x7F
 * (see MPosControllerDevices.isMposCommand).
 */
public class Command {

	/* Frame: HEADER | device id | length high | length low | payload */
	public static final byte[] HEADER = {(byte) 0xA5, (byte) 0x5A, (byte) 0xC3};

	/* Device search and plug and play */
	public static final byte[] PNP_DISABLE = {0x10};
	public static final byte[] PNP_ENABLE = {0x11};

	/* Read mode of a device: READ_DEVICE_INFO | device id | mode (0, 1 on, 2 off) */
	public static final byte[] READ_DEVICE_INFO = {0x12};

	/* Page mode: START_PAGE or FINISH_PAGE | device id */
	public static final byte[] START_PAGE = {0x13};
	public static final byte[] FINISH_PAGE = {0x14};

	/* Custom devices: command | device type selector [| VID high, low | PID high, low] */
	public static final byte[] GET_CUSTOM_DEVICE = {0x20};
	public static final byte[] ADD_CUSTOM_DEVICE = {0x21};
	public static final byte[] DEL_CUSTOM_DEVICE = {0x22};
	public static final byte[] RE_INIT_CUSTOM_DEVICE = {0x23};

	/* USB ids of the attached devices */
	public static final byte[] LIST_USB_ID = {0x24};
	public static final byte[] FIND_DEVICE_MATCH_USB_VID_PID = {0x25};

	/* Printer firmware through the hub: PRINTER_BYPASS_ON | device id, the image, PRINTER_BYPASS_OFF */
	public static final byte[] PRINTER_BYPASS_ON = {0x26};
	public static final byte[] PRINTER_BYPASS_OFF = {0x27};

	/* The hub's firmware version (MPosProcess.MPOS_ID_FIRMWARE_VERSION); the reply echoes this byte */
	public static final byte[] MPOS_ID_FIRMWARE_VERSION = {(byte) MPosProcess.MPOS_ID_FIRMWARE_VERSION};

	/* Hub firmware files start with one of these: an FLS image set or a BFS image */
	public static final byte[] HEADER_FW = {'M', 'P', 'F', 'L', 'S'};
	public static final byte[] HEADER_FW_BFS = {'M', 'P', 'B', 'F', 'S'};
}
