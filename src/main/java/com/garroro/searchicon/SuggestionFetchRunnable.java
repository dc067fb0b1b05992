/*
 * Thread body started by SearchTextWatcher. It loads suggestions for the field's current text,
 * which may have changed since the edit, and only logs failures.
 */
package com.garroro.searchicon;

final class SuggestionFetchRunnable implements Runnable
{
  private SearchTextWatcher owner;
  
  SuggestionFetchRunnable(SearchTextWatcher owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    try {
      owner.service.loadSuggestions(owner.service.searchField.getText().toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
