package com.pelvevan.vpai;

import com.pelvevan.vpai.cloud.CloudConfig;

import java.lang.reflect.Field;

/**
 * The application as the tests run it (Robolectric picks Test<application class> by its name). It
 * makes a new Application for every test in one process, so the cloud config, which may be
 * initialised once per process, is cleared before the start-up runs again.
 */
public class TestVPaiApplication extends VPaiApplication {
	@Override
	public void onCreate() {
		try {
			// The field is found by its name "sInst"; renaming it makes every test fail with
			// IllegalStateException.
			Field inst = CloudConfig.class.getDeclaredField("sInst");
			inst.setAccessible(true);
			inst.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Clearing must come before super.onCreate(), which initialises the config again.
		super.onCreate();
	}
}
