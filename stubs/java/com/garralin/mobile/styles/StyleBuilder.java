/*
 * Stand-in for the map SDK's StyleBuilder (com.garralin.mobile): what all style builders share.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;

public class StyleBuilder {
  protected Color color = new Color(0xFFFFFFFF);

  public void setColor(Color color) {
    this.color = color;
  }
}
