/*
 * Stand-in for the map SDK's GeometryCollection (com.garralin.mobile): the element type that the
 * GeometryCollection bindings name; nothing in the app makes one.
 */
package com.garralin.mobile.vectorelements;

public class GeometryCollection extends VectorElement {

  public GeometryCollection(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
