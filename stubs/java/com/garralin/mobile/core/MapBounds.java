/*
 * Stand-in for the map SDK's MapBounds (com.garralin.mobile): the box between two map positions.
 */
package com.garralin.mobile.core;

import com.garralin.mobile.utils.NativeHandles;

public class MapBounds {
  private final MapPos min;
  private final MapPos max;

  public MapBounds(MapPos min, MapPos max) {
    this.min = new MapPos(Math.min(min.getX(), max.getX()), Math.min(min.getY(), max.getY()), Math.min(min.getZ(), max.getZ()));
    this.max = new MapPos(Math.max(min.getX(), max.getX()), Math.max(min.getY(), max.getY()), Math.max(min.getZ(), max.getZ()));
  }

  public MapBounds(long cPtr, boolean cMemoryOwn) {
    MapBounds bounds = (MapBounds) NativeHandles.take(cPtr);
    this.min = bounds.min;
    this.max = bounds.max;
  }

  public MapPos getMin() {
    return min;
  }

  public MapPos getMax() {
    return max;
  }

  public MapPos getCenter() {
    return new MapPos((min.getX() + max.getX()) / 2, (min.getY() + max.getY()) / 2, (min.getZ() + max.getZ()) / 2);
  }
}
