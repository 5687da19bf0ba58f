/*
 * Native declarations behind Line, covering deletion, a raw handle conversion, class-name and
 * director lookups, getters and setters for geometry, positions and style, and seven constructors.
 * Instance calls take the line handle plus the wrapper, and each object argument is sent as a
 * handle followed by its wrapper.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.geometry.LineGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;

public class LineModuleJNI {
  public final static native void delete_Line(long jarg1);
  /**
   * Takes and returns a raw handle only, with no wrapper argument.
   */
  public final static native long Line_SWIGSmartPtrUpcast(long jarg1);
  public final static native String Line_swigGetClassName(long jarg1, Line jarg1_);
  public final static native Object Line_swigGetDirectorObject(long jarg1, Line jarg1_);
  public final static native long Line_getGeometry(long jarg1, Line jarg1_);
  public final static native long Line_getPoses(long jarg1, Line jarg1_);
  public final static native long Line_getStyle(long jarg1, Line jarg1_);
  public final static native void Line_setGeometry(long jarg1, Line jarg1_, long jarg2, LineGeometry jarg2_);
  public final static native void Line_setPoses(long jarg1, Line jarg1_, long jarg2, MapPosVector jarg2_);
  public final static native void Line_setStyle(long jarg1, Line jarg1_, long jarg2, LineStyle jarg2_);
  /**
   * The seven native constructors, numbered 0 to 6, match Line's constructors one for one. Numbers
   * 0 to 2 take a click label with an optional style and projection, 3 and 4 take a geometry, and
   * 5 and 6 take a position list.
   */
  public final static native long new_Line__SWIG_0(String jarg1, long jarg2, LineStyle jarg2_, long jarg3, Projection jarg3_);
  public final static native long new_Line__SWIG_1(String jarg1, long jarg2, LineStyle jarg2_);
  public final static native long new_Line__SWIG_2(String jarg1);
  public final static native long new_Line__SWIG_3(long jarg1, LineGeometry jarg1_, long jarg2, LineStyle jarg2_);
  public final static native long new_Line__SWIG_4(long jarg1, LineGeometry jarg1_);
  public final static native long new_Line__SWIG_5(long jarg1, MapPosVector jarg1_, long jarg2, LineStyle jarg2_);
  public final static native long new_Line__SWIG_6(long jarg1, MapPosVector jarg1_);
}
