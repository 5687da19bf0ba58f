/*
 * Sizes a PopupWindow so it reaches from the anchor view's visible bottom edge to the bottom of
 * the screen, then shows it with the matching PopupWindow call.
 */
package com.garralin.cloudquery_leader.util;

import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

public class PopupWindowUtil {

    public static void showAsDropDown(PopupWindow c, View v){
        Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);
        // Height is the screen height in pixels minus the anchor's bottom in screen coordinates,
        // for example 1920 - 300 = 1620.
        int h= v.getResources().getDisplayMetrics().heightPixels-rect.bottom;
        c.setHeight(h);
        c.showAsDropDown(v);
    }

    public static void showAsDropDown(PopupWindow c, View v, int x, int y){
        Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);
        int h= v.getResources().getDisplayMetrics().heightPixels-rect.bottom;
        c.setHeight(h);
        c.showAsDropDown(v, x, y);
    }

    public static void showAsDropDown(PopupWindow c, View v, int x, int y, int gravity){
        Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);
        int h= v.getResources().getDisplayMetrics().heightPixels-rect.bottom;
        c.setHeight(h);
        c.showAsDropDown(v, x, y, gravity);
    }

    public static void showAsLocation(PopupWindow c, View v, int x, int y, int gravity){
        Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);
        int h= v.getResources().getDisplayMetrics().heightPixels-rect.bottom;
        c.setHeight(h);
        // The height still comes from the anchor's bottom edge, although the popup is placed by
        // gravity and offset rather than below the view.
        c.showAtLocation(v,gravity,x,y);
    }
}
