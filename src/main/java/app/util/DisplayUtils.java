/*
 * Returns the current display width in pixels, taken from the context's resources.
 */
package app.util;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class DisplayUtils {

  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }
}
