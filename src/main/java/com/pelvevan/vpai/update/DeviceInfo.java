package com.pelvevan.vpai.update;

/**
 * The camera as it reports itself in the getdeviceinfo reply, plus its firmware update state as
 * the device database keeps it.
 */
public class DeviceInfo {
	/** firmware version */
	public int version;
	/**
	 * Plain data: the fields are public and unchecked, holding whatever the reply or the database
	 * gave.
	 */
	public String product;
	public String manufactory;
	public String module;
	/** SD card size and used space */
	public long sdsize;
	public long sdused;
	/** battery percent, 0-100 */
	public int remainbattery;
	public int devicestatus;
	/** 0 battery, 1 or 2 power adapter */
	public int externalpower;
	/** 1 when the camera is joined to a Wi-Fi network */
	public int stationenabled;
	public String deviceid;
	public String mac;
	public String devcheck;

	/** firmware update state */
	public int newversion;
	public int isupdate;
	public String newdeviceid;
	public String changelog;
}
