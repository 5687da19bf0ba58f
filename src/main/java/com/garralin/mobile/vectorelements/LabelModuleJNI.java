/*
 * Native declarations behind Label. Each instance call takes the label handle plus the wrapper,
 * and deletion and the handle conversion take only a raw long.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.styles.LabelStyle;

public class LabelModuleJNI {
  public final static native void delete_Label(long jarg1);
  public final static native long Label_SWIGSmartPtrUpcast(long jarg1);
  public final static native String Label_swigGetClassName(long jarg1, Label jarg1_);
  public final static native Object Label_swigGetDirectorObject(long jarg1, Label jarg1_);
  public final static native long Label_getStyle(long jarg1, Label jarg1_);
  public final static native void Label_setStyle(long jarg1, Label jarg1_, long jarg2, LabelStyle jarg2_);
  public final static native long Label_drawBitmap(long jarg1, Label jarg1_, float jarg2);
}
