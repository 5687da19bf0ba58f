/*
 * Stand-in for the map SDK's TileLayer (com.garralin.mobile): a layer of map tiles from a tile data
 * source. The stand-in keeps the settings and draws no tiles.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;

public class TileLayer extends Layer {
  private final TileDataSource dataSource;
  private boolean preloading;
  private TileSubstitutionPolicy tileSubstitutionPolicy = TileSubstitutionPolicy.TILE_SUBSTITUTION_POLICY_ALL;

  protected TileLayer(TileDataSource dataSource) {
    this.dataSource = dataSource;
  }

  public void setPreloading(boolean preloading) {
    this.preloading = preloading;
  }

  public void setTileSubstitutionPolicy(TileSubstitutionPolicy policy) {
    this.tileSubstitutionPolicy = policy;
  }
}
