/*
 * Part of the stand-in for the map SDK (com.garralin.mobile): the settings of a map view.
 */
package com.garralin.mobile.ui;

import com.garralin.mobile.core.MapRange;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.EPSG3857;
import com.garralin.mobile.projections.Projection;

public class MapOptions {
  private Projection baseProjection = new EPSG3857();
  private boolean tiltable = true;
  private boolean rotatable = true;
  private MapRange zoomRange = new MapRange(0, 24);
  private ScreenPos scaleBarPadding = new ScreenPos(0, 0);
  private boolean zoomViewEnabled;

  public Projection getBaseProjection() {
    return baseProjection;
  }

  public void setBaseProjection(Projection baseProjection) {
    this.baseProjection = baseProjection;
  }

  public boolean isTiltable() {
    return tiltable;
  }

  public void setTiltable(boolean tiltable) {
    this.tiltable = tiltable;
  }

  public void setRotatable(boolean rotatable) {
    this.rotatable = rotatable;
  }

  public MapRange getZoomRange() {
    return zoomRange;
  }

  public void setZoomRange(MapRange zoomRange) {
    this.zoomRange = zoomRange;
  }

  public void setScaleBarPadding(ScreenPos scaleBarPadding) {
    this.scaleBarPadding = scaleBarPadding;
  }

  public void setZoomViewEnble(boolean enabled) {
    this.zoomViewEnabled = enabled;
  }
}
