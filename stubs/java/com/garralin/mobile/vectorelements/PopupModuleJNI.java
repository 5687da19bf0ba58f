/*
 * Stand-in for the map SDK's PopupModuleJNI (com.garralin.mobile): the native entry points that
 * the Popup wrapper calls, each taking the popup as its Billboard base. Nothing in the app makes
 * a Popup, so the stand-in library serves none.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.styles.PopupStyle;

public class PopupModuleJNI {
  public final static native void delete_Popup(long jarg1);
  public final static native String Popup_swigGetClassName(long jarg1, Billboard jarg1_);
  public final static native Object Popup_swigGetDirectorObject(long jarg1, Billboard jarg1_);
  public final static native long Popup_drawBitmap(long jarg1, Billboard jarg1_, long jarg2, ScreenPos jarg2_, float jarg3, float jarg4, float jarg5);
  public final static native float Popup_getAnchorPointX(long jarg1, Billboard jarg1_);
  public final static native float Popup_getAnchorPointY(long jarg1, Billboard jarg1_);
  public final static native long Popup_getStyle(long jarg1, Billboard jarg1_);
  public final static native void Popup_setAnchorPoint(long jarg1, Billboard jarg1_, float jarg2, float jarg3);
  public final static native void Popup_setAnchorPointX(long jarg1, Billboard jarg1_, float jarg2);
  public final static native void Popup_setAnchorPointY(long jarg1, Billboard jarg1_, float jarg2);
  public final static native void Popup_setStyle(long jarg1, Billboard jarg1_, long jarg2, PopupStyle jarg2_);
}
