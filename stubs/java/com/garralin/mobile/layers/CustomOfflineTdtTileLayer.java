/*
 * Stand-in for the map SDK's CustomOfflineTdtTileLayer (com.garralin.mobile): the layer of
 * downloaded offline map tiles.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.CustomOfflineTdtTileDataSource;

public class CustomOfflineTdtTileLayer extends TileLayer {

  public CustomOfflineTdtTileLayer(CustomOfflineTdtTileDataSource dataSource) {
    super(dataSource);
  }
}
