/*
 * Timer task that hides the search page without clearing the search text. Its log treats firing as
 * a sign the dummy activity never started.
 */
package com.garroro.searchicon;

import android.util.Log;

import java.util.TimerTask;

final class HideSearchPageTask
  extends TimerTask
{
  private SearchIconService service;
  
  HideSearchPageTask(SearchIconService service)
  {
    this.service = service;
  }
  
  public final void run()
  {
    Log.v(SearchIconService.TAG, "Dummy activity not running. hide search page.");
    SearchIconService.hideSearchPage(service, false);
  }
}
