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
  
  /**
   * Separate ifs, not else-if: each action is checked independently.
   */
  public final void onReceive(Context context, Intent intent)
  {
    Log.v("SearchIconSDK", "Received broadcast - " + intent.getAction());
    if (intent.getAction().equals("com.garroro.searchicon.intent.PING"))
    {
      Log.v("SearchIconSDK", "Received PING, sending PONG.");
      Intent pong = new Intent("com.garroro.searchicon.intent.PONG");
      // The package name lets receivers drop their own PONG.
      pong.putExtra("com.garroro.searchicon.extra.EXTRA_PACKAGE_NAME", context.getPackageName());
      service.sendBroadcast(pong);
    }
    if (intent.getAction().equals("com.garroro.searchicon.intent.PONG")) {
      // A PONG from this package is this service's own reply and is ignored.
      if (!intent.getStringExtra("com.garroro.searchicon.extra.EXTRA_PACKAGE_NAME").equals(context.getPackageName()))
      {
        Log.v("SearchIconSDK", "Received PONG from other package.");
        
        // Of two running instances, the one with the higher pid stops
        int otherPid = SearchIconService.findProcessId(service, intent.getStringExtra("com.garroro.searchicon.extra.EXTRA_PACKAGE_NAME"));
        int myPid = Process.myPid();
        Log.v("SearchIconSDK", "myPid=" + myPid + " otherPid=" + otherPid);
        // Equal pids stop neither. Example: myPid 4120, otherPid 3987 → this service stops.
        if (myPid > otherPid)
        {
          Log.v("SearchIconSDK", "Stopping self.");
          service.icon.setVisibility(View.GONE);
          service.service.stopSelf();
        }
      }
    }
    if (intent.getAction().equals("com.garroro.searchicon.intent.SHOW_ICON")) {
      service.icon.setVisibility(View.VISIBLE);
    }
    if (intent.getAction().equals("com.garroro.searchicon.intent.HIDE_ICON")) {
      service.icon.setVisibility(View.GONE);
    }
    if (intent.getAction().equals("com.garroro.searchicon.intent.HIDE_SEARCH_PAGE")) {
      SearchIconService.hideSearchPage(service, intent.getBooleanExtra("com.garroro.searchicon.extra.EXTRA_CLEAR_SEARCH_TEXT", false));
    }
    // The stored position is a screen fraction, so it is reapplied after a configuration change.
    if (intent.getAction().equals("android.intent.action.CONFIGURATION_CHANGED")) {
      service.updateIconPosition();
    }
    if (intent.getAction().equals("com.garroro.searchicon.intent.DUMMY_ACTIVITY_READY"))
    {
      Log.v("SearchIconSDK", "Dummy activity ready.");
      // Each timer is cancelled and set to null, so later checks see no pending timer.
      if (SearchIconService.longDelayTimer != null)
      {
        SearchIconService.longDelayTimer.cancel();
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
