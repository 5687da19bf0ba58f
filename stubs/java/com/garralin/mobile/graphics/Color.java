/*
 * Stand-in for the map SDK's Color (com.garralin.mobile): an ARGB colour kept in Java.
 */
package com.garralin.mobile.graphics;

import com.garralin.mobile.utils.NativeHandles;

public class Color {
  private final int argb;

  public Color(int argb) {
    this.argb = argb;
  }

  public Color(short r, short g, short b, short a) {
    this.argb = ((a & 0xff) << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
  }

  public Color(long cPtr, boolean cMemoryOwn) {
    this.argb = ((Color) NativeHandles.take(cPtr)).argb;
  }

  public static long getCPtr(Color obj) {
    return (obj == null) ? 0 : System.identityHashCode(obj);
  }
}
