/*
 * Shows the layer switch panel in one of two ways. The first is a drop-down PopupWindow inflated
 * from layersswitch_layout and anchored to a view; the second hands the type to the UIManager's
 * layer switch manager. The popup overload returns without effect for a null anchor.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.view.LayerSwitchPopupWindow;

public class LayerSwithUtil {
    public static void showLayerSwithPop(View v, int type) {
        if (v == null)
            return;
        Context context = v.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layersswitch_layout, null);
        PopupWindow popupWindow = new LayerSwitchPopupWindow(type, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // A non-null background, even one wrapping a null bitmap, lets this outside-touchable
        // popup close when the user touches outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss

                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // The x offset of -136 dp, converted to pixels, shifts the popup left of the anchor's left
        // edge; the y offset of 0 keeps it directly below.
        popupWindow.showAsDropDown(v, DensityUtil.dip2px(context, -136), 0 );
    }

    public static void showLayerSwithPop(UIManager uiManager,int type){
        uiManager.getLayerSwitchMgr().showLayerOnlyLayout(type);
    }

}
