/*
 * Timer task that asks the input method manager to show the soft keyboard for the search field.
 * SHOW_IMPLICIT marks the request as not user-initiated.
 */
package com.garroro.searchicon;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class ShowKeyboardTask extends TimerTask
{
  private SearchIconService service;
  
  ShowKeyboardTask(SearchIconService service)
  {
    this.service = service;
  }
  
  public final void run()
  {
    InputMethodManager keyboard = (InputMethodManager)service.getSystemService(Context.INPUT_METHOD_SERVICE);
    keyboard.showSoftInput(service.searchField, InputMethodManager.SHOW_IMPLICIT);
  }
}
