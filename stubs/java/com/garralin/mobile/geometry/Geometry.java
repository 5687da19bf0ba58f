/*
 * Stand-in for the map SDK's Geometry (com.garralin.mobile): the shape of a vector element in map
 * units, kept in Java.
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;

public abstract class Geometry {

  public static long getCPtr(Geometry obj) {
    return (obj == null) ? 0 : System.identityHashCode(obj);
  }

  public abstract MapBounds getBounds();

  public MapPos getCenterPos() {
    return getBounds().getCenter();
  }
}
