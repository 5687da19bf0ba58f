/*
 * Native declarations behind HeatMap. Instance calls take the heat map handle plus the wrapper,
 * the constructors take input handles with their wrappers, and deletion takes the handle alone.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.FloatVector;
import com.garralin.mobile.core.MapPosVector;

public class HeatMapModuleJNI {
  public final static native void delete_HeatMap(long jarg1);
  public final static native String HeatMap_swigGetClassName(long jarg1, HeatMap jarg1_);
  public final static native Object HeatMap_swigGetDirectorObject(long jarg1, HeatMap jarg1_);
  public final static native long HeatMap_getHeatMapBounds(long jarg1, HeatMap jarg1_);
  public final static native long new_HeatMap__SWIG_0(long jarg1, MapPosVector jarg1_);
  public final static native long new_HeatMap__SWIG_1(long jarg1, MapPosVector jarg1_, long jarg2, FloatVector jarg2_);
  /**
   * The four trailing longs are the channel handles, in the r, g, b, a order in which HeatMap
   * passes them.
   */
  public final static native void HeatMap_setColorByValue(long jarg1, HeatMap jarg1_, float jarg2, long jarg3, long jarg4, long jarg5, long jarg6);
  public final static native long HeatMap_createBitmapByHeatPoint(long jarg1, HeatMap jarg1_, int jarg2);
}
