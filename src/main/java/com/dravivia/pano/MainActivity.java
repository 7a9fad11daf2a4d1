package com.dravivia.pano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The USB panorama part's main screen: hosts PanoMainView (gallery and camera pages) and hands the
 * activity's lifecycle, menu, Back, keys and results on to it. SplashActivity starts it when the
 * panorama camera is attached.
 */
public class MainActivity extends Activity {
	private PanoMainView mMainView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainView = new PanoMainView(this);
		setContentView(mMainView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mMainView.onActivityStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMainView.onAcitvityResume();
	}

	/**
	 * Pause, stop and destroy reach the main view before the superclass; start and resume reach it
	 * after.
	 */
	@Override
	protected void onPause() {
		mMainView.onActivityPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		mMainView.onActivityStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mMainView.onActivityDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mMainView.onCreateOptionsMenu(getMenuInflater(), menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The main view gets the item first; the default handling runs only when it returns false.
		return mMainView.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	/** The main view goes back to the camera page or asks before quitting. */
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so Back never finishes the activity by itself.
		mMainView.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys the main view does not consume fall through to the default handling.
		return mMainView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mMainView.onActivityResult(requestCode, resultCode, data);
	}
}
