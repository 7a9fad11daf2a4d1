package com.pelvevan.vpai;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.TextView;

import com.dravivia.ezpano.uvc.widget.VPaiViewPager;
import com.dravivia.pano.PhotoBackCallback;
import com.dravivia.pano.PreviewBackCall;
import com.pelvevan.vpai.camera.CameraControlView;
import com.pelvevan.vpai.camera.RemoteCameraConnectManager;
import com.pelvevan.vpai.cloud.CloudView;
import com.pelvevan.vpai.gallery.GalleryContainer;
import com.pelvevan.vpai.util.NetworkListener;
import com.pelvevan.vpai.widget.IPagerView;
import com.pelvevan.vpai.widget.TabPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen of the VPai path: a pager of IPagerView pages above a navi bar of TabPageView tabs
 * (gallery, camera, cloud). Each page joins with addPage(page, tab id, title); mListViews,
 * mTabPageViews and mTitleRes are indexed by page position. The camera page is shown first.
 */
public class VPaiMainView extends IPagerView implements View.OnClickListener,
		PhotoBackCallback, PreviewBackCall {
	private static final String TAG = "VPai_VPaiMainView";

	/** The camera the camera page found and connects to; null while none is. */
	public static NetworkListener.ServerInfo mConnectedServerInfo;

	private List<IPagerView> mListViews = new ArrayList<IPagerView>();
	private List<TabPageView> mTabPageViews = new ArrayList<TabPageView>();
	private List<Integer> mTitleRes = new ArrayList<Integer>();

	private VPaiViewPager mViewPager;
	private MyPagerAdapter mMyPagerAdapter;
	private IPagerView mCurrentPagerView;
	private View mNaviBarView;
	private AlertDialog mQuitDialog;
	private boolean mIsDestroy = false;
	private MainActivity mMainActivity;
	private CameraControlView mCameraView;

	/**
	 * The context must be the MainActivity.
	 */
	public VPaiMainView(Context context) {
		super(context);
		// Any other context throws ClassCastException here.
		mMainActivity = (MainActivity) context;
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.vpai_main_view, this);
		mNaviBarView = findViewById(R.id.navi_bar);
		findViewById(R.id.my_gallery).setOnClickListener(this);
		findViewById(R.id.camera_preview).setOnClickListener(this);
		findViewById(R.id.cloud).setOnClickListener(this);

		// Pages in tab order: gallery (R.id.my_gallery), camera (R.id.camera_preview), cloud (R.id.cloud).
		GalleryContainer gallery = new GalleryContainer(getContext());
		gallery.initData();
		gallery.setParentView(this);
		gallery.setphotoBackCallback(this);
		addPage(gallery, R.id.my_gallery, R.string.tab_my_gallery);
		mCameraView = new CameraControlView(getContext());
		mCameraView.init(this, mMainActivity);
		mCameraView.setPreviewBackCall(this);
		// Made here with the camera page, before MainActivity calls UpdateManager.create.
		RemoteCameraConnectManager.create(getContext(), mCameraView);
		addPage(mCameraView, R.id.camera_preview, R.string.tab_camera_preview);
		CloudView cloudView = new CloudView(getContext());
		cloudView.init(mMainActivity);
		addPage(cloudView, R.id.cloud, R.string.tab_cloud);

		mViewPager = (VPaiViewPager) findViewById(R.id.viewpager);
		mMyPagerAdapter = new MyPagerAdapter();
		// Every page is added before the adapter is set. A later addPage would change getCount
		// without telling the pager.
		mViewPager.setAdapter(mMyPagerAdapter);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);

		final ActionBar actionBar = mMainActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.show();
		}
		// This needs the adapter. At start the pager shows position 0 (the gallery), so the camera
		// page at 1 goes through setCurrentItem.
		showPage(R.id.camera_preview);

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
				AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(R.string.quit_title);
		builder.setMessage(R.string.quit_message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Pages are torn down here, because killing the process right after leaves the
				// activity's onDestroy no time to run.
				onActivityDestroy();
				mMainActivity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
		builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mQuitDialog = builder.create();
	}

	/** Joins a page to the pager, with the tab that selects it and its ActionBar title. */
	private void addPage(IPagerView page, int tabId, int titleRes) {
		mListViews.add(page);
		// The tab must be a TabPageView in vpai_main_view. getPage and showPage later find the
		// position by this view.
		mTabPageViews.add((TabPageView) findViewById(tabId));
		mTitleRes.add(titleRes);
	}

	/** The page joined with the tab tabId, or null when none is. */
	private IPagerView getPage(int tabId) {
		// -1 when tabId names no joined tab.
		int position = mTabPageViews.indexOf(findViewById(tabId));
		return position < 0 ? null : mListViews.get(position);
	}

	private void showPage(int tabId) {
		int position = mTabPageViews.indexOf(findViewById(tabId));
		if (position < 0) {
			return;
		}
		// This holds only before the first selection; after it mCurrentPagerView is never null
		// again.
		if (mCurrentPagerView == null && position == mViewPager.getCurrentItem()) {
			// The pager reports no selection for the item it already shows.
			mOnPageChangeListener.onPageSelected(position);
		} else {
			mViewPager.setCurrentItem(position, true);
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked tab's view id is the tab id.
		showPage(v.getId());
	}

	@Override
	public boolean onCreateOptionsMenu(MenuInflater mi, Menu menu) {
		if (mCurrentPagerView != null) {
			mCurrentPagerView.onCreateOptionsMenu(mi, menu);
		}
		// True even before a page is selected, so the menu shows, though empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
		// Every page pauses, though onAcitvityResume resumes only the shown page and the camera
		// page.
		for (IPagerView ipv : mListViews) {
			ipv.onActivityPause();
		}
	}

	@Override
	public void onAcitvityResume() {
		// The shown page is resumed, and the camera page always.
		IPagerView camera = getPage(R.id.camera_preview);
		if (mCurrentPagerView != null) {
			mCurrentPagerView.onAcitvityResume();
		}
		// The camera page is not resumed twice when it is the one shown.
		if (camera != null && camera != mCurrentPagerView) {
			camera.onAcitvityResume();
		}
	}

	@Override
	public void onActivityDestroy() {
		// Runs once, though both the quit dialog and the activity call it.
		if (!mIsDestroy) {
			// The flag is set before the loop, so a call coming back from a page does nothing.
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

	/**
	 * The page may take Back (the gallery leaves select mode, or returns to the camera page), and the
	 * quit dialog shows if it doesn't. Always false: the activity never finishes on Back by itself.
	 */
	@Override
	public boolean onBackPressed() {
		// With no page selected yet, Back goes straight to the quit dialog.
		if (mCurrentPagerView == null || !mCurrentPagerView.onBackPressed()) {
			mQuitDialog.show();
		}
		return false;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results reach only the page shown now, not a page that started the activity and has been
		// left since.
		if (mCurrentPagerView != null) {
			mCurrentPagerView.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** The volume keys take photos on the camera page. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		IPagerView camera = getPage(R.id.camera_preview);
		// Keys always go to the camera page, whichever page is shown.
		return camera != null && camera.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		IPagerView camera = getPage(R.id.camera_preview);
		return camera != null && camera.onKeyUp(keyCode, event);
	}

	public void onScreenEvent(boolean screenOn) {
		mCameraView.onScreenEvent(screenOn);
	}

	public void onBatteryLow(boolean isLow) {
		mCameraView.onBatteryLow(isLow);
	}

	/** Hidden in full screen and in the gallery's select mode. */
	public void setNaviBarVisibility(int visibility) {
		mNaviBarView.setVisibility(visibility);
	}

	/**
	 * Writes the screen centre of the gallery tab into location. The array needs at least two
	 * elements.
	 */
	public void getGalleryLocationOnScreen(int[] location) {
		View tab = findViewById(R.id.my_gallery);
		tab.getLocationOnScreen(location);
		// The centre comes from integer halves: a 200x120 tab at (100, 1700) gives (200, 1760).
		location[0] += tab.getWidth() / 2;
		location[1] += tab.getHeight() / 2;
		Log.d(TAG, "getGalleryLocationOnScreen() location[0]=" + location[0]
				+ ",location[1]=" + location[1]);
	}

	/** Back to the camera page (from the gallery). */
	@Override
	public void execute() {
		showPage(R.id.camera_preview);
	}

	/** To the gallery page (the camera page's photo button). */
	@Override
	public void executePreview() {
		showPage(R.id.my_gallery);
	}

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
			// The page only leaves the container; mListViews keeps it for reuse.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position));
			// The page is its own key and is matched by identity in isViewFromObject.
			return mListViews.get(position);
		}
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if (mCurrentPagerView != null) {
				// The old page deactivates before the new one activates.
				mCurrentPagerView.onDeactivate();
			}
			mCurrentPagerView = mListViews.get(position);
			mCurrentPagerView.onActivate();

			// All tabs are turned off, then the selected one on.
			for (TabPageView v : mTabPageViews) {
				v.setTabSelect(false);
			}
			mTabPageViews.get(position).setTabSelect(true);

			final ActionBar actionBar = mMainActivity.getActionBar();
			if (actionBar != null) {
				// initViews turned the built-in title on; from the first selection on it stays
				// off.
				actionBar.setDisplayShowTitleEnabled(false);
				// The title is a centred white custom view in place of the built-in title.
				TextView textview = new TextView(getContext());
				textview.setText(mTitleRes.get(position));
				textview.setTextColor(Color.WHITE);
				textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.title_size));
				actionBar.setCustomView(textview, new ActionBar.LayoutParams(
						ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				actionBar.setDisplayShowCustomEnabled(true);
			}
			// The menu is rebuilt so onCreateOptionsMenu reaches the new page.
			mMainActivity.invalidateOptionsMenu();
		}
	};
}
