/*
 * Stand-in for the map SDK's Projection (com.garralin.mobile): turns WGS84 longitude/latitude
 * into map units and back. The map view sizes its zoom levels by the width of the projected world.
 */
package com.garralin.mobile.projections;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;

public abstract class Projection {

  public static long getCPtr(Projection obj) {
    return (obj == null) ? 0 : System.identityHashCode(obj);
  }

  public abstract MapPos fromWgs84(MapPos wgs84Pos);

  public abstract MapPos toWgs84(MapPos mapPos);

  /**
   * The whole world in map units.
   */
  public abstract MapBounds getBounds();
}
