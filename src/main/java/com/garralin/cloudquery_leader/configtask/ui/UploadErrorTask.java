/*
 * Posted to the UI thread by UploadListener.onError: closes the activity's sync dialog and shows a
 * sync-failed toast, leaving needSynMegs and the message untouched.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.util.ToastUtil;

class UploadErrorTask implements Runnable {

    final UploadListener listener;

    UploadErrorTask(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.synDialog.dismiss();
        ToastUtil.showMsg(((BaseActivity)listener.activity).mContext,"数据同步失败！");
    }
}
