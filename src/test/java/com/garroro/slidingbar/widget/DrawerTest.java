package com.garroro.slidingbar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garroro.TestSupport;
import com.garroro.slidingbar.Garroro;
import com.garroro.slidingbar.GarroroBrowserActivity;
import com.garroro.slidingbar.JavaScriptInterface;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/* The bar as a host app adds and drives it: jobs B2, B3, B8 and B9. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
	private Activity host;
	private Garroro garroro;

	@Before
	public void setUp() {
		TestSupport.newSdk();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private MultiDirectionSlidingDrawer addBar(int position) throws InterruptedException {
		FrameLayout content = new FrameLayout(host);
		host.setContentView(content);
		garroro = new Garroro(host, "app-7");
		final MultiDirectionSlidingDrawer drawer = garroro.initDrawer(content, position);
		// the handle server can't be reached here: the handle gets the bundled image
		TestSupport.waitFor(() -> drawer.handle.getDrawable() != null);
		return drawer;
	}

	private static String lastUrl(MultiDirectionSlidingDrawer drawer) {
		return shadowOf(drawer.webView).getLastLoadedUrl();
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void rightSideBarLoadsItsPageAndShowsTheBundledHandle() throws Exception {
		MultiDirectionSlidingDrawer drawer = addBar(Garroro.RIGHT);

		assertTrue(lastUrl(drawer).startsWith("http://admin.sidebar.example/bar/app-7/11?dir=rtl&udid="));
		Bitmap handle = ((BitmapDrawable) drawer.handle.getDrawable()).getBitmap();
		assertEquals(30, handle.getWidth());
		assertEquals(90, handle.getHeight());
		assertSame(drawer.closeHandleDrawable, drawer.handle.getDrawable());
	}

	@Test
	public void handleTapAndHostButtonSlideTheBarOpenAndShut() throws Exception {
		MultiDirectionSlidingDrawer drawer = addBar(Garroro.LEFT);
		Button button = new Button(host);
		garroro.setButton(button);

		drawer.getHandle().performClick();
		settle();
		assertTrue(drawer.isOpened());
		assertEquals("javascript:barOpened();", lastUrl(drawer));
		assertSame(drawer.openHandleDrawable, drawer.handle.getDrawable());

		button.performClick();
		settle();
		assertFalse(drawer.isOpened());
		assertEquals("javascript:barClosed();", lastUrl(drawer));
		assertSame(drawer.closeHandleDrawable, drawer.handle.getDrawable());

		button.performClick();
		settle();
		assertTrue(drawer.isOpened());
	}

	private static void drag(MultiDirectionSlidingDrawer drawer, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		int y = drawer.getHeight() / 2;
		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 5; i++) {
			drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 5, y, 0));
		}
		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void draggingTheHandleOpensTheBarUnlessItIsLocked() throws Exception {
		MultiDirectionSlidingDrawer drawer = addBar(Garroro.LEFT);

		drawer.lock();
		drag(drawer, 5, 200);
		settle();
		assertFalse(drawer.isOpened());

		drawer.isHandleClickable(false);
		drawer.unlock();
		drag(drawer, 5, 5); // a slow tap that may not open it
		settle();
		assertFalse(drawer.isMoving());
		assertFalse(drawer.isOpened());

		drag(drawer, 5, 200);
		settle();
		assertTrue(drawer.isOpened());
	}

	@Test
	public void resumeOpensOrClosesTheBarAsThePageAsked() throws Exception {
		MultiDirectionSlidingDrawer drawer = addBar(Garroro.LEFT);
		JavaScriptInterface page = (JavaScriptInterface) shadowOf(drawer.webView).getJavascriptInterface("Android");
		drawer.onResume(); // the host's first resume

		page.setOpenBar("false", "true", "false");
		drawer.onResume();
		assertTrue(drawer.isOpened());

		MultiDirectionSlidingDrawer.openBarOnResume = false;
		page.setHideBar("false", "true", "false");
		drawer.onResume();
		assertFalse(drawer.isOpened());
		assertEquals("javascript:barClosed();", lastUrl(drawer));
	}

	@Test
	public void backClosesAnOpenBarThenRunsTheExitFlowThenFinishes() throws Exception {
		MultiDirectionSlidingDrawer drawer = addBar(Garroro.LEFT);
		drawer.open();

		drawer.onBackPressed(host);
		assertFalse(drawer.isOpened());
		assertFalse(host.isFinishing());

		((JavaScriptInterface) shadowOf(drawer.webView).getJavascriptInterface("Android")).setOnExit();
		drawer.onBackPressed(host);
		assertEquals("javascript:onExit();", lastUrl(drawer));
		assertTrue(MultiDirectionSlidingDrawer.exitNow);
		assertFalse(host.isFinishing());

		drawer.onBackPressed(host);
		assertTrue(host.isFinishing());
	}

	@Test
	public void pageCommandsReachThePageAndShowAgainAfterAReload() throws Exception {
		MultiDirectionSlidingDrawer drawer = addBar(Garroro.LEFT);

		drawer.setTweet("it's good");
		assertTrue(lastUrl(drawer).startsWith("javascript:turl=$('.social-app-twitter')"));
		assertTrue(lastUrl(drawer).contains("encodeURIComponent('it\\'s good')"));

		Garroro.firstContext = null; // not the app's first activity: the reload runs no appFirstRun()
		drawer.firstActivity = false;
		drawer.showSearchPage();
		drawer.runJavascript("other()");
		shadowOf(drawer.webView).getWebViewClient().onPageFinished(drawer.webView, lastUrl(drawer));
		assertEquals("javascript:showSearchPage();", lastUrl(drawer));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rightSideHandleDrawableIsMirrored() throws Exception {
		MultiDirectionSlidingDrawer drawer = addBar(Garroro.RIGHT);
		Bitmap picture = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		picture.setPixel(0, 0, Color.RED);
		picture.setPixel(1, 0, Color.BLUE);

		drawer.setHandlerDrawableClose(new BitmapDrawable(host.getResources(), picture));

		Bitmap shown = ((BitmapDrawable) drawer.handle.getDrawable()).getBitmap();
		assertEquals(Color.BLUE, shown.getPixel(0, 0));
		assertEquals(Color.RED, shown.getPixel(1, 0));
	}

	private static boolean follow(MultiDirectionSlidingDrawer drawer, String link) {
		return shadowOf(drawer.webView).getWebViewClient().shouldOverrideUrlLoading(drawer.webView, link);
	}

	@Test
	public void externalStoreAndAddedPrefixLinksOpenOutside() throws Exception {
		MultiDirectionSlidingDrawer drawer = addBar(Garroro.LEFT);

		assertTrue(follow(drawer, "tbtwin:http://news.example/a"));
		Intent outside = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://news.example/a", outside.getDataString());

		assertTrue(follow(drawer, "market://details?id=some.app"));
		assertEquals("market://details?id=some.app", shadowOf(host).getNextStartedActivity().getDataString());

		drawer.addPrefixUrl("intent://");
		assertTrue(follow(drawer, "intent://scan/#Intent;end"));
		assertEquals("intent://scan/#Intent;end", shadowOf(host).getNextStartedActivity().getDataString());
	}

	@Test
	public void otherLinksOpenTheInAppBrowser() throws Exception {
		MultiDirectionSlidingDrawer drawer = addBar(Garroro.LEFT);
		MultiDirectionSlidingDrawer.mJavascript = "mark('***url***','***appId***')";

		follow(drawer, "http://news.example/b");
		Intent browser = shadowOf(host).getNextStartedActivity();
		assertEquals(GarroroBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://news.example/b", browser.getStringExtra("url"));
		assertEquals("mark('http\\u003a\\u002f\\u002fnews\\u002eexample\\u002fb','app-7')", browser.getStringExtra("javascript"));
		assertFalse(browser.getBooleanExtra("noHistory", false));

		follow(drawer, "http://news.example/c");
		assertEquals(null, shadowOf(host).getNextStartedActivity()); // the browser is open already

		drawer.onResume();
		follow(drawer, "tbthistory:http://news.example/d");
		browser = shadowOf(host).getNextStartedActivity();
		assertEquals("http://news.example/d", browser.getStringExtra("url"));
		assertTrue(browser.getBooleanExtra("noHistory", false));
	}

	@Test
	public void offlineLinksShowTheToastAndOpenNothing() throws Exception {
		MultiDirectionSlidingDrawer drawer = addBar(Garroro.LEFT);
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		follow(drawer, "http://news.example/e");

		assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void adLinksFollowTheirRedirectsToTheStore() throws Exception {
		StandInServer server = new StandInServer(0, Paths.get("src/test/resources/suggestions.txt"));
		try {
			MultiDirectionSlidingDrawer drawer = addBar(Garroro.LEFT);
			String redirect = "http://127.0.0.1:" + server.port() + "/redirect?to=";
			String store = "market://details?id=ad.app";
			String second = "/redirect?to=" + URLEncoder.encode(store, StandardCharsets.UTF_8); // relative

			assertTrue(follow(drawer, "tbtad:" + redirect + URLEncoder.encode(second, StandardCharsets.UTF_8)));

			TestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
			Intent outside = shadowOf(host).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, outside.getAction());
			assertEquals(store, outside.getDataString());
			assertTrue(HttpURLConnection.getFollowRedirects()); // other connections still follow theirs
		} finally {
			server.stop();
		}
	}
}
