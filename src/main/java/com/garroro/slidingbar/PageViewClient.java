/*
 * After each page finishes loading, runs the javascript extra from the browser's launch intent by
 * loading it into the same web view as a javascript: url.
 */
package com.garroro.slidingbar;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// Runs the intent's javascript extra in each page that has loaded.
final class PageViewClient extends WebViewClient {
	private GarroroBrowserActivity activity;
	
	PageViewClient (GarroroBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// getExtras returns null for an intent with no extras, so the browser must be started with
		// at least one extra.
		String javascript = activity.getIntent().getExtras().getString("javascript");
		if (javascript != null) {
			view.loadUrl("javascript:" + javascript);
		}
	}
}
