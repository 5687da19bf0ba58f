/*
 * Stand-in for the map SDK's MapPos (com.garralin.mobile, native library garralin_mobile_sdk):
 * a plain map position kept in Java. The native stand-in reads it through getX/getY/getZ.
 */
package com.garralin.mobile.core;

public class MapPos {
  private double x;
  private double y;
  private double z;

  public MapPos() {
  }

  public MapPos(double x, double y) {
    this(x, y, 0);
  }

  public MapPos(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /**
   * The wrappers pass this handle beside the object itself; the native side reads the object.
   */
  public static long getCPtr(MapPos obj) {
    return (obj == null) ? 0 : System.identityHashCode(obj);
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getZ() {
    return z;
  }

  @Override
  public String toString() {
    return "MapPos [x=" + x + ", y=" + y + ", z=" + z + "]";
  }
}
