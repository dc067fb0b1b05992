package com.garroro.searchicon;

import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

final class DragTouchListener implements View.OnTouchListener
{
  private SearchIconService service;
  private DisplayMetrics metrics;
  
  DragTouchListener(SearchIconService service, DisplayMetrics metrics)
  {
    this.service = service;
    this.metrics = metrics;
  }
  
  /**
   * Drag works only after a long click set dragEnabled. Move events are consumed; all
   * else returns false so clicks still fire.
   */
  public final boolean onTouch(View v, MotionEvent event)
  {
    if ((service.dragEnabled) && (event.getAction() == MotionEvent.ACTION_MOVE))
    {
      SearchIconService.moveIcon(service, event.getRawX(), event.getRawY());
      // The delete button is redrawn at double size while the icon is over it, else at normal size.
      if (SearchIconService.isIconOverDeleteButton(service)) {
        SearchIconService.scaleDeleteButton(service, 2.0F);
      } else {
        SearchIconService.scaleDeleteButton(service, 1.0F);
      }
      return true;
    }
    if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_POINTER_UP))
    {
      if (service.dragEnabled)
      {
        // Releasing over the delete button removes the icon and stops the service; no move is saved.
        if (SearchIconService.isIconOverDeleteButton(service))
        {
          SearchIconService.removeIcon(service);
        }
        else
        {
          service.garroroTrackEvent(service.prefs.getString(SearchIconService.PREF_APP_ID, ""), service.prefs.getString(SearchIconService.PREF_UDID, ""), "SearchWidgetMoved", "");
          // Store the icon position as a fraction of the screen size
          WindowManager.LayoutParams lp = (WindowManager.LayoutParams)service.icon.getLayoutParams();
          // The cast to float comes before dividing; integer division would give 0. Example: lp.x
          // 270 on a 1080-wide screen → 0.25.
          int w = metrics.widthPixels;
          int h = metrics.heightPixels;
          float percentX = (float) lp.x / w;
          float percentY = (float) lp.y / h;
          SharedPreferences.Editor editor = service.prefs.edit();
          editor.putFloat("com.garroro.searchicon.preference.LAST_X", percentX);
          editor.putFloat("com.garroro.searchicon.preference.LAST_Y", percentY);
          editor.commit();
        }
      }
      // Every release ends drag mode, whether or not a drag was active.
      service.deleteButton.setVisibility(View.GONE);
      service.dragEnabled = false;
    }
    return false;
  }
}
