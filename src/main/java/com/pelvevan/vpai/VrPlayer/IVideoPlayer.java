/*
 * Video player contract: activity resume and pause hooks, teardown, and playback from a Uri.
 */
package com.pelvevan.vpai.VrPlayer;

import android.app.Activity;
import android.net.Uri;

public interface IVideoPlayer {
	public void onResume(Activity context);
	public void onDestroy();
	public void onPause(Activity context);
	public void startVideo(Uri uri);
}
