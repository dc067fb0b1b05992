/*
 * Opens GarroroBrowserActivity from a plain host activity under Robolectric and checks what it
 * loads, how its top bar, back key and page bridge close it, and what the page's dialogs do. The
 * open helper builds the launch intent with a url, a javascript extra and an optional exitnow
 * extra, and topBar finds the bar by child position in the content view. setUp resets the SDK's
 * static state, since some tests change it, for example by setting the drawer's activity.
 */
package com.garroro.slidingbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garroro.TestSupport;
import com.garroro.slidingbar.widget.MultiDirectionSlidingDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* The in-app browser (B5) and the dialogs the page shows through the bridge (B6). */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
	private Activity host;

	@Before
	public void setUp() {
		TestSupport.newSdk();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * exitnow is passed as a string extra, "true" in the exit test, and left out when it is null.
	 */
	private GarroroBrowserActivity open(String exitnow) {
		Intent intent = new Intent(host, GarroroBrowserActivity.class);
		intent.putExtra("url", "http://news.example/b");
		intent.putExtra("javascript", "mark('http://news.example/b')");
		if (exitnow != null) {
			intent.putExtra("exitnow", exitnow);
		}
		return Robolectric.buildActivity(GarroroBrowserActivity.class, intent).setup().get();
	}

	/**
	 * Follows the layout's nesting: content, then its first child, then that child's first child,
	 * then the bar. The tests click children 0 and 2, the back button and the title.
	 */
	private static ViewGroup topBar(GarroroBrowserActivity browser) {
		ViewGroup frame = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		return (ViewGroup) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void browserLoadsTheLinkWithTheRefererAndRunsThePagesJavascript() {
		// A bridge made on the host sets the referer before the browser opens, and the browser
		// then sends it as the Referer header.
		new JavaScriptInterface(host, null).setReferer("http://ref.example");
		GarroroBrowserActivity browser = open(null);

		assertEquals("http://news.example/b", shadowOf(browser.webView).getLastLoadedUrl());
		assertEquals("http://ref.example", shadowOf(browser.webView).getLastAdditionalHttpHeaders().get("Referer"));
		assertEquals("Garroro", ((TextView) topBar(browser).getChildAt(2)).getText().toString());
		assertFalse(browser.webView.getSettings().getAllowFileAccess()); // pages get the bridge, not the files

		// Progress below 100 shows the bar with that value, and 100 hides it.
		shadowOf(browser.webView).getWebChromeClient().onProgressChanged(browser.webView, 40);
		assertEquals(40, browser.progressBar.getProgress());
		assertEquals(View.VISIBLE, browser.progressBar.getVisibility());
		shadowOf(browser.webView).getWebChromeClient().onProgressChanged(browser.webView, 100);
		assertEquals(View.GONE, browser.progressBar.getVisibility());

		// A finished page runs the javascript extra, so the last load becomes javascript: followed
		// by the extra.
		shadowOf(browser.webView).getWebViewClient().onPageFinished(browser.webView, "http://news.example/b");
		assertEquals("javascript:mark('http://news.example/b')", shadowOf(browser.webView).getLastLoadedUrl());
	}

	@Test
	public void backButtonTitleAndPageCloseTheBrowser() {
		GarroroBrowserActivity browser = open(null);
		topBar(browser).getChildAt(0).performClick();
		assertTrue(browser.isFinishing());

		browser = open(null);
		topBar(browser).getChildAt(2).performClick();
		assertTrue(browser.isFinishing());

		browser = open(null);
		((JavaScriptInterface) shadowOf(browser.webView).getJavascriptInterface("GarroroBrowser")).closeActivity();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void backKeyWalksTheHistoryThenClosesAndOnExitFinishesTheHost() {
		GarroroBrowserActivity browser = open(null);
		shadowOf(browser.webView).setCanGoBack(true);
		browser.onBackPressed();
		assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());
		assertFalse(browser.isFinishing());

		shadowOf(browser.webView).setCanGoBack(false);
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
		assertFalse(host.isFinishing());

		// With the drawer's activity set to the host and exitnow set to "true", backing out of the
		// browser also finishes the host; without exitnow, the host stays open.
		MultiDirectionSlidingDrawer.mActivity = host;
		browser = open("true");
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
		assertTrue(host.isFinishing());
	}

	@Test
	public void pageDialogAcceptOpensItsUrlAndDeclineClosesThePopup() {
		GarroroBrowserActivity browser = open(null);
		JavaScriptInterface page = (JavaScriptInterface) shadowOf(browser.webView).getJavascriptInterface("GarroroBrowser");

		// Showing a dialog sets notInDialog to false, and either button sets it back to true.
		// Accept starts ACTION_VIEW for the url and leaves the browser open; decline finishes the
		// browser only when closePopup is true.
		page.showDialog("Offer", "Take it?", "Yes", "No", "http://offer.example/", true);
		assertFalse(MultiDirectionSlidingDrawer.notInDialog);
		TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(MultiDirectionSlidingDrawer.notInDialog);
		Intent offer = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, offer.getAction());
		assertEquals("http://offer.example/", offer.getDataString());
		assertFalse(browser.isFinishing());

		page.showDialog("Offer", "Take it?", "Yes", "No", "http://offer.example/", false);
		TestSupport.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(MultiDirectionSlidingDrawer.notInDialog);
		assertFalse(browser.isFinishing());

		page.showDialog("Offer", "Take it?", "Yes", "No", "http://offer.example/", true);
		TestSupport.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(browser.isFinishing());
		// Declining starts no activity, so nothing is queued once the accept's intent has been
		// taken.
		assertEquals(null, shadowOf(browser).getNextStartedActivity());
	}
}
