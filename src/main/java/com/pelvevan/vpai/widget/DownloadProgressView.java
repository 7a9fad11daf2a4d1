/*
 * Shows download progress as a bar and percentage text in a panel that pops in and out with 500 ms
 * view animations. mDoingPopup is set when a show or hide animation starts and cleared when it
 * ends. Each entry point returns early while the flag is set, or when the current visibility
 * already matches the request, so overlapping calls are dropped rather than queued. Callers may
 * pass a listener that runs after the show or hide animation finishes.
 */
package com.pelvevan.vpai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevan.vpai.R;

public class DownloadProgressView extends RelativeLayout {
	private static final String TAG = "Vpai_DownloadProgressView";

	private Context mContext;
	private ProgressBar mProgressBar = null;
	private TextView mTextView;

	/**
	 * Cleared in each animation's end callback, or at once by setUnVisibility.
	 */
	private boolean mDoingPopup = false;

	private float mFromX;
	private float mFromY;
	private float mToX;
	private float mToY;

	public interface MyAnimationListener{
		public void onAnimationEnd();
	}

	public DownloadProgressView(Context context) {
		super(context);
		initView(context);
	}

	public DownloadProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public DownloadProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.downloadprogressview, this);

		mTextView = (TextView) findViewById(R.id.id_progress_msg);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		// Progress runs from 0 to 100, which matches the percentage text written by setProgress.
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);

		mTextView.setText("");
	}

	public void initStranslateAnimation(float toX, float toY) {
		Log.d(TAG, "initStranslateAnimation() toX=" + toX + ",toY=" + toY);
		mToX = toX;
		mToY = toY;
		mFromX = 0;
		mFromY = 0;
	}

	// set the progress bar value
	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
		// The label shows the raw value followed by a percent sign, so 42 gives "42 %"; it reads
		// as a percentage because the maximum is 100.
		mTextView.setText(progress + " %");
	}

	// get the progress bar value
	public int getProgress() {
		return mProgressBar.getProgress();
	}

	public boolean showPopupWindow(final MyAnimationListener myAnimationListener) {
		// The call is skipped when the panel is already visible or mid-animation; otherwise the
		// bar is reset to 0 before the panel grows in.
		if (this.getVisibility() == View.VISIBLE || mDoingPopup) return false;

		mDoingPopup = true;

		mProgressBar.setProgress(0);
		// No pivot is given, so the scale from 10% to full size is anchored at the view's top-left
		// corner.
		ScaleAnimation scale = new ScaleAnimation(0.1f,1.0f,0.1f,1.0f);
		AlphaAnimation show_Alpha = new AlphaAnimation(0.1f,1.0f);

		// Passing true makes both child animations share one interpolator, and setDuration on the
		// set gives both of them 500 ms.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(scale);
		animationSet.addAnimation(show_Alpha);
		animationSet.setDuration(500);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				mDoingPopup = false;
				// Clearing the finished animation lets the view draw from its own properties
				// again. The listener runs last, after the flag is reset, so it may start another
				// show or hide.
				DownloadProgressView.this.clearAnimation();

				if (myAnimationListener != null) myAnimationListener.onAnimationEnd();
			}
		});

		this.startAnimation(animationSet);
		setVisibility(View.VISIBLE);
		setFocusable(true);
		Log.d(TAG, "showPopupWindow()");

		return false;
	}

	/**
	 * Replaced by a fresh set on each hide, so it holds only that hide's two child animations.
	 */
	AnimationSet mHideAnimationSet = new AnimationSet(true);

	public boolean hidePopupWindow(final MyAnimationListener myAnimationListener) {
		// Only a visible, idle panel can be hidden. The method returns true when the animation
		// starts and false when the call is skipped.
		if (getVisibility() != View.VISIBLE || mDoingPopup) return false;

		mDoingPopup = true;
		// calculate the distance
		int[] location = new int[2];
		getLocationOnScreen(location);

		mToX = mToX - (location[0] + (this.getWidth() ))/2 ;
		mToY = mToY - (location[1] + (this.getHeight() ))/2 ;

		Log.d(TAG, "initStranslateAnimation() toX=" + mToX + ",toY=" + mToY + ",mFromX=" + mFromX + ",mFromY=" + mFromY);

		ScaleAnimation scale = new ScaleAnimation(1.0f,0.1f,1.0f,0.1f);
		AlphaAnimation hide_Alpha = new AlphaAnimation(1.0f,0.0f);

		mHideAnimationSet = new AnimationSet(true);
		mHideAnimationSet.addAnimation(scale);
		mHideAnimationSet.addAnimation(hide_Alpha);
		mHideAnimationSet.setDuration(500);

		mHideAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				mDoingPopup = false;
				// GONE is set before the caller's listener runs, so the listener sees the panel
				// already out of the layout.
				DownloadProgressView.this.setVisibility(View.GONE);
				DownloadProgressView.this.clearAnimation();

				if ( myAnimationListener != null) myAnimationListener.onAnimationEnd();
			}
		});

		startAnimation(mHideAnimationSet);
		Log.d(TAG, "hidePopupWindow()");

		return true;
	}

	/**
	 * Hides the panel without animation and clears the busy flag, so a following showPopupWindow
	 * is not refused.
	 */
	public void setUnVisibility() {
		setVisibility(View.GONE);
		mDoingPopup = false;
	}

	public void hideWindow() {
		// Fades only to 10% opacity before going GONE, and it takes no listener.
		if (this.getVisibility() != View.VISIBLE || mDoingPopup) return;

		Log.d(TAG, "hideWindow()");
		mDoingPopup = true;

		// remember the current screen position
		int[] location = new int[2];
		getLocationOnScreen(location);

		mFromX = location[0];
		mFromY = location[1];

		AlphaAnimation hide_Alpha = new AlphaAnimation(1.0f,0.1f);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(hide_Alpha);
		animationSet.setDuration(500);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				mDoingPopup = false;
				DownloadProgressView.this.setVisibility(View.GONE);
			}
		});

		startAnimation(animationSet);
	}

	/**
	 * Toggles the panel without passing a listener. While an animation runs, both branches return
	 * early, so the toggle does nothing.
	 */
	public void switchShow() {
		if (getVisibility() == View.VISIBLE) hidePopupWindow(null);
		else showPopupWindow(null);
	}
}
