/*
 * Stand-in for the map SDK's Text (com.garralin.mobile): a text drawn at a position. Its text,
 * style and position are kept by the native stand-in library garralin_mobile_sdk.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.styles.TextStyle;

public class Text extends Billboard {
  private long swigCPtr;

  public Text(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public Text(MapPos pos, TextStyle style, String text) {
    this(TextModuleJNI.new_Text(MapPos.getCPtr(pos), pos, TextStyle.getCPtr(style), style, text), true);
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TextModuleJNI.delete_Text(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public String getText() {
    return TextModuleJNI.Text_getText(swigCPtr, this);
  }

  public void setText(String text) {
    TextModuleJNI.Text_setText(swigCPtr, this, text);
  }

  public void setStyle(TextStyle style) {
    TextModuleJNI.Text_setStyle(swigCPtr, this, TextStyle.getCPtr(style), style);
  }
}
