/*
 * Downloads the task file named by each message and imports it into the gallery database. run
 * walks the message list and claims each message id in the app's handling set. It then takes a
 * file name from message.data, clears any old copy under the temp path and starts a DownLoadTask.
 * When a download finishes, a background job fetches revoked ids, imports the file, broadcasts any
 * added tasks and marks the message handled, then releases the id. A failed download or an empty
 * file name releases the id at once, so a later run can pick the message up again.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.download.DownLoadTask;
import com.garralin.cloudquery_leader.download.OnProgressListener;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//逐条下载消息中的任务文件并导入
class DczfMessageDownloadTask implements Runnable{
    //待处理的消息列表
    private final List messageList;
    //所属的ContactsActivity
    private final ContactsActivity activity;


    /**
     * The list is kept as given; run casts each element to PubDef.GwMessage, so any other element
     * type fails with a ClassCastException inside the loop.
     */
    DczfMessageDownloadTask(ContactsActivity extra, List list) {
        this.activity = extra;
        this.messageList = list;
    }


    @Override
    public void run() {
        for (PubDef.GwMessage message : (List<PubDef.GwMessage>) this.messageList) {//遍历消息列表
            //跳过正在处理中的消息
            // The id stays in the handling set until the download fails or the import attempt
            // ends, so later runs skip this message meanwhile.
            if (!activity.app.markHandlingDczfMsg(message.id)) {
                continue;
            }

            final String dir = SurveyApp.TEMP_PATH;
            String fileName = null;
            int index;
            // Takes the text after the last separator in message.data, for example "x/y/t1.db"
            // gives "t1.db"; data with no separator, or ending in one, leaves no usable name.
            if (!TextUtils.isEmpty(message.data) && (index = message.data.lastIndexOf(File.separator)) != -1) {
                fileName = message.data.substring(index + File.separator.length());
            }
            // Without a name there is nothing to download, so the claim on the id is dropped here
            // rather than leaving the message skipped by every later run.
            if (TextUtils.isEmpty(fileName)) {
                activity.app.getHandlingDczfMsgIds().remove(message.id);
                continue;
            }
            // fileName is assigned more than once, so the listener below needs this final copy to
            // capture it.
            final String finalFileName = fileName;
            FileUtil.mkDirs(dir);

            File fp = new File(dir, fileName);
            // Removes a file left by an earlier download of the same name before the new one
            // writes there.
            if (fp.exists()){
                fp.delete();
            }
            // The same activity.strErr holder goes to the URL lookup and to every later call, so
            // it carries the text of whichever call wrote last.
            DownLoadTask down=new DownLoadTask(activity.app.getSurveyLogic().getObsUrl(message.data, activity.strErr),dir, fileName, new OnProgressListener() {
                @Override
                public void onError(String error) {
                    Log.e("haha", "下载任务文件失败：" + error);
                    activity.app.getHandlingDczfMsgIds().remove(message.id);
                }

                @Override
                public void updateProgress(int progress, long downSize, long mSum) {

                }

                @Override
                public void onFinished() {
                    // Revoked ids are fetched off the UI thread; on failure it only logs, and the
                    // import goes on with an empty list. The import also runs off the UI thread.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> revokeIds=new ArrayList<>();
                            if (!activity.app.getSurveyLogic().getRevokeTask(revokeIds,activity.strErr)){
                                Log.e("haha", "获取撤销图斑失败：" + activity.strErr);
                            }
                            ArrayList<String> addTaskIds=new ArrayList<>();
                            ArrayList<String> addTaskTypes=new ArrayList<>();
                            ArrayList<String> addTaskBiz=new ArrayList<>();
                            ArrayList<com.garralin.cloudquery_leader.gallery.bean.Gallery> addTaskWorkmap=new ArrayList<>();
                            // Reads the file from the same dir and name the download wrote;
                            // taskOrigType is passed as a string, and the four lists are filled by
                            // the import.
                            if (GalleryDbManager.getInstance(activity.mContext).importDailyTask(dir+File.separator+finalFileName,message.taskOrigType+"", message.taskOrigId,revokeIds,addTaskIds,addTaskTypes,addTaskBiz,addTaskWorkmap,activity.strErr)){
                                if(CollectionUtil.isNotEmpty(addTaskIds)||CollectionUtil.isNotEmpty(addTaskTypes)||CollectionUtil.isNotEmpty(addTaskBiz)) {
                                    final Intent taskIntentdel = new Intent("task.change");
                                    taskIntentdel.putExtra("isAdd", true);
                                    taskIntentdel.putStringArrayListExtra("taskIds", addTaskIds);
                                    taskIntentdel.putStringArrayListExtra("taskTypes", addTaskTypes);
                                    // Only the first biz id is sent, under the key "bizid".
                                    if(CollectionUtil.isNotEmpty(addTaskBiz)){
                                        taskIntentdel.putExtra("bizid", addTaskBiz.get(0));
                                    }
                                    // The broadcast is posted back to the UI thread.
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.mContext.sendBroadcast(taskIntentdel);
                                        }
                                    });
                                }
                                UserDbManager userDb = UserDbManager.getInstance(activity.mContext);
                                // 标记消息已处理
                                if (userDb.updateMessageHandle(message.id,true,activity.strErr)) {
                                    message.isHandled = true;
                                }
                            }
                            // Runs whether or not the import succeeded, ending the claim taken at
                            // the top of the loop.
                            activity.app.getHandlingDczfMsgIds().remove(message.id);
                        }
                    });
                }
            });
            // Each message gets its own DownLoadTask; its id stays claimed until onError or the
            // import job removes it.
            down.start();


        }

    }
}
