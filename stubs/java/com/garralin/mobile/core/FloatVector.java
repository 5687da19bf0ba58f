/*
 * Stand-in for the map SDK's FloatVector (com.garralin.mobile): a list of floats.
 */
package com.garralin.mobile.core;

import java.util.ArrayList;
import java.util.List;

public class FloatVector {
  private final List<Float> values = new ArrayList<>();

  public static long getCPtr(FloatVector obj) {
    return (obj == null) ? 0 : System.identityHashCode(obj);
  }

  public void add(float value) {
    values.add(value);
  }
}
