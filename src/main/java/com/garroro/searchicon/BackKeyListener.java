/*
 * Back-key handling for the search overlay while a web view exists. Back first steps through web
 * history, then hides the page and shows the search bar, then clears any text. A further press
 * hides the search page and closes the dummy activity.
 */
package com.garroro.searchicon;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener
  implements View.OnKeyListener
{
  private SearchIconService service;
  
  BackKeyListener(SearchIconService service)
  {
    this.service = service;
  }
  
  public final boolean onKey(View v, int keyCode, KeyEvent event)
  {
    // Back key-down only. Unlike DummyBackKeyListener, webView must be non-null here.
    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
    {
      if (service.webView.canGoBack())
      {
        service.webView.goBack();
      }
      else
      {
        service.webView.setVisibility(View.GONE);
        service.suggestionList.setVisibility(View.INVISIBLE);
        service.searchContainer.setVisibility(View.VISIBLE);
        if (service.searchField.getText().toString().length() > 0)
        {
          service.searchField.setText("");
          // Returning true consumes this press, so a non-empty field takes one press to clear and
          // another to close.
          return true;
        }
        SearchIconService.hideSearchPage(service, true);
        service.sendBroadcast(new Intent(SearchIconService.INTENT_KILL_DUMMY_ACTIVITY));
      }
    }
    // Every other path returns false, including goBack, so the key event is not consumed.
    return false;
  }
}
