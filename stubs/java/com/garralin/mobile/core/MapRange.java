/*
 * Stand-in for the map SDK's MapRange (com.garralin.mobile): a closed range of values.
 */
package com.garralin.mobile.core;

public class MapRange {
  private final float min;
  private final float max;

  public MapRange(float min, float max) {
    this.min = min;
    this.max = max;
  }

  public float getMin() {
    return min;
  }

  public float getMax() {
    return max;
  }
}
