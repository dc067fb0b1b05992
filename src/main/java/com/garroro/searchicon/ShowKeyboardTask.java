package com.garroro.searchicon;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class ShowKeyboardTask extends TimerTask
{
  private SearchIconService service;
  
  ShowKeyboardTask(SearchIconService service)
  {
    this.service = service;
  }
  
  /**
   * Runs on the Timer thread. It asks the input method to show the keyboard for searchField.
   */
  public final void run()
  {
    InputMethodManager keyboard = (InputMethodManager)service.getSystemService("input_method");
    keyboard.showSoftInput(service.searchField, 1);
  }
}
