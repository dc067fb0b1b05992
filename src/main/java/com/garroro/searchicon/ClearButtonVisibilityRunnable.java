package com.garroro.searchicon;

import android.view.View;

final class ClearButtonVisibilityRunnable implements Runnable
{
  private SearchTextWatcher owner;
  
  ClearButtonVisibilityRunnable(SearchTextWatcher owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    // Non-empty text shows the list. Empty text uses GONE while webView is shown,
    // otherwise INVISIBLE, which keeps its layout space.
    owner.service.suggestionList.setVisibility((owner.service.searchField.getText().toString().length() > 0) ? View.VISIBLE : ((owner.service.webView != null) && (owner.service.webView.getVisibility() == View.VISIBLE)) ? View.GONE : View.INVISIBLE);
  }
}
