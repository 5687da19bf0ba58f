/*
 * Stand-in for the map SDK's SWIGTYPE_p_unsigned_char (com.garralin.mobile): an opaque pointer to
 * a byte that HeatMap's colour call takes.
 */
package com.garralin.mobile.vectorelements;

public class SWIGTYPE_p_unsigned_char {
  private long swigCPtr;

  public static long getCPtr(SWIGTYPE_p_unsigned_char obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
