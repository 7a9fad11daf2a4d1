package com.pelvevan.vpai;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvevan.vpai.update.UpdateManager;
import com.pelvevan.vpai.util.OnlineUpgradeManager;

/**
 * Hosts VPaiMainView and hands the activity's lifecycle, menu, Back, keys and results on to it,
 * with the phone's screen on/off and battery state.
 */
public class MainActivity extends Activity {
	/** The level, in percent, at or below which the phone's battery counts as low. */
	private static final int BATTERY_LOW_PERCENT = 15;

	private VPaiMainView mMainView;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mMainView.onScreenEvent(true);
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mMainView.onScreenEvent(false);
			} else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// level/scale <= 15% is checked by integer cross-multiplying. Level 15 of 100
				// gives 1500 <= 1500, low; 30 of 200 is also low; 16 of 100 is not. A missing
				// level extra reads as 0, so it counts as low.
				mMainView.onBatteryLow(level * 100 <= BATTERY_LOW_PERCENT * scale);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainView = new VPaiMainView(this);
		setContentView(mMainView);
		// After the camera page and its connection manager, which the firmware update listens to.
		UpdateManager.create(this);
		// The app update builds its dialogs on this activity; unasked, it checks at most once a day.
		OnlineUpgradeManager.create(this);
		OnlineUpgradeManager.instance().checkVersion(false, false);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// The battery broadcast is sticky, so the current level arrives right after registering.
		// Screen on/off reach only a receiver registered at run time.
		registerReceiver(mReceiver, filter);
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

	@Override
	protected void onPause() {
		// Pages pause and stop before the activity does, and start and resume after it.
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
		// Unregistered first, so no screen or battery event reaches pages being destroyed.
		unregisterReceiver(mReceiver);
		mMainView.onActivityDestroy();
		OnlineUpgradeManager.destory();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mMainView.onCreateOptionsMenu(getMenuInflater(), menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Whatever the view leaves unhandled falls back to the activity's default.
		return mMainView.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	/** The main view goes back a page or asks before quitting. */
	@Override
	public void onBackPressed() {
		// super is not called, so Back never finishes the activity here.
		mMainView.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mMainView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mMainView.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mMainView.onActivityResult(requestCode, resultCode, data);
	}
}
