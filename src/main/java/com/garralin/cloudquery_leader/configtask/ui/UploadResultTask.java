/*
 * Finishes one message on the UI thread from the outcome left in the activity. On success the
 * message is marked handled in the user database and removed from needSynMegs; if messages remain,
 * the first one is passed to loadConfigData, otherwise the dialog closes, the message view
 * refreshes and a "task.uploaded" broadcast is sent. On failure the dialog closes and the
 * collected error text is shown.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.Context;
import android.content.Intent;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

class UploadResultTask implements Runnable {

    final UploadParseTask parseTask;

    UploadResultTask(UploadParseTask parseTask) {
        this.parseTask = parseTask;
    }

    @Override
    public void run() {
        if (parseTask.listener.activity.bResult) {
            boolean result = UserDbManager.getInstance(((BaseActivity)parseTask.listener.activity).mContext).updateMessageHandle(parseTask.listener.message.id, true,parseTask.listener.activity.strErr);
            // isHandled is set only when the database update succeeds; either way the message
            // leaves the queue.
            if(result)
                parseTask.listener.message.isHandled=true;
            else
                ToastUtil.showMsg(((BaseActivity)parseTask.listener.activity).mContext, "消息状态更新失败：" + parseTask.listener.activity.strErr);
            parseTask.listener.activity.needSynMegs.remove(parseTask.listener.message);
            if(CollectionUtil.isNotEmpty(parseTask.listener.activity.needSynMegs)){
                parseTask.listener.activity.loadConfigData(parseTask.listener.activity.needSynMegs.get(0));
            }else{
                parseTask.listener.activity.synDialog.dismiss();
                parseTask.listener.activity.refreshConfigMsgView();
                Intent intent=new Intent("task.uploaded");
                parseTask.listener.activity.sendBroadcast(intent);
                ToastUtil.showMsg(((BaseActivity)parseTask.listener.activity).mContext, "数据同步成功!");
            }
        } else {
            // The failed message stays in needSynMegs and the remaining messages are not loaded
            // from here.
            parseTask.listener.activity.synDialog.dismiss();
            ToastUtil.showMsg(((BaseActivity)parseTask.listener.activity).mContext, "数据导入失败：同步失败"+parseTask.listener.activity.strErr.toString());
        }
    }
}
