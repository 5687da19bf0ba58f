/*
 * Stand-in for the map SDK's BillboardStyle (com.garralin.mobile): what marker and text styles
 * share: anchor point and overlap rule.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;

public class BillboardStyle extends Style {
  private final float anchorPointX;
  private final float anchorPointY;
  private final boolean hideIfOverlapped;
  private final boolean scaleWithDPI;

  BillboardStyle(Color color, BillboardStyleBuilder builder) {
    super(color);
    this.anchorPointX = builder.anchorPointX;
    this.anchorPointY = builder.anchorPointY;
    this.hideIfOverlapped = builder.hideIfOverlapped;
    this.scaleWithDPI = builder.scaleWithDPI;
  }
}
