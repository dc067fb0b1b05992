/*
 * Sends a SearchWidgetAlive event with the PREF_STARTS_TODAY count, then resets that count and
 * stores today's day. It does this only when the stored day differs from today, and it runs on the
 * Timer's thread.
 */
package com.garroro.searchicon;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;
import java.util.TimerTask;

final class AliveEventTask extends TimerTask
{
  private SearchIconService service;
  
  AliveEventTask(SearchIconService service)
  {
    this.service = service;
  }
  
  public final void run()
  {
    // Date.getDate() gives the day of the month (1 to 31), and the default of -1 makes the first
    // run always send.
    if (service.prefs.getInt(SearchIconService.PREF_LAST_ACTIVE_DAY, -1) != new Date().getDate())
    {
      Log.v(SearchIconService.TAG, "Sending SearchWidgetAlive event (starts=" + service.prefs.getInt(SearchIconService.PREF_STARTS_TODAY, 0) + ").");
      service.garroroTrackEvent(service.prefs.getString(SearchIconService.PREF_APP_ID, ""), service.prefs.getString(SearchIconService.PREF_UDID, ""), "SearchWidgetAlive", String.valueOf(service.prefs.getInt(SearchIconService.PREF_STARTS_TODAY, 0)));
      SharedPreferences.Editor editor = service.prefs.edit();
      editor.putInt(SearchIconService.PREF_STARTS_TODAY, 0);
      // The day is stored after sending, so later runs on the same day skip the event.
      editor.putInt(SearchIconService.PREF_LAST_ACTIVE_DAY, new Date().getDate());
      editor.commit();
    }
  }
}
