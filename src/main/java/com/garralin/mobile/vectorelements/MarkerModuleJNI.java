/*
 * Native declarations behind Marker, covering deletion, a raw handle conversion, class-name and
 * director lookups, style, text, text anchor, font size and font color accessors, and three
 * constructors. Instance calls take the marker handle plus the wrapper, and object arguments
 * travel as a handle followed by their wrapper.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.MarkerStyle;

public class MarkerModuleJNI {
  public final static native void delete_Marker(long jarg1);
  public final static native long Marker_SWIGSmartPtrUpcast(long jarg1);
  public final static native String Marker_swigGetClassName(long jarg1, Marker jarg1_);
  public final static native Object Marker_swigGetDirectorObject(long jarg1, Marker jarg1_);
  public final static native long Marker_getStyle(long jarg1, Marker jarg1_);
  public final static native void Marker_setStyle(long jarg1, Marker jarg1_, long jarg2, MarkerStyle jarg2_);
  /**
   * Text crosses as a Java String in both directions, with no handle involved.
   */
  public final static native String Marker_getText(long jarg1, Marker jarg1_);
  public final static native void Marker_setText(long jarg1, Marker jarg1_, String jarg2);
  /**
   * Sets both anchor coordinates at once; the two getters below read them back one at a time.
   */
  public final static native void Marker_setTextAnchor(long jarg1, Marker jarg1_, float jarg2, float jarg3);
  public final static native int Marker_getFontSize(long jarg1, Marker jarg1_);
  public final static native void Marker_setFontSize(long jarg1, Marker jarg1_, int jarg2);
  /**
   * Returns a color handle, which Marker wraps as an owning Color.
   */
  public final static native long Marker_getFontColor(long jarg1, Marker jarg1_);
  public final static native void Marker_setFontColor(long jarg1, Marker jarg1_, long jarg2, Color jarg2_);
  public final static native float Marker_getTextAnchorX(long jarg1, Marker jarg1_);
  public final static native float Marker_getTextAnchorY(long jarg1, Marker jarg1_);
  /**
   * Factory 0 takes a billboard, 1 a geometry and 2 a map position, each followed by the style
   * handle and its wrapper.
   */
  public final static native long new_Marker__SWIG_0(long jarg1, Billboard jarg1_, long jarg2, MarkerStyle jarg2_);
  public final static native long new_Marker__SWIG_1(long jarg1, Geometry jarg1_, long jarg2, MarkerStyle jarg2_);
  public final static native long new_Marker__SWIG_2(long jarg1, MapPos jarg1_, long jarg2, MarkerStyle jarg2_);
}
