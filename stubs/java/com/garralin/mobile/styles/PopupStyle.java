/*
 * Stand-in for the map SDK's PopupStyle (com.garralin.mobile): a style type that the map's Popup
 * wrapper reads back from the native side; nothing builds one.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.NativeHandles;

public class PopupStyle extends Style {

  private PopupStyle() {
    super(null);
  }

  public static PopupStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    return (PopupStyle) NativeHandles.take(cPtr);
  }
}
