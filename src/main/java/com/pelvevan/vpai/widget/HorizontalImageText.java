/*
 * A compound view that pairs an icon with a label, inflated from a layout. Its icon and text
 * colour switch between a normal and a selected look. The three resource ids come from styled
 * attributes at indexes 0, 1 and 2 of HorizontalImageTextStyle, and -1 means none was given.
 * setSelect swaps the look, and changeView replaces the ids and reapplies the current state.
 */
package com.pelvevan.vpai.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevan.vpai.R;

@SuppressLint("Recycle")
public class HorizontalImageText extends RelativeLayout {
	private int mStatusNormalID = -1;
	private int mStatusSelectID = -1;
	private int mTextID = -1;
	private TextView mTextView;
	private ImageView mImageView;
	private Context mContext;
	private boolean mSelected = false;

	public HorizontalImageText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The ids must be read before initView runs, because initView uses them to set the first
		// icon and text.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalImageTextStyle);
		mStatusNormalID = a.getResourceId(0, -1);
		mStatusSelectID = a.getResourceId(1, -1);
		mTextID = a.getResourceId(2, -1);
		initView();
	}

	public HorizontalImageText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalImageTextStyle);
		mStatusNormalID = a.getResourceId(0, -1);
		mStatusSelectID = a.getResourceId(1, -1);
		mTextID = a.getResourceId(2, -1);
		initView();
	}

	/**
	 * With no selected icon, only the text colour changes and the previous icon stays.
	 */
	public void setSelect(boolean selected) {
		mSelected = selected;

		if (selected) {
			if (mStatusSelectID != -1) this.mImageView.setImageResource(mStatusSelectID);
			this.mTextView.setTextColor(getContext().getResources().getColor(R.color.tab_text_selected));
		} else {
			if (mStatusNormalID != -1) this.mImageView.setImageResource(mStatusNormalID);
			this.mTextView.setTextColor(getContext().getResources().getColor(R.color.tab_text_normal));
		}
	}

	/**
	 * Overrides View.isSelected to report the flag kept by setSelect, not the view's built-in
	 * selected state.
	 */
	public boolean isSelected() {
		return mSelected;
	}

	private void initView() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.horizontal_image_text_view, this);

		this.mImageView = (ImageView) findViewById(R.id.imagetext_imageview);
		if (mStatusNormalID != -1) this.mImageView.setImageResource(mStatusNormalID);
		this.mTextView = (TextView) findViewById(R.id.imagetext_text);
		if (mTextID != -1) {
			this.mTextView.setText(mTextID);
		} else {
			// Without a text id the label is GONE, which leaves only the icon visible.
			this.mTextView.setVisibility(View.GONE);
		}
	}

	public void changeView(int normalId, int selectId, int textId) {
		mStatusNormalID = normalId;
		mStatusSelectID = selectId;
		mTextID = textId;
		// All three ids are applied without the -1 check used elsewhere, so each must name an
		// existing resource.
		this.mTextView.setText(mTextID);

		if (mSelected) {
			this.mImageView.setImageResource(mStatusSelectID);
			this.mTextView.setTextColor(getContext().getResources().getColor(R.color.tab_text_selected));
		} else {
			this.mImageView.setImageResource(mStatusNormalID);
			this.mTextView.setTextColor(getContext().getResources().getColor(R.color.tab_text_normal));
		}
	}
}
