/*
 * Stand-in for the map SDK's MapPosVector (com.garralin.mobile): a list of positions kept in Java.
 */
package com.garralin.mobile.core;

import com.garralin.mobile.utils.NativeHandles;

import java.util.ArrayList;
import java.util.List;

public class MapPosVector {
  private final List<MapPos> poses;

  public MapPosVector() {
    poses = new ArrayList<>();
  }

  /**
   * Takes over the vector that the native stand-in handed out under this handle.
   */
  public MapPosVector(long cPtr, boolean cMemoryOwn) {
    poses = ((MapPosVector) NativeHandles.take(cPtr)).poses;
  }

  public static long getCPtr(MapPosVector obj) {
    return (obj == null) ? 0 : System.identityHashCode(obj);
  }

  public long size() {
    return poses.size();
  }

  public boolean isEmpty() {
    return poses.isEmpty();
  }

  public void clear() {
    poses.clear();
  }

  public void add(MapPos pos) {
    poses.add(pos);
  }

  public MapPos get(int i) {
    return poses.get(i);
  }

  public void set(int i, MapPos pos) {
    poses.set(i, pos);
  }
}
