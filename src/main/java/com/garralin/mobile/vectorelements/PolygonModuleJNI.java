/*
 * Declares the native entry points behind Polygon. All are static. Instance operations take the
 * polygon's address and the Polygon object first, while static ones such as merge and the
 * four-list split do not. Each object argument is passed as its address followed by the object
 * itself.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PolygonStyle;

public class PolygonModuleJNI
{
  /**
   * Constructor entries return the address of a new native polygon, and the numbered suffixes tell
   * overloads apart; for example, 0 and 1 take the same text, style and projection in different
   * order.
   */
  public static final native long new_Polygon__SWIG_0(String text, long stylePtr, PolygonStyle style, long projectionPtr, Projection projection);
  
  public static final native long new_Polygon__SWIG_1(String text, long projectionPtr, Projection projection, long stylePtr, PolygonStyle style);
  
  public static final native long new_Polygon__SWIG_2(String text, long projectionPtr, Projection projection);
  
  public static final native long new_Polygon__SWIG_3(String text, long stylePtr, PolygonStyle style);
  
  public static final native long new_Polygon__SWIG_4(String text);
  
  /**
   * Entries 5 and 6 take a position and a double distance.
   */
  public static final native long new_Polygon__SWIG_5(long posPtr, MapPos pos, double distance, long stylePtr, PolygonStyle style);
  
  public static final native long new_Polygon__SWIG_6(long posPtr, MapPos pos, double distance);
  
  public static final native long new_Polygon__SWIG_7(long geometryPtr, PolygonGeometry geometry, long stylePtr, PolygonStyle style);
  
  public static final native long new_Polygon__SWIG_8(long geometryPtr, PolygonGeometry geometry);
  
  public static final native long new_Polygon__SWIG_9(long posesPtr, MapPosVector poses, long stylePtr, PolygonStyle style);
  
  public static final native long new_Polygon__SWIG_10(long posesPtr, MapPosVector poses);
  
  public static final native long new_Polygon__SWIG_11(long posesPtr, MapPosVector poses, long holesPtr, MapPosVectorVector holes, long stylePtr, PolygonStyle style);
  
  public static final native long new_Polygon__SWIG_12(long posesPtr, MapPosVector poses, long holesPtr, MapPosVectorVector holes);
  
  /**
   * Returns the address of a holes list that Polygon wraps with ownership, one new wrapper per
   * call.
   */
  public static final native long Polygon_getHoles(long selfPtr, Polygon self);
  
  public static final native boolean Polygon_getNearestPointToOutPoint(long selfPtr, Polygon self, long pos1Ptr, MapPos pos1, long pos2Ptr, MapPos pos2);
  
  public static final native long Polygon_getPoses(long selfPtr, Polygon self);
  
  /**
   * Returns a style address; 0 means none, which Polygon maps to null.
   */
  public static final native long Polygon_getStyle(long selfPtr, Polygon self);
  
  public static final native boolean Polygon_isLineSegmentOnEdge(long selfPtr, Polygon self, long startPosPtr, MapPos startPos, long endPosPtr, MapPos endPos);
  
  public static final native boolean Polygon_pointInsidePolygon(long selfPtr, Polygon self, long posPtr, MapPos pos);
  
  public static final native boolean Polygon_polygonsIntersect(long selfPtr, Polygon self, long polygonPtr, Polygon polygon, long elementsPtr, VectorElementVector elements);
  
  public static final native void Polygon_setHoles(long selfPtr, Polygon self, long holesPtr, MapPosVectorVector holes);
  
  public static final native void Polygon_setPoses(long selfPtr, Polygon self, long posesPtr, MapPosVector poses);
  
  public static final native void Polygon_setStyle(long selfPtr, Polygon self, long stylePtr, PolygonStyle style);
  
  /**
   * Static split with no polygon address, taking four point lists and a string list and returning
   * a boolean.
   */
  public static final native boolean Polygon_split__SWIG_1(long poses1Ptr, MapPosVector poses1, long poses2Ptr, MapPosVector poses2, long poses3Ptr, MapPosVector poses3, long poses4Ptr, MapPosVector poses4, long stringsPtr, StringVector strings);
  
  public static final native String Polygon_swigGetClassName(long selfPtr, Polygon self);
  
  public static final native Object Polygon_swigGetDirectorObject(long selfPtr, Polygon self);
  
  /**
   * Static merge, taking three point lists and a string list by address.
   */
  public static final native boolean Polygon_merge(long poses1Ptr, MapPosVector poses1, long poses2Ptr, MapPosVector poses2, long poses3Ptr, MapPosVector poses3, long stringsPtr, StringVector strings);
  
  public static final native long Polygon_getGeometry(long selfPtr, Polygon self);
  
  /**
   * Instance split taking a line; splitEx below has the identical signature.
   */
  public static final native boolean Polygon_split__SWIG_0(long selfPtr, Polygon self, long linePtr, Line line, long elementsPtr, VectorElementVector elements, long stringsPtr, StringVector strings);
  
  public static final native void Polygon_setGeometry(long selfPtr, Polygon self, long geometryPtr, PolygonGeometry geometry);
  
  public static final native boolean Polygon_splitEx(long selfPtr, Polygon self, long linePtr, Line line, long elementsPtr, VectorElementVector elements, long stringsPtr, StringVector strings);
  
  public static final native long Polygon_SWIGSmartPtrUpcast(long selfPtr);
  
  /**
   * Frees the native polygon; Polygon.delete calls it only while it owns the address, and at most
   * once.
   */
  public static final native void delete_Polygon(long selfPtr);
}
