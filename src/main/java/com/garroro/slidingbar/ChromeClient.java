package com.garroro.slidingbar;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

// Shows the page's load progress in the bar above the web view.
final class ChromeClient extends WebChromeClient {
	private GarroroBrowserActivity activity;
	
	ChromeClient (GarroroBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		activity.progressBar.setProgress(newProgress);
	}
}
