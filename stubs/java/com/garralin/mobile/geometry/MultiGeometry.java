/*
 * Stand-in for the map SDK's MultiGeometry (com.garralin.mobile): several geometries as one.
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;

import java.util.List;

public class MultiGeometry extends Geometry {
  private final List<Geometry> geometries;

  public MultiGeometry(List<Geometry> geometries) {
    this.geometries = geometries;
  }

  public int getGeometryCount() {
    return geometries.size();
  }

  public Geometry getGeometry(int index) {
    return geometries.get(index);
  }

  @Override
  public MapBounds getBounds() {
    if (geometries.isEmpty()) {
      return new MapBounds(new MapPos(0, 0), new MapPos(0, 0));
    }
    MapBounds bounds = geometries.get(0).getBounds();
    for (Geometry geometry : geometries) {
      MapBounds b = geometry.getBounds();
      bounds = new MapBounds(
          new MapPos(Math.min(bounds.getMin().getX(), b.getMin().getX()), Math.min(bounds.getMin().getY(), b.getMin().getY())),
          new MapPos(Math.max(bounds.getMax().getX(), b.getMax().getX()), Math.max(bounds.getMax().getY(), b.getMax().getY())));
    }
    return bounds;
  }
}
