package com.pelvevan.vpai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does: SplashActivity, then the activity it hands on to. */
final class Start {
	private Start() {
	}

	/** Runs the launcher activity and returns the intent it handed on with. */
	static Intent handOn() {
		// The package manager supplies the launcher intent, so the start follows the manifest's
		// launcher entry.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// The splash screen is not driven further; only the intent it started is taken.
		return shadowOf(splash).getNextStartedActivity();
	}

	static Activity launch() throws ClassNotFoundException {
		Intent next = handOn();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> shown = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(shown, next).setup().get();
		// Runs what setup posted to the main looper, so the screen is filled before callers check
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
