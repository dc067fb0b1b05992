/*
 * Starts SearchIconService on any broadcast it receives, but only when the EULA-accepted
 * preference is true; SearchIconSDK.start sets that flag and stop clears it.
 */
package com.garroro.searchicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SearchIconBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false, so the service stays stopped until start has run.
        boolean eulaAccepted = preferences.getBoolean("com.garroro.searchicon.preference.EULA_ACCEPTED", false);
        if (eulaAccepted) {
            Intent i = new Intent(context, SearchIconService.class);
            context.startService(i);
        }
    }
}
