/*
 * Wraps a native polygon object in a Java class that forwards every operation to PolygonModuleJNI.
 * Each constructor asks native code for a new object and keeps its address. Each instance method
 * passes that address together with the addresses of its arguments, and getCPtr turns a null
 * argument into 0. Native results come back as addresses and are wrapped in new owning Java
 * objects, with swigCreatePolymorphicInstance choosing the most specific wrapper class. Native
 * memory is released by delete, called directly or from finalize.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.utils.Log;

public class Polygon extends VectorElement {
  /**
   * Address of the native object, which the superclass also keeps; delete sets it to 0, and any
   * later call here then passes 0 to native code.
   */
  private long swigCPtr;
  
  /**
   * cMemoryOwn decides whether delete frees the native object; every public constructor below
   * passes true.
   */
  public Polygon(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Polygon obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Returns null for address 0. Otherwise it first reuses the Java object already bound to that
   * native object, so one address keeps one wrapper and cMemoryOwn is ignored. Failing that, it
   * builds a wrapper by reflection from the native class name.
   */
  public static Polygon swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    Polygon ret = (Polygon)PolygonModuleJNI.Polygon_swigGetDirectorObject(cPtr, null);
    if (ret != null) {
      return ret;
    }
    String influencedClassname = PolygonModuleJNI.Polygon_swigGetClassName(cPtr, null);
    try
    {
      // The name is resolved only inside this package, and the class needs a (long, boolean)
      // constructor; a missing class, a missing constructor or a class that is not a Polygon all
      // end in the catch below.
      Class influencedClass = Class.forName("com.garralin.mobile.vectorelements." + influencedClassname);
      
      Class[] paramTypes = { Long.TYPE, Boolean.TYPE };
      Object[] params = { Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn) };
      
      ret = (Polygon)influencedClass.getDeclaredConstructor(paramTypes).newInstance(params);
    }
    catch (Exception e)
    {
      // Failure is only logged, so callers get null and must handle it.
      Log.error("garralin Mobile SDK: Could not instantiate class: " + influencedClassname + " error: " + e.getMessage());
    }
    return ret;
  }
  
  /**
   * Calls on one object run one at a time. The ownership flag is cleared before the native free,
   * so a repeated delete, or finalize after delete, frees nothing twice; the base class's delete
   * then runs as well.
   */
  public synchronized void delete()
  {
    if (swigCPtr != 0)
    {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        PolygonModuleJNI.delete_Polygon(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  protected void finalize()
  {
    delete();
  }
  
  public Polygon(MapPos pos, double distance)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_6(MapPos.getCPtr(pos), pos, distance), true);
  }
  
  public Polygon(MapPos pos, double distance, PolygonStyle style)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_5(MapPos.getCPtr(pos), pos, distance, PolygonStyle.getCPtr(style), style), true);
  }
  
  /**
   * The two text constructors that take both a style and a projection pass the same values in
   * opposite order to different native entries.
   */
  public Polygon(String text, PolygonStyle style, Projection projection)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_0(text, PolygonStyle.getCPtr(style), style, Projection.getCPtr(projection), projection), true);
  }
  
  public Polygon(String text, Projection projection, PolygonStyle style)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_1(text, Projection.getCPtr(projection), projection, PolygonStyle.getCPtr(style), style), true);
  }
  
  public Polygon(String text, Projection projection)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_2(text, Projection.getCPtr(projection), projection), true);
  }
  
  public Polygon(String text, PolygonStyle style)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_3(text, PolygonStyle.getCPtr(style), style), true);
  }
  
  public Polygon(String text)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_4(text), true);
  }
  
  public Polygon(PolygonGeometry geometry, PolygonStyle style)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_7(PolygonGeometry.getCPtr(geometry), geometry, PolygonStyle.getCPtr(style), style), true);
  }
  
  public Polygon(PolygonGeometry geometry)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_8(PolygonGeometry.getCPtr(geometry), geometry), true);
  }
  
  public Polygon(MapPosVector poses, PolygonStyle style)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_9(MapPosVector.getCPtr(poses), poses, PolygonStyle.getCPtr(style), style), true);
  }
  
  public Polygon(MapPosVector poses)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_10(MapPosVector.getCPtr(poses), poses), true);
  }
  
  public Polygon(MapPosVector poses, MapPosVectorVector holes, PolygonStyle style)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_11(MapPosVector.getCPtr(poses), poses, MapPosVectorVector.getCPtr(holes), holes, PolygonStyle.getCPtr(style), style), true);
  }
  
  public Polygon(MapPosVector poses, MapPosVectorVector holes)
  {
    this(PolygonModuleJNI.new_Polygon__SWIG_12(MapPosVector.getCPtr(poses), poses, MapPosVectorVector.getCPtr(holes), holes), true);
  }
  
  /**
   * Static, so no polygon is needed; the result is whatever the native merge returns, with every
   * vector passed by address.
   */
  public static boolean merge(MapPosVector poses1, MapPosVector poses2, MapPosVector poses3, StringVector strings)
  {
    return PolygonModuleJNI.Polygon_merge(MapPosVector.getCPtr(poses1), poses1, MapPosVector.getCPtr(poses2), poses2, MapPosVector.getCPtr(poses3), poses3, StringVector.getCPtr(strings), strings);
  }
  
  public static boolean split(MapPosVector poses1, MapPosVector poses2, MapPosVector poses3, MapPosVector poses4, StringVector strings)
  {
    return PolygonModuleJNI.Polygon_split__SWIG_1(MapPosVector.getCPtr(poses1), poses1, MapPosVector.getCPtr(poses2), poses2, MapPosVector.getCPtr(poses3), poses3, MapPosVector.getCPtr(poses4), poses4, StringVector.getCPtr(strings), strings);
  }
  
  /**
   * Each call wraps the returned address in a new owning MapPosVectorVector, so every result needs
   * its own delete or finalization.
   */
  public MapPosVectorVector getHoles()
  {
    return new MapPosVectorVector(PolygonModuleJNI.Polygon_getHoles(swigCPtr, this), true);
  }
  
  public boolean getNearestPointToOutPoint(MapPos pos1, MapPos pos2)
  {
    return PolygonModuleJNI.Polygon_getNearestPointToOutPoint(swigCPtr, this, MapPos.getCPtr(pos1), pos1, MapPos.getCPtr(pos2), pos2);
  }
  
  public MapPosVector getPoses()
  {
    return new MapPosVector(PolygonModuleJNI.Polygon_getPoses(swigCPtr, this), true);
  }
  
  /**
   * Address 0 gives null; any other address goes through PolygonStyle's factory, which can return
   * a subclass and takes ownership.
   */
  public PolygonStyle getStyle()
  {
    long cPtr = PolygonModuleJNI.Polygon_getStyle(swigCPtr, this);return cPtr == 0 ? null : PolygonStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public boolean isLineSegmentOnEdge(MapPos startPos, MapPos endPos)
  {
    return PolygonModuleJNI.Polygon_isLineSegmentOnEdge(swigCPtr, this, MapPos.getCPtr(startPos), startPos, MapPos.getCPtr(endPos), endPos);
  }
  
  public boolean pointInsidePolygon(MapPos pos)
  {
    return PolygonModuleJNI.Polygon_pointInsidePolygon(swigCPtr, this, MapPos.getCPtr(pos), pos);
  }
  
  public boolean polygonsIntersect(Polygon polygon, VectorElementVector elements)
  {
    return PolygonModuleJNI.Polygon_polygonsIntersect(swigCPtr, this, getCPtr(polygon), polygon, VectorElementVector.getCPtr(elements), elements);
  }
  
  public void setHoles(MapPosVectorVector holes)
  {
    PolygonModuleJNI.Polygon_setHoles(swigCPtr, this, MapPosVectorVector.getCPtr(holes), holes);
  }
  
  public void setPoses(MapPosVector poses)
  {
    PolygonModuleJNI.Polygon_setPoses(swigCPtr, this, MapPosVector.getCPtr(poses), poses);
  }
  
  public void setStyle(PolygonStyle style)
  {
    PolygonModuleJNI.Polygon_setStyle(swigCPtr, this, PolygonStyle.getCPtr(style), style);
  }
  
  /**
   * split and splitEx take the same arguments and differ only in the native entry they call.
   */
  public boolean split(Line line, VectorElementVector elements, StringVector strings)
  {
    return PolygonModuleJNI.Polygon_split__SWIG_0(swigCPtr, this, Line.getCPtr(line), line, VectorElementVector.getCPtr(elements), elements, StringVector.getCPtr(strings), strings);
  }
  
  public boolean splitEx(Line line, VectorElementVector elements, StringVector strings)
  {
    return PolygonModuleJNI.Polygon_splitEx(swigCPtr, this, Line.getCPtr(line), line, VectorElementVector.getCPtr(elements), elements, StringVector.getCPtr(strings), strings);
  }
  
  public String swigGetClassName()
  {
    return PolygonModuleJNI.Polygon_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject()
  {
    return PolygonModuleJNI.Polygon_swigGetDirectorObject(swigCPtr, this);
  }
  
  public PolygonGeometry getGeometry()
  {
    long cPtr = PolygonModuleJNI.Polygon_getGeometry(swigCPtr, this);return cPtr == 0 ? null : PolygonGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setGeometry(PolygonGeometry geometry)
  {
    PolygonModuleJNI.Polygon_setGeometry(swigCPtr, this, PolygonGeometry.getCPtr(geometry), geometry);
  }
}
