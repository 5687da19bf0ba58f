/*
 * Wraps a native popup, a billboard with an anchor point and a PopupStyle, forwarding every call
 * to PopupModuleJNI. Ownership, polymorphic lookup and deletion work as in the polygon wrappers.
 * drawBitmap returns a newly owned Bitmap or null.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.styles.PopupStyle;
import com.garralin.mobile.utils.Log;

public class Popup extends Billboard {
  /**
   * Native address, zeroed by delete.
   */
  private long swigCPtr;
  
  public Popup(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Popup obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * 0 gives null, and a bound Java object is reused. Otherwise the native class name selects a
   * wrapper built by reflection, and failures are logged and yield null.
   */
  public static Popup swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    Popup ret = (Popup)PopupModuleJNI.Popup_swigGetDirectorObject(cPtr, null);
    if (ret != null) {
      return ret;
    }
    String influencedClassname = PopupModuleJNI.Popup_swigGetClassName(cPtr, null);
    try
    {
      Class influencedClass = Class.forName("com.garralin.mobile.vectorelements." + influencedClassname);
      
      Class[] paramTypes = { Long.TYPE, Boolean.TYPE };
      Object[] params = { Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn) };
      
      ret = (Popup)influencedClass.getDeclaredConstructor(paramTypes).newInstance(params);
    }
    catch (Exception e)
    {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + influencedClassname + " error: " + e.getMessage());
    }
    return ret;
  }
  
  /**
   * Ownership is dropped before the native free, so repeated calls free only once; Billboard's
   * delete runs afterwards.
   */
  public synchronized void delete()
  {
    if (swigCPtr != 0)
    {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        PopupModuleJNI.delete_Popup(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public Bitmap drawBitmap(ScreenPos pos, float value1, float value2, float value3)
  {
    // A 0 address gives null; otherwise the Bitmap takes ownership, so each result must be deleted
    // or left to finalization.
    long cPtr = PopupModuleJNI.Popup_drawBitmap(swigCPtr, this, ScreenPos.getCPtr(pos), pos, value1, value2, value3);return cPtr == 0 ? null : new Bitmap(cPtr, true);
  }
  
  protected void finalize()
  {
    delete();
  }
  
  public float getAnchorPointX()
  {
    return PopupModuleJNI.Popup_getAnchorPointX(swigCPtr, this);
  }
  
  public float getAnchorPointY()
  {
    return PopupModuleJNI.Popup_getAnchorPointY(swigCPtr, this);
  }
  
  public PopupStyle getStyle()
  {
    long cPtr = PopupModuleJNI.Popup_getStyle(swigCPtr, this);return cPtr == 0 ? null : PopupStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  /**
   * Sets both coordinates in one native call instead of two.
   */
  public void setAnchorPoint(float anchorX, float anchorY)
  {
    PopupModuleJNI.Popup_setAnchorPoint(swigCPtr, this, anchorX, anchorY);
  }
  
  public void setAnchorPointX(float anchorX)
  {
    PopupModuleJNI.Popup_setAnchorPointX(swigCPtr, this, anchorX);
  }
  
  public void setAnchorPointY(float anchorY)
  {
    PopupModuleJNI.Popup_setAnchorPointY(swigCPtr, this, anchorY);
  }
  
  public void setStyle(PopupStyle style)
  {
    PopupModuleJNI.Popup_setStyle(swigCPtr, this, PopupStyle.getCPtr(style), style);
  }
  
  public String swigGetClassName()
  {
    return PopupModuleJNI.Popup_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject()
  {
    return PopupModuleJNI.Popup_swigGetDirectorObject(swigCPtr, this);
  }
}
