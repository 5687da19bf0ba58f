/*
 * Lets a user pick rows from one local task business and share them into a chat with one person or
 * one work group. onCreate reads the chat target from the intent, builds the business list with
 * getBizsFromDb, then calls switchBiz, which runs setData, initRecycler and initDatas in that
 * order to show a RecyclerView paged 20 rows at a time, with loadMoreDatas fetching later pages.
 * Search, the time sort toggle, the three dczf tabs and the filter panel each change mFilterBean
 * or the search text and then reload the first page. Tapping send runs shareTasks, which queues
 * the chosen rows and shares them one by one on worker threads. mHandler, on the main thread,
 * steps through the upload, share and chat-message results until the counter reaches the queue
 * length, then the screen finishes.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanSelectAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import app.recycler.CommonAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.IntentFilter;
import app.recycler.CommonViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.listener.DoubleClickListener;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import android.widget.Toast;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import loadmore.LoadMoreAdapter;
import java.util.HashMap;
import com.garralin.cloudquery_leader.gallery.quicksnap.QuickSnapMgr;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import android.graphics.Color;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import java.util.Map;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskBizSelectAdapter;
import java.util.concurrent.TimeUnit;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Also serves as the click listener that onCreate sets on the filter panel's views; onClick only
 * flips their selected state, and the ok case is the one place that turns those selections into
 * filter tags.
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Keys for the intent extras; start writes the same literal strings into the bundle and
     * onCreate reads them back, so the literals and these constants must stay equal.
     */
    public static final String BUNDLE_PERSON = "BUNDLE_PERSON";
    public static final String BUNDLE_WORKGROUP = "BUNDLE_WORKGROUP";
    public static final String BUNDLE_CHAT_TYPE = "BUNDLE_CHAT_TYPE";
    private View backView;
    private View rl_title;
    private ImageView title_iv_arror;
    private TextView titleRightTv;
    private TextView tv_title;
    /**
     * Config business set by setData(LownerConfigInfo); its locaDbpath is the source for parsing
     * the task info and its group settings.
     */
    private LownerConfigInfo mConfigInfo;
    //列表
    private RecyclerView recyclerView;
    //刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Row adapter for the TaskBiz branches, rebuilt by initRecycler on every switchBiz;
     * checkSendBt and shareTasks read its items to find the selected rows.
     */
    private CommonAdapter commonAdapter ;
    /**
     * State row picked in the state popup; initStateData resets it to null, and the biz id "1"
     * loaders pass it to getYbrwTbsFromDb.
     */
    private TaskState currentState;

    //标签 未提交，已提交
    private String WTJ;
    /**
     * WTJ, YTJ, WDC, YDC and BCDC are filled from string resources in onCreate; QueryBean compares
     * every filter tag against them, ignoring case, to turn tags into f_status conditions.
     */
    private String YTJ;
    private String WDC;
    private String YDC;
    private String BCDC;
    /**
     * Blocking dialog shown while drone times are fetched; it is created once, made
     * non-cancellable and reused by initDatas and loadMoreDatas.
     */
    private ProgressDialog mProgress;
    /**
     * Message codes for mHandler; handleMessage switches on the plain numbers, which equal these
     * constants, so a changed value here must also change there.
     */
    private static final int POST_SUCCESS = 3;
    private static final int POST_FAIL = 4;
    public static final int SEND_SUCCESS = 5;
    public static final int SEND_FAIL = 6;
    public static final int SEND_SAVE_FAIL = 7;
    public static final int SEND_EXCEPTION = 8;
    private static final int POST_UNABLE = 9;

    /**
     * At most one of personalList and workGroupList is filled in onCreate, chosen by m_ChatType;
     * both are passed as they are to sendShareMessage.
     */
    private Personal person;
    private WorkGroup workGroup;
    private List<Personal> personalList;
    private List<WorkGroup> workGroupList;
    /**
     * Chooses between shareGallery (1) and shareGalleryByWorkGroupIds (2) in every share path of
     * this class.
     */
    private int m_ChatType;
    /**
     * Data access for the config-task table; built by setData(LownerConfigInfo) and used for row
     * pages, row counts and media lookups.
     */
    private ConfigTaskDataManager taskDataManager;

    /**
     * mBizRoot is the business picked in the title grid and selects every branch below; mTaskBiz
     * and mTaskPrj are set only through setData(TaskBiz...), and mTaskBiz's id then picks the row
     * type.
     */
    private TaskPrj mTaskPrj;
    private TaskBiz mTaskBiz;
    private BizRoot mBizRoot;

    /**
     * First ConfigTaskInfo parsed in setData; its share JSON becomes the "info" part of every
     * config share and its f_remark chooses the adapter mode.
     */
    private ConfigTaskInfo taskInfo;

    /**
     * Group settings read in setData when the group table exists; searchGroupInfos names the
     * columns used for keyword LIKE conditions and the search hint, and listGroupInfos decides the
     * config adapter layout.
     */
    private List<TaskGroupInfo> searchGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;
    private List<TaskGroupInfo> listGroupInfos;

    /*************************筛选*******************************/
    private PopupWindow popupWindow;
    //筛选视图
    private View view_filter;
    private View view_sort_time,view_dczf_all,view_dczf_xf,view_dczf_my;
    private TextView tv_filter,tv_filter_num;
    private ImageView iv_filter;
    private ImageView iv_sort_time;
    private TextView tv_sort_time;

    /**
     * Adapter for config rows; initRecycler binds it to tuben, and its item clicks recheck the
     * send button.
     */
    private ConfigTuBanSelectAdapter configTubanAdapter;

//    筛选项的控件根布局
    private FrameLayout filterFrame;
    /**
     * Its trimmed text is read again on every page load, so typing alone does not reload; the
     * search button or the clear action does.
     */
    private GwEditText et_searchkey;

    //搜索栏视图
    private View searchView;
    private TextView tv_search;
    /**
     * Field definitions that go with taskInfo, taken from the same parsed map entry and passed to
     * the data manager factory.
     */
    private List<TaskField> taskFields;

    /**
     * Both receivers are created and registered once in initBroadcast and set back to null in
     * unregistBroadcast, so the null checks prevent a second registration.
     */
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;//创建广播接收
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;//创建广播接收用

    /**************************筛选分类****************************/
    //我的调查任务状态
    private TextView tv_wdc;
    private TextView tv_ydc;
    //底部状态
    private TextView tv_ytj;

    private TextView tv_slgy;
    private TextView tv_wwt, tv_wyxz, tv_ywt, tv_yyssybhq, tv_zrbhq, tv_zyhd;
    private TextView tv_dzgy, tv_fjmsq, tv_gjgy, tv_hygy, tv_nmjfxm, tv_phjgxm, tv_qtstgnq;
    private TextView tv_wjbs_wyxz;
    private TextView tv_wjbs_xfzr;
    private TextView tv_tdzzxm;
    private TextView tv_whs;
    //日常巡查
    private TextView tv_kswfxc;
    private TextView tv_tdwfxc;
    //巡法稽办
    private TextView tv_xf;
    private TextView tv_bcdtj, tv_clbzdxc, tv_dczf_all, tv_dczf_my, tv_dczf_nyxf, tv_dczf_wyxs, tv_dczf_wyxz;
    private TextView tv_sdgy;

    /**
     * shareNum is the queue length fixed when a send starts; shareSuccessNum counts finished queue
     * entries and is also the index of the next one to send, so handler case 5 both advances and
     * ends the queue.
     */
    private int shareNum;             //接收时，共几个图斑
    private int shareSuccessNum;      //接收上传成功的图斑
    /**
     * Path of the config-task database file built in setData from CONFIG_TASK_PATH and the task's
     * table name.
     */
    private String tableName;
    /**
     * Error text buffer shared by database calls, network calls and toasts across the UI and
     * worker threads; shareTasks empties it with setLength(0) before each send round.
     */
    private StringBuffer strErr = new StringBuffer();
    private TextView tv_dczf_status_bcdc;
    private TextView tv_dczf_status_ydc, tv_dczf_status_wdc;
    private TextView tv_dczf_status_wtj;
    private TextView tv_dczf_status_ytj;
    private TextView tv_dczf_num_all, tv_dczf_num_xf, tv_dczf_num_my;
    //分隔线
    private View view_dczf_divider;

    //筛选布局
    /**  稽办任务筛选 */
    private View ly_filter_wjbs;
    /**  日常巡查任务筛选 */
    private View ly_filter_rcxc;
    /**  巡查结果筛选 */
    private View ly_filter_xmjg;
    /**  责任人确认筛选 */
    private View ly_filter_status;
    /**  巡法稽办筛选 */
    private View ly_filter_xfjb;
    /**  调查执法筛选 */
    private View ly_filter_dczf;
    /**  责任人确认筛选-问题情况 */
    private List<View> wjbsFilterViews = new ArrayList<>();
    /**  日常巡查-巡查类型 */
    private List<View> rcxcFilterViews = new ArrayList<>();
    /**  巡查结果-来源 */
    private List<View> xmjgFilterViews = new ArrayList<>();
    /**  责任人确认-状态 */
    private List<View> ybrwFilterViews = new ArrayList<>();
    /**
     * Like the groups above, xfjbFilterViews and dczfFilterViews are filled in onCreate, and
     * several groups hold the same tv_wdc, tv_ydc, tv_ytj and tv_bcdtj views; only dczfFilterViews
     * is turned back into tags, by the ok case, and the filter button reselects its views from
     * mFilterBean.
     */
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();

    /**  稽办任务筛选 */
    private ImageView iv_level_wtqk;
    /**  日常巡查任务筛选 */
    private ImageView iv_level_xclx;
    /**  巡查结果筛选 */
    private ImageView iv_level_source;
    /**  责任人确认筛选 */
    private ImageView iv_level_status;
    /**  调查执法筛选 */
    private ImageView iv_level_dczf_sjly;
    /**  巡法稽办筛选 */
    private ImageView iv_level_sjly;
    /**  稽办任务 问题情况 */
    private ImageView iv_level_xmlx;
    /**  巡法稽办 问题情况 */
    private ImageView iv_level_stqlx;
    /**
     * Of these lists only dczfFilterStr is written, in the ok case of onClick, where it is handed
     * to mFilterBean.setFilters.
     */
    private List<String> wjbsFilterStr = new ArrayList<>();
    private List<String> rcxcFilterStr = new ArrayList<>();
    private List<String> xmjgFilterStr = new ArrayList<>();
    private List<String> ybrwFilterStr = new ArrayList<>();
    private List<String> xfjbFilterStr = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();
    //调查执法阶段
    private ImageView iv_dczf_status_dc;
    private ImageView iv_dczf_status_tj;
    private View ly_title_dczf_status_dc;
    private View ly_title_dczf_status_tj;
    private View ly_content_dczf_status_dc;
    private View ly_content_dczf_status_tj;

    /**
     * Current sort order and filter tags; the tags are matched against filter view texts, against
     * the literal tags "我的" and "内业web端下发", and by QueryBean against the status labels.
     */
    private FilterBean mFilterBean;
    private TextView ok;
    private TextView reset;

    /** 巡法稽办 */
    private View ly_title_sjly;
    private View ly_content_sjly;
    /** 调查执法 */
    private View ly_title_dczf_sjly;
    private View ly_content_dczf_sjly;

    /**
     * Wraps the row adapter and adds a loading footer; setLoadMore(true) is only set after a page
     * of exactly 20 rows, since a full page means more rows may follow.
     */
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Businesses offered in the title grid, sorted by order; getBizsFromDb fills it with at most
     * the entry stored under biz id "6" plus each config task whose local db file exists.
     */
    private List<BizRoot> bizList = new ArrayList<>();
	/**
	 * Backing lists, one per row type; initRecycler points the adapter at the one matching the
	 * current business, and the loaders clear or append to that same list in place before
	 * notifying the adapter.
	 */
	private List<ConfigTaskTuban> tuben = new ArrayList<>();
	private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs= new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs= new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<Gallery> galleries = new ArrayList<>();
	/**
	 * 状态列表
	 */
	private List<TaskState> stateList = new ArrayList<>();

    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;
    /**
     * Starts at DEF_TIME_SORTTYPE (descending) and is flipped by changeTimeSortType; the biz id
     * "1" loaders pass it to the database query.
     */
    private SortType timeSortType = DEF_TIME_SORTTYPE; //登记时间排序方式
    /**
     * Formats epoch milliseconds for the row time in adapterConvert; a time of 0 is shown as an
     * empty string instead.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /**
     * Main-thread handler used only to delay hideNumView; it is separate from mHandler, which
     * carries the share messages.
     */
    private Handler handler = new Handler();

    private View ly_title_xmlx;
    private View ly_content_xmlx;
    private View ly_title_wtqk;
    private View ly_content_wtqk;
    private View ly_title_source;
    private View ly_content_source;
    private View ly_title_xclx;
    private View ly_content_xclx;
    private View ly_title_status;
    private View ly_content_status;
    private View ly_title_stqlx;
    private View ly_content_stqlx;
    private View ly_title_dczf_tasktype;
    private View ly_content_dczf_tasktype;
    private ImageView iv_dczf_tasktype;
    //配图斑
    private List<ConfigTaskTuban> shareConfigList = new ArrayList<ConfigTaskTuban>() ;
    /**
     * Row total from the last query; the TaskBiz loaders return -1 on failure, and
     * refreshFilterView shows the value as "共筛选出N条".
     */
    private int count;
	/**
	 * Collects the Rx subscriptions from loadMoreDatas and the pull-to-refresh timer so onDestroy
	 * can dispose them together.
	 */
	private CompositeDisposable compositeDisposable;

    /**
     * Queue of TaskDczfPrj rows chosen for the current send, filled by shareTasks and read by
     * index shareSuccessNum.
     */
    private List<TaskDczfPrj> shareDczfList = new ArrayList<TaskDczfPrj>() ;
    /**
     * Hides the filtered-count label; refreshFilterView and the state popup post it 3000 ms after
     * showing the label.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };
    /**
     * Reloads the first page when a "task.uploaded" broadcast names the business now held in
     * mTaskBiz; other ids or a missing extra are ignored. initDatas itself follows mBizRoot.
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String taskbizId = intent.getStringExtra("bizid");
            if(taskbizId!=null && mTaskBiz!=null && mTaskBiz.getId()!=null && mTaskBiz.getId().equals(taskbizId)){
                initDatas();
            }
        }
    }

    /**
     * A field, so its value carries over between sendSingleShare calls; false means the row's
     * media went to an upload call that was given mHandler and a bundle, and the direct success or
     * failure message at the end of sendSingleShare is skipped.
     */
    private boolean canShareDirect=true;
    /**
     * Same reload rule as the upload receiver, for the "task.change" action; a null "bizid" extra
     * is ignored.
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null) {
                if (mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                    initDatas();
                }
            }
        }
    }

    /**
     * Holds one id set in onCreate, the person's id for chat type 1 or the work group's id for
     * chat type 2, and is sent with every share call.
     */
    private List<String> targetUserIds;
    /**
     * Set by shareTasks: 5 when the list comes from a TaskBiz adapter, 7 for config rows; handler
     * cases 3, 5, 11 and 111 branch on it.
     */
    private int mShareType = 5;

    /**
     * Created during field initialisation on the main thread, so the no-argument Handler binds to
     * the main Looper and every case runs there. Codes 3 and 4 report a share attempt, 5 finishes
     * one queue entry and starts the next, 6 to 8 carry error details, 9 reports no permission, 11
     * and 111 carry uploaded media for a dczf or config row, and 12 and 112 report failures.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A share record now exists for one row; send the chat message for it using the
                // shareId and image URL placed in the bundle by the share step.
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
                // Share step failed; the dialog closes, and when strErr already contains the
                // "提交到单位云的随手拍" text it is shown as is, otherwise it gets a network-failure prefix.
                // The queue is not advanced.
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
                // One queue entry finished. With shareNum 3 the counter goes 1 and sends index 1,
                // then 2 and sends index 2, then 3, which equals shareNum, so the dialog closes,
                // ChatActivity.BROADCAST_REFRESH_MSG is broadcast and the activity finishes.
                case 5:{
                    shareSuccessNum ++;
                    if (shareSuccessNum == shareNum) {
                        if(progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        ToastUtil.showMsgInCenterLong(mContext, "分享成功！");
                        Intent intent = new Intent();
                        intent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                        mContext.sendBroadcast(intent);
                        finish();
                    } else {
                        if (mShareType == 7) {
                            // The bounds check keeps the index inside the queue before the next
                            // config row is sent on a worker thread.
                            if(shareSuccessNum < shareConfigList.size()) {
                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendSingleShare(shareConfigList.get(shareSuccessNum));
                                    }


                                });
                            }
                        } else if (mShareType == 5) {
                            // The next row's tb is looked up here on the main thread and the share
                            // runs on a worker; if the lookup fails, code 5 is posted again, which
                            // counts that row as finished and moves on.
                            if (shareSuccessNum < shareDczfList.size()) {
                                final  TaskDczfPrj prj = shareDczfList.get(shareSuccessNum);
                                final TaskDczfTb tb = new TaskDczfTb();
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
                                    mHandler.sendEmptyMessage(5) ;
                                }
                            }
                        } else {
                            if(progressDialog!=null&&progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            ToastUtil.showMsgInCenterLong(mContext,"未识别分享数据类型！");
                        }
                    }
                    break ;
                }
                // Codes 6, 7 and 8 only show the error read from the bundle keys "INT" or "STR";
                // they neither close the dialog nor advance the queue.
                case 6:{
                    Bundle mBundle = msg.getData();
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
                // Permission refused; close the dialog and show the message.
                case 9:{
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext,"暂无权限");
                    break ;
                }
                // Media for a dczf row, with msg.obj holding the media list and the bundle holding
                // "prj" and "tb" under the same keys sendSingleShare put in the upload bundle. The
                // share JSON is built and sent on a worker thread, and the result comes back as
                // code 3 or 4.
                case 11:{
                    final List<Media> mediaList = (List<Media>) msg.obj ;
                    Bundle bundle = msg.getData();
                    final TaskDczfPrj mTaskDczfPrj = (TaskDczfPrj) bundle.getSerializable("prj");
                    final TaskDczfTb mTaskDczfTb = (TaskDczfTb) bundle.getSerializable("tb");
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
                                        jsonMedias.put(media.getShareJson());
                                    }
                                    // Result shape is {"prj": {..., "tb": {..., "list":
                                    // [media...]}}}, the same nesting sendSingleShare uses for a
                                    // dczf row with no media.
                                    jsonTb.put("list", jsonMedias);
                                    jsonPrj.put("tb", jsonTb);
                                    obj.put("prj", jsonPrj);
                                    Log.i("haha", "run: "+obj.toString());
                                    boolean result = true ;
                                    if (m_ChatType == 1){
                                        // The dczf path shares under the tb's id, while the direct
                                        // path in sendSingleShare uses the prj's id.
                                        result = app.getSurveyLogic().shareGallery(mShareId,mTaskDczfTb.getId(),
                                                obj.toString(),1,targetUserIds,
                                                mImageUrl, strErr);
                                    } else if (m_ChatType == 2){
                                        result = app.getSurveyLogic().shareGalleryByWorkGroupIds(mShareId,mTaskDczfTb.getId(),
                                                obj.toString(),1,targetUserIds,
                                                mImageUrl, strErr);
                                    }
                                    // On success the shareId and image URL filled by the call go
                                    // back to the main thread in code 3, which sends the chat
                                    // message.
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
                                        mHandler.sendEmptyMessage(4) ;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(4) ;
                            }
                        }
                    };
                    ThreadUtil.runOnSubThreadC(runnable);
                    break ;
                }
                // Config-row counterpart of case 11; the bundle key "configTuban" matches the
                // upload bundle built in sendSingleShare(ConfigTaskTuban).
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
                                    // The info part comes from taskInfo, so every config share
                                    // carries the same task description next to its own row.
                                    JSONObject jsonInfo = taskInfo.getShareJson();
                                    JSONObject jsonConfigTb = configTaskTuban.getShareJson();
                                    JSONArray jsonConfigMedias = new JSONArray() ;
                                    for (Media media : mediaList) {
                                        if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http") && app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket) && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                                            media.setServerpath(String.format(Locale.getDefault(),"http://%s.%s/%s",app.getApplyOss().bucket,app.getApplyOss().endpoint.replaceFirst("^http://", ""),media.getServerpath()));
                                        }
                                        jsonConfigMedias.put(media.getShareJson());
                                    }
                                    // Result shape is {"info": {...}, "tb": {..., "list":
                                    // [media...]}}.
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
                                    // As in case 11, m_ChatType picks person or work-group
                                    // sharing, and the row id from the loop above becomes the
                                    // shared item id.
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
                                    // Success hands the filled shareId and image URL to code 3 on
                                    // the main thread; failure posts 4.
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
                // Failure report with the accumulated strErr text, handled the same way as code
                // 12.
                case 112:{
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext,"分享失败："+strErr.toString());
                    break ;
                }
                // Closes the progress dialog and shows strErr after a failure report; the queue is
                // not advanced.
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

    /**
     * Binds one TaskPrj row for the biz id "2" to "6" adapters: number badge, title, time, area,
     * state labels, last picture and the selection toggles. The mTaskBiz id decides how the title,
     * time and states are read.
     */
    private void adapterConvert(final CommonViewHolder holder, final TaskPrj prj, int position) {
        View itemLayout = holder.getView(R.id.list_item_layout);
        final ImageView prjIv = (ImageView) itemLayout.findViewById(R.id.item_task_prj_iv);
        TextView prjTv = (TextView) itemLayout.findViewById(R.id.item_task_prj_tv);
        prjIv.setVisibility(View.GONE);
        prjTv.setVisibility(View.GONE);
        ImageView itemTaskNumIv = (ImageView) itemLayout.findViewById(R.id.item_task_num_iv);
        TextView itemTaskNumTv = (TextView) itemLayout.findViewById(R.id.item_task_num_tv);
        // The badge shows the 1-based position and shrinks its text as the number grows: position
        // 999 gives "1000", four characters, so size 16; five characters give 13, anything else
        // 22.
        String str = String.valueOf(position + 1);
        float size = 22;
        if (str.length() == 4)
            size = 16;
        else if (str.length() == 5)
            size = 13;
        itemTaskNumTv.setTextSize(size);
        itemTaskNumTv.setText(str);
        final ImageView selectIv = (ImageView) holder.getView(R.id.select_iv_left);
        TextView tvTitle = (TextView) itemLayout.findViewById(R.id.item_task_prj_name_tv);
        TextView tvTime = (TextView) itemLayout.findViewById(R.id.item_task_prj_time_tv);
        TextView tvArea = (TextView) itemLayout.findViewById(R.id.item_task_prj_area_tv);
        TextView tvState = (TextView) itemLayout.findViewById(R.id.item_task_prj_state_tv);
        TextView tvDcTaskState = (TextView) itemLayout.findViewById(R.id.item_task_prj_dcstate_tv);
        // State text and color for most businesses; the biz id "6" branch below overwrites both.
        tvState.setText(Gallery.getStrState(prj.getState()));
        switch (prj.getState()) {
            case 1:
                tvState.setTextColor(0xff4287ff);
                break;
            case 2:
                tvState.setTextColor(0xff2aa300);
                break;
            default:
                tvState.setTextColor(0xffff5858);
                break;
        }
        // Title rule: biz "5" uses the code or the "编号（提交后生成）" placeholder, biz "6" uses the
        // project name or else the address, and the rest use the name or "".
        String title = "";
        if ("5".equals(mTaskBiz.getId())) {
            title = StringUtil.getString(((TaskXfjbPrj) prj).getCode(), "编号（提交后生成）");
        } else if ("6".equals(mTaskBiz.getId())) {
            if (!TextUtils.isEmpty(prj.getPrjName())) {
                title = prj.getPrjName();
            } else {
                TaskDczfPrj taskDczf = (TaskDczfPrj) prj;
                title = StringUtil.getString(taskDczf.getAddress(), "");
            }
        } else {
            title = prj.getPrjName();
            title = StringUtil.getString(title, "");
        }
        tvTitle.setText(title);
        if (prj.isSelect()) {
            selectIv.setImageResource(R.drawable.snap_select__s);
            selectIv.setSelected(true);
        } else {
            selectIv.setImageResource(R.drawable.snap_select);
            selectIv.setSelected(false);
        }
        // Creation time parsed as epoch milliseconds, defaulting to 0 when unparsable.
        long createTime = StringUtil.getLong(prj.getCreateTime(), 0);
        // For biz "6", a source type of 1 shows the creation time; other rows prefer a positive
        // assign time, then a positive creation time, and show "" when neither is set.
        if ("6".equals(mTaskBiz.getId())) {
            if (prj instanceof TaskDczfPrj) {
                TaskDczfPrj dczf = (TaskDczfPrj) prj;
                long assignTime = StringUtil.getLong(prj.getAssignTime(), 0);
                if (1 == dczf.getSourceType()) {
                    if (createTime == 0)
                        tvTime.setText("");
                    else
                        tvTime.setText(sdf.format(new Date(createTime)));
                } else {
                    if (assignTime > 0) {
                        tvTime.setText(sdf.format(new Date(assignTime)));
                    } else if (createTime > 0) {
                        tvTime.setText(sdf.format(new Date(createTime)));
                    } else {
                        tvTime.setText("");
                    }
                }
            }
            // Biz "6" shows two labels: tvState holds the submit state from getTjState, colored
            // one way for 0 and another way otherwise, and tvDcTaskState holds the text from
            // Gallery.getStrDcState with its own colors for 1, 4 and the rest.
            tvDcTaskState.setVisibility(View.VISIBLE);
            tvState.setText(Gallery.getStrTjState(prj.getTjState()));
            tvDcTaskState.setText(Gallery.getStrDcState(prj.getState()));
            switch (prj.getState()) {
                case 1:
                    tvDcTaskState.setTextColor(0xff2aa300);
                    break;
                case 4:
                    tvDcTaskState.setTextColor(0xff4287ff);
                    break;
                default:
                    tvDcTaskState.setTextColor(0xffff5858);
                    break;
            }
            if (prj.getTjState() == 0) {
                tvState.setTextColor(0xffff5858);
            } else {
                tvState.setTextColor(0xff2aa300);
            }
        } else {
            if (createTime == 0)
                tvTime.setText("");
            else
                tvTime.setText(sdf.format(new Date(createTime)));
            tvDcTaskState.setVisibility(View.GONE);
        }
        // The last picture path is read from the database on every bind; an empty path shows the
        // default picture, otherwise Glide loads it center-cropped with placeholder and error
        // images.
        Gallery lastGallery = new Gallery();
        GalleryDbManager.getInstance(mContext.getApplicationContext()).getTaskLastPicFromDb(prj.getId(), prj.getBizId(), lastGallery, strErr);
        if (TextUtils.isEmpty(lastGallery.getLastPicPath())) {
            prjIv.setImageResource(R.drawable.default_pic);
        } else {
            Glide.with(mContext)
                    .load(lastGallery.getLastPicPath())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.default_pic)
                            .error(R.drawable.error_pic))
                    .into(prjIv);
        }
        // An empty area is shown as "未勾绘"; otherwise the value gets the "亩" suffix.
        if (TextUtils.isEmpty(prj.getArea())) {
            tvArea.setText("未勾绘");
            tvArea.setTextColor(0xffff5858);
        } else {
            String areaStr = StringUtil.getString(prj.getArea(), "0") + "亩";
            tvArea.setText(areaStr);
            tvArea.setTextColor(0xff999999);
        }
        //双击
        itemLayout.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                prj.setSelect(!prj.isSelect());
                if (prj.isSelect()) {
                    selectIv.setImageResource(R.drawable.snap_select__s);
                } else {
                    selectIv.setImageResource(R.drawable.snap_select);
                }
                checkSendBt();
            }
        });
        //单击
        selectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prj.setSelect(!prj.isSelect());
                if (prj.isSelect()) {
                    selectIv.setImageResource(R.drawable.snap_select__s);
                } else {
                    selectIv.setImageResource(R.drawable.snap_select);
                }
                checkSendBt();
            }
        });
    }

    /**
     * Flips the time order and reloads. DESC is set first, so if timeSortType is neither Asc nor
     * Desc the filter stays descending and timeSortType is left as it is.
     */
    private void changeTimeSortType() {
        //默认状态降序排序
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        initDatas();
    }

    /**
     * 发送按钮
     */
    private void checkSendBt() {
        boolean canSend = false;
        if (mBizRoot != null) {
            if (mBizRoot instanceof TaskBiz) {
                if (commonAdapter != null) {
                    List items = commonAdapter.getItems();
                    if (CollectionUtil.isNotEmpty(items)) {
                        // The first item's class decides how all items are read; each adapter
                        // binds one row type, so its list holds only that type.
                        Object o = items.get(0);
                        if (o instanceof Gallery) {
                            for (Object gallery : items) {
                                if (((Gallery) gallery).isSelected()) {
                                    canSend = true;
                                    break;
                                }
                            }
                        } else if (o instanceof TaskPrj) {
                            for (Object gallery : items) {
                                if (((TaskPrj) gallery).isSelect()) {
                                    canSend = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (mBizRoot instanceof LownerConfigInfo) {
                if (CollectionUtil.isNotEmpty(tuben)) {
                    for (ConfigTaskTuban gallery : tuben) {
                        if (gallery.isChose()) {
                            canSend = true;
                            break;
                        }
                    }
                }
            }
        }
        // The selected state only changes the look; the button stays clickable, and shareTasks
        // checks the selection again.
        if (canSend) {
            titleRightTv.setSelected(true);
        } else {
            titleRightTv.setSelected(false);
        }
    }

    /**
     * 获取本地业务类型列表
     */
    private void getBizsFromDb() {
        // Rebuilds bizList and makes its first entry current. Each entry's order comes from the
        // "SP_BIZ_SETTING" preferences under its id, with 999 as the default.
        bizList.clear();
        BizRoot dczf = GalleryDbManager.getInstance(getApplicationContext()).getBizByBizId("6", strErr);
        if (dczf != null) {
            // A stored order below 0 is replaced by 999, so such an entry sorts with the unset
            // ones.
            dczf.setOrder((Integer) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", "6", 999));
            if (dczf.getOrder() < 0) dczf.setOrder(999);
            bizList.add(dczf);
        }
        // Config tasks are offered only when their local database path is set and the file exists.
        List<LownerConfigInfo> lowerList = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
        if (CollectionUtil.isNotEmpty(lowerList)) {
            for (LownerConfigInfo lowerConfigInfo : lowerList) {
                if (!TextUtils.isEmpty(lowerConfigInfo.locaDbpath)) {
                    File dbFile = new File(lowerConfigInfo.locaDbpath);
                    if (dbFile.exists()) {
                        lowerConfigInfo.setOrder((Integer) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", lowerConfigInfo.lowerId, 999));
                        if (lowerConfigInfo.getOrder() < 0) lowerConfigInfo.setOrder(999);
                        bizList.add(lowerConfigInfo);
                    }
                }
            }
        }
        //排序
        Collections.sort(bizList, new Comparator<BizRoot>() {
            @Override
            public int compare(BizRoot o1, BizRoot o2) {
                return o1.getOrder() - o2.getOrder();
            }
        });
        // An empty list leaves mBizRoot null, and switchBiz, initDatas and loadMoreDatas then do
        // nothing.
        if (bizList.size() > 0) {
            mBizRoot = bizList.get(0);
        }
    }

    /**
     * 搜索提示语获取
     */
    private String getSearchHint(List<TaskGroupInfo> groupList) {
        // Joins the non-empty aliases with "或" and adds the "请输入" prefix: aliases A and B give
        // "请输入A或B"; a null or empty list, or one with no aliases, gives null.
        if (groupList == null || groupList.size() == 0)
            return null;
        String hint = "";
        for (TaskGroupInfo groupInfo : groupList) {
            if (!TextUtils.isEmpty(groupInfo.f_alias)) {
                if (!TextUtils.isEmpty(hint)) {
                    hint += "或";
                }
                hint += groupInfo.f_alias;
            }
        }
        if (!TextUtils.isEmpty(hint)) {
            hint = "请输入" + hint;
            return hint;
        }
        return null;
    }

    /**
     * 广播
     */
    private void initBroadcast() {
        // Registers on mContext under the "task.uploaded" and "task.change" actions; the null
        // checks keep a second call from registering twice, and unregistBroadcast undoes it.
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new TaskUploadBroadcastReceiver();
            IntentFilter uploadFilter = new IntentFilter("task.uploaded");
            mContext.registerReceiver(mUploadBroadcastReceiver, uploadFilter);
        }
        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new TaskAddBroadcastReceiver();
            IntentFilter filter = new IntentFilter("task.change");
            mContext.registerReceiver(mAddBroadcastReceiver, filter);
        }
    }

    /**
     * Wires the title bar, search bar, sort toggle, dczf tabs and filter button; onCreate calls it
     * once, after every view is bound.
     */
    private void initClick() {
        // 标题
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow points up while the business grid is open; the grid's dismiss listener
                // turns it back down.
                title_iv_arror.setImageResource(R.drawable.arror_up);
                showPopupWindow(tv_title.getRootView());
            }
        });

        // 标题右箭头
        title_iv_arror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow acts as part of the title by forwarding its click.
                tv_title.callOnClick();
            }
        });

        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same adapter checks as shareTasks, so an empty screen shows "无数据可分享" without
                // starting a send.
                if (mBizRoot instanceof TaskBiz && commonAdapter != null
                        || mBizRoot instanceof LownerConfigInfo && configTubanAdapter != null) {
                    shareTasks();
                } else {
                    Toast.makeText(mContext, "无数据可分享", Toast.LENGTH_SHORT).show();
                }
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Tapping anywhere in the search bar focuses the field and opens the keyboard.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInputFromWindow(et_searchkey);
            }
        });

        // The search button and the clear action both reload the first page with the current text.
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByName();
            }
        });


        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchByName();
            }
        });

        // Flips between ascending and descending creation time and reloads.
        view_sort_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeSortType();
            }
        });

        // Selecting the "全部" tab makes the three tabs mutually exclusive and reloads; tapping a
        // tab that is already selected does nothing.
        view_dczf_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!view_dczf_all.isSelected()){
                    view_dczf_all.setSelected(true);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(false);
                    // Choosing "all" drops the "我的" and "内业web端下发" tags before reloading.
                    if(mFilterBean!=null && mFilterBean.getFilters() !=null && mFilterBean.getFilters().contains("我的")){
                        mFilterBean.getFilters().remove("我的");
                    }
                    if(mFilterBean!=null && mFilterBean.getFilters() !=null && mFilterBean.getFilters().contains("内业web端下发")){
                        mFilterBean.getFilters().remove("内业web端下发");
                    }
                    initDatas();
                }
            }
        });

        // Selects the web-issued tab and makes sure "内业web端下发" is among the tags: a null bean or
        // an empty list gets a new list holding only that tag; otherwise the tag is added and "我的"
        // removed, and a list that already has the tag is left unchanged.
        view_dczf_xf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!view_dczf_xf.isSelected()){
                    view_dczf_xf.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_my.setSelected(false);
                    if(mFilterBean==null){
                        mFilterBean = new FilterBean();
                        List<String> filters = new ArrayList<>();
                        filters.add("内业web端下发");
                        mFilterBean.setFilters(filters);
                    }else{
                        if(!CollectionUtil.isEmpty(mFilterBean.getFilters())){
                            if(!mFilterBean.getFilters().contains("内业web端下发")){
                                mFilterBean.getFilters().add("内业web端下发");
                                if(mFilterBean.getFilters().contains("我的")){
                                    mFilterBean.getFilters().remove("我的");
                                }
                            }

                        }else{
                            List<String> filters = new ArrayList<>();
                            filters.add("内业web端下发");
                            mFilterBean.setFilters(filters);
                        }
                    }
                    initDatas();
                }
            }
        });

        // Mirror of the web-issued tab for the "我的" tag, removing "内业web端下发" when "我的" is added.
        view_dczf_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!view_dczf_my.isSelected()){
                    view_dczf_my.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    if(mFilterBean==null){
                        mFilterBean = new FilterBean();
                        List<String> filters = new ArrayList<>();
                        filters.add("我的");
                        mFilterBean.setFilters(filters);
                    }else{
                        if(!CollectionUtil.isEmpty(mFilterBean.getFilters())){
                            if(!mFilterBean.getFilters().contains("我的")){
                                mFilterBean.getFilters().add("我的");
                                if(mFilterBean.getFilters().contains("内业web端下发")){
                                    mFilterBean.getFilters().remove("内业web端下发");
                                }
                            }

                        }else{
                            List<String> filters = new ArrayList<>();
                            filters.add("我的");
                            mFilterBean.setFilters(filters);
                        }
                    }
                    initDatas();
                }
            }
        });
        /** 筛选 * */
        view_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the panel only when it is hidden and a filter bean exists; every group's
                // views are cleared first, and several groups hold the same status views.
                if (filterFrame.getVisibility() == View.GONE && mFilterBean != null) {
                    for (View view : wjbsFilterViews) {
                        view.setSelected(false);
                    }
                    for (View view : rcxcFilterViews) {
                        view.setSelected(false);
                    }
                    for (View view : xmjgFilterViews) {
                        view.setSelected(false);
                    }
                    for (View view : xfjbFilterViews) {
                        view.setSelected(false);
                    }for (View view : dczfFilterViews) {
                        view.setSelected(false);
                    }
                    // Reselects each dczf view whose trimmed text equals a current tag, so the
                    // panel shows the filters now in force.
                    List<String> filters = mFilterBean.getFilters();
                    if(filters!=null && filters.size()>0){
                        for (String filtersItem : filters) {
                            for (View view : dczfFilterViews) {
                                String viewTv = ((TextView) view).getText().toString().trim();
                                if (filtersItem.equals(viewTv)) {
                                    view.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }

                    // Only the dczf panel is shown, whatever business is current.
                    filterFrame.setVisibility(View.VISIBLE);
                    ly_filter_status.setVisibility(View.GONE);
                    ly_filter_wjbs.setVisibility(View.GONE);
                    ly_filter_rcxc.setVisibility(View.GONE);
                    ly_filter_xmjg.setVisibility(View.GONE);
                    ly_filter_xfjb.setVisibility(View.GONE);
                    ly_filter_dczf.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    // 按当前业务类型加载第一页数据并刷新列表
    private void initDatas() {
        // Nothing loads without a business; the TaskBiz branches also need mTaskBiz, which
        // setData(TaskBiz...) sets.
        if (mBizRoot == null) return;
        if (mBizRoot instanceof TaskBiz) {
            if (mTaskBiz == null) return;
            else {
                if("1".equals(mTaskBiz.getId())) {
                    // Loads page 0 straight into galleries; -1 means the query failed and strErr
                    // says why.
                    count = GalleryDbManager.getInstance(mContext).getYbrwTbsFromDb(mTaskPrj.getId(), timeSortType, currentState, et_searchkey.getText().toString().trim(), 0, galleries, strErr);
                    if(count == -1) {
                        Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        // An empty page stops here, before any network call; inside, the empty
                        // list is given to the adapter and paging is turned off.
                        if(galleries.size() == 0) {
                            // 不继续执行
                            if(loadMoreAdapter != null) {
                                if(galleries.size() == 20) {
                                    loadMoreAdapter.loadingComplete();
                                    loadMoreAdapter.setLoadMore(true);
                                } else {
                                    loadMoreAdapter.setLoadMore(false);
                                }

                                commonAdapter.setItems(galleries);
                                loadMoreAdapter.notifyDataSetChanged();

                            }
                            return;
                        } else {
                            // Ids are joined with commas for a single request: ids "a", "b" and
                            // "c" give "a,b,c", and the loop adds a trailing comma that
                            // deleteCharAt removes.
                            final HashMap<String, Long> hashMap = new HashMap<>();
                            final StringBuilder ids = new StringBuilder();
                            for (Gallery it: galleries) {
                                ids.append(it.getId());
                                ids.append(",");
                            }
                            if (ids.length() > 0) {
                                ids.deleteCharAt(ids.length() - 1);
                            }
                            // The dialog is created once and reused; it cannot be cancelled, so
                            // the list stays untouched until the drone times return.
                            if (mProgress == null) {
                                mProgress = new ProgressDialog(mContext);
                            }
                            mProgress.setCancelable(false);
                            mProgress.setCanceledOnTouchOutside(false);
                            mProgress.setMessage("请稍后...");
                            mProgress.show();
                            // The network call runs on a worker thread and the list is updated
                            // back on the UI thread.
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {

                                    final boolean bResult = app.getSurveyLogic().getDroneTime(ids.toString(), hashMap, strErr);
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();
                                            }

                                            // On failure the toast shows strErr and the list is
                                            // not updated.
                                            if (!bResult) {
                                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                                return;
                                            } else {
                                                for (Gallery it : galleries) {
                                                    // A row is updated only when the server time for its
                                                    // id is later than the stored one; an id missing
                                                    // from the map yields the text "null", which goes to
                                                    // StringUtil.getLong with the default 0.
                                                    if (it.getDroneTime() < StringUtil.getLong(String.valueOf(hashMap.get(it.getId())), 0)) {
                                                        // The row is flagged with drone state 1, given the
                                                        // new time, and its state is checked again with the
                                                        // current media count.
                                                        it.setDroneState(1);
                                                        it.setDroneTime(StringUtil.getLong(String.valueOf(hashMap.get(it.getId())), 0));
                                                        GalleryDbManager.getInstance(
                                                                mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(),
                                                                it.getId(), it.getDroneState(), it.getDroneTime(), strErr);

                                                        TaskPrj taskPrj = new TaskPrj();
                                                        taskPrj.setBizId("1");
                                                        Constant.checkTaskTbStateAfterInfoChange(it, taskPrj,
                                                                GalleryDbManager.getInstance(mContext).getMediaListSizeByGalleryIdFromDb(it.getId(), strErr));


                                                        // The modify time is set to now; a failure is only
                                                        // logged and the loop goes on.
                                                        if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(it.getBizid(), it.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                                            Log.e("haha", "backBtnClick: " + String.valueOf(strErr));
                                                        }

                                                        // A row in task state 2 is moved through
                                                        // changeTaskTbStateFromAppliedToBcdtj, and the
                                                        // in-memory copy becomes 3 only when the database
                                                        // change works.
                                                        if (it.getTaskState() == 2) {
                                                            if (!GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(it.getId(), it.getBizid(), strErr)) {
                                                                Log.e("haha", "修改图斑调查状态失败: " + String.valueOf(strErr));
                                                            } else {
                                                                it.setTaskState(3);
                                                            }
                                                        }

                                                        // The changed row is written back so later reads see
                                                        // the new drone state.
                                                        GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(it, strErr);
                                                    }
                                                }
                                                // Paging goes on only after a full page of 20, and
                                                // the adapter is given galleries again before the
                                                // refresh.
                                                if(loadMoreAdapter != null) {
                                                    if(galleries.size() == 20) {
                                                        loadMoreAdapter.loadingComplete();
                                                        loadMoreAdapter.setLoadMore(true);
                                                    } else {
                                                        loadMoreAdapter.setLoadMore(false);
                                                    }

                                                    commonAdapter.setItems(galleries);
                                                    loadMoreAdapter.notifyDataSetChanged();

                                                }
                                            }
                                        }
                                    });

                                }
                            });
                        }
                    }
                } else if ("2".equals(mTaskBiz.getId())) {
                    // Loads into a temporary list so a failed query keeps the rows already shown;
                    // on success the backing list is replaced in place.
                    List<TaskWjbsPrj> temp = new ArrayList<>();
                    count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getWjbsPrjsFromDb(temp,
                            mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
                    if(count == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }
                    // Without an adapter there is nothing to show, so the loaded rows are dropped.
                    if(loadMoreAdapter != null) {
                        if(temp.size() == 20) {
                            loadMoreAdapter.loadingComplete();
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }

                        taskWjbsPrjs.clear();
                        taskWjbsPrjs.addAll(temp);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                } else if ("3".equals(mTaskBiz.getId())) {
                    // Same replace-in-place pattern for biz "3", using the rcxc query and
                    // taskXcPrjs.
                    List<TaskXcJgPrj> temp = new ArrayList<>();
                    count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getRcxcPrjsFromDb(temp,
                            mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
                    if(count == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }

                    if(loadMoreAdapter != null) {
                        if(temp.size() == 20) {
                            loadMoreAdapter.loadingComplete();
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }


                        taskXcPrjs.clear();
                        taskXcPrjs.addAll(temp);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                } else if ("4".equals(mTaskBiz.getId())) {
                    // Same pattern for biz "4", using the xmjg query and taskJgPrjs; biz "3" and
                    // "4" share a row type but keep separate lists.
                    List<TaskXcJgPrj> temp = new ArrayList<>();
                    count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getXmjgPrjsFromDb(temp,
                            mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
                    if(count == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }

                    if(loadMoreAdapter != null) {
                        if(temp.size() == 20) {
                            loadMoreAdapter.loadingComplete();
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }

                        taskJgPrjs.clear();
                        taskJgPrjs.addAll(temp);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                } else if ("5".equals(mTaskBiz.getId())) {
                    // Same pattern for biz "5" with taskXfjbPrjs.
                    List<TaskXfjbPrj> temp = new ArrayList<>();
                    count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfjbPrjsFromDb(temp,
                            mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
                    if(count == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }

                    if(loadMoreAdapter != null) {
                        if(temp.size() == 20) {
                            loadMoreAdapter.loadingComplete();
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }

                        taskXfjbPrjs.clear();
                        taskXfjbPrjs.addAll(temp);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                } else if ("6".equals(mTaskBiz.getId())) {
                    // Biz "6" passes null as the third query argument, unlike the other loaders.
                    List<TaskDczfPrj> temp = new ArrayList<>();
                    count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjsFromDb(temp, mFilterBean, null, et_searchkey.getText().toString().trim(), 0, strErr);
                    if (count == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }
                    // The three tab totals come from calls that take no filter, so they do not
                    // depend on the current tags or search text.
                    tv_dczf_num_all.setText("全部(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                    tv_dczf_num_xf.setText("核实任务(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
                    tv_dczf_num_my.setText("我的(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");
                    if (loadMoreAdapter != null) {
                        if (temp.size() == 20) {
                            loadMoreAdapter.loadingComplete();
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }

                        taskDczfPrjs.clear();
                        taskDczfPrjs.addAll(temp);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (mBizRoot instanceof LownerConfigInfo) {
            // First page only, at most 20 rows from offset 0; with no filter bean the plain
            // statement is run and the total comes from the unfiltered size call.
            String sql = "select * from " + tableName + " Limit 20 offset 0";
            List<ConfigTaskTuban> temp;
            if (mFilterBean == null) {
                temp = taskDataManager.selectDatas(sql, strErr);
                count = taskDataManager.selectDatasSize();
            } else {
                // With no search text the query uses tags and sort only; otherwise the keyword is
                // matched against the search group columns as well.
                QueryBean queryBean;
                if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {
                    queryBean = new QueryBean(mFilterBean);
                } else {
                    queryBean = new QueryBean(mFilterBean, searchGroupInfos, et_searchkey.getText().toString().trim());
                }
                temp = taskDataManager.selectDatas(queryBean.whereCaseStr, queryBean.whereAgrs, queryBean.orderBy, "Limit 20 offset 0", strErr);
                // The total uses the same conditions as the page, so the filtered count shown by
                // refreshFilterView matches the query.
                count = taskDataManager.selectDatasSize(queryBean.whereCaseStr, queryBean.whereAgrs);
            }
            // Pull-to-refresh is stopped here for config businesses; the refresh timer in onCreate
            // also stops it after initDatas returns.
            swipeRefreshLayout.setRefreshing(false);
            if (loadMoreAdapter != null) {
                // A null result counts as a short page, so paging turns off and tuben stays empty.
                if (temp != null && temp.size() == 20) {
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                tuben.clear();
                if (CollectionUtil.isNotEmpty(temp)) {
                    tuben.addAll(temp);
                }
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
        // The send button is checked again after every reload, since rows and their selections may
        // have changed.
        checkSendBt();
    }

	/**
	 * Builds the row adapter for the current business and wraps it in a new LoadMoreAdapter. Each
	 * TaskBiz branch binds the list field of its row type, and initDatas and loadMoreDatas later
	 * change that same list in place and only call notifyDataSetChanged, so the binding here must
	 * use those fields.
	 */
	private void initRecycler() {
		if (mBizRoot != null) {
			if (mBizRoot instanceof TaskBiz) {
				if ("1".equals(mTaskBiz.getId())) {
					// Biz "1" shows Gallery rows with their own layout logic instead of
					// adapterConvert.
					commonAdapter = new CommonAdapter<Gallery>(mContext, Gallery.class, R.layout.item_share_select_task_prj_layout) {
						@Override
						protected void convert(CommonViewHolder viewHolder, Gallery gallery, int i) {
							View contentView = viewHolder.getView(R.id.list_item_layout);

							ImageView select = (ImageView) viewHolder.getView(R.id.select_iv_left);
							ImageView prjImg = (ImageView) contentView.findViewById(R.id.item_task_prj_iv);
							TextView tuBanTV = (TextView) contentView.findViewById(R.id.item_task_prj_tv);
							tuBanTV.setVisibility(View.GONE);
							TextView name = (TextView) contentView.findViewById(R.id.item_task_prj_name_tv);
							TextView time = (TextView) contentView.findViewById(R.id.item_task_prj_time_tv);
							TextView area = (TextView) contentView.findViewById(R.id.item_task_prj_area_tv);
							TextView state = (TextView) contentView.findViewById(R.id.item_task_prj_state_tv);
							TextView item_task_tb_state = (TextView) contentView.findViewById(R.id.item_task_tb_state);
							state.setVisibility(View.GONE);
							item_task_tb_state.setVisibility(View.VISIBLE);

							if (gallery != null) {
								if (TextUtils.isEmpty(gallery.getLastPicPath())) {
									prjImg.setImageResource(R.drawable.default_pic);
								} else {
									Glide.with(mContext)
											.load(gallery.getLastPicPath())
											.apply(new RequestOptions()
												.centerCrop()
												.placeholder(R.drawable.default_pic)
												.error(R.drawable.error_pic)
											)
											.into(prjImg);
								}
								name.setText(gallery.getTbbh());
								// An empty area is shown as "0亩".
								area.setText(TextUtils.isEmpty(gallery.getMj()) ? "0亩" : gallery.getMj() + "亩");
								// The modify time is parsed as epoch milliseconds; a null or
								// non-numeric value shows an empty time instead of failing the
								// bind.
								try {
									Date update = new Date(Long.parseLong(gallery.getLastModifyTime()));
									time.setText(QuickSnapMgr.formatter.format(update));
								} catch (Exception e) {
									e.printStackTrace();
									time.setText("");
								}

								String strState = Gallery.getStrState(gallery.getTaskState());
								// "补充待提交" is shortened to "补充待交"; other state texts are shown as
								// they are.
								if("补充待提交".equals(strState)){
									strState = "补充待交";
								}
								item_task_tb_state.setText(strState);

								// Background by task state: 1 and 2 have their own drawables, and
								// every other value uses the red one.
								switch (gallery.getTaskState()) {
									case 1: item_task_tb_state.setBackgroundResource(R.drawable.bg_state_blue);break;
									case 2: item_task_tb_state.setBackgroundResource(R.drawable.bg_state_green);break;
									default:
									item_task_tb_state.setBackgroundResource(R.drawable.bg_state_red);
								}
							}
							select.setImageResource(gallery.isSelected() ? R.drawable.snap_select__s:R.drawable.snap_select);
							select.setSelected(gallery.isSelected());

							// Both toggles rebind the whole list with notifyDataSetChanged and
							// then recheck the send button.
							contentView.setOnClickListener(new DoubleClickListener() {
								@Override
								public void onDoubleClick(View v) {
									gallery.setSelected(!gallery.isSelected());
									notifyDataSetChanged();
									checkSendBt();
								}
							});
							select.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									gallery.setSelected(!gallery.isSelected());
									notifyDataSetChanged();
									checkSendBt();
								}
							});
						}
					};
					// Paging starts off; initDatas turns it on once the first page is full.
					loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
					commonAdapter.setItems(galleries);
					loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
					recyclerView.setAdapter(loadMoreAdapter);
					loadMoreAdapter.setLoadMore(false);
					loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
						@Override
						public void onLoadMoreRequested() {
							loadMoreDatas();
						}
					});
				} else if ("2".equals(mTaskBiz.getId())) {
					commonAdapter = new CommonAdapter<TaskWjbsPrj>(mContext, TaskWjbsPrj.class, R.layout.item_share_select_task_prj_layout) {
						@Override
						protected void convert(CommonViewHolder viewHolder, TaskWjbsPrj prj, int i) {
							adapterConvert(viewHolder, prj, i);
						}
					};
					loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
					commonAdapter.setItems(taskWjbsPrjs);
					loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
					recyclerView.setAdapter(loadMoreAdapter);
					loadMoreAdapter.setLoadMore(false);
					loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
						@Override
						public void onLoadMoreRequested() {
							loadMoreDatas();
						}
					});
				} else if ("3".equals(mTaskBiz.getId()) || "4".equals(mTaskBiz.getId())) {
					// Biz "3" and "4" share the TaskXcJgPrj row type but bind different lists
					// below.
					commonAdapter = new CommonAdapter<TaskXcJgPrj>(mContext, TaskXcJgPrj.class, R.layout.item_share_select_task_prj_layout) {
						@Override
						protected void convert(CommonViewHolder viewHolder, TaskXcJgPrj prj, int i) {
							adapterConvert(viewHolder, prj, i);
						}
					};
					loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
					if ("3".equals(mTaskBiz.getId())) {
						commonAdapter.setItems(taskXcPrjs);
					} else if ("4".equals(mTaskBiz.getId())) {
						commonAdapter.setItems(taskJgPrjs);
					}
					loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
					recyclerView.setAdapter(loadMoreAdapter);
					loadMoreAdapter.setLoadMore(false);
					loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
						@Override
						public void onLoadMoreRequested() {
							loadMoreDatas();
						}
					});
				} else if ("5".equals(mTaskBiz.getId())) {
					commonAdapter = new CommonAdapter<TaskXfjbPrj>(mContext, TaskXfjbPrj.class, R.layout.item_share_select_task_prj_layout) {
						@Override
						protected void convert(CommonViewHolder viewHolder, TaskXfjbPrj prj, int i) {
							adapterConvert(viewHolder, prj, i);
						}
					};
					loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
					commonAdapter.setItems(taskXfjbPrjs);
					loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
					recyclerView.setAdapter(loadMoreAdapter);
					loadMoreAdapter.setLoadMore(false);
					loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
						@Override
						public void onLoadMoreRequested() {
							loadMoreDatas();
						}
					});
				} else if ("6".equals(mTaskBiz.getId())) {
					commonAdapter = new CommonAdapter<TaskDczfPrj>(mContext, TaskDczfPrj.class, R.layout.item_share_select_task_prj_layout) {
						@Override
						protected void convert(CommonViewHolder viewHolder, TaskDczfPrj prj, int i) {
							adapterConvert(viewHolder, prj, i);
						}
					};
					loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
					commonAdapter.setItems(taskDczfPrjs);
					loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
					recyclerView.setAdapter(loadMoreAdapter);
					loadMoreAdapter.setLoadMore(false);
					loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
						@Override
						public void onLoadMoreRequested() {
							loadMoreDatas();
						}
					});
				}
			} else if (mBizRoot instanceof LownerConfigInfo) {
				// Adapter mode: a task whose f_remark is "zjd" uses mode 1; otherwise a non-empty
				// listGroupInfos gives the group-based layout, and mode 0 is the fallback.
				if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
					configTubanAdapter = new ConfigTuBanSelectAdapter(taskInfo, 1);
				} else {
					if (listGroupInfos != null && listGroupInfos.size() > 0) {
						configTubanAdapter = new ConfigTuBanSelectAdapter(taskInfo, listGroupInfos);
					} else {
						configTubanAdapter = new ConfigTuBanSelectAdapter(taskInfo, 0);
					}
				}
				loadMoreAdapter = new LoadMoreAdapter(configTubanAdapter);
				// The adapter reads tuben directly, which the config loaders refill or extend.
				configTubanAdapter.setDatas(tuben);
				configTubanAdapter.setOnItemClickListener(new ConfigTuBanSelectAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(ConfigTaskTuban preItem, int requestCode) {
						checkSendBt();
					}
				});
				loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
				// Unlike the TaskBiz branches, config paging starts switched on, and initDatas
				// corrects it once the first page is known.
				loadMoreAdapter.setLoadMore(true);
				loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
					@Override
					public void onLoadMoreRequested() {
						loadMoreDatas();
					}
				});
				recyclerView.setAdapter(loadMoreAdapter);
			}
		}
	}

	/**
	 * 初始化状态列表
	 */
	private void initStateData() {
		// Rebuilds the state rows: "全部" with state 9, then states 0 to 3 with texts from
		// Gallery.getStrState, all unselected.
		if (null == stateList) {
			stateList = new ArrayList<>();
		} else {
			stateList.clear();
		}

		TaskState state = new TaskState(9, "全部", false);
		stateList.add(state);

		TaskState state_wss = new TaskState();
		state_wss.setState(0);
		state_wss.setStrState(Gallery.getStrState(state_wss.getState()));
		stateList.add(state_wss);

		TaskState state_wsh = new TaskState();
		state_wsh.setState(1);
		state_wsh.setStrState(Gallery.getStrState(state_wsh.getState()));
		stateList.add(state_wsh);

		TaskState state_tg = new TaskState();
		state_tg.setState(2);
		state_tg.setStrState(Gallery.getStrState(state_tg.getState()));
		stateList.add(state_tg);

		TaskState state_wtg = new TaskState();
		state_wtg.setState(3);
		state_wtg.setStrState(Gallery.getStrState(state_wtg.getState()));
		stateList.add(state_wtg);

		// No state is chosen until a row is picked in showFilterPopWindow.
		currentState = null;
	}

	/**
	 * Fetches the next page for the current business and appends it. loadMore is only switched on
	 * after a page of exactly 20, so the page number is the row count divided by 20. If the
	 * RecyclerView is mid-layout, the adapter change is posted to run later, since changing it
	 * during layout throws.
	 */
	private void loadMoreDatas(){
		if(mBizRoot == null){
			return;
		}else if(mBizRoot instanceof TaskBiz){
			if("1".equals(mTaskBiz.getId())){
				// Next page index: 40 rows loaded gives page 2.
				int pager = galleries.size() / 20;
				// The biz "1" query runs inside an Observable; -1 becomes onError with the strErr
				// text, and the subscription is kept in compositeDisposable.
				Disposable unRgTbDisposable = Observable.create(new ObservableOnSubscribe<List<Gallery>>() {
					@Override
					public void subscribe(ObservableEmitter<List<Gallery>> emitter) throws Exception {
						List<Gallery> tbs = new ArrayList<Gallery>();
						if (GalleryDbManager.getInstance(mContext).getYbrwTbsFromDb(mTaskPrj.getId(), timeSortType, currentState,
								et_searchkey.getText().toString().trim(), pager, tbs, strErr) == -1) {
							emitter.onError(new Throwable(strErr.toString()));
						}else{
							emitter.onNext(tbs);
							emitter.onComplete();
						}
					}
				}).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<Gallery>>() {

					@Override
					public void accept(final List<Gallery> moreGalls) throws Exception {
						// An empty page ends paging; setLoadMore is posted when the list is
						// mid-layout.
						if (moreGalls == null || moreGalls.size() == 0) {
							loadMoreAdapter.loadingComplete();
							if(recyclerView.isComputingLayout()){
								recyclerView.post(new Runnable() {
									@Override
									public void run() {
										loadMoreAdapter.setLoadMore(false);
									}
								});
							}else {
								loadMoreAdapter.setLoadMore(false);
							}
							return;
						} else {
							// The same drone-time sync as initDatas, applied only to the new page
							// before it is appended.
							final HashMap<String, Long> hashMap = new HashMap<String, Long>();
							final StringBuilder ids = new StringBuilder();
							for (Gallery gallery : moreGalls) {
								ids.append(gallery.getId());
								ids.append(",");
							}
							if (ids.length() > 0) {
								ids.deleteCharAt(ids.length() - 1);
							}
							if (mProgress == null) {
								mProgress = new ProgressDialog(mContext);
							}
							mProgress.setCancelable(false);
							mProgress.setCanceledOnTouchOutside(false);
							mProgress.setMessage("请稍后...");
							mProgress.show();
							ThreadUtil.runOnSubThreadC(new Runnable() {
								@Override
								public void run() {
									final boolean bResult =app.getSurveyLogic().getDroneTime(ids.toString(), hashMap, strErr);
									     
									ThreadUtil.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (mProgress != null &&  mProgress.isShowing()) {
												mProgress.dismiss();
											}
											// On failure the page is dropped and loadingComplete
											// is called so the same page can be requested again.
											if (! bResult) {
												ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
												loadMoreAdapter.loadingComplete();
											}else {
												for (Gallery gallery : moreGalls) {
													if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(hashMap.get(gallery.getId())), 0)) {
														gallery.setDroneState(1);
														gallery.setDroneTime(StringUtil.getLong(String.valueOf(hashMap.get(gallery.getId())), 0));

														GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(),
																strErr);

														TaskPrj taskPrj = new TaskPrj();
														taskPrj.setBizId("1");
														
														//若，影像照片补充完毕，再次校验以修改图斑状态
														Constant.checkTaskTbStateAfterInfoChange(gallery,taskPrj,
																GalleryDbManager.getInstance(mContext).getMediaListSizeByGalleryIdFromDb(gallery.getId(),strErr));

														//更新图斑的最后修改时间
														if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
															Log.e("haha","backBtnClick: "+strErr);
														}
														if(gallery.getTaskState()==2){
															if (!GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), strErr)){
																Log.e("haha","修改图斑调查状态失败: "+strErr);
															}else{
																gallery.setTaskState(3);
															}
														}

														GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery, strErr);
													}
												}

												loadMoreAdapter.loadingComplete();
												// The page is appended and paging stays on only for
												// a full page of 20; when the list is mid-layout the
												// whole update is posted.
												if(recyclerView.isComputingLayout()){
													recyclerView.post(new Runnable() {
														@Override
														public void run() {
															if (moreGalls.size() != 20) {
																loadMoreAdapter.setLoadMore(false);
															} else {
																loadMoreAdapter.setLoadMore(true);
															}
															galleries.addAll(moreGalls);
															commonAdapter.setItems(galleries);
															loadMoreAdapter.notifyDataSetChanged();
														}
													});
												}else{
													if (moreGalls.size() != 20) {
														loadMoreAdapter.setLoadMore(false);
													} else {
														loadMoreAdapter.setLoadMore(true);
													}
													galleries.addAll(moreGalls);
													commonAdapter.setItems(galleries);
													loadMoreAdapter.notifyDataSetChanged();
												}
											}
										}
									});
									
								}
							});
						}
						
					}
				}, new Consumer<Throwable>() {
					// Query errors show their message and reset the footer so the page can be
					// requested again.
					@Override
					public void accept(Throwable throwable) throws Exception {
						Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
						loadMoreAdapter.loadingComplete();
					}
				});
				compositeDisposable.add(unRgTbDisposable);
				return;
			}
			else if("2".equals(mTaskBiz.getId())) {
				// Pages for biz "2" to "5" run on the calling thread and follow one pattern: query
				// by page, reset the footer, then append, posting the change if layout is in
				// progress.
				int pager = taskWjbsPrjs.size() / 20;
				List<TaskWjbsPrj> prjs = new ArrayList<>();
				// A failed query returns before loadingComplete, with the toast as the only
				// feedback.
				if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getWjbsPrjsFromDb(prjs, mFilterBean, et_searchkey.getText().toString().trim(),pager, strErr) == -1) {
					ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
					return;
				}
				if (loadMoreAdapter == null) {
					return;
				}
				loadMoreAdapter.loadingComplete();
				// The posted path changes the list and notifies inside the runnable, then returns
				// so the final notify below is skipped.
				if (recyclerView.isComputingLayout()) {
					final List<TaskWjbsPrj> finalPrjs = prjs;
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							if (finalPrjs.size() == 20) {
								loadMoreAdapter.setLoadMore(true);
							} else {
								loadMoreAdapter.setLoadMore(false);
							}
							taskWjbsPrjs.addAll(finalPrjs);
							loadMoreAdapter.notifyDataSetChanged();
						}
					});
					return;
				} else {
					if (prjs.size() == 20) {
						loadMoreAdapter.setLoadMore(true);
					} else {
						loadMoreAdapter.setLoadMore(false);
					}
					// This direct path falls through to the notifyDataSetChanged at the end of the
					// method.
					taskWjbsPrjs.addAll(prjs);
				}
			}else if("3".equals(mTaskBiz.getId())) {
				// Same paging pattern for biz "3", using the rcxc query and taskXcPrjs.
				int pager = taskXcPrjs.size() / 20;
				List<TaskXcJgPrj> prjs = new ArrayList<>();
				if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getRcxcPrjsFromDb(prjs, mFilterBean, et_searchkey.getText().toString().trim(),pager, strErr) == -1) {
					ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
					return;
				}
				if (loadMoreAdapter == null) {
					return;
				}
				loadMoreAdapter.loadingComplete();
				if (recyclerView.isComputingLayout()) {
					final List<TaskXcJgPrj> finalPrjs = prjs;
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							if (finalPrjs.size() == 20) {
								loadMoreAdapter.setLoadMore(true);
							} else {
								loadMoreAdapter.setLoadMore(false);
							}
							taskXcPrjs.addAll(finalPrjs);
							loadMoreAdapter.notifyDataSetChanged();
						}
					});
					return;
				} else {
					if (prjs.size() == 20) {
						loadMoreAdapter.setLoadMore(true);
					} else {
						loadMoreAdapter.setLoadMore(false);
					}
					taskXcPrjs.addAll(prjs);
				}
			}else if("4".equals(mTaskBiz.getId())){
				// Same paging pattern for biz "4", using the xmjg query and taskJgPrjs.
				int pager = taskJgPrjs.size() / 20;
				List<TaskXcJgPrj> prjs = new ArrayList<>();
				if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getXmjgPrjsFromDb(prjs, mFilterBean, et_searchkey.getText().toString().trim(),pager, strErr) == -1) {
					ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
					return;
				}
				if (loadMoreAdapter == null) {
					return;
				}
				loadMoreAdapter.loadingComplete();
				if (recyclerView.isComputingLayout()) {
					final List<TaskXcJgPrj> finalPrjs = prjs;
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							if (finalPrjs.size() == 20) {
								loadMoreAdapter.setLoadMore(true);
							} else {
								loadMoreAdapter.setLoadMore(false);
							}
							taskJgPrjs.addAll(finalPrjs);
							loadMoreAdapter.notifyDataSetChanged();
						}
					});
					return;
				} else {
					if (prjs.size() == 20) {
						loadMoreAdapter.setLoadMore(true);
					} else {
						loadMoreAdapter.setLoadMore(false);
					}
					taskJgPrjs.addAll(prjs);
				}
			}
			else if("5".equals(mTaskBiz.getId())){
				// Same paging pattern for biz "5" with taskXfjbPrjs.
				int pager = taskXfjbPrjs.size() / 20;
				List<TaskXfjbPrj> prjs = new ArrayList<>();
				if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfjbPrjsFromDb(prjs, mFilterBean, et_searchkey.getText().toString().trim(),pager, strErr) == -1) {
					ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
					return;
				}
				if (loadMoreAdapter == null) {
					return;
				}
				loadMoreAdapter.loadingComplete();
				if (recyclerView.isComputingLayout()) {
					final List<TaskXfjbPrj> finalPrjs = prjs;
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							if (finalPrjs.size() == 20) {
								loadMoreAdapter.setLoadMore(true);
							} else {
								loadMoreAdapter.setLoadMore(false);
							}
							taskXfjbPrjs.addAll(finalPrjs);
							loadMoreAdapter.notifyDataSetChanged();
						}
					});
					return;
				} else {
					if (prjs.size() == 20) {
						loadMoreAdapter.setLoadMore(true);
					} else {
						loadMoreAdapter.setLoadMore(false);
					}
					taskXfjbPrjs.addAll(prjs);
				}
			}
			else if("6".equals(mTaskBiz.getId())){
				// Biz "6" notifies inside both paths and also refreshes the three tab totals after
				// every page.
				int pager = taskDczfPrjs.size() / 20;
				List<TaskDczfPrj> prjs = new ArrayList<>();
				if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjsFromDb(prjs, mFilterBean,null, et_searchkey.getText().toString().trim(),pager, strErr) == -1) {
					ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
					return;
				}
				if (loadMoreAdapter != null) {
					loadMoreAdapter.loadingComplete();
					if (recyclerView.isComputingLayout()) {
						final List<TaskDczfPrj> finalPrjs = prjs;
						recyclerView.post(new Runnable() {
							@Override
							public void run() {
								if (finalPrjs.size() == 20) {
									loadMoreAdapter.setLoadMore(true);
								} else {
									loadMoreAdapter.setLoadMore(false);
								}
								taskDczfPrjs.addAll(finalPrjs);
								loadMoreAdapter.notifyDataSetChanged();
							}
						});
					} else {
						if (prjs.size() == 20) {
							loadMoreAdapter.setLoadMore(true);
						} else {
							loadMoreAdapter.setLoadMore(false);
						}
						taskDczfPrjs.addAll(prjs);
						loadMoreAdapter.notifyDataSetChanged();
					}
				}
				tv_dczf_num_all.setText("全部" +
						"(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
				tv_dczf_num_xf.setText("核实任务" +
						"(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
				tv_dczf_num_my.setText("我的" +
						"(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");
				return;
			}
			else {
				return;
			}
			
		}else if (mBizRoot instanceof LownerConfigInfo) {
			// Config pages use the current row count as offset: 40 rows loaded give "Limit 20
			// offset 40".
			List<ConfigTaskTuban> tubans = null;
			if(mFilterBean == null){
				tubans = taskDataManager.selectDatas(null, null, null,
						"Limit 20 offset "+String.valueOf(tuben.size()), strErr);
			}else{
				QueryBean queryBean = null;
				if(TextUtils.isEmpty(et_searchkey.getText().toString().trim())){
					queryBean = new QueryBean(mFilterBean);
				}else{
					queryBean = new QueryBean(mFilterBean,searchGroupInfos,et_searchkey.getText().toString().trim());
				}
				tubans = taskDataManager.selectDatas(queryBean.whereCaseStr, queryBean.whereAgrs, queryBean.orderBy,
						"Limit 20 offset "+String.valueOf(tuben.size()), strErr);
			}
			
			// Without an adapter the fetched rows are dropped.
			if(loadMoreAdapter==null){
				return;
			}
			loadMoreAdapter.loadingComplete();
			if(recyclerView.isComputingLayout()){
				final List<ConfigTaskTuban> finalTubans = tubans;
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						if(finalTubans!=null&&finalTubans.size()==20){
							loadMoreAdapter.setLoadMore(true);
						}else{
							loadMoreAdapter.setLoadMore(false);
						}
						if(CollectionUtil.isNotEmpty(finalTubans)){
							tuben.addAll(finalTubans);
						}
						loadMoreAdapter.notifyDataSetChanged();
					}
				});
				return;
			}else{
				if(tubans!=null&&tubans.size()==20){
					loadMoreAdapter.setLoadMore(true);
				}else{
					loadMoreAdapter.setLoadMore(false);
				}
				if(CollectionUtil.isNotEmpty(tubans)){
					tuben.addAll(tubans);
				}
			}
		}else {
			return;
		}
		// Reached only by the biz "2" to "5" and config paths that did not have to post their
		// change.
		loadMoreAdapter.notifyDataSetChanged();

	}

    private void refreshFilterView()
    {
        // The label reads "有筛选" only when a real filter is set: no tags, or one tag that is just
        // "我的" or just "内业web端下发", show plain "筛选", while ["我的", any other tag] shows "有筛选" and
        // the count.
        if (mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0 && !(mFilterBean.getFilters().size() == 1 && (mFilterBean.getFilters().contains("我的") || mFilterBean.getFilters().contains("内业web端下发"))))
        {
            tv_filter.setText("有筛选");
            tv_filter.setTextColor(Color.parseColor("#DD590F"));

            // Removing the pending runnable first restarts the 3000 ms timer when the label is
            // shown again.
            handler.removeCallbacks(hideNumView);
            tv_filter_num.setText("共筛选出" + count + "条");
            tv_filter_num.setVisibility(View.VISIBLE);
            handler.postDelayed(hideNumView, 3000);
        }
        else
        {
            tv_filter.setText("筛选");
            tv_filter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        }
    }

    private void refreshTimeSortView()
    {
        // The sort icon follows timeSortType, with a neutral icon for any other value.
        switch (timeSortType)
        {
            case Desc:
                iv_sort_time.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                iv_sort_time.setImageResource(R.mipmap.rise);
                break;
            default:
                iv_sort_time.setImageResource(R.mipmap.sort);
                break;
        }
    }

    /**
     * Kept as a named entry point for the search button and the clear action.
     */
    private void searchByName()
    {
        initDatas();
    }

    /**
     * Runs on a worker thread. Shares one config row directly when it has no media, or hands its
     * media to an upload call that was given mHandler and a bundle keyed like case 111; the direct
     * result is posted as code 3 or 4.
     */
    private void sendSingleShare(ConfigTaskTuban tuban)
    {
        boolean isShareSuccess = false;
        StringBuffer shareId = new StringBuffer();
        StringBuffer imageUrl = new StringBuffer();

        if (mShareType == 7)
        {
            String galleryId = null;
            // Here the first field whose name ends with "f_id" gives the id, while case 111 keeps
            // the last match.
            for (TaskField taskField : tuban.getTaskFields()) {
                if (taskField.f_fieldname.endsWith("f_id")) {
                    galleryId = (String) taskField.getValue();
                    break;
                }
            }

            if (!TextUtils.isEmpty(galleryId)) {
                // Media for the row is selected by f_galleryid; a null result skips both paths,
                // leaving only the message at the end.
                List<Media> items = taskDataManager.selectMedias("f_galleryid = ?", new String[]{galleryId}, null, null, strErr);
                if (items != null) {
                    // No media: build {"info", "tb" with an empty "list"} and share it at once, so
                    // code 3 follows directly.
                    if (CollectionUtil.isEmpty(items)) {
                        canShareDirect = true;
                        try
                        {
                            JSONObject param = new JSONObject();
                            JSONObject prjJson = taskInfo.getShareJson();
                            param.put("info", prjJson);
                            JSONObject tbJson = tuban.getShareJson();
                            tbJson.put("list", new JSONArray());
                            param.put("tb", tbJson);

                            if (m_ChatType == 1)
                            {
                                isShareSuccess = app.getSurveyLogic().shareGallery(shareId, galleryId, param.toString(), 1, targetUserIds, imageUrl, strErr);
                            }
                            else if (m_ChatType == 2)
                            {
                                isShareSuccess = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, galleryId, param.toString(), 1, targetUserIds, imageUrl, strErr);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    } else {
                        canShareDirect = false;
                        Bundle data = new Bundle();
                        data.putSerializable("configTuban", tuban);
                        data.putString("shareId", shareId.toString());
                        data.putString("imageUrl", imageUrl.toString());
                        ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadMediaFilesToOss(app, items, tuban, mHandler, data, strErr);
                    }
                }
            }
        }

        // When canShareDirect is true, the direct attempt's result becomes code 3 with the row and
        // share data, or code 4.
        if (canShareDirect)
        {
            if(isShareSuccess)
            {
                Message msg = new Message();
                msg.what = 3;
                Bundle data = new Bundle();
                data.putSerializable("configTuban", tuban);
                data.putString("shareId", shareId.toString());
                data.putString("imageUrl", imageUrl.toString());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            else
            {
                mHandler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * Dczf counterpart, also run on a worker thread: a row without media is shared right away, and
     * a row with media goes through UptmpDbManager's upload with a bundle keyed "prj" and "tb" as
     * case 11 expects.
     */
    private void sendSingleShare(TaskDczfPrj prj, TaskDczfTb tb)
    {
        boolean isShareSuccess = false;
        StringBuffer shareId = new StringBuffer();
        StringBuffer imageUrl = new StringBuffer();

        if (mShareType == 5)
        {
            ArrayList<Media> items = new ArrayList<>();
            // A failed media lookup skips both paths.
            if (GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(tb.getId(), items, strErr))
            {
                if (CollectionUtil.isEmpty(items))
                {
                    canShareDirect = true;
                    try
                    {
                        JSONObject param = new JSONObject();
                        JSONObject prjJson = prj.getShareJson();
                        JSONObject tbJson = tb.getShareJson();
                        tbJson.put("list", new JSONArray());
                        // The no-media JSON nests tb inside prj, giving {"prj": {..., "tb": {...,
                        // "list": []}}}.
                        prjJson.put("tb", tbJson);
                        param.put("prj", prjJson);
                        if (m_ChatType == 1)
                        {
                            isShareSuccess = app.getSurveyLogic().shareGallery(shareId, prj.getId(), param.toString(), 1, targetUserIds, imageUrl, strErr);
                        }
                        else if (m_ChatType == 2)
                        {
                            isShareSuccess = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, prj.getId(), param.toString(), 1, targetUserIds, imageUrl, strErr);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        isShareSuccess = false;
                    }
                }
                else
                {
                    canShareDirect = false;
                    Bundle data = new Bundle();
                    data.putSerializable("prj", prj);
                    data.putSerializable("tb", tb);
                    data.putString("shareId", shareId.toString());
                    data.putString("imageUrl", imageUrl.toString());
                    UptmpDbManager.getInstance(mContext).uploadMediaFilesToOss(app, items, tb, mHandler, data, strErr);
                }
            }
        }

        if (canShareDirect)
        {
            if(isShareSuccess)
            {
                Message msg = new Message();
                msg.what = 3;
                Bundle data = new Bundle();
                data.putSerializable("prj", prj);
                data.putSerializable("tb", tb);
                data.putString("shareId", shareId.toString());
                data.putString("imageUrl", imageUrl.toString());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            else
            {
                mHandler.sendEmptyMessage(4);
            }
        }
    }

    //发送执法分享图斑消息
    private void sendTaskDczfMsg(String shareId, String imageUrl, TaskDczfPrj prj)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("id", prj.getId());
            json.put("heading", prj.getPrjName());
            json.put("loc", prj.getAddress());
            json.put("type", "");
            json.put("username_from", app.getUserName());
            json.put("image_url", imageUrl.toString());
        } catch (JSONException e)
        {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }
        // The recipients come from the lists set in onCreate; a false return only shows strErr,
        // and the queue does not move on.
        boolean success = app.getSurveyLogic().sendShareMessage(mHandler, personalList, workGroupList, json.toString(), 5, shareId, "", strErr);
        if(!success)
        {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * Chat card for a config row as message type 7: heading, location and id come from fields
     * whose names contain "tbmc" or "xzqmc" or end with "f_id", and the last matching field wins
     * for each.
     */
    private void sendConfigTaskMsg(String shareId, String imageUrl, ConfigTaskTuban tuban)
    {
        String id = "";
        String heading = "";
        String loc = "";
        for(TaskField taskField : tuban.getTaskFields())
        {
            if(taskField.f_fieldname.contains("tbmc"))
            {
                heading = String.valueOf(taskField.getValue());
            }
            if(taskField.f_fieldname.contains("xzqmc"))
            {
                loc = String.valueOf(taskField.getValue());
            }
            if (taskField.f_fieldname.endsWith("f_id")) {
                id = String.valueOf(taskField.getValue());
            }
        }

        JSONObject json = new JSONObject();
        try
        {
            // Appending "" turns every value into a String before it is put into the JSON.
            json.put("id", id+"");
            json.put("bizId", taskInfo.f_bizid+"");
            json.put("heading", heading+"");
            json.put("loc", loc+"");
            json.put("username_from", app.getUserName() + "");
            json.put("image_url", imageUrl + "");
        } catch (JSONException e)
        {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }
        // Unlike the dczf card, the business name f_bizname is sent as well.
        boolean success = app.getSurveyLogic().sendShareMessage(mHandler, personalList, workGroupList, json.toString(), 7, shareId, taskInfo.f_bizname, strErr);
        if(!success)
        {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * Prepares a config business: parses the task definition, loads the group settings, opens the
     * row database, sets title and hint, and makes sure a filter bean with a non-null tag list
     * exists. initRecycler and initDatas read what it sets, so it must run first.
     */
    private void setData(LownerConfigInfo config, FilterBean filterBean)
    {
        this.mConfigInfo = config;
        this.mFilterBean = filterBean;

        // An empty or missing map shows an error and returns, leaving the previous task state in
        // place.
        Map<ConfigTaskInfo, List<TaskField>> taskInfoListMap = ParserConfigTaskManager.getInstance().getConfigInfos(mConfigInfo.locaDbpath);
        if (taskInfoListMap == null || taskInfoListMap.size() == 0) {
            ToastUtil.showMsg(mContext, "获取下发的任务错误!");
            return;
        }

        // 只取第一个任务
        for (Map.Entry<ConfigTaskInfo, List<TaskField>> entry : taskInfoListMap.entrySet()) {
            taskInfo = entry.getKey();
            taskFields = entry.getValue();
            break;
        }
        if(taskInfo == null){
            ToastUtil.showMsg(mContext, "获取下发的任务错误!");
            return;
        }

        // Groups are read only when the helper reports the group table exists; otherwise
        // listGroupInfos and searchGroupInfos keep their earlier values.
        ConfigTaskGroupHelper configTaskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(mConfigInfo.locaDbpath, taskInfo.f_tablename);
        if(configTaskGroupHelper != null && configTaskGroupHelper.checkGroupExist()){
            listGroupInfos = configTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
            searchGroupInfos = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
            filterGroupInfos = configTaskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
        }

        // Task table "t1" gives CONFIG_TASK_PATH + separator + "t1.db".
        tableName = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";

        taskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, tableName, taskInfo.f_tablename, taskFields);

        tv_title.setText(StringUtil.getString(mConfigInfo.configTaskName, ""));

        // The hint lists the search group aliases; with none it falls back to "请输入名称".
        String hintStr = getSearchHint(searchGroupInfos);
        if (TextUtils.isEmpty(hintStr)) {
            et_searchkey.setHint("请输入名称");
        } else {
            et_searchkey.setHint(hintStr);
        }

        // A non-null bean means the config loaders always take the QueryBean path.
        if (mFilterBean == null)
        {
            mFilterBean = new FilterBean();
        }
        if (mFilterBean.getFilters() == null)
        {
            List<String> filters = new ArrayList<>();
            mFilterBean.setFilters(filters);
        }

        // The sort toggle is shown and the dczf tabs and divider hidden for config businesses.
        view_sort_time.setVisibility(View.VISIBLE);
        view_dczf_all.setVisibility(View.GONE);
        view_dczf_xf.setVisibility(View.GONE);
        view_dczf_my.setVisibility(View.GONE);
        view_dczf_divider.setVisibility(View.GONE);
    }

    /**
     * Prepares a TaskBiz business: title, search hint, the dczf tab state and the default tag for
     * biz "6".
     */
    private void setData(TaskBiz mTaskBiz, TaskPrj mTaskPrj, FilterBean mFilterBean) {
        this.mTaskBiz = mTaskBiz;
        this.mTaskPrj = mTaskPrj;
        this.mFilterBean = mFilterBean;
        // Type 0 shows the business name; any other type shows the project name.
        if (mTaskBiz.getType() == 0) {
            tv_title.setText(StringUtil.getString(this.mTaskBiz.getName(),""));
        } else {
            tv_title.setText(StringUtil.getString(this.mTaskPrj.getPrjName(),""));
        }
        // The hint names the field searched: the code for "5", name or location for "6", the tb
        // number for "1", and a name otherwise.
        if ("5".equals(mTaskBiz.getId())) {
            et_searchkey.setHint("请输入编号");
        } else if ("6".equals(mTaskBiz.getId())) {
            et_searchkey.setHint("请输入项目名称或项目位置");
        } else if ("1".equals(mTaskBiz.getId())) {
            et_searchkey.setHint("请输入图斑编号");
        } else {
            et_searchkey.setHint("请输入名称");
        }

        // Biz "6" hides the sort toggle and the "全部" tab and shows the web-issued and "我的" tabs.
        if ("6".equals(mTaskBiz.getId())) {
            view_sort_time.setVisibility(View.GONE);
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.VISIBLE);
            view_dczf_my.setVisibility(View.VISIBLE);
            // Existing tags decide the highlighted tab; tags with neither marker change no tab.
            if(mFilterBean != null && !CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                if(mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                } else if(mFilterBean.getFilters().contains("内业web端下发")) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(true);
                    view_dczf_my.setSelected(false);
                }
            } else {
                // Without tags, the web-issued tag becomes the default and its tab is highlighted.
                if(this.mFilterBean == null) {
                    this.mFilterBean = new FilterBean();
                }
                if(this.mFilterBean.getFilters() == null) {
                    List<String> filters = new ArrayList<>();
                    filters.add("内业web端下发");
                    this.mFilterBean.setFilters(filters);
                }
                if(this.mFilterBean.getFilters().size() == 0) {
                    this.mFilterBean.getFilters().add("内业web端下发");
                }
                view_dczf_all.setSelected(false);
                view_dczf_xf.setSelected(true);
                view_dczf_my.setSelected(false);
            }
        } else {
            view_sort_time.setVisibility(View.VISIBLE);
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.GONE);
            view_dczf_divider.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a send round: requires online login and a network, collects the chosen rows into a
     * queue, then shares the first one on a worker thread; handler case 5 sends the rest.
     */
    private void shareTasks(){
        //离线登录，提示
        if(!app.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        //判断网路，无网络，提示
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The adapter type sets the share type: TaskBiz lists use 5 and config rows use 7.
        List list = null;
        if (mBizRoot instanceof TaskBiz){
            if(commonAdapter == null){
                return;
            }
            list = commonAdapter.getItems();
            mShareType = 5;
        }else if(mBizRoot instanceof LownerConfigInfo){
            if(configTubanAdapter == null){
                return;
            }
            list = tuben;
            mShareType = 7;
        }

        if(CollectionUtil.isEmpty(list)){
            Toast.makeText(mContext, "无数据可分享", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each round starts with an empty error buffer and empty queues.
        strErr.setLength(0);
        shareConfigList.clear();
        shareDczfList.clear();
        if(CollectionUtil.isNotEmpty(list)){
            // The first row's class picks the path; a TaskBiz list whose rows are not TaskDczfPrj
            // matches neither branch, and nothing is sent.
            Object object = list.get(0);
            if(object instanceof ConfigTaskTuban){
                for(ConfigTaskTuban item : (List<ConfigTaskTuban>)list){
                    if(item.isChose()){
                        shareConfigList.add(item);
                    }
                }

                if(shareConfigList.size()==0){
                    Toast.makeText(mContext, "请选择要分享的条目", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The counter restarts at 0 and is also the index of the row to send, so the first
                // call sends index 0.
                shareNum = shareConfigList.size();
                shareSuccessNum = 0;
                if(progressDialog == null){
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                    progressDialog.setTitle("请稍等");
                }
                progressDialog.show();

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        sendSingleShare(shareConfigList.get(shareSuccessNum));
                    }
                });
            }else if(object instanceof TaskDczfPrj){
                for(TaskDczfPrj item : (List<TaskDczfPrj>)list){
                    if(item.isSelect()){
                        shareDczfList.add(item);
                    }
                }

                if(shareDczfList.size() == 0){
                    Toast.makeText(mContext, "请选择要分享的条目", Toast.LENGTH_SHORT).show();
                    return;
                }

                shareNum = shareDczfList.size();
                shareSuccessNum = 0;
                if(progressDialog == null){
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                    progressDialog.setTitle("请稍等");
                }
                progressDialog.show();

                // The first row's tb lookup and share run on a plain Thread; a failed lookup posts
                // code 5, which skips to the next row.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TaskDczfPrj prj = shareDczfList.get(shareSuccessNum);
                        TaskDczfTb tb = new TaskDczfTb();

                        boolean suc = GalleryDbManager.getInstance(mContext.getApplicationContext()).
                                getDczfTbsByPrjIdFromDb(prj.getId(),tb,strErr);
                        if(suc){
                            sendSingleShare(prj,tb);
                        }else{
                            mHandler.sendEmptyMessage(5);
                        }
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * Shows the state list below the given view as a single-choice popup; picking a new state
     * reloads the first page, and closing the popup updates the filter label.
     */
    private void showFilterPopWindow(View view) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.task_filter_state_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // Local popup, separate from the field; the listeners below refer to this one.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        final TaskPrjStateAdapter adapter = new TaskPrjStateAdapter(stateList);
        adapter.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Picking the row that is already selected only closes the popup.
                if(!stateList.get(position).isSel()){
                    for (TaskState taskState : stateList) {
                        taskState.setSel(false);
                    }
                    stateList.get(position).setSel(true);
                    adapter.notifyDataSetChanged();

                    currentState = stateList.get(position);
                    initDatas();
                }
                // The popup closes 50 ms after the tap, through a new Handler on the calling
                // thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 50L);
            }
        });
        recyclerView.setAdapter(adapter);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // A background drawable together with focusable lets outside touches and back press
        // dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow,view);
        // On close the label shows "有筛选" while any state row is selected, including "全部", and then
        // shows the count for 3000 ms.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_filter.setSelected(false);
                tv_filter.setText("筛选");
                tv_filter.setTextColor(Color.parseColor("#333333"));
                tv_filter_num.setVisibility(View.GONE);
                for (TaskState taskState : stateList) {
                    if(taskState.isSel()){
                        tv_filter.setText("有筛选");
                        tv_filter.setTextColor(Color.parseColor("#DD590F"));
                        handler.removeCallbacks(hideNumView);
                        tv_filter_num.setText("共筛选出" + count + "条");
                        tv_filter_num.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideNumView, 3000L);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Shows the business grid as a full-screen popup made of three stacked parts: a clear strip as
     * tall as the title bar, the grid, and a dimmed area; taps on the strip or the dimmed area
     * close it.
     */
    private void showPopupWindow(View anchor) {
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(3);
        gridView.setBackgroundColor(Color.parseColor("#ffffff"));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Choosing the current business only closes the popup; another one becomes
                // mBizRoot and switchBiz reloads everything.
                if (!bizList.get(position).equals(mBizRoot)) {
                    mBizRoot = bizList.get(position);
                    switchBiz();
                }
                popupWindow.dismiss();
            }
        });

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // The strip uses the title bar's current height so the title stays visible above the grid.
        ViewGroup.LayoutParams p0 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rl_title.getHeight());
        View transView = new View(mContext);
        transView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        transView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        linearLayout.addView(transView, p0);

        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(gridView, p);

        ViewGroup.LayoutParams p1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View blankView = new View(mContext);
        blankView.setBackgroundColor(Color.parseColor("#88000000"));
        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        linearLayout.addView(blankView, p1);

        popupWindow = new PopupWindow(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        //设置可以获取焦点
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                title_iv_arror.setImageResource(R.drawable.arror_down);
            }
        });
        // Grid cells come from bizList, so positions in the click listener index the same list.
        gridView.setAdapter(new TaskBizSelectAdapter(bizList));
        // Drawn from the top-left corner of the window, covering the whole screen.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Opens this screen for a chat; chat_type 1 reads person and 2 reads workGroup, but both
     * extras are always written.
     */
    public static void start(Context context, int chat_type, Personal person, WorkGroup workGroup) {
        Intent intent = new Intent(context, DailyTaskTbListSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_CHAT_TYPE", chat_type);
        bundle.putSerializable("BUNDLE_PERSON", person);
        bundle.putSerializable("BUNDLE_WORKGROUP", workGroup);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Switches to mBizRoot. Biz "6" and config businesses get a fresh FilterBean, so earlier tags
     * are dropped. setData must run before initRecycler, which reads the task info and mTaskBiz,
     * and initRecycler before initDatas, which only fills lists once loadMoreAdapter exists.
     */
    private void switchBiz() {
        if (mBizRoot != null) {
            if (mBizRoot instanceof TaskBiz && ((TaskBiz) mBizRoot).getId().equals("6")) {
                setData((TaskBiz) mBizRoot, null, new FilterBean());
            } else if (mBizRoot instanceof LownerConfigInfo) {
                setData((LownerConfigInfo) mBizRoot, new FilterBean());
            }
            refreshFilterView();
            initRecycler();
            initDatas();
        }
    }

    /**
     * Unregisters each receiver once and clears its field, so a second call does nothing.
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
    }

    /**
     * Handles the filter panel: section headers expand or collapse their content, status and type
     * views flip their selected state, and only ok applies the selection.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // A tap on the frame outside the panels closes it without applying anything.
            case R.id.filter_frame:
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            case R.id.ly_title_dczf_status:
                if (ly_content_dczf_status_dc.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_status_dc.setVisibility(View.GONE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_status_dc.setVisibility(View.VISIBLE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_up);
                }
                break;
            case R.id.ly_title_dczf_status_tj:
                if (ly_content_dczf_status_tj.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_status_tj.setVisibility(View.GONE);
                    iv_dczf_status_tj.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_status_tj.setVisibility(View.VISIBLE);
                    iv_dczf_status_tj.setImageResource(R.drawable.arror_up);
                }
                break;
            // Applies the dczf panel: the new tag list keeps "我的" if it was set and adds the text
            // of each selected dczf view, so any other tag, such as "内业web端下发", is dropped unless
            // a panel view with that text is selected.
            case R.id.ok:
                boolean isMy = mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains("我的");
                dczfFilterStr.clear();
                if (isMy) {
                    dczfFilterStr.add("我的");
                }
                for (View v : dczfFilterViews) {
                    if (v.isSelected()) {
                        dczfFilterStr.add(((TextView) v).getText().toString().trim());
                    }
                }
                if (mFilterBean == null) {
                    mFilterBean = new FilterBean();
                }
                // initDatas runs before refreshFilterView so the label shows the total from the
                // new query.
                mFilterBean.setFilters(dczfFilterStr);
                filterFrame.setVisibility(View.GONE);

                initDatas();
                refreshFilterView();
                break;
            // Reset only clears the panel's selections; tags and rows change once ok is tapped.
            case R.id.reset:
                for (View view1 : dczfFilterViews) {
                    view1.setSelected(false);
                }
                break;
            // The remaining cases only flip their view's selected state; nothing is queried until
            // ok.
            case R.id.tv_bcdtj:
                tv_bcdtj.setSelected(!tv_bcdtj.isSelected());
                break;
            case R.id.tv_dczf_bcdc:
                tv_dczf_status_bcdc.setSelected(!tv_dczf_status_bcdc.isSelected());
                break;
            case R.id.tv_dczf_all:
                tv_dczf_all.setSelected(!tv_dczf_all.isSelected());
                break;
            case R.id.tv_dczf_my:
                tv_dczf_my.setSelected(!tv_dczf_my.isSelected());
                break;

            case R.id.ly_title_dczf_sjly:
                if (ly_content_dczf_sjly.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_sjly.setVisibility(View.GONE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_sjly.setVisibility(View.VISIBLE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_up);
                }
                break;
            case R.id.ly_title_dczf_tasktype:
                if (ly_content_dczf_tasktype.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_tasktype.setVisibility(View.GONE);
                    iv_dczf_tasktype.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_tasktype.setVisibility(View.VISIBLE);
                    iv_dczf_tasktype.setImageResource(R.drawable.arror_up);
                }
                break;
            case R.id.tv_dczf_ydc:
                tv_dczf_status_ydc.setSelected(!tv_dczf_status_ydc.isSelected());
                break;
            case R.id.tv_dczf_ytj:
                tv_dczf_status_ytj.setSelected(!tv_dczf_status_ytj.isSelected());
                break;
            case R.id.tv_dczf_wdc:
                tv_dczf_status_wdc.setSelected(!tv_dczf_status_wdc.isSelected());
                break;
            case R.id.tv_dczf_wtj:
                tv_dczf_status_wtj.setSelected(!tv_dczf_status_wtj.isSelected());
                break;
            case R.id.tv_wdc:
                tv_wdc.setSelected(!tv_wdc.isSelected());
                break;
            case R.id.tv_ydc:
                tv_ydc.setSelected(!tv_ydc.isSelected());
                break;
            case R.id.tv_ytj:
                tv_ytj.setSelected(!tv_ytj.isSelected());
                break;
            case R.id.tv_whs:
                tv_whs.setSelected(!tv_whs.isSelected());
                break;
            case R.id.tv_zrbhq:
                tv_zrbhq.setSelected(!tv_zrbhq.isSelected());
                break;
            case R.id.tv_yyssybhq:
                tv_yyssybhq.setSelected(!tv_yyssybhq.isSelected());
                break;
            case R.id.tv_qtstgnq:
                tv_qtstgnq.setSelected(!tv_qtstgnq.isSelected());
                break;
            case R.id.tv_xf:
                tv_xf.setSelected(!tv_xf.isSelected());
                break;
            case R.id.tv_wwt:
                tv_wwt.setSelected(!tv_wwt.isSelected());
                break;
            case R.id.tv_ywt:
                tv_ywt.setSelected(!tv_ywt.isSelected());
                break;
            case R.id.tv_wyxz:
                tv_wyxz.setSelected(!tv_wyxz.isSelected());
                break;
            case R.id.tv_zyhd:
                tv_zyhd.setSelected(!tv_zyhd.isSelected());
                break;
            case R.id.tv_dzgy:
                tv_dzgy.setSelected(!tv_dzgy.isSelected());
                break;
            case R.id.tv_slgy:
                tv_slgy.setSelected(!tv_slgy.isSelected());
                break;
            case R.id.tv_gjgy:
                tv_gjgy.setSelected(!tv_gjgy.isSelected());
                break;
            case R.id.tv_hygy:
                tv_hygy.setSelected(!tv_hygy.isSelected());
                break;
            case R.id.tv_sdgy:
                tv_sdgy.setSelected(!tv_sdgy.isSelected());
                break;
            case R.id.tv_dczf_wyxz:
                tv_dczf_wyxz.setSelected(!tv_dczf_wyxz.isSelected());
                break;
            case R.id.tv_dczf_nyxf:
                tv_dczf_nyxf.setSelected(!tv_dczf_nyxf.isSelected());
                break;
            case R.id.tv_dczf_wyxs:
                tv_dczf_wyxs.setSelected(!tv_dczf_wyxs.isSelected());
                break;
            case R.id.tv_tdwfxc:
                tv_tdwfxc.setSelected(!tv_tdwfxc.isSelected());
                break;
            case R.id.tv_kswfxc:
                tv_kswfxc.setSelected(!tv_kswfxc.isSelected());
                break;
            case R.id.tv_fjmsq:
                tv_fjmsq.setSelected(!tv_fjmsq.isSelected());
                break;
            case R.id.tv_nmjfxm:
                tv_nmjfxm.setSelected(!tv_nmjfxm.isSelected());
                break;
            case R.id.tv_phjgxm:
                tv_phjgxm.setSelected(!tv_phjgxm.isSelected());
                break;
            case R.id.tv_tdzzxm:
                tv_tdzzxm.setSelected(!tv_tdzzxm.isSelected());
                break;
            case R.id.tv_clbzdxc:
                tv_clbzdxc.setSelected(!tv_clbzdxc.isSelected());
                break;
            case R.id.tv_wjbs_wyxz:
                tv_wjbs_wyxz.setSelected(!tv_wjbs_wyxz.isSelected());
                break;
            case R.id.tv_wjbs_xfzr:
                tv_wjbs_xfzr.setSelected(!tv_wjbs_xfzr.isSelected());
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.daily_task_tb_list_layout_activity);


        // Chat type 1 means a person and 2 a work group, and the matching extra must be present,
        // since its id is read right away.
        Bundle bundle = getIntent().getExtras();
        // One target id is collected for the share calls.
        targetUserIds = new ArrayList<>();
        m_ChatType = bundle.getInt("BUNDLE_CHAT_TYPE");
        //1：发送给个人，2：发送给工作组
        if (m_ChatType == 1) {
            person = (Personal) bundle.getSerializable("BUNDLE_PERSON");
            personalList = new ArrayList<>();
            personalList.add(person);
            targetUserIds.add(person.getId());
        } else if (m_ChatType == 2) {
            workGroup = (WorkGroup) bundle.getSerializable("BUNDLE_WORKGROUP");
            workGroupList = new ArrayList<>();
            workGroupList.add(workGroup);
            targetUserIds.add(workGroup.getWorkId());
        }

        rl_title = findViewById(R.id.rl_title);
        backView = findViewById(R.id.title_back);
        tv_title = findViewById(R.id.title_tv);
        title_iv_arror = findViewById(R.id.title_iv_arror);
        title_iv_arror.setVisibility(View.VISIBLE);
        titleRightTv = findViewById(R.id.title_right_send_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("发送");

        searchView = findViewById(R.id.view_search);
        et_searchkey = findViewById(R.id.task_tb_list_et_key);
        tv_search = findViewById(R.id.task_tb_list_tv_search);
        view_sort_time = findViewById(R.id.task_tb_sort_time);
        tv_sort_time = findViewById(R.id.task_tb_sort_time_tv);
        iv_sort_time = findViewById(R.id.task_tb_sort_time_iv);
        view_filter = findViewById(R.id.task_tb_filter);
        iv_filter = findViewById(R.id.task_tb_filter_iv);
        tv_filter = findViewById(R.id.tv_filter);

        view_dczf_all = findViewById(R.id.task_tb_dczf_all);
        tv_dczf_num_all = findViewById(R.id.tv_task_tb_dczf_all);
        view_dczf_xf = findViewById(R.id.task_tb_dczf_xf);
        tv_dczf_num_xf = findViewById(R.id.tv_task_tb_dczf_xf);
        view_dczf_my = findViewById(R.id.task_tb_dczf_my);
        tv_dczf_num_my = findViewById(R.id.tv_task_tb_dczf_my);
        view_dczf_divider = findViewById(R.id.task_tb_dczf_divider);

        tv_filter_num = findViewById(R.id.tv_filter_num);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.task_tb_recycler);
        // A vertical LinearLayoutManager must be set before initRecycler attaches any adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        // The frame, ok and reset are routed to onClick.
        filterFrame = findViewById(R.id.filter_frame);
        filterFrame.setOnClickListener(this);
        reset = findViewById(R.id.reset);
        reset.setOnClickListener(this);
        ok = findViewById(R.id.ok);
        ok.setOnClickListener(this);

        ly_filter_status = findViewById(R.id.ly_filter_status);
        ly_filter_status.setOnClickListener(this);
        ly_title_status = findViewById(R.id.ly_title_status);
        ly_title_status.setOnClickListener(this);
        iv_level_status = findViewById(R.id.iv_level_status);
        iv_level_status.setOnClickListener(this);
        ly_content_status = findViewById(R.id.ly_content_status);
        ly_content_status.setOnClickListener(this);

        ly_filter_wjbs = findViewById(R.id.ly_filter_wjbs);
        ly_filter_wjbs.setOnClickListener(this);
        ly_title_source = findViewById(R.id.ly_title_source);
        ly_title_source.setOnClickListener(this);
        iv_level_source = findViewById(R.id.iv_level_source);
        iv_level_source.setOnClickListener(this);
        ly_content_source = findViewById(R.id.ly_content_source);
        ly_content_source.setOnClickListener(this);
        tv_wdc = findViewById(R.id.tv_wdc);
        tv_wdc.setOnClickListener(this);
        tv_ydc = findViewById(R.id.tv_ydc);
        tv_ydc.setOnClickListener(this);
        tv_ytj = findViewById(R.id.tv_ytj);
        tv_ytj.setOnClickListener(this);
        tv_bcdtj = findViewById(R.id.tv_bcdtj);
        tv_bcdtj.setOnClickListener(this);
        tv_wjbs_wyxz = findViewById(R.id.tv_wjbs_wyxz);
        tv_wjbs_wyxz.setOnClickListener(this);
        tv_wjbs_xfzr = findViewById(R.id.tv_wjbs_xfzr);
        tv_wjbs_xfzr.setOnClickListener(this);

        ly_title_stqlx = findViewById(R.id.ly_title_stqlx);
        ly_title_stqlx.setOnClickListener(this);
        iv_level_stqlx = findViewById(R.id.iv_level_stqlx);
        iv_level_stqlx.setOnClickListener(this);
        ly_content_stqlx = findViewById(R.id.ly_content_stqlx);
        ly_content_stqlx.setOnClickListener(this);
        tv_gjgy = findViewById(R.id.tv_gjgy);
        tv_gjgy.setOnClickListener(this);
        tv_zrbhq = findViewById(R.id.tv_zrbhq);
        tv_zrbhq.setOnClickListener(this);
        tv_fjmsq = findViewById(R.id.tv_fjmsq);
        tv_fjmsq.setOnClickListener(this);
        tv_slgy = findViewById(R.id.tv_slgy);
        tv_slgy.setOnClickListener(this);
        tv_dzgy = findViewById(R.id.tv_dzgy);
        tv_dzgy.setOnClickListener(this);
        tv_sdgy = findViewById(R.id.tv_sdgy);
        tv_sdgy.setOnClickListener(this);
        tv_hygy = findViewById(R.id.tv_hygy);
        tv_hygy.setOnClickListener(this);
        tv_zyhd = findViewById(R.id.tv_zyhd);
        tv_zyhd.setOnClickListener(this);
        tv_yyssybhq = findViewById(R.id.tv_yyssybhq);
        tv_yyssybhq.setOnClickListener(this);
        tv_qtstgnq = findViewById(R.id.tv_qtstgnq);
        tv_qtstgnq.setOnClickListener(this);

        ly_filter_rcxc = findViewById(R.id.ly_filter_rcxc);
        ly_filter_rcxc.setOnClickListener(this);
        ly_title_xclx = findViewById(R.id.ly_title_xclx);
        ly_title_xclx.setOnClickListener(this);
        iv_level_xclx = findViewById(R.id.iv_level_xclx);
        iv_level_xclx.setOnClickListener(this);
        ly_content_xclx = findViewById(R.id.ly_content_xclx);
        ly_content_xclx.setOnClickListener(this);
        tv_kswfxc = findViewById(R.id.tv_kswfxc);
        tv_kswfxc.setOnClickListener(this);
        tv_tdwfxc = findViewById(R.id.tv_tdwfxc);
        tv_tdwfxc.setOnClickListener(this);
        tv_clbzdxc = findViewById(R.id.tv_clbzdxc);
        tv_clbzdxc.setOnClickListener(this);

        ly_filter_xmjg = findViewById(R.id.ly_filter_xmjg);
        ly_filter_xmjg.setOnClickListener(this);
        ly_title_xmlx = findViewById(R.id.ly_title_xmlx);
        ly_title_xmlx.setOnClickListener(this);
        iv_level_xmlx = findViewById(R.id.iv_level_xmlx);
        iv_level_xmlx.setOnClickListener(this);
        ly_content_xmlx = findViewById(R.id.ly_content_xmlx);
        ly_content_xmlx.setOnClickListener(this);
        tv_tdzzxm = findViewById(R.id.tv_tdzzxm);
        tv_tdzzxm.setOnClickListener(this);
        tv_phjgxm = findViewById(R.id.tv_phjgxm);
        tv_phjgxm.setOnClickListener(this);
        tv_nmjfxm = findViewById(R.id.tv_nmjfxm);
        tv_nmjfxm.setOnClickListener(this);

        ly_filter_xfjb = findViewById(R.id.ly_filter_xfjb);
        ly_filter_xfjb.setOnClickListener(this);
        ly_title_sjly = findViewById(R.id.ly_title_sjly);
        ly_title_sjly.setOnClickListener(this);
        iv_level_sjly = findViewById(R.id.iv_level_sjly);
        iv_level_sjly.setOnClickListener(this);
        ly_content_sjly = findViewById(R.id.ly_content_sjly);
        ly_content_sjly.setOnClickListener(this);
        tv_wyxz = findViewById(R.id.tv_wyxz);
        tv_wyxz.setOnClickListener(this);
        tv_xf = findViewById(R.id.tv_xf);
        tv_xf.setOnClickListener(this);

        ly_filter_dczf = findViewById(R.id.ly_filter_dczf);
        ly_filter_dczf.setOnClickListener(this);
        ly_title_wtqk = findViewById(R.id.ly_title_wtqk);
        ly_title_wtqk.setOnClickListener(this);
        iv_level_wtqk = findViewById(R.id.iv_level_wtqk);
        iv_level_wtqk.setOnClickListener(this);
        ly_content_wtqk = findViewById(R.id.ly_content_wtqk);
        ly_content_wtqk.setOnClickListener(this);
        tv_ywt = findViewById(R.id.tv_ywt);
        tv_ywt.setOnClickListener(this);
        tv_wwt = findViewById(R.id.tv_wwt);
        tv_wwt.setOnClickListener(this);
        tv_whs = findViewById(R.id.tv_whs);
        tv_whs.setOnClickListener(this);

        ly_title_dczf_sjly = findViewById(R.id.ly_title_dczf_sjly);
        ly_title_dczf_sjly.setOnClickListener(this);
        iv_level_dczf_sjly = findViewById(R.id.iv_level_dczf_sjly);
        ly_content_dczf_sjly = findViewById(R.id.ly_content_dczf_sjly);
        tv_dczf_wyxz = findViewById(R.id.tv_dczf_wyxz);
        tv_dczf_wyxz.setOnClickListener(this);
        tv_dczf_nyxf = findViewById(R.id.tv_dczf_nyxf);
        tv_dczf_nyxf.setOnClickListener(this);
        tv_dczf_wyxs = findViewById(R.id.tv_dczf_wyxs);
        tv_dczf_wyxs.setOnClickListener(this);

        ly_title_dczf_tasktype = findViewById(R.id.ly_title_dczf_tasktype);
        iv_dczf_tasktype = findViewById(R.id.iv_dczf_tasktype);
        ly_content_dczf_tasktype = findViewById(R.id.ly_content_dczf_tasktype);
        tv_dczf_all = findViewById(R.id.tv_dczf_all);
        tv_dczf_my = findViewById(R.id.tv_dczf_my);
        ly_title_dczf_tasktype.setOnClickListener(this);
        tv_dczf_all.setOnClickListener(this);
        tv_dczf_my.setOnClickListener(this);

        ly_title_dczf_status_dc = findViewById(R.id.ly_title_dczf_status);
        iv_dczf_status_dc = findViewById(R.id.iv_dczf_level_status);
        ly_content_dczf_status_dc = findViewById(R.id.ly_content_dczf_status);
        tv_dczf_status_wdc = findViewById(R.id.tv_dczf_wdc);
        tv_dczf_status_ydc = findViewById(R.id.tv_dczf_ydc);
        tv_dczf_status_bcdc = findViewById(R.id.tv_dczf_bcdc);
        ly_title_dczf_status_dc.setOnClickListener(this);
        tv_dczf_status_wdc.setOnClickListener(this);
        tv_dczf_status_ydc.setOnClickListener(this);
        tv_dczf_status_bcdc.setOnClickListener(this);

        ly_title_dczf_status_tj = findViewById(R.id.ly_title_dczf_status_tj);
        iv_dczf_status_tj = findViewById(R.id.iv_dczf_level_status_tj);
        ly_content_dczf_status_tj = findViewById(R.id.ly_content_dczf_status_tj);
        tv_dczf_status_wtj = findViewById(R.id.tv_dczf_wtj);
        tv_dczf_status_ytj = findViewById(R.id.tv_dczf_ytj);
        ly_title_dczf_status_tj.setOnClickListener(this);
        tv_dczf_status_wtj.setOnClickListener(this);
        tv_dczf_status_ytj.setOnClickListener(this);

        // Several groups hold the same four status views, so selecting one in any panel selects it
        // in all of them.
        wjbsFilterViews.clear();
        wjbsFilterViews.add(tv_wdc);
        wjbsFilterViews.add(tv_ydc);
        wjbsFilterViews.add(tv_ytj);
        wjbsFilterViews.add(tv_bcdtj);
        wjbsFilterViews.add(tv_wjbs_wyxz);
        wjbsFilterViews.add(tv_wjbs_xfzr);

        wjbsFilterViews.add(tv_gjgy);
        wjbsFilterViews.add(tv_zrbhq);
        wjbsFilterViews.add(tv_fjmsq);
        wjbsFilterViews.add(tv_slgy);
        wjbsFilterViews.add(tv_dzgy);
        wjbsFilterViews.add(tv_hygy);
        wjbsFilterViews.add(tv_zyhd);
        wjbsFilterViews.add(tv_yyssybhq);
        wjbsFilterViews.add(tv_sdgy);
        wjbsFilterViews.add(tv_qtstgnq);

        rcxcFilterViews.clear();
        rcxcFilterViews.add(tv_wdc);
        rcxcFilterViews.add(tv_ydc);
        rcxcFilterViews.add(tv_ytj);
        rcxcFilterViews.add(tv_bcdtj);

        rcxcFilterViews.add(tv_kswfxc);
        rcxcFilterViews.add(tv_tdwfxc);
        rcxcFilterViews.add(tv_clbzdxc);

        xmjgFilterViews.clear();
        xmjgFilterViews.add(tv_wdc);
        xmjgFilterViews.add(tv_ydc);
        xmjgFilterViews.add(tv_ytj);
        xmjgFilterViews.add(tv_bcdtj);

        xmjgFilterViews.add(tv_tdzzxm);
        xmjgFilterViews.add(tv_phjgxm);
        xmjgFilterViews.add(tv_nmjfxm);

        xfjbFilterViews.clear();
        xfjbFilterViews.add(tv_wdc);
        xfjbFilterViews.add(tv_ydc);
        xfjbFilterViews.add(tv_ytj);
        xfjbFilterViews.add(tv_bcdtj);

        xfjbFilterViews.add(tv_wyxz);
        xfjbFilterViews.add(tv_xf);

        // The dczf group is the one the ok case turns into tags and the filter button reselects
        // from mFilterBean; its order sets the order of the tags.
        dczfFilterViews.clear();
        dczfFilterViews.add(tv_ywt);
        dczfFilterViews.add(tv_wwt);
        dczfFilterViews.add(tv_whs);

        dczfFilterViews.add(tv_dczf_wyxz);
        dczfFilterViews.add(tv_dczf_nyxf);
        dczfFilterViews.add(tv_dczf_wyxs);

        dczfFilterViews.add(tv_dczf_all);
        dczfFilterViews.add(tv_dczf_my);

        dczfFilterViews.add(tv_dczf_status_wdc);
        dczfFilterViews.add(tv_dczf_status_ydc);
        dczfFilterViews.add(tv_dczf_status_bcdc);
        dczfFilterViews.add(tv_dczf_status_wtj);
        dczfFilterViews.add(tv_dczf_status_ytj);

        // Status labels compared by QueryBean; they must equal the texts of the matching filter
        // views.
        WDC = mContext.getResources().getString(R.string.wdc);
        YDC = mContext.getResources().getString(R.string.ydc);
        BCDC = mContext.getResources().getString(R.string.bcdc);
        WTJ = mContext.getResources().getString(R.string.wtj);
        YTJ = mContext.getResources().getString(R.string.ytj);

        //下拉刷新：延迟1秒后重新加载数据
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // compositeDisposable is created further down in onCreate, before any refresh can
                // fire; adding the timer there lets onDestroy cancel a pending reload.
                compositeDisposable.add(Observable.timer(1, TimeUnit.SECONDS).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        initDatas();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }));
            }
        });

        // Order matters: listeners and state rows are set up, receivers registered and
        // compositeDisposable created before getBizsFromDb and switchBiz load the first page.
        refreshTimeSortView();

        initClick();

        initStateData();

        initBroadcast();

        // Created before switchBiz because loadMoreDatas and the refresh timer add their
        // subscriptions to it.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        // getBizsFromDb picks mBizRoot, and switchBiz then builds the list for it.
        getBizsFromDb();
        switchBiz();
    }

    @Override
    protected void onDestroy() {
        // Receivers are removed and subscriptions disposed before the keyboard is hidden and the
        // activity is torn down.
        unregistBroadcast();
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        // 隐藏输入法
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        super.onDestroy();
    }

    /**
     * Public way to reload the first page with the current business, filters and search text.
     */
    public void refreshDatas(){
        initDatas();
    }

    /**
     * 手动显示软键盘
     *
     * @param text EditText
     */
    public void showSoftInputFromWindow(EditText text) {
        text.setFocusable(true);
        text.setFocusableInTouchMode(true);
        text.requestFocus();

        InputMethodManager imm;
        imm = (InputMethodManager) text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, 0);
    }

    /**
     * Builds the where clause, its arguments and the order clause for config-row queries from a
     * FilterBean, plus an optional keyword. whereCaseStr stays null when no condition applies.
     */
    private class QueryBean{

        /**
         * " order by f_createtime desc" or " asc", taken from the bean's sort.
         */
        private String orderBy;
        /**
         * Holds only "?" placeholders for status values, while keyword conditions are put into the
         * text directly; null when no condition was built.
         */
        private String whereCaseStr;
        private String[] whereAgrs;//对应whereCaseStr中字段的通配符"?"

        /**
         * Tags and sort only, with no keyword.
         */
        public QueryBean(FilterBean filterBean) {
            parseFilterBean(filterBean);
        }

        /**
         * Tags and sort plus a keyword matched with LIKE against the given columns, or against
         * f_tbmc when none are given.
         */
        public QueryBean(FilterBean filterBean, List<TaskGroupInfo> filedInfos, String keyword) {
            parseFilter(filterBean, filedInfos, keyword);
        }

        /**
         * Builds two groups, an "or" over WDC/YDC/BCDC and an "or" over YTJ/WTJ, joined by "and".
         * Tags [WDC, YTJ] give " ( f_status = ?  ) and ( f_status = ?  )" with arguments ["2",
         * "4"]; tags matching no label add no condition.
         */
        private void parseFilter(FilterBean filterBean, List<TaskGroupInfo> filedInfos, String keyword){
            orderBy = filterBean.getSort() == FilterBean.SortInfo.DESC ? " order by f_createtime desc" : " order by f_createtime asc";
            List<String> filters = filterBean.getFilters();
            StringBuffer sbWhere = new StringBuffer();//or 查询
            if(!CollectionUtil.isEmpty(filters)){
                // Sized to the tag count and trimmed to the number of placeholders afterwards.
                whereAgrs = new String[filters.size()];
                int index = 0;
                sbWhere.append(" (");

                for(int i=0;i<filters.size();i++){
                    String filter = filters.get(i);

                    // Tag-to-argument mapping: WDC gives "2", YDC gives "3", BCDC gives "5", each
                    // as an "f_status = ?" term.
                    if(WDC.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status = ? or");
                        whereAgrs[index] = "2";
                        index++;
                    }else if(YDC.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status = ? or");
                        whereAgrs[index] = "3";
                        index++;
                    }else if(BCDC.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status = ? or");
                        whereAgrs[index] = "5";
                        index++;
                    }
                }
                // With at least one term, the trailing "or" is cut, the group closed, and " and ("
                // opened for the second group.
                if(index>0){
                    sbWhere.delete(sbWhere.length()-2,sbWhere.length());
                    sbWhere.append(" )");

                    sbWhere.append(" and");
                    sbWhere.append(" (");
                }

                // YTJ gives "f_status = ?" with "4" and WTJ gives "f_status <> ?" with "4"; both
                // in one tag list are joined by "or".
                boolean bTjStatus = false;
                for(int i=0;i<filters.size();i++){
                    String filter = filters.get(i);
                    if(YTJ.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status = ? or");
                        whereAgrs[index] = "4";
                        index++;
                        bTjStatus = true;
                    }else if(WTJ.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status <> ? or");
                        whereAgrs[index] = "4";
                        index++;
                        bTjStatus = true;
                    }
                }

                // With a second group its trailing "or" is cut and it is closed; without one, a
                // dangling " and (" is removed, so [WDC] alone gives " ( f_status = ?  ) ".
                String whereStr = sbWhere.toString();
                if(bTjStatus){
                    if(whereStr.endsWith("or"))
                        sbWhere.delete(sbWhere.length()-2,sbWhere.length());

                    sbWhere.append(" )");
                }else{
                    if(whereStr.endsWith("and ("))
                        sbWhere.delete(sbWhere.length()-5,sbWhere.length());
                }

                // Only as many arguments as placeholders remain; none gives null.
                whereAgrs = index > 0 ? Arrays.copyOf(whereAgrs, index) : null;
                // Tags that match no label leave just " (", which is skipped, so whereCaseStr
                // stays null.
                if(!" ( )".equals(sbWhere.toString()) && !" (".equals(sbWhere.toString()))
                    whereCaseStr = sbWhere.toString();
            }
            if(!TextUtils.isEmpty(keyword)){
                // 转义单引号，防止拼接进 SQL 时破坏语句
                String safeKeyword = keyword.replace("'", "''");
                // Each search column adds a LIKE term joined by "or": columns c1 and c2 with
                // keyword k give " (c1 like '%k%'  or c2 like '%k%'  )", joined to any status
                // clause with "and".
                if(filedInfos!=null && filedInfos.size()>0){
                    String groupCondition = "";
                    for(TaskGroupInfo info : filedInfos){
                        if(TextUtils.isEmpty(groupCondition)){
                            groupCondition += " (";
                        }else{
                            groupCondition += " or ";
                        }
                        groupCondition += (info.f_filedname+ " like '%" +safeKeyword+ "%' ");
                    }
                    if(!TextUtils.isEmpty(groupCondition)){
                        groupCondition += " )";
                    }
                    if(whereCaseStr == null || whereCaseStr.length() == 0)
                        whereCaseStr = groupCondition;
                    else
                        whereCaseStr = whereCaseStr + " and " + groupCondition;
                }else{
                    // With no search columns the keyword is matched against f_tbmc only.
                    whereCaseStr = whereCaseStr != null && whereCaseStr.length()!=0 ? whereCaseStr + " and f_tbmc like '%"+safeKeyword+"%' " : " f_tbmc like '%"+safeKeyword+"%' ";
                }

            }
        }

        /**
         * Same status clause and order as parseFilter, without any keyword handling.
         */
        private void parseFilterBean(FilterBean filterBean){
            orderBy = filterBean.getSort() == FilterBean.SortInfo.DESC ? " order by f_createtime desc" : " order by f_createtime asc";
            List<String> filters = filterBean.getFilters();
            StringBuffer sbWhere = new StringBuffer();//or 查询
            if(!CollectionUtil.isEmpty(filters)){
                whereAgrs = new String[filters.size()];
                int index = 0;
                sbWhere.append(" (");

                for(int i=0;i<filters.size();i++){
                    String filter = filters.get(i);

                    if(WDC.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status = ? or");
                        whereAgrs[index] = "2";
                        index++;
                    }else if(YDC.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status = ? or");
                        whereAgrs[index] = "3";
                        index++;
                    }else if(BCDC.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status = ? or");
                        whereAgrs[index] = "5";
                        index++;
                    }
                }
                if(index>0){
                    sbWhere.delete(sbWhere.length()-2,sbWhere.length());
                    sbWhere.append(" )");

                    sbWhere.append(" and");
                    sbWhere.append(" (");
                }

                boolean bTjStatus = false;
                for(int i=0;i<filters.size();i++){
                    String filter = filters.get(i);
                    if(YTJ.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status = ? or");
                        whereAgrs[index] = "4";
                        index++;
                        bTjStatus = true;
                    }else if(WTJ.equalsIgnoreCase(filter)){
                        sbWhere.append(" f_status <> ? or");
                        whereAgrs[index] = "4";
                        index++;
                        bTjStatus = true;
                    }
                }

                String whereStr = sbWhere.toString();
                if(bTjStatus){
                    if(whereStr.endsWith("or"))
                        sbWhere.delete(sbWhere.length()-2,sbWhere.length());

                    sbWhere.append(" )");
                }else{
                    if(whereStr.endsWith("and ("))
                        sbWhere.delete(sbWhere.length()-5,sbWhere.length());
                }

                whereAgrs = index > 0 ? Arrays.copyOf(whereAgrs, index) : null;
                if(!" ( )".equals(sbWhere.toString()) && !" (".equals(sbWhere.toString()))
                    whereCaseStr = sbWhere.toString();
            }
        }
    }
}
