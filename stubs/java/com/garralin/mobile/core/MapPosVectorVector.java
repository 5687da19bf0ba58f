/*
 * Stand-in for the map SDK's MapPosVectorVector (com.garralin.mobile): a list of position lists,
 * such as the holes of a polygon, kept in Java.
 */
package com.garralin.mobile.core;

import com.garralin.mobile.utils.NativeHandles;

import java.util.ArrayList;
import java.util.List;

public class MapPosVectorVector {
  private final List<MapPosVector> rings;

  public MapPosVectorVector() {
    rings = new ArrayList<>();
  }

  public MapPosVectorVector(long cPtr, boolean cMemoryOwn) {
    rings = ((MapPosVectorVector) NativeHandles.take(cPtr)).rings;
  }

  public static long getCPtr(MapPosVectorVector obj) {
    return (obj == null) ? 0 : System.identityHashCode(obj);
  }

  public long size() {
    return rings.size();
  }

  public boolean isEmpty() {
    return rings.isEmpty();
  }

  public void add(MapPosVector ring) {
    rings.add(ring);
  }

  public MapPosVector get(int i) {
    return rings.get(i);
  }
}
