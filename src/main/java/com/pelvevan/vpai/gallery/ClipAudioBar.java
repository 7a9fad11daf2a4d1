/*
 * Custom view that draws a horizontal track, a left handle and a progress marker, and turns the
 * selected span into start and end times within the duration given to setTimeLength. Pixel sizes
 * are computed from dp on the first onDraw, so a setTimeLength call before that only stores the
 * duration, and the first draw replays it. Touches near either end of the span drag mBarLeft or
 * mBarRight within minimum and maximum span limits derived from the duration, and each move
 * reports the times through OnTimeChangeListener. Lifting a handle fires onBarLeftUp or
 * onBarRightUp, and the owner sends the playback position back through setProgressTime.
 */
package com.pelvevan.vpai.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ClipAudioBar extends View implements
        View.OnTouchListener {
    private static final String TAG = "CarSvc_ClipBarView";
    private OnTimeChangeListener mOnTimeChangeListener;
    private int mHorizontalWidth = 0;
    private int mVerticalWidth = 0;
    private int mProgressWidth = 0;
    private Paint mPaint;
    /**
     * Pixel x of the progress marker's left edge.
     */
    private int mProgressPostion = 0;

    /**
     * Pixel x of the two ends of the selected span; both zero means unset, and onDraw then selects
     * the full track.
     */
    private int mBarLeft = 0;
    private int mBarRight = 0;

    private boolean mDownLeft = false;
    private boolean mDownRight = false;

    private int mLastX;

    private long mTime = 0;

    /**
     * Span limits in pixels, derived from MIN_INTERVAL_TIME and MAX_INTERVAL_TIME against mTime
     * and capped at the track width.
     */
    private int mMaxLength = 0;
    private int mMinLength = 0;

    private final static long MIN_INTERVAL_TIME = 10000; //10 seconds
    private final static long MAX_INTERVAL_TIME = 1000000000;
    private final static int HORIZONTALWIDTH_WIDTH = 10;
    private final static int VERTICALWIDTH_WIDTH = 2;
    private final static int PROGRESS_WIDTH = 2;

    public ClipAudioBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ClipAudioBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClipAudioBar(Context context) {
        super(context);
        initView();
    }

    public void setOnTimeChangeListener(OnTimeChangeListener l) {
        mOnTimeChangeListener = l;
    }

    public void setTimeLength(long time) {
        mTime = time;

        // Handle sizes are only known after the first onDraw. Before that, only the duration is
        // stored, and the first onDraw does the layout math.
        if (mHorizontalWidth == 0 || mVerticalWidth == 0) {
            return;
        }

        // Example: a 1000 px view with 30 px handles gives validWidth 940; for mTime 60000 ms, min
        // = 940*10000/60000 = 156 px, and max far exceeds 940, so it is capped at 940.
        int validWidth = getWidth() - mHorizontalWidth*2;
        mMaxLength = (int) (validWidth * MAX_INTERVAL_TIME * 1.0f / mTime);
        mMinLength = (int) (validWidth * MIN_INTERVAL_TIME * 1.0f / mTime);
        if (mMaxLength > validWidth) {
            mMaxLength = validWidth;
        }
        if (mMinLength > validWidth) {
            mMinLength = validWidth;
        }

        // Moves the left end to the track start and sets the span to the maximum length, so the
        // start time reported becomes zero.
        mBarLeft = mHorizontalWidth;
        mBarRight = mBarLeft + mMaxLength;

        callOnTimeChangeListener();

        invalidate();
    }

    public void setProgressTime(long progressTime) {

        if (mHorizontalWidth != 0 && mVerticalWidth != 0) {
            // The marker width is subtracted so that progress equal to mTime puts the marker's
            // right edge at the track end; with width 1000, handle 30 and marker 6, validWidth is
            // 934, and 30000 of 60000 ms gives x = 467 + 30 = 497.
            int validWidth = getWidth() - mHorizontalWidth*2 - mProgressWidth;
            mProgressPostion = (int) (validWidth * progressTime * 1.0f / mTime) + mHorizontalWidth;
        }
        invalidate();
    }

    @SuppressLint("DrawAllocation") @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int hight = getHeight();

        if (width == 0 || hight == 0) {
            return;
        }

        // On the first drawn frame, dp sizes become pixels, and setTimeLength is replayed to apply
        // a duration that arrived before layout.
        if (mHorizontalWidth == 0 && mVerticalWidth == 0) {
            mHorizontalWidth = dip2px(getContext(), HORIZONTALWIDTH_WIDTH);
            mVerticalWidth = dip2px(getContext(), VERTICALWIDTH_WIDTH);
            mProgressWidth = dip2px(getContext(), PROGRESS_WIDTH);
            if (mTime != 0) {
                setTimeLength(mTime);
            }
        }

        // If no span has been set yet, the whole track is selected.
        if (mBarLeft == 0 && mBarRight == 0) {
            mBarLeft = mHorizontalWidth;
            mBarRight = width - mHorizontalWidth;
        }

        // left rect
        mPaint.setColor(0xff5677fc);
        // The handle is drawn just left of mBarLeft, matching the hit area in isInLeftRect.
        Rect leftRect = new Rect(mBarLeft - mHorizontalWidth, 0, mBarLeft, hight);
        canvas.drawRect(leftRect, mPaint);

        // horizontal
        Rect horizontalRect = new Rect(0, hight / 2 - mVerticalWidth/2, width - mHorizontalWidth,
                hight / 2 + mVerticalWidth/2);
        canvas.drawRect(horizontalRect, mPaint);

        // progress
        mPaint.setColor(0xffFF0000);
        // The marker is inset by mVerticalWidth at the top and bottom.
        Rect progressRect = new Rect(mProgressPostion, mVerticalWidth,
                mProgressPostion + mProgressWidth, hight - mVerticalWidth);
        canvas.drawRect(progressRect, mPaint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns true, so the view keeps getting MOVE and UP events for a gesture that
        // started here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The left area is tested first, so when both hit areas overlap the left handle
                // wins; mDownLeft is cleared on every UP.
                mDownRight = false;
                if (isInLeftRect((int) event.getX(), (int) event.getY())) {
                    mDownLeft = true;
                } else if (isInRightRect((int) event.getX(), (int) event.getY())) {
                    mDownRight = true;
                }

                mLastX = (int) event.getX();
                Log.i(TAG, "mDownLeft = " + mDownLeft);
                Log.i(TAG, "mDownRight = " + mDownRight);
                break;
            case MotionEvent.ACTION_UP:
                if (mDownLeft) {
                    if (mOnTimeChangeListener != null) {
                        mOnTimeChangeListener.onBarLeftUp();
                    }
                } else if (mDownRight) {
                    if (mOnTimeChangeListener != null) {
                        mOnTimeChangeListener.onBarRightUp();
                    }
                }
                mDownLeft = false;
                mDownRight = false;

                break;
            case MotionEvent.ACTION_MOVE:
                // Without a duration the span limits are unset, so drags are ignored and mLastX is
                // left unchanged.
                if (mTime == 0) {
                    break;
                }

                if (mDownLeft) {
                    // Movement is applied as the delta from the previous event, so the handle
                    // follows the finger instead of jumping to it.
                    int relativeX = (int) event.getX() - mLastX;
                    mBarLeft = mBarLeft + relativeX;
                    if (mBarLeft < mHorizontalWidth) {
                        mBarLeft = mHorizontalWidth;
                    }

                    // Keeps at least mMinLength of track to the right of the left end.
                    if (mBarLeft > (getWidth() - mMinLength - mHorizontalWidth)) {
                        mBarLeft = getWidth() - mMinLength - mHorizontalWidth;
                    }

                    // The right end is moved to keep the span between min and max; with min 156
                    // and max 300, moving left to 500 while right is 600 leaves a span of 100, so
                    // right becomes 656.
                    if ((mBarRight - mBarLeft) > mMaxLength) {
                        mBarRight = mBarLeft + mMaxLength;
                    } else if ((mBarRight - mBarLeft) < mMinLength) {
                        mBarRight = mBarLeft + mMinLength;
                    }

                    callOnTimeChangeListener();

                    invalidate();
                } else if (mDownRight) {
                    int relativeX = (int) event.getX() - mLastX;
                    mBarRight = mBarRight + relativeX;

                    if (mBarRight > getWidth() - mHorizontalWidth) {
                        mBarRight = getWidth() - mHorizontalWidth;
                    }

                    if (mBarRight < (mMinLength + mHorizontalWidth)) {
                        mBarRight = mMinLength + mHorizontalWidth;
                    }

                    // Mirrors the left case: the left end follows the right one to keep the span
                    // within the limits.
                    if ((mBarRight - mBarLeft) > mMaxLength) {
                        mBarLeft = mBarRight - mMaxLength;
                    } else if ((mBarRight - mBarLeft) < mMinLength) {
                        mBarLeft = mBarRight - mMinLength;
                    }

                    callOnTimeChangeListener();

                    invalidate();
                }

                // Updated on every move, so the next delta is measured from this point.
                mLastX = (int) event.getX();

                break;
            default:
                break;
        }
        return true;
    }

    interface OnTimeChangeListener {
         void onTimeChange(long start, long end);

         void onBarLeftUp();
         void onBarRightUp();
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        setOnTouchListener(this);
    }

    /**
     * Rounds to the nearest pixel; 10 dp at density 2.75 gives 27.5 + 0.5, so 28.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private boolean isInLeftRect(int x, int y) {
        Rect rect = new Rect(mBarLeft - mHorizontalWidth, 0, mBarLeft, getHeight());
        return isInRect(rect, x, y);
    }

    private boolean isInRightRect(int x, int y) {
        // The right hit area sits just right of mBarRight, mirroring where the left handle is
        // placed.
        Rect rect = new Rect(mBarRight, 0, mBarRight + mHorizontalWidth ,getHeight());
        return isInRect(rect, x, y);
    }

    /**
     * Pads the rectangle by one handle width on every side, so the touch target is three handle
     * widths wide.
     */
    private boolean isInRect(Rect rect, int x, int y) {
        if (x < rect.left - mHorizontalWidth || x > rect.right + mHorizontalWidth
                || y < rect.top - mHorizontalWidth || y > rect.bottom + mHorizontalWidth) {
            return false;
        }

        return true;
    }

    private void callOnTimeChangeListener() {
        int validWidth = getWidth() - mHorizontalWidth*2;
        // Maps pixels back to time; with validWidth 940, mTime 60000 and mBarLeft 265 (30 px
        // handle), start = 60000*235/940 = 15000 ms.
        long start = (long) (mTime * (mBarLeft - mHorizontalWidth) * 1.0f / validWidth);
        long end = (long) (mTime * (mBarRight - mHorizontalWidth) * 1.0f / validWidth);
        if (mOnTimeChangeListener != null) {
            mOnTimeChangeListener.onTimeChange(start, end);
        }
    }
}
