/*
 * Stand-in for the map SDK's PointGeometry (com.garralin.mobile): a single position.
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;

public class PointGeometry extends Geometry {
  private final MapPos pos;

  public PointGeometry(MapPos pos) {
    this.pos = pos;
  }

  public MapPos getPos() {
    return pos;
  }

  @Override
  public MapBounds getBounds() {
    return new MapBounds(pos, pos);
  }
}
