package com.pelvevan.vpai.gallery;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.dravivia.pano.PhotoBackCallback;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.widget.IPagerView;

/**
 * The gallery page of the main pager: hosts the phone's GalleryView, gives it its host view,
 * the layout the share window is anchored to and the select-state callback, and hands it the
 * menu and the activity lifecycle. Back that the gallery does not consume returns to the camera
 * page through the PhotoBackCallback.
 */
public class GalleryContainer extends IPagerView {
	private GalleryView mGalleryView;
	private PhotoBackCallback mPhotoBackCallback;

	public GalleryContainer(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.gallery_container, this);
		mGalleryView = (GalleryView) findViewById(R.id.gallery_view);
		mGalleryView.setLayout((RelativeLayout) findViewById(R.id.gallery_container_layout));
		mGalleryView.setSelectSate(new SelectState() {
			@Override
			public void execute(boolean enable) {
				// A selection starts or ends: the select-all button goes back to "none selected".
				mGalleryView.backReset();
			}
		});
	}

	public void initData() {
		mGalleryView.initData();
	}

	public void setParentView(Object parentView) {
		mGalleryView.setParentView(parentView);
	}

	/**
	 * Until a callback is set, back that the gallery does not consume is swallowed and does
	 * nothing.
	 */
	public void setphotoBackCallback(PhotoBackCallback callback) {
		mPhotoBackCallback = callback;
	}

	@Override
	public boolean onCreateOptionsMenu(MenuInflater mi, Menu menu) {
		// The gallery view owns the menu, and its answer is passed on unchanged.
		return mGalleryView.onCreateOptionsMenu(mi, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mGalleryView.onOptionsItemSelected(item);
	}

	/**
	 * Each lifecycle call goes straight to the gallery view. This page keeps no state of its own
	 * apart from the back callback.
	 */
	@Override
	public void onActivate() {
		mGalleryView.onActivate();
	}

	@Override
	public void onDeactivate() {
		mGalleryView.onDeactivate();
	}

	@Override
	public void onActivityPause() {
		mGalleryView.onActivityPause();
	}

	@Override
	public void onAcitvityResume() {
		mGalleryView.onAcitvityResume();
	}

	@Override
	public void onActivityDestroy() {
		mGalleryView.onActivityDestroy();
	}

	@Override
	public void onActivityStart() {
		mGalleryView.onActivityStart();
	}

	@Override
	public void onActivityStop() {
		mGalleryView.onActivityStop();
	}

	@Override
	public boolean onBackPressed() {
		// The gallery view gets back first. The camera page is shown only when the view does not
		// consume it and a callback is set.
		if (!mGalleryView.onBackPressed() && mPhotoBackCallback != null) {
			mPhotoBackCallback.execute();
		}
		// Always true, so back never passes to the activity from this page, even with no callback
		// set.
		return true;
	}

	@Override
	public void refresh() {
		mGalleryView.refresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mGalleryView.onActivityResult(requestCode, resultCode, data);
	}
}
