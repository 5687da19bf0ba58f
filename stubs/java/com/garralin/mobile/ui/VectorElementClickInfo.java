/*
 * Stand-in for the map SDK's VectorElementClickInfo (com.garralin.mobile): a click on one element
 * of a vector layer.
 */
package com.garralin.mobile.ui;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.vectorelements.VectorElement;

public class VectorElementClickInfo {
  private final ClickType clickType;
  private final MapPos clickPos;
  private final VectorElement vectorElement;
  private final boolean moreSelected;

  public VectorElementClickInfo(ClickType clickType, MapPos clickPos, VectorElement vectorElement, boolean moreSelected) {
    this.clickType = clickType;
    this.clickPos = clickPos;
    this.vectorElement = vectorElement;
    this.moreSelected = moreSelected;
  }

  public ClickType getClickType() {
    return clickType;
  }

  /**
   * In the map's base projection.
   */
  public MapPos getClickPos() {
    return clickPos;
  }

  public VectorElement getVectorElement() {
    return vectorElement;
  }

  /**
   * True while more elements of the same layer lie under the click; each gets its own call.
   */
  public boolean haveMoreSelected() {
    return moreSelected;
  }
}
