/*
 * Host apps use this class to attach a MultiDirectionSlidingDrawer to a view and to start or stop
 * SearchIconSDK. The constructor copies a non-blank app id and default URL into static fields of
 * the drawer and of this class. On the first construction in a process it also records an
 * installation id and sends an "AppStarted" event through GarroroEvents. firstContext marks that
 * first construction: initDrawer compares against it, and the static search-icon methods use it
 * with the static appId and installationId, so a Garroro must be built before those methods are
 * called.
 */
package com.garroro.slidingbar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.garroro.searchicon.SearchIconSDK;
import com.garroro.slidingbar.widget.MultiDirectionSlidingDrawer;
import com.garroro.slidingbar.widget.MultiDirectionSlidingDrawer.OnChangeHandle;

public class Garroro implements OnChangeHandle {
	/**
	 * CENTER, TOP and BOTTOM are drawer positions; LEFT and RIGHT reuse the values 0 and 1 of
	 * CENTER and TOP.
	 */
	public final static int CENTER = 0;
	public final static int TOP = 1;
	public final static int BOTTOM = 2;
	public final static int LEFT = 0;
	public final static int RIGHT = 1;
	private Context context;
	private static String appId;
	private static String installationId;
	private MultiDirectionSlidingDrawer drawer;
	/**
	 * Set by the first constructor call and reset to null by GarroroBrowserActivity on exit, which
	 * lets the next construction send "AppStarted" again.
	 */
	public static Context firstContext = null;

	public Garroro(Context c, String aid) {
		this(c, aid, null);
	}
	
	public Garroro(Context c, String aid, String defaultUrl) {
		
		this.context = c;
		
		
		// GARRORO_DEFAULT_URL
		if(defaultUrl != null && !defaultUrl.equals("")  && !defaultUrl.equalsIgnoreCase("null"))
			MultiDirectionSlidingDrawer.DEFAULT_URL = defaultUrl;

		// A null or empty id, or the literal text "null", leaves the earlier static app id in
		// place.
		if (aid != null && !aid.equals("") && !aid.equalsIgnoreCase("null")) {
			MultiDirectionSlidingDrawer.APP_ID = aid;
			Garroro.appId = aid;
		}

		if (firstContext == null) {
			GarroroInstallation t = new GarroroInstallation();
			installationId = t.id(c);
			String gaID = "UA-XXXXXXXX-1";
			GarroroEvents e = new GarroroEvents(gaID, aid, installationId);
			e.garroroTrackEvent("AppStarted", "-");
			firstContext = c;
		}

	}

	@Override
	public void onChangeHandle(int identify) {
	}

	public MultiDirectionSlidingDrawer initDrawer(View parent) {
		return initDrawer(parent, Garroro.CENTER);
	}

	public MultiDirectionSlidingDrawer initDrawer(View parent, int position) {
		// Uses the installation id stored by the first construction as the third argument.
		return initDrawer(parent, position, installationId);
	}

	public MultiDirectionSlidingDrawer initDrawer(View parent, int position,
			String sId) {
		
		// The fourth argument is true only when this instance was built with the same Context as
		// the first construction.
		drawer = new MultiDirectionSlidingDrawer(context, this, position,
				firstContext == context, sId);
		drawer.setId(MultiDirectionSlidingDrawer.ID_DRAWER);
		drawer.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		((ViewGroup)parent).addView(drawer);
		return drawer;
	}

	/**
	 * initDrawer must run first; before that drawer is null.
	 */
	public void setButton(View button) {
		drawer.setButtonHandlerSliding(button);
	}

	public static void initSearchIcon(String url, boolean optIn,
			String referer) {

		// optIn true starts the search icon at once. Otherwise GarroroOptIn.isOptIn decides, and
		// it may show the consent dialog and return false, in which case nothing starts here.
		if (optIn) {
			new SearchIconSDK().start(firstContext, appId, installationId, -1,
					url, "YOUR_SEARCH_ICON_KEY", referer);
		} else if (GarroroOptIn.isOptIn(firstContext, appId, installationId, url, true)) {
			new SearchIconSDK().start(firstContext, appId, installationId, -1,
					url, "YOUR_SEARCH_ICON_KEY", referer);
		}
	}

	public static boolean isInternet(Context context) {
        ConnectivityManager cm =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        if (ni != null) {
            return ni.isConnectedOrConnecting();
        }
        return false;

	}
	
	public static void stopSearchIcon() {
		new SearchIconSDK().stop(firstContext);
	}
	
}
