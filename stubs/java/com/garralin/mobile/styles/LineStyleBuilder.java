/*
 * Stand-in for the map SDK's LineStyleBuilder (com.garralin.mobile): builds a LineStyle.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.core.FloatVector;

public class LineStyleBuilder extends StyleBuilder {
  private float width = 1;
  private FloatVector dashArray;

  public void setWidth(float width) {
    this.width = width;
  }

  public void setDasharray(FloatVector dashArray) {
    this.dashArray = dashArray;
  }

  public LineStyle buildStyle() {
    return new LineStyle(color, width, dashArray);
  }
}
