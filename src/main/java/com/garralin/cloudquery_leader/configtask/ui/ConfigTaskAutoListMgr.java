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
import com.wenld.multitypeadapter.MultiTypeAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import loadmore.LoadMoreAdapter;
import rx.CompositeDisposable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen manager for the list of tubans in one configured task. It holds the filter, search, area
 * and archive-share state that its handlers and receivers read.
 */
public class ConfigTaskAutoListMgr extends BaseUIMgr {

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
    private boolean bAreaSysFilter;

    private ImageView iv_level_area;

    private MultiTypeAdapter areaFilterAdapter;
    MultiTypeAdapter adapter;

    private RegionEntity chosenRegion;
    private MultiTypeAdapter areaSysAdapter;

    private View view_filter_area_sys;
    private View view_work_area;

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

    private String XZQDM;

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

    private ConfigTaskTuban archiveTuban;

    private LinearLayout view_task_tb_my;

    private LinearLayout view_task_tb_all;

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
    private GwEditText configTaskListEtKey;

    // 搜索按钮
    private View tv_start_search;
    // 取消搜索
    private View tv_cancel_search;
    // 重置
    private View tv_rest_state;
    // 搜索框
    private View view_search;
    // 管理按钮
    private View iv_manage;
    // 进度条
    private ProgressDialog mProgress;
    private PopupWindow popupWindow;

    PopupWindow popupShareWindow;
    private FrameLayout filterFrame;
    private PopupWindow filterPopupWindow;
    private RecyclerView filterRv;
    private RecyclerView configFilterRv;
    private TextView reset;
    private TextView tvFilter;
    private ConfigFilterAdapter0 configFilterAdapter0;
    private ConfigFilterAdapter configFilterAdapter;
    private PopConfigFilterValueAdapter filterValueAdapter;
    private FilterBean mFilterBean;
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private static final int GALLERY_ARCHIVE_FAIL = 2;

    private ConfigTaskAutoListPresenter presenter;
    private LogoffDialog reqAreaDlg;

    //fileds List
    private List<TaskField> taskFields;
    private RecyclerView configTaskListRecycler;
    private View view_mangage_tips;
    //图班列表集合
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * Lookup of tubans by key, kept next to the ordered list in tuben.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    //是否有新消息指示
    private View config_new_msg_tv;
    ConfigTaskInfo taskInfo;
    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;
    private List<TaskGroupInfo> searchGroupInfos;
    private AreaFilterExpandAdapter expandAdapter;
    //数据管理
    private ConfigTaskDataManager dataManager;
    /**
     * Time sort starts as newest first.
     */
    private SortType timeSortType=SortType.Desc;
    //筛选数据
    private List<View> filterViews = new ArrayList<>();
    private List<String> filterStr = new ArrayList<>();

    private boolean hasFilter = false;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ConfigTaskNewMsgReceiver configTaskNewMsgReceiver;
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;

    private LoadMoreAdapter loadMoreAdapter;
    private ConfigTuBanAutoListAdapter commomAdapter;

    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private List<RegionEntity> workAreaList = new ArrayList<>();

    private CompositeDisposable compositeDisposable;
    private PopupWindow areaPopupWindow;

    /**
     * Bound to the looper of the thread that builds this manager, so posted runnables run there.
     */
    private Handler mHandler = new Handler();
    /**
     * 1000 * 30 = 30000 ms, a 30-second delay.
     */
    private final int delayTime = 1000*30;
    private List<String> processIds;
    private Runnable mRunnable;
    private File archiveFile;
    /**
     * Holds region keys already checked; as a set it keeps no duplicates.
     */
    private Set<String> areaHasChecked =new ArraySet<>();
    private String archiveTemplateId;

    private boolean canShareDirect;
    StringBuffer strErr;
    private Map<String, String> tuBanKeyValue;
    private List<Media> mediaList;
    private boolean isArchiveSharing;
    List<ArchiveTemplateBean> beanList;
    boolean hasCloud;
    boolean hasShape;
    private Handler shareHandler;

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
                // Runs only while a share is in progress, so a late 111 after success or failure
                // builds nothing. The JSON and download work runs off the main thread, and results
                // come back through this same handler.
                if (what == 111) {
                    if (isArchiveSharing) {
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // taskInfo, archiveTuban, archiveFile and archiveTemplateId
                                    // must all be set before 111 is sent. Only JSONException is
                                    // caught below and turned into a failure message.
                                    JSONObject object = new JSONObject();
                                    object.put("info", taskInfo.getShareJson());
                                    JSONObject shareJson = archiveTuban.getShareJson();
                                    JSONArray array = new JSONArray();
                                    for (Media media : mediaList) {
                                        // Only media of type 1 go into the archive's "list"; other
                                        // types are skipped.
                                        if (media.getType() != 1) {
                                            continue;
                                        }
                                        if (!TextUtils.isEmpty(media.getServerpath())
                                                && !media.getServerpath().startsWith("http")
                                                && mApp.getApplyOss() != null
                                                && !TextUtils.isEmpty(mApp.getApplyOss().bucket)
                                                && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                            // This changes the Media object held in mediaList, not
                                            // a copy made for the JSON.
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
                                    // The archive is written into archiveFile. Error text is
                                    // appended to strErr, which the failure toasts read on the
                                    // main thread.
                                    if (mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile,
                                            object.toString(), archiveTemplateId, strErr)) {
                                        Message successMessage = new Message();
                                        successMessage.what = GALLERY_ARCHIVE_SUCCESS;
                                        shareHandler.sendMessage(successMessage);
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
                } else if (what == 112) {
                    // A failure that arrives after the share has already finished is dropped, so
                    // no second toast appears.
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
                    // An empty result counts as unusable and is not offered for sharing.
                    // File.length() also returns 0 when the file does not exist.
                    if (archiveFile.length() == 0L) {
                        ToastUtil.showMsgInCenterLong(mContext, "\u4e0b\u8f7d\u6587\u4ef6\u4e3a\u7a7a");
                        return;
                    }
                    new FileShareDialog(mContext, archiveFile.getPath()).show();
                }
            }
        };
        // Ids of processes being tracked. It starts empty for each manager.
        processIds = new ArrayList<>();
    }

    /**
     * Refreshes only when this screen is in the layout stack and the broadcast's "bizid" matches
     * the open task. A missing bizid, or a different task, is ignored.
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLayoutInStack()) {
                return;
            }
            String bizid = intent.getStringExtra("bizid");
            if (bizid == null) {
                return;
            }

            if (taskInfo != null && taskInfo.f_bizid != null && taskInfo.f_bizid.equals(bizid)) {
                refreshData();
                // The screenshot tab's file is downloaded again only for tasks that show that tab.
                if (taskInfo.showScreenshotTab()) {
                    downloadGstFile();
                }
            }
        }
    }


    /**
     * Any upload broadcast refreshes the list while this screen is in the stack; the intent's
     * contents are not checked.
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLayoutInStack()) {
                return;
            }
            refreshData();
        }
    }

    /**
     * New-message broadcasts are handled the same way: refresh only while this screen is in the
     * stack.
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
     * Adds one "more" entry to a filter's value list, in place. Nothing here checks for an
     * existing entry, so each call adds another. A null entity or null value list is left
     * untouched.
     */
    private void addMoreToFilter(FilterFieldEntity fieldEntity) {
        if (fieldEntity == null) return;
        List<SelectEnumDomain> values = fieldEntity.getValues();
        if (values == null) return;
        SelectEnumDomain moreEnumDomain;
        // Dictionary level 0 with fewer than two levels, and level 1, take the early paths below.
        // Level 0 with maxLevel of 2 or more, and every other level, fall through to the common
        // code at the end.
        if (fieldEntity.getFieldDicLevel() == 0) {
            if (fieldEntity.getMaxLevel() >= 2) {
                moreEnumDomain = getMoreSelectEnumDomain();
            } else {
                // With three or fewer values there is no "more" entry at all on these paths.
                if (values.size() < 4) {
                    return;
                }
                moreEnumDomain = getMoreSelectEnumDomain();
                // Only values from index 3 onward decide the entry's state. It is marked selected
                // when any of them is selected or has selected sub-values. For example, with 6
                // values and the 5th selected, "more" goes in at index 3 as selected and the list
                // grows to 7.
                for (int i = 3; i < values.size(); i++) {
                    SelectEnumDomain selectEnumDomain = values.get(i);
                    if (selectEnumDomain.isSel() || (selectEnumDomain.getSeledEnumDomains() != null && selectEnumDomain.getSeledEnumDomains().size() > 0)) {
                        moreEnumDomain.setSel(true);
                        // Inserting at index 3 shifts the scanned values up by one. It is safe
                        // only because the method returns right away.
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
        // On the fall-through path a short list still gets the entry, appended at the end. Its
        // selected state is whatever getMoreSelectEnumDomain() gives, since nothing sets it here.
        if (values.size() < 4) {
            values.add(moreEnumDomain);
            return;
        }
        // Same rule as above: any selected value at index 3 or later makes the inserted entry
        // selected; otherwise it goes in at index 3 unselected.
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

}
