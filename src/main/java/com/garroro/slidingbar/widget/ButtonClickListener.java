package com.garroro.slidingbar.widget;

import android.view.View;

// The host's own button slides the bar open or shut.
final class ButtonClickListener implements View.OnClickListener {
	private MultiDirectionSlidingDrawer drawer;
	
	ButtonClickListener (MultiDirectionSlidingDrawer drawer) {
		this.drawer = drawer;
	}
	
	@Override
	public final void onClick(final View v) {
		drawer.animateToggle();
	}
}
