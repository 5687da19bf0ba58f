/*
 * Stand-in for the map SDK's LineGeometry (com.garralin.mobile): a polyline.
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.utils.NativeHandles;

/**
 * Polyline kept in Java; here getCPtr gives an identity hash, not the native pointer a SWIG
 * wrapper returns, and cMemoryOwn is ignored.
 */
public class LineGeometry extends Geometry {
  private final MapPosVector poses;

  public LineGeometry(MapPosVector poses) {
    this.poses = poses;
  }

  public static long getCPtr(LineGeometry obj) {
    return (obj == null) ? 0 : System.identityHashCode(obj);
  }

  public static LineGeometry swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    return (LineGeometry) NativeHandles.take(cPtr);
  }

  public MapPosVector getPoses() {
    return poses;
  }

  @Override
  public MapBounds getBounds() {
    return boundsOf(poses);
  }

  static MapBounds boundsOf(MapPosVector poses) {
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (int i = 0; i < poses.size(); i++) {
      minX = Math.min(minX, poses.get(i).getX());
      minY = Math.min(minY, poses.get(i).getY());
      maxX = Math.max(maxX, poses.get(i).getX());
      maxY = Math.max(maxY, poses.get(i).getY());
    }
    if (poses.isEmpty()) {
      minX = minY = maxX = maxY = 0;
    }
    return new MapBounds(new com.garralin.mobile.core.MapPos(minX, minY), new com.garralin.mobile.core.MapPos(maxX, maxY));
  }
}
