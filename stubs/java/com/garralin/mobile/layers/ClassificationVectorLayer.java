/*
 * Stand-in for the map SDK's ClassificationVectorLayer (com.garralin.mobile): a vector layer draped
 * over terrain or 3D models, flat in 2D mode.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.LocalVectorDataSource;

public class ClassificationVectorLayer extends VectorLayer {
  private final ClassificationType classificationType;
  private boolean mode2d;

  public ClassificationVectorLayer(LocalVectorDataSource dataSource, ClassificationType classificationType) {
    super(dataSource);
    this.classificationType = classificationType;
  }

  public boolean is2dMode() {
    return mode2d;
  }

  public void set2dMode(boolean mode2d) {
    this.mode2d = mode2d;
  }
}
