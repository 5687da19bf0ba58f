/*
 * Shows a dialog that compares two values read from the strData JSON with the bean's own tbdl and
 * tbmj. It stores the upload parameters that SjkdlTipClickListener and SjkdlUploadRunnable later
 * read through their outer references. The upload only starts when the user confirms. It shows a
 * dialog, so it must run on a thread that can show UI.
 */
package com.garralin.cloudquery_leader.iquery.ui;

import android.app.Activity;
import android.view.WindowManager;

import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.configtask.ui.XcTaskSjkdlTipDialog;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;

import io.reactivex.ObservableEmitter;

import org.json.JSONException;
import org.json.JSONObject;

class SjkdlTipRunnable implements Runnable {

    final IQueryDetailMgr mgr;
    final String strData;
    final IQueryBean iQueryBean;
    final boolean isToBiz;
    final boolean seeXcTbDetail;
    final ObservableEmitter<Void> callback;

    SjkdlTipRunnable(IQueryDetailMgr mgr, String strData, IQueryBean iQueryBean,
                     boolean isToBiz, boolean seeXcTbDetail, ObservableEmitter<Void> callback) {
        this.mgr = mgr;
        this.strData = strData;
        this.iQueryBean = iQueryBean;
        this.isToBiz = isToBiz;
        this.seeXcTbDetail = seeXcTbDetail;
        this.callback = callback;
    }

    @Override
    public void run() {
        XcTaskSjkdlTipDialog xcTbDetailTipDialog = new XcTaskSjkdlTipDialog(mgr.mContext);
        // The dialog cannot be dismissed by the back key or an outside tap.
        xcTbDetailTipDialog.setCancelable(false);
        xcTbDetailTipDialog.setCanceledOnTouchOutside(false);
        xcTbDetailTipDialog.show();
        // These defaults, 0.0 and an empty string, are shown if the JSON fails to parse or a key
        // read throws. The exception is only printed, and the dialog still appears.
        double f_tbmj = 0.0;
        String f_tbdl_n1 = "";
        try {
            GwJSONObject jsonObject = new GwJSONObject(new JSONObject(strData));
            f_tbdl_n1 = jsonObject.getString("f_tbdl_n1");
            f_tbmj = jsonObject.getDouble("f_tbmj");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        xcTbDetailTipDialog.setData(f_tbdl_n1, f_tbmj, iQueryBean.tbdl, iQueryBean.tbmj);
        xcTbDetailTipDialog.setOnXcTaskSjkdlClickListener(new SjkdlTipClickListener(this));
        WindowManager.LayoutParams layoutParams = xcTbDetailTipDialog.getWindow().getAttributes();
        // Sets the width to 80% of the screen, for example 1080 pixels gives 864. This is applied
        // after show(), and mContext must be an Activity for the cast.
        layoutParams.width = (int) (((Activity) mgr.mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        xcTbDetailTipDialog.getWindow().setAttributes(layoutParams);
    }

}
