/*
 * Drives a task project's Gallery detail screen and reacts to background work through a Handler
 * keyed on msg.what. Message 2 finishes a cloud query: it stores the returned CloudService, links
 * it to the gallery, inserts the gallery into the table matching its subtype and business id, and
 * stamps its last-modify time. Message 11 finishes an upload by refreshing project codes, setting
 * submit and upload states, broadcasting "task.uploaded" and going back, while 12 and 13 report
 * failure and progress on the upload dialog. Two helpers mark a shared chat message as saved or
 * cancelled and broadcast "share.oper". The handler reads gallery, taskPrj, the dialogs and the
 * error buffers, so these must be set before the matching message is posted.
 */
package com.garralin.cloudquery_leader.dailytask;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.projections.Projection;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import o5.i_2;

import q5.a_2;

import u5.f_2;

/**
 * The constructor casts the inherited mContext to MainActivity, so this manager can only be built
 * with a MainActivity context or a ClassCastException is thrown.
 */
public class DailyTaskPrjTbDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister{
	/**
	 * Both share buttons are disabled by the helpers below before the database call, so a second
	 * tap cannot repeat the same save or cancel.
	 */
	private Button bottomSaveShareBtn;
	private Button bottomCancelShareBtn;

    //图斑实体
    private Gallery gallery;

    //任务项目实体
    private TaskPrj taskPrj;
    // 其他 相关变量------------------
    private StringBuffer error = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();

    /**
     * Taken from MainActivity once in the constructor.
     */
    private Projection m_proj;

    private GpsUtils mGpsUtils;
    /**
     * Message 2 dismisses this dialog first, so it must already exist when that message arrives.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Gates message 2: when false, nothing is written to the database and only the success dialog
     * is shown.
     */
    private boolean m_bResult = false;
    private FragmentManager supportFragmentManager;

    /**
     * Built without an explicit Looper, so messages run on the looper of the thread that
     * constructs this manager.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //添加云查询（云查询表和云图斑表）
                case 2:
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        CloudService cloudService = (CloudService) msg.obj;
                        // Set before the write so the new cloud row is stored with state 0.
                        cloudService.state = 0;

                        // A failed write only shows a toast; the gallery is still linked to
                        // cloudService.id and inserted below.
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + error);
                        }
                        if(gallery != null){
                            // Set before the insert so the stored gallery row carries the link to
                            // the cloud query.
                            gallery.setVipCloudId(cloudService.id);
                            boolean boo = true;
                            // TaskXcJgTb rows are split by project bizId: "3" goes to the Rcxc
                            // table, "4" to the Xmjg table, and any other value marks failure
                            // without writing; taskPrj must be non-null here.
                            if(gallery instanceof TaskXcJgTb){
                                if(taskPrj.getBizId().equals("3")){
                                    if (!GalleryDbManager.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb)gallery, error)) {
                                        boo = false;
                                    }
                                }else  if(taskPrj.getBizId().equals("4")){
                                    if (!GalleryDbManager.getInstance(mContext).insertXmjgTbToDb((TaskXcJgTb)gallery, error)) {
                                        boo = false;
                                    }
                                }else{
                                    boo = false;
                                }
                            }else if(gallery instanceof TaskWjbsTb){
                                if (!GalleryDbManager.getInstance(mContext).insertWjbsTbToDb((TaskWjbsTb)gallery, error)) {
                                    boo = false;
                                }
                            }else if(gallery instanceof TaskXfjbTb){
                                if (!GalleryDbManager.getInstance(mContext).insertXfjbTbToDb((TaskXfjbTb)gallery, error)) {
                                    boo = false;
                                }
                            }else if(gallery instanceof TaskDczfTb){
                                if (!GalleryDbManager.getInstance(mContext).insertDczfTbToDb((TaskDczfTb)gallery, true, error)) {
                                    boo = false;
                                }
                            }else if(gallery instanceof TaskLzgdTb){
                                if (!GalleryDbManager.getInstance(mContext).insertLzgdTbToDb((TaskLzgdTb)gallery, true, error)) {
                                    boo = false;
                                }
                            }else if(gallery instanceof TaskJflzFw){
                                if (!GalleryDbManager.getInstance(mContext).insertJflzTbToDb((TaskJflzFw)gallery, true, error)) {
                                    boo = false;
                                }
                            }else {
                                // Fallback for any Gallery that matched none of the subtypes
                                // above.
                                if (!GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery, error)) {
                                    boo = false;
                                }
                            }

                            if (boo) {
                                // Only state 2 is advanced. After a successful database change,
                                // bizid "6" moves the in-memory gallery to state 4 and resets
                                // tjState to 0, and any other bizid moves it to 3, so the object
                                // matches the database before the list is refreshed.
                                if(gallery.getTaskState() == 2){
                                    boolean b = GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), error);
                                    if (b) {
                                        if("6".equals(gallery.getBizid())){
                                            gallery.setTaskState(4);
                                            gallery.setTjState(0);
                                        }else{
                                            gallery.setTaskState(3);
                                        }
                                        refreshListDatas();
                                    }else{
                                        Log.e("haha", "修改图斑调查状态失败: "+error);
                                    }
                                }

                                //lastModifyTime取云查询的请求时间
                                Date date = new Date();
                                // If requestTime cannot be parsed, date keeps the current time. A
                                // parsed request time becomes epoch milliseconds, and that number
                                // is stored as a string.
                                try {
                                    date = Constant.SDF_REQUESTTIME_DB.parse(cloudService.requestTime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                gallery.setLastModifyTime(String.valueOf(date.getTime()));
                                // The boolean result is ignored, so a failed timestamp update is
                                // not reported.
                                GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error);

                            } else {
                                // Shows whatever text the shared error buffer holds at this point.
                                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Shown whenever message 2 arrives, including when m_bResult is false or an
                    // insert failed. It cannot be closed with back or a touch outside; the
                    // callback below dismisses it.
                    final SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(15));
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    // successDialog is final because the accept callback captures it and calls
                    // dismiss on it.
                    i_2.G(3500L, TimeUnit.MILLISECONDS).y(a_2.a()).B(new f_2<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            successDialog.dismiss();
                        }
                    });
                    break;
                //上传成功回调
                case 11:
                    // The project-code refresh is chosen first by gallery bizid "5" or "6", and
                    // otherwise by taskPrj bizId "-7" or "7", so gallery and taskPrj must both be
                    // non-null. Each branch reads the same getXfjbBackEntitiys list. An empty list
                    // skips the update, and a failed update only shows a toast before the flow
                    // continues.
                    if("5".equals(gallery.getBizid())){
                        List<XfjbBackEntitiy> xfjbBackEntitiys = UptmpDbManager.getInstance(mContext).getXfjbBackEntitiys();
                        if(CollectionUtil.isNotEmpty(xfjbBackEntitiys)){
                            if (!GalleryDbManager.getInstance(mContext).updateXfjbPrjCodes(xfjbBackEntitiys, strErr)) {
                                Toast.makeText(mContext, "更新编号失败："+strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else if("6".equals(gallery.getBizid())){
                        List<XfjbBackEntitiy> xfjbBackEntitiys = UptmpDbManager.getInstance(mContext).getXfjbBackEntitiys();
                        if(CollectionUtil.isNotEmpty(xfjbBackEntitiys)){
                            if (!GalleryDbManager.getInstance(mContext).updateDczfPrjCodes(xfjbBackEntitiys, strErr)) {
                                Toast.makeText(mContext, "更新编号失败："+strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else if("-7".equals(taskPrj.getBizId())){
                        List<XfjbBackEntitiy> xfjbBackEntitiys = UptmpDbManager.getInstance(mContext).getXfjbBackEntitiys();
                        if(CollectionUtil.isNotEmpty(xfjbBackEntitiys)){
                            if (!GalleryDbManager.getInstance(mContext).updateLzgdPrjCodes(xfjbBackEntitiys, strErr)) {
                                Toast.makeText(mContext, "更新编号失败："+strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else if("7".equals(taskPrj.getBizId())){
                        List<XfjbBackEntitiy> xfjbBackEntitiys = UptmpDbManager.getInstance(mContext).getXfjbBackEntitiys();
                        if(CollectionUtil.isNotEmpty(xfjbBackEntitiys)){
                            if (!GalleryDbManager.getInstance(mContext).updateJflzPrjCodes(xfjbBackEntitiys, strErr)) {
                                Toast.makeText(mContext, "更新编号失败："+strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // The submit state is set to 2 through a table-specific call. The Lzgd and
                    // Jflz branches key on taskPrj's id, while the others key on the gallery's id.
                    // Any failure dismisses the upload dialog and returns before the uploaded flag
                    // is set.
                    if("6".equals(gallery.getBizid())){
                        if (!GalleryDbManager.getInstance(mContext).updateDczfTjState(2, gallery.getId(), strErr)) {
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "上传失败"+strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else if("-7".equals(taskPrj.getBizId())){
                        if (!GalleryDbManager.getInstance(mContext).updateLzgdTjState(2, taskPrj.getId(), strErr)) {
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "上传失败"+strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else if("7".equals(taskPrj.getBizId())){
                        if (!GalleryDbManager.getInstance(mContext).updateJflzTjState(2, taskPrj.getId(), strErr)) {
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "上传失败"+strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else{
                        //修改调查状态
                        if (!GalleryDbManager.getInstance(mContext).updateTaskTbState(2, gallery.getId(),gallery.getBizid(), strErr)) {
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "上传失败"+strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    //修改上传状态
                    if (GalleryDbManager.getInstance(mContext).updateTaskTbUploaded(true, gallery.getId(), gallery.getBizid(), strErr)) {
                        GalleryDbManager.getInstance(mContext).updateGalleryMediaApply(gallery.getId(), true, strErr);
                        //修改无人机的上传状态
                        GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneState(
                                gallery.getBizid(), gallery.getId(), 2, strErr);
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();

                        // The broadcast carries the bizid so that receivers can tell which kind of
                        // task finished. viewBack runs only after the broadcast is sent.
                        Intent intent = new Intent("task.uploaded");
                        intent.putExtra("bizid", gallery.getBizid());
                        mContext.sendBroadcast(intent);

                        viewBack();
                    } else {
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "上传失败"+strErr.toString(), Toast.LENGTH_SHORT).show();
                    }

                    break;
                //上传失败回调
                case 12:
                    // msg.obj must be a String here, or the cast throws.
                    String str = (String) msg.obj;
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "上传失败：" + str, Toast.LENGTH_SHORT).show();
                    break;
                //上传中更新进度
                case 13:
                    // arg1 and arg2 are passed through unchanged to the upload dialog.
                    uploadDialog.updateProgress(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The upload path collects its errors here, separate from the error buffer used by the
     * cloud-query and share paths.
     */
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    /**
     * Null until assigned. Messages 11 to 13 call it without a check, so it must be set before an
     * upload posts them.
     */
    private UploadDialog uploadDialog = null;

    /**
     * Disables the save button, then marks the chat message message_id as saved (value 1) together
     * with sjxm. Only when that database update succeeds is "share.oper" broadcast with msgId and
     * shareoper 1; otherwise a toast shows the error buffer.
     */
    private void afterSaveGallery(String message_id, String sjxm){
        bottomSaveShareBtn.setEnabled(false);

        if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, sjxm, message_id, error)){
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", message_id);
            intent.putExtra("shareoper", 1);
            mContext.sendBroadcast(intent);
        }else{
            ToastUtil.showMsg(mContext, "消息保存失败：" + error);
        }
    }

    /**
     * Mirror of the save helper: it marks the message with value 2 and a null sjxm, and broadcasts
     * shareoper 2 only when the update succeeds.
     */
    private void afterCancelShareGallery(String message_id){
        bottomCancelShareBtn.setEnabled(false);

        if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, message_id, error)){
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", message_id);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        }else{
            ToastUtil.showMsg(mContext, "消息取消失败：" + error);
        }
    }

    /**
     * Calls the super constructor first, because the MainActivity lookups below read the mContext
     * it sets.
     */
    public DailyTaskPrjTbDetailMgr(Context context, ViewGroup root, UIManager uiManager) {
        super(context, root, uiManager);
        supportFragmentManager = ((MainActivity)mContext).getSupportFragmentManager();
        m_proj = ((MainActivity) mContext).getProjection();
        mGpsUtils = GpsUtils.getInstance(mContext);
    }

}
