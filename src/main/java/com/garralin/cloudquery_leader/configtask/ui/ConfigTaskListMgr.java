package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.AreaFilterExpandAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanListAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import loadmore.LoadMoreAdapter;
import disposable.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskListMgr extends BaseUIMgr {

    private static final String F_REQUESTID = "f_requestid";
    private static final String F_ID = "f_id";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final int GALLERY_ARCHIVE_FAIL = 2;
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private CompositeDisposable compositeDisposable;
    private LinearLayout titleBack;
    private TextView titleTv;
    private View title_layout;
    private ViewGroup rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView configTaskListRecycler;
    private LinearLayout configTaskListBottomUpload;
    private TextView configTaskListBottomUploadTv;
    private LinearLayout configTaskListBottomAdd;
    private TextView configTaskListBottomAddTv;
    private LinearLayout configTaskListBottomLayout;
    private LinearLayout configTaskFilter;
    private ImageView configTaskSortTimeIv;
    private TextView configTaskSortTimeTv;
    private ImageView configTaskFilterIv;
    private TextView configTaskListTvSearch;
    private GwEditText configTaskListEtKey;
    private LinearLayout configTaskListManageDel;
    private LinearLayout configTaskListManageUav;
    private LinearLayout configTaskListManageReceive;
    private LinearLayout configTaskListManageLayout;
    private View config_new_msg_tv;
    private ConfigTuBanListAdapter commomAdapter;
    com.wenld.multitypeadapter.a_2 adapter;
    private LoadMoreAdapter loadMoreAdapter;
    private PopupWindow popupWindow;
    PopupWindow popupShareWindow;
    private View popView;
    private ConfigTaskDataManager dataManager;
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;
    private ConfigTaskNewMsgReceiver configTaskNewMsgReceiver;
    private View tv_start_search, tv_cancel_search;
    private View view_search;
    private List<ConfigTaskTuban> tuben = new ArrayList<>();

    private final int delayTime=30000;
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<String, ConfigTaskTuban>();
    ConfigTaskInfo taskInfo;
    private View view_mangage_tips;
    private LinearLayout bottomLayout;
    private List<TaskField> taskFields;
    private final int MAX_SEL_NUM=100;


    class TaskUploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored unless this screen is in the layout stack, so a hidden list
            // is not reloaded.
            if (!isLayoutInStack()) return;
            refreshData();
        }

    }

    class TaskAddBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLayoutInStack()) return;
            String bizid= intent.getStringExtra("bizid");
            // This refreshes only when the broadcast's bizid matches the current task. A missing
            // bizid, or no current task, is ignored.
            if (bizid!=null&&taskInfo!=null&&taskInfo.f_bizid!=null&&taskInfo.f_bizid.equals(bizid)) {
                refreshData();
            }
        }

    }

    class ConfigTaskNewMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLayoutInStack()) return;
            refreshData();
        }
    }

    private static final String F_TBMC = "f_tbmc";
    private ProgressDialog mProgress;
    private TextView ok;
    private TextView reset;
    private View viewAllSelect;
    private TextView tvAllSelect;
    private ImageView ivAllSelect;
    private TextView tv_sel_num,tv_filter_num,tv_filter_area,tv_chosen_area;
    private ImageView iv_filter_area,iv_chosen_area,iv_level_area,iv_zjd_tdyt,iv_zjd_qlrlx;
    private View iv_manage;
    private FilterBean mFilterBean;
    private RecyclerView recycler_filter_area,recycler_filter_area1;
    private ImageView iv_title_right;
    private TextView tv_title_right;
    private View view_title_right;
    private LogoffDialog reqAreaDlg;
    private View view_chosen_area;
    private View view_filter_area,view_filter_area_sys,view_work_area,ly_title_area;

    private Handler mHandler=new Handler();

    private View ly_title_zjd_qlrlx,ly_content_zjd_qlrlx;
    private View ly_title_zjd_tdyt,ly_content_zjd_tdyt;


    private Runnable mRunnable;
    private Set<String> areaHasChecked=new ArraySet<>();
    private ConfigTaskListPresenter presenter;
    private AreaFilterExpandAdapter expandAdapter;
    private PopupWindow areaPopupWindow;
    private boolean bAreaSysFilter=false;
    private com.wenld.multitypeadapter.a_2 areaSysAdapter;
    private com.wenld.multitypeadapter.a_2 areaFilterAdapter;
    private RegionEntity chosenRegion;
    private String XZQDM;
    private final String F_XZQDMSYS="f_xzqdmsys";

    private LinearLayout lyFilterDczf;

    private View task_tb_my_divider;
    private View task_tb_all_divider;
    private RelativeLayout view_task_tb_my, view_task_tb_all;
    private TextView tv_task_tb_my, tv_task_tb_all;

    private LinearLayout lyTitleDczfStatus,lyContentDczfStatus;
    private ImageView ivDczfLevelStatus;
    private TextView tvDczfYdc, tvDczfWdc, tvDczfBcdc, tvDczfWtj;
    private List<View> dczfFilterViews = new ArrayList<View>();
    private List<String> dczfFilterStr = new ArrayList<String>();

    private LinearLayout lyTitleDczfStatusTj,lyContentDczfStatusTj;
    private ImageView ivDczfLevelStatusTj;
    private TextView tvDczfYtj;


    private LinearLayout configTaskSortTime;

    private SortType timeSortType = SortType.Desc;
    private List<RegionEntity> regionEntityList=new ArrayList<RegionEntity>();
    private List<RegionEntity> workAreaList=new ArrayList<RegionEntity>();

    private TextView tvFilter;
    private List<RegionEntity> regionFilterList=new ArrayList<RegionEntity>();
    private FrameLayout filterFrame;
    private boolean canShareDirect = true;
    StringBuffer strErr = new StringBuffer();

    private File archiveFile;
    private String archiveTemplateId;
    private ConfigTaskTuban archiveTuban;
    private List<Media> mediaList = new ArrayList<>();
    private boolean isArchiveSharing = false;
    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    boolean hasCloud = false;
    boolean hasShape = false;
    // 111:生成归档文件 112:分享失败 1:下载成功 2:下载失败
    private Handler shareHandler;

    public ConfigTaskListMgr(Context context, ViewGroup rootView, UIManager uiMgr) {
        super(context, rootView, uiMgr);
        // This Handler is bound to the looper of the thread that builds this manager. The
        // background archive job posts its results here, so the progress dialog, toasts and share
        // dialog are handled on that thread and not on the worker.
        shareHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                if (what == 111) {
                    // A 111 that arrives after sharing has ended starts nothing.
                    if (isArchiveSharing) {
                        // Building the JSON and downloading the archive run off the handler
                        // thread. Each outcome is posted back as 1 or 2, so the handler always
                        // gets exactly one result message.
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("info", taskInfo.getShareJson());
                                    JSONObject shareJson = archiveTuban.getShareJson();
                                    JSONArray array = new JSONArray();
                                    for (Media media : mediaList) {
                                        // Only media of type 1 go into the archive's "list"; all
                                        // other types are skipped.
                                        if (media.getType() != 1) {
                                            continue;
                                        }
                                        // 相对路径补全为OSS完整地址
                                        if (!TextUtils.isEmpty(media.getServerpath())
                                                && !media.getServerpath().startsWith("http")
                                                && mApp.getApplyOss() != null
                                                && !TextUtils.isEmpty(mApp.getApplyOss().bucket)
                                                && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                            media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s",
                                                    mApp.getApplyOss().bucket,
                                                    mApp.getApplyOss().endpoint,
                                                    media.getServerpath()));
                                        }
                                        array.put(media.getShareJson());
                                    }
                                    shareJson.put("list", array);
                                    object.put("tb", shareJson);
                                    Log.i("haha", "run: " + shareJson.toString());
                                    // On failure the text in strErr is shown in the "下载失败" toast.
                                    if (mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile,
                                            object.toString(), archiveTemplateId, strErr)) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        shareHandler.sendMessage(msg);
                                    } else {
                                        shareHandler.sendEmptyMessage(2);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    shareHandler.sendEmptyMessage(2);
                                }
                            }
                        });
                    }
                } else if (what == 112) {
                    // A late 112 after sharing has already finished is dropped, so no second
                    // failure toast appears.
                    if (!isArchiveSharing) {
                        return;
                    }
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    isArchiveSharing = false;
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
                } else if (what == 2) {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    isArchiveSharing = false;
                    ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
                } else if (what == 1) {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    isArchiveSharing = false;
                    // A zero-length archive counts as a failure. The user gets a toast and no
                    // share dialog is opened for the empty file.
                    if (archiveFile.length() == 0L) {
                        ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                        return;
                    }
                    new FileShareDialog(mContext, archiveFile.getPath()).show();
                }
            }
        };
    }

    private Map<String,String> tuBanKeyValue =new HashMap<String,String>();

    /**
     * This builds a new tuban from the task's empty field template, fills default values, creates
     * its media folder and opens the detail screen for it. The default name is the current tuban
     * count plus one followed by "号": with 4 tuban the new one is named "5号".
     */
    private void addTuban(String baseid) {
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        List<TaskField> fields=presenter.getNoValueFields();
        // Without a field template there is nothing to create, so the method stops before any
        // folder is made or any screen changes.
        if (fields==null||fields.size()==0) {
            ToastUtil.showMsg(mContext, "获取字段数据出错,无法新增数据!");
            return;
        }
        String userFid=null;
        for (TaskField field : fields) {
            // The generated f_id is kept in userFid because it also names the tuban's media folder
            // below.
            if(field.f_fieldname.equals(F_ID)){
                userFid=UUID.randomUUID().toString();
                field.setValue(userFid);
                continue;
            }
            if (field.f_fieldname.equals("f_ismycreate")) {
                field.setValue(1);
            } else if (field.f_fieldname.equals("f_status")) {
                field.setValue(2);
            } else if (field.f_fieldname.equals("f_createtime")) {
                // f_createtime and f_cjsj both hold the current time in milliseconds, stored as a
                // string.
                field.setValue(System.currentTimeMillis() + "");
            } else if (field.f_fieldname.equals("f_cjsj")) {
                field.setValue(System.currentTimeMillis() + "");
            } else if (field.f_fieldname.equals("f_tbbh")) {
                field.setValue(baseid);
            } else if (field.f_fieldname.equals("f_tbmc")) {
                //图斑名称默认为序号
                field.setValue((presenter.getTubanSize() + 1) + "号");
            } else if (field.f_fieldname.equals("f_lon")) {
                // The coordinates start at 0.0 until a real position is set.
                field.setValue(0.0);
            } else if (field.f_fieldname.equals("f_lat")) {
                field.setValue(0.0);
            } else if (field.f_fieldname.equals("f_dczt")) {
                // For "dcwy" tasks a new tuban starts with status "HC". For other tasks this field
                // keeps whatever value the template holds.
                if ("dcwy".equals(taskInfo.f_remark)) {
                    field.setValue("HC");
                }
            } else if (field.f_fieldname.equals("f_ywbh")) {
                // Only "zjd" tasks get a generated f_ywbh.
                if ("zjd".equals(taskInfo.f_remark)) {
                    field.setValue(UUID.randomUUID().toString());
                }
            } else {
                // A non-nullable field with no rule above gets a type default: 0 for the numeric
                // types, "" for varchar and text. Other types, and nullable fields, keep the
                // template value.
                if (field.f_nullable == 0) {
                    switch (field.f_fieldtype) {
                        case "int"://数据库字段int类型
                        case "decimal"://数据库字段decimal类型
                        case "int4":
                        case "double":
                            field.setValue(0);
                            break;
                        case "varchar":
                        case "text":
                            field.setValue("");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        tuban.setTaskFields(fields);

        // Each tuban gets its own folder, CONFIG_TASK_PATH/<f_bizid>/<f_id>. The snapshot path is
        // pointed there before the detail screen opens, so media captured for this tuban land in
        // its folder.
        File rootFile = new File(SurveyApp.CONFIG_TASK_PATH);
        File tubanFile = new File(rootFile.getAbsolutePath() + File.separator + taskInfo.f_bizid+ File.separator+userFid);
        if (!tubanFile.exists()){
            tubanFile.mkdirs();
        }
        FileUtils.setSnap_Path(tubanFile.getAbsolutePath());
        // This list is hidden before the detail screen is shown.
        hiddenLayout();
        // The task's database file is named after its f_tablename, for example "abc" becomes
        // "abc.db" under CONFIG_TASK_PATH.
        String fileName = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        // The task decides which detail screen edits the new tuban; both get the same tuban and
        // database file.
        if (taskInfo.isUseNewDetail()) {
            mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(taskInfo, tuban, fileName, true,false);
        }else {
            mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo, tuban, fileName, true,false);
        }
    }



}
