package com.pelvevan.vpai.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevan.vpai.R;

/**
 * A clickable tab: an icon above a label, declared in layouts with app:tabIcon, app:tabSelectedIcon
 * and app:tabText. setTabSelect shows the selected icon and text colour.
 */
public class TabPageView extends LinearLayout {
	private ImageView mImageView;
	private TextView mTextView;
	private int mIconID;
	private int mSelectedIconID;

	public TabPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabPageView);
		mIconID = a.getResourceId(R.styleable.TabPageView_tabIcon, 0);
		mSelectedIconID = a.getResourceId(R.styleable.TabPageView_tabSelectedIcon, mIconID);
		int textID = a.getResourceId(R.styleable.TabPageView_tabText, 0);
		a.recycle();

		mImageView = new ImageView(context);
		if (mIconID != 0) {
			mImageView.setImageResource(mIconID);
			addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER);
		if (textID != 0) {
			mTextView.setText(textID);
			addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		setTabSelect(false);
	}

	public void setTabSelect(boolean selected) {
		setSelected(selected);
		if (mIconID != 0) {
			mImageView.setImageResource(selected ? mSelectedIconID : mIconID);
		}
		mTextView.setTextColor(getResources().getColor(
				selected ? R.color.tab_page_text_selected : R.color.tab_page_text_normal));
	}
}
