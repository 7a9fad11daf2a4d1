package com.pelvevan.vpai.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

/**
 * One page of the main pager. The page inflates its own layout into itself; the host view hands
 * on the activity's menu, lifecycle, Back and results to the current page through these methods.
 * The constructors call no overridable method: subclasses set their fields after super() returns.
 */
public abstract class IPagerView extends FrameLayout {

	public IPagerView(Context context) {
		super(context);
	}

	public IPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IPagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract boolean onCreateOptionsMenu(MenuInflater mi, Menu menu);

	public abstract boolean onOptionsItemSelected(MenuItem item);

	/** The page became the current one. */
	public abstract void onActivate();

	/** Another page became the current one. */
	public abstract void onDeactivate();

	public abstract void onActivityPause();

	public abstract void onAcitvityResume();

	public abstract void onActivityDestroy();

	public abstract void onActivityStart();

	public abstract void onActivityStop();

	/** @return true when the page handled Back itself. */
	public abstract boolean onBackPressed();

	public abstract void refresh();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
