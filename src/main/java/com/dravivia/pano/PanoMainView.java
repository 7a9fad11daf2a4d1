/*
 * Runs a two-page swipe container with a gallery page at index 0 and a camera-control page at
 * index 1. Both pages are held in mListViews and served to a custom ViewPager by an inner adapter.
 * Activity lifecycle calls are passed on to every page, while menu, back and activity-result
 * events go only to the page that the page-change listener has recorded as current. The pages call
 * back through execute and executePreview to switch pages, and a quit dialog built during
 * construction ends the process when confirmed. Each constructor casts its context to
 * MainActivity, so the view must be created from that activity.
 */
package com.dravivia.pano;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivia.ezpano.uvc.widget.VPaiViewPager;
import com.dravivia.pano.camera.CameraControl;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.cloud.CloudView;
import com.pelvevan.vpai.gallery.GalleryContainer;
import com.pelvevan.vpai.util.HttpRequestManager;
import com.pelvevan.vpai.widget.IPagerView;
import com.pelvevan.vpai.widget.TabPageView;

import java.util.ArrayList;
import java.util.List;

public class PanoMainView extends IPagerView implements View.OnClickListener,
		PhotoBackCallback,PreviewBackCall {
	private static final String TAG = "VPai_VPaiMainView";

	/**
	 * Pages in pager order. The gallery is at 0 and the camera page at 1, and mTabPageViews and
	 * mTitleRes use the same indices, because onPageSelected indexes all three with one position.
	 */
	private List<IPagerView> mListViews = new ArrayList<IPagerView>();

	private CloudView mCloudView;

	private VPaiViewPager mViewPager;
	private MyPagerAdapter mMyPagerAdapter;
	/**
	 * Set only in onPageSelected, so it stays null until the pager first reports a selection; the
	 * null checks in the delegating methods cover that window.
	 */
	private IPagerView mCurrentPagerView;
	private GalleryContainer mGallery;
	private View mGalleryTabView;
	private RadioGroup mGalleryTab;
	private TabPageView[] mTabPageViews = new TabPageView[2];

	private int[] mTitleRes = new int[2];

	private AlertDialog mQuitDialog;
	/**
	 * Makes onActivityDestroy run its loop once, because it can be reached more than once, for
	 * example from the quit dialog's OK button.
	 */
	private boolean mIsDestroy = false;

	private CameraControl previewPage;

	private View mNaviBarView;
	private MainActivity mMainActivity;
	
	/**
	 * The cast happens before initViews because initViews passes mMainActivity to CameraControl; a
	 * context of any other type throws ClassCastException here.
	 */
	public PanoMainView(Context context) {
		super(context);
		this.mMainActivity = (MainActivity) context;
		initViews();
	}

	public PanoMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mMainActivity = (MainActivity) context;
		initViews();
	}

	public PanoMainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mMainActivity = (MainActivity) context;
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(MenuInflater mi, Menu menu) {
		// Delegates to the current page using the activity's own inflater rather than the one
		// passed in; before any page is selected it falls back to the camera-control menu.
		if (mCurrentPagerView != null) {
			mCurrentPagerView.onCreateOptionsMenu(((Activity) getContext()).getMenuInflater(), menu);
		} else {
			((Activity) getContext()).getMenuInflater().inflate(R.menu.camera_control_view, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false when no page is current, so the item is left unhandled here.
		if (mCurrentPagerView != null) {
			return mCurrentPagerView.onOptionsItemSelected(item);
		}
		return false;
	}

	@Override
	public void onActivate() {
	}

	@Override
	public void onDeactivate() {
	}

	@Override
	public void onActivityPause() {
		for (IPagerView ipv : mListViews) {
			ipv.onActivityPause();
		}
	}

	@Override
	public void onAcitvityResume() {
		// The pager index is used directly as the index into mListViews, so the page on screen is
		// resumed first.
		int currentItem = mViewPager.getCurrentItem();

		IPagerView ipv;

		ipv = mListViews.get(currentItem);
		if (ipv != null) {
			ipv.onAcitvityResume();
		}
		// The camera page is always resumed, even when another page is shown
		if (!(ipv instanceof CameraControl)) {
			for (int i = 0; i < mListViews.size(); i++) {
				if (mListViews.get(i) instanceof CameraControl) {
					mListViews.get(i).onAcitvityResume();
				}
			}
		}
	}

	@Override
	public void onActivityDestroy() {
		if (!mIsDestroy) {
			mIsDestroy = true;
			for (IPagerView ipv : mListViews) {
				ipv.onActivityDestroy();
			}
		}
	}

	@Override
	public void onActivityStart() {
		for (IPagerView ipv : mListViews) {
			ipv.onActivityStart();
		}
	}

	@Override
	public void onActivityStop() {
		for (IPagerView ipv : mListViews) {
			ipv.onActivityStop();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Back on the gallery returns to the camera page instead of leaving. On any other page,
		// the page may consume back itself; only if it declines, or no page is current, does the
		// quit dialog appear. The method returns false in every case.
		if (mCurrentPagerView == mGallery) {
			mViewPager.setCurrentItem(1, true);
		} else if (mCurrentPagerView == null || !mCurrentPagerView.onBackPressed()) {
			mQuitDialog.show();
		}
		return false;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mCurrentPagerView != null) {
			mCurrentPagerView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Forwards to the custom pager's slide switch, so a page can stop the user from swiping
	 * between pages.
	 */
	public void setPaperViewEnable(boolean enable) {
		mViewPager.setSlideEnable(enable);
	}

	/**
	 * Serves the fixed page views directly from mListViews. instantiateItem adds the existing view
	 * and returns that view as its key, which is why isViewFromObject compares by identity and
	 * destroyItem only removes the view from the container without discarding it.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// object的类型必定是this.instantiateItem方法container.addView方法的第一个参数的子类型
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position));
			return mListViews.get(position);
		}
	}

	/**
	 * Order matters here: both pages are added to mListViews before the adapter is attached,
	 * because getCount reads that list. The page-change listener is also attached before
	 * setCurrentItem(1), so the move to the camera page reaches onPageSelected.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pano_live_main_view, this);

		findViewById(R.id.my_gallery).setOnClickListener(this);
		findViewById(R.id.camera_preview).setOnClickListener(this);
		findViewById(R.id.cloud).setOnClickListener(this);
		mNaviBarView = findViewById(R.id.navi_bar);

		// These two tabs must follow the page order, because onPageSelected highlights
		// mTabPageViews[position].
		mTabPageViews[0] = (TabPageView) findViewById(R.id.my_gallery);
		mTabPageViews[1] = (TabPageView) findViewById(R.id.camera_preview);
		
		mTitleRes[0] = R.string.tab_my_gallery;
		mTitleRes[1] = R.string.tab_camera_preview;

		mGallery = new GalleryContainer(getContext());
		mGallery.initData();
		mGallery.setParentView(this);
		mGallery.setphotoBackCallback(this);
		mListViews.add(mGallery);

		// The camera page gets the activity itself plus this view, and registers this view as its
		// photo-back callback so it can call execute.
		previewPage = new CameraControl(this.mMainActivity, this);
		previewPage.setPhotoBackCallbackOne(this);
		mListViews.add(previewPage);

		mViewPager = (VPaiViewPager) findViewById(R.id.viewpager);
		mMyPagerAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(mMyPagerAdapter);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);

		final ActionBar actionBar = ((Activity) getContext()).getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(getContext().getResources()
					.getDrawable(R.drawable.action_bar));
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.show();
		}
		// Starts on the camera page. Because the listener is already set, this selection fills
		// mCurrentPagerView, the tab highlight and the title.
		mViewPager.setCurrentItem(1);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
				AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(R.string.quit_title);
		builder.setMessage(R.string.quit_message);
		// Confirming destroys the pages, finishes the activity and then ends the process with
		// killProcess and System.exit.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onActivityDestroy();
				((MainActivity) getContext()).finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
		// Cancel only dismisses the dialog and leaves everything running.
		builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mQuitDialog = builder.create();

		HttpRequestManager.create();
	}
	
	public void setNaviBarVisibility(int visibility) {
	}

	/**
	 * Writes the screen centre of the gallery tab into location, which needs at least two
	 * elements. getLocationOnScreen gives the top-left corner, then half the width and height are
	 * added; for example, a tab at (100, 1800) that is 200 by 120 gives (200, 1860).
	 */
	public void getGalleryLocationOnScreen(int[] location) {
		mTabPageViews[0].getLocationOnScreen(location);
		location[0] += (mTabPageViews[0]).getWidth() / 2;
		location[1] += (mTabPageViews[0]).getHeight() / 2;
		Log.d(TAG, "getGalleryLocationOnScreen() location[0]=" + location[0]
				+ ",location[1]=" + location[1]);
	}

	public void onScreenEvent(boolean off) {

	}

	public void onBatteryLow(boolean isLow) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		// The previous page is deactivated before the new one is activated. Every tab is cleared
		// and then only the selected one is highlighted. The title is shown as a white, centred
		// TextView custom view in place of the standard title. Invalidating the options menu makes
		// onCreateOptionsMenu run again and delegate to the new page.
		@Override
		public void onPageSelected(int position) {
			if (mCurrentPagerView != null) {
				mCurrentPagerView.onDeactivate();
			}
			mCurrentPagerView = mListViews.get(position);
			mCurrentPagerView.onActivate();

			for (TabPageView v : mTabPageViews) {
				v.setTabSelect(false);
			}
			mTabPageViews[position].setTabSelect(true);

			final ActionBar actionBar = ((Activity) getContext())
					.getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowTitleEnabled(false);
				TextView textview = new TextView(getContext());
				textview.setText(mTitleRes[position]);
				textview.setTextColor(Color.WHITE);
				textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.title_size));
				actionBar.setCustomView(textview, new ActionBar.LayoutParams(
						ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				actionBar.setDisplayShowCustomEnabled(true);
			}
			if (Build.VERSION.SDK_INT >= 14) {
				((Activity) getContext()).invalidateOptionsMenu();
			}
		}
	};

	/**
	 * Animated switch to the camera page at index 1.
	 */
	@Override
	public void execute() {
		mViewPager.setCurrentItem(1, true);
	}
	/**
	 * Switches to the gallery page at index 0 unless the camera page reports mode 4 or 2. In those
	 * modes a short toast is shown and the pager stays where it is.
	 */
	@Override
	public void executePreview() {
		if(previewPage.getCurMode()==4||previewPage.getCurMode()==2){
			Toast.makeText(getContext(), "当前状态不可用", 0).show();
		}else {
			mViewPager.setCurrentItem(0, true);
		}

	}
}
