/*
 * Static native entry points behind a geometry collection wrapper. Each member passes raw native
 * handles as longs, and most pass the Java wrapper objects with them, so creation, deletion,
 * class-name and director lookups, and geometry and style access all go straight into native code.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.geometry.MultiGeometry;
import com.garralin.mobile.styles.GeometryCollectionStyle;

public class GeometryCollectionModuleJNI {
  public final static native void delete_GeometryCollection(long jarg1);
  /**
   * Takes one raw handle and returns another, with no Java object passed alongside.
   */
  public final static native long GeometryCollection_SWIGSmartPtrUpcast(long jarg1);
  public final static native String GeometryCollection_swigGetClassName(long jarg1, GeometryCollection jarg1_);
  public final static native Object GeometryCollection_swigGetDirectorObject(long jarg1, GeometryCollection jarg1_);
  public final static native long GeometryCollection_getGeometry(long jarg1, GeometryCollection jarg1_);
  public final static native void GeometryCollection_setGeometry(long jarg1, GeometryCollection jarg1_, long jarg2, MultiGeometry jarg2_);
  public final static native long GeometryCollection_getStyle(long jarg1, GeometryCollection jarg1_);
  public final static native void GeometryCollection_setStyle(long jarg1, GeometryCollection jarg1_, long jarg2, GeometryCollectionStyle jarg2_);
  /**
   * Returns the handle of the new native collection, built from the geometry and style handles,
   * each given with its wrapper.
   */
  public final static native long new_GeometryCollection(long jarg1, MultiGeometry jarg1_, long jarg2, GeometryCollectionStyle jarg2_);
}
