/*
 * Stand-in for the map SDK's MapClickInfo (com.garralin.mobile): a click on the map.
 */
package com.garralin.mobile.ui;

import com.garralin.mobile.core.MapPos;

public class MapClickInfo {
  private final ClickType clickType;
  private final MapPos clickPos;

  public MapClickInfo(ClickType clickType, MapPos clickPos) {
    this.clickType = clickType;
    this.clickPos = clickPos;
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
}
