/* Stand-in for com.zcw.togglebutton (a toggle view no registry serves): a small working toggle,
 * written from the app's calls; see notes/STANDINS.md. */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off toggle drawn as a rounded track with a round knob (green and right when on, grey and
 * left when off). A tap, while enabled, flips it and tells the listener.
 */
public class ToggleButton extends View {
	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFBDBDBD;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private boolean mOn;
	private OnToggleChanged mListener;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOn = !mOn;
				invalidate();
				if (mListener != null) {
					mListener.onToggle(mOn);
				}
			}
		});
	}

	public void setToggleOn() {
		mOn = true;
		invalidate();
	}

	public void setToggleOff() {
		mOn = false;
		invalidate();
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		float r = h / 2;
		mRect.set(0, 0, w, h);
		mPaint.setColor(isEnabled() ? (mOn ? COLOR_ON : COLOR_OFF) : 0xFFE0E0E0);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawCircle(mOn ? w - r : r, r, r * 0.85f, mPaint);
	}
}
