/*
 * Handler that advances the drawer's animation: each MSG_ANIMATE message runs one frame through
 * doAnimation, and any other message code is ignored.
 */
package com.garroro.slidingbar.widget;

import android.os.Handler;
import android.os.Message;

final class DrawerHandler extends Handler {
	DrawerHandler (MultiDirectionSlidingDrawer drawer) {
		this.drawer = drawer;
	}
	
	private MultiDirectionSlidingDrawer drawer;
	
	@Override
	public final void handleMessage(final Message m) {
		switch(m.what) {
			case MultiDirectionSlidingDrawer.MSG_ANIMATE: // next animation frame
				drawer.doAnimation();
				break;
		}
	}
}
