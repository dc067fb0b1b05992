/*
 * Attaches the shared text watcher only while the search field has focus, and hides the suggestion
 * list when focus leaves.
 */
package com.garroro.searchicon;

import android.util.Log;
import android.view.View;

final class FocusChangeListener
  implements View.OnFocusChangeListener
{
  private SearchIconService service;
  
  FocusChangeListener(SearchIconService service)
  {
    this.service = service;
  }
  
  public final void onFocusChange(View v, boolean hasFocus)
  {
    Log.v(SearchIconService.TAG, "onFocusChange; hasFocus=" + hasFocus);
    // Removing first on every change keeps the watcher from being attached twice.
    service.searchField.removeTextChangedListener(service.textWatcher);
    if (hasFocus) {
      service.searchField.addTextChangedListener(service.textWatcher);
    } else {
      service.suggestionList.setVisibility(View.GONE);
    }
  }
}
