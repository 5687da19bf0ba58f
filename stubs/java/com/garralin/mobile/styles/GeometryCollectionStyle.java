/*
 * Stand-in for the map SDK's GeometryCollectionStyle (com.garralin.mobile): a style type that the
 * map's GeometryCollection bindings name; nothing builds one.
 */
package com.garralin.mobile.styles;

public class GeometryCollectionStyle extends Style {

  private GeometryCollectionStyle() {
    super(null);
  }
}
