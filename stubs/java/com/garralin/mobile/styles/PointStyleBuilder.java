/*
 * Stand-in for the map SDK's PointStyleBuilder (com.garralin.mobile): builds a PointStyle.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;

public class PointStyleBuilder extends StyleBuilder {
  private float size = 20;
  private Bitmap bitmap;

  public void setSize(float size) {
    this.size = size;
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public PointStyle buildStyle() {
    return new PointStyle(color, size, bitmap);
  }
}
