/*
 * Hides the suggestion list with GONE. As a Runnable it can be posted to the UI thread.
 */
package com.garroro.searchicon;

import android.view.View;

final class HideListRunnable
  implements Runnable
{
  private SearchIconService service;
  
  HideListRunnable(SearchIconService service)
  {
    this.service = service;
  }
  
  public final void run()
  {
    service.suggestionList.setVisibility(View.GONE);
  }
}
