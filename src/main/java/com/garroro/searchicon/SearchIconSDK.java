package com.garroro.searchicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Timer;

/**
 * Stores the settings and broadcasts a PING. It then schedules a cleanup task 500 ms later. stop
 * clears the EULA flag and stops the service.
 */
public class SearchIconSDK {

	private SharedPreferences preferences = null;
	Timer timer = null;
	BroadcastReceiver pongReceiver = null;

	/**
	 * Called when no PONG answered the PING in time: starts the service and shows the icon.
	 */
	static void startServiceAfterPingTimeout(SearchIconSDK sdk, Context context) {
		Log.v("SearchIconSDK", "Ping-pong timeout expired. Starting service.");
		context.startService(new Intent(context, SearchIconService.class));
		context.sendBroadcast(new Intent("com.garroro.searchicon.intent.SHOW_ICON"));
	}
	
	/**
	 * Start Search Icon.
	 * @param context - Activity context
	 * @param appId   - Search Icon appId
	 * @param udid    - Search Icon udid
	 */
	public void start(Context context, String appId, String udid) {
		// Uses -1 as iconResId plus the default URL and key. Passing the default key makes start
		// store that URL.
		start(context, appId, udid, -1, "http://admin.searchicon.example/search/", "SEARCH_SITE_KEY_PLACEHOLDER");
	}

	/**
	 * Start Search Icon.
	 * @param context - Activity context
	 * @param appId   - Search Icon appId
	 * @param udid    - Search Icon udid
	 * @param iconResId - Search Icon resource id
	 */
	public void start(Context context, String appId, String udid, int iconResId) {
		start(context, appId, udid, iconResId, "http://admin.searchicon.example/search/", "SEARCH_SITE_KEY_PLACEHOLDER");
	}

	/**
	 * Start Search Icon.
	 * @param context - Activity context
	 * @param appId   - Search Icon appId
	 * @param udid    - Search Icon udid
	 * @param iconResId - Search Icon resource id
	 * @param searchUrl - Search Site URL
	 * @param key - Search Site Key
	 */
	public void start(Context context, String appId, String udid, int iconResId, String searchUrl, String key) {
		// The referer defaults to an empty string, which is stored as is.
		start(context, appId, udid, iconResId, searchUrl, key, "");
	}

	/**
	 * Start Search Icon.
	 * @param context - Activity context
	 * @param appId   - Search Icon appId
	 * @param udid    - Search Icon udid
	 * @param iconResId - Search Icon resource id
	 * @param searchUrl - Search Site URL
	 * @param key - Search Site Key
	 * @param referer - Search Site Referer
	 */
	public void start(Context context, String appId, String udid, int iconResId, String searchUrl, String key, String referer) {
        Log.v("SearchIconSDK", "Starting service...");
        
        preferences = PreferenceManager.getDefaultSharedPreferences(context);        
        Editor prefEditor = preferences.edit();
        
        // key must not be null. The URL is stored only when the default key is passed. Any other
        // key leaves the stored URL unchanged.
        if (key.equals("SEARCH_SITE_KEY_PLACEHOLDER")) {
        	prefEditor.putString("com.garroro.searchicon.preference.SEARCH_URL", searchUrl);        	
        }
        prefEditor.putString("com.garroro.searchicon.preference.APP_ID", appId);
        prefEditor.putString("com.garroro.searchicon.preference.UDID", udid);
        prefEditor.putInt("com.garroro.searchicon.preference.ICON_RES_ID", iconResId);
        // While this flag is true, SearchIconBootReceiver restarts the service after a reboot.
        prefEditor.putBoolean("com.garroro.searchicon.preference.EULA_ACCEPTED", true);
        prefEditor.putString("com.garroro.searchicon.preference.REFERER", referer);
        // commit writes synchronously, so the settings are saved before the PING is broadcast.
        prefEditor.commit();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garroro.searchicon.intent.PONG");

        // Registered before the PING is sent, so a fast PONG reply is not missed.
        pongReceiver = new AlreadyRunningReceiver(this);
        context.registerReceiver(pongReceiver, filter);
        
        Intent intent = new Intent("com.garroro.searchicon.intent.PING");
        context.sendBroadcast(intent);
        
        timer = new Timer();
        // Runs once, 500 ms later, on the Timer's own thread. Each start call creates a new Timer.
        timer.schedule(new ReceiverCleanupTask(this, context), 500);
	}

	public void stop(Context context) {
	    preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Editor prefEditor = preferences.edit();
	    // Cleared first, so a reboot does not restart the service that is stopped below.
	    prefEditor.putBoolean("com.garroro.searchicon.preference.EULA_ACCEPTED", false);
	    prefEditor.commit();
	    
	    Intent intent = new Intent("com.garroro.searchicon.intent.HIDE_ICON");
        context.sendBroadcast(intent);
        
	    Intent i = new Intent(context, SearchIconService.class);
		context.stopService(i);
	}

}
