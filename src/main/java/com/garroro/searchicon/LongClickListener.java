/*
 * A long press starts drag mode: it sets dragEnabled, which DragTouchListener checks, shows the
 * delete button and vibrates for 100 ms.
 */
package com.garroro.searchicon;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

final class LongClickListener implements View.OnLongClickListener
{
  private SearchIconService service;
  
  LongClickListener(SearchIconService service)
  {
    this.service = service;
  }
  
  public final boolean onLongClick(View v)
  {
    service.dragEnabled = true;
    service.deleteButton.setVisibility(View.VISIBLE);
    
    Vibrator vibrator = (Vibrator)service.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    vibrator.vibrate(100L);
    // True consumes the long press, so no ordinary click follows it.
    return true;
  }
}
