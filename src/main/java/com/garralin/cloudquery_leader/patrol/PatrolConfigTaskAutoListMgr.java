/*
 * Drives the list screen of one patrol task: it shows the task's tuban records from a local task
 * database through a presenter, with paging, keyword search, status and dictionary filters, time
 * sorting, administrative-region choice, a batch manage mode (delete, claim, drone hand-off),
 * per-record sharing and archive export, adding a record after sign-in, and a tab of sign-in days
 * fetched from the server. setData is the entry point: online, it may first download and parse a
 * newer task database, and it always ends in initData, which builds the presenter and adapters and
 * loads the first page. Loaded pages come back through setRecyclerDatas and onLoadMoreResult,
 * which keep tuben (display order) and tubanMap (keyed by f_id, holding each record's selection)
 * in step. Server and database work runs on worker threads or RxJava io streams and posts results
 * to the UI thread. destroyLayout disposes the streams, unregisters the receivers and drops the
 * views so the next show rebuilds everything.
 */
package com.garralin.cloudquery_leader.patrol;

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
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.patrol.bean.SignInDateBean;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import app.recycler.CommonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import loadmore.LoadMoreAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskUploadActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog2;
import java.io.Serializable;
import java.util.Iterator;
import java.util.UUID;
import androidx.collection.ArraySet;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.Date;
import java.util.Set;
import android.content.IntentFilter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;
import app.recycler.CommonViewHolder;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.patrol.bean.SignInBean;
import com.garralin.cloudquery_leader.util.TimeUtil;
import app.recycler.MultiTypeAdapter;
import java.text.ParseException;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.configtask.adapter.RegionExpandAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.util.DensityUtil;
import android.view.Gravity;
import android.view.WindowManager;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import android.widget.Button;
import androidx.core.content.res.ResourcesCompat;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import android.app.Activity;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.DefaultValueBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskFieldTypeEnum;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import garralin.tdtlibrary.util.GeoPoint;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import java.util.concurrent.TimeUnit;

/**
 * Inherits mContext, mApp, mUiMgr and mUiContainer from BaseUIMgr; every handler here reads them
 * directly.
 */
public class PatrolConfigTaskAutoListMgr extends BaseUIMgr {
    private static final int PAGE_SIZE = 20;
    /**
     * Task configuration being shown. setData, initData and both refreshData overloads replace it,
     * and almost every handler reads f_bizid, f_tablename (which names the database file as
     * <f_tablename>.db under the config path) or its mode flags from it.
     */
    ConfigTaskInfo taskInfo;

    /**
     * Result codes for shareHandler. downloadGalleryPdf posts the literal values 1 and 2, which
     * match these two constants, after it asks the server for a PDF directly.
     */
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private static final int GALLERY_ARCHIVE_FAIL = 2;

    /**
     * Built in initData or refreshData(...) only when it is null, using patrolTaskNetBean's plan
     * and task ids, so setData must have stored that bean first. destroyLayout and refreshUpdate
     * set it to null so the next init builds a fresh one.
     */
    private PatrolConfigTaskAutoListPresenter presenter;
    /**
     * Rebuilt in showSharePopupWindow for the record being shared. downloadGalleryPdf queries
     * media through it, so the share popup has to be opened for a record before its archive can be
     * generated.
     */
    private ConfigTaskDataManager dataManager;
    private ViewGroup rootView;

    // 标题
    private TextView titleTv;
    //标题
    private LinearLayout titleBack;
    private View title_layout;
    private View view_title_right;

    //排序
    private LinearLayout configTaskSortTime;
    private TextView configTaskSortTimeTv;
    private ImageView configTaskSortTimeIv;

    //筛选
    private LinearLayout configTaskFilter;
    private ImageView configTaskFilterIv;

    //下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    //配置任务列表
    private RecyclerView configTaskListRecycler;
    /**
     * The list adapter. It is wrapped by loadMoreAdapter, which is what the RecyclerView holds, so
     * data-change notifications go through loadMoreAdapter. isManager() and updateView(...) carry
     * the manage-mode state.
     */
    private ConfigTuBanAutoListAdapter commomAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    CommonAdapter adapter;

    //Manage
    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListManageReceive;
    private LinearLayout configTaskListManageUav;
    private LinearLayout configTaskListManageDel;

    //底部布局
    private LinearLayout configTaskListBottomLayout;
    //添加按钮
    private LinearLayout configTaskListBottomAdd;
    // 上传按钮
    private LinearLayout configTaskListBottomUpload;

    //底部添加文字
    private TextView configTaskListBottomAddTv;
    // 底部上传文字
    private TextView configTaskListBottomUploadTv;

    // recycler
    private RecyclerView signRecycler;


    private ProgressDialog mProgress;

    private View popView;
    /**
     * popupWindow is the work-area chooser, areaPopupWindow the administrative-region filter and
     * filterPopupWindow the value picker for one filter field. backBtnClick closes whichever of
     * them is showing before it leaves the screen.
     */
    private PopupWindow popupWindow, areaPopupWindow, filterPopupWindow;
    // 是否显示工作区域筛选
    private boolean bAreaSysFilter;

    private RecyclerView configFilterRv;
    private ConfigFilterAdapter configFilterAdapter;
    private RecyclerView filterRv;
    private PopConfigFilterValueAdapter filterValueAdapter;

    /**
     * Records in display order. It is handed to commomAdapter and loadMoreAdapter's load-more
     * call, and the positions that item callbacks receive index into it, so it has to match the
     * rows on screen.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * Keyed by each record's f_id value. Selection counts come from here, and when a page is
     * loaded again the new object takes the isChose flag of the old entry with the same key before
     * it replaces it.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();//所有图斑
    /**
     * Field definitions of the task; initData loops over them without a null check, and
     * getTaskFieldByName searches them by f_fieldname.
     */
    private List<TaskField> taskFields;
    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;
    private List<TaskGroupInfo> searchGroupInfos;
    private PatrolTaskNetBean patrolTaskNetBean;
    /**
     * Starts at Desc. changeTimeSortType flips it between Desc and Asc and writes the matching
     * sort into mFilterBean, and refreshTimeSortView picks the icon from it.
     */
    private SortType timeSortType = SortType.Desc;
    /**
     * The eight status chips from initFilterUi. A chip's selected state is the pending choice in
     * the filter panel, and its trimmed text is the value stored in mFilterBean's filter list.
     */
    private List<View> filterViews = new ArrayList<>();
    /**
     * Reused list that the OK button fills and hands to mFilterBean.setFilters; the same list
     * object is cleared and refilled on the next OK.
     */
    private List<String> filterStr = new ArrayList<>();
    //是否有筛选
    private boolean hasFilter = false;
    private static final boolean SHOW_AREA_FILTER = false;
    // 筛选过滤的数据
    private FilterBean mFilterBean;
    private LinearLayout lyFilter, lyContentStatus, lyContentStatusTj, lyTitleStatus, lyTitleStatusTj;
    private TextView tvFilter, tvAllSelect, tvPatrolSign;
    private View viewBottom;
    private LinearLayout bottomLayout;
    private TextView tv_sel_num;
    //巡图中所有
    private RelativeLayout view_task_tb_all;
    private TextView tv_task_tb_all;
    private View tv_cancel_search, tv_start_search;
    private View task_tb_all_divider;
    //巡图中自己
    private RelativeLayout view_task_tb_my;
    private TextView tv_task_tb_my;
    private View task_tb_my_divider;
    private GwEditText configTaskListEtKey;//关键字搜索框
    private TextView configTaskListTvSearch;//搜索按钮
    //右侧 管理
    private View iv_manage;
    private ImageView ivAllSelect;
    private TextView tvBcdc, tvWdc, tvWtj, tvYdc, tvYtj, tvWdh, tvDh, tvYtb;
    private View viewPatrolSign, config_new_msg_tv, view_ytb;
    private View view_mangage_tips;
    private ImageView ivLevelStatus, ivLevelStatusTj, iv_filter_area, iv_chosen_area, iv_level_area;
    private TextView tv_filter_area, tv_chosen_area;
    private View ly_title_area, view_filter_area, view_chosen_area, view_work_area;
    private RecyclerView recycler_filter_area, recycler_filter_area1;
    /**
     * PDF written by the current archive share. downloadGalleryPdf sets it, and shareHandler reads
     * its length and path when the download finishes.
     */
    private File archiveFile;
    /**
     * XZQDM is the column used in region SQL: initData sets f_xzqdmsys when the task has a field
     * of that name, otherwise f_xzqdm.
     */
    private String archiveTemplateId, XZQDM;
    private FrameLayout filterFrame;
    private View view_search;
    PopupWindow popupShareWindow;

    private TextView ok;
    private TextView reset;
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;
    private ConfigTaskTuban archiveTuban;

    private CommonAdapter areaSysAdapter;
    // 行政区域列表 adapter
    private CommonAdapter areaFilterAdapter;
    private AreaFilterExpandAdapter expandAdapter;

    private ConfigFilterAdapter0 configFilterAdapter0;

    private TaskAddBroadcastReceiver mAddBroadcastReceiver;

    //当前选中的行政区域
    private RegionEntity chosenRegion;
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private List<RegionEntity> workAreaList=new ArrayList<>();

    /**
     * Holds the RxJava subscriptions. setData creates it, destroyLayout disposes it and sets it to
     * null, so addTuban, getSignData and refreshFilterTips must run between those two calls.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Which record tab the presenter lists: false for the first tab, true for the second. It is
     * passed when the presenter is created and again through presenter.setShowImportant when a tab
     * is tapped.
     */
    private boolean showImportant = false;

    /**
     * Main-thread handler used to close the work-area popup 50 ms after a region is picked.
     */
    private Handler mHandler = new Handler();

    /**
     * true when the record has no media, so the worker in downloadGalleryPdf posts the result
     * itself; false when media go to the upload manager together with shareHandler and the worker
     * posts nothing.
     */
    private boolean canShareDirect = true;
    /**
     * Shared error text filled by many server calls on different threads. Several callers reset it
     * with setLength(0) before a call, and the handlers read it into toast messages.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Field values of the record last opened in the share popup: f_id names the archive folder and
     * the media query, f_tbmc goes into the PDF file name, f_shape, f_shape1 and f_requestid feed
     * the cloud check.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Photos and other media of the record being archived; filled on a worker in
     * downloadGalleryPdf and read by the 111 branch of shareHandler.
     */
    private List<Media> mediaList = new ArrayList<>();
    /**
     * Set while an archive share runs. The 111 and 112 branches act only while it is set, and each
     * result branch clears it.
     */
    private boolean isArchiveSharing = false;
    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    /**
     * Worked out per record in showSharePopupWindow: hasShape when f_shape or f_shape1 is
     * non-empty, hasCloud when the stored cloud query for f_requestid has a service with state 1.
     */
    boolean hasCloud = false;
    boolean hasShape = false;

    /**
     * 图斑档案分享：111 开始生成档案，112 分享失败，GALLERY_ARCHIVE_FAIL 下载失败，GALLERY_ARCHIVE_SUCCESS 下载成功后分享文件
     */
    private Handler shareHandler = new Handler() {
        // Runs on the thread that created the handler; the archive work for 111 is moved to a
        // worker, and the other codes only touch the dialog, toasts and the share dialog.
        @Override
        public void handleMessage(Message msg) {
            // Builds the archive request on a worker: the task's share JSON under info, and the
            // record's share JSON under tb with the photo list under list; the server writes the
            // PDF into archiveFile.
            if (msg.what == 111) {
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
                                    // Only photos go into the archive request; any other media
                                    // type is skipped.
                                    if (media.getType() != Media.TYPE_PHOTO) {
                                        continue;
                                    }
                                    // 相对路径补全为 OSS 地址
                                    if (!TextUtils.isEmpty(media.getServerpath())
                                            && !media.getServerpath().startsWith("http")
                                            && mApp.getApplyOss() != null
                                            && !TextUtils.isEmpty(mApp.getApplyOss().bucket)
                                            && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                        // A relative server path is made absolute from the
                                        // configured bucket and endpoint, in the form scheme,
                                        // bucket, dot, endpoint host, slash, path. A leading
                                        // scheme on the endpoint is removed first so it does not
                                        // appear twice; a path that already starts with http is
                                        // left as it is.
                                        media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s",
                                                mApp.getApplyOss().bucket, mApp.getApplyOss().endpoint.replaceFirst("^http://", ""),
                                                media.getServerpath()));
                                    }
                                    array.put(media.getShareJson());
                                }
                                shareJson.put("list", array);
                                object.put("tb", shareJson);
                                Log.i("haha", "run: " + shareJson.toString());
                                // The download runs on the worker; its outcome is sent back as a
                                // message so the dialog and toasts are handled on the handler's
                                // thread.
                                if (mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile, object.toString(),
                                        archiveTemplateId, strErr)) {
                                    Message message = new Message();
                                    message.what = GALLERY_ARCHIVE_SUCCESS;
                                    shareHandler.sendMessage(message);
                                } else {
                                    shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                            }
                        }
                    });
                }
            } else if (msg.what == 112) {
                // Does nothing when no archive share is running.
                if (!isArchiveSharing) {
                    return;
                }
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
            } else if (msg.what == GALLERY_ARCHIVE_FAIL) {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
            } else if (msg.what == GALLERY_ARCHIVE_SUCCESS) {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                // A zero-length file is reported as empty even though the download call succeeded;
                // the share dialog opens only for a non-empty file.
                if (archiveFile.length() == 0L) {
                    ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                    return;
                }
                new FileShareDialog(mContext, archiveFile.getPath()).show();
            }
        }
    };

    /**
     * Puts the 'more' placeholder back into a field's value list after its value popup closes,
     * since the popup removes it. Level 1, and level 0 with maxLevel below 2, insert it at index 3
     * only when there are at least 4 values; level 0 with maxLevel 2 or more, and every other
     * level, add it at index 3 when there are at least 4 values and at the end otherwise. When
     * inserted at 3 it is marked selected if any value from index 3 on is selected or has selected
     * sub-values, so the visible chip shows a hidden choice. Example: six values with the fifth
     * selected give v0, v1, v2, more (selected), v3, v4, v5.
     */
    private void addMoreToFilter(FilterFieldEntity filterFieldEntity) {
        if (filterFieldEntity == null) {
            return;
        }
        List<SelectEnumDomain> entityList = filterFieldEntity.getValues();
        if (entityList == null) {
            return;
        }
        if (filterFieldEntity.getFieldDicLevel() == 0) {
            if (filterFieldEntity.getMaxLevel() < 2) {
                if (entityList.size() >= 4) {
                    SelectEnumDomain moreSelectEnumDomain = getMoreSelectEnumDomain();
                    boolean isChoice = false;
                    // Indices 3 onward are the values pushed behind the placeholder; the first
                    // three stay visible and are not checked.
                    for (int i = 3; i < entityList.size(); i++) {
                        SelectEnumDomain selectEnumDomain = entityList.get(i);
                        if (selectEnumDomain.isSel() || (selectEnumDomain.getSeledEnumDomains() != null && selectEnumDomain.getSeledEnumDomains().size() > 0)) {
                            isChoice = true;
                            break;
                        }
                    }
                    moreSelectEnumDomain.setSel(isChoice);
                    entityList.add(3, moreSelectEnumDomain);

                }
            } else {
                SelectEnumDomain moreSelectEnumDomain = getMoreSelectEnumDomain();
                boolean isChoice = false;
                if (entityList.size() >= 4) {
                    for (int i = 3; i < entityList.size(); i++) {
                        SelectEnumDomain selectEnumDomain = entityList.get(i);
                        if (selectEnumDomain.isSel() || (selectEnumDomain.getSeledEnumDomains() != null && selectEnumDomain.getSeledEnumDomains().size() > 0)) {
                            isChoice = true;
                            break;
                        }
                    }
                    moreSelectEnumDomain.setSel(isChoice);
                    entityList.add(3, moreSelectEnumDomain);
                } else {
                    // With fewer than four values the placeholder is appended at the end and keeps
                    // its default, unselected state.
                    entityList.add(moreSelectEnumDomain);
                }
            }
        } else if (filterFieldEntity.getFieldDicLevel() == 1) {

            if (entityList.size() >= 4) {
                SelectEnumDomain moreSelectEnumDomain = getMoreSelectEnumDomain();
                boolean isChoice = false;
                for (int i = 3; i < entityList.size(); i++) {
                    SelectEnumDomain selectEnumDomain = entityList.get(i);
                    if (selectEnumDomain.isSel() || (selectEnumDomain.getSeledEnumDomains() != null && selectEnumDomain.getSeledEnumDomains().size() > 0)) {
                        isChoice = true;
                        break;
                    }
                }
                moreSelectEnumDomain.setSel(isChoice);
                entityList.add(3, moreSelectEnumDomain);
            }
        } else {
            SelectEnumDomain moreSelectEnumDomain = getMoreSelectEnumDomain();
            boolean isChoice = false;
            if (entityList.size() >= 4) {
                for (int i = 3; i < entityList.size(); i++) {
                    SelectEnumDomain selectEnumDomain = entityList.get(i);
                    if (selectEnumDomain.isSel() || (selectEnumDomain.getSeledEnumDomains() != null && selectEnumDomain.getSeledEnumDomains().size() > 0)) {
                        isChoice = true;
                        break;
                    }
                }
                moreSelectEnumDomain.setSel(isChoice);
                entityList.add(3, moreSelectEnumDomain);
            } else {
                entityList.add(moreSelectEnumDomain);
            }
        }
    }

    /**
     * 监听上传成功广播，更新状态
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only while isLayoutInStack() reports this screen in the stack; otherwise the
            // broadcast is dropped.
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    /**
     * 监听任务新增广播，bizid 与当前任务一致时更新状态
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                // A broadcast without a bizid extra, or sent while no task is set, does not
                // reload.
                String taskId = intent.getStringExtra("bizid");
                if (taskId != null && taskInfo != null && taskInfo.f_bizid != null && taskInfo.f_bizid.equals(taskId)) {
                    refreshData();
                }
            }
        }
    }

    /**
     * 任务新消息广播，刷新列表
     */
    class ConfigTaskNewMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    private ConfigTaskNewMsgReceiver configTaskNewMsgReceiver;
    //巡查任务
    private View sfdhTitle;


    // 签到、巡查
    private long startTime, endTime;
    // adapter
    private CommonAdapter<SignInDateBean> signInAdapter;
    // load adapter
    private LoadMoreAdapter signLoadMoreWrapper;
    /**
     * Sign-in days shown in the sign tab. getSignData appends to it and derives the next server
     * page from its size.
     */
    private List<SignInDateBean> signInDateBeans = new ArrayList<>();
    // 照片 标注 新增
    private TextView tvPatrolPhoto, tvPatrolImportant;
    private View signViewRefresh;
    private TextView tv_filter_num;


    /**
     * Only hands the arguments to BaseUIMgr; the views are inflated later, in addLayout.
     */
    public PatrolConfigTaskAutoListMgr(Context context, ViewGroup root, UIManager uiManager) {
        super(context, root, uiManager);
    }

    //行政区域筛选
    private View view_filter_area_sys;

    // 休息
    private View tv_rest_state;

    /**
     * Wires the listeners for the views found by initUi and initFilterUi. addLayout calls it once,
     * right after initUi, because these handlers read those view fields without null checks.
     */
    private void bindClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        // Opens the track view for this patrol task's id and time window, so patrolTaskNetBean
        // must already be set by setData.
        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getTrackViewMgr().showLayout(patrolTaskNetBean.getId(),
                        patrolTaskNetBean.getStarttime(),patrolTaskNetBean.getEndtime());
            }
        });

        // 刷新界面
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the first page with the current keyword and the applied
                // filter.
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        });

        // The upload screen gets the task, an otherwise empty record that only carries the field
        // definitions, the region SQL from getFilterSql and the list group configuration.
        configTaskListBottomUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ConfigTaskUploadActivity.class);
                intent.putExtra("taskInfo", taskInfo);

                ConfigTaskTuban tuban = new ConfigTaskTuban();
                tuban.setTaskFields(taskFields);

                intent.putExtra("taskTuban", tuban);
                intent.putExtra("filterSql", getFilterSql());
                intent.putExtra("listGroupInfos",
                        (Serializable) listGroupInfos);
                mContext.startActivity(intent);
            }
        });

        // The random UUID becomes the new record's f_tbbh; addTuban gives f_id a second, separate
        // UUID.
        configTaskListBottomAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uuid = UUID.randomUUID().toString();
                addTuban(uuid);
            }
        });


        configTaskListTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty keyword is refused with a toast. Clearing the box goes through the
                // clear listener below instead, which reloads without a keyword.
                String searchstr = configTaskListEtKey.getText().toString();
                if (TextUtils.isEmpty(searchstr)) {
                    ToastUtil.showMsg(mContext, "请输入搜索的内容");
                    return;
                }

                presenter.searchDatas(taskInfo, searchstr,mFilterBean);
            }
        });

        configTaskListEtKey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                presenter.initDatas(null, mFilterBean);
            }
        });

        configTaskSortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTimeSortType();
            }
        });

        // 重置过滤
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 重置列表样式
                for (View fview : filterViews) {
                    // Reset only clears the pending chips and the adapter's field values;
                    // mFilterBean keeps the applied filter until OK is pressed.
                    fview.setSelected(false);
                }
                // 有自定义字段的过滤类型
                if (configFilterAdapter.getDatas() != null && configFilterAdapter.getDatas().size() > 0) {
                    for (FilterFieldEntity fieldEntity : configFilterAdapter.getDatas()) {
                        for (SelectEnumDomain enumDomain : fieldEntity.getValues()) {
                            enumDomain.setTreeSel(false);
                        }
                    }
                    configFilterAdapter.notifyDataSetChanged();
                }
            }
        });

        // OK commits the pending choice: the texts of the selected chips become mFilterBean's
        // filter list, and copies of the adapter's field entities become its field list, so later
        // edits in the panel leave the applied filter alone until OK is pressed again.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置过滤样式
                filterStr.clear();

                for (View filterview : filterViews) {
                    if (filterview.isSelected()) {
                        filterStr.add(((TextView)filterview).getText().toString().trim());
                    }
                }
                // mFilterBean must be non-null here; initData replaces a null bean with a new one.
                mFilterBean.setFilters(filterStr);

                filterFrame.setVisibility(View.GONE);

                // 重置自定义过滤
                // 有自定义字段的过滤类型
                List<FilterFieldEntity> fieldEntityList = copyFilterFieldEntityList(configFilterAdapter.getDatas());
                mFilterBean.setFieldEntityList(fieldEntityList);

                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);

                // Runs after the reload request so the filter label reflects the filter just
                // applied.
                refreshFilterView();
            }
        });

        // Tapping outside the panel closes it without applying anything.
        filterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
            }
        });

        //自动任务的筛选
        configTaskFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the panel rebuilds the pending state from the applied one: each chip is
                // selected only if its text is in mFilterBean's filter list, and the adapter gets
                // fresh copies of the applied field entities, so choices left unapplied last time
                // are dropped.
                if (filterFrame.getVisibility() == View.GONE && mFilterBean != null) {
                    // 重置列表样式
                    for (View fview : filterViews) {
                        fview.setSelected(false);
                    }
                    List<String> filterlist = mFilterBean.getFilters();
                    if (filterlist != null && filterlist.size() > 0) {
                        for (String filtername : filterlist){
                            for (View fview : filterViews) {
                                if (filtername.equals(((TextView) fview).getText().toString().trim())) {
                                    fview.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }

                    // 重置自定义过滤
                    List<FilterFieldEntity> fieldEntityList = copyFilterFieldEntityList(mFilterBean.getFieldEntityList());
                    configFilterAdapter.setDatas(fieldEntityList);

                    filterFrame.setVisibility(View.VISIBLE);
                }
            }
        });

        // 管理模式
        iv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manage mode is refused while the search bar is open.
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                // 在管理模式前 判断已选择了多少
                int sel_num = 0;
                // The count covers every selected entry in tubanMap, which reloads do not clear,
                // so it can include records that are not on the current page.
                Iterator<String> iterator = tubanMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ConfigTaskTuban entity = tubanMap.get(key);
                    if (entity.isChose())
                        sel_num = sel_num + 1;
                }
                tv_sel_num.setText("已选择" + sel_num + "项");

                // Entering manage mode hides the work-area bar, shows the selection tip and
                // switches the adapter to selection rows.
                view_work_area.setVisibility(View.GONE);
                view_mangage_tips.setVisibility(View.VISIBLE);
                commomAdapter.updateView(true);
                refreshManageView(true);

                // Notifying the adapter while the RecyclerView computes its layout throws an
                // IllegalStateException, so the call is posted to run after the current pass; the
                // same pattern recurs below.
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

        // 全部图斑
        view_task_tb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tab that is already selected does nothing. Switching to All removes
                // the '我的' entry from the applied filters before reloading, and the manage bar is
                // redrawn because the claim action depends on this tab.
                if (!view_task_tb_all.isSelected()) {
                    view_task_tb_all.setSelected(true);
                    view_task_tb_my.setSelected(false);
                    if (mFilterBean != null && CollectionUtil.isNotEmpty(mFilterBean.getFilters())
                            && mFilterBean.getFilters().contains("我的")) {
                        mFilterBean.getFilters().remove("我的");
                    }

                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });

        // 我的图斑
        view_task_tb_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!view_task_tb_my.isSelected()) {
                    view_task_tb_my.setSelected(true);
                    view_task_tb_all.setSelected(false);

                    // 过滤逻辑 我的。
                    if (mFilterBean == null) {
                        mFilterBean = new FilterBean();
                        List<String> filters = new ArrayList<String>();
                        filters.add("我的");
                        mFilterBean.setFilters(filters);
                    } else if (!CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                        if (!mFilterBean.getFilters().contains("我的"))
                            mFilterBean.getFilters().add("我的");

                        if (mFilterBean.getFilters().contains("下发"))
                            mFilterBean.getFilters().remove("下发");
                    } else {
                        List<String> filters = new ArrayList<String>();
                        filters.add("我的");
                        mFilterBean.setFilters(filters);
                    }

                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });

        // 删除
        configTaskListManageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteTuben();
            }
        });

        // 无人机
        configTaskListManageUav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The selected records are collected from tubanMap, not from the current page
                // list.
                List<ConfigTaskTuban> tuban = new ArrayList<>();
                Iterator<String> iterator = tubanMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ConfigTaskTuban entity = tubanMap.get(key);
                    if (entity.isChose())
                        tuban.add(entity);
                }

                if (CollectionUtil.isNotEmpty(tuban)) {
                    // Name field handed to the drone app: the list field name from the
                    // f_configinfo JSON when that is set, otherwise the first LIST group field of
                    // the task's group table; a parse error or no result leaves it null.
                    String targetName = null;
                    if (taskInfo != null){
                        if (!TextUtils.isEmpty(taskInfo.f_configinfo)) {
                            try {
                                ListShowConfigInfo listShowConfigInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                if (listShowConfigInfo != null && listShowConfigInfo.getList() != null)
                                    targetName = listShowConfigInfo.getList().getFieldname();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(
                                    SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                                    taskInfo.f_tablename);
                            if (helper != null && helper.checkGroupExist()) {
                                // 获取列表配置
                                List<TaskGroupInfo> listGroupInfos = helper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                if (CollectionUtil.isNotEmpty(listGroupInfos)) {
                                    targetName = listGroupInfos.get(0).f_filedname;
                                }
                            }
                        }
                    }

                    // Both sources empty: f_tbmc is used as the name field.
                    if (TextUtils.isEmpty(targetName))
                        targetName = "f_tbmc";
                    // After the hand-off the selection is cleared in both tubanMap and tuben and
                    // manage mode ends.
                    UAVutil.callUAV(mContext, tuban, targetName,"",taskInfo,new UAVutil.AfterGotoApp() {
                        @Override
                        public void afterGotoApp() {
                            // 重置图斑选择状态
                            Iterator<String> iterator = tubanMap.keySet().iterator();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                ConfigTaskTuban entity = tubanMap.get(key);
                                if (entity.isChose())
                                    entity.setChose(false);
                            }

                            for (ConfigTaskTuban entity : tuben) {
                                if (entity.isChose())
                                    entity.setChose(false);
                            }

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
                } else
                    ToastUtil.showMsgInCenterLong(mContext, "请勾选图斑");
            }
        });

        // 领取
        configTaskListManageReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Claiming needs both a network connection and an online login; either missing
                // stops here with a toast.
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                if(!mApp.isOnlineLogin()){
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }

                StringBuffer errorMsg = new StringBuffer();

                // Only selected records that are not already the user's are sent to the server.
                List<ConfigTaskTuban> tuban = new ArrayList<>();
                Iterator<String> iterator = tubanMap.keySet().iterator();
                boolean isSel = false;
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ConfigTaskTuban entity = tubanMap.get(key);
                    // isSel remembers that at least one record was ticked, so the toast below can
                    // tell "already yours" apart from "nothing ticked".
                    if (entity.isChose()) {
                        isSel = true;
                        boolean isMy = false;
                        List<TaskField> mTaskfield = entity.getTaskFields();
                        Iterator<TaskField> taskfiledit = mTaskfield.iterator();
                        while (taskfiledit.hasNext()) {
                            TaskField taskField = taskfiledit.next();
                            if ("f_ismy".equals(taskField.f_fieldname) || "f_ismycreate".equals(taskField.f_fieldname)) {
                                // The first of f_ismy or f_ismycreate that is found decides; its
                                // value is cast to int, so it has to be an Integer, and any
                                // non-zero value counts as mine.
                                isMy = (int)taskField.getValue() == 0 ? false : true;
                                break;
                            }
                        }
                        if (!isMy)
                            tuban.add(entity);
                    }

                }
                // 判断是否有选择图斑
                if (tuban.size() > 0) {

                    if (mProgress == null)
                        mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                    mProgress.setTitle("检测领取状态中");
                    mProgress.show();

                    // The server ids are the f_id values; a record without an f_id field
                    // contributes an empty string.
                    JSONArray ids = new JSONArray();
                    for (int i = 0, size = tuban.size(); i < size; i++) {
                        ConfigTaskTuban entity = tuban.get(i);
                        String id = "";
                        List<TaskField> mTaskfield = entity.getTaskFields();
                        Iterator<TaskField> taskfieldlist = mTaskfield.iterator();
                        while (taskfieldlist.hasNext()) {
                            TaskField taskField = taskfieldlist.next();
                            if ("f_id".equals(taskField.f_fieldname)) {
                                id = (String) taskField.getValue();
                                break;
                            }
                        }
                        ids.put(id);
                    }
                    // Two-step claim on a worker. checkReceivedTask runs first; when it returns
                    // true, the user confirms on the UI thread before receivedTask runs, otherwise
                    // receivedTask runs straight away. On success presenter.receiveTubanList gets
                    // the records; on failure the dialog closes and the error text is shown.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // 检查是否已被领取

                            if (mApp.getSurveyLogic().checkReceivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing())
                                            mProgress.dismiss();
                                        String msg;
                                        // The prompt is worded for one id or for several.
                                        if (ids.length() == 1)
                                            msg = "该图斑已被其他人认领，是否继续认领？";
                                        else
                                            msg = "已有图斑被其他人认领过，是否继续认领？";
                                        showComfrimDlg(msg, new LogoffDialog.OnDialogListener() {
                                            @Override
                                            public void setConfirm(LogoffDialog dialog) {
                                                dialog.dismiss();
                                                if (mProgress == null)
                                                    mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                                                mProgress.setTitle("正在领取中");
                                                mProgress.show();

                                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                                            presenter.receiveTubanList(tuban);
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
                                // The progress title changes on the UI thread while the claim call
                                // continues on this worker.
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing())
                                            mProgress.setTitle("正在领取中");
                                    }
                                });
                                // 无人认领时 直接到在线服务领取
                                if (mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)) {
                                    presenter.receiveTubanList(tuban);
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
                        }
                    });
                } else
                    ToastUtil.showMsgInCenterLong(mContext, isSel ? "勾选的图斑已经是您的图斑" : "请勾选要认领的图斑");

            }
        });

        // 外勤状态展开与收起
        lyTitleStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the status section of the filter panel and flips its arrow icon.
                if(lyContentStatus.getVisibility() == View.VISIBLE){
                    lyContentStatus.setVisibility(View.GONE);
                    ivLevelStatus.setImageResource(R.drawable.arror_down);
                }else{
                    lyContentStatus.setVisibility(View.VISIBLE);
                    ivLevelStatus.setImageResource(R.drawable.arror_up);
                }

            }
        });

        // 外勤状态展开与收起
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

        // 筛选条件
        ly_title_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 工作区范围展开与收起
                if (recycler_filter_area.getVisibility() == View.VISIBLE) {
                    recycler_filter_area.setVisibility(View.GONE);
                    iv_level_area.setImageResource(R.drawable.arror_down);
                } else {
                    recycler_filter_area.setVisibility(View.VISIBLE);
                    iv_level_area.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // 搜索
        tv_start_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                title_layout.setVisibility(View.GONE);
                view_search.setVisibility(View.VISIBLE);
                // The hint is built from the SEARCH group aliases; without any alias a generic
                // prompt is shown.
                String searchHint = getSearchHint(searchGroupInfos);
                if (!TextUtils.isEmpty(searchHint)) {
                    configTaskListEtKey.setHint(searchHint);
                } else {
                    configTaskListEtKey.setHint("请输入");
                }
                tv_start_search.setVisibility(View.GONE);
            }
        });

        // 取消搜索
        tv_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling search clears the keyword and reloads only when a keyword was
                // entered; otherwise it just restores the title bar.
                if (!TextUtils.isEmpty(configTaskListEtKey.getText().toString())) {
                    configTaskListEtKey.getText().clear();
                    if (presenter != null) presenter.initDatas(null, mFilterBean);
                }
                title_layout.setVisibility(View.VISIBLE);
                view_search.setVisibility(View.GONE);
                tv_start_search.setVisibility(View.VISIBLE);
            }
        });

        // 工作区范围菜单
        view_chosen_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view_search.getVisibility() == View.VISIBLE) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                // The arrow is turned back by the popup's dismiss listener in showAreaPopWindow.
                iv_chosen_area.setImageResource(R.drawable.arror_up);
                showAreaPopWindow(view_work_area);
            }
        });

        //业务筛选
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

        tv_rest_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming asks the presenter to reset the submitted state of records; the list
                // reloads only when that succeeds.
                LogoffDialog2 resetDlg = new LogoffDialog2(mContext, "所有已提交图斑的状态将更改为未提交，确认重置?", null, 1);
                resetDlg.setOperateStr("取消", "确定");
                resetDlg.setOnDialogListener(new LogoffDialog2.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog2 dialog) {
                        dialog.dismiss();

                        // 重置提交状态
                        if (presenter.restUploadState()) {
                            refreshData();
                            ToastUtil.showMsgInCenterLong(mContext, "重置成功");
                        } else
                            ToastUtil.showMsgInCenterLong(mContext, "重置失败");
                    }

                    @Override
                    public void setcancel(LogoffDialog2 dialog) {
                        dialog.dismiss();
                    }
                });
                resetDlg.show();
                resetDlg.setWidth(0.85);
            }
        });

        tvPatrolPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First record tab: the presenter switches to showImportant false and reloads only
                // when the second tab was active, so tapping the current tab only recolours it.
                initTab(0);
                if (showImportant){
                    showImportant = false;
                    if (presenter != null){
                        presenter.setShowImportant(showImportant);
                        presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    }
                }
            }
        });
        tvPatrolImportant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initTab(1);
                // Second record tab: same as the first, with showImportant true.
                if (!showImportant){
                    showImportant = true;
                    if (presenter != null){
                        presenter.setShowImportant(showImportant);
                        presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    }
                }
            }
        });
        tvPatrolSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sign-in tab only swaps the visible panels; its data were loaded in initData
                // and further pages come from load-more.
                initTab(2);
            }
        });

    }

    /**
     * Toggles the time sort between descending and ascending, updates the icon and reloads the
     * first page with the current keyword. The first setSort(DESC) is overwritten by whichever
     * branch runs when timeSortType is Desc or Asc. mFilterBean must be non-null.
     */
    private void changeTimeSortType(){
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if(timeSortType==SortType.Desc){
            timeSortType=SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        }
        else if(timeSortType==SortType.Asc){
            timeSortType=SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
    }

    /**
     * Restores the region saved for this user and task from preferences (file
     * file_task_chosen_region plus the user id, key f_bizid), rebuilds regions from the cached
     * work areas, then, when online with a network and a configured work area, refreshes them from
     * the server in the background.
     */
    private void checkWorkAreaByLocation(){
        chosenRegion = null;
        String chosenRegionStr = (String) SharedPrefrencesUtil.getData(mContext, "file_task_chosen_region"+mApp.getUserID(), taskInfo.f_bizid,
                "");
        if (!TextUtils.isEmpty(chosenRegionStr)) {
            chosenRegion = JSON.parseObject(chosenRegionStr, RegionEntity.class);
        }
        this.initLocalRegionEntityList();
        if(mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
            if(taskInfo.configWorkArea()){
                this.initOnlineRegionEntityList();
            }

        }
    }

    /**
     * Returns a new list of each entity's copy(), or null for null input; an empty list gives an
     * empty list. It keeps the filter panel's entities and mFilterBean's entities as different
     * objects.
     */
    private List<FilterFieldEntity> copyFilterFieldEntityList(List<FilterFieldEntity> mFilterFieldEntities){
        if(mFilterFieldEntities==null){
            return null;
        }
        List<FilterFieldEntity> filterFieldEntityList = new ArrayList<>();
        for(FilterFieldEntity mFilterFieldEntity : mFilterFieldEntities){
            filterFieldEntityList.add(mFilterFieldEntity.copy());
        }
        return filterFieldEntityList;
    }

    /**
     * Batch delete of the ticked records after a yes/no dialog; nothing ticked gives a toast and
     * no dialog.
     */
    private void deleteTuben(){

        boolean flag = false;
        // Only looks for one ticked entry to decide whether to show the dialog.
        for(String key : tubanMap.keySet()){
            ConfigTaskTuban configTaskTuban = tubanMap.get(key);
            if(configTaskTuban.isChose()){
                flag = true;
                break;
            }
        }
        if(flag){
            showComfrimDlg("确认删除", new LogoffDialog.OnDialogListener() {
                @Override
                public void setConfirm(LogoffDialog mLogoffDialog) {
                    mLogoffDialog.dismiss();
                    StringBuffer errsb=new StringBuffer();
                    Set<String> splitTubanBhList = new ArraySet<>();
                    String tbIdField = null;
                    // The entry iterator is used so that it.remove() can drop deleted entries
                    // while the map is being walked without a ConcurrentModificationException.
                    Iterator<Map.Entry<String, ConfigTaskTuban>> it = tubanMap.entrySet().iterator();
                    while(it.hasNext()){
                        Map.Entry<String, ConfigTaskTuban> entry = it.next();
                        ConfigTaskTuban tuban=entry.getValue();
                        if(tuban.isChose()){
                            // For tasks that allow splitting, the value of the first split field
                            // is read from each deleted record; a value such as A12_3 contributes
                            // its prefix A12, and the set keeps each prefix once.
                            if (taskInfo.allowSplitSpot()) {
                                String[] splitFields = taskInfo.getSplitFields();
                                if (splitFields.length > 0) {
                                    tbIdField =splitFields[0];
                                    List<TaskField> taskFields = tuban.getTaskFields();
                                    for (TaskField field : taskFields) {
                                        if (field.f_fieldname.equals(tbIdField)) {
                                            final String value = String.valueOf(field.getValue());
                                            if (!TextUtils.isEmpty(value) && value.contains("_")) {
                                                splitTubanBhList.add(value.substring(0,value.indexOf("_")));
                                                Log.d("splitTubanBhList",value.substring(0,value.indexOf("_")));
                                            }
                                        }
                                    }
                                }
                            }

                            // Stops at the first failed delete and shows its error. Entries
                            // removed from tubanMap before that stay removed, and the list and
                            // view below are updated to match.
                            if(!presenter.deleteConfigTaskTuban(tuban, errsb)){
                                ToastUtil.showMsg(mContext,errsb.toString());
                                break;
                            }
                            it.remove();
                        }
                    }
                    // The list drops the ticked spots that are no longer in the map, so both hold
                    // the same spots even when a delete fails.
                    Iterator<ConfigTaskTuban> tubanIterator = tuben.iterator();
                    while (tubanIterator.hasNext()){
                        ConfigTaskTuban listTuban = tubanIterator.next();
                        if(listTuban.isChose() && !tubanMap.containsValue(listTuban)){
                            tubanIterator.remove();
                        }
                    }
                    // Counts are refreshed and manage mode ends once the map and the list agree
                    // again.
                    refreshTaskNum();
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


                    // When prefixes were collected and dealSplitTuban returns true, paging is
                    // turned off and the first page reloads with the current keyword and filter.
                    if(splitTubanBhList.size()>0 && !TextUtils.isEmpty(tbIdField)){
                        if (presenter.dealSplitTuban(splitTubanBhList, tbIdField)) {
                            loadMoreAdapter.setLoadMore(false);
                            if(presenter!=null){
                                presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
                            }
                        }
                    }
                }

                @Override
                public void setcancel(LogoffDialog mLogoffDialog) {
                    mLogoffDialog.dismiss();
                }
            });

        }else{
            ToastUtil.showMsgInCenterLong(mContext, "请勾选要删除的图斑");
        }
    }

    /**
     * 下载图斑的档案
     * @param configTaskTuban
     */
    final void downloadGalleryPdf(final ConfigTaskTuban configTaskTuban, final ArchiveTemplateBean template){
        if(mProgress==null){
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        // A null f_id, or a null value in StringUtil.getString with an empty fallback for the name
        // parts, still yields a path; the folder name then comes from String concatenation of that
        // value.
        final String archivePath= SurveyApp.CONFIG_TASK_PATH + File.separator+"archive"+File.separator+tuBanKeyValue.get("f_id")+File.separator;
        File archiveDir = new File(archivePath);
        if(!archiveDir.exists()){
            archiveDir.mkdirs();
        }
        //清空文件夹
        FileUtil.deleteAllFilesOfDir(archiveDir,false);
        // The timestamp subfolder gives each run its own file, so a share dialog for an older PDF
        // is not overwritten by the next run.
        final String newArchivePath = archivePath+new Date().getTime()+File.separator;
        File newArchiveDir = new File(newArchivePath);
        if(!newArchiveDir.exists()){
            newArchiveDir.mkdirs();
        }
        final String pdfName = String.format(Locale.getDefault(), "%s%s档案.pdf",  StringUtil.getString(taskInfo.f_bizname,""), StringUtil.getString(tuBanKeyValue.get("f_tbmc"),""));
        archiveFile = new File(newArchivePath+ pdfName);
        if(archiveFile.exists()){
            archiveFile.delete();
        }

        isArchiveSharing = true;
        archiveTuban = configTaskTuban;
        archiveTemplateId = template.getId();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // The error buffer and the media list are reset on the worker, so leftovers from
                // an earlier share do not reach this one.
                strErr.setLength(0);
                mediaList.clear();
                List<Media> medias = dataManager.selectMedias("f_galleryid = ?", new String[]{tuBanKeyValue.get("f_id")}, null, null, strErr);
                mediaList.addAll(medias);


                boolean bOpt = false;
                if(CollectionUtil.isEmpty(mediaList)){
                    //下载pdf
                    canShareDirect = true;
                    try {
                        JSONObject jsonParam = new JSONObject();
                        JSONObject jsonTaskPara = taskInfo.getShareJson();
                        jsonParam.put("info",jsonTaskPara);
                        JSONObject jsonTuPara = configTaskTuban.getShareJson();
                        jsonTuPara.put("list", new JSONArray());
                        jsonParam.put("tb", jsonTuPara);
                        bOpt = mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile, jsonParam.toString(), template.getId(), strErr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        strErr.append(e.getMessage());
                    }
                }else{
                    //上传多媒体文件
                    canShareDirect = false;
                    ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadMediaFilesToOss(mApp, mediaList, configTaskTuban, shareHandler, strErr);
                }
                // Only the no-media branch reports from here; with media, canShareDirect is false
                // and the result has to arrive through shareHandler from the upload step.
                if(canShareDirect){
                    if(bOpt){
                        Message msg = new Message();
                        msg.what = 1;
                        shareHandler.sendMessage(msg);
                    }
                    else{
                        shareHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }

    /**
     * 获取过滤条件
     */
    private String getFilterSql(){
        // Builds a fragment appended to a where clause; it stays empty when no region with a code
        // is chosen. Example: column f_xzqdm and region code 3201 give " and f_xzqdm like
        // '3201%'", which matches 3201 and every code that starts with it.
        String filterSql = "";

        if(this.chosenRegion==null|| TextUtils.isEmpty(this.chosenRegion.getCode())){
            return filterSql;
        }
        String regionCode = this.chosenRegion.getCode();
        if(TextUtils.isEmpty(regionCode)){
            return filterSql;
        }
        filterSql = " and " + XZQDM + " like '" + regionCode + "%'";

        // With an administrative-region filter, the ticked leaf regions are collected: children of
        // an entry that has children, otherwise the entry itself. When all are ticked, or none, no
        // extra clause is added and the prefix match alone applies.
        if(CollectionUtil.isNotEmpty(this.regionFilterList )){
            boolean hasAddWhere = true;
            boolean isAddAll = true;
            List<RegionEntity> chosenData = new ArrayList<>();
            for(RegionEntity entity :this.regionFilterList ){
                if(CollectionUtil.isNotEmpty(entity.getRegionEntityList())){
                    for(RegionEntity subRegion : entity.getRegionEntityList()){
                        if(subRegion.isChosen()){
                            chosenData.add(subRegion);
                        }else{
                            isAddAll = false;
                        }
                    }
                }else{
                    if(entity.isChosen()){
                        chosenData.add(entity);
                    }else{
                        isAddAll = false;
                    }
                }
            }
            // The first branch applies here because filterSql already holds the prefix clause by
            // this point.
            if(chosenData.size()>0 && !isAddAll){

                if(filterSql.length() == 0){
                    hasAddWhere = false;
                }else{
                    filterSql+="and (";
                }
                StringBuilder querySqlBuilder = new StringBuilder();

                for(RegionEntity entity : chosenData){
                    // Each chosen code adds " <column> = <code> or", and the trailing two
                    // characters "or" are cut off. Example: codes 11 and 12 add "and ( f_xzqdm =
                    // 11 or f_xzqdm = 12 )" after the prefix clause.
                    querySqlBuilder.append(" ").append(XZQDM).append(" = ").append(entity.getCode()).append(" or");
                }
                querySqlBuilder.delete(querySqlBuilder.length() -2,querySqlBuilder.length());

                if(hasAddWhere){
                    filterSql+=querySqlBuilder.toString();
                    filterSql+=")";
                }else {
                    filterSql = querySqlBuilder.toString();
                }

            }
        }
        return filterSql;
    }

    /**
     * 返回查看更多的筛选项
     * @return
     */
    private SelectEnumDomain getMoreSelectEnumDomain(){
        // A new placeholder is built on each call; removeMoreFromFilter finds it again only by
        // this name text.
        EnumDomain moreEnumDomain = new EnumDomain();
        moreEnumDomain.f_name = "查看更多";
        moreEnumDomain.f_pid = -1;
        moreEnumDomain.f_level = 1;
        return new SelectEnumDomain(moreEnumDomain);
    }

    /**
     * 获取离线的工作区域
     */
    private void getOfflineWorkArea(){
        // Reads the work areas cached as a JSON array string in preference file file_task_region
        // plus the user id, under key f_bizid. Each object may carry code, name, x and y (strings
        // parsed to lon and lat with 0 as the fallback) and xmin to ymax bounds. An empty or
        // literal "null" string leaves the list empty, and a JSON error clears whatever was added
        // before it.
        workAreaList.clear();
        String regionDatas = (String) SharedPrefrencesUtil.getData(mContext, "file_task_region"+mApp.getUserID(), taskInfo.f_bizid,
                "");
        if(TextUtils.isEmpty(regionDatas) || regionDatas.equals("null")){
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(regionDatas);
            if(jsonArray.length()>0){
                for(int i = 0;i<jsonArray.length();i++){
                    RegionEntity entity = new RegionEntity();
                    JSONObject jsonObject= (JSONObject) jsonArray.get(i);
                    if(jsonObject.has("code")){
                        entity.setCode(jsonObject.getString("code"));
                    }
                    if(jsonObject.has("name")){
                        entity.setName(jsonObject.getString("name"));
                    }
                    if(jsonObject.has("x")){
                        entity.setLon(StringUtil.getDouble(jsonObject.getString("x"),0));
                    }
                    if(jsonObject.has("y")){
                        entity.setLat(StringUtil.getDouble(jsonObject.getString("y"),0));
                    }
                    if(jsonObject.has("xmin")){
                        entity.setXmin(jsonObject.getDouble("xmin"));
                    }
                    if(jsonObject.has("ymin")){
                        entity.setYmin(jsonObject.getDouble("ymin"));
                    }

                    if(jsonObject.has("xmax")){
                        entity.setXmax(jsonObject.getDouble("xmax"));
                    }

                    if(jsonObject.has("ymax")){
                        entity.setYmax(jsonObject.getDouble("ymax"));
                    }
                    // Entries without both a code and a name are dropped unless they carry
                    // sub-regions.
                    if( (!TextUtils.isEmpty(entity.getCode()) && !TextUtils.isEmpty(entity.getName()) ) || CollectionUtil.isNotEmpty(entity.getRegionEntityList())){
                        workAreaList.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            workAreaList.clear();
        }
        if(CollectionUtil.isNotEmpty(workAreaList)){

        }
    }

    /**
     * Asks the presenter for the region tree covering the cached work-area codes; the second
     * argument is true when the task has no configured work area. Returns whether the tree has
     * entries and stores an empty list rather than null when it has none; with no presenter the
     * old list is kept.
     */
    private boolean getRegoinData(){
        List<String> workAreaCodeList = getStrngListFromRegionList(workAreaList);
        if(presenter != null){
            this.regionEntityList  = presenter.getRegionList(workAreaCodeList,!taskInfo.configWorkArea());
        }
        if(CollectionUtil.isNotEmpty(this.regionEntityList)){
            return true;
        }
        this.regionEntityList = new ArrayList<>();
        return false;
    }

    /**
     * Joins the non-empty aliases with 或 after the prompt, e.g. aliases A and B give 请输入A或B.
     * Returns null for a null or empty list or when no alias is set, and the caller then shows a
     * generic prompt.
     */
    private String getSearchHint(List<TaskGroupInfo> taskGroupInfoList) {

        if (taskGroupInfoList == null || taskGroupInfoList.size() == 0) {
            return null;
        }
        String groupFieldAlias = "";
        for(TaskGroupInfo taskGroupInfo : taskGroupInfoList){
            if(!TextUtils.isEmpty(taskGroupInfo.f_alias)){
                if(TextUtils.isEmpty(groupFieldAlias)){

                }else{
                    groupFieldAlias+="或";
                }
                groupFieldAlias+=taskGroupInfo.f_alias;
            }
        }
        if (!TextUtils.isEmpty(groupFieldAlias)) {
            return "请输入"+groupFieldAlias;
        }else {
            return null;
        }
    }

    private View sfdh;

    /**
     * Loads one page of sign-in days for this patrol task on an io thread and appends it on the
     * main thread. Offline or without a network it returns before touching the list or the refresh
     * view. A refresh empties the list first and shows the refresh view.
     */
    private void getSignData(boolean isRefresh) {
        if(!mApp.isOnlineLogin())
            return;
        if (!ConnectUtil.isNetworkConnected(mContext))
            return;
        if(isRefresh) {
            signInDateBeans.clear();
            signViewRefresh.setVisibility(View.VISIBLE);
        }
        Disposable model = Observable.create(new ObservableOnSubscribe<List<SignInDateBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SignInDateBean>> e) throws Exception {
                ArrayList<SignInDateBean> beans = new ArrayList<>();
                strErr.setLength(0);
                // The page number comes from how many days are loaded, with 20 per page: 0 loaded
                // asks for page 1, 40 loaded asks for page 3.
                if (mApp.getSurveyLogic().getPatrolSignInList(beans, patrolTaskNetBean.getId(), signInDateBeans.size()/20+1, 20, strErr))
                {
                    e.onNext(beans);
                    e.onComplete();
                } else {
                    e.onError(new Throwable(strErr.toString()));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SignInDateBean>>() {
                    @Override
                    public void accept(List<SignInDateBean> regionEntities) throws Exception {
                        signViewRefresh.setVisibility(View.GONE);
                        if (CollectionUtil.isNotEmpty(regionEntities)) {
                            signInDateBeans.addAll(regionEntities);
                            // A full page of 20 keeps load-more on; a shorter page ends paging. An
                            // empty page or an error ends paging without a data notify.
                            notifyRecycler(true, regionEntities.size() >= 20);
                        } else {
                            notifyRecycler(false, false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        signViewRefresh.setVisibility(View.GONE);
                        notifyRecycler(false, false);
                        ToastUtil.showMsgInCenterLong(mContext, throwable.getMessage());
                    }
                });
        compositeDisposable.add(model);
    }

    /**
     * Returns the codes of the entries that have a non-empty code, in order; null or empty input
     * gives an empty list.
     */
    private List<String> getStrngListFromRegionList(List<RegionEntity> list) {
        List<String> strings = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(list)) {
            for (RegionEntity regionEntity : list) {
                if (TextUtils.isEmpty(regionEntity.getCode()))
                    continue;
                strings.add(regionEntity.getCode());
            }
        }
        return strings;
    }

    /**
     * Only for tasks with the administrative-region field: the label resets to 全部, the list
     * empties, and the presenter fills regionFilterList for the chosen region at the task's
     * granularity within the work areas. Without a chosen code the list stays empty.
     */
    private void getSysFilterAreaData() {
        if (bAreaSysFilter) {
            tv_filter_area.setText("全部");
            regionFilterList.clear();
            if (presenter != null && chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
                presenter.getRegionFilterList(regionFilterList, chosenRegion.getCode(), taskInfo.f_granularity, workAreaList);
            }
        }

    }

    /**
     * Linear search by field name; returns null for an empty name or when no field matches.
     * taskFields must be non-null.
     */
    private TaskField getTaskFieldByName(String fieldName) {
        if (TextUtils.isEmpty(fieldName)) return null;
        for (TaskField taskField : taskFields) {
            if (fieldName.equals(taskField.f_fieldname)) return taskField;
        }
        return null;
    }

    /**
     * Registers the three receivers. The upload receiver is created on each call, the other two
     * only when not yet set; unregistBroadcast sets all three to null, so after destroyLayout the
     * next addLayout registers fresh ones.
     */
    private void initBroadcast() {
        mUploadBroadcastReceiver = new TaskUploadBroadcastReceiver();
        mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));
        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new TaskAddBroadcastReceiver();
            mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
        }
        if (configTaskNewMsgReceiver == null) {
            configTaskNewMsgReceiver = new ConfigTaskNewMsgReceiver();
            mContext.registerReceiver(configTaskNewMsgReceiver, new IntentFilter("new.msg.config"));
        }

    }

    /**
     * Finds the filter panel's views and rebuilds filterViews with its eight status chips; the
     * chips' texts are what end up in mFilterBean's filter list.
     */
    private void initFilterUi() {
        filterStr.clear();
        filterViews.clear();

        filterFrame = rootView.findViewById(R.id.filter_frame);

        lyFilter = rootView.findViewById(R.id.ly_filter_dczf);
        lyTitleStatus = rootView.findViewById(R.id.ly_title_dczf_status);
        ivLevelStatus = rootView.findViewById(R.id.iv_dczf_level_status);
        lyContentStatus = rootView.findViewById(R.id.ly_content_dczf_status);
        tvWdc = rootView.findViewById(R.id.tv_dczf_wdc);
        filterViews.add(tvWdc);
        tvYdc = rootView.findViewById(R.id.tv_dczf_ydc);
        filterViews.add(tvYdc);
        tvBcdc = rootView.findViewById(R.id.tv_dczf_bcdc);
        filterViews.add(tvBcdc);

        lyTitleStatusTj = rootView.findViewById(R.id.ly_title_dczf_status_tj);
        ivLevelStatusTj = rootView.findViewById(R.id.iv_dczf_level_status_tj);
        lyContentStatusTj = rootView.findViewById(R.id.ly_content_dczf_status_tj);
        tvWtj = rootView.findViewById(R.id.tv_dczf_wtj);
        filterViews.add(tvWtj);
        tvYtj = rootView.findViewById(R.id.tv_dczf_ytj);
        filterViews.add(tvYtj);
        tvYtb = rootView.findViewById(R.id.tv_ytb);
        view_ytb = rootView.findViewById(R.id.view_ytb);
        filterViews.add(tvYtb);

        sfdhTitle = rootView.findViewById(R.id.ly_title_dczf_status_sfdh);
        sfdh = rootView.findViewById(R.id.ly_content_status_sfdh);
        tvWdh = rootView.findViewById(R.id.tv_wdh);
        filterViews.add(tvWdh);
        tvDh = rootView.findViewById(R.id.tv_dh);
        filterViews.add(tvDh);

        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        reset = rootView.findViewById(R.id.reset);
        ok = rootView.findViewById(R.id.ok);

        // Each chip just toggles its own selected state; nothing is applied until OK.
        for (View filterView : filterViews) {
            filterView.setOnClickListener(new View.OnClickListener() {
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
        // Work-area rows in the panel are laid out in two columns.
        recycler_filter_area.setLayoutManager(new GridLayoutManager(mContext, 2));
        configFilterRv = rootView.findViewById(R.id.filter_config_recyclerview);
        configFilterRv.setLayoutManager(new LinearLayoutManager(rootView.getContext(), RecyclerView.VERTICAL, false));

    }

    /**
     * Rebuilds the regions from the local cache: clears the tree, reloads the cached work areas,
     * rebuilds the tree and, when it has entries, re-checks the chosen region; then reloads the
     * list without a keyword.
     */
    private void initLocalRegionEntityList() {
        if (CollectionUtil.isNotEmpty(regionEntityList))
            regionEntityList.clear();
        if (areaFilterAdapter != null)
            areaFilterAdapter.notifyDataSetChanged();
        getOfflineWorkArea();
        if (getRegoinData())
            refreshChosenRegion();
        if (presenter != null)
        presenter.initDatas(null, mFilterBean);
    }

    /**
     * Fetches the task's work areas from the server on a worker. Offline or without a network it
     * returns at once; a failed call changes nothing.
     */
    private void initOnlineRegionEntityList() {
        if (!mApp.isOnlineLogin())
            return;
        if (!ConnectUtil.isNetworkConnected(mContext))
            return;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                StringBuffer errBuffer = new StringBuffer();
                ArrayList<RegionEntity> list = new ArrayList<>();
                if (mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, list, errBuffer)) {
                    List<String> netList = getStrngListFromRegionList(list);
                    List<String> workList = getStrngListFromRegionList(workAreaList);
                    // Same size and every server code present in the cached list counts as
                    // unchanged: A,B against B,A match, A,B against A,C do not.
                    boolean bSame = netList.size() == workList.size();
                    if (bSame) {
                        //都存在
                        label:
                        for (String s : netList) {
                            for (String s1 : workList) {
                                if (s.equals(s1)) {
                                    continue label;
                                }
                            }
                            //有一个不存在跳出，不同
                            bSame = false;
                            break;
                        }
                    }
                    if (!bSame) {//不一致
                        // The server list replaces the cached work areas on the UI thread, before
                        // regions and list data are reloaded from it there.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                workAreaList.clear();
                                workAreaList.addAll(list);
                                if (getRegoinData())
                                    refreshChosenRegion();
                                if (presenter != null)
                                presenter.initDatas(null, mFilterBean);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds the list adapters once, guarded by null and reset in destroyLayout, then the filter
     * adapter once. mFilterBean must be set before this runs, since its field list is refilled
     * here.
     */
    private void initRecycler() {
        if (commomAdapter == null) {
            commomAdapter = new ConfigTuBanAutoListAdapter(listGroupInfos, false, mContext);
            loadMoreAdapter = new LoadMoreAdapter(commomAdapter);
            commomAdapter.setDatas(tuben);
            commomAdapter.setOnItemClickListener(
                    new ConfigTuBanAutoListAdapter.OnItemClickListener() {

                        @Override
                        public void onItemClick(ConfigTaskTuban data, int postion) {
                            // items are not opened while in manage mode
                            if (commomAdapter.isManager()) {
                                return;
                            }
                            // Opening a record needs its f_id; without one a toast is shown and
                            // nothing opens.
                            String tubanId = null;
                            for (TaskField taskField : data.getTaskFields()) {
                                if (taskField.f_fieldname.equals("f_id")) {
                                    tubanId = (String) taskField.getValue();
                                    break;
                                }
                            }

                            if (tubanId == null) {
                                ToastUtil.showMsg(mContext, "\u56fe\u6591\u7684ID\u4e3aNULL!");
                                return;
                            }
                            // A per-record folder <config path>/<f_bizid>/<f_id> is created and
                            // set as the snap path before the detail screen opens.
                            File pathFile = new File(SurveyApp.CONFIG_TASK_PATH);
                            String path = pathFile.getAbsolutePath()
                                    + File.separator + taskInfo.f_bizid
                                    + File.separator + tubanId;
                            File snapFile = new File(path);
                            if (!snapFile.exists()) {
                                snapFile.mkdirs();
                            }
                            FileUtils.setSnap_Path(snapFile.getAbsolutePath());
                            hiddenLayout();
                            String dbPath = SurveyApp.CONFIG_TASK_PATH
                                    + File.separator + taskInfo.f_tablename
                                    + ".db";
                            // isUseNewDetail picks one of two detail screens; both get false,
                            // false here, while addTuban passes true as the first flag for a new
                            // record.
                            if (taskInfo.isUseNewDetail()) {
                                mUiMgr.getConfigTaskTubanNewDetailMgr()
                                        .showLayout(taskInfo, data, dbPath,
                                                false, false);
                            } else {
                                mUiMgr.getConfigTaskTubanDetailMgr()
                                        .showLayout(taskInfo, data, dbPath,
                                                false, false);
                            }
                        }

                        @Override
                        public void onSettingClick(ConfigTaskTuban data,
                                                   int postion) {
                        }

                        @Override
                        public void onShareClick(ConfigTaskTuban data,
                                                 int postion) {
                            showSharePopupWindow(rootView, data);
                        }

                        @Override
                        public void onDeleteClick(ConfigTaskTuban data,
                                                  int postion) {
                            // A record counts as deletable unless its f_ismycreate value is 0; a
                            // record without that field is deletable. The value is cast to int, so
                            // it must be an Integer.
                            boolean isMyCreate = true;
                            for (TaskField taskField : data.getTaskFields()) {
                                if (taskField.f_fieldname.equals("f_ismycreate")) {
                                    int f_ismycreate = (int) taskField.getValue();
                                    if (f_ismycreate == 0) {
                                        isMyCreate = false;
                                    }
                                }
                            }
                            if (!isMyCreate) {
                                ToastUtil.showMsg(mContext, "\u7cfb\u7edf\u4e0b\u53d1\u56fe\u6591\u4e0d\u53ef\u81ea\u884c\u5220\u9664!");
                                return;
                            }

                            showComfrimDlg("\u662f\u5426\u786e\u5b9a\u5220\u9664\uff1f", new LogoffDialog.OnDialogListener() {

                                @Override
                                public void setConfirm(LogoffDialog dialog) {
                                    dialog.dismiss();
                                    StringBuffer msg = new StringBuffer();
                                    // The database delete runs first; only on success are the list
                                    // entry and the map entry removed.
                                    if (!presenter.deleteConfigTaskTuban(data, msg)) {
                                        ToastUtil.showMsg(mContext, msg.toString());
                                        return;
                                    }
                                    // postion indexes tuben, so the list must still match the rows
                                    // on screen.
                                    tuben.remove(postion);
                                    tubanMap.remove(data.getFid());
                                    loadMoreAdapter.notifyDataSetChanged();

                                    refreshTaskNum();
                                }

                                @Override
                                public void setcancel(LogoffDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onSwipedExpand() {

                            // Swiping enters manage mode the same way as the manage icon, with the
                            // same search check and selected count.
                            if (view_search.getVisibility() == View.VISIBLE) {
                                ToastUtil.showMsgInCenterLong(mContext,
                                        "\u8bf7\u5148\u53d6\u6d88\u641c\u7d22\u529f\u80fd");
                                return;
                            }
                            // count the selected items
                            int sizeNum = 0;
                            Iterator<String> keys = tubanMap.keySet().iterator();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                if (tubanMap.get(key).isChose()) {
                                    sizeNum += 1;
                                }
                            }
                            tv_sel_num.setText("\u5df2\u9009\u62e9" + sizeNum + "\u9879");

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

                        @Override
                        public void onSwipedClose() {
                        }

                        @Override
                        public void onSelectClick(ConfigTaskTuban data,
                                                  final int postion) {
                            // Flips isChose on the list entry. tubanMap holds the same object for
                            // that f_id, since setRecyclerDatas and onLoadMoreResult put each
                            // loaded object in both, so the count read from the map sees the
                            // change.
                            tuben.get(postion).setChose(!tuben.get(postion).isChose());
                            int sizeNum = 0;

                            Iterator<String> keys = tubanMap.keySet().iterator();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                if (tubanMap.get(key).isChose()) {
                                    sizeNum += 1;
                                }
                            }
                            tv_sel_num.setText("\u5df2\u9009\u62e9" + sizeNum + "\u9879");

                            // Only the tapped row is redrawn.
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
                    });

            // load more
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            loadMoreAdapter.setLoadMore(false);
            // Paging starts off; setRecyclerDatas and onLoadMoreResult turn it on when the
            // presenter says more pages exist. The next page is loaded into tuben with the current
            // keyword and filter.
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    presenter.loadMoreDatas(taskInfo, configTaskListEtKey.getText().toString(),
                            tuben, mFilterBean);
                }
            });
            configTaskListRecycler.setAdapter(loadMoreAdapter);


        }

        // The filter adapter is built once; its field entities come from the FILTER group fields
        // that have a dictionary number.
        if (configFilterAdapter == null) {
            configFilterAdapter = new ConfigFilterAdapter(taskFields);
            configFilterAdapter
                    .setOnItemClickListener(new ConfigFilterAdapter.OnItemClickListener() {
                        @Override
                        public void onMoreClicked(int position) {
                            showConfigFilterPopuoWindow(position,
                                    configFilterAdapter.getDatas()
                                            .get(position));
                        }
                    });
            // mFilterBean's field list is cleared before filling; initData has just given it a new
            // empty list.
            mFilterBean.getFieldEntityList().clear();
            if (filterGroupInfos != null && filterGroupInfos.size() > 0) {
                if (taskFields != null && taskFields.size() > 0) {
                    for (TaskGroupInfo group : filterGroupInfos) {
                        TaskField taskField = getTaskFieldByName(group.f_filedname);
                        if (taskField != null && !TextUtils.isEmpty(taskField.f_dicno)) {
                            List<EnumDomain> fieldEnums = EnumDataManager
                                    .getInstance().getEnumDomainTrees(Integer.valueOf(taskField.f_dicno));
                            if (fieldEnums != null && fieldEnums.size() != 0) {
                                // Fields whose dictionary tree is empty get no filter entry.
                                int maxLevel = EnumDataManager.getInstance().getEnumMaxLevel(Integer.valueOf(taskField.f_dicno));
                                List<SelectEnumDomain> selectEnumDomains = new ArrayList<SelectEnumDomain>();
                                for (EnumDomain enumDomain : fieldEnums) {
                                    selectEnumDomains.add(enumDomain.toSelectBean());
                                }

                                // add a "more" entry depending on the field's dictionary level
                                if (taskField.f_diclevel == 0) {
                                    int size = fieldEnums.size();
                                    if (maxLevel >= 2) {
                                        if (size < 4) {
                                            selectEnumDomains.add(getMoreSelectEnumDomain());
                                        } else {
                                            selectEnumDomains.add(3, getMoreSelectEnumDomain());
                                        }
                                    } else {
                                        if (size >= 4) {
                                            selectEnumDomains.add(3, getMoreSelectEnumDomain());
                                        }
                                    }
                                } else if (taskField.f_diclevel == 1) {
                                    int size = fieldEnums.size();
                                    if (size >= 4) {
                                        selectEnumDomains.add(3, getMoreSelectEnumDomain());
                                    }
                                } else {
                                    int size = fieldEnums.size();
                                    if (size < 4) {
                                        selectEnumDomains.add(getMoreSelectEnumDomain());
                                    } else {
                                        selectEnumDomains.add(3, getMoreSelectEnumDomain());
                                    }
                                }

                                // maxLevel and the field's dictionary level are kept on the entity
                                // because addMoreToFilter places the placeholder from them later.
                                FilterFieldEntity fieldEntity = new FilterFieldEntity(group, selectEnumDomains);
                                fieldEntity.setMaxLevel(maxLevel);

                                fieldEntity.setFieldDicLevel(taskField.f_diclevel);
                                mFilterBean.getFieldEntityList().add(fieldEntity);

                            }
                        }
                    }

                }
            }

            // The adapter gets copies, so edits in the panel do not touch mFilterBean's entities
            // until OK copies them back.
            List<FilterFieldEntity> fieldEntities = copyFilterFieldEntityList(mFilterBean.getFieldEntityList());
            configFilterAdapter.setDatas(fieldEntities);
            configFilterRv.setAdapter(configFilterAdapter);
        }

    }

    /**
     * Builds the sign-tab list: each day row binds its own nested list of sign-ins with a new
     * adapter per bind, and its track link opens the track for that whole day, from 00:00:00 to
     * 23:59:59.
     */
    private void initSignRecycler() {

        signInAdapter =
                new CommonAdapter<SignInDateBean>(mContext, SignInDateBean.class, R.layout.item_sgin_in_date) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    protected void convert(CommonViewHolder holder, final SignInDateBean bean, int position) {
                        TextView tv_date = (TextView) holder.getView(R.id.tv_date);
                        TextView tv_sign_num = (TextView) holder.getView(R.id.tv_sign_num);
                        TextView tv_view_track = (TextView) holder.getView(R.id.tv_view_track);
                        RecyclerView recycler_sign_in_list = (RecyclerView) holder.getView(R.id.recycler_sign_in_list);

                        tv_date.setText(bean.getDate());
                        // The count is the number of sign-ins reported for that day.
                        tv_sign_num.setText("\u7b7e\u5230" + bean.getCount() + "\u6b21");

                        recycler_sign_in_list.setLayoutManager(new LinearLayoutManager(PatrolConfigTaskAutoListMgr.this.mContext));
                        MultiTypeAdapter adapter = new CommonAdapter<SignInBean>(PatrolConfigTaskAutoListMgr.this.mContext, SignInBean.class, R.layout.item_sgin_in) {
                            @Override
                            protected void convert(CommonViewHolder holder, SignInBean item, int position) {
                                TextView tv_time = (TextView) holder.getView(R.id.tv_time);
                                TextView tv_loc = (TextView) holder.getView(R.id.tv_loc);

                                tv_time.setText(TimeUtil.stampToDate(item.getF_createtime()));
                                tv_loc.setText(item.getF_addr());

                            }
                        };
                        adapter.setItems(bean.getSigns());
                        recycler_sign_in_list.setAdapter(adapter);

                        tv_view_track.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                hiddenLayout();
                                try {
                                    mUiMgr.getTrackViewMgr().showLayout(patrolTaskNetBean.getId(), TimeUtil.dateToStamp(bean.getDate() + " 00:00:00"), TimeUtil.dateToStamp(bean.getDate() + " 23:59:59"));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                };
        signInAdapter.setItems(signInDateBeans);
        // Paging is off until getSignData receives a full page of 20.
        signLoadMoreWrapper = new LoadMoreAdapter(signInAdapter);

        // load more
        signLoadMoreWrapper.setLoadingLayout(R.layout.item_loading);
        signLoadMoreWrapper.setLoadMore(false);
        signLoadMoreWrapper.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

                getSignData(false);
            }
        });
        signRecycler.setAdapter(signLoadMoreWrapper);

    }

    //选择
    private View viewAllSelect;

    /**
     * Inflates the layout once and caches the views in fields; it must run before bindClick and
     * initData, which use them without null checks.
     */
    private void initUi() {
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.patrol_config_task_list_layout, null);
        }
        // 标题布局
        title_layout = rootView.findViewById(R.id.title_layout);
        //标题返回
        titleBack = (LinearLayout) rootView.findViewById(R.id.title_back);
        // 标题 标题名
        titleTv = (TextView) rootView.findViewById(R.id.title_tv);
        // 标题右侧 搜索 管理
        view_title_right = rootView.findViewById(R.id.title_right);
        // 标题右侧 全选
        viewAllSelect = rootView.findViewById(R.id.title_all_select);
        // 标题右侧 全选图标
        ivAllSelect = (ImageView) rootView.findViewById(R.id.title_iv_all_select);
        // 标题右侧 全选文本
        tvAllSelect = (TextView) rootView.findViewById(R.id.title_tv_all_select);
        //默认隐藏 全选
        viewAllSelect.setVisibility(View.GONE);
        //默认不选中
        ivAllSelect.setSelected(false);
        // 右侧查找
        configTaskListTvSearch = (TextView) rootView.findViewById(R.id.config_task_list_tv_search);
        // 右侧管理图标
        iv_manage = rootView.findViewById(R.id.iv_manage);
        // 查找布局
        view_search = rootView.findViewById(R.id.view_search);
        // 查找输入框
        configTaskListEtKey = (GwEditText) rootView.findViewById(R.id.config_task_list_et_key);
        // 查找开始
        tv_start_search = rootView.findViewById(R.id.tv_start_search);
        // 查找取消
        tv_cancel_search = rootView.findViewById(R.id.tv_cancel_search);

        // 工作区域布局
        view_work_area = rootView.findViewById(R.id.view_work_area);
        // The work-area bar starts hidden.
        view_work_area.setVisibility(View.GONE);
        // 已选中的行政区域
        view_chosen_area = rootView.findViewById(R.id.view_chosen_area);
        tv_chosen_area = (TextView) rootView.findViewById(R.id.tv_chosen_area);
        iv_chosen_area = (ImageView) rootView.findViewById(R.id.iv_chosen_area);
        // 行政区域布局
        view_filter_area_sys = rootView.findViewById(R.id.view_filter_area_sys);
        // 行政区域
        tv_filter_area = (TextView) rootView.findViewById(R.id.tv_filter_area);
        iv_filter_area = (ImageView) rootView.findViewById(R.id.iv_filter_area);
        // 管理相关提示布局
        view_mangage_tips = rootView.findViewById(R.id.view_mangage_tips);
        // 已选条数
        tv_sel_num = (TextView) rootView.findViewById(R.id.tv_sel_num);

        //时间排序
        configTaskSortTime = (LinearLayout) rootView.findViewById(R.id.config_task_sort_time);
        configTaskSortTimeTv = (TextView) rootView.findViewById(R.id.config_task_sort_time_tv);
        configTaskSortTimeIv = (ImageView) rootView.findViewById(R.id.config_task_sort_time_iv);
        //巡图中所有
        view_task_tb_all = (RelativeLayout) rootView.findViewById(R.id.view_task_tb_all);
        tv_task_tb_all = (TextView) rootView.findViewById(R.id.tv_task_tb_all);
        task_tb_all_divider = rootView.findViewById(R.id.task_tb_all_divider);
        //巡图中自己
        view_task_tb_my = (RelativeLayout) rootView.findViewById(R.id.view_task_tb_my);
        tv_task_tb_my = (TextView) rootView.findViewById(R.id.tv_task_tb_my);
        task_tb_my_divider = rootView.findViewById(R.id.task_tb_my_divider);
        // 筛选布局
        configTaskFilter = (LinearLayout) rootView.findViewById(R.id.config_task_filter);
        tvFilter = (TextView) rootView.findViewById(R.id.tv_filter);
        configTaskFilterIv = (ImageView) rootView.findViewById(R.id.config_task_filter_iv);
        tv_filter_num = (TextView) rootView.findViewById(R.id.tv_filter_num);

        //下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        //列表
        configTaskListRecycler = (RecyclerView) rootView.findViewById(R.id.config_task_list_recycler);
        // 底部布局
        configTaskListBottomLayout = (LinearLayout) rootView.findViewById(R.id.config_task_list_bottom_layout);
        //添加
        configTaskListBottomAdd = (LinearLayout) rootView.findViewById(R.id.config_task_list_bottom_add);
        // 添加文字
        configTaskListBottomAddTv = (TextView) rootView.findViewById(R.id.config_task_list_bottom_add_tv);
        //上传
        configTaskListBottomUpload = (LinearLayout) rootView.findViewById(R.id.config_task_list_bottom_upload);
        configTaskListBottomUploadTv = (TextView) rootView.findViewById(R.id.config_task_list_bottom_upload_tv);
        //新数据提醒
        config_new_msg_tv = rootView.findViewById(R.id.config_new_msg_tv);
        //管理图标布局
        configTaskListManageLayout = (LinearLayout) rootView.findViewById(R.id.config_task_list_manage_layout);
        //删除
        configTaskListManageDel = (LinearLayout) rootView.findViewById(R.id.config_task_list_manage_del);
        //无人机
        configTaskListManageUav = (LinearLayout) rootView.findViewById(R.id.config_task_list_manage_uav);
        //接收
        configTaskListManageReceive = (LinearLayout) rootView.findViewById(R.id.config_task_list_manage_receive);

        // linearlayout
        configTaskListRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        tv_rest_state = rootView.findViewById(R.id.tv_rest_state);

        // 照片 标注 新增
        tvPatrolPhoto = (TextView)rootView.findViewById(R.id.tv_patrol_photo);
        tvPatrolImportant = (TextView)rootView.findViewById(R.id.tv_patrol_important);
        tvPatrolSign = (TextView)rootView.findViewById(R.id.tv_patrol_sign);
        // 签到
        viewPatrolSign = rootView.findViewById(R.id.view_patrol_sign);
        // 签到记录刷新
        signViewRefresh = rootView.findViewById(R.id.ly_refresh_sign);
        // 签到记录recycler
        signRecycler = (RecyclerView)rootView.findViewById(R.id.recycler_sign);
        signRecycler.setLayoutManager(new LinearLayoutManager(this.mContext));
        // item 间隔
        signRecycler.addItemDecoration(new ItemDecorationPowerful(1, ContextCompat
                .getColor(mContext, R.color.trans), DensityUtil.dip2px(mContext, 10)));

        // 底部布局
        viewBottom = rootView.findViewById(R.id.config_task_list_bottom_parent_layout);

        // The filter panel views live in the same layout and are looked up in the same pass.
        initFilterUi();
    }

    /**
     * Ends the sign list's loading state and sets whether more pages exist; bNotif false skips the
     * data notify when nothing was added. Does nothing before initSignRecycler has run.
     */
    private void notifyRecycler(final boolean bNotif, final boolean bMore) {
        if (null == signInAdapter || null == signLoadMoreWrapper)
            return;

        // Posted when the RecyclerView is computing its layout, for the same reason as the main
        // list.
        if(signRecycler.isComputingLayout()){
            signRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(bNotif) signLoadMoreWrapper.notifyDataSetChanged();
                        signLoadMoreWrapper.loadingComplete();
                        signLoadMoreWrapper.setLoadMore(bMore);
                    }
                });
        }else{
            if(bNotif) signLoadMoreWrapper.notifyDataSetChanged();
            signLoadMoreWrapper.loadingComplete();
            signLoadMoreWrapper.setLoadMore(bMore);
        }
    }

    /**
     * Keeps the chosen region consistent with regionEntityList and stores it. An empty tree clears
     * the saved choice and the task's work-area fields. Otherwise every chosen flag is reset, the
     * saved code is looked up at the third level and marked with its two parents, or the first
     * third-level entry is taken; then the choice is saved as JSON and written to the task record,
     * and the administrative filter, the counts and an open popup list are refreshed.
     */
    private void refreshChosenRegion() {
        if (CollectionUtil.isEmpty(regionEntityList)) {
            // 没有区域就添加空标识
            chosenRegion = null;
            //选中当前区域 到本地
            SharedPrefrencesUtil.saveData(
                    mContext, "file_task_chosen_region" + mApp.getUserID(),
                    taskInfo.f_bizid,
                    "");
            //选中当前区域 本地任务 区域 设置为空
            LownerConfigInfo lowerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            if (lowerConfigTask != null) {
                lowerConfigTask.workArea = "";
                lowerConfigTask.areaCode = "";
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigTask);
            }
            // 设置页面显示
            tv_chosen_area.setText("无");

            // 刷新行政区域列表
            if (null != areaFilterAdapter) {
                areaFilterAdapter.notifyDataSetChanged();
            }

            // 清除行政区域过滤
            if (bAreaSysFilter) {
                tv_filter_area.setText("无");
                regionFilterList.clear();
            }
            // 行政区域 和 工作区域 可能都有变化 统一刷新一下任务数量
            refreshTaskNum();
        } else {
            boolean hasCurrentRegion = false;
            // The lookup runs only when the saved region has both a code and a name; otherwise the
            // flags are not reset here.
            if (chosenRegion != null
                    && !TextUtils.isEmpty(chosenRegion.getCode())
                    && !TextUtils.isEmpty(chosenRegion.getName())) {
                for (RegionEntity regionEntity : regionEntityList) {
                    regionEntity.setChosen(false);//刷新的时候默认都未选中
                    if (!CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                        for (RegionEntity regionEntity1 : regionEntity.getRegionEntityList()) {
                            regionEntity1.setChosen(false);//刷新的时候默认都未选中
                            if (!CollectionUtil.isEmpty(regionEntity1.getRegionEntityList())) {
                                for (RegionEntity regionEntity2 : regionEntity1.getRegionEntityList()) {
                                    regionEntity2.setChosen(false);//刷新的时候默认都未选中
                                    // Only third-level codes are compared. chosenRegion is
                                    // replaced by the tree's own object, so later chosen flags act
                                    // on the tree.
                                    if (chosenRegion.getCode().equals(regionEntity2.getCode())) {
                                        chosenRegion = regionEntity2;
                                        regionEntity2.setChosen(true);
                                        regionEntity1.setChosen(true);
                                        regionEntity.setChosen(true);
                                        hasCurrentRegion = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The fallback needs the first entry to have a child that has children; otherwise
            // chosenRegion keeps whatever value it had.
            if (!hasCurrentRegion) {//之前选中的区域没了 默认选中第一个
                if (!CollectionUtil.isEmpty(regionEntityList.get(0).getRegionEntityList())
                        &&!CollectionUtil.isEmpty(regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList())) {
                    regionEntityList.get(0).setChosen(true);
                    regionEntityList.get(0).getRegionEntityList().get(0).setChosen(true);
                    regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0).setChosen(true);
                    chosenRegion = regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0); //区域层级，默认三层
                }
            }

            // The label shows the task record's work-area name; without a task record, 无 is shown
            // even though a region is chosen.
            if (chosenRegion != null) {
                //选中当前区域 到本地
                SharedPrefrencesUtil.saveData(
                        mContext, "file_task_chosen_region" + mApp.getUserID(),
                        taskInfo.f_bizid,
                        JSON.toJSONString(chosenRegion));
                //选中当前区域 本地任务 区域 设置为选中
                LownerConfigInfo lowerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                if (lowerConfigTask != null) {
                    lowerConfigTask.workArea = chosenRegion.getName();
                    lowerConfigTask.areaCode = chosenRegion.getCode();
                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigTask);
                    String chosenName = lowerConfigTask.workArea;
                    tv_chosen_area.setText(chosenName);
                } else {
                    tv_chosen_area.setText("无");
                }
            } else {
                tv_chosen_area.setText("无");
            }

            // 获取行政区域
            getSysFilterAreaData();

            // 最新任务数量
            refreshTaskNum();

            // 更新区域列表
            refreshFilterRecycler();
        }
    }

    // 区域列表可见时才刷新
    private void refreshFilterRecycler() {
        if (null != recycler_filter_area1 && recycler_filter_area1.getVisibility() == View.VISIBLE) {
            // Same row adapter as in showAreaPopWindow; it is rebuilt only while the popup's list
            // is visible, so an open popup follows a changed tree.
            areaFilterAdapter = new CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_multi_work_area) {
                @Override
                protected void convert(CommonViewHolder holder, final RegionEntity regionEntity, int position) {
                    View view = holder.getView(R.id.ly_parent_title);
                    TextView textView = holder.getView(R.id.tv_parent_name);
                    textView.setText(String.valueOf(regionEntity.getName()));
                    final ImageView ivParentLevel = holder.getView(R.id.iv_parent_level);
                    ivParentLevel.setImageResource(R.drawable.arror_up);
                    final ExpandableListView expandableListView = holder.getView(R.id.elv_area);
                    view.setOnClickListener(new View.OnClickListener() {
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
                    if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                        expandableListView.setVisibility(View.VISIBLE);
                        final RegionExpandAdapter regionExpandAdapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                        expandableListView.setGroupIndicator(null);
                        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                // A child click selects a third-level region: all chosen flags are
                                // cleared, the match and its two parents are set, and the choice
                                // is saved to preferences and to the task record.
                                RegionEntity name = regionEntity.getRegionEntityList().get(groupPosition).getRegionEntityList().get(childPosition);
                                if (!name.isChosen()) {
                                    for (RegionEntity entity : regionEntityList) {
                                        entity.setChosen(false);
                                        for (RegionEntity entity1 : entity.getRegionEntityList()) {
                                            entity1.setChosen(false);
                                            for (RegionEntity entity2 : entity1.getRegionEntityList()) {
                                                entity2.setChosen(false);
                                                if (entity2.getCode().equals(name.getCode())) {
                                                    entity.setChosen(true);
                                                    entity1.setChosen(true);
                                                    entity2.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    name.setChosen(true);
                                    notifyDataSetChanged();
                                    regionExpandAdapter.notifyDataSetChanged();
                                    chosenRegion = name;
                                    //选中当前区域 到本地
                                    SharedPrefrencesUtil.saveData(
                                            mContext, "file_task_chosen_region" + mApp.getUserID(),
                                            taskInfo.f_bizid,
                                            JSON.toJSONString(chosenRegion));
                                    //选中当前区域 本地任务 区域 设置为选中
                                    LownerConfigInfo lowerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    if (lowerConfigTask != null) {
                                        lowerConfigTask.workArea = chosenRegion.getName();
                                        lowerConfigTask.areaCode = chosenRegion.getCode();
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigTask);
                                    }
                                    // The popup closes 50 ms later on mHandler; its dismiss
                                    // listener then applies the region and reloads.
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
                        // Every second-level group starts expanded.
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
    }

    /**
     * The filter counts as active when any status chip was applied, or, only if none was, when any
     * field entity has selected values. The inactive branch also hides the count tip.
     */
    private void refreshFilterView() {
        hasFilter = false;
        //设置筛选文字 颜色
        if (mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0) {
            hasFilter = true;
        } else if (mFilterBean.getFieldEntityList() != null && mFilterBean.getFieldEntityList().size() > 0) {
            for (FilterFieldEntity filterFieldEntity : mFilterBean.getFieldEntityList()) {
                if (filterFieldEntity.getSelValues() != null && filterFieldEntity.getSelValues().size() > 0) {
                    hasFilter = true;
                    break;
                }
            }
        }
        if (hasFilter) {
            tvFilter.setText("有筛选");
            tvFilter.setTextColor(Color.parseColor("#DD590F"));
        } else {
            tvFilter.setText("筛选");
            tvFilter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        }

    }

    /**
     * Manage mode swaps the title and the bottom bar for the batch bar. Claim shows only for
     * f_mode 2 while the All tab is selected, and the drone action is hidden each time manage mode
     * opens.
     */
    private void refreshManageView(boolean isManage) {
        if (isManage) {
            titleTv.setText("批量操作");
            view_title_right.setVisibility(View.GONE);
            configTaskListManageLayout.setVisibility(View.VISIBLE);
            configTaskListBottomLayout.setVisibility(View.GONE);

            if ((taskInfo.f_mode == 2) && view_task_tb_all.isSelected()) {
                configTaskListManageReceive.setVisibility(View.VISIBLE);
            } else {
                configTaskListManageReceive.setVisibility(View.GONE);
            }
            configTaskListManageUav.setVisibility(View.GONE);
        } else {
            titleTv.setText(taskInfo.f_bizname);
            view_title_right.setVisibility(View.VISIBLE);
            configTaskListManageLayout.setVisibility(View.GONE);
            configTaskListBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns at once while both count tabs are hidden, which initData sets. Without a chosen
     * region code the counts read 0; otherwise they are computed on a worker, written to the task
     * record (total, submitted, mine) and shown only if the screen is still visible.
     */
    private void refreshTaskNum() {
        if (view_task_tb_all.getVisibility() == View.GONE
                && view_task_tb_my.getVisibility() == View.GONE) {
            return;
        }
        if (presenter != null) {
            if (chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())) {
                tv_task_tb_all.setText("全部(0)");
                tv_task_tb_my.setText("我的(0)");
                return;
            }
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    if (presenter != null && chosenRegion != null) {
                        final int allCount = presenter.getTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);
                        final int mycount = presenter.getMyTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);
                        //已更新
                        final int getsubmitTubanSizeByXzqdm = presenter.getsubmitTubanSizeByXzqdm(chosenRegion.getCode(), regionFilterList);

                        // The counts are stored on the task record so they are available without
                        // recomputing.
                        LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                        if (info != null) {
                            info.totolTuben = allCount;
                            info.updatedTuben = getsubmitTubanSizeByXzqdm;
                            info.myTuban = mycount;
                            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(info);
                        }

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isVisible() && tv_task_tb_all != null && tv_task_tb_my != null) {
                                    tv_task_tb_all.setText("全部(" + allCount + ")");
                                    tv_task_tb_my.setText("我的(" + mycount + ")");
                                }
                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Picks the arrow for the current direction; the default icon is used for any other value.
     */
    private void refreshTimeSortView() {
        switch (timeSortType) {
            case Desc:
                configTaskSortTimeIv.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                configTaskSortTimeIv.setImageResource(R.mipmap.rise);
                break;
            default:
                configTaskSortTimeIv.setImageResource(R.mipmap.sort);
                break;
        }
    }

    /**
     * Removes every placeholder by its name text, so the value popup lists only dictionary values.
     */
    private void removeMoreFromFilter(List<SelectEnumDomain> values) {
        if (values == null || values.size() == 0) {
            return;
        }
        // Walks backwards so that removing an entry does not shift indices still to be checked.
        for (int i = values.size() - 1; i >= 0; i--) {
            if (values.get(i).getEnumDomain().f_name.equals("查看更多")) {
                values.remove(i);
            }
        }
    }

    /**
     * Full-screen popup of the region tree: first-level rows, with second and third levels in an
     * expandable list. Its request button opens the multi-select activity with request code 223;
     * on dismiss with a chosen code the region is applied and the list reloads. With a configured
     * work area the online refresh also starts.
     */
    private void showAreaPopWindow(View anchor) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_layout, null);
        recycler_filter_area1 = popView.findViewById(R.id.task_filter_area_recyclerview);
        View view_empty_tips = popView.findViewById(R.id.view_empty_tips);
        TextView tv_empty_tips = popView.findViewById(R.id.tv_empty_tips);
        View view_area_sel_back = popView.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = popView.findViewById(R.id.tv_area_sel_request);

        // Without a configured work area the request button is hidden and the empty tip has no
        // text.
        if (!taskInfo.configWorkArea()) {
            tv_area_sel_request.setVisibility(View.GONE);
            tv_empty_tips.setText("");
        }

        popupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        // An empty tree shows only the empty tip.
        if (CollectionUtil.isEmpty(regionEntityList)) {
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area1.setVisibility(View.GONE);
        } else {
            view_empty_tips.setVisibility(View.GONE);
            recycler_filter_area1.setVisibility(View.VISIBLE);

            areaFilterAdapter = new CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_multi_work_area) {
                @Override
                protected void convert(CommonViewHolder commonViewHolder, final RegionEntity regionEntity, int position) {
                    View ly_parent_title = commonViewHolder.getView(R.id.ly_parent_title);
                    TextView tv_parent_name = (TextView) commonViewHolder.getView(R.id.tv_parent_name);
                    tv_parent_name.setText(String.valueOf(regionEntity.getName()));
                    final ImageView iv_parent_level = (ImageView) commonViewHolder.getView(R.id.iv_parent_level);
                    iv_parent_level.setImageResource(R.drawable.arror_up);
                    final ExpandableListView expandableListView = (ExpandableListView) commonViewHolder.getView(R.id.elv_area);

                    ly_parent_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
                        final RegionExpandAdapter regionExpandAdapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                        expandableListView.setGroupIndicator(null);
                        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v,
                                                        int groupPosition, int childPosition, long id) {
                                // The clicked entry is a third-level region, reached through its
                                // second-level group.
                                RegionEntity childRegion = regionEntity.getRegionEntityList().get(groupPosition)
                                        .getRegionEntityList().get(childPosition);
                                if (!childRegion.isChosen()) {
                                    for (RegionEntity entity : regionEntityList) {
                                        entity.setChosen(false);
                                        for (RegionEntity child : entity.getRegionEntityList()) {
                                            child.setChosen(false);
                                            for (RegionEntity grandson : child.getRegionEntityList()) {
                                                grandson.setChosen(false);
                                                if (grandson.getCode().equals(childRegion.getCode())) {
                                                    entity.setChosen(true);
                                                    child.setChosen(true);
                                                    grandson.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    childRegion.setChosen(true);
                                    notifyDataSetChanged();
                                    regionExpandAdapter.notifyDataSetChanged();
                                    chosenRegion = childRegion;
                                    SharedPrefrencesUtil.saveData(PatrolConfigTaskAutoListMgr.this.mContext,
                                            "file_task_chosen_region" + PatrolConfigTaskAutoListMgr.this.mApp.getUserID(),
                                            taskInfo.f_bizid, JSON.toJSONString(chosenRegion));

                                    LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    if (info != null) {
                                        info.workArea = chosenRegion.getName();
                                        info.areaCode = chosenRegion.getCode();
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(info);
                                    }

                                    // Closes 50 ms later; the dismiss listener then applies the
                                    // choice.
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
                    } else {
                        expandableListView.setVisibility(View.GONE);
                    }
                }
            };

            areaFilterAdapter.setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext,
                    LinearLayoutManager.VERTICAL, false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);
        }

        // The back area closes the popup; the dismiss listener still runs.
        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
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
                // maxLevel is the task's granularity, or 3 when it is 0: granularity 2 gives 2.
                intent.putExtra("maxLevel", taskInfo.f_granularity == 0 ? 3 : taskInfo.f_granularity);
                intent.putExtra("bizId", taskInfo.f_bizid);
                ((MainActivity) mContext).startActivityForResult(intent, 223);
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_chosen_area.setImageResource(R.drawable.arror_down);

                // Nothing is applied when no region with a code is chosen.
                if (chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())) {
                    return;
                }
                // refreshChosenRegion can replace chosenRegion with the tree's object or null, so
                // it is checked again before the label is set.
                refreshChosenRegion();

                if (chosenRegion == null) {
                    return;
                }
                String name = chosenRegion.getName();
                tv_chosen_area.setText(name);
                if (presenter != null) {
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                }
            }
        });

        // The online refresh runs only for tasks with a configured work area.
        if (!taskInfo.configWorkArea()) {
            return;
        }
        initOnlineRegionEntityList();
    }

    /**
     * Yes/no confirmation dialog; its size is set after show().
     */
    private void showComfrimDlg(String msg, LogoffDialog.OnDialogListener listener) {
        LogoffDialog dialog = new LogoffDialog(mContext, null, msg, 2);
        dialog.setOnDialogListener(listener);
        dialog.setOperateStr("否", "是");
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }

    /**
     * Popup to pick the values of one filter field. The placeholder is removed from the field's
     * value list before display and put back by addMoreToFilter when the popup closes. The entity
     * belongs to the panel's adapter, so picks reach mFilterBean only through the panel's OK.
     */
    private void showConfigFilterPopuoWindow(final int position, final FilterFieldEntity filterFieldEntity) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_layout, null);
        filterRv = popView.findViewById(R.id.filter_recyclerview);
        View view_back = popView.findViewById(R.id.view_back);
        TextView filter_title_tv = popView.findViewById(R.id.filter_title_tv);
        filter_title_tv.setText(StringUtil.getString(filterFieldEntity.getGroupInfo().f_alias, "") + "筛选");
        TextView filter_reset = popView.findViewById(R.id.filter_reset);
        TextView filter_ok = popView.findViewById(R.id.filter_ok);

        filterRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        filterRv.addItemDecoration(new ItemDecorationPowerful(1, mContext.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(mContext, 0.5f)));

        filterPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        filterValueAdapter = new PopConfigFilterValueAdapter(filterFieldEntity.getFieldDicLevel());
        // The adapter is given the same list, so picks are written straight into the entity's
        // values.
        removeMoreFromFilter(filterFieldEntity.getValues());
        filterValueAdapter.setDatas(filterFieldEntity.getValues());
        filterRv.setAdapter(filterValueAdapter);

        view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopupWindow.dismiss();
            }
        });

        // Reset clears the tree selection of every value of this field.
        filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SelectEnumDomain> values = filterFieldEntity.getValues();
                if (values != null) {
                    for (SelectEnumDomain selectEnumDomain : values) {
                        selectEnumDomain.setTreeSel(false);
                    }
                }
                filterValueAdapter.setDatas(filterFieldEntity.getValues());
            }
        });

        // OK only closes the popup; the dismiss listener puts the placeholder back and redraws
        // that row.
        filter_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopupWindow.dismiss();
            }
        });

        filterPopupWindow.setFocusable(true);
        filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        filterPopupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.START, 0, 0);
        filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                addMoreToFilter(filterFieldEntity);
                configFilterAdapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Share sheet for one record: copies its key field values, rebuilds dataManager for its table,
     * works out hasShape and hasCloud, and offers an archive menu and a gallery share.
     */
    private void showSharePopupWindow(View v, ConfigTaskTuban task) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView iv_share_archive = popView.findViewById(R.id.iv_share_archive);
        View ly_share_archive = popView.findViewById(R.id.ly_share_archive);
        ImageView iv_share_gallery = popView.findViewById(R.id.iv_share_gallery);
        View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
        View ly_refresh = popView.findViewById(R.id.ly_refresh);
        View ly_template = popView.findViewById(R.id.ly_template);
        RecyclerView recyclerView = popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        Button btn_confirm = popView.findViewById(R.id.btn_confirm);
        hasCloud = false;
        hasShape = false;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                mContext,
                SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                taskInfo.f_tablename, task.getTaskFields());
        //图斑键值对
        List<TaskField> fields = task.getTaskFields();
        tuBanKeyValue.clear();
        for (TaskField tf : fields) {
            if (tf.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", tf.getValue() == null ? null : (String) tf.getValue());
            } else if (tf.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", tf.getValue() == null ? null : (String) tf.getValue());
            } else if (tf.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", tf.getValue() == null ? null : (String) tf.getValue());
            } else if (tf.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", tf.getValue() == null ? null : (String) tf.getValue());
            } else if (tf.f_fieldname.equals("f_tbmc")) {
                // f_tbmc goes through String.valueOf, so a null value becomes the text "null".
                tuBanKeyValue.put("f_tbmc", String.valueOf(tf.getValue()));
            }
        }
        // The cloud lookup runs only for a record with a shape and a non-empty request id.
        if (
                (tuBanKeyValue.get("f_shape") != null && !tuBanKeyValue.get("f_shape").equals(""))
                        || (tuBanKeyValue.get("f_shape1") != null && !tuBanKeyValue.get("f_shape1").equals(""))
        ) {
            this.hasShape = true;
            if (!TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                CloudServiceRoot rootCloudService = new CloudServiceRoot();
                rootCloudService.setRequestId(tuBanKeyValue.get("f_requestid"));
                // hasCloud is set at the first stored service with state 1.
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(rootCloudService, strErr)
                        && CollectionUtil.isNotEmpty(rootCloudService.getCloudServices())) {
                    for (CloudService cloudService : rootCloudService.getCloudServices()) {
                        if (cloudService.state == 1) {
                            this.hasCloud = true;
                            break;
                        }
                    }
                }
            }
        }
        ly_share_archive.setSelected(false);
        //云端共享、其它共享
        ly_share_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the menu lists: 数据同步 for shape-file records, plus 云端更新 and, with
                // hasCloud, 云端同步 when the record has a shape; 数据上报 and 档案分享 are listed for every
                // record.
                ly_share_archive.setSelected(!ly_share_archive.isSelected());
                if (ly_share_archive.isSelected()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    ly_refresh.setVisibility(View.VISIBLE);
                    ly_template.setVisibility(View.VISIBLE);
                    CommonAdapter adapter = new CommonAdapter<String>(mContext, String.class, R.layout.adapter_recycler_layout_only_text) {
                        @Override
                        protected void convert(CommonViewHolder holder, String bean, int position) {
                            TextView tv_content = (TextView) holder.getView(R.id.tv_content);
                            View view1 = holder.itemView;
                            tv_content.setText(bean);
                            view1.setBackgroundResource(R.drawable.shape_main_grey_color_radius);
                            tv_content.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.cl_black_333, null));
                            view1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // 数据同步 checks the login and the network, then closes the
                                    // popup.
                                    switch (bean) {
                                        case "数据同步":
                                            if (mApp.isOnlineLogin()) {
                                                if (!ConnectUtil.isNetworkConnected(mContext)) {
                                                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请检查网络设置");
                                                } else {
                                                    popupShareWindow.dismiss();
                                                    ToastUtil.showMsg(mContext, "数据同步开始");
                                                }
                                            } else {
                                                ToastUtil.showMsg(mContext, "当前状态为离线登录状态，请登录在线账号操作!");
                                                return;
                                            }
                                            break;
                                    }
                                }
                            });

                        }
                    };
                    ArrayList<String> list = new ArrayList<>();
                    if (task.isShapeFile()) {
                        list.add("数据同步");

                        if (!hasShape) {
                            ly_share_archive.setEnabled(false);
                        } else {
                            ly_share_archive.setEnabled(true);
                            list.add("云端更新");
                            if (hasCloud) {
                                list.add("云端同步");
                            }
                            if (!hasCloud) {
                                btn_confirm.setVisibility(View.VISIBLE);
                            } else {
                                btn_confirm.setVisibility(View.GONE);
                            }

                        }

                    }
                    list.add("数据上报");
                    list.add("档案分享");
                    adapter.setItems(list);
                    recyclerView.setAdapter(adapter);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    ly_refresh.setVisibility(View.GONE);
                    ly_template.setVisibility(View.GONE);
                }
            }
        });

        //图库分享
        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gallery share closes the popup and hands the task and the record to
                // ShareActivity with type 7.
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 7, taskInfo, task);
            }
        });
        // Tapping the background closes the popup.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//空白点击popupwindow消失
                popupShareWindow.dismiss();
            }
        });
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Popup for ticking administrative regions. The regions are loaded first when the list is
     * empty and a region is chosen. The request button opens the same multi-select activity as the
     * work-area popup.
     */
    private void showSysAreaPopWindow(View v) {
        if (CollectionUtil.isEmpty(regionFilterList) && chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
            getSysFilterAreaData();
        }

        View areaView = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_sys_layout, null);
        RecyclerView recycler_filter_area = areaView.findViewById(R.id.task_filter_area_recyclerview);
        ExpandableListView elv_area_sys = areaView.findViewById(R.id.elv_area_sys);
        View view_empty_tips = areaView.findViewById(R.id.view_empty_tips);
        View view_area_sel_back = areaView.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = areaView.findViewById(R.id.tv_area_sel_request);
        Button btn_select_all = areaView.findViewById(R.id.btn_select_all);
        Button btn_confirm = areaView.findViewById(R.id.btn_confirm);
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
            // A flat list is used when the first entry has no children, an expandable list
            // otherwise.
            if (CollectionUtil.isEmpty(regionFilterList.get(0).getRegionEntityList())) {
                recycler_filter_area.setVisibility(View.VISIBLE);
                elv_area_sys.setVisibility(View.GONE);
                //选择区域列表
                areaSysAdapter = new CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_area_sys) {
                    @Override
                    protected void convert(CommonViewHolder holder, RegionEntity regionEntity, int position) {
                        View v = holder.itemView;
                        TextView tv_region_name = (TextView) holder.getView(R.id.tv_region_name);
                        ImageView tv_region_sel = (ImageView) holder.getView(R.id.iv_chosen_mark);
                        tv_region_name.setText(String.valueOf(regionEntity.getName()));
                        tv_region_sel.setSelected(regionEntity.isChosen());
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                regionEntity.setChosen(!regionEntity.isChosen());
                                notifyDataSetChanged();
                            }
                        });

                    }
                };
                areaSysAdapter.setItems(regionFilterList);
                recycler_filter_area.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
                recycler_filter_area.setAdapter(areaSysAdapter);
            } else {
                recycler_filter_area.setVisibility(View.GONE);
                elv_area_sys.setVisibility(View.VISIBLE);

                expandAdapter = new AreaFilterExpandAdapter(regionFilterList);
                // Ticking a group sets every child to the group's new state.
                expandAdapter.setGroupClickLisListener(new AreaFilterExpandAdapter.GroupClickLisListener() {
                    @Override
                    public void onGroupChosen(int groupPosition) {
                        //父节点选中，子孙节点同步选中
                        if (groupPosition < regionFilterList.size()) {
                            regionFilterList.get(groupPosition).setChosen(!regionFilterList.get(groupPosition).isChosen());
                            if (CollectionUtil.isNotEmpty(regionFilterList.get(groupPosition).getRegionEntityList())) {
                                for (RegionEntity childEntity : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                    childEntity.setChosen(regionFilterList.get(groupPosition).isChosen());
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
                // A child tap flips that child; its group becomes ticked only when every child of
                // the group is ticked, and unticked otherwise.
                elv_area_sys.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        //子节点点击事件
                        regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).setChosen(!regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
                        boolean isGroupChosen = false;
                        if (regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen()) {
                            isGroupChosen = true;
                            for (RegionEntity childEntity : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                if (!childEntity.isChosen()) {
                                    isGroupChosen = false;
                                }
                            }
                        }
                        regionFilterList.get(groupPosition).setChosen(isGroupChosen);
                        expandAdapter.notifyDataSetChanged();
                        return true;
                    }
                });
                elv_area_sys.setAdapter(expandAdapter);
            }
        }
        //全选
        btn_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    // Select-all sets everything to the opposite of "all groups ticked": all
                    // ticked becomes all cleared, anything else becomes all ticked.
                    boolean isAllChosen = true;
                    for (RegionEntity entity : regionFilterList) {
                        if (!entity.isChosen()) {
                            isAllChosen = false;
                            break;
                        }
                    }
                    for (RegionEntity entity : regionFilterList) {
                        entity.setChosen(!isAllChosen);
                        if (CollectionUtil.isNotEmpty(entity.getRegionEntityList())) {
                            for (RegionEntity child : entity.getRegionEntityList()) {
                                child.setChosen(!isAllChosen);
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
        //确认
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reloads the list and recounts with the current ticks before the label is
                // worked out.
                if (presenter != null) {
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                }
                refreshTaskNum();
                //设置选中区域
                if (CollectionUtil.isNotEmpty(regionFilterList)) {
                    boolean isAllChosen = true;
                    for (RegionEntity entity : regionFilterList) {
                        if (!entity.isChosen()) {
                            isAllChosen = false;
                            break;
                        }
                    }
                    // Label rules: the first fully ticked group's name, cut to 3 characters plus
                    // ... and followed by 等 when more than one group is involved; without a ticked
                    // group, the first ticked child's name the same way; otherwise 全部. Example:
                    // 南京市 and 苏州市 ticked give 南京市等.
                    if (!isAllChosen) {
                        boolean isFindChosen = false;
                        boolean isFindChildChosen = false;
                        String parentName = "";
                        String childName = "";
                        int chosenNum = 0;
                        int childChosenNum = 0;
                        for (RegionEntity entity : regionFilterList) {
                            if (entity.isChosen()) {
                                isFindChosen = true;
                                chosenNum++;
                                if (TextUtils.isEmpty(parentName)) {
                                    parentName = entity.getName();
                                }
                            } else {
                                // Children of unticked groups are looked at only while no ticked
                                // group has been found yet.
                                if (CollectionUtil.isNotEmpty(entity.getRegionEntityList()) && !isFindChosen) {
                                    boolean hasChosenChild = false;
                                    for (RegionEntity child : entity.getRegionEntityList()) {
                                        if (child.isChosen()) {
                                            if (TextUtils.isEmpty(childName)) {
                                                childName = child.getName();
                                            }
                                            isFindChildChosen = true;
                                            hasChosenChild = true;
                                            childChosenNum++;
                                        }
                                    }
                                    if (hasChosenChild) {
                                        chosenNum++;
                                    }
                                }

                            }
                        }
                        if (isFindChosen) {
                            if (chosenNum > 1) {
                                parentName = parentName.length() > 3 ? parentName.substring(0, 3) + "..." : parentName;
                                parentName = parentName + "等";
                            }
                            tv_filter_area.setText(parentName);
                        } else if (isFindChildChosen) {
                            if (childChosenNum > 1) {
                                childName = childName.length() > 3 ? childName.substring(0, 3) + "..." : childName;
                                childName = childName + "等";
                            }
                            tv_filter_area.setText(childName);
                        } else {
                            tv_filter_area.setText("全部");
                        }
                    } else {
                        tv_filter_area.setText("全部");
                    }
                }

                // The popup closes after the label is set.
                areaPopupWindow.dismiss();
            }
        });
        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//空白点击popupwindow消失
                areaPopupWindow.dismiss();
            }
        });
        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                } else {
                    Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                    intent.putExtra("maxLevel", taskInfo.f_granularity == 0 ? 3 : taskInfo.f_granularity);
                    intent.putExtra("bizId", taskInfo.f_bizid);
                    ((MainActivity) mContext).startActivityForResult(intent, 223);
                }
            }
        });

        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        areaPopupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Unregisters and nulls each receiver that is set, so a second call does nothing.
     */
    private void unregistBroadcast() {
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        if (configTaskNewMsgReceiver != null) {
            mContext.unregisterReceiver(configTaskNewMsgReceiver);
            configTaskNewMsgReceiver = null;
        }
    }

    /**
     * The first show builds the views, the listeners and the receivers; later shows reuse
     * rootView, adding it back when it is not attached and otherwise making it visible.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUi();
                bindClick();
                initBroadcast();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加新图斑
     */
    public void addTuban(String tubanCode) {
        // A current location is required; without one nothing is created.
        final GeoPoint point = mApp.getMyLocationOverlay().getMyLocation();

        if (point == null) {
            Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
            return;
        }

        final ConfigTaskTuban tuban = new ConfigTaskTuban();

        // Field definitions without values; each known field name gets a start value: f_id a new
        // UUID, f_ismycreate 1, f_status 2, f_createtime the current time in ms as text, f_cjsj
        // the formatted current time, f_tbbh the given code, lon and lat 0, the plan and task ids
        // from patrolTaskNetBean.
        List<TaskField> templates = presenter.getNoValueFields();
        if (templates == null || templates.size() == 0) {
            ToastUtil.showMsg(mContext, "获取字段数据出错,无法新增数据!");
            return;
        }
        for (TaskField co : templates) {
            if (co.f_fieldname.equals("f_id")) {
                co.setValue(UUID.randomUUID().toString());
                continue;
            }
            if (co.f_fieldname.equals("f_ismycreate")) {
                co.setValue(1);
                continue;
            }
            if (co.f_fieldname.equals("f_status")) {
                co.setValue(2);
                continue;
            }
            if (co.f_fieldname.equals("f_createtime")) {
                co.setValue(System.currentTimeMillis() + "");
                continue;
            }
            if (co.f_fieldname.equals("f_cjsj")) {
                SimpleDateFormat m = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                co.setValue(m.format(new Date(System.currentTimeMillis())));
                continue;
            }
            if (co.f_fieldname.equals("f_tbbh")) {
                co.setValue(tubanCode);
                continue;
            }
            if (co.f_fieldname.equals("f_tbmc")) {
                // f_tbmc is the stored record count plus one: with 7 records stored it becomes 8号.
                int size = presenter.getTubanSize() + 1;
                co.setValue(size + "号");
                continue;
            }
            if (co.f_fieldname.equals("f_lon")) {
                co.setValue(0d);
                continue;
            } else if (co.f_fieldname.equals("f_lat")) {
                co.setValue(0d);
                continue;
            }

            // 巡查计划id和巡查任务id
            if (co.f_fieldname.equals("f_jhid")) {
                co.setValue(patrolTaskNetBean.getPlanId());
                continue;
            }
            if (co.f_fieldname.equals("f_xsrwid")) {
                co.setValue(patrolTaskNetBean.getId());
                continue;
            }




            // 数值型字段设置默认值
            else if (Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(co.f_fieldtype) || Arrays.asList(TaskFieldTypeEnum.INTTYPES).contains(co.f_fieldtype)) {
                // Other numeric fields take a configured default whose getFields() is empty, or 0
                // when there is no default; a default with non-empty getFields() leaves the value
                // as it is.
                DefaultValueBean bean = co.getDefaultValue();
                if (bean != null) {
                    if (TextUtils.isEmpty(bean.getFields())) {
                        co.value = bean.getValue();
                    }
                } else {
                    //默认值为null（数字型字段）
                    co.setValue(0);
                }

                continue;
            } else if (Arrays.asList(TaskFieldTypeEnum.STRINGTYPES).contains(co.f_fieldtype)) {
                DefaultValueBean bean = co.getDefaultValue();
                if (bean == null) {
//                    首先判断是否有配置默认值,若没有则为""
                    co.setValue("");
                } else {
//                    若有默认值,但部位""(任意值类)
                    if (TextUtils.isEmpty(bean.getFields())) {
                        co.value = bean.getValue();
                    }
                }
                continue;
            }
        }
        tuban.setTaskFields(templates);

        // The dialog is shared with the other operations and reconfigured here.
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setTitle("正在新增");
        mProgress.setMessage("请稍候...");
        mProgress.show();

        // On a worker: signs in for the patrol unless the per-user is_sign_in flag is set, then
        // asks the server for a clue number at the position. A sign-in result that is not above 0
        // errors the stream; an empty clue number becomes an empty string.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String result;
                strErr.setLength(0);
                // E6 coordinates are integer degrees times one million, so 118767000 becomes
                // 118.767.
                double longitude = point.getLongitudeE6() / 1e6;
                double latitude = point.getLatitudeE6() / 1e6;
//                签到
                boolean isSign = (boolean) SharedPrefrencesUtil.getData(mContext, "user", mApp.getUserID() + "is_sign_in", false);
                int ret = 1;
                if (!isSign) {
//                    未签到则进行签到上传
                    ret = mApp.getSurveyLogic().patrolSignIn(patrolTaskNetBean.getPlanId(), patrolTaskNetBean.getId(), longitude, latitude, strErr);
                }
                result = mApp.getSurveyLogic().getClueNum(longitude, latitude, strErr);
                if (TextUtils.isEmpty(result)) {
                    result = "";
                }
                if (ret > 0) {
                    emitter.onNext(result);
                    emitter.onComplete();
                } else {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Throwable("签到失败：" + strErr.toString()));
                    }
                }

            }
        }).compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        //            签到
                        boolean isSign = (boolean) SharedPrefrencesUtil.getData(mContext, "user", mApp.getUserID() + "is_sign_in", false);
                        if (!isSign) {
//                    未签到则保存签到状态并开始轨迹记录
                            SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "is_sign_in", true);
                            SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "jhid", patrolTaskNetBean.getPlanId());
                            SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "xsrwid", patrolTaskNetBean.getId());
                            Intent intent = new Intent(mContext, PatrolTrackService.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                mContext.startForegroundService(intent);
                            } else {
                                mContext.startService(intent);
                            }
                            ToastUtil.showMsgInCenterLong(mContext,
                                    "已开始轨迹记录，请确保app获取位置信息为“始终允许”！点击【结束】可结束本次巡查轨迹记录!");
                        }

                        // The clue number goes into f_xsbh, then the new record opens in the
                        // detail screen; nothing is saved here.
                        for (TaskField co : tuban.getTaskFields()) {
                            if (co.f_fieldname.equals("f_xsbh")) {
                                co.setValue(result);
                                break;
                            }
                        }


                        hiddenLayout();
                        String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";

                        //是否使用新的详情界面
                        if (taskInfo.isUseNewDetail()) {
                            mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(taskInfo, tuban, dbPath, true, false);
                        } else {
                            mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo, tuban, dbPath, true, false);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });
        // Kept in compositeDisposable so destroyLayout cancels it if the screen closes first.
        compositeDisposable.add(disposable);
    }

    /**
     * Back first leaves manage mode, then closes any open popup, one per press; only then does it
     * refresh the daily task list if that is in the stack, destroy this screen and defer to the
     * base class.
     */
    @Override
    public void backBtnClick() {
        if (commomAdapter.isManager()) {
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
        } else {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return;
            }
            //			区域弹框
            if (areaPopupWindow != null && areaPopupWindow.isShowing()) {
                areaPopupWindow.dismiss();
                return;
            }
            //			筛选弹框
            if (filterPopupWindow != null && filterPopupWindow.isShowing()) {
                filterPopupWindow.dismiss();
                return;
            }
            if (mUiMgr.getDailyTaskListMgr().isLayoutInStack()) {
                // 返回时刷新日常任务列表
                mUiMgr.getDailyTaskListMgr().refreshData();
            }
            destroyLayout();
            super.backBtnClick();
        }


    }

    /**
     * Hides the keyboard and the view but keeps all state, so showLayoutFromStack can bring the
     * screen back. mContext must be an Activity.
     */
    @Override
    public void hiddenLayout() {

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Disposes the streams, unregisters the receivers and drops the presenter, the adapters, the
     * filter state, the regions and the root view, so the next showLayout rebuilds everything from
     * scratch.
     */
    @Override
    public void destroyLayout() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        // The filter is dropped; the next setData supplies a new one.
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
        if (regionEntityList != null) {
            regionEntityList.clear();
        }
        if (regionFilterList != null) {
            regionFilterList.clear();
        }
        if (workAreaList != null) {
            workAreaList.clear();
        }
        patrolTaskNetBean = null;
        showImportant = false;

        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
    }

    /**
     * Returns null when no task is set.
     */
    public String getBizId() {
        return taskInfo == null ? null : taskInfo.f_bizid;
    }

    /**
     * Returns a new list holding only the chosen region, marked chosen, or an empty list;
     * regionEntityList itself is not returned.
     */
    public List<RegionEntity> getRegionEntityList() {
        List<RegionEntity> checkedList = new ArrayList<>();

        if (chosenRegion != null) {
            chosenRegion.setChosen(true);
            checkedList.add(chosenRegion);
        }
        return checkedList;
    }

    /**
     * Returns the field itself, so a caller's changes alter the filter used by getFilterSql and
     * the counts.
     */
    public List<RegionEntity> getRegionFilterList() {
        return regionFilterList;
    }

    /**
     * Second stage after setData. It stores the configuration, opens the enum database, gives the
     * filter bean an empty field list for initRecycler to fill, hides the count tabs and builds
     * the adapters. Then it picks the region column, creates the presenter (which needs
     * patrolTaskNetBean) and loads the first page. Last it sets up the buttons, the approval-only
     * chips, the sign tab and the two tab counts.
     */
    public void initData(ConfigTaskInfo info, List<TaskGroupInfo> listGroupInfos, List<TaskGroupInfo> searchGroupInfos,
                         List<TaskGroupInfo> filterGroupInfos, List<TaskField> taskFields,FilterBean filterBean) {
        taskInfo = info;
        this.listGroupInfos = listGroupInfos;
        this.searchGroupInfos = searchGroupInfos;
        this.filterGroupInfos = filterGroupInfos;
        this.taskFields = taskFields;

        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");

        // A null bean is replaced so the rest of the screen can call into mFilterBean.
        mFilterBean=filterBean==null?new FilterBean():filterBean;

        List<FilterFieldEntity> filterFieldEntities=new ArrayList<>();
        mFilterBean.setFieldEntityList(filterFieldEntities);

        titleTv.setText(info.f_bizname);
        // The All and Mine tabs stay hidden on this screen, so refreshTaskNum returns early.
        view_task_tb_all.setVisibility(View.GONE);
        view_task_tb_my.setVisibility(View.GONE);
        task_tb_all_divider.setVisibility(View.GONE);
        task_tb_my_divider.setVisibility(View.GONE);
        configTaskSortTime.setVisibility(View.VISIBLE);
        initRecycler();


        regionFilterList.clear();
        bAreaSysFilter=false;
        XZQDM="f_xzqdm";
        // The column choice decides which field getFilterSql and the administrative filter use.
        for(TaskField taskField:taskFields){
            if("f_xzqdmsys".equals(taskField.f_fieldname)){
                bAreaSysFilter=true;
                XZQDM="f_xzqdmsys";
                break;
            }
        }
        if (presenter == null) {
            presenter = new PatrolConfigTaskAutoListPresenter(this,patrolTaskNetBean.getPlanId(),patrolTaskNetBean.getId(),showImportant, info.f_mode,
                    SurveyApp.CONFIG_TASK_PATH + File.separator + info.f_tablename + ".db", info.f_tablename, info.f_version, searchGroupInfos, taskFields);
        }
        if (presenter != null)
            presenter.initDatas(null, mFilterBean);

        LownerConfigInfo config =
                AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(info.f_bizid);
        if (config != null) {
            if (config.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }


        // The add button shows only when f_allownew is 1.
        if (info.f_allownew == 1) {
            configTaskListBottomAdd.setVisibility(View.VISIBLE);
        } else {
            configTaskListBottomAdd.setVisibility(View.GONE);
        }

        configTaskListBottomAddTv.setText("新增巡查");
        configTaskListBottomUploadTv.setText("线索提交");


        // The administrative-region filter takes space even when unused, since it is made
        // INVISIBLE rather than GONE.
        if(bAreaSysFilter){
            view_filter_area_sys.setVisibility(View.VISIBLE);
            tv_filter_area.setText("全部");
        }else{
            view_filter_area_sys.setVisibility(View.INVISIBLE);
        }

        // Search is offered only when SEARCH group fields exist.
        if (searchGroupInfos != null && searchGroupInfos.size() > 0) {
            tv_start_search.setVisibility(View.VISIBLE);
        } else {
            tv_start_search.setVisibility(View.GONE);
        }

        // sfdhTitle, sfdh and view_ytb show only when f_isapprove is 1.
        sfdhTitle.setVisibility(info.f_isapprove == 1 ?View.VISIBLE:View.GONE );
        sfdh.setVisibility(info.f_isapprove == 1 ?View.VISIBLE:View.GONE );
        view_ytb.setVisibility(info.f_isapprove == 1 ?View.VISIBLE:View.GONE );


        tvPatrolSign.setText("签到记录("+patrolTaskNetBean.getSignNum()+"天)");
        initSignRecycler();
        getSignData(true);

        // The two tab counts are computed off the UI thread with getTubanSizeByJhxs(false) and
        // (true) and shown only if the screen is still visible.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    int photoNum = presenter.getTubanSizeByJhxs(false);
                    int importantNum = presenter.getTubanSizeByJhxs(true);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isVisible()) {
                                if (tvPatrolPhoto != null) {
                                    tvPatrolPhoto.setText("发现线索(" + photoNum + ")");
                                }
                                if (tvPatrolImportant != null) {
                                    tvPatrolImportant.setText("重大事项(" + importantNum + ")");

                                }
                            }
                        }
                    });
                }

            }
        });

    }

    /**
     * Tab 2 is the sign tab; 0 and 1 are the two record tabs, which differ only in colour here.
     */
    public void initTab(int selectTab){
        if(selectTab==2){
            tvPatrolSign.setTextColor(mContext.getResources().getColor(R.color.color_blue_3a9efb));
            tvPatrolPhoto.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            tvPatrolImportant.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            viewPatrolSign.setVisibility(View.VISIBLE);
            viewBottom.setVisibility(View.GONE);
        }else{
            tvPatrolSign.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            viewPatrolSign.setVisibility(View.GONE);
            // The bottom bar shows on a record tab only when no work report exists and now lies
            // within the patrol's start and end time: start 1000, end 5000, now 3000 and 0 reports
            // show it.
            if(patrolTaskNetBean.getWorkReportCount()==0&&System.currentTimeMillis()>=patrolTaskNetBean.getStarttime()&&System.currentTimeMillis()<=patrolTaskNetBean.getEndtime()) {
                viewBottom.setVisibility(View.VISIBLE);
            }else{
                viewBottom.setVisibility(View.GONE);
            }
            if(selectTab==0){
                tvPatrolPhoto.setTextColor(mContext.getResources().getColor(R.color.color_blue_3a9efb));
                tvPatrolImportant.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            }else{
                tvPatrolPhoto.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
                tvPatrolImportant.setTextColor(mContext.getResources().getColor(R.color.color_blue_3a9efb));
            }
        }
    }

    /**
     * Visible means the root view exists and is VISIBLE; a destroyed screen counts as not visible.
     */
    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Appends a page; ignored while the screen is hidden or destroyed. Each new record takes the
     * tick of the map entry with the same f_id and replaces it in the map; records without an f_id
     * are listed but not put in the map.
     */
    public void onLoadMoreResult(boolean loadMore, List<ConfigTaskTuban> tubaninfos) {
        if (!isVisible() || commomAdapter == null) {
            return;
        }
        if (CollectionUtil.isNotEmpty(tubaninfos)) {
            tuben.addAll(tubaninfos);
            for (int i = 0; i < tubaninfos.size(); i++) {
                String key = "";
                for (TaskField mTaskField : tubaninfos.get(i).getTaskFields()) {
                    if (mTaskField.f_fieldname.equals("f_id")) {
                        key = "";
                        if (mTaskField.getValue() != null) {
                            key = (String) mTaskField.getValue();
                        }
                        break;
                    }
                }
                if (!TextUtils.isEmpty(key)) {
                    // keep the selection state of an item that was already loaded
                    if (tubanMap.containsKey(key)) {
                        ConfigTaskTuban tuban = tubanMap.get(key);
                        if(tuban!=null){
                            if(tuban.isChose()){
                                tubaninfos.get(i).setChose(true);
                            }
                        }
                    }
                    tubanMap.put(key, tubaninfos.get(i));
                }
            }
        }
        // Paging state is set after the notify, in the same runnable when posted.
        if (configTaskListRecycler.isComputingLayout()) {
            configTaskListRecycler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyDataSetChanged();
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(loadMore);
                }
            });
        } else {
            loadMoreAdapter.notifyDataSetChanged();
            loadMoreAdapter.loadingComplete();
            loadMoreAdapter.setLoadMore(loadMore);
        }
    }

    /**
     * All work is posted to the UI thread, so it can be called from any thread. It closes the
     * dialog, recounts, clears the ticks in both the map and the list, and leaves manage mode.
     */
    public void receiveFinished() {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                ToastUtil.showMsgInCenterLong(mContext, "在线领取成功");
                refreshTaskNum();
                for(String key : tubanMap.keySet()) {
                    ConfigTaskTuban tuban = tubanMap.get(key);
                    if(tuban.isChose()) {
                        tuban.setChose(false);
                    }
                }
                for (int i = 0; i < tuben.size(); i++) {
                    if (tuben.get(i).isChose()) {
                        tuben.get(i).setChose(false);
                    }
                }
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
     * Returns early while the adapter reports a page loading. Otherwise it recounts, turns paging
     * off, reloads the first page with the current keyword and updates the new-message marker.
     */
    public void refreshData() {
        if (loadMoreAdapter.isLoading()) {
            return;
        }

        refreshTaskNum();
        loadMoreAdapter.setLoadMore(false);
        // Before initUi has run there is no search box, so no keyword is used.
        if (configTaskListEtKey == null) {
            if (presenter != null)
                presenter.initDatas(null, mFilterBean);
        } else {
            if (presenter != null)
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
        }

        LownerConfigInfo config =
                AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        if (config != null) {
            if (config.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only swaps the configuration and builds a presenter when none exists; it does not reload the
     * list.
     */
    public void refreshData(ConfigTaskInfo info, List<TaskGroupInfo> listGroupInfos, List<TaskGroupInfo> searchGroupInfos,
                            List<TaskGroupInfo> filterGroupInfos, List<TaskField> taskFields, FilterBean filterBean) {
        taskInfo = info;
        this.listGroupInfos = listGroupInfos;
        this.searchGroupInfos = searchGroupInfos;
        this.filterGroupInfos = filterGroupInfos;
        this.taskFields = taskFields;
        if (presenter == null) {
            presenter = new PatrolConfigTaskAutoListPresenter(this,patrolTaskNetBean.getPlanId(),patrolTaskNetBean.getId(),showImportant, info.f_mode,
                    SurveyApp.CONFIG_TASK_PATH + File.separator + info.f_tablename + ".db", info.f_tablename, info.f_version, searchGroupInfos, taskFields);
        }
    }

    /**
     * Shows the filtered count for 2 seconds when a filter is active; the timer is in
     * compositeDisposable, so destroyLayout cancels it.
     */
    @SuppressLint("SetTextI18n")
    public void refreshFilterTips(int size) {
        if (hasFilter) {
            tv_filter_num.setText("共筛选出" + size + "条");
            tv_filter_num.setVisibility(View.VISIBLE);
            compositeDisposable.add(Observable.timer(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            tv_filter_num.setVisibility(View.GONE);
                        }
                    }));
        }
    }

    /**
     * Re-reads the task database and rebuilds from the first task its configuration map yields.
     * The presenter is set to null so refreshData creates a new one with the new fields.
     */
    public void refreshUpdate() {
        String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        Map configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
        if (configInfos != null && configInfos.size() != 0) {
            ConfigTaskGroupHelper helper = new ConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
            List newListGroupInfos = helper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
            List newFilterGroupInfos = helper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
            List newSearchGroupInfos = helper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
            presenter = null;
            Iterator iterator = configInfos.keySet().iterator();
            // only the first task configuration is used
            if (iterator.hasNext()) {
                // The task's data manager is replaced in the factory before the UI thread swaps
                // the configuration.
                ConfigTaskInfo configTaskInfo = (ConfigTaskInfo) iterator.next();
                ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, dbPath, taskInfo.f_tablename,
                        (List) configInfos.get(configTaskInfo));
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshData(configTaskInfo, newListGroupInfos, newSearchGroupInfos, newFilterGroupInfos,
                                (List) configInfos.get(configTaskInfo), mFilterBean);
                    }
                });
            }
        }
    }

    /**
     * Receives a page: selects the All or Mine tab from whether the filters contain the
     * str_task_filter_my string, replaces or appends tuben, carries ticks over through tubanMap by
     * f_id and recounts ticks over the whole map. isLoadMore decides whether paging stays on.
     * Ignored while the screen is hidden or destroyed.
     */
    public void setRecyclerDatas(List<ConfigTaskTuban> listdtas, boolean isreflush, boolean isLoadMore) {
        if (isVisible() && commomAdapter != null) {
            if (mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_task_filter_my))) {
                view_task_tb_all.setSelected(false);
                view_task_tb_my.setSelected(true);
            } else {
                view_task_tb_all.setSelected(true);
                view_task_tb_my.setSelected(false);
            }
            // A refresh empties the list but keeps tubanMap, so ticks carry over to records that
            // come back.
            if (isreflush) {
                tuben.clear();
            }
            swipeRefreshLayout.setRefreshing(false);
            int i=0;
            if(CollectionUtil.isNotEmpty(listdtas)){
                tuben.addAll(listdtas);
                for(i = 0;i<listdtas.size();i++){
                    String key = null;
                    for(TaskField taskField : listdtas.get(i).getTaskFields()){
                        if(taskField.f_fieldname.equals("f_id")){
                            if(taskField.getValue()!=null){
                                key = (String) taskField.getValue();
                            }
                            break;
                        }
                    }
                    if(!TextUtils.isEmpty(key)){
                        if(tubanMap.containsKey(key)){
                            ConfigTaskTuban taskTuban = tubanMap.get(key);
                            if(taskTuban!=null&&taskTuban.isChose()){
                                listdtas.get(i).setChose(true);
                            }
                        }
                        tubanMap.put(key,listdtas.get(i));
                    }
                }
            }
            commomAdapter.setDatas(tuben);
            loadMoreAdapter.setLoadMore(isLoadMore);
            loadMoreAdapter.notifyDataSetChanged();
            // i is reused as the count of ticked entries in the map.
            i=0;
            for(String key : tubanMap.keySet()){
                if(tubanMap.get(key).isChose()){
                    i++;
                }
            }
            tv_sel_num.setText("已选择"+i+"项" );
        }
    }

    /**
     * Entry point. Stores the task and the patrol bean, which later steps need, and creates a new
     * CompositeDisposable when there is none or it is disposed. Online with a network it checks
     * the server's table version and, when newer, downloads and parses the database and calls
     * initData with the parsed task; any failure or no newer version falls back to initData with
     * the given configuration. Offline it calls initData at once.
     */
    public void setData(PatrolTaskNetBean patrolTaskNetBean,ConfigTaskInfo task, List<TaskGroupInfo> listGroupInfos,
                        List<TaskGroupInfo> searchGroupInfos, List<TaskGroupInfo> filterGroupInfos, List<TaskField> taskFields, FilterBean filterBean) {
        this.taskInfo = task;
        this.listGroupInfos = listGroupInfos;
        this.searchGroupInfos = searchGroupInfos;
        this.filterGroupInfos = filterGroupInfos;
        this.taskFields = taskFields;
        this.mFilterBean = filterBean;
        this.patrolTaskNetBean = patrolTaskNetBean;
        this.startTime = patrolTaskNetBean.getStarttime();
        this.endTime = patrolTaskNetBean.getEndtime();
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        } else if (compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            if (mProgress == null) {
                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
            }
            mProgress.setTitle("检测数据库版本号");
            mProgress.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    //1.获取配置任务数据库地址及服务端对应版本号
                    final StringBuffer configDbFileUrl = new StringBuffer();
                    final StringBuffer version = new StringBuffer();
                    boolean flag = mApp.getSurveyLogic().getConfigTaskDbUrlById(taskInfo.f_bizid, configDbFileUrl, version, strErr);
                    if (flag) {
                        // A newer server version triggers the update: local 3 and server "5"
                        // update; a missing or non-numeric version reads as 0 through the fallback
                        // argument.
                        if (taskInfo.f_tableversion < StringUtil.getInt(version.toString(),0)) {//需要更新
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.setTitle("正在更新数据库");
                                    }
                                }
                            });
                            String name = "";
                            String configDbFileUrlStr = configDbFileUrl.toString();
                            final String directory = SurveyApp.TEMP_PATH;
                            if (!TextUtils.isEmpty(configDbFileUrlStr)) {
                                // The file name is the text after the last separator of the URL;
                                // an empty URL or no separator leaves it empty and skips the
                                // download.
                                int index = configDbFileUrlStr.lastIndexOf(File.separator);
                                if (index != -1) {
                                    name = configDbFileUrlStr.substring(index + File.separator.length());
                                }
                            }
                            if (!TextUtils.isEmpty(name)) {
                                //文件下载
                                FileUtil.mkDirs(directory);
                                File downloadPath = new File(directory, name);
                                // An older file of the same name is deleted before downloading.
                                if (downloadPath.exists()) {
                                    downloadPath.delete();
                                }

                                boolean success = false;
                                String url = configDbFileUrl.toString();
                                // When getObsUrl returns a non-empty address it is used instead of
                                // the original URL.
                                String url2 = mApp.getSurveyLogic().getObsUrl(url, strErr);
                                url = !TextUtils.isEmpty(url2) ? url2 : url;
                                success = mApp.getSurveyLogic().downloadSamllFile(downloadPath, strErr, url);
                                if (success) {
                                    try {
                                        ParserConfigTaskManager.getInstance().parserTask(taskInfo.f_bizid, false, taskInfo.f_mode, 0, downloadPath.getAbsolutePath());
                                        String configTaskDBPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename +".db";
                                        Map<ConfigTaskInfo, List<TaskField>> map = ParserConfigTaskManager.getInstance().getConfigInfos(configTaskDBPath);
                                        // An empty parse result falls back to the configuration
                                        // passed in.
                                        if (map == null || map.size() == 0) {
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mProgress != null && mProgress.isShowing()) {
                                                        mProgress.dismiss();
                                                    }
                                                    initData(taskInfo, PatrolConfigTaskAutoListMgr.this.listGroupInfos,
                                                            PatrolConfigTaskAutoListMgr.this.searchGroupInfos,
                                                            PatrolConfigTaskAutoListMgr.this.filterGroupInfos,
                                                            PatrolConfigTaskAutoListMgr.this.taskFields, mFilterBean);
                                                }
                                            });
                                            return;
                                        }
                                        ConfigTaskGroupHelper myConfigTaskGroupHelper = null;
                                        myConfigTaskGroupHelper = new ConfigTaskGroupHelper(configTaskDBPath, taskInfo.f_tablename);
                                        final List<TaskGroupInfo> listGroupInfos = myConfigTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                        final List<TaskGroupInfo> filterGroupInfos = myConfigTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                        final List<TaskGroupInfo> searchGroupInfos = myConfigTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                        presenter = null;
                                        // only the first parsed task is used
                                        for (final ConfigTaskInfo configTaskInfo : map.keySet()) {
                                            //放进内存
                                            ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, configTaskDBPath, taskInfo.f_tablename, map.get(configTaskInfo));

                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mProgress != null && mProgress.isShowing()) {
                                                        mProgress.dismiss();
                                                    }
                                                    initData(configTaskInfo, listGroupInfos, searchGroupInfos, filterGroupInfos, map.get(configTaskInfo), mFilterBean);
                                                }
                                            });
                                            break;
                                        }
                                        // This intent carries no bizid extra, so this screen's own
                                        // add receiver ignores it.
                                        mContext.sendBroadcast(new Intent("task.change"));
                                    } catch (Exception ex) {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                initData(taskInfo, PatrolConfigTaskAutoListMgr.this.listGroupInfos,
                                                        PatrolConfigTaskAutoListMgr.this.searchGroupInfos,
                                                        PatrolConfigTaskAutoListMgr.this.filterGroupInfos,
                                                        PatrolConfigTaskAutoListMgr.this.taskFields, mFilterBean);
                                            }
                                        });
                                        ex.printStackTrace();
                                        strErr.append(ex.getMessage());
                                    }
                                    // Returns after the download was handled, so the fallback
                                    // below runs only when no download was attempted or the
                                    // download failed.
                                    return;
                                }
                            }
                        }
                    }
                    // Fallback: the configuration passed to setData is used unchanged.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            initData(taskInfo, PatrolConfigTaskAutoListMgr.this.listGroupInfos,
                                    PatrolConfigTaskAutoListMgr.this.searchGroupInfos,
                                    PatrolConfigTaskAutoListMgr.this.filterGroupInfos,
                                    PatrolConfigTaskAutoListMgr.this.taskFields, mFilterBean);
                        }
                    });
                }
            });
        } else {
            initData(taskInfo, listGroupInfos, searchGroupInfos, filterGroupInfos, taskFields, mFilterBean);
        }
    }

    public void setShowImportant(boolean showImportant) {
        this.showImportant = showImportant;
    }

    /**
     * Shows the base layout, attaches this screen's view and hides the map; mContext must be a
     * MainActivity.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).hideMap();
    }

    /**
     * Reattaches the view and reloads with the current keyword and filter when a presenter exists.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (presenter != null) {
            String content = configTaskListEtKey.getText().toString();
            presenter.initDatas(content, mFilterBean);
        }
    }
}
