/*
 * Drives the screen that lists the parcels (ConfigTaskTuban rows) of one configured task, and
 * connects that screen to ConfigTaskListPresenter, the work-area region tree, several popups and
 * the archive-sharing flow. The order of calls matters: showLayout runs addLayout, which builds
 * the views, binds the listeners and registers the receivers on first use; setData then checks the
 * database version and ends in initData, which creates the adapter and presenter and loads the
 * regions and data. The presenter delivers rows through setRecyclerDatas and onLoadMoreResult, and
 * both merge them into tuben (display order) and tubanMap (keyed by f_id, carrying selection). The
 * chosen work area is chosenRegion, saved to shared preferences and LownerConfigInfo, and it
 * scopes queries through getFilterSql and the count queries. Archive generation runs on worker
 * threads, which report back to the UI thread through shareHandler message codes.
 */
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
import io.reactivex.disposables.CompositeDisposable;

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
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.UAVutil;
import java.util.Iterator;
import android.database.DatabaseUtils;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.Date;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.widget.ExpandableListView;
import app.recycler.CommonViewHolder;
import com.garralin.cloudquery_leader.configtask.adapter.RegionExpandAdapter;
import android.graphics.Color;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.mobile.core.MapPos;
import java.util.concurrent.TimeUnit;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import com.garralin.cloudquery_leader.util.ViewUtil;
import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ConfigTaskListMgr extends BaseUIMgr {

    /**
     * Field-name keys. The share popup fills tuBanKeyValue under these same literal names, and
     * downloadGalleryPdf reads them back from there.
     */
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_ID = "f_id";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    /**
     * These equal the what codes 2 (failure) and 1 (success) that shareHandler tests with
     * literals, so the two must stay in step.
     */
    private static final int GALLERY_ARCHIVE_FAIL = 2;
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private CompositeDisposable compositeDisposable;
    private LinearLayout titleBack;
    private TextView titleTv;
    //标题
    private View title_layout;
    /*配置任务过滤和Ui显示*/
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
    /*任务搜索编辑*/
    private GwEditText configTaskListEtKey;
    private LinearLayout configTaskListManageDel;
    private LinearLayout configTaskListManageUav;
    private LinearLayout configTaskListManageReceive;
	private LinearLayout configTaskListManageLayout;
    private View config_new_msg_tv;
    /**
     * Created once per adapter lifetime in initRecycler. It holds the same list object as tuben,
     * and its isManager flag marks batch-operation mode, which many listeners test.
     */
    private ConfigTuBanListAdapter commomAdapter;
    app.recycler.CommonAdapter adapter;
    /**
     * Wraps commomAdapter and is the adapter actually set on the RecyclerView. Every refresh
     * therefore notifies this wrapper and not commomAdapter.
     */
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * The work-area popup from showAreaPopWindow. backBtnClick dismisses it before leaving the
     * screen, and its dismiss listener applies the chosen region.
     */
    private PopupWindow popupWindow;
    /**
     * The share popup built in showSharePopupWindow; its taps dismiss it before acting.
     */
    PopupWindow popupShareWindow;
    private View popView;
    /**
     * Assigned in showSharePopupWindow for the tapped parcel's database. downloadGalleryPdf reads
     * media through it, so the share popup must be opened before an archive download starts.
     */
    private ConfigTaskDataManager dataManager;
    /*子任务列表更新的广播*/
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;
    /*新任务接受广播*/
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;
    /*配置任务有新的子任务下发*/
    private ConfigTaskNewMsgReceiver configTaskNewMsgReceiver;
    private View tv_start_search;
    private View view_search;
	// 图斑列表
	private List<ConfigTaskTuban> tuben = new ArrayList<>();

    /**
     * Holds 30000 ms, the same period that addLayout and MyRunnable use as literals for the
     * work-area recheck.
     */
    private final int delayTime=30000;
    /**
     * Maps f_id to parcel, across every page loaded so far. Selection counts are taken from this
     * map, so rows with an empty f_id are never counted. Reloads replace entries by id, and each
     * replacement keeps the old entry's selection.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    /**
     * The task whose parcels are shown. It is set by setData/initData and used by nearly every
     * method, which all assume it is non-null once the screen is shown.
     */
    ConfigTaskInfo taskInfo;
    private View view_mangage_tips;
    private LinearLayout bottomLayout;
	// 任务字段
	private List<TaskField> taskFields;
    /**
     * The value 100 matches the literal limit the drone button applies to selected parcels.
     */
    private final int MAX_SEL_NUM=100;


    /**
     * Registered for "task.uploaded". It reloads only while this layout is in the UI stack, so a
     * hidden but stacked screen still refreshes.
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }

    }

    /**
     * Registered for "task.change". It reloads only when the intent's "bizid" extra equals this
     * task's f_bizid, so a broadcast without that extra, like the one setData sends, is ignored
     * here.
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                String bizid = intent.getStringExtra("bizid");
                // All three parts must be non-null before equals is called. The comparison is an
                // exact string match.
                if (bizid != null
                    && taskInfo != null && taskInfo.f_bizid != null
                    && taskInfo.f_bizid.equals(bizid)) {
                    //如果是添加到了此任务，需要刷新界面显示
                    refreshData();
                }
            }
        }

    }

    /**
     * Registered for "new.msg.config". Unlike the add receiver, it refreshes for any intent while
     * the layout is stacked.
     */
    class ConfigTaskNewMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLayoutInStack()) return;
            refreshData();
        }
    }

    private static final String F_TBMC = "f_tbmc";
    //生成档案pdf时的进度框
    private ProgressDialog mProgress;
    private TextView ok;
    private TextView reset;
    private View viewAllSelect;
    private TextView tvAllSelect;
    private ImageView ivAllSelect;
    private TextView tv_sel_num,tv_filter_num,tv_filter_area,tv_chosen_area;
    private ImageView iv_filter_area,iv_chosen_area,iv_level_area,iv_zjd_tdyt,iv_zjd_qlrlx;
    //管理图标
    private View iv_manage;
	/**
	 * Set non-null by initData (a new FilterBean when none is passed). destroyLayout resets it to
	 * null, so filter handlers only work between initData and destroyLayout.
	 */
	private FilterBean mFilterBean = null;
    private RecyclerView recycler_filter_area,recycler_filter_area1;
    private ImageView iv_title_right;
    private TextView tv_title_right;
    private View view_title_right;
    private LogoffDialog reqAreaDlg;
    //选择区域
    private View view_chosen_area;
    private View view_filter_area,view_filter_area_sys,view_work_area,ly_title_area;

    /**
     * Created on the constructing thread's looper. It runs the 30-second work-area recheck and the
     * 50 ms delayed popup dismissals.
     */
    private Handler mHandler = new Handler();

    private View ly_title_zjd_qlrlx,ly_content_zjd_qlrlx;
    private View ly_title_zjd_tdyt,ly_content_zjd_tdyt;


    /**
     * Non-null exactly while the periodic recheck is scheduled. addLayout starts it only when
     * null, and hiddenLayout/destroyLayout remove it and null it, so at most one copy is queued.
     */
    private Runnable mRunnable;
    /**
     * Region codes already handled by a location check. recheckWorkArea skips codes found here, so
     * each region prompts or switches at most once until destroyLayout clears the set.
     */
    private Set<String> areaHasChecked = new ArraySet<>();
    /**
     * Created in initData only when null. destroyLayout and the database-update path in setData
     * null it so that the next initData builds one with fresh fields.
     */
    private ConfigTaskListPresenter presenter;
    private AreaFilterExpandAdapter expandAdapter;
    /*系统过滤行政区域弹窗*/
    private PopupWindow areaPopupWindow;
    /**
     * True when the task's fields include f_xzqdmsys. It enables the system-area filter button and
     * getSysFilterAreaData.
     */
    private boolean bAreaSysFilter;
    private app.recycler.CommonAdapter areaSysAdapter;
    private app.recycler.CommonAdapter<RegionEntity> areaFilterAdapter;
    /**
     * The selected leaf work area. It is stored as JSON in preferences file
     * "file_task_chosen_region"+userID under the task's f_bizid, and mirrored into
     * LownerConfigInfo.workArea/areaCode.
     */
    private RegionEntity chosenRegion;
    /**
     * The column getFilterSql filters on. initData sets it to f_xzqdmsys when that field exists,
     * else f_xzqdm.
     */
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
    /**
     * Every toggleable filter chip. A chip's trimmed text is its filter value, so changing a
     * chip's label changes what is sent in FilterBean.
     */
    private List<View> dczfFilterViews = new ArrayList<>();
    /**
     * Filled with the texts of selected chips when the filter panel is confirmed, then handed to
     * mFilterBean.setFilters.
     */
    private List<String> dczfFilterStr = new ArrayList<String>();

    private LinearLayout lyTitleDczfStatusTj,lyContentDczfStatusTj;
    private ImageView ivDczfLevelStatusTj;
    private TextView tvDczfYtj;


    private LinearLayout configTaskSortTime;

    /**
     * Starts descending. changeTimeSortType flips it and writes the matching FilterBean sort.
     */
    private SortType timeSortType = SortType.Desc;
    /**
     * Three-level region tree (top, middle, leaf) built by presenter.getRegionList from the
     * work-area codes. Choice flags are set along the path to chosenRegion.
     */
    private List<RegionEntity> regionEntityList=new ArrayList<RegionEntity>();
    /**
     * Flat list of the user's work areas, read from preferences "file_task_region"+userID or
     * replaced by the server list in initOnlineRegionEntityList.
     */
    private List<RegionEntity> workAreaList=new ArrayList<RegionEntity>();

    private TextView tvFilter;
    /**
     * Regions for the system-area filter under chosenRegion, one or two levels deep. It is shared
     * by reference with the map screen and is read by the count queries.
     */
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private FrameLayout filterFrame;
    /**
     * True when the parcel has no media, so the worker reports the download result itself. False
     * means the media upload was given shareHandler and the worker posts nothing.
     */
    private boolean canShareDirect = true;
    /**
     * A shared error buffer. Many worker calls append to it, and the failure toasts print its
     * whole content.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * The target PDF file. It is set in downloadGalleryPdf and read by the message-111 worker and
     * the success branch of shareHandler.
     */
    private File archiveFile;
    private String archiveTemplateId;
    private ConfigTaskTuban archiveTuban;
    private List<Media> mediaList = new ArrayList<>();
    /**
     * True from the start of an archive download until shareHandler handles a result. Messages 111
     * and 112 are ignored while it is false.
     */
    private boolean isArchiveSharing = false;
    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    /**
     * Both flags are recomputed each time the share popup opens. hasShape means f_shape or
     * f_shape1 is non-empty; hasCloud means a linked cloud service has state 1.
     */
    boolean hasCloud = false;
    boolean hasShape = false;
    // 111:生成归档文件 112:分享失败 1:下载成功 2:下载失败
    private Handler shareHandler;

    /**
     * The constructor only sets up shareHandler. Views, listeners and receivers are built later,
     * by addLayout on first show.
     */
    public ConfigTaskListMgr(Context context, ViewGroup rootView, UIManager uiMgr) {
        super(context, rootView, uiMgr);
        // Runs on the constructing thread's looper. Code 111 builds the archive request from
        // mediaList, 112 reports a share failure, 2 reports a download failure, and 1 offers the
        // downloaded file for sharing. Codes 1 and 2 also end the sharing state and dismiss
        // mProgress.
        shareHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                // Code 111 starts the archive request on a worker. The isArchiveSharing check
                // drops a late message that arrives after the share has already ended.
                if (what == 111) {
                    if (isArchiveSharing) {
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("info", taskInfo.getShareJson());
                                    JSONObject shareJson = archiveTuban.getShareJson();
                                    JSONArray array = new JSONArray();
                                    for (Media media : mediaList) {
                                        // Only photos go into the archive list; videos and other
                                        // media types are skipped.
                                        if (media.getType() != Media.TYPE_PHOTO) {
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
                                                    mApp.getApplyOss().endpoint.replaceFirst("^http://", ""),
                                                    media.getServerpath()));
                                        }
                                        array.put(media.getShareJson());
                                    }
                                    // The parcel JSON gets the photo list under "list" and is
                                    // nested as "tb" beside the task's "info", the same shape
                                    // downloadGalleryPdf sends when there is no media.
                                    shareJson.put("list", array);
                                    object.put("tb", shareJson);
                                    Log.i("haha", "run: " + shareJson.toString());
                                    // The server call writes the PDF into archiveFile. The outcome
                                    // is posted back to this same handler as code 1 or 2.
                                    if (mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile,
                                            object.toString(), archiveTemplateId, strErr)) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        shareHandler.sendMessage(msg);
                                    } else {
                                        shareHandler.sendEmptyMessage(2);
                                    }
                                } catch (JSONException e) {
                                    // A JSON build failure is reported like a download failure,
                                    // through code 2.
                                    e.printStackTrace();
                                    shareHandler.sendEmptyMessage(2);
                                }
                            }
                        });
                    }
                } else if (what == 112) {
                    // Only an active share can fail. Without this guard a stray 112 would show a
                    // failure toast for no request.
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
                    // A zero-length file counts as a failed download, so no share dialog opens for
                    // it.
                    if (archiveFile.length() == 0L) {
                        ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                        return;
                    }
                    // Hands the finished PDF path to the file share dialog.
                    new FileShareDialog(mContext, archiveFile.getPath()).show();
                }
            }
        };
    }

    private Map<String,String> tuBanKeyValue =new HashMap<String,String>();

    /**
     * Builds a new parcel from presenter.getNoValueFields, fills its system fields, creates its
     * media folder and opens the detail editor for creation. baseid becomes f_tbbh: empty for
     * zjd/dcwy tasks and a random UUID otherwise, as bindClick decides.
     */
    private void addTuban(String baseid) {
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        List<TaskField> fields=presenter.getNoValueFields();
        // Without field definitions nothing can be saved, so creation stops with a toast.
        if (fields==null||fields.size()==0) {
            ToastUtil.showMsg(mContext, "获取字段数据出错,无法新增数据!");
            return;
        }
        String userFid=null;
        // Defaults by field name: f_ismycreate 1, f_status 2, both time fields the current epoch
        // milliseconds as text, f_lon/f_lat 0.0, and f_tbmc a sequence label. For example, with 7
        // parcels f_tbmc becomes "8号".
        for (TaskField field : fields) {
            // f_id gets a fresh UUID that also names the parcel's media folder. The continue keeps
            // it out of the default-value branch.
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
                field.setValue(System.currentTimeMillis() + "");
            } else if (field.f_fieldname.equals("f_cjsj")) {
                field.setValue(System.currentTimeMillis() + "");
            } else if (field.f_fieldname.equals("f_tbbh")) {
                field.setValue(baseid);
            } else if (field.f_fieldname.equals("f_tbmc")) {
                //图斑名称默认为序号
                field.setValue((presenter.getTubanSize() + 1) + "号");
            } else if (field.f_fieldname.equals("f_lon")) {
                field.setValue(0.0);
            } else if (field.f_fieldname.equals("f_lat")) {
                field.setValue(0.0);
            } else if (field.f_fieldname.equals("f_dczt")) {
                // The f_dczt default "HC" applies only to dcwy tasks; in other tasks the field
                // stays unset.
                if ("dcwy".equals(taskInfo.f_remark)) {
                    field.setValue("HC");
                }
            } else if (field.f_fieldname.equals("f_ywbh")) {
                // f_ywbh gets its own UUID, separate from f_id, only for zjd tasks.
                if ("zjd".equals(taskInfo.f_remark)) {
                    field.setValue(UUID.randomUUID().toString());
                }
            } else {
                // Remaining fields are filled only when non-nullable (f_nullable 0): numeric types
                // get 0, varchar/text get "", and any other type stays unset.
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

        // The media folder is CONFIG_TASK_PATH/<f_bizid>/<new f_id>. It is set as the snapshot
        // path so captures taken in the editor land with this parcel.
        File rootFile = new File(SurveyApp.CONFIG_TASK_PATH);
        File tubanFile = new File(rootFile.getAbsolutePath() + File.separator + taskInfo.f_bizid+ File.separator+userFid);
        if (!tubanFile.exists()){
            tubanFile.mkdirs();
        }
        FileUtils.setSnap_Path(tubanFile.getAbsolutePath());
        // The list is hidden before the detail screen is shown, which also stops the periodic
        // work-area recheck.
        hiddenLayout();
        // The task's data lives in CONFIG_TASK_PATH/<f_tablename>.db, the same path the presenter
        // and share popup use.
        String fileName = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        // isUseNewDetail picks which detail manager opens. Both receive true as the fourth
        // argument here, where onItemClick passes false for an existing row.
        if (taskInfo.isUseNewDetail()) {
            mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(taskInfo, tuban, fileName, true,false);
        }else {
            mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo, tuban, fileName, true,false);
        }
    }



    //取消搜索
    private View tv_cancel_search;

    /**
     * Wires every listener on the views found by initUi. addLayout calls it once, right after
     * initUi, only when rootView had to be built.
     */
    private void bindClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();

            }
        });

        // Opens the map view of this task. It gets the same regionFilterList object, so filter
        // choices made here carry over to the map.
        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getConfigTaskTubanMapMgr().showLayout();
                mUiMgr.getConfigTaskTubanMapMgr().setData(taskInfo, taskFields, regionFilterList);
            }
        });

        // Pull-to-refresh reloads from the start with the current search text and filter.
        // setRecyclerDatas stops the spinner when data arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        });

        //批量上传
        configTaskListBottomUpload.setOnClickListener(new View.OnClickListener() {
            // Batch upload passes a blank parcel that carries only the field definitions, plus
            // getFilterSql, so the upload screen works on the same region scope as this list.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ConfigTaskUploadActivity.class);
                intent.putExtra("taskInfo", taskInfo);
                ConfigTaskTuban tubanInfo = new ConfigTaskTuban();
                tubanInfo.setTaskFields(taskFields);
                intent.putExtra("taskTuban", tubanInfo);
                intent.putExtra("filterSql", getFilterSql());
                mContext.startActivity(intent);
            }
        });
        //新建图斑
        configTaskListBottomAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // zjd and dcwy tasks start with an empty f_tbbh; other tasks get a random UUID as
                // the parcel number.
                if ("zjd".equals(taskInfo.f_remark) || "dcwy".equals(taskInfo.f_remark)) {
                    addTuban("");
                } else {
                    String uiid = UUID.randomUUID().toString();
                    addTuban(uiid);
                }
            }
        });

        //搜索
        configTaskListTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching needs a non-empty key. An empty box only shows a hint toast, and
                // clearing the box through the clear button reloads instead.
                String key = configTaskListEtKey.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    // 输入提示
                    ToastUtil.showMsg(mContext, "请输入搜索的内容");
                    return;
                }
                // 查询
                presenter.searchDatas(taskInfo, key, mFilterBean);
            }
        });

        // The clear button reloads with no key but keeps the current filter bean.
        configTaskListEtKey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                // 查询
                presenter.initDatas(null, mFilterBean);
            }
        });
        // 切换排序
        configTaskSortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeSortType();
            }
        });

        //筛选重置
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only deselects the chips. The filter bean is unchanged until OK is
                // pressed.
                for (View view : dczfFilterViews) {
                    view.setSelected(false);
                }
            }
        });
        //筛选确定
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chosen values are rebuilt from scratch, so a chip deselected in the panel
                // disappears from the filter when OK is pressed.
                dczfFilterStr.clear();
                // 获取筛选的数据
                for (View view : dczfFilterViews) {
                    if (view.isSelected()) {
                        dczfFilterStr.add(((TextView) view).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(dczfFilterStr);

                filterFrame.setVisibility(View.GONE);
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);

                // Updates the filter label and the "filtered N" count, which is read from tuben as
                // it stands at this moment.
                refreshFilterView();
            }
        });

        // A tap on the dimmed frame outside the panel closes it without applying the changes.
        filterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
            }
        });

        configTaskFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On opening, the chips are reset and then re-marked from mFilterBean, so the
                // panel shows the applied filter and not the unconfirmed taps from last time. Each
                // filter marks at most the first chip with equal text.
                if (filterFrame.getVisibility() == View.GONE && mFilterBean != null) {
                    for (View view : dczfFilterViews) {
                        view.setSelected(false);
                    }

                    List<String> filters = mFilterBean.getFilters();
                    if (filters != null && filters.size() > 0) {
                        for (String str : filters) {
                            for (View view : dczfFilterViews) {
                                if (str.equals(((TextView) view).getText().toString().trim())) {
                                    view.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }

                    filterFrame.setVisibility(View.VISIBLE);
                }
            }
        });

        //管理
        iv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Batch mode cannot start while the search bar is open. Entering it counts the
                // existing selection from tubanMap, hides the work-area bar and shows the tips and
                // manage buttons.
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                int hasChosen = 0;
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban tuban = tubanMap.get(key);
                    if (tuban.isChose()) {
                        hasChosen++;
                    }
                }
                tv_sel_num.setText("已选择" + String.valueOf(hasChosen) + "项");
                view_work_area.setVisibility(View.GONE);//进入管理模式后取消筛选选择功能
                view_mangage_tips.setVisibility(View.VISIBLE);
                commomAdapter.updateView(true);
                refreshManageView(true);
                // Notifying while the RecyclerView is computing a layout throws
                // IllegalStateException, so in that case the notify is posted to run after the
                // layout pass. The same pattern is repeated throughout.
                if (configTaskListRecycler.isComputingLayout()) {
                    configTaskListRecycler.post(new Runnable() {
                        public void run() {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        });
        //全图斑
        view_task_tb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when switching tabs. The "all" tab drops the "我的" filter value and
                // reloads with the rest of the filter kept.
                if (!view_task_tb_all.isSelected()) {
                    view_task_tb_all.setSelected(true);
                    view_task_tb_my.setSelected(false);

                    //刷新列表
                    if (mFilterBean != null && CollectionUtil.isNotEmpty(mFilterBean.getFilters()) && mFilterBean.getFilters().contains("我的")) {
                        // Removes one occurrence of the "我的" value; that string literal is the
                        // filter the "my" tab adds.
                        mFilterBean.getFilters().remove("我的");
                    }
                    // In batch mode with select-all on, switching tabs turns select-all off and
                    // unmarks every loaded row, so no hidden selection carries into the other tab.
                    if (commomAdapter.isManager() && ivAllSelect.isSelected()) {
                        ivAllSelect.setSelected(!ivAllSelect.isSelected());// 如果当前全部选中
                        if (CollectionUtil.isNotEmpty(tuben)) {
                            for (ConfigTaskTuban tb : tuben) {
                                tb.setChose(false);
                            }
                        }
                        int hasChosen = 0;
                        if (tubanMap != null) {
                            for (String key : tubanMap.keySet()) {
                                ConfigTaskTuban tuban = tubanMap.get(key);
                                if (tuban.isChose()) {
                                    hasChosen++;
                                }
                            }
                        }
                        tv_sel_num.setText("已选择" + String.valueOf(hasChosen) + "项");
                    }
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });
        //我的图斑
        view_task_tb_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "my" tab ensures "我的" is present and "下发" is absent. For example, filters
                // ["下发","已调查"] become ["已调查","我的"].
                if (!view_task_tb_my.isSelected()) {
                    view_task_tb_my.setSelected(true);
                    view_task_tb_all.setSelected(false);
                    //刷新列表
                    if (mFilterBean == null) {
                        // Without a bean, a new one is made holding only "我的".
                        mFilterBean = new FilterBean();
                        List<String> filters = new ArrayList<>();
                        filters.add("我的");
                        mFilterBean.setFilters(filters);
                    } else {
                        // 重置筛选状态
                        if (CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                            List<String> filters = new ArrayList<>();
                            filters.add("我的");
                            mFilterBean.setFilters(filters);
                        } else {
                            if (!mFilterBean.getFilters().contains("我的")) {
                                mFilterBean.getFilters().add("我的");
                            }

                            // "我的" and "下发" are never left in the filter together by this tab.
                            if (mFilterBean.getFilters().contains("下发")) {
                                mFilterBean.getFilters().remove("下发");
                            }
                        }
                    }
                    // Same select-all reset as the "all" tab, so batch mode restarts with nothing
                    // selected after the switch.
                    if (commomAdapter.isManager() && ivAllSelect.isSelected()) {
                        ivAllSelect.setSelected(!ivAllSelect.isSelected());// 如果当前全部选中
                        if (CollectionUtil.isNotEmpty(tuben)) {
                            for (ConfigTaskTuban tb : tuben) {
                                tb.setChose(false);
                            }
                        }
                        int hasChosen = 0;
                        if (tubanMap != null) {
                            for (String key : tubanMap.keySet()) {
                                ConfigTaskTuban tuban = tubanMap.get(key);
                                if (tuban.isChose()) {
                                    hasChosen++;
                                }
                            }
                        }
                        tv_sel_num.setText("已选择" + String.valueOf(hasChosen) + "项");
                    }

                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });
        //删除
        configTaskListManageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs at least one selected parcel in tubanMap; otherwise a toast asks
                // the user to pick some.
                boolean hasChose = false;
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban tuban = tubanMap.get(key);
                    if (tuban.isChose()) {
                        hasChose = true;
                        break;
                    }
                }
                if (hasChose) {
                    showComfrimDlg("确认删除", new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            dialog.dismiss();
                            StringBuffer errorMsg = new StringBuffer();

                            // With select-all on, the presenter deletes everything that matches
                            // the current query, and both local collections are emptied at once.
                            if (ivAllSelect.isSelected()) {
                                presenter.deleteAllSelectData();
                                tuben.clear();
                                tubanMap.clear();
                            } else {
                                // An explicit iterator lets it.remove() drop entries during the
                                // loop. Removing through the map while iterating would throw
                                // ConcurrentModificationException.
                                Iterator<Map.Entry<String, ConfigTaskTuban>> it = tubanMap.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry<String, ConfigTaskTuban> entry = it.next();
                                    ConfigTaskTuban tuban = entry.getValue();
                                    if (tuban.isChose()) {
                                        // 本地删除数据
                                        if (presenter.deleteConfigTaskTuban(tuban, errorMsg)) {
                                            // After a successful local delete, the map entry is
                                            // removed and the row with the same f_id is removed
                                            // from tuben, matched by comparing f_id values as
                                            // strings.
                                            it.remove();
                                            String id = null;

                                            for (TaskField fieldInfo : tuban.getTaskFields()) {
                                                if (fieldInfo.f_fieldname.equals("f_id")) {
                                                    id = String.valueOf(fieldInfo.getValue());
                                                    break;
                                                }
                                            }

                                            // Rows with no f_id stay in tuben. Only the first row
                                            // with a matching id is removed.
                                            if (!TextUtils.isEmpty(id)) {
                                                Iterator<ConfigTaskTuban> iterator = tuben.iterator();
                                                while (iterator.hasNext()) {
                                                    ConfigTaskTuban item = iterator.next();

                                                    String idItem = null;
                                                    for (TaskField fieldInfo : item.getTaskFields()) {
                                                        if (fieldInfo.f_fieldname.equals("f_id")) {
                                                            idItem = String.valueOf(fieldInfo.getValue());
                                                            break;
                                                        }
                                                    }

                                                    if (!TextUtils.isEmpty(idItem) && id.equals(idItem)) {
                                                        // 移除
                                                        iterator.remove();
                                                        break;
                                                    }
                                                }
                                            }

                                        } else {
                                            // 本地删除失败，提示并返回
                                            ToastUtil.showMsg(mContext, errorMsg.toString());
                                            // The loop stops at the first failed delete. Parcels
                                            // deleted before it stay deleted and the rest stay
                                            // selected.
                                            break;
                                        }
                                    }
                                }
                            }

                            // After deleting, the counts are refreshed and batch mode is left
                            // whether or not every delete succeeded.
                            refreshTaskNum();
                            view_work_area.setVisibility(View.VISIBLE);//退出管理模式后取消筛选选择功能

                            view_mangage_tips.setVisibility(View.GONE);
                            commomAdapter.updateView(false);
                            refreshManageView(false);
                            if (configTaskListRecycler.isComputingLayout()) {
                                configTaskListRecycler.post(new Runnable() {
                                    public void run() {
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void setcancel(LogoffDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "请勾选要删除的图斑");
                }
            }
        });
        //无人机作业
        configTaskListManageUav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用无人机APP
                List<ConfigTaskTuban> tubans = new ArrayList<>();
                // With select-all on, the full query result is fetched, but only when it has 100
                // rows or fewer; 101 is refused with a toast.
                if (ivAllSelect.isSelected()) {
                    if (presenter.getAllDataSize() > 100) {
                        ToastUtil.showMsgInCenterLong(mContext, "全选数目过多，请减少选择项后再使用无人机");
                        return;
                    }
                    tubans = presenter.getAllData();
                } else {
                    for (String key : tubanMap.keySet()) {
                        ConfigTaskTuban tuban = tubanMap.get(key);
                        if (tuban.isChose()) {
                            tubans.add(tuban);
                        }
                    }
                    // A manual selection has the same 100-row limit, counted from tubanMap.
                    if (tubans.size() > 100) {
                        ToastUtil.showMsgInCenterLong(mContext, "全选数目过多，请减少选择项后再使用无人机");
                        return;
                    }
                }
                if (CollectionUtil.isNotEmpty(tubans)) {
                    String keyName = null;
                    // The label field sent to the drone app comes from the list.fieldname entry of
                    // f_configinfo JSON. A parse failure is only logged and leads to the default
                    // below.
                    if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
                        try {
                            ListShowConfigInfo configInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                            if (configInfo != null && configInfo.getList() != null) {
                                keyName = configInfo.getList().getFieldname();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Default label field: f_tbbh for zjd tasks, f_tbmc otherwise.
                    if (TextUtils.isEmpty(keyName)) {
                        if ("zjd".equals(taskInfo.f_remark)) {
                            keyName = "f_tbbh";
                        } else {
                            keyName = "f_tbmc";
                        }
                    }
                    String recordId = "";
                    // Only zjd tasks send the record id "201"; others send an empty string.
                    if ("zjd".equals(taskInfo.f_remark)) {
                        recordId = String.valueOf(201);
                    }
                    // After the drone app is launched, the callback clears every selection and
                    // returns the list to normal mode.
                    UAVutil.callUAV(mContext, tubans, keyName, recordId, taskInfo, new UAVutil.AfterGotoApp() {

                        @Override
                        public void afterGotoApp() {
                            for (String key : tubanMap.keySet()) {
                                ConfigTaskTuban tuban = tubanMap.get(key);
                                if (tuban.isChose()) {
                                    tuban.setChose(false);
                                }
                            }

                            for (ConfigTaskTuban item : tuben) {
                                if (item.isChose()) {
                                    item.setChose(false);
                                }
                            }
                            view_work_area.setVisibility(View.VISIBLE);//退出管理模式后取消筛选选择功能

                            view_mangage_tips.setVisibility(View.GONE);

                            commomAdapter.updateView(false);
                            refreshManageView(false);
                            if (configTaskListRecycler.isComputingLayout()) {
                                configTaskListRecycler.post(new Runnable() {
                                    public void run() {
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "请勾选图斑");
                }
            }
        });
        //认领
        configTaskListManageReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Claiming needs a live network and an online login, both checked before any
                // selection work.
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                //要求登录状态下进行认领
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                //认领
                StringBuffer errorMsg = new StringBuffer();
                // With select-all on, claiming goes by region on the server instead of by parcel
                // id. checkReceiveData reports whether any selected rows are not yet the user's.
                if (ivAllSelect.isSelected()) {
                    boolean hasOther = presenter.checkReceiveData();
                    if (hasOther) {
                        //获得选中区划
                        StringBuilder code = new StringBuilder();
                        // Region codes come from regionFilterList. If it has a single group with a
                        // single child, that child's code is used alone.
                        if (CollectionUtil.isNotEmpty(regionFilterList)) {
                            if (regionFilterList.size() == 1 && regionFilterList.get(0).getRegionEntityList() != null && regionFilterList.get(0).getRegionEntityList().size() == 1) {
                                code.append(regionFilterList.get(0).getRegionEntityList().get(0).getCode());
                            } else {
                                // 其他情况
                                for (RegionEntity regionEntity : regionFilterList) {
                                    // Otherwise the chosen children of chosen groups are joined
                                    // with commas. For example, children 1 and 2 give "1,2,",
                                    // which the trim below turns into "1,2". Groups without
                                    // children add nothing.
                                    if (regionEntity.isChosen() && CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                                        for (RegionEntity child : regionEntity.getRegionEntityList()) {
                                            if (child.isChosen()) {
                                                code.append(child.getCode());
                                                code.append(",");
                                            }
                                        }
                                    }
                                }
                                // Drops the trailing comma: "1," with length 2 becomes "1".
                                if (code.length() > 1) {
                                    //去掉最后一个逗号
                                    code.deleteCharAt(code.length() - 1);
                                }
                            }
                        }

                        // An empty code string means no region could be sent, so the claim is
                        // refused with a toast.
                        if (code.length() > 0) {
                            if (mProgress == null) {
                                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                            }
                            mProgress.setTitle("正在领取中");
                            mProgress.show();
                            // The builder is copied to a final local so the worker can read it.
                            final StringBuilder sbr = code;
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                public void run() {
                                    // On success the presenter stores the claim locally and the
                                    // dialog is left open for receiveFinished to dismiss. Only a
                                    // failure dismisses it here.
                                    if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, sbr.toString(), errorMsg)) {
                                        //数据存本地
                                        presenter.receiveAllChosenTuban();
                                    } else {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + errorMsg.toString());
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "没有获取到选中政区，请退出重试");
                        }
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "全选的图斑已经是您的图斑");
                    }
                } else {
                    // A manual claim takes only the selected rows that are not already the user's.
                    // isChosed tells an empty selection apart from one that was all owned.
                    boolean isChosed = false;
                    List<ConfigTaskTuban> tubans = new ArrayList<>();
                    for (String key : tubanMap.keySet()) {
                        ConfigTaskTuban tuban = tubanMap.get(key);
                        if (tuban.isChose()) {
                            isChosed = true;
                            //f_ismy 或 f_ismycreate 为 0（或没有该属性）时才需认领
                            boolean ismy = false;
                            // Ownership is read from whichever of f_ismy or f_ismycreate comes
                            // first in the field list. The value is cast to Integer, and 0 means
                            // the row is not owned.
                            for (TaskField fieldInfo : tuban.getTaskFields()) {
                                if ("f_ismy".equals(fieldInfo.f_fieldname) || "f_ismycreate".equals(fieldInfo.f_fieldname)) {
                                    ismy = (Integer) fieldInfo.getValue() != 0;
                                    break;
                                }
                            }
                            if (!ismy) {
                                tubans.add(tuban);
                            }
                        }
                    }

                    // At least one claimable row is needed; otherwise the toast below explains
                    // which case applied.
                    if (tubans.size() > 0) {
                        if (mProgress == null) {
                            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                        }

                        mProgress.setTitle("检测领取状态中");
                        mProgress.show();
                        // The server receives the selected f_id values as a JSON array string.
                        JSONArray ids = new JSONArray();

                        for (int i = 0; i < tubans.size(); i++) {
                            ConfigTaskTuban tuban = tubans.get(i);
                            String id = "";
                            for (TaskField fieldInfo : tuban.getTaskFields()) {
                                if ("f_id".equals(fieldInfo.f_fieldname)) {
                                    // The f_id value is cast to String; a null value is stored as
                                    // JSON null in the array.
                                    id = (String) fieldInfo.getValue();
                                    break;
                                }
                            }

                            ids.put(id);
                        }

                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            public void run() {
                                // A true result means some ids were already claimed by others, so
                                // the user is asked to confirm before the claim request is sent.
                                if (mApp.getSurveyLogic().checkReceivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();
                                            }
                                            String text = "该图斑已被其他人认领，是否继续认领？";
                                            // The message changes wording when more than one id
                                            // was checked.
                                            if (ids.length() != 1) {
                                                text = "已有图斑被其他人认领过，是否继续认领？";
                                            }
                                            showComfrimDlg(text, new LogoffDialog.OnDialogListener() {
                                                @Override
                                                public void setConfirm(LogoffDialog dialog) {
                                                    dialog.dismiss();
                                                    if (mProgress == null) {
                                                        mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                                                    }
                                                    mProgress.setTitle("正在领取中");
                                                    mProgress.show();
                                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                                        public void run() {
                                                            // After confirmation the claim is sent on a new
                                                            // worker. Only a failure dismisses the dialog here.
                                                            if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                                                //数据存本地
                                                                presenter.receiveTubanList(tubans);
                                                            } else {
                                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                                    public void run() {
                                                                        if (mProgress != null && mProgress.isShowing()) {
                                                                            mProgress.dismiss();
                                                                        }
                                                                        ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + errorMsg.toString());
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void setcancel(LogoffDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    });

                                } else {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.setTitle("正在领取中");
                                            }
                                        }
                                    });

                                    // When nobody else holds the ids, the claim is sent directly
                                    // on the same worker without asking, after the dialog title
                                    // changes.
                                    if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                        //数据存本地
                                        presenter.receiveTubanList(tubans);
                                    } else {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + errorMsg.toString());
                                            }
                                        });
                                    }

                                }
                            }
                        });


                    } else {
                        String msg = "请勾选要认领的图斑";
                        // Distinguishes "nothing selected" from "everything selected is already
                        // yours".
                        if (isChosed) {
                            msg = "勾选的图斑已经是您的图斑";
                        }
                        ToastUtil.showMsgInCenterLong(mContext, msg);
                    }
                }
            }
        });

        // The section headers below each toggle their content between VISIBLE and GONE and swap
        // the arrow to match: up when open, down when closed.
        lyTitleDczfStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lyContentDczfStatus.getVisibility() == View.VISIBLE) {
                    lyContentDczfStatus.setVisibility(View.GONE);
                    ivDczfLevelStatus.setImageResource(R.drawable.arror_down);
                } else {
                    lyContentDczfStatus.setVisibility(View.VISIBLE);
                    ivDczfLevelStatus.setImageResource(R.drawable.arror_up);
                }
            }
        });

        lyTitleDczfStatusTj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lyContentDczfStatusTj.getVisibility() == View.VISIBLE) {
                    lyContentDczfStatusTj.setVisibility(View.GONE);
                    ivDczfLevelStatusTj.setImageResource(R.drawable.arror_down);
                } else {
                    lyContentDczfStatusTj.setVisibility(View.VISIBLE);
                    ivDczfLevelStatusTj.setImageResource(R.drawable.arror_up);
                }
            }
        });

        ly_title_zjd_tdyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_content_zjd_tdyt.getVisibility() == View.VISIBLE) {
                    ly_content_zjd_tdyt.setVisibility(View.GONE);
                    iv_zjd_tdyt.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_zjd_tdyt.setVisibility(View.VISIBLE);
                    iv_zjd_tdyt.setImageResource(R.drawable.arror_up);
                }
            }
        });

        ly_title_zjd_qlrlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_content_zjd_qlrlx.getVisibility() == View.VISIBLE) {
                    ly_content_zjd_qlrlx.setVisibility(View.GONE);
                    iv_zjd_qlrlx.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_zjd_qlrlx.setVisibility(View.VISIBLE);
                    iv_zjd_qlrlx.setImageResource(R.drawable.arror_up);
                }
            }
        });

        ly_title_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recycler_filter_area.getVisibility() == View.VISIBLE) {
                    recycler_filter_area.setVisibility(View.GONE);
                    iv_level_area.setImageResource(R.drawable.arror_down);
                } else {
                    recycler_filter_area.setVisibility(View.VISIBLE);
                    iv_level_area.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // Entering search swaps the title bar for the search bar and sets a hint that names the
        // field searched by.
        tv_start_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title_layout.setVisibility(View.GONE);
                view_search.setVisibility(View.VISIBLE);

                if (taskInfo != null) {
                    if ("zjd".equals(taskInfo.f_remark)) {
                        configTaskListEtKey.setHint("请输入关键字");
                    } else {
                        // For non-zjd tasks the hint names the alias of the list field from
                        // f_configinfo. If parsing fails or the field is missing, the hint is left
                        // unchanged.
                        String f_configinfo = taskInfo.f_configinfo;
                        if (!TextUtils.isEmpty(f_configinfo)) {
                            try {
                                ListShowConfigInfo configInfo = JSON.parseObject(f_configinfo, ListShowConfigInfo.class);
                                if (configInfo != null && configInfo.getList() != null) {
                                    String key = configInfo.getList().getFieldname();
                                    for (TaskField fieldInfo : taskFields) {
                                        if (fieldInfo.f_fieldname.equals(key)) {
                                            configTaskListEtKey.setHint("请输入" + fieldInfo.f_alias);
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                tv_start_search.setVisibility(View.GONE);
            }
        });

        tv_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling reloads only when a key was typed, since only then does the list
                // differ from the unsearched state.
                if (!TextUtils.isEmpty(configTaskListEtKey.getText().toString())) {
                    configTaskListEtKey.getText().clear();
                    if (presenter != null) {
                        presenter.initDatas(null, mFilterBean);
                    }
                }

                title_layout.setVisibility(View.VISIBLE);
                view_search.setVisibility(View.GONE);
                tv_start_search.setVisibility(View.VISIBLE);
            }
        });

        //选择区域
        view_chosen_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Region selection is blocked during search. The arrow points up until the popup's
                // dismiss listener sets it back to down.
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                iv_chosen_area.setImageResource(R.drawable.arror_up);
                showAreaPopWindow(view_work_area);
            }
        });
        view_filter_area_sys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                // Opens the system-area filter popup below the work-area bar.
                showSysAreaPopWindow(view_work_area);
            }
        });

        //全选
        viewAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all toggles the marks on loaded rows only. Later pages are marked as they
                // arrive in onLoadMoreResult.
                ivAllSelect.setSelected(!ivAllSelect.isSelected());
                if (ivAllSelect.isSelected()) {
                    for (ConfigTaskTuban tb : tuben) {
                        tb.setChose(true);
                    }
                    int size = tuben.size();
                    if (presenter != null) {
                        // The count shows the presenter's total for the query, not the number of
                        // loaded rows. For example, 20 loaded out of 350 shows 350.
                        size = presenter.getAllDataSize();
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(size) + "项");
                    if (configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                } else {
                    for (ConfigTaskTuban tb : tuben) {
                        tb.setChose(false);
                    }
                    tv_sel_num.setText("已选择0项");
                    if (configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Resets the bean to DESC first, then flips the state. Desc becomes Asc and writes ASC; Asc
     * becomes Desc and keeps the DESC just written.
     */
    private void changeTimeSortType() {
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
        }

        refreshTimeSortView();
        presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
    }

    /**
     * Restores the saved region, rebuilds the local region tree (which also reloads the list),
     * then, when online and the task configures work areas, fetches the server regions. Only a
     * manual call also looks up the current location's work area on the server.
     */
    private void checkWorkAreaByLocation(boolean manual) {
        chosenRegion = null;
        // The saved region is JSON in preferences "file_task_chosen_region"+userID under this
        // task's id; an empty string leaves chosenRegion null.
        String regionJson = (String) SharedPrefrencesUtil.getData(mContext,
                "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, "");
        if (!TextUtils.isEmpty(regionJson)) {
            chosenRegion = JSON.parseObject(regionJson, RegionEntity.class);
        }
        // This also starts a data reload through initLocalRegionEntityList, whether or not the
        // online branch runs.
        this.initLocalRegionEntityList();

        // Both an online login and a connection are needed for anything past the local restore.
        final boolean needChecked = mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext);
        // 联网时才需要定位判断
        if (needChecked) {
            // Tasks without a work-area configuration stop after the local restore.
            if (!taskInfo.configWorkArea()) {
                return;
            }
            // The server region list is fetched in the background and replaces the local one only
            // if its codes differ.
            this.initOnlineRegionEntityList();


            // dcwy tasks and non-manual calls skip the location lookup.
            if ("dcwy".equals(taskInfo.f_remark)) {
                return;
            }
            if (!manual) {
                return;
            }


            MyLocationOverlay mylocOverlay = mApp.getMyLocationOverlay();
            GeoPoint geoMapPoint = mylocOverlay != null ? mylocOverlay.getMyLocation() : null;

            // A missing overlay, a null position or a zero latitude or longitude counts as having
            // no fix, and the lookup is skipped.
            boolean isGpsBad = geoMapPoint == null || geoMapPoint.getLatitudeE6() == 0 || geoMapPoint.getLongitudeE6
                    () == 0;
            if (isGpsBad) {
                return;
            }
            // When the app works in GCJ-02, the WGS-84 fix is converted before it is sent as
            // lon/lat.
            GeoPoint gps84 = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02Geo(geoMapPoint) : geoMapPoint;
            final PubDef.GwPoint locatePoint = PubDef.GeoPointToGwPoint(gps84);
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer sfErr = new StringBuffer();
                    // The server returns the work area containing the point, or null, with its
                    // permission flag.
                    final RegionEntity regionEntity = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid,
                            locatePoint.dLon,
                            locatePoint.dLat, sfErr);
                    // 提示用户当前位置的作业区。有权限则切换chosenRegion，没权限则申请
                    // 记录已检查过的区域
                    if (regionEntity != null && !TextUtils.isEmpty(regionEntity.getCode())
                            && !areaHasChecked.contains(regionEntity.getCode())) {
                        // Marking the code here means the periodic recheck will not prompt again
                        // for the same region.
                        areaHasChecked.add(regionEntity.getCode());
                    }

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result is dropped if the list was hidden while the request ran.
                            if (!ConfigTaskListMgr.this.isVisible()) {
                                return;
                            }
                            // failed to checkLocation
                            if (regionEntity == null) {
                                return;
                            }
                            // hasPermission 1 may switch the region automatically; 0 offers to
                            // apply for it. Other values do nothing.
                            if (regionEntity.hasPermission() == 1) {
                                RegionEntity previousRegion = chosenRegion;
                                // Only granularity-3 tasks switch automatically, and only to a
                                // code different from the current one.
                                if (taskInfo.f_granularity == 3) {
                                    if (chosenRegion == null || !regionEntity.getCode()
                                            .equals(chosenRegion.getCode())) {
                                        chosenRegion = regionEntity;
                                    } else {
                                        return;
                                    }
                                } else {
                                    return;
                                }


                                // Rematching replaces chosenRegion with the tree's own instance
                                // and marks its ancestors. An empty tree makes it null.
                                refreshChosenRegion();
                                if (chosenRegion == null) {
                                    return;
                                }
                                // A located code missing from the loaded tree keeps the previous choice.
                                if (!TextUtils.equals(regionEntity.getCode(), chosenRegion.getCode())) {
                                    chosenRegion = previousRegion;
                                    refreshChosenRegion();
                                    return;
                                }
                                // Reloads with no key for the new region, then saves the choice so
                                // the next visit starts there.
                                if (presenter != null) {
                                    presenter.initDatas(null, mFilterBean);
                                }
                                // 定位完成后，自动保存起来
                                SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(),
                                        taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
                                // Mirrors the choice into the task's LownerConfigInfo record, when
                                // one exists.
                                LownerConfigInfo andro = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask
                                        (taskInfo.f_bizid);
                                if (andro != null) {
                                    andro.workArea = chosenRegion.getName();
                                    andro.areaCode = chosenRegion.getCode();
                                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(andro);
                                }

                                tv_chosen_area.setText(chosenRegion.getName());

                                ToastUtil.showMsgInCenterLong(mContext, "已为您切换至当前位置作业区【" + chosenRegion
                                        .getName() + "】");
                            } else if (regionEntity.hasPermission() == 0) {
                                // 没有权限，提示是否申请

                                if (ConfigTaskListMgr.this.isVisible() && (reqAreaDlg == null || !reqAreaDlg
                                        .isShowing())) {
                                    // The apply dialog is created only when none is showing, so
                                    // repeated results do not stack dialogs. setWH sizes it after
                                    // show.
                                    reqAreaDlg = new LogoffDialog(mContext, "是否立即申请该作业区？", "当前位置的作业区是：【" + regionEntity
                                            .getName
                                                    () + "】 ", 5);
                                    // 申请回调
                                    reqAreaDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                                        @Override
                                        public void setConfirm(LogoffDialog mlogoffDialog) {
                                            mlogoffDialog.dismiss();
                                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The result of the application request is not
                                                    // shown; errors only land in strErr.
                                                    mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, regionEntity
                                                            .getCode(), strErr);
                                                }
                                            });
                                        }

                                        @Override
                                        public void setcancel(LogoffDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });

                                    reqAreaDlg.setOperateStr("否", "是");
                                    reqAreaDlg.show();
                                    reqAreaDlg.setWH(0.91, 0.28);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Prepares a fresh output folder and file for the parcel's archive PDF, then, on a worker,
     * either requests the PDF at once (no media) or uploads the media and lets shareHandler
     * messages carry on. It reads tuBanKeyValue and dataManager, which showSharePopupWindow fills
     * for the same parcel.
     */
    final void downloadGalleryPdf(final ConfigTaskTuban configTaskTuban, final ArchiveTemplateBean bean) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();


        // The folder is CONFIG_TASK_PATH/archive/<f_id>/, keyed by the f_id captured when the
        // share popup opened.
        String tempPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "archive" + File.separator + tuBanKeyValue
                .get("f_id") + File.separator;
        File tempDir = new File(tempPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // Earlier output under the parcel's folder is deleted before a new run creates its
        // subfolder.
        FileUtil.deleteAllFilesOfDir(tempDir, false);

        // A timestamp subfolder gives every run its own path, for example
        // .../archive/<f_id>/1700000000000/.
        tempPath = tempPath + String.valueOf(new Date().getTime()) + File.separator;
        tempDir = new File(tempPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }



        // The name is the task name plus the parcel name plus "档案.pdf". Since f_tbmc was stored
        // with String.valueOf, a null name gives "null" in the file name.
        String fileName = String.format(Locale.getDefault(), "%s%s档案.pdf", StringUtil.getString(taskInfo.f_bizname, ""),
                StringUtil.getString(tuBanKeyValue.get("f_tbmc"), ""));
        archiveFile = new File(tempPath + fileName);
        if (archiveFile.exists()) {
            archiveFile.delete();
        }
        // The sharing flag and target state are set before the worker starts, so a quick 111 or
        // 112 message is accepted.
        isArchiveSharing = true;
        archiveTuban = configTaskTuban;
        archiveTemplateId = bean.getId();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // mediaList is cleared and refilled on the worker; the message-111 worker reads
                // the same list later.
                mediaList.clear();
                List<Media> list = dataManager.selectMedias("f_galleryid = ?", new String[]{tuBanKeyValue.get
                        ("f_id")}, null, null, strErr);
                mediaList.addAll(list);
                boolean success = false;

                // With no media, the archive is requested straight away with an empty "list",
                // using the same JSON shape as the message-111 path.
                if (CollectionUtil.isEmpty(mediaList)) {
                    canShareDirect = true;
                    try {
                        final JSONObject jsonObj = new JSONObject();
                        jsonObj.put("info", taskInfo.getShareJson());
                        final JSONObject tubanJson = configTaskTuban.getShareJson();
                        tubanJson.put("list", new JSONArray());
                        jsonObj.put("tb", tubanJson);
                        success = mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile, jsonObj.toString(),
                                bean.getId(), strErr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        strErr.append(e.getMessage());
                    }
                } else {
                    canShareDirect = false;
                    // With media, the upload manager gets shareHandler and strErr, and the worker
                    // itself posts nothing.
                    ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadMediaFilesToOss(mApp,
                            mediaList, configTaskTuban, shareHandler, strErr);
                }


                // Only the no-media path posts code 1 or 2 here.
                if (canShareDirect) {
                    if (success) {
                        Message msg = new Message();
                        msg.what = 1;
                        shareHandler.sendMessage(msg);
                    } else {
                        shareHandler.sendEmptyMessage(2);
                    }
                }
            }
        });


    }

    /**
     * Builds the SQL fragment that the upload screen appends to its query. It starts with " and "
     * and is empty when no region is chosen.
     */
    private String getFilterSql() {

        String sql = "";

        if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
            String xzqdm = chosenRegion.getCode();
            if (!TextUtils.isEmpty(xzqdm)) {
                // The first clause matches any XZQDM value containing the chosen code.
                // sqlEscapeString quotes the pattern, for example '%4501%'.
                sql = " and " + XZQDM + " like " + DatabaseUtils.sqlEscapeString("%" + xzqdm + "%");
                // The system-area filter narrows further only when it is partly selected. Leaves
                // are counted at the deepest level present in each entry.
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    boolean isAll = true;
                    List<RegionEntity> lsChoose = new ArrayList<>();
                    for (RegionEntity region : regionFilterList) {
                        if (CollectionUtil.isEmpty(region.getRegionEntityList())) {
                            if (region.isChosen()){
                                lsChoose.add(region);
                            }else {
                                isAll = false;
                            }
                        } else {
                            for (RegionEntity child : region.getRegionEntityList()) {
                                if (child.isChosen()){
                                    lsChoose.add(child);
                                }else {
                                    isAll = false;
                                }
                            }
                        }
                    }
                    // No extra clause is added when every leaf is chosen or when none is.
                    // Otherwise the result reads, for example, " and f_xzqdm like '%4501%'and (
                    // f_xzqdm = '450101' or f_xzqdm = '450102' )".
                    if (lsChoose.size() > 0 && !isAll ) {
                        boolean needAnd = true;
                        if (sql.length() != 0) {
                            sql += "and (";
                        } else {
                            needAnd = false;
                        }
                        StringBuilder builder = new StringBuilder();
                        for (RegionEntity r : lsChoose) {
                            builder.append(" ").append(XZQDM)
                                    .append(" = ")
                                    .append(DatabaseUtils.sqlEscapeString(String.valueOf(r.getCode())))
                                    .append(" or");
                        }
                        // Removes the last "or", leaving the trailing space before the closing
                        // parenthesis.
                        builder.delete(builder.length() - 2, builder.length());
                        if (needAnd) {
                            sql += builder.toString();
                            sql += ")";
                        } else {
                            sql = builder.toString();
                        }

                    }
                }
            }
        }
        return sql;
    }

    /**
     * Rebuilds workAreaList from the JSON array saved in preferences "file_task_region"+userID
     * under this task's id. The literal text "null" is treated like an empty value.
     */
    private void getOfflineWorkArea() {
        workAreaList.clear();
        String areaJson = (String) SharedPrefrencesUtil.getData(mContext,
                "file_task_region" + mApp.getUserID(), taskInfo.f_bizid, "");
        if (!TextUtils.isEmpty(areaJson) && !areaJson.equals("null")) {
            try {
                // Each object maps code, name, x, y and the extent fields onto a new RegionEntity;
                // keys that are absent stay at their defaults.
                JSONArray array = new JSONArray(areaJson);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        RegionEntity regionEntity = new RegionEntity();
                        JSONObject obj = (JSONObject) array.get(i);

                        if (obj.has("code")) {
                            regionEntity.setCode(obj.getString("code"));
                        }
                        if (obj.has("name")) {
                            regionEntity.setName(obj.getString("name"));
                        }
                        if (obj.has("x")) {
                            // x and y are read as strings and parsed with a default of 0, while
                            // the extent values must already be JSON numbers.
                            regionEntity.setLon(StringUtil.getDouble(obj.getString("x"), 0));
                        }
                        if (obj.has("y")) {
                            regionEntity.setLat(StringUtil.getDouble(obj.getString("y"), 0));
                        }
                        if (obj.has("xmin")) {
                            regionEntity.setXmin(obj.getDouble("xmin"));
                        }
                        if (obj.has("ymin")) {
                            regionEntity.setYmin(obj.getDouble("ymin"));
                        }
                        if (obj.has("xmax")) {
                            regionEntity.setXmax(obj.getDouble("xmax"));
                        }
                        if (obj.has("ymax")) {
                            regionEntity.setYmax(obj.getDouble("ymax"));
                        }

                        // Only entries with both a code and a name, or with children, are kept.
                        if ((!TextUtils.isEmpty(regionEntity.getCode()) && !TextUtils.isEmpty(regionEntity.getName()))
                                || CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())){
                            workAreaList.add(regionEntity);
                        }
                    }
                }
            } catch (JSONException e) {
                // Any parse error empties the whole list rather than keeping a partial one.
                e.printStackTrace();
                workAreaList.clear();
            }
            CollectionUtil.isNotEmpty(workAreaList);
        }
    }

    /**
     * 根据工作区域获取行政区数据
     */
    private boolean getRegoinData() {
        // Asks the presenter for the region tree built from the work-area codes. It returns true
        // only for a non-empty tree, and otherwise leaves an empty, non-null list.
        List<RegionEntity> chosenList = workAreaList;
        List<String> list = getStrngListFromRegionList(chosenList);
        // Without a presenter, regionEntityList keeps whatever it held before.
        if (presenter != null) {
            regionEntityList = presenter.getRegionList(list);
        }
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            return true;
        }
        //如果没有获取到
        regionEntityList = new ArrayList<>();
        // The fresh empty list replaces a null or empty result, so callers never see null.
        return false;
    }

    /**
     * 取出行政区列表中非空的编码
     */
    private List<String> getStrngListFromRegionList(List<RegionEntity> list) {
        // Skips null entries and blank codes; the order of the input list is kept.
        List<String> codeList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(list)) {
            for (RegionEntity entity : list) {
                if (entity != null && !TextUtils.isEmpty(entity.getCode())) {
                    codeList.add(entity.getCode());
                }
            }
        }
        return codeList;
    }

    /**
     * 使用本地的工作区域初始化行政区数据
     */
    private void initLocalRegionEntityList(){
        // Clears the tree and notifies the popup adapter first, so an open popup does not show
        // stale rows while the tree is rebuilt.
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            regionEntityList.clear();
        }
        if (null != areaFilterAdapter) {
            areaFilterAdapter.notifyDataSetChanged();
        }

        getOfflineWorkArea();
        // The choice is rematched only when a tree was found. Otherwise chosenRegion keeps the
        // value restored from preferences.
        if (getRegoinData()) {
            refreshChosenRegion();
        }
        //初始化数据
        if (presenter != null) {
            // A reload always follows, with the search key reset to none.
            presenter.initDatas(null,mFilterBean);
        }
    }

    /**
     * 在线时从服务端获取任务的行政区域，与本地工作区域不同时重新加载
     */
    private void initOnlineRegionEntityList(){
        // Fetches the task's regions from the server on a worker and compares their codes with
        // workAreaList. Only a difference triggers a reload.
        if(mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer stringBuffer = new StringBuffer();
                    ArrayList<RegionEntity> outList = new ArrayList<>();
                    if (mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid,outList,stringBuffer)) {
                        //对比如果变化了，则重新选择
                        List<String> listStrNew = getStrngListFromRegionList(outList);
                        // The comparison is by code membership. For example, local [A,B] and
                        // server [B,A] count as equal, while [A,C] counts as changed.
                        List<String> listStr = getStrngListFromRegionList(workAreaList);
                        boolean bDiff = false;
                        //数量不同即有变化
                        if (listStrNew.size() != listStr.size()) {
                            // Different sizes are enough to count as changed, with no per-code
                            // check.
                            bDiff = true;
                        }
                        // With equal sizes, every server code must appear locally; duplicates are
                        // not counted, so [A,A] against [A,B] counts as unchanged.
                        if (!bDiff) {
                            //看是否是包含关系
                            for (String str : listStrNew) {
                                boolean bFind = false;
                                for (String str1 : listStr) {
                                    if (str.equals(str1)) {
                                        bFind = true;
                                        break;
                                    }
                                }
                                if (!bFind) {//找不到
                                    bDiff = true;
                                    break;
                                }
                            }
                        }
                        if (bDiff) {
                            // workAreaList is replaced on the UI thread before the region data is
                            // read from it.
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    workAreaList.clear();
                                    workAreaList.addAll(outList);
                                    if (getRegoinData()) {
                                        refreshChosenRegion();
                                    }
                                    if (presenter != null) {
                                        presenter.initDatas(null,mFilterBean);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * 加载系统筛选区域数据
     */
    private void getSysFilterAreaData() {
        // Refills the system-area filter list for the current region, resetting the label to "全部".
        // The list is emptied even when no region is chosen, which leaves it empty.
        if (bAreaSysFilter) {
            tv_filter_area.setText("全部");
            regionFilterList.clear();
            // The presenter fills regionFilterList in place, using the region code, the task's
            // granularity and the work areas.
            if (presenter != null && chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
                presenter.getRegionFilterList(regionFilterList, chosenRegion.getCode(),
                        taskInfo.f_granularity, workAreaList);
            }
        }
    }

    /**
     * 注册广播
     */
    private void initBroadcast() {
        // The upload receiver is created and registered on every call, while the other two are
        // created only when null. unregistBroadcast nulls all three.
        mUploadBroadcastReceiver = new TaskUploadBroadcastReceiver();
        mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));
        if (null == mAddBroadcastReceiver) {
            mAddBroadcastReceiver = new TaskAddBroadcastReceiver();
            mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
        }

        if (configTaskNewMsgReceiver == null) {
            configTaskNewMsgReceiver = new ConfigTaskNewMsgReceiver();
            mContext.registerReceiver(configTaskNewMsgReceiver, new IntentFilter("new.msg.config"));
        }
    }

    /**
     * 初始化Recycler
     */
    private void initRecycler() {
        // Created only once per adapter lifetime. The integer mode chosen by f_remark is 1 for
        // zjd, 2 for dcwy and 0 otherwise.
        if (commomAdapter == null) {
            if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                commomAdapter = new ConfigTuBanListAdapter(1, taskInfo);
            } else if (taskInfo != null && "dcwy".equals(taskInfo.f_remark)) {
                commomAdapter = new ConfigTuBanListAdapter(2, taskInfo);
            } else {
                commomAdapter = new ConfigTuBanListAdapter(0, taskInfo);
            }

            // The load-more wrapper is what the RecyclerView shows; row callbacks below notify it.
            loadMoreAdapter = new LoadMoreAdapter(commomAdapter);
            // The adapter keeps the tuben list object, so changes to tuben show after a notify.
            commomAdapter.setDatas(tuben);
            commomAdapter.setOnItemClickListener(new ConfigTuBanListAdapter.OnItemClickListener() {
                @Override
                public void onSelectClick(ConfigTaskTuban data, int postion) {
                    // The tapped row is looked up in tuben by position, and its selection flag is
                    // flipped.
                    tuben.get(postion).setChose(!tuben.get(postion).isChose());
                    // Unselecting any row means not everything is selected, so the select-all mark
                    // is cleared.
                    if (!tuben.get(postion).isChose()) {
                        ivAllSelect.setSelected(false);
                    }
                    int selNum = 0;
                    // The count is taken from tubanMap, which holds the same objects as tuben for
                    // rows that have an f_id.
                    for (String key : tubanMap.keySet()) {
                        ConfigTaskTuban badgeBean = tubanMap.get(key);
                        if (badgeBean.isChose()) {
                            ++selNum;
                        }
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(selNum) + "项");
                    // Only the tapped row is redrawn, posted after the layout pass when one is
                    // running.
                    if (configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyItemChanged(postion);
                            }
                        });
                    } else {
                        loadMoreAdapter.notifyItemChanged(postion);
                    }
                }

                @Override
                public void onItemClick(ConfigTaskTuban data, int postion) {
                    // Taps only toggle selection in batch mode and never open the detail screen.
                    if (commomAdapter.isManager()) {
                        return;
                    }

                    // The f_id is cast to String and is required to name the media folder, so a
                    // row without one shows a toast.
                    String f_id = null;
                    for (TaskField field : data.getTaskFields()) {
                        if (field.f_fieldname.equals("f_id")) {
                            f_id = (String) field.getValue();
                            break;
                        }
                    }
                    if(f_id == null){
                        ToastUtil.showMsg(mContext,"图斑的ID为NULL!");
                        return;
                    }
                    // Captures go to CONFIG_TASK_PATH/<f_bizid>/<f_id>, the same layout addTuban
                    // uses.
                    File dir = new File(SurveyApp.CONFIG_TASK_PATH);
                    File picDir = new File(dir.getAbsolutePath() + File.separator + taskInfo.f_bizid +
                            File.separator + f_id);
                    if(!picDir.exists()){
                        picDir.mkdirs();
                    }
                    FileUtils.setSnap_Path(picDir.getAbsolutePath());

                    //隐藏任务点列表
                    hiddenLayout();

                    // Opens the existing row with false as the fourth argument, where addTuban
                    // passes true.
                    String strPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                    if (taskInfo.isUseNewDetail()) {
                        mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(taskInfo, data, strPath, false, false);
                    } else {
                        mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo, data, strPath, false, false);
                    }



                }

                @Override
                public void onDeleteClick(ConfigTaskTuban data, int postion) {
                    // Only parcels the user created may be deleted here. A row without
                    // f_ismycreate counts as the user's own, and the value is cast with (int).
                    boolean isMyCreate = true; //是否为自己创建的图斑
                    for (TaskField field : data.getTaskFields()) {
                        if (field.f_fieldname.equals("f_ismycreate") && (int) field.getValue() == 0) {
                            isMyCreate = false;
                        }
                    }
                    if (!isMyCreate) {
                        ToastUtil.showMsg(mContext, "系统下发图斑不可自行删除!");
                        return;
                    }
                    showComfrimDlg("是否确定删除？", new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            dialog.dismiss();
                            StringBuffer stringBuffer = new StringBuffer();
                            // On success the row is removed from tuben by position, from tubanMap
                            // by getFid, and the counts are refreshed.
                            if (!presenter.deleteConfigTaskTuban(data, stringBuffer)) {
                                ToastUtil.showMsg(mContext, stringBuffer.toString());
                            } else {
                                tuben.remove(postion);
                                tubanMap.remove(data.getFid());
                                loadMoreAdapter.notifyDataSetChanged();
                                refreshTaskNum();
                            }
                        }

                        @Override
                        public void setcancel(LogoffDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }

                @Override
                public void onShareClick(ConfigTaskTuban data, int postion) {
                    // The share popup covers the whole list, anchored on rootView.
                    showSharePopupWindow(rootView, data);
                }


                @Override
                public void onSwipedExpand() {
                    // A swipe gesture enters batch mode the same way the manage icon does,
                    // including the search-bar guard.
                    if (view_search.getVisibility() == View.VISIBLE) {
                        ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                        return;
                    }
                    int count = 0;
                    for (String key : tubanMap.keySet()) {
                        ConfigTaskTuban bean = tubanMap.get(key);
                        if (bean.isChose()) {
                            ++count;
                        }
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(count) + "项");
                    view_work_area.setVisibility(View.GONE);
                    view_mangage_tips.setVisibility(View.VISIBLE);
                    commomAdapter.updateView(true);//此步骤首先执行
                    refreshManageView(true);
                    if (configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onSwipedClose() {

                }
            });

            // The loading row layout and load-more are set before the listener, so the first
            // scroll to the end can request a page.
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            loadMoreAdapter.setLoadMore(true);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // Requests the next page for the current key and filter, passing the loaded
                    // list.
                    presenter.loadMoreDatas(taskInfo, configTaskListEtKey.getText().toString(),
                            tuben, mFilterBean);
                }
            });
            // Set once, when the adapters are first created.
            configTaskListRecycler.setAdapter(loadMoreAdapter);
        }

    }

    /**
     * Inflates the layout when needed and looks up every view into fields. bindClick and initData
     * rely on these fields, so this must run first.
     */
    private void initUi() {
        if(rootView==null){
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.config_task_list_layout,null);
        }

        title_layout = rootView.findViewById(R.id.title_layout);
        titleBack = rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);

        view_title_right = rootView.findViewById(R.id.title_right);
        tv_title_right = rootView.findViewById(R.id.title_tv_map_list);
        iv_title_right = rootView.findViewById(R.id.title_iv_map_list);
        // The map/list switch in the title is always shown on this screen.
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);

        viewAllSelect = rootView.findViewById(R.id.title_all_select);
        ivAllSelect = rootView.findViewById(R.id.title_iv_all_select);
        tvAllSelect = rootView.findViewById(R.id.title_tv_all_select);
        // The title select-all control starts hidden and unmarked; refreshManageView also keeps it
        // hidden.
        viewAllSelect.setVisibility(View.GONE);
        ivAllSelect.setSelected(false);

        configTaskListEtKey = rootView.findViewById(R.id.config_task_list_et_key);
        configTaskListTvSearch = rootView.findViewById(R.id.config_task_list_tv_search);
        iv_manage = rootView.findViewById(R.id.iv_manage);

        view_search = rootView.findViewById(R.id.view_search);
        tv_cancel_search = rootView.findViewById(R.id.tv_cancel_search);
        view_work_area = rootView.findViewById(R.id.view_work_area);
        view_chosen_area = rootView.findViewById(R.id.view_chosen_area);
        tv_chosen_area = rootView.findViewById(R.id.tv_chosen_area);
        iv_chosen_area = rootView.findViewById(R.id.iv_chosen_area);
        view_filter_area_sys = rootView.findViewById(R.id.view_filter_area_sys);
        tv_filter_area = rootView.findViewById(R.id.tv_filter_area);
        iv_filter_area = rootView.findViewById(R.id.iv_filter_area);
        tv_start_search = rootView.findViewById(R.id.tv_start_search);
        view_mangage_tips = rootView.findViewById(R.id.view_mangage_tips);
        tv_sel_num = rootView.findViewById(R.id.tv_sel_num);
        configTaskSortTime = rootView.findViewById(R.id.config_task_sort_time);
        configTaskSortTimeTv = rootView.findViewById(R.id.config_task_sort_time_tv);
        configTaskSortTimeIv = rootView.findViewById(R.id.config_task_sort_time_iv);

        view_task_tb_all = rootView.findViewById(R.id.view_task_tb_all);
        tv_task_tb_all = rootView.findViewById(R.id.tv_task_tb_all);
        task_tb_all_divider = rootView.findViewById(R.id.task_tb_all_divider);
        view_task_tb_my = rootView.findViewById(R.id.view_task_tb_my);
        tv_task_tb_my = rootView.findViewById(R.id.tv_task_tb_my);
        task_tb_my_divider = rootView.findViewById(R.id.task_tb_my_divider);

        configTaskFilter = rootView.findViewById(R.id.config_task_filter);
        tvFilter = rootView.findViewById(R.id.tv_filter);
        configTaskFilterIv = rootView.findViewById(R.id.config_task_filter_iv);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        configTaskListRecycler = rootView.findViewById(R.id.config_task_list_recycler);
        configTaskListBottomLayout = rootView.findViewById(R.id.config_task_list_bottom_layout);
        configTaskListBottomAdd = rootView.findViewById(R.id.config_task_list_bottom_add);
        configTaskListBottomAddTv = rootView.findViewById(R.id.config_task_list_bottom_add_tv);
        configTaskListBottomUpload = rootView.findViewById(R.id.config_task_list_bottom_upload);
        configTaskListBottomUploadTv = rootView.findViewById(R.id.config_task_list_bottom_upload_tv);
        config_new_msg_tv = rootView.findViewById(R.id.config_new_msg_tv);
        configTaskListManageLayout = rootView.findViewById(R.id.config_task_list_manage_layout);
        configTaskListManageDel = rootView.findViewById(R.id.config_task_list_manage_del);
        configTaskListManageUav = rootView.findViewById(R.id.config_task_list_manage_uav);
        configTaskListManageReceive = rootView.findViewById(R.id.config_task_list_manage_receive);

        // The parcel list scrolls vertically in a plain linear layout.
        configTaskListRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false));

        tv_filter_num = rootView.findViewById(R.id.tv_filter_num);

        // Both filter lists are emptied before the chips are collected again, so rebuilding the UI
        // does not duplicate them.
        dczfFilterStr.clear();
        dczfFilterViews.clear();
        filterFrame = rootView.findViewById(R.id.filter_frame);

        lyFilterDczf = rootView.findViewById(R.id.ly_filter_dczf);
        lyTitleDczfStatus = rootView.findViewById(R.id.ly_title_dczf_status);
        ivDczfLevelStatus = rootView.findViewById(R.id.iv_dczf_level_status);
        lyContentDczfStatus = rootView.findViewById(R.id.ly_content_dczf_status);
        // Collection order is the survey-status chips, then the submit-status chips, then the zjd
        // chips. The filter values come from the chips' texts, not from this order.
        dczfFilterViews.add(tvDczfWdc = rootView.findViewById(R.id.tv_dczf_wdc));
        dczfFilterViews.add(tvDczfYdc = rootView.findViewById(R.id.tv_dczf_ydc));
        dczfFilterViews.add(tvDczfBcdc = rootView.findViewById(R.id.tv_dczf_bcdc));

        lyTitleDczfStatusTj = rootView.findViewById(R.id.ly_title_dczf_status_tj);
        ivDczfLevelStatusTj = rootView.findViewById(R.id.iv_dczf_level_status_tj);
        lyContentDczfStatusTj = rootView.findViewById(R.id.ly_content_dczf_status_tj);
        dczfFilterViews.add(tvDczfWtj = rootView.findViewById(R.id.tv_dczf_wtj));
        dczfFilterViews.add(tvDczfYtj = rootView.findViewById(R.id.tv_dczf_ytj));

        ly_title_zjd_tdyt = rootView.findViewById(R.id.ly_title_zjd_tdyt);
        iv_zjd_tdyt = rootView.findViewById(R.id.iv_zjd_tdyt);
        ly_content_zjd_tdyt = rootView.findViewById(R.id.ly_content_zjd_tdyt);

        ly_title_zjd_qlrlx = rootView.findViewById(R.id.ly_title_zjd_qlrlx);
        iv_zjd_qlrlx = rootView.findViewById(R.id.iv_zjd_qlrlx);
        ly_content_zjd_qlrlx = rootView.findViewById(R.id.ly_content_zjd_qlrlx);
        dczfFilterViews.add(rootView.findViewById(R.id.tv_nczjd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_ggssnyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_ywcsyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_kjyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_qt));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_gr));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_dw));

        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        reset = rootView.findViewById(R.id.reset);
        ok = rootView.findViewById(R.id.ok);

        //点击切换筛选项的选中状态
        for(View view:dczfFilterViews){
            // A chip tap only toggles its own selected state; nothing is applied until OK.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                }
            });
        }

        view_filter_area = rootView.findViewById(R.id.view_filter_area);
        ly_title_area = rootView.findViewById(R.id.ly_title_area);
        iv_level_area = rootView.findViewById(R.id.iv_level_area);
        recycler_filter_area = rootView.findViewById(R.id.recycler_filter_area);
        // The area filter inside the filter panel uses a two-column grid.
        recycler_filter_area.setLayoutManager(new GridLayoutManager(mContext,2));
    }

    /**
     * 扫描本地媒体目录，为缺少记录的文件补建媒体记录，
     * 有新增记录且状态为 2 的图斑状态改为 3
     */
    private void rebackMediaFile() {

        String rootFullPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "media";
        File rootDirFile = new File(rootFullPath);
        if(rootDirFile.exists() && rootDirFile.isDirectory()) {
            // An empty or unreadable root means there is nothing to recover.
            String[] taskIds = rootDirFile.list();
            if(taskIds==null ||taskIds.length==0){
                return;
            }
            boolean hasUpdate = false;
            for (String taskId : taskIds) {
                File taskIdDir = new File(rootFullPath + File.separator + taskId);
                if(taskIdDir.exists() && taskIdDir.isDirectory()){
                    String[] videoNames = taskIdDir.list();
                    if(videoNames==null||videoNames.length==0){
                        continue;
                    }
                    if(presenter!=null){
                        // Folders whose name matches no parcel are skipped.
                        ConfigTaskTuban curTask = presenter.selectDataById(taskId);
                        if(curTask==null){
                            continue;
                        }
                        boolean hasInsertMedia = false;
                        for (String videoName : videoNames) {
                            // Existing records are looked up by the bare file name, not the full
                            // path.
                            List<Media> existMedios = presenter.checkMediaExistByLocalPath(videoName);
                            if(CollectionUtil.isEmpty(existMedios)){
                                long nowMill = System.currentTimeMillis();
                                Media newMedia=new Media();
                                newMedia.setId(UUID.randomUUID().toString());
                                newMedia.setGalleryOrDailyTaskId(taskId);
                                newMedia.setLocalPath(rootFullPath + File.separator + taskId + File.separator + videoName);
                                newMedia.setTime(String.valueOf(nowMill));
                                // A name ending in "mp4" is a video; anything else is treated as a
                                // photo.
                                if (videoName.endsWith("mp4")){
                                    newMedia.setType(Media.TYPE_VIDEO);
                                }else {
                                    newMedia.setType(Media.TYPE_PHOTO);
                                }
                                String serverExtType;
                                if(newMedia.getType()==Media.TYPE_VIDEO){
                                    serverExtType = "mp4";
                                }else {
                                    serverExtType = "jpg";
                                }
                                // The server path is media/<userID>/<parcel
                                // id>/<time>/<type>/<id>.<mp4 or jpg>, built from the new record's
                                // own values.
                                newMedia.setServerpath(String.format(Locale.getDefault(),"media/%s/%s/%s/%s/%s.%s",
                                        mApp.getUserID(),taskId,newMedia.getTime(),newMedia.getType(),
                                        newMedia.getId(),serverExtType));
                                presenter.insertMedia(newMedia,strErr);
                                hasInsertMedia = true;
                            }else {
                                // An existing record for an mp4 file whose type is not video gets
                                // its type updated to 2.
                                Media currentMedia = existMedios.get(0);
                                if(videoName.endsWith("mp4")&&currentMedia.getType()!=Media.TYPE_VIDEO){
                                    presenter.updateMediaType(2," f_id = ? ", new String[]{currentMedia.getId()});
                                }
                            }
                        }
                        if(hasInsertMedia){
                            String fstatus = null;
                            String fshape = null;
                            String fid = null;
                            for (TaskField taskField : curTask.getTaskFields()){
                                if("f_status".equals(taskField.f_fieldname)){
                                    fstatus = String.valueOf(taskField.getValue());
                                }
                                if("f_id".equals(taskField.f_fieldname)){
                                    fid = String.valueOf(taskField.getValue());
                                }
                                if("f_shape".equals(taskField.f_fieldname)){
                                    fshape = String.valueOf(taskField.getValue());
                                }
                            }
                            // A parcel changes state only if its f_status reads "2" and it has
                            // both a shape and an id.
                            if(!"2".equals(fstatus)){
                                continue;
                            }
                            if(TextUtils.isEmpty(fshape) || TextUtils.isEmpty(fid)){
                                continue;
                            }
                            //状态改为 3，并标记为我的图斑
                            for (TaskField taskField : curTask.getTaskFields()){
                                // Status becomes 3 and f_ismy becomes 1 on the in-memory fields,
                                // which updateTuban then writes for that f_id.
                                if("f_status".equals(taskField.f_fieldname)){
                                    taskField.setValue(3);
                                }
                                if("f_ismy".equals(taskField.f_fieldname)){
                                    taskField.setValue(1);
                                }
                            }

                            if(presenter.updateTuban(curTask,"f_id =? ",new String[]{fid})){
                                hasUpdate = true;
                            }
                        }
                    }
                }
            }
            // The list reloads once, only if at least one parcel was updated.
            if(hasUpdate){
                refreshData();
            }
        }
    }

    /**
     * The periodic variant of the location check, run every 30 s by MyRunnable. It returns early
     * for dcwy tasks, tasks without work areas, offline use, an open apply dialog, a hidden list
     * or no fix.
     */
    private void recheckWorkArea() {
        if (taskInfo == null) {
            return;
        }
        if ("dcwy".equals(taskInfo.f_remark)) {
            return;
        }
        if (!taskInfo.configWorkArea()) {
            return;
        }
        if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        // An open apply dialog pauses rechecks until it closes.
        if (reqAreaDlg != null && reqAreaDlg.isShowing()) {
            return;
        }
        if (!isVisible()) {
            return;//显示时才刷新
        }
        MyLocationOverlay overlay = mApp.getMyLocationOverlay();
        if (overlay == null) {
            return;
        }
        GeoPoint value = overlay.getMyLocation();
        // A zero latitude or longitude is treated as no fix.
        if (value == null || value.getLatitudeE6() == 0 || value.getLongitudeE6() == 0) {
            return;
        }
        if(mApp.is_gcj02){
            value = GCJ02Util.gps84ToGcj02Geo(value);
        }

        PubDef.GwPoint pt = PubDef.GeoPointToGwPoint(value);
        // The server lookup runs on a worker; the UI work is posted back to the main thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {

            @Override
            public void run() {
                StringBuffer strbuf = new StringBuffer();
                RegionEntity regionEntity = mApp.getSurveyLogic().checkWorkAreaByLocation
                        (taskInfo.f_bizid, pt.dLon, pt.dLat,
                                strbuf);
                if (regionEntity == null || TextUtils.isEmpty(regionEntity.getCode())) {
                    return;
                }
                // A region code is handled only once. The code is recorded before the UI step, so
                // a dismissed dialog is not shown again for the same region.
                if (areaHasChecked.contains(regionEntity.getCode())) {
                    return;//已经检查过这个区域了，就不检查了
                }
                areaHasChecked.add(regionEntity.getCode());

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isVisible()) {
                            return;//显示时才刷新
                        }
                        //已经具有权限，自动切换到该区域
                        if(regionEntity.hasPermission()==1){
                            // As in checkWorkAreaByLocation, only granularity-3 tasks switch, and
                            // only to a different code.
                            if((taskInfo.f_granularity==3)&&((chosenRegion==null)||(!regionEntity.getCode().equals(chosenRegion.getCode())))){
                                RegionEntity previousRegion = chosenRegion;
                                chosenRegion = regionEntity;
                                // This re-matches the code against the loaded tree. If the code is
                                // not found there, the choice falls back to the first leaf, or to
                                // null when the list is empty. In that case the previous choice is
                                // restored and the switch is dropped.
                                refreshChosenRegion();
                                if(chosenRegion==null){
                                    return;
                                }
                                if(!regionEntity.getCode().equals(chosenRegion.getCode())){
                                    chosenRegion = previousRegion;
                                    refreshChosenRegion();
                                    return;
                                }
                                // 重新请求数据
                                if(presenter!=null){
                                    // Reloads for the new region, then saves the choice in
                                    // preferences and LownerConfigInfo.
                                    presenter.initDatas(null,mFilterBean);
                                }
                                SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+mApp.getUserID(),taskInfo.f_bizid,JSON.toJSONString(chosenRegion));
                                LownerConfigInfo b = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                if (b != null) {
                                    b.workArea = chosenRegion.getName();
                                    b.areaCode = chosenRegion.getCode();
                                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(b);
                                }
                                String showstr = chosenRegion.getName();
                                tv_chosen_area.setText(showstr);
                                ToastUtil.showMsgInCenterLong(mContext,"已为您切换至当前位置作业区【" + chosenRegion.getName() + "】");
                            }
                        }else if (regionEntity.hasPermission()==0) {
                            // hasPermission 0 offers to apply for the region, unless an apply
                            // dialog is already showing.
                            if (reqAreaDlg == null || !reqAreaDlg.isShowing()) {
                                reqAreaDlg = new LogoffDialog(mContext, "是否立即申请该作业区？", "当前位置的作业区是：【" + regionEntity.getName() + "】 ", 5);
                                reqAreaDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {

                                    @Override
                                    public void setConfirm(LogoffDialog msgDlg) {
                                        msgDlg.dismiss();
                                        ThreadUtil.runOnSubThreadC(new Runnable() {

                                            @Override
                                            public void run() {
                                                mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, regionEntity.getCode(), strErr);
                                            }
                                        });
                                    }

                                    @Override
                                    public void setcancel(LogoffDialog msgDlg) {
                                        msgDlg.dismiss();
                                    }
                                });
                                reqAreaDlg.setOperateStr("否", "是");
                                reqAreaDlg.show();
                                reqAreaDlg.setWH(0.91, 0.28);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 选择的作业区
     */
    private void refreshChosenRegion() {
        // Matches chosenRegion against the third level of the tree, falls back to the first leaf,
        // then saves the result and refreshes the label, the system filter, the counts and the
        // popup list. An empty tree clears the saved choice and shows "无".
        if (CollectionUtil.isEmpty(regionEntityList)) {
            chosenRegion = null;
            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+mApp.getUserID(),taskInfo.f_bizid,"");
            LownerConfigInfo b = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            if (b != null) {
                b.workArea = "";
                b.areaCode = "";
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(b);
            }
            tv_chosen_area.setText("无");
            if (areaFilterAdapter != null) {
                areaFilterAdapter.notifyDataSetChanged();
            }
            return;
        }
        // Flags are cleared only in this search branch, which needs the current choice to have
        // both a code and a name.
        boolean choseFound = false;
        //找选择的作业区
        if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()) && !TextUtils.isEmpty
                (chosenRegion.getName())) {
            // When the leaf code matches, the tree's own instance replaces chosenRegion, and it
            // and its two ancestors are marked chosen.
            for (RegionEntity entity : regionEntityList) {
                entity.setChosen(false);
                if (!CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                    for (RegionEntity entity1 : entity.getRegionEntityList()) {
                        entity1.setChosen(false);
                        if (!CollectionUtil.isEmpty(entity1.getRegionEntityList())) {
                            for (RegionEntity entity2 : entity1.getRegionEntityList()) {
                                entity2.setChosen(false);
                                if (chosenRegion.getCode().equals(entity2.getCode())) {
                                    chosenRegion = entity2;
                                    chosenRegion.setChosen(true);
                                    entity1.setChosen(true);
                                    entity.setChosen(true);
                                    choseFound = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // If nothing matched and the first branch has a leaf, that first leaf is chosen. For
        // example, in [City[County[TownA,TownB]]] an unknown code picks TownA. If the first branch
        // has no leaf, chosenRegion keeps its previous value.
        if (!choseFound && CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList()) && CollectionUtil.isNotEmpty
                (regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList())) {
            regionEntityList.get(0).setChosen(true);
            regionEntityList.get(0).getRegionEntityList().get(0).setChosen(true);
            regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0).setChosen(true);
            chosenRegion = regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0);
        }
        // Whatever chosenRegion is now gets written back to preferences and LownerConfigInfo.
        if (chosenRegion != null) {
            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+mApp.getUserID(),taskInfo.f_bizid,JSON.toJSONString(chosenRegion));
            LownerConfigInfo b = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            if (b != null) {
                b.workArea = chosenRegion.getName();
                b.areaCode = chosenRegion.getCode();
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(b);
            }
            String showstr = chosenRegion.getName();
            tv_chosen_area.setText(showstr);
        } else {
            tv_chosen_area.setText( "无");
        }
        // The system filter is refilled under the new region, which discards earlier sub-area
        // choices.
        getSysFilterAreaData();
        refreshTaskNum();
        refreshFilterRecycler();
    }

    /**
     * 刷新作业区列表筛选
     */
    private void refreshFilterRecycler() {
        // Rebuilds the adapter of the work-area popup list, but only while that popup's list
        // exists and is visible.
        if(recycler_filter_area1 == null){
            return;
        }
        if(recycler_filter_area1.getVisibility() != View.VISIBLE){
            return;
        }
        // Each row is a middle-level group whose expandable list holds the leaves. All groups
        // start expanded.
        areaFilterAdapter = new app.recycler.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout
                .item_multi_work_area) {
            @Override
            protected void convert(CommonViewHolder holder, RegionEntity regionEntity, int position) {
                View ly_parent_title = holder.getView(R.id.ly_parent_title);
                TextView tv_parent_name = (TextView) holder.getView(R.id.tv_parent_name);
                tv_parent_name.setText(String.valueOf(regionEntity.getName()));
                ImageView iv_parent_level = (ImageView) holder.getView(R.id.iv_parent_level);
                iv_parent_level.setImageResource(R.drawable.arror_up);
                ExpandableListView expandableListView = (ExpandableListView) holder.getView(R.id.elv_area);
                ly_parent_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //展开或收起状态
                        if (expandableListView.getVisibility() == View.VISIBLE) {
                            expandableListView.setVisibility(View.GONE);
                            iv_parent_level.setImageResource(R.drawable.arror_down);
                        } else {
                            if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                                expandableListView.setVisibility(View.VISIBLE);
                            }
                            iv_parent_level.setImageResource(R.drawable.arror_up);
                        }
                    }
                });
                if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                    expandableListView.setVisibility(View.VISIBLE);
                    RegionExpandAdapter regionExpandAdapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                    expandableListView.setGroupIndicator(null);
                    expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                            // i is the middle-level group inside this row and i1 the leaf inside
                            // it.
                            RegionEntity child = regionEntity.getRegionEntityList().get(i).getRegionEntityList().get(i1);
                            if (child.isChosen()) {
                                return true;
                            }
                            // Exactly one leaf stays chosen across the whole tree: all flags are
                            // cleared, then the path to the matching code is marked.
                            for (RegionEntity entity : regionEntityList) {
                                entity.setChosen(false);
                                for (RegionEntity entity1 : entity.getRegionEntityList()) {
                                    entity1.setChosen(false);
                                    for (RegionEntity entity2 : entity1.getRegionEntityList()) {
                                        entity2.setChosen(false);
                                        if (entity2.getCode().equals(child.getCode())) {
                                            entity.setChosen(true);
                                            entity1.setChosen(true);
                                            entity2.setChosen(true);
                                        }
                                    }
                                }
                            }
                            child.setChosen(true);
                            notifyDataSetChanged();
                            regionExpandAdapter.notifyDataSetChanged();
                            // The choice is saved at once, and the popup closes after 50 ms. Its
                            // dismiss listener then rematches the choice and reloads the list.
                            chosenRegion = child;
                            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
                            LownerConfigInfo b = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                            if (b != null) {
                                b.workArea = chosenRegion.getName();
                                b.areaCode = chosenRegion.getCode();
                                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(b);
                            }
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    popupWindow.dismiss();
                                }
                            }, 50);
                            return true;
                        }
                    });
                    expandableListView.setAdapter(regionExpandAdapter);
                    for (int i = 0; i < regionEntity.getRegionEntityList().size(); i++) {
                        expandableListView.expandGroup(i);
                    }
                } else {
                    expandableListView.setVisibility(View.GONE);
                }
            }
        };
        areaFilterAdapter.setItems(regionEntityList);
        recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recycler_filter_area1.setAdapter(areaFilterAdapter);
    }

	/**
	 * Shows whether a filter is active. With filters, the label turns orange and a count of the
	 * rows in tuben shows for 2 seconds.
	 */
	private void refreshFilterView() {
		if (mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0) {
			//如果有过滤条件
			tvFilter.setText("有筛选");
			tvFilter.setTextColor(Color.parseColor("#DD590F"));
			// The count is tuben's current size, which includes every page loaded so far.
			tv_filter_num.setText("共筛选出" + tuben.size() + "条");
			tv_filter_num.setVisibility(View.VISIBLE);

			// 2秒后在主线程隐藏筛选数量提示
			Observable.timer(2L, TimeUnit.SECONDS)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<Long>() {
						// The timer's result is delivered on the main thread, so hiding the view
						// here is done on the UI thread.
						@Override
						public void accept(Long aLong) throws Exception {
							tv_filter_num.setVisibility(View.GONE);
						}
					});
		} else {
			//没有过滤条件
			tvFilter.setText("筛选");
			tvFilter.setTextColor(Color.parseColor("#333333"));
			tv_filter_num.setVisibility(View.GONE);
		}
	}

	//刷新本地的副本信息的广西行政区号
	private void refreshGuangxiData() {
		//判断当前是否显示广西的行政区号列表
		boolean bXzqdmsys = false;
		// Records whether the task already has the f_xzqdmsys field.
		for (TaskField field : taskFields) {
			if ("f_xzqdmsys".equals(field.f_fieldname)) {
				bXzqdmsys = true;
				break;
			}
		}
		//先判断是否包含广西的图斑任务，再判断是否配置了行政区号，从而判断是否需要将行政区号写到本地的数据库中
		if ("da876561-3b50-4b54-a03c-0df50b3806a2".equals(taskInfo.f_bizid) || "2e05b4dd-457a-44d0-ac86-d390bd2f8319".equals(taskInfo.f_bizid)) {
			// Only the two fixed task ids above get the column upgrade. Other tasks continue to
			// the local code fill only when the field exists.
			if (presenter == null) {
				return;
			}
			//已有该字段时按图斑编号更新，否则先添加该字段
			if (bXzqdmsys == true) {
				// When the field exists, the values are updated by parcel number and the list
				// reloads on success. The code then falls through to refreshLocalXzqsmsys below.
				if (presenter.updateXzqdmsysByTbbh(strErr) == true) {
					presenter.initDatas(null, mFilterBean);
				}
			} else {
				//需要添加字段，该方法涉及到数据库操作，不能放在UI线程
				if (mProgress == null) {
					// Adding the column runs on a worker under a progress dialog. The method
					// returns after starting it.
					mProgress = ProgressDilogUtil.getProgressDialog(mContext);
				}
				mProgress.setTitle("正在升级处理数据，请稍候");
				mProgress.show();
				ThreadUtil.runOnSubThreadC(new Runnable() {
					@Override
					public void run() {
						// After the column is added, a matching field definition is appended to
						// taskFields, and the UI step re-enables the system filter.
						if (presenter.alterFieldXzqdmsys(strErr) == true) {
							TaskField field = new TaskField();
							field.f_tablename = taskInfo.f_tablename;
							field.f_fieldname = "f_xzqdmsys";
							field.f_alias = "行政区代码-系统用";
							field.f_fieldtype = "NVARCHAR";
							field.f_length = 20.0;
							field.f_precision = "";
							field.f_nullable = 0;
							field.f_order = "18";
							field.f_isbase = 0;
							field.f_isoutwork = 0;
							field.f_isedit = 0;
							field.f_metadata = "";
							// XZQDM is not switched here, so getFilterSql keeps using f_xzqdm
							// until initData runs again.
							taskFields.add(field);
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mProgress != null && mProgress.isShowing()) {
										mProgress.dismiss();
										mProgress = null;
									}
									presenter.initDatas(null, mFilterBean);

									regionFilterList.clear();
									bAreaSysFilter = false;

									for (TaskField field1 : taskFields) {
										if ("f_xzqdmsys".equals(field1.f_fieldname)) {
											bAreaSysFilter = true;
											break;
										}
									}
									if (bAreaSysFilter) {
										view_filter_area_sys.setVisibility(View.VISIBLE);
										tv_filter_area.setText("全部");
										getSysFilterAreaData();
									} else {
										view_filter_area_sys.setVisibility(View.INVISIBLE);
									}

								}
							});
							// The local code fill starts on its own worker once the column exists.
							refreshLocalXzqsmsys();
						} else {
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mProgress != null && mProgress.isShowing()) {
										mProgress.dismiss();
										mProgress = null;
									}
								}
							});
						}
					}
				});
				return;
			}
		} else if (!bXzqdmsys) {
			return;
		}
		// Reached when the field exists, whether or not the task is one of the two fixed ids.
		refreshLocalXzqsmsys();
	}

	/**
	 * On a worker, fills f_xzqdmsys for locally created parcels. It takes the center of each
	 * parcel's shape and asks the server for the village code at that point.
	 */
	private void refreshLocalXzqsmsys() {
		//把本地的行政区号写入
		//开启线程处理
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				//遍历下本地新建的图斑数据，找到字段中存在空间的数据
				List<ConfigTaskTuban> tubans = presenter.getLocalCreateTuban(strErr);
				// The presenter returns the locally created parcels and their fields.
				if (CollectionUtil.isNotEmpty(tubans)) {
					for (ConfigTaskTuban tuban : tubans) {
						String shape = null;
						String f_id = null;
						String f_xzqdmsys = null;
						// The scan over fields stops once all three fields have been seen.
						int count = 0;
						for (TaskField field : tuban.getTaskFields()) {
							if (field.f_fieldname.equals("f_shape")) {
								shape = field.getValue() == null ? null : (String) field.getValue();
								count += 1;
							} else if (field.f_fieldname.equals("f_id")) {
								f_id = field.getValue() == null ? null : (String) field.getValue();
								count += 1;
							} else if (field.f_fieldname.equals("f_xzqdmsys")) {
								f_xzqdmsys = field.getValue() == null ? null : (String) field.getValue();
								count += 1;
							}
							if (count == 3) {
								break;
							}
						}
						//本地已有可以符合条件的行政区号
						if (f_xzqdmsys != null && f_xzqdmsys.length() == 12 && StringUtil.isNumeric(f_xzqdmsys)) {
							// A value of exactly 12 numeric characters is kept as it is.
							continue;
						}
						//shape 和 f_id是有值的
						if (TextUtils.isEmpty(shape) == false && TextUtils.isEmpty(f_id) == false) {
							// A parcel needs both a shape and an id; a null center point skips the
							// parcel.
							GeoPoint geoPoint = MapUtil.getCenterPoint(shape);
							if (geoPoint != null) {
								// The center is converted to a WGS-84 map position before the
								// server lookup.
								MapPos mapPos = PubDef.GeoPointToMapPos84(geoPoint);
								StringBuffer buf = new StringBuffer();
								// The code is written only when the lookup succeeds and returns
								// text.
								if (mApp.getSurveyLogic().getVillageCode(buf, mapPos.getX(), mapPos.getY(), strErr) && buf.length() > 0) {
									presenter.updateXzqdmsys(f_id, buf.toString(), strErr);
								}
							}
						}
					}
				}

			}
		});
	}

	//这个相当于刷新
	private void refreshManageView(boolean isManaged) {
		// Switches the title and bottom bars between batch mode and normal mode. The title
		// select-all control is kept hidden in both modes.
		viewAllSelect.setVisibility(View.GONE);//全选控件不显示

		if (isManaged == true) {
			titleTv.setText("批量操作");
			// 隐藏筛选
			view_title_right.setVisibility(View.GONE);
			configTaskListManageLayout.setVisibility(View.VISIBLE);
			configTaskListBottomLayout.setVisibility(View.GONE);
			// The claim button appears only for f_mode 2 tasks while the "all" tab is selected.
			if (taskInfo.f_mode == 2 && view_task_tb_all.isSelected()) {
				// 上级发布下级领取模式 在勾选全部图斑的时候显示领取控件
				configTaskListManageReceive.setVisibility(View.VISIBLE);
			} else {
				configTaskListManageReceive.setVisibility(View.GONE);
			}
			//刷新全选按钮
			ivAllSelect.setSelected(false);
		} else {
			titleTv.setText(taskInfo.f_bizname);
			// 显示筛选
			view_title_right.setVisibility(View.VISIBLE);
			configTaskListManageLayout.setVisibility(View.GONE);
			configTaskListBottomLayout.setVisibility(View.VISIBLE);
		}
	}

	//刷新广东自然资源的采集时间数据
	private void refreshTaskGdzldjCjsj() {
		//获取是否为广东自然这个模块的数据，进行处理
		if (taskInfo.isGdzldj() || taskInfo.isGdhc()) {
			// Runs only for tasks that are isGdzldj or isGdhc, and only when a presenter exists.
			if (presenter != null) {
				presenter.updateGdzldjCjsj(strErr);
			}
		}
	}

	//刷新广东自然资源的完整性审核状态数据
	private void refreshTaskGdzldjState() {
		//获取是否为广东自然这个模块的数据，进行处理
		if (taskInfo.isGdzldj() || taskInfo.isGdhc()) {
			if (presenter != null) {
				presenter.updateGdzldjState(strErr);
			}
		}
	}

	//刷新宅基地的业务编号
	private void refreshTaskZjdYwbh() {
		//只处理宅基地任务的数据
		if ("zjd".equals(taskInfo.f_remark)) {
			// Only zjd tasks rewrite the f_ywbh values, through the presenter.
			if (presenter != null) {
				presenter.updateZjdYwbhByFid(strErr);
			}
		}
	}

	//刷新任务信息
	private void refreshTaskNum() {
		// Counts all, mine and submitted parcels for the chosen region and filter on a worker. It
		// stores them in LownerConfigInfo and shows the first two on the tabs.
		if (presenter != null) {
			// Without a region, the tabs show zero counts directly on the calling thread.
			if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
				ThreadUtil.runOnSubThreadC(new Runnable() {
					@Override
					public void run() {
						if (presenter != null && chosenRegion != null) {
							// All three counts are scoped by the region code and the current
							// system filter list.
							final int tubanSize = presenter.getTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);
							final int myTubanSize = presenter.getMyTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);
							final int submitTubanSize = presenter.getsubmitTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);

							//保存下这个图斑的数据到 configTaskInfo中
							LownerConfigInfo lownerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
							// totolTuben, updatedTuben and myTuban are saved even if the list was
							// hidden meanwhile.
							if (lownerConfigTask != null) {
								lownerConfigTask.totolTuben = tubanSize;
								lownerConfigTask.updatedTuben = submitTubanSize;
								lownerConfigTask.myTuban = myTubanSize;
								AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigTask);
							}

							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Tab text is updated only while the list is visible.
									if (isVisible()) {
										if (tv_task_tb_all != null && tv_task_tb_my != null) {
											tv_task_tb_all.setText("全部(" + tubanSize + ")");
											tv_task_tb_my.setText("我的(" + myTubanSize + ")");
										}

									}
								}
							});
						}
					}
				});
			} else {
				tv_task_tb_all.setText("全部(0)");
				tv_task_tb_my.setText("我的(0)");
			}
		}
	}

	//设置排序图标
	private void refreshTimeSortView() {
		// Any value other than Asc or Desc shows the neutral sort icon.
		switch (timeSortType) {
			case Asc:
				configTaskSortTimeIv.setImageResource(R.mipmap.rise);
				break;
			case Desc:
				configTaskSortTimeIv.setImageResource(R.mipmap.drop);
				break;
			default:
				configTaskSortTimeIv.setImageResource(R.mipmap.sort);
				break;
		}
	}

    /**
     * Shows a full-window popup for picking a work-area leaf. When the popup is dismissed, the
     * choice is rematched and the list reloads.
     */
    private void showAreaPopWindow(View listRoot) {
        View areaPopView = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_layout, null);
        // The field is pointed at this popup's list, so refreshFilterRecycler rebuilds this
        // instance.
        recycler_filter_area1 = areaPopView.findViewById(R.id.task_filter_area_recyclerview);
        View view_empty_tips = areaPopView.findViewById(R.id.view_empty_tips);

        TextView tv_empty_tips = areaPopView.findViewById(R.id.tv_empty_tips);
        View view_area_sel_back = areaPopView.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = areaPopView.findViewById(R.id.tv_area_sel_request);
        // dcwy tasks and tasks without work areas get no apply entry, and the empty tip text is
        // cleared.
        if("dcwy".equals(taskInfo.f_remark)||!taskInfo.configWorkArea()){
            tv_area_sel_request.setVisibility(View.GONE);
            tv_empty_tips.setText("");
        }
        popupWindow = new PopupWindow(areaPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // An empty tree shows the empty tip instead of the list.
        if(CollectionUtil.isEmpty(regionEntityList)){
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area1.setVisibility(View.GONE);
        }else {
            view_empty_tips.setVisibility(View.GONE);
            recycler_filter_area1.setVisibility(View.VISIBLE);
            (areaFilterAdapter = new app.recycler.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_multi_work_area) {
                @Override
                protected void convert(CommonViewHolder holder, final RegionEntity regionEntity, int position) {
                    View ly_parent_title = holder.getView(R.id.ly_parent_title);
                    TextView tv_parent_name = (TextView) holder.getView(R.id.tv_parent_name);
                    tv_parent_name.setText(String.valueOf(regionEntity.getName()));
                    ImageView iv_parent_level = (ImageView) holder.getView(R.id.iv_parent_level);
                    iv_parent_level.setImageResource(R.drawable.arror_up);

                    ExpandableListView expandableListView = (ExpandableListView) holder.getView(R.id.elv_area);
                    ly_parent_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(expandableListView.getVisibility() == View.VISIBLE){
                                expandableListView.setVisibility(View.GONE);
                                iv_parent_level.setImageResource(R.drawable.arror_down);
                            } else {
                                if(CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                                    expandableListView.setVisibility(View.VISIBLE);
                                }
                                iv_parent_level.setImageResource(R.drawable.arror_up);
                            }

                        }
                    });

                    if(CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                        expandableListView.setVisibility(View.VISIBLE);
                        final RegionExpandAdapter regionExpandAdapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                        expandableListView.setGroupIndicator(null);
                        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                // groupPosition is the middle level inside this row and
                                // childPosition the leaf.
                                RegionEntity regionEntity2 = regionEntity.getRegionEntityList().get(groupPosition).getRegionEntityList().get(childPosition);
                                // Tapping the leaf that is already chosen does nothing. Another
                                // leaf becomes the single chosen path.
                                if(!regionEntity2.isChosen()){
                                    for(RegionEntity e1 : regionEntityList) {
                                        e1.setChosen(false);
                                        for (RegionEntity e2 : e1.getRegionEntityList()) {
                                            e2.setChosen(false);
                                            for (RegionEntity e3 : e2.getRegionEntityList()) {
                                                e3.setChosen(false);
                                                if(e3.getCode().equals(regionEntity2.getCode())) {
                                                    e1.setChosen(true);
                                                    e2.setChosen(true);
                                                    e3.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    regionEntity2.setChosen(true);
                                    notifyDataSetChanged();
                                    regionExpandAdapter.notifyDataSetChanged();
                                    // The choice is saved immediately, so it is kept even if the
                                    // dismiss listener returns early.
                                    chosenRegion = regionEntity2;
                                    //记录保存
                                    SharedPrefrencesUtil.saveData(mContext,"file_task_chosen_region"+mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));

                                    LownerConfigInfo lowerConfigInfo =AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    if(lowerConfigInfo!=null){
                                        lowerConfigInfo.workArea = chosenRegion.getName();
                                        lowerConfigInfo.areaCode = chosenRegion.getCode();
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigInfo);
                                    }
                                    // The popup closes after 50 ms on mHandler.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindow.dismiss();
                                        }
                                    },50);
                                }
                                return true;
                            }
                        });
                        expandableListView.setAdapter(regionExpandAdapter);
                        for(int i = 0; i < regionEntity.getRegionEntityList().size(); i++){
                            expandableListView.expandGroup(i);
                        }
                    } else {
                        expandableListView.setVisibility(View.GONE);
                    }
                }
            }).setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);
        }
        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mApp.isOnlineLogin()){
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                }else if(!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                }else{
                    Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                    // A granularity of 0 means three levels; any other value is passed through as
                    // the maximum level.
                    int maxLevel = taskInfo.f_granularity == 0? 3:taskInfo.f_granularity;
                    intent.putExtra("maxLevel", maxLevel);
                    intent.putExtra("bizId",taskInfo.f_bizid);
                    ((MainActivity)mContext).startActivityForResult(intent, 223);
                }
            }
        });
        popupWindow.setFocusable(true);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored at the top-left corner of the work-area bar, filling the window.
        popupWindow.showAtLocation(listRoot, Gravity.TOP | Gravity.START, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_chosen_area.setImageResource(R.drawable.arror_down);
                // With no region code chosen, dismissal only resets the arrow.
                if(chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())){
                    return;
                }
                // Rematches against the tree, which may pick the first leaf, then reloads with the
                // current search text.
                refreshChosenRegion();
                if(chosenRegion == null)
                    return;
                String str1 = chosenRegion.getName();
                tv_chosen_area.setText(str1);
                if(presenter!=null){
                    presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
                }
            }
        });

        // Opening the popup also refreshes the server region list and syncs messages for this
        // task.
        if (!"dcwy".equals(taskInfo.f_remark) && taskInfo.configWorkArea()) {//非地财外业，且配置了有效范围，在执行联网请求服务区范围功能
            initOnlineRegionEntityList();
            ((MainActivity) mContext).syncMessageInTbListMgr(taskInfo.f_bizid);
        }
    }

    /**
     * Shows a two-button confirm dialog of type 2 with no title. Its size is set after show.
     */
    private void showComfrimDlg(String title, LogoffDialog.OnDialogListener onDialogListener) {
        LogoffDialog dialog = new LogoffDialog(mContext, null, title, 2);
        dialog.setOnDialogListener(onDialogListener);
        dialog.setOperateStr("否", "是");
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showSharePopupWindow( View anchorView,ConfigTaskTuban configTaskTuban) {
        // Opens the share popup for one parcel. It prepares its data manager and the key values
        // that downloadGalleryPdf later reads.
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView btnArchive = popView.findViewById(R.id.iv_share_archive);
        View archiveTap = popView.findViewById(R.id.ly_share_archive);
        final ImageView galleryView = popView.findViewById(R.id.iv_share_gallery);
        View galleryTap = popView.findViewById(R.id.ly_share_gallery);
        View refreshTap = popView.findViewById(R.id.ly_refresh);
        View templateTap = popView.findViewById(R.id.ly_template);
        RecyclerView recyclerView = popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btnCheck = popView.findViewById(R.id.btn_confirm);
        hasCloud= false;
        hasShape= false;

        // The data manager for this task's database gets the parcel's own field list.
        dataManager= ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,SurveyApp.CONFIG_TASK_PATH+ File.separator+taskInfo.f_tablename+".db",taskInfo.f_tablename, configTaskTuban.getTaskFields());
        List<TaskField> taskFields=configTaskTuban.getTaskFields();
        // The map is cleared so values from the previous parcel do not leak into this share.
        tuBanKeyValue.clear();
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id",taskField.getValue()==null?null:(String) taskField.getValue());
            }else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape",taskField.getValue()==null?null:(String) taskField.getValue());

            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1",taskField.getValue()==null?null:(String) taskField.getValue());

            }
            else if (taskField.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid",taskField.getValue()==null?null:(String) taskField.getValue());

            }
            else if(taskField.f_fieldname.equals("f_tbmc")) {
                // String.valueOf turns a null name into the text "null", which is then used in the
                // archive file name.
                tuBanKeyValue.put("f_tbmc",String.valueOf(taskField.getValue()));
            }
        }

        // A shape in either f_shape or f_shape1 counts.
        if((tuBanKeyValue.get("f_shape")!=null&&!tuBanKeyValue.get("f_shape").equals(""))||(tuBanKeyValue.get("f_shape1")!=null&&!tuBanKeyValue.get("f_shape1").equals(""))){
            hasShape =true;
            if(!TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(tuBanKeyValue.get("f_requestid"));
                // The cloud check runs only for parcels with a shape and a request id. One service
                // with state 1 is enough.
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)
                        && CollectionUtil.isNotEmpty(root.getCloudServices())) {
                    for (CloudService cloudService : root.getCloudServices()) {
                        if (cloudService.state == 1) {
                            hasCloud = true;
                            break;
                        }
                    }
                }
            }
        }

        // 归档入库
        archiveTap.setSelected(false);
        archiveTap.setOnClickListener(  new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 展开或收起归档选项列表
                boolean expand = !archiveTap.isSelected();
                // The archive entry toggles its option list and confirm button together.
                archiveTap.setSelected(expand);
                recyclerView.setVisibility(expand ? View.VISIBLE : View.GONE);
                btnCheck.setVisibility(expand ? View.VISIBLE : View.GONE);
            }
        });

        galleryTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
                // The gallery share hands the task and parcel to ShareActivity with the value 7.
                ShareActivity.start(mContext, 7, taskInfo,configTaskTuban);
            }
        });

        // 关闭弹框
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭弹窗
                popupShareWindow.dismiss();
            }
        });
        // 创建PopupWindow对象，指定宽度和高度
        popupShareWindow = new PopupWindow(popView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
        //点击外部popupWindow消失
        popupShareWindow.setFocusable(true);

        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置弹窗位置
        popupShareWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Runs a recheck and then queues itself again 30 s later. The chain stops when hiddenLayout or
     * destroyLayout removes it from mHandler.
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            recheckWorkArea();
            mHandler.postDelayed(this, 30 * 1000);// 这里指定了延迟时间是30秒
        }
    }

    /**
     * 功能：展示行政区选择页面
     */
    private void showSysAreaPopWindow(View anchorView) {
        // Fills the filter list on first open when a region is chosen.
        if (CollectionUtil.isEmpty(regionFilterList)) {
            if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
                getSysFilterAreaData();
            }
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_sys_layout, null);
        RecyclerView recycler_filter_area = contentView.findViewById(R.id.task_filter_area_recyclerview);
        ExpandableListView elv_area_sys = contentView.findViewById(R.id.elv_area_sys);
        View view_empty_tips = contentView.findViewById(R.id.view_empty_tips);
        View view_area_sel_back = contentView.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = contentView.findViewById(R.id.tv_area_sel_request);
        Button btn_select_all = contentView.findViewById(R.id.btn_select_all);
        Button btn_confirm = contentView.findViewById(R.id.btn_confirm);
        if ("dcwy".equals(taskInfo.f_remark) || !taskInfo.configWorkArea()) {
            tv_area_sel_request.setVisibility(View.GONE);
        }
        // Both sizes are MATCH_PARENT, so the popup fills the window. The true flag makes it
        // focusable.
        areaPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // An empty list shows the empty tip, and both list styles are hidden.
        if (CollectionUtil.isEmpty(regionFilterList)) {
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area.setVisibility(View.GONE);
            elv_area_sys.setVisibility(View.GONE);
        } else {
            view_empty_tips.setVisibility(View.GONE);
            // The first entry decides the style: with no children, a flat toggle list; with
            // children, a two-level expandable list.
            if (CollectionUtil.isEmpty(regionFilterList.get(0).getRegionEntityList())) {
                //展示一层级 列表
                recycler_filter_area.setVisibility(View.VISIBLE);
                elv_area_sys.setVisibility(View.GONE);
                (areaSysAdapter = new app.recycler.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_area_sys) {
                    @Override
                    protected void convert(CommonViewHolder holder, final RegionEntity regionEntity, int position) {
                        View itemView = holder.itemView;
                        TextView tv_region_name = (TextView) holder.getView(R.id.tv_region_name);
                        ImageView iv_chosen_mark = (ImageView) holder.getView(R.id.iv_chosen_mark);
                        tv_region_name.setText(String.valueOf(regionEntity.getName()));
                        iv_chosen_mark.setSelected(regionEntity.isChosen());
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // In the flat list, each tap flips one region.
                                regionEntity.setChosen(!regionEntity.isChosen());
                                notifyDataSetChanged();
                            }
                        });
                    }
                }).setItems(regionFilterList);
                recycler_filter_area.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                /*适配器*/
                recycler_filter_area.setAdapter(areaSysAdapter);
            } else {
                //展示二层级
                recycler_filter_area.setVisibility(View.GONE);
                elv_area_sys.setVisibility(View.VISIBLE);
                expandAdapter = new AreaFilterExpandAdapter(regionFilterList);
                expandAdapter.setGroupClickLisListener(new AreaFilterExpandAdapter.GroupClickLisListener() {
                    @Override
                    public void onGroupChosen(int groupPosition) {
                        // A group tap flips the group and sets all of its children to match.
                        if (groupPosition < regionFilterList.size()) {
                            regionFilterList.get(groupPosition).setChosen(!regionFilterList.get(groupPosition).isChosen());
                            if (CollectionUtil.isNotEmpty(regionFilterList.get(groupPosition).getRegionEntityList())) {
                                for (RegionEntity myEntity : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                    myEntity.setChosen(regionFilterList.get(groupPosition).isChosen());
                                }
                            }
                            expandAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if (groupPosition < regionFilterList.size()) {
                            if (elv_area_sys.isGroupExpanded(groupPosition)) {
                                elv_area_sys.collapseGroup(groupPosition);
                            } else {
                                elv_area_sys.expandGroup(groupPosition);
                            }
                        }
                    }
                });
                elv_area_sys.setGroupIndicator(null);
                //设置二级item点击的监听器
                elv_area_sys.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // A child tap flips that child. The group counts as chosen only while
                        // every child in it is chosen.
                        regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).setChosen(!regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
                        boolean allChosen = true;
                        if (regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen()) {
                            for (RegionEntity myEntity : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                if (!myEntity.isChosen()) {
                                    allChosen = false;
                                    break;
                                }
                            }
                        } else {
                            allChosen = false;
                        }
                        regionFilterList.get(groupPosition).setChosen(allChosen);
                        expandAdapter.notifyDataSetChanged();
                        return true;
                    }
                });

                elv_area_sys.setAdapter(expandAdapter);
            }
        }
        btn_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    //判断是否需要选中全部
                    boolean allSelect = true;
                    // Select-all clears everything when every top entry is already chosen, and
                    // otherwise chooses everything, children included.
                    for (RegionEntity bean : regionFilterList) {
                        if (!bean.isChosen()) {
                            allSelect = false;
                            break;
                        }
                    }
                    for (RegionEntity bean : regionFilterList) {
                        bean.setChosen(!allSelect);
                        if (CollectionUtil.isNotEmpty(bean.getRegionEntityList())) {
                            for (RegionEntity child : bean.getRegionEntityList()) {
                                child.setChosen(!allSelect);
                            }
                        }
                    }
                    // Only the list style currently visible is notified.
                    if (recycler_filter_area.getVisibility() == View.VISIBLE) {
                        if (areaSysAdapter != null) {
                            areaSysAdapter.notifyDataSetChanged();
                        }
                    }
                    if (elv_area_sys.getVisibility() == View.VISIBLE) {
                        if (expandAdapter != null) {
                            expandAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming reloads the list and the counts with the new filter before the label
                // is set.
                if (presenter != null) {
                    /*刷新列表*/
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                }
                /*刷新上报任务的数量*/
                refreshTaskNum();

                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    boolean allSelect = true;
                    for (RegionEntity bean : regionFilterList) {
                        if (!bean.isChosen()) {
                            allSelect = false;
                            break;
                        }
                    }
                    // The label reads "全部" when every top entry is chosen.
                    if (allSelect) {
                        /*全部*/
                        tv_filter_area.setText("全部");
                    } else {
                        boolean hasParent = false;
                        int numParent = 0;
                        String parentChosen = "";

                        boolean hasChild = false;
                        int numChild = 0;
                        String childChosen = "";
                        // Chosen groups are counted first. Children are examined only for unchosen
                        // groups, and only until a chosen group has been seen.
                        for (RegionEntity bean : regionFilterList) {
                            if (bean.isChosen()) {
                                numParent++;
                                hasParent = true;
                                if (TextUtils.isEmpty(parentChosen)) {
                                    parentChosen = bean.getName();
                                }
                            } else {
                                if (CollectionUtil.isNotEmpty(bean.getRegionEntityList()) && !hasParent) {
                                    boolean chooseChild = false;
                                    for (RegionEntity child : bean.getRegionEntityList()) {
                                        if (child.isChosen()) {
                                            if (TextUtils.isEmpty(childChosen)) {
                                                childChosen = child.getName();
                                            }
                                            numChild++;
                                            hasChild = true;
                                            chooseChild = true;
                                        }
                                    }
                                    if (chooseChild) {
                                        numParent++;
                                    }
                                }
                            }
                        }
                        if (hasParent) {
                            if (numParent > 1) {
                                // With more than one choice, the first name is cut to 3 characters
                                // plus "..." and "等" is appended. For example, "Alpha" and "Beta"
                                // chosen give "Alp...等".
                                if (parentChosen.length() > 3) {
                                    parentChosen = parentChosen.substring(0, 3) + "...";
                                }
                                parentChosen = parentChosen + "等";
                            }
                            tv_filter_area.setText(parentChosen);
                        } else if (hasChild) {
                            // The same shortening applies when only children were chosen.
                            if (numChild > 1) {
                                if (childChosen.length() > 3) {
                                    childChosen = childChosen.substring(0, 3) + "...";
                                }
                                childChosen = childChosen + "等";
                            }
                            tv_filter_area.setText(childChosen);
                        } else {
                            /*全部*/
                            tv_filter_area.setText("全部");
                        }
                    }
                }
                areaPopupWindow.dismiss();
            }
        });
        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaPopupWindow.dismiss();
            }
        });
        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                // Same apply flow as the work-area popup: three levels when granularity is 0,
                // request code 223.
                intent.putExtra("maxLevel", taskInfo.f_granularity == 0 ? 3 : taskInfo.f_granularity);
                intent.putExtra("bizId", taskInfo.f_bizid);
                ((MainActivity) mContext).startActivityForResult(intent, 223);
            }
        });
        areaPopupWindow.setFocusable(true);
        //解决popwindow显示后键盘挡住popwindow的问题
        areaPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        areaPopupWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * 功能描述：子任务列表更新广播、新任务广播、配置任务新子任务广播注销
     */
    private void unregistBroadcast() {
        // 子任务列表更新广播
        if (mUploadBroadcastReceiver != null) {
            // Each reference is nulled after unregistering, so initBroadcast's null checks create
            // the receivers again.
            this.mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        // 新任务广播
        if (mAddBroadcastReceiver != null) {
            this.mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        // 配置任务有新的子任务下发
        if (configTaskNewMsgReceiver != null) {
            this.mContext.unregisterReceiver(configTaskNewMsgReceiver);
            configTaskNewMsgReceiver = null;

        }
    }

    @Override
    protected void addLayout() {
        // First use, or use after destroyLayout, builds the UI, binds the listeners and registers
        // the receivers before adding the view. A view still attached is just made visible.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUi();
                bindClick();
                initBroadcast();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, lp);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        /*启动定时器 隔30秒重新检测作业范围*/
        if (mRunnable == null) {
            // Starts the 30 s recheck chain only when none is queued.
            mRunnable = new MyRunnable();// 创建一个Runnable实例
            mHandler.postDelayed(mRunnable, 30000);// 开始执行定时任务，延迟30秒
        }
    }

    @Override
    public void backBtnClick() {
        // Back first leaves batch mode, then closes an open area popup, and only then leaves the
        // screen.
        if (commomAdapter.isManager()) {
            view_work_area.setVisibility(View.VISIBLE);
            view_mangage_tips.setVisibility(View.GONE);
            commomAdapter.updateView(false);
            refreshManageView(false);
            if (configTaskListRecycler.isComputingLayout()) {
                configTaskListRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                loadMoreAdapter.notifyDataSetChanged();
            }
        } else if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        } else if (areaPopupWindow != null && areaPopupWindow.isShowing()) {
            areaPopupWindow.dismiss();
            return;
        } else {
            // Before leaving, a stacked daily task list is refreshed.
            if (mUiMgr.getDailyTaskListMgr().isLayoutInStack()) {
                mUiMgr.getDailyTaskListMgr().refreshData();
            }
            // The base back handling runs before the layout is destroyed and the map is shown
            // again.
            super.backBtnClick();
            destroyLayout();
            ((MainActivity) mContext).showMap();


        }
    }

    @Override
    public void destroyLayout() {
        // Hides the soft keyboard, then drops the view and the per-task state. The next addLayout
        // and initData rebuild them.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(),0);
        if (rootView != null) {
            // Nulling rootView makes the next addLayout run initUi, bindClick and initBroadcast
            // again.
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        if(compositeDisposable!=null)
        {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }

        // The filter bean and chip lists are reset; tuben itself is not cleared here.
        mFilterBean = null;
        dczfFilterStr.clear();
        dczfFilterViews.clear();

        unregistBroadcast();

        // Nulling presenter and adapter makes initData and initRecycler create fresh ones for the
        // next task.
        if (presenter != null) {
            presenter = null;
        }

        if (commomAdapter != null) {
            commomAdapter = null;
        }

        if(tubanMap!=null)
        {
            tubanMap.clear();
        }

        if(regionEntityList!=null)
        {
            regionEntityList.clear();
        }
        if(workAreaList != null){
            workAreaList.clear();
        }
        // Stops the periodic recheck.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }

        // Clearing checked codes lets region prompts appear again on the next visit.
        if(areaHasChecked != null){
            areaHasChecked.clear();
        }
    }

    public String getBizId() {
        return taskInfo == null ? null : taskInfo.f_bizid;
    }

    public List<RegionEntity> getRegionEntityList() {
        // Returns a new list holding only the chosen region, and marks that region chosen as a
        // side effect.
        List<RegionEntity> chosenList = new ArrayList<>();
        if(chosenRegion != null){
            chosenRegion.setChosen(true);
            chosenList.add(chosenRegion);
        }
        return chosenList;
    }

    public List<RegionEntity> getRegionFilterList() {
        // Returns the live filter list, not a copy.
        return regionFilterList;
    }

    @Override
    public void hiddenLayout() {
        // Hides the list and stops the recheck timer, but keeps all state; addLayout makes the
        // view visible and restarts the timer.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(),0);
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    @Override
    protected boolean isVisible() {
        // Visible only when rootView exists and is VISIBLE.
        if (rootView != null) {
            if (rootView.getVisibility() == View.VISIBLE) {
                return true;
            } else {
                return false;
            }
        } else return false;
    }

    /**
     * Applies a task to the screen. It stores the task, prepares the adapter and presenter,
     * detects the region column, runs data fixes, loads regions and data, and sets bar texts by
     * task type. mFilterBean null means a new empty bean.
     */
    public void initData(ConfigTaskInfo taskInfo, List<TaskField> taskFields, FilterBean mFilterBean) {
        this.taskInfo = taskInfo;
        this.taskFields = taskFields;

        ((MainActivity)mContext).syncMessageInTbListMgr(taskInfo.f_bizid);

        // The enum database is opened from APP_PATH/EUMN.DB before any row is shown.
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");
        if (mFilterBean == null)
            this.mFilterBean = new FilterBean();
        else
            this.mFilterBean = mFilterBean;

        Log.i("yk--->", "开始1" + System.currentTimeMillis());

        titleTv.setText(taskInfo.f_bizname);
        initRecycler();
        // An existing presenter is kept. Only one left null by destroyLayout or setData is rebuilt
        // with this call's fields.
        if (presenter == null) {
            presenter = new ConfigTaskListPresenter(this,
                    taskInfo.f_mode,
                    SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                    taskInfo.f_tablename,
                    taskFields);
        }
        // The filter list is reset, and the column is chosen: f_xzqdmsys when present, else
        // f_xzqdm.
        regionFilterList.clear();
        bAreaSysFilter = false;
        XZQDM = "f_xzqdm";
        for(TaskField field : taskFields){
            if("f_xzqdmsys".equals(field.f_fieldname)){
                bAreaSysFilter = true;
                XZQDM = "f_xzqdmsys";
                break;
            }
        }

        // The data fixes run before checkWorkAreaByLocation, which triggers the first load.
        refreshTaskGdzldjCjsj();
        refreshTaskGdzldjState();
        // Called with manual true, so the location lookup may switch the region.
        checkWorkAreaByLocation(true);

        view_task_tb_all.setVisibility(View.VISIBLE);
        view_task_tb_my.setVisibility(View.VISIBLE);
        configTaskSortTime.setVisibility(View.GONE);

        // 地块是否有更新的消息
        LownerConfigInfo curBgth = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        // The new-message badge follows the task record's isNewMsg flag and is left unchanged when
        // no record exists.
        if (curBgth != null) {
            if (curBgth.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }

        // The add button is shown only when f_allownew is 1.
        if (taskInfo.f_allownew == 1) {
            configTaskListBottomAdd.setVisibility(View.VISIBLE);
        }else{
            configTaskListBottomAdd.setVisibility(View.GONE);
         }

        // zjd tasks get their own button texts and the two zjd filter sections. Other types hide
        // those sections and set their own texts.
        if ("zjd".equals(taskInfo.f_remark)) {
            configTaskListBottomAddTv.setText("新增宗地");
            configTaskListBottomUploadTv.setText("提交成果");
            ly_title_zjd_tdyt.setVisibility(View.VISIBLE);
            ly_content_zjd_tdyt.setVisibility(View.VISIBLE);

            ly_title_zjd_qlrlx.setVisibility(View.VISIBLE);
            ly_content_zjd_qlrlx.setVisibility(View.VISIBLE);
        } else {
            if(taskInfo.isGdzldj()||taskInfo.isGdhc()){
                if (taskInfo.isGdzldj()) {
                    configTaskListBottomAddTv.setText("新增调查样点");
                } else if(taskInfo.isGdhc()){
                    configTaskListBottomAddTv.setText("新增核查样点");
                }
                configTaskListManageUav.setVisibility(View.GONE);
            }else {
                configTaskListBottomAddTv.setText("新增地块");
                configTaskListManageUav.setVisibility(View.VISIBLE);
            }


            configTaskListBottomUploadTv.setText("成果提交");
            ly_title_zjd_tdyt.setVisibility(View.GONE);
            ly_content_zjd_tdyt.setVisibility(View.GONE);

            ly_title_zjd_qlrlx.setVisibility(View.GONE);
            ly_content_zjd_qlrlx.setVisibility(View.GONE);
        }
        Log.i("yk--->", "开始5" + System.currentTimeMillis());

        // The system-area filter is shown only when the field exists; INVISIBLE keeps its space in
        // the layout.
        if(bAreaSysFilter){
            view_filter_area_sys.setVisibility(View.VISIBLE);
            tv_filter_area.setText("全部");
        }else{
            view_filter_area_sys.setVisibility(View.INVISIBLE);
        }
        // The column upgrade and the zjd fix run last, after the first load has started.
        refreshGuangxiData();
        refreshTaskZjdYwbh();
    }

    public void onLoadMoreResult(boolean haveMore, List<ConfigTaskTuban> tubanList) {
        // Appends a page to tuben and registers each row in tubanMap by f_id. A row replacing a
        // selected entry stays selected.
        if (CollectionUtil.isNotEmpty(tubanList)) {
            this.tuben.addAll(tubanList);

            for (int i = 0; i < tubanList.size(); i++) {
                ConfigTaskTuban tuban = null;
                String id = null;
                List<TaskField> tbFields = tubanList.get(i).getTaskFields();
                for (TaskField tbField : tbFields) {
                    if(tbField.f_fieldname.equals("f_id")){
                        id = tbField.getValue() == null ? null : (String) tbField.getValue();
                        break;
                    }
                }
                if(!TextUtils.isEmpty(id)) {
                    // 保留已选中状态
                    if (tubanMap.containsKey(id)) {
                        tuban = tubanMap.get(id);
                        if (tuban != null && tuban.isChose()) {
                            tubanList.get(i).setChose(true);
                        }
                    }
                    // With batch mode and select-all on, new rows arrive already selected.
                    if ((commomAdapter.isManager()) && ivAllSelect.isSelected()) {
                        tubanList.get(i).setChose(true);
                    }
                    tubanMap.put(id, tubanList.get(i));
                }
            }
        }
        // Notifies, ends the loading row, and enables further loading only when haveMore is true.
        if (configTaskListRecycler.isComputingLayout()) {
            configTaskListRecycler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyDataSetChanged();
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(haveMore);
                }
            });
        } else {
            loadMoreAdapter.notifyDataSetChanged();
            loadMoreAdapter.loadingComplete();
            loadMoreAdapter.setLoadMore(haveMore);
        }
    }

    public void receiveFinished() {
        // May be called from any thread; all UI work is posted to the main thread. It ends a
        // successful claim by dismissing the dialog, refreshing counts, clearing selections and
        // leaving batch mode.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }

                ToastUtil.showMsgInCenterLong(mContext, "在线领取成功");

                refreshTaskNum();

                for (String bhm : tubanMap.keySet()) {
                    ConfigTaskTuban tuban = tubanMap.get(bhm);
                    if (tuban.isChose()) {
                        tuban.setChose(false);
                    }
                }

                for (int i = 0; i < tuben.size(); i++) {
                    if (tuben.get(i).isChose()) {
                        tuben.get(i).setChose(false);
                    }
                }

                view_work_area.setVisibility(View.VISIBLE);
                view_mangage_tips.setVisibility(View.GONE);
                commomAdapter.updateView(false);
                refreshManageView(false);

                if (configTaskListRecycler.isComputingLayout()) {
                    configTaskListRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void refreshData() {
        // Runs with manual false, so only the saved and server regions are reloaded, not the
        // location. It also starts a reload of its own.
        checkWorkAreaByLocation(false);
        refreshTaskNum();


        // Re-enables load-more before the reload, since the last page may have turned it off.
        loadMoreAdapter.setLoadMore(true);
        // Before initUi, the search field is null and the reload uses no key.
        if (configTaskListEtKey == null) {
            if (presenter != null) {
                presenter.initDatas(null, mFilterBean);
            }
        } else {
            if (presenter != null) {
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        }

        LownerConfigInfo curBgth = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        if (curBgth != null) {
            if (curBgth.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }
    }

    public void registZyq(String zyq) {
        // Applies for the given work-area code. It needs an online login, a connection and a task,
        // and reports the result in a toast.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (taskInfo == null) {
            return;
        }
        // The dialog is nulled after use, so the next flow creates a new one.
        if (mProgress == null)
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        mProgress.setTitle("正在申请");
        mProgress.show();

        // This call runs on a worker thread. The result toast is then
        // posted to the UI thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
        final boolean isSeccess = mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, zyq, strErr);
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                    mProgress = null;
                }
                // The toast appends strErr to either message.
                ToastUtil.showMsgInCenterLong(mContext, (isSeccess ? "申请作业区成功，请等待审核！" : "注册任务区失败!") + strErr.toString());

            }});
            }
        });
    }

    public void setData(ConfigTaskInfo taskInfo, List<TaskField> taskFields, FilterBean bean) {
        // Stores the task, then either initializes at once when offline, or first checks the
        // server database version.
        this.taskInfo = taskInfo;
        this.taskFields = taskFields;
        this.mFilterBean = bean;

        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");

        boolean needDonwload = false;
        // Both an online login and a connection are needed for the version check.
        if (this.mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            needDonwload = true;
        }
        if (!needDonwload) {
            initData(taskInfo, taskFields, mFilterBean);
            return;
        }

        if (mProgress == null)
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        mProgress.setTitle("检测数据库版本号");
        mProgress.show();
        ThreadUtil.runOnSubThreadC(new Runnable(){
            @Override
            public void run() {
                // The server returns the download URL and version through these buffers.
                StringBuffer urlout = new StringBuffer();
                StringBuffer versionout = new StringBuffer();
                if (mApp.getSurveyLogic().getConfigTaskDbUrlById(ConfigTaskListMgr.this.taskInfo.f_bizid,
                        urlout, versionout, strErr)) {
                    // A version that cannot be parsed becomes 0, which never triggers an update
                    // for a non-negative local version.
                    int serverver = StringUtil.getInt(versionout.toString(), 0);
                    // An update happens only when the local f_tableversion is lower than the
                    // server's.
                    if (ConfigTaskListMgr.this.taskInfo.f_tableversion < serverver) {
                        //需要下载
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run(){
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.setTitle("正在更新数据库");
                                }
                            }
                        });
                        String downloadurl = urlout.toString();
                        String out_path = SurveyApp.TEMP_PATH;
                        //下载并覆盖数据库
                        if (!TextUtils.isEmpty(downloadurl)) {
                            String filename = null;
                            String mark = File.separator;
                            // The file name is the text after the last separator. For example,
                            // ".../a/b/task.zip" gives "task.zip", and a URL with no separator is
                            // not downloaded.
                            int index = downloadurl.lastIndexOf(mark);
                            if (index != -1) {
                                filename = downloadurl.substring(index + mark.length());
                            }
                            if (!TextUtils.isEmpty(filename)) {
                                FileUtil.mkDirs(out_path);
                                File locfile = new File(out_path, filename);
                                if (locfile.exists()) {
                                    locfile.delete();
                                }

                                //取OBS下载链接
                                String obsurl = mApp.getSurveyLogic().getObsUrl(downloadurl, strErr);
                                // The URL from getObsUrl is used when it returns one.
                                if (!TextUtils.isEmpty(obsurl))
                                    downloadurl = obsurl;

                                if (mApp.getSurveyLogic().downloadSamllFile(locfile, strErr, downloadurl)) {
                                    //下载成功 进行入库
                                    try {
                                        // The downloaded file is parsed into the task database,
                                        // then the task definitions are read back from
                                        // CONFIG_TASK_PATH/<f_tablename>.db.
                                        ParserConfigTaskManager.getInstance().parserTask(ConfigTaskListMgr.this.taskInfo.f_bizid, false,
                                                ConfigTaskListMgr.this.taskInfo.f_mode, 0, locfile.getAbsolutePath());
                                        String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + ConfigTaskListMgr.this.taskInfo.f_tablename + ".db";
                                        Map<ConfigTaskInfo, List<TaskField>> infoMap = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
                                        if(infoMap != null && infoMap.size() > 0){
                                            // The presenter is dropped so that initData builds one
                                            // with the new field list.
                                            presenter = null;
                                            // only the first parsed task is used
                                            Iterator<ConfigTaskInfo> iterator = infoMap.keySet().iterator();
                                            if (iterator.hasNext()) {
                                                final ConfigTaskInfo configTaskInfo = iterator.next();
                                                // The first task read back is registered with the
                                                // data manager factory and passed to initData.
                                                ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext,
                                                dbPath, ConfigTaskListMgr.this.taskInfo.f_tablename, infoMap.get(configTaskInfo));

                                                ThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mProgress != null && mProgress.isShowing()) {
                                                            mProgress.dismiss();
                                                        }
                                                        //更新完成初始化页面
                                                        initData(configTaskInfo, infoMap.get(configTaskInfo), mFilterBean);
                                                    }
                                                });
                                            }
                                             // Tells other screens the task changed. This intent
                                             // has no "bizid" extra, so this screen's add receiver
                                             // ignores it.
                                             mContext.sendBroadcast(new Intent("task.change"));
                                            return;
                                        }
                                    } catch (Exception e) {
                                        // A parse failure falls back to initializing with the
                                        // current task and fields.
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                initData(ConfigTaskListMgr.this.taskInfo, ConfigTaskListMgr.this.taskFields, mFilterBean);
                                            }
                                        });
                                        e.printStackTrace();
                                        strErr.append(e.getMessage());
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // no update applied: initialize with the local data
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reached on every path that did not return early; initializes with the
                        // current task.
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        initData(ConfigTaskListMgr.this.taskInfo, ConfigTaskListMgr.this.taskFields, mFilterBean);
                    }
                });
            }
        });

    }

    public void setRecyclerDatas(List<ConfigTaskTuban> data, boolean isCommon) {
        // Selects the "my" tab when the filter contains that string resource's text, otherwise the
        // "all" tab.
        if(mFilterBean != null){
            if(mFilterBean.getFilters() != null && mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_task_filter_my))){
                view_task_tb_all.setSelected(false);
                view_task_tb_my.setSelected(true);
            }
            else{
                view_task_tb_all.setSelected(true);
                view_task_tb_my.setSelected(false);
            }
        }
        else{
            view_task_tb_all.setSelected(true);
            view_task_tb_my.setSelected(false);
        }

        // isCommon true replaces the rows; false appends to them.
        if(isCommon)
            tuben.clear();
        swipeRefreshLayout.setRefreshing(false);
        // New rows keep the selection of the entry they replace in tubanMap.
        if (CollectionUtil.isNotEmpty(data)) {
            tuben.addAll(data);

            for(int i = 0; i < data.size(); i++){
                String id = null;
                for(TaskField field : data.get(i).getTaskFields()){
                    if(field.f_fieldname.equals("f_id")){
                        id = field.getValue() != null ? (String)field.getValue() : null;
                        break;
                    }
                }

                // Rows without an f_id are shown but never entered in tubanMap.
                if(!TextUtils.isEmpty(id)){
                    if(tubanMap.containsKey(id)){
                        ConfigTaskTuban chk = tubanMap.get(id);
                        if(chk != null && chk.isChose()){
                            data.get(i).setChose(true);
                        }
                    }
                    tubanMap.put(id, data.get(i));
                }
            }
        }

        // The adapter gets tuben again, and load-more is re-enabled for the new result.
        commomAdapter.setDatas(tuben);
        loadMoreAdapter.setLoadMore(true);
        loadMoreAdapter.notifyDataSetChanged();

        // The count covers every entry in tubanMap, including rows from earlier pages.
        int selCount = 0;
        for(String key : tubanMap.keySet()){
            ConfigTaskTuban chk = tubanMap.get(key);
            if(chk.isChose()){
                selCount++;
            }
        }

        tv_sel_num.setText("已选择" + String.valueOf(selCount) + "项");
    }

    //添加布局到stack中
    @Override
    public void showLayout() {
        // Pushes the layout through the base class, adds the view, then hides the main map.
        super.showLayout();
        addLayout();
        ((MainActivity)mContext).hideMap();
    }

    @Override
    public void showLayoutFromStack() {
        // Returning from the stack re-adds the view and reloads with the current search text,
        // without the base showLayout step.
        addLayout();
        if (presenter != null)
            presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
    }
}
