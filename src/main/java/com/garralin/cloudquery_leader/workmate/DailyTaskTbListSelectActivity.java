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
import com.wenld.multitypeadapter.a_2;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen for picking task plots (tuban) from daily-task lists, with filter, sort, search and share
 * state. It handles its own clicks through View.OnClickListener.
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Keys for the extras passed in the launching Intent. Callers and this screen must use the
     * same strings, so renaming a value breaks callers that pass extras.
     */
    public static final String BUNDLE_PERSON = "BUNDLE_PERSON";
    public static final String BUNDLE_WORKGROUP = "BUNDLE_WORKGROUP";
    public static final String BUNDLE_CHAT_TYPE = "BUNDLE_CHAT_TYPE";
    private View backView;
    private ImageView title_iv_arror;
    private TextView titleRightTv;
    private TextView tv_title;
    private LownerConfigInfo mConfigInfo;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private a_2 commonAdapter ;
    //任务受理状态
    private TaskState currentState;

    //标签 未提交，已提交
    private String WTJ;
    private String YTJ;
    private String WDC;
    private String YDC;
    private String BCDC;
    private ProgressDialog mProgress;
    /**
     * Result codes for post and send outcomes. They must stay distinct from each other, or one
     * outcome would be taken for another.
     */
    private static final int POST_SUCCESS = 3;
    private static final int POST_FAIL = 4;
    public static final int SEND_SUCCESS = 5;
    public static final int SEND_FAIL = 6;
    public static final int SEND_SAVE_FAIL = 7;
    public static final int SEND_EXCEPTION = 8;
    private static final int POST_UNABLE = 9;

    private Personal person;
    private WorkGroup workGroup;
    private List<Personal> personalList;
    private List<WorkGroup> workGroupList;
    private int m_ChatType;
    private ConfigTaskDataManager taskDataManager;

    private TaskPrj mTaskPrj;
    private TaskBiz mTaskBiz;
    private BizRoot mBizRoot;

    private ConfigTaskInfo taskInfo;

    private List<TaskGroupInfo> searchGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;
    private List<TaskGroupInfo> listGroupInfos;

    /*************************筛选*******************************/
    private PopupWindow popupWindow;
    private View view_filter;
    private View view_sort_time;
    private TextView tv_filter;
    private ImageView iv_filter;
    private TextView tv_filter_num;
    private ImageView iv_sort_time;
    private TextView tv_sort_time;

    private ConfigTuBanSelectAdapter configTubanAdapter;

    private FrameLayout filterFrame;
    private GwEditText et_searchkey;

    private View searchView;
    private TextView tv_search;
    private List<TaskField> taskFields;

    private TaskAddBroadcastReceiver mAddBroadcastReceiver;//创建广播接收
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;//创建广播接收用

    /**************************筛选分类****************************/
    //我的调查任务状态
    private TextView tv_wdc;
    private TextView tv_ydc;
    //底部状态
    private TextView tv_ytj;

    private TextView tv_slgy;
    private TextView tv_wwt;
    private TextView tv_ywt;
    private TextView tv_dzgy;
    private TextView tv_phjgxm;
    private TextView tv_wyxz;
    private TextView tv_gjgy;
    private TextView tv_wjbs_wyxz;
    private TextView tv_wjbs_xfzr;
    private TextView tv_tdzzxm;
    private TextView tv_nmjfxm;
    private TextView tv_qtstgnq;
    private TextView tv_whs;
    private TextView tv_zyhd;
    //日常巡查
    private TextView tv_kswfxc;
    private TextView tv_zrbhq;
    private TextView tv_tdwfxc;
    private TextView tv_yyssybhq;
    //巡法稽办
    private TextView tv_xf;
    private TextView tv_hygy;
    //底部按钮
    private TextView tv_bcdtj;
    private TextView tv_clbzdxc;

    private TextView tv_fjmsq;
    private TextView tv_sdgy;

    private int shareNum;             //接收时，共几个图斑
    private int shareSuccessNum;      //接收上传成功的图斑
    private String tableName;
    /**
     * StringBuffer is synchronized, so a single append from one thread does not interleave with
     * another thread's append.
     */
    private StringBuffer strErr = new StringBuffer();

    private View view_dczf_my;
    private View view_dczf_xf;
    private View view_dczf_all;
    private TextView tv_dczf_my;
    private TextView tv_dczf_nyxf;
    private TextView tv_dczf_wyxs;
    private TextView tv_dczf_wyxz;
    private TextView tv_dczf_status_bcdc;
    private TextView tv_dczf_status_ydc;
    private TextView tv_dczf_status_wdc;
    private TextView tv_dczf_status_wtj;
    private TextView tv_dczf_status_ytj;
    private TextView tv_dczf_num_all;
    private TextView tv_dczf_num_my;
    private TextView tv_dczf_num_xf;
    private TextView tv_dczf_all;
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
    private List<View> xfjbFilterViews = new ArrayList<>();
    /** 调查执法筛选-来源 */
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

    private FilterBean mFilterBean;
    private TextView ok;
    private TextView reset;

    /** 巡法稽办 */
    private View ly_title_sjly;
    private View ly_content_sjly;
    /** 调查执法 */
    private View ly_title_dczf_sjly;
    private View ly_content_dczf_sjly;

    private d5.a_2 loadMoreAdapter;
    private List<BizRoot> bizList = new ArrayList<>();
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private List<TaskWjbsPrj>  taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs= new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs= new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<Gallery> galleries = new ArrayList<>();
    private List<TaskState> stateList = new ArrayList<>();

    /**
     * Time sort starts descending (newest first). A reset should restore this constant rather than
     * a hard-coded value.
     */
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;
    private SortType timeSortType = DEF_TIME_SORTTYPE; //登记时间排序方式
    /**
     * Pattern has minute precision and no seconds. The fixed Locale.CHINA keeps the output
     * independent of the device locale. SimpleDateFormat is not thread-safe, so use this instance
     * from one thread only.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /**
     * The no-argument Handler binds to the looper of the thread that builds this activity. Posted
     * runnables therefore run on that thread, which hideNumView needs because it touches a view.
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
    private List<ConfigTaskTuban> shareConfigList = new ArrayList<>();
    private int count;
    private r5.a_2 compositeDisposable;

    private List<TaskDczfPrj> shareDczfList = new ArrayList<>();
    /**
     * Hides the filter-count badge. It assumes tv_filter_num is already bound, otherwise it throws
     * a NullPointerException when it runs.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };
    /**
     * Reloads the list after an upload, but only when the broadcast's bizid matches the biz on
     * screen. A missing extra, an unset mTaskBiz or a null id all leave the list as it is.
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid=intent.getStringExtra("bizid");
            if(bizid!=null && mTaskBiz!=null && mTaskBiz.getId()!=null && mTaskBiz.getId().equals(bizid)){
                initDatas();
            }
        }
    }

    /**
     * Starts true. Sharing is direct unless this flag is cleared.
     */
    private boolean canShareDirect=true;
    /**
     * Same match rule as the upload receiver. A task added under another biz does not trigger a
     * reload here.
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
           String bizid=intent.getStringExtra("bizid");
           if(bizid!=null && mTaskBiz!=null && mTaskBiz.getId()!=null && mTaskBiz.getId().equals(bizid)){
               initDatas();
           }
        }
    }

    private List<String> targetUserIds;
    private int mShareType = 5;

}
