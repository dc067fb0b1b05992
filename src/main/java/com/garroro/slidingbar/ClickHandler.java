package com.garroro.slidingbar;

import android.view.View;

// The back button, the app icon and the title close the browser.
final class ClickHandler implements View.OnClickListener {
	private GarroroBrowserActivity activity;
	
	ClickHandler (GarroroBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
