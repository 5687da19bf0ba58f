/*
 * Declares the native entry points behind Polygon3D. Each is static and implemented outside Java,
 * so calling one before its library is loaded throws UnsatisfiedLinkError. Object arguments travel
 * as a raw address paired with the Java object.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.styles.Polygon3DStyle;

public class Polygon3DModuleJNI
{
  /**
   * Constructors return the address of the new native object, which the caller wraps with
   * ownership.
   */
  public static final native long new_Polygon3D__SWIG_0(long geometryPtr, PolygonGeometry geometry, long stylePtr, Polygon3DStyle style, float height);
  
  public static final native long new_Polygon3D__SWIG_1(long posesPtr, MapPosVector poses, long stylePtr, Polygon3DStyle style, float height);
  
  public static final native long new_Polygon3D__SWIG_2(long posesPtr, MapPosVector poses, long holesPtr, MapPosVectorVector holes, long stylePtr, Polygon3DStyle style, float height);
  
  public static final native float Polygon3D_getHeight(long selfPtr, Polygon3D self);
  
  public static final native long Polygon3D_getHoles(long selfPtr, Polygon3D self);
  
  public static final native long Polygon3D_getPoses(long selfPtr, Polygon3D self);
  
  /**
   * Returns an address; 0 means no style, and Polygon3D turns it into null.
   */
  public static final native long Polygon3D_getStyle(long selfPtr, Polygon3D self);
  
  public static final native void Polygon3D_setHeight(long selfPtr, Polygon3D self, float height);
  
  public static final native void Polygon3D_setHoles(long selfPtr, Polygon3D self, long holesPtr, MapPosVectorVector holes);
  
  public static final native void Polygon3D_setPoses(long selfPtr, Polygon3D self, long posesPtr, MapPosVector poses);
  
  public static final native void Polygon3D_setStyle(long selfPtr, Polygon3D self, long stylePtr, Polygon3DStyle style);
  
  public static final native String Polygon3D_swigGetClassName(long selfPtr, Polygon3D self);
  
  public static final native Object Polygon3D_swigGetDirectorObject(long selfPtr, Polygon3D self);
  
  public static final native long Polygon3D_getGeometry(long selfPtr, Polygon3D self);
  
  public static final native void Polygon3D_setGeometry(long selfPtr, Polygon3D self, long geometryPtr, PolygonGeometry geometry);
  
  public static final native long Polygon3D_SWIGSmartPtrUpcast(long selfPtr);
  
  /**
   * Frees the native object; Polygon3D.delete calls it only while it owns the address.
   */
  public static final native void delete_Polygon3D(long selfPtr);
}
