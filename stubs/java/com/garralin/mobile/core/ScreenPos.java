/*
 * Stand-in for the map SDK's ScreenPos (com.garralin.mobile): a point on the map view in pixels.
 */
package com.garralin.mobile.core;

public class ScreenPos {
  private final float x;
  private final float y;

  public ScreenPos(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public static long getCPtr(ScreenPos obj) {
    return (obj == null) ? 0 : System.identityHashCode(obj);
  }

  public float getX() {
    return x;
  }

  public float getY() {
    return y;
  }

  @Override
  public String toString() {
    return "ScreenPos [x=" + x + ", y=" + y + "]";
  }
}
