/*
 * Shows the FAQ page in a full-screen web view built in code, with no layout file.
 */
package com.dravivia.pano;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvevan.vpai.Config;

/**
 * The vendor's FAQ page (Config.VPAI_FAQ_SERVER_URL) in a web view.
 */
public class FaqActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// A plain WebViewClient keeps clicked links inside this view rather than handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(Config.VPAI_FAQ_SERVER_URL);
	}
}
