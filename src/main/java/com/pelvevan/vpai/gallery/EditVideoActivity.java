package com.pelvevan.vpai.gallery;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.VideoView;

import com.pelvevan.vpai.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits a video before it is shared: ClipBarView picks a 3 to 10 second part, which plays in a
 * loop; a music clip from assets/sound (copied by AssetCopyer at start-up) can be mixed in, its part picked on
 * ClipAudioView, and the video's own sound kept or dropped. "Next" hands all of it with the share
 * type to SendVideoActivity. Started with the video Uri in EXTRA_STREAM and "share_type".
 */
public class EditVideoActivity extends Activity implements ClipBarView.OnTimeChangeListener {
	private static final String TAG = "Vpai_EditVideoActivity";
	private static final int MSG_PROGRESS = 0x110;
	/**
	 * In milliseconds: the longest part ClipBarView lets the user pick.
	 */
	private static final long MAX_CLIP_TIME = 10 * 1000;

	private Uri mVideoUri;
	private int mShareType;
	private long mStartTime = 0;
	// Until the video's length is known the whole video is kept (SendVideoActivity's default).
	private long mEndTime = 0x7fffffff;
	private VideoView mVideoView;
	private ClipBarView mClipBarView;
	private ClipAudioView mClipAudioView;
	private CheckBox mKeepAudioView;
	private List<String> mMusicNames = new ArrayList<String>();
	private File mMusicFile;

	/** Keeps playback inside the picked part and moves the marker on the bar. */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PROGRESS) {
				if (mVideoView.isPlaying()) {
					int pos = mVideoView.getCurrentPosition();
					// Anything outside [start, end) jumps back to the start. Checked every 200 ms,
					// so playback can overrun the end by up to that much. Example: start 1000, end
					// 3000, pos 3150 seeks to 1000.
					if (pos < mStartTime || pos >= mEndTime) {
						mVideoView.seekTo((int) mStartTime);
						pos = (int) mStartTime;
					}
					mClipBarView.setProgressTime(pos);
				}
				// Re-posts itself even while paused. Only onPause removes it, which stops the
				// chain.
				sendEmptyMessageDelayed(MSG_PROGRESS, 200);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		if (mVideoUri == null) {
			Log.e(TAG, "no video, finish");
			finish();
			return;
		}
		mShareType = getIntent().getIntExtra("share_type", 0);
		setContentView(R.layout.activity_edit_video);

		mClipBarView = (ClipBarView) findViewById(R.id.edit_video_clip_bar);
		mClipBarView.setMaxIntervalTime(MAX_CLIP_TIME);
		mClipBarView.setOnTimeChangeListener(this);
		mClipAudioView = (ClipAudioView) findViewById(R.id.edit_video_clip_audio);
		mKeepAudioView = (CheckBox) findViewById(R.id.edit_video_keep_audio);

		mVideoView = (VideoView) findViewById(R.id.edit_video_view);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				long duration = mp.getDuration();
				// An unknown length (0 or less) keeps the defaults, so the whole video is sent.
				if (duration > 0) {
					// The bar starts with the longest part from the beginning; it reports the
					// same through onTimeChange once it has been drawn.
					mStartTime = 0;
					// Example: a 4000 ms video gives end 4000; a 25000 ms video gives end 10000.
					mEndTime = Math.min(duration, MAX_CLIP_TIME);
					mClipBarView.setTimeLength(duration);
				}
				mVideoView.start();
				// Removing first keeps a single 200 ms chain when onPrepared and onResume both
				// start one.
				mHandler.removeMessages(MSG_PROGRESS);
				mHandler.sendEmptyMessage(MSG_PROGRESS);
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Reached when the part runs to the video's end; the loop restarts at the part's
				// start.
				mVideoView.seekTo((int) mStartTime);
				mVideoView.start();
			}
		});
		mVideoView.setVideoURI(mVideoUri);

		// Entry 0 is "no music"; the others are the clips under assets/sound.
		List<String> entries = new ArrayList<String>();
		entries.add(getString(R.string.edit_video_no_music));
		try {
			String[] names = getAssets().list("sound");
			if (names != null) {
				for (String name : names) {
					mMusicNames.add(name);
					entries.add(name);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "no music assets: " + e);
		}
		Spinner music = (Spinner) findViewById(R.id.edit_video_music);
		music.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, entries));
		music.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner index is one ahead of mMusicNames because of the "no music" entry.
				// The file is looked for where AssetCopyer puts the clips and is not checked here.
				selectMusic(position == 0 ? null : new File(AssetCopyer.getMusicPath(), mMusicNames.get(position - 1)));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		findViewById(R.id.edit_video_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendVideo();
			}
		});
	}

	private void selectMusic(File file) {
		mMusicFile = file;
		if (file == null) {
			mClipAudioView.stopMusic();
			mClipAudioView.setVisibility(View.GONE);
		} else {
			mClipAudioView.setVisibility(View.VISIBLE);
			mClipAudioView.setClipAudioFile(file);
		}
	}

	private void sendVideo() {
		Intent intent = new Intent(this, SendVideoActivity.class);
		intent.setData(mVideoUri);
		intent.putExtra("share_type", mShareType);
		intent.putExtra(SendVideoActivity.START_TIME, mStartTime);
		intent.putExtra(SendVideoActivity.END_TIME, mEndTime);
		intent.putExtra(SendVideoActivity.KEEP_AUDIO, mKeepAudioView.isChecked());
		// Without music no mix extras are put at all.
		if (mMusicFile != null) {
			intent.putExtra(SendVideoActivity.MIX_AUDIO, mMusicFile.getAbsolutePath());
			intent.putExtra(SendVideoActivity.MIX_AUDIO_START, mClipAudioView.getStartTime());
			intent.putExtra(SendVideoActivity.MIX_AUDIO_END, mClipAudioView.getEndTime());
		}
		startActivity(intent);
	}

	@Override
	public void onTimeChange(long start, long end) {
		mStartTime = start;
		mEndTime = end;
	}

	/**
	 * After either handle is dropped, playback restarts from the part's start.
	 */
	@Override
	public void onBarLeftUp() {
		mVideoView.seekTo((int) mStartTime);
	}

	@Override
	public void onBarRightUp() {
		mVideoView.seekTo((int) mStartTime);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause stopped the music, so it is loaded again on the way back.
		if (mMusicFile != null) {
			mClipAudioView.setClipAudioFile(mMusicFile);
		}
		mVideoView.start();
		mHandler.removeMessages(MSG_PROGRESS);
		mHandler.sendEmptyMessage(MSG_PROGRESS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeMessages(MSG_PROGRESS);
		mVideoView.pause();
		mClipAudioView.stopMusic();
	}
}
