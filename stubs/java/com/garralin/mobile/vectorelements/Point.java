/*
 * Stand-in for the map SDK's Point (com.garralin.mobile): a dot at one position, kept in Java.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.geometry.PointGeometry;
import com.garralin.mobile.styles.PointStyle;

public class Point extends VectorElement {
  private MapPos pos;
  private PointStyle style;

  public Point(MapPos pos, PointStyle style) {
    super(0, false);
    this.pos = pos;
    this.style = style;
  }

  @Override
  public Geometry getGeometry() {
    return new PointGeometry(pos);
  }

  public MapPos getPos() {
    return pos;
  }

  public void setPos(MapPos pos) {
    this.pos = pos;
  }

  public void setStyle(PointStyle style) {
    this.style = style;
  }
}
