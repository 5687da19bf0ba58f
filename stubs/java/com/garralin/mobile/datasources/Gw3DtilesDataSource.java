/*
 * Stand-in for the map SDK's Gw3DtilesDataSource (com.garralin.mobile): an oblique 3D model
 * package on the device. The stand-in reads no models.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.projections.Projection;

public class Gw3DtilesDataSource {
  private String dataPath;
  private final Projection projection;

  public Gw3DtilesDataSource(String dataPath, Projection projection) {
    this.dataPath = dataPath;
    this.projection = projection;
  }

  public void delete() {
    dataPath = null;
  }
}
