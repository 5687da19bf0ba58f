/*
 * Handles the results of uploading one configured task record on a detail screen. A main-thread
 * Handler receives numeric result codes and turns them into toasts, local database updates and
 * broadcasts. On a successful upload (code 111) it sets the record's status field, copies
 * server-returned codes into named fields, and saves the record and its media by the record's
 * f_id. It then either closes the screen or, when isSubmitApprove is set, starts submission on a
 * worker thread; codes 8 and 9 report that outcome. Two helpers mark a shared chat message as
 * saved or cancelled and broadcast "share.oper".
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.projections.Projection;
import java.util.List;

/**
 * Screen manager that reacts to upload and submission result codes and to save or cancel share
 * actions.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements
        View.OnClickListener,  BaseFragment.OnKeyBoardLister {

    /**
     * Projection taken from the hosting MainActivity at construction.
     */
    private Projection m_proj;

    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;

    /**
     * Shown during upload; codes 221, 220 and 112, and the end of code 111, dismiss it, while 113
     * only moves its progress.
     */
    private UploadDialog uploadDialog;

    //判断是否提报
    private boolean isSubmitApprove;
    //进度框
    ProgressDialog mProgress;

    /**
     * Out-buffer handed to the ChatDbManager calls; its text is appended to their failure toasts.
     */
    StringBuffer error = new StringBuffer();

    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    /**
     * Appended to the upload-failure toasts that code 111 can show.
     */
    private StringBuffer strErr = new StringBuffer();
    //详情
    ConfigTaskTuban configTaskTuban;

    //数据库
    ConfigTaskDataManager dataManager;
    //任务信息
    ConfigTaskInfo taskInfo;

    /**
     * A Handler built without a Looper binds to the creating thread, so every case below runs
     * there and may touch views directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 221 reports that the data was already submitted, broadcasts the task's
                // bizid, then breaks so the screen closes.
                case 221: {
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "数据已经提报！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent("task.uploaded");
                    intent.putExtra("bizid", taskInfo.f_bizid);
                    mContext.sendBroadcast(intent);
                }
                break;
                case 220: {
                    // String.valueOf turns a null obj into "null" instead of throwing.
                    String msgStr = String.valueOf(msg.obj);
                    uploadDialog.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "预处理数据失败：" + msgStr);
                }
                return;
                case 113:
                    // arg1 and arg2 go straight to the dialog; the screen stays open.
                    uploadDialog.updateProgress(msg.arg1, msg.arg2);
                    return;
                case 112:
                    String str = (String) msg.obj;
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "上传失败：" + str, Toast.LENGTH_SHORT).show();
                    return;
                case 111:
                    List<TaskField> taskFields = configTaskTuban.getTaskFields();
                    String id = null;
                    int findfieldCount = 0;
                    // Stops as soon as both f_status and f_id are seen. The status change to 4
                    // lives only in memory until updateData below persists it.
                    for (TaskField field : taskFields) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(4);
                            findfieldCount++;
                        } else if (field.f_fieldname.equals("f_id")) {
                            // Assumes the f_id value is stored as a String.
                            id = (String) field.getValue();
                            findfieldCount++;
                        }
                        if (findfieldCount == 2) {
                            break;
                        }
                    }

                    // Without an id no row or server entity can be matched, so the upload is
                    // reported as failed and the screen stays open.
                    if (id == null) {
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Only for remark "gzlq": the returned entity whose id equals the record id
                    // fills f_djid, f_zddm and f_fff from code, code2 and code3. An empty code
                    // leaves its field unchanged, and the scan ends after all three fields are
                    // seen.
                    if ("gzlq".equals(taskInfo.f_remark)) {
                        List<XfjbBackEntitiy> xfjbBackEntitiys = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).getXfjbBackEntitiys();
                        if (CollectionUtil.isNotEmpty(xfjbBackEntitiys)) {
                            for (XfjbBackEntitiy xfjbBackEntitiy : xfjbBackEntitiys) {
                                if (id.equals(xfjbBackEntitiy.getId())) {
                                    int count = 0;
                                    for (TaskField field : taskFields) {
                                        if ("f_djid".equals(field.f_fieldname)) {
                                            if (!TextUtils.isEmpty(xfjbBackEntitiy
                                                    .getCode())) {
                                                field.setValue(xfjbBackEntitiy
                                                        .getCode());
                                            }
                                            count++;

                                        } else if ("f_zddm".equals(field.f_fieldname)) {
                                            if (!TextUtils.isEmpty(xfjbBackEntitiy
                                                    .getCode2())) {
                                                field.setValue(xfjbBackEntitiy
                                                        .getCode2());
                                            }
                                            count++;
                                        } else if ("f_fff".equals(field.f_fieldname)) {
                                            if (!TextUtils.isEmpty(xfjbBackEntitiy
                                                    .getCode3())) {
                                                field.setValue(xfjbBackEntitiy
                                                        .getCode3());
                                            }
                                            count++;
                                        }
                                        if (count == 3) {
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // Runs for every task. The same entity's three codes go into f_tbbh, f_xzb and
                    // f_yzb, so a "gzlq" record gets each code in two fields.
                    List<XfjbBackEntitiy> xfjbBackEntitiys = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).getXfjbBackEntitiys();
                    if (CollectionUtil.isNotEmpty(xfjbBackEntitiys)) {
                        for (XfjbBackEntitiy xfjbBackEntitiy : xfjbBackEntitiys) {
                            if (id.equals(xfjbBackEntitiy.getId())) {
                                int count = 0;
                                for (TaskField field : taskFields) {
                                    if ("f_tbbh".equals(field.f_fieldname)) {
                                        if (!TextUtils.isEmpty(xfjbBackEntitiy
                                                .getCode())) {
                                            field.setValue(xfjbBackEntitiy
                                                    .getCode());
                                        }
                                        count++;

                                    } else if ("f_xzb".equals(field.f_fieldname)) {
                                        if (!TextUtils.isEmpty(xfjbBackEntitiy
                                                .getCode2())) {
                                            field.setValue(xfjbBackEntitiy
                                                    .getCode2());
                                        }
                                        count++;
                                    } else if ("f_yzb".equals(field.f_fieldname)) {
                                        if (!TextUtils.isEmpty(xfjbBackEntitiy
                                                .getCode3())) {
                                            field.setValue(xfjbBackEntitiy
                                                    .getCode3());
                                        }
                                        count++;
                                    }
                                    if (count == 3) {
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    //更新主要信息
                    boolean xfjb = dataManager.updateData(configTaskTuban, "f_id =? ", new String[]{id});
                    // Only when the row keyed by f_id saves are media updated and the broadcast
                    // sent; otherwise the failure toast includes strErr.
                    if (xfjb) {
                        // Marks media of types 1, 2 and 3 in the gallery with this id. A failure
                        // here only warns; the upload still counts as a success.
                        boolean isStatus = dataManager.updateMediaStatus(true, " f_galleryid = ? and ( f_type = ? or f_type =? or f_type =? )", new String[]{id, String.valueOf(1), String.valueOf(2), String.valueOf(3)});
                        if (!isStatus) {
                            ToastUtil.showMsg(mContext, "更新媒体信息错误!");
                        }
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("task.uploaded");
                        intent.putExtra("bizid", taskInfo.f_bizid);
                        mContext.sendBroadcast(intent);
                        Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();
                        // When submission is requested, return skips viewBack, so the screen stays
                        // open behind the progress dialog.
                        if (isSubmitApprove) {
                            if (mProgress == null) {
                                // The dialog is created once and reused on later submissions;
                                // setCanceledOnTouchOutside(false) stops an outside tap from
                                // closing it.
                                mProgress = new ProgressDialog(mContext);
                                Common.SetProgressDialog(mProgress, 0);
                                mProgress.setCanceledOnTouchOutside(false);
                            }
                            mProgress.setMessage("正在提报");
                            mProgress.show();

                            // submitApprove runs off the main thread; codes 8 and 9 close the
                            // dialog this case opened.
                            ThreadUtil.runOnSubThreadC(
                                    new Runnable() {
                                @Override
                                public void run() {
                                    submitApprove();
                                }
                            });
                            return;
                        }
                    } else {
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                // Submission failure only dismisses the dialog and tells the user to submit later;
                // the screen stays open.
                case 9:
                    //提报失败
                    if (mProgress != null && mProgress.isShowing())
                        mProgress.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "提报失败，请稍候在提交界面提报");
                    return;
                // Submission success refreshes the list, then breaks to viewBack.
                case 8: {
                    if (mProgress != null && mProgress.isShowing())
                        mProgress.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "提报成功");
                    refreshListDatas();
                }
                break;
                default:
                    return;
            }

            // Reached only through a break: codes 221, 8, and 111 when no submission was
            // requested.
            viewBack();
        }
    };

    /**
     * Field initializers run after the super constructor, so this needs BaseUIMgr to have set
     * mContext to a MainActivity; any other context throws ClassCastException.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext)
            .getSupportFragmentManager();

    public ConfigTaskTubanNewDetailMgr(Context context, ViewGroup viewGroup,
                                       UIManager uiManager) {
        super(context, viewGroup, uiManager);

        this.m_proj = ((MainActivity) context).getProjection();
    }

    //保存分享消息
    private void afterSaveGallery(String id, String create) {
        // The button is disabled before the database call, so it stays disabled even if the update
        // fails.
        bottomSaveShareBtn.setEnabled(false);
        // Flag 1 records the message as saved, with the given creator; on success, listeners get
        // the message id and operation 1.
        boolean ret = ChatDbManager.getInstance(mContext)
                .updateMessageIsSaveShareByID(1, create, id, error);
        if (ret) {
            Intent broadcastIntent = new Intent("share.oper");
            broadcastIntent.putExtra("msgId", id);
            broadcastIntent.putExtra("shareoper", 1);
            mContext.sendBroadcast(broadcastIntent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + error);
        }
    }

    private void afterCancelShareGallery(String id) {
        // As with saving, the button stays disabled whether or not the update succeeds.
        bottomCancelShareBtn.setEnabled(false);
        // Flag 2 with a null creator marks the message's share as cancelled; on success, listeners
        // get operation 2.
        boolean ret = ChatDbManager.getInstance(mContext)
                .updateMessageIsSaveShareByID(2, null, id, error);
        if (ret) {
            Intent broadcastIntent = new Intent("share.oper");
            broadcastIntent.putExtra("msgId", id);
            broadcastIntent.putExtra("shareoper", 2);
            mContext.sendBroadcast(broadcastIntent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + error);
        }
    }

}
