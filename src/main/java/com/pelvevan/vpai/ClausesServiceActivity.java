/*
 * Shows the service terms as a locale-specific text file loaded from raw resources into a WebView.
 * It styles the action bar with an up arrow and a centred title, picks the file by language and
 * country, and sends the up button through onBackPressed.
 */
package com.pelvevan.vpai;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Locale;

public class ClausesServiceActivity extends Activity {
    private static final String TAG = "Vpai_ClausesServiceActivity";
	/**
	 * WebView resolves this URL prefix to the app's res/raw folder, so the loaded file must be
	 * bundled as a raw resource.
	 */
	private static final String SERVICE_FILE_PATH = "file:///android_res/raw/";

	//for load file to webview
    private WebView mWebView;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clauses_service);
		
		//for action ActionBar
    	ActionBar actionBar = getActionBar();
    	// The action bar may be absent under some themes, so styling is skipped rather than
    	// failing.
    	if (actionBar != null) {
    		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
    		setActionBarMidtitleAndUpIndicator(getString(R.string.about_service), R.drawable.back);
    	} 

    	mWebView = (WebView) findViewById(R.id.web_service);
    	mWebView.getSettings().setJavaScriptEnabled(true);
    	mWebView.getSettings().setAllowFileAccess(true);
    	
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        Log.d(TAG, "language: " + language + ", country:" + country);
        // English is the fallback for every locale that the checks below do not match, including
        // Chinese with an unlisted country.
        String curLan = "en";
        if (language != null && country != null) {
            language = language.toLowerCase();
            country = country.toLowerCase();
            // Example: zh-HK gives "tw", fr-FR keeps "en", and zh-SG also keeps "en".
            if (language.contains("zh")) {
                if (country.contains("cn")) {
                   curLan = "zh"; 
                } else if (country.contains("tw")) {
                   curLan = "tw"; 
                } else if (country.contains("hk")) {
                   curLan = "tw";
                }
            }
        }
        String clauseservice = SERVICE_FILE_PATH + "clause_" + curLan +".txt";
        loadHtml(clauseservice);
	}

    /**
     * Failures from loadUrl are logged instead of crashing the screen.
     */
    private void loadHtml(String filename) {
        try {
            mWebView.loadUrl(filename);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home (up) item triggers back navigation, but true is returned for every item,
		// so no item is passed on to other handlers.
		if(item.getItemId() == android.R.id.home){
			onBackPressed() ;
		}
		return true;
	}
    
    private void setActionBarMidtitleAndUpIndicator(String title, int upRes) {
    	ActionBar bar = getActionBar();
    	if (bar != null) {
	    	bar.setDisplayHomeAsUpEnabled(true);
	    	// setHomeAsUpIndicator exists only from API 18 onward, and older devices keep the
	    	// default arrow.
	    	if(Build.VERSION.SDK_INT >= 18){
	            bar.setHomeAsUpIndicator(upRes);
	        }
	    	// The bar's own title shows the back string next to the arrow, while the custom
	    	// TextView below shows the real page title centred.
	    	bar.setTitle(R.string.back);
	    	bar.setDisplayShowTitleEnabled(true);
	    	// Hiding the home icon leaves only the arrow and the back label on the left.
	    	bar.setDisplayShowHomeEnabled(false);
	    	
	    	TextView textview = new TextView(this);   
	    	textview.setText(title);
	    	textview.setTextColor(Color.WHITE);
	    	textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_size));
	    	bar.setCustomView(textview, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	    	bar.setDisplayShowCustomEnabled(true);
    	}
    }    
}
