/*
 * Ends the SearchActivity handed to its constructor on every broadcast it receives, without
 * reading the intent, so only its registration decides which action triggers it.
 */
package com.garroro.searchicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes the dummy SearchActivity on KILL_DUMMY_ACTIVITY.
 */
final class KillDummyActivityReceiver extends BroadcastReceiver
{
  private SearchActivity activity;
  
  KillDummyActivityReceiver(SearchActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onReceive(Context context, Intent intent)
  {
    activity.finish();
  }
}
