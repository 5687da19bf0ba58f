/*
 * Stand-in for the map SDK's VectorLayer (com.garralin.mobile): shows the elements of a local
 * data source and passes clicks on them to its listener.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.LocalVectorDataSource;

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
}
