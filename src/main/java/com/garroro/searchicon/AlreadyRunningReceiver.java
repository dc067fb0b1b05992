/*
 * Listens for a PONG reply to the SDK's ping. A reply means a service instance is already running,
 * so it cancels the SDK timer (which would otherwise run ReceiverCleanupTask) and stops listening.
 */
package com.garroro.searchicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class AlreadyRunningReceiver extends BroadcastReceiver
{
  private SearchIconSDK service;
  
  AlreadyRunningReceiver(SearchIconSDK service)
  {
    this.service = service;
  }
  
  public final void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals(SearchIconService.INTENT_PONG))
    {
      Log.v(SearchIconService.TAG, "Already running.");
      service.timer.cancel();
      try {
        // ReceiverCleanupTask also unregisters this receiver, so this call can throw. The
        // exception is only logged.
        context.unregisterReceiver(service.pongReceiver);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
