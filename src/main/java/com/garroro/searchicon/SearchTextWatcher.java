/*
 * Reacts to edits in the search field only while it has focus. For non-empty text it fetches
 * suggestions on a new thread, and it shows the clear button only when there is text. It also
 * posts ClearButtonVisibilityRunnable so the suggestion list updates on the UI thread.
 */
package com.garroro.searchicon;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher
  implements TextWatcher
{
  /**
   * Package-private so the posted runnables can reach the service through this watcher.
   */
  final SearchIconService service;
  
  SearchTextWatcher(SearchIconService service)
  {
    this.service = service;
  }
  
  public final void afterTextChanged(Editable editable)
  {
    // setText while the field is unfocused changes nothing here.
    if(service.searchField.isFocused())
    {
      // A thread is built for every edit but started only for non-empty text, so empty text
      // fetches nothing.
      Thread thread = new Thread(new SuggestionFetchRunnable(this));
      if (service.searchField.getText().toString().length() > 0) {
        thread.start();
      }
      service.clearButton.setVisibility((service.searchField.getText().toString().length() > 0) ? View.VISIBLE : View.GONE);
      
      service.suggestionList.post(new ClearButtonVisibilityRunnable(this));
    }
  }
  
  public final void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }
  
  public final void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }
}
