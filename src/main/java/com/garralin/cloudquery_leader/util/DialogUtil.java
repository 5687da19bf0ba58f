package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

public class DialogUtil {
    /**
     * Holds only the dialog created most recently by show(). Its "取消" handler dismisses whatever
     * this field refers to at click time.
     */
    private static AlertDialog dialog;

    /**
     * 确定对话框
     */
    public static AlertDialog.Builder getMessageDialog(Context context, CharSequence message,
                                                       DialogInterface.OnClickListener okClickListener,
                                                       DialogInterface.OnClickListener cancelClickListener) {
        // The builder is returned without being shown, so callers can still adjust it.
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.q("提示：");
        ad.h(message);
        ad.m("确认修改", okClickListener);
        ad.j("永不修改", cancelClickListener);
        return ad;
    }
    /**
     * 确定对话框
     */
    public static AlertDialog.Builder getMessageDialog(Context context, CharSequence message, CharSequence ok, CharSequence cancel,
                                                       DialogInterface.OnClickListener okClickListener,
                                                       DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.q("提示：");
        ad.h(message);
        ad.m(ok, okClickListener);
        ad.j(cancel, cancelClickListener);
        return ad;
    }
    /**
     * 确定对话框
     */
    public static AlertDialog.Builder getMessageDialog(Context context, String message
            , DialogInterface.OnClickListener okClickListener) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.q("消息");
        ad.h(message);
        ad.m("查看", okClickListener);
        // "取消" gets no listener.
        ad.j("取消", null);
        return ad;
    }

    //单选框列表
    public static AlertDialog.Builder getSingleChoiceDialog(Context context,String title,String[] item, int index,
                                                            DialogInterface.OnClickListener okClickListener,
                                                            DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        // okClickListener fires when an item is chosen, and index is the preselected item (-1
        // selects none). cancelClickListener is the one paired with the "确定" label.
        ad.setSingleChoiceItems(item, index, okClickListener);
        if( ! TextUtils.isEmpty(title) ){
            ad.q(title);
        }
        ad.m("确定", cancelClickListener);
        return ad;
    }

    //警告对话框
    public static AlertDialog.Builder getWarningDialog(final Context context, String title
            , DialogInterface.OnClickListener okClickListener) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.q("提示");
        ad.h(title);
        ad.m("是", okClickListener);
        return ad;
    }

    public static void show(final Context context, OnOk ok){
        dialog = new AlertDialog.Builder(context)
                .q("是否删除?")
                .m("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ok is not checked; a null ok throws when "确定" is clicked.
                        ok.ok();
                    }
                })
                .j("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogUtil.dialog.dismiss();
                    }
                })
                .s();
    }

    public static AlertDialog showDialog(Context context,int id){
        // The dialog is already shown when returned, and the caller is responsible for dismissing
        // it.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .r(id)
                .a();
        dialog.show();
        return dialog;
    }

    /**
     * Callback run when "确定" is pressed in the dialog from show().
     */
    public interface OnOk{
        void ok();
    }
}
