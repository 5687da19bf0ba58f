/*
 * Wraps a native label, a kind of Billboard, and keeps its own copy of the native handle next to
 * the one held by the superclass. Style access, class-name and director lookups, and bitmap
 * rendering go straight to LabelModuleJNI. delete frees the native label if this wrapper owns it,
 * then hands off to Billboard's delete.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.styles.LabelStyle;
import com.garralin.mobile.utils.Log;

public class Label extends Billboard {
  /**
   * Separate from any handle in Billboard. The two start equal because the constructor passes cPtr
   * to super and also stores it here.
   */
  private long swigCPtr;
  
  public Label(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Label obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public static Label swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    } else {
      Label result = null;
      Object director = LabelModuleJNI.Label_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        result = (Label)director;
      } else {
        String cName = LabelModuleJNI.Label_swigGetClassName(cPtr, null);
        try {
          Class<?> cls = Class.forName("com.garralin.mobile.vectorelements." + cName);
          java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor(new Class<?>[] { long.class, boolean.class });
          result = (Label)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
        } catch (Exception e) {
          Log.error("garralin Mobile SDK: Could not instantiate class: " + cName + " error: " + e.getMessage());          
        }
      }
      return result;
    }
  }

  /**
   * swigCMemOwn is the inherited field, so clearing it here changes the value that super.delete
   * reads when it runs last.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LabelModuleJNI.delete_Label(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public LabelStyle getStyle() {
    long _ret = LabelModuleJNI.Label_getStyle(swigCPtr, this);
    // The style is rebuilt through LabelStyle's polymorphic factory, so the result may be a
    // subclass. A zero handle gives null.
    return _ret == 0 ? null : LabelStyle.swigCreatePolymorphicInstance(_ret, true);
  }

  public void setStyle(LabelStyle style) {
    LabelModuleJNI.Label_setStyle(swigCPtr, this, LabelStyle.getCPtr(style), style);
  }

  public String swigGetClassName() {
    return LabelModuleJNI.Label_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return LabelModuleJNI.Label_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * A zero result from native rendering becomes null; otherwise the returned Bitmap owns the
   * handle.
   */
  public Bitmap drawBitmap(float computedMarginRatio) {
    long _ret = LabelModuleJNI.Label_drawBitmap(swigCPtr, this, computedMarginRatio);
    return _ret == 0 ? null : new Bitmap(_ret, true);
  }

}
