package com.garralin.cloudquery_leader;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.download.DownLoadTask;
import com.garralin.cloudquery_leader.download.OnProgressListener;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

    /**
     * For each message not already being handled, downloads the file named by its data path and
     * imports it into the gallery database. The ids of messages in progress are held in the app's
     * handling set.
     */
    class MainActivity$52 implements Runnable {
        final MainActivity activity;
        final List messageList;

        public void run() {
            for(int i = 0; i < messageList.size(); ++i) {
                PubDef.GwMessage msgTemp = (PubDef.GwMessage)messageList.get(i);
                // The id is marked as handling before any download starts, so the same message
                // from a later list is skipped until its id is removed.
                if (activity.mApp.getHandlingDczfMsgIds() == null || !activity.mApp.getHandlingDczfMsgIds().contains(msgTemp.id)) {
                    activity.mApp.getHandlingDczfMsgIds().add(msgTemp.id);
                    String fileName = null;
                    if (!TextUtils.isEmpty(msgTemp.data)) {
                        final String tmp = msgTemp.data;
                        // The file name is the part after the last separator. For example
                        // "a/b/task.db" gives "task.db". Data with no separator leaves the name
                        // null.
                        int nIndex = tmp.lastIndexOf(File.separator);
                        if (nIndex != -1) {
                            fileName = tmp.substring(nIndex + File.separator.length());
                        }
                    }
                    final String strfileName = fileName;

                    final String savePath = SurveyApp.TEMP_PATH;
                    // Without a file name nothing can be downloaded, so the id is released at once
                    // and the message can be tried again later.
                    if (TextUtils.isEmpty(strfileName)) {
                        activity.mApp.getHandlingDczfMsgIds().remove(msgTemp.id);
                    } else {
                        FileUtil.mkDirs(savePath);
                        File fileTmp = new File(savePath, strfileName);
                        // A leftover file with the same name is deleted first, so the import only
                        // ever reads the file from this download.
                        if (fileTmp.exists()) {
                            fileTmp.delete();
                        }

                        DownLoadTask downLoadTask = new DownLoadTask(activity.mApp.getSurveyLogic().getObsUrl(msgTemp.data, activity.strErr), savePath, strfileName, new OnProgressListener() {
                            public void updateProgress(int nProgress, long nTransedSize, long nTotalSize) {
                            }

                            public void onFinished() {
                                // The revoke lookup runs on a worker thread and the import runs on
                                // the UI thread. Both read the same missionIds list, so the lookup
                                // must finish before the import is posted.
                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    public void run() {
                                        ArrayList<String> missionIds = new ArrayList<>();
                                        // If the lookup fails, missionIds keeps whatever it was
                                        // filled with, and the import still goes ahead.
                                        if (!activity.mApp.getSurveyLogic().getRevokeTask(missionIds, activity.strErr)) {
                                            Log.e("haha", "获取撤销图斑失败：" + activity.strErr);
                                        }

                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                ArrayList<String> addMissionIds = new ArrayList<>();
                                                ArrayList<String> addTaskTypes = new ArrayList<>();
                                                ArrayList<String> addBizids = new ArrayList<>();
                                                if (GalleryDbManager.getInstance(activity.mContext).importDailyTask(savePath + File.separator + strfileName, msgTemp.taskOrigType + "", msgTemp.taskOrigId, missionIds, addMissionIds, addTaskTypes, addBizids, new ArrayList<>(), activity.strErr)) {
                                                    // The "task.change" broadcast is sent only when the
                                                    // import added something. Only the first bizid is
                                                    // passed on.
                                                    if (CollectionUtil.isNotEmpty(addMissionIds) || CollectionUtil.isNotEmpty(addTaskTypes) || CollectionUtil.isNotEmpty(addBizids)) {
                                                        Intent intentChangeTask = new Intent("task.change");
                                                        intentChangeTask.putExtra("isAdd", true);
                                                        intentChangeTask.putStringArrayListExtra("taskIds", addMissionIds);
                                                        intentChangeTask.putStringArrayListExtra("taskTypes", addTaskTypes);
                                                        if (CollectionUtil.isNotEmpty(addBizids)) {
                                                            intentChangeTask.putExtra("bizid", addBizids.get(0));
                                                        }

                                                        activity.mContext.sendBroadcast(intentChangeTask);
                                                    }

                                                    UserDbManager mUserDbManager = UserDbManager.getInstance(activity.mContext);
                                                    // The message is flagged handled in memory only
                                                    // after the database update succeeds.
                                                    if (mUserDbManager.updateMessageHandle(msgTemp.id, true, activity.strErr)) {
                                                        msgTemp.isHandled = true;
                                                    }
                                                }

                                                // The id is released whether or not the import
                                                // succeeded, so a failed import can be retried.
                                                activity.mApp.getHandlingDczfMsgIds().remove(msgTemp.id);
                                            }
                                        });
                                    }
                                });
                            }

                            public void onError(String strErr) {
                                LogManager.saveErrLog(activity.mContext, strErr);
                            }
                        });
                        downLoadTask.start();
                    }
                }
            }
        }

        /**
         * Keeps the activity and the message list that run() walks through.
         */
        MainActivity$52(MainActivity mainActivity, List messages) {
            this.activity = mainActivity;
            messageList = messages;
        }
    }
