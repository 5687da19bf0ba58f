/*
 * Runs a list screen of daily-task records for one business category, which setData chooses by
 * business id ("1" to "7" and "-7"). Each first page of 20 rows is read from GalleryDbManager into
 * that category's list. The list is shown through a CommonAdapter wrapped in a LoadMoreAdapter,
 * and later pages are appended on demand. The screen also lets the user filter, search, sort, add
 * and delete records and, for business "6", share a generated archive. For businesses "1" and "6",
 * loaded rows are first checked against server drone times on a worker thread, and rows whose
 * server time is newer are corrected locally before display. Calls must come in order: showLayout
 * or addLayout builds the views through initUI, then setData picks the business, builds the
 * adapter in initRecycler and loads data in initDatas. destroyLayout unregisters receivers,
 * disposes Rx work and clears state, so the next showLayout starts fresh. A single strErr buffer
 * receives error text from every database and server call.
 */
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
import app.recycler.CommonAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;
import app.recycler.CommonViewHolder;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.listener.DoubleClickListener;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import loadmore.LoadMoreAdapter;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import java.util.Date;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import java.util.Collections;
import java.util.Comparator;
import android.content.IntentFilter;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.dailytask.bean.DczfLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.LzgdLevelDef;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.UUID;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import java.util.HashMap;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.gallery.quicksnap.QuickSnapMgr;
import androidx.recyclerview.widget.LinearLayoutManager;
import java.util.concurrent.TimeUnit;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import java.util.Iterator;

/**
 * Implements View.OnClickListener so that every toggle, section title and button of the filter
 * panel registered in initUI is handled by the single onClick(View) switch near the end of the
 * class. BaseUIMgr supplies mContext, mApp, mUiMgr, mInflater and mUiContainer, which are used
 * throughout but not declared here.
 */
public class DailyTaskTbListMgr extends BaseUIMgr implements View.OnClickListener {

    /**
     * Hold the same values as the message codes 2 and 1 that shareHandler switches on for a failed
     * or finished archive download. The handler and the code that posts to it use the literals
     * instead.
     */
    private static final int GALLERY_ARCHIVE_FAIL = 2;
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;

    /**
     * Starting sort order for the time sort button. destroyLayout puts timeSortType back to this
     * value, so each newly opened list starts in descending order.
     */
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;
    CommonAdapter adapter;

    /**
     * Row adapter built by initRecycler for the current business. Its item type depends on the
     * business (Gallery, TaskWjbsPrj, TaskXcJgPrj, TaskXfjbPrj, TaskDczfPrj, TaskLzgdBean or
     * TaskJflzBean), so the field is declared raw. The RecyclerView never sees it directly: it is
     * wrapped by loadMoreAdapter, and list changes are announced through
     * loadMoreAdapter.notifyDataSetChanged.
     */
    private CommonAdapter commonAdapter;

    /**
     * Adapter for the batch chips in the filter panel. initBatchRecycler rebuilds it each time the
     * panel opens, and its rows toggle the select flag of the BatchFilterBean objects held in
     * batchFilterList.
     */
    private CommonAdapter<BatchFilterBean> batchFilterAdapter;

    /**
     * Receiver for "task.uploaded". initBroadcast registers it only while the field is null, and
     * unregistBroadcast unregisters it and nulls it again, so a null field means it is not
     * registered.
     */
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;

    /**
     * Receiver for "task.change", registered and released the same way as
     * mUploadBroadcastReceiver.
     */
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;

    /**
     * Receiver for "new.msg.dczf", registered and released the same way as the other two
     * receivers.
     */
    private DczfMsgBroadcastReceiver mDczfMsgBroadcastReceiver;

    /**
     * Formats creation and assignment times in project rows to minute precision in the default
     * locale, for example "2024-01-02 13:05" style text from a millisecond value.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Collects the Rx subscriptions made by loadMoreDatas for business "1" and by the add-record
     * flow for business "5". initUI creates it when it is null or disposed, and destroyLayout
     * disposes it so pending database or name lookups do not deliver into a removed layout.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * One ProgressDialog shared by every long operation. Each path creates it lazily if it is
     * null, configures it, shows it, and dismisses it when its work ends, so two overlapping
     * operations share the same dialog.
     */
    private ProgressDialog mProgress;

	/**
	 * Wraps commonAdapter and adds the loading footer and load-more callback. It is null before
	 * initRecycler and after destroyLayout, which is why almost every data path checks it before
	 * use.
	 */
	private LoadMoreAdapter loadMoreAdapter;

    /**
     * Marker for new messages of business "6". refreshNewMsgView hides it first, and
     * initDczfMsgData or initLocalDczfMsgData shows it again when a message is newer than the last
     * sync record.
     */
    private View view_new_msg;

    /**
     * Business whose id selects every branch in this class. setData assigns it and destroyLayout
     * clears it, so methods that read mTaskBiz.getId() must run between those two calls.
     */
    private TaskBiz mTaskBiz;
    /**
     * Parent project passed to setData. Its id scopes the business "1" queries, and its name
     * becomes the title when the business type is not 0.
     */
    private TaskPrj mTaskPrj;

    /**
     * archivePrj, archiveTb and archiveTemplateId carry one archive share from downloadGalleryPdf
     * to shareHandler case 11. They are set before the worker thread starts and read when the
     * upload reports success, so a second share started in between replaces them.
     */
    private TaskPrj archivePrj;
    private Gallery archiveTb;
    private String archiveTemplateId;

    private UploadDialog uploadDialog;

    /**
     * Used together with totalSize only in shareHandler case 13 to compute overall upload
     * progress.
     */
    private int currentNum;

    /**
     * State chosen in the business "1" state popup and passed to getYbrwTbsFromDb. initStateData
     * and destroyLayout set it back to null.
     */
    private TaskState currentState;

    /**
     * Filter strings and sort order handed to every database query. Its filter list mixes tab
     * choices ("我的", "内业web端下发", "图斑", "房屋") with the toggles confirmed in the filter panel, and
     * the tab click handlers edit the list in place.
     */
    private FilterBean mFilterBean;
    /**
     * Batches available for businesses "6", "-7" and "7", loaded by initBatchData. The list
     * itself, with each entry's select flag, is passed into the queries, so the selected batches
     * narrow the results.
     */
    private List<BatchFilterBean> batchFilterList = new ArrayList<>();
    //筛选条件中选中的批次
    private List<BatchFilterBean> selectBatchFilterList = new ArrayList<>();

    /**
     * Each of these lists holds the toggle TextViews of one business's filter section and is
     * filled in initUI. A selected view's trimmed text is the exact string put into mFilterBean,
     * so layout texts and query strings must match.
     */
    private List<View> wjbsFilterViews = new ArrayList<>();
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();

    private List<View> ybrwFilterViews = new ArrayList<>();
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();

    /**
     * Buffers rebuilt from the selected views of one business each time the filter panel is
     * confirmed, then handed to mFilterBean.setFilters.
     */
    private List<String> wjbsFilterStr = new ArrayList<>();
    private List<String> rcxcFilterStr = new ArrayList<>();
    private List<String> xmjgFilterStr = new ArrayList<>();

    private List<String> ybrwFilterStr = new ArrayList<>();
    private List<String> xfjbFilterStr = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();

    /**
     * Backing lists that initRecycler gives to commonAdapter.setItems. initDatas clears and
     * refills the one for the current business, loadMoreDatas appends to it, and row deletes
     * remove from it by position, after which loadMoreAdapter.notifyDataSetChanged redraws.
     */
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
    /**
     * Entries of the business "1" state popup built by initStateData: one "全部" entry followed by
     * states 0 to 3. destroyLayout nulls it, and initUI rebuilds it.
     */
    private List<TaskState> stateList = new ArrayList<>();
    /**
     * Current time sort for business "1" queries. changeTimeSortType flips it between Desc and
     * Asc, and refreshTimeSortView shows it as an icon.
     */
    private SortType timeSortType = DailyTaskTbListMgr.DEF_TIME_SORTTYPE;

    /**
     * Toggle labels in the filter panel. Each one flips its selected state in onClick, and its
     * trimmed text becomes a filter string when the panel is confirmed.
     */
    private TextView tv_wjbs_wyxz, tv_wjbs_xfzr, tv_wwt, tv_ywt, tv_bcdtj, tv_ytj, tv_zrbhq, tv_sdgy, tv_zyhd, tv_gjgy,
            tv_qtstgnq, tv_nmjfxm, tv_whs, tv_xf, tv_slgy, tv_dzgy, tv_tdzzxm, tv_tdwfxc, tv_wdc, tv_ydc, tv_clbzdxc,
            tv_yyssybhq, tv_fjmsq, tv_wyxz, tv_kswfxc, tv_hygy, tv_phjgxm, tv_dczf_all,
            tv_dczf_my;
    /**
     * Tab labels that show counts such as "全部(n)", "核实任务(n)" and "我的(n)", or for business "7"
     * "图斑(n)" and "房屋(n)". tv_filter_num shows "共筛选出n条" for three seconds after a filter is
     * applied.
     */
    private TextView tv_dczf_num_all, tv_dczf_num_my, tv_dczf_num_xf, tv_dczf_wyxs, tv_dczf_nyxf, tv_dczf_wyxz, tv_filter_num;

    private TextView tv_dczf_status_wdc, tv_dczf_status_ydc, tv_dczf_status_bcdc, tv_dczf_status_wtj, tv_dczf_status_ytj;

    /**
     * Each title view here pairs with the content view of the same suffix. A click on the title,
     * handled in onClick, shows or hides that content and swaps the arrow icon between up and
     * down.
     */
    private View ly_title_dczf_status_dc, ly_title_dczf_status_tj, ly_title_dczf_batch, ly_title_dczf_sjly, ly_title_dczf_tasktype;
    private View ly_content_dczf_status_dc, ly_content_dczf_status_tj, ly_content_dczf_batch, ly_content_dczf_sjly, ly_content_dczf_tasktype;
    /**
     * One filter section per business group. When the filter panel opens, exactly one of these is
     * made visible for the current business.
     */
    private View ly_filter_wjbs, ly_filter_rcxc, ly_filter_xmjg, ly_filter_xfjb, ly_filter_dczf;
    private View ly_filter_status;

    /**
     * Lists the batch chips inside the filter panel and uses the adapter built by
     * initBatchRecycler.
     */
    private RecyclerView recycler_view_batch;

    private ImageView iv_dczf_batch, iv_dczf_tasktype, iv_dczf_status_dc, iv_dczf_status_tj, iv_level_xclx, iv_level_jflz_reset, iv_level_lzgd_type,
            iv_level_dczf_sjly, iv_level_xmlx, iv_level_wtqk, iv_level_stqlx;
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

    /**
     * Target file for the archive download. shareHandler case 1 refuses to open the share dialog
     * when it is empty, meaning its length is 0.
     */
    private File archiveFile;

    //搜索
    private GwEditText et_searchkey;

    private RecyclerView recyclerView;
    //筛选
    private View view_filter;
    //筛选
    private FrameLayout filterFrame;
    /**
     * Newest message time found on the server by initDczfMsgData, or 0 if none was found yet.
     * initLocalDczfMsgData prefers this value over the newest stored local message.
     */
    private long lastServerDczfMsgTime;

    /**
     * Share popup created by showSharePopupWindow. Its own background and the gallery share option
     * both dismiss it.
     */
    PopupWindow popupShareWindow;
    private View view_dczf_all,view_dczf_my;
    private View view_dczf_divider;
    private View view_dczf_xf;

    private SwipeRefreshLayout swipeRefreshLayout;
    private View backView;
    private View view_upload;
    private TextView tv_search;
    private TextView tv_title_right;
    private View view_title_right;
    private View view_sort_time;
    private TextView tv_sort_time;
    private View view_new, ly_title_lzgd_type, view_jflz_ytb,
            ly_title_jflz_reset;
    private TextView tv_new;

    private View ly_title_source;
    private View ly_title_stqlx;

    private View ly_title_xmlx;
    private View ly_title_wtqk;
    private View ly_title_status;
    private View ly_title_sjly;
    private View ly_title_xclx;
    private TextView tv_title, tv_submit;
    private TextView tv_jflz_not_reset, tv_jflz_is_reset, tv_lzgd_type_fw, tv_lzgd_type_tb;
    private TextView tv_filter;
    private TextView reset, ok;
    // UI
    private ViewGroup mDailyTaskTbListLayout;
    /**
     * Total number of items for the upload progress computed in shareHandler case 13.
     */
    private int totalSize;
    private TextView tv_jflz_ytb;

    private View popView;

    /**
     * Total returned by the last first-page query in initDatas, or -1 after a failed one.
     * refreshFilterView and the state popup show it as the filtered count, and destroyLayout
     * resets it to 0.
     */
    private int count;

    /**
     * Set back to true at the end of shareHandler cases 11 and 12, which leave the switch with
     * break rather than return.
     */
    private boolean continueSyn = true;

    /**
     * Main-thread handler used only to hide tv_filter_num three seconds after it is shown.
     */
    private Handler handler = new Handler();
    /**
     * Error buffer passed to every database and server call in this class. Messages display its
     * whole content with toString.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * Hides the filtered-count label. refreshFilterView and the state popup remove any pending
     * copy before posting a new one, so the three seconds restart with each new filter.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    //是否可以直接分享
    private boolean canShareDirect = true;


    /**
     * Photos of the record being shared. The downloadGalleryPdf worker refills it, and
     * shareHandler case 11 later reads it on another worker to build the share JSON.
     */
    private List<Media> mediaList = new ArrayList<>();


    /**
     * True from downloadGalleryPdf until a final message ends the share: case 1, case 2, or case
     * 12 while sharing. It routes messages 11, 12 and 13 either to the archive share or to the
     * gallery upload branch.
     */
    private boolean isArchiveSharing = false;

    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    /**
     * hasCloud and hasShape are recomputed each time showSharePopupWindow opens. hasCloud decides
     * whether the refresh option appears when archive sharing is expanded.
     */
    boolean hasCloud = false;
    boolean hasShape = false;
    /**
     * Galleries reported on by shareHandler cases 11 and 12 when no archive share is in progress.
     */
    List<Gallery> uploadgalleries = new ArrayList<>();


    /**
     * 任务上传广播：业务id与当前业务一致时刷新数据
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {

        /**
         * Reloads the list only when the broadcast's "bizid" matches the business being shown, so
         * uploads in other categories do not trigger a query. A missing extra or a missing
         * business id skips the reload.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                initDatas();
            }
        }
    }

    /**
     * 任务添加接收广播
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {
        /**
         * Same rule as the upload receiver: a "task.change" broadcast for the current business
         * reloads the first page through initDatas.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                initDatas();
            }
        }
    }

    class DczfMsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTaskBiz != null) {
                // result is not used
                "6".equals(mTaskBiz.getId());
            }
        }
    }

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds this manager. Worker threads post their results here so that dialogs, toasts and
	 * views are touched on that thread. Codes 1 and 2 end an archive download, codes 11 and 12
	 * report success or failure, and code 13 reports progress.
	 */
	public Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Archive download finished: dismiss the progress dialog, end the share, and open
				// FileShareDialog on the file path unless the file has no content.
				case 1:
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
					}
					isArchiveSharing = false;
					if (archiveFile.length() == 0L) {
						ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
						return;
					}
					new FileShareDialog(mContext, archiveFile.getPath()).show();
					return;
				// Archive download failed: dismiss the dialog, end the share, and show the
				// accumulated strErr text.
				case 2:
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
					}
					isArchiveSharing = false;
					ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
					return;
				// Success report. While an archive share is running, this starts the actual
				// archive download on a worker thread, because the media are ready. Otherwise it
				// marks each gallery in uploadgalleries as uploaded.
				case 11:
					if (isArchiveSharing) {
						// 下载档案包文件
						ThreadUtil.runOnSubThreadC(new Runnable() {
							@Override
							public void run() {
								try {
									// Only business "6" builds a share request. For any other
									// business the worker posts nothing, so the progress dialog
									// and isArchiveSharing stay as they are.
									if ("6".equals(mTaskBiz.getId())) {
										JSONObject obj = new JSONObject();
										JSONObject objPrj = ((TaskDczfPrj) archivePrj).getShareJson();
										JSONObject objTb = ((TaskDczfTb) archiveTb).getShareJson();
										obj.put("username", mApp.getUserName());
										JSONArray mediaArray = new JSONArray();
										for (Media media : mediaList) {
											if (media.getType() != Media.TYPE_PHOTO) continue;
											if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http")) {
												if (mApp.getApplyOss() != null && !TextUtils.isEmpty(mApp.getApplyOss().bucket) && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
													media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", mApp.getApplyOss().bucket, mApp.getApplyOss().endpoint.replaceFirst("^http://", ""), media.getServerpath()));
												}
											}
											mediaArray.put(media.getShareJson());
										}
										// The JSON is nested as {"username", "prj": {..., "tb":
										// {..., "list": [photos]}}}. downloadTaskArchive receives
										// that text and the template id and writes archiveFile.
										objTb.put("list", mediaArray);
										objPrj.put("tb", objTb);
										obj.put("prj", objPrj);

										Log.i("haha", "run: " + objTb.toString());
										if (mApp.getSurveyLogic().downloadTaskArchive(archiveFile, obj.toString(), archiveTemplateId, strErr)) {
											Message message = new Message();
											message.what = 1;
											shareHandler.sendMessage(message);
										} else {
											shareHandler.sendEmptyMessage(2);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									shareHandler.sendEmptyMessage(2);
								}
							}
						});
						return;
					}
					// Upload branch: for each gallery, set the applied flag, clear the draw-shape
					// flag, and add an upload record. The first failed flag update shows a toast
					// and returns, so later galleries are skipped and continueSyn is not reset. A
					// failed record insert only shows a toast.
					for (int i = 0; i < uploadgalleries.size(); i++) {
						Toast.makeText(mContext, uploadgalleries.get(i).getName() + "上传成功" + strErr.toString(), Toast.LENGTH_SHORT).show();
						if (!GalleryDbManager.getInstance(mContext).updateIsApplyByID(uploadgalleries.get(i).getId(), true, strErr)) {
							Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
							return;
						}
						if (!GalleryDbManager.getInstance(mContext).updateIsDrawShapeByID(uploadgalleries.get(i).getId(), false, strErr)) {
							Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
							return;
						}
						UploadRecordBean bean = new UploadRecordBean(uploadgalleries.get(i).getId(), 1, "" + System.currentTimeMillis(), uploadgalleries.get(i).getId());
						if (!GalleryDbManager.getInstance(mContext).addUploadGalleryRecord(bean, strErr)) {
							Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				// Failure report. During an archive share it ends the share with a toast.
				// Otherwise it shows one failure toast per gallery in uploadgalleries.
				case 12:
					if (isArchiveSharing) {
						if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
						isArchiveSharing = false;
						ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
						return;
					}
					for (int i = 0; i < uploadgalleries.size(); i++) {
						Toast.makeText(mContext, uploadgalleries.get(i).getName() + "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
					}
					break;
				// Progress report, ignored during an archive share. arg1 is progress within the
				// current item and arg2 is that item's scale, so with currentNum 2, totalSize 5,
				// arg1 30 and arg2 100 the dialog shows 230 of 500.
				case 13:
					if (!isArchiveSharing) {
						int arg1 = msg.arg1;
						int arg2 = msg.arg2;
						Log.i("test", "upload handleMessage: " + currentNum + ", " + totalSize + ", " + arg1 + ", " + arg2);
						uploadDialog.updateProgress(currentNum * arg2 + arg1, totalSize * arg2);
					}
					return;
				default:
					return;
			}
			// Reached only from cases 11 and 12, which use break. Every other case returns before
			// this line.
			continueSyn = true;
		}
	};

	public DailyTaskTbListMgr(Context context, ViewGroup group, UIManager manager) {
		super(context, group, manager);
	}

	/**
	 * Binds one row of business "-7" from a TaskLzgdBean. A bean of type 2 is a single record
	 * under a project; any other type is the project row. The row text falls back to the project's
	 * numbers, clicking twice opens the detail screen, and swiping reveals delete. The share
	 * button is hidden.
	 */
	private void adapterConvert(CommonViewHolder holder,final TaskLzgdBean bean, final int i) {
		final SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout)holder.itemView; // 实现侧滑的容器
		final View itemView = holder.getView(R.id.list_item_layout);
		itemView.findViewById(R.id.ly_prj_info);
		ImageView item_task_prj_iv = itemView.findViewById(R.id.item_task_prj_iv);
		TextView item_task_prj_tv = itemView.findViewById(R.id.item_task_prj_tv);
		item_task_prj_iv.setVisibility(View.GONE);
		item_task_prj_tv.setVisibility(View.GONE);
		ImageView item_task_num_iv = itemView.findViewById(R.id.item_task_num_iv);
		TextView item_task_num_tv = itemView.findViewById(R.id.item_task_num_tv);

		final TaskLzgdPrj prj = bean.getPrj();
		final TaskLzgdTb tb = bean.getTb();

		// The row number is 1-based, and long numbers get smaller text: 4 digits (1000 to 9999)
		// use 16, 5 digits use 13, and everything else uses 22. For example, position 999 shows
		// "1000" at size 16.
		String num = String.valueOf(i + 1);
		if (num.length() == 4){
			item_task_num_tv.setTextSize(16);
		}else if (num.length() == 5){
			item_task_num_tv.setTextSize(13);
		}else{
			item_task_num_tv.setTextSize(22);
		}
        item_task_num_tv.setText(num);
		TextView item_task_prj_name_tv = itemView.findViewById(R.id.item_task_prj_name_tv);
		TextView item_task_prj_time_tv = itemView.findViewById(R.id.item_task_prj_time_tv);
		TextView item_task_prj_area_tv = itemView.findViewById(R.id.item_task_prj_area_tv);
		TextView item_task_prj_state_tv = itemView.findViewById(R.id.item_task_prj_state_tv);
		TextView item_task_prj_dcstate_tv = itemView.findViewById(R.id.item_task_prj_dcstate_tv);
		final Button btnDelete = (Button) holder.getView(R.id.btnDelete);
		final View ly_share = holder.getView(R.id.ly_share);
		ly_share.setVisibility(View.GONE);
		item_task_prj_area_tv.setVisibility(View.GONE);
		// A type 2 row shows its own record number. If that is empty and the project type is "FW",
		// it shows the project's number instead. Project rows always show the project number.
		String tbbh = "";
		if (bean.getType() == 2){
			tbbh = StringUtil.getString(tb.getTbbh(), "");
			if (TextUtils.isEmpty(tbbh)){
				if ("FW".equals(prj.getType())){
					tbbh = StringUtil.getString(prj.getTbbh(), "");
				}
			}
		}
		else{
			tbbh = StringUtil.getString(prj.getTbbh(), "");
		}
		item_task_prj_name_tv.setText(tbbh);

		item_task_prj_time_tv.setText(StringUtil.getString(prj.getFwzl(), ""));
		item_task_prj_dcstate_tv.setVisibility(View.VISIBLE);

        item_task_prj_state_tv.setText(Gallery.getStrTjState(prj.getTjState()));
		item_task_prj_dcstate_tv.setText(Gallery.getStrDcState(prj.getState()));
		// Survey-state colour: state 1 and state 4 each get their own colour, and every other
		// state falls back to the red used for unfinished items. Submit state 0 gets that red, and
		// any other submit state gets the state 1 colour.
		switch (prj.getState()){
			case 1:
				item_task_prj_dcstate_tv.setTextColor(0xff2aa300);
				break;
			case 4:
				item_task_prj_dcstate_tv.setTextColor(0xff4287ff);
				break;
			default:
				item_task_prj_dcstate_tv.setTextColor(0xffff5858);
				break;
		}
		if (prj.getTjState() == 0) {
			item_task_prj_state_tv.setTextColor(0xffff5858);
		} else {
			item_task_prj_state_tv.setTextColor(0xff2aa300);
		}
		swipeMenuLayout.setSwipeEnable(true);

		// Double click: make sure the project's photo folder exists, point FileUtils' snapshot
		// path at it, hide this list, and open the detail screen. A type 2 row loads its own
		// record and shows it beside the main record, unless that record is itself the main one.
		itemView.setOnClickListener(new DoubleClickListener() {
			@Override
			public void onDoubleClick(View v) {
				File file = new File(SurveyApp.GALLERY_DIR_PATH);
				File picDir = new File(file.getAbsolutePath() + File.separator + prj.getId());
				if (!picDir.exists()) {
					picDir.mkdirs();
				}
				FileUtils.setSnap_Path(picDir.getAbsolutePath());

				hiddenLayout();
				TaskLzgdTb tbMain = new TaskLzgdTb();
				TaskLzgdTb tbDetail = new TaskLzgdTb();
				GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdTbMainByPrjIdFromDb(prj.getId(), tbMain, strErr);
				if (bean.getType() == 2) {//显示图斑明细
					GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdTbById(tb.getId(), tbDetail, strErr);
					if(tbDetail.ismain())
						mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tbMain);
					else
						mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tbMain, tbDetail);
				} else {
					mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tbMain);
				}
			}
		});

        // Delete after confirmation. A type 2 row deletes just its record, and a project row
        // deletes the project with all its records. On success the row at the bound position is
        // removed, the three tab counts are recounted from the database, and the parent task list
        // refreshes if it is in the stack.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeMenuLayout.smoothClose();
                showConfirmDlg("确认删除", new LogoffDialog.OnDialogListener() {
					@Override
					public void setConfirm(LogoffDialog dialog) {
						dialog.dismiss();

						boolean ret = false;
						if(bean.getType() == 2)
							ret = GalleryDbManager.getInstance(mContext).delTbById(tb.getId(), prj.getBizId(), strErr);
						else
							ret = GalleryDbManager.getInstance(mContext).delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
						if(ret){
							taskLzgdBeans.remove(i);
							tv_dczf_num_all.setText("全部("+GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdPrjSize(strErr)+")");
							tv_dczf_num_xf.setText("核实任务("+GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfLzgdPrjSize(strErr)+")");
							tv_dczf_num_my.setText("我的("+GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyLzgdPrjSize(strErr)+")");
						}
						if(ret){
							loadMoreAdapter.notifyDataSetChanged();
							if (mUiMgr.getDailyTaskListMgr().isLayoutInStack()) {
								mUiMgr.getDailyTaskListMgr().refreshData();
							}
						}
						else {
							ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
						}
					}
					@Override
					public void setcancel(LogoffDialog dialog) {
						dialog.dismiss();
					}
				});
            }
        });
		ly_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

    /**
     * Binds one project row for businesses "2" to "6", with branches for "-7" and "7" projects.
     * The row shows the number, name, time, state, area and thumbnail. A double click opens the
     * detail matching the project's bizId. A swipe reveals delete when allowed, and business "6"
     * also offers share.
     */
    private void adapterConvert(final CommonViewHolder holder,
                                final TaskPrj prj, final int i) {
        final SwipeMenuLayout itemView = (SwipeMenuLayout) holder.itemView;
        View itemLayout = holder.getView(R.id.list_item_layout);
        itemLayout.findViewById(R.id.ly_prj_info);
        ImageView iv_pic = (ImageView) itemLayout.findViewById(R.id.item_task_prj_iv);
        TextView tv_pic = (TextView) itemLayout.findViewById(R.id.item_task_prj_tv);
        iv_pic.setVisibility(View.GONE);
        tv_pic.setVisibility(View.GONE);

        ImageView iv_index_menu_pic = (ImageView) itemLayout.findViewById(R.id.item_task_num_iv);
        TextView tv_index_menu_num = (TextView) itemLayout.findViewById(R.id.item_task_num_tv);
        // Same size rule as the other row binders: "1000" to "9999" use 16, five digits use 13,
        // and shorter numbers use 22.
        String numStr = String.valueOf(i + 1);
        float textSize;
        if (numStr.length() == 4) {
            textSize = 16;
        } else if (numStr.length() == 5) {
            textSize = 13;
        } else {
            textSize = 22;
        }
        tv_index_menu_num.setTextSize(textSize);
        tv_index_menu_num.setText(String.valueOf(i + 1));

        TextView prjName = (TextView) itemLayout
                .findViewById(R.id.item_task_prj_name_tv);
        TextView prjTime = (TextView) itemLayout
                .findViewById(R.id.item_task_prj_time_tv);
        TextView prjArea = (TextView) itemLayout
                .findViewById(R.id.item_task_prj_area_tv);
        TextView prjState = (TextView) itemLayout
                .findViewById(R.id.item_task_prj_state_tv);
        TextView tv_dcstate = (TextView) itemLayout
                .findViewById(R.id.item_task_prj_dcstate_tv);
        final Button btn = (Button) holder
                .getView(R.id.btnDelete);

        final View ly_share = holder.getView(R.id.ly_share);

        // Default state text and colour by project state (1, 2, other). Businesses "6", "-7" and
        // "7" replace both below with submit and survey states.
        prjState.setText(Gallery.getStrState(prj.getState()));
        switch (prj.getState()) {
            case 1:
                prjState.setTextColor(0xFF4287FF);
                break;
            case 2:
                prjState.setTextColor(0xFF2AA300);
                break;
            default:
                prjState.setTextColor(0xFFFF5858);
                break;
        }

        // The name column depends on the business. "5" shows its code, or "编号（提交后生成）" while there
        // is none. "6" prefers the project name and otherwise the address. "-7" and "7" show the
        // number only for the matching project class. Everything else shows the project name.
        if ("5".equals(mTaskBiz.getId())) {
            prjName.setText(StringUtil.getString(((TaskXfjbPrj) prj).getCode(), "编号（提交后生成）"));
        } else if ("6".equals(mTaskBiz.getId())) {//展示地址
            if (!TextUtils.isEmpty(prj.getPrjName())) {
                prjName.setText(prj.getPrjName());
            } else {
                prjName.setText(StringUtil.getString(((TaskDczfPrj) prj).getAddress(), ""));
            }
        } else if ("-7".equals(mTaskBiz.getId())) {
            if (prj instanceof TaskLzgdPrj) {
                prjName.setText(StringUtil.getString(((TaskLzgdPrj) prj).getTbbh(), ""));
            }
        } else if ("7".equals(mTaskBiz.getId())) {
            if (prj instanceof TaskJflzPrj) {
                prjName.setText(StringUtil.getString(((TaskJflzPrj) prj).getTbbh(), ""));
            }
        } else {
            prjName.setText(StringUtil.getString(prj.getPrjName(), ""));
        }
        long nCreateTime = 0;
        nCreateTime = StringUtil.getLong(prj.getCreateTime(), 0);
        // For a TaskDczfPrj, source type 1 shows the creation time. Other sources show the
        // assignment time when it is positive and otherwise fall back to the creation time, so an
        // unassigned task still shows when it was made. Business "-7" rows show the location text
        // instead.
        if ("6".equals(mTaskBiz.getId())
                || "-7".equals(mTaskBiz.getId())
                || "7".equals(mTaskBiz.getId())) {
            String scene = "";
            if (prj instanceof TaskDczfPrj) {
                TaskDczfPrj _prj = (TaskDczfPrj) prj;
                long lAssignTime = StringUtil.getLong(prj.getAssignTime(), 0);
                if (1 == _prj.getSourceType()) {
                    if (nCreateTime != 0) {
                        scene = sdf.format(new Date(nCreateTime));
                    }
                } else {
                    if (lAssignTime > 0) {
                        scene = sdf.format(new Date(lAssignTime));
                    } else if (nCreateTime > 0) {
                        scene = sdf.format(new Date(nCreateTime));
                    }
                }
                prjTime.setText(scene);
            } else if (prj instanceof TaskLzgdPrj) {
                scene = StringUtil.getString(((TaskLzgdPrj) prj).getFwzl(), "");
                prjTime.setText(scene);
            }
            tv_dcstate.setVisibility(View.VISIBLE);
            prjState.setText(Gallery.getStrTjState(prj.getTjState()));
            tv_dcstate.setText(Gallery.getStrDcState(prj.getState()));
            switch (prj.getState()) {
                case 1:
                    tv_dcstate.setTextColor(0xFF2AA300);
                    break;
                case 4:
                    tv_dcstate.setTextColor(0xFF4287FF);
                    break;
                default:
                    tv_dcstate.setTextColor(0xFFFF5858);
                    break;
            }

            if (prj.getTjState() == 0) {//未提交
                prjState.setTextColor(0xFFFF5858);
            } else {
                prjState.setTextColor(0xFF2AA300);
            }
            // Only business "6" rows expose the share button. The other two businesses in this
            // branch hide it.
            if ("6".equals(mTaskBiz.getId())) {
                ly_share.setVisibility(View.VISIBLE);
            } else {
                ly_share.setVisibility(View.GONE);
            }
        } else {
            // Businesses outside "6", "-7" and "7" show only the creation time, or nothing when it
            // parses to 0, and hide the survey-state line and the share button.
            prjTime.setText(nCreateTime != 0 ? sdf.format(new Date(
                    nCreateTime)) : "");
            tv_dcstate.setVisibility(View.GONE);
            ly_share.setVisibility(View.GONE);
        }
        // getTaskLastPicFromDb fills gObj with the newest photo path of this project. An empty
        // path shows the default image. Otherwise Glide loads the file centre-cropped, with the
        // default image as placeholder and an error image on failure.
        Gallery gObj = new Gallery();

        // 读取最新缩略图
        GalleryDbManager.getInstance(mContext.getApplicationContext()).getTaskLastPicFromDb(prj.getId(), prj.getBizId(), gObj, strErr);

        if (TextUtils.isEmpty(gObj.getLastPicPath())) {
            iv_pic.setImageResource(com.garralin.cloudquery_leader.R.drawable.default_pic);
        } else {
            Glide.with(mContext)
                    .load(gObj.getLastPicPath())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(com.garralin.cloudquery_leader.R.drawable.default_pic)
                            .error(com.garralin.cloudquery_leader.R.drawable.error_pic)
                    ).into(iv_pic);
        }

        // An empty area is shown as "未勾绘" in red. Otherwise the value is followed by its unit: "亩"
        // normally, and "平方米" for "-7" and "7", whose area line is hidden right after.
        if (TextUtils.isEmpty(prj.getArea())) {
            prjArea.setTextColor(0xFFFF5858);
            prjArea.setText("未勾绘");
        } else {
            prjArea.setTextColor(0xff999999);
            String area = "亩";
            if ("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {//面积单位为平方米
                area = "平方米";
            }
            prjArea.setText(StringUtil.getString(prj.getArea(), "0") + area);
        }
        if ("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
            prjArea.setVisibility(View.GONE);
        }

        // Swipe-to-delete follows prj.canDelete(), except that "-7" and "7" rows always swipe. The
        // delete handler below checks the same condition again before asking.
        boolean bCanDelete = prj.canDelete();
        itemView.setSwipeEnable(bCanDelete); // 是否可以侧滑
        if ("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
            itemView.setSwipeEnable(true); // 是否可以侧滑
        }
        // The record class and the loader both follow the project's own bizId, not the current
        // business. The project's photo folder is prepared before the detail screen opens, so
        // snapshots taken there land in it.
        itemLayout.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                File dir = new File(SurveyApp.GALLERY_DIR_PATH);
                File subDir = new File(dir.getAbsolutePath() + File.separator
                        + prj.getId());
                if (!subDir.exists()) {
                    subDir.mkdirs();
                }
                FileUtils.setSnap_Path(subDir.getAbsolutePath());
                hiddenLayout();
                Gallery tb = null;
                if ("2".equals(prj.getBizId())) {
                    tb = new TaskWjbsTb();
                    GalleryDbManager.getInstance(mContext.getApplicationContext())
                            .getWjbsTbsByPrjIdFromDb(prj.getId(), (TaskWjbsTb) tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
                } else if ("3".equals(prj.getBizId())) {
                    tb = new TaskXcJgTb();
                    GalleryDbManager.getInstance(mContext.getApplicationContext())
                            .getRcxcTbsByPrjIdFromDb(prj.getId(), (TaskXcJgTb) tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
                } else if ("4".equals(prj.getBizId())) {
                    tb = new TaskXcJgTb();
                    GalleryDbManager.getInstance(mContext.getApplicationContext())
                            .getXmjgTbsByPrjIdFromDb(prj.getId(), (TaskXcJgTb) tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
                } else if ("5".equals(prj.getBizId())) {
                    tb = new TaskXfjbTb();
                    GalleryDbManager.getInstance(mContext.getApplicationContext())
                            .getXfjbTbsByPrjIdFromDb(prj.getId(), (TaskXfjbTb) tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
                } else if ("6".equals(prj.getBizId())) {
                    tb = new TaskDczfTb();
                    GalleryDbManager.getInstance(mContext.getApplicationContext())
                            .getDczfTbsByPrjIdFromDb(prj.getId(), (TaskDczfTb) tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
                } else if ("-7".equals(prj.getBizId())) {
                    tb = new TaskLzgdTb();
                    GalleryDbManager.getInstance(mContext.getApplicationContext())
                            .getLzgdTbMainByPrjIdFromDb(prj.getId(), (TaskLzgdTb) tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
                } else if ("7".equals(prj.getBizId())) {
                    tb = new TaskJflzFw();
                    GalleryDbManager.getInstance(mContext.getApplicationContext())
                            .getJflzFwMainByPrjIdFromDb(prj.getId(), (TaskJflzFw) tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
                }



            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemView.smoothClose();
                // The confirm dialog appears only if canDelete is true or the business is -7 or 7,
                // matching the rows that can swipe open to the delete button.
                if (prj.canDelete() || "-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
                    showConfirmDlg("确认删除", new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            dialog.dismiss();

                            if (mProgress == null) {
                                mProgress = new ProgressDialog(mContext);
                            }
                            Common.SetProgressDialog(mProgress, 0);
                            mProgress.show();

                            // The server clean-up runs on a worker thread. Drone results are
                            // deleted only if the record has drone data, and the shared copy is
                            // then removed. The local delete and list update run back on the UI
                            // thread, and only if both server steps succeeded.
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    boolean bResult = true;
                                    if (GalleryDbManager.getInstance(mContext).checkHaveDrone(prj.getGalleryId(), strErr)) {
                                        bResult = mApp.getSurveyLogic().deleteFlyResults(prj.getGalleryId(), strErr);
                                    }
                                    if (bResult) {
                                        bResult = mApp.getSurveyLogic().delDczfSharedFromServer(prj.getGalleryId(), strErr);
                                    }
                                    final boolean finalBResult = bResult;
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgress.dismiss();
                                            if (finalBResult) {
                                                boolean result = false;
                                                // Each business removes from its own list at the
                                                // position captured when the row was bound.
                                                // Businesses "6" and "-7" also recount their three
                                                // tabs, and "7" recounts its two.
                                                if ("2".equals(prj.getBizId())) {
                                                    result = GalleryDbManager.getInstance(mContext)
                                                            .delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (result) {
                                                        taskWjbsPrjs.remove(i);
                                                    }
                                                } else if ("3".equals(prj.getBizId())) {
                                                    result = GalleryDbManager.getInstance(mContext)
                                                            .delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (result) {
                                                        taskXcPrjs.remove(i);
                                                    }
                                                } else if ("4".equals(prj.getBizId())) {
                                                    result = GalleryDbManager.getInstance(mContext)
                                                            .delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (result) {
                                                        taskJgPrjs.remove(i);
                                                    }
                                                } else if ("5".equals(prj.getBizId())) {
                                                    result = GalleryDbManager.getInstance(mContext)
                                                            .delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (result) {
                                                        taskXfjbPrjs.remove(i);
                                                    }
                                                } else if ("6".equals(prj.getBizId())) {
                                                    result = GalleryDbManager.getInstance(mContext)
                                                            .delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (result) {
                                                        taskDczfPrjs.remove(i);
                                                        tv_dczf_num_all.setText("全部(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                                                        tv_dczf_num_xf.setText("核实任务(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
                                                        tv_dczf_num_my.setText("我的(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");
                                                    }

                                                } else if ("-7".equals(prj.getBizId())) {
                                                    result = GalleryDbManager.getInstance(mContext)
                                                            .delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (result) {
                                                        taskLzgdPrjs.remove(i);
                                                        tv_dczf_num_all.setText("全部(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdPrjSize(strErr) + ")");
                                                        tv_dczf_num_xf.setText("核实任务(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfLzgdPrjSize(strErr) + ")");
                                                        tv_dczf_num_my.setText("我的(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyLzgdPrjSize(strErr) + ")");
                                                    }
                                                } else if ("7".equals(prj.getBizId())) {
                                                    result = GalleryDbManager.getInstance(mContext)
                                                            .delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (result) {
                                                        taskJflzPrjs.remove(i);
                                                        //更新指标
                                                        tv_dczf_num_all.setText("图斑(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzTbNumFromDb(mTaskBiz, "图斑", strErr) + ")");
                                                        tv_dczf_num_my.setText("房屋(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzTbNumFromDb(mTaskBiz, "房屋", strErr) + ")");

                                                    }
                                                }

                                                // Any successful local delete redraws the list and
                                                // refreshes the parent task list if it is in the
                                                // stack. A failed local delete shows the database
                                                // error. A failed server step shows "删除失败：" with the
                                                // server error.
                                                if (result) {
                                                    loadMoreAdapter.notifyDataSetChanged();
                                                    if (mUiMgr.getDailyTaskListMgr().isLayoutInStack()) {
                                                        mUiMgr.getDailyTaskListMgr().refreshData();//更新
                                                    }
                                                } else {
                                                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                                }
                                            } else {
                                                ToastUtil.showMsg(mContext, "删除失败：" + strErr.toString());
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void setcancel(LogoffDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }

            }
        });
        // Share exists only for business "6": load the project's TaskDczfTb and open the share
        // popup over this screen, or show the error if the load fails.
        ly_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享
                if ("6".equals(mTaskBiz.getId())) {
                    TaskDczfTb tb = new TaskDczfTb();
                    boolean rel = GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfTbsByPrjIdFromDb(prj.getId(), tb, strErr);
                    if (rel) {
                        showSharePopupWindow(mDailyTaskTbListLayout, prj, tb);
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    }
                }
            }
        });
    }

    /**
     * Binds one row of business "7" from a TaskJflzBean. Type 2 is a house record under a project,
     * whose round icon marks whether it needs a check. Any other type is the project row. Double
     * click opens the detail, and swiping reveals a local-only delete. Share is hidden and does
     * nothing.
     */
    private void adapterConvertJflz(CommonViewHolder viewHolder, final TaskJflzBean jflzBean, final int position) {
        final SwipeMenuLayout smLayout = (SwipeMenuLayout) viewHolder.itemView;

        View layout = viewHolder.getView(R.id.list_item_layout);
        layout.findViewById(R.id.ly_prj_info);

        ImageView iv_item_task_prj = layout.findViewById(R.id.item_task_prj_iv);
        TextView tv_item_task_prj = layout.findViewById(R.id.item_task_prj_tv);
        iv_item_task_prj.setVisibility(View.GONE);
        tv_item_task_prj.setVisibility(View.GONE);

        ImageView iv_item_task_num = layout.findViewById(R.id.item_task_num_iv);
        TextView tv_item_task_num = layout.findViewById(R.id.item_task_num_tv);
        final TaskJflzPrj prj = jflzBean.getPrj();
        final TaskJflzFw tb = jflzBean.getTb();
        String num = String.valueOf((position + 1));
        // Same size rule as the other binders, written as a nested conditional: four digits give
        // 16, five give 13, otherwise 22.
        tv_item_task_num.setTextSize(num.length() == 4 ? 16 : (num.length() == 5 ? 13 : 22));
        tv_item_task_num.setText(num);
        TextView tv_item_task_prj_name = layout.findViewById(R.id.item_task_prj_name_tv);
        TextView tv_item_task_prj_time = layout.findViewById(R.id.item_task_prj_time_tv);
        TextView tv_item_task_prj_area = layout.findViewById(R.id.item_task_prj_area_tv);
        TextView tv_item_task_prj_state = layout.findViewById(R.id.item_task_prj_state_tv);
        TextView tv_item_task_prj_dcstate = layout.findViewById(R.id.item_task_prj_dcstate_tv);
        // 侧滑菜单中的按钮
        final Button btn_delete = (Button) viewHolder.getView(R.id.btnDelete);
        final View ly_share = viewHolder.getView(R.id.ly_share);
        ly_share.setVisibility(View.GONE);
        // Record rows take their name, states and icon from the record, falling back to the
        // project number when the record number is empty and the project type is "FW". The
        // location text always comes from the project.
        if (jflzBean.getType() == 2) {
            String itemName = StringUtil.getString(tb.getTbbh(), "");
            if (TextUtils.isEmpty(itemName) && "FW".equals(prj.getType())) {
                itemName = StringUtil.getString(prj.getTbbh(), "");
            }
            tv_item_task_prj_name.setText(itemName);
            tv_item_task_prj_dcstate.setVisibility(View.VISIBLE);
            iv_item_task_num.setImageResource(tb.isNeedhc() ? R.drawable.icon_blue_round
                    : R.drawable.icon_gray_round);
            tv_item_task_prj_time.setText(StringUtil.getString(prj.getFwzl(), ""));
            tv_item_task_prj_area.setVisibility(View.GONE);
            tv_item_task_prj_state.setText(Gallery.getStrTjState(tb.getTjState()));
            tv_item_task_prj_dcstate.setText(Gallery.getStrDcState(tb.getTaskState()));
            switch (tb.getTaskState()) {
                case 4:
                    tv_item_task_prj_dcstate.setTextColor(0xff4287ff);//蓝色
                    break;
                case 1:
                    tv_item_task_prj_dcstate.setTextColor(0xff2aa300);//绿色
                    break;
                default:
                    tv_item_task_prj_dcstate.setTextColor(0xffff5858);//红色
                    break;
            }
            // Only submit states 0, 5 and 2 set a colour here. Any other value leaves whatever
            // colour the recycled view already had.
            switch (tb.getTjState()) {
                case 0:
                    tv_item_task_prj_state.setTextColor(0xffff5858);//红色
                    break;
                case 5:
                    tv_item_task_prj_state.setTextColor(0xffd7d7d7);//灰色
                    break;
                case 2:
                    tv_item_task_prj_state.setTextColor(0xff2aa300);//绿色
                    break;
            }
        } else {
            tv_item_task_prj_dcstate.setVisibility(View.VISIBLE);
            iv_item_task_num.setImageResource(R.drawable.icon_blue_round);
            tv_item_task_prj_name.setText(StringUtil.getString(prj.getTbbh(), ""));
            tv_item_task_prj_time.setText(StringUtil.getString(prj.getFwzl(), ""));
            tv_item_task_prj_area.setVisibility(View.GONE);
            tv_item_task_prj_state.setText(Gallery.getStrTjState(prj.getTjState()));
            tv_item_task_prj_dcstate.setText(Gallery.getStrDcState(prj.getState()));
            switch (prj.getState()) {
                case 4:
                    tv_item_task_prj_dcstate.setTextColor(0xff4287ff);//蓝色
                    break;
                case 1:
                    tv_item_task_prj_dcstate.setTextColor(0xff2aa300);//绿色
                    break;
                default:
                    tv_item_task_prj_dcstate.setTextColor(0xffff5858);//红色
                    break;
            }
            switch (prj.getTjState()) {
                case 0:
                    tv_item_task_prj_state.setTextColor(0xffff5858);//红色
                    break;
                case 5:
                    tv_item_task_prj_state.setTextColor(0xffd7d7d7);//灰色
                    break;
                case 2:
                    tv_item_task_prj_state.setTextColor(0xff2aa300);//绿色
                    break;
            }
        }

        smLayout.setSwipeEnable(true);
        // Double click: prepare the project folder, load the project's main house record and open
        // the detail. A type 2 row also loads its own record and shows both, unless its own record
        // is the main one.
        layout.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                File filePath = new File(SurveyApp.GALLERY_DIR_PATH);
                File dir = new File(filePath.getAbsolutePath() + File.separator + prj.getId());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileUtils.setSnap_Path(dir.getAbsolutePath());

                hiddenLayout();
                TaskJflzFw mainTb = new TaskJflzFw();
                TaskJflzFw jnqxTb = new TaskJflzFw();
                GalleryDbManager.getInstance(DailyTaskTbListMgr.this.mContext.getApplicationContext()).getJflzFwMainByPrjIdFromDb(prj.getId(), mainTb, strErr);
                if (jflzBean.getType() == 2) {
                    GalleryDbManager.getInstance(DailyTaskTbListMgr.this.mContext.getApplicationContext()).getJflzById(tb.getId(), jnqxTb, strErr);
                    if (!jnqxTb.ismain()) {
                        mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, mainTb, jnqxTb);
                    } else {
                        mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, mainTb);
                    }
                } else {
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, mainTb);
                }
            }
        });

        // Unlike adapterConvert, this delete makes no server calls. A type 2 row deletes its
        // record and a project row deletes the project and its records, and both then update the
        // list, the "图斑"/"房屋" counts and the parent list.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //侧滑关闭
                smLayout.smoothClose();
                //删除前弹框提醒
                showConfirmDlg("确认删除", new LogoffDialog.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog dialog) {
                        dialog.dismiss();
                        boolean delOk = false;
                        if (jflzBean.getType() == 2) {
                            delOk = GalleryDbManager.getInstance(mContext).delTbById(tb.getId(), prj.getBizId(), strErr);
                        } else {
                            delOk = GalleryDbManager.getInstance(mContext).delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                        }
                        if (delOk) {
                            // 本地删除成功后，列表中对应数据也删除
                            taskJflzBeans.remove(position);
                            // 刷新图斑和房屋数量
                            tv_dczf_num_all.setText("图斑("
                                    + GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzTbNumFromDb(mTaskBiz, "图斑", strErr)
                                    + ")");
                            tv_dczf_num_my.setText("房屋("
                                    + GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzTbNumFromDb(mTaskBiz, "房屋", strErr)
                                    + ")");
                        }
                        if (delOk) {
                            loadMoreAdapter.notifyDataSetChanged();
                            // 删除后刷新项目列表页
                            if (mUiMgr.getDailyTaskListMgr().isLayoutInStack()) {
                                mUiMgr.getDailyTaskListMgr().refreshData();
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }

                    @Override
                    public void setcancel(LogoffDialog dialog) {
                        dialog.dismiss();
                    }
                });

            }
        });
        //不支持分享功能
        ly_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void changeTimeSortType() {
        // Flips Desc to Asc and Asc to Desc, mirroring the choice into mFilterBean's sort field,
        // then redraws the sort icon and reloads page 0. Any other sort type keeps timeSortType
        // and stores DESC.
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        FilterBean.SortInfo sort = FilterBean.SortInfo.DESC;
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
            mFilterBean.setSort(sort);
        }
        refreshTimeSortView();
        initDatas();
    }

    /**
     * Creates the photo folder for a new project under SurveyApp.GALLERY_DIR_PATH if needed, and
     * points FileUtils' snapshot path at it so captures for the new project are stored there.
     */
    private void creatPrjDir(String prjId) {
        File filePath = new File(SurveyApp.GALLERY_DIR_PATH);
        File dir = new File(filePath.getAbsolutePath() + File.separator + prjId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileUtils.setSnap_Path(dir.getAbsolutePath());
    }

    /**
     * Starts an archive share for one record. It prepares a fresh output file and stores the share
     * state, then loads the record's photos on a worker. With no photos, it asks the server for
     * the archive at once and posts code 1 or 2. With photos, it hands them and shareHandler to
     * uploadMediaFilesToOss, and handler cases 11 to 13 carry the share on while isArchiveSharing
     * is true.
     */
    final void downloadGalleryPdf(final TaskPrj prj, final Gallery item, final ArchiveTemplateBean t) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        // The folder path is GALLERY_DIR_PATH/archive/<record id>/. It is emptied first, then a
        // subfolder named by the current millisecond time receives the file, so each share writes
        // to a new location.
        String archiveTemplatePath = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator + item.getId() + File.separator;
        File parentFolder = new File(archiveTemplatePath);
        if (!parentFolder.exists()) {
            parentFolder.mkdirs();
        }
        FileUtil.deleteAllFilesOfDir(parentFolder, false);
        String folderPath = archiveTemplatePath + String.valueOf(new Date().getTime()) + File.separator;
        File file = new File(folderPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The default name is "未命名.pdf". Business "6" uses the project name followed by
        // "问题核实方案.pdf", and an empty name gives just "问题核实方案.pdf".
        String tb = "未命名.pdf";
        if ("6".equals(mTaskBiz.getId())) {
            tb = String.format(Locale.getDefault(), "%s问题核实方案.pdf", StringUtil.getString(prj.getPrjName(), ""));
        }
        archiveFile = new File(folderPath + tb);
        if (archiveFile.exists()) {
            archiveFile.delete();
        }
        // The share state is set before the worker starts, so any message arriving from the upload
        // path already sees isArchiveSharing and the right project, record and template.
        isArchiveSharing = true;
        archiveTb = item;
        archivePrj = prj;
        archiveTemplateId = t.getId();
        //先查询附件信息
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                mediaList.clear();
                canShareDirect = true;
                boolean ok = GalleryDbManager.getInstance(mContext).getPhotoListByGalleryIdFromDb(item.getId(), mediaList, strErr);
                boolean shared = false;
                if (ok) {
                    if (CollectionUtil.isEmpty(mediaList)) {
                        canShareDirect = true;
                        try {
                            if ("6".equals(mTaskBiz.getId())) {
                                JSONObject obj = new JSONObject();
                                JSONObject prjJson = ((TaskDczfPrj) prj).getShareJson();
                                JSONObject tbJson = ((TaskDczfTb) item).getShareJson();
                                String username = mApp.getUserName();
                                // The no-photo request uses the same JSON shape as shareHandler
                                // case 11, but with an empty "list" array.
                                tbJson.put("list", new JSONArray());
                                prjJson.put("tb", tbJson);
                                obj.put("username", StringUtil.getString(username, ""));
                                obj.put("prj", prjJson);
                                shared = mApp.getSurveyLogic().downloadTaskArchive(archiveFile, obj.toString(), t.getId(), strErr);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            strErr.append(ex.getMessage());
                        }
                    } else {
                        // Marked photos move ahead of unmarked ones. Collections.sort is stable,
                        // so each group keeps its stored order.
                        Collections.sort(mediaList, new Comparator<Media>() {
                            @Override
                            public int compare(Media g1, Media g2) {
                                if (g1.isMark() && !g2.isMark()) return -1;
                                if (g2.isMark() && !g1.isMark()) return 1;
                                return 0;
                            }
                        });
                        canShareDirect = false;
                        UptmpDbManager.getInstance(mContext).uploadMediaFilesToOss(
                                mApp, mediaList, item, shareHandler, strErr);
                    }
                }
                // When uploading was handed off, nothing is posted here. The result then comes
                // only through the messages shareHandler receives. A failed photo query also
                // leaves canShareDirect true and shared false, so it ends as code 2.
                if (canShareDirect) {
                    if (shared) {
                        Message message = new Message();
                        message.what = 1;
                        shareHandler.sendMessage(message);
                    } else {
                        shareHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }

    /**
     * Registers the three receivers once each. The null checks keep a second call from registering
     * duplicates, and unregistBroadcast in destroyLayout releases them.
     */
    private void initBroadcast() {
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new TaskUploadBroadcastReceiver();
            mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));
        }

        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new TaskAddBroadcastReceiver();
            mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
        }

        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMsgBroadcastReceiver();
            mContext.registerReceiver(mDczfMsgBroadcastReceiver, new IntentFilter("new.msg.dczf"));
        }
    }

    /**
     * Fills in region data for business "7" projects saved offline with an empty region code. The
     * work happens only when the network is up and the login is online. Each project's shape
     * centre is looked up on the server, and the result is written back locally. The list reloads
     * afterwards if the progress dialog is still showing.
     */
    private void handleOfflineData() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }

        if (!mApp.isOnlineLogin()) {
            return;
        }

        List<TaskJflzPrj> emptyJflzPrjs = new ArrayList<>();
        if (!GalleryDbManager.getInstance(mContext.getApplicationContext()).getEmptyXzqdmJflzPrjs(emptyJflzPrjs, strErr)) {
            return;
        }

        if (!CollectionUtil.isNotEmpty(emptyJflzPrjs)) {
            return;
        }

        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在处理离线新增数据");
        mProgress.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                for (TaskJflzPrj prj : emptyJflzPrjs) {
                    // The centre of the project's shape, converted to longitude and latitude, is
                    // the point used for both server lookups.
                    PubDef.GwPoint centerPoint = PubDef.GeoPointToGwPoint(MapUtil.getCenterPoint(prj.getShape()));
                    RegionEntity regionEntity = mApp.getSurveyLogic().getRegionFromServer(centerPoint.dLon, centerPoint.dLat, strErr);
                    // The region code and name are replaced only when the server returns both
                    // non-empty. Otherwise the old values, usually empty, are written back
                    // unchanged.
                    if (regionEntity != null && !TextUtils.isEmpty(regionEntity.getName()) && !TextUtils.isEmpty(regionEntity.getCode())) {
                        prj.setXzqdm(regionEntity.getCode());
                        prj.setXzqmc(regionEntity.getName());
                    }

                    StringBuffer fullName = new StringBuffer();
                    StringBuffer jdxzqdmsys = new StringBuffer();
                    // getVillageInfo fills two buffers. A non-empty fullName becomes the project's
                    // xzqdmsys value, and a non-empty jdxzqdmsys becomes its location text.
                    if (mApp.getSurveyLogic().getVillageInfo(fullName, jdxzqdmsys, centerPoint.dLon, centerPoint.dLat, strErr)) {
                        if (!TextUtils.isEmpty(fullName.toString())) {
                            prj.setXzqdmsys(fullName.toString());
                        }

                        if (!TextUtils.isEmpty(jdxzqdmsys.toString())) {
                            prj.setFwzl(jdxzqdmsys.toString());
                        }
                    }
                    // The update runs for every project, whether or not either lookup succeeded,
                    // and its result is not checked.
                    GalleryDbManager.getInstance(mContext.getApplicationContext()).updateJflzXzqdmAndFwzl(prj.getId(), prj.getXzqdm(), prj.getXzqmc(), prj.getXzqdmsys(), prj.getFwzl(), strErr);
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reload happens only if the dialog is still up. A path elsewhere that
                        // dismissed the shared dialog in the meantime suppresses this refresh.
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                            initDatas();
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the batch list of business "6", "-7" or "7" into batchFilterList. Other businesses
     * leave the list untouched, and a failed load shows the error text.
     */
    private void initBatchData() {
        if (mTaskBiz != null && "6".equals(mTaskBiz.getId())) {
            if (!GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfBatchList(batchFilterList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
            }
        } else if (mTaskBiz != null && "-7".equals(mTaskBiz.getId())) {
            if (!GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdBatchList(batchFilterList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
            }
        } else if (mTaskBiz != null && "7".equals(mTaskBiz.getId())) {
            if (!GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzBatchList(batchFilterList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
            }
        }
    }

    private void initBatchRecycler() {
        initBatchData();

        // Restores each batch's selection from selectBatchFilterList, the snapshot initDatas takes
        // after each query, by comparing batch names. Toggles made in a panel that was closed
        // without confirming are dropped. For example, with "A" confirmed and "B" tapped and
        // abandoned, reopening shows only "A".
        for (BatchFilterBean item : batchFilterList) {
            item.setSelect(false);
            for (BatchFilterBean selectBatchFilterBean : selectBatchFilterList) {
                if (item.getBatch().equals(selectBatchFilterBean.getBatch())) {
                    item.setSelect(true);
                    break;
                }
            }
        }

        (batchFilterAdapter = new CommonAdapter<BatchFilterBean>(mContext, BatchFilterBean.class, R.layout.item_batch_filter) {
            // Each chip shows its batch name and its selected state. A tap flips the bean's flag
            // and redraws the whole batch list. Nothing is queried until the panel is confirmed.
            @Override
            protected void convert(CommonViewHolder holder, BatchFilterBean batchFilterBean, int i) {
                TextView tv_batch = (TextView) holder.getView(R.id.tv_batch);
                tv_batch.setText(batchFilterBean.getBatch());
                tv_batch.setSelected(batchFilterBean.isSelect());
                tv_batch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        batchFilterBean.setSelect(!batchFilterBean.isSelect());
                        batchFilterAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).setItems(batchFilterList);
        recycler_view_batch.setAdapter(batchFilterAdapter);
    }

    /**
     * Wires the title bar, search, sort, tab, filter, add and upload actions. It runs once per
     * initUI, after all views are bound.
     */
    private void initClick()
    {
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                backBtnClick();
            }
        });

        // Switches to the map view of the same business and project. This list is only hidden, so
        // showLayoutFromStack can bring it back with its state.
        view_title_right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //切换到地图
                hiddenLayout();
                mUiMgr.getDailyTaskTbMapMgr().showLayout();
                mUiMgr.getDailyTaskTbMapMgr().setData(mTaskBiz, mTaskPrj);
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                searchByName();
            }
        });

        // Clearing the search box re-queries at once, so the list returns to the unfiltered page
        // without pressing search.
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener()
        {
            @Override
            public void OnClear()
            {
                searchByName();
            }
        });

        view_sort_time.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                changeTimeSortType();
            }
        });

        // The "all" tab removes "我的" from the filter list. For business "7" it also swaps "房屋" for
        // "图斑". Nothing happens when the tab is already selected.
        view_dczf_all.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!view_dczf_all.isSelected())
                {
                    view_dczf_all.setSelected(true);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(false);

                    //全部查询时，要是有"我的"删除，不要"房屋"

                    if (mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains("我的"))
                    {
                        mFilterBean.getFilters().remove("我的");
                    }

                    if ("7".equals(mTaskBiz.getId()) && mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains("房屋"))
                    {
                        mFilterBean.getFilters().remove("房屋");
                        //图斑添加
                        mFilterBean.getFilters().add("图斑");
                    }


                    initDatas();
                }
            }
        });

        // The "核实任务" tab makes sure "内业web端下发" is in the filter list, creating the bean or list if
        // needed. "我的" is removed only when "内业web端下发" had to be added, so ["我的"] becomes
        // ["内业web端下发"], while ["内业web端下发","我的"] is left as it is.
        view_dczf_xf.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!view_dczf_xf.isSelected())
                {
                    view_dczf_xf.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_my.setSelected(false);

                    //不要我的
                    if (mFilterBean == null)
                    {
                        mFilterBean = new FilterBean();
                        List<String> filters = new ArrayList<>();
                        filters.add("内业web端下发");
                        mFilterBean.setFilters(filters);

                    } else
                    {
                        if (CollectionUtil.isEmpty(mFilterBean.getFilters()))//没有
                        {
                            List<String> filters = new ArrayList<>();
                            filters.add("内业web端下发");
                            mFilterBean.setFilters(filters);

                        } else//有就判断删除保存就行
                        {
                            if (!mFilterBean.getFilters().contains("内业web端下发"))
                            {
                                mFilterBean.getFilters().add("内业web端下发");
                                if (mFilterBean.getFilters().contains("我的"))
                                {
                                    mFilterBean.getFilters().remove("我的");
                                }
                            }

                        }

                    }

                    initDatas();
                }
            }
        });

        // The "我的" tab. For business "7" it only swaps "图斑" for "房屋", and if "图斑" is absent
        // nothing changes. For the other businesses it adds "我的" and then removes "内业web端下发",
        // mirroring the "核实任务" tab.
        view_dczf_my.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!view_dczf_my.isSelected())
                {
                    view_dczf_my.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);

                    //要我的
                    if ("7".equals(mTaskBiz.getId()))
                    {
                        if (mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains("图斑"))
                        {
                            mFilterBean.getFilters().remove("图斑");
                            //房屋添加
                            mFilterBean.getFilters().add("房屋");
                        }
                    } else
                    {
                        if (mFilterBean == null)
                        {
                            mFilterBean = new FilterBean();
                            List<String> filters = new ArrayList<>();
                            filters.add("我的");
                            mFilterBean.setFilters(filters);
                        } else
                        {
                            if (CollectionUtil.isEmpty(mFilterBean.getFilters()))//没有
                            {
                                List<String> filters = new ArrayList<>();
                                filters.add("我的");
                                mFilterBean.setFilters(filters);
                            } else//有就判断删除保存就行
                            {
                                if (!mFilterBean.getFilters().contains("我的"))
                                {
                                    mFilterBean.getFilters().add("我的");
                                    if (mFilterBean.getFilters().contains("内业web端下发"))
                                    {
                                        mFilterBean.getFilters().remove("内业web端下发");
                                    }
                                }
                            }
                        }
                    }
                    initDatas();
                }
            }
        });

        // Business "1" uses the state popup. The other businesses open the filter panel, but only
        // if it is hidden and a filter bean exists. All toggles are cleared, each saved filter
        // string reselects the first view whose trimmed text equals it, and only the current
        // business's section is shown. The batch chips are reloaded in either case.
        view_filter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if ("1".equals(mTaskBiz.getId()))
                {
                    showFilterPopWindow(view_filter);
                } else
                {
                    if (filterFrame.getVisibility() == View.GONE)
                    {
                        //赋值
                        if (mFilterBean != null)
                        {
                            //先全部初始化
                            for (View wjbsView : wjbsFilterViews)
                            {
                                wjbsView.setSelected(false);
                            }
                            for (View rcxcView : rcxcFilterViews)
                            {
                                rcxcView.setSelected(false);
                            }
                            for (View xmjgView : xmjgFilterViews)
                            {
                                xmjgView.setSelected(false);
                            }
                            for (View xfjbView : xfjbFilterViews)
                            {
                                xfjbView.setSelected(false);
                            }
                            for (View dczfView : dczfFilterViews)
                            {
                                dczfView.setSelected(false);
                            }

                            //再根据筛选条件选中
                            List<String> filters = mFilterBean.getFilters();
                            if (filters != null && filters.size() > 0)
                            {
                                for (String filterStr : filters)
                                {
                                    if ("2".equals(mTaskBiz.getId()))
                                    {
                                        for (View wjbsView : wjbsFilterViews)
                                        {
                                            if (filterStr.equals(((TextView) wjbsView).getText().toString().trim()))
                                            {
                                                wjbsView.setSelected(true);
                                                break;
                                            }
                                        }

                                    } else if ("3".equals(mTaskBiz.getId()))
                                    {
                                        for (View rcxcView : rcxcFilterViews)
                                        {
                                            if (filterStr.equals(((TextView) rcxcView).getText().toString().trim()))
                                            {
                                                rcxcView.setSelected(true);
                                                break;
                                            }
                                        }
                                    } else if ("4".equals(mTaskBiz.getId()))
                                    {
                                        for (View xmjgView : xmjgFilterViews)
                                        {
                                            if (filterStr.equals(((TextView) xmjgView).getText().toString().trim()))
                                            {
                                                xmjgView.setSelected(true);
                                                break;
                                            }
                                        }
                                    } else if ("5".equals(mTaskBiz.getId()))
                                    {
                                        for (View xfjbView : xfjbFilterViews)
                                        {
                                            if (filterStr.equals(((TextView) xfjbView).getText().toString().trim()))
                                            {
                                                xfjbView.setSelected(true);
                                                break;
                                            }
                                        }
                                    } else if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId()))
                                    {
                                        for (View dczfView : dczfFilterViews)
                                        {
                                            if (filterStr.equals(((TextView) dczfView).getText().toString().trim()))
                                            {
                                                dczfView.setSelected(true);
                                                break;
                                            }
                                        }
                                    }
                                }

                            }

                            // Businesses "2" to "5" show the shared status section plus their own.
                            // "6", "-7" and "7" share the dczf section without the status block.
                            filterFrame.setVisibility(View.VISIBLE);

                            if ("2".equals(mTaskBiz.getId()))//违建别墅
                            {
                                ly_filter_status.setVisibility(View.VISIBLE);
                                ly_filter_wjbs.setVisibility(View.VISIBLE);
                                ly_filter_rcxc.setVisibility(View.GONE);
                                ly_filter_dczf.setVisibility(View.GONE);
                                ly_filter_xmjg.setVisibility(View.GONE);
                                ly_filter_xfjb.setVisibility(View.GONE);

                            } else if ("3".equals(mTaskBiz.getId()))//日常巡查
                            {
                                ly_filter_status.setVisibility(View.VISIBLE);
                                ly_filter_wjbs.setVisibility(View.GONE);
                                ly_filter_rcxc.setVisibility(View.VISIBLE);
                                ly_filter_xmjg.setVisibility(View.GONE);
                                ly_filter_xfjb.setVisibility(View.GONE);
                                ly_filter_dczf.setVisibility(View.GONE);
                            } else if ("4".equals(mTaskBiz.getId()))//项目监管
                            {
                                ly_filter_status.setVisibility(View.VISIBLE);
                                ly_filter_wjbs.setVisibility(View.GONE);
                                ly_filter_rcxc.setVisibility(View.GONE);
                                ly_filter_xmjg.setVisibility(View.VISIBLE);
                                ly_filter_xfjb.setVisibility(View.GONE);
                                ly_filter_dczf.setVisibility(View.GONE);

                            } else if ("5".equals(mTaskBiz.getId()))//信访举报
                            {
                                ly_filter_status.setVisibility(View.VISIBLE);
                                ly_filter_wjbs.setVisibility(View.GONE);
                                ly_filter_rcxc.setVisibility(View.GONE);
                                ly_filter_xmjg.setVisibility(View.GONE);
                                ly_filter_xfjb.setVisibility(View.VISIBLE);
                                ly_filter_dczf.setVisibility(View.GONE);

                            } else if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId()))
                            {
                                ly_filter_status.setVisibility(View.GONE);
                                ly_filter_wjbs.setVisibility(View.GONE);
                                ly_filter_rcxc.setVisibility(View.GONE);
                                ly_filter_xmjg.setVisibility(View.GONE);
                                ly_filter_xfjb.setVisibility(View.GONE);
                                ly_filter_dczf.setVisibility(View.VISIBLE);
                            }
                        }
                        initBatchRecycler();

                    }

                }

            }
        });

        // Creates a new, unsaved project and record for the current business with random UUID ids
        // and the creation time, then opens the detail screen in create mode. Businesses without a
        // branch do nothing. Only the "5" branch waits for a location and a name lookup before
        // opening.
        view_new.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Gallery gallery = null;
                TaskPrj prj = null;
                if ("2".equals(mTaskBiz.getId()))//违建别墅
                {
                    //prj
                    prj = new TaskWjbsPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("2");

                    //创建项目目录
                    creatPrjDir(prj.getId());

                    //createTime信息
                    long createTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(createTime));
                    prj.setUserid(mApp.getUserID());

                    //编号和name
                    int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getWjbsPrjSize(strErr);
                    // A size of -1 means the count failed. The error is shown, but the screen
                    // still opens without a name or number. Otherwise numbers under 10 are
                    // zero-padded: size 3 gives "04号" and "04", and size 9 gives "10号" and "10".
                    if (size == -1)
                    {
                        ToastUtil.showMsgInCenterLong(mContext, "getWjbsPrjSize获取违建别墅项目数目出错：" + strErr);
                    } else
                    {
                        if (size < 9)
                        {
                            prj.setPrjName("0" + (size + 1) + "号");
                            prj.setPrjNum("0" + (size + 1));
                        } else
                        {
                            prj.setPrjName("" + (size + 1) + "号");
                            prj.setPrjNum("" + (size + 1));
                        }
                    }

                    //gallery
                    gallery = new TaskWjbsTb();
                    gallery.setId(UUID.randomUUID().toString());
                    gallery.setPrjid(prj.getId());
                    gallery.setBizid("2");
                    gallery.setCreatTime(String.valueOf(createTime));
                    gallery.setMyCreate(true);

                    //切换
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, gallery, true, false, false, null, null, null,
                            null, null, false);

                } else if ("3".equals(mTaskBiz.getId()))//日常巡查
                {
                    //prj
                    prj = new TaskXcJgPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("3");
                    prj.setUserid(mApp.getUserID());
                    //创建项目目录
                    creatPrjDir(prj.getId());

                    //createTime信息
                    long createTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(createTime));

                    //编号和name
                    int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getRcxcPrjSize(strErr);
                    if (size == -1)
                    {
                        ToastUtil.showMsgInCenterLong(mContext, "获取日常巡查项目数目出错：" + strErr);
                    } else
                    {
                        if (size < 9)
                        {
                            prj.setPrjName("0" + (size + 1) + "号");
                            prj.setPrjNum("0" + (size + 1));
                        } else
                        {
                            prj.setPrjName("" + (size + 1) + "号");
                            prj.setPrjNum("" + (size + 1));
                        }
                    }


                    //gallery
                    gallery = new TaskXcJgTb();
                    gallery.setId(UUID.randomUUID().toString());
                    gallery.setPrjid(prj.getId());
                    gallery.setBizid("3");
                    gallery.setCreatTime(String.valueOf(createTime));
                    gallery.setMyCreate(true);

                    //切换
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, gallery, true, false, false, null, null, null,
                            null, null, false);
                } else if ("4".equals(mTaskBiz.getId()))//项目监管
                {
                    //prj
                    prj = new TaskXcJgPrj();
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("4");
                    prj.setUserid(mApp.getUserID());

                    //创建项目目录
                    creatPrjDir(prj.getId());

                    //createTime信息
                    long createTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(createTime));

                    //编号和name
                    int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getXmjgPrjSize(strErr);
                    if (size == -1)
                    {
                        ToastUtil.showMsgInCenterLong(mContext, "获取项目监管项目数目出错：" + strErr);
                    } else
                    {
                        if (size < 9)
                        {
                            prj.setPrjName("0" + (size + 1) + "号");
                            prj.setPrjNum("0" + (size + 1));
                        } else
                        {
                            prj.setPrjName("" + (size + 1) + "号");
                            prj.setPrjNum("" + (size + 1));
                        }
                    }

                    //gallery
                    gallery = new TaskXcJgTb();
                    gallery.setId(UUID.randomUUID().toString());
                    gallery.setPrjid(prj.getId());
                    gallery.setBizid("4");
                    gallery.setCreatTime(String.valueOf(createTime));
                    gallery.setMyCreate(true);

                    //切换
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, gallery, true, false, false, null, null, null,
                            null, null, false);
                } else if ("5".equals(mTaskBiz.getId()))//信访举报
                {
                    // Business "5" needs the current location to build a default name. Without one
                    // it shows "未获取到当前位置" and stops, after the project folder has already been
                    // created.
                    TaskXfjbPrj taskXfjbPrj = new TaskXfjbPrj();
                    taskXfjbPrj.setId(UUID.randomUUID().toString());
                    taskXfjbPrj.setBizId("5");

                    //创建项目目录
                    creatPrjDir(taskXfjbPrj.getId());

                    //createTime信息
                    long createTime = System.currentTimeMillis();
                    taskXfjbPrj.setCreateTime(String.valueOf(createTime));
                    taskXfjbPrj.setUserid(mApp.getUserID());


                    taskXfjbPrj.setMyCreate(true);
                    //gallery
                    TaskXfjbTb taskXfjbTb = new TaskXfjbTb();
                    taskXfjbTb.setId(UUID.randomUUID().toString());
                    taskXfjbTb.setPrjid(taskXfjbPrj.getId());
                    taskXfjbTb.setBizid("5");
                    taskXfjbTb.setCreatTime(String.valueOf(createTime));
                    taskXfjbTb.setMyCreate(true);
                    taskXfjbTb.setUserid(mApp.getUserID());

                    //默认名称
                    GeoPoint myLoc = mApp.getMyLocationOverlay().getMyLocation();
                    if (myLoc == null)
                    {
                        ToastUtil.showMsgInCenterLong(mContext, "未获取到当前位置");
                        return;
                    }
                    // The location is stored as integer microdegrees, so dividing by 1e6 gives
                    // degrees, for example 116397000 becoming 116.397.
                    final double dblLon = myLoc.getLongitudeE6() / 1e6;
                    final double dblLat = myLoc.getLatitudeE6() / 1e6;

                    if (mProgress == null)
                    {
                        mProgress = new ProgressDialog(mContext);
                    }
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setMessage("请稍后...");
                    mProgress.show();
                    // getGalleryName runs inside the Observable, and its failure becomes an error
                    // carrying "获取默认名称失败！" and strErr. The subscription is added to
                    // compositeDisposable so destroyLayout can cancel it.
                    Disposable disposable = Observable.create(new ObservableOnSubscribe<String>()
                    {
                        @Override
                        public void subscribe(ObservableEmitter<String> e) throws Exception
                        {
                            StringBuffer buffer = new StringBuffer();
                            boolean result = GalleryDbManager.getInstance(mContext).getGalleryName(mApp, dblLon, dblLat, buffer, strErr);
                            if (result)
                            {
                                e.onNext(buffer.toString());
                                e.onComplete();
                            } else
                            {
                                if (!e.isDisposed())
                                    e.onError(new Throwable("获取默认名称失败！" + strErr.toString()));
                            }
                        }
                    }).compose(RxJavaUtil.transformerToMain()).subscribe(
                            new Consumer<String>()
                            {
                                @Override
                                public void accept(String name) throws Exception
                                {
                                    if (mProgress != null && mProgress.isShowing())
                                    {
                                        mProgress.dismiss();
                                    }
                                    //编号和name
                                    int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfjbPrjSize(strErr);
                                    // The name is the looked-up text plus a zero-padded count plus
                                    // "号". With the name "X" and 0 existing records, this gives
                                    // "X01号". A failed count stops here without opening the detail
                                    // screen.
                                    String size_numName = "";
                                    if (size == -1)
                                    {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取信访举报项目数目出错：" + strErr);
                                        return;
                                    } else
                                    {
                                        if (size < 9)
                                        {
                                            size_numName = "0" + (size + 1);
                                        } else
                                        {
                                            size_numName = "" + (size + 1);
                                        }
                                    }

                                    String finalName = name;
                                    taskXfjbPrj.setPrjName(finalName + size_numName + "号");

                                    //切换
                                    hiddenLayout();
                                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(taskXfjbPrj, taskXfjbTb, true, false, false, null, null,
                                            null, null, null, false);
                                }
                            }, new Consumer<Throwable>()
                            {
                                @Override
                                public void accept(Throwable throwable) throws Exception
                                {
                                    if (mProgress != null && mProgress.isShowing())
                                    {
                                        mProgress.dismiss();
                                    }
                                    Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                }
                            });
                    compositeDisposable.add(disposable);
                } else if ("6".equals(mTaskBiz.getId()))
                {
                    //prj
                    prj = new TaskDczfPrj();
                    // A business "6" project starts with source type 1, marked as the user's own
                    // task, and with a level derived from the role ids saved under
                    // "user"/"roleids". No number is assigned here.
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("6");
                    prj.setUserid(mApp.getUserID());
                    ((TaskDczfPrj) prj).setSourceType(1);
                    ((TaskDczfPrj) prj).setLevel(DczfLevelDef.getFromRoleIds((String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));//给默认级别

                    //创建项目目录
                    creatPrjDir(prj.getId());

                    //createTime信息
                    long createTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(createTime));

                    ((TaskDczfPrj) prj).setMyTask(true);

                    //gallery
                    TaskDczfTb gallery_dczf = new TaskDczfTb();
                    gallery_dczf.setId(UUID.randomUUID().toString());
                    gallery_dczf.setPrjid(prj.getId());
                    gallery_dczf.setBizid("6");
                    gallery_dczf.setCreatTime(String.valueOf(createTime));
                    gallery_dczf.setMyCreate(true);
                    gallery_dczf.setUserid(mApp.getUserID());

                    gallery = gallery_dczf;

                    //切换
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, gallery, true, false, false, null, null, null,
                            null, null, false);
                } else if ("-7".equals(mTaskBiz.getId()))
                {
                    //prj
                    prj = new TaskLzgdPrj();
                    // A business "-7" project is created as type "FW". Its level comes from the
                    // saved role ids and its region from the saved "provinces" value. The record
                    // gets the project's own id and is the main record, so the two share one id.
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("-7");
                    ((TaskLzgdPrj) prj).setType("FW");
                    ((TaskLzgdPrj) prj).setMpjg(1);
                    ((TaskLzgdPrj) prj).setSffz(2);
                    ((TaskLzgdPrj) prj).setYhlevel(LzgdLevelDef.getFromRoleIds((String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));//给默认级别
                    ((TaskLzgdPrj) prj).setYhxzqdm(String.valueOf((String) SharedPrefrencesUtil.getData(mContext, "user", "provinces", "")));//默认行政区划为登录用户所在行政区划

                    //创建项目目录
                    creatPrjDir(prj.getId());

                    //createTime信息
                    long createTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(createTime));

                    ((TaskLzgdPrj) prj).setIsmycreate(true);
                    prj.setState(0);

                    //编号
                    int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdPrjSize(strErr);
                    // The number is "FW" plus the next count padded to four digits, so 41 existing
                    // projects give "FW0042". A failed count (-1) leaves the number unset.
                    if (size != -1)
                    {
                        ((TaskLzgdPrj) prj).setTbbh("FW" + String.format(Locale.getDefault(), "%04d", (size + 1)));
                    }

                    //gallery
                    TaskLzgdTb gallery_lzgd = new TaskLzgdTb();
                    gallery_lzgd.setId(prj.getId());
                    gallery_lzgd.setPrjid(prj.getId());
                    gallery_lzgd.setBizid("-7");
                    gallery_lzgd.setCreatTime(String.valueOf(createTime));
                    gallery_lzgd.setIsmain(true);
                    gallery_lzgd.setMyCreate(true);
                    gallery_lzgd.setJszt_syzt_sfyz(true);
                    gallery_lzgd.setSyzt_bccm(true);
                    gallery_lzgd.setJszt_sfbccm(true);
                    gallery = gallery_lzgd;

                    //切换
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, gallery, true, false, false, null, null, null,
                            null, null, false);


                } else if ("7".equals(mTaskBiz.getId()))
                {
                    //prj
                    prj = new TaskJflzPrj();
                    // Business "7" mirrors "-7" but gives the project a separate random sjbh,
                    // which the main house record copies. The count comes from getJflzFwSize, so
                    // numbers follow existing house records.
                    prj.setId(UUID.randomUUID().toString());
                    ((TaskJflzPrj) prj).setSjbh(UUID.randomUUID().toString());
                    prj.setBizId("7");
                    ((TaskJflzPrj) prj).setType("FW");
                    ((TaskJflzPrj) prj).setMpjg(1);
                    ((TaskJflzPrj) prj).setSffz(2);

                    //创建项目目录
                    creatPrjDir(prj.getId());

                    //createTime信息
                    long createTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(createTime));

                    ((TaskJflzPrj) prj).setIsmycreate(true);
                    prj.setState(0);

                    //编号
                    int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzFwSize(strErr);
                    if (size != -1)
                    {
                        ((TaskJflzPrj) prj).setTbbh("FW" + String.format(Locale.getDefault(), "%04d", (size + 1)));
                    }

                    //gallery
                    TaskJflzFw gallery_jflzfw = new TaskJflzFw();
                    gallery_jflzfw.setId(prj.getId());
                    gallery_jflzfw.setSjbh(((TaskJflzPrj) prj).getSjbh());
                    gallery_jflzfw.setPrjid(prj.getId());
                    gallery_jflzfw.setBizid("7");
                    gallery_jflzfw.setCreatTime(String.valueOf(createTime));
                    gallery_jflzfw.setIsmain(true);
                    gallery_jflzfw.setMyCreate(true);
                    gallery_jflzfw.setJszt_sfbccm(1);
                    gallery = gallery_jflzfw;

                    //切换
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, gallery, true, false, false, null, null, null,
                            null, null, false);


                } else
                {
                    return;
                }
            }
        });

        // Opens the upload screen for this business with request code 14 through
        // startActivityForResult. The cast requires mContext to be the MainActivity.
        view_upload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(mContext, TaskUploadActivity.class);
                intent.putExtra("request_code", 14);
                intent.putExtra("bizId", mTaskBiz.getId());
                ((MainActivity) mContext).startActivityForResult(intent, 14);
            }
        });
    }

    /**
     * Reloads the first page (page 0) for the current business and replaces that business's list.
     * Afterwards it stops the loading footer and allows load-more only when exactly 20 rows came
     * back. A null business only stops the footer.
     */
    private void initDatas() {
        if (null == mTaskBiz) {
            if (null != loadMoreAdapter)
                loadMoreAdapter.loadingComplete();
            return;
        }

        if ("1".equals(mTaskBiz.getId())) {
            //一般任务图斑
            count = GalleryDbManager.getInstance(mContext).getYbrwTbsFromDb(mTaskPrj.getId(),
                    timeSortType, currentState, et_searchkey.getText().toString().trim(), 0,
                    galleries, strErr);
            // A count of -1 marks a failed query: the footer stops, the error shows, and the old
            // list stays on screen.
            if (count == -1) {
                if (null != loadMoreAdapter)
                    loadMoreAdapter.loadingComplete();
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }

            // The drone-time check runs only when there are rows, the login is online and the
            // network is up. Otherwise the local rows are shown directly, with a toast explaining
            // why the check was skipped.
            if (!(galleries.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext))) {
                HashMap<String, Long> hashMap = new HashMap<>();
                // Joins the loaded ids with commas and drops the trailing one, so ids a, b and c
                // become "a,b,c".
                StringBuilder ids = new StringBuilder();
                for (Gallery gallery : galleries) {
                    ids.append(gallery.getId()).append(",");
                }
                if (ids.length() > 0)
                    ids.deleteCharAt(ids.length() - 1);
                if (null == mProgress)
                    mProgress = new ProgressDialog(mContext);
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setMessage("请稍后...");
                mProgress.show();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The server call runs on a worker thread. getDroneTime fills hashMap with
                        // id to server drone time, and the list update goes back to the UI thread.
                        final boolean bResult = mApp.getSurveyLogic().getDroneTime(ids.toString(),
                                hashMap, strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mProgress && mProgress.isShowing())
                                    mProgress.dismiss();
                                // On failure the local rows are still shown, without the drone
                                // update, and the error shows.
                                if (!bResult) {
                                    if (null != loadMoreAdapter) {
                                        loadMoreAdapter.loadingComplete();
                                        loadMoreAdapter.setLoadMore(galleries.size() == 20);
                                        commonAdapter.setItems(galleries);
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                } else {
                                    // A row is updated only when the server time is newer than the
                                    // local one. An id missing from the map gives
                                    // String.valueOf(null), which is "null", which parses to the
                                    // default 0, so that row is never updated. An updated row gets
                                    // drone state 1, a recomputed survey state, a new modify time,
                                    // and state 3 in place of 2, and is then saved again.
                                    for (Gallery gallery : galleries) {
                                        //服务端时间较新时更新本地无人机状态
                                        if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(hashMap.get(gallery.getId())), 0)) {
                                            gallery.setDroneState(1);
                                            gallery.setDroneTime(StringUtil.getLong(String.valueOf(hashMap.get(gallery.getId())), 0));
                                            GalleryDbManager.getInstance(mContext.getApplicationContext())
                                                    .updateDroneStateAndTime(mTaskBiz.getId(), gallery.getId(), gallery.getDroneState(),
                                                            gallery.getDroneTime(), strErr);

                                            TaskPrj prj = new TaskPrj();
                                            prj.setBizId("1");
                                            //调查状态校正
                                            Constant.checkTaskTbStateAfterInfoChange(
                                                    gallery,
                                                    prj,
                                                    GalleryDbManager.getInstance(mContext).getMediaListSizeByGalleryIdFromDb(gallery.getId(), strErr));
                                            if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),
                                                    gallery.getId(), String.valueOf(System.currentTimeMillis()),
                                                    strErr)) Log.e("haha", "backBtnClick: " + strErr);

                                            if (gallery.getTaskState() == 2) {
                                                boolean istrue = GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(),
                                                        strErr);
                                                if (!istrue) {
                                                    Log.e("haha", "修改图斑调查状态失败: " + strErr);
                                                } else {
                                                    gallery.setTaskState(3);
                                                }
                                            }
                                            GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery, strErr);
                                        }
                                    }
                                    if (null != loadMoreAdapter) {
                                        loadMoreAdapter.loadingComplete();

                                        // A full page of 20 means more may follow. With 13 rows,
                                        // load-more turns off, and with exactly 20 rows in total
                                        // the next request returns an empty page.
                                        if (galleries.size() == 20) {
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
                };
                ThreadUtil.runOnSubThreadC(runnable);
            } else {
                if (null != loadMoreAdapter) {
                    loadMoreAdapter.loadingComplete();

                    if (galleries.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    commonAdapter.setItems(galleries);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                if (!mApp.isOnlineLogin())
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                else if (!ConnectUtil.isNetworkConnected(mContext))
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            }
        } else if ("2".equals(mTaskBiz.getId())) {
            // Businesses "2" to "5" read local data only. A null loadMoreAdapter returns before
            // the list is replaced, so nothing changes until initRecycler has run.
            List<TaskWjbsPrj> list = new ArrayList<>();
            count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getWjbsPrjsFromDb(list,
                    mFilterBean,
                    et_searchkey.getText().toString().trim(),
                    0,
                    strErr);
            if (count == -1) {
                if(null != loadMoreAdapter)
                    loadMoreAdapter.loadingComplete();
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }

            if(null == loadMoreAdapter)
                return;
            loadMoreAdapter.loadingComplete();

            if (list.size() == 20) {
                loadMoreAdapter.setLoadMore(true);
            } else {
                loadMoreAdapter.setLoadMore(false);
            }
            taskWjbsPrjs.clear();
            taskWjbsPrjs.addAll(list);
            loadMoreAdapter.notifyDataSetChanged();
        } else if ("3".equals(mTaskBiz.getId())) {
            //日常巡查
            List<TaskXcJgPrj> list = new ArrayList<>();
            count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getRcxcPrjsFromDb(list, mFilterBean,
                    et_searchkey.getText().toString().trim(),
                    0,
                    strErr);
            if (count == -1) {
                if(null != loadMoreAdapter)
                    loadMoreAdapter.loadingComplete();
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }

            if(null == loadMoreAdapter)
                return;
            loadMoreAdapter.loadingComplete();
            if (list.size() == 20) {
                loadMoreAdapter.setLoadMore(true);
            } else {
                loadMoreAdapter.setLoadMore(false);
            }
            taskXcPrjs.clear();
            taskXcPrjs.addAll(list);
            loadMoreAdapter.notifyDataSetChanged();
        } else if ("4".equals(mTaskBiz.getId())) {
            List<TaskXcJgPrj> list = new ArrayList<>();
            count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getXmjgPrjsFromDb(list, mFilterBean,
                    et_searchkey.getText().toString().trim(),
                    0,
                    strErr);
            if (count == -1) {
                if(null != loadMoreAdapter)
                    loadMoreAdapter.loadingComplete();
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }

            if(null == loadMoreAdapter)
                return;
            loadMoreAdapter.loadingComplete();
            if (list.size() == 20) {
                loadMoreAdapter.setLoadMore(true);
            } else {
                loadMoreAdapter.setLoadMore(false);
            }
            taskJgPrjs.clear();
            taskJgPrjs.addAll(list);
            loadMoreAdapter.notifyDataSetChanged();
        } else if ("5".equals(mTaskBiz.getId())) {
            List<TaskXfjbPrj> list = new ArrayList<>();
            count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfjbPrjsFromDb(list, mFilterBean,
                    et_searchkey.getText().toString().trim(),
                    0,
                    strErr);
            if (count == -1) {
                if(null != loadMoreAdapter)
                    loadMoreAdapter.loadingComplete();
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }

            if(null == loadMoreAdapter)
                return;
            loadMoreAdapter.loadingComplete();

            if (list.size() == 20) {
                loadMoreAdapter.setLoadMore(true);
            } else {
                loadMoreAdapter.setLoadMore(false);
            }
            taskXfjbPrjs.clear();
            taskXfjbPrjs.addAll(list);
            loadMoreAdapter.notifyDataSetChanged();
        } else if ("6".equals(mTaskBiz.getId())) {
            // Business "6" also passes the batch list. After the query it snapshots the selected
            // batches for initBatchRecycler and recounts the three tabs, then runs the same
            // drone-time check as business "1", keyed by each project's gallery id.
            List<TaskDczfPrj> list = new ArrayList<>();
            count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjsFromDb(
                    list,
                    mFilterBean,
                    batchFilterList,
                    et_searchkey.getText().toString().trim(),
                    0,
                    strErr);
            // Like branches "2" to "5", this failure path also ends the loading state.
            if (count == -1) {
                if(null != loadMoreAdapter)
                    loadMoreAdapter.loadingComplete();
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }

            //刷新一下筛选条件选中的批次
            selectBatchFilterList.clear();
            for (BatchFilterBean bean : batchFilterList) {
                if (bean.isSelect()) {
                    selectBatchFilterList.add(new BatchFilterBean(bean.getBatch(), true));
                }
            }

            tv_dczf_num_all.setText("全部(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
            tv_dczf_num_xf.setText("核实任务(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
            tv_dczf_num_my.setText("我的(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");

            if (!(list.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext))) {
                HashMap<String, Long> hashMap = new HashMap<>();
                StringBuilder ids = new StringBuilder();
                //将所有图斑id放到一起去
                for (TaskDczfPrj taskDczfPrj : list) {
                    ids.append(taskDczfPrj.getGalleryId()).append(",");
                }
                if (ids.length() > 0)
                    ids.deleteCharAt(ids.length() - 1);

                if (null == mProgress)
                    mProgress = new ProgressDialog(mContext);
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setMessage("请稍后...");
                mProgress.show();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        final boolean bResult = mApp.getSurveyLogic().getDroneTime(ids.toString(),
                                hashMap, strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mProgress && mProgress.isShowing())
                                    mProgress.dismiss();
                                if (!bResult) {
                                    if(null != loadMoreAdapter) {
                                        loadMoreAdapter.loadingComplete();
                                        loadMoreAdapter.setLoadMore(list.size() == 20);
                                        taskDczfPrjs.clear();
                                        taskDczfPrjs.addAll(list);
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                } else {
                                    // Besides the drone fields, an updated project has its
                                    // TaskDczfTb reloaded and its survey state recomputed from the
                                    // photo count. The project is marked as the user's task, both
                                    // records are written back, and the project's state is reread
                                    // from the database.
                                    for (TaskDczfPrj dczfPrj : list) {
                                        if (dczfPrj.getDroneTime() < StringUtil.getLong(String.valueOf(hashMap.get(dczfPrj.getGalleryId())), 0)) {
                                            dczfPrj.setDroneState(1);
                                            dczfPrj.setDroneTime(StringUtil.getLong(String.valueOf(hashMap.get(dczfPrj.getGalleryId())), 0));
                                            GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(
                                                    mTaskBiz.getId(),
                                                    dczfPrj.getGalleryId(),
                                                    dczfPrj.getDroneState(),
                                                    dczfPrj.getDroneTime(),
                                                    strErr);

                                            //查询当前图斑
                                            TaskDczfTb tb = new TaskDczfTb();
                                            GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfTbsByPrjIdFromDb(dczfPrj.getId(), tb, strErr);
                                            //调查状态校正
                                            Constant.checkTaskTbStateAfterInfoChange(
                                                    tb,
                                                    dczfPrj,
                                                    GalleryDbManager.getInstance(mContext).getMediaListSizeByGalleryIdFromDb(tb.getId(), strErr));
                                            if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(tb.getBizid(), tb.getId(), String.valueOf(System.currentTimeMillis()),
                                                    strErr)) {
                                                Log.e("haha", "backBtnClick: " + strErr);
                                            }

                                            dczfPrj.setMyTask(true);
                                            GalleryDbManager.getInstance(mContext)
                                                    .insertDczfPrjToDb(dczfPrj, true, strErr);
                                            GalleryDbManager.getInstance(mContext)
                                                    .insertDczfTbToDb(tb, true, strErr);

                                            GalleryDbManager.getInstance(mContext)
                                                    .getTbStateFromDb(dczfPrj, strErr);
                                        }
                                    }
                                    if(null != loadMoreAdapter){
                                        loadMoreAdapter.loadingComplete();
                                        if (list.size() == 20){
                                            loadMoreAdapter.setLoadMore(true);
                                        } else {
                                            loadMoreAdapter.setLoadMore(false);
                                        }
                                        taskDczfPrjs.clear();
                                        taskDczfPrjs.addAll(list);
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }

                                    // The tabs are recounted again after the update, because the
                                    // writes above can move projects between tabs.
                                    tv_dczf_num_all.setText("全部(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                                    tv_dczf_num_xf.setText("核实任务(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
                                    tv_dczf_num_my.setText("我的(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");
                                }
                            }
                        });
                    }
                };
                ThreadUtil.runOnSubThreadC(runnable);
            } else {
                if (null != loadMoreAdapter) {
                    loadMoreAdapter.loadingComplete();
                    if (list.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskDczfPrjs.clear();
                    taskDczfPrjs.addAll(list);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                if (!mApp.isOnlineLogin())
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                else if (!ConnectUtil.isNetworkConnected(mContext))
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            }
        } else if ("-7".equals(mTaskBiz.getId())) {
            // Businesses "-7" and "7" load local beans with the batch filter, snapshot the
            // selected batches, and refresh their tab counts. Business "-7" uses three tabs and
            // "7" uses "图斑" and "房屋".
            List<TaskLzgdBean> list = new ArrayList<>();
            count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdBeansFromDb(
                    list,
                    mFilterBean,
                    batchFilterList,
                    et_searchkey.getText().toString().trim(),
                    0,
                    strErr);
            if (count == -1) {
                if(null != loadMoreAdapter)
                    loadMoreAdapter.loadingComplete();
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }

            if (null != loadMoreAdapter) {
                loadMoreAdapter.loadingComplete();
                if (list.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                taskLzgdBeans.clear();
                taskLzgdBeans.addAll(list);
                loadMoreAdapter.notifyDataSetChanged();
            }

            //刷新一下筛选条件选中的批次
            selectBatchFilterList.clear();
            for (BatchFilterBean bean : batchFilterList) {
                if (bean.isSelect()) {
                    selectBatchFilterList.add(new BatchFilterBean(bean.getBatch(), true));
                }
            }

            tv_dczf_num_all.setText("全部(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdPrjSize(strErr) + ")");
            tv_dczf_num_xf.setText("核实任务(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfLzgdPrjSize(strErr) + ")");
            tv_dczf_num_my.setText("我的(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyLzgdPrjSize(strErr) + ")");
        } else if ("7".equals(mTaskBiz.getId())) {
            List<TaskJflzBean> list = new ArrayList<>();
            count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzBeansFromDb(
                    list,
                    mFilterBean,
                    batchFilterList,
                    et_searchkey.getText().toString().trim(),
                    0,
                    "",
                    strErr);
            if (count == -1) {
                if(null != loadMoreAdapter)
                    loadMoreAdapter.loadingComplete();
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }

            if (null != loadMoreAdapter) {
                loadMoreAdapter.loadingComplete();
                if (list.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                taskJflzBeans.clear();
                taskJflzBeans.addAll(list);
                loadMoreAdapter.notifyDataSetChanged();
            }

            //刷新一下筛选条件选中的批次
            selectBatchFilterList.clear();
            for (BatchFilterBean bean : batchFilterList) {
                if (bean.isSelect()) {
                    selectBatchFilterList.add(new BatchFilterBean(bean.getBatch(), true));
                }
            }

            tv_dczf_num_all.setText("图斑(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzTbNumFromDb(mTaskBiz, "图斑", strErr) + ")");
            tv_dczf_num_my.setText("房屋(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzTbNumFromDb(mTaskBiz, "房屋", strErr) + ")");
        }
    }

    /**
     * Decides whether the new-message marker of business "6" shows. A stored message newer than
     * the last sync record shows it at once. Otherwise, when online, all server messages up to now
     * are fetched and saved, the newest time is kept in lastServerDczfMsgTime, and
     * initLocalDczfMsgData compares again on the UI thread.
     */
    private void initDczfMsgData() {
        TaskLoadRecord lastRecord = GalleryDbManager.getInstance(mContext).getBizLastSyncRecord("6", strErr);
        long lastTime = 0;
        if(lastRecord != null){
            lastTime = lastRecord.getTime();
        }
        PubDef.GwMessage localMsg = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
        long localMsgTime = 0;
        if(localMsg != null){
            localMsgTime = StringUtil.getLong(localMsg.time, 0);
        }

        if(localMsgTime > lastTime){
            view_new_msg.setVisibility(View.VISIBLE);
        } else {
            if(!mApp.isOnlineLogin()
                    || !ConnectUtil.isNetworkConnected(mContext)){
                initLocalDczfMsgData();
                return;
            }

            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    List<PubDef.GwMessage> msgs = new ArrayList<>();
                    if(mApp.getSurveyLogic().getBizTaskMessages("6",
                            (long) 0, System.currentTimeMillis(), msgs, strErr)){
                        if(CollectionUtil.isNotEmpty(msgs)){
                            UserDbManager.getInstance(mContext).saveTextMessage(msgs, strErr);
                            //找到最新时间
                            Collections.sort(msgs, new Comparator<PubDef.GwMessage>() {
                                // Sorts newest first, so element 0 holds the newest time. Times
                                // that fail to parse count as 0. For example, times 90, 120 and
                                // 100 sort to 120, 100, 90.
                                @Override
                                public int compare(PubDef.GwMessage t0, PubDef.GwMessage t1) {
                                    long l0 = StringUtil.getLong(t0.time, 0);
                                    long l1 = StringUtil.getLong(t1.time, 0);
                                    if(l0 > l1){
                                        return -1;
                                    } else if(l0 < l1){
                                        return 1;
                                    }
                                    return 0;
                                }
                            });
                            lastServerDczfMsgTime = StringUtil.getLong(msgs.get(0).time, 0);
                        }
                    }

                    // The comparison runs even when the fetch failed. It then falls back to the
                    // newest stored message.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initLocalDczfMsgData();
                        }
                    });
                }
            });

        }

    }

    //与本地消息比较
    private void initLocalDczfMsgData(){
        // Shows the marker when the newest known message is later than the last sync time of
        // business "6". The server time found earlier is preferred, and the stored local message
        // is used only when none was found. With a sync time of 100 and a server time of 120, the
        // marker appears.
        TaskLoadRecord lastRecord = GalleryDbManager.getInstance(mContext).getBizLastSyncRecord("6", strErr);
        long lastTime = 0;
        if(lastRecord != null){
            lastTime = lastRecord.getTime();
        }

        long localMsgTime = 0;
        if(lastServerDczfMsgTime > 0){
            localMsgTime = lastServerDczfMsgTime;
        } else {
            PubDef.GwMessage localMsg = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
            if(localMsg != null){
                localMsgTime = StringUtil.getLong(localMsg.time, 0);
            }
        }
        if(localMsgTime > lastTime){
            view_new_msg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 任务列表
     */
    private void initRecycler() {
        // Builds a new CommonAdapter for the current business, wraps it in a fresh
        // LoadMoreAdapter, and attaches it to the RecyclerView, with load-more off until initDatas
        // decides. Businesses "3" and "4" share a row type but bind different lists. An unknown
        // business leaves the previous adapters in place.
        if("1".equals(mTaskBiz.getId())){
            /**
             * 图斑
             */
            commonAdapter = new CommonAdapter<Gallery>(mContext, Gallery.class, R.layout.item_del_task_prj_layout) {

                @Override
                protected void convert(final CommonViewHolder holder, final Gallery gallery, int position) {

                    // 获取item视图
                    SwipeMenuLayout viewCache = (SwipeMenuLayout) holder.itemView;
                    // Business "1" rows show individual records, not projects. They cannot be
                    // swiped, and only the state badge is visible in the state area.
                    View rlContent = holder.getView(R.id.list_item_layout);//内容

                    rlContent.findViewById(R.id.ly_prj_info);
                    ImageView itemImage = (ImageView) rlContent.findViewById(R.id.item_task_prj_iv);// 压的小图
                    TextView itemWarnNum = ((TextView) rlContent.findViewById(R.id.item_task_prj_tv));
                    itemWarnNum.setVisibility(View.GONE);

                    TextView itemTbbhTv = (TextView) rlContent.findViewById(R.id.item_task_prj_name_tv); //图斑编号
                    TextView itemTimeTv = (TextView) rlContent.findViewById(R.id.item_task_prj_time_tv);//时间
                    TextView itemAreaTv = (TextView) rlContent.findViewById(R.id.item_task_prj_area_tv);//亩数
                    TextView txt_folderName = (TextView) rlContent.findViewById(R.id.item_task_prj_state_tv);
                    TextView txt_state = (TextView) rlContent.findViewById(R.id.item_task_tb_state);//任务状态

                    holder.getView(R.id.ly_share).setVisibility(View.GONE);

                    txt_folderName.setVisibility(View.GONE);
                    txt_state.setVisibility(View.VISIBLE);

                    if (gallery != null) {
                        if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                            itemImage.setImageResource(R.drawable.default_pic);
                        } else {
                            RequestOptions options = new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.default_pic)
                                    .error(R.drawable.error_pic);
                            Glide.with(DailyTaskTbListMgr.this.mContext)
                                    .load(gallery.getLastPicPath())
                                    .apply(options)
                                    .into(itemImage);
                        }

                        itemTbbhTv.setText(gallery.getTbbh());
                        // An empty area is shown as "0亩".
                        itemAreaTv.setText(TextUtils.isEmpty(gallery.getMj())?"0亩":gallery.getMj()+"亩");
                        // The time is the last modify time parsed as milliseconds. An empty or
                        // non-numeric value throws, and the time is then left blank.
                        try {
                            itemTimeTv.setText(QuickSnapMgr.formatter.format(new Date(Long.parseLong(gallery.getLastModifyTime()))));
                        } catch (Exception e) {
                            e.printStackTrace();
                            itemTimeTv.setText("");
                        }

                        viewCache.setSwipeEnable(false);

                        String showState = Gallery.getStrState(gallery.getTaskState());
                        // "补充待提交" is shortened to "补充待交" to fit the badge. The badge background is
                        // chosen by state: 0 red, 1 blue, 2 green, anything else red.
                        if("补充待提交".equals(showState)){
                            showState = "补充待交";
                        }
                        txt_state.setText(showState);
                        switch (gallery.getTaskState()) {
                            case 0: {
                                txt_state.setBackgroundResource(R.drawable.bg_state_red);
                                break;
                            }
                            case 1: {
                                txt_state.setBackgroundResource(R.drawable.bg_state_blue);
                                break;
                            }
                            case 2: {
                                txt_state.setBackgroundResource(R.drawable.bg_state_green);
                                break;
                            }
                            default: {
                                txt_state.setBackgroundResource(R.drawable.bg_state_red);
                            }
                        }
                    }

                    // For business "1" the photo folder is named after the record id, not a
                    // project id. A bare TaskPrj with bizId "1" tells the detail screen which
                    // business it is.
                    rlContent.setOnClickListener(new DoubleClickListener() {
                        @Override
                        public void onDoubleClick(View v) {
                            //创建当前图斑文件夹
                            File file = new File(SurveyApp.GALLERY_DIR_PATH);
                            File file1 = new File(file.getAbsolutePath() + File.separator + gallery.getId());
                            if (!file1.exists()) {
                                file1.mkdirs();
                            }
                            FileUtils.setSnap_Path(file1.getAbsolutePath());

                            //显示图斑详情
                            hiddenLayout();
                            TaskPrj bean = new TaskPrj();
                            bean.setBizId("1");
                            mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(bean, gallery);
                        }
                    });
                }

            };
            // The same wiring repeats for every business: wrap the adapter, bind the list, set the
            // loading row, attach it, start with load-more off, and route load-more requests to
            // loadMoreDatas.
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(galleries);
            loadMoreAdapter.setLoadingView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
        } else if("2".equals(mTaskBiz.getId())){
            commonAdapter = new CommonAdapter<TaskWjbsPrj>(mContext, TaskWjbsPrj.class, R.layout.item_del_task_prj_layout) {

                @Override
                protected void convert(final CommonViewHolder holder, final TaskWjbsPrj item, int position) {
                    adapterConvert(holder, item, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(taskWjbsPrjs);
            loadMoreAdapter.setLoadingView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
        } else if("3".equals(mTaskBiz.getId())
                || "4".equals(mTaskBiz.getId())){
            commonAdapter = new CommonAdapter<TaskXcJgPrj>(mContext, TaskXcJgPrj.class, R.layout.item_del_task_prj_layout) {

                @Override
                protected void convert(final CommonViewHolder holder, final TaskXcJgPrj item, int position) {
                    adapterConvert(holder, item, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            if("3".equals(mTaskBiz.getId())){
                commonAdapter.setItems(taskXcPrjs);
            } else {
                commonAdapter.setItems(taskJgPrjs);
            }

            loadMoreAdapter.setLoadingView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });

        } else if("5".equals(mTaskBiz.getId())){
            commonAdapter = new CommonAdapter<TaskXfjbPrj>(mContext, TaskXfjbPrj.class, R.layout.item_del_task_prj_layout) {

                @Override
                protected void convert(final CommonViewHolder holder, final TaskXfjbPrj item, int position) {
                    adapterConvert(holder, item, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(taskXfjbPrjs);
            loadMoreAdapter.setLoadingView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });

        } else if("6".equals(mTaskBiz.getId())){
            commonAdapter = new CommonAdapter<TaskDczfPrj>(mContext, TaskDczfPrj.class, R.layout.item_del_task_prj_layout) {

                @Override
                protected void convert(final CommonViewHolder holder, final TaskDczfPrj item, int position) {
                    adapterConvert(holder, item, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(taskDczfPrjs);
            loadMoreAdapter.setLoadingView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
        } else if("-7".equals(mTaskBiz.getId())){
            /**
             * 林长工单
             */
            commonAdapter = new CommonAdapter<TaskLzgdBean>(mContext, TaskLzgdBean.class, R.layout.item_del_lzgd_task_prj_layout) {

                @Override
                protected void convert(final CommonViewHolder holder, final TaskLzgdBean item, int position) {
                    adapterConvert(holder, item, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(taskLzgdBeans);
            loadMoreAdapter.setLoadingView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });

        } else if("7".equals(mTaskBiz.getId())){
            commonAdapter = new CommonAdapter<TaskJflzBean>(mContext, TaskJflzBean.class, R.layout.item_del_lzgd_task_prj_layout) {

                @Override
                protected void convert(final CommonViewHolder holder, final TaskJflzBean item, int position) {
                    adapterConvertJflz(holder, item, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(taskJflzBeans);
            loadMoreAdapter.setLoadingView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });

        } else {
            return;
        }


    }

    /*
    初始化全部状态
     */
    private void initStateData(){
        // Rebuilds the state popup entries in place: "全部" with state 9, then states 0 to 3
        // labelled by Gallery.getStrState, with none selected and no current state. The chosen
        // entry's state value is passed unchanged to the business "1" query.
        if(stateList == null){
            stateList = new ArrayList<>();
        } else {
            stateList.clear();
        }

        TaskState bean0 = new TaskState(9, "全部", false);
        stateList.add(bean0);

        TaskState bean = new TaskState();
        bean.setState(0);
        bean.setStrState(Gallery.getStrState(bean.getState()));
        stateList.add(bean);

        TaskState bean1 = new TaskState();
        bean1.setState(1);
        bean1.setStrState(Gallery.getStrState(bean1.getState()));
        stateList.add(bean1);

        TaskState bean2 = new TaskState();
        bean2.setState(2);
        bean2.setStrState(Gallery.getStrState(bean2.getState()));
        stateList.add(bean2);

        TaskState bean3 = new TaskState();
        bean3.setState(3);
        bean3.setStrState(Gallery.getStrState(bean3.getState()));
        stateList.add(bean3);

        currentState = null;
    }

    //状态
    private ImageView iv_level_status;

    //来源
    private ImageView iv_level_source;

    /**
     * Inflates the screen and binds every view, registering this class as the click listener for
     * the filter panel widgets. It fills the per-business filter groups and sets up
     * pull-to-refresh. Only then does it run initClick, the state list, the receivers and the
     * disposable container, which all need the bound views.
     */
    private void initUI() {
        mDailyTaskTbListLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_tb_list_layout, null);
        backView = mDailyTaskTbListLayout.findViewById(R.id.title_back);
        tv_title = (TextView) mDailyTaskTbListLayout.findViewById(R.id.title_tv);
        view_title_right = mDailyTaskTbListLayout.findViewById(R.id.title_right);
        tv_title_right = (TextView) mDailyTaskTbListLayout.findViewById(R.id.title_tv_map_list);
        iv_title_right = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.title_iv_map_list);
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);

        et_searchkey = (GwEditText) mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_et_key);
        tv_search = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_tv_search);
        view_sort_time = mDailyTaskTbListLayout.findViewById(R.id.task_tb_sort_time);
        tv_sort_time = mDailyTaskTbListLayout.findViewById(R.id.task_tb_sort_time_tv);
        iv_sort_time = mDailyTaskTbListLayout.findViewById(R.id.task_tb_sort_time_iv);
        view_filter = mDailyTaskTbListLayout.findViewById(R.id.task_tb_filter);
        iv_filter = mDailyTaskTbListLayout.findViewById(R.id.task_tb_filter_iv);
        tv_filter = mDailyTaskTbListLayout.findViewById(R.id.tv_filter);

        view_dczf_all = mDailyTaskTbListLayout.findViewById(R.id.task_tb_dczf_all);
        tv_dczf_num_all = mDailyTaskTbListLayout.findViewById(R.id.tv_task_tb_dczf_all);
        view_dczf_xf = mDailyTaskTbListLayout.findViewById(R.id.task_tb_dczf_xf);
        tv_dczf_num_xf = mDailyTaskTbListLayout.findViewById(R.id.tv_task_tb_dczf_xf);
        view_dczf_my = mDailyTaskTbListLayout.findViewById(R.id.task_tb_dczf_my);
        tv_dczf_num_my = mDailyTaskTbListLayout.findViewById(R.id.tv_task_tb_dczf_my);
        view_dczf_divider = mDailyTaskTbListLayout.findViewById(R.id.task_tb_dczf_divider);
        tv_filter_num = mDailyTaskTbListLayout.findViewById(R.id.tv_filter_num);
        swipeRefreshLayout = mDailyTaskTbListLayout.findViewById(R.id.swipeRefreshLayout);
        recyclerView = mDailyTaskTbListLayout.findViewById(R.id.task_tb_recycler);
        // Both lists scroll vertically in normal order. The batch list inside the filter panel is
        // set up the same way further down.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        view_new = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_add);
        tv_new = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_add_tv);
        view_upload = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_upload);
        view_new_msg = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_new_msg_tv);
        tv_submit = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_submit_tv);

        // A tap on the dim frame itself, outside the panel, closes the filter panel without
        // applying anything; onClick handles the filter_frame id.
        filterFrame = (FrameLayout) mDailyTaskTbListLayout.findViewById(R.id.filter_frame);
        filterFrame.setOnClickListener(this);

        reset = (TextView) mDailyTaskTbListLayout.findViewById(R.id.reset);
        reset.setOnClickListener(this);
        ok = (TextView) mDailyTaskTbListLayout.findViewById(R.id.ok);
        ok.setOnClickListener(this);

        //状态
        ly_filter_status = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_status);
        ly_filter_status.setOnClickListener(this);
        ly_title_status = mDailyTaskTbListLayout.findViewById(R.id.ly_title_status);
        ly_title_status.setOnClickListener(this);
        iv_level_status = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_status);
        iv_level_status.setOnClickListener(this);
        ly_content_status = mDailyTaskTbListLayout.findViewById(R.id.ly_content_status);
        ly_content_status.setOnClickListener(this);

        tv_wdc = mDailyTaskTbListLayout.findViewById(R.id.tv_wdc);
        tv_wdc.setOnClickListener(this);
        tv_ydc = mDailyTaskTbListLayout.findViewById(R.id.tv_ydc);
        tv_ydc.setOnClickListener(this);
        tv_ytj = mDailyTaskTbListLayout.findViewById(R.id.tv_ytj);
        tv_ytj.setOnClickListener(this);
        tv_bcdtj = mDailyTaskTbListLayout.findViewById(R.id.tv_bcdtj);
        tv_bcdtj.setOnClickListener(this);

        ly_filter_wjbs = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_wjbs);
        ly_filter_wjbs.setOnClickListener(this);
        //来源
        ly_title_source = mDailyTaskTbListLayout.findViewById(R.id.ly_title_source);
        ly_title_source.setOnClickListener(this);
        iv_level_source = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_source);
        iv_level_source.setOnClickListener(this);
        ly_content_source = mDailyTaskTbListLayout.findViewById(R.id.ly_content_source);
        ly_content_source.setOnClickListener(this);
        tv_wjbs_wyxz = mDailyTaskTbListLayout.findViewById(R.id.tv_wjbs_wyxz);
        tv_wjbs_wyxz.setOnClickListener(this);
        tv_wjbs_xfzr = mDailyTaskTbListLayout.findViewById(R.id.tv_wjbs_xfzr);
        tv_wjbs_xfzr.setOnClickListener(this);

        ly_title_stqlx = mDailyTaskTbListLayout.findViewById(R.id.ly_title_stqlx);
        ly_title_stqlx.setOnClickListener(this);
        iv_level_stqlx = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_stqlx);
        iv_level_stqlx.setOnClickListener(this);
        ly_content_stqlx = mDailyTaskTbListLayout.findViewById(R.id.ly_content_stqlx);
        ly_content_stqlx.setOnClickListener(this);
        tv_gjgy = mDailyTaskTbListLayout.findViewById(R.id.tv_gjgy);
        tv_gjgy.setOnClickListener(this);
        tv_zrbhq = mDailyTaskTbListLayout.findViewById(R.id.tv_zrbhq);
        tv_zrbhq.setOnClickListener(this);
        tv_fjmsq = mDailyTaskTbListLayout.findViewById(R.id.tv_fjmsq);
        tv_fjmsq.setOnClickListener(this);
        tv_slgy = mDailyTaskTbListLayout.findViewById(R.id.tv_slgy);
        tv_slgy.setOnClickListener(this);
        tv_dzgy = mDailyTaskTbListLayout.findViewById(R.id.tv_dzgy);
        tv_dzgy.setOnClickListener(this);
        tv_sdgy = mDailyTaskTbListLayout.findViewById(R.id.tv_sdgy);
        tv_sdgy.setOnClickListener(this);
        tv_hygy = mDailyTaskTbListLayout.findViewById(R.id.tv_hygy);
        tv_hygy.setOnClickListener(this);
        tv_zyhd = mDailyTaskTbListLayout.findViewById(R.id.tv_zyhd);
        tv_zyhd.setOnClickListener(this);
        tv_yyssybhq = mDailyTaskTbListLayout.findViewById(R.id.tv_yyssybhq);
        tv_yyssybhq.setOnClickListener(this);
        tv_qtstgnq = mDailyTaskTbListLayout.findViewById(R.id.tv_qtstgnq);
        tv_qtstgnq.setOnClickListener(this);

        ly_filter_rcxc = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_rcxc);
        ly_filter_rcxc.setOnClickListener(this);
        ly_title_xclx = mDailyTaskTbListLayout.findViewById(R.id.ly_title_xclx);
        ly_title_xclx.setOnClickListener(this);
        iv_level_xclx = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_xclx);
        iv_level_xclx.setOnClickListener(this);
        ly_content_xclx = mDailyTaskTbListLayout.findViewById(R.id.ly_content_xclx);
        ly_content_xclx.setOnClickListener(this);
        tv_kswfxc = mDailyTaskTbListLayout.findViewById(R.id.tv_kswfxc);
        tv_kswfxc.setOnClickListener(this);
        tv_tdwfxc = mDailyTaskTbListLayout.findViewById(R.id.tv_tdwfxc);
        tv_tdwfxc.setOnClickListener(this);
        tv_clbzdxc = mDailyTaskTbListLayout.findViewById(R.id.tv_clbzdxc);
        tv_clbzdxc.setOnClickListener(this);

        ly_filter_xmjg = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_xmjg);
        ly_filter_xmjg.setOnClickListener(this);
        ly_title_xmlx = mDailyTaskTbListLayout.findViewById(R.id.ly_title_xmlx);
        ly_title_xmlx.setOnClickListener(this);
        iv_level_xmlx = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_xmlx);
        iv_level_xmlx.setOnClickListener(this);
        ly_content_xmlx = mDailyTaskTbListLayout.findViewById(R.id.ly_content_xmlx);
        ly_content_xmlx.setOnClickListener(this);
        tv_tdzzxm = mDailyTaskTbListLayout.findViewById(R.id.tv_tdzzxm);
        tv_tdzzxm.setOnClickListener(this);
        tv_phjgxm = mDailyTaskTbListLayout.findViewById(R.id.tv_phjgxm);
        tv_phjgxm.setOnClickListener(this);
        tv_nmjfxm = mDailyTaskTbListLayout.findViewById(R.id.tv_nmjfxm);
        tv_nmjfxm.setOnClickListener(this);

        ly_filter_xfjb = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_xfjb);
        ly_filter_xfjb.setOnClickListener(this);
        ly_title_sjly = mDailyTaskTbListLayout.findViewById(R.id.ly_title_sjly);
        ly_title_sjly.setOnClickListener(this);
        iv_level_sjly = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_sjly);
        iv_level_sjly.setOnClickListener(this);
        ly_content_sjly = mDailyTaskTbListLayout.findViewById(R.id.ly_content_sjly);
        ly_content_sjly.setOnClickListener(this);
        tv_wyxz = mDailyTaskTbListLayout.findViewById(R.id.tv_wyxz);
        tv_wyxz.setOnClickListener(this);
        tv_xf = mDailyTaskTbListLayout.findViewById(R.id.tv_xf);
        tv_xf.setOnClickListener(this);

        ly_filter_dczf = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_dczf);
        ly_filter_dczf.setOnClickListener(this);

        ly_title_wtqk = mDailyTaskTbListLayout.findViewById(R.id.ly_title_wtqk);
        ly_title_wtqk.setOnClickListener(this);
        iv_level_wtqk = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_wtqk);
        iv_level_wtqk.setOnClickListener(this);
        ly_content_wtqk = mDailyTaskTbListLayout.findViewById(R.id.ly_content_wtqk);
        ly_content_wtqk.setOnClickListener(this);
        tv_ywt = mDailyTaskTbListLayout.findViewById(R.id.tv_ywt);
        tv_ywt.setOnClickListener(this);
        tv_wwt = mDailyTaskTbListLayout.findViewById(R.id.tv_wwt);
        tv_wwt.setOnClickListener(this);
        tv_whs = mDailyTaskTbListLayout.findViewById(R.id.tv_whs);
        tv_whs.setOnClickListener(this);

        //数据来源
        ly_title_dczf_sjly = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_sjly);
        ly_title_dczf_sjly.setOnClickListener(this);
        iv_level_dczf_sjly = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_dczf_sjly);
        ly_content_dczf_sjly = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_sjly);
        tv_dczf_wyxz = mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wyxz);
        tv_dczf_wyxz.setOnClickListener(this);
        tv_dczf_nyxf = mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_nyxf);
        tv_dczf_nyxf.setOnClickListener(this);
        tv_dczf_wyxs = mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wyxs);
        tv_dczf_wyxs.setOnClickListener(this);

        ly_title_dczf_tasktype = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_tasktype);
        iv_dczf_tasktype = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_tasktype);
        ly_content_dczf_tasktype = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_tasktype);
        tv_dczf_all = mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_all);
        tv_dczf_my = mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_my);
        ly_title_dczf_tasktype.setOnClickListener(this);
        tv_dczf_all.setOnClickListener(this);
        tv_dczf_my.setOnClickListener(this);

        ly_title_dczf_status_dc = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_status);
        iv_dczf_status_dc = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_level_status);
        ly_content_dczf_status_dc = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_status);
        tv_dczf_status_wdc = mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wdc);
        tv_dczf_status_ydc = mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_ydc);
        tv_dczf_status_bcdc = mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_bcdc);
        ly_title_dczf_status_dc.setOnClickListener(this);
        tv_dczf_status_wdc.setOnClickListener(this);
        tv_dczf_status_ydc.setOnClickListener(this);
        tv_dczf_status_bcdc.setOnClickListener(this);

        ly_title_dczf_status_tj = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_status_tj);
        iv_dczf_status_tj = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_level_status_tj);
        ly_content_dczf_status_tj = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_status_tj);
        tv_dczf_status_wtj = mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wtj);
        tv_dczf_status_ytj = mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_ytj);
        ly_title_dczf_status_tj.setOnClickListener(this);
        tv_dczf_status_wtj.setOnClickListener(this);
        tv_dczf_status_ytj.setOnClickListener(this);

        view_jflz_ytb = mDailyTaskTbListLayout.findViewById(R.id.view_jflz_ytb);
        tv_jflz_ytb = mDailyTaskTbListLayout.findViewById(R.id.tv_jflz_ytb);
        tv_jflz_ytb.setOnClickListener(this);

        ly_title_jflz_reset = mDailyTaskTbListLayout.findViewById(R.id.ly_title_jflz_reset);
        iv_level_jflz_reset = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_jflz_reset);
        ly_content_jflz_reset = mDailyTaskTbListLayout.findViewById(R.id.ly_content_jflz_reset);
        tv_jflz_is_reset = mDailyTaskTbListLayout.findViewById(R.id.tv_jflz_is_reset);
        tv_jflz_not_reset = mDailyTaskTbListLayout.findViewById(R.id.tv_jflz_not_reset);
        ly_title_jflz_reset.setOnClickListener(this);
        tv_jflz_is_reset.setOnClickListener(this);
        tv_jflz_not_reset.setOnClickListener(this);

        ly_title_lzgd_type = mDailyTaskTbListLayout.findViewById(R.id.ly_title_lzgd_type);
        iv_level_lzgd_type = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_lzgd_type);
        ly_content_lzgd_type = mDailyTaskTbListLayout.findViewById(R.id.ly_content_lzgd_type);
        tv_lzgd_type_tb = mDailyTaskTbListLayout.findViewById(R.id.tv_lzgd_type_tb);
        tv_lzgd_type_fw = mDailyTaskTbListLayout.findViewById(R.id.tv_lzgd_type_fw);
        tv_lzgd_type_tb.setOnClickListener(this);
        tv_lzgd_type_fw.setOnClickListener(this);

        //任务批次
        ly_title_dczf_batch = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_batch);
        iv_dczf_batch = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_batch);
        ly_content_dczf_batch = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_batch);
        recycler_view_batch = mDailyTaskTbListLayout.findViewById(R.id.recycler_view_batch);
        recycler_view_batch.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        ly_title_dczf_batch.setOnClickListener(this);

        // The four status toggles tv_wdc, tv_ydc, tv_ytj and tv_bcdtj appear in the wjbs, rcxc,
        // xmjg and xfjb groups. Businesses "2" to "5" all show the shared status section, so reset
        // and confirm must include them for each business.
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

        // One group serves businesses "6", "-7" and "7". setData removes the two lzgd type toggles
        // for "7", so they neither reset nor contribute filter strings there, and destroyLayout
        // clears the group for the next initUI.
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

        dczfFilterViews.add(tv_lzgd_type_tb);
        dczfFilterViews.add(tv_lzgd_type_fw);

        dczfFilterViews.add(tv_jflz_ytb);
        dczfFilterViews.add(tv_jflz_is_reset);
        dczfFilterViews.add(tv_jflz_not_reset);

        // Pull-to-refresh waits one second on an Rx timer, then reloads page 0 and stops the
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                //延时1秒后重新加载数据并结束刷新
                Observable.timer(1L, TimeUnit.SECONDS)
                        .compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                initDatas();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
            }
        });
        refreshTimeSortView();
        initClick();
        initStateData();
        initBroadcast();
        // Recreates the container only when it is missing or already disposed, because
        // destroyLayout disposes it and a disposed container drops anything added later.
        if(compositeDisposable == null || compositeDisposable.isDisposed()){
            compositeDisposable = new CompositeDisposable();
        }
    }

    // Loads the next page (20 items) for the current task type and appends it to the list
    private void loadMoreDatas() {
        // The next page index is the row count divided by 20. With 40 rows loaded, page 2 (the
        // third page) is requested.
        if ("1".equals(mTaskBiz.getId())) {
            // 再加载20条
            int pager = galleries.size() / 20;

            // For business id "1", the database read runs inside an Observable. The result is
            // delivered through RxJavaUtil.transformerToMain, so both consumers below touch views
            // on the main thread.
            Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Gallery>>() {
                @Override
                public void subscribe(ObservableEmitter<List<Gallery>> emitter) throws Exception {
                    List<Gallery> moreGalls = new ArrayList<>();
                    // A -1 result becomes an Rx error with the strErr text, which the error
                    // consumer below shows after stopping the footer.
                    if (GalleryDbManager
                            .getInstance(mContext)
                            .getYbrwTbsFromDb(mTaskPrj.getId(),
                                    timeSortType,
                                    currentState,et_searchkey.getText().toString().trim(), pager, moreGalls, strErr) == -1) {
                        emitter.onError(new Throwable(String.valueOf(strErr)));
                        return;
                    }
                    emitter.onNext(moreGalls);
                    emitter.onComplete();
                }
            }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<Gallery>>() {//consumer
                @Override
                public void accept(final List<Gallery> moreGalls) throws Exception {
                    // A non-empty page with an online login and network goes through the
                    // drone-time check before it is appended. Otherwise the page is appended as
                    // read.
                    if (moreGalls != null && moreGalls.size() != 0&&mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {

                        final HashMap<String, Long> map = new HashMap<>();
                        //id字符串
                        final StringBuilder builder = new StringBuilder();
                        // The ids of only this page are joined with commas for the drone-time
                        // request, for example "a,b,c".
                        for (Gallery gallery : moreGalls) {
                            builder.append(gallery.getId());
                            builder.append(",");
                        }
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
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
                                // getDroneTime fills map with id to time. It runs on a worker
                                // thread because it is a network call, and the UI work is posted
                                // back afterwards.
                                final boolean bResult = mApp.getSurveyLogic().getDroneTime(builder.toString(), map, strErr);

                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                        // When the lookup fails, the page is still appended,
                                        // without the drone update, and the error is shown.
                                        if (!bResult) {
                                            if (loadMoreAdapter != null) {
                                                loadMoreAdapter.loadingComplete();
                                                loadMoreAdapter.setLoadMore(moreGalls.size() == 20);
                                                galleries.addAll(moreGalls);
                                                commonAdapter.setItems(galleries);
                                                loadMoreAdapter.notifyDataSetChanged();
                                            }
                                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                            return;
                                        }

                                        //更新数据得操作
                                        for (Gallery gallery : moreGalls) {
                                            // The same update rule as in initDatas: only rows
                                            // whose server time is newer change. Missing ids parse
                                            // to 0, and an updated state 2 becomes 3.
                                            if (gallery.getDroneTime() < com.garralin.cloudquery_leader.util.StringUtil.getLong(String.valueOf(map.get(gallery.getId())), 0)) {

                                                gallery.setDroneState(1);
                                                gallery.setDroneTime(com.garralin.cloudquery_leader.util.StringUtil.getLong(String.valueOf(map.get(gallery.getId())), 0));
                                                GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(), strErr);
                                                // 检查图斑结论 修改
                                                //底库先本地修改状态，自动重新判定状态
                                                TaskPrj prj = new TaskPrj();
                                                prj.setBizId("1");
                                                Constant.checkTaskTbStateAfterInfoChange(gallery, prj, GalleryDbManager.getInstance(mContext).getMediaListSizeByGalleryIdFromDb(gallery.getId(), strErr));

                                                if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                                    Log.e("haha", "backBtnClick: " + strErr);
                                                }

                                                if (gallery.getTaskState() == 2) {
                                                    if (!GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), strErr)) {
                                                        Log.e("haha", "修改图斑调查状态失败: " + strErr);
                                                    } else {
                                                        gallery.setTaskState(3);
                                                    }
                                                }

                                                GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery, strErr);

                                            }
                                        }

                                        if (loadMoreAdapter != null) {
                                            loadMoreAdapter.loadingComplete();
                                        } else {
                                            return;
                                        }
                                        // RecyclerView throws if its adapter is notified while it
                                        // is computing a layout. The append is then posted to run
                                        // after the layout pass; otherwise it runs at once.
                                        if (recyclerView.isComputingLayout()) {
                                            recyclerView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (moreGalls.size() != 20) {
                                                        loadMoreAdapter.setLoadMore(false);
                                                    } else {
                                                        loadMoreAdapter.setLoadMore(true);
                                                    }
                                                    // 添加刚请求的数据；
                                                    galleries.addAll(moreGalls);
                                                    // 显示数据；
                                                    commonAdapter.setItems(galleries);
                                                    loadMoreAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        } else {
                                            if (moreGalls.size() != 20) {
                                                loadMoreAdapter.setLoadMore(false);
                                            } else {
                                                loadMoreAdapter.setLoadMore(true);
                                            }
                                            // 添加刚请求的数据；
                                            galleries.addAll(moreGalls);
                                            // 显示数据；
                                            commonAdapter.setItems(galleries);
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }

                                    }
                                });

                            }
                        });

                    } else {

                        // An empty page, or one loaded offline, is appended without the drone
                        // check. The offline or no-network toast follows the append.
                        loadMoreAdapter.loadingComplete();
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (moreGalls.size() != 20) {
                                        loadMoreAdapter.setLoadMore(false);
                                    } else {
                                        loadMoreAdapter.setLoadMore(true);
                                    }
                                    // 添加刚请求的数据；
                                    galleries.addAll(moreGalls);
                                    // 显示数据；
                                    commonAdapter.setItems(galleries);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            if (moreGalls.size() != 20) {
                                loadMoreAdapter.setLoadMore(false);
                            } else {
                                loadMoreAdapter.setLoadMore(true);
                            }
                            // 添加刚请求的数据；
                            galleries.addAll(moreGalls);
                            // 显示数据；
                            commonAdapter.setItems(galleries);
                            loadMoreAdapter.notifyDataSetChanged();
                        }

                        if (!mApp.isOnlineLogin()) {
                            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                            return;
                        }
                        if (!ConnectUtil.isNetworkConnected(mContext)) {
                            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                            return;
                        }

                    }

                }
            }, new Consumer<Throwable>() { //error consumer
                // A failed page read only stops the footer and shows the error. The list and the
                // load-more flag stay as they were.
                @Override
                public void accept(Throwable e) throws Exception {
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.loadingComplete();
                    }
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

            compositeDisposable.add(disposable);

        } else if("2".equals(mTaskBiz.getId())){
            // Businesses "2" to "5", "-7" and "7" read the next page directly on the calling
            // thread, then append it using the same isComputingLayout guard.
            int pager = taskWjbsPrjs.size() / 20;
            List<TaskWjbsPrj> taskWjbsPrjs1 = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getWjbsPrjsFromDb(taskWjbsPrjs1, mFilterBean, et_searchkey.getText().toString().trim(), pager, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            } else {
                loadMoreAdapter.loadingComplete();
            }

            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskWjbsPrjs1.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskWjbsPrjs.addAll(taskWjbsPrjs1);

                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                if (taskWjbsPrjs1.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                taskWjbsPrjs.addAll(taskWjbsPrjs1);
                loadMoreAdapter.notifyDataSetChanged();
            }

        }
        else if("3".equals(mTaskBiz.getId())){
            int pager = taskXcPrjs.size() / 20;
            List<TaskXcJgPrj> taskXcPrjs1 = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getRcxcPrjsFromDb(taskXcPrjs1, mFilterBean, et_searchkey.getText().toString().trim(), pager, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            } else {
                loadMoreAdapter.loadingComplete();
            }

            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskXcPrjs1.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskXcPrjs.addAll(taskXcPrjs1);

                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                if (taskXcPrjs1.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                taskXcPrjs.addAll(taskXcPrjs1);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
        else if("4".equals(mTaskBiz.getId())){
            int pager = taskJgPrjs.size() / 20;
            List<TaskXcJgPrj> taskJgPrjs1 = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getXmjgPrjsFromDb(taskJgPrjs1, mFilterBean, et_searchkey.getText().toString().trim(), pager, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            } else {
                loadMoreAdapter.loadingComplete();
            }

            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskJgPrjs1.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskJgPrjs.addAll(taskJgPrjs1);

                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                if (taskJgPrjs1.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                taskJgPrjs.addAll(taskJgPrjs1);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
        else if("5".equals(mTaskBiz.getId())){
            int pager = taskXfjbPrjs.size() / 20;
            List<TaskXfjbPrj> taskjgi_xfjbPrjs1 = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfjbPrjsFromDb(taskjgi_xfjbPrjs1, mFilterBean, et_searchkey.getText().toString().trim(), pager, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            } else {
                loadMoreAdapter.loadingComplete();
            }

            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskjgi_xfjbPrjs1.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskXfjbPrjs.addAll(taskjgi_xfjbPrjs1);

                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                if (taskjgi_xfjbPrjs1.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                taskXfjbPrjs.addAll(taskjgi_xfjbPrjs1);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
        else if("6".equals(mTaskBiz.getId())){
            // Business "6" reads the next page with the batch filter. A non-empty page then goes
            // through the drone-time check, as in initDatas.
            int pager = taskDczfPrjs.size() / 20;
            List<TaskDczfPrj> taskDczfPrjs1 = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjsFromDb(taskDczfPrjs1, mFilterBean,batchFilterList, et_searchkey.getText().toString().trim(), pager, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }

            // An empty page has nothing to look up. The footer stops and load-more turns off, then
            // the offline or no-network toast shows, and the method returns before any server
            // call.
            if(taskDczfPrjs1.size()==0){
                if (loadMoreAdapter==null && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {

                }else {
                    loadMoreAdapter.loadingComplete();
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (taskDczfPrjs1.size() == 20) {
                                    loadMoreAdapter.setLoadMore(true);
                                } else {
                                    loadMoreAdapter.setLoadMore(false);
                                }
                                taskDczfPrjs.addAll(taskDczfPrjs1);

                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (taskDczfPrjs1.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskDczfPrjs.addAll(taskDczfPrjs1);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }

                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                return;
            }


            //刷新数据
            final HashMap<String, Long> map = new HashMap<>();
            //id字符串
            final StringBuilder builder = new StringBuilder();
            // Business "6" joins gallery ids, not project ids, because drone times are stored per
            // record.
            for (TaskDczfPrj mEntity : taskDczfPrjs1) {
                builder.append(mEntity.getGalleryId());
                builder.append(",");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);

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
                    final boolean bResult = mApp.getSurveyLogic().getDroneTime(builder.toString(), map, strErr);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            // When the lookup fails, this page is still appended, without the
                            // drone update, and the tab counts are left as they were.
                            if (!bResult) {
                                if (loadMoreAdapter != null) {
                                    loadMoreAdapter.loadingComplete();
                                    loadMoreAdapter.setLoadMore(taskDczfPrjs1.size() == 20);
                                    taskDczfPrjs.addAll(taskDczfPrjs1);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                return;
                            }

                            //更新数据得操作
                            for (TaskDczfPrj prj : taskDczfPrjs1) {
                                // For each project whose server drone time is newer, the record is
                                // reloaded, its state recomputed, both entries written back, and
                                // the project's state reread, the same steps as in initDatas.
                                if (prj.getDroneTime() < com.garralin.cloudquery_leader.util.StringUtil.getLong(String.valueOf(map.get(prj.getGalleryId())), 0)) {

                                    prj.setDroneState(1);
                                    prj.setDroneTime(com.garralin.cloudquery_leader.util.StringUtil.getLong(String.valueOf(map.get(prj.getGalleryId())), 0));
                                    GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), prj.getGalleryId(), prj.getDroneState(), prj.getDroneTime(), strErr);
                                    TaskDczfTb
                                            tb = new TaskDczfTb();
                                    GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfTbsByPrjIdFromDb(prj.getId(), tb, strErr);
                                    //底库先本地修改状态，自动重新判定状态
                                    Constant.checkTaskTbStateAfterInfoChange
                                            (tb, prj, GalleryDbManager.
                                                    getInstance(mContext).
                                                    getMediaListSizeByGalleryIdFromDb(tb.getId(), strErr));

                                    if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(tb.getBizid(),
                                            tb.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                        Log.e("haha", "backBtnClick: " + strErr);
                                    }

                                    prj.setMyTask(true);
                                    GalleryDbManager.getInstance(mContext).insertDczfPrjToDb(prj, true, strErr);
                                    GalleryDbManager.getInstance(mContext).insertDczfTbToDb(tb, true, strErr);
                                    GalleryDbManager.getInstance(mContext).getTbStateFromDb(prj, strErr);



                                }
                            }


                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.loadingComplete();

                                if (recyclerView.isComputingLayout()) {
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (taskDczfPrjs1.size() == 20) {
                                                loadMoreAdapter.setLoadMore(true);
                                            } else {
                                                loadMoreAdapter.setLoadMore(false);
                                            }
                                            taskDczfPrjs.addAll(taskDczfPrjs1);

                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    if (taskDczfPrjs1.size() == 20) {
                                        loadMoreAdapter.setLoadMore(true);
                                    } else {
                                        loadMoreAdapter.setLoadMore(false);
                                    }
                                    taskDczfPrjs.addAll(taskDczfPrjs1);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            }



                            //刷新tab数量
                            tv_dczf_num_all.setText("全部("+ GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) +")");
                            // The three tab counts are recounted after the page is appended, since
                            // the writes can move projects between tabs.
                            tv_dczf_num_xf.setText("核实任务("+GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr)+")");
                            tv_dczf_num_my.setText("我的("+GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr)+")");



                        }
                    });

                }
            });

        } else if("-7".equals(mTaskBiz.getId())){

            int pager = taskLzgdBeans.size() / 20;
            List<TaskLzgdBean> taskLzgdBeans1 = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdBeansFromDb(taskLzgdBeans1, mFilterBean,batchFilterList, et_searchkey.getText().toString().trim(), pager, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            } else {
                loadMoreAdapter.loadingComplete();
            }

            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskLzgdBeans1.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskLzgdBeans.addAll(taskLzgdBeans1);

                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                if (taskLzgdBeans1.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                taskLzgdBeans.addAll(taskLzgdBeans1);
                loadMoreAdapter.notifyDataSetChanged();
            }


        }
        else if("7".equals(mTaskBiz.getId())){

            int pager = taskJflzBeans.size() / 20;
            List<TaskJflzBean> taskJflzBeans1 = new ArrayList<>();


            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzBeansFromDb(taskJflzBeans1, mFilterBean,batchFilterList, et_searchkey.getText().toString().trim(), pager, "", strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            } else {
                loadMoreAdapter.loadingComplete();
            }

            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskJflzBeans1.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskJflzBeans.addAll(taskJflzBeans1);

                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                if (taskJflzBeans1.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                taskJflzBeans.addAll(taskJflzBeans1);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 根据当前筛选条件刷新 筛选 view
     */
    private void refreshFilterView() {
        // Decides the filter label. "有筛选" shows when a batch is selected or the filter list holds
        // more than a lone tab value. So ["我的"] or ["内业web端下发"] alone, and for "7" a lone ["图斑"]
        // or ["房屋"], count as unfiltered, while ["我的","已提交"] counts as filtered.
        List<BatchFilterBean> cloudCheck = new ArrayList<>();
        for (BatchFilterBean filterBean : batchFilterList) {
            if (filterBean.isSelect()) {
                cloudCheck.add(filterBean);
            }
        }

        boolean hasFilter = mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0
                && !(mFilterBean.getFilters().size() == 1 && (mFilterBean.getFilters().contains("我的") || mFilterBean.getFilters().contains("内业web端下发")))
                && !(mFilterBean.getFilters().size() == 1 && "7".equals(mTaskBiz.getId()) && (mFilterBean.getFilters().contains("图斑") || mFilterBean.getFilters().contains("房屋")));
        if (hasFilter || cloudCheck.size() > 0) {
            tv_filter.setText("有筛选");
            tv_filter.setTextColor(Color.parseColor("#DD590F"));

            // Any pending hide is removed before posting a new one, so the "共筛选出n条" label stays a
            // full three seconds after each new filter. count is the total from the last
            // initDatas.
            handler.removeCallbacks(hideNumView);
            tv_filter_num.setText("共筛选出" + count + "条");
            tv_filter_num.setVisibility(View.VISIBLE);
            handler.postDelayed(hideNumView, 3000);
        } else {
            tv_filter.setText("筛选");
            tv_filter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        }
    }

    private void refreshNewMsgView() {
        // Hides the new-message marker, then lets initDczfMsgData show it again for business "6".
        // Other businesses keep it hidden.
        view_new_msg.setVisibility(View.GONE);
        if ("6".equals(mTaskBiz.getId())) {
            initDczfMsgData();
        }
    }

    private void refreshTimeSortView() {
        // Desc shows the drop icon, Asc the rise icon, and any other value the neutral sort icon.
        switch (timeSortType) {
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
     * 搜索框根据name进行筛选
     */
    private void searchByName() {
        // The search text is read from et_searchkey inside initDatas, so searching is just a
        // reload of page 0.
        initDatas();
    }

    /**
     * Attaches the layout when it is not in the container, building it with initUI first if
     * destroyLayout cleared it. Otherwise it only makes the existing layout visible, keeping its
     * data and filters.
     */
    @Override
    protected void addLayout() {
        // 判断是否显示
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskTbListLayout)) {
            if (null == mDailyTaskTbListLayout) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskTbListLayout, lp);
        } else {
            mDailyTaskTbListLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isVisible() {
        // Visible means the layout exists and is not hidden. A layout hidden by hiddenLayout
        // counts as not visible.
        return mDailyTaskTbListLayout != null && mDailyTaskTbListLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void backBtnClick() {
        // State is cleared before the base class handles the back navigation.
        destroyLayout();
        super.backBtnClick();

    }

    @Override
    public void destroyLayout() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the window token of the decor view. This requires mContext
        // to be an Activity.
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        // Removing and nulling the layout makes the next addLayout inflate it again through
        // initUI. This is also why the filter view groups are cleared below.
        if (mDailyTaskTbListLayout != null) {
            mUiContainer.removeView(mDailyTaskTbListLayout);
            mDailyTaskTbListLayout = null;
        }

        // Disposing stops pending Rx work from delivering into the removed layout. The field is
        // nulled so initUI creates a new container.
        if (null != compositeDisposable) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }

        unregistBroadcast();

        // 重置状态
        mTaskBiz = null;
        // Resets the per-business state, so the next setData starts with the default sort, no
        // state or filter bean, no batches and a count of 0.
        mTaskPrj = null;
        loadMoreAdapter = null;
        commonAdapter = null;
        timeSortType = DEF_TIME_SORTTYPE;
        currentState = null;
        stateList = null;
        mFilterBean = null;

        wjbsFilterViews.clear();
        rcxcFilterViews.clear();
        xmjgFilterViews.clear();
        xfjbFilterViews.clear();
        dczfFilterViews.clear();
        count = 0;
        batchFilterList.clear();
        selectBatchFilterList.clear();
    }

    @Override
    public void hiddenLayout() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only hides the layout and keeps all data, filters and adapters, so returning through
        // showLayoutFromStack shows the same list.
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        if (mDailyTaskTbListLayout != null) {
            mDailyTaskTbListLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 显示筛选状态悬浮框
     */
    private void showFilterPopWindow(View parent) {
        // State popup for business "1". Tapping an unselected entry makes it the only selected
        // one, stores it in currentState and reloads. Tapping the selected entry changes nothing.
        // Either way the popup closes 50 ms later, and tapping the backdrop closes it at once.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);
        RecyclerView mRecyclerView = (RecyclerView) contentView.findViewById(R.id.task_filter_state_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TaskPrjStateAdapter stateAdapter = new TaskPrjStateAdapter(stateList);
        stateAdapter.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (!stateList.get(position).isSel()) {
                    for (TaskState index : stateList) {
                        index.setSel(false);
                    }
                    stateList.get(position).setSel(true);
                    stateAdapter.notifyDataSetChanged();
                    currentState = stateList.get(position);
                    initDatas();
                }
                // 关闭选择框
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 50);
            }
        });
        mRecyclerView.setAdapter(stateAdapter);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Setting a background drawable lets touches outside the popup dismiss it on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        PopupWindowUtil.showAsDropDown(popupWindow, parent);
        // On dismiss, the filter label is reset, then set to "有筛选" with the count if any state is
        // selected. Choosing "全部" also counts as a selection.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_filter.setSelected(false);
                tv_filter.setText("筛选");
                tv_filter.setTextColor(Color.parseColor("#333333"));
                tv_filter_num.setVisibility(View.GONE);
                for (TaskState index : stateList) {
                    if (index.isSel()) {
                        tv_filter.setText("有筛选");
                        tv_filter.setTextColor(Color.parseColor("#DD590F"));
                        handler.removeCallbacks(hideNumView);
                        tv_filter_num.setText("共筛选出" + count + "条");
                        tv_filter_num.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideNumView, 3000);
                        break;
                    }
                }
            }
        });
    }

    /**
     * 点击分享按钮弹出弹窗
     *
     * @param view
     */
    private void showSharePopupWindow(View view, final TaskPrj taskPrj, final Gallery gallery) {
        // Builds and shows the share popup for one business "6" project and record. Expanding
        // archive sharing reveals the template list and confirm button, and the refresh option
        // only when a cloud service exists. Gallery share opens ShareActivity.
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView iv_share_archive = (ImageView) popView.findViewById(R.id.iv_share_archive);
        final View ly_share_archive = popView.findViewById(R.id.ly_share_archive);
        final ImageView iv_share_gallery = (ImageView) popView.findViewById(R.id.iv_share_gallery);
        final View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
        final View ly_refresh = popView.findViewById(R.id.ly_refresh);
        final View ly_template = popView.findViewById(R.id.ly_template);
        final RecyclerView mRecyclerView_share = (RecyclerView) popView.findViewById(R.id.recycler_view_share);
        mRecyclerView_share.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        final Button btn_confirm = (Button) popView.findViewById(R.id.btn_confirm);

        hasCloud = false;
        hasShape = false;
        // hasShape is true when either shape field is non-empty. Only then is the cloud query
        // looked up by request id, and hasCloud becomes true when any of its services has state 1.
        if ((gallery.getShape() != null && !gallery.getShape().equals(""))
                || gallery.getShape1() != null && !gallery.getShape1().equals("")) {
            hasShape = true;
            if (!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(gallery.getRequestId());
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
                    if (CollectionUtil.isNotEmpty(root.getCloudServices())) {
                        for (CloudService cloudService : root.getCloudServices()) {
                            if (cloudService.state == 1) {
                                hasCloud = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        ly_share_archive.setSelected(false);
        ly_share_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 展开或收起分享档案的选项
                boolean selected = !ly_share_archive.isSelected();
                ly_share_archive.setSelected(selected);
                int visibility = selected ? View.VISIBLE : View.GONE;
                // Each tap flips the archive option between expanded and collapsed. The refresh
                // row shows only when the option is expanded and hasCloud is true.
                ly_refresh.setVisibility(selected && hasCloud ? View.VISIBLE : View.GONE);
                ly_template.setVisibility(visibility);
                mRecyclerView_share.setVisibility(visibility);
                btn_confirm.setVisibility(visibility);
            }
        });

        ly_share_gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // The popup closes first. For business "6", ShareActivity then starts with mode 5
                // and the project and record cast to their business "6" types.
                if ("6".equals(mTaskBiz.getId())) {
                    ShareActivity.start(mContext, 5, (TaskDczfPrj) taskPrj, (TaskDczfTb) gallery);

                }
            }
        });


        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });


        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup fills the screen from the top-left corner of the given view's window, and its
        // own backdrop click dismisses it.
        popupShareWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);

    }

    /**
     * 解注册广播
     */
    private void unregistBroadcast() {
        // Each receiver is unregistered only if registered, then nulled, so a repeated call is
        // harmless and initBroadcast can register again.
        if (null != mUploadBroadcastReceiver) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }

        if (null != mAddBroadcastReceiver) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }

        if (null != mDczfMsgBroadcastReceiver) {
            mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }
    }

    /**
     * Yes/no confirmation with "否" and "是" as the button texts. The listener receives the dialog
     * and must dismiss it itself, as every caller here does. The size is set as fractions 0.85 by
     * 0.22 after showing.
     */
    private void showConfirmDlg(String msg, final LogoffDialog.OnDialogListener listener) {
        final LogoffDialog mDialog = new LogoffDialog(mContext, null, msg, 2);
        mDialog.setOnDialogListener(listener);
        mDialog.setOperateStr("否", "是");
        mDialog.show();
        mDialog.setWH(0.85, 0.22);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The two lzgd type toggles exclude each other: selecting one clears the other, and
            // tapping a selected one just clears it.
            case R.id.tv_lzgd_type_fw:
                tv_lzgd_type_fw.setSelected(!tv_lzgd_type_fw.isSelected());
                if (tv_lzgd_type_fw.isSelected()) {
                    tv_lzgd_type_tb.setSelected(false);
                }
                break;
            case R.id.tv_lzgd_type_tb:
                tv_lzgd_type_tb.setSelected(!tv_lzgd_type_tb.isSelected());
                if (tv_lzgd_type_tb.isSelected()) {
                    tv_lzgd_type_fw.setSelected(false);
                }
                break;
            // Title clicks expand or collapse their section and swap the arrow between up and
            // down. They do not change any selection.
            case R.id.ly_title_dczf_tasktype:
                if (ly_content_dczf_tasktype.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_tasktype.setVisibility(View.GONE);
                    iv_dczf_tasktype.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_tasktype.setVisibility(View.VISIBLE);
                    iv_dczf_tasktype.setImageResource(R.drawable.arror_up);
                }
                break;

            case R.id.ly_title_dczf_batch:
                if (ly_content_dczf_batch.getVisibility() == View.VISIBLE) {
                    ly_content_dczf_batch.setVisibility(View.GONE);
                    iv_dczf_batch.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_dczf_batch.setVisibility(View.VISIBLE);
                    iv_dczf_batch.setImageResource(R.drawable.arror_up);
                }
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
            case R.id.ly_title_jflz_reset:
                if (ly_content_jflz_reset.getVisibility() == View.VISIBLE) {
                    ly_content_jflz_reset.setVisibility(View.GONE);
                    iv_level_jflz_reset.setImageResource(R.drawable.arror_down);
                } else {
                    ly_content_jflz_reset.setVisibility(View.VISIBLE);
                    iv_level_jflz_reset.setImageResource(R.drawable.arror_up);
                }
                break;
            // Reset clears the toggles of the current business and every batch flag, but applies
            // nothing. The list only changes when the panel is confirmed.
            case R.id.reset:
                if ("2".equals(mTaskBiz.getId())) {
                    for (View v0 : wjbsFilterViews) {
                        v0.setSelected(false);
                    }
                }else if ("3".equals(mTaskBiz.getId())) {
                    for (View v0 : rcxcFilterViews) {
                        v0.setSelected(false);
                    }
                }
                else if ("4".equals(mTaskBiz.getId())) {
                    for (View v0 : xmjgFilterViews) {
                        v0.setSelected(false);
                    }
                }
                else if ("5".equals(mTaskBiz.getId())) {

                    for (View v0 : xfjbFilterViews) {
                        v0.setSelected(false);
                    }
                }
                else if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId()) ||"7".equals(mTaskBiz.getId())) {
                    for (View v0 : dczfFilterViews) {
                        v0.setSelected(false);
                    }
                }
                for (BatchFilterBean bean : batchFilterList) {
                    bean.setSelect(false);
                }
                if(null!=batchFilterAdapter) {
                    batchFilterAdapter.notifyDataSetChanged();
                }
                break;
            // Confirm collects the trimmed text of each selected toggle of the current business
            // into that business's buffer and sets it as the filter list. It then hides the panel,
            // reloads page 0 and updates the filter label. mFilterBean must already exist here.
            case R.id.ok:
                if ("2".equals(mTaskBiz.getId())) {
                    wjbsFilterStr.clear();
                    for (View v0 : wjbsFilterViews) {
                        if (v0.isSelected()) {
                            wjbsFilterStr.add(((TextView) v0).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(wjbsFilterStr);
                }
                else if ("3".equals(mTaskBiz.getId())) {
                    rcxcFilterStr.clear();
                    for (View v0 : rcxcFilterViews) {
                        if (v0.isSelected()) {
                            rcxcFilterStr.add(((TextView) v0).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(rcxcFilterStr);

                }

                else if ("4".equals(mTaskBiz.getId())) {
                    xmjgFilterStr.clear();
                    for (View v0 : xmjgFilterViews) {
                        if (v0.isSelected()) {
                            xmjgFilterStr.add(((TextView) v0).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(xmjgFilterStr);
                }

                else if ("5".equals(mTaskBiz.getId())) {
                    xfjbFilterStr.clear();
                    for (View v0 : xfjbFilterViews) {
                        if (v0.isSelected()) {
                            xfjbFilterStr.add(((TextView) v0).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(xfjbFilterStr);
                }
                else if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId())) {
                    // Of the tab values, only "我的" is carried over for "6" and "-7". An active
                    // "内业web端下发" tab value is not kept when the panel is confirmed.
                    boolean onlyMy=mFilterBean!=null&&mFilterBean.getFilters()!=null&&mFilterBean.getFilters().contains("我的");//是否只查看我的，要保留选中的我的
                    dczfFilterStr.clear();
                    if(onlyMy){
                        dczfFilterStr.add("我的");
                    }
                    for (View v0 : dczfFilterViews) {
                        if (v0.isSelected()) {
                            dczfFilterStr.add(((TextView) v0).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(dczfFilterStr);
                }
                else if ("7".equals(mTaskBiz.getId())) {
                    dczfFilterStr.clear();
                    for (View v0 : dczfFilterViews) {
                        if (v0.isSelected()) {
                            dczfFilterStr.add(((TextView) v0).getText().toString().trim());
                        }
                    }
                    // Business "7" re-adds the value of the active tab, "图斑" for all or "房屋" for
                    // mine, because the panel toggles do not include it.
                    if(view_dczf_all.isSelected()){
                        dczfFilterStr.add("图斑");
                    }else if(view_dczf_my.isSelected()){
                        dczfFilterStr.add("房屋");
                    }
                    mFilterBean.setFilters(dczfFilterStr);
                }
                filterFrame.setVisibility(View.GONE);
                initDatas();
                refreshFilterView();

                break;
            // Clicks on the frame outside the panel close it. The panel's own container views are
            // registered too, and fall through the switch without effect.
            case R.id.filter_frame:
                if (filterFrame.getVisibility() == View.VISIBLE)
                    filterFrame.setVisibility(View.GONE);
                break;



            // Each toggle only flips its selected state. The selection is read when the panel is
            // confirmed.
            case R.id.tv_dczf_nyxf:
                tv_dczf_nyxf.setSelected(!tv_dczf_nyxf.isSelected());
                break;
            case R.id.tv_bcdtj:
                tv_bcdtj.setSelected(!tv_bcdtj.isSelected());
                break;
            case R.id.tv_ytj:
                tv_ytj.setSelected(!tv_ytj.isSelected());
                break;
            case R.id.tv_zrbhq:
                tv_zrbhq.setSelected(!tv_zrbhq.isSelected());
                break;
            case R.id.tv_sdgy:
                tv_sdgy.setSelected(!tv_sdgy.isSelected());
                break;
            case R.id.tv_zyhd:
                tv_zyhd.setSelected(!tv_zyhd.isSelected());
                break;
            case R.id.tv_gjgy:
                tv_gjgy.setSelected(!tv_gjgy.isSelected());
                break;
            case R.id.tv_qtstgnq:
                tv_qtstgnq.setSelected(!tv_qtstgnq.isSelected());
                break;
            case R.id.tv_nmjfxm:
                tv_nmjfxm.setSelected(!tv_nmjfxm.isSelected());
                break;
            case R.id.tv_whs:
                tv_whs.setSelected(!tv_whs.isSelected());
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
            case R.id.tv_wjbs_xfzr:
                tv_wjbs_xfzr.setSelected(!tv_wjbs_xfzr.isSelected());
                break;
            case R.id.tv_wjbs_wyxz:
                tv_wjbs_wyxz.setSelected(!tv_wjbs_wyxz.isSelected());
                break;
            case R.id.tv_slgy:
                tv_slgy.setSelected(!tv_slgy.isSelected());
                break;
            case R.id.tv_dzgy:
                tv_dzgy.setSelected(!tv_dzgy.isSelected());
                break;
            case R.id.tv_tdzzxm:
                tv_tdzzxm.setSelected(!tv_tdzzxm.isSelected());
                break;
            case R.id.tv_tdwfxc:
                tv_tdwfxc.setSelected(!tv_tdwfxc.isSelected());
                break;
            case R.id.tv_wdc:
                tv_wdc.setSelected(!tv_wdc.isSelected());
                break;
            case R.id.tv_ydc:
                tv_ydc.setSelected(!tv_ydc.isSelected());
                break;
            case R.id.tv_jflz_is_reset:
                tv_jflz_is_reset.setSelected(!tv_jflz_is_reset.isSelected());
                break;
            case R.id.tv_jflz_not_reset:
                tv_jflz_not_reset.setSelected(!tv_jflz_not_reset.isSelected());
                break;
            case R.id.tv_jflz_ytb:
                tv_jflz_ytb.setSelected(!tv_jflz_ytb.isSelected());
                break;
            case R.id.tv_clbzdxc:
                tv_clbzdxc.setSelected(!tv_clbzdxc.isSelected());
                break;
            case R.id.tv_yyssybhq:
                tv_yyssybhq.setSelected(!tv_yyssybhq.isSelected());
                break;
            case R.id.tv_fjmsq:
                tv_fjmsq.setSelected(!tv_fjmsq.isSelected());
                break;
            case R.id.tv_wyxz:
                tv_wyxz.setSelected(!tv_wyxz.isSelected());
                break;
            case R.id.tv_kswfxc:
                tv_kswfxc.setSelected(!tv_kswfxc.isSelected());
                break;
            case R.id.tv_hygy:
                tv_hygy.setSelected(!tv_hygy.isSelected());
                break;
            case R.id.tv_phjgxm:
                tv_phjgxm.setSelected(!tv_phjgxm.isSelected());
                break;
            case R.id.tv_dczf_wyxs:
                tv_dczf_wyxs.setSelected(!tv_dczf_wyxs.isSelected());
                break;
            case R.id.tv_dczf_wyxz:
                tv_dczf_wyxz.setSelected(!tv_dczf_wyxz.isSelected());
                break;
            case R.id.tv_dczf_wdc:
                tv_dczf_status_wdc.setSelected(!tv_dczf_status_wdc.isSelected());
                break;
            case R.id.tv_dczf_ydc:
                tv_dczf_status_ydc.setSelected(!tv_dczf_status_ydc.isSelected());
                break;
            case R.id.tv_dczf_bcdc:
                tv_dczf_status_bcdc.setSelected(!tv_dczf_status_bcdc.isSelected());
                break;
            case R.id.tv_dczf_ytj://已提交
                tv_dczf_status_ytj.setSelected(!tv_dczf_status_ytj.isSelected());
                break;
            case R.id.tv_dczf_wtj:
                tv_dczf_status_wtj.setSelected(!tv_dczf_status_wtj.isSelected());
                break;
            case R.id.tv_dczf_my:
                tv_dczf_my.setSelected(!tv_dczf_my.isSelected());
                break;
            case R.id.tv_dczf_all:
                tv_dczf_all.setSelected(!tv_dczf_all.isSelected());
                break;
        }
    }

    /**
     * Public entry point that reloads page 0 with the current business, filters, search text and
     * sort.
     */
    public void refreshDatas() {
        initDatas();
    }

    /**
     * Configures the screen for one business after initUI has bound the views. It sets the title,
     * search hint, tabs, default filters and add button, then builds the adapter, loads the data,
     * shows the business's filter sections and finally fills in offline region data.
     */
    public void setData(TaskBiz bean, TaskPrj mTaskPrj, FilterBean mFilterBean) {
        mTaskBiz = bean;
        this.mTaskPrj = mTaskPrj;
        this.mFilterBean = mFilterBean;

        //同步该任务业务分类下需要同步的数据
        ((MainActivity) mContext).syncMessageInTbListMgr(mTaskBiz.getId());

        // Business type 0 titles the screen with the business name. Any other type uses the
        // project name, so mTaskPrj must be non-null in that case.
        tv_title.setText(StringUtil.getString(mTaskBiz.getType() == 0 ? mTaskBiz.getName() : mTaskPrj.getPrjName(), ""));

        if ("5".equals(bean.getId())) {
            et_searchkey.setHint("请输入编号");
        } else if ("6".equals(bean.getId())) {
            et_searchkey.setHint("请输入项目名称或项目位置");
        } else if ("1".equals(bean.getId())) {
            et_searchkey.setHint("请输入图斑编号");
        } else if ("-7".equals(bean.getId())||"7".equals(bean.getId())){
            et_searchkey.setHint("请输入编号");
        } else {
            et_searchkey.setHint("请输入名称");
        }

        // Businesses "6", "-7" and "7" hide the sort button and show two of the three tabs, while
        // the others show only the sort button. The submit button text differs between the two
        // groups.
        view_dczf_divider.setVisibility(View.VISIBLE);
        if ("6".equals(bean.getId())) {
            view_sort_time.setVisibility(View.GONE);
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.VISIBLE);
            view_dczf_my.setVisibility(View.VISIBLE);
            tv_submit.setText("成果提交");
            // Business "6" with no filters defaults to "内业web端下发" with the "核实任务" tab selected.
            // Saved filters select the "我的" tab if they contain the str_dczf_filter_my string
            // resource, otherwise "核实任务" if they contain "内业web端下发".
            if (this.mFilterBean == null || CollectionUtil.isEmpty(this.mFilterBean.getFilters())) {
                if(this.mFilterBean == null){
                    this.mFilterBean = new FilterBean();
                }
                if(this.mFilterBean.getFilters() == null){
                    ArrayList<String> dczfFilters = new ArrayList<>();
                    dczfFilters.add("内业web端下发");
                    this.mFilterBean.setFilters(dczfFilters);
                }
                if(this.mFilterBean.getFilters().size()==0){
                    this.mFilterBean.getFilters().add("内业web端下发");
                }
                view_dczf_all.setSelected(false);
                view_dczf_xf.setSelected(true);
                view_dczf_my.setSelected(false);
            }else{
                if (this.mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }else if(this.mFilterBean.getFilters().contains("内业web端下发")){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(true);
                    view_dczf_my.setSelected(false);
                }
            }
        } else if ("-7".equals(bean.getId())) {
            view_sort_time.setVisibility(View.GONE);
            view_dczf_all.setVisibility(View.VISIBLE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.VISIBLE);
            tv_submit.setText("成果提交");
            // Business "-7" with no filters gets an empty list and the "all" tab. Saved filters
            // choose the tab the same way as "6".
            if (this.mFilterBean == null || CollectionUtil.isEmpty(this.mFilterBean.getFilters())) {
                if(this.mFilterBean == null){
                    this.mFilterBean = new FilterBean();
                }
                if(this.mFilterBean.getFilters() == null){
                    ArrayList<String> dczfFilters = new ArrayList<>();
                    this.mFilterBean.setFilters(dczfFilters);
                }
                view_dczf_all.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(false);
            }else{
                if (this.mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }else if(this.mFilterBean.getFilters().contains("内业web端下发")){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(true);
                    view_dczf_my.setSelected(false);
                }
            }
        } else if ("7".equals(bean.getId())) {
            // For business "7" the lzgd type toggles leave the dczf group. The tab follows "图斑",
            // "房屋" or "内业web端下发" in the saved filters, and an empty filter list selects "all".
            dczfFilterViews.remove(tv_lzgd_type_tb);
            dczfFilterViews.remove(tv_lzgd_type_fw);
            view_sort_time.setVisibility(View.GONE);
            view_dczf_all.setVisibility(View.VISIBLE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.VISIBLE);
            tv_submit.setText("成果提交");
            if (this.mFilterBean == null || CollectionUtil.isEmpty(this.mFilterBean.getFilters())) {
                if(this.mFilterBean == null){
                    this.mFilterBean = new FilterBean();
                }
                if(this.mFilterBean.getFilters() == null){
                    ArrayList<String> dczfFilters = new ArrayList<>();
                    this.mFilterBean.setFilters(dczfFilters);
                }
                view_dczf_all.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(false);
            }else{
                if (this.mFilterBean.getFilters().contains("图斑")) {
                    view_dczf_all.setSelected(true);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(false);
                }else if(this.mFilterBean.getFilters().contains("房屋")){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }else  if(this.mFilterBean.getFilters().contains("内业web端下发")){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(true);
                    view_dczf_my.setSelected(false);
                }
            }
        } else {
            view_sort_time.setVisibility(View.VISIBLE);
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.GONE);
            view_dczf_divider.setVisibility(View.GONE);
            tv_submit.setText("提交成果");
        }

        // canAddTb decides whether the add button shows. Its label is "新增信访记录" for business "5"
        // and "新增地块" otherwise, and "-7" and "7" relabel it "新增房屋" further down.
        if (bean.canAddTb()) {
            view_new.setVisibility(View.VISIBLE);
            if (bean.getId() != null && "5".equals(bean.getId())) {
                tv_new.setText("新增信访记录");
            } else {
                tv_new.setText("新增地块");
            }

        } else {
            view_new.setVisibility(View.GONE);
        }

        refreshFilterView();
        // initRecycler must run before initDatas: several initDatas branches return without
        // updating when loadMoreAdapter is still null, and the lists they fill are the ones
        // initRecycler bound.
        initRecycler();
        initDatas();

        // Business "-7" shows the lzgd type section, and "7" shows the ytb toggle and reset
        // section. Every other business hides all three.
        if ("-7".equals(mTaskBiz.getId())) {
            ly_title_lzgd_type.setVisibility(View.VISIBLE);
            ly_content_lzgd_type.setVisibility(View.VISIBLE);
            view_jflz_ytb.setVisibility(View.GONE);
            ly_title_jflz_reset.setVisibility(View.GONE);
            ly_content_jflz_reset.setVisibility(View.GONE);
            tv_new.setText("新增房屋");
        } else if("7".equals(mTaskBiz.getId())) {
            ly_title_lzgd_type.setVisibility(View.GONE);
            ly_content_lzgd_type.setVisibility(View.GONE);
            view_jflz_ytb.setVisibility(View.VISIBLE);
            ly_title_jflz_reset.setVisibility(View.VISIBLE);
            ly_content_jflz_reset.setVisibility(View.VISIBLE);
            tv_new.setText("新增房屋");
        } else {
            ly_title_lzgd_type.setVisibility(View.GONE);
            ly_content_lzgd_type.setVisibility(View.GONE);
            view_jflz_ytb.setVisibility(View.GONE);
            ly_title_jflz_reset.setVisibility(View.GONE);
            ly_content_jflz_reset.setVisibility(View.GONE);
            tv_new.setText("5".equals(mTaskBiz.getId()) ? "新增信访记录" : "新增地块");
        }

        // The task type section, holding the dczf "all" and "my" toggles, is shown only for
        // business "7".
        if ("7".equals(mTaskBiz.getId())) {
            ly_title_dczf_tasktype.setVisibility(View.VISIBLE);
            ly_content_dczf_tasktype.setVisibility(View.VISIBLE);
        }else{
            ly_title_dczf_tasktype.setVisibility(View.GONE);
            ly_content_dczf_tasktype.setVisibility(View.GONE);
        }

        // Runs last, so its reload after filling offline region data uses the adapter and filters
        // set up above.
        this.handleOfflineData();
    }

    @Override
    public void showLayout() {
        // The base class runs first, then the layout is attached or made visible. setData should
        // follow to pick the business and load data.
        super.showLayout();

        addLayout();

    }

    @Override
    public void showLayoutFromStack() {
        // Coming back from the stack only re-attaches or re-shows the layout. Data, filters and
        // adapters are kept unless destroyLayout cleared them in between.
        addLayout();
    }
}
