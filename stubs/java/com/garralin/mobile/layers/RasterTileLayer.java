/*
 * Stand-in for the map SDK's RasterTileLayer (com.garralin.mobile): a layer of image tiles.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;

public class RasterTileLayer extends TileLayer {

  public RasterTileLayer(TileDataSource dataSource) {
    super(dataSource);
  }
}
