/*
 * Builds and resumes the example host under Robolectric, then checks the exact url that the bar's
 * web view loaded first. setUp resets the SDK's static state so that an earlier test cannot change
 * that url.
 */
package com.garroro.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garroro.TestSupport;
import com.garroro.slidingbar.GarroroInstallation;
import com.garroro.slidingbar.widget.MultiDirectionSlidingDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* Starts the example host app: jobs B1 (start the SDK) and B2 (add the bar). */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {
	@Before
	public void setUp() {
		TestSupport.newSdk();
	}

	@Test
	public void hostStartsTheSdkAndTheBarLoadsItsPage() {
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

		WebView bar = (WebView) activity.drawer.findViewById(MultiDirectionSlidingDrawer.ID_WEB_VIEW);
		String url = shadowOf(bar).getLastLoadedUrl();
		System.out.println("The bar's page: " + url);
		// GarroroInstallation keeps its id in a file, so a new instance reads the id the SDK made
		// while starting. The expected url joins the config's bar url, the app id, the segment 11,
		// dir=ltr and that id.
		String id = new GarroroInstallation().id(activity);
		assertEquals("http://admin.sidebar.example/bar/example-app/11?dir=ltr&udid=" + id, url);
	}
}
