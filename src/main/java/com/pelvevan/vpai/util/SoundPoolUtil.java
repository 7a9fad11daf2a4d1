package com.pelvevan.vpai.util;

import android.media.MediaActionSound;

/**
 * The camera sounds of recording start, recording stop and shutter, played through the system's
 * sound pool of camera sounds (MediaActionSound), loaded on first use.
 */
public class SoundPoolUtil {
	private static MediaActionSound sSound;

	/**
	 * Synchronized, so concurrent first calls create one instance.
	 */
	private static synchronized void play(int soundName) {
		if (sSound == null) {
			sSound = new MediaActionSound();
			// All three sounds are loaded together on the first play, not one by one as each is
			// first used.
			sSound.load(MediaActionSound.START_VIDEO_RECORDING);
			sSound.load(MediaActionSound.STOP_VIDEO_RECORDING);
			sSound.load(MediaActionSound.SHUTTER_CLICK);
		}
		sSound.play(soundName);
	}

	public static void playSound4Record() {
		play(MediaActionSound.START_VIDEO_RECORDING);
	}

	public static void playSound4StopRecord() {
		play(MediaActionSound.STOP_VIDEO_RECORDING);
	}

	public static void playSound4Takepicture() {
		play(MediaActionSound.SHUTTER_CLICK);
	}
}
