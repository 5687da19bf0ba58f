/*
 * Stand-in for the map SDK's PolygonStyle (com.garralin.mobile): how a polygon is filled and
 * outlined.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.utils.NativeHandles;

public class PolygonStyle extends Style {
  private final LineStyle lineStyle;

  PolygonStyle(Color color, LineStyle lineStyle) {
    super(color);
    this.lineStyle = lineStyle;
  }

  public static PolygonStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    return (PolygonStyle) NativeHandles.take(cPtr);
  }
}
