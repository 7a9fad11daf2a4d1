package com.pelvevan.vpai;

import android.app.Application;

import com.pelvevan.vpai.cloud.CloudConfig;
import com.pelvevan.vpai.gallery.AssetCopyer;
import com.pelvevan.vpai.util.HttpRequestManager;
import com.pelvevan.vpai.util.OTGSupportPhoneManager;
import com.pelvevan.vpailib.vpaiinterface.YouTubeApi;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * The process-wide start-up: the singletons the screens read through instance() are made here, once
 * per process, before any activity starts.
 */
public class VPaiApplication extends Application {
	/** Set once the camera's device id and MAC have been sent (CameraControlView, JSKit). */
	public static boolean hasFeedBack = false;
	public static String mDeviceID;
	public static String mDeviceMAC;
	/** The USB panorama camera's device check runs while this is true, and clears it. */
	public static boolean PanoTwoHasFeedBack = true;

	@Override
	public void onCreate() {
		super.onCreate();
		// This runs on the main thread before any activity, so every step here delays the first
		// screen.
		Config.init(this);
		AssetCopyer.initialize(this);
		YouTubeApi.init(this);
		CloudConfig.initialize(this);
		HttpRequestManager.create();
		OTGSupportPhoneManager.create(this);
		// create must come first, because instance() hands out what it made.
		OTGSupportPhoneManager.instance().checkSupportPhone();
		// The app id comes from the manifest meta-data BUGLY_APPID; without one the reporter stays off.
		CrashReport.initCrashReport(this);
	}
}
