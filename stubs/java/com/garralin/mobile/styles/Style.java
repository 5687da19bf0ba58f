/*
 * Stand-in for the map SDK's Style (com.garralin.mobile): what all styles share, kept in Java.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;

public class Style {
  private final Color color;

  protected Style(Color color) {
    this.color = color;
  }

  /**
   * The wrappers pass this handle beside the style itself; the native side keeps the object.
   */
  public static long getCPtr(Style obj) {
    return (obj == null) ? 0 : System.identityHashCode(obj);
  }
}
