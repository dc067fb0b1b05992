/*
 * Handles the accept button of the opt-in dialog: it records consent for the given app and
 * installation, dismisses the dialog, starts the search icon with the stored search URL, and
 * reports an "Optin"/"accepted" event through the shared tracker.
 */
package com.garroro.slidingbar;

import android.content.Context;
import android.content.DialogInterface;

import com.garroro.searchicon.SearchIconSDK;
import com.garroro.slidingbar.widget.MultiDirectionSlidingDrawer;

final class OptinAcceptListener implements DialogInterface.OnClickListener {
	private Context context;
	private String appId;
	private String installationId;
	private String searchUrl;
	
	OptinAcceptListener (Context context, final String appId, final String installationId, final String searchUrl) {
		this.context = context;
		this.appId = appId;
		this.installationId = installationId;
		this.searchUrl = searchUrl;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// Set first, before the save or the SDK start that could throw, so the drawer's dialog
		// flag is reset either way.
		MultiDirectionSlidingDrawer.notInDialog = true;
		
		GarroroOptIn.save(context, appId, installationId);

		dialog.dismiss();
		SearchIconSDK miniSDK = new SearchIconSDK();
		miniSDK.start(context, appId, installationId, -1, searchUrl, "YOUR_SEARCH_ICON_KEY");
		GarroroOptIn.events.garroroTrackEvent("Optin", "accepted");
	}
}
