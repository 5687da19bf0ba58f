/*
 * Stand-in for the map SDK's VectorElementVector (com.garralin.mobile): a list of elements, such
 * as the pieces of a split polygon.
 */
package com.garralin.mobile.vectorelements;

import java.util.ArrayList;
import java.util.List;

public class VectorElementVector {
  private final List<VectorElement> elements = new ArrayList<>();

  public static long getCPtr(VectorElementVector obj) {
    return (obj == null) ? 0 : System.identityHashCode(obj);
  }

  public long size() {
    return elements.size();
  }

  public void add(VectorElement element) {
    elements.add(element);
  }

  public VectorElement get(int i) {
    return elements.get(i);
  }
}
