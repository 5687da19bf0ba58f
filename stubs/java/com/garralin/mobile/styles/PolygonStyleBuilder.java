/*
 * Stand-in for the map SDK's PolygonStyleBuilder (com.garralin.mobile): builds a PolygonStyle.
 */
package com.garralin.mobile.styles;

public class PolygonStyleBuilder extends StyleBuilder {
  private LineStyle lineStyle;

  public void setLineStyle(LineStyle lineStyle) {
    this.lineStyle = lineStyle;
  }

  public PolygonStyle buildStyle() {
    return new PolygonStyle(color, lineStyle);
  }
}
