/*
 * Shows a single red vertical marker that the user positions along the view and reports its place
 * as a progress value from 0 to PROGRESS_MAX through OnConverSelectListener. Touching the marker,
 * within 10dp, starts a drag from where it is. Touching elsewhere first jumps the marker to the
 * finger and reports that progress. Each drag step moves the marker by the finger's movement and
 * clamps it inside the view. Lifting the finger after a press calls onProgressUp.
 */
package com.pelvevan.vpai.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ConverSelectView extends View implements View.OnTouchListener{
	
	private static final int PROGRESS_WIDTH=2;
	
	private static final int PROGRESS_MAX = 100;
	
	private Paint mPaint;
	
	/**进度条当前位置*/
	private int mProgressPostion = 0;
	
	/**
	 * Marker width in px, set in the first onDraw with a nonzero size.
	 */
	private int mProgressWidth=0;
	
	private boolean mProgressDown = false;
	
	private int mLastX;
	
	private OnConverSelectListener mOnConverSelectListener;
	
	interface OnConverSelectListener{
		void onProgress(int progress);
		void onProgressDown();
		void onProgressUp();
	}
	
	public ConverSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView();
	}

	public ConverSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}

	public ConverSelectView(Context context) {
		super(context);
		
		initView();
	}
	
	public void setOnConverSelectListener(OnConverSelectListener l){
		mOnConverSelectListener = l;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if(width==0||height==0){
			return;
		}
		if(mProgressWidth==0){
			mProgressWidth = dip2px(PROGRESS_WIDTH);
		}
		
		Rect progressRect = new Rect(mProgressPostion,0,mProgressPostion+mProgressWidth,height);
		canvas.drawRect(progressRect,mPaint);
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Rect rect = new Rect(mProgressPostion,0,mProgressPostion+mProgressWidth,getHeight());
			if(isInRect(rect,(int)event.getX(),(int)event.getY())){
				mProgressDown=true;
				
				if(mOnConverSelectListener!=null){
					mOnConverSelectListener.onProgressDown();
				}
			}else{
				// Jump to the finger, clamped so the marker's right edge does not pass the view's
				// right edge.
				mProgressPostion = (int) event.getX();
				if(mProgressPostion<0){
					mProgressPostion = 0;
				}
				
				if(mProgressPostion>getWidth()-mProgressWidth){
					mProgressPostion = getWidth()-mProgressWidth;
				}
				
				mProgressDown=true;
				
				if(mOnConverSelectListener!=null){
					mOnConverSelectListener.onProgressDown();
					// Progress is measured over the width minus the marker width, so the clamped
					// far right gives exactly 100; e.g. width 410 and marker 10 put position 200
					// at 50.
					int progress=(int) (mProgressPostion*1.0f*PROGRESS_MAX/(getWidth()-mProgressWidth));
					mOnConverSelectListener.onProgress(progress);
				}
				
				invalidate();
			}
			
			mLastX = (int)event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// The marker moves only after a press on this view; the last x is updated either way,
			// so the next delta starts from here.
			if(mProgressDown){
				int deltaX = (int)event.getX()-mLastX;
				mProgressPostion+=deltaX;
				
				if(mProgressPostion<0){
					mProgressPostion = 0;
				}
				
				if(mProgressPostion>getWidth()-mProgressWidth){
					mProgressPostion = getWidth()-mProgressWidth;
				}
				
				if(mOnConverSelectListener!=null){
					int progress=(int) (mProgressPostion*1.0f*PROGRESS_MAX/(getWidth()-mProgressWidth));
					mOnConverSelectListener.onProgress(progress);
				}
				
				invalidate();
			}
			mLastX = (int)event.getX();
			break;
		case MotionEvent.ACTION_UP:
			if(mProgressDown){
				if(mOnConverSelectListener!=null){
					mOnConverSelectListener.onProgressUp();
				}
			}
			
			mProgressDown = false;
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
		mPaint.setColor(0xffff0000);//红色
		setOnTouchListener(this);
	}
	
	
	/**
	 * Widens the marker's hit area by 10dp on every side, since the marker itself is only a few
	 * pixels wide.
	 */
	private boolean isInRect(Rect rect,int x,int y){
		if(x>=rect.left-dip2px(10)
				&&x<=rect.right+dip2px(10)
				&&y>=rect.top-dip2px(10)
				&&y<=rect.bottom+dip2px(10)){
			return true;
		}else{
			return false;
		}
	}
	
	private int dip2px(float dpValue) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
