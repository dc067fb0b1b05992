/*
 * Timer task that starts SearchActivity from the service.
 */
package com.garroro.searchicon;

import android.content.Intent;

import java.util.TimerTask;

final class LaunchSearchTask extends TimerTask
{
  private SearchIconService service;
  
  LaunchSearchTask(SearchIconService service)
  {
    this.service = service;
  }
  
  public final void run()
  {
    Intent dummy = new Intent(service.getApplicationContext(), SearchActivity.class);
    // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK first clears
    // that activity's existing task.
    dummy.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    service.startActivity(dummy);
  }
}
