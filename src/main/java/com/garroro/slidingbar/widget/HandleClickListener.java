package com.garroro.slidingbar.widget;

import android.view.View;

// A tap on the handle, or on the host's own button (ButtonClickListener), slides the bar open or shut.
class HandleClickListener implements View.OnClickListener {
	private MultiDirectionSlidingDrawer drawer;
	
	HandleClickListener (MultiDirectionSlidingDrawer drawer) {
		this.drawer = drawer;
	}
	
	@Override
	public final void onClick(final View v) {
		drawer.animateToggle();
	}
}
