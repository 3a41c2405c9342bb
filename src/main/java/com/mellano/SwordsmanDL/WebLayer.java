/*
 * Fills the screen with a new WebView and loads the URL from the starting intent's "webUrl" extra;
 * nothing else is set up.
 */
package com.mellano.SwordsmanDL;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page named by the "webUrl" extra that SwordsmanDL puts on its intent.
 */
public class WebLayer extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("webUrl"));
	}
}
