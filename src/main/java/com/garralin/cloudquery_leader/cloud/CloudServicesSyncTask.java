/*
 * Runnable that fetches the list of cloud jobs from the server, downloads each job's result,
 * stores it locally, and reports the stored ids back. It reads and changes the CloudServicesMgr's
 * shared state. strErr collects error text, finishedCloudServices and finishedCloudAnalyses hold
 * the jobs still counted as successful, and mHandler receives the outcome. The stages run in a
 * fixed order: a download for each job, a pass over each list that drops jobs whose files are
 * missing or unreadable, then a report call. Early failures send message 1 or 2 and stop;
 * otherwise message 6 carries the reported ids and their distinct request ids.
 */
package com.garralin.cloudquery_leader.cloud;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CloudServicesSyncTask
        implements Runnable {
    /**
     * Owner whose context, app, handler, error buffer and result lists this task reads and
     * overwrites; the task keeps no state of its own.
     */
    final CloudServicesMgr manager;

    CloudServicesSyncTask(CloudServicesMgr cloudServicesMgr) {
        this.manager = cloudServicesMgr;
    }

    public void run() {

        // Filled by getCloudResult; if it stays empty the download and import stages are skipped
        // and message 6 is sent with empty lists.
        List<CloudService> cloudObjResult = new ArrayList<>();

        //先判断网络是否可用
        if (!com.garralin.cloudquery_leader.util.ConnectUtil.isNetworkConnected(manager.mContext)) {
            // The error text is reset first so the handler sees only this message; returning here
            // leaves both result lists untouched.
            manager.strErr.setLength(0);
            manager.strErr.append("当前网络连接不可用，请打开网络后再重试！");
            manager.mHandler.sendEmptyMessage(1);
            return;
        }
        //获取服务端结果
        if (!manager.mApp.getSurveyLogic().getCloudResult(cloudObjResult, manager.strErr)) {
            manager.mHandler.sendEmptyMessage(1);
            return;
        }
        Log.i("haha", "list initData getCloudResult");

        // The lists and error buffer are cleared only after a successful fetch, so results from an
        // earlier run survive a failed fetch.
        manager.finishedCloudServices.clear();
        manager.finishedCloudAnalyses.clear();
        manager.strErr.setLength(0);
        // Scratch buffer passed to each download, import and report call; its content is appended
        // to strErr whenever one of them returns false.
        StringBuffer strSuccess = new StringBuffer();
        if (cloudObjResult.size() > 0) {
            for (CloudService cloudService : cloudObjResult) {
                // Connectivity is rechecked for each job; losing it mid-loop sends message 2 and
                // returns, so the lists hold only the jobs downloaded so far.
                if (!com.garralin.cloudquery_leader.util.ConnectUtil.isNetworkConnected(manager.mContext)) {
                    manager.strErr.setLength(0);
                    manager.strErr.append("当前网络连接不可用，请打开网络后再重试！");
                    manager.mHandler.sendEmptyMessage(2);
                    return;
                }
                //下载服务器端计算结果
                if (cloudService.typeMark == 1) {//AI分析下载pdf
                    // Each analysis gets its own folder keyed by request id, then job id, ending
                    // in a separator so the file name can be appended directly.
                    String pdfPath = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator
                            + "pdf" + File.separator + cloudService.requestId + File.separator + cloudService.id + File.separator;
                    String strPdfFileName = cloudService.bh;
                    // Example: if getLastAnalyseBh gives 40 the limit is 42, so bh "41" with tag
                    // "A" becomes NO.41Ap.pdf, while bh "45" gives 45Ap.pdf; a non-numeric bh is
                    // used unchanged.
                    if (StringUtil.isNumeric(strPdfFileName)) {
                        // 编号小于最近分析编号+2时，文件名加前缀"NO."
                        Integer value = Integer.valueOf(cloudService.bh);
                        CloudDbManager cloudDbManager = CloudDbManager.getInstance(manager.mContext.getApplicationContext());
                        int bh = cloudDbManager.getLastAnalyseBh(manager.strErr) + 2;
                        if (value < bh)
                            strPdfFileName = "NO." + cloudService.bh;
                    }
                    strPdfFileName += cloudService.tag + "p.pdf";
                    if (!manager.mApp.getSurveyLogic().downloadCloudAnalysePdf(pdfPath, strPdfFileName, 1, cloudService.requestId, cloudService.tag, strSuccess)) {
                        manager.strErr.append(strSuccess).append("\n");
                        // A failed download skips only this job; the loop carries on with the
                        // rest.
                        continue;
                    }
                    // The full path is recorded only after a successful download, because the pdf
                    // pass below checks this exact path.
                    cloudService.pdfPath = pdfPath + strPdfFileName;
                    manager.finishedCloudAnalyses.add(cloudService);
                } else {//计算任务下载db
                    if (!manager.mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, strSuccess)) {
                        manager.strErr.append(strSuccess).append("\n");
                        continue;
                    }
                    manager.finishedCloudServices.add(cloudService);
                }

            }
            //处理下载到本地的db文件  入库
            for (int i = manager.finishedCloudServices.size() - 1; i >= 0; --i) {
                CloudService cloudService = manager.finishedCloudServices.get(i);
                // The db file is looked up as <id>.db under CLOUD_TEMP_PATH.
                if (!com.garralin.cloudquery_leader.util.FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {
                    manager.finishedCloudServices.remove(cloudService);
                    manager.strErr.append(cloudService.id + ".db not exist!").append("\n");
                    continue;
                }
                try {
                    // An empty file sets state 3 in the local database and skips the import, but
                    // the job stays in the list and is still reported.
                    if (com.garralin.cloudquery_leader.util.FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db") == 0L) {
                        //修改数据库中数据状态
                        cloudService.state = 3;
                        Log.e("haha", "run: " + "获取到的db文件大小为0");
                        if (!CloudDbManager.getInstance(manager.mContext).updateCloudAnalyzeState(cloudService, manager.strErr)) {
                            Log.e("haha", "run: " + manager.strErr);
                        }
                        continue;
                    }
                } catch (IOException e1) {
                    manager.finishedCloudServices.remove(cloudService);
                    manager.strErr.append("获取" + cloudService.id + "db文件大小失败：" + e1.getMessage()).append("\n");
                    continue;
                }
                // A successful import keeps the job; a failed one drops it so it is not reported,
                // and the import's message goes to strErr.
                if (CloudDbManager.getInstance(manager.mContext).importCloudFromDownload(manager.mApp.getCloudNodeList(),
                        SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", strSuccess))
                    continue;
                manager.finishedCloudServices.remove(cloudService);
                manager.strErr.append(strSuccess).append("\n");
            }
            //处理下载到本地的pdf文件  入库
            for (int i = manager.finishedCloudAnalyses.size() - 1; i >= 0; --i) {
                CloudService cloudAnlysis = manager.finishedCloudAnalyses.get(i);
                if (!com.garralin.cloudquery_leader.util.FileUtil.isFileExist(cloudAnlysis.pdfPath)) {
                    manager.finishedCloudAnalyses.remove(cloudAnlysis);
                    manager.strErr.append(cloudAnlysis.id).append(" pdf not exist!").append("\n");
                    continue;
                }
                try {
                    if (com.garralin.cloudquery_leader.util.FileUtil.getFileSize(cloudAnlysis.pdfPath) == 0L) {
                        cloudAnlysis.state = 3;
                        Log.e("haha", " 获取到的pdf文件大小为0");
                        if (!CloudDbManager.getInstance(manager.mContext).updateCloudAnalyzeState(cloudAnlysis, manager.strErr)) {
                            Log.e("haha", "run: " + manager.strErr);
                        }
                        continue;
                    }
                } catch (IOException e1) {
                    manager.finishedCloudAnalyses.remove(cloudAnlysis);
                    manager.strErr.append("获取" + cloudAnlysis.id + " pdf文件大小失败：" + e1.getMessage()).append("\n");
                    continue;
                }
                if (TextUtils.isEmpty(StringUtil.getString(cloudAnlysis.pdfPath, "null", ""))) {
                    cloudAnlysis.state = 3;
                    if (!CloudDbManager.getInstance(manager.mContext).updateCloudAnalyzeState(cloudAnlysis, manager.strErr)) {
                        Log.e("haha", "run: " + manager.strErr);
                    }
                } else {
                    // State 1 is saved through updateCloudAnalyze; if that save fails the job is
                    // dropped and will not be reported.
                    cloudAnlysis.state = 1;
                    if (!CloudDbManager.getInstance(manager.mContext).updateCloudAnalyze(cloudAnlysis, manager.strErr)) {
                        manager.finishedCloudAnalyses.remove(cloudAnlysis);
                    }
                }
            }
        }

        // clearUrls gets every surviving job id from both lists; requestIds gets each request id
        // once, in first-seen order.
        List<String> clearUrls = new ArrayList<String>();
        ArrayList<String> requestIds = new ArrayList<String>();
        //汇总计算任务列表+分析任务列表中下载成功的id，需要report
        if (manager.finishedCloudServices.size() > 0) {
            for (CloudService closuResult : manager.finishedCloudServices) {
                clearUrls.add(closuResult.id);
                if (!requestIds.contains(closuResult.requestId))
                    requestIds.add(closuResult.requestId);
            }
        }
        if (manager.finishedCloudAnalyses.size() > 0) {
            for (CloudService cloudService : manager.finishedCloudAnalyses) {
                clearUrls.add(cloudService.id);
                if (!requestIds.contains(cloudService.requestId))
                    requestIds.add(cloudService.requestId);
            }
        }
        if (clearUrls.size() > 0) {
            if (!com.garralin.cloudquery_leader.util.ConnectUtil.isNetworkConnected(manager.mContext)) {
                manager.strErr.append("当前网络连接不可用，请打开网络后再重试！").append("\n");
            }
            // A failed report only adds text to strErr; message 6 is still sent.
            if (!manager.mApp.getSurveyLogic().reportCloud(clearUrls, strSuccess))
                manager.strErr.append(strSuccess).append("\n");
        }
        // The handler receives the reported ids as obj and the request ids under the "requestIds"
        // key, while any error text stays in manager.strErr.
        Message message = new Message();
        message.what = 6;
        message.obj = clearUrls;
        Bundle data = new Bundle();
        data.putStringArrayList("requestIds", requestIds);
        message.setData(data);

        manager.mHandler.sendMessage(message);
    }
}
