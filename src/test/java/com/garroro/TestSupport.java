package com.garroro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.garroro.slidingbar.Garroro;
import com.garroro.slidingbar.GarroroBrowserActivity;
import com.garroro.slidingbar.GarroroConfig;
import com.garroro.slidingbar.widget.MultiDirectionSlidingDrawer;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

/* The SDK keeps its state in static fields, which outlive one test: each test starts from a new SDK. */
public final class TestSupport {
	private TestSupport() {
	}

	public static void newSdk() {
		Garroro.firstContext = null;
		MultiDirectionSlidingDrawer.DEFAULT_URL = GarroroConfig.get().getBarUrl();
		MultiDirectionSlidingDrawer.mActivity = null;
		MultiDirectionSlidingDrawer.mJavascript = null;
		MultiDirectionSlidingDrawer.searchUrl = null;
		MultiDirectionSlidingDrawer.stopSearchIcon = false;
		MultiDirectionSlidingDrawer.onExit = false;
		MultiDirectionSlidingDrawer.exitNow = false;
		MultiDirectionSlidingDrawer.GarroroBrowserOpen = false;
		MultiDirectionSlidingDrawer.mReferer = "http://sidebar.example";
		GarroroBrowserActivity.mReferer = "http://sdk.example";
	}

	/* Runs the main looper until work done on other threads (async tasks, timers) has shown. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/* Clicks a button of the dialog shown last; the dialog calls its listener from the main looper. */
	public static void clickDialogButton(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
