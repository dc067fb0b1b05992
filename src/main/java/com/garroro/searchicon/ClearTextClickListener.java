/*
 * Clears the search field on click. If the field has focus, SearchTextWatcher then hides the clear
 * button.
 */
package com.garroro.searchicon;

import android.view.View;

final class ClearTextClickListener
  implements View.OnClickListener
{
  private SearchIconService service;
  
  ClearTextClickListener(SearchIconService service)
  {
    this.service = service;
  }
  
  public final void onClick(View v)
  {
    service.searchField.setText("");
  }
}
