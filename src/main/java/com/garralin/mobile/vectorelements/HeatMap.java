/*
 * Wraps a native heat map through the handle kept in swigCPtr, and forwards every query and
 * command to HeatMapModuleJNI. The constructors have native code build the heat map from
 * positions, optionally with one value per position, and mark this wrapper as the owner. delete,
 * called directly or from finalize, frees the native object at most once and then zeroes the
 * handle. swigCreatePolymorphicInstance turns a bare handle back into a Java object: it reuses the
 * director object when native code returns one, and otherwise reflects on the class name that
 * native code reports.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.FloatVector;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.utils.Log;

public class HeatMap {
  /**
   * Native handle. Zero means there is no native object or it has already been deleted, and
   * getCPtr also reports zero for a null wrapper.
   */
  private long swigCPtr;
  /**
   * True while this wrapper must free the native object. delete clears it before the native call,
   * so a repeated call cannot free the object twice.
   */
  protected boolean swigCMemOwn;
  
  public HeatMap(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(HeatMap obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that finalize and an explicit call do not both reach the native delete. After
   * the first call swigCPtr is 0, so any later call does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        HeatMapModuleJNI.delete_HeatMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns null for a zero handle, and also when reflection fails; in that case the exception is
   * only logged. The reflected class must be in this package and declare a (long, boolean)
   * constructor, so a reported name Foo resolves to com.garralin.mobile.vectorelements.Foo.
   */
  public static HeatMap swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    } else {
      HeatMap result = null;
      Object director = HeatMapModuleJNI.HeatMap_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        result = (HeatMap)director;
      } else {
        String cName = HeatMapModuleJNI.HeatMap_swigGetClassName(cPtr, null);
        try {
          Class<?> cls = Class.forName("com.garralin.mobile.vectorelements." + cName);
          java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor(new Class<?>[] { long.class, boolean.class });
          result = (HeatMap)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
        } catch (Exception e) {
          Log.error("garralin Mobile SDK: Could not instantiate class: " + cName + " error: " + e.getMessage());          
        }
      }
      return result;
    }
  }

  public MapBounds getHeatMapBounds() {
    // Passes false as the ownership flag for the bounds wrapper, unlike createBitmapByHeatPoint,
    // which passes true.
    return new MapBounds(HeatMapModuleJNI.HeatMap_getHeatMapBounds(swigCPtr, this), false);
  }

  public HeatMap(MapPosVector positions) {
    this(HeatMapModuleJNI.new_HeatMap__SWIG_0(MapPosVector.getCPtr(positions), positions), true);
  }

  public HeatMap(MapPosVector positions, FloatVector values) {
    this(HeatMapModuleJNI.new_HeatMap__SWIG_1(MapPosVector.getCPtr(positions), positions, FloatVector.getCPtr(values), values), true);
  }

  /**
   * Each of r, g, b and a is sent as the handle its getCPtr returns, after the value being looked
   * up.
   */
  public void setColorByValue(float value, SWIGTYPE_p_unsigned_char r, SWIGTYPE_p_unsigned_char g, SWIGTYPE_p_unsigned_char b, SWIGTYPE_p_unsigned_char a) {
    HeatMapModuleJNI.HeatMap_setColorByValue(swigCPtr, this, value, SWIGTYPE_p_unsigned_char.getCPtr(r), SWIGTYPE_p_unsigned_char.getCPtr(g), SWIGTYPE_p_unsigned_char.getCPtr(b), SWIGTYPE_p_unsigned_char.getCPtr(a));
  }

  public String swigGetClassName() {
    return HeatMapModuleJNI.HeatMap_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return HeatMapModuleJNI.HeatMap_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * A zero handle from native code gives null; any other handle becomes a Bitmap that owns it.
   */
  public Bitmap createBitmapByHeatPoint(int Padding) {
    long _ret = HeatMapModuleJNI.HeatMap_createBitmapByHeatPoint(swigCPtr, this, Padding);
    return _ret == 0 ? null : new Bitmap(_ret, true);
  }

}
