/*
 * Stand-in for the map SDK's VectorElement (com.garralin.mobile): the base of everything a vector
 * layer shows. Meta data and visibility are kept here in Java; the shape and style of the native
 * elements (Polygon, Line, Marker, Text) are kept by the native stand-in library
 * garralin_mobile_sdk under the element's pointer.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.geometry.Geometry;

import java.util.HashMap;
import java.util.Map;

public class VectorElement {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  private final Map<String, Variant> metaData = new HashMap<>();
  private boolean visible = true;
  private boolean attachedToTerrain;

  public VectorElement(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VectorElement obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * The subclasses free their native element; this level only forgets the pointer.
   */
  public synchronized void delete() {
    swigCPtr = 0;
    swigCMemOwn = false;
  }

  public Geometry getGeometry() {
    return null;
  }

  public MapBounds getBounds() {
    Geometry geometry = getGeometry();
    return geometry == null ? null : geometry.getBounds();
  }

  public Variant getMetaDataElement(String key) {
    Variant value = metaData.get(key);
    return value == null ? new Variant((String) null) : value;
  }

  public void setMetaDataElement(String key, Variant value) {
    metaData.put(key, value);
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void attachTerrain(boolean attach) {
    attachedToTerrain = attach;
  }

  /**
   * The stand-in draws nothing, so there is no redraw to hold back or let through.
   */
  public void autoNotifyElementChanged(boolean autoNotify) {
  }
}
