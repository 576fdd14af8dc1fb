package com.bixolon.mpos.utility;

/**
 * The device ids the hub gives each kind of device. The receipt printer takes ids 10 to 19.
 */
public class Devices {

	public static final String[] DEVICE_10 = {"10", "11", "12", "13", "14", "15", "16", "17", "18", "19"};
}
