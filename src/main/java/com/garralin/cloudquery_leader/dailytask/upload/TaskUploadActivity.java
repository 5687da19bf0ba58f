/*
 * Lists one business's pending and submitted task records, lets the user select pending ones and
 * submits them to the cloud. onCreate resolves the business from the "bizId" extra.
 * initWeiTaskData and initYiTaskData fill the list fields from GalleryDbManager, and setData binds
 * them to the expandable list or the plain list. An upload runs uploadToCould (lost-photo check),
 * then a confirm dialog, then upload and uploadData on a background thread, then
 * UptmpDbManager.uploadGallery; the handler finishes the job on the UI thread. For business "6", a
 * separate sync path fetches server messages, downloads task databases and imports them. mTaskBiz
 * and the shared strErr buffer are used by nearly every method.
 */
package com.garralin.cloudquery_leader.dailytask.upload;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.dailytask.upload.adapter.TaskJflzUploadAdapter;
import com.garralin.cloudquery_leader.dailytask.upload.adapter.TaskJflzUploadWeiExAdapter;
import com.garralin.cloudquery_leader.dailytask.upload.adapter.TaskOtherUploadAdapter;
import com.garralin.cloudquery_leader.dailytask.upload.adapter.TaskOtherUploadWeiExAdapter;
import com.garralin.cloudquery_leader.dailytask.upload.adapter.TaskYbrwPrjTbUploadExAdapter;
import com.garralin.cloudquery_leader.dailytask.upload.adapter.TaskYbrwPrjTbUploadWeiExAdapter;
import com.garralin.cloudquery_leader.dailytask.upload.bean.GroupPrj;
import com.garralin.cloudquery_leader.dailytask.upload.bean.GroupPrjTb;
import com.garralin.cloudquery_leader.gallery.PlatformActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.gallery.upload.UploadWeiExAdapter;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.view.ImgLoseTipDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;
import app.recycler.CommonAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import io.reactivex.functions.Consumer;

/**
 * Implements View.OnClickListener so that the sort, filter, reset, ok and filter-frame views share
 * the single switch in onClick; every other control gets its own anonymous listener in initClick.
 */
public class TaskUploadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the current tab in mUploadType and is passed unchanged to the GalleryDbManager list
     * queries as their state argument, so its value must keep matching what those queries expect.
     */
    public static int WEI_UPLOAD = 1;//未提交

    public static int YI_UPLOAD = 2;//已提交
    /**
     * Chooses which tab setData, sortData and filterAndSortData work on; only the two tab buttons
     * change it, and each change is followed by refreshUploadTypeView and setData.
     */
    private int mUploadType = WEI_UPLOAD;
    private LinearLayout upload_selectall;
    // 未上传按键
    private TextView tv_wei_upload;
    // 已上传按键
    private TextView tv_yi_upload;

    private ListView data_yi_upload_lv;
    private ListView data_wei_upload_lv;

    private View ybrw_group;
    private View ybrw_biz_divider;
    private TextView tv_ybrw_bizname;

    //二级列表
    private ExpandableListView expandWeiUploadExlist;

    private ImageView upload_select_gray_iv, upload_select_blue_iv;
    private TextView uploadNumTv;
    private TextView uploadTv;
    private View tab_dczf_msg;
    private TextView tipView;
    private TextView emptyTipView;
    private LinearLayout filterTitleLl;
    private View uploadMyView;//工作组云
    private View uploadOrganView;//单位云

    private TaskOtherUploadAdapter wei_uploadAdapter;
    private TaskOtherUploadAdapter yi_otherUploadAdapter;
    private TaskJflzUploadAdapter jflzYiUploadAdapter;
    private TaskYbrwPrjTbUploadExAdapter taskYbrwPrjTbUploadYiExAdapter;
    private UploadWeiExAdapter uploadWeiExAdapter;

    //未提交列表适配器
    private TaskOtherUploadWeiExAdapter taskOtherUploadWeiExAdapter;
    private TaskJflzUploadWeiExAdapter jflzUploadWeiExAdapter;
    private TaskYbrwPrjTbUploadWeiExAdapter taskYbrwPrjTbUploadWeiExAdapter;

    private LinearLayout rl_upload_btn;
    private LinearLayout activity_data_upload_none;
    private TextView tv_data_upload_none_name;
    private View divider_dczf_msg;
    private View frame_dczf_msg;// 任务消息提醒
    private TextView tv_dczf_msg_top;
    private ImageView iv_dczf_msg;
    private View view_dczf_msg_bottom;
    private ImageView iv_tab_dczf_msg;

    private View frame_tj;
    private TextView tv_ybrw_cloud_open;

    private ImageView titleIvPlatform;
    private ImageView iv_title_task_syn;
    private TextView tv_title_task_syn;
    private View titleTaskSyn;
    private ImageView iv_ybrw_sel;
    /**
     * Select-all flag for the pending list of business "1". The header checkbox toggles it, and
     * every child click recomputes it as "every child of every group is selected".
     */
    private boolean isYbrwWtjSelAll = false;

    //筛选

    private TextView timeTv, ytjTv, wtjTv, sddyTv, jcjdTv, nfspTv, phjgTv, gdbhTv,
            zzxmgzTv, tdwfxcTv, kswfxcTv, dzzhyhxcTv, clbzxcTv, qtTv, ok, reset;

    private TextView comformTv;
    private RelativeLayout uploadWarringRl;
    private TextView uploadInfoContent;

    private View sortTimeView, filterView;

    private ImageView sortImgTime, filterKplxIv;
    private LinearLayout snapKplxP;
    private View filterKplxTop;


    /**
     * Holds the current sort field, direction and type filters. Each tab switch replaces it with a
     * fresh instance, so sorting and filtering never carry over between tabs.
     */
    private FilterBean filterBean = new FilterBean();

    private PopupWindow popupWindow;


    private FrameLayout filterFrame;
    private LinearLayout filterParentLl;

    private ImgLoseTipDialog loseTipDialog;

    /**
     * Filter chips, in the order initView adds them. A chip's trimmed text is its filter value,
     * matched both when the panel reopens and by filterData against Gallery.getType.
     */
    private List<View> filterViews = new ArrayList<>();
    /**
     * For businesses other than "1", setWeiData rebuilds this as one group that wraps the pending
     * list itself. getOtherUploadGalleryList, getJflzUploadGalleryList, getOtherUploadPrjList and
     * refreshChooseNum read the selection flags through it.
     */
    private List<GroupPrj> groupPrjs = new ArrayList<>();
    /**
     * Pending groups for business "1". Each group pairs a project with its pending galleries, and
     * a project with no pending gallery gets no group.
     */
    private List<GroupPrjTb> wtjGroupPrjTbs = new ArrayList<>();
    private List<GroupPrjTb> ytjGroupPrjTbs = new ArrayList<>();
    private CommonAdapter popAdapter;
    /**
     * Pending projects for businesses other than "1" and "7", newest first. initWeiOtherTaskData
     * clears and refills it in place, so the group in groupPrjs keeps pointing at the same list
     * object.
     */
    private List<TaskPrj> allWtjPrjList = new ArrayList<>();
    private List<TaskPrj> allYtjPrjList = new ArrayList<>();
    /**
     * Pending items for business "7". The group built in setWeiData holds this same list, so
     * removals made by uploadData show up in the adapter without rebuilding.
     */
    private List<Gallery> allWtjJflzList = new ArrayList<>();
    private List<Gallery> allYtjJflzList = new ArrayList<>();

    private List<Gallery> allWtjGalleryList = new ArrayList<>();
    private List<Gallery> allYtjGalleryList = new ArrayList<>();
    private List<Gallery> filtYtjGalleryList = new ArrayList<>();
    private List<Gallery> filtWtjGalleryList = new ArrayList<>();
    private ProgressDialog mProgressDialog;
    /**
     * HTML notice that checkWarn renders with Html.fromHtml the first time the screen is opened
     * for businesses that show it.
     */
    private String upload_warring = " <font color=\"#333333\">【成果提交】默认提交到您的</font><font color=\"#4287FF\">"
            + "单位云盘" + "</font><font color=\"#333333\">，如果是通过工作组下发的任务则会提交到对应的</font><font color=\"#4287FF\">工作组云盘</font><font color=\"#333333\">，您可随时登录web端查看。</font>";
    /**
     * Progress dialog for the task-message sync. It is created once and reused, and either
     * syncDialogProgress or the zero-message branch of handleTaskData dismisses it.
     */
    private UploadDialog dialog;//解析dialog
    /**
     * Created anew for every upload in uploadData. Every handler branch except progress dismisses
     * it, so a later message for an earlier dialog only touches the newest one.
     */
    private UploadDialog uploadDialog; //上传dialog
    /**
     * The worker thread in SyncTask fills this with getBizTaskMessages. It is read only inside the
     * UI runnable posted after that call returns.
     */
    private List<PubDef.GwMessage> messageList = new ArrayList<>();
    /**
     * Written by the SyncTask worker and read by the UI runnable that the worker posts afterwards,
     * so the read always comes after the write.
     */
    private boolean bResult;
    /**
     * Starts far above any real count so that syncDialogProgress cannot see progress ==
     * needImportNum before handleTaskData has stored the real number of assign messages.
     */
    private int needImportNum = 99999999;
    /**
     * Incremented exactly once per assign message in handleTaskData, whether its download or
     * import fails or succeeds, so the last message always brings it up to needImportNum.
     */
    private int importedNum = 0;
    /**
     * importDczfTask fills this with the records it imports. handleTaskData then runs a cloud sync
     * for each record's request id.
     */
    private List<Gallery> galleryList = new ArrayList<>();
    /**
     * True only when the account has a non-null, non-empty institution. It stays false when
     * getMyAccount() returns null. initView uses it to enable the unit-cloud button.
     */
    private boolean isHaveOrgan;//是否有单位云

    /**
     * One error buffer shared by every DB and network call in this class, including those on
     * worker threads. Callers read it with toString() after a call reports failure and show it in
     * a toast or log.
     */
    private StringBuffer strErr = new StringBuffer();
    private DczfMsgBroadcastReceiver mDczfMsgBroadcastReceiver;
    /**
     * Newest server message time fetched by refreshDczfMsgView, 0 until then. initLocalDczfMsgData
     * prefers it to the newest message in the local database when it is positive.
     */
    private long lastServerDczfMsgTime;
    private boolean hasDczfMsg = false;//是否有新消息
    /**
     * Loaded in onCreate from the "bizId" extra. Most methods call mTaskBiz.getId() without a null
     * check, so the screen must be started with the id of an existing business.
     */
    private TaskBiz mTaskBiz;
    /**
     * Lets refreshDczfMsgView switch to the message tab only on its first run, and only if that
     * run finds new messages.
     */
    private boolean isFirstIn = true;
    /**
     * Filled by checkTubanImgs and checkUpGroupImgs: projects whose unapplied media are all lost,
     * and projects where only some are lost.
     */
    private List<TaskPrj> noImgsTuban = new ArrayList<>();
    private List<TaskPrj> havePartImgsTuban = new ArrayList<>();
    /**
     * Filled by checkGallerys: records whose unapplied media are all lost (noImgsGallery) and
     * records where only some are lost (partImgsGallery). uploadToCould picks its dialog branch
     * from these two lists.
     */
    private List<Gallery> noImgsGallery = new ArrayList<>();

    /**
     * Handler message codes sent by uploadData after the pre-upload step. They sit apart from the
     * codes 11, 12 and 13 that handleMessage also handles.
     */
    public static final int Preupload_Fail = 20;
    public static final int Preupload_Finish = 21;
    private List<Gallery> partImgsGallery = new ArrayList<>();
    private int requestCode;
    /**
     * Created on the UI thread with the default constructor, so handleMessage runs on the main
     * looper even though uploadData and the upload it starts send from a background thread.
     * runOnUiThreadAndWait also posts to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 12 carries an error string in obj. The dialog is closed and nothing is marked
            // uploaded.
            if (12 == msg.what) {
                String errMsg = (String) msg.obj;
                uploadDialog.dismiss();
                Toast.makeText(getApplicationContext(), "上传失败：" + errMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            // Code 11 ends a successful upload. First the server-assigned codes are written back,
            // then each selected record is marked, then the lists are reloaded. The selection is
            // read before the reload because initWeiTaskData rebuilds the lists from the database
            // and drops every selection flag.
            if (11 == msg.what) {
                // For "5", "6", "-7" and "7", the entities stored by the upload are applied to the
                // matching record type. A failure here only shows a toast and does not stop the
                // marking below.
                if ("5".equals(mTaskBiz.getId())) {
                    List<XfjbBackEntitiy> backEntities = UptmpDbManager.getInstance(mContext).getXfjbBackEntitiys();//获取后台列表
                    if (CollectionUtil.isNotEmpty(backEntities)) { //若后台列表不为空 ，更新
                        if (!GalleryDbManager.getInstance(mContext).updateXfjbPrjCodes(backEntities, strErr)) {
                            Toast.makeText(getApplicationContext(), "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if ("6".equals(mTaskBiz.getId())) {
                    List<XfjbBackEntitiy> backEntities = UptmpDbManager.getInstance(mContext).getXfjbBackEntitiys();
                    if (CollectionUtil.isNotEmpty(backEntities)) {
                        if (!GalleryDbManager.getInstance(mContext).updateDczfPrjCodes(backEntities, strErr)) {
                            Toast.makeText(getApplicationContext(), "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if ("-7".equals(mTaskBiz.getId())) {
                    List<XfjbBackEntitiy> backEntities = UptmpDbManager.getInstance(mContext).getXfjbBackEntitiys();
                    if (CollectionUtil.isNotEmpty(backEntities)) {
                        if (!GalleryDbManager.getInstance(mContext).updateLzgdPrjCodes(backEntities, strErr)) {
                            Toast.makeText(getApplicationContext(), "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if ("7".equals(mTaskBiz.getId())) {
                    List<XfjbBackEntitiy> backEntities = UptmpDbManager.getInstance(mContext).getXfjbBackEntitiys();
                    if (CollectionUtil.isNotEmpty(backEntities)) {
                        if (!GalleryDbManager.getInstance(mContext).updateJflzPrjCodes(backEntities, strErr)) {
                            Toast.makeText(getApplicationContext(), "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
                // Recomputed from the current selection. For businesses other than "1" and "7",
                // this queries the database again for every selected project.
                List<Gallery> galleryList = getUploadGalleryList();
                for (int i = 0; i < galleryList.size(); i++) {
                    // The state update is chosen by business. The first failure dismisses the
                    // dialog and returns, so records earlier in the list stay updated and later
                    // ones stay untouched.
                    if ("6".equals(mTaskBiz.getId())) {
                        if (!GalleryDbManager.getInstance(TaskUploadActivity.this).updateDczfTjState(2, galleryList.get(i).getId(), strErr)) {
                            uploadDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if ("-7".equals(mTaskBiz.getId())) {
                        if (!GalleryDbManager.getInstance(TaskUploadActivity.this).updateLzgdTjStateByTbId(2, galleryList.get(i).getId(), strErr)) {
                            uploadDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if ("7".equals(mTaskBiz.getId())) {
                        // Business "7" clears the shape-change flag before setting the submit
                        // state and resets the record afterwards. The results of those two calls
                        // are ignored, and only the state update can abort.
                        GalleryDbManager.getInstance(TaskUploadActivity.this).updateJflzFwChangeShape(0, galleryList.get(i).getId(), strErr);

                        if (!GalleryDbManager.getInstance(TaskUploadActivity.this).updateJflzTjStateByTbId(2, galleryList.get(i).getId(), strErr)) {
                            uploadDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        GalleryDbManager.getInstance(TaskUploadActivity.this).updateJflzReset(0, galleryList.get(i).getId(), strErr);
                    } else {
                        // Every business without its own branch, including "1" through "5", goes
                        // through the generic update, which also takes the business id.
                        if (!GalleryDbManager.getInstance(TaskUploadActivity.this).updateTaskTbState(2, galleryList.get(i).getId(), mTaskBiz.getId(), strErr)) {
                            uploadDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Runs for every business after its state update. A failure aborts the loop
                    // like the state update does.
                    if (!GalleryDbManager.getInstance(mContext).updateTaskTbUploaded(true, galleryList.get(i).getId(),
                            mTaskBiz.getId(), strErr)) {
                        uploadDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Marks the record's media as applied and sets its drone state. Both results
                    // are ignored, so a failure here does not stop the loop.
                    GalleryDbManager.getInstance(mContext).updateGalleryMediaApply(galleryList.get(i).getId(), true, strErr);
                    GalleryDbManager.getInstance(mContext.getApplicationContext())
                            .updateDroneState(mTaskBiz.getId(), galleryList.get(i).getId(),
                                    2, strErr);
                }

                // For business "7", each distinct parent project of the uploaded items gets its
                // shape-change flag cleared. Its media are marked applied only when no uploaded
                // item has the same id, which avoids repeating what the loop above already did.
                if ("7".equals(mTaskBiz.getId())) {
                    List<TaskPrj> otherUploadPrjList = getOtherUploadPrjList();
                    for (TaskPrj taskPrj : otherUploadPrjList) {
                        GalleryDbManager.getInstance(TaskUploadActivity.this).updateJflzPrjChangeShape(0, taskPrj.getId(), strErr);
                        // Each pass rebuilds the same selection list, and the loop stops at the
                        // first id match.
                        List<Gallery> usedGalleryList = getUploadGalleryList();
                        boolean hastask = false;
                        for (Gallery gallery : usedGalleryList) {
                            if (gallery.getId().equals(taskPrj.getId())) {
                                hastask = true;
                                break;
                            }
                        }
                        if (!hastask) {
                            GalleryDbManager.getInstance(mContext).updateGalleryMediaApply(taskPrj.getId(), true, strErr);

                        }
                    }

                }
                // Reloads both tabs, rebinds the visible one and recounts before closing the
                // dialog. isUpload makes backHandle broadcast "task.change" when the screen is
                // left.
                initWeiTaskData();
                initYiTaskData();
                setData(mUploadType);
                refreshChooseNum();
                uploadDialog.dismiss();
                Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
                isUpload = true;
                Intent intent = new Intent("task.uploaded");
                intent.putExtra("bizid", mTaskBiz.getId());
                mContext.sendBroadcast(intent);
            } else if (13 == msg.what) {
                // Code 13 reports progress: arg1 is passed as the current step and arg2 as the
                // total, in the same order syncDialogProgress uses.
                uploadDialog.updateProgress(msg.arg1, msg.arg2);

            } else if (Preupload_Fail == msg.what) {
                // obj holds the strErr text captured when the pre-upload call failed.
                String error = String.valueOf(msg.obj);
                uploadDialog.dismiss();
                ToastUtil.showMsgInCenterLong(getApplicationContext(), error);
            } else if (Preupload_Finish == msg.what) {
                initWeiTaskData();
                initYiTaskData();
                setData(mUploadType);
                refreshChooseNum();
                uploadDialog.dismiss();
                ToastUtil.showMsgInCenterLong(getApplicationContext(), "勾选数据全部已提报，请重新选择");
                Intent intent = new Intent("task.uploaded");
                intent.putExtra("bizid", mTaskBiz.getId());
                mContext.sendBroadcast(intent);
            }

        }
    };
    private boolean mIsSelAll = true;
    private boolean isUpload = false;

    /**
     * Two sort options. The second one starts selected, and the popup keeps exactly one selected
     * by matching names.
     */
    private List<SortFilterBean> sortBeans = new ArrayList<SortFilterBean>() {
        {
            add(new SortFilterBean("时间从远到近", false));
            add(new SortFilterBean("时间从近到远", true));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: isHaveOrgan must be set before initView enables the unit-cloud button.
        // initClick must run before checkWarn because it binds uploadWarringRl and
        // uploadInfoContent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        setTitle("成果提交");

        // With no account, isHaveOrgan keeps its default false.
        if (app.getMyAccount() != null) {
            if (app.getMyAccount().institution == null || app.getMyAccount().institution.equals("")) {
                isHaveOrgan = false;
            } else {
                isHaveOrgan = true;
            }
        }

        requestCode = getIntent().getIntExtra("request_code", -1);

        // When the extra is missing or empty, mTaskBiz stays null, and the mTaskBiz.getId() calls
        // that follow need it to be non-null.
        String bizId = getIntent().getStringExtra("bizId");
        if (!TextUtils.isEmpty(bizId)) {
            mTaskBiz = GalleryDbManager.getInstance(mContext).getBizByBizId(bizId, strErr);
        }

        initView();
        initClick();
        refreshSelAllView();
        refreshUploadTypeView();
        initWeiTaskData();
        initYiTaskData();
        setData(mUploadType);
        // Only the icon and label are toggled. Their container titleTaskSyn was set to GONE in
        // initView.
        if ("6".equals(bizId)) {
            tv_title_task_syn.setVisibility(View.VISIBLE);
            iv_title_task_syn.setVisibility(View.VISIBLE);
        } else {
            tv_title_task_syn.setVisibility(View.GONE);
            iv_title_task_syn.setVisibility(View.GONE);
        }
        // handleOfflineData comes last so that, if it runs, its closing setData refreshes a list
        // that is already bound.
        checkWarn();
        handleOfflineData();
    }

    private void checkWarn() {
        // Defaults to true, so the notice shows until the confirm button stores false under the
        // same file and key.
        boolean is_first_aciton = (Boolean) SharedPrefrencesUtil.getData(this, "FRISTACTION", "fristUpload", true);
        // These three businesses never show the notice, whatever the stored flag says.
        if ("6".equals(mTaskBiz.getId())
                || "-7".equals(mTaskBiz.getId())
                || "7".equals(mTaskBiz.getId())) {
            is_first_aciton = false;
        }

        if (is_first_aciton) {
            // Consumes every touch so that, while the notice overlay is visible, taps do not reach
            // the views underneath it.
            uploadWarringRl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            uploadWarringRl.setVisibility(View.VISIBLE);
            uploadInfoContent.setText(Html.fromHtml(upload_warring));
        }

    }

    // 初始化未提交的数据
    private void initWeiOtherTaskData() {
        // Both lists are cleared first. On a database failure the method returns after a toast,
        // leaving the lists empty and unsorted.
        allWtjPrjList.clear();
        allWtjJflzList.clear();

        List<TaskPrj> taskPrjList;

        // Each business id picks its own query. An id with no branch leaves both lists empty.
        if ("2".equals(mTaskBiz.getId())) {
            taskPrjList = new ArrayList<>();
            if (!GalleryDbManager.getInstance(mContext).getUploadWjbsPrjsFromDb(WEI_UPLOAD, (List) taskPrjList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(taskPrjList);
        } else if ("3".equals(mTaskBiz.getId())) {
            taskPrjList = new ArrayList<>();
            if (!GalleryDbManager.getInstance(mContext).getUploadRcxcPrjsFromDb(WEI_UPLOAD, (List) taskPrjList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(taskPrjList);
        } else if ("4".equals(mTaskBiz.getId())) {
            taskPrjList = new ArrayList<>();
            if (!GalleryDbManager.getInstance(mContext).getUploadXmjgPrjsFromDb(WEI_UPLOAD, (List) taskPrjList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(taskPrjList);
        } else if ("5".equals(mTaskBiz.getId())) {
            taskPrjList = new ArrayList<>();
            if (!GalleryDbManager.getInstance(mContext).getUploadXfjbPrjsFromDb(WEI_UPLOAD, (List) taskPrjList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(taskPrjList);
        } else if ("6".equals(mTaskBiz.getId())) {
            taskPrjList = new ArrayList<>();
            if (!GalleryDbManager.getInstance(mContext).getUploadDczfPrjsFromDb(WEI_UPLOAD, (List) taskPrjList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(taskPrjList);
        } else if ("-7".equals(mTaskBiz.getId())) {

            taskPrjList = new ArrayList<>();
            if (!GalleryDbManager.getInstance(mContext).getUploadLzgdPrjsFromDb(WEI_UPLOAD, (List) taskPrjList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(taskPrjList);

        } else if ("7".equals(mTaskBiz.getId())) {

            // Business "7" fills allWtjJflzList with Gallery records instead of filling the
            // project list.
            List<Gallery> galleryList2 = new ArrayList<>();
            if (!GalleryDbManager.getInstance(mContext).getUploadJflzFwsFromDb(WEI_UPLOAD, (List) galleryList2, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }

            allWtjJflzList.addAll(galleryList2);
        }
        //按照创建时间降序排列
        Collections.sort(allWtjPrjList, new Comparator<TaskPrj>() {
            // Sorts newest first by comparing create-time strings. This matches chronological
            // order only when every value has the same fixed-width format, such as yyyy-MM-dd
            // HH:mm:ss. A null project becomes "", and because date2.compareTo(date1) puts ""
            // after any non-empty string, such entries sort last.
            @Override
            public int compare(TaskPrj o1, TaskPrj o2) {
                String date1 = o1 != null ? StringUtil.getString(o1.getCreateTime(), "null", "") : "";
                String date2 = o2 != null ? StringUtil.getString(o2.getCreateTime(), "null", "") : "";
                return date2.compareTo(date1);
            }
        });

        Collections.sort(allWtjJflzList, new Comparator<Gallery>() {
            // Same descending string order as above, using getCreatTime on the pending
            // business-"7" records.
            @Override
            public int compare(Gallery o1, Gallery o2) {
                String date1 = o1 != null ? StringUtil.getString(o1.getCreatTime(), "null", "") : "";
                String date2 = o2 != null ? StringUtil.getString(o2.getCreatTime(), "null", "") : "";
                return date2.compareTo(date1);
            }
        });


    }

    /**
     * Business "1" keeps its pending data as project groups; every other business uses flat lists.
     */
    private void initWeiTaskData() {
        if ("1".equals(mTaskBiz.getId())) {
            initWeiYbrwTaskData();
        } else {
            initWeiOtherTaskData();
        }
    }

    private void initWeiYbrwTaskData() {
        // Each project found in the pending state is paired with its pending galleries. A query
        // failure partway returns early, so only the groups built before it remain.
        wtjGroupPrjTbs.clear();
        List<TaskPrj> ybrwList = new ArrayList<>();
        if (!GalleryDbManager.getInstance(mContext).getUploadYbrwPrjListFromDb(WEI_UPLOAD, ybrwList, strErr)) {
            ToastUtil.showMsg(mContext, strErr.toString());
            return;
        }

        for (TaskPrj prj : ybrwList) {
            //填充关联的数据
            List<Gallery> tbList = new ArrayList<>();
            if (!GalleryDbManager.getInstance(mContext).getUploadYbrwGalleryListFromDb(prj.getId(), WEI_UPLOAD, tbList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            // A project with no pending gallery gets no group, so wtjGroupPrjTbs holds only groups
            // that have at least one child.
            if (CollectionUtil.isNotEmpty(tbList)) {
                GroupPrjTb groupPrjTb = new GroupPrjTb();
                groupPrjTb.setPrj(prj);
                groupPrjTb.setGalleryList(tbList);
                wtjGroupPrjTbs.add(groupPrjTb);
            }
        }
    }

    // 初始化已经提交的数据
    private void initYiOtherTaskData() {
        // Mirrors initWeiOtherTaskData for the submitted state. Only the project list is sorted
        // afterwards; allYtjJflzList keeps the order the database returns.
        allYtjPrjList.clear();
        allYtjJflzList.clear();

        List<TaskPrj> taskPrjList;
        if ("2".equals(mTaskBiz.getId())) {
            taskPrjList = new ArrayList<>();
            if (!GalleryDbManager.getInstance(mContext).getUploadWjbsPrjsFromDb(YI_UPLOAD, (List) taskPrjList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(taskPrjList);
        } else if ("3".equals(mTaskBiz.getId())) {
            taskPrjList = new ArrayList<>();
            if (!GalleryDbManager.getInstance(mContext).getUploadRcxcPrjsFromDb(YI_UPLOAD, (List) taskPrjList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(taskPrjList);
        } else if ("4".equals(mTaskBiz.getId())) {
            taskPrjList = new ArrayList<>();
            if (!GalleryDbManager.getInstance(mContext).getUploadXmjgPrjsFromDb(YI_UPLOAD, (List) taskPrjList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(taskPrjList);
        } else if ("5".equals(mTaskBiz.getId())) {
            taskPrjList = new ArrayList<>();
            if (!GalleryDbManager.getInstance(mContext).getUploadXfjbPrjsFromDb(YI_UPLOAD, (List) taskPrjList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(taskPrjList);
        } else if ("6".equals(mTaskBiz.getId())) {
            taskPrjList = new ArrayList<>();
            if (!GalleryDbManager.getInstance(mContext).getUploadDczfPrjsFromDb(YI_UPLOAD, (List) taskPrjList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(taskPrjList);

        } else if ("-7".equals(mTaskBiz.getId())) {

            taskPrjList = new ArrayList<>();
            if (!GalleryDbManager.getInstance(mContext).getUploadLzgdPrjsFromDb(YI_UPLOAD, (List) taskPrjList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(taskPrjList);

        } else if ("7".equals(mTaskBiz.getId())) {

            List<Gallery> galleryList2 = new ArrayList<>();
            if (!GalleryDbManager.getInstance(mContext).getUploadJflzFwsFromDb(YI_UPLOAD, (List) galleryList2, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjJflzList.addAll(galleryList2);
        }
        //按照创建时间降序排列
        Collections.sort(allYtjPrjList, new Comparator<TaskPrj>() {
            @Override
            public int compare(TaskPrj o1, TaskPrj o2) {
                String date1 = o1 != null ? StringUtil.getString(o1.getCreateTime(), "null", "") : "";
                String date2 = o2 != null ? StringUtil.getString(o2.getCreateTime(), "null", "") : "";
                return date2.compareTo(date1);
            }
        });
    }

    /**
     * Business "1" loads groups; every other business loads flat lists.
     */
    private void initYiTaskData() {
        if ("1".equals(mTaskBiz.getId())) {
            initYiYbrwTaskData();
        } else {
            initYiOtherTaskData();
        }
    }

    private void initYiYbrwTaskData() {
        // Builds groups of submitted galleries per project, with the same rules as the pending
        // version.
        ytjGroupPrjTbs.clear();
        List<TaskPrj> ybrwList = new ArrayList<>();
        if (!GalleryDbManager.getInstance(mContext).getUploadYbrwPrjListFromDb(YI_UPLOAD, ybrwList, strErr)) {
            ToastUtil.showMsg(mContext, strErr.toString());
            return;
        }

        for (TaskPrj prj : ybrwList) {
            //填充关联的数据
            List<Gallery> tbList = new ArrayList<>();
            if (!GalleryDbManager.getInstance(mContext).getUploadYbrwGalleryListFromDb(prj.getId(), YI_UPLOAD, tbList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            if (CollectionUtil.isNotEmpty(tbList)) {
                GroupPrjTb groupPrjTb = new GroupPrjTb();
                groupPrjTb.setPrj(prj);
                groupPrjTb.setGalleryList(tbList);
                ytjGroupPrjTbs.add(groupPrjTb);
            }
        }
    }

    /**
     * Returns the records to upload under the current selection: checked galleries for "1",
     * checked items for "7", and for the rest the galleries of every checked project, fetched from
     * the database.
     */
    private List<Gallery> getUploadGalleryList() {
        List<Gallery> tbList = new ArrayList<>();
        if ("1".equals(mTaskBiz.getId())) {
            tbList = getYbrwUploadGalleryList();
        } else if ("7".equals(mTaskBiz.getId())) {
            tbList = getJflzUploadGalleryList();
        } else {
            tbList = getOtherUploadGalleryList();
        }
        return tbList;
    }

    private List<TaskPrj> getOtherUploadPrjList() {
        // For business "7", collects the distinct parent projects of the checked items, looked up
        // with getJflzPrjByPrjid and compared by id. For example, items with project ids A, A, B
        // give [A, B]. For every other business it returns the checked projects from groupPrjs.
        List<TaskPrj> tbPrjList = new ArrayList<>();
        if ("7".equals(mTaskBiz.getId())) {
            List<Gallery> listGall = getUploadGalleryList();
            if (CollectionUtil.isNotEmpty(listGall)) {
                for (Gallery gallery : listGall) {
                    TaskJflzPrj taskJflzPrj = new TaskJflzPrj();
                    if (GalleryDbManager.getInstance(mContext).getJflzPrjByPrjid(gallery.getPrjid(), taskJflzPrj, strErr)) {
                        boolean hastaskPrj = false;
                        for (TaskPrj taskPrj : tbPrjList) {
                            if (taskPrj.getId().equals(taskJflzPrj.getId())) {
                                hastaskPrj = true;
                                break;
                            }
                        }
                        if (!hastaskPrj) {
                            tbPrjList.add(taskJflzPrj);
                        }
                    }
                }
            }
        } else {
            for (GroupPrj groupPrjTb : groupPrjs) {
                List<TaskPrj> prjs = groupPrjTb.getTaskPrjList();
                if (prjs == null) {
                    continue;
                }
                for (TaskPrj prj : prjs) {
                    if (prj.isSelect()) {
                        tbPrjList.add(prj);
                    }
                }
            }
        }
        return tbPrjList;
    }

    private List<Gallery> getYbrwUploadGalleryList() {
        // Reads only the selection flags held in memory; no database call is made.
        List<Gallery> tbList = new ArrayList<>();
        for (GroupPrjTb groupPrjTb : wtjGroupPrjTbs) {
            List<Gallery> galleryList = groupPrjTb.getGalleryList();
            if (galleryList == null) {
                continue;
            }
            for (Gallery gallery : galleryList) {
                if (!gallery.isSelected()) {
                    continue;
                }
                tbList.add(gallery);
            }
        }
        return tbList;
    }


    // 获取选中任务的图斑列表
    private List<Gallery> getOtherUploadGalleryList() {
        // For each checked project, queries the galleries that belong to it. A failed query is
        // logged and that project is skipped, so the upload goes ahead without its records.
        List<Gallery> tbList = new ArrayList<>();

        for (GroupPrj groupPrjTb : groupPrjs) {
            List<TaskPrj> prjs = groupPrjTb.getTaskPrjList();
            if (prjs == null) {
                continue;
            }
            for (TaskPrj prj : prjs) {
                if (!prj.isSelect()) {
                    continue;
                }
                List<Gallery> galleryList = new ArrayList<>();
                if ("2".equals(mTaskBiz.getId())) {
                    galleryList = new ArrayList<>();
                    // Businesses "2" to "5" pass the same two source-type values to their queries;
                    // "6", "-7" and "7" use queries without that argument.
                    List<Integer> sourceTypes = new ArrayList<>();
                    sourceTypes.add(1);
                    sourceTypes.add(3);
                    if (!GalleryDbManager.getInstance(mContext).getWjbsTbsFromDb(prj.getId(), sourceTypes, (List) galleryList, strErr)) {
                        Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                        continue;
                    }
                } else if ("3".equals(mTaskBiz.getId())) {
                    galleryList = new ArrayList<>();
                    List<Integer> sourceTypes = new ArrayList<>();
                    sourceTypes.add(1);
                    sourceTypes.add(3);
                    if (!GalleryDbManager.getInstance(mContext).getRcxcTbsFromDb(prj.getId(), sourceTypes, (List) galleryList, strErr)) {
                        Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                        continue;
                    }
                } else if ("4".equals(mTaskBiz.getId())) {
                    galleryList = new ArrayList<>();
                    List<Integer> sourceTypes = new ArrayList<>();
                    sourceTypes.add(1);
                    sourceTypes.add(3);
                    if (!GalleryDbManager.getInstance(mContext).getXmjgTbsFromDb(prj.getId(), sourceTypes, (List) galleryList, strErr)) {
                        Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                        continue;
                    }
                } else if ("5".equals(mTaskBiz.getId())) {
                    galleryList = new ArrayList<>();
                    List<Integer> sourceTypes = new ArrayList<>();
                    sourceTypes.add(1);
                    sourceTypes.add(3);
                    if (!GalleryDbManager.getInstance(mContext).getXfjbTbsFromDb(prj.getId(), sourceTypes, (List) galleryList, strErr)) {
                        Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                        continue;
                    }
                } else if ("6".equals(mTaskBiz.getId())) {


                    galleryList = new ArrayList<>();
                    if (!GalleryDbManager.getInstance(mContext).getWtjDczfTbsFromDb(prj.getId(), (List) galleryList, strErr)) {
                        Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                        continue;
                    }

                } else if ("-7".equals(mTaskBiz.getId())) {

                    galleryList = new ArrayList<>();
                    if (!GalleryDbManager.getInstance(mContext).getLzgdTbsByPrjIdFromDb(prj.getId(), (List) galleryList, strErr)) {
                        Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                        continue;
                    }

                } else if ("7".equals(mTaskBiz.getId())) {

                    galleryList = new ArrayList<>();
                    if (!GalleryDbManager.getInstance(mContext).getJflzFwsByPrjIdFromDb(prj.getId(), (List) galleryList, strErr)) {
                        Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                        continue;
                    }
                } else {
                    // A business id with no branch adds nothing for its projects.
                    continue;
                }
                tbList.addAll(galleryList);
            }
        }
        return tbList;
    }

    private List<Gallery> getJflzUploadGalleryList() {
        // Collects the checked items straight from the lists held by groupPrjs; no database call
        // is made.
        List<Gallery> tbList = new ArrayList<>();
        for (GroupPrj groupPrjTb : groupPrjs) {
            List<Gallery> prjs = groupPrjTb.getJflzFwList();
            if (prjs == null) {
                continue;
            }
            for (Gallery prj : prjs) {
                if (prj.isSelected()) {
                    tbList.add(prj);
                }
            }
        }
        return tbList;
    }

    private void initView() {
        // The lost-photo dialog is created once, and outside taps and back cannot cancel it, so
        // the user must answer yes or no.
        if (loseTipDialog == null) {
            loseTipDialog = new ImgLoseTipDialog(m_Activity);
            loseTipDialog.setCanceledOnTouchOutside(false);
            loseTipDialog.setCancelable(false);
        }
        titleIvPlatform = (ImageView) findViewById(R.id.title_iv_platform);
        titleIvPlatform.setVisibility(View.GONE);
        titleTaskSyn = findViewById(R.id.title_right); //标题栏同步按钮
        titleTaskSyn.setVisibility(View.GONE);
        iv_title_task_syn = (ImageView) findViewById(R.id.title_iv_task_syn);
        tv_title_task_syn = (TextView) findViewById(R.id.title_tv_task_syn);
        tab_dczf_msg = findViewById(R.id.dczf_msg);//任务消息提醒
        iv_tab_dczf_msg = (ImageView) findViewById(R.id.iv_dczf_msg);
        divider_dczf_msg = findViewById(R.id.dczf_msg_divider);
        tab_dczf_msg.setVisibility(View.GONE);
        divider_dczf_msg.setVisibility(View.GONE);

        frame_dczf_msg = findViewById(R.id.dczf_msf_frame);
        frame_tj = findViewById(R.id.activity_upload_tj);
        frame_dczf_msg.setVisibility(View.GONE);
        frame_tj.setVisibility(View.VISIBLE);
        tv_dczf_msg_top = (TextView) findViewById(R.id.dczf_upload_msg_tv_top);
        iv_dczf_msg = (ImageView) findViewById(R.id.dczf_upload_msg_iv);
        view_dczf_msg_bottom = findViewById(R.id.dczf_upload_msg_tv_bottom);

        tv_wei_upload = (TextView) findViewById(R.id.tv_wei_upload);
        tv_yi_upload = (TextView) findViewById(R.id.tv_yi_upload);
        activity_data_upload_none = (LinearLayout) findViewById(R.id.activity_data_upload_none);
        tv_data_upload_none_name = (TextView) findViewById(R.id.tv_data_upload_name);
        data_yi_upload_lv = (ListView) findViewById(R.id.data_yi_upload_lv);
        data_wei_upload_lv = (ListView) findViewById(R.id.data_wei_upload_lv);

        //二级列表
        expandWeiUploadExlist = (ExpandableListView) findViewById(R.id.expand_wei_upload_exlist);
        ybrw_group = findViewById(R.id.actiivty_upload_ybrw_group);
        ybrw_biz_divider = findViewById(R.id.activity_upload_ybrw_divider);
        tv_ybrw_bizname = (TextView) findViewById(R.id.activity_upload_ybrw_bizname);
        tv_ybrw_cloud_open = (TextView) findViewById(R.id.activity_upload_ybrw_open_close_tv);
        iv_ybrw_sel = (ImageView) findViewById(R.id.activity_upload_ybrw_select_iv);
        tv_ybrw_cloud_open.setVisibility(View.GONE);
        rl_upload_btn = (LinearLayout) findViewById(R.id.rl_upload_btn);
        uploadMyView = findViewById(R.id.activity_data_upload_my);
        uploadOrganView = findViewById(R.id.activity_data_upload_organ);
        tipView = (TextView) findViewById(R.id.activity_upload_tip);
        tipView.setVisibility(View.GONE);
        emptyTipView = (TextView) findViewById(R.id.tv_upload_tip);


        // The unit-cloud button is enabled only when the account has an institution.
        if (!isHaveOrgan) {
            uploadOrganView.setEnabled(false);
        } else {
            uploadOrganView.setEnabled(true);
        }

        //筛选
        upload_selectall = (LinearLayout) findViewById(R.id.upload_select);

        upload_select_gray_iv = (ImageView) findViewById(R.id.upload_gray_iv);

        upload_select_blue_iv = (ImageView) findViewById(R.id.upload_blue_iv);

        uploadNumTv = (TextView) findViewById(R.id.upload_num_tv);

        uploadTv = (TextView) findViewById(R.id.upload_tv);

        filterTitleLl = (LinearLayout) findViewById(R.id.filter_title_ll);

        sortTimeView = findViewById(R.id.activity_upload_time);
        timeTv = (TextView) findViewById(R.id.time_tv);
        sortImgTime = (ImageView) findViewById(R.id.sort_img_time);

        filterView = findViewById(R.id.activity_upload_filter);
        filterFrame = (FrameLayout) findViewById(R.id.filter_frame);
        filterParentLl = (LinearLayout) findViewById(R.id.filter_parent_ll);

        filterKplxTop = findViewById(R.id.activity_upload_filter_kplx_top);
        filterKplxIv = (ImageView) findViewById(R.id.activity_upload_filter_kplx_iv);

        // Assigning inside the add call keeps each field and the filterViews entry pointing at the
        // same view.
        filterViews.add(ytjTv = (TextView) findViewById(R.id.ytj_tv));
        filterViews.add(wtjTv = (TextView) findViewById(R.id.wtj_tv));
        snapKplxP = (LinearLayout) findViewById(R.id.snap_kplx_p);
        filterViews.add(sddyTv = (TextView) findViewById(R.id.sddy_tv));
        filterViews.add(jcjdTv = (TextView) findViewById(R.id.jcjd_tv));
        filterViews.add(nfspTv = (TextView) findViewById(R.id.nfsp_tv));
        filterViews.add(phjgTv = (TextView) findViewById(R.id.phjg_tv));
        filterViews.add(gdbhTv = (TextView) findViewById(R.id.gdbh_tv));
        filterViews.add(zzxmgzTv = (TextView) findViewById(R.id.zzxmgz_tv));
        filterViews.add(tdwfxcTv = (TextView) findViewById(R.id.tdwfxc_tv));
        filterViews.add(kswfxcTv = (TextView) findViewById(R.id.kswfxc_tv));
        filterViews.add(dzzhyhxcTv = (TextView) findViewById(R.id.dzzhyhxc_tv));
        filterViews.add(clbzxcTv = (TextView) findViewById(R.id.clbzxc_tv));
        filterViews.add(qtTv = (TextView) findViewById(R.id.qt_tv));
        reset = (TextView) findViewById(R.id.reset);
        ok = (TextView) findViewById(R.id.ok);
    }

    private void initClick() {

        // The title back button goes through backHandle, the same path as the system back key.
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backHandle();
            }

        });
        //查询平台按钮
        titleIvPlatform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, PlatformActivity.class);
                startActivity(intent);
            }
        });
        titleTaskSyn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncDczf();
            }
        });

        iv_ybrw_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the new flag to every group and every gallery in the pending tab, then
                // counts what got selected. For example, groups of 3 and 4 give 7 when selecting
                // and 0 when clearing.
                isYbrwWtjSelAll = !isYbrwWtjSelAll;
                refreshYbrwWtjSelView(isYbrwWtjSelAll);

                if (mUploadType == WEI_UPLOAD) {
                    int checkNumYbrw = 0;
                    for (GroupPrjTb groupPrjTb : wtjGroupPrjTbs) {
                        groupPrjTb.setPrjSel(isYbrwWtjSelAll);
                        List<Gallery> galleryList = groupPrjTb.getGalleryList();
                        if (galleryList == null) {
                            continue;
                        }
                        for (Gallery gallery : galleryList) {
                            gallery.setSelected(isYbrwWtjSelAll);
                            if (isYbrwWtjSelAll) {
                                checkNumYbrw++;
                            }
                        }
                    }
                    if (taskYbrwPrjTbUploadWeiExAdapter != null) {
                        taskYbrwPrjTbUploadWeiExAdapter.notifyDataSetChanged();
                    }
                    setUploadNum(checkNumYbrw);
                }


            }
        });

        // 全选按钮
        upload_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and writes it to isChoice on each record in the filtered pending
                // list. The adapter is refreshed only if it has been created.
                mIsSelAll = !mIsSelAll;
                refreshSelAllView();

                if (mUploadType == WEI_UPLOAD) {
                    for (int i = 0; i < filtWtjGalleryList.size(); i++) {
                        Gallery gallery = filtWtjGalleryList.get(i);
                        gallery.isChoice = mIsSelAll;
                    }

                    if (wei_uploadAdapter != null) {
                        wei_uploadAdapter.notifyDataSetChanged();
                    }

                }

            }
        });

        // 消息提醒标签
        tab_dczf_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the message frame in place of the list frame and enables both tab buttons,
                // so either one can be tapped to return.
                tab_dczf_msg.setSelected(true);
                frame_dczf_msg.setVisibility(View.VISIBLE);
                frame_tj.setVisibility(View.GONE);
                tv_wei_upload.setEnabled(true);
                tv_yi_upload.setEnabled(true);
                refreshDczfMsgFrameView(hasDczfMsg);
            }
        });

        // 未上传按钮
        tv_wei_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning to the pending tab resets the filter and the sort icon and clears
                // isChoice before rebinding.
                tab_dczf_msg.setSelected(false);
                frame_dczf_msg.setVisibility(View.GONE);
                frame_tj.setVisibility(View.VISIBLE);
                mUploadType = WEI_UPLOAD;
                refreshUploadTypeView();
                filterBean = new FilterBean();
                refreshSortTimeIv();
                for (Gallery gallery : allWtjGalleryList) {
                    gallery.isChoice = false;
                }
                setData(mUploadType);
            }
        });
        //已上传按钮
        tv_yi_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_dczf_msg.setSelected(false);
                frame_dczf_msg.setVisibility(View.GONE);
                frame_tj.setVisibility(View.VISIBLE);
                mUploadType = YI_UPLOAD;
                refreshUploadTypeView();
                filterBean = new FilterBean();
                refreshSortTimeIv();
                for (Gallery gallery : allYtjGalleryList) {
                    gallery.isChoice = false;
                }
                setData(mUploadType);
            }
        });

        //工作组上传
        uploadMyView.setOnClickListener(new View.OnClickListener() {
            // The work-group button sends upload type 1 through a confirm dialog.
            @Override
            public void onClick(View v) {
                uploadToMyWithoutSyn();
            }
        });

        //单位上传
        uploadOrganView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The unit-cloud button sends upload type 2 through a confirm dialog. It can only
                // be clicked when isHaveOrgan enabled it.
                uploadToOrganWithoutSyn();
            }
        });

        //成果提交对应的筛选部分
        sortTimeView.setOnClickListener(this);
        filterView.setOnClickListener(this);

        filterFrame.setOnClickListener(this);

        // Consumes touches inside the filter panel so that they do not reach filterFrame, whose
        // click closes the panel.
        filterParentLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        filterKplxTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows or hides the chip section and swaps the arrow icon to match.
                if (snapKplxP.getVisibility() == View.VISIBLE) {
                    snapKplxP.setVisibility(View.GONE);
                    filterKplxIv.setImageResource(R.drawable.arror_down);
                } else {
                    snapKplxP.setVisibility(View.VISIBLE);
                    filterKplxIv.setImageResource(R.drawable.arror_up);
                }

            }
        });

        for (final View view : filterViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each chip toggles only its own selected state. The chips are read back when
                    // ok is pressed.
                    view.setSelected(!view.isSelected());
                }
            });
        }
        reset.setOnClickListener(this);
        ok.setOnClickListener(this);

        uploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through uploadToCould so the lost-photo check runs before any confirm
                // dialog.
                uploadToCould();
            }
        });

        // Bound here rather than in initView, which is why checkWarn must run after initClick.
        uploadWarringRl = (RelativeLayout) findViewById(R.id.upload_warring_rl);
        uploadInfoContent = (TextView) findViewById(R.id.upload_info_content);
        comformTv = (TextView) findViewById(R.id.comform_tv);
        comformTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores false under the same file and key that checkWarn reads, so the notice
                // does not show again.
                uploadWarringRl.setVisibility(View.GONE);
                SharedPrefrencesUtil.saveData(mContext, "FRISTACTION", "fristUpload", false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Cases that break fall through to setData and rebind the list. Cases that return (opening
        // the panel, reset, tapping the frame) change only the panel.
        switch (v.getId()) {
            case R.id.activity_upload_time: {
                // Repeated taps flip the direction while the field is already time. Coming from
                // the name field or from no field, the direction always starts at ASC. For
                // example: none gives ASC, the next tap DESC, the next ASC again.
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                        boolean isAsc = filterBean.getSort() == FilterBean.SortInfo.ASC;
                        if (isAsc) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgTime.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgTime.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        sortImgTime.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                } else {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);
                sortData(mUploadType);
                break;
            }
            case R.id.activity_upload_filter: {
                // Opening the panel restores chip selection from the saved filter texts. A tap
                // while the panel is already open changes nothing.
                if (filterFrame.getVisibility() == View.GONE) {
                    if (filterBean != null) {
                        for (View view : filterViews) {
                            view.setSelected(false);
                        }

                        List<String> filters = filterBean.getFilters();
                        if (filters != null) {
                            for (String filter : filters) {
                                for (View view : filterViews) {
                                    if (filter.equals(((TextView) view).getText().toString().trim())) {
                                        view.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    filterFrame.setVisibility(View.VISIBLE);
                }
                return;
            }
            case R.id.reset: {
                for (View view : filterViews) {
                    view.setSelected(false);
                }
                return;
            }
            case R.id.ok: {
                // Saves the trimmed text of every selected chip as the filter list, closes the
                // panel and re-filters the current tab.
                List<String> filters = new ArrayList<>();
                for (View view : filterViews) {
                    if (view.isSelected()) {
                        filters.add(((TextView) view).getText().toString().trim());
                    }
                }
                filterBean.setFilters(filters);
                filterFrame.setVisibility(View.GONE);

                filterAndSortData(mUploadType);

                break;
            }
            case R.id.filter_frame: {
                // A tap on the dimmed frame outside the panel closes the panel.
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                return;
            }
            default:
                return;
        }
        setData(mUploadType);
    }

    private void refreshUploadTypeView() {
        // The active tab's button is disabled so that tapping it again does nothing. The pending
        // tab always uses the expandable list, while the submitted tab uses it only for business
        // "1" and the plain list otherwise.
        if (mUploadType == WEI_UPLOAD) {
            tv_yi_upload.setTextColor(Color.parseColor("#2F86FA"));
            tv_wei_upload.setTextColor(Color.parseColor("#FFFFFF"));
            tv_wei_upload.setBackgroundResource(R.drawable.left_1);
            tv_yi_upload.setBackgroundResource(R.drawable.right_2);

            tv_wei_upload.setEnabled(false);
            tv_yi_upload.setEnabled(true);
            rl_upload_btn.setVisibility(View.VISIBLE);
            emptyTipView.setVisibility(View.VISIBLE);
            data_yi_upload_lv.setVisibility(View.GONE);
            data_wei_upload_lv.setVisibility(View.GONE);
            upload_selectall.setVisibility(View.INVISIBLE);
            expandWeiUploadExlist.setVisibility(View.VISIBLE);

            filterTitleLl.setVisibility(View.GONE);

            // The header select-all checkbox belongs only to the pending list of business "1".
            if (mTaskBiz != null && mTaskBiz.getId() != null && "1".equals(mTaskBiz.getId())) {
                ybrw_group.setVisibility(View.VISIBLE);
                ybrw_biz_divider.setVisibility(View.VISIBLE);
                iv_ybrw_sel.setVisibility(View.VISIBLE);
            } else {
                ybrw_group.setVisibility(View.GONE);
                ybrw_biz_divider.setVisibility(View.GONE);
            }
        } else {
            tv_yi_upload.setTextColor(Color.parseColor("#FFFFFF"));
            tv_wei_upload.setTextColor(Color.parseColor("#2F86FA"));
            tv_wei_upload.setBackgroundResource(R.drawable.left_2);
            tv_yi_upload.setBackgroundResource(R.drawable.right_1);

            tv_wei_upload.setEnabled(true);
            tv_yi_upload.setEnabled(false);
            rl_upload_btn.setVisibility(View.GONE);
            emptyTipView.setVisibility(View.GONE);
            upload_selectall.setVisibility(View.INVISIBLE);
            filterTitleLl.setVisibility(View.GONE);
            ybrw_group.setVisibility(View.VISIBLE);
            ybrw_biz_divider.setVisibility(View.VISIBLE);
            tv_ybrw_cloud_open.setVisibility(View.GONE);
            iv_ybrw_sel.setVisibility(View.GONE);

            if (mTaskBiz != null && mTaskBiz.getId() != null && "1".equals(mTaskBiz.getId())) {
                data_yi_upload_lv.setVisibility(View.GONE);
                data_wei_upload_lv.setVisibility(View.GONE);
                expandWeiUploadExlist.setVisibility(View.VISIBLE);
            } else {
                data_yi_upload_lv.setVisibility(View.VISIBLE);
                data_wei_upload_lv.setVisibility(View.GONE);
                expandWeiUploadExlist.setVisibility(View.GONE);
            }

        }
    }

    private void refreshSelAllView() {
        if (mIsSelAll) {
            upload_select_blue_iv.setVisibility(View.VISIBLE);
            upload_select_gray_iv.setVisibility(View.GONE);
        } else {
            upload_select_blue_iv.setVisibility(View.GONE);
            upload_select_gray_iv.setVisibility(View.VISIBLE);
        }
    }

    private void refreshSortTimeIv() {
        sortImgTime.setImageResource(R.mipmap.drop);
    }

    class MyComparator implements Comparator<PubDef.GwMessage> {
        @Override
        public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
            // Strips '-', spaces and ':' and compares the resulting strings in ascending order.
            // For example, "yyyy-MM-dd HH:mm:ss" becomes 14 digits. The result is chronological
            // only when every time has the same layout, and time must not be null.
            String time1 = o1.time.replace("-", "").replace(" ", "").replace(":", "");
            String time2 = o2.time.replace("-", "").replace(" ", "").replace(":", "");
            //时间顺序排序
            return time1.compareTo(time2);
        }
    }

    /**
     * 弹窗
     *
     * @param anchor
     */
    private void showPopupWindow(View anchor) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.pop_layout, null);
        // Builds a full-screen popup listing sortBeans. Picking an entry marks it as the only
        // selected one, and closing the popup applies that entry to filterBean and re-sorts.
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.pop_recycler);
        LinearLayout popLayout = (LinearLayout) contentView.findViewById(R.id.ll_dis_pop);
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        popAdapter = new CommonAdapter<SortFilterBean>(mContext, SortFilterBean.class, R.layout.item_pop_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final SortFilterBean item, int position) {
                View linearLayout = holder.getView(R.id.item_layout);
                TextView textView = (TextView) holder.getView(R.id.name_tv);
                linearLayout.setSelected(item.isSelected);
                textView.setText(item.name);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection is exclusive: only the entry whose name equals the tapped one
                        // stays selected.
                        for (SortFilterBean sortBean : sortBeans) {
                            sortBean.isSelected = sortBean.name.equals(item.name);
                        }
                        // The popup closes after a 200 ms timer delivered on the main thread, so
                        // the new selection is visible briefly first.
                        popAdapter.notifyDataSetChanged();
                        // 延时关闭，让界面有选中之后的状态
                        Observable.timer(200L, TimeUnit.MILLISECONDS)
                                .compose(RxJavaUtil.transformerToMain())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        popupWindow.dismiss();
                                    }
                                });

                    }
                });
            }
        };
        // Focusable and MATCH_PARENT in both directions, so the popup covers the screen and takes
        // back presses and outside taps.
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        recyclerView.setAdapter(popAdapter);
        popAdapter.setItems(sortBeans);
        popupWindow.setFocusable(true);

        PopupWindowUtil.showAsDropDown(popupWindow, anchor, 0, 2, Gravity.BOTTOM);

        // 设置消失的监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Applies the first selected entry. The first option in sortBeans maps to ASC and
                // any other to DESC; the list is then re-sorted and rebound.
                if (sortBeans != null) {
                    for (SortFilterBean sortBean : sortBeans) {
                        if (sortBean.isSelected) {
                            timeTv.setText(sortBean.name);
                            sortImgTime.setImageResource(R.drawable.v_arrow_task_blue_down);

                            if (sortBean.name.equals("时间从远到近")) {
                                filterBean.setSort(FilterBean.SortInfo.ASC);
                            } else {
                                filterBean.setSort(FilterBean.SortInfo.DESC);
                            }
                            sortData(mUploadType);
                            setData(mUploadType);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Syncs from the last recorded sync time up to now. With no record, or a record with an empty
     * business id, it starts from 0 and fetches everything.
     */
    private void syncDczf() { //同步任务消息
        TaskLoadRecord bizLoadRecord = GalleryDbManager.getInstance(mContext)
                .getBizLastSyncRecord(mTaskBiz.getId(), strErr);
        //从上次同步时间到当前时间
        long startTime = (bizLoadRecord != null && !TextUtils.isEmpty(bizLoadRecord.getBizId())) ? bizLoadRecord.getTime() : 0;
        long endTime = System.currentTimeMillis();

        SyncTask(mTaskBiz.getId(), startTime, endTime);

    }

    /**
     * Needs an online login and a network connection. The fetch runs on a worker thread, and its
     * result is handled on the UI thread: an empty result only records the sync time, otherwise
     * the messages are saved, sorted oldest first and passed to handleTaskData.
     */
    public void SyncTask(final String bizId, final long startTime, final long endTime) {
        //在线登入先判断
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        // SetProgressDialog is given 0 before the title is set and the dialog shown.
        Common.SetProgressDialog(mProgressDialog, 0);
        mProgressDialog.setTitle("数据获取中");//消息标题
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                bResult = app.getSurveyLogic().getBizTaskMessages(bizId, startTime, endTime, messageList, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set to null after dismissing, so the next sync builds a fresh
                        // ProgressDialog.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }

                        if (!bResult) {
                            ToastUtil.showMsg(mContext, "获取数据失败：" + strErr);
                            return;
                        }

                        if (CollectionUtil.isEmpty(messageList)) {
                            // Even with no new messages, afterFinishSync stores endTime, so the
                            // next sync starts from here.
                            afterFinishSync(bizId, startTime, endTime, false);
                            return;
                        }
                        //保存获取的信息  taskmessage
                        UserDbManager.getInstance(mContext).saveTextMessage(messageList, strErr);
                        //按时间顺序排序
                        Collections.sort(messageList, new MyComparator());
                        handleTaskData(bizId, startTime, endTime, messageList);//处理消息列表

                    }
                });

            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog. A worker thread then applies deletions, downloads
     * and imports each assign message's database, syncs cloud results for the imported records and
     * reports progress one message at a time.
     */
    private void handleTaskData(final String bizId, final long startTime, final long endTime, List<PubDef.GwMessage> messageList) {
        if (dialog == null) {
            dialog = new UploadDialog(mContext);
        }

        dialog.isShowSize(false);
        dialog.isShowUpload(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDescr("数据同步中");
        dialog.show();//入库时间会很长，需要显示dialog
        dialog.setCancelTvVisible(false);//进度条dialog隐藏取消按钮/
        // Shows 0 progress. The progress > 0 guard in syncDialogProgress stops this from counting
        // as finished, even while needImportNum still holds an earlier value.
        syncDialogProgress(0, bizId, startTime, endTime);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<String> deletedIds = new ArrayList<String>();
                // Gathers ids from every delete message, split on commas and without duplicates
                // across messages. For example, "a,b" and "b,c" give [a, b, c].
                for (PubDef.GwMessage message : messageList) {//筛选服务器返回的删除消息
                    if (message.action == PubDef.MessageAction.ACTION_MISSION_DEL.intValue()) {
                        if (!TextUtils.isEmpty(message.data)) {

                            String[] strs = message.data.split(",");//按逗号分割id
                            if (strs != null && strs.length > 0) {
                                for (int j = 0; j < strs.length; j++) {
                                    if (!deletedIds.contains(strs[j]))
                                        deletedIds.add(strs[j]);
                                }
                            }
                        }
                    }
                }
                // Any listener gets "task.change" with the business id only if the local deletion
                // succeeded.
                if (CollectionUtil.isNotEmpty(deletedIds)) {
                    //若删除的id不为空，进行数据库更改
                    if (GalleryDbManager.getInstance(mContext).handleDczfWebDelInfo(deletedIds, strErr)) {//更改数据库信息
                        Intent intent = new Intent("task.change");
                        intent.putExtra("bizid", bizId);
                        mContext.sendBroadcast(intent);
                    }
                }
                //获取所有下发数据
                List<PubDef.GwMessage> dczfAssignMessages = new ArrayList<>();
                for (PubDef.GwMessage message : messageList) {
                    if (message.action == PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN.intValue()) {
                        if (!TextUtils.isEmpty(message.data)) {
                            dczfAssignMessages.add(message);
                        }
                    }
                }
                // The real count is stored before any progress is reported. With zero, the dialog
                // closes and the sync is recorded as finished right away on the UI thread.
                needImportNum = dczfAssignMessages.size();
                importedNum = 0;
                if (needImportNum == 0) {//若没有可下发的数据，数据同步完成
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            afterFinishSync(bizId, startTime, endTime, true);
                        }
                    });
                    return;
                }
                for (PubDef.GwMessage message : dczfAssignMessages) {
                    String dirPath = SurveyApp.TEMP_PATH;
                    String fileName = null;
                    if (!TextUtils.isEmpty(message.data)) {
                        // The file name is the text after the last separator. For example,
                        // "dir/sub/task.db" gives "task.db". Data without a separator yields no
                        // file name, and the message is only counted.
                        int posi = message.data.lastIndexOf(File.separator);//分隔符
                        if (posi != -1) {
                            fileName = message.data.substring(posi + File.separator.length());
                        }
                    }
                    if (!TextUtils.isEmpty(fileName)) {
                        FileUtil.mkDirs(dirPath);
                        File dbFile = new File(dirPath, fileName);
                        // An existing file of the same name is deleted before downloading.
                        if (dbFile.exists()) {
                            dbFile.delete();
                        }
                        // Falls back to the raw message data when no signed URL comes back.
                        String downloadUrl = app.getSurveyLogic().getObsUrl(message.data, strErr);
                        if (TextUtils.isEmpty(downloadUrl)) {
                            downloadUrl = message.data;
                        }
                        // A failed download still counts as processed, so importedNum can reach
                        // needImportNum and the dialog can close.
                        if (!app.getSurveyLogic().downloadSamllFile(dbFile, strErr, downloadUrl)) {
                            syncDialogProgress(++importedNum, bizId, startTime, endTime);
                            continue;
                        }
                        //导入数据库
                        List<String> baseTaskIds = new ArrayList<>();
                        List<String> baseTaskTypes = new ArrayList<>();
                        // The delete ids are passed along with the import. The call fills
                        // baseTaskTypes, baseTaskIds and the galleryList field.
                        boolean bResule = GalleryDbManager.getInstance(mContext).importDczfTask(dirPath + File.separator + fileName, deletedIds, baseTaskTypes, baseTaskIds, galleryList, strErr);

                        // Runs for every record in galleryList before bResule is checked.
                        for (Gallery gallery : galleryList) {
                            synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());

                        }
                        if (!bResule) {
                            syncDialogProgress(++importedNum, bizId, startTime, endTime);
                            continue;
                        }

                        // Listeners learn about added tasks through "task.change" with isAdd set,
                        // only when the import returned ids or types.
                        if (CollectionUtil.isNotEmpty(baseTaskIds) || CollectionUtil.isNotEmpty(baseTaskTypes)) {
                            Intent addBizIntent = new Intent("task.change");
                            addBizIntent.putExtra("isAdd", true);
                            addBizIntent.putStringArrayListExtra("taskIds", (ArrayList<String>) baseTaskIds);
                            addBizIntent.putStringArrayListExtra("taskTypes", (ArrayList<String>) baseTaskTypes);
                            addBizIntent.putExtra("bizid", bizId);
                            mContext.sendBroadcast(addBizIntent);
                        }
                    }
                    // Every route through the loop body increments importedNum exactly once: the
                    // two failure branches before continuing, the others here. With 3 messages,
                    // the last one therefore reports 3 of 3.
                    ++importedNum;
                    syncDialogProgress(importedNum, bizId, startTime, endTime);
                }
            }
        });
    }

    private void syncDialogProgress(final int progress, final String bizId, final long startTime, final long endTime) {

        // Runs on the UI thread because the worker calls it. Once progress reaches a positive
        // total, it waits 500 ms, closes the dialog and records the sync. For example, 2 messages
        // report 1/2, then 2/2, then finish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.updateProgress(progress, needImportNum);
                }

                if (progress > 0 && progress == needImportNum) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            afterFinishSync(bizId, startTime, endTime, true);

                        }
                    }, 500);
                }
            }
        });

    }

    private void afterFinishSync(String bizId, long startTime, long endTime, boolean isSuccess) {
        // Stores endTime as the last sync for this business, so syncDczf starts the next run from
        // here.
        TaskLoadRecord taskLoadRecord = new TaskLoadRecord();
        taskLoadRecord.setBizId(bizId);
        taskLoadRecord.setTime(endTime);
        GalleryDbManager.getInstance(mContext).saveTaskLoadRecord(taskLoadRecord, strErr);

        GalleryDbManager.getInstance(mContext).updateBizLoadTime(bizId, taskLoadRecord.getTime(), strErr);

        // Recomputes the badge, then broadcasts "new.msg.dczf". The receiver registered by
        // initBroadcast recomputes it again.
        refreshDczfMsgView();
        sendBroadcast(new Intent("new.msg.dczf"));

        ToastUtil.showMsg(mContext, isSuccess ? "数据同步完成" : "暂无数据更新");
    }

    /**
     * Runs on the sync worker thread. It stores the request id of the first cloud service on the
     * record, then syncs every returned service. An empty request id, a failed lookup or an empty
     * result does nothing.
     */
    private void synGalleryCloudByRequestId(String requestId, String galeryID) {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }
        List<CloudService> csList = new ArrayList<>();
        if (!app.getSurveyLogic().getCloudServicesByRequestId(requestId, csList, strErr)) {
            return;
        }
        if (CollectionUtil.isEmpty(csList)) {
            return;
        }
        if (csList.size() > 0) {
            if (csList.get(0) != null && !TextUtils.isEmpty(csList.get(0).requestId)) {
                GalleryDbManager.getInstance(mContext.getApplicationContext())
                        .updateDczfRequestId(galeryID, csList.get(0).requestId, strErr);
            }
        }
        for (CloudService cs : csList) {
            synGalleryCloud(cs.id, galeryID);
        }
    }

    /**
     * Skips ids that are empty or already stored locally. Otherwise it fetches the service,
     * inserts it linked to the record, resolves its download URL, downloads the result database
     * and imports it. Failures after the insert are logged and end the method.
     */
    private void synGalleryCloud(String id, String galeryID) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (CloudDbManager.getInstance(mContext).isExistCloudId(id, strErr)) {
            return;
        }
        CloudService cs = app.getSurveyLogic().getCloudResultById(id, strErr);
        if (null != cs) {
            // type, state and missionId are set before the insert, so the stored row already
            // points at the record.
            cs.type = 2;
            cs.state = 0;
            cs.missionId = galeryID;
            // A failed insert is only logged and noted in strErr; the download still goes ahead.
            if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cs, strErr)) {
                Log.e("haha", "synGalleryCloud : " + strErr);
                strErr.append("云查询写入失败");
            }
            // A URL counts as missing when it is empty or the literal text "null". Without a
            // resolved URL the method stops.
            if (TextUtils.isEmpty(cs.url) || "null".equals(cs.url)) {
                cs.url = app.getSurveyLogic().getCloudServiceDbUrl(cs.requestId, cs.tag, strErr);
                if (TextUtils.isEmpty(cs.url)) {
                    return;
                }
            }
            if (!app.getSurveyLogic().downloadCloudResult(cs.id, cs.url, strErr)) {
                Log.e("haha", "synGalleryCloud downloadCloudResult: " + strErr);
                return;
            }
            //若存在云查询数据库
            if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cs.id + ".db")) {
                Log.e("haha", "synGalleryCloud: " + "数据下载失败" + strErr);
                return;
            }
            try {
                long fileSizes = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cs.id + ".db");

                // An empty downloaded file sets the stored state to 3 and stops before the import.
                if (fileSizes == 0) {
                    cs.state = 3;
                    if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cs, strErr)) {
                        Log.e("haha", "run: " + strErr);
                    }
                    return;
                }
            } catch (IOException e) {
                Log.e("haha", "synGalleryCloud: " + "获取文件大小失败：" + e.getMessage());
                return;
            }

            if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(app.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + cs.id + ".db", strErr)) {
                Log.e("haha", "synGalleryCloud: " + "云查询数据导入失败：" + strErr);
                return;
            }
        } else if (strErr.length() > 0) {
            strErr.append("获取云查询信息失败");
        }
    }

    /**
     * With an institution, asks through a checkbox dialog whether to also send to the unit cloud,
     * and calls upload(1, checked) on ok. Without one, calls upload(1, false) directly.
     */
    private void uploadToMy() {
        if (isHaveOrgan) {
            final AlertDialog dialog2 = new AlertDialog.Builder(mContext).setView(R.layout.chose_other_syn_dialog_layout).create();
            dialog2.show();
            TextView titleTv = (TextView) dialog2.findViewById(R.id.title_tv);
            final ImageView choseIv = (ImageView) dialog2.findViewById(R.id.chose_iv);
            TextView contentTv = (TextView) dialog2.findViewById(R.id.content_tv);
            TextView okTv = (TextView) dialog2.findViewById(R.id.ok_tv);
            TextView noTv = (TextView) dialog2.findViewById(R.id.cancel_tv);
            contentTv.setText(Html.fromHtml(" <font color=\"#333333\">同步上传到单位云</font><font color=\"#fa5148\">(单位：" + app.getMyAccount().institution + ")</font>"));
            choseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choseIv.setSelected(!choseIv.isSelected());
                }
            });
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                    if (choseIv.isSelected()) {
                        upload(1, true);
                    } else {
                        upload(1, false);
                    }
                }
            });

            noTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
        } else {
            upload(1, false);
        }
    }

    /**
     * Same flow as uploadToMy, but with upload type 2 and a fixed prompt.
     */
    private void uploadToOrgan() {
        if (isHaveOrgan) {
            final AlertDialog dialog2 = new AlertDialog.Builder(mContext).setView(R.layout.chose_other_syn_dialog_layout).create();
            dialog2.show();
            TextView titleTv = (TextView) dialog2.findViewById(R.id.title_tv);
            final ImageView choseIv = (ImageView) dialog2.findViewById(R.id.chose_iv);
            TextView contentTv = (TextView) dialog2.findViewById(R.id.content_tv);
            TextView okTv = (TextView) dialog2.findViewById(R.id.ok_tv);
            TextView noTv = (TextView) dialog2.findViewById(R.id.cancel_tv);

            String ins = app.getMyAccount().institution;

            contentTv.setText("同步上传到单位云?");

            choseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choseIv.setSelected(!choseIv.isSelected());
                }
            });
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                    if (choseIv.isSelected()) {
                        upload(2, true);
                    } else {
                        upload(2, false);
                    }
                }
            });

            noTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
        } else {
            upload(2, false);
        }
    }

    /**
     * Refuses when nothing is selected; otherwise confirms and calls upload(1, false).
     */
    private void uploadToMyWithoutSyn() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }

        final GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "工作组", "工作组可查看提交的任务！");
        dialog.show();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        // Widens the dialog to the full display width after show(), once its window exists.
        p.width = (d.getWidth()); //宽度设置为屏幕
        dialog.getWindow().setAttributes(p);
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");
        dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                //调用工作组上传方式,工作组上传
                upload(1, false);
            }
        });
    }

    /**
     * Confirms and calls upload(2, true). The prompt names the institution when the account has
     * one.
     */
    private void uploadToOrganWithSyn() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        Spanned msg = null;

        if (isHaveOrgan) {
            String ins = app.getMyAccount().institution;
            msg = Html.fromHtml(" <font color=\"#333333\">是否将地块/图斑上传到单位云盘？</font>" + "<br><font color=\"#fa5148\">(单位：" + ins + ")</font>");
        } else {
            msg = Html.fromHtml(" <font color=\"#333333\">是否将地块/图斑上传到单位云盘？</font>");
        }

        final GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "单位云", msg);
        dialog.show();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        p.width = (d.getWidth()); //宽度设置为屏幕
        dialog.getWindow().setAttributes(p);
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");
        dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                upload(2, true);
            }
        });
    }

    /**
     * Same dialog as uploadToOrganWithSyn, but it calls upload(2, false).
     */
    private void uploadToOrganWithoutSyn() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }

        Spanned msg = null;

        if (isHaveOrgan) {
            String ins = app.getMyAccount().institution;
            msg = Html.fromHtml(" <font color=\"#333333\">是否将地块/图斑上传到单位云盘？</font>" + "<br><font color=\"#fa5148\">(单位：" + ins + ")</font>");
        } else {
            msg = Html.fromHtml(" <font color=\"#333333\">是否将地块/图斑上传到单位云盘？</font>");
        }

        final GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "单位云", msg);
        dialog.show();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        p.width = (d.getWidth()); //宽度设置为屏幕
        dialog.getWindow().setAttributes(p);
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");
        dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                upload(2, false);
            }
        });
    }

    /**
     * Final confirmation that uploadToCould reaches after the lost-photo handling; it calls
     * upload(2, false).
     */
    private void uploadToWorkSpaceSyn() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }

        final GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提交外业成果", "是否将任务上传到云端？");
        dialog.show();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        p.width = (d.getWidth()); //宽度设置为屏幕
        dialog.getWindow().setAttributes(p);
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");
        dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                upload(2, false);
            }
        });
    }

    /**
     * Checks online login, network and a non-empty selection, in that order, before starting the
     * background upload.
     */
    private void upload(final int type, final boolean hasSyn) {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        List<Gallery> upedGalleryList = getUploadGalleryList();
        int upedNum = upedGalleryList.size();
        if (upedNum == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }

        uploadData(type, hasSyn);

    }

    /**
     * Shows a non-cancelable progress dialog and runs a worker thread. Business "7" first
     * pre-uploads to drop items already submitted on the server. The remaining selection is then
     * copied into the temporary upload database and sent. Every outcome comes back through
     * handler.
     */
    private void uploadData(final int type, final boolean hasSyn) {

        uploadDialog = new UploadDialog(mContext);
        Spanned msg = Html.fromHtml(" <font color=\"#333333\">打包上传至</font>" + "<font color=\"#fa5148\">" + "云端" + "</font>");
        uploadDialog.setTitle(msg);
        uploadDialog.isShowSize(true);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelTvVisible(false);//进度条dialog隐藏取消按钮/
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ("7".equals(mTaskBiz.getId())) {//先预提交，成功后再放入临时上传表
                    List<Gallery> uploadJflzs = getUploadGalleryList();
                    // Builds comma lists of item ids and distinct project ids. For example,
                    // g1(p1), g2(p1), g3(p2) give "g1,g2,g3" and "p1,p2".
                    StringBuilder prjIds = new StringBuilder();
                    StringBuilder galIds = new StringBuilder();
                    List<String> addedPrjIds = new ArrayList<>();
                    for (Gallery gallery : uploadJflzs) {
                        galIds.append(gallery.getId());
                        galIds.append(",");
                        // Adds a project id only if it is not already added, so each project
                        // appears once.
                        if (!addedPrjIds.contains(gallery.getPrjid())) {
                            addedPrjIds.add(gallery.getPrjid());
                            prjIds.append(gallery.getPrjid());
                            prjIds.append(",");
                        }
                    }
                    // Removes the trailing comma. An empty builder stays empty.
                    if (galIds.length() > 0) {
                        galIds.deleteCharAt(galIds.length() - 1);
                    }
                    if (prjIds.length() > 0) {
                        prjIds.deleteCharAt(prjIds.length() - 1);
                    }
                    List<String> galleryids = new ArrayList<>();
                    List<String> prjs = new ArrayList<>();

                    // The call fills galleryids and prjs with what the server reports as already
                    // submitted. On failure the handler gets Preupload_Fail with the error text.
                    if (!app.getSurveyLogic().preUpload(mTaskBiz.getId(), galIds.toString(), prjIds.toString(), galleryids, prjs, strErr)) {
                        //预提交出错
                        Message msg = new Message();
                        msg.what = Preupload_Fail;
                        msg.obj = strErr.toString();
                        handler.sendMessage(msg);
                        return;
                    }
                    // Items the server reports as already submitted are marked locally, deselected
                    // and removed from the pending list, so they are not sent again. A project
                    // reported as already submitted marks all its items locally and drops every
                    // pending item that carries that project id.
                    //预提交成功项
                    for (String galleryid : galleryids) {
                        // Marks each reported item as submitted locally; the result is ignored.
                        GalleryDbManager.getInstance(mContext).updateJflzYtb(galleryid, strErr);
                    }
                    //预提交成功项目项
                    for (String prjId : prjs) {
                        GalleryDbManager.getInstance(mContext).updateJflzTbYtb(prjId, strErr);
                    }
                    // The list is the one the adapter shows, so it changes on the UI thread.
                    if (galleryids.size() > 0 || prjs.size() > 0) {
                        // Blocks this worker until the UI thread has removed the items, so the
                        // selection check that follows sees the updated list.
                        runOnUiThreadAndWait(new Runnable() {
                            @Override
                            public void run() {
                                Iterator<Gallery> iterator = allWtjJflzList.iterator();
                                while (iterator.hasNext()) {
                                    Gallery gallery2 = iterator.next();
                                    if (galleryids.contains(gallery2.getId()) || prjs.contains(gallery2.getPrjid())) {
                                        gallery2.setSelected(false);
                                        iterator.remove();
                                    }
                                }
                                if (jflzUploadWeiExAdapter != null) {
                                    jflzUploadWeiExAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                }
                // Nothing left selected, either because the pre-upload removed everything or
                // because nothing was selected, ends with Preupload_Finish instead of an upload.
                if (getUploadGalleryList().size() == 0) {

                    Message msg = new Message();
                    msg.what = Preupload_Finish;
                    handler.sendMessage(msg);
                    return;

                }
                // Copies the selected records and their projects into the temporary upload
                // database. A failure is reported as code 12 with the error text.
                if (!UptmpDbManager.getInstance(TaskUploadActivity.this).importGalleryListToUptmpDb(strErr, mTaskBiz.getId(), getUploadGalleryList(), getOtherUploadPrjList())) {
                    Message msg = new Message();
                    msg.what = 12;
                    msg.obj = strErr.toString();
                    handler.sendMessage(msg);
                    return;
                }

                // Gets the same selection again plus the handler, so the upload's outcome reaches
                // handleMessage on the UI thread.
                UptmpDbManager.getInstance(TaskUploadActivity.this).uploadGallery(app, mTaskBiz.getId(), type, hasSyn, getUploadGalleryList(), getOtherUploadPrjList(), handler, strErr);
            }
        }).start();

    }

    private void runOnUiThreadAndWait(final Runnable runnable) {
        // Posts the runnable to the main-looper handler and waits on a latch. It must never be
        // called on the UI thread, which would then wait for a runnable that cannot run.
        final CountDownLatch latch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    // Counting down in finally releases the waiting worker even if the runnable
                    // throws.
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    private void uploadToCould() {

        // Checks for an empty selection before the photo check, which changes the database.
        List<Gallery> upedGalleryList = getUploadGalleryList();
        int upedNum = upedGalleryList.size();
        if (upedNum == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        // A separate list object, because the onOk handlers below remove entries from it.
        List<Gallery> galleryList = getUploadGalleryList();
        // Besides classifying records, this already deletes all media of records whose every photo
        // is lost, before the user answers the dialog.
        checkGallerys(galleryList);

        // Each of the three branches shows the same yes/no dialog; they differ only in which
        // removals onOk performs.
        if (partImgsGallery.size() != 0 || noImgsGallery.size() != 0) {//提交数据存在部分或者没有照片问题
            if (noImgsGallery.size() != 0 && partImgsGallery.size() != 0) {
                // Created in initView, so the guard only returns if initView has not run.
                if (loseTipDialog == null) {
                    return;
                }
                loseTipDialog.show();
                StringBuffer stringBuffer = new StringBuffer()
                        .append("是: 系统将遗失照片的记录删除,保障正常提交!\n")
                        .append("否: 终止提交!");
                loseTipDialog.setContent(stringBuffer.toString());
                loseTipDialog.setOnClickListener(new ImgLoseTipDialog.OnClickListener() {
                    @Override
                    public void onNo() {
                        loseTipDialog.dismiss();
                        //更新界面
                        initWeiTaskData();
                        if (taskOtherUploadWeiExAdapter != null) {
                            taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        if (jflzUploadWeiExAdapter != null) {
                            jflzUploadWeiExAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onOk() {
                        // Removes records with no photos left from the upload list, deletes the
                        // missing media of partial records, reloads, restores the selection for
                        // what is left, and confirms the upload only if every deletion succeeded.
                        loseTipDialog.dismiss();
                        //从上传列表中移除没有照片的记录
                        for (Gallery gallery : noImgsGallery) {
                            Iterator<Gallery> iterator = galleryList.iterator();
                            while (iterator.hasNext()) {
                                Gallery gallery2 = iterator.next();
                                if (gallery2.equals(gallery)) {
                                    iterator.remove();
                                    break;
                                }

                            }
                        }
                        boolean flag = true;
                        for (Gallery gallery : partImgsGallery) {
                            boolean b = dealPartImgsTuban(gallery);
                            if (!b) {
                                flag = false;
                            }
                        }

                        //更新界面
                        initWeiTaskData();
                        // The reload refilled allWtjPrjList and allWtjJflzList in place, and
                        // groupPrjs holds those same list objects, so the flags restored here are
                        // what getUploadGalleryList reads next.
                        if (CollectionUtil.isNotEmpty(galleryList)) {
                            if (CollectionUtil.isNotEmpty(allWtjPrjList)) {
                                for (TaskPrj prj : allWtjPrjList) {
                                    for (Gallery gallery : galleryList) {
                                        if (compareTaskPrjAndGallery(prj, gallery)) {
                                            prj.setSelect(true);
                                        }
                                    }
                                }
                            }
                            if (CollectionUtil.isNotEmpty(allWtjJflzList)) {
                                for (Gallery gallery : allWtjJflzList) {
                                    for (Gallery gallery2 : galleryList) {
                                        if (gallery.getId().equals(gallery2.getId())) {
                                            gallery.setSelected(true);
                                        }
                                    }
                                }
                            }
                        }
                        if (taskOtherUploadWeiExAdapter != null) {
                            taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        if (jflzUploadWeiExAdapter != null) {
                            jflzUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        // flag is false when any dealPartImgsTuban call failed; the upload then
                        // stops with a toast.
                        if (flag) {
                            uploadToWorkSpaceSyn();
                        } else {
                            ToastUtil.showMsg(mContext, "处理记录异常!");
                        }

                    }
                });
            } else if (partImgsGallery.size() != 0 && noImgsGallery.size() == 0) {
                if (loseTipDialog == null) {
                    return;
                }
                loseTipDialog.show();
                StringBuffer stringBuffer = new StringBuffer()
                        .append("是: 系统将遗失照片的记录删除,保障正常提交!\n")
                        .append("否: 终止提交!");
                loseTipDialog.setContent(stringBuffer.toString());
                loseTipDialog.setOnClickListener(new ImgLoseTipDialog.OnClickListener() {
                    @Override
                    public void onNo() {
                        loseTipDialog.dismiss();
                        //更新界面
                        initWeiTaskData();
                        if (taskOtherUploadWeiExAdapter != null) {
                            taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        if (jflzUploadWeiExAdapter != null) {
                            jflzUploadWeiExAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onOk() {
                        // The missing media are deleted before the dialog closes. flag records
                        // whether every deletion succeeded.
                        boolean flag = true;
                        for (Gallery gallery : partImgsGallery) {
                            boolean b = dealPartImgsTuban(gallery);
                            if (!b) {
                                flag = false;
                            }
                        }
                        loseTipDialog.dismiss();
                        //更新界面
                        initWeiTaskData();
                        if (CollectionUtil.isNotEmpty(galleryList)) {
                            if (CollectionUtil.isNotEmpty(allWtjPrjList)) {
                                for (TaskPrj prj : allWtjPrjList) {
                                    for (Gallery gallery : galleryList) {
                                        if (compareTaskPrjAndGallery(prj, gallery)) {
                                            prj.setSelect(true);
                                        }
                                    }
                                }
                            }

                            if (CollectionUtil.isNotEmpty(allWtjJflzList)) {
                                for (Gallery gallery : allWtjJflzList) {
                                    for (Gallery gallery2 : galleryList) {
                                        if (gallery.getId().equals(gallery2.getId())) {
                                            gallery.setSelected(true);
                                        }
                                    }
                                }
                            }
                        }
                        if (taskOtherUploadWeiExAdapter != null) {
                            taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        if (jflzUploadWeiExAdapter != null) {
                            jflzUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        if (flag) {
                            uploadToWorkSpaceSyn();
                        } else {
                            ToastUtil.showMsg(mContext, "处理记录异常!");
                        }
                    }
                });
            } else if (partImgsGallery.size() == 0 && noImgsGallery.size() != 0) {
                if (loseTipDialog == null) {
                    return;
                }
                loseTipDialog.show();
                StringBuffer stringBuffer = new StringBuffer()
                        .append("是: 系统将遗失照片的记录删除,保障正常提交!\n")
                        .append("否: 终止提交!");
                loseTipDialog.setContent(stringBuffer.toString());
                loseTipDialog.setOnClickListener(new ImgLoseTipDialog.OnClickListener() {
                    @Override
                    public void onNo() {
                        loseTipDialog.dismiss();
                        //更新界面
                        initWeiTaskData();
                        if (taskOtherUploadWeiExAdapter != null) {
                            taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        if (jflzUploadWeiExAdapter != null) {
                            jflzUploadWeiExAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onOk() {
                        loseTipDialog.dismiss();
                        // Removes each listed record once, matched with equals.
                        for (Gallery gallery : noImgsGallery) {
                            Iterator<Gallery> iterator = galleryList.iterator();
                            while (iterator.hasNext()) {
                                Gallery gallery2 = iterator.next();
                                if (gallery2.equals(gallery)) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                        boolean flag = true;
                        for (Gallery gallery : partImgsGallery) {
                            boolean b = dealPartImgsTuban(gallery);
                            if (!b) {
                                flag = false;
                            }
                        }

                        //更新界面
                        initWeiTaskData();
                        if (CollectionUtil.isNotEmpty(galleryList)) {
                            if (CollectionUtil.isNotEmpty(allWtjPrjList)) {
                                for (TaskPrj prj : allWtjPrjList) {
                                    for (Gallery gallery : galleryList) {
                                        if (compareTaskPrjAndGallery(prj, gallery)) {
                                            prj.setSelect(true);
                                        }
                                    }
                                }
                            }
                            if (CollectionUtil.isNotEmpty(allWtjJflzList)) {
                                for (Gallery gallery : allWtjJflzList) {
                                    for (Gallery gallery2 : galleryList) {
                                        if (gallery.getId().equals(gallery2.getId())) {
                                            gallery.setSelected(true);
                                        }
                                    }
                                }
                            }
                        }
                        if (taskOtherUploadWeiExAdapter != null) {
                            taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        if (jflzUploadWeiExAdapter != null) {
                            jflzUploadWeiExAdapter.notifyDataSetChanged();
                        }
                        if (flag) {
                            uploadToWorkSpaceSyn();
                        } else {
                            ToastUtil.showMsg(mContext, "处理记录异常!");
                        }

                    }
                });
            }
            return;
        }

        uploadToWorkSpaceSyn();

    }

    /**
     * Builds a LogoffDialog with the given title and content, attaches the listener, sets the two
     * button labels and sizes it after show().
     */
    private void showComfrimDlg(String content, String title, LogoffDialog.OnDialogListener listener) {
        LogoffDialog dialog = new LogoffDialog(mContext, title, content, 1);
        dialog.setOnDialogListener(listener);
        dialog.setOperateStr("否", "是");
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }


    /**
     * Recomputes the message badge whenever "new.msg.dczf" is broadcast, including the broadcast
     * afterFinishSync sends.
     */
    class DczfMsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDczfMsgView();

        }
    }

    private void initBroadcast() {
        // Registers at most once. unregistBroadcast, called from onDestroy, releases the receiver
        // and clears the field.
        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMsgBroadcastReceiver();
            mContext.registerReceiver(mDczfMsgBroadcastReceiver, new IntentFilter("new.msg.dczf"));
        }
    }

    private void unregistBroadcast() {
        if (mDczfMsgBroadcastReceiver != null) {
            mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }
    }

    private void refreshDczfMsgView() {
        // Resets to no new messages first. Only business "6" goes on to compare the newest message
        // time with the last sync time.
        hasDczfMsg = false;
        iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_gray);
        if (mTaskBiz != null && "6".equals(mTaskBiz.getId())) {
            TaskLoadRecord bizLoadRecord = GalleryDbManager.getInstance(mContext).getBizLastSyncRecord("6", strErr);
            // A missing sync record counts as 0, so any message with a positive time counts as
            // new.
            long lastMsgTime = (bizLoadRecord != null) ? bizLoadRecord.getTime() : 0;//上次同步时间

            PubDef.GwMessage lastMsg = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
            // The message time string is parsed with 0 passed as the fallback, and a fallback of 0
            // is never newer than the last sync.
            long lastServerMsgTime = (lastMsg != null) ? StringUtil.getLong(lastMsg.time, 0) : 0;


            // The per-user preference under key "SP_HAS_NEW_BIZ" plus the user id, field the
            // business id, is cleared first and set back to true only when new messages are found.
            SharedPrefrencesUtil.saveData(mContext, "SP_HAS_NEW_BIZ" + app.getUserID(), mTaskBiz.getId(), false);

            if (lastServerMsgTime > lastMsgTime) {//若最新一条数据时间晚于上次同步时间，可同步

                hasDczfMsg = true;
                iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_red);
                SharedPrefrencesUtil.saveData(mContext, "SP_HAS_NEW_BIZ" + app.getUserID(), mTaskBiz.getId(), true);
                refreshDczfMsgFrameView(hasDczfMsg);
                // Only the first call switches to the message tab; later calls just update the
                // badge and the frame text.
                if (isFirstIn) {
                    tab_dczf_msg.setSelected(true);
                    frame_dczf_msg.setVisibility(View.VISIBLE);
                    frame_tj.setVisibility(View.GONE);
                    tv_wei_upload.setEnabled(true);
                    tv_yi_upload.setEnabled(true);

                }
                isFirstIn = false;
            } else {
                isFirstIn = false;
                // With no newer local message, fetches every message from time 0 to now in the
                // background, stores them, and records the newest time before re-evaluating on the
                // UI thread.
                if (app.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            List<PubDef.GwMessage> messageList = new ArrayList<>();
                            if (app.getSurveyLogic().getBizTaskMessages("6", 0, System.currentTimeMillis(), messageList, strErr)) {
                                if (CollectionUtil.isNotEmpty(messageList)) {
                                    UserDbManager.getInstance(TaskUploadActivity.this.mContext).saveTextMessage(messageList, strErr);
                                    //按时间降序
                                    Collections.sort(messageList, new Comparator<PubDef.GwMessage>() {
                                        @Override
                                        public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
                                            // Sorts newest first by numeric time, so index 0 below
                                            // holds the latest message.
                                            long time1 = StringUtil.getLong(o1.time, 0);
                                            long time2 = StringUtil.getLong(o2.time, 0);
                                            if (time1 > time2) {
                                                return -1;
                                            } else if (time1 < time2) {
                                                return 1;
                                            } else {
                                                return 0;
                                            }
                                        }
                                    });
                                    lastServerDczfMsgTime = StringUtil.getLong(messageList.get(0).time, 0);

                                }
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initLocalDczfMsgData();
                                }
                            });
                        }
                    });
                } else {
                    initLocalDczfMsgData();
                }
            }

        }
    }

    private void initLocalDczfMsgData() {
        TaskLoadRecord bizLoadRecord = GalleryDbManager.getInstance(mContext).getBizLastSyncRecord("6", strErr);
        long lastMsgTime = (bizLoadRecord != null) ? bizLoadRecord.getTime() : 0;//上次同步时间
        long lastMsg;
        // A positive time fetched from the server wins; otherwise the newest message in the local
        // database is used.
        if (lastServerDczfMsgTime > 0) {
            lastMsg = lastServerDczfMsgTime;
        } else {
            PubDef.GwMessage lastDczfMessage = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
            lastMsg = lastDczfMessage != null ? StringUtil.getLong(lastDczfMessage.time, 0) : 0;
        }


        // Sets the badge, the preference and the frame text to the same new-or-not result.
        if (lastMsg > lastMsgTime) {
            hasDczfMsg = true;
            iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_red);
            SharedPrefrencesUtil.saveData(mContext, "SP_HAS_NEW_BIZ" + app.getUserID(), mTaskBiz.getId(), true);

        } else {
            hasDczfMsg = false;
            iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_gray);
            SharedPrefrencesUtil.saveData(mContext, "SP_HAS_NEW_BIZ" + app.getUserID(), mTaskBiz.getId(), false);

        }
        refreshDczfMsgFrameView(hasDczfMsg);

    }

    private void refreshDczfMsgFrameView(boolean hasNew) {
        // The two states change the heading, the large icon and whether the bottom view is shown.
        if (hasNew) {
            tv_dczf_msg_top.setText("您有新的任务待同步！");
            iv_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_big);
            view_dczf_msg_bottom.setVisibility(View.VISIBLE);
        } else {
            SpannableString spannableString = new SpannableString("当前外网web端暂无数据更新！");
            // Indices 8 to 10 count UTF-16 characters in this exact string, so changing the text
            // needs new indices.
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue2)),
                    8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                    8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_dczf_msg_top.setText(spannableString);

            iv_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_none);
            view_dczf_msg_bottom.setVisibility(View.GONE);
        }
    }

    private void handleOfflineData() {
        // Runs only online, because both lookups below ask the server.
        if (!ConnectUtil.isNetworkConnected(mContext) || !app.isOnlineLogin()) {
            return;
        }
        // Projects whose region code is empty get region and village details filled in from the
        // centre point of their shape on a worker thread, and then the list is rebound.
        final List<TaskJflzPrj> emptyJflzPrjs = new ArrayList<>();
        if (GalleryDbManager.getInstance(mContext.getApplicationContext())
                .getEmptyXzqdmJflzPrjs(emptyJflzPrjs, strErr)) {
            if (CollectionUtil.isNotEmpty(emptyJflzPrjs)) {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(mContext);
                }
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setMessage("正在处理离线新增数据");
                mProgressDialog.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        for (TaskJflzPrj prj : emptyJflzPrjs) {
                            PubDef.GwPoint gwPoint = PubDef.GeoPointToGwPoint(
                                    MapUtil.getCenterPoint(prj.getShape()));
                            RegionEntity re = app.getSurveyLogic().getRegionFromServer(
                                    gwPoint.dLon, gwPoint.dLat, strErr);
                            // Region fields are replaced only when the server returns both a name
                            // and a code.
                            if (re != null
                                    && !TextUtils.isEmpty(re.getName())
                                    && !TextUtils.isEmpty(re.getCode())) {
                                prj.setXzqdm(re.getCode());
                                prj.setXzqmc(re.getName());
                            }
                            StringBuffer szXzqdmsys = new StringBuffer();
                            StringBuffer szFwzl = new StringBuffer();
                            if (app.getSurveyLogic().getVillageInfo(szXzqdmsys, szFwzl,
                                    gwPoint.dLon, gwPoint.dLat, strErr)) {
                                if (!TextUtils.isEmpty(szXzqdmsys.toString())) {
                                    prj.setXzqdmsys(szXzqdmsys.toString());
                                }
                                if (!TextUtils.isEmpty(szFwzl.toString())) {
                                    prj.setFwzl(szFwzl.toString());
                                }
                            }

                            // Writes the current values back whether or not the lookups changed
                            // them.
                            GalleryDbManager.getInstance(mContext.getApplicationContext()).updateJflzXzqdmAndFwzl(
                                    prj.getId(), prj.getXzqdm(), prj.getXzqmc(),
                                    prj.getXzqdmsys(), prj.getFwzl(), strErr);
                        }

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rebinds only while the dialog is still showing.
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                    setData(mUploadType);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    private void backHandle() {
        // Back first closes an open filter panel and goes no further.
        if (filterFrame.getVisibility() == View.VISIBLE) {
            filterFrame.setVisibility(View.GONE);
            return;
        }
        if (isUpload) {
            Intent intent = new Intent("task.change");
            intent.putExtra("bizid", mTaskBiz.getId());
            mContext.sendBroadcast(intent);
        }
        // Calls super directly, because this class's own onBackPressed routes here and would
        // recurse.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through the same path as the title back button.
        backHandle();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver before the activity is destroyed.
        unregistBroadcast();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void refreshChooseNum() {
        // Counts selected galleries for business "1" and selected projects in groupPrjs for every
        // other business, then shows the number.
        int checkNum = 0;
        if (mTaskBiz != null) {

            if ("1".equals(mTaskBiz.getId())) {
                if (CollectionUtil.isNotEmpty(wtjGroupPrjTbs)) {

                    for (GroupPrjTb groupPrjTb : wtjGroupPrjTbs) {
                        List<Gallery> galleryList = groupPrjTb.getGalleryList();
                        if (galleryList == null) {
                            continue;
                        }
                        for (Gallery gallery : galleryList) {
                            if (gallery.isSelected()) {
                                checkNum += 1;
                            }
                        }
                    }
                }
            } else {
                if (CollectionUtil.isNotEmpty(groupPrjs)) {
                    for (GroupPrj groupPrj : groupPrjs) {
                        List<TaskPrj> prjs = groupPrj.getTaskPrjList();
                        if (prjs == null) {
                            continue;
                        }
                        for (TaskPrj prj : prjs) {
                            if (prj.isSelect()) {
                                checkNum++;
                            }
                        }
                    }
                }
            }
        }

        if (uploadNumTv != null) {
            uploadNumTv.setText("选择：" + checkNum);
        }
    }

    private void setData(int wayType) {
        // Hidden first; each branch shows the empty panel again when its list is empty.
        activity_data_upload_none.setVisibility(View.GONE);
        if (wayType == WEI_UPLOAD) {
            setWeiData();
        } else if (wayType == YI_UPLOAD) {
            setYiData();
        }
    }

    private void setWeiData() {
        // For business "7" the pending check looks at allWtjJflzList; for every other business
        // except "1" it looks at allWtjPrjList.
        boolean hasWtjData;
        if ("1".equals(mTaskBiz.getId())) {
            hasWtjData = CollectionUtil.isNotEmpty(wtjGroupPrjTbs);
            tv_ybrw_bizname.setText(StringUtil.getString(mTaskBiz.getName(), ""));
        } else {
            hasWtjData = CollectionUtil.isNotEmpty("7".equals(mTaskBiz.getId()) ? allWtjJflzList : allWtjPrjList);
        }
        if (!hasWtjData) {
            //若未提交列表为空，没有待提交任务
            rl_upload_btn.setVisibility(View.GONE);
            expandWeiUploadExlist.setVisibility(View.GONE);
            ybrw_group.setVisibility(View.GONE);
            activity_data_upload_none.setVisibility(View.VISIBLE);
            tv_data_upload_none_name.setText("您暂时没有待提交数据");

            // Even with no data, an existing adapter for business "1" is given the empty groups.
            if ("1".equals(mTaskBiz.getId())) {
                if (taskYbrwPrjTbUploadWeiExAdapter != null && wtjGroupPrjTbs != null) {
                    taskYbrwPrjTbUploadWeiExAdapter.setGroupPrjTbs(wtjGroupPrjTbs);
                }
            }
            return;
        }

        rl_upload_btn.setVisibility(View.VISIBLE);

        expandWeiUploadExlist.setVisibility(View.VISIBLE);
        if ("1".equals(mTaskBiz.getId())) {
            ybrw_group.setVisibility(View.VISIBLE);
            // The adapter and its child-click listener are created only once; later calls just
            // hand the adapter the current list.
            if (taskYbrwPrjTbUploadWeiExAdapter == null) {

                taskYbrwPrjTbUploadWeiExAdapter = new TaskYbrwPrjTbUploadWeiExAdapter(mContext, wtjGroupPrjTbs);

                expandWeiUploadExlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

                        // Toggles the tapped child. The group flag is true only when all its
                        // children are selected, and the header flag only when every child of
                        // every group is. For example, group A with 2 of 2 and group B with 1 of 3
                        // gives A true, header false, count 3.
                        List<Gallery> galleryList = wtjGroupPrjTbs.get(groupPosition).getGalleryList();
                        if (galleryList != null) {
                            Gallery gallery = galleryList.get(childPosition);
                            gallery.setSelected(!gallery.isSelected());
                        }

                        boolean isGroupAllSel = true;
                        for (Gallery gallery : galleryList) {
                            if (!gallery.isSelected()) {
                                isGroupAllSel = false;
                            }
                        }
                        wtjGroupPrjTbs.get(groupPosition).setPrjSel(isGroupAllSel);
                        isYbrwWtjSelAll = true;
                        int checkNum = 0;
                        for (GroupPrjTb groupPrjTb : wtjGroupPrjTbs) {
                            List<Gallery> galleries = groupPrjTb.getGalleryList();
                            if (galleries != null) {
                                for (Gallery gallery : galleries) {
                                    if (gallery.isSelected()) {
                                        checkNum += 1;
                                    } else {
                                        isYbrwWtjSelAll = false;
                                    }
                                }
                            }
                        }
                        refreshYbrwWtjSelView(isYbrwWtjSelAll);
                        setUploadNum(checkNum);

                        taskYbrwPrjTbUploadWeiExAdapter.notifyDataSetChanged();
                        return true;
                    }
                });
            } else {
                taskYbrwPrjTbUploadWeiExAdapter.setGroupPrjTbs(wtjGroupPrjTbs);
            }
            // The adapter is set again on every call, and every group is then expanded.
            expandWeiUploadExlist.setAdapter(taskYbrwPrjTbUploadWeiExAdapter);
            for (int i = 0; i < wtjGroupPrjTbs.size(); i++) {
                expandWeiUploadExlist.expandGroup(i);
            }

        } else if ("7".equals(mTaskBiz.getId())) {
            // Business "7" gets one group that wraps allWtjJflzList itself.
            groupPrjs.clear();
            GroupPrj groupPrjTb = new GroupPrj();
            groupPrjTb.setGroupName(mTaskBiz.getName());
            groupPrjTb.setJflzFwList(allWtjJflzList);
            groupPrjTb.setGALLERY_TYPE(908);
            groupPrjs.add(groupPrjTb);
            if (jflzUploadWeiExAdapter == null) {
                jflzUploadWeiExAdapter = new TaskJflzUploadWeiExAdapter(mContext, groupPrjs);
                expandWeiUploadExlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                        GroupPrj groupPrj = groupPrjs.get(groupPosition);
                        if (groupPrj != null) {
                            // Selection is limited to one group: tapping a child clears the other
                            // groups. With the single group built above there is nothing else to
                            // clear.
                            for (GroupPrj groupPrjTb1 : groupPrjs) {
                                if (!groupPrjTb1.equals(groupPrj)) {
                                    groupPrjTb1.setSelect(false);
                                    List<Gallery> prjs11 = groupPrjTb1.getJflzFwList();
                                    if (prjs11 != null) {
                                        for (Gallery prj11 : prjs11) {
                                            prj11.setSelected(false);
                                        }
                                    }
                                }
                            }
                            List<Gallery> prjs1 = groupPrj.getJflzFwList();
                            if (prjs1 != null) {
                                Gallery prj1 = prjs1.get(childPosition);
                                prj1.setSelected(!prj1.isSelected());
                            }
                            boolean isGrAll = true;
                            for (Gallery prj1 : prjs1) {
                                if (!prj1.isSelected()) {
                                    isGrAll = false;
                                }
                            }
                            groupPrj.setSelect(isGrAll);
                        }

                        // Counts selected items across all groups and shows the number.
                        int checkNum = 0;
                        for (GroupPrj groupPrjTb1 : groupPrjs) {
                            List<Gallery> prjs1 = groupPrjTb1.getJflzFwList();
                            if (prjs1 != null) {
                                for (Gallery prj1 : prjs1) {
                                    if (prj1.isSelected()) {
                                        checkNum += 1;
                                    }
                                }
                            }
                        }
                        setUploadNum(checkNum);
                        jflzUploadWeiExAdapter.notifyDataSetChanged();
                        return true;

                    }
                });
            } else {
                jflzUploadWeiExAdapter.setGroupPrjs(groupPrjs);
            }

            expandWeiUploadExlist.setAdapter(jflzUploadWeiExAdapter);
            for (int i = 0; i < groupPrjs.size(); i++) {
                expandWeiUploadExlist.expandGroup(i);
            }

        } else {
            // Every other business gets one group that wraps allWtjPrjList itself. Child clicks
            // toggle projects and follow the same rules as the business-"7" listener.
            groupPrjs.clear();
            GroupPrj groupPrjTb = new GroupPrj();
            groupPrjTb.setGroupName(mTaskBiz.getName());
            groupPrjTb.setTaskPrjList(allWtjPrjList);
            groupPrjTb.setGALLERY_TYPE(908);
            groupPrjs.add(groupPrjTb);
            if (taskOtherUploadWeiExAdapter == null) {

                taskOtherUploadWeiExAdapter = new TaskOtherUploadWeiExAdapter(mContext, groupPrjs);

                expandWeiUploadExlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                        GroupPrj groupPrj = groupPrjs.get(groupPosition);
                        if (groupPrj != null) {
                            for (GroupPrj groupPrjTb1 : groupPrjs) {
                                if (!groupPrjTb1.equals(groupPrj)) {
                                    groupPrjTb1.setSelect(false);
                                    List<TaskPrj> prjs11 = groupPrjTb1.getTaskPrjList();
                                    if (prjs11 != null) {
                                        for (TaskPrj prj11 : prjs11) {
                                            prj11.setSelect(false);
                                        }
                                    }
                                }
                            }
                            List<TaskPrj> prjs1 = groupPrj.getTaskPrjList();
                            if (prjs1 != null) {
                                TaskPrj prj1 = prjs1.get(childPosition);
                                prj1.setSelect(!prj1.isSelect());
                            }
                            boolean isGrAll = true;
                            for (TaskPrj prj1 : prjs1) {
                                if (!prj1.isSelect()) {
                                    isGrAll = false;
                                }
                            }
                            groupPrj.setSelect(isGrAll);
                        }

                        int checkNum = 0;
                        for (GroupPrj groupPrjTb1 : groupPrjs) {
                            List<TaskPrj> prjs1 = groupPrjTb1.getTaskPrjList();
                            if (prjs1 != null) {
                                for (TaskPrj prj1 : prjs1) {
                                    if (prj1.isSelect()) {
                                        checkNum += 1;
                                    }
                                }
                            }
                        }
                        setUploadNum(checkNum);
                        taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                        return true;

                    }
                });
            } else {
                taskOtherUploadWeiExAdapter.setGroupPrjs(groupPrjs);
            }

            expandWeiUploadExlist.setAdapter(taskOtherUploadWeiExAdapter);
            for (int i = 0; i < groupPrjs.size(); i++) {
                expandWeiUploadExlist.expandGroup(i);
            }


        }
    }

    /**
     * For each record, looks at its unapplied media. A medium counts as lost when it has a server
     * path but its local file is absent or it has no local path; a medium with neither path is not
     * lost. For example, 2 unapplied media with 1 lost makes a partial record.
     */
    private void checkGallerys(List<Gallery> listGallerys) { //检测imgpath为本地文件时，文件存在
        noImgsGallery.clear();
        partImgsGallery.clear();
        if (CollectionUtil.isEmpty(listGallerys)) {
            return;
        }
        boolean deleteNoImgs = false;
        for (Gallery gallery : listGallerys) {
            List<Media> medias = new ArrayList<>();
            GalleryDbManager.getInstance(mContext).getLocalMediaListByGalleryIdFromDb(gallery.getId(), medias, strErr);
            if (CollectionUtil.isNotEmpty(medias)) {//过滤已经applied的媒体
                Iterator<Media> iterator = medias.iterator();
                while (iterator.hasNext()) {
                    Media media = iterator.next();
                    if (media.isApplied()) {
                        iterator.remove();
                    }
                }
            }

            // medias1 collects the lost media of this record.
            List<Media> medias1 = new ArrayList<>();
            for (Media media : medias) {//剔除本地存在的媒体文件，本地不存在，服务器存在--剩余的就是遗失的media

                if (!TextUtils.isEmpty(media.getLocalPath())) {
                    if (new File(media.getLocalPath()).exists()) {

                    } else {
                        if (!TextUtils.isEmpty(media.getServerpath())) {
                            medias1.add(media);

                        }
                    }
                } else if (!TextUtils.isEmpty(media.getServerpath())) {
                    medias1.add(media);
                }
            }
            //遗失数量为0的不做处理
            if (medias1.size() == 0) {
                continue;
            }
            // When every unapplied medium is lost, all the record's media are deleted, its task
            // state is set to 0 and it is written back at once for the two subclasses handled
            // here.
            if (medias1.size() == medias.size()) {//遗失数量等于媒体数量，即照片全部遗失，需删除
                noImgsGallery.add(gallery);
                GalleryDbManager.getInstance(mContext).deleteMediaByGalleryId(gallery.getId(), strErr);
                deleteNoImgs = true;
                gallery.setTaskState(0);
                if (gallery instanceof TaskDczfTb) {
                    GalleryDbManager.getInstance(mContext).insertDczfTbToDb((TaskDczfTb) gallery, true, strErr);
                } else if (gallery instanceof TaskJflzFw) {
                    GalleryDbManager.getInstance(mContext).insertJflzTbToDb((TaskJflzFw) gallery, true, strErr);
                    GalleryDbManager.getInstance(mContext).updateJflzTbDcStateByFwId(0, gallery.getId(), strErr);
                }
                continue;
            }
            if (medias1.size() != 0 && medias1.size() != medias.size()) {
                partImgsGallery.add(gallery);
            }
        }
        // Broadcasts "task.change" once if any record lost all its media.
        if (deleteNoImgs) {//若有需要刷新任务列表
            Intent intent = new Intent("task.change");
            intent.putExtra("bizid", mTaskBiz.getId());
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Matches by the project's gallery id when it has one. Otherwise it looks up the record linked
     * to the project id and compares that record's id.
     */
    private boolean compareTaskPrjAndGallery(TaskPrj taskPrj, Gallery gallery) {
        if (taskPrj == null || gallery == null) {
            return false;
        }
        if (TextUtils.isEmpty(taskPrj.getGalleryId())) {//taskPrj无galleryId时按prjId查找图斑
            TaskDczfTb gal = new TaskDczfTb();
            GalleryDbManager.getInstance(mContext).getDczfTbsByPrjIdFromDb(taskPrj.getId(), gal, strErr);
            if (gallery.getId().equals(gal.getId())) {
                return true;
            } else {
                return false;
            }
        }
        if (gallery.getId().equals(taskPrj.getGalleryId())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Repeats the lost-media test for one record and deletes only the lost media. It returns false
     * at the first failed deletion, leaving later ones in place, and returns true when none or all
     * are lost, since nothing is deleted then.
     */
    private boolean dealPartImgsTuban(Gallery gallery) {
        List<Media> medias = new ArrayList<>();
        GalleryDbManager.getInstance(mContext).getLocalMediaListByGalleryIdFromDb(gallery.getId(), medias, strErr);
        Iterator<Media> mediaIterator = medias.iterator();
        while (mediaIterator.hasNext()) {
            if (mediaIterator.next().isApplied()) {
                mediaIterator.remove();
            }
        }
        List<Media> medias1 = new ArrayList<>();
        for (Media media : medias) {//剔除本地存在的媒体文件，本地不存在，服务器存在--剩余的就是遗失的media

            if (!TextUtils.isEmpty(media.getLocalPath())) {
                if (new File(media.getLocalPath()).exists()) {

                } else {
                    if (!TextUtils.isEmpty(media.getServerpath())) {
                        medias1.add(media);

                    }
                }
            } else if (!TextUtils.isEmpty(media.getServerpath())) {
                medias1.add(media);
            }
        }
        //遗失数量为0的不做处理
        if (medias1.size() == 0) {
            return true;
        }
        if (medias1.size() != 0 && medias1.size() != medias.size()) {
            //删除数据库媒体数据
            for (Media media : medias1) {
                boolean delete = GalleryDbManager.getInstance(mContext).deleteMediaByID(media.getId(), null, media.getGalleryOrDailyTaskId(), false, false, strErr);
                if (!delete) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Works like the Gallery overload, but finds the record by project id and keeps applied media
     * in the count. Deletion results are ignored.
     */
    private void dealPartImgsTuban(TaskPrj taskPrj) {
        List<Media> medias = new ArrayList<>();
        TaskDczfTb gallery = new TaskDczfTb();
        GalleryDbManager.getInstance(mContext).getDczfTbsByPrjIdFromDb(taskPrj.getId(), gallery, strErr);
        GalleryDbManager.getInstance(mContext).getLocalMediaListByGalleryIdFromDb(gallery.getId(), medias, strErr);
        List<Media> medias1 = new ArrayList<>();
        for (Media media : medias) {//剔除本地存在的媒体文件，本地不存在，服务器存在--剩余的就是遗失的media

            if (!TextUtils.isEmpty(media.getLocalPath())) {
                if (new File(media.getLocalPath()).exists()) {

                } else {
                    if (!TextUtils.isEmpty(media.getServerpath())) {
                        medias1.add(media);

                    }
                }
            } else if (!TextUtils.isEmpty(media.getServerpath())) {
                medias1.add(media);
            }
        }
        //遗失数量为0的不做处理
        if (medias1.size() == 0) {
            return;
        }

        if (medias1.size() != 0 && medias1.size() != medias.size()) {
            //删除数据库媒体数据
            for (Media media : medias1) {

                GalleryDbManager.getInstance(mContext).deleteMediaByID(media.getId(), null, media.getGalleryOrDailyTaskId(), false, false, strErr);


            }
        }
    }

    /**
     * Clears both project lists and classifies one project. It returns true when some or all of
     * its media are lost; when all are lost the media are deleted and the record is reset at once.
     */
    private boolean checkTubanImgs(TaskPrj tuban) {
        havePartImgsTuban.clear();
        noImgsTuban.clear();
        List<Media> medias = new ArrayList<>();
        TaskDczfTb gallery = new TaskDczfTb();
        GalleryDbManager.getInstance(mContext).getDczfTbsByPrjIdFromDb(tuban.getId(), gallery, strErr);
        GalleryDbManager.getInstance(mContext).getLocalMediaListByGalleryIdFromDb(gallery.getId(), medias, strErr);
        List<Media> medias1 = new ArrayList<>();
        for (Media media : medias) {//剔除本地存在的媒体文件，本地不存在，服务器存在--剩余的就是遗失的media

            if (!TextUtils.isEmpty(media.getLocalPath())) {
                if (new File(media.getLocalPath()).exists()) {

                } else {
                    if (!TextUtils.isEmpty(media.getServerpath())) {
                        medias1.add(media);

                    }
                }
            } else if (!TextUtils.isEmpty(media.getServerpath())) {
                medias1.add(media);
            }
        }
        //遗失数量为0的不做处理
        if (medias1.size() == 0) {
            return false;
        }
        if (medias1.size() == medias.size()) {//遗失数量等于媒体数量，即照片全部遗失，需删除
            noImgsTuban.add(tuban);
            GalleryDbManager.getInstance(mContext).deleteMediaByGalleryId(gallery.getId(), strErr);
            gallery.setTaskState(0);
            GalleryDbManager.getInstance(mContext).insertDczfTbToDb(gallery, true, strErr);

            return true;
        }
        if (medias1.size() != 0 && medias1.size() != medias.size()) {
            havePartImgsTuban.add(tuban);
            return true;

        }
        return false;
    }

    /**
     * Classifies every project in the group with the same lost-media rule, appending to the lists
     * after clearing them once.
     */
    private void checkUpGroupImgs(GroupPrj groupPrj) {
        noImgsTuban.clear();
        havePartImgsTuban.clear();
        List<TaskPrj> tubans = groupPrj.getTaskPrjList();
        for (TaskPrj tuban : tubans) {
            List<Media> medias = new ArrayList<>();
            TaskDczfTb gallery = new TaskDczfTb();
            GalleryDbManager.getInstance(mContext).getDczfTbsByPrjIdFromDb(tuban.getId(), gallery, strErr);
            GalleryDbManager.getInstance(mContext).getLocalMediaListByGalleryIdFromDb(gallery.getId(), medias, strErr);
            List<Media> medias1 = new ArrayList<>();
            for (Media media : medias) {//剔除本地存在的媒体文件，本地不存在，服务器存在--剩余的就是遗失的media

                if (!TextUtils.isEmpty(media.getLocalPath())) {
                    if (new File(media.getLocalPath()).exists()) {

                    } else {
                        if (!TextUtils.isEmpty(media.getServerpath())) {
                            medias1.add(media);

                        }
                    }
                } else if (!TextUtils.isEmpty(media.getServerpath())) {
                    medias1.add(media);
                }
            }
            //遗失数量为0的不做处理
            if (medias1.size() == 0) {
                continue;
            }
            if (medias1.size() == medias.size()) {//遗失数量等于媒体数量，即照片全部遗失，需删除
                noImgsTuban.add(tuban);
                GalleryDbManager.getInstance(mContext).deleteMediaByGalleryId(gallery.getId(), strErr);
                gallery.setTaskState(0);
                GalleryDbManager.getInstance(mContext).insertDczfTbToDb(gallery, true, strErr);

                continue;
            }
            if (medias1.size() != 0 && medias1.size() != medias.size()) {
                havePartImgsTuban.add(tuban);

            }
        }
    }

    private void setYiData() {
        // The submitted tab has no upload bar. It shows the groups for business "1", the
        // business-"7" records or the project list for the rest in the plain list, or the empty
        // panel when that list is empty.
        rl_upload_btn.setVisibility(View.GONE);
        tv_ybrw_bizname.setText(StringUtil.getString(mTaskBiz.getName(), ""));

        boolean hasYtbPrj = true;
        if ("1".equals(mTaskBiz.getId())) {
            if (!CollectionUtil.isNotEmpty(ytjGroupPrjTbs)) {
                hasYtbPrj = false;
            }
        } else if ("7".equals(mTaskBiz.getId())) {
            if (!CollectionUtil.isNotEmpty(allYtjJflzList)) {
                hasYtbPrj = false;
            }
        } else {
            if (!CollectionUtil.isNotEmpty(allYtjPrjList)) {
                hasYtbPrj = false;
            }
        }

        if (!hasYtbPrj) {
            //若已提交列表为空，没有已提交任务
            activity_data_upload_none.setVisibility(View.VISIBLE);
            data_yi_upload_lv.setVisibility(View.GONE);
            expandWeiUploadExlist.setVisibility(View.GONE);
            ybrw_group.setVisibility(View.GONE);
            ybrw_biz_divider.setVisibility(View.GONE);
            tv_data_upload_none_name.setText("您暂时没有已提交数据");
            return;
        }
        ybrw_group.setVisibility(View.VISIBLE);
        ybrw_biz_divider.setVisibility(View.VISIBLE);
        if ("1".equals(mTaskBiz.getId())) {
            expandWeiUploadExlist.setVisibility(View.VISIBLE);
            // The adapter is created once and later just given the current groups, then every
            // group is expanded.
            if (taskYbrwPrjTbUploadYiExAdapter == null) {
                taskYbrwPrjTbUploadYiExAdapter = new TaskYbrwPrjTbUploadExAdapter(mContext, ytjGroupPrjTbs);
            } else {
                taskYbrwPrjTbUploadYiExAdapter.setGroupPrjTbs(ytjGroupPrjTbs);
            }

            expandWeiUploadExlist.setAdapter(taskYbrwPrjTbUploadYiExAdapter);
            for (int i = 0; i < ytjGroupPrjTbs.size(); i++) {
                expandWeiUploadExlist.expandGroup(i);
            }
        } else {
            if ("7".equals(mTaskBiz.getId())) {
                data_yi_upload_lv.setVisibility(View.VISIBLE);
                if (jflzYiUploadAdapter == null) {
                    //初始化
                    jflzYiUploadAdapter = new TaskJflzUploadAdapter(allYtjJflzList, YI_UPLOAD);
                } else {
                    jflzYiUploadAdapter.setPrjList(allYtjJflzList, YI_UPLOAD);
                }
                data_yi_upload_lv.setAdapter(jflzYiUploadAdapter);

            } else {
                data_yi_upload_lv.setVisibility(View.VISIBLE);
                if (yi_otherUploadAdapter == null) {
                    //初始化
                    yi_otherUploadAdapter = new TaskOtherUploadAdapter(allYtjPrjList, YI_UPLOAD);
                } else {
                    yi_otherUploadAdapter.setPrjList(allYtjPrjList, YI_UPLOAD);
                }
                data_yi_upload_lv.setAdapter(yi_otherUploadAdapter);


            }
        }
    }

    public void refreshYbrwWtjSelView(boolean selAll) {
        // The checkbox's selected state mirrors the flag.
        iv_ybrw_sel.setSelected(selAll ? true : false);
    }

    private void filterAndSortData(int uploadType) {
        // Replaces the filtered list with a new one from filterData, sorts it, and sets select-all
        // only if every entry is chosen. An empty result leaves mIsSelAll true.
        if (uploadType == WEI_UPLOAD) {
            filtWtjGalleryList.clear();
            filtWtjGalleryList = filterData(allWtjGalleryList, filterBean);

            sortData(filtWtjGalleryList, filterBean);

            mIsSelAll = true;
            for (Gallery gallery : filtWtjGalleryList) {
                if (!gallery.isChoice) {
                    mIsSelAll = false;
                    break;
                }
            }
            refreshSelAllView();
        } else {
            filtYtjGalleryList.clear();
            filtYtjGalleryList = filterData(allYtjGalleryList, filterBean);
            sortData(filtYtjGalleryList, filterBean);

            mIsSelAll = true;
            for (Gallery gallery : filtYtjGalleryList) {
                if (!gallery.isChoice) {
                    mIsSelAll = false;
                    break;
                }
            }
            refreshSelAllView();
        }
    }

    /**
     * Sorts the filtered list of the given tab with the current filterBean.
     */
    private void sortData(int wayType) {
        if (wayType == WEI_UPLOAD) {
            sortData(filtWtjGalleryList, filterBean);
        } else {
            sortData(filtYtjGalleryList, filterBean);

        }
    }


    /**
     * Shows the given count; it is used after selection changes in the expandable lists.
     */
    public void setUploadNum(int num) {
        if (uploadNumTv != null) {
            uploadNumTv.setText("选择：" + num);
        }
    }

    private void sortData(List<Gallery> galleryList, FilterBean bean) {
        // Sorts only when the sort field is last-modified time, by comparing strings. Any other
        // field, or a direction that is neither ASC nor DESC, leaves the list as it is.
        if (bean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
            Comparator<Gallery> comparator = null;
            if (bean.getSort() == FilterBean.SortInfo.ASC) {
                comparator = new Comparator<Gallery>() {
                    @Override
                    public int compare(Gallery o1, Gallery o2) {
                        String date1 = StringUtil.getString(o1.getLastModifyTime(), "null", "");
                        String date2 = StringUtil.getString(o2.getLastModifyTime(), "null", "");
                        return date1.compareTo(date2);
                    }
                };
            } else if (bean.getSort() == FilterBean.SortInfo.DESC) {
                comparator = new Comparator<Gallery>() {
                    @Override
                    public int compare(Gallery o1, Gallery o2) {
                        String date1 = StringUtil.getString(o1.getLastModifyTime(), "null", "");
                        String date2 = StringUtil.getString(o2.getLastModifyTime(), "null", "");
                        return date2.compareTo(date1);
                    }
                };
            } else {
                return;
            }
            Collections.sort(galleryList, comparator);
        }
    }

    /**
     * With no filters, returns a copy of everything. Otherwise a record is kept when its type
     * equals any selected filter; the 其他 filter matches any type outside the ten labels listed
     * below. A null type never matches, and the break stops a record from being added twice.
     */
    private List<Gallery> filterData(List<Gallery> target, FilterBean bean) {
        List<Gallery> galleries = new ArrayList<>();
        if (CollectionUtil.isEmpty(bean.getFilters())) {
            galleries.addAll(target);
        } else {
            for (Gallery gallery : target) {
                for (String filter : bean.getFilters()) {
                    String type = gallery.getType();
                    if (filter == null || type == null) {
                        continue;
                    }
                    if (filter.equals("其他")) {
                        if (type.equals("实地调研") || type.equals("检查督导") || type.equals("农房审批")
                                || type.equals("批后监管") || type.equals("耕地保护") || type.equals("整治项目跟踪") || type.equals("土地违法巡查")
                                || type.equals("矿山违法巡查") || type.equals("地质灾害隐患点巡查") || type.equals("测量标志点巡查")) {
                            continue;
                        }
                    } else {
                        if (!type.equals(filter)) {
                            continue;
                        }
                    }
                    galleries.add(gallery);
                    break;
                }
            }
        }

        return galleries;
    }

    /**
     * One entry in the sort popup: its label and whether it is the current choice.
     */
    private static class SortFilterBean {
        public String name;
        public boolean isSelected;

        public SortFilterBean(String name, boolean isSelected) {
            this.name = name;
            this.isSelected = isSelected;
        }
    }


}
