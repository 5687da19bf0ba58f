/*
 * Stand-in for the map SDK's BitmapUtils (com.garralin.mobile): converts between Android bitmaps
 * and the map's bitmaps.
 */
package com.garralin.mobile.utils;

import com.garralin.mobile.graphics.Bitmap;

public class BitmapUtils {

  public static Bitmap createBitmapFromAndroidBitmap(android.graphics.Bitmap androidBitmap) {
    if (androidBitmap == null) {
      return null;
    }
    return new Bitmap(androidBitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, false));
  }

  public static android.graphics.Bitmap createAndroidBitmapFromBitmap(Bitmap bitmap) {
    if (bitmap == null) {
      return null;
    }
    return bitmap.getAndroidBitmap().copy(android.graphics.Bitmap.Config.ARGB_8888, true);
  }
}
