/*
 * Part of the stand-in for the map SDK (com.garralin.mobile): native entry points of Billboard,
 * served by the stand-in library garralin_mobile_sdk.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;

public class BillboardModuleJNI {
  public final static native MapPos Billboard_getPos(long jarg1, Billboard jarg1_);
  public final static native void Billboard_setPos(long jarg1, Billboard jarg1_, long jarg2, MapPos jarg2_);
  public final static native void Billboard_setRotation(long jarg1, Billboard jarg1_, float jarg2);
}
