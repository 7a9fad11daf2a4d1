package com.dravivia.cloud;

import android.content.Context;

import com.pelvevan.vpai.VPaiApplication;

import org.json.JSONObject;

import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reports the connected camera (VPaiApplication.mDeviceID / mDeviceMAC) to the vendor's device
 * service, in the form CameraControl.verifyProductIdLegality posts. Once the service has answered,
 * VPaiApplication.hasFeedBack is set, so the report is sent once per process.
 */
public class JSKit {
	private final Context mContext;

	public JSKit(Context context) {
		mContext = context;
	}

	public void getLinkInfo() {
		// The ids are read on the calling thread, so the report carries the values at the time of
		// the call.
		final String deviceId = VPaiApplication.mDeviceID;
		final String mac = VPaiApplication.mDeviceMAC;
		new Thread() {
			public void run() {
				try {
					JSONObject clientKey = new JSONObject();
					clientKey.put("c", "device");
					clientKey.put("m", "check_device");
					clientKey.put("v", 2);
					// A null id or MAC is sent as an empty string rather than leaving the field
					// out.
					clientKey.put("deviceId", deviceId == null ? "" : deviceId);
					clientKey.put("mac", mac == null ? "" : mac);
					clientKey.put("lang", Locale.getDefault().getLanguage());
					FormBody body = new FormBody.Builder().add("data", clientKey.toString()).build();
					// The server is a setting (system property vpai.vendor.server), by default the vendor's.
					String url = System.getProperty("vpai.vendor.server", "http://device-check.example") + "/";
					Request request = new Request.Builder().url(url).post(body).build();
					// Blocking call, so it runs on its own thread; Android refuses network work on
					// the main thread.
					Response response = new OkHttpClient().newCall(request).execute();
					JSONObject jo = new JSONObject(response.body().string());
					// Only resultCode 200 sets hasFeedBack; a different code, a non-JSON reply or
					// a network error leaves it unchanged, so a later call reports again.
					if (jo.getInt("resultCode") == 200) {
						VPaiApplication.hasFeedBack = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
