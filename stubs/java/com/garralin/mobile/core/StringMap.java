/*
 * Stand-in for the map SDK's StringMap (com.garralin.mobile): string keys to string values.
 */
package com.garralin.mobile.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class StringMap {
  private final Map<String, String> map = new LinkedHashMap<>();

  public void set(String key, String value) {
    map.put(key, value);
  }
}
