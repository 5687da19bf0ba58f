/*
 * Stand-in for the map SDK's MarkerStyle (com.garralin.mobile): how a marker is drawn.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.utils.NativeHandles;

/**
 * Marker style; this stub ignores cMemoryOwn, which SWIG wrappers heed.
 */
public class MarkerStyle extends BillboardStyle {
  private final float size;
  private final Bitmap bitmap;

  MarkerStyle(Color color, MarkerStyleBuilder builder) {
    super(color, builder);
    this.size = builder.size;
    this.bitmap = builder.bitmap;
  }

  public static MarkerStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    return (MarkerStyle) NativeHandles.take(cPtr);
  }
}
