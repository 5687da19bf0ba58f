/*
 * Shows guide animations in a GifDialog that a tap outside cannot dismiss. showGif plays a given
 * resource. The other two methods read a boolean from the private "gif" SharedPreferences and show
 * a typed guide only when the flag is false or absent.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;

import com.garralin.cloudquery_leader.view.GifDialog;

public class GifUtil {
    public static void  showGif(Context context,int resId){
        GifDialog dialog = new GifDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setResId(resId);
        dialog.show();
    }

    /**
     * 未显示过主页引导时
     *      主页时弹出引导页
     */
    public static void showHomeGif(Context context) {
        boolean isHome = context.getSharedPreferences("gif",
                Context.MODE_PRIVATE).getBoolean("isHome", false);
        if(!isHome){
            GifDialog dialog = new GifDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setGifType(1);
            dialog.show();
        }
    }

    /**
     * 未显示过新增引导时
     *      弹出新增按钮的使用动态图，否则提示绘制图斑
     */
    public static void showNewAddGif(Context context){
        boolean isNewAdd = context.getSharedPreferences("gif",
                Context.MODE_PRIVATE).getBoolean("isNewAdd", false);
        if(!isNewAdd){
            GifDialog dialog = new GifDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setGifType(2);
            dialog.show();
        } else {
            // Once the add guide counts as seen, a toast prompts the user to move the map and draw
            // a patch instead.
            ToastUtil.showMsg(context, "请移动地图到目标区域，点击绘制图斑！");
        }
    }
}
