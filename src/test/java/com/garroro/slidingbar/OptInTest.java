package com.garroro.slidingbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.garroro.TestSupport;
import com.garroro.searchicon.SearchIconService;
import com.garroro.slidingbar.widget.MultiDirectionSlidingDrawer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/* The opt-in to the search icon that the bar page asks for (B7), and the page's flags read when it has loaded (B6). */
@RunWith(RobolectricTestRunner.class)
public class OptInTest {
	private Activity host;
	private WebView bar;
	private JavaScriptInterface page;

	@Before
	public void setUp() {
		TestSupport.newSdk();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		MultiDirectionSlidingDrawer drawer = new Garroro(host, "app-3").initDrawer(new FrameLayout(host));
		bar = (WebView) drawer.findViewById(MultiDirectionSlidingDrawer.ID_WEB_VIEW);
		page = (JavaScriptInterface) shadowOf(bar).getJavascriptInterface("Android");
	}

	private void pageFinished() {
		page.setSearchUrl("http://search.example/");
		shadowOf(bar).getWebViewClient().onPageFinished(bar, "http://admin.sidebar.example/bar/");
	}

	private File optInFile() {
		return new File(host.getFilesDir(), "GARRORO_OPTIN");
	}

	private void writeOptIn(String value) throws Exception {
		FileOutputStream out = new FileOutputStream(optInFile());
		out.write(value.getBytes());
		out.close();
	}

	private static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static Intent waitForStartedService() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		return shadowOf(app).getNextStartedService();
	}

	private static void click(int button) {
		assertEquals("Terms of Use", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
		TestSupport.clickDialogButton(button);
	}

	@Test
	public void acceptingSavesItAndStartsTheSearchIcon() throws Exception {
		pageFinished();
		click(AlertDialog.BUTTON_POSITIVE);

		String udid = new GarroroInstallation().id(host);
		assertEquals("1,app-3," + udid, new String(Files.readAllBytes(optInFile().toPath())));
		assertEquals("app-3", settings().getString(SearchIconService.PREF_APP_ID, null));
		assertEquals(udid, settings().getString(SearchIconService.PREF_UDID, null));
		assertTrue(settings().getBoolean(SearchIconService.PREF_EULA_ACCEPTED, false));
		assertEquals(SearchIconService.class.getName(), waitForStartedService().getComponent().getClassName());
	}

	@Test
	public void decliningSavesTheRefusalAndStopsTheSearchIcon() throws Exception {
		settings().edit().putBoolean(SearchIconService.PREF_EULA_ACCEPTED, true).commit();
		pageFinished();
		click(AlertDialog.BUTTON_NEGATIVE);

		assertTrue(new String(Files.readAllBytes(optInFile().toPath())).startsWith("0,"));
		assertFalse(settings().getBoolean(SearchIconService.PREF_EULA_ACCEPTED, true));
		assertEquals(SearchIconService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aRecentRefusalAsksNothingAndAnOldOneAsksAgain() throws Exception {
		writeOptIn("0," + System.currentTimeMillis());
		pageFinished();
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertFalse(settings().contains(SearchIconService.PREF_EULA_ACCEPTED));

		writeOptIn("0," + (System.currentTimeMillis() - 60 * 1000));
		pageFinished();
		assertEquals("Terms of Use", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void anEarlierAcceptanceStartsTheSearchIconWithoutAsking() throws Exception {
		writeOptIn("1,app-3,some-id");
		pageFinished();

		assertNull(ShadowAlertDialog.getLatestDialog());
		assertTrue(settings().getBoolean(SearchIconService.PREF_EULA_ACCEPTED, false));
		assertEquals(SearchIconService.class.getName(), waitForStartedService().getComponent().getClassName());
	}

	@Test
	public void pageFlagsStopTheSearchIconOrSkipTheOptIn() throws Exception {
		page.noOptinScreen();
		pageFinished();
		assertNull(ShadowAlertDialog.getLatestDialog());

		settings().edit().putBoolean(SearchIconService.PREF_EULA_ACCEPTED, true).commit();
		page.setStopSearchIcon();
		pageFinished();
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertFalse(settings().getBoolean(SearchIconService.PREF_EULA_ACCEPTED, true));
	}
}
