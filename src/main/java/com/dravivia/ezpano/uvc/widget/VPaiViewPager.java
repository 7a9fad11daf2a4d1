/*
 * Lets a screen lock paging by swipe while pages still change from code.
 */
package com.dravivia.ezpano.uvc.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; pages still change through setCurrentItem.
 */
public class VPaiViewPager extends ViewPager {
	private boolean slideEnable = true;

	public VPaiViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlideEnable(boolean enable) {
		slideEnable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With sliding off, neither method claims the touch, so events go on to the page's
		// children instead of moving the pager.
		return slideEnable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return slideEnable && super.onTouchEvent(ev);
	}
}
