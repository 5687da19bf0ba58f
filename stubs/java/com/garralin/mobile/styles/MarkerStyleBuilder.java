/*
 * Stand-in for the map SDK's MarkerStyleBuilder (com.garralin.mobile): builds a MarkerStyle.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;

public class MarkerStyleBuilder extends BillboardStyleBuilder {
  float size = 20;
  Bitmap bitmap;

  public void setSize(float size) {
    this.size = size;
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public MarkerStyle buildStyle() {
    return new MarkerStyle(color, this);
  }
}
