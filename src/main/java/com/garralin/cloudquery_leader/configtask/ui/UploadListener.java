/*
 * Progress listener for one file tied to one message. Progress goes straight into the activity's
 * sync dialog; completion changes the dialog text and hands parsing to UploadParseTask on a
 * sub-thread, and an error goes to UploadErrorTask on the UI thread. The message and file travel
 * with the listener down that chain.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.download.OnProgressListener;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;

class UploadListener implements OnProgressListener {

    final ConfigTaskUploadActivity activity;
    final PubDef.GwMessage message;
    final File file;

    UploadListener(ConfigTaskUploadActivity activity, PubDef.GwMessage message, File file) {
        this.activity = activity;
        this.message = message;
        this.file = file;
    }

    @Override
    public void updateProgress(int progress, long currentLength, long totalLength) {
        // The dialog takes the total first, then the current length, both turned from long into
        // int through a string.
        activity.synDialog.updateProgress(Integer.parseInt(""+totalLength),
               Integer.parseInt(""+currentLength));
    }

    @Override
    public void onFinished() {
        activity.synDialog.updateDescr("数据导入中...");
        ThreadUtil.runOnSubThreadC(new UploadParseTask(this));
    }

    @Override
    public void onError(String s) {
        ThreadUtil.runOnUiThread(new UploadErrorTask(this));
    }
}
