/*
 * Drives the search icon service, its receivers and the SDK entry points under Robolectric,
 * checking results through shared preferences, recorded broadcasts, started or stopped services
 * and activities, and the service's views. Most tests start the service with startService, trigger
 * taps, touches, broadcasts or key events, and then run the main looper with idle so that queued
 * receivers and posted work finish before the asserts. Work on other threads, such as timers and
 * network fetches, is awaited with TestSupport.waitFor or a short sleep. tearDown cancels the
 * service's static delay timers and clears the proxy properties, because both outlive a single
 * test.
 */
package com.garroro.searchicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.garroro.TestSupport;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/* The floating search icon: jobs S1 to S6. */
@RunWith(RobolectricTestRunner.class)
public class SearchIconTest {
	private Application app;
	private SharedPreferences prefs;

	/**
	 * Uses the default shared preferences, the store the SDK writes its settings to, as the first
	 * test shows.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Both delay timers are static on SearchIconService, so a timer left over from a tap would
	 * still fire during the next test. They are null when no tap happened, or after
	 * DUMMY_ACTIVITY_READY has cleared them.
	 */
	@After
	public void tearDown() {
		for (java.util.Timer timer : new java.util.Timer[] {SearchIconService.shortDelayTimer, SearchIconService.longDelayTimer}) {
			if (timer != null) {
				timer.cancel();
			}
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Runs every task queued on the main looper, which is where broadcast receivers and posted
	 * runnables execute in these tests.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * create followed by startCommand(0, 1) acts as a first start with flags 0 and start id 1. The
	 * idle lets the service's posted start-up work run before the caller asserts.
	 */
	private SearchIconService startService() {
		SearchIconService service = Robolectric.buildService(SearchIconService.class).create().startCommand(0, 1).get();
		idle();
		return service;
	}

	/**
	 * The record of sent broadcasts keeps growing until clearBroadcastIntents is called, so a
	 * match can come from any earlier send in the test.
	 */
	private boolean broadcast(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getAction().equals(action)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * peek leaves the intent queued so that waitFor can keep polling; getNext then removes it, so
	 * each call uses up one started activity.
	 */
	private Intent waitForStartedActivity() throws InterruptedException {
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void startStoresTheSettingsAndStartsTheServiceAndStopUndoesIt() throws Exception {
		new SearchIconSDK().start(app, "app-9", "udid-9", -1, "http://search.example/", "SEARCH_SITE_KEY_PLACEHOLDER", "http://ref.example");

		assertEquals("http://search.example/", prefs.getString(SearchIconService.PREF_SEARCH_URL, null));
		assertEquals("app-9", prefs.getString(SearchIconService.PREF_APP_ID, null));
		assertEquals("udid-9", prefs.getString(SearchIconService.PREF_UDID, null));
		assertEquals("http://ref.example", prefs.getString(SearchIconService.PREF_REFERER, null));
		assertTrue(prefs.getBoolean(SearchIconService.PREF_EULA_ACCEPTED, false));
		assertTrue(broadcast(SearchIconService.INTENT_PING));
		// The service start comes some time after the PING, once no icon has answered, so it is
		// polled for rather than checked right away.
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(SearchIconService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(broadcast(SearchIconService.INTENT_SHOW_ICON));

		new SearchIconSDK().stop(app);
		// With a default of true, this passes only if the key now holds false, not if it was
		// removed.
		assertFalse(prefs.getBoolean(SearchIconService.PREF_EULA_ACCEPTED, true));
		assertTrue(broadcast(SearchIconService.INTENT_HIDE_ICON));
		assertEquals(SearchIconService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void startLeavesTheStoredUrlForAnotherKeyAndStartsNothingWhenAnIconAnswers() throws Exception {
		startService();
		// This start call leaves out the referer argument and uses a different site key than the
		// first test.
		new SearchIconSDK().start(app, "app-9", "udid-9", -1, "http://other.example/", "ANOTHER_KEY");
		idle(); // the running icon answers the PING with a PONG
		// The second idle delivers the PONG to the SDK's side. The sleep gives any delayed start
		// step time to run, and the last idle runs whatever that step posted.
		idle();
		Thread.sleep(800);
		idle();

		// contains is used rather than a null check, so the key must be entirely absent.
		assertFalse(prefs.contains(SearchIconService.PREF_SEARCH_URL));
		assertTrue(broadcast(SearchIconService.INTENT_PONG));
		// buildService does not go through Context.startService, so any service in this queue
		// could only have been started by the SDK.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void bootStartsTheServiceOnlyWhileTheFlagIsSet() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(app).getNextStartedService());

		// This is the same flag that start sets and stop clears.
		prefs.edit().putBoolean(SearchIconService.PREF_EULA_ACCEPTED, true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(SearchIconService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * The icon and the trash button are window views, so their position is the x and y of their
	 * WindowManager.LayoutParams.
	 */
	private static WindowManager.LayoutParams place(View view) {
		return (WindowManager.LayoutParams) view.getLayoutParams();
	}

	@Test
	public void iconStandsAtItsSavedPlaceAndAnswersTheMessages() {
		// The saved place is a fraction of the screen. The expected pixel is width times the
		// fraction, truncated by (int), so 0.25 on a 480-px-wide screen gives x 120.
		prefs.edit().putFloat("com.garroro.searchicon.preference.LAST_X", 0.25f)
				.putFloat("com.garroro.searchicon.preference.LAST_Y", 0.5f).commit();
		SearchIconService service = startService();
		int width = app.getResources().getDisplayMetrics().widthPixels;
		int height = app.getResources().getDisplayMetrics().heightPixels;
		assertEquals((int) (width * 0.25f), place(service.icon).x);
		assertEquals((int) (height * 0.5f), place(service.icon).y);

		// A configuration change makes the service read the saved fraction again, so a changed
		// LAST_X moves the icon without a restart.
		prefs.edit().putFloat("com.garroro.searchicon.preference.LAST_X", 0.5f).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		idle();
		assertEquals((int) (width * 0.5f), place(service.icon).x);

		// HIDE and SHOW only change the icon's visibility, to GONE and then back to VISIBLE.
		app.sendBroadcast(new Intent(SearchIconService.INTENT_HIDE_ICON));
		idle();
		assertEquals(View.GONE, service.icon.getVisibility());
		app.sendBroadcast(new Intent(SearchIconService.INTENT_SHOW_ICON));
		idle();
		assertEquals(View.VISIBLE, service.icon.getVisibility());

		// Clearing first means the PONG found below can only be an answer to this PING.
		shadowOf(app).clearBroadcastIntents();
		app.sendBroadcast(new Intent(SearchIconService.INTENT_PING));
		idle();
		Intent pong = null;
		// If several PONGs were recorded, the loop keeps the last one.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getAction().equals(SearchIconService.INTENT_PONG)) {
				pong = intent;
			}
		}
		assertEquals(app.getPackageName(), pong.getStringExtra(SearchIconService.EXTRA_PACKAGE_NAME));
		// Receiving its own PONG must not make the service stop, whereas a PONG from another
		// process can, as the pid test shows.
		assertFalse(shadowOf(service).isStoppedBySelf()); // its own PONG
	}

	@Test
	public void theAliveEventGoesOnceADayAndResetsTheDaysStarts() throws Exception {
		// Date.getDate gives the day of the month, which is the value the service stores as the
		// last active day.
		int today = new java.util.Date().getDate();
		org.robolectric.android.controller.ServiceController<SearchIconService> service =
				Robolectric.buildService(SearchIconService.class).create().startCommand(0, 1);
		// The alive task runs on a timer thread, so the stored day is polled for. By the time it
		// has been written, the day's start count has been reset to 0.
		TestSupport.waitFor(() -> prefs.getInt(SearchIconService.PREF_LAST_ACTIVE_DAY, -1) == today);
		assertEquals(0, prefs.getInt(SearchIconService.PREF_STARTS_TODAY, -1));

		Timer first = pingTimer(service.get());
		// A second start on the same day raises the start count to 1 and replaces the previous
		// timer.
		service.startCommand(0, 2); // started again the same day: its alive task sends nothing
		// A sleep is used instead of waitFor because part of the expected result is that nothing
		// gets sent, and there is no event to poll for.
		Thread.sleep(300);
		assertEquals(1, prefs.getInt(SearchIconService.PREF_STARTS_TODAY, -1));
		assertTrue(cancelled(first)); // one hourly timer at a time
	}

	/**
	 * pingTimer is private, so reflection reads the instance the service currently holds.
	 */
	private static Timer pingTimer(SearchIconService service) throws Exception {
		Field field = SearchIconService.class.getDeclaredField("pingTimer");
		field.setAccessible(true);
		return (Timer) field.get(service);
	}

	/**
	 * Timer has no way to query its state, but schedule throws IllegalStateException once the
	 * timer is cancelled. A live timer is cancelled by this probe itself, so each timer can be
	 * checked only once.
	 */
	private static boolean cancelled(Timer timer) {
		try {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 60000);
			timer.cancel();
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	/**
	 * Fakes a second icon: a running process named other.app with the given pid, followed by a
	 * PONG naming that package, so the service can match the sender to its pid through
	 * ActivityManager.
	 */
	private void pongFrom(int otherPid) {
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
		other.processName = "other.app";
		other.pid = otherPid;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(other));
		Intent pong = new Intent(SearchIconService.INTENT_PONG);
		pong.putExtra(SearchIconService.EXTRA_PACKAGE_NAME, "other.app");
		app.sendBroadcast(pong);
		idle();
	}

	@Test
	public void ofTwoIconsTheOneWithTheHigherPidStops() {
		// With its own pid at 1000, a PONG from pid 2000 leaves this service running, and one from
		// pid 500 stops it and hides the icon, so the icon with the higher pid gives way.
		ShadowProcess.setPid(1000);
		SearchIconService service = startService();

		pongFrom(2000);
		assertFalse(shadowOf(service).isStoppedBySelf());
		assertEquals(View.VISIBLE, service.icon.getVisibility());

		pongFrom(500);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(View.GONE, service.icon.getVisibility());
	}

	@Test
	public void tapOpensTheOverlayThenTheDummyActivityWhichHidesThePageWhenItPauses() throws Exception {
		SearchIconService service = startService();
		// A tap puts the overlay in the icon's place and starts the long delay timer; the dummy
		// activity is started later, from that timer.
		service.icon.performClick();

		assertEquals(View.VISIBLE, service.overlay.getVisibility());
		assertEquals(View.GONE, service.icon.getVisibility());
		assertNotNull(SearchIconService.longDelayTimer);
		Intent dummy = waitForStartedActivity(); // 2 s later
		assertEquals(SearchActivity.class.getName(), dummy.getComponent().getClassName());

		// Robolectric does not launch activities from recorded intents, so the test builds
		// SearchActivity from the intent the service sent.
		ActivityController<SearchActivity> activity = Robolectric.buildActivity(SearchActivity.class, dummy).setup();
		idle(); // DUMMY_ACTIVITY_READY
		// The READY broadcast cancels and clears both static timers, and the overlay stays
		// visible.
		assertNull(SearchIconService.shortDelayTimer);
		assertNull(SearchIconService.longDelayTimer);
		assertEquals(View.VISIBLE, service.overlay.getVisibility());

		// Pausing sends the first broadcast. Its receiver sends the second, which only reaches the
		// activity's receiver on the next idle, so two idles are needed.
		activity.pause();
		idle(); // HIDE_SEARCH_PAGE, then KILL_DUMMY_ACTIVITY
		idle();
		assertEquals(View.GONE, service.overlay.getVisibility());
		assertEquals(View.VISIBLE, service.icon.getVisibility());
		assertTrue(activity.get().isFinishing());

		// After destroy, no receiver for KILL_DUMMY_ACTIVITY is registered, so the receiver that
		// held this activity is gone.
		activity.stop().destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(SearchIconService.INTENT_KILL_DUMMY_ACTIVITY)).isEmpty());
	}

	@Test
	public void tapOfflineShowsTheToastOnly() {
		SearchIconService service = startService();
		// A null active network counts as offline, so the tap only shows the toast and leaves the
		// icon and overlay as they were.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		service.icon.performClick();

		assertEquals("Internet connection is not available.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, service.overlay.getVisibility());
		assertEquals(View.VISIBLE, service.icon.getVisibility());
	}

	@Test
	public void typingShowsTheServersSuggestionsAndChoosingOneSearchesForIt() throws Exception {
		StandInServer server = new StandInServer(0, Paths.get("src/test/resources/suggestions.txt"));
		try {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			SearchIconService service = startService();
			service.icon.performClick();
			service.searchField.requestFocus();

			service.searchField.setText("we");
			// Any text in the field shows the clear button.
			assertEquals(View.VISIBLE, service.clearButton.getVisibility());
			// Suggestions come from a background fetch, and the adapter is only set once they have
			// arrived.
			TestSupport.waitFor(() -> service.suggestionList.getAdapter() != null);
			SuggestionAdapter adapter = (SuggestionAdapter) service.suggestionList.getAdapter();
			List<String> shown = Arrays.asList((String) adapter.getItem(0), (String) adapter.getItem(1),
					(String) adapter.getItem(2), (String) adapter.getItem(3), (String) adapter.getItem(4));
			assertEquals(Arrays.asList("Weather", "weather today", "Weather radar", "weekend", "webcam"), shown);
			assertEquals(5, adapter.getCount());

			// performItemClick needs a row view, so one is built through the adapter's own getView
			// for position 3.
			View row = adapter.getView(3, null, service.suggestionList);
			service.suggestionList.performItemClick(row, 3, 3);
			// Choosing row 3, "weekend", puts it in the field and searches for it. With no search
			// url or app id stored, the default base is used and appid stays empty.
			assertEquals("weekend", service.searchField.getText().toString());
			assertEquals("http://admin.searchicon.example/search/?appid=&q=weekend", shadowOf(service.webView).getLastLoadedUrl());

			service.searchField.requestFocus();
			// Clearing empties the field and hides the clear button again.
			service.clearButton.performClick();
			assertEquals("", service.searchField.getText().toString());
			assertEquals(View.GONE, service.clearButton.getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void searchLoadsTheSearchUrlWithTheTermAndTheReferer() {
		prefs.edit().putString(SearchIconService.PREF_SEARCH_URL, "http://search.example/results")
				.putString(SearchIconService.PREF_REFERER, "http://ref.example").commit();
		SearchIconService service = startService();
		service.icon.performClick();
		// The term is percent-encoded, with a space as %20 and & as %26, so "cats & dogs" becomes
		// cats%20%26%20dogs, and it is appended as q to the stored url.
		service.searchField.setText("cats & dogs");
		service.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

		assertEquals("http://search.example/results?q=cats%20%26%20dogs", shadowOf(service.webView).getLastLoadedUrl());
		// The stored referer is sent as a Referer header with the load.
		assertEquals("http://ref.example", shadowOf(service.webView).getLastAdditionalHttpHeaders().get("Referer"));
		assertEquals(View.VISIBLE, service.webView.getVisibility());
	}

	@Test
	public void searchSiteLinksStayInsideAndOthersOpenOutside() {
		SearchIconService service = startService();
		service.icon.performClick();
		service.showSearchPage("dogs");
		android.webkit.WebViewClient client = shadowOf(service.webView).getWebViewClient();

		// false keeps a search-site link inside the web view. onPageFinished then copies the
		// page's query, p=cats, into the field and starts no outside activity.
		assertFalse(client.shouldOverrideUrlLoading(service.webView, "https://search.yahoo.com/search?p=cats"));
		assertEquals(View.VISIBLE, service.searchContainer.getVisibility());
		client.onPageFinished(service.webView, "https://search.yahoo.com/search?p=cats");
		assertEquals("cats", service.searchField.getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());

		// A link to any other host returns true and opens in an outside ACTION_VIEW activity. The
		// overlay is then hidden by posted work, which needs the idle below.
		assertTrue(client.shouldOverrideUrlLoading(service.webView, "http://shop.example/item"));
		Intent outside = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://shop.example/item", outside.getDataString());
		idle();
		assertEquals(View.GONE, service.overlay.getVisibility());
	}

	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void backKeysGoBackThenClearTheTextThenHideThePage() {
		SearchIconService service = startService();
		service.icon.performClick();
		service.searchField.setText("dogs");
		service.showSearchPage("dogs");

		// Robolectric's web view hands no keys to its listener: call the one that the service set, as Android does
		BackKeyListener pageKeys = new BackKeyListener(service);
		// With history, back goes back in the page. Without history, the listener returns true,
		// hides the page and empties the field, but keeps the overlay up.
		shadowOf(service.webView).setCanGoBack(true);
		pageKeys.onKey(service.webView, KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(1, shadowOf(service.webView).getGoBackInvocations());

		shadowOf(service.webView).setCanGoBack(false);
		assertTrue(pageKeys.onKey(service.webView, KeyEvent.KEYCODE_BACK, BACK));
		assertEquals(View.GONE, service.webView.getVisibility());
		assertEquals("", service.searchField.getText().toString());
		assertEquals(View.VISIBLE, service.overlay.getVisibility());

		service.searchField.dispatchKeyEvent(BACK); // the field's own back key: the page goes, then the overlay
		// With the page already hidden, the field's back key removes the page and sets webView to
		// null. Hiding the overlay and sending KILL_DUMMY_ACTIVITY wait for the idle.
		assertNull(service.webView);
		idle();
		assertEquals(View.GONE, service.overlay.getVisibility());
		assertTrue(broadcast(SearchIconService.INTENT_KILL_DUMMY_ACTIVITY));
	}

	/**
	 * Down time and event time are both now, so each call delivers a single event at (x, y) with
	 * no meta keys.
	 */
	private static void touch(View icon, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void aDropSavesTheIconsPlaceAsAFractionOfTheScreen() {
		SearchIconService service = startService();
		// performLongClick returns true when the long press was handled; here the long press
		// starts the drag and shows the trash button.
		assertTrue(service.icon.performLongClick());
		assertEquals(View.VISIBLE, service.deleteButton.getVisibility());

		// A move followed by a release at the same point drops the icon there.
		touch(service.icon, MotionEvent.ACTION_MOVE, 100, 200);
		touch(service.icon, MotionEvent.ACTION_UP, 100, 200);

		int width = app.getResources().getDisplayMetrics().widthPixels;
		int height = app.getResources().getDisplayMetrics().heightPixels;
		// The saved place is the icon's x and y divided by the screen size, so x 96 on a 480-px
		// width is saved as 0.2. The 1e-6 margin allows for float rounding.
		assertEquals((float) place(service.icon).x / width, prefs.getFloat("com.garroro.searchicon.preference.LAST_X", -1), 1e-6);
		assertEquals((float) place(service.icon).y / height, prefs.getFloat("com.garroro.searchicon.preference.LAST_Y", -1), 1e-6);
		assertEquals(View.GONE, service.deleteButton.getVisibility());
		assertFalse(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aDropOnTheTrashRemovesTheIconAndStopsTheService() throws Exception {
		SearchIconService service = startService();
		service.icon.performLongClick();
		WindowManager.LayoutParams trash = place(service.deleteButton);
		// The centre of the trash button, worked out from its window position and size: x 200 with
		// a width of 80 gives 240.
		float x = trash.x + trash.width / 2f;
		float y = trash.y + trash.height / 2f;

		// The height before the icon moves over the trash, to compare with the height afterwards.
		int normal = trash.height;

		touch(service.icon, MotionEvent.ACTION_MOVE, x, y);
		assertEquals(2 * normal, place(service.deleteButton).height); // shown large over the icon
		touch(service.icon, MotionEvent.ACTION_UP, x, y);

		// A drop on the trash hides the icon, stops the service and removes the saved place.
		assertEquals(View.GONE, service.icon.getVisibility());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(prefs.contains("com.garroro.searchicon.preference.LAST_X"));

		service.onDestroy(); // as Android does once the service has stopped
		idle();
		// onDestroy takes all three window views off the screen, cancels the ping timer and
		// unregisters the PING receiver, so no PONG answers the broadcast below.
		assertFalse(service.icon.isAttachedToWindow());
		assertFalse(service.deleteButton.isAttachedToWindow());
		assertFalse(service.overlay.isAttachedToWindow());
		assertTrue(cancelled(pingTimer(service)));
		shadowOf(app).clearBroadcastIntents();
		app.sendBroadcast(new Intent(SearchIconService.INTENT_PING));
		idle();
		assertFalse(broadcast(SearchIconService.INTENT_PONG));
	}
}
