/*
 * Part of the stand-in for the map SDK (com.garralin.mobile): native entry points of Text, served
 * by the stand-in library garralin_mobile_sdk.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.styles.TextStyle;

public class TextModuleJNI {
  public final static native long new_Text(long jarg1, MapPos jarg1_, long jarg2, TextStyle jarg2_, String jarg3);
  public final static native void delete_Text(long jarg1);
  public final static native String Text_getText(long jarg1, Text jarg1_);
  public final static native void Text_setText(long jarg1, Text jarg1_, String jarg2);
  public final static native void Text_setStyle(long jarg1, Text jarg1_, long jarg2, TextStyle jarg2_);
}
