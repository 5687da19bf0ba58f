/*
 * Stand-in for the map SDK's BillboardStyleBuilder (com.garralin.mobile): what marker and text
 * style builders share.
 */
package com.garralin.mobile.styles;

public class BillboardStyleBuilder extends StyleBuilder {
  float anchorPointX;
  float anchorPointY;
  boolean hideIfOverlapped = true;
  boolean scaleWithDPI = true;

  public void setAnchorPoint(float anchorPointX, float anchorPointY) {
    this.anchorPointX = anchorPointX;
    this.anchorPointY = anchorPointY;
  }

  public void setAnchorPointX(float anchorPointX) {
    this.anchorPointX = anchorPointX;
  }

  public void setAnchorPointY(float anchorPointY) {
    this.anchorPointY = anchorPointY;
  }

  public void setHideIfOverlapped(boolean hideIfOverlapped) {
    this.hideIfOverlapped = hideIfOverlapped;
  }

  public void setScaleWithDPI(boolean scaleWithDPI) {
    this.scaleWithDPI = scaleWithDPI;
  }
}
