/*
 * Shows a popup of three display-mode items inflated from a layout and reports the user's choice.
 * Clicking an item highlights only that item, closes the popup and passes the matching
 * DISPLAY_MODE constant to the registered listener. showSwitcher and closePopup swap visibility
 * between this view and an optional companion view. mShowingPopup records which of the two is up,
 * so a close only acts after a show.
 */
package com.pelvevan.vpai.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvevan.vpai.R;
import com.pelvevan.vpai.gallery.Util;

public class DisplayModeSwitcher extends LinearLayout implements View.OnTouchListener, View.OnClickListener{

	private static final String TAG = "Vpai_DisplayModeControl";

	private static final int SWITCHER_POPUP_ANIM_DURATION = 200;

	private View mOtherParentView = null;

	/**
	 * These are the values passed to the listener and run from 1 to 3. setCurrentMode takes array
	 * positions 0 to 2, so panorama is position 0 but mode 1.
	 */
	public static final int DISPLAY_MODE_PANORAMA = 1;
	public static final int DISPLAY_MODE_FISHEYE = 2;
	public static final int DISPLAY_MODE_ASTEROID = 3;

	private DisplayModeSwitchListener mListener;
	private Drawable mIndicator;
	private Context mContext;
	private int mItemWidth;
	private int mItemHeight;
	private HorizontalImageText mDisplayModeViews[];
	private int mCurrentSelected;
	private int mCurrentIndex;
	/**
	 * Set by showSwitcher and cleared by hidePopup; it starts false, so a closePopup before any
	 * show does nothing.
	 */
	private boolean mShowingPopup;
	private boolean mNeedsAnimationSetup;
	private float mTranslationX = 0f;
	private float mTranslationY = 0f;
	private View mPopup;
	private Animator.AnimatorListener mShowAnimationListener;
	private Animator.AnimatorListener mHideAnimationListener;

	public DisplayModeSwitcher(Context context) {
		super(context);
		mDisplayModeViews = new HorizontalImageText[3];
		initView(context);
	}

	public DisplayModeSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDisplayModeViews = new HorizontalImageText[3];
		initView(context);
	}

	public DisplayModeSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDisplayModeViews = new HorizontalImageText[3];
		initView(context);
	}

	/**
	 * The context must be an Activity, because it is cast to one to read the display width; any
	 * other context throws ClassCastException.
	 */
	private void initView(Context context) {
		mContext = context;
		// call layout
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.displsy_mode_switcher, this);

		// Get the screen metrics for calculations.
		Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		
		mItemHeight = Util.dip2px(mContext, 50f);
		// A quarter of the screen width in pixels, plus 20 dp.
		mItemWidth = (screenWidth/4) + Util.dip2px(mContext, 20);
		Log.d(TAG, "screenWidth=" + screenWidth + ",mItemWidth=" + mItemWidth);
		
		// The derived width is applied to this view's own layout params. On a 1080-pixel-wide
		// screen it is 270 pixels plus 20 dp converted to pixels; integer division drops the
		// remainder, so 1079 gives 269.
		LayoutParams myParams  = new LinearLayout.LayoutParams(mItemWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams (myParams);

		mPopup = findViewById(R.id.mode_switcher_content);

		// Array positions 0, 1 and 2 hold panorama, crystal ball and asteroid, and both onClick
		// and changeDisplayModeStatus depend on this order.
		mDisplayModeViews[0] = (HorizontalImageText)findViewById(R.id.panorama_mode);
		mDisplayModeViews[0].setOnClickListener(this);
		mDisplayModeViews[1] = (HorizontalImageText)findViewById(R.id.displaymode_crystalball);
		mDisplayModeViews[1].setOnClickListener(this);
		mDisplayModeViews[2] = (HorizontalImageText)findViewById(R.id.displaymode_asteroid);
		mDisplayModeViews[2].setOnClickListener(this);


		// no mode selected initially
		mCurrentSelected = -1;

	}

	/**
	 * Each branch highlights the item, then closes the popup, then notifies the listener, so the
	 * listener runs with the switcher already closed and the companion view restored. For example,
	 * tapping the asteroid item selects position 2 and reports 3. Clicks from any other view fall
	 * to default and are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.panorama_mode: 
			Log.d(TAG, "onClick() panorama_mode");

			setCurrentMode(0);
			closePopup();
			if (mListener != null) mListener.onDisplayModeSelected(DISPLAY_MODE_PANORAMA);
			break;

		case R.id.displaymode_crystalball:
			Log.d(TAG, "onClick() fisheye mode");
			setCurrentMode(1);
			closePopup();
			if (mListener != null) mListener.onDisplayModeSelected(DISPLAY_MODE_FISHEYE);
			break;

		case R.id.displaymode_asteroid:
			Log.d(TAG, "onClick() asteroid  mode");
			setCurrentMode(2);
			closePopup();
			if (mListener != null) mListener.onDisplayModeSelected(DISPLAY_MODE_ASTEROID);
			break;

		default:
			break;
		}
	}

	/**
	 * Any touch on a view this is attached to closes the popup. Returning true consumes the event,
	 * so the touched view's own touch handling does not run.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		closePopup();
		return true;
	}

	public void setOnDisplayModeSwitchListener(DisplayModeSwitchListener listener) {
		this.mListener = listener;
	}

	public interface DisplayModeSwitchListener {

		void onDisplayModeSelected(int displayMode);
	}

	/**
	 * The index must be 0 to 2, because -1 or 3 throws ArrayIndexOutOfBoundsException in
	 * changeDisplayModeStatus. Unlike a click, it neither closes the popup nor calls the listener.
	 */
	public void setCurrentMode(int index) {
		mCurrentSelected = index;
		changeDisplayModeStatus(mCurrentSelected);
	}

	/**
	 * Every item is cleared before one is set, so after each call exactly one item is highlighted.
	 */
	private void changeDisplayModeStatus(int pos) {
		for (HorizontalImageText v : mDisplayModeViews) v.setSelect(false);
			
		mDisplayModeViews[pos].setSelect(true);
	}

	public void setOtherParentView(View view) {
		mOtherParentView = view;
	}

	public void showSwitcher() {
		Log.d(TAG, "showSwitcher()");
		mShowingPopup = true;
		setVisibility(VISIBLE);
		if (mOtherParentView != null) mOtherParentView.setVisibility(INVISIBLE);
	}

	public void closePopup() {
		if (showsPopup()) hidePopup();	
	}

	public boolean showsPopup() {
		return mShowingPopup;
	}

	/**
	 * INVISIBLE keeps the switcher's space in the layout while it is hidden.
	 */
	private void hidePopup() {
		setVisibility(INVISIBLE);
		mShowingPopup = false;
		if (mOtherParentView != null) mOtherParentView.setVisibility(VISIBLE);
	}


	private void popupAnimationSetup() {
		mPopup.setScaleX(0.3f);
		mPopup.setScaleY(0.3f);
		mPopup.setTranslationX(mTranslationX);
		mPopup.setTranslationY(mTranslationY);
		mNeedsAnimationSetup = false;
	}

	private boolean animateHidePopup() {
		if (mHideAnimationListener == null) mHideAnimationListener = new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				if (!showsPopup()) {
					if (mPopup != null) {
						mPopup.setVisibility(INVISIBLE);
						mPopup = null;
					}
				}
			}
		};

		mPopup.animate().alpha(0f).scaleX(0.3f).scaleY(0.3f).translationX(mTranslationX).translationY(mTranslationY).setDuration(SWITCHER_POPUP_ANIM_DURATION).setListener(mHideAnimationListener);
		animate().alpha(1f).setDuration(SWITCHER_POPUP_ANIM_DURATION).setListener(null);

		return true;
	}

	private boolean animateShowPopup() {
		if (mNeedsAnimationSetup) {
			popupAnimationSetup();
		}

		if (mShowAnimationListener == null) mShowAnimationListener = new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				if (showsPopup()) {
					setVisibility(INVISIBLE);
					mPopup.requestLayout();
				}
			}
		};

		mPopup.animate().alpha(1f).scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(SWITCHER_POPUP_ANIM_DURATION).setListener(null);
		animate().alpha(0f).setDuration(SWITCHER_POPUP_ANIM_DURATION).setListener(mShowAnimationListener);

		return true;
	}

}
