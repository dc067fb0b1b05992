/*
 * Handles the decline button of the opt-in dialog: it resets the drawer's dialog flag, clears the
 * stored opt-in data, stops the search icon, dismisses the dialog and reports an
 * "Optin"/"declined" event.
 */
package com.garroro.slidingbar;

import android.content.Context;
import android.content.DialogInterface;

import com.garroro.slidingbar.widget.MultiDirectionSlidingDrawer;

final class OptinDeclineListener implements DialogInterface.OnClickListener {
	private Context context;
	
	OptinDeclineListener (Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		MultiDirectionSlidingDrawer.notInDialog = true;
		GarroroOptIn.clear(context);
		
		Garroro.stopSearchIcon();
		
		dialog.dismiss();
		
		GarroroOptIn.events.garroroTrackEvent("Optin", "declined");
	}
}
