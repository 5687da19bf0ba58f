/*
 * Stand-in for the map SDK's VectorElementEventListener (com.garralin.mobile): told when an element
 * of its vector layer is clicked.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.ui.VectorElementClickInfo;

public class VectorElementEventListener {

  /**
   * Returns true when the click is used up, so elements below and the map don't get it.
   */
  public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
    return false;
  }
}
