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
import android.widget.RelativeLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.configtask.adapter.AreaFilterExpandAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter0;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.PopConfigFilterValueAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import app.recycler.MultiTypeAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import loadmore.LoadMoreAdapter;
import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.DefaultValueBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskFieldTypeEnum;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.view.LogoffDialog2;
import java.io.Serializable;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.Iterator;
import android.database.DatabaseUtils;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.io.IOException;
import android.content.IntentFilter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import android.view.LayoutInflater;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader.widget.config.GwTubanListDealBottomDialog;
import com.netease.yunxin.lite.util.StringUtils;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.TopologyException;
import android.graphics.Color;
import android.widget.ExpandableListView;
import app.recycler.CommonViewHolder;
import com.garralin.cloudquery_leader.configtask.adapter.RegionExpandAdapter;
import android.view.Gravity;
import android.view.WindowManager;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.mobile.core.MapPos;
import android.widget.Button;
import com.garralin.cloudquery_leader.dialog.ConfigTubanChooseBottomPop;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.net.download.DownloadManager;
import com.garralin.cloudquery_leader.util.ViewUtil;
import android.annotation.SuppressLint;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.helper.DealAndUpateHelper;
import com.garralin.cloudquery_leader.util.TimeUtil;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import java.util.concurrent.TimeUnit;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ConfigTaskAutoListMgr extends BaseUIMgr {

    /**
     * Confirm button of the status filter panel. Its handler rebuilds the status strings from the
     * option views, stores copies of the enum filter fields into mFilterBean, closes the panel and
     * reloads the first page.
     */
    private TextView ok;
    private View ly_title_area;
    private TextView tv_filter_area;
    private ImageView iv_filter_area;
    private View view_filter_area;
    private TextView tv_chosen_area;
    private ImageView iv_chosen_area;
    private RecyclerView recycler_filter_area;
    private RecyclerView recycler_filter_area1;
    private View view_chosen_area;
    private ImageView iv_title_right;
    private TextView tv_title_right;
    private View view_title_right;
    /**
     * True when the task's fields include f_xzqdmsys. initData sets it, and it turns on the
     * administrative-area filter (regionFilterList, tv_filter_area, view_filter_area_sys) beside
     * the work area selector. refreshChosenRegion and getSysFilterAreaData read it.
     */
    private boolean bAreaSysFilter;

    private ImageView iv_level_area;

    /**
     * Adapter of the work area popup list. showAreaPopWindow and refreshFilterRecycler each build
     * a new one over regionEntityList, and initLocalRegionEntityList and refreshChosenRegion
     * notify it when it exists.
     */
    private app.recycler.CommonAdapter<RegionEntity> areaFilterAdapter;
    app.recycler.CommonAdapter adapter;

    /**
     * Current work area. After refreshChosenRegion it is the district node inside
     * regionEntityList, so flags set on it show in the tree. Null means no area: getFilterSql then
     * returns an empty string and the tab counts read 0. Its JSON is saved per user under the
     * preference file file_task_chosen_region, keyed by the task's bizid.
     */
    private RegionEntity chosenRegion;
    /**
     * Flat adapter of the administrative-area popup. showSysAreaPopWindow uses it when the first
     * entry of regionFilterList has no children, and the select-all button notifies it.
     */
    private app.recycler.CommonAdapter areaSysAdapter;

    private View view_filter_area_sys;
    private View view_work_area;

    /**
     * Column names of the task table. Among these constants, getShape reads F_SPLITEDID, which
     * comes from BaseField so it matches the name used by the data layer.
     */
    private static final String F_SPLITEDID = BaseField.fsplitedid;
    private static final String F_LON = "f_lon";
    private static final String F_LAT = "f_lat";
    private static final String F_STATUS = "f_status";
    private static final String F_SHAPE = "f_shape";
    private static final String F_ZDDM = "f_zddm";
    private static final String F_DJID = "f_djid";
    private static final String F_TBBH = "f_tbbh";
    private static final String F_ZL = "f_zl";    //坐落
    private static final String F_QLR = "f_qlr";    //权利人
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_ZDKZXX = "f_zdkzxx";
    private static final String F_ZDWZ = "f_zdwz";
    private static final String F_QLLX = "f_qllx";
    private static final String F_SFYDJZL = "f_sfydjzl";
    private static final String F_ISMYCREATE = "f_ismycreate";
    private static final String F_ID = "f_id";
    private static final String F_REQUESTID = "f_requestid";

    /**
     * Column that holds the region code in the SQL built by getFilterSql. initData sets it to
     * f_xzqdmsys when the task defines that field and to f_xzqdm otherwise.
     */
    private String XZQDM;

    /**
     * Inflated root of the screen. It stays null until initUi runs, and destroyLayout sets it back
     * to null after removing it from the container, which makes addLayout inflate and bind
     * everything again.
     */
    private ViewGroup rootView;
    private View popView;
    private LinearLayout titleBack;
    private TextView titleTv;

    private TextView tv_sel_num;
    private TextView tv_filter_num;

    private TextView tvAllSelect;
    private LinearLayout lyContentStatus;
    private LinearLayout lyContentStatusTj;
    private LinearLayout lyTitleStatus;
    private LinearLayout lyTitleStatusTj;
    private ImageView ivLevelStatus;
    private ImageView ivLevelStatusTj;
    private TextView tv_status_tj;

    private TextView tvWdc;
    private TextView tvBcdc;
    private TextView tvDh;
    private TextView tvWdh;
    private TextView tvYdc;
    private TextView tvYsh;
    private TextView tvYtb;

    private View viewAllSelect;
    private TextView tvWtj;
    private TextView tvYtj;
    private ImageView ivAllSelect;
    private LinearLayout bottomLayout;
    private View viewSyncStatus;

    private View view_ytb;

    private View sfdh;
    private View sfdhTitle;

    /**
     * Record whose archive downloadGalleryPdf is generating. Message 111 of shareHandler reads it
     * later on a worker thread to build the share JSON, so it must be set before the upload
     * starts.
     */
    private ConfigTaskTuban archiveTuban;

    private RelativeLayout view_task_tb_my;

    private RelativeLayout view_task_tb_all;

    private View task_tb_my_divider;

    private TextView tv_task_tb_all;

    private TextView tv_task_tb_my;

    private View title_layout;
    // 底部添加
    private LinearLayout configTaskListBottomLayout;
    private LinearLayout configTaskListBottomAdd;
    private TextView configTaskListBottomAddTv;
    private LinearLayout configTaskListBottomUpload;
    private TextView configTaskListBottomUploadTv;
    //底部管理
    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListManageReceive;
    private LinearLayout configTaskListManageDel;
    private LinearLayout configTaskListManageUav;

    private ImageView configTaskFilterIv;
    private LinearLayout configTaskFilter;
    private ImageView configTaskSortTimeIv;
    private LinearLayout configTaskSortTime;
    private TextView configTaskSortTimeTv;
    private LinearLayout lyFilter;
    private TextView configTaskListTvSearch;
    //////////////////// 配置任务列表 //////////////////////////////
    private GwEditText configTaskListEtKey;

    // 搜索按钮
    private View tv_start_search;
    // 取消搜索
    private View tv_cancel_search;
    //修改状态 为全部状态
    private View tv_rest_state;
    // 搜索框
    private View view_search;
    private View iv_manage;
    // 进度条
    private ProgressDialog mProgress;
    /**
     * Work area popup. backBtnClick closes it before any other popup, and the district click
     * handlers dismiss it 50 ms after a change, which triggers its dismiss listener.
     */
    private PopupWindow popupWindow;

    /**
     * Share popup of one record, replaced each time showSharePopupWindow runs; its gallery row and
     * its backdrop close it.
     */
    PopupWindow popupShareWindow;
    private FrameLayout filterFrame;
    private PopupWindow filterPopupWindow;
    private RecyclerView filterRv;
    //筛选  下拉 项 面板
    private RecyclerView configFilterRv;
    private TextView reset;
    private TextView tvFilter;
    private ConfigFilterAdapter0 configFilterAdapter0;
    private ConfigFilterAdapter configFilterAdapter;
    private PopConfigFilterValueAdapter filterValueAdapter;
    /**
     * Current query options passed to every presenter load: status strings, enum filter fields and
     * sort. setData and initData install it, the filter panel and tab switches change it, and
     * destroyLayout sets it to null.
     */
    private FilterBean mFilterBean;
    /**
     * What codes of shareHandler for the archive result. downloadGalleryPdf also sends the literal
     * values 1 and 2, which equal these two constants, so both routes reach the same branches.
     */
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private static final int GALLERY_ARCHIVE_FAIL = 2;

    /**
     * Loads and stores the task's records and calls back into this class. initData and refreshData
     * create it once while it is null; refreshUpdate and the database update in setData set it to
     * null first, so the next creation uses the new field list.
     */
    private ConfigTaskAutoListPresenter presenter;
    /**
     * Dialog offering to apply for the work area at the current location. Both location checks
     * look at it before building a new one, so only one such dialog is open at a time, and
     * recheckWorkArea does nothing while it shows.
     */
    private LogoffDialog reqAreaDlg;

    //fileds List
    private List<TaskField> taskFields;
    /**
     * Record list. Notifications to its adapter are posted to it while isComputingLayout is true,
     * because RecyclerView rejects data change calls during a layout pass; the same pattern
     * repeats throughout this class.
     */
    private RecyclerView configTaskListRecycler;
    /**
     * Manage-mode tips bar that shows the number of selected records; it is shown on entering
     * manage mode and hidden on leaving it.
     */
    private View view_mangage_tips;
    //图班列表集合
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * tuben is the ordered list the row adapter shows, and tubanMap keys the same record objects
     * by f_id. Selection counts are read from tubanMap. A reload or a new page copies the chose
     * flag from the old map entry to the new object with the same f_id and then replaces the
     * entry, so a selection survives paging and reloads.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    //是否有新消息指示
    private View config_new_msg_tv;
    /**
     * Task being shown. Its bizid, table name, remark, mode, granularity and flags drive most
     * branches of this class, and its table name gives the database path CONFIG_TASK_PATH/table.db
     * used everywhere.
     */
    ConfigTaskInfo taskInfo;
    /**
     * Group definitions read from the task database: list columns (listGroupInfos), filter fields
     * (filterGroupInfos) and search fields (searchGroupInfos). initData, setData and refreshData
     * replace them together.
     */
    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;
    private List<TaskGroupInfo> searchGroupInfos;
    private AreaFilterExpandAdapter expandAdapter;
    //数据管理
    private ConfigTaskDataManager dataManager;
    /**
     * Direction of the time sort. changeTimeSortType flips it between Desc and Asc and mirrors it
     * into mFilterBean, and refreshTimeSortView picks the icon from it.
     */
    private SortType timeSortType=SortType.Desc;
    //筛选数据
    private List<View> filterViews = new ArrayList<>();
    /**
     * filterViews holds the nine status option TextViews of the filter panel, where selected means
     * chosen. filterStr collects their trimmed texts, plus 我的 when the my tab is selected, each
     * time the panel is confirmed, and becomes mFilterBean's filter list.
     */
    private List<String> filterStr = new ArrayList<>();

    /**
     * Whether mFilterBean holds any status string or selected enum value. refreshFilterView sets
     * it after a confirm, and refreshFilterTips shows the result count only while it is true.
     */
    private boolean hasFilter = false;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ConfigTaskNewMsgReceiver configTaskNewMsgReceiver;
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;

    //加载更多
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Row adapter over tuben, wrapped by loadMoreAdapter, which adds the loading footer and the
     * load-more callback. initRecycler creates both once, and destroyLayout sets them to null so
     * the next initData creates new ones.
     */
    private ConfigTuBanAutoListAdapter commomAdapter;

    /**
     * Work area tree of province, city and district nodes, built by the presenter from the codes
     * in workAreaList. Selection code walks three levels and marks the path of the chosen
     * district.
     */
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    /**
     * Sub-areas of the chosen work area for the administrative-area filter. Entries may hold one
     * more level of children, and getFilterSql and the task counts read their chosen flags.
     */
    private List<RegionEntity> regionFilterList=new ArrayList<RegionEntity>();
    /**
     * Flat list of work areas granted to the user for this task, read from preferences by
     * getOfflineWorkArea or replaced by the server list in initOnlineRegionEntityList.
     */
    private List<RegionEntity> workAreaList = new ArrayList<>();

    /**
     * Holds the Rx timer of refreshFilterTips. setData creates it when it is missing or disposed,
     * and destroyLayout disposes it and sets it to null.
     */
    private CompositeDisposable compositeDisposable;
    private PopupWindow areaPopupWindow;

    /**
     * Handler of the thread that builds this object. It runs the periodic work area check and the
     * delayed popup dismissals.
     */
    private Handler mHandler = new Handler();
    private final int delayTime = 1000*30;
    //分批下载gst
    private List<String> processIds;
    /**
     * Periodic work area check, non-null while scheduled. addLayout starts it only when it is
     * null, and hiddenLayout and destroyLayout remove it from mHandler and reset it, so at most
     * one copy runs.
     */
    private Runnable mRunnable;
    /**
     * PDF written by the archive request. The success message shares it through FileShareDialog
     * when its length is not zero.
     */
    private File archiveFile;
    /**
     * Work area codes already returned by a location check. recheckWorkArea acts on a code only
     * the first time it sees it, so the user is not switched or asked again for the same area;
     * destroyLayout clears it.
     */
    private Set<String> areaHasChecked =new ArraySet<>();
    /**
     * Template id of the archive in progress, passed to downloadConfigTaskArchive together with
     * the share JSON when message 111 arrives.
     */
    private String archiveTemplateId;

    /**
     * True when the record has no media and downloadGalleryPdf posts the result itself. False when
     * ConfigTaskUploadManager uploads the media first and reports back through shareHandler, in
     * which case the worker posts nothing.
     */
    private boolean canShareDirect;
    /**
     * Error text buffer shared by many server and database calls of this class. The archive
     * failure toasts append its content to their messages.
     */
    StringBuffer strErr;
    /**
     * Values of f_id, f_shape, f_shape1, f_requestid and f_tbmc of the record in the share popup.
     * downloadGalleryPdf uses f_id for the archive folder and media query and f_tbmc for the PDF
     * name.
     */
    private Map<String, String> tuBanKeyValue;
    /**
     * Media of the archive record. The archive worker clears and fills it, and message 111 reads
     * the photos from it to build the share JSON.
     */
    private List<Media> mediaList;
    /**
     * True from the start of downloadGalleryPdf until a result message arrives. Messages 111 and
     * 112 are ignored while it is false, and every result branch sets it back to false.
     */
    private boolean isArchiveSharing;
    List<ArchiveTemplateBean> beanList;
    /**
     * hasCloud is true when the record has a shape and a stored cloud query with a service whose
     * state is 1. showSharePopupWindow resets both flags on each call before recomputing them.
     */
    boolean hasCloud;
    /**
     * True when the record in the share popup has a non-empty f_shape or f_shape1.
     */
    boolean hasShape;
    /**
     * Receives the archive messages. It is created in the constructor with the no-argument Handler
     * constructor, so it runs on the looper of the thread that builds this object.
     */
    private Handler shareHandler;

    /**
     * Sets the default share state and the archive handler. No views are built here; addLayout
     * does that on the first showLayout.
     */
    public ConfigTaskAutoListMgr(Context context, ViewGroup viewGroup, UIManager uiMgr) {
        super(context, viewGroup, uiMgr);
        canShareDirect = true;
        strErr = new StringBuffer();
        tuBanKeyValue = new HashMap<>();
        mediaList = new ArrayList<>();
        isArchiveSharing = false;
        beanList = new ArrayList<>();
        hasCloud = false;
        hasShape = false;
        // 111 builds the archive on a worker thread, 112 reports a share failure,
        // GALLERY_ARCHIVE_SUCCESS / GALLERY_ARCHIVE_FAIL report the download result
        shareHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                // Message 111 arrives when the media upload is done. The share JSON is built and
                // downloadConfigTaskArchive is called on a worker thread, and the result comes
                // back to this handler as SUCCESS or FAIL.
                if (what == 111) {
                    if (isArchiveSharing) {
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Shape of the request: info holds the task's share JSON and
                                    // tb holds the record's share JSON with a list array of photo
                                    // entries added to it.
                                    JSONObject object = new JSONObject();
                                    object.put("info", taskInfo.getShareJson());
                                    JSONObject shareJson = archiveTuban.getShareJson();
                                    JSONArray array = new JSONArray();
                                    for (Media media : mediaList) {
                                        // Only photos go into the list; videos and other media
                                        // types are skipped.
                                        if (media.getType() != Media.TYPE_PHOTO) {
                                            continue;
                                        }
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
                                    shareJson.put("list", array);
                                    object.put("tb", shareJson);
                                    Log.i("haha", "run: " + shareJson.toString());
                                    // On success the file at archiveFile holds the document. Both
                                    // outcomes are posted back to this handler, so the dialog and
                                    // toast run on its thread.
                                    if (mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile,
                                            object.toString(), archiveTemplateId, strErr)) {
                                        Message successMessage = new Message();
                                        successMessage.what = GALLERY_ARCHIVE_SUCCESS;
                                        shareHandler.sendMessage(successMessage);
                                    } else {
                                        shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                                    }
                                } catch (JSONException e) {
                                    // A JSON error ends as a download failure.
                                    e.printStackTrace();
                                    shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                                }
                            }
                        });
                    }
                } else if (what == 112) {
                    // Share failure: ignored unless an archive is in progress; otherwise the
                    // progress closes, the sharing flag resets and the error text is shown after
                    // the message.
                    if (!isArchiveSharing) {
                        return;
                    }
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    isArchiveSharing = false;
                    ToastUtil.showMsgInCenterLong(mContext,
                            "\u5206\u4eab\u5931\u8d25\uff1a" + strErr.toString());
                } else if (what == GALLERY_ARCHIVE_FAIL) {
                    // Download failure: same clean-up as the share failure, with the error text
                    // appended.
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    isArchiveSharing = false;
                    ToastUtil.showMsgInCenterLong(mContext,
                            "\u4e0b\u8f7d\u5931\u8d25\uff01" + strErr.toString());
                } else if (what == GALLERY_ARCHIVE_SUCCESS) {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    isArchiveSharing = false;
                    // An empty file is reported with a toast instead of being shared; otherwise
                    // FileShareDialog offers the PDF at its path.
                    if (archiveFile.length() == 0L) {
                        ToastUtil.showMsgInCenterLong(mContext, "\u4e0b\u8f7d\u6587\u4ef6\u4e3a\u7a7a");
                        return;
                    }
                    new FileShareDialog(mContext, archiveFile.getPath()).show();
                }
            }
        };
        // processIds starts empty and grows while gst downloads are queued; initData clears it for
        // screenshot tasks before the first download.
        processIds = new ArrayList<>();
    }

    /**
     * Handles the task.change broadcast. It refreshes only while this screen is in the stack and
     * the intent's bizid equals the current task's, so an intent without that extra, such as the
     * one setData sends after a database update, is ignored. For tasks with the screenshot tab it
     * also queues missing gst images.
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                String bizid = intent.getStringExtra("bizid");
                if (bizid != null && taskInfo != null && taskInfo.f_bizid != null &&
                        taskInfo.f_bizid.equals(bizid)) {
                    refreshData();
                    if(taskInfo.showScreenshotTab()){
                        downloadGstFile();
                    }
                }
            }
        }
    }


    /**
     * Handles task.uploaded by reloading the list and counts while the screen is in the stack.
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isLayoutInStack()){
                return;
            }
            refreshData();
        }
    }

    /**
     * Handles new.msg.config; refreshData reloads and also updates the new-message marker from the
     * lower config record.
     */
    class ConfigTaskNewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLayoutInStack()) {
                return;
            }
            refreshData();
        }
    }

    /**
     * Puts the 查看更多 entry back into a filter field after showConfigFilterPopuoWindow removed it.
     * Fields with dic level 0 and max level 2 or more, and levels other than 0 and 1, always get
     * it: appended when there are fewer than four values, else inserted at index 3. Level 0 with
     * max level below 2, and level 1, get it only with four or more values, at index 3. The entry
     * is marked selected when a value from index 3 on is selected or has selected children, so the
     * collapsed row still shows a hidden choice.
     */
    private void addMoreToFilter(FilterFieldEntity fieldEntity) {
        if (fieldEntity == null) return;
        List<SelectEnumDomain> values = fieldEntity.getValues();
        if (values == null) return;
        SelectEnumDomain moreEnumDomain;
        if (fieldEntity.getFieldDicLevel() == 0) {
            if (fieldEntity.getMaxLevel() >= 2) {
                moreEnumDomain = getMoreSelectEnumDomain();
            } else {
                if (values.size() < 4) {
                    return;
                }
                moreEnumDomain = getMoreSelectEnumDomain();
                // Example: values A, B, C, D, E with E selected become A, B, C, more (selected),
                // D, E. The scan runs before the insert, so index 3 is still the first hidden
                // value.
                for (int i = 3; i < values.size(); i++) {
                    SelectEnumDomain selectEnumDomain = values.get(i);
                    if (selectEnumDomain.isSel() || (selectEnumDomain.getSeledEnumDomains() != null && selectEnumDomain.getSeledEnumDomains().size() > 0)) {
                        moreEnumDomain.setSel(true);
                        values.add(3, moreEnumDomain);
                        return;
                    }
                }
                moreEnumDomain.setSel(false);
                values.add(3, moreEnumDomain);
                return;
            }
        } else if (fieldEntity.getFieldDicLevel() == 1) {
            if (values.size() < 4) {
                return;
            }
            moreEnumDomain = getMoreSelectEnumDomain();
            for (int i = 3; i < values.size(); i++) {
                SelectEnumDomain selectEnumDomain = values.get(i);
                if (selectEnumDomain.isSel() || (selectEnumDomain.getSeledEnumDomains() != null && selectEnumDomain.getSeledEnumDomains().size() > 0)) {
                    moreEnumDomain.setSel(true);
                    values.add(3, moreEnumDomain);
                    return;
                }
            }
            moreEnumDomain.setSel(false);
            values.add(3, moreEnumDomain);
            return;
        } else {
            moreEnumDomain = getMoreSelectEnumDomain();
        }
        // Reached only from the branches that add the entry whatever the number of values.
        if (values.size() < 4) {
            values.add(moreEnumDomain);
            return;
        }
        for (int i = 3; i < values.size(); i++) {
            SelectEnumDomain selectEnumDomain = values.get(i);
            if (selectEnumDomain.isSel() || (selectEnumDomain.getSeledEnumDomains() != null && selectEnumDomain.getSeledEnumDomains().size() > 0)) {
                moreEnumDomain.setSel(true);
                values.add(3, moreEnumDomain);
                return;
            }
        }
        moreEnumDomain.setSel(false);
        values.add(3, moreEnumDomain);
    }

    /**
     * Fills the fields of a new parcel with generated or default values,
     * prepares its photo folder and opens the detail view.
     */
    private void addTuban(String tubanno){

        // The record starts empty. Its field list is a value-less copy from the presenter and is
        // filled below, first by field name for the fixed fields and then by field type for the
        // rest.
        ConfigTaskTuban info=new ConfigTaskTuban();

        // Without a field list nothing can be created, so a toast is shown and the method stops
        // before any folder is made.
        List<TaskField> taskFields = presenter.getNoValueFields();

        if(taskFields==null||taskFields.size()==0){
            ToastUtil.showMsg(mContext,"获取字段数据出错,无法新增数据!");
            return;
        }
        // Set from the generated f_id and used below as the name of the record's photo folder.
        String bmFile=null;//图斑附件编码

        for (TaskField field:taskFields){



            // Fixed fields: f_id gets a new UUID, f_ismycreate 1, f_status 2, f_createtime the
            // epoch milliseconds as text, f_cjsj the local time as yyyy/MM/dd HH:mm:ss, f_tbbh the
            // passed number, and f_lon and f_lat 0.
            if(field.f_fieldname.equals("f_id")){
                String id=UUID.randomUUID().toString();
                bmFile=id;
                field.setValue(id);
            }else if(field.f_fieldname.equals("f_ismycreate")){
                field.setValue(1);
            }else if(field.f_fieldname.equals("f_status")){
                field.setValue(2);
            }else if(field.f_fieldname.equals("f_createtime")){
                field.setValue(System.currentTimeMillis()+"");
            }else if(field.f_fieldname.equals("f_cjsj")){
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy/MM/dd HH:mm:ss");
                String s = format.format(new Date(System.currentTimeMillis()));
                field.setValue(s);
            }else if(field.f_fieldname.equals("f_tbbh")){

                field.setValue(tubanno);
            }else if(field.f_fieldname.equals("f_tbmc")){

                // The name is the current record count plus one followed by 号; with 5 records the
                // new one is 6号.
                field.setValue((presenter.getTubanSize()+1)+"号");
            }
            else if(field.f_fieldname.equals("f_lon")){
                field.setValue(0d);
            }else if(field.f_fieldname.equals("f_lat")){
                field.setValue(0d);
            }else if(Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(field.f_fieldtype)||Arrays.asList(TaskFieldTypeEnum.INTTYPES).contains(field.f_fieldtype)){
                DefaultValueBean valueBean=field.getDefaultValue();
                if(valueBean!=null){
                    String fields=valueBean.getFields();
                    if(!TextUtils.isEmpty(fields))
                        continue;
                    field.value=valueBean.getValue();
                }else{
                    field.setValue(0);
                }

            }else if(Arrays.asList(TaskFieldTypeEnum.STRINGTYPES).contains(field.f_fieldtype)){
                // String fields follow the same rule as numeric ones, with an empty string instead
                // of 0 when there is no default.
                DefaultValueBean valueBean=field.getDefaultValue();
                if(valueBean==null){
                    field.setValue("");
                }else {
                    String fields=valueBean.getFields();
                    if(!TextUtils.isEmpty(fields))
                        continue;
                    field.value=valueBean.getValue();
                }

            }

        }
        // gzlq tasks also get a fresh UUID in f_ywbh.
        if("gzlq".equals(taskInfo.f_remark)){
            // only the first f_ywbh field gets a generated id
            for(TaskField field:taskFields){
                if("f_ywbh".equals(field.f_fieldname)){
                    String id = UUID.randomUUID().toString();
                    field.setValue(id);
                    break;
                }
            }
        }


        info.setTaskFields(taskFields);
        // Photos of the record go to CONFIG_TASK_PATH/bizid/f_id. Setting the snap path before the
        // detail opens makes the camera write into that folder.
        File zlpath = new File(SurveyApp.CONFIG_TASK_PATH);
        File fileSnap = new File(zlpath.getAbsolutePath() + File.separator + taskInfo.f_bizid+File.separator+bmFile);
        if(!fileSnap.exists()){
            fileSnap.mkdirs();
        }
        //设置拍照路径
        FileUtils.setSnap_Path(fileSnap.getAbsolutePath());

        //这里直接跳转
        hiddenLayout();
        // The detail screen edits the new record against the task table's .db file. isUseNewDetail
        // chooses between the new and the old detail manager; this screen is hidden first.
        String dbFile=SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename +".db";
        if (taskInfo.isUseNewDetail()) {
            mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(taskInfo,info,dbFile,true,false);
        }else{
            mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo,info,dbFile,true,false);
        }


    }

    /**
     * Wires every button of the screen. addLayout calls it once, right after initUi, because the
     * listeners capture the view fields that initUi sets.
     */
    private void bindClick() {

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        // Switches to the map view of the same task, handing over the field list and the current
        // administrative-area filter.
        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getConfigTaskTubanMapMgr().showLayout();
                mUiMgr.getConfigTaskTubanMapMgr().setData(taskInfo, taskFields, regionFilterList);
            }
        });
        // Pull to refresh reloads the first page with the current search key and filters;
        // setRecyclerDatas stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        });

        // Opens the upload screen with the task, an empty record that carries only the field list,
        // the work area SQL from getFilterSql and the list groups. listGroupInfos is cast to
        // Serializable, so the cast throws if the list object is not serializable.
        configTaskListBottomUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ConfigTaskUploadActivity.class);
                intent.putExtra("taskInfo", taskInfo);
                ConfigTaskTuban taskTuban = new ConfigTaskTuban();
                taskTuban.setTaskFields(taskFields);
                intent.putExtra("taskTuban", taskTuban);
                intent.putExtra("filterSql", getFilterSql());
                intent.putExtra("listGroupInfos", (Serializable) listGroupInfos);
                mContext.startActivity(intent);
            }
        });

        // Both branches start the new record with an empty f_tbbh.
        configTaskListBottomAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String f_remark = taskInfo.f_remark;
                if ("zjd".equals(f_remark)) {
                    addTuban("");
                } else {
                    addTuban("");
                }
            }
        });


        // Search needs a non-empty key; the presenter searches with the key and the current
        // filters.
        configTaskListTvSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String key = configTaskListEtKey.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    ToastUtil.showMsg(mContext, "请输入搜索的内容");
                    return;
                }

                presenter.searchDatas(taskInfo, key, mFilterBean);
            }
        });

        // Clearing the search box reloads the list without a key.
        configTaskListEtKey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                presenter.initDatas(null, mFilterBean);
            }
        });

        configTaskSortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeSortType();
            }
        });

        // Reset unselects every status option and every enum value in the panel, including their
        // children through setTreeSel. Nothing is applied until ok is pressed.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (View view : filterViews) {
                    view.setSelected(false);
                }
                if (configFilterAdapter.getDatas() != null && configFilterAdapter.getDatas().size() > 0) {
                    for (FilterFieldEntity fieldEntity : configFilterAdapter.getDatas()) {
                        for (SelectEnumDomain domain : fieldEntity.getValues()) {
                            domain.setTreeSel(false);
                        }
                    }
                    configFilterAdapter.notifyDataSetChanged();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected options are rebuilt from the current view states, using each view's
                // trimmed text as the filter string. The "my" tab keeps its own filter string.
                filterStr.clear();
                if (view_task_tb_my.isSelected()) {
                    filterStr.add("我的");
                }
                for (View view : filterViews) {
                    if (view.isSelected()) {
                        TextView tv = (TextView) view;
                        String tvStr = tv.getText().toString().trim();
                        filterStr.add(tvStr);
                    }
                }
                mFilterBean.setFilters(filterStr);

                //关闭并存储筛选设置
                filterFrame.setVisibility(View.GONE);

                // The panel's entities are stored as copies made by FilterFieldEntity.copy, not as
                // the adapter's own objects.
                List<FilterFieldEntity> fieldEntities = configFilterAdapter.getDatas();
                List<FilterFieldEntity> list = copyFilterFieldEntityList(fieldEntities);
                mFilterBean.setFieldEntityList(list);

                // Reloads with the new filters; refreshFilterView then updates the filter button
                // from what was stored.
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                //刷新筛选视图
                refreshFilterView();
            }
        });

        // Tapping the dimmed frame closes the panel. Unconfirmed changes are dropped, because the
        // next opening rebuilds the panel from mFilterBean.
        filterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
            }
        });

        // Opening the panel restores it from mFilterBean: every option is cleared, each stored
        // string selects the option whose trimmed text equals it (我的 matches none of them), and
        // the adapter gets fresh copies of the stored entities. Nothing happens while the panel is
        // open or the bean is null.
        configTaskFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterFrame.getVisibility() == View.GONE && mFilterBean != null) {


                    for (View view : filterViews) {
                        view.setSelected(false);
                    }
                    List<String> filterStr = mFilterBean.getFilters();
                    if (filterStr != null && filterStr.size() > 0) {
                        for (String str : filterStr) {
                            for (View view : filterViews) {
                                TextView tv = (TextView) view;
                                String tvStr = tv.getText().toString().trim();
                                if (str.equals(tvStr)) {
                                    view.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }

                    List<FilterFieldEntity> fieldEntities = mFilterBean.getFieldEntityList();
                    List<FilterFieldEntity> list = copyFilterFieldEntityList(fieldEntities);
                    configFilterAdapter.setDatas(list);
                    filterFrame.setVisibility(View.VISIBLE);
                }
            }
        });

        // Enters manage mode, which is refused while the search bar is open. The count comes from
        // tubanMap, so any selected record still in the map is counted.
        iv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }

                int count = 0;
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban tuban = tubanMap.get(key);
                    if (tuban.isChose()) count++;
                }
                tv_sel_num.setText("已选择" + count + "项");

                view_work_area.setVisibility(View.GONE);
                iv_manage.setVisibility(View.GONE);
                view_mangage_tips.setVisibility(View.VISIBLE);

                // updateView(true) switches the rows to their selectable look; refreshManageView
                // swaps the bottom bars and the title.
                commomAdapter.updateView(true);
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
        });

        //全部 我的 切换
        view_task_tb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the all tab removes 我的 from the stored filters, reloads and
                // refreshes the manage bar, whose receive button depends on this tab.
                if (!view_task_tb_all.isSelected()) {
                    view_task_tb_all.setSelected(true);
                    view_task_tb_all.setBackground(mContext.getDrawable(R.drawable.taskall_selected_shape));
                    view_task_tb_my.setSelected(false);
                    view_task_tb_my.setBackground(mContext.getDrawable(R.drawable.taskmy_unselected_shape));


                    if (mFilterBean != null && CollectionUtil.isNotEmpty(mFilterBean.getFilters()) &&
                        mFilterBean.getFilters().contains("我的")) {
                        mFilterBean.getFilters().remove("我的");
                    }

                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });

        // Switching to the my tab makes sure 我的 is in the filters, creating the bean or the list
        // when missing, then reloads and refreshes the manage bar.
        view_task_tb_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!view_task_tb_my.isSelected()) {
                    view_task_tb_my.setSelected(true);
                    view_task_tb_my.setBackground(mContext.getDrawable(R.drawable.taskmy_selected_shape));
                    view_task_tb_all.setSelected(false);
                    view_task_tb_all.setBackground(mContext.getDrawable(R.drawable.taskall_unselected_shape));


                    if (mFilterBean == null) {
                        mFilterBean = new FilterBean();
                        List<String> filterList = new ArrayList<>();
                        filterList.add("我的");
                        mFilterBean.setFilters(filterList);
                    } else {
                        if (!CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                            if (!mFilterBean.getFilters().contains("我的")) {
                                mFilterBean.getFilters().add("我的");
                            }
                            //筛选我的时去掉下发
                            if (mFilterBean.getFilters().contains("下发")) {
                                mFilterBean.getFilters().remove("下发");
                            }
                        } else {
                            List<String> filterList = new ArrayList<>();
                            filterList.add("我的");
                            mFilterBean.setFilters(filterList);
                        }
                    }

                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });


        configTaskListManageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTuben();

            }
        });

        // Hands the selected records to the UAV app. The label field is the list field in the
        // task's f_configinfo JSON, else the field of the first LIST group, else f_tbbh for zjd
        // tasks and f_tbmc for others. A parse error of f_configinfo leaves the fallback. zjd
        // tasks also pass category 201, others an empty one. With nothing selected a toast asks
        // for a choice.
        configTaskListManageUav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<ConfigTaskTuban> tubens = new ArrayList<>();
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban tuban = tubanMap.get(key);
                    if (tuban.isChose()) tubens.add(tuban);
                }
                if (CollectionUtil.isNotEmpty(tubens)) {
                    //获取列表显示字段名
                    String fieldname = null;
                    if (taskInfo != null) {
                        if (!TextUtils.isEmpty(taskInfo.f_configinfo)) {
                            try {
                                ListShowConfigInfo configInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                if (configInfo != null && configInfo.getList() != null) {
                                    fieldname = configInfo.getList().getFieldname();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ConfigTaskGroupFactory factory = ConfigTaskGroupFactory.getFactory();
                            ConfigTaskGroupHelper configTaskGroupHelper =
                                factory.getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename);
                            if (configTaskGroupHelper != null && configTaskGroupHelper.checkGroupExist()) {
                                List<TaskGroupInfo> mTopGroupInfos = configTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                if (CollectionUtil.isNotEmpty(mTopGroupInfos)) {
                                    fieldname = mTopGroupInfos.get(0).f_filedname;
                                }
                            }
                        }
                    }
                    if (TextUtils.isEmpty(fieldname)) fieldname = "zjd".equals(taskInfo.f_remark) ? "f_tbbh" : "f_tbmc";

                    String defaultCategory = "zjd".equals(taskInfo.f_remark) ? String.valueOf(201) : "";
                    // Once the other app has been started, the selection is cleared in both
                    // collections and manage mode is left.
                    UAVutil.callUAV(mContext, tubens, fieldname, defaultCategory, taskInfo, new UAVutil.AfterGotoApp() {
                        @Override
                        public void afterGotoApp() {
                            for (String key : tubanMap.keySet()) {
                                ConfigTaskTuban tuban = tubanMap.get(key);
                                if (tuban.isChose()) {
                                    tuban.setChose(false);
                                }
                            }

                            for (ConfigTaskTuban tuban : tuben) {
                                if (tuban.isChose()) {
                                    tuban.setChose(false);
                                }
                            }

                            view_work_area.setVisibility(View.VISIBLE);
                            iv_manage.setVisibility(View.VISIBLE);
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
                } else ToastUtil.showMsgInCenterLong(mContext, "请勾选图斑");
            }
        });

        // Online receive of records. It needs a network connection and an online login.
        configTaskListManageReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }

                // errorMsg collects server error text for the failure toasts of both receive
                // calls.
                final StringBuffer errorMsg = new StringBuffer();
                final List<ConfigTaskTuban> receiveTubanList = new ArrayList<>();
                boolean hasChosed = false;
                // A selected record goes to the receive list when its first f_ismy or f_ismycreate
                // field is 0, or when it has neither field. The value is cast to Integer, so any
                // other type throws.
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban tuban = tubanMap.get(key);
                    if (tuban.isChose()) {
                        boolean isMy = false;
                        for (TaskField field : tuban.getTaskFields()) {
                            if ("f_ismy".equals(field.f_fieldname) ||
                                "f_ismycreate".equals(field.f_fieldname)) {
                                isMy = (Integer) field.getValue() != 0;
                                break;
                            }
                        }

                        if (!isMy) receiveTubanList.add(tuban);
                        hasChosed = true;
                    }


                }

                // With nothing to receive, the toast tells apart selected records that already
                // belong to the user from no selection at all.
                int mysize = receiveTubanList.size();
                if (mysize > 0) {
                    if (mProgress == null)
                        mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                    mProgress.setTitle("检测领取状态中");
                    mProgress.show();
                    // The server gets the f_id values as a JSON array; a record without an f_id
                    // field contributes an empty string.
                    final JSONArray ids = new JSONArray();
                    for (int i = 0; i < mysize; i++) {
                        ConfigTaskTuban tuban = receiveTubanList.get(i);
                        String value = "";
                        for (TaskField field : tuban.getTaskFields()) {
                            if ("f_id".equals(field.f_fieldname)) {
                                value = (String) field.getValue();
                                break;
                            }
                        }
                        ids.put(value);

                    }
                    // On a worker thread, checkReceivedTask returning true means some records are
                    // already claimed by others, so the user confirms before receivedTask runs;
                    // otherwise receivedTask runs at once on the same thread. On success
                    // presenter.receiveTubanList takes over, and receiveFinished closes the
                    // progress; the failure paths close it here.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            //检查在线领取状态
                            if (mApp.getSurveyLogic().checkReceivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Singular wording when exactly one id was sent, plural
                                        // otherwise.
                                        String re = ids.length() == 1 ? "该图斑已被其他人认领，是否继续认领？" : "已有图斑被其他人认领过，是否继续认领？";
                                        if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
                                        showComfrimDlg(re, new LogoffDialog.OnDialogListener() {
                                            @Override
                                            public void setConfirm(LogoffDialog dialog) {
                                                dialog.dismiss();
                                                if (mProgress == null) {
                                                    mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                                                }
                                                mProgress.setTitle("正在领取中");
                                                mProgress.show();

                                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //确认后继续领取
                                                        if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                                            presenter.receiveTubanList(receiveTubanList);
                                                        } else {
                                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (mProgress != null && mProgress.isShowing())
                                                                        mProgress.dismiss();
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
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.setTitle("正在领取中");
                                        }
                                    }
                                });
                                // Receive without confirmation; the progress title changes first
                                // on the UI thread.
                                if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                    presenter.receiveTubanList(receiveTubanList);
                                } else {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
                                            ToastUtil.showMsgInCenterLong(mContext, "在线领取失败：" + errorMsg.toString());
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, hasChosed ? "勾选的图斑已经是您的图斑" : "请勾选要认领的图斑");
                }

            }
        });

        // Expands or collapses the investigation status options; the arrow icon shows the state.
        lyTitleStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lyContentStatus.getVisibility() == View.VISIBLE) {
                    lyContentStatus.setVisibility(View.GONE);
                    ivLevelStatus.setImageResource(R.drawable.arror_down);
                } else {
                    lyContentStatus.setVisibility(View.VISIBLE);
                    ivLevelStatus.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // Expands or collapses the submission status options in the same way.
        lyTitleStatusTj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lyContentStatusTj.getVisibility() == View.VISIBLE) {
                    lyContentStatusTj.setVisibility(View.GONE);
                    ivLevelStatusTj.setImageResource(R.drawable.arror_down);
                } else {
                    lyContentStatusTj.setVisibility(View.VISIBLE);
                    ivLevelStatusTj.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // Expands or collapses the grid of area options in the filter panel.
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

        // Shows the search bar in place of the title. The hint lists the aliases of the search
        // groups, or reads 请输入 when none has one.
        tv_start_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title_layout.setVisibility(View.GONE);
                view_search.setVisibility(View.VISIBLE);
                tv_start_search.setVisibility(View.GONE);
                String hint = getSearchHint(searchGroupInfos);
                if (!TextUtils.isEmpty(hint)) {
                    configTaskListEtKey.setHint(hint);
                } else {
                    configTaskListEtKey.setHint("请输入");
                }
            }
        });

        // Leaving search reloads without a key only when a key was typed, then restores the title
        // bar.
        tv_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // The work area popup is refused while the search bar is open, like manage mode.
        view_chosen_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                iv_chosen_area.setImageResource(R.drawable.arror_up);
                showAreaPopWindow(view_work_area);
            }
        });

        // The administrative-area filter popup has the same restriction.
        view_filter_area_sys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                showSysAreaPopWindow(view_work_area);
            }
        });
        // Asks before presenter.restUploadState resets submitted records to not submitted; on
        // success the list reloads and a toast confirms.
        tv_rest_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LogoffDialog2 logoffDialog = new LogoffDialog2(mContext, "所有已提交图斑的状态将更改为未提交，确认重置?", null, 1);
                logoffDialog.setOperateStr("取消", "确定");
                logoffDialog.setOnDialogListener(new LogoffDialog2.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog2 dialog) {
                        dialog.dismiss();
                        if (presenter.restUploadState()) {
                            refreshData();
                            ToastUtil.showMsgInCenterLong(mContext, "重置成功");
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "重置失败");
                        }
                    }

                    @Override
                    public void setcancel(LogoffDialog2 dialog) {
                        dialog.dismiss();
                    }
                });
                logoffDialog.show();
                logoffDialog.setWidth(0.85);
            }
        });
        // Pulls record statuses from the server; see syncStatus.
        viewSyncStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncStatus();
            }
        });
    }

    /**
     * @description 根据传进来的wkt,构造CloudService对象
     */
    private void buildCloudService(CloudService service, String id, String requestId, String wkt) {
        // The WKT is parsed and written as WKB. A parse error leaves shape null, but the rest of
        // the service is still filled.
        byte[] shape = null;
        WKTReader reader = new WKTReader();
        WKBWriter writer = new WKBWriter();
        try {
            shape = writer.write(reader.read(wkt));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        service.id = id;
        service.requestId = requestId;
        service.bh = "";
        // Tablets use a fixed 530 by 426 picture size; phones keep whatever size the service
        // already had.
        if (PhoneUtil.isPad(mContext)){
            service.picWidth = 530;
            service.picHeight = 426;
        }

        // Fixed values: type 2, no coordinate transform, zero area, radius and centre, state 1 and
        // the Gallery module; the request time is now, in the format of
        // Constant.SDF_REQUESTTIME_DB.
        service.type = 2;
        service.isCoorTrans = 0;
        service.wkt = wkt;
        service.shape = shape;
        service.mj = 0D;
        service.radius = 0f;
        service.centerLat = 0D;
        service.centerLon = 0D;
        service.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        service.mod = CloudMod.Gallery.getValue();
        service.typeMark = 0;
        service.state = 1;
    }

    /**
     * Flips the time sort between Desc and Asc, writes the matching order into mFilterBean,
     * updates the icon and reloads. The first setSort is overwritten by whichever branch runs.
     */
    private void changeTimeSortType(){
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if (timeSortType == SortType.Desc){
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        }else if (timeSortType == SortType.Asc){
            timeSortType = SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
    }

    /**
     * Deletes records on the server before deleting them locally; it needs a network connection
     * and an online login. The progress dialog is reused or created.
     */
    private void checkTubenDelState(final List<ConfigTaskTuban> tubanList) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (mProgress == null) {
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgress.setTitle("正在同步删除后台数据，请稍候");
        mProgress.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The f_id values go to the server as one comma-separated string without a
                // trailing comma.
                StringBuilder sb = new StringBuilder();
                for (ConfigTaskTuban tuban : tubanList){
                    sb.append(tuban.getFid()).append(",");
                }
                if (sb.length() > 0){
                    sb.deleteCharAt(sb.length() - 1);
                }
                final List<String> lstBhRet = new ArrayList<>();
                final StringBuffer delErr = new StringBuffer();
                // bDel false means the call itself failed and nothing is deleted locally; lstBhRet
                // receives a list of ids from the server.
                final boolean bDel = mApp.getSurveyLogic().deleteTubanByIds(taskInfo.f_bizid, sb.toString(), lstBhRet, delErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null && mProgress.isShowing()){
                            mProgress.dismiss();
                        }

                        String tip = "";
                        if (bDel){
                            // When every id came back, all chosen records are deleted locally and
                            // no toast is shown.
                            if (lstBhRet.size() == tubanList.size()){
                                deleteLocalTuben();
                                return;
                            }

                            // Otherwise records listed in lstBhRet stay selected and are deleted
                            // locally, and the others are unselected and counted. Example: a, b
                            // and c sent, a and b returned: c is unselected, the count is 1, a and
                            // b are deleted and the toast reports 1.
                            int nCantDelSize = 0;
                            boolean bDelOne = false;
                            for (ConfigTaskTuban tuban : tubanList){
                                String bh = tuban.getFid();
                                boolean fail = false;
                                for (String temp : lstBhRet){
                                    if (bh.equals(temp)){
                                        fail = true;
                                        break;
                                    }
                                }

                                if (!fail){
                                    tubanMap.get(bh).setChose(false);
                                    ++nCantDelSize;
                                }
                            }

                            for (String key : tubanMap.keySet()){
                                if (tubanMap.get(key).isChose()){
                                    bDelOne = true;
                                    break;
                                }
                            }

                            if (!bDelOne){
                                tip = "没有可以删除的图斑";
                            }else {
                                // deleteLocalTuben removes every record still chosen in tubanMap.
                                deleteLocalTuben();
                                tip = "选中图斑中有" + nCantDelSize + "个图斑不能删除";
                            }

                        }else{
                            tip = "删除图斑失败：" + delErr;
                        }

                        ToastUtil.showMsgInCenterLong(mContext, tip);
                    }
                });
            }
        });
    }

    /**
     * Restores the saved work area, rebuilds the tree from stored data and loads the list. Then,
     * online and for tasks that configure work areas, it refreshes the areas from the server and
     * asks which area contains the current location.
     */
    private void checkWorkAreaByLocation(){
        chosenRegion = null;
        String json = (String) SharedPrefrencesUtil.getData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, "");
        if (!TextUtils.isEmpty(json)){
            chosenRegion = JSON.parseObject(json, RegionEntity.class);
        }

        initLocalRegionEntityList();

        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
            if (!taskInfo.configWorkArea()){
                return;
            }
            initOnlineRegionEntityList();

            MyLocationOverlay myLocation = mApp.getMyLocationOverlay();
            GeoPoint point = null;
            if (myLocation != null) {
                point = myLocation.getMyLocation();
            }

            // A zero latitude or longitude means no fix yet, so no check is made. The point is
            // converted to GCJ-02 when the app works in that system.
            if (point != null && point.getLatitudeE6() != 0 && point.getLongitudeE6() != 0){
                if (mApp.is_gcj02){
                    point = GCJ02Util.gps84ToGcj02Geo(point);
                }

                final PubDef.GwPoint locatePoint = PubDef.GeoPointToGwPoint(point);

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        StringBuffer strErr = new StringBuffer();
                        final RegionEntity  regionEntity = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid, locatePoint.dLon, locatePoint.dLat, strErr);

                        //记录已检查过的作业区
                        if (regionEntity != null && !TextUtils.isEmpty(regionEntity.getCode())){
                            if (!areaHasChecked.contains(regionEntity.getCode())){
                                areaHasChecked.add(regionEntity.getCode());
                            }
                        }

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The result is dropped when the screen was hidden in the
                                // meantime.
                                if (!isVisible()){
                                    return;
                                }
                                if (regionEntity != null){
                                    if (regionEntity.hasPermission() == 1){ //有权限
                                        // A permitted area is switched to automatically only for
                                        // tasks with granularity 3 and only when it differs from
                                        // the current choice.
                                        if (taskInfo.f_granularity == 3
                                                && (chosenRegion == null || !regionEntity.getCode().equals(chosenRegion.getCode()))){
                                            RegionEntity previousRegion = chosenRegion;
                                            chosenRegion = regionEntity;
                                            refreshChosenRegion();

                                            // refreshChosenRegion may clear chosenRegion, so the
                                            // reload, save and toast are skipped in that case. A
                                            // located code missing from the tree keeps the previous choice.
                                            if (chosenRegion == null){
                                                return;
                                            }
                                            if (!TextUtils.equals(regionEntity.getCode(), chosenRegion.getCode())){
                                                chosenRegion = previousRegion;
                                                refreshChosenRegion();
                                                return;
                                            }
                                            if (presenter != null) {
                                                presenter.initDatas(null, mFilterBean);
                                            }

                                            // The new choice is saved for this user and task and
                                            // copied into the lower config record before the label
                                            // changes.
                                            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));

                                            LownerConfigInfo configInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                            if (configInfo != null){
                                                configInfo.workArea = chosenRegion.getName();
                                                configInfo.areaCode = chosenRegion.getCode();
                                                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(configInfo);
                                            }
                                            tv_chosen_area.setText(chosenRegion.getName());

                                            String toast = "已为您切换至当前位置作业区【" + chosenRegion.getName() + "】";
                                            ToastUtil.showMsgInCenterLong(mContext, toast);
                                        }

                                    }else if (regionEntity.hasPermission() == 0) { //0-无权限
                                        // Without permission the user is asked to apply, unless
                                        // that dialog is already open. regTaskZyq runs here
                                        // without feedback; registZyq is the variant that reports
                                        // a result.
                                        if (isVisible() && (reqAreaDlg == null || !reqAreaDlg.isShowing())){
                                            String toast = "当前位置的作业区是：【" + regionEntity.getName() + "】 ";
                                            reqAreaDlg = new LogoffDialog(mContext, "是否立即申请该作业区？", toast, 5);
                                            reqAreaDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                                                @Override
                                                public void setConfirm(LogoffDialog dialog) {
                                                    dialog.dismiss();
                                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, regionEntity.getCode(), ConfigTaskAutoListMgr.this.strErr);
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
                            }
                        });

                    }
                });
            }
        }
    }

    /**
     * Copies element by element with FilterFieldEntity.copy, so the result does not share list
     * objects with the source; null in gives null out.
     */
    private List<FilterFieldEntity> copyFilterFieldEntityList(List<FilterFieldEntity> srcList) {
        if (srcList == null) {
            return null;
        }
        List<FilterFieldEntity> tarList = new ArrayList<>();
        for (FilterFieldEntity entity : srcList) {
            tarList.add(entity.copy());
        }
        return tarList;
    }

    /**
     * Deletes every chosen record through the presenter. tubanMap is walked with its iterator so
     * entries can be removed during the walk. On the first failure the error is shown and the
     * method returns, leaving tuben and the manage view as they were.
     */
    private void deleteLocalTuben(){
        StringBuffer strErr = new StringBuffer();
        Iterator<Map.Entry<String, ConfigTaskTuban>> entryIterator = tubanMap.entrySet().iterator();
        while (entryIterator.hasNext()){
            Map.Entry<String, ConfigTaskTuban> entry = entryIterator.next();
            ConfigTaskTuban tuban = entry.getValue();
            if (tuban.isChose()){
                boolean bOk = presenter.deleteConfigTaskTuban(tuban, strErr);
                if (!bOk){
                    ToastUtil.showMsg(mContext, strErr.toString());
                    return;
                }
                entryIterator.remove();
            }
        }

        // tuben holds the same objects as tubanMap, so the chose flag marks exactly the rows to
        // drop.
        Iterator<ConfigTaskTuban> iterator = tuben.iterator();
        while (iterator.hasNext()){
            if (iterator.next().isChose()){
                iterator.remove();
            }
        }
        // Recounts, then leaves manage mode and redraws the list.
        refreshTaskNum();

        //更新界面
        view_work_area.setVisibility(View.VISIBLE);
        iv_manage.setVisibility(View.VISIBLE);
        view_mangage_tips.setVisibility(View.GONE);
        commomAdapter.updateView(false);
        refreshManageView(false);

        if (configTaskListRecycler.isComputingLayout()){
            configTaskListRecycler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyDataSetChanged();
                }
            });
        }else{
            loadMoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for confirmation, then deletes the chosen records locally. For tasks that allow split
     * spots, the value of the first split field before its first underscore is collected, for
     * example 12_3 gives 12, and presenter.dealSplitTuban processes those bases after the
     * deletion, followed by a reload. With nothing chosen a toast asks for a choice.
     */
    private void deleteTuben() {
        boolean bDel = false;
        Set<String> keys = tubanMap.keySet();
        for (String key : keys) {
            if (tubanMap.get(key).isChose()) {
                bDel = true;
                break;
            }
        }

        if (bDel) {
            showComfrimDlg("确认删除", new LogoffDialog.OnDialogListener() {
                @Override
                public void setConfirm(LogoffDialog dialog) {
                    dialog.dismiss();

                    StringBuffer strErr = new StringBuffer();
                    Set<String> splitTubanBhList = new ArraySet<>();
                    String splitFieldCode = null;
                    Iterator<Map.Entry<String, ConfigTaskTuban>> entryIterator = tubanMap.entrySet().iterator();
                    while (entryIterator.hasNext()) {
                        Map.Entry<String, ConfigTaskTuban> entry = entryIterator.next();
                        ConfigTaskTuban tuban = entry.getValue();
                        if (tuban.isChose()) {
                            if (taskInfo.allowSplitSpot()) {
                                String[] fieldNames = taskInfo.getSplitFields();
                                if (fieldNames.length > 0) {
                                    splitFieldCode = fieldNames[0];
                                    for (TaskField field : tuban.getTaskFields()) {
                                        if (field.f_fieldname.equals(splitFieldCode)) {
                                            String splitTubanBh = String.valueOf(field.getValue());
                                            if (!TextUtils.isEmpty(splitTubanBh)) {
                                                if(splitTubanBh.contains("_")){
                                                    splitTubanBhList.add(splitTubanBh.substring(0,splitTubanBh.indexOf("_")));
                                                    Log.d("splitTubanBhList", splitTubanBh.substring(0,splitTubanBh.indexOf("_")));
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // A failed delete stops the loop with a toast; records already deleted
                            // stay removed from tubanMap.
                            boolean bOk = presenter.deleteConfigTaskTuban(tuban, strErr);
                            if (!bOk) {
                                ToastUtil.showMsg(mContext, strErr.toString());
                                return;
                            }
                            entryIterator.remove();
                        }
                    }

                    Iterator<ConfigTaskTuban> iterator = tuben.iterator();
                    while (iterator.hasNext()){
                        if (iterator.next().isChose()){
                            iterator.remove();
                        }
                    }
                    refreshTaskNum();

                    //更新界面
                    view_work_area.setVisibility(View.VISIBLE);
                    iv_manage.setVisibility(View.VISIBLE);
                    view_mangage_tips.setVisibility(View.GONE);
                    commomAdapter.updateView(false);
                    refreshManageView(false);

                    if (configTaskListRecycler.isComputingLayout()){
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    }else{
                        loadMoreAdapter.notifyDataSetChanged();
                    }

                    // Only values that contained an underscore were collected. Load more is turned
                    // off before the reload so the old footer does not fire.
                    if (splitTubanBhList.size() > 0 && !TextUtils.isEmpty(splitFieldCode)) {
                        //处理拆分后的图斑
                        boolean success = presenter.dealSplitTuban(splitTubanBhList, splitFieldCode);
                        if (success) {
                            loadMoreAdapter.setLoadMore(false);
                            //刷新列表
                            if (presenter != null) {
                                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                            }
                        }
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

    /**
     * Splits the chosen records after a confirmation. A record not created by the user
     * (f_ismycreate 0) or with f_status above 3 has to go through checkTubenDelState; when none
     * qualifies, the chosen records are only deleted locally. f_status is cast to int, so it must
     * hold an Integer.
     */
    private void deleteTubenForServer()
    {
        boolean chosen=false;
        for(String key:tubanMap.keySet())
        {
            if(tubanMap.get(key).isChose()){
                chosen=true;//说明有选择图版
                break;
            }
        }
        if(chosen) {
            showComfrimDlg("确认删除", new LogoffDialog.OnDialogListener() {
                @Override
                public void setConfirm(LogoffDialog mDialog) {
                    mDialog.dismiss();
                    List<ConfigTaskTuban> serverTubans=new ArrayList<>();
                    for (ConfigTaskTuban tuban : tubanMap.values()) {
                        if (tuban.isChose()) {
                            boolean needAdd=false;
                            for(TaskField field:tuban.getTaskFields())
                            {
                                if("f_ismycreate".equals(field.f_fieldname)){
                                    //是否自己创建
                                    if("0".equals(String.valueOf(field.getValue()))){
                                        needAdd=true;
                                        break;
                                    }
                                }else if("f_status".equals(field.f_fieldname)){
                                   if(!needAdd&&(int)field.getValue()>3){
                                       needAdd=true;
                                   }
                                }
                            }
                            if(needAdd){
                               serverTubans.add(tuban);
                            }
                        }
                    }
                    if(CollectionUtil.isNotEmpty(serverTubans)){
                        checkTubenDelState(serverTubans);
                    }else {
                        deleteLocalTuben();
                    }
                }

                @Override
                public void setcancel(LogoffDialog mDialog) {
                    mDialog.dismiss();
                }
            });
        }else {
            ToastUtil.showMsgInCenterLong(mContext,"请勾选要删除的图斑");
        }
    }

    //下载云查询服务列表
    private void downloadCloudServices()
    {
        // For tasks with the cloud query tab, downloads stored cloud query results of the records
        // on a worker thread.
        if(!taskInfo.showCloudQueryTab()){
            return;
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                if(presenter==null){
                    return;
                }
                // Map from the cloud request id to the record's WKT; entries with an empty id or
                // WKT are skipped below.
                Map<String, String> requestIds = presenter.selectRequestIdShape();

                if(requestIds==null||requestIds.size()<=0)
                    return;

                Iterator<Map.Entry<String, String>> it = requestIds.entrySet().iterator();

                // Without any cloud tags from the node list there is nothing to match, so the
                // whole run ends.
                List<CloudTag> tags=CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
                if(CollectionUtil.isEmpty(tags))
                    return;

                while(it.hasNext()) {
                    Map.Entry<String, String> item=it.next();
                    String requestId = item.getKey();//云查询请求id
                    String wkt= item.getValue();
                    if(TextUtils.isEmpty(requestId)||TextUtils.isEmpty(wkt))
                        continue;

                    //首先看sqlite中是否已经存在
                    CloudServiceRoot root=new CloudServiceRoot();
                    root.setRequestId(requestId);
                    // Requests already stored with at least one service are skipped.
                    boolean bRet = CloudDbManager.getInstance(mContext)
                            .getRootCloudQueryFromDbByRequestId(root, strErr);
                    if (bRet&&CollectionUtil.isNotEmpty(root.getCloudServices())) {
                        continue;
                    }

                    // The server returns one URL per service tag; tags unknown to the local node
                    // list are skipped.
                    Map<String, String> urls = mApp.getSurveyLogic().getCloudServiceDbUrl(requestId, strErr);
                    if(urls==null||urls.size()==0)
                        continue;

                    for(Map.Entry<String, String> entry:urls.entrySet()){
                        String key = entry.getKey();
                        //找到对应的服务
                        CloudService service=null;
                        for(CloudTag tag:tags){
                            if(key.equals(tag.getTag())){
                                service=CloudUtil.getCloudServiceFromTag(tag);
                                break;
                            }
                        }
                        if(service==null){
                            continue;
                        }

                        //自动分配个随机id
                        final String cloudId = UUID.randomUUID().toString();

                        //下载数据库
                        if(mApp==null){
                            return;
                        }
                        // Each result is saved as CLOUD_TEMP_PATH/id.db under a random id; a
                        // missing or zero-size file skips the tag.
                        boolean ret = mApp.getSurveyLogic().downloadCloudResult(cloudId, entry.getValue(), strErr);
                        if(!ret)
                            continue;
                        if(!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH+File.separator+cloudId+".db"))
                        {
                            continue;
                        }
                        long cloudSize=0;
                        try {
                            cloudSize= FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH+File.separator+cloudId+".db");
                        } catch (IOException e) {
                            cloudSize=0;
                        }
                        if(cloudSize==0){
                            continue;
                        }

                        // The service row is inserted before the import. If the import fails, the
                        // row with this id is deleted again.
                        buildCloudService(service, cloudId, requestId, wkt);
                        //将云查询信息插入到数据库中
                        ret=CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                        if(!ret)
                            continue;

                        //将下载的下来的数据库分析并更新
                        String dbPath = SurveyApp.CLOUD_TEMP_PATH+File.separator+cloudId+".db";
                        ret = CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(), dbPath, strErr);
                        if(!ret){//导入失败后需要清空
                            if(CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, strErr)){
                                CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudId, strErr);
                            }
                        }
                    }


                }
            }
        });
    }

    /**
     * Generates a record's archive PDF from a template and shares it. The folder archive/f_id is
     * emptied, then a subfolder named by the current time receives the file named by task name,
     * f_tbmc and 档案.pdf. With no media the archive is requested right here and the result sent as
     * 1 or 2; otherwise the media are uploaded to OSS and the upload manager reports to
     * shareHandler.
     */
    final void downloadGalleryPdf(final ConfigTaskTuban tuban, final ArchiveTemplateBean template){
        if(mProgress==null){
            mProgress=new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        String temp_path=SurveyApp.CONFIG_TASK_PATH+File.separator+"archive"+File.separator+
                tuBanKeyValue.get("f_id")+File.separator;
        final File archiveFolder = new File(temp_path);
        if(!archiveFolder.exists()) {
            archiveFolder.mkdirs();
        }
        //清空临时目录下所有文件
        FileUtil.deleteAllFilesOfDir(archiveFolder, false);

        final String archiveLongPath=temp_path+System.currentTimeMillis()+File.separator;
        final File archiveFolderLong = new File(archiveLongPath);
        if(!archiveFolderLong.exists()) {
            archiveFolderLong.mkdirs();
        }

        String pdfName = String.format(Locale.getDefault(),
                "%s%s档案.pdf",
                StringUtil.getString(taskInfo.f_bizname,""),
                StringUtil.getString(tuBanKeyValue.get("f_tbmc"),""));


        archiveFile = new File(archiveLongPath + pdfName);
        if(archiveFile.exists()){
            archiveFile.delete();
        }

        // These fields are read later by shareHandler, so they are set before the worker starts.
        isArchiveSharing=true;
        archiveTuban=tuban;
        archiveTemplateId = template.getId();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {

                mediaList.clear();

                // Media of the record are found by f_galleryid equal to its f_id.
                List<Media> medias = dataManager.selectMedias("f_galleryid = ?",
                        new String[]{tuBanKeyValue.get("f_id")}, null,null, strErr);
                mediaList.addAll(medias);

                boolean bExport = false;
                if(CollectionUtil.isEmpty(mediaList)) {
                    canShareDirect = true;
                    try {
                        JSONObject json = new JSONObject();
                        json.put("info", taskInfo.getShareJson());
                        JSONObject tubanJson = tuban.getShareJson();
                        tubanJson.put("list", new JSONArray());

                        json.put("tb", tubanJson);
                        bExport = mApp.getSurveyLogic().downloadConfigTaskArchive(
                                archiveFile, json.toString(), template.getId(), strErr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        strErr.append(e.getMessage());
                    }
                }else {
                    //需要上传文件到oss
                    canShareDirect = false;
                    ConfigTaskUploadManager.getInstance(mContext.getApplicationContext())
                            .uploadMediaFilesToOss(mApp, mediaList, tuban, shareHandler, strErr);
                }


                // Only the no-media route posts a result here; the upload route waits for the
                // handler messages.
                if(canShareDirect) {
                    if (bExport) {
                        Message msg = new Message();
                        msg.what = 1; //成功
                        shareHandler.sendMessage(msg);
                    } else {
                        shareHandler.sendEmptyMessage(2); //导出失败
                    }
                }
            }
        });
    }

    /**
     * Builds the SQL tail for the upload screen from the work area. Without a chosen code it is
     * empty. Otherwise it starts with and XZQDM like code% , escaped with
     * DatabaseUtils.sqlEscapeString, and adds an or-list of chosen sub-areas when some but not all
     * of regionFilterList are chosen.
     */
    private String getFilterSql()
    {
        String filter = "";//最终的过滤参数
        //1.首先加上工作区限制
        if(chosenRegion!=null&&!TextUtils.isEmpty(chosenRegion.getCode())){
            String code = chosenRegion.getCode();
            if(!TextUtils.isEmpty(code)) {
                filter =  " and " + XZQDM + " like " + DatabaseUtils.sqlEscapeString(code + "%");
                //2.加行政区筛选
                if(CollectionUtil.isNotEmpty(regionFilterList)){
                    // Leaves are top entries without children, or the children of entries that
                    // have them. Example with code 11 and leaves 1101, 1102 and 1103 of which the
                    // first two are chosen: ' and f_xzqdm like '11%'and ( f_xzqdm = '1101' or
                    // f_xzqdm = '1102' )'.
                    List<RegionEntity> regionList = new ArrayList<>();
                    boolean isAllCheck = true;//是否全部选中
                    for (RegionEntity regionEntity : regionFilterList) {
                        if (CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                            if (regionEntity.isChosen()) {
                                regionList.add(regionEntity);
                            } else {
                                isAllCheck = false;
                            }

                        } else {
                            for (RegionEntity regionEntity2 : regionEntity.getRegionEntityList()) {
                                //二级中是否都被选中
                                if (regionEntity2.isChosen()) {
                                    regionList.add(regionEntity2);
                                } else {
                                    isAllCheck = false;
                                }
                            }
                        }
                    }
                    //当前区域是否选中
                    if (regionList.size() > 0&&!isAllCheck) {

                        // No leaf chosen, or every leaf chosen, adds no clause, so the whole work
                        // area is used.
                        boolean needBracket=true;
                        if (filter!=null&&filter.length() != 0) {
                            //已经存在一个条件，
                            filter += "and (";
                        }else {
                            needBracket=false;
                        }
                        StringBuilder sb = new StringBuilder();
                        for(RegionEntity regionEntity:regionList){
                            sb.append(" ").append(XZQDM).append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(regionEntity.getCode()))).append(" or");
                        }
                        // Removes the trailing or, leaving a space before the closing bracket.
                        sb.delete(sb.length()-2,sb.length());

                        if(needBracket){
                            filter += sb.toString();
                            filter += ")";
                        }else{
                            filter =sb.toString();
                        }

                    }

                }
                return filter;
            }
        }
        return "";
    }

    /**
     * Pseudo value shown as the 查看更多 row of a filter field; removeMoreFromFilter finds it by that
     * name.
     */
    private SelectEnumDomain getMoreSelectEnumDomain()
    {
        EnumDomain moreDomain = new EnumDomain();
        moreDomain.f_name="查看更多";
        moreDomain.f_pid=-1;
        moreDomain.f_level=1;
        return new SelectEnumDomain(moreDomain);
    }

    /**
     * Rebuilds workAreaList from the JSON array saved in the preference file file_task_region plus
     * the user id, keyed by task id. The literal text null counts as no data.
     */
    private void getOfflineWorkArea()
    {
        //先清空再初始化
        workAreaList.clear();

        String data = (String)SharedPrefrencesUtil.getData(mContext, "file_task_region"+mApp.getUserID(), taskInfo.f_bizid, "");

        if (!TextUtils.isEmpty(data)&&!data.equals("null")) {
            try {
                JSONArray array=new JSONArray(data);
                if(array==null||array.length()<=0)
                    return;
                for(int i=0;i<array.length();i++){
                    RegionEntity region=new RegionEntity();
                    Object obj = array.get(i);
                    JSONObject item = (JSONObject)obj;
                    //如果不存在就不进行操作，
                    if(item.has("code")){
                        region.setCode(item.getString("code"));
                    }
                    if(item.has("name")){
                        region.setName(item.getString("name"));
                    }
                    // x and y are stored as strings and parsed with a default of 0; the extent
                    // keys are read as numbers.
                    if(item.has("x")){
                        region.setLon(StringUtil.getDouble(item.getString("x"),0));
                    }
                    if(item.has("y")){
                        region.setLat(StringUtil.getDouble(item.getString("y"),0));
                    }
                    if(item.has("xmin")){
                        region.setXmin(item.getDouble("xmin"));
                    }
                    if(item.has("ymin")){
                        region.setYmin(item.getDouble("ymin"));
                    }
                    if(item.has("xmax")){
                        region.setXmax(item.getDouble("xmax"));
                    }
                    if(item.has("ymax")){
                        region.setYmax(item.getDouble("ymax"));
                    }
                    // Entries lacking a code or a name are skipped unless they carry child
                    // regions.
                    if((TextUtils.isEmpty(region.getCode())||TextUtils.isEmpty(region.getName()))
                            &&!CollectionUtil.isNotEmpty(region.getRegionEntityList()))
                        continue;

                    workAreaList.add(region);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSON error clears the list, so no partial data is kept.
                workAreaList.clear();
            }

            if(!CollectionUtil.isNotEmpty(workAreaList)){
                return;
            }

        }
    }

    /**
     * Asks the presenter for the region tree of the work area codes; the second argument is true
     * for tasks without configured work areas. Returns false and installs an empty list when
     * nothing came back; with no presenter the previous list is what gets checked.
     */
    private boolean getRegoinData() {
        List<String> regionCodeList = getStrngListFromRegionList(workAreaList);
        if (presenter != null)
            regionEntityList = presenter.getRegionList(regionCodeList, !taskInfo.configWorkArea());
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            return true;
        }
        regionEntityList = new ArrayList<>();
        return false;
    }

    //获取所有分组的信息提示hint
    private String getSearchHint(List<TaskGroupInfo> list) {
        // Example: aliases 编号 and 名称 give 请输入编号或名称. Groups without an alias are skipped, and null
        // is returned when none has one.
        if (list == null || list.size() == 0) {
            return null;
        }
        String name = "";
        for (TaskGroupInfo group : list) {
            if (!TextUtils.isEmpty(group.f_alias)) {
                if (!TextUtils.isEmpty(name)) {
                    name += "或";
                }
                name += group.f_alias;
            }

        }

        if (!TextUtils.isEmpty(name)) {
            return "请输入" + name;
        }
        return null;
    }

    //　初始化筛选
    private void initFilterUi() {
        // Binds the filter panel and clears the old option list first, so repeated calls do not
        // duplicate entries.
        filterStr.clear();
        filterViews.clear();
        filterFrame = rootView.findViewById(R.id.filter_frame);
        lyFilter = rootView.findViewById(R.id.ly_filter_dczf);
        lyTitleStatus = rootView.findViewById(R.id.ly_title_dczf_status);
        ivLevelStatus = rootView.findViewById(R.id.iv_dczf_level_status);
        lyContentStatus = rootView.findViewById(R.id.ly_content_dczf_status);
        tvWdc = rootView.findViewById(R.id.tv_dczf_wdc);
        tvYdc = rootView.findViewById(R.id.tv_dczf_ydc);
        tvBcdc = rootView.findViewById(R.id.tv_dczf_bcdc);
        lyTitleStatusTj = rootView.findViewById(R.id.ly_title_dczf_status_tj);
        tv_status_tj = rootView.findViewById(R.id.tv_status_tj);
        ivLevelStatusTj = rootView.findViewById(R.id.iv_dczf_level_status_tj);
        lyContentStatusTj = rootView.findViewById(R.id.ly_content_dczf_status_tj);
        tvWtj = rootView.findViewById(R.id.tv_dczf_wtj);
        tvYtj = rootView.findViewById(R.id.tv_dczf_ytj);
        tvYtb = rootView.findViewById(R.id.tv_ytb);
        tvYsh = rootView.findViewById(R.id.tv_ysh);
        view_ytb = rootView.findViewById(R.id.view_ytb);
        sfdhTitle = rootView.findViewById(R.id.ly_title_dczf_status_sfdh);
        sfdh = rootView.findViewById(R.id.ly_content_status_sfdh);
        tvWdh = rootView.findViewById(R.id.tv_wdh);
        tvDh = rootView.findViewById(R.id.tv_dh);

        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        reset = rootView.findViewById(R.id.reset);
        ok = rootView.findViewById(R.id.ok);


        // The nine status options go into filterViews in a fixed order, and each toggles its own
        // selected state on click; nothing is applied until ok.
        filterViews.add(tvWdc);
        filterViews.add(tvYdc);
        filterViews.add(tvBcdc);

        filterViews.add(tvWtj);
        filterViews.add(tvYtj);
        filterViews.add(tvYtb);
        filterViews.add(tvYsh);
        filterViews.add(tvWdh);
        filterViews.add(tvDh);
        for (View view : filterViews) {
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
        // Area options are shown in two columns.
        recycler_filter_area.setLayoutManager(new GridLayoutManager(mContext, 2));

        configFilterRv = rootView.findViewById(R.id.filter_config_recyclerview);
        //配置化筛选列表
        configFilterRv.setLayoutManager(new LinearLayoutManager(rootView.getContext(), RecyclerView.VERTICAL, false));
    }

    /**
     * Clears the tree and notifies the popup adapter, then rebuilds workAreaList from preferences,
     * the tree from it, picks the chosen district and loads the first page.
     */
    private void initLocalRegionEntityList() {
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            regionEntityList.clear();
        }
        if (null != areaFilterAdapter) {
            areaFilterAdapter.notifyDataSetChanged();
        }
        getOfflineWorkArea();
        if (getRegoinData()) {
            refreshChosenRegion();
        }
        if (null != presenter) {
            presenter.initDatas(null, mFilterBean);
        }
    }

    /**
     * Fetches the task's work areas on a worker thread and compares their codes with workAreaList
     * by count and membership, ignoring order. Offline or without a network nothing happens.
     */
    private void initOnlineRegionEntityList() {
        if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) { //如果没有登陆或者没有联网，不联网获取工作区数据
            return;
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                StringBuffer errMsg = new StringBuffer();
                ArrayList<RegionEntity> regionlist = new ArrayList<>();
                boolean bOk = mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, regionlist, errMsg);
                if (bOk) {
                    List<String> strListFromRegionList = getStrngListFromRegionList(regionlist);
                    List<String> strListFromRegionList2 = getStrngListFromRegionList(workAreaList);
                    boolean dataChanged = false;
                    if (strListFromRegionList.size() != strListFromRegionList2.size()) {
                        dataChanged = true;
                    } else {
                        for (String oneValue : strListFromRegionList) {
                            boolean bFind = false;
                            for (String oneValue2 : strListFromRegionList2) {
                                if (oneValue.equals(oneValue2)) {
                                    bFind = true;
                                    break;
                                }
                            }
                            if (!bFind) {
                                dataChanged = true;
                                break;
                            }
                        }
                    }
                    if (dataChanged) {
                        // Region and list refresh must happen on the UI thread, and only when the
                        // work areas actually changed. workAreaList is replaced there too, before
                        // the refresh reads it.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                workAreaList.clear();
                                workAreaList.addAll(regionlist);
                                if (getRegoinData()) {
                                    refreshChosenRegion();
                                }
                                if (null != presenter) {
                                    presenter.initDatas(null, mFilterBean);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private void initBroadcast() {
        // Each receiver is created and registered only while its field is still null.
        if (null == mUploadBroadcastReceiver) {
            // Registered on mContext; unregistBroadcast, called from destroyLayout, removes each
            // one and resets its field.
            mUploadBroadcastReceiver = new TaskUploadBroadcastReceiver();
            mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));
        }
        if (null == mAddBroadcastReceiver) {
            mAddBroadcastReceiver = new TaskAddBroadcastReceiver();
            mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
        }
        if (null == configTaskNewMsgReceiver) {
            configTaskNewMsgReceiver = new ConfigTaskNewMsgReceiver();
            mContext.registerReceiver(configTaskNewMsgReceiver, new IntentFilter("new.msg.config"));
        }
    }

    /**
     * Returns the first task field with this name, or null for an empty name or no match.
     */
    private TaskField getTaskFieldByName(String strFieldName) {
        if (TextUtils.isEmpty(strFieldName)) {
            return null;
        }

        for (TaskField tf : taskFields) {
            if (strFieldName.equals(tf.f_fieldname)) {
                return tf;
            }
        }
        return null;
    }

    /**
     * Codes of the regions in list order, skipping empty ones; an empty or null list gives an
     * empty result.
     */
    private List<String> getStrngListFromRegionList(List<RegionEntity> regionlist) {
        List<String> bIds = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(regionlist)) {
            for (RegionEntity entity : regionlist) {
                if (!TextUtils.isEmpty(entity.getCode())) {
                    bIds.add(entity.getCode());
                }
            }
        }
        return bIds;
    }

    /**
     * Area of a WKT shape in the unit set by the division below, rounded to two decimals. It is 0
     * when the geometry cannot be read and 0.0 on any exception. Example: 1333.32 from toArea
     * gives 2.0.
     */
    private double getTubanArea(String tubanwkt) {
        byte[] pWKBPoints = GeometryUtil.getWkbFromWkt(tubanwkt);
        WKBReader wkbReader = new WKBReader();
        double area = 0;
        try {
            Geometry pGeometry = wkbReader.read(pWKBPoints);
            if (pGeometry != null) {
                ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(pGeometry);
                if (CollectionUtil.isNotEmpty(geoPointList)) {
                    long totalX = 0;
                    long totalY = 0;
                    for (GeoPoint geoPoint : geoPointList) {
                        totalX += (long) geoPoint.mLat;
                        totalY += (long) geoPoint.mLon;
                    }
                    long center_X = totalX / geoPointList.size();
                    long center_Y = totalY / geoPointList.size();
                }
                area = Spatialcalculate.toArea(tubanwkt);
            }
            area = area / 666.66; //平方米转亩
            // US symbols keep the decimal point, so Double.parseDouble reads the formatted text
            // back in any locale.
            DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
            String zoom = df.format(area);//返回的是String类型的
            return Double.parseDouble(zoom);
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0;
        }
    }

    /**
     * Collects, as strings, the fields used for shape handling and adjacency from one record.
     * f_lon and f_ismycreate go through String.valueOf directly, so a null value becomes the text
     * null; the others stay null.
     */
    private Map<String, String> getShape(ConfigTaskTuban configTaskTuban) {
        Map<String, String> shape = new HashMap<>();
        // shape in the gcj02 coordinate system, used when the app works in gcj02
        String shapeG = null;
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                shape.put("f_id", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape")) {
                shape.put("f_shape", field.getValue() == null ? null : (String) field.getValue());
            } else {
                switch (field.f_fieldname) {
                    case "f_shape1":
                        shape.put("f_shape1", field.getValue() == null ? null : StringUtil.getStringDisposeOf4490((String) field.getValue()));
                        break;
                    case "f_requestid":
                        shape.put("f_requestid", field.getValue() == null ? null : (String) field.getValue());
                        break;
                    case "f_status":
                        shape.put("f_status", field.getValue() == null ? null : String.valueOf(field.getValue()));
                        break;
                    case "f_lat":
                        shape.put("f_lat", field.getValue() == null ? null : String.valueOf(field.getValue()));
                        break;
                    case "f_lon":
                        shape.put("f_lon", String.valueOf(field.getValue()));
                        break;
                    case "f_ismycreate":
                        shape.put("f_ismycreate", String.valueOf(field.getValue()));
                        break;
                    case "f_tbbh":
                        shape.put("f_tbbh", field.getValue() == null ? null : String.valueOf(field.getValue()));
                        break;
                    case "f_qlr":
                        shape.put("f_qlr", field.getValue() == null ? null : String.valueOf(field.getValue()));
                        break;
                    case "f_sfydjzl":
                        shape.put("f_sfydjzl", field.getValue() == null ? null : String.valueOf(field.getValue()));
                        break;
                    case "f_zdwz":
                        shape.put("f_zdwz", field.getValue() == null ? null : String.valueOf(field.getValue()));
                        break;
                    case "f_djid":
                        shape.put("f_djid", field.getValue() == null ? null : String.valueOf(field.getValue()));
                        break;
                    default:
                        if (field.f_fieldname.equals(F_SPLITEDID)) {
                            shape.put(F_SPLITEDID, field.getValue() == null ? null : String.valueOf(field.getValue()));
                        }
                        break;
                }
            }
            if ("f_shape_g".equals(field.f_fieldname)) {
                shapeG = field.getValue() == null ? null : ((String) field.getValue());
            }
        }
        // The key shape holds f_shape_g when the app uses GCJ-02 and that field has a value, else
        // f_shape; isGoogle is the text true or false to match.
        boolean is = false;
        if (mApp.is_gcj02 && !TextUtils.isEmpty(shapeG)) {
            is = true;
        } else {
            shapeG = shape.get("f_shape");
        }
        shape.put("shape", shapeG);
        shape.put("isGoogle", String.valueOf(is));
        return shape;
    }

    /**
     * For tasks with the administrative-area filter: resets its label to 全部 and refills
     * regionFilterList for the chosen district, the task granularity and the work areas.
     */
    private void getSysFilterAreaData() {
        if (bAreaSysFilter) {
            tv_filter_area.setText("全部");
            regionFilterList.clear();
            if (presenter != null && chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
                presenter.getRegionFilterList(regionFilterList, chosenRegion.getCode(), taskInfo.f_granularity, workAreaList, !taskInfo.configWorkArea());
            }
        }
    }

    /**
     * Builds the row adapter and the filter adapter the first time; later calls leave them as they
     * are. The row adapter shares the tuben list object, so in-place changes show after a notify.
     */
    private void initRecycler() {
        if (commomAdapter == null){
            commomAdapter = new ConfigTuBanAutoListAdapter(listGroupInfos,true,mContext);
            loadMoreAdapter=new LoadMoreAdapter(commomAdapter);
            commomAdapter.setDatas(tuben);
            commomAdapter.setOnItemClickListener(new ConfigTuBanAutoListAdapter.OnItemClickListener() {
                @Override
                public void onDeleteClick(ConfigTaskTuban data, int postion) {
                    // System-issued records, those with f_ismycreate 0, cannot be deleted from the
                    // row. The value is cast to int.
                    int ismymake = 1;
                    for (TaskField field : data.getTaskFields()) {
                        if (field.f_fieldname.equals("f_ismycreate")) {
                            if ((int) field.getValue() == 0) {
                                ismymake = 0;
                            }
                        }
                    }
                    if (ismymake == 0) {
                        ToastUtil.showMsg(mContext, "系统下发图斑不可自行删除!");
                        return;
                    }

                    showComfrimDlg("是否确定删除？", new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            dialog.dismiss();
                            StringBuffer error = new StringBuffer();
                            // After the database delete the row is removed from tuben by adapter
                            // position and from tubanMap by id.
                            if (!presenter.deleteConfigTaskTuban(data, error)) {
                                ToastUtil.showMsg(mContext, error.toString());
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
                public void onItemClick(ConfigTaskTuban tuban, int position) {
                    // Rows open only outside manage mode, and only when they are a child or have
                    // no children.
                    if (commomAdapter.isManager()) {
                        return;
                    }
                    if (tuban.isChild() || !CollectionUtil.isNotEmpty(tuban.getChildTaskTubanList())) {
                        String value = null;
                        for (TaskField field : tuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_id")) {
                                value = (String) field.getValue();
                                break;
                            }
                        }
                        if (value == null) {
                            ToastUtil.showMsg(mContext, "图斑的ID为NULL!");
                            return;
                        }
                        // Points the camera at the record's photo folder before the detail opens.
                        File rootFile = new File(SurveyApp.CONFIG_TASK_PATH);
                        File picDir = new File(rootFile.getAbsolutePath() + File.separator + taskInfo.f_bizid + File.separator + value);
                        if (!picDir.exists()) {
                            picDir.mkdirs();
                        }
                        String picPath = picDir.getAbsolutePath();
                        FileUtils.setSnap_Path(picPath);
                        hiddenLayout();
                        //单个图斑随着配置的数据表所决定的
                        String tbdbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                        if (taskInfo.isUseNewDetail()){
                            mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(taskInfo, tuban, tbdbPath, false, false);
                            // In the new detail a child also shows its parent, loaded by split id
                            // together with its child list.
                            if (tuban.isChild()){
                                ConfigTaskDataManager manager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                                        taskInfo.f_tablename,tuban.getTaskFields());
                                ConfigTaskTuban parent = manager.getTubenByFid(tuban.getSplitedId());
                                parent.setChildTaskTubanList(manager.getChilderenTuben(tuban.getSplitedId()));//子图斑列表
                                mUiMgr.getConfigTaskTubanNewDetailMgr().showParentTuBan(parent,false);
                            }
                        } else mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo, tuban, tbdbPath, false, false);

                    }
                }

                @Override
                public void onSelectClick(ConfigTaskTuban data, int postion) {
                    //gzlq 任务中不是自己创建的图斑不可选择
                    boolean canCheck = true;
                    // In gzlq tasks, records not created by the user cannot be selected.
                    boolean gzlq = "gzlq".equals(taskInfo.f_remark);
                    if (gzlq){
                        int ismymake = 1;
                        for (TaskField field : data.getTaskFields()) {
                            if (field.f_fieldname.equals("f_ismycreate")) {
                                if ((int) field.getValue() == 0) {
                                    ismymake = 0;
                                }
                            }
                        }
                        if (ismymake == 0) {
                            canCheck = false;
                        }
                    }
                    if (canCheck) {
                        // Toggles the row at the adapter position; the count is read from
                        // tubanMap, which holds the same objects.
                        tuben.get(postion).setChose(!tuben.get(postion).isChose());
                        int sels = 0;
                        for (String key : tubanMap.keySet()) {
                            ConfigTaskTuban tb = tubanMap.get(key);
                            if (tb.isChose()) {
                                sels++;
                            }
                        }
                        tv_sel_num.setText("已选择" + sels + "项");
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


                    } else {
                        ToastUtil.showMsg(mContext, "系统下发图斑不可自行删除!");
                    }
                }

                @Override
                public void onSettingClick(ConfigTaskTuban data, int postion) {
                    onTubanSettingClick(data, postion);
                }

                @Override
                public void onShareClick(ConfigTaskTuban data, int position) {
                    showSharePopupWindow(rootView, data);
                }

                @Override
                public void onSwipedClose() {

                }

                @Override
                public void onSwipedExpand() {
                    // Swiping a row open enters manage mode, except while the search bar is open.
                    if (view_search.getVisibility() == View.VISIBLE) {
                        ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    } else {
                        int sels = 0;
                        for (String key : tubanMap.keySet()) {
                            ConfigTaskTuban tb = tubanMap.get(key);
                            if (tb.isChose()) {
                                sels++;
                            }
                        }
                        tv_sel_num.setText("已选择" + sels + "项");
                        view_work_area.setVisibility(View.GONE);
                        view_mangage_tips.setVisibility(View.VISIBLE);
                        commomAdapter.updateView(true);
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
                }
            });
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            loadMoreAdapter.setLoadMore(false);
            // Load more asks the presenter for the next page after the rows already in tuben.
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    presenter.loadMoreDatas(taskInfo, configTaskListEtKey.getText().toString(), tuben,mFilterBean);
                }
            });
            configTaskListRecycler.setAdapter(loadMoreAdapter);
        }

        // Builds the filter fields once from filterGroupInfos: each field with a dictionary number
        // gets its enum tree from EnumDataManager as selectable values, plus an unselected 查看更多
        // entry placed by the same rules as addMoreToFilter. f_dicno goes through Integer.valueOf,
        // so it must be numeric.
        if (configFilterAdapter == null) {
            configFilterAdapter = new ConfigFilterAdapter(taskFields);
            configFilterAdapter.setOnItemClickListener(new ConfigFilterAdapter.OnItemClickListener() {
                @Override
                public void onMoreClicked(int position) {
                    FilterFieldEntity bean = configFilterAdapter.getDatas().get(position);
                    showConfigFilterPopuoWindow(position, bean);
                }
            });

            //FilterBean filterBean 初始化数据源
            mFilterBean.getFieldEntityList().clear();
            if (filterGroupInfos!=null&&filterGroupInfos.size()>0&&taskFields!=null&&taskFields.size()>0){

                for (TaskGroupInfo info : filterGroupInfos){
                    TaskField field = getTaskFieldByName(info.f_filedname);
                    if (field!=null&&!TextUtils.isEmpty(field.f_dicno)){
                        List<EnumDomain> enumDomainTrees = EnumDataManager.getInstance().getEnumDomainTrees(Integer.valueOf(field.f_dicno));
                        if (enumDomainTrees!=null&&enumDomainTrees.size()!=0){
                            int maxLevel = EnumDataManager.getInstance().getEnumMaxLevel(Integer.valueOf(field.f_dicno));
                            List<SelectEnumDomain> selectEnumDomains =new ArrayList<>();
                            for (EnumDomain enumDomain:enumDomainTrees){
                                selectEnumDomains.add(enumDomain.toSelectBean());
                            }
                            // Example: dic level 0, max level 1 and five roots put the entry at
                            // index 3; with three roots no entry is added.
                            if (field.f_diclevel==0){
                                int size = enumDomainTrees.size();
                                if (maxLevel>=2){
                                    if (size<4){
                                        selectEnumDomains.add(getMoreSelectEnumDomain());
                                    }else {
                                        selectEnumDomains.add(3,getMoreSelectEnumDomain());
                                    }
                                }else {
                                    if (size>=4){
                                        selectEnumDomains.add(3,getMoreSelectEnumDomain());
                                    }
                                }
                            }else {
                                int size = enumDomainTrees.size();
                                if (field.f_diclevel==1){
                                    if (size>=4){
                                        selectEnumDomains.add(3,getMoreSelectEnumDomain());
                                    }
                                }else {
                                    if (size<4){
                                        selectEnumDomains.add(getMoreSelectEnumDomain());
                                    }else {
                                        selectEnumDomains.add(3,getMoreSelectEnumDomain());
                                    }
                                }
                            }
                            FilterFieldEntity filterFieldEntity = new FilterFieldEntity(info,selectEnumDomains);
                            filterFieldEntity.setMaxLevel(maxLevel);
                            filterFieldEntity.setFieldDicLevel(field.f_diclevel);
                            mFilterBean.getFieldEntityList().add(filterFieldEntity);
                        }
                    }
                }
            }
            // The adapter works on copies, so mFilterBean keeps the stored state until the panel
            // is confirmed.
            List<FilterFieldEntity> copy = copyFilterFieldEntityList(mFilterBean.getFieldEntityList());
            configFilterAdapter.setDatas(copy);
            configFilterRv.setAdapter(configFilterAdapter);
        }
    }

    /**
     * Inflates the layout once and looks up every view. The select-all control starts hidden.
     * initFilterUi comes last and binds the filter panel.
     */
    private void initUi() {
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.config_task_list_layout, null);
        }
        title_layout = rootView.findViewById(R.id.title_layout);
        titleBack = rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);
        view_title_right = rootView.findViewById(R.id.title_right);
        tv_title_right = rootView.findViewById(R.id.title_tv_map_list);
        iv_title_right = rootView.findViewById(R.id.title_iv_map_list);
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);

        viewAllSelect = rootView.findViewById(R.id.title_all_select);
        ivAllSelect = rootView.findViewById(R.id.title_iv_all_select);
        tvAllSelect = rootView.findViewById(R.id.title_tv_all_select);
        viewAllSelect.setVisibility(View.GONE);
        ivAllSelect.setSelected(false);
        configTaskListTvSearch = rootView.findViewById(R.id.config_task_list_tv_search);

        iv_manage = rootView.findViewById(R.id.iv_manage);
        //搜索区台
        view_search = rootView.findViewById(R.id.view_search);
        configTaskListEtKey = rootView.findViewById(R.id.config_task_list_et_key);
        tv_start_search = rootView.findViewById(R.id.tv_start_search);
        tv_cancel_search = rootView.findViewById(R.id.tv_cancel_search);

        //工作区 台
        view_work_area = rootView.findViewById(R.id.view_work_area);

        view_chosen_area = rootView.findViewById(R.id.view_chosen_area);
        tv_chosen_area = rootView.findViewById(R.id.tv_chosen_area);
        iv_chosen_area = rootView.findViewById(R.id.iv_chosen_area);

        view_filter_area_sys = rootView.findViewById(R.id.view_filter_area_sys);
        tv_filter_area = rootView.findViewById(R.id.tv_filter_area);
        iv_filter_area = rootView.findViewById(R.id.iv_filter_area);


        view_mangage_tips = rootView.findViewById(R.id.view_mangage_tips);
        tv_sel_num = rootView.findViewById(R.id.tv_sel_num);

        //排序部分
        configTaskSortTime = rootView.findViewById(R.id.config_task_sort_time);
        configTaskSortTimeTv = rootView.findViewById(R.id.config_task_sort_time_tv);
        configTaskSortTimeIv = rootView.findViewById(R.id.config_task_sort_time_iv);

        //所有图斑 / 我的图斑
        view_task_tb_all = rootView.findViewById(R.id.view_task_tb_all);
        tv_task_tb_all = rootView.findViewById(R.id.tv_task_tb_all);
        view_task_tb_my = rootView.findViewById(R.id.view_task_tb_my);
        tv_task_tb_my = rootView.findViewById(R.id.tv_task_tb_my);
        task_tb_my_divider = rootView.findViewById(R.id.task_tb_my_divider);

        //筛选区
        configTaskFilter = rootView.findViewById(R.id.config_task_filter);
        tvFilter = rootView.findViewById(R.id.tv_filter);
        configTaskFilterIv = rootView.findViewById(R.id.config_task_filter_iv);
        tv_filter_num = rootView.findViewById(R.id.tv_filter_num);

        //图斑列表区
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

        configTaskListRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        tv_rest_state = rootView.findViewById(R.id.tv_rest_state);
        viewSyncStatus = rootView.findViewById(R.id.view_sync_status);
        initFilterUi();
    }

    /**
     * Merges children of a split record chosen in showTubanChoosePop. When every child is chosen
     * they fold back into the parent: their media move to the parent's id, their rows are deleted,
     * and the parent's status, split flag, merge ids and time are updated. Otherwise the chosen
     * shapes are unioned into the first chosen child, the others' media move to it and their rows
     * are deleted.
     */
    private void mergeTuaben(ConfigTaskTuban tuban, List<ConfigTaskTuban> taskTubans, double extendSize) {
        if (CollectionUtil.isEmpty(taskTubans) || tuban == null) {
            return;
        }
        if (CollectionUtil.isEmpty(tuban.getChildTaskTubanList())) {
            return;
        }
        // Equal counts are the test for every child being chosen.
        if (taskTubans.size() == tuban.getChildTaskTubanList().size()) {
            String mergeId = "";
            for (TaskField taskField : tuban.getTaskFields()) {
                if (BaseField.fid.equals(taskField.f_fieldname)) {
                    mergeId = String.valueOf(taskField.value);
                    break;
                }
            }
            if (TextUtils.isEmpty(mergeId)) {
                ToastUtil.showMsgInCenterLong(mContext, "获取图斑id为空，请重试");
                return;
            }
            //将各图斑的附件迁移到当前图斑，并删除这些图斑
            List<String> taskTubanIds = new ArrayList<>();
            for (int i = 0; i < taskTubans.size(); i++) {
                String fid = "";
                for (TaskField taskField : taskTubans.get(i).getTaskFields()) {
                    if (BaseField.fid.equals(taskField.f_fieldname)) {
                        fid = String.valueOf(taskField.value);
                        taskTubanIds.add(fid);
                        break;
                    }
                }
                // A failed media move stops the merge with a toast; children handled before it are
                // already deleted.
                boolean moveMedia = presenter.updateMediaGalleryId(mergeId, " f_galleryid =? ", new String[]{fid});
                if (!moveMedia) {
                    ToastUtil.showMsgInCenterLong(mContext, "迁移附件失败");
                    return;
                }
                presenter.deleteData("f_id =? ", new String[]{fid});
            }
            String tubanIds = String.join(",", taskTubanIds); //图斑ID
            // 改变合并后的图斑分组状态/分组id
            int sum = 0;
            // Parent fields: status 2, split flag 0, merge ids extended and create time now; the
            // loop stops after four updates. Example of the merge ids: existing x1 plus children
            // x2 and x3 gives x1,x2,x3.
            for (TaskField taskField : tuban.getTaskFields()) {
                if (BaseField.fstatus.equals(taskField.f_fieldname)) {
                    taskField.setValue(2);
                    sum = sum + 1;
                } else if ("已分割".equals(taskField.f_alias) || BaseField.fissplitted.equals(taskField.f_fieldname)) {
                    taskField.setValue("0");//将已分割状态改为未分割
                    sum = sum + 1;
                } else if (BaseField.fmergeid.equals(taskField.f_fieldname)) {
                    if (taskField.getValue() != null && StringUtils.isNotEmpty(taskField.getValue().toString())) {
                        tubanIds = taskField.getValue().toString() + "," + tubanIds;
                    }
                    taskField.setValue(tubanIds);//合并图斑ID
                    sum = sum + 1;
                } else if (BaseField.fcreatetime.equals(taskField.f_fieldname)) {
                    taskField.setValue(System.currentTimeMillis() + "");
                    sum = sum + 1;
                }
                if (sum == 4) {
                    break;
                }
            }


            ConfigTaskGroupHelper taskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename);
            if (taskGroupHelper == null) {
                ToastUtil.showMsgInCenterLong(mContext, "获取分组信息的helper为空！");
                return;
            }
            List<TabTaskInfo> tabTaskInfos = taskGroupHelper.getTabInfos();
            List<String> activeTubanFacuality = new ArrayList<>();
            // For the tab 外业信息, parent fields whose alias matches a group alias of that tab take
            // the value of the first chosen child, and f_updatetime is set to now.
            for (TabTaskInfo taskTabInfo : tabTaskInfos) {
                if (taskTabInfo.tabName.equals("外业信息")) {
                    for (TaskGroupInfo taskGroupInfo : taskTabInfo.infos) {
                        for (TaskField taskField : tuban.getTaskFields()) {
                            if (BaseField.fupdatetime.equalsIgnoreCase(taskField.f_fieldname)) {
                                taskField.value = "" + System.currentTimeMillis();
                            }
                            for (TaskField mergeField : taskTubans.get(0).getTaskFields()) {
                                if (taskField.f_alias.equals(mergeField.f_alias) && taskGroupInfo.f_alias.equals(taskField.f_alias))  {
                                    taskField.value = mergeField.value;
                                }
                            }
                        }
                    }
                }
            }


            // The parent row is written even when earlier steps only partly succeeded; a failed
            // update shows a toast and the list still reloads.
            boolean update = presenter.updateData(tuban, "f_id =? ", new String[]{mergeId});
            if (!update) {
                ToastUtil.showMsgInCenterLong(mContext, "更新图斑状态失败");
            }

            tuban.getChildTaskTubanList().clear();

            refreshData();
            if (loadMoreAdapter == null) {
                return;
            }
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
        } else {
            // Partial merge: mergeShape returns null when the union is not one polygon or topology
            // fails, and then nothing is changed.
            Map extra = new HashMap<>();
            String newFshape = mergeShape(taskTubans, extendSize, extra);
            if (TextUtils.isEmpty(newFshape)) {
                ToastUtil.showMsgInCenterLong(mContext, "合并失败，请重试");
                return;
            }
            //合并后的图形保存到第一个图斑
            ConfigTaskTuban firstTuban = taskTubans.get(0);
            String fid1 = "";
            int sum = 0;
            // The merged WKT goes into both f_shape and f_shape1; the loop stops once those two
            // and f_id are found.
            for (TaskField taskField : firstTuban.getTaskFields()) {
                if (BaseField.fshape.equals(taskField.f_fieldname) || BaseField.fshape1.equals(taskField.f_fieldname)) {
                    taskField.setValue(newFshape);
                    sum = sum + 1;
                } else if (BaseField.fid.equals(taskField.f_fieldname)) {
                    fid1 = String.valueOf(taskField.value);
                    sum = sum + 1;
                }
                if (sum == 3) {
                    break;
                }
            }
            // f_tbmj is recomputed from the merged shape and written only when the area is above
            // 0.
            for (TaskField taskField : firstTuban.getTaskFields()) {
                if (!"f_tbmj".equals(taskField.f_fieldname)) {
                    continue;
                }
                //合并图斑面积
                Double tbmj = (Double) extra.get("tbmj");
                double a = getTubanArea(newFshape);
                if (a > 0) {
                    taskField.setValue(a);
                }
                break;
            }
            boolean update = presenter.updateData(firstTuban, "f_id =? ", new String[]{fid1});
            if (!update) {
                ToastUtil.showMsgInCenterLong(mContext, "更新图形失败，请重试");
                return;
            }
            //其余图斑的附件迁移到第一个图斑，并删除这些图斑
            List<String> fids = new ArrayList<>();
            // Chosen children after the first give their media to the first one and are deleted;
            // their ids are added after any merge ids the first child already had.
            for (int i = 1; i < taskTubans.size(); i++) {
                String fid = "";
                for (TaskField taskField : taskTubans.get(i).getTaskFields()) {
                    if (BaseField.fid.equals(taskField.f_fieldname)) {
                        fid = String.valueOf(taskField.value);
                        fids.add(fid);
                        break;
                    }
                }
                boolean moveMedia = presenter.updateMediaGalleryId(fid1, " f_galleryid =? ", new String[]{fid});
                if (!moveMedia) {
                    ToastUtil.showMsgInCenterLong(mContext, "迁移附件失败");
                    return;
                }
                presenter.deleteData("f_id =? ", new String[]{fid});
            }

            //更新第一个图斑的合并id
            String mergeId = String.join(",", fids);
            int count = 0;
            for (TaskField taskField : firstTuban.getTaskFields()) {
                if (BaseField.fcreatetime.equals(taskField.f_fieldname)) {
                    count = count + 1;
                } else if (BaseField.fmergeid.equals(taskField.f_fieldname)) {
                    if (taskField.getValue() != null && StringUtils.isNotEmpty(taskField.getValue().toString())) {
                        mergeId = taskField.getValue().toString() + "," + mergeId;
                    }
                    taskField.setValue(mergeId);//合并图斑ID
                    count = count + 1;
                }
                if (count == 2) {
                    break;
                }
            }
            boolean isUpdate = presenter.updateData(firstTuban, "f_id =? ", new String[]{fid1});
            if (!isUpdate) {
                ToastUtil.showMsgInCenterLong(mContext, "更新信息，请重试");
                return;
            }

            // The parent only gets a new update time here.
            for (TaskField taskField : tuban.getTaskFields()) {
                if (BaseField.fupdatetime.equals(taskField.f_fieldname)) {
                    taskField.setValue(System.currentTimeMillis() + "");
                    break;
                }
            }
            boolean isUpdateStatus = presenter.updateData(tuban, "f_id =? ", new String[]{tuban.getFid()});
            if (!isUpdateStatus) {
                ToastUtil.showMsgInCenterLong(mContext, "更新图斑状态失败");
            }

            ToastUtil.showMsgInCenterLong(mContext, "合并成功");
            // The merged children leave the parent's child list, so the next merge dialog does not
            // offer them.
            Iterator<ConfigTaskTuban> iterator = tuban.getChildTaskTubanList().iterator();
            while (iterator.hasNext()) {
                ConfigTaskTuban childTuban = iterator.next();
                for (int i = 1; i < taskTubans.size(); i++) {
                    ConfigTaskTuban taskTuban = taskTubans.get(i);
                    if (childTuban.getFid().equals(taskTuban.getFid())) {
                        iterator.remove();
                    }
                }
            }
            refreshData();
            if (loadMoreAdapter == null) {
                return;
            }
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
    }

    /**
     * Unions the f_shape WKT of the records. Each shape is buffered out by extendSize before the
     * union and the result is buffered back in, which closes gaps narrower than twice extendSize;
     * 0 becomes 1e-12 so touching shapes still overlap. The sum of f_tbmj, rounded to two
     * decimals, goes into result under tbmj.
     */
    private String mergeShape(List<ConfigTaskTuban> taskTubans, double extendSize, Map result) {
        Double area = 0d;
        if (extendSize == 0d) {
            extendSize = 0.000000000001d;
        }

        WKTReader wktReader = new WKTReader();
        GeometryFactory margefactory = new GeometryFactory();
        List<Geometry> geos = new ArrayList<>();
        try {
            for (ConfigTaskTuban taskTuban : taskTubans) {
                String fshape = null;
                Double fmj = 0d;
                for (TaskField taskField : taskTuban.getTaskFields()) {
                    if (BaseField.fshape.equals(taskField.f_fieldname)) {
                        fshape = String.valueOf(taskField.getValue());
                        if (!TextUtils.isEmpty(fshape) && !"null".equalsIgnoreCase(fshape)) {
                            Geometry g = wktReader.read(fshape);
                            g = g.buffer(extendSize);
                            geos.add(g);
                        }
                    }
                    if (BaseField.ftbmj.equals(taskField.f_fieldname)) {
                        fmj = Double.valueOf(taskField.getValue().toString());
                        area += fmj;
                    }
                    if (!TextUtils.isEmpty(fshape) && fmj != 0) {
                        break;
                    }
                }
            }
        } catch (ParseException e) {
            // A WKT parse error stops reading; shapes read before it are still merged.
            e.printStackTrace();
        }
        DecimalFormat format = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
        result.put("tbmj", Double.parseDouble(format.format(area)));
        if (CollectionUtil.isNotEmpty(geos)) {
            try {
                GeometryCollection gc = (GeometryCollection) margefactory.buildGeometry(geos);
                Geometry outp = gc.union();
                outp = outp.buffer(-extendSize);
                // A MultiPolygon means some parts stayed apart, so null is returned with a toast.
                String newFshape = outp.getGeometryType().equals("MultiPolygon") ? null : outp.toString();
                if (newFshape == null) {
                    ToastUtil.showMsg(mContext, "合并失败，有未相邻的图斑");
                }
                return newFshape;
            } catch (TopologyException e) {
                ToastUtil.showMsg(mContext, "图形切割的时候存在自相交,请全选合并后重新切割");
                return null;
            }

        } else {
            return null;
        }
    }

    /**
     * Copies media files lying directly in APP_PATH back to the local paths their records expect.
     * The file name before the first dot is looked up; when the record's file is missing, its
     * folder is created and the file copied. The source stays in place, and each outcome is logged
     * under reback.
     */
    private void moveMediaFile() {
        String filePath = PubDef.APP_PATH;
        File file = new File(filePath);
        if (file.exists() && file.isDirectory()) {
            String[] fileNames = file.list();
            if (fileNames == null || fileNames.length == 0) {
                return;
            }
            for (String name : fileNames) {
                if (!name.endsWith("mp4") && !name.endsWith("jpg") && !name.endsWith("png")) {
                    continue;
                }
                File mediaFile = new File(filePath + File.separator + name);
                if (mediaFile.exists() && mediaFile.isFile() && presenter != null) {
                    Log.d("reback", name);
                    String result = null;
                    List<Media> mediaList = presenter.checkMediaExistByLocalPath(name.substring(0, name.indexOf(".")));
                    if (CollectionUtil.isEmpty(mediaList)) {
                        result = name + " not found";
                    } else {
                        String path = mediaList.get(0).getLocalPath();
                        Log.d("reback", path);
                        File file2 = new File(path);
                        if (file2.exists()) {
                            result = "exists";
                        } else {
                            Log.d("reback", "not exists");
                            File dirFile = file2.getParentFile();
                            if (!dirFile.exists()) {
                                Log.d("reback", dirFile.getAbsolutePath());
                                boolean crateDir = dirFile.mkdirs();
                                if (!crateDir) {
                                    result = "dir not create";
                                }
                            }
                            if (result == null) {
                                boolean copy = FileUtil.copyFile(PubDef.APP_PATH + File.separator + name, path);
                                result = "copy " + (copy ? "true" : "false");
                            }
                        }
                    }
                    Log.d("reback", result);
                }
            }
        }
    }

    /**
     * Opens the per-record action sheet. Merge opens the child chooser, revoke calls the server,
     * mount media opens the media screen; delete and recover split do nothing here.
     */
    private void onTubanSettingClick(ConfigTaskTuban data, int position) {
        GwTubanListDealBottomDialog dlg = new GwTubanListDealBottomDialog(mContext, data);
        dlg.show();
        dlg.setOnGwBottomDgListener(new GwTubanListDealBottomDialog.OnGwBottomDgListener() {
            @Override
            public void onDelClick(ConfigTaskTuban taskTuban) {
            }

            @Override
            public void onMergeChildClick(ConfigTaskTuban taskTuban) {
                dlg.dismiss();
                showTubanChoosePop(taskTuban);
            }

            @Override
            public void onRevokeAdditionalProofClick(ConfigTaskTuban tuban) {
                dlg.dismiss();
                String f_bizid = taskInfo.f_bizid;
                String tbId = tuban.getFid();
                if (mProgress == null) {
                    mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                }
                mProgress.setTitle("补充举证撤回中");
                mProgress.show();
                // The revoke call runs on a worker thread. The UI changes that follow are posted
                // to the UI thread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                if (!mApp.getSurveyLogic().taskRevokeAdditionalProof(f_bizid, tbId, strErr)) {

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            ToastUtil.showMsgInCenterLong(mContext, "撤回失败，请同步图斑状态");
                        }
                    });
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            try {
                                // On success the record gets status 4 locally through a data
                                // manager for its table, then the list reloads. An error there is
                                // logged and the success toast still shows.
                                tuban.setStatus(4);
                                dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tuban.getTaskFields());
                                dataManager.updateData(tuban, "f_id = ?", new String[]{tbId});
                                refreshData();
                            } catch (Exception e) {
                                Log.e("撤回成功更新图斑状态报错", e.getLocalizedMessage());
                            }
                            ToastUtil.showMsgInCenterLong(mContext, "撤回成功");

                        }
                    });

                }
                    }
                });

            }

            @Override

            public void onMountMediaClick(ConfigTaskTuban taskTuban) {
                // Mount media uses data, the record the sheet was opened for.
                dlg.dismiss();
                hiddenLayout();
                mUiMgr.getMountMediaMgr().showLayout(taskInfo.f_tablename, data, listGroupInfos);
            }

            @Override
            public void onRecoverSplit(ConfigTaskTuban taskTuban) {
            }
        });
    }

    /**
     * 分发到本地的离线工程补回文件夹下的媒体
     * */
    private void rebackMediaFile(){
        // Subfolders of CONFIG_TASK_PATH/media are named by record id. Folders of existing records
        // get a media row for each file without one: mp4 files become videos, others photos with
        // suffix jpg, and the server path is media/user/record/time/type/id.suffix. A known mp4
        // whose row is not a video has its type set to 2.
        String path = SurveyApp.CONFIG_TASK_PATH + File.separator + "media";
        File mediaDir =new File(path);
        if(mediaDir.exists() && mediaDir.isDirectory()){
            String[] list = mediaDir.list();
            if(list != null && list.length != 0){
                for(String s:list){
                    File task_media =new File(path+ File.separator+s);
                    if(task_media.exists() && task_media.isDirectory()){
                        String[] medias = task_media.list();
                        if(medias != null && medias.length!= 0){
                            if(presenter != null && presenter.selectDataById(s) != null){
                                for(String m:medias){
                                    List<Media> mediaList = presenter.checkMediaExistByLocalPath(File.separator + s + File.separator + m);
                                    if(CollectionUtil.isEmpty(mediaList)){
                                        long currentTimeMillis = System.currentTimeMillis();
                                        Media md =new Media();
                                        md.setId(UUID.randomUUID().toString());
                                        md.setGalleryOrDailyTaskId(s);
                                        md.setLocalPath(path+File.separator+s+File.separator+m);
                                        md.setTime(String.valueOf(currentTimeMillis));
                                        String suffix ="jpg";
                                        if(m.endsWith("mp4")){
                                            md.setType(Media.TYPE_VIDEO);
                                            suffix = "mp4";
                                        }else{
                                            md.setType(Media.TYPE_PHOTO);
                                            suffix ="jpg";
                                        }
                                        md.setServerpath(String.format(Locale.getDefault(),"media/%s/%s/%s/%s/%s.%s",
                                                mApp.getUserID(),s,md.getTime(),md.getType(),md.getId(),suffix));
                                        presenter.insertMedia(md,strErr);
                                    }else{
                                        //存在需要修改媒体的类型为2的视频
                                        Media media = mediaList.get(0);
                                        if(m.endsWith("mp4") && media.getType() != Media.TYPE_VIDEO){
                                            presenter.updateMediaType(2," f_id = ? ",new String[]{media.getId()});
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs every 30 seconds from MyRunnable. It needs a task with configured work areas, an online
     * login, a network, a visible screen, no open apply dialog and a location fix.
     */
    private void recheckWorkArea(){
        if(taskInfo == null || !taskInfo.configWorkArea() ||
                !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)){
            return;
        }
        if(reqAreaDlg != null && reqAreaDlg.isShowing()){
            return;
        }
        if(!isVisible()){
            return;
        }
        GeoPoint mCurLocation = mApp.getMyLocationOverlay() == null ? null : mApp.getMyLocationOverlay().getMyLocation();
        if (mCurLocation == null) {
            return;
        }
        if (mCurLocation.getLatitudeE6() == 0 || mCurLocation.getLongitudeE6() == 0) {
            return;
        }
        GeoPoint tempPoint = mCurLocation;
        if (mApp.is_gcj02) {
            tempPoint = GCJ02Util.gps84ToGcj02Geo(mCurLocation);
        }
        PubDef.GwPoint locatePoint = PubDef.GeoPointToGwPoint(tempPoint);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                StringBuffer errBuffer = new StringBuffer();
                RegionEntity regionEntity = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid, locatePoint.dLon , locatePoint.dLat, errBuffer);
                if(regionEntity != null && !TextUtils.isEmpty(regionEntity.getCode())){
                    // Only a code not seen before reaches the UI, so each area is handled once per
                    // screen session; destroyLayout clears the set.
                    if(!areaHasChecked.contains(regionEntity.getCode())){
                        areaHasChecked.add(regionEntity.getCode());
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!isVisible()){
                                    return;
                                }
                                if(regionEntity.hasPermission() == 1){//有权限
                                    if(taskInfo.f_granularity == 3 && (chosenRegion == null ||
                                            !regionEntity.getCode().equals(chosenRegion.getCode()))){
                                        RegionEntity previousRegion = chosenRegion;
                                        chosenRegion = regionEntity;
                                        // refreshChosenRegion matches chosenRegion by code against
                                        // regionEntityList. It falls back to the first district,
                                        // or sets it to null when the list is empty; a fallback
                                        // restores the previous choice and drops the switch.
                                        refreshChosenRegion();
                                        if(chosenRegion == null){
                                            return;
                                        }
                                        if(!regionEntity.getCode().equals(chosenRegion.getCode())){
                                            chosenRegion = previousRegion;
                                            refreshChosenRegion();
                                            return;
                                        }
                                        if(presenter!=null){
                                            presenter.initDatas(null,mFilterBean);
                                        }
                                        SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
                                        LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                        if(lownerConfigInfo != null){
                                            lownerConfigInfo.workArea = chosenRegion.getName();
                                            lownerConfigInfo.areaCode = chosenRegion.getCode();
                                            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                                        }
                                        String chosenRegionName = chosenRegion.getName();
                                        tv_chosen_area.setText(chosenRegionName);
                                        ToastUtil.showMsgInCenterLong(mContext, "已为您切换至当前位置作业区【" + chosenRegion.getName() + "】");
                                    }
                                }else if(regionEntity.hasPermission() == 0 && (reqAreaDlg == null || !reqAreaDlg.isShowing())){//无权限
                                    // Without permission the apply dialog opens, unless one is
                                    // already showing.
                                    reqAreaDlg = new LogoffDialog(mContext, "是否立即申请该作业区？", "当前位置的作业区是：【" + regionEntity.getName() + "】 ",5);
                                    reqAreaDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                                        @Override
                                        public void setConfirm(LogoffDialog dlg) {
                                            dlg.dismiss();
                                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, regionEntity.getCode(), strErr);
                                                }
                                            });
                                        }
                                        @Override
                                        public void setcancel(LogoffDialog dlg) {
                                            dlg.dismiss();
                                        }
                                    });
                                    reqAreaDlg.setOperateStr("否","是");
                                    reqAreaDlg.show();
                                    reqAreaDlg.setWH(0.91, 0.28);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Makes chosenRegion point at its node in regionEntityList and saves it. An empty tree clears
     * the choice, the saved values and the labels. Otherwise the district with the chosen code is
     * marked together with its city and province, and every other node is unmarked; if none
     * matches, the first district of the first city of the first province is taken when that path
     * exists.
     */
    private void refreshChosenRegion() {
        if(CollectionUtil.isEmpty(regionEntityList)){
            chosenRegion = null;
            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, "");
            LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            if(lownerConfigInfo != null){
                lownerConfigInfo.workArea = "";
                lownerConfigInfo.areaCode = "";
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
            }
            tv_chosen_area.setText("无");
            if (areaFilterAdapter != null) {
                areaFilterAdapter.notifyDataSetChanged();
            }
            if(bAreaSysFilter){
                tv_filter_area.setText("无");
                regionFilterList.clear();
            }
            refreshTaskNum();
            return;
        }

        boolean bRegionExist = false;
        if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()) && !TextUtils.isEmpty(chosenRegion.getName())) {
            for (RegionEntity province : regionEntityList) {
                province.setChosen(false);
                if (CollectionUtil.isEmpty(province.getRegionEntityList())) {
                    continue;
                }
                for (RegionEntity city : province.getRegionEntityList()) {
                    city.setChosen(false);
                    if (CollectionUtil.isEmpty(city.getRegionEntityList())) {
                        continue;
                    }
                    for (RegionEntity district : city.getRegionEntityList()) {
                        district.setChosen(false);
                        // The tree node replaces chosenRegion, so flags later set on the choice
                        // show in the tree.
                        if (chosenRegion.getCode().equals(district.getCode())) {
                            chosenRegion = district;
                            district.setChosen(true);
                            city.setChosen(true);
                            province.setChosen(true);
                            bRegionExist = true;
                        }
                    }
                }
            }
        }

        if(!bRegionExist){
            if (CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList())
                    && CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList())) {
                regionEntityList.get(0).setChosen(true);
                regionEntityList.get(0).getRegionEntityList().get(0).setChosen(true);
                regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0).setChosen(true);
                chosenRegion = regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0);
            }
        }

        // The label shows the name only when the lower config record exists; otherwise it shows 无.
        if (chosenRegion != null) {
            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
            LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo
                    .f_bizid);
            if(lownerConfigInfo != null){
                lownerConfigInfo.workArea = chosenRegion.getName();
                lownerConfigInfo.areaCode = chosenRegion.getCode();
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                String chosenRegionName = chosenRegion.getName();
                tv_chosen_area.setText(chosenRegionName);
            }else{
                tv_chosen_area.setText("无");
            }
        }else{
            tv_chosen_area.setText("无");
        }
        // Then the area filter, the counts and the open popup list are refreshed.
        getSysFilterAreaData();
        refreshTaskNum();
        refreshFilterRecycler();
    }

    /**
     * Rebuilds the work area popup list while it is open; unlike showAreaPopWindow, every city
     * group starts expanded.
     */
    private void refreshFilterRecycler() {
        if(recycler_filter_area1 != null && recycler_filter_area1.getVisibility() == View.VISIBLE){
            areaFilterAdapter = new app.recycler.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_multi_work_area){
                @Override
                protected void convert(CommonViewHolder holder, final RegionEntity regionEntity, int position) {
                    View ly_parent_title = holder.getView(R.id.ly_parent_title);
                    (holder.<TextView>getView(R.id.tv_parent_name)).setText(String.valueOf(regionEntity.getName()));
                    final ImageView ivParentLevel = holder.getView(R.id.iv_parent_level);
                    ivParentLevel.setImageResource(R.drawable.arror_up);
                    final ExpandableListView expandableListView = holder.getView(R.id.elv_area);
                    ly_parent_title.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            if (expandableListView.getVisibility() == View.VISIBLE) {
                                expandableListView.setVisibility(View.GONE);
                                ivParentLevel.setImageResource(R.drawable.arror_down);
                            } else {
                                if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                                    expandableListView.setVisibility(View.VISIBLE);
                                }
                                ivParentLevel.setImageResource(R.drawable.arror_up);
                            }
                        }
                    });
                    if(CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())){
                        expandableListView.setVisibility(View.VISIBLE);
                        final RegionExpandAdapter regionExpandAdapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                        expandableListView.setGroupIndicator(null);
                        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                final RegionEntity city = regionEntity.getRegionEntityList().get(groupPosition);
                                final RegionEntity district = city.getRegionEntityList().get(childPosition);
                                // Choosing a new district clears all flags, marks its path, saves
                                // it and closes the popup after 50 ms; the dismiss listener then
                                // reloads.
                                if(!district.isChosen()){
                                    for(RegionEntity province: regionEntityList){
                                        province.setChosen(false);
                                        for(RegionEntity city1:province.getRegionEntityList()){
                                            city1.setChosen(false);
                                            for(RegionEntity district1: city1.getRegionEntityList()){
                                                district1.setChosen(false);
                                                if(district1.getCode().equals(district.getCode())){
                                                    province.setChosen(true);
                                                    city1.setChosen(true);
                                                    district1.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    district.setChosen(true);
                                    notifyDataSetChanged();
                                    regionExpandAdapter.notifyDataSetChanged();
                                    chosenRegion = district;
                                    SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
                                    LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo
                                            .f_bizid);
                                    if(lownerConfigInfo != null){
                                        lownerConfigInfo.workArea = chosenRegion.getName();
                                        lownerConfigInfo.areaCode = chosenRegion.getCode();
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                                    }
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindow.dismiss();
                                        }
                                    }, 50);
                                }
                                return true;
                            }
                        });
                        expandableListView.setAdapter(regionExpandAdapter);
                        for (int i = 0; i < regionEntity.getRegionEntityList().size(); i++) {
                            expandableListView.expandGroup(i);
                        }
                    }else{
                        expandableListView.setVisibility(View.GONE);
                    }
                }
            };
            areaFilterAdapter.setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);
        }
    }

    /**
     * hasFilter is true when any status string is stored, or, with none, when an enum field has
     * selected values. The button reads 有筛选 in orange or 筛选 in blue, and the count tip is hidden
     * when nothing filters.
     */
    private void refreshFilterView() {
        hasFilter = false;
        if (mFilterBean.getFilters() == null || mFilterBean.getFilters().size() <= 0) {
            if (mFilterBean.getFieldEntityList() == null ||
                    mFilterBean.getFieldEntityList().size() <= 0) {
                hasFilter = false;
            } else {
                for (FilterFieldEntity fe : mFilterBean.getFieldEntityList()) {
                    if (fe.getSelValues() != null && fe.getSelValues().size() > 0) {
                        hasFilter = true;
                        break;
                    }
                }
            }
        } else {
            hasFilter = true;
        }
        if (hasFilter) {
            tvFilter.setText("有筛选");
            tvFilter.setTextColor(Color.parseColor("#DD590F"));
        } else {
            tvFilter.setText("筛选");
            tvFilter.setTextColor(Color.parseColor("#1c84ff"));
            tv_filter_num.setVisibility(View.GONE);
        }
    }

    /**
     * On a worker thread, fills f_xzqdmsys of locally created records. Records already holding a
     * 12-digit numeric code, or lacking a shape or an id, are skipped; the others get the village
     * code of their shape's centre point in WGS84 from the server.
     */
    private void refreshLocalXzqsmsys() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<ConfigTaskTuban> list = presenter.getLocalCreateTuban(strErr);
                if(CollectionUtil.isNotEmpty(list)){
                    for (ConfigTaskTuban configTaskTuban : list) {
                        String shape = null;
                        String tbid = null;
                        String xzqsmsys = null;
                        int cnt = 0;
                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if(taskField.f_fieldname.equals("f_shape")){
                                shape = taskField.getValue()==null?null:(String)taskField.getValue();
                                cnt++;
                            }else if(taskField.f_fieldname.equals("f_id")){
                                tbid = taskField.getValue()==null?null:(String)taskField.getValue();
                                cnt++;
                            }else if(taskField.f_fieldname.equals("f_xzqdmsys")){
                                xzqsmsys = taskField.getValue()==null?null:(String)taskField.getValue();
                                cnt++;
                            }
                            if(cnt==3){
                                break;
                            }
                        }
                        if((xzqsmsys!=null && xzqsmsys.length()==12 && StringUtil.isNumeric(xzqsmsys)) ||  TextUtils.isEmpty(shape) || TextUtils.isEmpty(tbid)){
                            continue;
                        }
                        //依据shape 重新分析数字化行政区数字
                        GeoPoint center = MapUtil.getCenterPoint(shape);
                        if(center!=null){
                            MapPos pos84 = PubDef.GeoPointToMapPos84(center);
                            StringBuffer sb = new StringBuffer();
                            boolean res = mApp.getSurveyLogic().getVillageCode(sb,pos84.getX(),pos84.getY(),strErr);
                            if(res && sb.length()>0){
                                presenter.updateXzqdmsys(tbid,sb.toString(),strErr);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Manage mode swaps the bottom bar for the action bar and titles the screen 批量操作. Receive is
     * offered only for mode 2 tasks on the all tab, and UAV hand-off is hidden for gzlq tasks.
     * Leaving restores the task name and the add and upload bar.
     */
    private void refreshManageView(boolean isManageVisible){
        if(isManageVisible){
            titleTv.setText("批量操作");
            view_title_right.setVisibility(View.GONE);
            configTaskListManageLayout.setVisibility(View.VISIBLE);
            configTaskListBottomLayout.setVisibility(View.GONE);
            if(taskInfo.f_mode==2 && view_task_tb_all.isSelected()){
                configTaskListManageReceive.setVisibility(View.VISIBLE);
            }else{
                configTaskListManageReceive.setVisibility(View.GONE);
            }
            if("gzlq".equals(taskInfo.f_remark)){
                configTaskListManageUav.setVisibility(View.GONE);
            }else{
                configTaskListManageUav.setVisibility(View.VISIBLE);
            }
        }else{
            titleTv.setText(taskInfo.f_bizname);
            view_title_right.setVisibility(View.VISIBLE);
            configTaskListManageLayout.setVisibility(View.GONE);
            configTaskListBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the all and my tab counts for the chosen district and the area filter. With no
     * district both read 0 and nothing is queried.
     */
    private void refreshTaskNum() {
        if(presenter==null){
            return;
        }
        if(chosenRegion==null || TextUtils.isEmpty(chosenRegion.getCode())){
            tv_task_tb_all.setText("全部(0)");
            tv_task_tb_my.setText("我的(0)");
            return;
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                if(presenter!=null && chosenRegion!=null){
                    final int allCount = presenter.getTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);
                    final int myCount = presenter.getMyTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);
                    int updatedCount = presenter.getsubmitTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);
                    LownerConfigInfo lowerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                    // The counts are written into the lower config record, when the task has one,
                    // before the labels change, so the record holds the latest totals even if the
                    // UI update is skipped.
                    if (lowerConfigInfo != null) {
                        lowerConfigInfo.totolTuben = allCount;
                        lowerConfigInfo.updatedTuben = updatedCount;
                        lowerConfigInfo.myTuban = myCount;
                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigInfo);
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isVisible() && tv_task_tb_all!=null && tv_task_tb_my!=null){
                                tv_task_tb_all.setText("全部("+allCount+")");
                                tv_task_tb_my.setText("我的("+myCount+")");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Rise icon for ascending, drop for descending, the neutral icon otherwise.
     */
    private void refreshTimeSortView() {
        switch (timeSortType){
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
     * 去掉筛选—查看更多
     * */
    private void removeMoreFromFilter(List<SelectEnumDomain> values){
        // Removes every 查看更多 entry, walking backwards so a removal does not shift items not yet
        // visited.
        if(values==null || values.size()==0) {
            return;
        }
        for(int i=values.size()-1;i>=0;i--){
            SelectEnumDomain value = values.get(i);
            String caption = value.getEnumDomain().f_name;
            if(caption.equals("查看更多")){
                values.remove(i);
            }
        }
    }

    /**
     * Shows the work area tree in a full-screen popup built anew on each call. The request row
     * opens RegionMultiSelectActivity with request code 223 and a max level equal to the task's
     * granularity, or 3 when it is 0.
     */
    private void showAreaPopWindow(View clickView){

        View contentView= LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_layout, null);
        recycler_filter_area1 = (RecyclerView)contentView.findViewById(R.id.task_filter_area_recyclerview);
        View view_empty_tips = contentView.findViewById(R.id.view_empty_tips);
        TextView tv_empty_tips = (TextView) contentView.findViewById(R.id.tv_empty_tips);
        View view_back = contentView.findViewById(R.id.view_area_sel_back);//底部关闭popupwindow
        TextView tv_request_data = (TextView) contentView.findViewById(R.id.tv_area_sel_request);
        if(!taskInfo.configWorkArea()){
            tv_request_data.setVisibility(View.GONE);
            tv_empty_tips.setText("");
        }
        popupWindow=new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,true);
        if(CollectionUtil.isEmpty(regionEntityList)){
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area1.setVisibility(View.GONE);
        }else{
            view_empty_tips.setVisibility(View.GONE);
            recycler_filter_area1.setVisibility(View.VISIBLE);
            areaFilterAdapter = new app.recycler.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_multi_work_area) {
                @Override
                protected void convert(CommonViewHolder helper, RegionEntity item, int position) {
                    View parentTitleLayout = helper.getView(R.id.ly_parent_title);
                    TextView textView = (TextView) helper.getView(R.id.tv_parent_name);
                    textView.setText(String.valueOf(item.getName()));
                    ImageView iv_parent_level = (ImageView) helper.getView(R.id.iv_parent_level);
                    iv_parent_level.setImageResource(R.drawable.arror_up);
                    ExpandableListView expandableListView = (ExpandableListView) helper.getView(R.id.elv_area);
                    parentTitleLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(expandableListView.getVisibility() == View.VISIBLE){
                                expandableListView.setVisibility(View.GONE);
                                iv_parent_level.setImageResource(R.drawable.arror_down);
                            }else{
                                if(CollectionUtil.isNotEmpty(item.getRegionEntityList())){
                                    expandableListView.setVisibility(View.VISIBLE);
                                }
                                iv_parent_level.setImageResource(R.drawable.arror_up);
                            }
                        }
                    });//折叠按钮控制行政区域
                    if(CollectionUtil.isNotEmpty(item.getRegionEntityList())){
                        expandableListView.setVisibility(View.VISIBLE);
                        final RegionExpandAdapter regionExpandAdapter = new RegionExpandAdapter(item.getRegionEntityList());
                        //子list展开并监听
                        expandableListView.setGroupIndicator(null);
                        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                // This local chosenRegion hides the field, hence the qualified
                                // ConfigTaskAutoListMgr.this.chosenRegion below.
                                RegionEntity chosenRegion = item.getRegionEntityList().get(groupPosition).getRegionEntityList().get(childPosition);
                                if(!chosenRegion.isChosen()){
                                    for (RegionEntity regionEntity : ConfigTaskAutoListMgr.this.regionEntityList) {
                                        regionEntity.setChosen(false);
                                        for (RegionEntity regionEntity1 : regionEntity.getRegionEntityList()) {
                                            regionEntity1.setChosen(false);
                                            for (RegionEntity regionEntity2 : regionEntity1.getRegionEntityList()) {
                                                regionEntity2.setChosen(false);
                                                if(regionEntity2.getCode().equals(chosenRegion.getCode())){
                                                    regionEntity.setChosen(true);
                                                    regionEntity1.setChosen(true);
                                                    regionEntity2.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    chosenRegion.setChosen(true);
                                    notifyDataSetChanged();
                                    regionExpandAdapter.notifyDataSetChanged();

                                    ConfigTaskAutoListMgr.this.chosenRegion = chosenRegion;
                                    SharedPrefrencesUtil.saveData(ConfigTaskAutoListMgr.this.mContext,"file_task_chosen_region"+mApp.getUserID(),taskInfo.f_bizid, JSON.toJSONString(ConfigTaskAutoListMgr.this.chosenRegion));
                                    LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    if (info != null) {
                                        info.workArea = chosenRegion.getName();
                                        info.areaCode = chosenRegion.getCode();
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(info);
                                    }
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindow.dismiss();
                                        }
                                    }, 50);
                                }
                                return true;
                            }
                        });
                        expandableListView.setAdapter(regionExpandAdapter);
                        for(int k=0; k<item.getRegionEntityList().size(); k++) {
                            //默认折叠
                        }
                    }else{
                        expandableListView.setVisibility(View.GONE);
                    }
                }
            };
            areaFilterAdapter.setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);
        }

        view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        tv_request_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mApp.isOnlineLogin()){
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                }else{
                    if(!ConnectUtil.isNetworkConnected(mContext)){
                        ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                    }else{
                        Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                        intent.putExtra("maxLevel",taskInfo.f_granularity==0?3:taskInfo.f_granularity);
                        intent.putExtra("bizId", taskInfo.f_bizid);
                        ((MainActivity)mContext).startActivityForResult(intent,223);
                    }
                }
            }
        });


        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(clickView, Gravity.TOP|Gravity.START, 0,0);
        // On close the choice is matched against the tree again and, if one remains, shown and the
        // list reloaded. A null or codeless choice skips all of this.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_chosen_area.setImageResource(R.drawable.arror_down);
                if(chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())){
                    return;
                }
                refreshChosenRegion();
                if(chosenRegion==null){
                    return;
                }
                String caption = chosenRegion.getName();
                tv_chosen_area.setText(caption);
                if(presenter!=null){
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                }
            }
        });

        // Tasks with configured work areas also refresh areas from the server and sync messages
        // for the task.
        if(!taskInfo.configWorkArea()){
            return;
        }
        initOnlineRegionEntityList();
        ((MainActivity)mContext).syncMessageInTbListMgr(taskInfo.f_bizid);
    }

    /**
     * Yes or no dialog, 85 percent wide and 22 percent high.
     */
    private void showComfrimDlg(String message, LogoffDialog.OnDialogListener listener){
        LogoffDialog dialog = new LogoffDialog(mContext, null, message, 2);
        dialog.setOnDialogListener(listener);
        dialog.setOperateStr("否","是");
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }

    /**
     * Lists all values of one filter field in a full-screen popup. The 查看更多 entry is removed first
     * and added back on close by addMoreToFilter. Choices change the entity objects directly,
     * which are the panel adapter's copies, so they count only after the panel's ok.
     */
    private void showConfigFilterPopuoWindow(final int position, final FilterFieldEntity filterFieldEntity){
        View contentView= LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_layout, null);
        filterRv = (RecyclerView)contentView.findViewById(R.id.filter_recyclerview);
        View view_back = contentView.findViewById(R.id.view_back);
        TextView filter_title_tv = (TextView)contentView.findViewById(R.id.filter_title_tv);
        filter_title_tv.setText(StringUtil.getString(filterFieldEntity.getGroupInfo().f_alias,"")+"筛选");
        TextView filter_reset = (TextView)contentView.findViewById(R.id.filter_reset);
        TextView view_ok = (TextView)contentView.findViewById(R.id.filter_ok);
        filterRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false));
        filterRv.addItemDecoration(new ItemDecorationPowerful(1, mContext.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(mContext,0.5f)));
        filterPopupWindow=new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,true);
        filterValueAdapter=new PopConfigFilterValueAdapter(filterFieldEntity.getFieldDicLevel());
        removeMoreFromFilter(filterFieldEntity.getValues());
        filterValueAdapter.setDatas(filterFieldEntity.getValues());
        filterRv.setAdapter(filterValueAdapter);

        view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopupWindow.dismiss();
            }
        });
        filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SelectEnumDomain> list = filterFieldEntity.getValues();
                if(list!=null){
                    for (SelectEnumDomain selectEnumDomain : list) {
                        selectEnumDomain.setTreeSel(false);
                    }
                }
                filterValueAdapter.setDatas(filterFieldEntity.getValues());
            }
        });
        view_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopupWindow.dismiss();
            }
        });
        filterPopupWindow.setFocusable(true);
        filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        filterPopupWindow.showAtLocation(rootView, Gravity.TOP|Gravity.START, 0,0);
        filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                addMoreToFilter(filterFieldEntity);
                configFilterAdapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * 显示分享选择框
     */
    private void showSharePopupWindow(View view, ConfigTaskTuban tuban) {
        // Prepares the share popup for a record. Its keys go to tuBanKeyValue, and dataManager is
        // bound to its table, which downloadGalleryPdf later uses to read media.
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView ivArchive = (ImageView) popView.findViewById(R.id.iv_share_archive);
        View lyArchive = popView.findViewById(R.id.ly_share_archive);
        ImageView ivGallery = (ImageView) popView.findViewById(R.id.iv_share_gallery);
        View lyGallery = popView.findViewById(R.id.ly_share_gallery);
        View lyRefresh = popView.findViewById(R.id.ly_refresh);
        View lyTemplate = popView.findViewById(R.id.ly_template);
        RecyclerView recyclerView = (RecyclerView) popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btnConfirm = (Button) popView.findViewById(R.id.btn_confirm);

        hasCloud = false;
        hasShape = false;

        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tuban.getTaskFields());
        //读取图斑的pk值、图形、请求id和名称
        List<TaskField> fields = tuban.getTaskFields();
        tuBanKeyValue.clear();
        for (TaskField field : fields) {
            if (field.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_tbmc")) {
                tuBanKeyValue.put("f_tbmc", String.valueOf(field.getValue()));
            }
        }
        // A record has a shape when f_shape or f_shape1 is non-empty.
        if (this.tuBanKeyValue.get("f_shape") != null && !this.tuBanKeyValue.get("f_shape").equals("")
                || this.tuBanKeyValue.get("f_shape1") != null && !this.tuBanKeyValue.get("f_shape1").equals("")) {
            hasShape = true;
            if (!TextUtils.isEmpty(this.tuBanKeyValue.get("f_requestid"))) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(this.tuBanKeyValue.get("f_requestid"));
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr) && CollectionUtil.isNotEmpty(root.getCloudServices())) {
                    for (CloudService service : root.getCloudServices()) {
                        if (service.state == 1) {
                            hasCloud = true;
                            break;
                        }
                    }
                }
            }
        }
        lyArchive.setSelected(false);
        // The archive row toggles the template list and the confirm button and hides the refresh
        // and template rows.
        lyArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lyArchive.isSelected()) {
                    //收回
                    lyArchive.setSelected(false);
                    recyclerView.setVisibility(View.GONE);
                    btnConfirm.setVisibility(View.GONE);
                } else {
                    //展开
                    lyArchive.setSelected(true);
                    recyclerView.setVisibility(View.VISIBLE);
                    btnConfirm.setVisibility(View.VISIBLE);
                }
                //隐藏其他子菜单
                lyRefresh.setVisibility(View.GONE);
                lyTemplate.setVisibility(View.GONE);
            }
        });

        // The gallery row closes the popup and opens ShareActivity with type 7.
        lyGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 7, taskInfo, tuban);
            }
        });
        //点击其他地方关闭
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        popupShareWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * 行政区域筛选弹窗
     */
    private void showSysAreaPopWindow(View view) {
        // Shows the administrative-area filter, loading the list first when it is empty. A flat
        // list is used when the first entry has no children, otherwise an expandable list where a
        // group toggles together with all its children.
        if (CollectionUtil.isEmpty(regionFilterList) && chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()))
            getSysFilterAreaData();

        View areaView = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_sys_layout, null);
        RecyclerView recycler_filter_area = areaView.findViewById(R.id.task_filter_area_recyclerview);
        ExpandableListView elv_area_sys = (ExpandableListView) areaView.findViewById(R.id.elv_area_sys);
        View view_empty_tips = areaView.findViewById(R.id.view_empty_tips);
        View view_area_sel_back = areaView.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = (TextView) areaView.findViewById(R.id.tv_area_sel_request);
        Button btn_select_all = (Button) areaView.findViewById(R.id.btn_select_all);
        Button btn_confirm = (Button) areaView.findViewById(R.id.btn_confirm);

        if (!taskInfo.configWorkArea()) {
            tv_area_sel_request.setVisibility(View.GONE);
        }

        areaPopupWindow = new PopupWindow(areaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        if (CollectionUtil.isEmpty(regionFilterList)) {
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area.setVisibility(View.GONE);
            elv_area_sys.setVisibility(View.GONE);
        } else {
            view_empty_tips.setVisibility(View.GONE);
            if (CollectionUtil.isEmpty(regionFilterList.get(0).getRegionEntityList())) {
                recycler_filter_area.setVisibility(View.VISIBLE);
                elv_area_sys.setVisibility(View.GONE);

                areaSysAdapter = new app.recycler.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_area_sys) {
                    @Override
                    protected void convert(CommonViewHolder holder, final RegionEntity regionEntity, int position) {
                        View item_task_list_view = holder.itemView;
                        TextView tv_region_name = (TextView) holder.getView(R.id.tv_region_name);
                        ImageView iv_chosen_mark = (ImageView) holder.getView(R.id.iv_chosen_mark);
                        tv_region_name.setText(String.valueOf(regionEntity.getName()));
                        iv_chosen_mark.setSelected(regionEntity.isChosen());
                        item_task_list_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                regionEntity.setChosen(!regionEntity.isChosen());
                                notifyDataSetChanged();
                            }
                        });
                    }
                };
                areaSysAdapter.setItems(regionFilterList);
                recycler_filter_area.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                recycler_filter_area.setAdapter(areaSysAdapter);
            } else {
                recycler_filter_area.setVisibility(View.GONE);
                elv_area_sys.setVisibility(View.VISIBLE);

                expandAdapter = new AreaFilterExpandAdapter(regionFilterList);
                expandAdapter.setGroupClickLisListener(new AreaFilterExpandAdapter.GroupClickLisListener() {
                    @Override
                    public void onGroupChosen(int groupPosition) {
                        if (groupPosition < regionFilterList.size()) {
                            regionFilterList.get(groupPosition).setChosen(!regionFilterList.get(groupPosition).isChosen());
                            if (CollectionUtil.isNotEmpty(regionFilterList.get(groupPosition).getRegionEntityList())) {
                                for (RegionEntity regionEntity : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                    regionEntity.setChosen(regionFilterList.get(groupPosition).isChosen());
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
                elv_area_sys.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).setChosen(!regionFilterList
                                .get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
                        // The parent becomes chosen only when every child is chosen; unchoosing
                        // one child unchooses the parent.
                        boolean isAllChosen = regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen();
                        boolean isParentChosen = false;
                        if (isAllChosen) {
                            isParentChosen = true;
                            for (RegionEntity tmp : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                if (!tmp.isChosen()) {
                                    isParentChosen = false;
                                    break;
                                }
                            }
                        }
                        regionFilterList.get(groupPosition).setChosen(isParentChosen);
                        expandAdapter.notifyDataSetChanged();
                        return true;
                    }
                });
                elv_area_sys.setAdapter(expandAdapter);
            }
        }

        // If every top entry is chosen, everything is cleared; otherwise everything is chosen.
        btn_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    boolean isAll = true;
                    for (RegionEntity regionEntity : regionFilterList) {
                        if (!regionEntity.isChosen()) {
                            isAll = false;
                            break;
                        }
                    }
                    for (RegionEntity regionEntity : regionFilterList) {
                        regionEntity.setChosen(!isAll);
                        if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                            for (RegionEntity tmp : regionEntity.getRegionEntityList()) {
                                tmp.setChosen(!isAll);
                            }
                        }
                    }
                    if (recycler_filter_area.getVisibility() == View.VISIBLE && areaSysAdapter != null) {
                        areaSysAdapter.notifyDataSetChanged();
                    }
                    if (elv_area_sys.getVisibility() == View.VISIBLE && expandAdapter != null) {
                        expandAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Applies the choice: reloads, recounts and sets the label. All chosen reads 全部. Otherwise
        // the first chosen top entry names it, or the first chosen child when no top entry is
        // chosen, and more than one counted gives the first three characters, ... and 等. Example:
        // children Northside and Eastside chosen with no top entry gives Nor...等.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null)
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                refreshTaskNum();
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    boolean isAll = true;
                    for (RegionEntity regionEntity : regionFilterList) {
                        if (!regionEntity.isChosen()) {
                            isAll = false;
                            break;
                        }
                    }
                    if (!isAll) {
                        String chosenName = "";
                        boolean hasChosenName = false;
                        int grandChosenNum = 0;
                        String childChosenName = "";
                        int childChosenNum = 0;
                        boolean hasChildChosen = false;
                        for (RegionEntity regionEntity : regionFilterList) {
                            if (regionEntity.isChosen()) {
                                if (TextUtils.isEmpty(chosenName)) {
                                    chosenName = regionEntity.getName();
                                }
                                hasChosenName = true;
                                grandChosenNum++;  //父区域名称选中，更新控件名称为父区域名称
                            } else {
                                //没有父区域名称选中，但是有子区域名称选中，统计子区域被选中个数
                                if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList()) && !hasChosenName) {
                                    boolean hasChild = false;
                                    for (RegionEntity tmp : regionEntity.getRegionEntityList()) {
                                        if (tmp.isChosen()) {
                                            if (TextUtils.isEmpty(childChosenName)) {
                                                childChosenName = tmp.getName();
                                            }
                                            childChosenNum++;
                                            hasChildChosen = true;
                                            hasChild = true;
                                        }
                                    }
                                    if (hasChild) {
                                        grandChosenNum++;  //选中父区域个数，用来判断是否大于1，如果大于1，控件名加“等”
                                    }
                                }
                            }
                        }
                        if (hasChosenName) {
                            if (grandChosenNum > 1) {
                                if (chosenName.length() > 3) {
                                    chosenName = chosenName.substring(0, 3) + "...";
                                }
                                chosenName = chosenName + "等";
                            }
                            tv_filter_area.setText(chosenName);
                        } else {
                            if (hasChildChosen) {
                                if (childChosenNum > 1) {
                                    if (childChosenName.length() > 3) {
                                        childChosenName = childChosenName.substring(0, 3) + "...";
                                    }
                                    childChosenName = childChosenName + "等";
                                }
                                tv_filter_area.setText(childChosenName);
                            } else {
                                tv_filter_area.setText("全部");
                            }
                        }
                    } else {
                        tv_filter_area.setText("全部");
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

        // Same request flow as the work area popup.
        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在线登录
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                //检测网络
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                //去行政区域
                Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                intent.putExtra("maxLevel", taskInfo.f_granularity == 0 ? 3 : taskInfo.f_granularity);
                intent.putExtra("bizId", taskInfo.f_bizid);
                ((MainActivity) mContext).startActivityForResult(intent, 223);
            }
        });

        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        areaPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * 显示图斑选择
     */
    private void showTubanChoosePop(ConfigTaskTuban tuban) {
        // For each child of a split record, finds the other children whose f_shape is at distance
        // 0, touching or overlapping, and stores their f_tbbh values comma-separated in its near
        // string. Invalid or missing shapes are skipped. The chooser then calls mergeTuaben with
        // the chosen children and the clip distance as extendSize.
        if (tuban == null) {
            return;
        }
        if (CollectionUtil.isEmpty(tuban.getChildTaskTubanList())) {
            return;
        }
        for (ConfigTaskTuban childTuban : tuban.getChildTaskTubanList()) {
            childTuban.setChose(false);
            childTuban.setNearTubanString("");
        }
        for (ConfigTaskTuban childTuban : tuban.getChildTaskTubanList()) {
            Map<String, String> childShape = getShape(childTuban);
            Geometry tempChildGeo = GeometryUtil.getJtsGeoFromWkt(childShape.get("f_shape"));
            if (tempChildGeo == null || !tempChildGeo.isValid()) {
                continue;
            }
            for (ConfigTaskTuban childTuban1 : tuban.getChildTaskTubanList()) {
                if (childTuban != childTuban1) {
                    Map<String, String> childShape1 = getShape(childTuban1);
                    Geometry tempChild1Geo = GeometryUtil.getJtsGeoFromWkt(childShape1.get("f_shape"));
                    if (tempChild1Geo == null || !tempChild1Geo.isValid()) {
                        continue;
                    }
                    StringBuilder tempNear = new StringBuilder(childTuban.getNearTubanString());
                    Log.e("距离", childShape.get("f_tbbh") + "--" + childShape1.get("f_tbbh") + "：" + tempChildGeo.distance(tempChild1Geo));
                    if (tempChildGeo.distance(tempChild1Geo) == 0) {
                        //邻近
                        if (tempNear.length() > 0) {
                            tempNear.append(",");
                        }
                        tempNear.append(childShape1.get("f_tbbh"));
                    }
                    childTuban.setNearTubanString(tempNear.toString());
                }
            }
        }

        ConfigTubanChooseBottomPop choosePop = new ConfigTubanChooseBottomPop(mContext,
                tuban.getChildTaskTubanList(), listGroupInfos, true);
        choosePop.setOnChooseListener(new ConfigTubanChooseBottomPop.OnChooseListener() {
            @Override
            public void OnChoose(ConfigTaskTuban selectTuban) {

            }

            @Override
            public void OnMultiChoose(List<ConfigTaskTuban> selectTubans) {

            }

            @Override
            public void OnMultiChoose(List<ConfigTaskTuban> selectTubans, double clipDis) {
                choosePop.dismiss();
                mergeTuaben(tuban, selectTubans, clipDis);
            }
        });
        choosePop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 按图斑编号对图斑分组，编号相同时后出现的图斑替换先前的图斑
     */
    private List<ConfigTaskTuban> sortTuBanList(List<ConfigTaskTuban> listOld){
        // Each key maps to an array as long as the input, but only slot 0 is written, so each key
        // keeps its last record. The result follows HashMap iteration order. Example: records A
        // and C with number 1 and B with 2 give C and B.
        Map<String, ConfigTaskTuban[]> maps=new HashMap<>();
        for(ConfigTaskTuban tuban:listOld){
            for(TaskField f:tuban.getTaskFields()){
                if(f.f_alias.equals("图斑编号")){
                    String key=(String)f.getValue();
                    int index=key.indexOf("_");
                    if(maps.containsKey(key)){
                        ConfigTaskTuban[] arr=maps.get(key);
                        arr[0]=tuban;
                    }
                    else {
                        ConfigTaskTuban[] arr=new ConfigTaskTuban[listOld.size()];
                        arr[0]=tuban;
                        maps.put(key,arr);
                    }
                }
            }
        }
        List<ConfigTaskTuban> listNew=new ArrayList<>();
        for(ConfigTaskTuban[] karr:maps.values()){
            for(ConfigTaskTuban k:karr){
                if(k!=null){
                    listNew.add(k);
                }
            }
        }
        return listNew;
    }

    /**
     * 同步提交图斑调查状态
     */
    private void syncStatus() {
        // Pulls statuses from the server on one worker thread in three steps. Submitted ids set
        // status 2, 3 or 5 to 4; the list from getTbTubanIds sets 2, 3, 4 or 5 to 8; the list from
        // getShTubanIds sets any status to 9. Order matters: a record in the first two lists goes
        // from 2 to 4 and then to 8.
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }

        boolean netWorkState = ConnectUtil.isNetworkConnected(mContext);
        if (!netWorkState) {// 网络状态不可用
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (mProgress == null) {
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgress.setTitle("正在同步图斑调查状态");
        mProgress.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                String resultFids = mApp.getSurveyLogic().getSubmitTubanIds(taskInfo.f_bizid, strErr);
                if (!TextUtils.isEmpty(resultFids) && !"null".equals(resultFids)) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("update ").append(taskInfo.f_tablename).append(" set ")
                            .append(BaseField.fstatus).append(" = ").append(4)
                            .append(" where (")
                            .append(BaseField.fstatus).append(" = ").append(2).append(" or ")
                            .append(BaseField.fstatus).append(" = ").append(3).append(" or ")
                            .append(BaseField.fstatus).append(" = ").append(5).append(")")
                            .append(" and ").append(BaseField.fid).append(" in (");
                    String[] fids = resultFids.split(",");
                    for (int i = 0; i < fids.length; i++) {
                        // Ids are quoted, with single quotes doubled, for example a,b gives in
                        // ('a','b').
                        builder.append("'").append(fids[i].replace("'", "''")).append("'");
                        if (i < fids.length - 1) {
                            builder.append(",");
                        }
                    }
                    builder.append(")");
                    Log.d("updateSql", builder.toString());
                    presenter.execSQL(builder.toString());
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                        }
                    });
                }

                resultFids = mApp.getSurveyLogic().getTbTubanIds(taskInfo.f_bizid, strErr);
                if (!TextUtils.isEmpty(resultFids) && !"null".equals(resultFids)) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("update ").append(taskInfo.f_tablename).append(" set ")
                            .append(BaseField.fstatus).append(" = ").append(8)
                            .append(" where (")
                            .append(BaseField.fstatus).append(" = ").append(2).append(" or ")
                            .append(BaseField.fstatus).append(" = ").append(4).append(" or ")
                            .append(BaseField.fstatus).append(" = ").append(3).append(" or ")
                            .append(BaseField.fstatus).append(" = ").append(5).append(")")
                            .append(" and ").append(BaseField.fid).append(" in (");
                    String[] fids = resultFids.split(",");
                    for (int i = 0; i < fids.length; i++) {
                        builder.append("'").append(fids[i].replace("'", "''")).append("'");
                        if (i < fids.length - 1) {
                            builder.append(",");
                        }
                    }
                    builder.append(")");
                    Log.d("updateSql", builder.toString());
                    presenter.execSQL(builder.toString());
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                        }
                    });
                }

                resultFids = mApp.getSurveyLogic().getShTubanIds(taskInfo.f_bizid, strErr);
                // The progress closes only after the third step, and 同步完成 shows only when that
                // step had ids.
                if (!TextUtils.isEmpty(resultFids) && !"null".equals(resultFids)) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("update ").append(taskInfo.f_tablename).append(" set ")
                            .append(BaseField.fstatus).append(" = ").append(9)
                            .append(" where ")
                            .append(BaseField.fid).append(" in (");
                    String[] fids = resultFids.split(",");
                    for (int i = 0; i < fids.length; i++) {
                        builder.append("'").append(fids[i].replace("'", "''")).append("'");
                        if (i < fids.length - 1) {
                            builder.append(",");
                        }
                    }
                    builder.append(")");
                    Log.d("updateSql", builder.toString());
                    presenter.execSQL(builder.toString());
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            ToastUtil.showMsgInCenterLong(mContext, "同步完成");
                            refreshData();
                        }
                    });
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 退出管理状态，或关闭弹窗，或返回上一级
     */
    @Override
    public void backBtnClick() {
        // Manage mode is left first; otherwise an open popup closes; only then is the screen
        // destroyed, refreshing the daily task list when it is in the stack.
        if (commomAdapter.isManager()) {
            iv_manage.setVisibility(View.VISIBLE);
            view_work_area.setVisibility(View.VISIBLE);
            view_mangage_tips.setVisibility(View.GONE);
            commomAdapter.updateView(false);
            refreshManageView(false);

            //恢复数据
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
        } else {
            if(popupWindow!=null && popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            else if(areaPopupWindow!=null && areaPopupWindow.isShowing()){
                areaPopupWindow.dismiss();
            }
            else if(filterPopupWindow!=null && filterPopupWindow.isShowing()){
                filterPopupWindow.dismiss();
            }
            else {
                if(mUiMgr.getDailyTaskListMgr().isLayoutInStack()){
                    mUiMgr.getDailyTaskListMgr().refreshData();
                }
                destroyLayout();
                super.backBtnClick();
            }
        }

    }

    @Override
    public void destroyLayout() {
        InputMethodManager inputMethodManager = (InputMethodManager)mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        View view = ((Activity)mContext).getWindow().getDecorView();

        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }

        mFilterBean = null;
        filterStr.clear();
        filterViews.clear();
        hasFilter = false;
        unregistBroadcast();
        presenter.clear();
        presenter = null;

        loadMoreAdapter.loadingComplete();
        loadMoreAdapter = null;
        commomAdapter = null;
        configFilterAdapter0 = null;
        configFilterAdapter = null;
        if (tubanMap != null) {
            tubanMap.clear();
        }
        if(regionEntityList!=null){
            regionEntityList.clear();
        }
        if(regionFilterList!=null){
            regionFilterList.clear();
        }
        if(workAreaList!=null){
            workAreaList.clear();
        }
        if(mRunnable!=null){
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }

        if(areaHasChecked!=null){
            areaHasChecked.clear();
        }

        if(rootView!=null){
            mUiContainer.removeView(rootView);
            rootView = null;
        }
    }

    /**
     * Each receiver is unregistered once and its field reset, so initBroadcast can register it
     * again later.
     */
    private void unregistBroadcast() {
        if(mUploadBroadcastReceiver!=null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver=null;
        }
        if(mAddBroadcastReceiver!=null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver=null;
        }
        if (configTaskNewMsgReceiver != null) {
            mContext.unregisterReceiver(configTaskNewMsgReceiver);
            configTaskNewMsgReceiver = null;
        }

    }

    @Override
    protected void addLayout() {
        if(!ViewUtil.checkViewAdded(mUiContainer,rootView)){
            if(rootView==null){
                initUi();
                bindClick();
                initBroadcast();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        }
        else{
            rootView.setVisibility(View.VISIBLE);
        }
        if(mRunnable==null) {
            mRunnable = new MyRunnable();
            mHandler.postDelayed(mRunnable, 30 * 1000);
        }
    }

    /**
     * Runs recheckWorkArea and posts itself again 30 seconds later until removed.
     */
    private class MyRunnable implements Runnable {

        @Override
        public void run() {
            recheckWorkArea();

            mHandler.postDelayed(this, 30000);
        }
    }

    public String getBizId() {
        return taskInfo == null? null: taskInfo.f_bizid;
    }

    public List<TaskGroupInfo> getListGroupInfos() {
        return listGroupInfos;
    }

    /**
     * True when name under path resolves, after .. and links, strictly inside baseDir. Example: a
     * tbId of ../.. makes the target leave the gst folder and returns false. An IOException gives
     * false.
     */
    private static boolean isInsideDir(String baseDir, String path, String name) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads missing gst images of the task's records. A record counts as done when a folder
     * named by its f_id exists under gst/bizid, and processIds keeps ids already queued, so
     * repeated calls do not queue them twice.
     */
    public void downloadGstFile() {
        List<String> fids = presenter.selectFIds();
        if(CollectionUtil.isEmpty(fids)) return;

        String gstRootPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "gst" + File.separator + taskInfo.f_bizid;
        File file = new File(gstRootPath);
        if (file.exists() && file.isDirectory()) {
            String[] list = file.list();
            if (list != null && list.length > 0) {//如果目录不为空，则把已下载过的缩略图过滤
                for (String l : list) {
                    fids.remove(l);
                }
            }
        }
        if(CollectionUtil.isEmpty(fids)) return;

        List<String> processFids = new ArrayList<>();
        if(CollectionUtil.isEmpty(processIds)){
            processIds.addAll(fids);
            processFids.addAll(fids);
        }else{
            for(String fid:fids){
                if(!processIds.contains(fid)){
                    processIds.add(fid);
                    processFids.add(fid);
                }
            }
        }

        if(CollectionUtil.isNotEmpty(processFids)) {
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < processFids.size(); i++) {
                        if(taskInfo == null){
                            return;
                        }

                        // A batch is sent at every index that is a non-zero multiple of 20 and at
                        // the last index. Example: 45 ids give batches of 21, 20 and 4.
                        builder.append(processFids.get(i));
                        // 批量查询
                        if ((i > 0 && i % 20 == 0) || i == processFids.size() - 1) {
                            List<TbGstBean> gstBeans = new ArrayList<>();
                            boolean sign = mApp.getSurveyLogic().getGstByTbIds(taskInfo.f_bizid, builder.toString(), gstBeans, strErr);

                            if (sign) {
                                for (TbGstBean bean : gstBeans) {
                                    // Stops when the presenter is gone, as after destroyLayout.
                                    ConfigTaskAutoListPresenter p = presenter;
                                    if(p == null){
                                        return;
                                    }
                                    TbGstBean gstBean = p.selectGstById(bean.getId(), strErr);
                                    // A new image is downloaded as id.png under gst/bizId/tbId,
                                    // and a row is inserted only when the download succeeded.
                                    if (gstBean == null) {
                                        String path = SurveyApp.CONFIG_TASK_PATH + File.separator + "gst" + File.separator + bean.getBizId() + File.separator + bean.getTbId() + File.separator;
                                        String imgType = "png";
                                        String newName = bean.getId() + "." + imgType;
                                        if (!isInsideDir(SurveyApp.CONFIG_TASK_PATH + File.separator + "gst", path, newName)) {
                                            continue;
                                        }
                                        boolean success = DownloadManager.getInstance().downloadTransObs(bean.getUrl(), path, newName, strErr);
                                        if (success) {
                                            if (presenter == null) return;
                                            bean.setLocalPath(path + newName);
                                            p.insertGst(bean, strErr);
                                        }
                                    } else {
                                        // A known image without a file or with a different md5:
                                        // the old file is deleted when the md5 differs, the image
                                        // is downloaded again and the row updated, also when the
                                        // download failed.
                                        if (TextUtils.isEmpty(gstBean.getLocalPath()) || !bean.getMd5().equals(gstBean.getMd5())) {
                                            String path = SurveyApp.CONFIG_TASK_PATH + File.separator + "gst" + File.separator + bean.getBizId() + File.separator + bean.getTbId() + File.separator;
                                            String imgType = "png";
                                            String newName = bean.getId() + "." + imgType;
                                            if (!isInsideDir(SurveyApp.CONFIG_TASK_PATH + File.separator + "gst", path, newName)) {
                                                continue;
                                            }
                                            if (!bean.getMd5().equals(gstBean.getMd5())) {
                                                File oldFile = new File(path, newName);
                                                if (oldFile.exists()) {
                                                    oldFile.delete();
                                                }
                                            }
                                            boolean success = DownloadManager.getInstance().downloadTransObs(bean.getUrl(), path, newName, strErr);
                                            if (success) {
                                                bean.setLocalPath(path + newName);
                                            }
                                            if (presenter == null) return;
                                            p.updateGst(bean, "f_id = ?", new String[]{bean.getId()});
                                        }
                                    }
                                }
                            }
                            builder.setLength(0);
                        } else {
                            builder.append(",");
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns a new list with only the chosen region, marking it chosen; the list is empty when
     * there is none.
     */
    public List<RegionEntity> getRegionEntityList() {
        List<RegionEntity> regionEntityList=new ArrayList<>();
        if(chosenRegion!=null){
            chosenRegion.setChosen(true);
            regionEntityList.add(chosenRegion);
        }
        return regionEntityList;
    }

    public List<RegionEntity> getRegionFilterList() {
        return regionFilterList;
    }

    @Override
    public void hiddenLayout() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(),0); //强制隐藏键盘

        if(rootView!=null){
            rootView.setVisibility(View.GONE);
        }
        if(mRunnable!=null){
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * Sets the screen up for a task: stores the configuration, adds gst and media tables to the
     * task database when needed, installs the filter bean, builds the adapters, picks the region
     * column, creates the presenter, restores the work area and loads data. The views must exist
     * already, so addLayout has to run first.
     */
    public void initData(ConfigTaskInfo configTaskInfo, List<TaskGroupInfo> listGroupInfos, List<TaskGroupInfo> searchGroupInfos,
                         List<TaskGroupInfo> filterGroupInfos, List<TaskField> taskFields,FilterBean filterBean) {
        this.taskInfo = configTaskInfo;
        this.listGroupInfos = listGroupInfos;
        this.searchGroupInfos = searchGroupInfos;
        this.filterGroupInfos = filterGroupInfos;
        this.taskFields = taskFields;
        ((MainActivity)mContext).syncMessageInTbListMgr(taskInfo.f_bizid);

        //初始化枚举数据
        EnumDataManager.init(mContext, PubDef.APP_PATH+File.separator+ "EUMN.DB");

        //业务数据库升级
        DealAndUpateHelper helper = new DealAndUpateHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", configTaskInfo);
        if (configTaskInfo.showScreenshotTab()) {
            helper.addGstTable(strErr);
        }
        helper.addMediaTables(strErr);

        if (filterBean == null) {
            mFilterBean = new FilterBean();
        } else {
            mFilterBean = filterBean;
        }
        // The field entity list is replaced by an empty one; initRecycler refills it only while
        // configFilterAdapter is null.
        ArrayList<FilterFieldEntity> fieldEntityList=new ArrayList<>();
        mFilterBean.setFieldEntityList(fieldEntityList);

        Log.i("yk--->","开始1 "+ TimeUtil.stampToDate(System.currentTimeMillis()));

        titleTv.setText(configTaskInfo.f_bizname);
        view_task_tb_all.setVisibility(View.VISIBLE);
        view_task_tb_my.setVisibility(View.VISIBLE);
        configTaskSortTime.setVisibility(View.GONE);

        initRecycler();

        //区域筛选，行政区代码
        regionFilterList.clear();

        // Decided before checkWorkAreaByLocation, whose refreshChosenRegion reads bAreaSysFilter
        // through getSysFilterAreaData.
        bAreaSysFilter=false;
        XZQDM="f_xzqdm";
        for(TaskField taskField:taskFields){
            if("f_xzqdmsys".equals(taskField.f_fieldname)){
                bAreaSysFilter=true;
                XZQDM = "f_xzqdmsys";
                break;
            }
        }

        // Created before checkWorkAreaByLocation, which loads the list through it.
        if(presenter == null){
            presenter = new ConfigTaskAutoListPresenter(this, taskInfo,configTaskInfo.f_mode, SurveyApp.CONFIG_TASK_PATH + File.separator +
                    taskInfo.f_tablename + ".db", taskInfo.f_tablename,taskInfo.f_version, searchGroupInfos,taskFields);
        }

        Log.i("yk--->","开始2 "+ TimeUtil.stampToDate(System.currentTimeMillis()));
        checkWorkAreaByLocation();
        Log.i("yk--->","开始3 "+ TimeUtil.stampToDate(System.currentTimeMillis()));

        LownerConfigInfo lownerConfigInfo= AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(configTaskInfo.f_bizid);
        if(lownerConfigInfo!=null){
            if(lownerConfigInfo.isNewMsg==1){
                config_new_msg_tv.setVisibility(View.VISIBLE);
            }else{
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }

        //是否显示添加地块按钮
        if(configTaskInfo.f_allownew ==1){
            configTaskListBottomAdd.setVisibility(View.VISIBLE);
        }else{
            configTaskListBottomAdd.setVisibility(View.GONE);
        }

        if("zjd".equals(configTaskInfo.f_remark)) {
            configTaskListBottomAddTv.setText("新增宗地");
            configTaskListBottomUploadTv.setText("提交成果");
        }else if(configTaskInfo.isGdzldj() || configTaskInfo.isGdhc()){
            configTaskListBottomAddTv.setText("新增调查样点");
            configTaskListBottomUploadTv.setText("成果提交");
        }else{
            configTaskListBottomAddTv.setText("新增地块");
            configTaskListBottomUploadTv.setText("成果提交");
        }

        Log.i("yk--->","开始5 "+ TimeUtil.stampToDate(System.currentTimeMillis()));
        if(bAreaSysFilter){
            view_filter_area_sys.setVisibility(View.VISIBLE);
            tv_filter_area.setText("全部");
        }else{
            view_filter_area_sys.setVisibility(View.INVISIBLE);
        }

        if(searchGroupInfos!=null&&searchGroupInfos.size()>0){
            tv_start_search.setVisibility(View.VISIBLE);
        }else{
            tv_start_search.setVisibility(View.GONE);
        }

        sfdhTitle.setVisibility(configTaskInfo.f_isapprove==1?View.VISIBLE:View.GONE);
        sfdh.setVisibility(configTaskInfo.f_isapprove==1?View.VISIBLE:View.GONE);
        tv_status_tj.setText("图斑状态");
        view_ytb.setVisibility(View.VISIBLE);
        if(configTaskInfo.showScreenshotTab()) {
            processIds.clear();
            downloadGstFile();
        }
        // The reset-state control is shown for one fixed task id only; for other tasks its
        // visibility stays as the layout sets it.
        if("c4d62b7b-06e4-4bef-9f91-f11b043d3af6".equals(configTaskInfo.f_bizid)){
            tv_rest_state.setVisibility(View.VISIBLE);
        }

        viewSyncStatus.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility()==View.VISIBLE;
    }

    /**
     * Appends a page. Each new record takes the chose flag of the map entry with the same f_id and
     * then replaces that entry. Ignored while hidden or before the adapter exists.
     */
    public void onLoadMoreResult(final boolean haveMore, List<ConfigTaskTuban> list) {
        if (!isVisible() || commomAdapter == null) {
            return;
        }
        if(CollectionUtil.isNotEmpty(list)) {
            //地块保持之前的选择状态
            tuben.addAll(list);
            for (int i = 0; i < list.size(); i++) {
                String f_id = null;
                for (TaskField taskField : list.get(i).getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_id")) {
                        if (taskField.getValue() != null) {
                            f_id = (String) taskField.getValue();
                        }
                        break;
                    }
                }
                if (!TextUtils.isEmpty(f_id)) {
                    if (tubanMap.containsKey(f_id)) {
                        ConfigTaskTuban configTaskTuban = tubanMap.get(f_id);
                        if (configTaskTuban != null) {
                            if (configTaskTuban.isChose()) {
                                list.get(i).setChose(true);
                            }
                        }
                    }
                    tubanMap.put(f_id, list.get(i));
                }
            }
        }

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

    //在线领取完成后的回调
    public void receiveFinished() {
        // Runs on the UI thread: closes the progress, recounts, clears the selection in both
        // collections and leaves manage mode.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }

                ToastUtil.showMsgInCenterLong(mContext, "在线领取成功");
                refreshTaskNum();
                for(String key:tubanMap.keySet()){
                    ConfigTaskTuban configTaskTuban=tubanMap.get(key);
                    if(configTaskTuban.isChose()){
                        configTaskTuban.setChose(false);
                    }
                }

                for(int i=0;i<tuben.size();i++){
                    if(tuben.get(i).isChose()){
                        tuben.get(i).setChose(false);
                    }
                }

                view_work_area.setVisibility(View.VISIBLE);
                iv_manage.setVisibility(View.VISIBLE);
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

    /**
     * Reloads the first page with the current key, unless a load-more is in progress. Load more is
     * disabled until the new page reports whether more exist.
     */
    public void refreshData() {
        //上拉加载中不刷新
        if (loadMoreAdapter.isLoading()) {
            return;
        }
        refreshTaskNum();

        loadMoreAdapter.setLoadMore(false);

        if(configTaskListEtKey==null) {
            if(presenter!=null) {
                presenter.initDatas(null, mFilterBean);
            }
        }else{
            if(presenter!=null){
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        }

        // Shows the new-message marker from the lower config record.
        LownerConfigInfo lownerConfigInfo= AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        if(lownerConfigInfo!=null){
            if(lownerConfigInfo.isNewMsg==1){
                config_new_msg_tv.setVisibility(View.VISIBLE);
            }else{
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only swaps the configuration and creates a presenter when there is none; it does not reload.
     */
    public void refreshData(ConfigTaskInfo configTaskInfo, List<TaskGroupInfo> listGroupInfos, List<TaskGroupInfo> searchGroupInfos,
                List<TaskGroupInfo> filterGroupInfos, List<TaskField> taskFields, FilterBean filterBean) {
        this.taskInfo = configTaskInfo;
        this.listGroupInfos = listGroupInfos;
        this.searchGroupInfos = searchGroupInfos;
        this.filterGroupInfos = filterGroupInfos;
        this.taskFields = taskFields;

        if(presenter == null){
            presenter = new ConfigTaskAutoListPresenter(this, taskInfo,taskInfo.f_mode, SurveyApp.CONFIG_TASK_PATH + File.separator +
                    taskInfo.f_tablename + ".db", taskInfo.f_tablename,taskInfo.f_version, searchGroupInfos,taskFields);
        }
    }

    /**
     * Shows the result count for two seconds while a filter is active. The timer is added to
     * compositeDisposable so destroyLayout cancels it; setData creates that container.
     */
    @SuppressLint("SetTextI18n")
    public void refreshFilterTips(int num) {
            if (hasFilter) {
                tv_filter_num.setText("共筛选出" + num + "条");
                tv_filter_num.setVisibility(View.VISIBLE);

                // 2秒后隐藏筛选结果提示
                compositeDisposable.add(Observable.timer(2L,TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                tv_filter_num.setVisibility(View.GONE);
                            }
                    }));
            }
    }

    /**
     * Reads the task configuration again from its database and applies the first entry. presenter
     * is set to null first, so refreshData creates one with the new fields; the data manager for
     * the table is replaced too.
     */
    public void refreshUpdate() {
        //重新解析
        final String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";

        final Map<ConfigTaskInfo, List<TaskField>> map = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
        if (map == null || map.size() == 0) {
            return;
        }


        final ConfigTaskGroupHelper helper = new ConfigTaskGroupHelper(dbPath,taskInfo.f_tablename);
        final List<TaskGroupInfo> listGroupInfos = helper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
        final List<TaskGroupInfo> filterGroupInfos = helper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
        final List<TaskGroupInfo> searchGroupInfos = helper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);

        presenter = null;

        // 只处理第一个任务配置
        Iterator<ConfigTaskInfo> iterator = map.keySet().iterator();
        if (iterator.hasNext()) {
            final ConfigTaskInfo configTaskInfo = iterator.next();

            ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, dbPath, taskInfo.f_tablename, map.get(configTaskInfo));

            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshData(configTaskInfo, listGroupInfos, searchGroupInfos,
                            filterGroupInfos, map.get(configTaskInfo),  mFilterBean);
                }
            });
        }

    }

    /**
     * Applies for a work area on the server and reports the result. mProgress is set to null after
     * it closes, so the next use creates a new dialog.
     */
    public void registZyq(final String zyqId) {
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

        if (mProgress == null) {
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgress.setTitle("正在申请");
        mProgress.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
        final StringBuffer zyqErr = new StringBuffer();
        final boolean isSeccess = mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, zyqId, zyqErr);

        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                    mProgress = null;
                }

                if (isSeccess) {
                    // Both outcomes append whatever text zyqErr holds to the message.
                    ToastUtil.showMsgInCenterLong(mContext, "申请作业区成功，请等待审核！" + zyqErr.toString());
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "注册任务区失败!" + zyqErr.toString());
                }
            }
        });
            }
        });
    }

    /**
     * Entry point from the task screen. It stores the configuration, then, online, compares the
     * local table version with the server's. A newer version downloads the database to TEMP_PATH,
     * preferring an OBS URL, parses it, reloads the configuration, calls initData with it and
     * broadcasts task.change. Every other outcome calls initData with the current values; offline,
     * initData runs at once.
     */
    public void setData(ConfigTaskInfo taskInfo, List<TaskGroupInfo> listGroupInfos,
                        List<TaskGroupInfo> searchGroupInfos,
                        List<TaskGroupInfo> filterGroupInfos,
                        List<TaskField> taskFields,FilterBean mFilterBean) {
        this.taskInfo = taskInfo;
        this.listGroupInfos = listGroupInfos;
        this.searchGroupInfos = searchGroupInfos;
        this.filterGroupInfos = filterGroupInfos;
        this.taskFields = taskFields;
        this.mFilterBean = mFilterBean;

        // 版本检测
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");
        if (null == compositeDisposable || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        if(mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
            if(mProgress == null){
                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
            }
            mProgress.setTitle("检测数据库版本号");
            mProgress.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer version = new StringBuffer();
                    StringBuffer dbUrl = new StringBuffer();
                    if (mApp.getSurveyLogic().getConfigTaskDbUrlById(ConfigTaskAutoListMgr.this.taskInfo.f_bizid, dbUrl, version, strErr)) {
                        // A missing or non-numeric version gives 0 and no update. Example: local 3
                        // and server 5 updates; server 3 does not.
                        int vernum = StringUtil.getInt(version.toString(),0);
                        if (ConfigTaskAutoListMgr.this.taskInfo.f_tableversion < vernum) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mProgress != null && mProgress.isShowing()){
                                        mProgress.setTitle("正在更新数据库");
                                    }
                                }
                            });
                            String configTaskDB = dbUrl.toString();
                            String localDBPath = SurveyApp.TEMP_PATH;//保存文件本地路径
                            String fileName = null;
                            if (!TextUtils.isEmpty(configTaskDB)) {
                                // The file name is the part after the last separator of the URL.
                                int lastIndex = configTaskDB.lastIndexOf(File.separator);
                                if (lastIndex != -1) {
                                    fileName = (configTaskDB.substring(lastIndex + File.separator.length()));//获取文件名称
                                }
                            }
                            //开始下载文件
                            if (!TextUtils.isEmpty(fileName)) {
                                FileUtil.mkDirs(localDBPath);
                                File localDB = new File(localDBPath, fileName);
                                if (localDB.exists()) {
                                    localDB.delete();
                                }
                                String obsUrl = mApp.getSurveyLogic().getObsUrl(configTaskDB,strErr);
                                if(!TextUtils.isEmpty(obsUrl)){
                                    configTaskDB = obsUrl;//能取到OBS地址则从该地址下载，否则直接下载原地址
                                }
                                // A failed download falls through to initData with the current
                                // configuration.
                                if (mApp.getSurveyLogic().downloadSamllFile( localDB, strErr,configTaskDB)) {
                                    try {
                                        //解析数据库,入库
                                        ParserConfigTaskManager.getInstance().parserTask(ConfigTaskAutoListMgr.this.taskInfo.f_bizid,false,ConfigTaskAutoListMgr.this.taskInfo.f_mode, 0, localDB.getAbsolutePath());
                                        //读取配置信息
                                        String path = SurveyApp.CONFIG_TASK_PATH + File.separator + ConfigTaskAutoListMgr.this.taskInfo.f_tablename+".db";
                                        Map<ConfigTaskInfo, List<TaskField>> configTaskInfoListMap = ParserConfigTaskManager.getInstance().getConfigInfos(path);
                                        if(configTaskInfoListMap == null|| configTaskInfoListMap.size()==0){
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(mProgress != null && mProgress.isShowing()){
                                                        mProgress.dismiss();
                                                    }
                                                    initData(ConfigTaskAutoListMgr.this.taskInfo, ConfigTaskAutoListMgr.this.listGroupInfos, ConfigTaskAutoListMgr.this.searchGroupInfos, ConfigTaskAutoListMgr.this.filterGroupInfos, ConfigTaskAutoListMgr.this.taskFields, ConfigTaskAutoListMgr.this.mFilterBean);
                                                }
                                            });
                                            return;
                                        }
                                        ConfigTaskGroupHelper configTaskGroupHelper = new ConfigTaskGroupHelper(path, ConfigTaskAutoListMgr.this.taskInfo.f_tablename);
                                        //获取各个分组列表
                                        List<TaskGroupInfo> tempListGroupInfos = configTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                        List<TaskGroupInfo> tempFilterGroupInfos = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                        List<TaskGroupInfo> tempSearchGroupInfos = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);

                                        presenter = null;
                                        // 只取第一个配置任务
                                        Iterator<ConfigTaskInfo> iterator = configTaskInfoListMap.keySet().iterator();
                                        if (iterator.hasNext()) {
                                            ConfigTaskInfo configTaskInfo = iterator.next();
                                            ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, path, ConfigTaskAutoListMgr.this.taskInfo.f_tablename, configTaskInfoListMap.get(configTaskInfo));
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(mProgress != null && mProgress.isShowing()){
                                                        mProgress.dismiss();
                                                    }
                                                    initData(configTaskInfo, tempListGroupInfos, tempSearchGroupInfos,tempFilterGroupInfos, configTaskInfoListMap.get(configTaskInfo), ConfigTaskAutoListMgr.this.mFilterBean);
                                                }
                                            });
                                        }

                                        //通知任务已变更
                                        mContext.sendBroadcast(new Intent("task.change"));

                                    } catch (Exception e) {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(mProgress != null && mProgress.isShowing()){
                                                    mProgress.dismiss();
                                                }
                                                initData(ConfigTaskAutoListMgr.this.taskInfo, ConfigTaskAutoListMgr.this.listGroupInfos, ConfigTaskAutoListMgr.this.searchGroupInfos, ConfigTaskAutoListMgr.this.filterGroupInfos, ConfigTaskAutoListMgr.this.taskFields, ConfigTaskAutoListMgr.this.mFilterBean);
                                            }
                                        });
                                        e.printStackTrace();
                                        strErr.append(e.getMessage());
                                    }
                                    return;
                                }
                            }
                        }
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mProgress != null && mProgress.isShowing()){
                                mProgress.dismiss();
                            }
                            initData(ConfigTaskAutoListMgr.this.taskInfo, ConfigTaskAutoListMgr.this.listGroupInfos, ConfigTaskAutoListMgr.this.searchGroupInfos, ConfigTaskAutoListMgr.this.filterGroupInfos, ConfigTaskAutoListMgr.this.taskFields, ConfigTaskAutoListMgr.this.mFilterBean);
                        }
                    });
                }
            });
        }else{
            initData(taskInfo, listGroupInfos, searchGroupInfos, filterGroupInfos, taskFields, mFilterBean);
        }

    }

    /**
     * Puts a page into the list. The tab selection follows whether the filters contain the string
     * resource str_task_filter_my. A refresh clears tuben first; each new record takes over the
     * chose flag of its old map entry and replaces it. tubanMap is not cleared, so the count below
     * includes every selected record still in the map.
     */
    public void setRecyclerDatas(List<ConfigTaskTuban> data, boolean isRefresh,boolean more) {
        if(!isVisible() || commomAdapter == null){
            return;
        }
        if(mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_task_filter_my))){
            view_task_tb_all.setSelected(false);
            view_task_tb_all.setBackground(mContext.getDrawable(R.drawable.taskall_unselected_shape));
            view_task_tb_my.setSelected(true);
            view_task_tb_my.setBackground(mContext.getDrawable(R.drawable.taskmy_selected_shape));
        }else{
            view_task_tb_all.setSelected(true);
            view_task_tb_all.setBackground(mContext.getDrawable(R.drawable.taskall_selected_shape));
            view_task_tb_my.setSelected(false);
            view_task_tb_my.setBackground(mContext.getDrawable(R.drawable.taskmy_unselected_shape));
        }

        if (isRefresh) {
            tuben.clear();
        }
        swipeRefreshLayout.setRefreshing(false);
        if(CollectionUtil.isNotEmpty(data)){
            tuben.addAll(data);
            for (int i = 0; i < data.size(); i++) {
                List<TaskField> taskFields = data.get(i).getTaskFields();
                String f_id = null;
                for (TaskField taskField :taskFields) {
                    if(taskField.f_fieldname.equals("f_id")){
                        f_id = taskField.getValue() ==null?null:(String) taskField.getValue();
                        break;
                    }
                }

                if(!TextUtils.isEmpty(f_id)){
                    if(tubanMap.containsKey(f_id)){
                        ConfigTaskTuban configTaskTuban = tubanMap.get(f_id);
                        if(configTaskTuban!=null && configTaskTuban.isChose()){
                            data.get(i).setChose(true);
                        }
                    }
                    tubanMap.put(f_id,data.get(i));
                }
            }
        }
        commomAdapter.setDatas(tuben);
        // more decides whether the load-more footer stays active.
        loadMoreAdapter.setLoadMore(more);
        loadMoreAdapter.notifyDataSetChanged();
        int count = 0;
        for (String key :tubanMap.keySet()){
            if(tubanMap.get(key).isChose()){
                count++;
            }
        }
        tv_sel_num.setText("已选择"+count+"项");
    }

    @Override
    public void showLayout() {
        // Builds or shows the view, then hides the map behind it.
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).hideMap();
    }

    @Override
    public void showLayoutFromStack() {
        // Back from the stack: the view is attached or shown again, and the list is reloaded with
        // the current key.
        addLayout();
        if(presenter != null){
            presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
        }
    }
}
