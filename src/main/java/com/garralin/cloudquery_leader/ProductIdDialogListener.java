/*
 * Handles the two buttons of the splash screen's product-number prompt. Confirm swaps the prompt
 * for a text-entry dialog, and cancel keeps the current product ID. Each path dismisses
 * activity.tipDlg, sets activity.getProductId to true and then calls activity.checkApkVersion,
 * whose update check starts only once that flag is true. An empty entry shows a toast and leaves
 * the entry dialog open. Cancelling the entry dialog falls back to a fixed ID.
 */
package com.garralin.cloudquery_leader;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.EditDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;

class ProductIdDialogListener implements LogoffDialog.OnDialogListener {
    final SplashActivity activity;
    ProductIdDialogListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setConfirm(LogoffDialog logoffDialog) {
        activity.tipDlg.dismiss();
        EditDialog dialog =
                new EditDialog(activity.mContext, "请填写产品编号",
                        2);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOperateStr("取消","确定");
        dialog.setOnDialogListener(new EditDialog.OnDialogListener() {
            @Override
            public void setConfirm(EditDialog editDialog, String str) {
                if (TextUtils.isEmpty(str)) {
                    ToastUtil.showMsg(activity.mContext, "产品编号不能为空");
                    return;
                }
                Common.PRODUCT_ID = str;
                // The flag is set before checkApkVersion because initUpdateApk returns without
                // fetching the version while getProductId is false.
                activity.getProductId = true;
                dialog.dismiss();
                activity.checkApkVersion();
            }

            @Override
            public void setcancel(EditDialog logoffDialog) {
                dialog.dismiss();
                activity.getProductId = true;
                String PRODUCT_ID = "landwork-jxdcy";
                Common.PRODUCT_ID = PRODUCT_ID;
                activity.checkApkVersion();
            }
        });
        dialog.show();
        dialog.setWH(0.85, 0.25);
    }

    @Override
    public void setcancel(LogoffDialog logoffDialog) {
        activity.tipDlg.dismiss();
        activity.getProductId = true;
        activity.checkApkVersion();
    }
}
