/*
 * Stand-in for the map SDK's TextStyle (com.garralin.mobile): how a text is drawn.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;

public class TextStyle extends BillboardStyle {
  private final float fontSize;
  private final Color strokeColor;
  private final float strokeWidth;

  TextStyle(Color color, TextStyleBuilder builder) {
    super(color, builder);
    this.fontSize = builder.fontSize;
    this.strokeColor = builder.strokeColor;
    this.strokeWidth = builder.strokeWidth;
  }
}
