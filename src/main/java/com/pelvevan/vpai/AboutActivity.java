/*
 * Shows the about screen: it inflates its layout, sets the shared title view to the about string,
 * closes itself when the left icon is tapped and opens the service terms screen when that entry is
 * tapped.
 */
package com.pelvevan.vpai;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends AppCompatActivity {
   private static final String TAG = "VPai_AboutActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);

	    findViewById(R.id.img_left_quan).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing pops this screen and returns to the activity that started it.
				finish();
			}
		});
	    
	    findViewById(R.id.txt_about_service).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutActivity.this, ClausesServiceActivity.class));
			}
		});
	    
	    ((TextView) findViewById(R.id.activity_title)).setText(R.string.str_about);
	}
}
