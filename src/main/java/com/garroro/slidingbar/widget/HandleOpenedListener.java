/*
 * Open listener for the drawer that switches the handle to the open-state image, but only when
 * isOnline(false) reports a connection; offline the current image stays.
 */
package com.garroro.slidingbar.widget;

import android.widget.ImageView;

final class HandleOpenedListener implements MultiDirectionSlidingDrawer.OnDrawerOpenListener {
	private MultiDirectionSlidingDrawer drawer;
	
	HandleOpenedListener (MultiDirectionSlidingDrawer drawer) {
		this.drawer = drawer;
	}
	
	@Override
	public final void onDrawerOpened() {
		final ImageView handle = drawer.handle;
		if (drawer.isOnline(false)) {
			handle.setImageDrawable(drawer.openHandleDrawable);
		}
	}
}
