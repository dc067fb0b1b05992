package com.garroro.slidingbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;

import com.garroro.TestSupport;
import com.garroro.slidingbar.widget.MultiDirectionSlidingDrawer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* Starting the SDK (B1) and its events (B10). */
@RunWith(RobolectricTestRunner.class)
public class GarroroTest {
	@Before
	public void setUp() {
		TestSupport.newSdk();
	}

	private static String barPageUdid() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout content = new FrameLayout(host);
		MultiDirectionSlidingDrawer drawer = new Garroro(host, "app-1").initDrawer(content);
		String url = shadowOf((android.webkit.WebView) drawer.findViewById(MultiDirectionSlidingDrawer.ID_WEB_VIEW)).getLastLoadedUrl();
		return url.substring(url.indexOf("&udid=") + 6);
	}

	@Test
	public void installationIdIsMadeOnceAndKeptOnEveryLaterStart() {
		String first = barPageUdid();
		assertNotEquals("", first);
		assertEquals(first, barPageUdid()); // a second activity of the same start

		Garroro.firstContext = null; // the app starts again
		assertEquals(first, barPageUdid());
	}

	@Test
	public void eventsAreSentAsGetsWithTheUserAgent() throws Exception {
		final AtomicReference<String> seen = new AtomicReference<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("User-Agent"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			String[] input = {"http://127.0.0.1:" + server.getAddress().getPort() + "/ga/track/?utme=5(x)", "TestAgent/1.0"};
			new GarroroAnalyticsTransport(input).execute(input);

			TestSupport.waitFor(() -> seen.get() != null);
			assertEquals("GET /ga/track/?utme=5(x) TestAgent/1.0", seen.get());
		} finally {
			server.stop(0);
		}
	}
}
