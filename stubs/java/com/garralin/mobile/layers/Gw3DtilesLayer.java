/*
 * Stand-in for the map SDK's Gw3DtilesLayer (com.garralin.mobile): the layer of an oblique 3D
 * model package. The stand-in draws nothing.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.Gw3DtilesDataSource;

public class Gw3DtilesLayer extends Layer {
  private final Gw3DtilesDataSource dataSource;

  public Gw3DtilesLayer(Gw3DtilesDataSource dataSource) {
    this.dataSource = dataSource;
  }
}
