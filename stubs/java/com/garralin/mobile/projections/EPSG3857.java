/*
 * Stand-in for the map SDK's EPSG3857 projection (com.garralin.mobile): spherical web mercator in
 * meters on a sphere of radius 6378137 m.
 */
package com.garralin.mobile.projections;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;

public class EPSG3857 extends Projection {
  private static final double EARTH_RADIUS = 6378137.0;
  private static final double MAX_LATITUDE = 85.0511287798;
  private static final double HALF_WIDTH = Math.PI * EARTH_RADIUS;

  @Override
  public MapPos fromWgs84(MapPos wgs84Pos) {
    double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, wgs84Pos.getY()));
    double x = Math.toRadians(wgs84Pos.getX()) * EARTH_RADIUS;
    double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * EARTH_RADIUS;
    return new MapPos(x, y, wgs84Pos.getZ());
  }

  @Override
  public MapPos toWgs84(MapPos mapPos) {
    double lon = Math.toDegrees(mapPos.getX() / EARTH_RADIUS);
    double lat = Math.toDegrees(2 * Math.atan(Math.exp(mapPos.getY() / EARTH_RADIUS)) - Math.PI / 2);
    return new MapPos(lon, lat, mapPos.getZ());
  }

  @Override
  public MapBounds getBounds() {
    return new MapBounds(new MapPos(-HALF_WIDTH, -HALF_WIDTH), new MapPos(HALF_WIDTH, HALF_WIDTH));
  }
}
