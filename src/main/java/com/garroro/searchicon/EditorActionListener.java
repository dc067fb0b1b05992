/*
 * Runs a search with the field's current text on any editor action, whatever the actionId.
 */
package com.garroro.searchicon;

import android.view.KeyEvent;
import android.widget.TextView;

final class EditorActionListener
  implements TextView.OnEditorActionListener
{
  private SearchIconService service;
  
  EditorActionListener(SearchIconService service)
  {
    this.service = service;
  }
  
  public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
  {
    service.showSearchPage(service.searchField.getText().toString());
    // False leaves the action unhandled, so the editor's default handling still runs.
    return false;
  }
}
