/*
 * A Handler bound to the looper of the thread that builds it.
 */
package com.garroro.slidingbar;

import android.os.Handler;

// The browser's handler.
final class MessageHandler extends Handler {
	MessageHandler (GarroroBrowserActivity activity) {
		
	}
}
