/*
 * Stand-in for the map SDK's Polygon3DStyle (com.garralin.mobile): a style type that the map's
 * Polygon3D wrapper reads back from the native side; nothing builds one.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.NativeHandles;

public class Polygon3DStyle extends Style {

  private Polygon3DStyle() {
    super(null);
  }

  public static Polygon3DStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    return (Polygon3DStyle) NativeHandles.take(cPtr);
  }
}
