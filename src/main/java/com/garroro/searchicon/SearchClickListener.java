/*
 * Opens the search overlay on click through SearchIconService.showSearchOverlay.
 */
package com.garroro.searchicon;

import android.view.View;

final class SearchClickListener
  implements View.OnClickListener
{
  private SearchIconService service;
  
  SearchClickListener(SearchIconService service)
  {
    this.service = service;
  }
  
  public final void onClick(View v)
  {
    SearchIconService.showSearchOverlay(service);
  }
}
