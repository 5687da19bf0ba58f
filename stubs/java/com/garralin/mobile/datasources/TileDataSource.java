/*
 * Stand-in for the map SDK's TileDataSource (com.garralin.mobile): where a tile layer would take
 * its tiles from, for a range of zoom levels. The stand-in draws no tiles and loads none.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.projections.Projection;

public class TileDataSource {
  private final int minZoom;
  private final int maxZoom;
  private final Projection projection;
  private int tileSize = 256;

  protected TileDataSource(int minZoom, int maxZoom, Projection projection) {
    this.minZoom = minZoom;
    this.maxZoom = maxZoom;
    this.projection = projection;
  }

  public void setTileSize(int tileSize) {
    this.tileSize = tileSize;
  }
}
