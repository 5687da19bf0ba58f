/*
 * Stand-in for the map SDK's Bitmap (com.garralin.mobile): an image for markers and map captures,
 * held as an Android bitmap.
 */
package com.garralin.mobile.graphics;

import com.garralin.mobile.utils.NativeHandles;

public class Bitmap {
  private final android.graphics.Bitmap image;

  public Bitmap(android.graphics.Bitmap image) {
    this.image = image;
  }

  public Bitmap(long cPtr, boolean cMemoryOwn) {
    this.image = ((Bitmap) NativeHandles.take(cPtr)).image;
  }

  public android.graphics.Bitmap getAndroidBitmap() {
    return image;
  }
}
