/*
 * Back-key handling for when the web view may be null. Back goes back in web history when it can.
 * Otherwise it removes and destroys any web view and shows the search bar. It then clears
 * non-empty text, and on a later press hides the search page and closes the dummy activity.
 */
package com.garroro.searchicon;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

final class DummyBackKeyListener
  implements View.OnKeyListener
{
  private SearchIconService service;
  
  DummyBackKeyListener(SearchIconService service)
  {
    this.service = service;
  }
  
  public final boolean onKey(View v, int keyCode, KeyEvent event)
  {
    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
    {
      if ((service.webView == null) || (!service.webView.canGoBack()))
      {
        if (service.webView != null)
        {
          service.overlay.removeView(service.webView);
          service.webView.destroy();
          // Nulling the service's reference makes later null checks, like the one above, treat the
          // page as closed.
          SearchIconService.clearWebView(service, null);
        }
        service.suggestionList.setVisibility(View.INVISIBLE);
        service.searchContainer.setVisibility(View.VISIBLE);
        if (service.searchField.getText().toString().length() > 0)
        {
          service.searchField.setText("");
          // Consuming this press means the next back press, with an empty field, closes the page.
          return true;
        }
        SearchIconService.hideSearchPage(service, true);
        service.sendBroadcast(new Intent(SearchIconService.INTENT_KILL_DUMMY_ACTIVITY));
      }
      else
      {
        service.webView.goBack();
      }
    }
    return false;
  }
}
