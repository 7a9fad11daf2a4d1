package com.pelvevan.vpai.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress drawn around the edge of a square item: a dim frame, and over it a bright
 * stroke that runs clockwise from the top left corner and closes the frame at 100.
 */
public class SquareProgressBar extends View {
	private Paint mPaint;
	private int mProgress = 0;
	private float mStrokeWidth;

	public SquareProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 4 dp stroke, converted to pixels.
		mStrokeWidth = 4 * context.getResources().getDisplayMetrics().density;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
	}

	/**
	 * Progress from 0 to 100; values outside are clamped.
	 */
	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A stroke is centred on its path, so insetting by half a stroke keeps it inside the view.
		float half = mStrokeWidth / 2;
		float l = half, t = half, r = getWidth() - half, b = getHeight() - half;
		// A view no larger than one stroke draws nothing.
		if (r <= l || b <= t) {
			return;
		}
		mPaint.setColor(0x60ffffff);
		canvas.drawRect(l, t, r, b, mPaint);

		// The stroke length is the share of the perimeter, laid out top, right, bottom, left.
		float w = r - l, h = b - t;
		// In a 100x100 view with a 4 px stroke, w = h = 96 and the perimeter is 384. At 50 the
		// stroke is 192, covering the top and right sides.
		float len = (w + h) * 2 * mProgress / 100f;
		mPaint.setColor(0xff00a0e9);
		float[] sides = { w, h, w, h };
		float x = l, y = t;
		// The loop stops once the length is spent; at 100 all four sides are drawn.
		for (int i = 0; i < 4 && len > 0; i++) {
			float d = Math.min(len, sides[i]);
			float nx = x, ny = y;
			switch (i) {
			case 0: nx = x + d; break;
			case 1: ny = y + d; break;
			case 2: nx = x - d; break;
			default: ny = y - d; break;
			}
			canvas.drawLine(x, y, nx, ny, mPaint);
			x = nx;
			y = ny;
			len -= d;
		}
	}
}
