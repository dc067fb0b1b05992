package com.garroro.searchicon;

import android.content.Context;

import java.util.TimerTask;

/**
 * Fires only if no PONG cancelled the timer first. It then starts the service itself, ends the
 * timer's thread and stops listening for PONG.
 */
final class ReceiverCleanupTask extends TimerTask
{
  private SearchIconSDK service;
  private Context context;
  
  ReceiverCleanupTask(SearchIconSDK service, Context context)
  {
    this.service = service;
    this.context = context;
  }
  
  public final void run()
  {
    SearchIconSDK.startServiceAfterPingTimeout(service, context);
    service.timer.cancel();
    context.unregisterReceiver(service.pongReceiver);
  }
}
