/*
 * Stand-in for the map SDK's EPSG4326 projection (com.garralin.mobile): map units are WGS84
 * degrees, x longitude and y latitude.
 */
package com.garralin.mobile.projections;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;

public class EPSG4326 extends Projection {

  @Override
  public MapPos fromWgs84(MapPos wgs84Pos) {
    return new MapPos(wgs84Pos.getX(), wgs84Pos.getY(), wgs84Pos.getZ());
  }

  @Override
  public MapPos toWgs84(MapPos mapPos) {
    return new MapPos(mapPos.getX(), mapPos.getY(), mapPos.getZ());
  }

  @Override
  public MapBounds getBounds() {
    return new MapBounds(new MapPos(-180, -90), new MapPos(180, 90));
  }
}
