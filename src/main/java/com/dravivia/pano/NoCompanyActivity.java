package com.dravivia.pano;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shown when the connected camera failed the device check: the message given as "intenttitle".
 */
public class NoCompanyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		// The padding is in raw pixels, while the text size is in sp.
		text.setPadding(32, 32, 32, 32);
		text.setTextSize(18);
		// Without the extra, setText gets null and the screen shows empty text.
		text.setText(getIntent().getStringExtra("intenttitle"));
		setContentView(text);
	}
}
