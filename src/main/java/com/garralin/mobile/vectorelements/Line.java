/*
 * Wraps a native line vector element, built from a geometry, a list of map positions, or a click
 * label with an optional style and projection. Every getter and setter passes the stored handle to
 * LineModuleJNI. Object results come back as new owning wrappers, with geometry and style created
 * through their polymorphic factories so that subclasses survive. delete frees the native line
 * once, then runs VectorElement's delete.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.geometry.LineGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.utils.Log;

public class Line extends VectorElement {
  /**
   * Kept separately from VectorElement's handle. Both start equal because the constructor passes
   * cPtr to super and also stores it here.
   */
  private long swigCPtr;
  
  public Line(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Line obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Returns null for a zero handle or a failed reflection. Otherwise it returns the director
   * object, or an instance of the package class that native code names, created with the given
   * ownership flag.
   */
  public static Line swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    } else {
      Line result = null;
      Object director = LineModuleJNI.Line_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        result = (Line)director;
      } else {
        String cName = LineModuleJNI.Line_swigGetClassName(cPtr, null);
        try {
          Class<?> cls = Class.forName("com.garralin.mobile.vectorelements." + cName);
          java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor(new Class<?>[] { long.class, boolean.class });
          result = (Line)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
        } catch (Exception e) {
          Log.error("garralin Mobile SDK: Could not instantiate class: " + cName + " error: " + e.getMessage());          
        }
      }
      return result;
    }
  }

  /**
   * Clears the inherited swigCMemOwn before the native delete, so super.delete, which runs last,
   * reads the cleared value.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LineModuleJNI.delete_Line(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public LineGeometry getGeometry() {
    long _ret = LineModuleJNI.Line_getGeometry(swigCPtr, this);
    // A zero handle gives null; any other handle is rebuilt via LineGeometry's factory, which may
    // return a subclass.
    return _ret == 0 ? null : LineGeometry.swigCreatePolymorphicInstance(_ret, true);
  }

  public MapPosVector getPoses() {
    // Wraps the returned handle in a new MapPosVector marked as its owner.
    return new MapPosVector(LineModuleJNI.Line_getPoses(swigCPtr, this), true);
  }

  public LineStyle getStyle() {
    long _ret = LineModuleJNI.Line_getStyle(swigCPtr, this);
    return _ret == 0 ? null : LineStyle.swigCreatePolymorphicInstance(_ret, true);
  }

  public void setGeometry(LineGeometry geom) {
    // The geometry is sent as its handle together with the wrapper object itself.
    LineModuleJNI.Line_setGeometry(swigCPtr, this, LineGeometry.getCPtr(geom), geom);
  }

  public void setPoses(MapPosVector poses) {
    LineModuleJNI.Line_setPoses(swigCPtr, this, MapPosVector.getCPtr(poses), poses);
  }

  public void setStyle(LineStyle style) {
    LineModuleJNI.Line_setStyle(swigCPtr, this, LineStyle.getCPtr(style), style);
  }

  public String swigGetClassName() {
    return LineModuleJNI.Line_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return LineModuleJNI.Line_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * Each constructor selects its own native factory by argument list, and passing true makes this
   * wrapper responsible for freeing the result. The three label variants differ only in whether a
   * style and a projection are supplied.
   */
  public Line(String clickLabel, LineStyle style, Projection proj) {
    this(LineModuleJNI.new_Line__SWIG_0(clickLabel, LineStyle.getCPtr(style), style, Projection.getCPtr(proj), proj), true);
  }

  public Line(String clickLabel, LineStyle style) {
    this(LineModuleJNI.new_Line__SWIG_1(clickLabel, LineStyle.getCPtr(style), style), true);
  }

  public Line(String clickLabel) {
    this(LineModuleJNI.new_Line__SWIG_2(clickLabel), true);
  }

  /**
   * Geometry-based variants. The style is optional here, as it is for the position-list variants
   * below.
   */
  public Line(LineGeometry geom, LineStyle style) {
    this(LineModuleJNI.new_Line__SWIG_3(LineGeometry.getCPtr(geom), geom, LineStyle.getCPtr(style), style), true);
  }

  public Line(LineGeometry geom) {
    this(LineModuleJNI.new_Line__SWIG_4(LineGeometry.getCPtr(geom), geom), true);
  }

  public Line(MapPosVector poses, LineStyle style) {
    this(LineModuleJNI.new_Line__SWIG_5(MapPosVector.getCPtr(poses), poses, LineStyle.getCPtr(style), style), true);
  }

  public Line(MapPosVector poses) {
    this(LineModuleJNI.new_Line__SWIG_6(MapPosVector.getCPtr(poses), poses), true);
  }

}
