/*
 * Stand-in for the map SDK's LineStyle (com.garralin.mobile): how a line is drawn.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.core.FloatVector;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.utils.NativeHandles;

public class LineStyle extends Style {
  private final float width;
  private final FloatVector dashArray;

  LineStyle(Color color, float width, FloatVector dashArray) {
    super(color);
    this.width = width;
    this.dashArray = dashArray;
  }

  public static LineStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    return (LineStyle) NativeHandles.take(cPtr);
  }
}
