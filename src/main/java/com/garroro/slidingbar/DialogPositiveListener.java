/*
 * Handles the accept button of the page's dialog: it sets the drawer's static notInDialog back to
 * true, dismisses the dialog and starts an ACTION_VIEW intent for the stored url through the
 * owner's context, leaving the popup open.
 */
package com.garroro.slidingbar;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.garroro.slidingbar.widget.MultiDirectionSlidingDrawer;

// The accept button of the page's dialog opens the dialog's url.
final class DialogPositiveListener implements DialogInterface.OnClickListener {
	private JavaScriptInterface owner;
	private String url;
	
	DialogPositiveListener (JavaScriptInterface owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		MultiDirectionSlidingDrawer.notInDialog = true;
		dialog.dismiss();
		owner.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
