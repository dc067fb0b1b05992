package com.garroro.slidingbar;

import android.content.Context;
import android.content.DialogInterface;

import com.garroro.searchicon.SearchIconSDK;
import com.garroro.slidingbar.widget.MultiDirectionSlidingDrawer;

final class OptinAcceptListener implements DialogInterface.OnClickListener {
	private Context context;
	private String searchUrl;
	private String referer;
	private String appId;
	
	OptinAcceptListener (Context context, final String searchUrl, final String referer, final String appId) {
		this.context = context;
		this.searchUrl = searchUrl;
		this.referer = referer;
		this.appId = appId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		MultiDirectionSlidingDrawer.notInDialog = true;
		
		GarroroOptIn.save(context, searchUrl, referer);

		dialog.dismiss();
		SearchIconSDK miniSDK = new SearchIconSDK();
		miniSDK.start(context, searchUrl, referer, -1, appId, "YOUR_SEARCH_ICON_KEY");
		GarroroOptIn.events.garroroTrackEvent("Optin", "accepted");
	}
}
