package com.ixvino.android.tamtamlib.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils
{

  /**
   * This function returns in an array the screen dimensions width x height in int unit of pixels
   * 
   * @param ctx
   * @return array of integer dimensions width x height
   */
  public static int[] getScreenDimensions(Context ctx)
  {
    // Works from any Context that can return the window service; the values describe the default
    // display only.
    WindowManager w = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
    Display d = w.getDefaultDisplay();
    int[] values = new int[2];
    DisplayMetrics metrics = new DisplayMetrics();
    d.getMetrics(metrics);
    // Index 0 is width and index 1 is height, both in raw pixels, so they follow the current
    // orientation.
    values[0] = metrics.widthPixels;
    values[1] = metrics.heightPixels;
    return values;
  }

}
