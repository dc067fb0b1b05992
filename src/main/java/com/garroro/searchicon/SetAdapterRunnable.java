/*
 * Installs a suggestion adapter on the list. As a Runnable it lets a background fetch hand the
 * adapter to the UI thread, where view changes must happen.
 */
package com.garroro.searchicon;

final class SetAdapterRunnable
  implements Runnable
{
  private SearchIconService service;
  private SuggestionAdapter adapter;
  
  SetAdapterRunnable(SearchIconService service, SuggestionAdapter adapter)
  {
    this.service = service;
    this.adapter = adapter;
  }
  
  public final void run()
  {
    service.suggestionList.setAdapter(adapter);
  }
}
