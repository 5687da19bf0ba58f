/*
 * Stand-in for the map SDK's PointStyle (com.garralin.mobile): how a point is drawn.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.graphics.Color;

public class PointStyle extends Style {
  private final float size;
  private final Bitmap bitmap;

  PointStyle(Color color, float size, Bitmap bitmap) {
    super(color);
    this.size = size;
    this.bitmap = bitmap;
  }
}
