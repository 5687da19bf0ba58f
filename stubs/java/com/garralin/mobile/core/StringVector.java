/*
 * Stand-in for the map SDK's StringVector (com.garralin.mobile): a list of strings.
 */
package com.garralin.mobile.core;

import java.util.ArrayList;
import java.util.List;

public class StringVector {
  private final List<String> strings = new ArrayList<>();

  public static long getCPtr(StringVector obj) {
    return (obj == null) ? 0 : System.identityHashCode(obj);
  }

  public long size() {
    return strings.size();
  }

  public void add(String s) {
    strings.add(s);
  }

  public String get(int i) {
    return strings.get(i);
  }
}
