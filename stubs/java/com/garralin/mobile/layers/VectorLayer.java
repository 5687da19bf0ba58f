/*
 * Stand-in for the map SDK's VectorLayer (com.garralin.mobile): shows the elements of a local
 * data source and passes clicks on them to its listener.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.VectorElementVector;

public class VectorLayer extends Layer {
  private final LocalVectorDataSource dataSource;
  private VectorElementEventListener vectorElementEventListener;

  public VectorLayer(LocalVectorDataSource dataSource) {
    this.dataSource = dataSource;
  }

  public LocalVectorDataSource getDataSource() {
    return dataSource;
  }

  public VectorElementEventListener getVectorElementEventListener() {
    return vectorElementEventListener;
  }

  public void setVectorElementEventListener(VectorElementEventListener listener) {
    this.vectorElementEventListener = listener;
  }

  /**
   * Whether a visible point of this layer lies at the given WGS84 position: within one map unit
   * (a metre on a Mercator map), as the stand-in knows no screen size.
   */
  public boolean hitTest(MapPos wgs84Pos) {
    MapPos pos = dataSource.getProjection().fromWgs84(wgs84Pos);
    VectorElementVector all = dataSource.getAll();
    for (int i = 0; i < all.size(); i++) {
      if (all.get(i) instanceof Point && all.get(i).isVisible()) {
        MapPos p = ((Point) all.get(i)).getPos();
        if (Math.abs(p.getX() - pos.getX()) <= 1 && Math.abs(p.getY() - pos.getY()) <= 1) {
          return true;
        }
      }
    }
    return false;
  }
}
