package com.pelvevan.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch; a tap or a slide of the thumb toggles it and calls the checked listener.
 */
public class SwitchButton extends Switch {

	/**
	 * Only the layout constructor exists, so it is made from XML.
	 */
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
