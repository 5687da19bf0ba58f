/*
 * Wraps a native marker, a Billboard that carries a style and optional text with its own anchor,
 * font size and font color. The constructors create the native marker from a map position, a
 * geometry or an existing billboard, each together with a MarkerStyle, and take ownership of the
 * result. Every other method sends the stored handle to MarkerModuleJNI. delete frees the native
 * marker once, then runs Billboard's delete.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.utils.Log;

public class Marker extends Billboard {
  /**
   * Separate from the handle in Billboard. The constructor gives cPtr to both.
   */
  private long swigCPtr;
  
  public Marker(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Marker obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Returns null for a zero handle, and also when the class that native code names cannot be found
   * in this package or built with (long, boolean); that failure is only logged.
   */
  public static Marker swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    } else {
      Marker result = null;
      Object director = MarkerModuleJNI.Marker_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        result = (Marker)director;
      } else {
        String cName = MarkerModuleJNI.Marker_swigGetClassName(cPtr, null);
        try {
          Class<?> cls = Class.forName("com.garralin.mobile.vectorelements." + cName);
          java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor(new Class<?>[] { long.class, boolean.class });
          result = (Marker)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
        } catch (Exception e) {
          Log.error("garralin Mobile SDK: Could not instantiate class: " + cName + " error: " + e.getMessage());          
        }
      }
      return result;
    }
  }

  /**
   * Because swigCMemOwn is inherited, the cleared flag is what super.delete reads at the end.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MarkerModuleJNI.delete_Marker(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public String swigGetClassName() {
    return MarkerModuleJNI.Marker_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return MarkerModuleJNI.Marker_swigGetDirectorObject(swigCPtr, this);
  }

  public MarkerStyle getStyle() {
    long _ret = MarkerModuleJNI.Marker_getStyle(swigCPtr, this);
    // A zero handle gives null; any other handle is rebuilt through MarkerStyle's factory, so a
    // subclass may come back.
    return _ret == 0 ? null : MarkerStyle.swigCreatePolymorphicInstance(_ret, true);
  }

  public void setStyle(MarkerStyle style) {
    MarkerModuleJNI.Marker_setStyle(swigCPtr, this, MarkerStyle.getCPtr(style), style);
  }

  public String getText() {
    return MarkerModuleJNI.Marker_getText(swigCPtr, this);
  }

  public void setText(String text) {
    MarkerModuleJNI.Marker_setText(swigCPtr, this, text);
  }

  /**
   * Both coordinates go to native code in one call. They are read back separately through
   * getTextAnchorX and getTextAnchorY.
   */
  public void setTextAnchor(float relativeX, float relativeY) {
    MarkerModuleJNI.Marker_setTextAnchor(swigCPtr, this, relativeX, relativeY);
  }

  public int getFontSize() {
    return MarkerModuleJNI.Marker_getFontSize(swigCPtr, this);
  }

  public void setFontSize(int size) {
    MarkerModuleJNI.Marker_setFontSize(swigCPtr, this, size);
  }

  public Color getFontColor() {
    // Each call returns a new owning Color wrapper around the handle that native code returns.
    return new Color(MarkerModuleJNI.Marker_getFontColor(swigCPtr, this), true);
  }

  public void setFontColor(Color color) {
    // The color is sent as its handle together with the wrapper object.
    MarkerModuleJNI.Marker_setFontColor(swigCPtr, this, Color.getCPtr(color), color);
  }

  public float getTextAnchorX() {
    return MarkerModuleJNI.Marker_getTextAnchorX(swigCPtr, this);
  }

  public float getTextAnchorY() {
    return MarkerModuleJNI.Marker_getTextAnchorY(swigCPtr, this);
  }

  /**
   * These constructors do not follow the native numbering: the position variant calls factory 2,
   * the geometry variant factory 1, and the billboard variant factory 0.
   */
  public Marker(MapPos pos, MarkerStyle style) {
    this(MarkerModuleJNI.new_Marker__SWIG_2(MapPos.getCPtr(pos), pos, MarkerStyle.getCPtr(style), style), true);
  }

  public Marker(Geometry geom, MarkerStyle style) {
    this(MarkerModuleJNI.new_Marker__SWIG_1(Geometry.getCPtr(geom), geom, MarkerStyle.getCPtr(style), style), true);
  }

  /**
   * Builds a marker from an existing billboard; the billboard is sent as its handle with the
   * wrapper.
   */
  public Marker(Billboard billboard, MarkerStyle style) {
    this(MarkerModuleJNI.new_Marker__SWIG_0(Billboard.getCPtr(billboard), billboard, MarkerStyle.getCPtr(style), style), true);
  }

}
