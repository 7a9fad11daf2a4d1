/*
 * Draws a trimming window over a track: two vertical handles joined by thin top and bottom strips,
 * a red progress marker, and dark shading outside the handles. Dragging a handle moves it while
 * keeping the window's pixel span between mMinLength and mMaxLength, pushing the other handle when
 * needed. Each move converts the handle positions to start and end times and reports them to
 * OnTimeChangeListener. Pixel sizes are set only in the first onDraw with a nonzero size, so a
 * setTimeLength call before that only stores the total, which that onDraw then applies. Drags are
 * ignored while the total time is zero.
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

public class ClipBarView extends View implements View.OnTouchListener{
	
	private static final String TAG = "ClipBarView";
	
	/** 最长定时 ,默认为10s */
	private long MAX_INTERVAL_TIME=10*1000;
	
	/**最短定时  3s*/
	private static final long MIN_INTERVAL_TIME = 3*1000;
	
	/**横条宽度*/
	private static final int HORIZONTALWIDTH_WIDTH=10;
	
	/**竖条宽度*/
	private static final int VERTICALWIDTH_WIDTH=2;
	
	/**进度条宽度*/
	private static final int PROGRESS_WIDTH=2;
	
	/**
	 * Handle width in px; it stays zero until the first onDraw, which is how other methods tell
	 * that sizes are not known yet.
	 */
	private int mHorizontalWidth=0;
	
	private int mVerticalWidth=0;
	
	private int mProgressWidth=0;
	
	/**进度条当前位置*/
	private int mProgressPostion = 0;
	
	/**左边横条X位置*/
	private int mBarLeft =0;
	
	/**右边横条X位置*/
	private int mBarRight=0;
	
	private Paint mPaint;
	
	private boolean mDownLeft=false;
	
	private boolean mDownRight=false;
	
	/**
	 * Last touch x, so each ACTION_MOVE shifts a handle by the finger's movement since the
	 * previous event.
	 */
	private int mLastX;
	
	private long mTime = 0;
	
	/**
	 * Pixel spans of the longest and shortest allowed selection, derived in setTimeLength; both
	 * stay 0 until then.
	 */
	private int mMaxLength=0;
	
	private int mMinLength=0;
	
	private OnTimeChangeListener mOnTimeChangeListener;
	
	
	interface OnTimeChangeListener{
		void onTimeChange(long start,long end);
		void onBarLeftUp();
		void onBarRightUp();
	}
	
	public ClipBarView(Context context,AttributeSet attr,int defstyle){
		super(context, attr, defstyle);
		initView();
	}
	
	public ClipBarView(Context context) {
		super(context);
		initView();
	}
	
	public ClipBarView(Context context, AttributeSet attr) {
		super(context, attr);
		initView();
	}
	
	public void setOnTimeChangeListener(OnTimeChangeListener l){
		mOnTimeChangeListener = l;
	}
	
	public void setMaxIntervalTime(long time){
		MAX_INTERVAL_TIME = time;
	}
	
	/**
	 * Handle widths are only known after the first onDraw, so a call before that only stores the
	 * time, and the first onDraw sets the lengths from it. Example: track 600px, total 60000, max 10000 gives
	 * mMaxLength 100 and mMinLength 30.
	 */
	public void setTimeLength(long time){
		mTime = time;//总长度
		if(mHorizontalWidth==0||mVerticalWidth==0){
			return;
		}
		int length=getWidth()-mHorizontalWidth*2;//进度条长度
		mMaxLength = (int) (length*MAX_INTERVAL_TIME*1.0f/mTime);
		mMinLength = (int) (length*MIN_INTERVAL_TIME*1.0f/mTime);
		
		if(mMaxLength>length){
			mMaxLength=length;
		}
		
		if(mMinLength>length){
			mMinLength = length;
		}
		
		// Reset the window to start at the track's left end and span the longest allowed interval,
		// then report the new times.
		mBarLeft=mHorizontalWidth;
		mBarRight = mBarLeft+mMaxLength;
		
		callOnTimeChangeListener();
		invalidate();
	}
	
	public void setProgressTime(long time){
		if(mHorizontalWidth==0||mVerticalWidth==0){
			invalidate();
			return;
		}
		// The marker's own width is taken off the track so the full time puts it just inside the
		// right end; e.g. width 640, handles 20 and marker 4 give 596px, and half the total lands
		// at 20+298=318.
		int length=getWidth()-mHorizontalWidth*2-mProgressWidth;//进度条长度
		mProgressPostion=(int) (length*time*1.0f/mTime)+mHorizontalWidth;
		
		invalidate();
	}
	
	@SuppressLint("DrawAllocation")
	@Override 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if(width==0||height==0){
			return;
		}
		// Convert the dp sizes to px once, then replay a total time that was stored before sizes
		// were known.
		if(mHorizontalWidth==0&&mVerticalWidth==0){
			mHorizontalWidth=dip2px(getContext(),HORIZONTALWIDTH_WIDTH);
			mVerticalWidth=dip2px(getContext(), VERTICALWIDTH_WIDTH);
			mProgressWidth = dip2px(getContext(), PROGRESS_WIDTH);
			if(mTime!=0){
				setTimeLength(mTime);
			}
		}
		// With no time set, the window covers the whole track.
		if(mBarLeft==0&&mBarRight==0){
			mBarLeft=mHorizontalWidth;
			mBarRight=width-mHorizontalWidth;
		}
		mPaint.setColor(0xffffe400);//横竖条
		// mBarLeft and mBarRight are inner edges: the left handle sits just left of mBarLeft and
		// the right handle just right of mBarRight.
		Rect leftRect = new Rect(mBarLeft-mHorizontalWidth,0,mBarLeft,height);
		canvas.drawRect(leftRect,mPaint);
			
		Rect topRect = new Rect(mBarLeft-mHorizontalWidth,0,mBarRight+mHorizontalWidth,mVerticalWidth);
		canvas.drawRect(topRect,mPaint);
			
		Rect rightRect = new Rect(mBarRight,0,mBarRight+mHorizontalWidth,height);
		canvas.drawRect(rightRect,mPaint);
		
		Rect bottomRect = new Rect(mBarLeft-mHorizontalWidth,height-mVerticalWidth,mBarRight+mHorizontalWidth,height);
		canvas.drawRect(bottomRect,mPaint);
		
		mPaint.setColor(0xffff0000);//进度条
		Rect progressRect = new Rect(mProgressPostion,mVerticalWidth,mProgressPostion+mProgressWidth,height-mVerticalWidth);
		canvas.drawRect(progressRect,mPaint);
		
		// Shading is drawn after the marker, so a marker outside the window appears dimmed.
		if(mBarLeft>mHorizontalWidth){
			mPaint.setColor(0x9f000000);//横竖条左边阴影
			Rect rect = new Rect(0,0,mBarLeft-mHorizontalWidth,height);
			canvas.drawRect(rect,mPaint);
			
		}
		
		if(mBarRight<width-mHorizontalWidth){
			mPaint.setColor(0x9f000000);//横竖条右边边阴影
			Rect rect = new Rect(mBarRight+mHorizontalWidth,0,width,height);
			canvas.drawRect(rect,mPaint);
		}
		
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The left handle is checked first, so where the widened hit areas overlap, the left
			// handle wins.
			if(isInLeftRect((int)event.getX(),(int)event.getY())){
				mDownLeft=true;
			}else if(isInRightRect((int)event.getX(),(int)event.getY())){
				mDownRight=true;
			}
			mLastX = (int)event.getX();
			Log.i(TAG, "mDownLeft = "+mDownLeft);
			Log.i(TAG, "mDownRight = "+mDownRight);
			break;
		case MotionEvent.ACTION_MOVE:
			// With no total time the spans are not derived, so the handles stay put.
			if(mTime==0){
				break;
			}
			if(mDownLeft){
				//向右滑动 为正；向左 为负
				int deltaX = (int)event.getX()-mLastX;
				mBarLeft+=deltaX;
				if(mBarLeft<mHorizontalWidth){
					mBarLeft=mHorizontalWidth;
				}
				
				// Leave room for the shortest span before the right end; the right handle is then
				// pushed or pulled so the span stays within mMinLength and mMaxLength.
				if(mBarLeft>getWidth()-mMinLength-mHorizontalWidth){
					mBarLeft=getWidth()-mMinLength-mHorizontalWidth;
				}
				
				if(mBarRight-mBarLeft>mMaxLength){
					mBarRight = mBarLeft+mMaxLength;
				}else if (mBarRight-mBarLeft<mMinLength) {
					mBarRight = mBarLeft+mMinLength;
				}
				
				callOnTimeChangeListener();
				invalidate();
				
			}else if(mDownRight){
				int deltaX = (int)event.getX()-mLastX;
				mBarRight+=deltaX;
				
				if(mBarRight>getWidth()-mHorizontalWidth){
					mBarRight = getWidth()-mHorizontalWidth;
				}
				
				if(mBarRight<mMinLength+mHorizontalWidth){
					mBarRight = mMinLength+mHorizontalWidth;
				}
				
				// Example: left 20, right 120, max 100; dragging the right handle 60px gives right
				// 180 and span 160, so left is pulled to 80.
				if(mBarRight-mBarLeft>mMaxLength){
					mBarLeft = mBarRight-mMaxLength;
				}else if (mBarRight-mBarLeft<mMinLength) {
					mBarLeft = mBarRight-mMinLength;
				}
				
				callOnTimeChangeListener();
				invalidate();
			}
			mLastX=(int) event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Only one release callback fires, then both flags clear for the next gesture.
			if(mDownLeft){
				if(mOnTimeChangeListener!=null){
					mOnTimeChangeListener.onBarLeftUp();
				}
			}else if(mDownRight){
				if(mOnTimeChangeListener!=null){
					mOnTimeChangeListener.onBarRightUp();
				}
			}
			
			mDownLeft=false;
			mDownRight=false;
			break;
		default:
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
	
	private void initView(){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		setOnTouchListener(this);
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel instead of truncating.
		return (int) (dpValue * scale + 0.5f);
	}

	private boolean isInLeftRect(int x,int y){
		Rect rect = new Rect(mBarLeft-mHorizontalWidth,0,mBarLeft,getHeight());
		return isInRect(rect,x,y);
	}
	
	private boolean isInRightRect(int x,int y){
		Rect rect = new Rect(mBarRight,0,mBarRight+mHorizontalWidth,getHeight());
		return  isInRect(rect,x,y);
	}
	
	/**
	 * Widens the hit test by one handle width on each side, so a handle's touch target is three
	 * handle widths wide.
	 */
	private boolean isInRect(Rect rect,int x,int y){
			if(x>=rect.left-mHorizontalWidth
					&&x<=rect.right+mHorizontalWidth
					&&y>=rect.top-mHorizontalWidth
					&&y<=rect.bottom+mHorizontalWidth){
				return true;
			}else{
				return false;
			}
	}
	
	/**
	 * Maps the inner handle edges back to times over the track; e.g. width 640 and handles 20 give
	 * a 600px track, and with total 60000 a right edge at 120 maps to 60000*100/600 = 10000.
	 */
	private void callOnTimeChangeListener(){
		int length=getWidth()-mHorizontalWidth*2;//进度条长度
		long startTime = (long) (mTime*(mBarLeft-mHorizontalWidth)*1.0f/length);
		long endTime = (long) (mTime*(mBarRight-mHorizontalWidth)*1.0f/length);
		
		if(mOnTimeChangeListener!=null){
			mOnTimeChangeListener.onTimeChange(startTime, endTime);
		}
	}
}
