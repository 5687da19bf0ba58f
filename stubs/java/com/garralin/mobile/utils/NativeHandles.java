/*
 * Part of the stand-in for the map SDK (com.garralin.mobile): the native stand-in library
 * garralin_mobile_sdk returns the Java objects it makes (position lists, geometries, styles) as
 * handles from this table, and the wrappers that take a (long, boolean) pointer take them back out.
 */
package com.garralin.mobile.utils;

import java.util.HashMap;
import java.util.Map;

public final class NativeHandles {
  private static final Map<Long, Object> objects = new HashMap<>();
  private static long next = 1;

  private NativeHandles() {
  }

  public static synchronized long put(Object obj) {
    long handle = next++;
    objects.put(handle, obj);
    return handle;
  }

  public static synchronized Object take(long handle) {
    return objects.remove(handle);
  }
}
