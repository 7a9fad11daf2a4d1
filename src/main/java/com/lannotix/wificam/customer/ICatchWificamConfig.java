package com.lannotix.wificam.customer;

import com.evsalor.pancam.customer.ICatchPancamConfig;

/**
 * The SDK settings under their Wi-Fi camera name; the work is ICatchPancamConfig's.
 */
public class ICatchWificamConfig {
	/**
	 * An eager singleton with no state of its own. Every call goes to ICatchPancamConfig.
	 */
	private static ICatchWificamConfig instance = new ICatchWificamConfig();

	private ICatchWificamConfig() {
	}

	public static ICatchWificamConfig getInstance() {
		return instance;
	}

	public boolean setPreviewCacheParam(int cacheTimeInMs, int dropFrameTimeOverMs) {
		// Returns ICatchPancamConfig's result unchanged.
		return ICatchPancamConfig.getInstance().setPreviewCacheParam(cacheTimeInMs, dropFrameTimeOverMs);
	}
}
