/*
 * Stand-in for the map SDK's ScreenBounds (com.garralin.mobile): a rectangle on the map view.
 */
package com.garralin.mobile.core;

public class ScreenBounds {
  private final ScreenPos min;
  private final ScreenPos max;

  public ScreenBounds(ScreenPos min, ScreenPos max) {
    this.min = new ScreenPos(Math.min(min.getX(), max.getX()), Math.min(min.getY(), max.getY()));
    this.max = new ScreenPos(Math.max(min.getX(), max.getX()), Math.max(min.getY(), max.getY()));
  }

  public ScreenPos getMin() {
    return min;
  }

  public ScreenPos getMax() {
    return max;
  }
}
