/*
 * Wraps a native polygon object that also carries a float height, forwarding each call to
 * Polygon3DModuleJNI. Construction, ownership, polymorphic lookup and deletion follow the same
 * pattern as Polygon, and every constructor here requires a style and a height.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.styles.Polygon3DStyle;
import com.garralin.mobile.utils.Log;

public class Polygon3D extends VectorElement {
  /**
   * Address of the native object; 0 after delete.
   */
  private long swigCPtr;
  
  public Polygon3D(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Polygon3D obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Address 0 gives null, and an already bound Java object is returned as is. Otherwise a wrapper
   * class named by the native side is built by reflection, and any failure is logged and yields
   * null.
   */
  public static Polygon3D swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    Polygon3D ret = (Polygon3D)Polygon3DModuleJNI.Polygon3D_swigGetDirectorObject(cPtr, null);
    if (ret != null) {
      return ret;
    }
    String influencedClassname = Polygon3DModuleJNI.Polygon3D_swigGetClassName(cPtr, null);
    try
    {
      Class influencedClass = Class.forName("com.garralin.mobile.vectorelements." + influencedClassname);
      
      Class[] paramTypes = { Long.TYPE, Boolean.TYPE };
      Object[] params = { Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn) };
      
      ret = (Polygon3D)influencedClass.getDeclaredConstructor(paramTypes).newInstance(params);
    }
    catch (Exception e)
    {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + influencedClassname + " error: " + e.getMessage());
    }
    return ret;
  }
  
  /**
   * The ownership flag is cleared before the native free, so only the first of several delete or
   * finalize calls frees the object; the base class's delete runs afterwards.
   */
  public synchronized void delete()
  {
    if (swigCPtr != 0)
    {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        Polygon3DModuleJNI.delete_Polygon3D(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  protected void finalize()
  {
    delete();
  }
  
  /**
   * Each constructor passes ownership true; the height goes to native code unchanged, with no
   * range check in Java.
   */
  public Polygon3D(PolygonGeometry geometry, Polygon3DStyle style, float height)
  {
    this(Polygon3DModuleJNI.new_Polygon3D__SWIG_0(PolygonGeometry.getCPtr(geometry), geometry, Polygon3DStyle.getCPtr(style), style, height), true);
  }
  
  public Polygon3D(MapPosVector poses, Polygon3DStyle style, float height)
  {
    this(Polygon3DModuleJNI.new_Polygon3D__SWIG_1(MapPosVector.getCPtr(poses), poses, Polygon3DStyle.getCPtr(style), style, height), true);
  }
  
  public Polygon3D(MapPosVector poses, MapPosVectorVector holes, Polygon3DStyle style, float height)
  {
    this(Polygon3DModuleJNI.new_Polygon3D__SWIG_2(MapPosVector.getCPtr(poses), poses, MapPosVectorVector.getCPtr(holes), holes, Polygon3DStyle.getCPtr(style), style, height), true);
  }
  
  public float getHeight()
  {
    return Polygon3DModuleJNI.Polygon3D_getHeight(swigCPtr, this);
  }
  
  public MapPosVectorVector getHoles()
  {
    // A new owning wrapper is made on every call, so each returned vector must be deleted or left
    // to finalization.
    return new MapPosVectorVector(Polygon3DModuleJNI.Polygon3D_getHoles(swigCPtr, this), true);
  }
  
  public MapPosVector getPoses()
  {
    return new MapPosVector(Polygon3DModuleJNI.Polygon3D_getPoses(swigCPtr, this), true);
  }
  
  public Polygon3DStyle getStyle()
  {
    // 0 means no style and gives null; otherwise Polygon3DStyle's factory picks the wrapper class.
    long cPtr = Polygon3DModuleJNI.Polygon3D_getStyle(swigCPtr, this);return cPtr == 0 ? null : Polygon3DStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setHeight(float height)
  {
    Polygon3DModuleJNI.Polygon3D_setHeight(swigCPtr, this, height);
  }
  
  public void setHoles(MapPosVectorVector holes)
  {
    Polygon3DModuleJNI.Polygon3D_setHoles(swigCPtr, this, MapPosVectorVector.getCPtr(holes), holes);
  }
  
  public void setPoses(MapPosVector poses)
  {
    Polygon3DModuleJNI.Polygon3D_setPoses(swigCPtr, this, MapPosVector.getCPtr(poses), poses);
  }
  
  public void setStyle(Polygon3DStyle style)
  {
    Polygon3DModuleJNI.Polygon3D_setStyle(swigCPtr, this, Polygon3DStyle.getCPtr(style), style);
  }
  
  public String swigGetClassName()
  {
    return Polygon3DModuleJNI.Polygon3D_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject()
  {
    return Polygon3DModuleJNI.Polygon3D_swigGetDirectorObject(swigCPtr, this);
  }
  
  public PolygonGeometry getGeometry()
  {
    long cPtr = Polygon3DModuleJNI.Polygon3D_getGeometry(swigCPtr, this);return cPtr == 0 ? null : PolygonGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setGeometry(PolygonGeometry geometry)
  {
    Polygon3DModuleJNI.Polygon3D_setGeometry(swigCPtr, this, PolygonGeometry.getCPtr(geometry), geometry);
  }
}
