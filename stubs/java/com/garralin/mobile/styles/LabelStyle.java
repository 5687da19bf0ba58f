/*
 * Stand-in for the map SDK's LabelStyle (com.garralin.mobile): a style type that the map's Label
 * wrapper reads back from the native side; nothing builds one.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.NativeHandles;

public class LabelStyle extends Style {

  private LabelStyle() {
    super(null);
  }

  public static LabelStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    return (LabelStyle) NativeHandles.take(cPtr);
  }
}
