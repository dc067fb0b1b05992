/*
 * Handles the service's broadcasts by action. PING and PONG let services in two packages find each
 * other: each answers PING with a PONG naming its package. On a PONG from another package, the
 * process with the higher pid hides its icon and stops. Other actions show or hide the icon, hide
 * the search page, reposition the icon on a configuration change, and cancel both delay timers
 * once the dummy activity is ready.
 */
package com.garroro.searchicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;
import android.view.View;

final class MessageReceiver extends BroadcastReceiver
{
  private SearchIconService service;
  
  MessageReceiver(SearchIconService service)
  {
    this.service = service;
  }
  
  public final void onReceive(Context context, Intent intent)
  {
    Log.v(SearchIconService.TAG, "Received broadcast - " + intent.getAction());
    // Each action is tested in its own if, and an intent has one action, so only one branch runs.
    if (intent.getAction().equals(SearchIconService.INTENT_PING))
    {
      Log.v(SearchIconService.TAG, "Received PING, sending PONG.");
      Intent pong = new Intent(SearchIconService.INTENT_PONG);
      // The package name lets each receiver ignore the PONG it sent itself.
      pong.putExtra(SearchIconService.EXTRA_PACKAGE_NAME, context.getPackageName());
      service.sendBroadcast(pong);
    }
    if (intent.getAction().equals(SearchIconService.INTENT_PONG)) {
      if (!intent.getStringExtra(SearchIconService.EXTRA_PACKAGE_NAME).equals(context.getPackageName()))
      {
        Log.v(SearchIconService.TAG, "Received PONG from other package.");
        
        // Of two running instances, the one with the higher pid stops
        int otherPid = SearchIconService.findProcessId(service, intent.getStringExtra(SearchIconService.EXTRA_PACKAGE_NAME));
        int myPid = Process.myPid();
        Log.v(SearchIconService.TAG, "myPid=" + myPid + " otherPid=" + otherPid);
        // Example: with myPid 4120 and otherPid 3987 this process stops, and the other, seeing
        // 3987 > 4120 as false, keeps running.
        if (myPid > otherPid)
        {
          Log.v(SearchIconService.TAG, "Stopping self.");
          service.icon.setVisibility(View.GONE);
          service.service.stopSelf();
        }
      }
    }
    if (intent.getAction().equals(SearchIconService.INTENT_SHOW_ICON)) {
      service.icon.setVisibility(View.VISIBLE);
    }
    if (intent.getAction().equals(SearchIconService.INTENT_HIDE_ICON)) {
      service.icon.setVisibility(View.GONE);
    }
    if (intent.getAction().equals(SearchIconService.INTENT_HIDE_SEARCH_PAGE)) {
      SearchIconService.hideSearchPage(service, intent.getBooleanExtra(SearchIconService.EXTRA_CLEAR_SEARCH_TEXT, false));
    }
    if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
      service.updateIconPosition();
    }
    if (intent.getAction().equals(SearchIconService.INTENT_DUMMY_ACTIVITY_READY))
    {
      Log.v(SearchIconService.TAG, "Dummy activity ready.");
      if (SearchIconService.longDelayTimer != null)
      {
        SearchIconService.longDelayTimer.cancel();
        // The static field is nulled after cancel so later checks see no pending timer.
        SearchIconService.clearLongDelayTimer(null);
      }
      if (SearchIconService.shortDelayTimer != null)
      {
        SearchIconService.shortDelayTimer.cancel();
        SearchIconService.clearShortDelayTimer(null);
      }
    }
  }
}
