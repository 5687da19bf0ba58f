/*
 * Shares selected task spots with chat recipients. A Handler on the main thread drives the whole
 * flow. Message 11 carries a project spot with its media (share type 5) and message 111 carries a
 * config spot with its media (type 7). For each, a worker thread builds the share JSON and calls
 * the survey logic, and on success message 3 passes the returned share id and image URL to the
 * matching send method. Each message 5 counts one item as done and starts the next item, picked by
 * that count, until shareSuccessNum reaches shareNum; then a chat refresh is broadcast and the
 * activity closes. Other codes show failure toasts, and the worker threads and handler share
 * strErr, the counters and mShareType.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  任务图斑列表，选择分享的页面
 *
 */

public class DailyTaskTbListSelectActivity extends BaseActivity implements
        View.OnClickListener {

    private Handler handler = new Handler() ;
    /**
     * Error text that the share and database calls append to, and that the failure toasts for
     * codes 4, 12 and 112 read back.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Supplies the "info" object in the config-spot share JSON built for message 111.
     */
    private ConfigTaskInfo taskInfo ;
    private List<TaskField> taskFields;
    /**
     * Recipient ids passed unchanged to either shareGallery or shareGalleryByWorkGroupIds,
     * depending on m_ChatType.
     */
    private List<String> targetUserIds;
    /**
     * 1 sends through shareGallery and 2 through shareGalleryByWorkGroupIds; with any other value
     * no request is made and result stays true.
     */
    private int m_ChatType = 0;

    /**
     * Total items to share; reaching it with shareSuccessNum ends the flow with a success toast
     * and finish().
     */
    private int shareNum;//分享的数量
    /**
     * Incremented only on message 5 and also used as the index of the next item in shareConfigList
     * or shareDczfList.
     */
    private int shareSuccessNum;//成功的分享数量

    //配图斑
    private List<ConfigTaskTuban> shareConfigList = new ArrayList<ConfigTaskTuban>() ;
    /**
     * Projects shared in order when mShareType is 5, read by index shareSuccessNum.
     */
    private List<TaskDczfPrj> shareDczfList = new ArrayList<TaskDczfPrj>() ;

    //分享数据类型
    private int mShareType = 5;

    /**
     * Runs handleMessage on the thread that created it, so UI work happens here while network and
     * JSON work is posted to ThreadUtil.runOnSubThreadC.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A share request succeeded. The bundle carries the server share id and image URL
                // plus the item that was shared, and mShareType picks which send method gets them.
                case 3:{
                    Bundle bundle = msg.getData() ;
                    String shareId = bundle.getString("shareId");
                    String imageConfigUrls = bundle.getString("imageUrl");
                    if (mShareType == 5) {
                        TaskDczfPrj prj = (TaskDczfPrj) bundle.getSerializable("prj");
                        TaskDczfTb tb = (TaskDczfTb) bundle.getSerializable("tb");
                        sendTaskDczfMsg(shareId, imageConfigUrls, prj);
                    } else if (mShareType == 7){
                        ConfigTaskTuban configTuban = (ConfigTaskTuban) bundle.getSerializable("configTuban");
                        sendConfigTaskMsg(shareId, imageConfigUrls, configTuban);
                    }
                    break ;
                }
                // A share request failed. An error that already contains the specific upload
                // phrase is shown as is; any other error gets a generic network-failure prefix.
                case 4:{
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    if(strErr.toString().contains("提交到单位云的随手拍")){
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    }else{
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败，网络请求失败："+strErr.toString());
                    }
                    break ;
                }
                // One item finished. With shareNum 3, the first two messages raise the count to 1
                // and 2 and start the items at indexes 1 and 2; the third makes it 3, equal to
                // shareNum, so the flow ends.
                case 5:{
                    shareSuccessNum ++;
                    if (shareSuccessNum == shareNum) {
                        if(progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        ToastUtil.showMsgInCenterLong(mContext, "分享成功！");
                        Intent intent = new Intent();
                        intent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                        // Tells ChatActivity through its refresh action that new messages exist
                        // before this screen closes.
                        mContext.sendBroadcast(intent);
                        finish();
                    } else {
                        if (mShareType == 7) {
                            if(shareSuccessNum < shareConfigList.size()) {
                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    @Override
                                    public void run() {
                                        // shareSuccessNum is read when the runnable runs on the
                                        // worker thread, not when it is posted.
                                        sendSingleShare(shareConfigList.get(shareSuccessNum));
                                    }


                                });
                            }
                        } else if (mShareType == 5) {
                            if (shareSuccessNum < shareDczfList.size()) {
                                // The project is taken here on the main thread and captured as
                                // final, so the worker gets this exact item.
                                final  TaskDczfPrj prj = shareDczfList.get(shareSuccessNum);
                                final TaskDczfTb tb = new TaskDczfTb();
                                // This database lookup runs on the handler thread and fills tb in
                                // place for the project id.
                                boolean result = GalleryDbManager.getInstance(mContext.getApplicationContext())
                                        .getDczfTbsByPrjIdFromDb(prj.getId(),tb,strErr);
                                if (result) {
                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendSingleShare(prj,tb);
                                        }
                                    });
                                } else {
                                    // If no spot is found, another message 5 is posted, so this
                                    // project is counted as done and the next one is tried.
                                    mHandler.sendEmptyMessage(5) ;
                                }
                            }
                        } else {
                            // Reached only when mShareType is neither 5 nor 7; the flow stops
                            // without finishing the activity.
                            if(progressDialog!=null&&progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            ToastUtil.showMsgInCenterLong(mContext,"未识别分享数据类型！");
                        }
                    }
                    break ;
                }
                case 6:{
                    Bundle mBundle = msg.getData();
                    // The bundle key "INT" holds the failing status code shown to the user.
                    int code = mBundle.getInt("INT");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,错误码：" + code);
                    break ;
                }
                case 7:{
                    Bundle mBundle = msg.getData();
                    String strResult = mBundle.getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,保存到本地数据库失败：" + strResult);
                    break ;
                }
                case 8:{
                    Bundle mBundle = msg.getData();
                    String strResult = mBundle.getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,发送异常：" + strResult);
                    break ;
                }
                case 9:{
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext,"暂无权限");
                    break ;
                }
                // Builds and sends a project share. msg.obj must hold the Media list, and the
                // bundle must hold the project and spot.
                case 11:{
                    final List<Media> mediaList = (List<Media>) msg.obj ;
                    Bundle bundle = msg.getData();
                    final TaskDczfPrj mTaskDczfPrj = (TaskDczfPrj) bundle.getSerializable("prj");
                    final TaskDczfTb mTaskDczfTb = (TaskDczfTb) bundle.getSerializable("tb");
                    // Output buffers that shareGallery or shareGalleryByWorkGroupIds fill with the
                    // share id and image URL, and are then copied into message 3.
                    final StringBuffer mShareId = new StringBuffer();
                    final StringBuffer mImageUrl = new StringBuffer();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mShareType == 5) {
                                    JSONObject obj = new JSONObject() ;
                                    JSONObject jsonPrj = mTaskDczfPrj.getShareJson();
                                    JSONObject jsonTb = mTaskDczfTb.getShareJson();
                                    JSONArray jsonMedias = new JSONArray() ;
                                    for (Media media : mediaList) {
                                        if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http") && app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket) && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                                            media.setServerpath(String.format(Locale.getDefault(),"http://%s.%s/%s",app.getApplyOss().bucket,app.getApplyOss().endpoint.replaceFirst("^http://", ""),media.getServerpath()));
                                        }
                                        // The media entries go into the spot's "list", and the
                                        // spot is nested as "tb" inside the project under "prj".
                                        jsonMedias.put(media.getShareJson());
                                    }
                                    jsonTb.put("list", jsonMedias);
                                    jsonPrj.put("tb", jsonTb);
                                    obj.put("prj", jsonPrj);
                                    Log.i("haha", "run: "+obj.toString());
                                    boolean result = true ;
                                    if (m_ChatType == 1){
                                        // The spot id identifies the shared item, and the whole
                                        // JSON travels as one string.
                                        result = app.getSurveyLogic().shareGallery(mShareId,mTaskDczfTb.getId(),
                                                obj.toString(),1,targetUserIds,
                                                mImageUrl, strErr);
                                    } else if (m_ChatType == 2){
                                        result = app.getSurveyLogic().shareGalleryByWorkGroupIds(mShareId,mTaskDczfTb.getId(),
                                                obj.toString(),1,targetUserIds,
                                                mImageUrl, strErr);
                                    }
                                    if (result){
                                        Message msg = new Message();
                                        msg.what = 3;
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("prj", mTaskDczfPrj);
                                        bundle.putSerializable("tb", mTaskDczfTb);
                                        bundle.putString("shareId", mShareId.toString());
                                        bundle.putString("imageUrl", mImageUrl.toString());

                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                    }else {
                                        // A false result leaves its reason in strErr for the code
                                        // 4 toast.
                                        mHandler.sendEmptyMessage(4) ;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A JSON build error is reported through the same path as a failed
                                // request.
                                mHandler.sendEmptyMessage(4) ;
                            }
                        }
                    };
                    ThreadUtil.runOnSubThreadC(runnable);
                    break ;
                }
                // Builds and sends a config-spot share. The JSON has "info" from taskInfo and "tb"
                // from the spot with its media list.
                case 111:{
                    //配图斑分享
                    final List<Media> mediaList = (List<Media>) msg.obj ;
                    Bundle bundle = msg.getData();
                    final ConfigTaskTuban configTaskTuban = (ConfigTaskTuban) bundle.getSerializable("configTuban");
                    final StringBuffer mConfigShareId = new StringBuffer();
                    final StringBuffer mConfigImageUrl = new StringBuffer();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mShareType == 7) {
                                    JSONObject obj = new JSONObject() ;
                                    JSONObject jsonInfo = taskInfo.getShareJson();
                                    JSONObject jsonConfigTb = configTaskTuban.getShareJson();
                                    JSONArray jsonConfigMedias = new JSONArray() ;
                                    for (Media media : mediaList) {
                                        // Same media URL completion as for project shares: only
                                        // relative paths are changed, and only when OSS is
                                        // configured.
                                        if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http") && app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket) && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                                            media.setServerpath(String.format(Locale.getDefault(),"http://%s.%s/%s",app.getApplyOss().bucket,app.getApplyOss().endpoint.replaceFirst("^http://", ""),media.getServerpath()));
                                        }
                                        jsonConfigMedias.put(media.getShareJson());
                                    }
                                    jsonConfigTb.put("list", jsonConfigMedias);
                                    obj.put("info", jsonInfo);
                                    obj.put("tb", jsonConfigTb);
                                    // the last field whose name ends with "f_id" wins
                                    String tbID = "" ;
                                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                        if (taskField.f_fieldname.endsWith("f_id")) {
                                            tbID = (String) taskField.getValue();
                                        }
                                    }
                                    boolean result = true ;
                                    if (m_ChatType == 1){
                                        result = app.getSurveyLogic().shareGallery(mConfigShareId,tbID,
                                                obj.toString(),1,targetUserIds,
                                                mConfigImageUrl, strErr);
                                    } else if (m_ChatType == 2){
                                        result = app.getSurveyLogic().shareGalleryByWorkGroupIds(mConfigShareId,tbID,
                                                obj.toString(),1,targetUserIds,
                                                mConfigImageUrl, strErr);
                                    }
                                    // On success, message 3 carries the config spot back so that
                                    // sendConfigTaskMsg can use it.
                                    if (result ) {
                                        Message msg = new Message();
                                        msg.what = 3;
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("configTuban", configTaskTuban);
                                        bundle.putString("shareId", mConfigShareId.toString());
                                        bundle.putString("imageUrl", mConfigImageUrl.toString());

                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                    } else {
                                        mHandler.sendEmptyMessage(4);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(4);
                            }
                        }
                    };
                    ThreadUtil.runOnSubThreadC(runnable);
                    break ;
                }
                case 112:{
                    // Both 112 and 12 close the progress dialog and show whatever strErr holds at
                    // that moment.
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext,"分享失败："+strErr.toString());
                    break ;
                }
                case 12:{
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext,"分享失败："+strErr.toString());
                    break ;
                }
                default:
                    break;
            }
        }
    };
}
