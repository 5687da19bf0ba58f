/*
 * Factory methods for AndroidX AlertDialogs with fixed titles and button labels. Most return an
 * unshown Builder, so the caller must call show() or create() itself. show and showDialog build
 * the dialog and display it at once. OnOk is the callback that show runs when its confirm button
 * is pressed.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

public class DialogUtil {
    /**
     * 确定对话框
     */
    public static AlertDialog.Builder getMessageDialog(Context context, CharSequence message,
                                                       DialogInterface.OnClickListener okClickListener,
                                                       DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle("提示：");
        ad.setMessage(message);
        // The positive and negative buttons have fixed labels here. The overload below lets the
        // caller pass its own label text.
        ad.setPositiveButton("确认修改", okClickListener);
        ad.setNegativeButton("永不修改", cancelClickListener);
        return ad;
    }
    /**
     * 确定对话框
     */
    public static AlertDialog.Builder getMessageDialog(Context context, CharSequence message, CharSequence ok, CharSequence cancel,
                                                       DialogInterface.OnClickListener okClickListener,
                                                       DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle("提示：");
        ad.setMessage(message);
        ad.setPositiveButton(ok, okClickListener);
        ad.setNegativeButton(cancel, cancelClickListener);
        return ad;
    }
    /**
     * 确定对话框
     */
    public static AlertDialog.Builder getMessageDialog(Context context, String message
            , DialogInterface.OnClickListener okClickListener) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle("消息");
        ad.setMessage(message);
        ad.setPositiveButton("查看", okClickListener);
        // A null listener means this button simply closes the dialog.
        ad.setNegativeButton("取消", null);
        return ad;
    }

    //单选框列表
    public static AlertDialog.Builder getSingleChoiceDialog(Context context,String title,String[] item, int index,
                                                            DialogInterface.OnClickListener okClickListener,
                                                            DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        // okClickListener is called on each item tap, with which set to the tapped index, while
        // index chooses the item checked at first.
        ad.setSingleChoiceItems(item, index, okClickListener);
        if( ! TextUtils.isEmpty(title) ){
            ad.setTitle(title);
        }
        // The single button is wired to cancelClickListener, not okClickListener.
        ad.setPositiveButton("确定", cancelClickListener);
        return ad;
    }

    //警告对话框
    public static AlertDialog.Builder getWarningDialog(final Context context, String title
            , DialogInterface.OnClickListener okClickListener) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle("提示");
        ad.setMessage(title);
        ad.setPositiveButton("是", okClickListener);
        return ad;
    }

    /**
     * Builds and shows a confirmation dialog in one call. The positive button runs ok.ok() and the
     * negative button only dismisses.
     */
    public static void show(final Context context, OnOk ok){
        new AlertDialog.Builder(context)
                .setTitle("是否删除?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ok.ok();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Inflates the layout resource id as the dialog's content and shows it. The dialog is returned
     * so the caller can find views in it or dismiss it.
     */
    public static AlertDialog showDialog(Context context,int id){
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(id)
                .create();
        dialog.show();
        return dialog;
    }

    public interface OnOk{
        void ok();
    }
}
