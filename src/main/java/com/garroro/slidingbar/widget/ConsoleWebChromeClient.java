/*
 * Chrome client for the drawer's WebView that swallows page console output and lets the
 * application cache grow when it fills.
 */
package com.garroro.slidingbar.widget;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class ConsoleWebChromeClient extends WebChromeClient {
	ConsoleWebChromeClient (MultiDirectionSlidingDrawer drawer) {
		
	}
	
	@Override
	public final boolean onConsoleMessage(final ConsoleMessage cm) {
		return true;
	}
	
	@Override
	public final void onReachedMaxAppCacheSize(final long requiredStorage, final long quota, final WebStorage.QuotaUpdater quotaUpdater) {
		// Grants twice the required size, so 4 MB required yields an 8 MB quota.
		quotaUpdater.updateQuota(requiredStorage * 2);
	}
}
