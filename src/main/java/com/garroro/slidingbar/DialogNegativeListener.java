/*
 * Handles the decline button of a dialog the page shows through the bridge: it sets the drawer's
 * static notInDialog back to true and dismisses the dialog, and it finishes through the owner's
 * closeActivity only when closePopup was true.
 */
package com.garroro.slidingbar;

import android.content.DialogInterface;

import com.garroro.slidingbar.widget.MultiDirectionSlidingDrawer;

// The decline button of the page's dialog closes the popup when asked.
final class DialogNegativeListener implements DialogInterface.OnClickListener {
	private JavaScriptInterface owner;
	private boolean closePopup;
	
	DialogNegativeListener (JavaScriptInterface owner, boolean closePopup) {
		this.owner = owner;
		this.closePopup = closePopup;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		MultiDirectionSlidingDrawer.notInDialog = true;
		dialog.dismiss();
		if (closePopup) {
			owner.closeActivity();
		}
	}
}
