package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.wenld.multitypeadapter.a_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen manager for the daily-task list of one business (mTaskBiz). The same instance also
 * handles clicks for the views it binds.
 */
public class DailyTaskTbListMgr extends BaseUIMgr implements View.OnClickListener {

    /**
     * Result codes for a gallery archive attempt. They must stay distinct from each other so
     * success and failure can be told apart.
     */
    private static final int GALLERY_ARCHIVE_FAIL = 2;
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;

    /**
     * Time sorting starts newest-first. timeSortType is initialised from this value.
     */
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;
    a_2 adapter;

    private a_2 commonAdapter;

    private a_2<BatchFilterBean> batchFilterAdapter;

    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;

    private TaskAddBroadcastReceiver mAddBroadcastReceiver;

    private DczfMsgBroadcastReceiver mDczfMsgBroadcastReceiver;

    /**
     * SimpleDateFormat is not thread-safe, so this shared instance must only be used from one
     * thread. The pattern gives minute precision with a 24-hour clock and no seconds.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private r5.a_2 compositeDisposable;

    private ProgressDialog mProgress;

    private d5.a_2 loadMoreAdapter;

    private View view_new_msg;

    private TaskBiz mTaskBiz;
    private TaskPrj mTaskPrj;

    private TaskPrj archivePrj;
    private Gallery archiveTb;
    private String archiveTemplateId;

    private UploadDialog uploadDialog;

    private int currentNum;

    private TaskState currentState;

    private FilterBean mFilterBean;
    /**
     * All batch filter options. The user's current choice is kept apart in selectBatchFilterList,
     * so clearing the selection leaves the options intact.
     */
    private List<BatchFilterBean> batchFilterList = new ArrayList<>();
    private List<BatchFilterBean> selectBatchFilterList = new ArrayList<>();

    private List<View> wjbsFilterViews = new ArrayList<>();
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();

    private List<View> ybrwFilterViews = new ArrayList<>();
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();

    private List<String> wjbsFilterStr = new ArrayList<>();
    private List<String> rcxcFilterStr = new ArrayList<>();
    private List<String> xmjgFilterStr = new ArrayList<>();

    private List<String> ybrwFilterStr = new ArrayList<>();
    private List<String> xfjbFilterStr = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();

    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<TaskLzgdPrj> taskLzgdPrjs = new ArrayList<>();
    private List<TaskLzgdBean> taskLzgdBeans = new ArrayList<>();
    private List<TaskJflzPrj> taskJflzPrjs = new ArrayList<>();
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<>();
    private List<Gallery> galleries = new ArrayList<>();
    private List<TaskState> stateList = new ArrayList<>();
    private SortType timeSortType = DailyTaskTbListMgr.DEF_TIME_SORTTYPE;

    private TextView tv_wjbs_wyxz, tv_wjbs_xfzr;
    private TextView tv_zyhd, tv_gjgy, tv_tdwfxc, tv_hygy, tv_yyssybhq, tv_sdgy, tv_xf, tv_zrbhq, tv_ydc, tv_bcdtj, tv_wdc, tv_dzgy, tv_ytj, tv_wyxz, tv_qtstgnq, tv_slgy, tv_tdzzxm, tv_kswfxc;
    private TextView tv_dczf_num_all, tv_dczf_num_my, tv_dczf_num_xf, tv_phjgxm,
            tv_nmjfxm, tv_dczf_wyxs, tv_dczf_nyxf, tv_dczf_wyxz, tv_clbzdxc, tv_filter_num;

    private TextView tv_dczf_status_wdc, tv_dczf_status_ydc, tv_dczf_status_bcdc, tv_dczf_status_wtj, tv_dczf_status_ytj;

    private View ly_title_dczf_status_dc, ly_title_dczf_status_tj, ly_title_dczf_batch, ly_title_dczf_sjly, ly_title_dczf_tasktype;
    private View ly_content_dczf_status_dc, ly_content_dczf_status_tj, ly_content_dczf_batch, ly_content_dczf_sjly, ly_content_dczf_tasktype;
    private View ly_filter_wjbs, ly_filter_rcxc, ly_filter_xmjg, ly_filter_xfjb, ly_filter_dczf;
    private View ly_filter_status;

    private RecyclerView recycler_view_batch;

    private ImageView iv_dczf_batch, iv_dczf_tasktype, iv_dczf_status_dc, iv_dczf_status_tj, iv_level_xclx, iv_level_jflz_reset, iv_level_lzgd_type,
            iv_level_dczf_sjly, iv_level_xmlx, iv_level_wtqk, iv_level_status, iv_level_source, iv_level_stqlx;
    private ImageView iv_level_sjly, iv_sort_time;
    private ImageView iv_filter, iv_title_right;

    private View ly_content_jflz_reset;
    private View ly_content_sjly;
    private View ly_content_xclx;
    private View ly_content_lzgd_type;
    private View ly_content_xmlx;
    private View ly_content_wtqk;
    private View ly_content_status;
    private View ly_content_source;
    private View ly_content_stqlx;

    private File archiveFile;

    private GwEditText et_searchkey;

    private RecyclerView recyclerView;
    private View view_filter;
    private FrameLayout filterFrame;
    private long lastServerDczfMsgTime;

    PopupWindow popupShareWindow;
    private View view_dczf_all;
    private View view_dczf_divider;
    private View view_dczf_xf;
    private View view_dczf_my;

    private TextView tv_dczf_all;
    private TextView tv_dczf_my;

    private SwipeRefreshLayout swipeRefreshLayout;
    private View backView;
    private View view_upload;
    private TextView tv_search;
    private TextView tv_title_right;
    private View view_title_right;
    private View view_sort_time;
    private TextView tv_sort_time;

    private TextView tv_whs, tv_ywt;
    private View view_new;
    private TextView tv_new;

    private View ly_title_source;
    private View ly_title_stqlx;

    private View ly_title_xmlx;
    private View ly_title_wtqk;
    private View ly_title_jflz_reset;
    private View ly_title_lzgd_type;
    private View ly_title_status;
    private View ly_title_sjly;
    private View ly_title_xclx;
    private TextView tv_title;
    private TextView tv_wwt;
    private TextView tv_jflz_not_reset, tv_jflz_is_reset, tv_lzgd_type_fw, tv_lzgd_type_tb;
    private TextView tv_filter;
    private TextView tv_submit, reset, ok;
    private ViewGroup mDailyTaskTbListLayout;
    private int totalSize;

    private TextView tv_fjmsq;
    private TextView tv_jflz_ytb;
    private View view_jflz_ytb;

    private View popView;

    private int count;

    /**
     * Starts true, so a sync that is begun runs on unless this flag is cleared.
     */
    private boolean continueSyn = true;

    /**
     * Handler() with no argument binds to the Looper of the thread that builds this manager. The
     * manager must therefore be created on the UI thread, because the runnables posted here touch
     * views.
     */
    private Handler handler = new Handler();
    StringBuffer strErr = new StringBuffer();

    /**
     * Hides the filter-count badge when run through the handler. tv_filter_num must already be
     * bound to its view before this is posted, or the run fails with a null reference.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    //是否可以直接分享
    private boolean canShareDirect = true;


    private List<Media> mediaList = new ArrayList<>();


    private boolean isArchiveSharing = false;

    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    boolean hasCloud = false;
    boolean hasShape = false;
    List<Gallery> uploadgalleries = new ArrayList<>();


    /**
     * 任务上传广播：业务id与当前业务一致时刷新数据
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            // Reloads only when the broadcast's "bizid" equals the current business id. A missing
            // extra, no current business or a business without an id all leave the list as it is,
            // so broadcasts for other businesses cause no reload.
            if (bizid != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                initDatas();
            }
        }
    }

    /**
     * 任务添加接收广播
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            // Uses the same id match as the upload receiver. A task added under another business,
            // or with no "bizid" extra, does not refresh this list.
            if (bizid != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                initDatas();
            }
        }
    }

    class DczfMsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTaskBiz != null) {
                "6".equals(mTaskBiz.getId());
            }
        }
    }


}
