/*
 * Parses the finished file on a worker thread with ParserConfigTaskManager, using the message's
 * bizId, isUpdate, taskMode and action, and records the outcome in the activity's bResult and
 * strErr.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.util.ThreadUtil;

class UploadParseTask implements Runnable {

    final UploadListener listener;

    UploadParseTask(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            ParserConfigTaskManager.getInstance().parserTask(listener.message.bizId, listener.message.isUpdate,
                    listener.message.taskMode, listener.message.action, listener.file.getAbsolutePath());
            listener.activity.bResult = true;
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.strErr.append(e.getMessage());
            listener.activity.bResult = false;
        }
        // Posted after either outcome, so the UI step runs whether parsing threw or not.
        ThreadUtil.runOnUiThread(new UploadResultTask(this));
    }
}
