/*
 * Stand-in for the map SDK's Layer (com.garralin.mobile): one layer of the map, shown or hidden.
 */
package com.garralin.mobile.layers;

public class Layer {
  private boolean visible = true;
  private float opacity = 1;

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void setLayerOpacity(float opacity) {
    this.opacity = opacity;
  }
}
