/*
 * Stand-in for the map SDK's Billboard (com.garralin.mobile): an element drawn at one position
 * (Marker, Text). Its position and rotation are kept by the native stand-in library
 * garralin_mobile_sdk.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.geometry.PointGeometry;

public class Billboard extends VectorElement {
  private long swigCPtr;

  public Billboard(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(Billboard obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    swigCPtr = 0;
    super.delete();
  }

  @Override
  public Geometry getGeometry() {
    return new PointGeometry(getPos());
  }

  public MapPos getPos() {
    return BillboardModuleJNI.Billboard_getPos(swigCPtr, this);
  }

  public void setPos(MapPos pos) {
    BillboardModuleJNI.Billboard_setPos(swigCPtr, this, MapPos.getCPtr(pos), pos);
  }

  public void setRotation(float rotation) {
    BillboardModuleJNI.Billboard_setRotation(swigCPtr, this, rotation);
  }
}
