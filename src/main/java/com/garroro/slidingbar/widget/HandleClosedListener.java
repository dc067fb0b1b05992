/*
 * Close listener for the drawer that switches the handle to the closed-state image, but only when
 * isOnline(false) reports a connection; offline the current image stays.
 */
package com.garroro.slidingbar.widget;

import android.widget.ImageView;

final class HandleClosedListener implements MultiDirectionSlidingDrawer.OnDrawerCloseListener {
	private MultiDirectionSlidingDrawer drawer;
	
	HandleClosedListener (MultiDirectionSlidingDrawer drawer) {
		this.drawer = drawer;
	}
	
	@Override
	public final void onDrawerClosed() {
		final ImageView handle = drawer.handle;
		if (drawer.isOnline(false)) {
			handle.setImageDrawable(drawer.closeHandleDrawable);
		}
	}
}
