/*
 * Integer codes for burst-count settings, numbered 0 to 4 in a different order than declared, with
 * 0xFFFF as the undefined value.
 */
package com.evsalor.control.customer.type;

public class ICatchCamBurstNumber {
	public static final int ICH_CAM_BURST_NUMBER_UNDEFINED = 0xFFFF;

	public static final int ICH_CAM_BURST_NUMBER_3 = 0x0002;

	public static final int ICH_CAM_BURST_NUMBER_5 = 0x0003;

	public static final int ICH_CAM_BURST_NUMBER_10 = 0x0004;

	public static final int ICH_CAM_BURST_NUMBER_HS = 0x0000;

	public static final int ICH_CAM_BURST_NUMBER_OFF = 0x0001;

}
