/*
 * Switches from the overlay back to the icon: it hides the whole overlay with GONE, then shows the
 * icon.
 */
package com.garroro.searchicon;

import android.view.View;

final class ShowIconRunnable
  implements Runnable
{
  private SearchIconService service;
  
  ShowIconRunnable(SearchIconService service)
  {
    this.service = service;
  }
  
  public final void run()
  {
    service.overlay.setVisibility(View.GONE);
    service.icon.setVisibility(View.VISIBLE);
  }
}
