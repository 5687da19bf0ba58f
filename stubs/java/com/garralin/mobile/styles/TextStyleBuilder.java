/*
 * Stand-in for the map SDK's TextStyleBuilder (com.garralin.mobile): builds a TextStyle.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;

public class TextStyleBuilder extends BillboardStyleBuilder {
  float fontSize = 12;
  Color strokeColor = new Color(0xFFFFFFFF);
  float strokeWidth;

  public void setFontSize(float fontSize) {
    this.fontSize = fontSize;
  }

  public void setStrokeColor(Color strokeColor) {
    this.strokeColor = strokeColor;
  }

  public void setStrokeWidth(float strokeWidth) {
    this.strokeWidth = strokeWidth;
  }

  public TextStyle buildStyle() {
    return new TextStyle(color, this);
  }
}
