package com.garroro.slidingbar.widget;

// The host's own button slides the bar open or shut, as a tap on the handle does.
final class ButtonClickListener extends HandleClickListener {
	ButtonClickListener (MultiDirectionSlidingDrawer drawer) {
		super(drawer);
	}
}
