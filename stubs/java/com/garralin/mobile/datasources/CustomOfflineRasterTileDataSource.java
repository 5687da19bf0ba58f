/*
 * Stand-in for the map SDK's CustomOfflineRasterTileDataSource (com.garralin.mobile): tiles from
 * an offline tile package on the device. The stand-in reads no tiles.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.projections.Projection;

public class CustomOfflineRasterTileDataSource extends TileDataSource {
  private final String path;

  public CustomOfflineRasterTileDataSource(int minZoom, int maxZoom, String path, Projection projection) throws java.io.IOException {
    super(minZoom, maxZoom, projection);
    if (!new java.io.File(path).canRead()) throw new java.io.IOException("cannot read " + path);
    this.path = path;
  }
}
