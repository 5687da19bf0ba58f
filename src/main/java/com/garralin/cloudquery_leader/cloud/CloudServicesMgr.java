/*
 * Runs the cloud query and cloud analysis list screen. It shows records read page by page from the
 * local cloud database and lets the user filter, sort, search, favorite, report, delete and
 * re-submit them. showLayout calls addLayout, which builds the views through initUI the first time
 * and registers four broadcast receivers. initData then calls getDbClouds, which queries
 * CloudDbManager on a worker thread and swaps the rows into filterCloudServices on the UI thread.
 * Server work runs on worker threads and reports back through mHandler or
 * ThreadUtil.runOnUiThread, sharing m_bResult, strErr and mProgressDialog. destroyLayout drops
 * views, adapters and receivers, so the next showLayout rebuilds them.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.UpdateTaskActivity;
import com.garralin.cloudquery_leader.WebH5Activity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceFilterAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.RecyclerCloudServiceAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceReportBean;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.SynCloudBean;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.comparator.StringComparator;
import com.garralin.cloudquery_leader.gallery.quicksnap.QuickSnapMgr;
import com.garralin.cloudquery_leader.manager.TaskManagerPopWindowCallback;
import com.garralin.cloudquery_leader.manager.TaskManagerPopWindowHelper;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.HorizontalListView;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.RnameAndPhoneDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import loadmore.LoadMoreAdapter;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CloudServicesMgr extends BaseUIMgr {
    /**
     * Shared by every instance because it is static. getAllClouds sets it to false before a full
     * sync starts. It is set back to true on the paths that end a sync: completion in
     * updateDialogProgress, the cancel listeners, an empty or failed server result, and the
     * offline checks at the top of synCloud and synCurrentCloud.
     */
    public static boolean NEED_LOOP_NEW_CLOUD_RESULT = true;

    /**
     * Rows per database page. A page that comes back with exactly PAGE_SIZE rows is taken to mean
     * more may follow, so getDbClouds and loadMoreDatas keep the load-more footer only after a
     * full page. With 20 rows the footer stays; with 13 it is switched off.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Values of the ownership filter passed as mType to the database queries and counts. TYPE_NONE
     * applies no ownership limit. The filter panel toggles between it and one of the other two.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_MY = 1;
    public static final int TYPE_SHARE = 2;
    /**
     * The right title button has no mode field of its own. Its click handler compares the button's
     * current text with these three strings to choose between a full sync, select all and unselect
     * all. Changing a label here or in a setText call therefore changes which action runs.
     */
    private static final String STR_SYN = "同步云盘";
    private static final String STR_SELECT_ALL = "全选";
    private static final String STR_UNSELECT_ALL = "全不选";
    private static final boolean IsSortTime = true;
    private static final boolean Ascend = true;//升序

    private ViewGroup cloudServiceLayout;

    private CloudServiceFilterAdapter filterAdapter;
    /**
     * Rows currently listed. The recycler adapter is built over this same list object, so
     * getDbClouds clears and refills it in place instead of assigning a new list. Positions
     * reported by the adapter callbacks, the rename receiver and DEL_CLOUD all index into it. It
     * grows as load-more pages are appended.
     */
    private List<CloudServiceRoot> filterCloudServices = new ArrayList<CloudServiceRoot>();
    /**
     * Labels of the filters in force, shown as chips in filterLv through filterAdapter, which
     * holds this same list. A chip click decides which filter to clear by a substring of the
     * label. The texts added in filter_ok and the substrings tested in the chip handler must
     * therefore agree.
     */
    private List<String> filterList = new ArrayList<String>();
    /**
     * The m-prefixed flags and mType are the filter values the queries use. showFavoriteOnly and
     * type are drafts edited in the filter panel: showFilterView copies the applied values into
     * them and filter_ok copies them back. Both time-limit flags are cleared, together with
     * filterYear and filterMonth, only when a chip containing "年" is removed.
     */
    private boolean mIsTimeLimit = false;//是否限定时间
    private boolean isTimeLimit = false;//是否限定时间
    private boolean mShowFavoriteOnly = false;//是否收藏
    private boolean showFavoriteOnly = false;
    private int mType = TYPE_NONE; //0全部，1我的，2分享(好友)
    private TextView titleTv;
    private TextView titleRightTv;
    private TextView titleBackTv;
    private TextView titleTv1;
    private TextView tv_filter_num;
    private ImageView bhSortIv;
    /**
     * Guards MainActivity.initFileData so the permission chain calls it at most once for this
     * instance. It is set to true after the call and never reset, so later task or contacts
     * navigations skip the call.
     */
    public boolean isInitFileData = false;
    private TextView cycleResultTitle, cycleResultIQuery;

    private View titleRightView;
    private ImageView titleRightIv;
    private LinearLayout tabbarLayout;
    private LinearLayout declareLayout;
    private LinearLayout delLayout;
    private View backView;
    private View typeQueryView;
    private TextView tvQuery;
    private TextView tvAnalyse;
    private View typeAnalyseView;
    private View timeSortView;
    private View offline_tips;
    private ImageView timeSortIv;
    private View bhSortView;
    private View reportView;
    private View pointView;
    private View polygonView;
    private View cloudVipView;
    private View frontLineVip;
    private View filterView;
    private TextView refreshTv;
    private SwipeRefreshLayout srl;
    private RecyclerView recyclerView;
    private HorizontalListView filterLv;
    private PopupWindow filterPopupWindow;
    private PopupWindow sortPopupWindow;

    /**
     * The two header sorts exclude each other: a time-header click sets bhSortType to None, and a
     * number-header click sets timeSortType to None. timeSortType is also passed to every database
     * query and count. The filter panel's time buttons write it directly rather than through a
     * draft. destroyLayout, the panel's reset and addNewCloud restore Desc.
     */
    private SortType timeSortType = SortType.Desc;//排序类型
    private SortType bhSortType = SortType.None;//编号排序类型

    private int filterYear = 0;
    private int filterMonth = 0;

    /**
     * Set by CloudAddBroadcast when a new cloud is added. showLayoutFromStack checks it to run a
     * pull refresh when the screen comes back from the stack, then clears it. showLayout clears it
     * because that path reloads anyway.
     */
    private boolean mIsCloudAdd = false;

    /**
     * Read and cleared by showLayoutFromStack, which reloads from the database once when it finds
     * the flag true.
     */
    private boolean mHasNewBasicResult = false;

    /**
     * Server records for a full sync. getAllClouds refills the list on a worker thread, and the
     * SERVER_GET_ALL_CLOUD case removes entries flagged as deleted. synCloud walks the rest. Its
     * size is the total that updateDialogProgress compares with mSynedNum to detect completion.
     */
    private List<CloudService> mSynAllCloudServices = new ArrayList<>();
    /**
     * Count of records visited in the running sync. It is reset to 0 when a sync starts and
     * incremented once per record processed.
     */
    private int mSynedNum = 0;
    /**
     * Cancel flag for the sync loops. The upload dialog's cancel listener sets it to false, after
     * which each remaining iteration reaches continue without downloading or counting.
     */
    private boolean mIsSyning = false;
    private UploadDialog uploadDialog;
    private LoadMoreAdapter loadMoreAdapter;
    //筛选界面中选中的类型，0全部，1我的，2分享
    private int type;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private Calendar calendar;
    private View filter_frame;
    private View filter_content;
    private View filter_type;
    private ImageView filter_type_iv;
    private View filter_type_content;
    private TextView filter_type_my;
    private TextView filter_type_share;
    private View filter_favorite;
    private ImageView filter_favorite_iv;
    private View filter_favorite_content;
    private ImageView filter_favorite_check;
    private View filter_time;
    private ImageView filter_time_iv;
    private View filter_time_content;
    private TextView filter_time_sort_asc;
    private TextView filter_time_sort_desc;
    private TextView filter_ok;
    private TextView filter_reset;

    private View ll_search;
    private GwEditText search_input_et;
    private View search_input_tips;

    private int cloudType = 0; // 0：查询，1：分析
    private TextView tvAdd;
    private View bottom_news;
    private View bottom_map;
    private ImageView bottom_news_img;
    private TextView bottom_news_text;
    private View bottom_task_manager;
    private ImageView bottom_task_manager_img;
    private TextView bottom_task_manager_text;
    private ImageView map_bottom_cloud_img;
    private TextView map_bottom_cloud_name;
    private View map_bottom;
    private TextView map_tv_bottom_task;
    private View map_bottom_task, map_bottom_workcircle;
    private View map_bottom_cloud;
    /**
     * Used only for the hideNumView timer; server and sync messages go through mHandler instead.
     */
    private Handler handler = new Handler();
    private CloudAddBroadcast mCloudAddBroadcast;
    private NewCloudResultBroadcast mNewCloudResultBroadcast;
    private NoCloudResultBroadcast mNoCloudResultBroadcast;
    private RenameCloudBroadcast mRenameCloudBroadcast;
    /**
     * Stored by initData so the failure and report cases in mHandler know what feedback fits:
     * dismiss the progress dialog, stop the swipe spinner, or stay silent and only log.
     */
    private RefreshType refreshType = RefreshType.Refresh_progress;
    /**
     * Hides the filter count line. It is posted 3000 ms after the count is shown. removeCallbacks
     * runs before each new post, so a second filter change within 3 seconds restarts the timer
     * rather than hiding the new count early.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };
    private RecyclerCloudServiceAdapter recyclerAdapter;

    /***************非UI操作****************/
    private boolean m_bResult = false;
    /**
     * Together with m_bResult above, a field shared by every worker thread and UI callback in this
     * class. Database and server calls put their error text in strErr and their outcome in
     * m_bResult. The UI side reads both after a message or runnable arrives.
     */
    StringBuffer strErr = new StringBuffer();
    private StringBuffer cloudErrorType = new StringBuffer();

    List<CloudService> finishedCloudServices = new ArrayList<>();
    List<CloudService> finishedCloudAnalyses = new ArrayList<>();
    /**
     * One dialog reference shared by deletes, re-queries, the full fetch and list loads.
     * getDbClouds and the sync paths set it to null after dismissing, so the next caller that
     * checks for null builds a new one. getAllClouds always creates a fresh one.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Builds no views; initUI runs lazily from addLayout the first time the layout is needed.
     */
    public CloudServicesMgr(Context context, ViewGroup uiContainer, UIManager uiMgr) {
        super(context, uiContainer, uiMgr);
    }

    /**
     * Starts the result poll only when the login is online and the network is connected. The first
     * pass runs on the new thread. After that, newCloudResultLoop reposts itself through mHandler,
     * so later passes run on the looper mHandler was created on.
     */
    private void getNewCloudResult() {
        if (!mApp.isOnlineLogin() ||
                !ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }

        new Thread(newCloudResultLoop).start();
    }

    Runnable newCloudResultLoop = new Runnable() {
        @Override
        public void run() {
            // Each pass skips the server call when needRequest finds no listed root in state 0, or
            // when offline. In every case it schedules the next pass 20 000 ms later, so the loop
            // has no exit of its own.
            if (!needRequest()) {
                mHandler.postDelayed(newCloudResultLoop, 20 * 1000);
                return;
            }

            if (!mApp.isOnlineLogin() ||
                    !ConnectUtil.isNetworkConnected(mContext)) {
                mHandler.postDelayed(newCloudResultLoop, 20 * 1000);
                return;
            }

            List<CloudService> list = new ArrayList<>();

            // getCloudResult fills the list, and only its size matters here. A successful call
            // with at least one result sends message 7, which is GET_NEW_CLOUD_RESULT and makes
            // mHandler open UpdateTaskActivity.
            boolean result = mApp.getSurveyLogic().getCloudResult(list, strErr);
            if (result && list.size() > 0) {
                mHandler.sendEmptyMessage(7);
            }
            mHandler.postDelayed(newCloudResultLoop, 20 * 1000);
        }
    };

    //rename cloud
    private class RenameCloudBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finds the listed root whose requestId equals the intent's "requestId" extra and
            // renames it to the "bh" extra. Only that row is refreshed through loadMoreAdapter,
            // and the search stops at the first match. The extra is expected to be present, since
            // equals is called on it. Roots not loaded into filterCloudServices are not touched.
            String id = intent.getStringExtra("id");// cloud id
            String requestId = intent.getStringExtra("requestId");
            String bh = intent.getStringExtra("bh");
            for (int i = 0; i < filterCloudServices.size(); i++) {
                if (requestId.equals(filterCloudServices.get(i).getRequestId())) {
                    filterCloudServices.get(i).setName(bh);
                    if (recyclerAdapter != null && loadMoreAdapter != null) {
                        loadMoreAdapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }


    //new cloud add
    private class CloudAddBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set before and again after the refresh. Even when the screen is visible
            // and refreshes at once, a later showLayoutFromStack still finds it true and pulls
            // once more. When the screen is hidden, only the flag is recorded.
            mIsCloudAdd = true;
            if (isVisible()) {
                initData(RefreshType.Refresh_pull);
                mIsCloudAdd = true;
            }
        }

    }

    /**
     * 收到通知后，重新刷新
     */
    private class NewCloudResultBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the list with no dialog or spinner. mHandler's REPORT_CLOUD_SUCCESS case
            // sends this same "new.cloud.result" action, so that case also reaches this receiver,
            // in addition to the getDbClouds after its break.
            initData(RefreshType.Refresh_silent);
        }
    }

    /**
     * 没有结果请求时，重新刷新
     */
    private class NoCloudResultBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Same silent reload as the new-result receiver, for the "cloud.result.none" action.
            initData(RefreshType.Refresh_silent);
        }
    }

    /**
     * Each receiver is set to null after it is unregistered. A second call, such as destroyLayout
     * running twice, therefore skips receivers that are already released instead of unregistering
     * them again.
     */
    private void unregistBroadcast() {
        if (mCloudAddBroadcast != null) {
            mContext.unregisterReceiver(mCloudAddBroadcast);
            mCloudAddBroadcast = null;
        }
        if (mNewCloudResultBroadcast != null) {
            mContext.unregisterReceiver(mNewCloudResultBroadcast);
            mNewCloudResultBroadcast = null;
        }
        if (mNoCloudResultBroadcast != null) {
            mContext.unregisterReceiver(mNoCloudResultBroadcast);
            mNoCloudResultBroadcast = null;
        }
        if (mRenameCloudBroadcast != null) {
            mContext.unregisterReceiver(mRenameCloudBroadcast);
            mRenameCloudBroadcast = null;
        }
    }

    /**
     * Called from initUI, so the receivers are registered each time the layout is rebuilt after
     * destroyLayout. The unregistBroadcast call inside destroyLayout is the matching release.
     */
    private void initBroadcast() {
        mCloudAddBroadcast = new CloudAddBroadcast();
        IntentFilter intentFilter = new IntentFilter("basic.cloud.add");
        mContext.registerReceiver(mCloudAddBroadcast, intentFilter);

        mNewCloudResultBroadcast = new NewCloudResultBroadcast();
        IntentFilter newCloudResultFilter = new IntentFilter("new.cloud.result");
        mContext.registerReceiver(mNewCloudResultBroadcast, newCloudResultFilter);

        mNoCloudResultBroadcast = new NoCloudResultBroadcast();
        IntentFilter noCloudResultFilter = new IntentFilter("cloud.result.none");
        mContext.registerReceiver(mNoCloudResultBroadcast, noCloudResultFilter);

        mRenameCloudBroadcast = new RenameCloudBroadcast();
        IntentFilter renameFilter = new IntentFilter("cloud.rename");
        mContext.registerReceiver(mRenameCloudBroadcast, renameFilter);
    }

    /**
     * 隐藏日期选择器中的“日”
     */
    private void hideDay(DatePicker datePicker) {
        // Looks up the platform's internal "day" view id through Resources.getSystem.
        // getIdentifier returns 0 when no such id exists, and any exception is caught and printed.
        // In either case the picker keeps its day column.
        try {
            int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (dayId != 0) {
                View dayView = datePicker.findViewById(dayId);
                if (dayView != null) {
                    dayView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initUI() {
        //获取布局对象
        cloudServiceLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_services, null);
        // Every view field is bound right after inflating, because the role rules and listeners
        // below read these fields.
        backView = cloudServiceLayout.findViewById(R.id.cloud_service_back);
        titleTv = (TextView) cloudServiceLayout.findViewById(R.id.cloudservices_title);
        titleTv1 = (TextView) cloudServiceLayout.findViewById(R.id.cloudservices_top_title);
        cycleResultTitle = (TextView) cloudServiceLayout.findViewWithTag("cycle_result_title");
        cycleResultIQuery = (TextView) cloudServiceLayout.findViewById(R.id.cycle_result_iquery);
        titleRightView = cloudServiceLayout.findViewById(R.id.cloudservices_right);
        titleRightIv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservices_right_iv);
        titleRightTv = (TextView) cloudServiceLayout.findViewById(R.id.cloudservices_right_tv);
        titleBackTv = (TextView) cloudServiceLayout.findViewById(R.id.title_back_tv);
        delLayout = (LinearLayout) cloudServiceLayout.findViewById(R.id.ly_delete);
        declareLayout = (LinearLayout) cloudServiceLayout.findViewById(R.id.ly_declare);
        tabbarLayout = (LinearLayout) cloudServiceLayout.findViewById(R.id.cloudservice_tabbar);
        reportView = cloudServiceLayout.findViewById(R.id.cloudservices_report);
        reportView.setVisibility(View.GONE);
        pointView = cloudServiceLayout.findViewById(R.id.cloud_query_point);
        polygonView = cloudServiceLayout.findViewById(R.id.cloud_query_polygon);
        cloudVipView = cloudServiceLayout.findViewById(R.id.cloud_query_vip);
        frontLineVip = cloudServiceLayout.findViewById(R.id.front_line_cloud_query_vip);

        map_bottom = cloudServiceLayout.findViewById(R.id.map_bottom);
        typeQueryView = cloudServiceLayout.findViewById(R.id.type_query);
        tvQuery = (TextView) cloudServiceLayout.findViewById(R.id.tv_query);
        typeAnalyseView = cloudServiceLayout.findViewById(R.id.type_analyse);
        tvAnalyse = (TextView) cloudServiceLayout.findViewById(R.id.tv_analyse);
        // The query and analysis tab colors follow cloudType at build time; the tab click
        // listeners recolor them on each switch.
        if (cloudType == 0) {
            tvQuery.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
            tvAnalyse.setTextColor(ContextCompat.getColor(mContext, R.color.normal_text_color));
        } else {
            tvQuery.setTextColor(ContextCompat.getColor(mContext, R.color.normal_text_color));
            tvAnalyse.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
        }
        timeSortView = cloudServiceLayout.findViewById(R.id.cloudservice_time);
        timeSortIv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservice_time_iv);
        timeSortIv.setImageResource(R.mipmap.drop);
        bhSortView = cloudServiceLayout.findViewById(R.id.cloudservice_sort_bh);
        bhSortIv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservice_bh_iv);
        bhSortIv.setImageResource(R.mipmap.sort);
        filterView = cloudServiceLayout.findViewById(R.id.cloudservice_filter);
        tv_filter_num = (TextView) cloudServiceLayout.findViewById(R.id.tv_filter_num);
        refreshTv = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_refresh_tv);
        srl = (SwipeRefreshLayout) cloudServiceLayout.findViewById(R.id.cloudservice_sfl);
        recyclerView = (RecyclerView) cloudServiceLayout.findViewById(R.id.cloudservice_rv);

        filterLv = (HorizontalListView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_lv);

        // Colors cycled by the pull-to-refresh spinner.
        srl.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);

        offline_tips = cloudServiceLayout.findViewById(R.id.offline_tips);
        // Needs offline_tips bound on the line above. The banner shows when either the network
        // connection or the online login is unavailable.
        refreshOfflineTips();
        tvAdd = (TextView) cloudServiceLayout.findViewById(R.id.tv_add);

        bottom_news = cloudServiceLayout.findViewById(R.id.bottom_news);
        bottom_map = cloudServiceLayout.findViewById(R.id.bottom_map);
        map_bottom_cloud = cloudServiceLayout.findViewById(R.id.bottom_cloud);
        map_bottom_task = cloudServiceLayout.findViewById(R.id.bottom_task);
        map_bottom_workcircle = cloudServiceLayout.findViewById(R.id.bottom_workcircle);
        map_bottom_cloud_name = (TextView) cloudServiceLayout.findViewById(R.id.bottom_cloud_name);
        map_bottom_cloud_img = (ImageView) cloudServiceLayout.findViewById(R.id.bottom_cloud_img);
        map_tv_bottom_task = (TextView) cloudServiceLayout.findViewById(R.id.tv_bottom_task);
        bottom_news_img = (ImageView) cloudServiceLayout.findViewById(R.id.bottom_news_iv);
        bottom_news_text = (TextView) cloudServiceLayout.findViewById(R.id.bottom_news_text);
        map_bottom_cloud_img.setImageResource(R.drawable.nav_icon_yun_dangan_selected);
        map_bottom_cloud_name.setTextColor(0xff1c84ff);
        bottom_task_manager = cloudServiceLayout.findViewById(R.id.bottom_task_manager);
        bottom_task_manager_img = (ImageView) cloudServiceLayout.findViewById(R.id.bottom_task_manager_iv);
        bottom_task_manager_text = (TextView) cloudServiceLayout.findViewById(R.id.bottom_task_manager_text);
        // The VIP analysis entry and its divider show only when Common.isJilinUser or
        // Common.isExpert returns true.
        if (Common.isJilinUser(mContext) || Common.isExpert(mContext)) {
            frontLineVip.setVisibility(View.VISIBLE);
            cloudVipView.setVisibility(View.VISIBLE);
        } else {
            frontLineVip.setVisibility(View.GONE);
            cloudVipView.setVisibility(View.GONE);
        }
        // Role id "10007" changes the screen's frame. It hides the cycle result link, the tab bar
        // and the bottom navigation, and shows a back button instead. Every other role gets the
        // tabs and navigation.
        if (!"10007".equals(mApp.getRoleId())) {
            cycleResultTitle.setVisibility(View.VISIBLE);
        } else {
            cycleResultTitle.setVisibility(View.GONE);
        }
        if ("10007".equals(mApp.getRoleId())) {
            map_bottom.setVisibility(View.GONE);
            tabbarLayout.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);
        } else {
            map_bottom.setVisibility(View.VISIBLE);
            tabbarLayout.setVisibility(View.VISIBLE);
            backView.setVisibility(View.GONE);
        }
        //隐藏工作圈
        map_bottom_workcircle.setVisibility(View.GONE);
        // The task entry is visible in both role branches, and only its label differs. For other
        // roles the cloud tab is also relabeled.
        if ("10007".equals(mApp.getRoleId())) {
            map_bottom_task.setVisibility(View.VISIBLE);
            map_tv_bottom_task.setText("辅助决策");
        } else {
            map_bottom_task.setVisibility(View.VISIBLE);
            map_tv_bottom_task.setText("任务中心");
            map_bottom_cloud_name.setText("云档案");
        }

        // Highlights the news tab and dims the cloud tab while the popup is open. The popup's
        // touch interceptor restores the cloud highlight on the next touch.
        bottom_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottom_news_img.setImageResource(R.drawable.nav_icon_xinxi_selected);
                bottom_news_text.setTextColor(0xff1c84ff);

                map_bottom_cloud_img.setImageResource(R.drawable.nav_icon_yun_dangan);
                map_bottom_cloud_name.setTextColor(0xff666666);
                initPopWindow(v);
            }
        });

        // Same highlight handling for the task manager tab. Both navigation callbacks destroy this
        // layout before MainActivity switches screens, so the receivers are released and a return
        // rebuilds the list.
        bottom_task_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottom_task_manager_img.setImageResource(R.drawable.nav_icon_task_manager_selected);
                bottom_task_manager_text.setTextColor(0xff1c84ff);

                map_bottom_cloud_img.setImageResource(R.drawable.nav_icon_yun_dangan);
                map_bottom_cloud_name.setTextColor(0xff666666);
                TaskManagerPopWindowHelper.initTaskManagerPopWindow(mApp, mContext, v, new TaskManagerPopWindowCallback() {
                    @Override
                    public void onPopWindowTouch() {
                        bottom_task_manager_img.setImageResource(R.drawable.nav_icon_task_manager);
                        bottom_task_manager_text.setTextColor(0xff666666);

                        map_bottom_cloud_img.setImageResource(R.drawable.nav_icon_yun_dangan_selected);
                        map_bottom_cloud_name.setTextColor(0xff1c84ff);
                    }

                    @Override
                    public void onTaskApproveTouch() {
                        destroyLayout();
                        ((MainActivity) mContext).hideMapShowCheck();
                    }

                    @Override
                    public void onTaskManagerTouch() {
                        destroyLayout();
                        ((MainActivity) mContext).hideMapShowTaskManager();
                    }


                    @Override
                    public void onUserManageTouch() {
                        WebH5Activity.startActivity(mContext, "URL_USER_MANAGE");
                    }
                });
            }
        });

        // backToMap pops this manager and destroys its layout before showing the map.
        bottom_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMap();
            }
        });

        // Target 8 passes through the location, storage and camera permission methods in turn. It
        // ends in isSetCameraPermission, whose case 8 opens the task screen.
        map_bottom_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSetLocatePermission(8, null, false);
            }
        });

        // The work-circle entry is hidden above but still wired. Target 7 follows the same
        // permission chain and ends at ContactsActivity.
        map_bottom_workcircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSetLocatePermission(7, null, false);
            }
        });

        // initFilterUI must run before initClick, because initClick attaches listeners to
        // ll_search and search_input_et, which only initFilterUI looks up. refreshRoleView sets
        // the hint on search_input_et, so it runs last.
        initFilterUI();
        initClick();
        initBroadcast();
        refreshRoleView();
    }

    /**
     * A new popup is built on every click, so no state carries over between openings. Each button
     * dismisses the popup before starting WebH5Activity with its page key.
     */
    private void initPopWindow(View mView) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.infomation_popup, null, true);
        View btn_tudifenlei = view.findViewById(R.id.btn_tudifenlei);
        View btn_diaochatongji = view.findViewById(R.id.btn_diaochatongji);
        View btn_xinwen = view.findViewById(R.id.btn_xinwen);
        // The last constructor argument makes the popup focusable, so it takes touch focus while
        // open.
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.anim.anim_pop);
        popupWindow.setTouchable(true);
        // Returning false lets the touch continue to the popup's normal handling after the tab
        // highlight is restored, so the buttons inside still receive their clicks.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bottom_news_img.setImageResource(R.drawable.nav_icon_xinxi);
                bottom_news_text.setTextColor(0xff666666);
                map_bottom_cloud_img.setImageResource(R.drawable.nav_icon_yun_dangan_selected);
                map_bottom_cloud_name.setTextColor(0xff1c84ff);
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Offsets are converted from dp to pixels: 15 dp to the right and -190 dp vertically. A
        // negative y offset moves a drop-down up from its usual place below the anchor, so the
        // popup appears above the bottom bar.
        int xOffset = DensityUtil.dip2px(mContext, 15);
        int yOffset = DensityUtil.dip2px(mContext, -190);
        popupWindow.showAsDropDown(mView, xOffset, yOffset);
        btn_tudifenlei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                WebH5Activity.startActivity(mContext, "TUDIFENLEI");
            }
        });
        btn_diaochatongji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                WebH5Activity.startActivity(mContext, "TONGJIDIAOCHA");
            }
        });
        btn_xinwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                WebH5Activity.startActivity(mContext, "NEWSHOME");
            }
        });


    }

    /**
     * Wires the list screen controls. Every filter, sort, search and type change ends in
     * getDbClouds, which re-reads page 0 from the database rather than reordering rows already in
     * memory.
     */
    private void initClick() {
        //返回
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        //时间排序
        timeSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeSortView.setSelected(true);
                // Cycles the time sort: Asc becomes Desc, Desc becomes Asc, and None becomes Desc.
                // From the default Desc, the first click gives Asc with the rise icon. The number
                // sort is cleared so only one header shows a direction.
                if (timeSortType == SortType.Asc) {
                    timeSortType = SortType.Desc;
                    timeSortIv.setImageResource(R.mipmap.drop);
                } else if (timeSortType == SortType.Desc) {
                    timeSortType = SortType.Asc;
                    timeSortIv.setImageResource(R.mipmap.rise);
                } else {
                    timeSortType = SortType.Desc;
                    timeSortIv.setImageResource(R.mipmap.drop);
                }
                bhSortType = SortType.None;
                bhSortIv.setImageResource(R.mipmap.sort);
                getDbClouds();
            }
        });
        // Wired only for roles other than "10007", matching initUI, where cycleResultTitle is
        // hidden for that role.
        if (!"10007".equals(mApp.getRoleId())) {
            cycleResultTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hiddenLayout();
                    ((MainActivity) mContext).hideMapShowIntelligentSurvey();
                }
            });
        }

        //cycle result , iqueryresult
        cycleResultIQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides rather than destroys this layout, so the list and receivers stay alive
                // while the result list is open.
                hiddenLayout();
                mUiMgr.getiQueryListMgr().showLayout();
            }
        });

        //举报
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters selection mode. The back label becomes "取消", which backBtnClick later
                // reads as the sign to leave selection mode rather than close the screen. The
                // right button becomes select-all, and the adapter is told to show selection
                // state.
                titleRightTv.setText(STR_SELECT_ALL);
                titleBackTv.setText("取消");
                titleBackTv.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                declareLayout.setVisibility(View.GONE);
                delLayout.setVisibility(View.VISIBLE);
                reportView.setVisibility(View.GONE);
                titleRightIv.setVisibility(View.GONE);
                recyclerAdapter.updateView(true);
                loadMoreAdapter.notifyDataSetChanged();
            }
        });

        //点状
        pointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                //新建云查询在线状态下才可以使用
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // A new query needs both an online login and a connection; false asks
                // addNewService for the point form.
                addNewService(false);
            }
        });

        //面状
        polygonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                //新建云查询在线状态下才可以使用
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // Same checks as the point entry; true selects the polygon form.
                addNewService(true);
            }
        });

        //定制分析
        cloudVipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VIP analysis entry shows only a not-yet-available message.
                ToastUtil.showMsg(mContext, R.string.function_to_be_online);
            }
        });

        //编号排序
        bhSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same three-way cycle as the time header: Asc to Desc, Desc to Asc, None to Desc.
                // The time sort is set to None, and getDbClouds then queries with that value.
                if (bhSortType == SortType.Asc) {
                    bhSortType = SortType.Desc;
                    bhSortIv.setImageResource(R.mipmap.drop);
                } else if (bhSortType == SortType.Desc) {
                    bhSortType = SortType.Asc;
                    bhSortIv.setImageResource(R.mipmap.rise);
                } else {
                    bhSortType = SortType.Desc;
                    bhSortIv.setImageResource(R.mipmap.drop);
                }
                timeSortType = SortType.None;
                timeSortIv.setImageResource(R.mipmap.sort);
                getDbClouds();
            }
        });

        //筛选
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel opens with drafts copied from the applied filters, so type and
                // favorite changes take effect only when filter_ok is pressed.
                filterView.setSelected(true);
                showFilterView();
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // initData with Refresh_pull stops the spinner at once and starts a server sync
                // thread alongside the local reload, so the spinner does not track the sync.
                refreshTv.setText("加载中");
                initData(RefreshType.Refresh_pull);
            }
        });

        // A vertical linear layout; getDbClouds sets the adapter later.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        filterLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the filter whose label contains "收藏", "年", or "我的"/"分享", reloads, then
                // drops the chip. The count is read synchronously on the UI thread with the
                // remaining applied filters. Example: with chips "我的" and "仅显示收藏", clicking the
                // first sets mType to TYPE_NONE and leaves one chip, so the count line shows for 3
                // seconds. Clicking the last remaining chip instead hides the chip strip.
                String str = filterList.get(position);
                if (str.contains("收藏")) {
                    mShowFavoriteOnly = false;
                } else if (str.contains("年")) {
                    mIsTimeLimit = false;
                    isTimeLimit = false;
                    filterYear = 0;
                    filterMonth = 0;
                } else if (str.contains("我的") || str.contains("分享")) {
                    mType = TYPE_NONE;
                }
                getDbClouds();
                filterList.remove(position);
                if (filterList.size() > 0) {
                    filterAdapter.notifyDataSetChanged();
                    handler.removeCallbacks(hideNumView);
                    String count = CloudDbManager.getInstance(mContext.getApplicationContext()).getRootCloudQueryCount(mType,
                            mShowFavoriteOnly,
                            search_input_et.getText().toString().trim(), timeSortType, cloudType, strErr) + "";
                    tv_filter_num.setText("共筛选出" + count + "条");
                    tv_filter_num.setVisibility(View.VISIBLE);
                    handler.postDelayed(hideNumView, 3000);
                } else {
                    filterLv.setVisibility(View.GONE);
                    tv_filter_num.setVisibility(View.GONE);
                }
            }
        });

        titleRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label sets the mode. STR_SYN starts a full server sync. In selection mode
                // the label flips between STR_SELECT_ALL and STR_UNSELECT_ALL after every loaded
                // row is marked or unmarked. Any other label does nothing, and rows not yet paged
                // in are not marked.
                if (STR_SYN.equals(titleRightTv.getText().toString())) {
                    getAllClouds();
                } else {
                    if (STR_SELECT_ALL.equals(titleRightTv.getText().toString())) {
                        for (CloudServiceRoot cloud : filterCloudServices) {
                            cloud.setSelected(true);
                        }
                        recyclerAdapter.updateView(true);
                        loadMoreAdapter.notifyDataSetChanged();
                        titleRightTv.setText(STR_UNSELECT_ALL);
                    } else if (STR_UNSELECT_ALL.equals(titleRightTv.getText().toString())) {
                        for (CloudServiceRoot cloud : filterCloudServices) {
                            cloud.setSelected(false);
                        }
                        recyclerAdapter.updateView(true);
                        loadMoreAdapter.notifyDataSetChanged();
                        titleRightTv.setText(STR_SELECT_ALL);
                    }
                }

            }
        });

        delLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected rows are collected before backBtnClick, because leaving selection mode
                // clears every row's selected flag; in the reverse order nothing would be found
                // selected. With nothing selected, a toast asks for a selection and the mode stays
                // on.
                ArrayList<CloudServiceReportBean> pcsList = new ArrayList<CloudServiceReportBean>();
                for (CloudServiceRoot cloud : filterCloudServices) {
                    if (cloud.isSelected()) {
                        CloudServiceReportBean remoteRep = new CloudServiceReportBean();
                        remoteRep.bh = cloud.getName();
                        remoteRep.id = cloud.getRequestId();
                        remoteRep.requestTime = cloud.getTime();
                        remoteRep.state = cloud.getState();
                        pcsList.add(remoteRep);
                    }
                }
                if (pcsList.size() > 0) {
                    backBtnClick();
                    Intent intent = new Intent(mContext, CloudServiceReportActivity.class);
                    intent.putExtra("list", pcsList);
                    mContext.startActivity(intent);
                } else {
                    ToastUtil.showMsg(mContext, "请选择错误信息！");
                }
            }
        });
        //搜索按钮
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the hint view for the edit text, gives it focus and opens the soft
                // keyboard for it.
                search_input_tips.setVisibility(View.GONE);
                search_input_et.setVisibility(View.VISIBLE);
                search_input_et.setFocusable(true);
                search_input_et.setFocusableInTouchMode(true);
                search_input_et.requestFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(search_input_et, 0);
            }
        });

        //搜索输入框内容改变监听
        search_input_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns getDbClouds with the trimmed text, and each run shows the
                // progress dialog. Typing a word therefore issues one database query per
                // character.
                getDbClouds();
            }
        });

        //云查询
        typeQueryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only when the tab actually changes; tapping the current tab does
                // nothing.
                if (cloudType != 0) {
                    cloudType = 0;
                    tvQuery.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                    tvAnalyse.setTextColor(ContextCompat.getColor(mContext, R.color.normal_text_color));
                    getDbClouds();
                }
            }
        });

        //云分析
        typeAnalyseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cloudType != 1) {
                    cloudType = 1;
                    tvQuery.setTextColor(ContextCompat.getColor(mContext, R.color.normal_text_color));
                    tvAnalyse.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                    getDbClouds();
                }
            }
        });

        //+
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addNewCloudQuery applies the same online and network checks before opening the
                // new-query screen.
                addNewCloudQuery();
            }
        });
    }

    /**
     * Hides this screen but keeps its layout, then opens the new-query manager, so
     * showLayoutFromStack can bring the list back with its state.
     */
    private void addNewCloudQuery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        hiddenLayout();
        mUiMgr.getNewCloudMgr3().showLayout();
        mUiMgr.getNewCloudMgr3().setData(2, 1);
    }

    /**
     * Deletes one root. The server delete runs first, and the local delete runs only if it
     * succeeded. DEL_CLOUD then carries the root in obj and its list position in arg1 to mHandler,
     * which reads m_bResult. If the activity is finishing, nothing is deleted and no dialog is
     * shown.
     */
    private void delCloudService(final CloudServiceRoot serviceRoot, final int position) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setTitle("删除中");
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request id and type mark identify the whole root on the server, so all of
                // its child queries are removed together.
                m_bResult = mApp.getSurveyLogic().delRootCloudServiceFromServer(serviceRoot.getRequestId(), serviceRoot.getTypeMark(), strErr);
                if (m_bResult) {
                    m_bResult = CloudDbManager.getInstance(mContext).delRootCloudServiceFromDb(serviceRoot.getRequestId(), strErr);
                }
                Message msg0 = new Message();
                msg0.obj = serviceRoot;
                msg0.what = DEL_CLOUD;
                msg0.arg1 = position;
                mHandler.sendMessage(msg0);
            }
        }).start();
    }

    /**
     * Binds the filter panel and the search box. The type and favorite buttons edit draft fields,
     * while the time buttons write timeSortType directly. A time choice therefore survives closing
     * the panel without OK and is used by the next query.
     */
    private void initFilterUI() {
        filter_frame = cloudServiceLayout.findViewById(R.id.cloudservice_filter_frame);
        filter_content = cloudServiceLayout.findViewById(R.id.cloudservice_filter_content);
        filter_type = cloudServiceLayout.findViewById(R.id.cloudservice_filter_type);
        filter_type_iv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_type_iv);
        filter_type_content = cloudServiceLayout.findViewById(R.id.cloudservice_filter_type_content);
        filter_type_my = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_type_my);
        filter_type_share = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_type_share);
        filter_favorite = cloudServiceLayout.findViewById(R.id.cloudservice_filter_favorite);
        filter_favorite_iv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_favorite_iv);
        filter_favorite_content = cloudServiceLayout.findViewById(R.id.cloudservice_filter_favorite_content);
        filter_favorite_check = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_favorite_check);
        filter_time = cloudServiceLayout.findViewById(R.id.cloudservice_filter_time);
        filter_time_iv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_time_iv);
        filter_time_content = cloudServiceLayout.findViewById(R.id.cloudservice_filter_time_content);
        filter_time_sort_asc = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_time_asc);
        filter_time_sort_desc = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_time_desc);
        filter_ok = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_ok);
        filter_reset = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_reset);

        ll_search = cloudServiceLayout.findViewById(R.id.ll_search);
        search_input_et = (GwEditText) cloudServiceLayout.findViewById(R.id.search_input_et);
        search_input_tips = cloudServiceLayout.findViewById(R.id.search_input_tips);

        filter_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the frame outside the content closes the panel and discards the draft
                // type and favorite choices. showFilterView copies fresh drafts on the next open.
                if (filter_frame.getVisibility() == View.VISIBLE) {
                    filter_frame.setVisibility(View.GONE);
                    filterView.setSelected(false);
                }
            }
        });
        filter_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch on the content keeps taps inside the panel from reaching
                // the frame's close listener.
                return true;
            }
        });
        filter_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter_type_content.getVisibility() == View.VISIBLE) {
                    filter_type_content.setVisibility(View.GONE);
                    filter_type_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_type_content.setVisibility(View.VISIBLE);
                    filter_type_iv.setImageResource(R.drawable.arror_up);
                }
            }
        });
        filter_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter_favorite_content.getVisibility() == View.VISIBLE) {
                    filter_favorite_content.setVisibility(View.GONE);
                    filter_favorite_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_favorite_content.setVisibility(View.VISIBLE);
                    filter_favorite_iv.setImageResource(R.drawable.arror_up);
                }
            }
        });
        filter_type_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type choices exclude each other and toggle. With type TYPE_MY, tapping "my"
                // gives TYPE_NONE. Tapping "share" from TYPE_MY gives TYPE_SHARE, which also
                // deselects "my".
                type = (type == TYPE_MY ? TYPE_NONE : TYPE_MY);
                refreshFilterTypeView(type);
            }
        });
        filter_type_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = (type == TYPE_SHARE ? TYPE_NONE : TYPE_SHARE);
                refreshFilterTypeView(type);
            }
        });
        filter_favorite_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Draft favorite flag; filter_ok copies it into mShowFavoriteOnly.
                showFavoriteOnly = !showFavoriteOnly;
                refreshFilterFavoriteView(showFavoriteOnly);
            }
        });
        filter_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter_time_content.getVisibility() == View.VISIBLE) {
                    filter_time_content.setVisibility(View.GONE);
                    filter_time_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_time_content.setVisibility(View.VISIBLE);
                    filter_time_iv.setImageResource(R.drawable.arror_up);
                }
            }
        });
        filter_time_sort_asc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected direction again sets None, so the time sort can be switched
                // off from the panel. Choosing Asc deselects Desc through refreshTimeSortView.
                timeSortType = (timeSortType == SortType.Asc ? SortType.None : SortType.Asc);
                refreshTimeSortView();
            }
        });
        filter_time_sort_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeSortType = (timeSortType == SortType.Desc ? SortType.None : SortType.Desc);
                refreshTimeSortView();
            }
        });
        //重置
        filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the drafts and the time sort to their defaults and redraws the panel. The
                // type and favorite filters in force change only when OK is pressed, but
                // timeSortType changes at once.
                showFavoriteOnly = false;
                type = TYPE_NONE;
                timeSortType = SortType.Desc;
                refreshFilterFavoriteView(showFavoriteOnly);
                refreshFilterTypeView(type);
                refreshTimeSortView();
            }
        });
        filter_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the drafts and rebuilds the chip labels, type first and then favorite.
                // The chip adapter is created once, over filterList itself, so later changes only
                // need notifyDataSetChanged. The labels must contain the substrings the chip click
                // handler tests, or a chip could not clear its own filter.
                filterList.clear();
                mType = type;
                if (mType == TYPE_MY) {
                    filterList.add("我的");
                } else if (mType == TYPE_SHARE) {
                    filterList.add("分享");
                }

                mShowFavoriteOnly = showFavoriteOnly;
                if (mShowFavoriteOnly) {
                    filterList.add("仅显示收藏");
                }

                if (filterList.size() > 0) {
                    filterLv.setVisibility(View.VISIBLE);
                    if (filterAdapter == null) {
                        filterAdapter = new CloudServiceFilterAdapter(filterList);
                        filterLv.setAdapter(filterAdapter);
                    } else {
                        filterAdapter.notifyDataSetChanged();
                    }
                } else {
                    filterLv.setVisibility(View.GONE);
                }
                getDbClouds();
                // The count beside the chips is computed on the UI thread with the same filter
                // values getDbClouds uses. The hide timer is restarted so the text stays for 3
                // seconds.
                if (filterList.size() > 0) {
                    handler.removeCallbacks(hideNumView);
                    String count = CloudDbManager.getInstance(mContext.getApplicationContext()).getRootCloudQueryCount(mType, mShowFavoriteOnly,
                            search_input_et.getText().toString().trim(), timeSortType, cloudType, strErr) + "";
                    tv_filter_num.setText("共筛选出" + count + "条");
                    tv_filter_num.setVisibility(View.VISIBLE);
                    handler.postDelayed(hideNumView, 3000);
                } else {
                    tv_filter_num.setVisibility(View.GONE);
                }
                filter_frame.setVisibility(View.GONE);
                filterView.setSelected(false);
            }
        });
    }

    private void refreshRoleView() {
        // Titles, hint and button visibility depend on the role. Role "10007" gets its own title
        // and hint and no right button. tvAdd is hidden in both branches, and in the other branch
        // the final setText replaces the string resource title.
        if ("10007".equals(mApp.getRoleId())) {
            titleTv.setText("用地选址结果");
            titleTv1.setText("用地选址结果");
            titleRightView.setVisibility(View.GONE);
            tvAdd.setVisibility(View.GONE);
            search_input_et.setHint("输入想要查找的名称、地点");
        } else {
            titleTv.setText(R.string.cloud_query_str);
            titleRightView.setVisibility(View.VISIBLE);
            tvAdd.setVisibility(View.GONE);
            search_input_et.setHint("输入想要查找的云查询名称、地点");
            titleTv.setText("云查询");
        }
    }

    /**
     * Public so other screens can refresh the banner. It shows when either the network or the
     * online login is unavailable.
     */
    public void refreshOfflineTips() {
        if (!ConnectUtil.isNetworkConnected(mContext) || !mApp.isOnlineLogin()) {
            offline_tips.setVisibility(View.VISIBLE);
        } else {
            offline_tips.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches every cloud query and cloud analysis from the server for a full sync. The polling
     * flag is cleared first, and a new progress dialog replaces the shared one. The worker posts
     * SERVER_GET_ALL_CLOUD, and mHandler then removes deleted records and starts synCloud for the
     * rest.
     */
    private void getAllClouds() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        //同步期间暂停轮询新的云查询结果
        NEED_LOOP_NEW_CLOUD_RESULT = false;
        //初始化进度条
        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle("数据获取中");
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();

        //从服务器请求云查询及云分析数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The shared list is cleared on the worker thread right before it is refilled.
                mSynAllCloudServices.clear();
                boolean result1 = false;

                List<CloudService> cloudServices1 = new ArrayList<>();
                List<CloudService> cloudServices2 = new ArrayList<>();

                result1 = mApp.getSurveyLogic().getPureCloudResult(cloudServices1, 0, strErr);

                // The analysis list, type 1, is fetched only if the query list, type 0, succeeded,
                // because && stops at the first false. Both lists are still added, so after a
                // first failure the second list is empty and m_bResult is false.
                m_bResult = result1 && mApp.getSurveyLogic().getPureCloudResult(cloudServices2, 1, strErr);
                mSynAllCloudServices.addAll(cloudServices1);
                mSynAllCloudServices.addAll(cloudServices2);
                mHandler.sendEmptyMessage(SERVER_GET_ALL_CLOUD);
            }
        }).start();
    }

    /**
     * Shows the panel and seeds the drafts from the applied filters. The panel thus matches what
     * the list is showing, and unapplied edits from an earlier opening are dropped.
     */
    private void showFilterView() {
        filter_frame.setVisibility(View.VISIBLE);

        showFavoriteOnly = mShowFavoriteOnly;
        type = mType;
        refreshFilterFavoriteView(showFavoriteOnly);
        refreshFilterTypeView(type);
        refreshTimeSortView();
    }

    /**
     * The parameter hides the field of the same name. A value other than the three type constants
     * leaves both buttons as they were.
     */
    private void refreshFilterTypeView(int type) {
        switch (type) {
            case TYPE_NONE:
                filter_type_my.setSelected(false);
                filter_type_share.setSelected(false);
                break;
            case TYPE_MY:
                filter_type_my.setSelected(true);
                filter_type_share.setSelected(false);
                break;
            case TYPE_SHARE:
                filter_type_my.setSelected(false);
                filter_type_share.setSelected(true);
                break;
        }
    }

    private void refreshFilterFavoriteView(boolean favoriteOnly) {
        filter_favorite_check.setImageResource(favoriteOnly ? R.drawable.icon_check_rec_sel : R.drawable.icon_check_rec_normal);
    }

    /**
     * Both time buttons are deselected when the sort is None.
     */
    private void refreshTimeSortView() {
        if (timeSortType == SortType.Asc) {
            filter_time_sort_asc.setSelected(true);
            filter_time_sort_desc.setSelected(false);
        } else if (timeSortType == SortType.Desc) {
            filter_time_sort_asc.setSelected(false);
            filter_time_sort_desc.setSelected(true);
        } else {
            filter_time_sort_asc.setSelected(false);
            filter_time_sort_desc.setSelected(false);
        }
    }

    /**
     * 依据查询条件重新排序云查询数据
     */
    private void sortCloudServices() {
        // Number sort first, then time sort. Collections.sort is stable, so when both are set the
        // time order decides and rows with equal times keep their number order. The comparator's
        // second argument is false for the number sort and true for the time sort. Its first
        // argument is true for Asc.
        if (bhSortType == SortType.Asc) {
            Collections.sort(filterCloudServices, new StringComparator(true, false));
        } else if (bhSortType == SortType.Desc) {
            Collections.sort(filterCloudServices, new StringComparator(false, false));
        }

        if (timeSortType == SortType.Asc) {
            Collections.sort(filterCloudServices, new StringComparator(true, true));
        } else if (timeSortType == SortType.Desc) {
            Collections.sort(filterCloudServices, new StringComparator(false, true));
        }
    }

    /**
     * Permission-annotated end of the navigation chain. The body first pops this manager from the
     * stack through superBackBtnClick. Target 8 then opens the task screen through MainActivity,
     * and target 7 opens ContactsActivity. Any other target only pops the stack.
     */
    @Permission(value = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, requestCode = 303)
    public void isSetCameraPermission(int target, View v, boolean popup) {
        PermissionChecker.checkSelfPermission(mContext, "android.permission.CAMERA");
        PermissionChecker.checkSelfPermission(mContext, "android.permission.RECORD_AUDIO");
        superBackBtnClick();
        switch (target) {
            case 8:
                // initFileData runs at most once per instance because the flag is never reset. If
                // checkRnameAndPhone then shows its dialog, navigation stops here, although the
                // stack was already popped above.
                if (!isInitFileData) {
                    ((MainActivity) mContext).initFileData();
                    isInitFileData = true;
                }
                if (checkRnameAndPhone()) {
                    return;
                }

                destroyLayout();
                ((MainActivity) mContext).hideCloudShowTask();
                break;
            case 7:
                if (!isInitFileData) {
                    ((MainActivity) mContext).initFileData();
                    isInitFileData = true;
                }
                if (checkRnameAndPhone()) {
                    return;
                }

                destroyLayout();
                Intent intent = new Intent(mContext, ContactsActivity.class);
                intent.putExtra("FLAG_LAYOUT", 0x6f);
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * First link of the chain. It asks MainActivity to refresh the location when no location
     * overlay exists yet, then hands on to the storage step, which hands on to the camera step.
     */
    @Permission(value = {"android.permission.ACCESS_FINE_LOCATION"}, requestCode = 302)
    public void isSetLocatePermission(int target, View v, boolean popup) {
        if (mApp.getMyLocationOverlay() == null) {
            ((MainActivity) mContext).refreshLocation();
        }
        isSetStoragePermission(target, v, popup);
    }

    /**
     * Returns true, after showing a dialog, only when the stored "wx" value is empty and the real
     * name or phone is blank. The blank test trims, but the flags passed to the dialog do not.
     * With rname "  " and phone "123", the trimmed name is empty so the dialog opens, yet
     * rnameIsNull is false because the untrimmed text is not empty.
     */
    private boolean checkRnameAndPhone() {
        String wx = (String) SharedPrefrencesUtil.getData(mContext, "user", "wx", "");
        if (!TextUtils.isEmpty(wx)) {
            return false;
        }
        String mRname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
        String mPhone = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
        if (!TextUtils.isEmpty(mRname.trim())
                && !TextUtils.isEmpty(mPhone.trim())) {
            return false;
        }
        boolean rnameIsNull = TextUtils.isEmpty(mRname);
        boolean phoneIsNull = TextUtils.isEmpty(mPhone);
        final RnameAndPhoneDialog dialog = new RnameAndPhoneDialog(mContext, mApp, rnameIsNull, phoneIsNull);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hides the keyboard the dialog's fields may have opened, using the activity's
                // decor view token; mContext must be an Activity for this cast.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
            }
        });
        dialog.setWidth(0.85);
        dialog.show();
        return true;
    }

    /**
     * Middle link of the chain; it passes straight on to isSetCameraPermission with the same
     * arguments.
     */
    @Permission(value = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, requestCode = 301)
    public void isSetStoragePermission(int scene, View view, boolean isShowHologram) {
        PermissionChecker.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE");
        PermissionChecker.checkSelfPermission(mContext, "android.permission.READ_EXTERNAL_STORAGE");
        isSetCameraPermission(scene, view, isShowHologram);
    }

    @Override
    protected void addLayout() {
        // Adds the layout only when it is not already in the container. The views are built once
        // and reused until destroyLayout sets cloudServiceLayout to null. When the layout is
        // already added, it is only made visible again after hiddenLayout.
        if(!ViewUtil.checkViewAdded(mUiContainer,cloudServiceLayout)) {
            if (cloudServiceLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudServiceLayout, params);
        } else {
            cloudServiceLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void destroyLayout() {
        if (cloudServiceLayout != null) {
            //===============移除UI,删除变量
            mUiContainer.removeView(cloudServiceLayout);
            // Dropping the adapters makes the next getDbClouds build new ones for the new
            // RecyclerView. The applied filters, sorts and type return to their defaults.
            // filterCloudServices keeps its rows until the next load replaces them.
            cloudServiceLayout = null;
            recyclerAdapter = null;
            loadMoreAdapter = null;
            filterAdapter = null;
            mShowFavoriteOnly = false;
            mType = TYPE_NONE;
            timeSortType = SortType.Desc;
            bhSortType = SortType.None;
            cloudType = 0;
        }
        // Runs even when the layout was already null; unregistBroadcast skips receivers that are
        // already released.
        unregistBroadcast();
    }

    @Override
    public void hiddenLayout() {
        if (cloudServiceLayout != null) {
            // Closes the keyboard before hiding so it does not stay over the next screen. The view
            // stays in the container and keeps its state.
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

            cloudServiceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        // False both after destroyLayout, when the layout is null, and while it is hidden.
        return cloudServiceLayout != null && cloudServiceLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        mIsCloudAdd = false;
        // cloudType is chosen from the role before initData, so the first query for role "10007"
        // lists analyses (1) and every other role lists queries (0). The progress refresh type
        // makes mHandler's failure cases dismiss the dialog.
        cloudType = "10007".equals(mApp.getRoleId()) ? 1 : 0;
        initData(RefreshType.Refresh_progress);
        ((MainActivity) mContext).hideMap();
        ((MainActivity) mContext).showMapHelpDoc(8);
    }

    /**
     * Pops this manager, destroys its layout and receivers, and asks MainActivity to show the map
     * in state 6 with help doc 0. The numbers are passed as they stand.
     */
    public void backToMap() {
        super.backBtnClick();
        destroyLayout();
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).getMapMgr().setStateShow(6);
        ((MainActivity) mContext).showMapHelpDoc(0);
    }

    /**
     * Gives access to the base class back handling, which the permission chain uses so that the
     * override below, with its selection-mode and map steps, is bypassed.
     */
    public void superBackBtnClick() {
        super.backBtnClick();
    }

    @Override
    public void backBtnClick() {
        // The back label doubles as the mode. "取消" means selection mode, which is left by
        // restoring the header and clearing every loaded row's selected flag. Any other label
        // closes the screen. When closing for a role other than "10007", a QuickSnapMgr on top of
        // the stack that is still in the stack is backed out as well, before the map is shown.
        if ("取消".equals(titleBackTv.getText().toString())) {
            titleBackTv.setText("返回");
            titleBackTv.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            titleRightTv.setText(STR_SYN);
            titleRightIv.setVisibility(View.VISIBLE);
            reportView.setVisibility(View.VISIBLE);
            declareLayout.setVisibility(View.VISIBLE);
            delLayout.setVisibility(View.GONE);

            for (CloudServiceRoot cloud : filterCloudServices) {
                cloud.setSelected(false);
            }
            recyclerAdapter.updateView(false);
            loadMoreAdapter.notifyDataSetChanged();
        } else {
            destroyLayout();
            super.backBtnClick();
            if (!"10007".equals(mApp.getRoleId()) && mUiMgr.getUIMgrList().size() != 0) {
                List<BaseUIMgr> uiMgrList = mUiMgr.getUIMgrList();
                if (uiMgrList.get(uiMgrList.size() - 1) instanceof QuickSnapMgr && mUiMgr.getQuickSnapMgr().isLayoutInStack()) {
                    mUiMgr.getQuickSnapMgr().backBtnClick();
                }
            }
            ((MainActivity) mContext).showMap();
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
            ((MainActivity) mContext).showMapHelpDoc(0);
        }
    }


    /**
     * Reads page 0 of the filtered rows with the current filters, search text, time sort and cloud
     * type. The query runs on a worker thread; the list swap, dialog dismissal and adapter
     * creation run on the UI thread. On failure the list is left as it was and only the dialog is
     * closed.
     */
    private void getDbClouds() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgressDialog.setTitle("数据加载中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The literal 0 and 20 are the page index and page size. The 20 must stay equal to
                // PAGE_SIZE, because loadMoreDatas divides the list size by PAGE_SIZE to find the
                // next page. The rows are read into a new list and put into filterCloudServices on
                // the UI thread, since the shown list must not change under a layout pass.
                final List<CloudServiceRoot> rows = new ArrayList<>();
                if (!CloudDbManager.getInstance(mContext)
                        .getRootCloudQuerysFromDb(rows,
                                mType,
                                mShowFavoriteOnly,
                                search_input_et.getText().toString().trim(),
                                timeSortType, cloudType,
                                0, 20, strErr)) {
                    ToastUtil.showMsg(mContext, "从数据库中获取云查询数据失败！---" + strErr);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                        }
                    });
                    return;
                }
                ThreadUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        filterCloudServices.clear();
                        filterCloudServices.addAll(rows);
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        // The adapters are created once per layout and wrap filterCloudServices
                        // itself, so later loads need only the refill above plus
                        // notifyDataSetChanged. destroyLayout clears them so a rebuilt
                        // RecyclerView gets new ones.
                        if (recyclerAdapter == null || loadMoreAdapter == null) {
                            recyclerAdapter = new RecyclerCloudServiceAdapter(mContext, filterCloudServices, true);
                            recyclerAdapter.setOnRecyclerCloudClickListener(new RecyclerCloudServiceAdapter.OnCloudClickListener() {
                                @Override
                                public void onItemClick(CloudServiceRoot cloudServiceRoot, int position) {
                                    // Children in state 1 with no resultTime are synced first
                                    // through synCurrentCloud, and the click ends there. Once none
                                    // are left, a click opens the result page through
                                    // onCloudListItemClick. Example: children in states 1 without
                                    // a time, 1 with a time, and 0 cause one id to be synced and
                                    // nothing to open yet.
                                    CloudServiceRoot mCloud = filterCloudServices.get(position);
                                    List<String> synIds = new ArrayList<>();
                                    if (CollectionUtil.isNotEmpty(mCloud.getCloudServices())) {
                                        for (int i = 0; i < mCloud.getCloudServices().size(); i++) {
                                            CloudService mCloudService = mCloud.getCloudServices().get(i);
                                            if (mCloudService.state == 1) {
                                                if (TextUtils.isEmpty(mCloudService.resultTime)) {
                                                    synIds.add(mCloudService.id);
                                                }
                                            }
                                        }
                                    }
                                    if (CollectionUtil.isNotEmpty(synIds)) {
                                        synCurrentCloud(synIds);
                                    } else {
                                        onCloudListItemClick(position);
                                    }
                                }

                                @Override
                                public void changeFavoriteState(CloudServiceRoot cloudServiceRoot, int position) {
                                    // The flag is flipped in memory before saving, so it stays
                                    // flipped even when the database update fails and a toast
                                    // reports the failure. With the favorites-only filter on, an
                                    // unfavorited row is removed from the list right away.
                                    cloudServiceRoot.setFavorite(!cloudServiceRoot.isFavorite());
                                    if (!CloudDbManager.getInstance(mContext).updateCloudFavorite(cloudServiceRoot.getRequestId(), cloudServiceRoot.isFavorite(), strErr)) {
                                        ToastUtil.showMsg(mContext, "保存收藏状态失败！---" + strErr);
                                    }
                                    if (mShowFavoriteOnly && !cloudServiceRoot.isFavorite()) {
                                        recyclerAdapter.removeItem(position);
                                    } else {
                                        recyclerAdapter.notifyItemChanged(position);
                                    }
                                    if (loadMoreAdapter != null) {
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void request(CloudServiceRoot cloudServiceRoot, int position) {
                                    // Goes to the single-argument reQuery, which rebuilds the
                                    // root's children from the current node list before resending.
                                    reQuery(cloudServiceRoot);
                                }

                                @Override
                                public void delete(final CloudServiceRoot cloudServiceRoot, final int position) {
                                    final LogoffDialog logoffDialog = new LogoffDialog(mContext, null, "确定删除该条云查询记录？", 2);
                                    logoffDialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                                        @Override
                                        public void setConfirm(LogoffDialog dialog) {//确定删除
                                            dialog.cancel();
                                            // The root is read again by position after
                                            // confirmation, with a bounds check, since the list
                                            // can change while the dialog is open.
                                            if (filterCloudServices != null && filterCloudServices.size() > position) {
                                                CloudServiceRoot root = filterCloudServices.get(position);
                                                delCloudService(root, position);
                                            }
                                        }

                                        @Override
                                        public void setcancel(LogoffDialog dialog) {
                                            dialog.cancel();
                                        }
                                    });
                                    logoffDialog.setOperateStr("取消", "确定");
                                    if (ActivityUtil.isActivityFinishing(mContext)) {
                                        return;
                                    }
                                    logoffDialog.show();
                                    logoffDialog.setWH(0.85, 0.22);
                                }

                                @Override
                                public void changeSel(CloudServiceRoot cloudServiceRoot, int position) {
                                }
                            });
                            // Wraps the row adapter to add a loading footer; its listener fetches
                            // further pages through loadMoreDatas.
                            loadMoreAdapter = new LoadMoreAdapter(recyclerAdapter);

                            loadMoreAdapter.setLoadingView(R.layout.item_loading);
                            loadMoreAdapter.setLoadMore(true);
                            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                                @Override
                                public void onLoadMoreRequested() {
                                    loadMoreDatas();
                                }
                            });
                            recyclerView.setAdapter(loadMoreAdapter);
                        } else {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                        // The footer stays on only after a full first page: 20 rows keep it, and
                        // fewer switch it off.
                        loadMoreAdapter.setLoadMore(filterCloudServices.size() == PAGE_SIZE);
                    }
                });
            }
        });
    }

    private void loadMoreDatas() {
        // The page index comes from the loaded count, with the first page being 0, so 40 rows give
        // page 2. If a row has been removed, say leaving 39, the index drops to 1 and page 1 is
        // read again; appendNewRoots then drops the rows already present. The query runs
        // synchronously on the calling thread.
        int pageNum = filterCloudServices.size() / PAGE_SIZE;
        final List<CloudServiceRoot> listA = new ArrayList<>();
        if (!CloudDbManager.getInstance(mContext)
                .getRootCloudQuerysFromDb(listA, mType,
                        mShowFavoriteOnly,
                        search_input_et.getText().toString().trim(),
                        timeSortType, cloudType,
                        pageNum, PAGE_SIZE, strErr)) {
            ToastUtil.showMsg(mContext, "从数据库中获取云查询数据失败！---" + strErr);
            return;
        }
        if (loadMoreAdapter != null) {
            loadMoreAdapter.loadingComplete();
            // Changing the list and notifying while RecyclerView is computing a layout is not
            // allowed, so in that case the append and notify are posted to run after the current
            // pass.
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.setLoadMore(listA.size() == PAGE_SIZE);
                        appendNewRoots(filterCloudServices, listA);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
                return;
            }
            loadMoreAdapter.setLoadMore(listA.size() == PAGE_SIZE);
            appendNewRoots(filterCloudServices, listA);

            loadMoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds each new root whose requestId is not already present, keeping their order. A root with
     * a null requestId never matches and is always added. The check costs loaded × new
     * comparisons: 40 loaded and 20 new take up to 800 equals calls.
     */
    public static void appendNewRoots(List<CloudServiceRoot> loadedRoots, List<CloudServiceRoot> roots) {
        for (CloudServiceRoot root : roots) {
            boolean exists = false;
            for (CloudServiceRoot loaded : loadedRoots) {
                if (root.getRequestId() != null && root.getRequestId().equals(loaded.getRequestId())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                loadedRoots.add(root);
            }
        }
    }

    /**
     * Resends a single query built from one stored service. An empty WKT is derived from the WKB
     * shape through JTS, and parse errors are ignored. The mode is forced to Normal before the
     * parameters are serialized. On success the service is marked pending (state 0), stamped with
     * the current time and written back before the list is resorted.
     */
    private void reQuery(final CloudService cloudService, int position) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
        }
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();
        //请求
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(cloudService.wkt)) {
                    try {
                        WKBReader reader = new WKBReader();
                        Geometry geometry = reader.read(cloudService.shape);
                        if (geometry != null)
                            cloudService.wkt = geometry.toText();
                    } catch (Exception e) {
                    }
                }
                cloudService.mod = CloudMod.Normal.getValue();
                String paramsJson = CloudUtil.changeNotArrayDateToJson(cloudService);

                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.bh,
                        paramsJson, cloudService.centerLon, cloudService.centerLat, cloudService.id,
                        CloudMod.valueOf(cloudService.mod),
                        false, new StringBuffer(), new StringBuffer(), strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity is finishing, the runnable returns before dismissing the
                        // dialog or touching the database.
                        if (ActivityUtil.isActivityFinishing(mContext)) {
                            return;
                        }
                        mProgressDialog.dismiss();
                        if (!m_bResult) {
                            ToastUtil.showMsg(mContext, "重新发送请求失败！---" + String.valueOf(strErr));
                        } else {
                            ToastUtil.showMsg(mContext, "重新发送请求成功！\n正在分析中，请等待……");
                            //更新数据库
                            cloudService.state = 0;
                            cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            cloudService.resultTime = "";
                            if (!CloudDbManager.getInstance(mContext).updateCloud(cloudService, strErr)) {
                                ToastUtil.showMsg(mContext, "修改库中云查询数据失败！---" + String.valueOf(strErr));
                            }
                            if (bhSortType == SortType.Asc) {
                                Collections.sort(filterCloudServices, new StringComparator(true, false));
                            } else if (bhSortType == SortType.Desc) {
                                Collections.sort(filterCloudServices, new StringComparator(false, false));
                            }
                            if (timeSortType == SortType.Asc) {
                                Collections.sort(filterCloudServices, new StringComparator(true, true));
                            } else if (timeSortType == SortType.Desc) {
                                Collections.sort(filterCloudServices, new StringComparator(false, true));
                            }

                            recyclerAdapter.updateData(filterCloudServices);
                        }
                    }
                });
            }
        });
    }

    /**
     * Re-submits a whole root. The children are rebuilt from the current node list for the active
     * cloud type. Each keeps the id of the old child with the same tag or gets a new UUID, and all
     * copy the stored conditions of the first old child. A worker then sends each child, and on
     * full success the UI thread stores them as pending and resorts.
     */
    private void reQuery(final CloudServiceRoot mrootService) {
        List<CloudNode> mCloudNodeList;
        String noCloudTips;
        if (cloudType == 0) {
            mCloudNodeList = mApp.getCloudNodeList();
            noCloudTips = mContext.getResources().getString(R.string.no_cloud_query_item_tips);
        } else {
            mCloudNodeList = mApp.getAnalyseNodeList();
            noCloudTips = mContext.getResources().getString(R.string.no_cloud_analyse_item_tips);
        }
        // Stops with the type-specific tip when there is no root, it has no children, or the node
        // list for the active cloud type is empty.
        if (mrootService == null || CollectionUtil.isEmpty(mrootService.getCloudServices()) || CollectionUtil.isEmpty(mCloudNodeList)) {
            ToastUtil.showMsg(mContext, noCloudTips);
            return;
        }
        //读取数据库获取原查询的条件内容，用以重新请求
        final CloudService cloudService = new CloudService();
        // The first old child's full stored record supplies the shared conditions: request id,
        // number, shape, area, radius, center and sharing fields.
        cloudService.id = mrootService.getCloudServices().get(0).id;
        if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
            ToastUtil.showMsg(mContext, "无法重启请求：" + strErr);
            return;
        }
        final List<CloudService> cloudServices = CloudUtil.getCloudServicesFromNodes(mCloudNodeList);
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, noCloudTips);
            return;
        }
        for (CloudService service1 : cloudServices) {
            boolean isHaveNode = false;
            for (CloudService service2 : mrootService.getCloudServices()) {
                // Matching by tag keeps old ids, so the submit step can find and delete the old
                // rows. A node with no old child gets a fresh UUID and has no row to delete.
                if (service1.tag.equals(service2.tag)) {
                    service1.id = service2.id;
                    isHaveNode = true;
                    break;
                }
            }
            if (!isHaveNode) {
                service1.id = UUID.randomUUID().toString();
            }

            service1.requestId = cloudService.requestId;
            service1.bh = cloudService.bh;
            // Tablets request result pictures at 530 by 426; other devices keep the sizes from the
            // node list.
            if (PhoneUtil.isPad(mContext)) {
                service1.picWidth = 530;
                service1.picHeight = 426;
            }
            service1.type = cloudService.type;
            service1.isCoorTrans = cloudService.isCoorTrans;
            service1.shape = cloudService.shape;
            service1.wkt = GeometryUtil.getWktFromWkb(service1.shape);
            service1.mj = cloudService.mj;
            service1.radius = cloudService.radius;
            service1.centerLat = cloudService.centerLat;
            service1.centerLon = cloudService.centerLon;
            service1.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
            service1.mod = cloudService.mod;
            service1.fromId = cloudService.fromId;
            service1.shareId = cloudService.shareId;
            service1.isFavorite = cloudService.isFavorite;
            service1.analyzeType_choose = "";//清空已选下拉框
            service1.typeMark = cloudService.typeMark; //子云查询表格类型标记
        }
        // From here on the root holds the rebuilt children, even if the submit below fails.
        mrootService.setCloudServices(cloudServices);
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
        }
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                //服务的“wkt”值不存在时，通过id从数据库取出空间信息
                for (CloudService myService : mrootService.getCloudServices()) {
                    // A child without WKT is reloaded by id and its WKB shape converted. If it
                    // still has none, the whole re-submit stops before any server call and the
                    // dialog is closed.
                    if (TextUtils.isEmpty(myService.wkt)) {
                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(myService, strErr)) {
                            myService.wkt = GeometryUtil.getWktFromWkb(myService.shape);
                        }
                        if (TextUtils.isEmpty(myService.wkt)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (ActivityUtil.isActivityFinishing(mContext)) {
                                        return;
                                    }
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
                                }
                            });
                            return;
                        }
                    }
                    //如果此节点没有nodeId，按tag补上
                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(myService, strErr)
                            || !TextUtils.isEmpty(myService.nodeId)) {
                        continue;
                    }
                    // Reached only when the stored record was found and nodeId is still empty. The
                    // node id is then looked up by tag in the same node list the children were
                    // built from.
                    myService.nodeId = CloudUtil.getNodeIdByTag(myService.tag, mCloudNodeList);
                }
                boolean isScuess = true;
                for (CloudService myService2 : mrootService.getCloudServices()) {
                    StringBuffer regionCode = new StringBuffer();
                    StringBuffer locationName = new StringBuffer();
                    StringBuffer cloudId = new StringBuffer();
                    String paramsJson = CloudUtil.changeNotArrayDateToJson(myService2);

                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(myService2.id, myService2.nodeId, myService2.requestId, myService2.tag, myService2.typeMark,
                            myService2.bh, paramsJson, myService2.centerLon, myService2.centerLat, CloudMod.valueOf(myService2.mod),
                            regionCode, locationName, cloudId, strErr);
                    if (!m_bResult) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ActivityUtil.isActivityFinishing(mContext)) {
                                    return;
                                }
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "重新请求失败：" + String.valueOf(strErr), 4000L);
                            }
                        });
                        isScuess = false;
                        // Stops at the first child the server rejects. Children sent before it
                        // have already had their old rows deleted and their ids replaced, so they
                        // are stored again here as pending under their new ids.
                        for (CloudService accepted : mrootService.getCloudServices()) {
                            if (accepted == myService2) {
                                break;
                            }
                            accepted.state = 0;
                            accepted.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            accepted.resultTime = "";
                            accepted.analyzeType_choose = "";
                            CloudDbManager.getInstance(mContext).addNewCloudToDb(accepted, new StringBuffer());
                        }
                        break;
                    } else {
                        //把服务的地址解析成行政区和详细位置；提交成功的cloud，删除之前的记录
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        // On success the server fills the region code, location name and new cloud
                        // id buffers. The region code is looked up for a county name, and the old
                        // local row for the child's current id is deleted before the child takes
                        // the new id.
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(regionCode.toString(), countyInfo, strErr)) {
                            myService2.regionName = countyInfo.name;  //行政名称
                        }
                        myService2.regionCode = regionCode.toString();   //行政代码
                        myService2.locationName = locationName.toString();
                        //删除已提交的重新申报的服务
                        if (CloudDbManager.getInstance(mContext).isExistCloudId(myService2.id, strErr)) {
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(myService2.id, strErr);
                        }
                        myService2.id = cloudId.toString();
                    }
                }
                if (isScuess) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ActivityUtil.isActivityFinishing(mContext)) {
                                return;
                            }
                            mProgressDialog.dismiss();
                            //更新数据库，以及mCloudServices的信息
                            for (CloudService myService : mrootService.getCloudServices()) {
                                // Each child is stored again as a pending row, with the current
                                // request time, an empty result time and no chosen analysis type.
                                myService.state = 0;
                                myService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                myService.resultTime = "";
                                myService.analyzeType_choose = "";//清空已选下拉框
                                CloudDbManager.getInstance(mContext).addNewCloudToDb(myService, strErr);
                            }
                            //保持时间顺序正确
                            Collections.sort(mrootService.getCloudServices(), new Comparator<CloudService>() {
                                // Compares rhs to lhs, so the children end newest first and the
                                // root's time is taken from the first one, the latest request
                                // time. The times are compared as strings.
                                @Override
                                public int compare(CloudService lhs, CloudService rhs) {
                                    String resultTime1 = StringUtil.getString(rhs.requestTime, "null", "");
                                    String resultTime2 = StringUtil.getString(lhs.requestTime, "null", "");
                                    return (resultTime1.compareTo(resultTime2));
                                }
                            });
                            //UI界面的更新
                            mrootService.setTime(mrootService.getCloudServices().get(0).requestTime);
                            // Restores the header sort on the whole list so the re-submitted root
                            // moves to its new place.
                            if (bhSortType == SortType.Asc) {
                                Collections.sort(filterCloudServices, new StringComparator(true, false));
                            } else if (bhSortType == SortType.Desc) {
                                Collections.sort(filterCloudServices, new StringComparator(false, false));
                            }
                            if (timeSortType == SortType.Asc) {
                                Collections.sort(filterCloudServices, new StringComparator(true, true));
                            } else if (timeSortType == SortType.Desc) {
                                Collections.sort(filterCloudServices, new StringComparator(false, true));
                            }

                            recyclerAdapter.updateData(filterCloudServices);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Re-submits a root's existing children as they are, without rebuilding them from the node
     * list. Node ids are filled from the cloud query node list whatever the current cloud type. On
     * full success the UI thread stores them as pending and resorts the list, but does not reorder
     * the children or update the root's time.
     */
    private void reQuery(final CloudServiceRoot mrootService, int position) {
        if (mrootService == null || CollectionUtil.isEmpty(mrootService.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无查询项");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
        }
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                for (CloudService myService : mrootService.getCloudServices()) {
                    if (TextUtils.isEmpty(myService.wkt)) {
                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(myService, strErr)) {
                            myService.wkt = GeometryUtil.getWktFromWkb(myService.shape);
                        }
                        if (TextUtils.isEmpty(myService.wkt)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (ActivityUtil.isActivityFinishing(mContext)) {
                                        return;
                                    }
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
                                }
                            });
                            return;
                        }
                    }
                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(myService, strErr)
                            || !TextUtils.isEmpty(myService.nodeId)) {
                        continue;
                    }
                    myService.nodeId = CloudUtil.getNodeIdByTag(myService.tag, mApp.getCloudNodeList());
                }
                boolean isScuess = true;
                for (CloudService myService2 : mrootService.getCloudServices()) {
                    StringBuffer regionCode = new StringBuffer();
                    StringBuffer locationName = new StringBuffer();
                    StringBuffer cloudId = new StringBuffer();
                    String paramsJson = CloudUtil.changeNotArrayDateToJson(myService2);

                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(myService2.id, myService2.nodeId, myService2.requestId, myService2.tag, myService2.typeMark,
                            myService2.bh, paramsJson, myService2.centerLon, myService2.centerLat, CloudMod.valueOf(myService2.mod),
                            regionCode, locationName, cloudId, strErr);
                    if (!m_bResult) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ActivityUtil.isActivityFinishing(mContext)) {
                                    return;
                                }
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "重新请求失败：" + String.valueOf(strErr), 4000L);
                            }
                        });
                        isScuess = false;
                        // As in the other variant, children accepted before the failing one are
                        // stored again as pending under their new ids.
                        for (CloudService accepted : mrootService.getCloudServices()) {
                            if (accepted == myService2) {
                                break;
                            }
                            accepted.state = 0;
                            accepted.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            accepted.resultTime = "";
                            CloudDbManager.getInstance(mContext).addNewCloudToDb(accepted, new StringBuffer());
                        }
                        break;
                    } else {
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(regionCode.toString(), countyInfo, strErr)) {
                            myService2.regionName = countyInfo.name;
                        }
                        myService2.regionCode = regionCode.toString();
                        myService2.locationName = locationName.toString();
                        if (CloudDbManager.getInstance(mContext).isExistCloudId(myService2.id, strErr)) {
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(myService2.id, strErr);
                        }
                        myService2.id = cloudId.toString();
                    }
                }
                if (isScuess) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ActivityUtil.isActivityFinishing(mContext)) {
                                return;
                            }
                            mProgressDialog.dismiss();
                            for (CloudService myService : mrootService.getCloudServices()) {
                                myService.state = 0;
                                myService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                myService.resultTime = "";
                                CloudDbManager.getInstance(mContext).addNewCloudToDb(myService, strErr);
                            }
                            if (bhSortType == SortType.Asc) {
                                Collections.sort(filterCloudServices, new StringComparator(true, false));
                            } else if (bhSortType == SortType.Desc) {
                                Collections.sort(filterCloudServices, new StringComparator(false, false));
                            }
                            if (timeSortType == SortType.Asc) {
                                Collections.sort(filterCloudServices, new StringComparator(true, true));
                            } else if (timeSortType == SortType.Desc) {
                                Collections.sort(filterCloudServices, new StringComparator(false, true));
                            }

                            recyclerAdapter.updateData(filterCloudServices);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Public silent reload: mHandler gives no dialog feedback for it and no server sync starts.
     */
    public void refreshData() {
        initData(RefreshType.Refresh_silent);
    }

    /**
     * Stores the refresh type for mHandler's feedback, then reloads the first page. Only a pull
     * also starts CloudServicesSyncTask on a new thread, after the spinner is stopped and its
     * label reset.
     */
    public void initData(RefreshType type) {
        refreshType = type;
        getDbClouds();

        if (type == RefreshType.Refresh_pull) {
            srl.setRefreshing(false);
            refreshTv.setText("下拉刷新");
            //下拉刷新时获取服务端新的结果
            new Thread(new CloudServicesSyncTask(this)).start();
        }
    }

    /**
     * Message codes for mHandler; code 7 is the one the result poll sends.
     */
    private static final int GET_RESULT_FAIL = 1;
    private static final int DOWNLOAD_FAIL = 2;
    private static final int DOWNLOAD_INIT_FAIL = 3;
    private static final int DOWNLOAD_IMPORT_FAIL = 4;
    private static final int REPORT_CLOUD_FAIL = 5;
    private static final int REPORT_CLOUD_SUCCESS = 6;
    private static final int GET_NEW_CLOUD_RESULT = 7;
    private static final int DEL_CLOUD = 8;
    private static final int SERVER_GET_ALL_CLOUD = 9;

    /**
     * Handles messages from the worker threads. The three cases that break, GET_RESULT_FAIL,
     * DOWNLOAD_FAIL and REPORT_CLOUD_SUCCESS, go on to the getDbClouds call after the switch.
     * Every other case returns and skips that reload.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int msgId = msg.what;
            switch (msgId) {
                case GET_RESULT_FAIL:
                    // The failure cases show a toast only for non-silent refreshes. A progress
                    // refresh dismisses the dialog, returning early if the activity is finishing.
                    // A pull refresh stops the spinner and resets its label. A silent refresh gets
                    // no toast.
                    if (refreshType != RefreshType.Refresh_silent) {
                        if (refreshType == RefreshType.Refresh_progress) {
                            if (ActivityUtil.isActivityFinishing(mContext)) {
                                return;
                            } else {
                                mProgressDialog.dismiss();
                            }
                        } else if (refreshType == RefreshType.Refresh_pull) {
                            srl.setRefreshing(false);
                            refreshTv.setText("下拉刷新");
                        }
                        ToastUtil.showMsg(mContext, "获取云查询和云分析结果失败！---" + String.valueOf(strErr));
                    }
                    LogUtils.e("haha", "获取云查询结果失败！---" + strErr);
                    break;
                case DOWNLOAD_FAIL:
                    if (refreshType != RefreshType.Refresh_silent) {
                        if (refreshType == RefreshType.Refresh_progress) {
                            if (ActivityUtil.isActivityFinishing(mContext)) {
                                return;
                            } else {
                                mProgressDialog.dismiss();
                            }
                        } else if (refreshType == RefreshType.Refresh_pull) {
                            srl.setRefreshing(false);
                            refreshTv.setText("下拉刷新");
                        }
                        ToastUtil.showMsg(mContext, "下载云查询结果失败！---" + String.valueOf(strErr));
                    }
                    LogUtils.e("haha", "下载云查询结果失败！---" + strErr);
                    break;
                case DOWNLOAD_INIT_FAIL:
                    if (refreshType != RefreshType.Refresh_silent) {
                        if (refreshType == RefreshType.Refresh_progress) {
                            if (ActivityUtil.isActivityFinishing(mContext)) {
                                return;
                            } else {
                                mProgressDialog.dismiss();
                            }
                        } else if (refreshType == RefreshType.Refresh_pull) {
                            srl.setRefreshing(false);
                            refreshTv.setText("下拉刷新");
                        }
                        ToastUtil.showMsg(mContext, "初始化云查询数据库失败！---" + String.valueOf(strErr));
                    }
                    LogUtils.e("haha", "初始化云查询数据库失败！---" + strErr);
                    // Returns instead of breaking, so no reload follows this failure.
                    return;
                case DOWNLOAD_IMPORT_FAIL:
                    // A silent refresh returns at once, without the dialog or spinner handling the
                    // other refresh types get.
                    if (refreshType == RefreshType.Refresh_silent) {
                        return;
                    }
                    if (refreshType == RefreshType.Refresh_progress) {
                        if (ActivityUtil.isActivityFinishing(mContext)) {
                            return;
                        } else {
                            mProgressDialog.dismiss();
                        }
                    } else if (refreshType == RefreshType.Refresh_pull) {
                        srl.setRefreshing(false);
                        refreshTv.setText("下拉刷新");
                    }
                    ToastUtil.showMsg(mContext, "导出云查询数据失败！---" + String.valueOf(strErr));
                    return;
                case REPORT_CLOUD_FAIL:
                    // The report cases have no silent check of their own. They dismiss the dialog
                    // or stop the spinner as for the other types and do nothing extra for a silent
                    // refresh.
                    if (refreshType == RefreshType.Refresh_progress) {
                        if (ActivityUtil.isActivityFinishing(mContext)) {
                            return;
                        } else {
                            mProgressDialog.dismiss();
                        }
                    } else if (refreshType == RefreshType.Refresh_pull) {
                        srl.setRefreshing(false);
                        refreshTv.setText("下拉刷新");
                    }
                    LogUtils.e("haha", "向服务器确认已查收云查询结果失败！---" + strErr);
                    return;
                case REPORT_CLOUD_SUCCESS:
                    if (refreshType == RefreshType.Refresh_progress) {
                        if (ActivityUtil.isActivityFinishing(mContext)) {
                            return;
                        } else {
                            mProgressDialog.dismiss();
                        }
                    } else if (refreshType == RefreshType.Refresh_pull) {
                        srl.setRefreshing(false);
                        refreshTv.setText("下拉刷新");
                    }
                    // Any text left in strErr is shown. The ids in obj and the request ids in the
                    // data bundle are broadcast as "new.cloud.result". This manager's own receiver
                    // also gets that broadcast and answers with a silent reload, besides the
                    // getDbClouds that follows the break.
                    if (strErr.length() > 0) {
                        ToastUtil.showMsg(mContext, strErr.toString());
                    }
                    ArrayList<String> ids = (ArrayList<String>) msg.obj;
                    ArrayList<String> requestIds = msg.getData() != null ? msg.getData().getStringArrayList("requestIds") : null;
                    Intent intent = new Intent("new.cloud.result");
                    intent.putStringArrayListExtra("ids", ids);
                    intent.putStringArrayListExtra("requestIds", requestIds);
                    mContext.sendBroadcast(intent);
                    break;
                case GET_NEW_CLOUD_RESULT:
                    // Opens the task update screen with the new-cloud action value as a string;
                    // the poll sends this message when it finds results.
                    Intent taskIntent = new Intent(mContext, UpdateTaskActivity.class);
                    taskIntent.putExtra("state", String.valueOf(PubDef.MessageAction.ACTION_CLOUD_NEW));
                    mContext.startActivity(taskIntent);
                    return;
                case DEL_CLOUD:
                    if (ActivityUtil.isActivityFinishing(mContext)) {
                        return;
                    }
                    // On success the row is removed from the adapter by position and the root from
                    // the list by object. If removeItem already took the root out of the shared
                    // list, remove finds nothing and leaves the list unchanged.
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        CloudServiceRoot serviceRoot = (CloudServiceRoot) msg.obj;
                        if (recyclerAdapter != null && loadMoreAdapter != null) {
                            int position = msg.arg1;
                            recyclerAdapter.removeItem(position);
                            filterCloudServices.remove(serviceRoot);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showMsg(mContext, "删除云查询记录失败！---" + String.valueOf(strErr));
                    }
                    return;
                case SERVER_GET_ALL_CLOUD:
                    if (m_bResult) {
                        //从服务器获得所有云查询进行同步
                        if (CollectionUtil.isNotEmpty(mSynAllCloudServices)) {
                            List<CloudService> delCloudServices = new ArrayList<>();
                            // Walks backwards so that removing an entry does not shift the indexes
                            // still to be visited. Entries with isDeleted equal to 1 are gathered
                            // and deleted from the local database in one call; a failure there is
                            // only logged.
                            for (int i = mSynAllCloudServices.size() - 1; i >= 0; i--) {
                                CloudService mCloudService = mSynAllCloudServices.get(i);
                                if (mCloudService == null) {
                                    continue;
                                }
                                if (mCloudService.isDeleted == 1) {
                                    delCloudServices.add(mCloudService);
                                    mSynAllCloudServices.remove(mCloudService);
                                }
                            }
                            if (CollectionUtil.isNotEmpty(delCloudServices)) {
                                if (!CloudDbManager.getInstance(mContext)
                                        .delCloudServicesFromDb(delCloudServices, strErr)) {
                                    Log.e("haha", "handleMessage: " + String.valueOf(strErr));
                                }
                            }
                            // Records left after the removals are synced by synCloud, which shows
                            // its own upload dialog. With nothing left, polling is re-enabled and
                            // the sync is reported complete.
                            if (CollectionUtil.isNotEmpty(mSynAllCloudServices)) {
                                if (mProgressDialog != null) {
                                    if (ActivityUtil.isActivityFinishing(mContext)) {
                                        return;
                                    }
                                    mProgressDialog.dismiss();
                                    mProgressDialog = null;
                                }
                                synCloud();
                            } else {

                                if (mProgressDialog != null) {
                                    if (ActivityUtil.isActivityFinishing(mContext)) {
                                        return;
                                    }
                                    mProgressDialog.dismiss();
                                    mProgressDialog = null;
                                }
                                NEED_LOOP_NEW_CLOUD_RESULT = true;
                                ToastUtil.showMsg(mContext, "同步完成");
                            }
                        } else {

                            if (mProgressDialog != null) {
                                if (ActivityUtil.isActivityFinishing(mContext)) {
                                    return;
                                }
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            NEED_LOOP_NEW_CLOUD_RESULT = true;
                            ToastUtil.showMsg(mContext, "无同步云查询数据");
                        }
                    } else {
                        // On a failed fetch, polling is re-enabled and the error text from strErr
                        // is shown.
                        NEED_LOOP_NEW_CLOUD_RESULT = true;
                        if (mProgressDialog != null) {
                            if (ActivityUtil.isActivityFinishing(mContext)) {
                                return;
                            }
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        ToastUtil.showMsg(mContext, "获取云查询数据失败：" + String.valueOf(strErr));
                    }
                    return;
                default:
                    return;
            }
            getDbClouds();
        }
    };

    /**
     * Public hook. With the favorites-only filter on, a service that is no longer a favorite is
     * removed from the adapter; otherwise nothing changes.
     */
    public void changeFavoriteState(CloudService cloudService) {
        if (recyclerAdapter != null) {
            if (mShowFavoriteOnly && !cloudService.isFavorite) {
                recyclerAdapter.removeItem(cloudService);
            }
        }
    }

    /**
     * True when any loaded root is still in state 0; the result poll uses this to decide whether
     * to call the server. Roots on pages not yet loaded are not considered.
     */
    private boolean needRequest() {
        if (filterCloudServices != null && filterCloudServices.size() > 0) {
            for (CloudServiceRoot cloud : filterCloudServices) {
                if (cloud.getState() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rank order for query tags in onCloudListItemClick. A tag's rank is the last index whose text
     * it contains, so a tag containing the text repeated in the final three entries ranks 13.
     */
    private final static String[] angleType = {
            "基础查询",
            "专题",
            "高级查询",
            "省级基础",
            "省级高级",
            "时序查询",
            "省级时序",
            "多年现状",
            "历年现状",
            "多年影像",
            "时序影像",
            "历年影像",
            "历年影像",
            "历年影像"
    };

    /**
     * 根据点击的云查询项，进入到对应的结果页。
     *
     * @param pos 云查询列表项索引号
     */
    private void onCloudListItemClick(int pos) {
        // Collects the tags of children in state 1 (succeeded) and state 3 (failed); other states
        // count as still running. For analyses, any success opens the analysis detail with the
        // whole root. If none succeeded, a root whose every child failed is re-submitted;
        // otherwise a wait message appears. Example: two children in state 3 and one in state 0
        // give 2 failures out of 3, so only the message shows.
        List<String> cloudServices = new ArrayList<>();
        List<String> failedTags = new ArrayList<>();
        for (CloudService service : filterCloudServices.get(pos).getCloudServices()) {
            if (service.state == 1)//查询成功
            {
                cloudServices.add(service.tag);
            } else if (service.state == 3)//分析失败
            {
                failedTags.add(service.tag);
            }
        }
        if (cloudType == 1) {
            if (cloudServices.size() > 0) {
                hiddenLayout();
                mUiMgr.getCloudAnalyseDetailMgr().showLayout();
                mUiMgr.getCloudAnalyseDetailMgr().setData(filterCloudServices.get(pos),
                        false, false, null, null);
            } else {
                //全部失败时，直接重新请求一次
                if (failedTags.size() == filterCloudServices.get(pos).getCloudServices().size()) {
                    reQuery(filterCloudServices.get(pos));
                } else {
                    ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                }
            }
        } else {
            if (cloudServices.size() > 0) {
                //按 angleType 中的顺序对成功的查询项排序
                Collections.sort(cloudServices, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        int index1 = 0, index2 = 0;
                        // Each tag's rank is the last angleType index whose text it contains. A
                        // tag that matches nothing ranks 0, the same as "基础查询". The o2 check runs
                        // on its own, so both tags are ranked at every index.
                        // Example: a "…时序查询" tag against a "…基础查询" tag gives 5 - 0 = 5,
                        // so the 时序 tag sorts after.
                        for (int i = 0; i < angleType.length; i++) {
                            if (o1.contains(angleType[i])) {
                                index1 = i;
                            }
                            if (o2.contains(angleType[i])) {
                                index2 = i;
                            }
                        }
                        return (index1 - index2);
                    }
                });
                hiddenLayout();
                //在云查询项列表中获取排序后第一项对应的服务，进入详情页显示
                for (CloudService tempService : filterCloudServices.get(pos).getCloudServices()) {
                    // The first child whose tag contains the top-ranked tag is opened. The detail
                    // screen gets a copy read from the database by id, not the listed object.
                    if (tempService.tag.contains(cloudServices.get(0))) {
                        final CloudService detailService = new CloudService();
                        detailService.id = tempService.id;
                        if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(detailService, strErr)) {
                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                            return;
                        }
                        List<CloudQueryItem> cloudItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(detailService.analyzeType_exchange, tempService.tag, mApp.getCloudNodeList());
                        hiddenLayout();
                        //检查是否存在“多年”的分析指标项
                        boolean findDNFX = false;
                        // If any query item's display name contains "多年", the VIP detail screen
                        // opens with the root's name; otherwise the standard detail screen is
                        // used.
                        if (CollectionUtil.isNotEmpty(cloudItems)) {
                            for (CloudQueryItem queryItem : cloudItems) {
                                if (queryItem.getDisplayname().contains("多年")) {
                                    findDNFX = true;
                                    break;
                                }
                            }
                        }
                        if (findDNFX) {
                            mUiMgr.getCloudVipDetailNewMgr().showLayout();
                            mUiMgr.getCloudVipDetailNewMgr().setData(filterCloudServices.get(pos),
                                    detailService, CloudMod.Normal, filterCloudServices.get(pos).getName(),
                                    false, false, null, null);
                        } else {
                            mUiMgr.getCloudServiceDetailMgr2().showLayout();
                            mUiMgr.getCloudServiceDetailMgr2().setData(filterCloudServices.get(pos),
                                    detailService, CloudMod.Normal, null, false, false, null, null);
                        }
                        return;
                    }
                }
            } else {
                //全部失败时，直接重新请求一次
                if (failedTags.size() == filterCloudServices.get(pos).getCloudServices().size()) {
                    reQuery(filterCloudServices.get(pos));
                } else {
                    ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                }
            }
        }
    }

    /**
     * Returning from the stack keeps the loaded list and only re-adds the layout. A reload runs
     * when mHasNewBasicResult is set, and a pull refresh with server sync runs when a cloud was
     * added in the meantime.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (mHasNewBasicResult) {
            getDbClouds();
            mHasNewBasicResult = false;
        }
        if (mIsCloudAdd) {
            initData(RefreshType.Refresh_pull);
            mIsCloudAdd = false;
        }
    }

    /**
     * Refresh_progress is used for the first show, Refresh_pull for the swipe gesture, which also
     * syncs with the server, and Refresh_silent for the reloads after broadcasts and syncs.
     */
    public enum RefreshType {
        Refresh_progress,
        Refresh_pull,
        Refresh_silent,
    }

    /**
     * Downloads and stores results for every record in mSynAllCloudServices on a worker thread.
     * Each record's basic info is written first, and records whose stored state is not 1 are
     * downloaded only while a connection exists. Every record visited increments mSynedNum,
     * whether it succeeded or not, so updateDialogProgress sees the count reach the total and
     * posts the closing reload.
     */
    private void synCloud() {
        if (!mApp.isOnlineLogin()) {
            NEED_LOOP_NEW_CLOUD_RESULT = true;
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            NEED_LOOP_NEW_CLOUD_RESULT = true;
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (uploadDialog == null) {
            uploadDialog = new UploadDialog(mContext);
        }
        uploadDialog.isShowSize(false);
        uploadDialog.isShowUpload(true);
        uploadDialog.setCancelable(false);
        uploadDialog.setCanceledOnTouchOutside(false);
        if (mSynAllCloudServices != null) {
            uploadDialog.setProgressMax(mSynAllCloudServices.size());
        }
        uploadDialog.setProgressDf(new DecimalFormat("#0.0"));
        uploadDialog.setTitle("数据同步");
        uploadDialog.show();
        uploadDialog.setUploadDesc("数据同步中...");
        mSynedNum = 0;
        updateDialogProgress(0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                mIsSyning = true;
                if (mSynAllCloudServices != null && mSynAllCloudServices.size() > 0) {
                    for (int i = 0; i < mSynAllCloudServices.size(); i++) {
                        if (!mIsSyning) {
                            continue;
                        }
                        Log.i("haha", "云查询同步中: " + i);
                        CloudService mCloudService = mSynAllCloudServices.get(i);
                        if (mCloudService != null) {
                            if (mCloudService.typeMark == 0) {
                                String urlStr = mCloudService.url;
                                if (TextUtils.isEmpty(urlStr)) {

                                }
                            }
                            // Writing the basic info before reading the state means a record new
                            // to this device already has a row when its state is read.
                            CloudDbManager.getInstance(mContext).addCloudBasicInfoToDb(mCloudService, strErr);
                            int state = CloudDbManager.getInstance(mContext).getCloudServiceState(mCloudService.id, strErr);

                            if (state != 1 && ConnectUtil.isNetworkConnected(mContext)) {
                                //云查询下载db文件并导入子库中，云分析下载汇总pdf文件
                                if (mCloudService.typeMark == 0) {
                                    // Queries (typeMark 0) download a database file into
                                    // CLOUD_TEMP_PATH, named after the service id, and import it;
                                    // analyses (typeMark 1) download a PDF. An empty URL, or the
                                    // text "null", is replaced by asking the server for it.
                                    if (TextUtils.isEmpty(mCloudService.url) || "null".equals(mCloudService.url)) {
                                        mCloudService.url = mApp.getSurveyLogic().getCloudServiceDbUrl(mCloudService.requestId, mCloudService.tag, strErr);
                                    }
                                    if (!TextUtils.isEmpty(mCloudService.url)
                                            && mApp.getSurveyLogic().downloadCloudResult(mCloudService.id, mCloudService.url, strErr)) {
                                        //下载目录中有文件，才能进行导入，空文件则更新库中状态为失败
                                        if (FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + mCloudService.id + ".db")) {
                                            // An empty downloaded file marks the service failed
                                            // (state 3). A non-empty one is imported into the
                                            // local cloud database with the cloud node list. If
                                            // reading the size throws, the size stays 0 and the
                                            // service is also marked failed.
                                            long databaseSize = 0;
                                            try {
                                                databaseSize = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + mCloudService.id + ".db");
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            if (databaseSize == 0) {
                                                mCloudService.state = 3;
                                                boolean isScuss = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(mCloudService, strErr);
                                                if (!isScuss) {
                                                    Log.e("haha", "run: " + strErr);
                                                }
                                            } else {
                                                CloudDbManager.getInstance(mContext)
                                                        .importCloudFromDownload(mApp.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + mCloudService.id + ".db", strErr);
                                            }
                                        }
                                    }
                                } else if (mCloudService.typeMark == 1) {
                                    //下载结果地址格式： SurveyApp.USER_PATH/cloud/pdf/requestId/id/**.pdf
                                    String pdfPath = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator + "pdf" + File.separator + mCloudService.requestId + File.separator + mCloudService.id + File.separator;
                                    //编号为数字且小于最新分析编号加2时，文件名中的编号加“NO.”前缀
                                    String bh = mCloudService.bh;
                                    // Example: bh "12" with a last analysis number of 11 gives 12
                                    // < 13, so the file is named "NO.12" followed by the tag and
                                    // "p.pdf". A non-numeric bh is used as it is.
                                    if (StringUtil.isNumeric(bh) && Integer.valueOf(mCloudService.bh) < CloudDbManager.getInstance(mContext.getApplicationContext())
                                            .getLastAnalyseBh(strErr) + 2) {
                                        bh = "NO." + mCloudService.bh;
                                    }

                                    String filename = bh + mCloudService.tag + "p.pdf";

                                    boolean isScuss = mApp.getSurveyLogic().downloadCloudAnalysePdf(pdfPath, filename, 1, mCloudService.requestId, mCloudService.tag, strErr);
                                    // The pdfPath assignment inside the condition runs only when
                                    // the download call returned true, because && stops at the
                                    // first false. A zero-length file or an empty path marks the
                                    // analysis failed (state 3); otherwise it is stored as done
                                    // (state 1) through updateCloudAnalyze.
                                    if (isScuss && FileUtil.isFileExist(mCloudService.pdfPath = pdfPath + filename)) {
                                        long fileSize = 0;
                                        try {
                                            fileSize = FileUtil.getFileSize(mCloudService.pdfPath);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        if (fileSize == 0) {
                                            mCloudService.state = 3;
                                            isScuss = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(mCloudService, strErr);
                                            if (!isScuss) {
                                                Log.e("haha", "run: " + strErr);
                                            }
                                        } else if (TextUtils.isEmpty(StringUtil.getString(mCloudService.pdfPath, "null", ""))) {
                                            mCloudService.state = 3;
                                            CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(mCloudService, strErr);
                                        } else {
                                            mCloudService.state = 1;
                                            CloudDbManager.getInstance(mContext).updateCloudAnalyze(mCloudService, strErr);
                                        }
                                    }
                                }
                            }
                        }
                        mSynedNum++;
                        updateDialogProgress(mSynedNum);
                    }
                }
            }

        }).start();

        // Cancel re-enables polling, stops further downloads, closes the dialog and reloads
        // silently. The loop skips the remaining records without counting them, so
        // updateDialogProgress never posts its completion runnable and this listener does the
        // reload instead.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NEED_LOOP_NEW_CLOUD_RESULT = true;
                mIsSyning = false;
                if (uploadDialog != null) {
                    if (ActivityUtil.isActivityFinishing(mContext)) {
                        return;
                    }
                    uploadDialog.dismiss();
                }

                initData(RefreshType.Refresh_silent);
            }
        });
    }

    /**
     * Syncs only the given cloud ids. The server is asked for the download URLs of all of them in
     * one call. Each entry with both a URL and an id is downloaded and imported, or marked failed
     * (state 3) when the file is empty.
     */
    private void synCurrentCloud(final List<String> cloudIds) {
        if (!mApp.isOnlineLogin()) {
            NEED_LOOP_NEW_CLOUD_RESULT = true;
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            NEED_LOOP_NEW_CLOUD_RESULT = true;
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (uploadDialog == null) {
            uploadDialog = new UploadDialog(mContext);
        }
        uploadDialog.isShowSize(false);
        uploadDialog.isShowUpload(true);
        uploadDialog.setCancelable(false);
        uploadDialog.setCanceledOnTouchOutside(false);
        if (mSynAllCloudServices != null) {
            uploadDialog.setProgressMax(cloudIds.size());
        }
        uploadDialog.setProgressDf(new DecimalFormat("#0.0"));
        uploadDialog.setTitle("数据同步");
        uploadDialog.show();
        uploadDialog.setUploadDesc("数据同步中...");
        mSynedNum = 0;
        updateDialogProgress(0, cloudIds);

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SynCloudBean> mSynCloudBean = new ArrayList<>();
                StringBuffer strId = new StringBuffer();
                for (String cloudId : cloudIds) {
                    strId.append(cloudId).append(",");
                }
                // The ids are joined with commas and the trailing comma dropped, so ["a","b"]
                // gives "a,b". An empty id list leaves no trailing comma, so ids is null.
                String ids = strId.toString().endsWith(",") ? strId.substring(0, strId.length() - 1) : null;

                // If the url lookup fails or returns nothing, no download runs; the dialog is
                // closed and a message is shown.
                m_bResult = mApp.getSurveyLogic().getCloudDbUrlbyCloudIds(ids, mSynCloudBean, strErr);
                if (m_bResult) {
                    mIsSyning = true;
                    //根据返回的下载地址与id进行下载
                    if (CollectionUtil.isNotEmpty(mSynCloudBean)) {
                        for (int i = 0; i < mSynCloudBean.size(); i++) {
                            if (!mIsSyning) {
                                continue;
                            }
                            Log.i("haha", "云查询同步中: " + i);
                            SynCloudBean mCloudService = mSynCloudBean.get(i);
                            if (mCloudService != null
                                    && !TextUtils.isEmpty(mCloudService.dbUrl) && !TextUtils.isEmpty(mCloudService.id)
                                    && ConnectUtil.isNetworkConnected(mContext)
                                    && mApp.getSurveyLogic().downloadCloudResult(mCloudService.id, mCloudService.dbUrl, strErr)) {
                                //下载目录中有文件，才能进行导入，空文件则更新库中状态为失败
                                if (FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + mCloudService.id + ".db")) {
                                    long databaseSize = 0;
                                    try {
                                        databaseSize = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + mCloudService.id + ".db");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (databaseSize == 0) {
                                        // Unlike synCloud, the failed state is written by id,
                                        // since only the URL entry is available here.
                                        boolean isScuss = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(mCloudService.id, 3, strErr);
                                        if (!isScuss) {
                                            Log.e("haha", "run: " + strErr);
                                        }
                                    } else {
                                        CloudDbManager.getInstance(mContext)
                                                .importCloudFromDownload(mApp.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + mCloudService.id + ".db", strErr);
                                    }
                                }
                            }
                            mSynedNum++;
                            // The completion check compares the count with the number of URL
                            // entries the server returned.
                            updateDialogProgress(mSynedNum, mSynCloudBean);
                        }
                    }
                }
                // The message distinguishes the two cases: m_bResult true means the lookup worked
                // but returned no entries.
                if (!m_bResult || CollectionUtil.isEmpty(mSynCloudBean)) {
                    final String msg = m_bResult ? "无同步云查询数据" : "同步云查询数据失败！---" + String.valueOf(strErr);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NEED_LOOP_NEW_CLOUD_RESULT = true;
                            if (uploadDialog != null) {
                                uploadDialog.dismiss();
                            }
                            ToastUtil.showMsg(mContext, msg);
                        }
                    });
                }
            }
        }).start();
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NEED_LOOP_NEW_CLOUD_RESULT = true;
                mIsSyning = false;
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                initData(RefreshType.Refresh_silent);
            }
        });
    }

    /**
     * Runs on the UI thread. When num reaches the full sync total, polling is re-enabled, and 500
     * ms later the dialog is closed, the list is reloaded silently and completion is reported.
     * Example: with 5 records, the fifth increment posts the closing runnable; the initial call
     * with 0 posts it only for an empty list.
     */
    private void updateDialogProgress(final int num) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uploadDialog != null) {
                    uploadDialog.updateProgress(num, mSynAllCloudServices.size());
                }
                if (num == mSynAllCloudServices.size()) {
                    NEED_LOOP_NEW_CLOUD_RESULT = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (uploadDialog != null) {
                                if (ActivityUtil.isActivityFinishing(mContext)) {
                                    return;
                                }
                                uploadDialog.dismiss();
                            }
                            initData(RefreshType.Refresh_silent);
                            ToastUtil.showMsg(mContext, "同步完成");
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Same as the overload above, but measured against the list passed in. synCurrentCloud calls
     * it first with the requested ids and later with the server's URL entries.
     */
    private void updateDialogProgress(final int num, final List all) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uploadDialog != null) {
                    uploadDialog.updateProgress(num, all.size());
                }
                if (num == all.size()) {
                    NEED_LOOP_NEW_CLOUD_RESULT = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (uploadDialog != null) {
                                uploadDialog.dismiss();
                            }
                            initData(RefreshType.Refresh_silent);
                            ToastUtil.showMsg(mContext, "同步完成");
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Same completion rule as updateDialogProgress, applied to mProgressDialog, with a "%s/%s"
     * message of processed and total records.
     */
    private void updateProgress(final int num) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(num);
                    mProgressDialog.setMessage(String.format("正在同步第%s/%s条记录……", mSynedNum, mSynAllCloudServices.size()));
                }
                if (num == mSynAllCloudServices.size()) {
                    NEED_LOOP_NEW_CLOUD_RESULT = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            initData(RefreshType.Refresh_silent);
                            ToastUtil.showMsg(mContext, "同步完成");
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Public entry for a newly created root. It is put at the front, the time sort is forced to
     * Desc, the favorites filter and chips are cleared, and the list is sorted with the comparator
     * the Desc time sort uses. If no adapter exists yet, the row adapter is set directly, without
     * the load-more wrapper.
     */
    public void addNewCloud(CloudServiceRoot cloudServiceRoot) {
        filterCloudServices.add(0, cloudServiceRoot);
        timeSortType = SortType.Desc;
        mShowFavoriteOnly = false;
        filterList.clear();
        filterLv.setVisibility(View.GONE);
        Collections.sort(filterCloudServices, new StringComparator(false, true));

        if (recyclerAdapter == null) {
            recyclerAdapter = new RecyclerCloudServiceAdapter(mContext, filterCloudServices, true);
            recyclerView.setAdapter(recyclerAdapter);
        } else {
            recyclerAdapter.updateData(filterCloudServices);
        }
    }

    /**
     * Hides this screen and opens the new-query manager. The first argument is 2 for a polygon and
     * 1 for a point, and the second argument is 2 in both cases.
     */
    protected void addNewService(boolean isPolygon) {
        hiddenLayout();
        mUiMgr.getNewCloudMgr3().showLayout();
        if (isPolygon) {
            mUiMgr.getNewCloudMgr3().setData(2, 2);
        } else {
            mUiMgr.getNewCloudMgr3().setData(1, 2);
        }
    }

}
