/*
 * Lets a user browse locally stored gallery records by category, sort and filter them, pick some,
 * and share the picked ones with one person or one work group in a chat. start packs the chat type
 * and target into the intent, and onCreate reads them back, builds the views and the paged list,
 * then loads the first page. initDatas reloads the list whenever the category, sort, filter or
 * favourites switch changes, and loadMoreDatas appends further pages. Picks are kept in
 * gallerySelectedList and matched to reloaded rows by id. Sharing sends one record at a time:
 * sendSingleShare posts it, mHandler gets each step's result on the main thread, and every
 * SEND_SUCCESS starts the next record until the count reaches shareNum and the screen closes.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.gallery.adapter.TaskLocAdapter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import app.recycler.CommonAdapter;

import loadmore.LoadMoreAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves most views here. onClick dispatches on the view id, and chips that have
 * no case of their own fall through to its default branch, which toggles them in the per-category
 * chip lists.
 */
public class QuickSnapSelectActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout titleBack;
    private TextView titleTv, titleRightTv;
    private RelativeLayout snapTaskAllRl, snapMyRl, taskRl, snapTaskShareRl;
    /**
     * Category tabs. initUI selects only the all-records tab at first, and each tab click selects
     * the tapped tab and deselects the rest.
     */
    private List<View> secondTitles = new ArrayList<>();
    /**
     * These category codes are passed as CURRENT_TYPE to getGalleryListFromDb. Each one also
     * decides which filter panel snap_filter shows and which saved filter list onClick hands to
     * filterBean.
     */
    public static final int TYPE_SHARE = 1006;
    public static final int TYPE_TASK = 1007;
    public static final int TYPE_MY = 1008;
    public static final int TYPE_ALL = 1009;
    /**
     * Starts on TYPE_ALL to match the tab selected in initUI. Only the tab cases in onClick change
     * it.
     */
    private int CURRENT_TYPE = TYPE_ALL;
    private LinearLayout snapName, snapTime, snapFilter;
    private TextView snapTimeTv;
    private ImageView filterImg, sortImgTime, sortImgName;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView snapRecycler;
    private CommonAdapter snapAdapter;
    private TaskLocAdapter taskLocAdapter;
    private FrameLayout filterFrame;
    private LinearLayout filterParentLl;
    private ImageView levelZkImg;
    private TextView ytjTv, wtjTv, ssp_my, ssp_share;
    private LinearLayout tjzt, snapTypeLl, kplx, updateStatuLl, snapTjztPAll,
            snapTjztPTask, snapTjztPShare, snapKplxP, collectStatuLl, filterAllLl,
            filterTaskLl, filterShareLl,updateStatuLlAll,updateStatuLlTask,updateStatuLlShare;
    private ImageView levelKtImgAll, levelKtImgTask, levelKtImgShare;
    private TextView ytjTvAll, wtjTvAll;
    /**
     * Chip views for the all, task and share panels. snap_filter clears them when the panel opens
     * and re-marks the ones that match the active filters. The default branch of onClick toggles
     * whichever chip in these lists was tapped.
     */
    private List<View> allFilterViews = new ArrayList<>(), taskFilterViews = new ArrayList<>(),
            shareFilterViews = new ArrayList<>();
    private TextView ytjTvTask, wtjTvTask;
    private TextView ytjTvShare, wtjTvShare;
    private TextView sddyTv, jcjdTv, nfspTv, phjgTv, gdbhTv, zzxmgzTv, tdwfxcTv, kswfxcTv, dzzhyhxcTv, clbzxcTv, qtTv;
    private ImageView tjzt_img, kplx_img, collect_img, collectZtImg, snapCheck;
    private TextView reset, ok;
    private LinearLayout snapFavorite;

    private RecyclerView loc_recylcer_task;
    /**
     * Task names shown in the task panel grid. initUI fills the list and snap_filter appends names
     * it has not seen yet. The adapter holds this same list object, so an append only needs
     * notifyDataSetChanged. On ok, the select flags of these entries are added to the task filter.
     */
    private List<TaskNameBean> taskNames = new ArrayList();
    private LoadMoreAdapter loadMoreAdapter;

    /**
     * Holds the sort field, the sort direction and the active filter labels. Every list query here
     * reads it, so a change has no visible effect until initDatas or loadMoreDatas runs.
     */
    private FilterBean filterBean = new FilterBean();

    /**
     * What codes for mHandler messages about the chat-message step. SEND_SUCCESS moves the share
     * loop on, while the other three dismiss the dialog and end the loop with a toast.
     */
    public static final int SEND_SUCCESS = 5;
    public static final int SEND_FAIL = 6;
    public static final int SEND_SAVE_FAIL = 7;
    public static final int SEND_EXCEPTION = 8;
    /**
     * Formats list dates as year-month-day with dashes. It is used only inside convert, which runs
     * while rows are bound.
     */
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Chips of the panel used by both TYPE_ALL and TYPE_MY. Their trimmed text is what ok stores
     * as a filter label, and it is also what snap_filter compares against to re-mark them.
     */
    private List<View> views = new ArrayList<>();
    /**
     * One saved filter list per category. Switching tabs hands that tab's list to filterBean, so
     * each tab keeps its own last confirmed filters.
     */
    private List<String> allFilterStr = new ArrayList<>();
    private List<String> myFilterStr = new ArrayList<>();
    private List<String> taskFilterStr = new ArrayList<>();
    private List<String> shareFilterStr = new ArrayList<>();
    /**
     * Favourites-only switch passed to every query. The favourite chip changes it at once rather
     * than on ok, and reset clears it only in TYPE_MY.
     */
    private Boolean isCollect = false;
    /**
     * Rows currently in the list. initDatas fills it, loadMoreDatas appends to it, and its size
     * divided by 20 gives the next page number.
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Records picked for sharing. They survive reloads and tab switches, are matched to fresh rows
     * by id, and whether the list is empty drives the selected look of the send button.
     */
    private List<Gallery> gallerySelectedList = new ArrayList<>();
    /**
     * Collects error text from the database calls. The same buffer is reused across calls, and its
     * text is shown in a toast when a call reports failure.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Collects error text from the share and send calls. POST_FAIL shows its contents, and
     * SEND_FAIL-type paths and sendGalleryMsg also read it.
     */
    private StringBuffer strErr = new StringBuffer();
    private PopupWindow popupWindow;
    private CommonAdapter popAdapter;
    /**
     * Holds a single id: the person's id for chat type 1 or the work group's id for chat type 2.
     * It is passed to both share calls.
     */
    private List<String> targetUserIds;
    /**
     * A value of 1 means sharing to a person and 2 means sharing to a work group. With any other
     * value, person and workGroup stay null and targetUserIds stays empty.
     */
    private int m_ChatType;
    public static final String BUNDLE_CHAT_TYPE = "BUNDLE_CHAT_TYPE";
    public static final String BUNDLE_PERSON = "BUNDLE_PERSON";
    public static final String BUNDLE_WORKGROUP = "BUNDLE_WORKGROUP";
    private Personal person;
    private List<Personal> personalList;
    private WorkGroup workGroup;
    private List<WorkGroup> workGroupList;
    /**
     * Owns the refresh timers and page-load subscriptions, so that onDestroy can cancel all of
     * them together.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * The most recent page load. initDatas removes it from compositeDisposable, which in RxJava 2
     * also disposes it, so a page fetched under the old filters is not appended after a reload.
     */
    private Disposable loadMoreDisposable;
    /**
     * shareNum is fixed when sending starts. shareSuccessNum counts SEND_SUCCESS messages and also
     * serves as the index of the next record to send. For example, three picked records go out at
     * indexes 0, 1 and 2, and the third success brings the count to 3, which finishes the screen.
     */
    private int shareNum;
    private int shareSuccessNum;

    /**
     * Options for the sort popup. Picking one marks it alone as selected, and the popup's dismiss
     * listener applies it to filterBean.
     */
    private List<SortFilterBean> sortBeans = new ArrayList<>();
    private ImageView img_snap_type;
    private View title_snap_type,content_snap_type;




    /**
     * One row of the sort popup. Rows are told apart by name when the user picks one, so names
     * should be unique.
     */
    private static class SortFilterBean {
        public String name;
        public boolean isSelected;

        public SortFilterBean(String name, boolean isSelected) {
            this.name = name;
            this.isSelected = isSelected;
        }
    }




    /**
     * Builds the launch intent. Both person and workGroup are always packed as serializable extras
     * next to the chat type, and onCreate reads back only the one that matches chatType.
     */
    public static void start(Context context,int chatType,Personal person,WorkGroup workGroup){
        Intent intent = new Intent(context, QuickSnapSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_CHAT_TYPE, chatType);
        bundle.putSerializable(BUNDLE_PERSON, person);
        bundle.putSerializable(BUNDLE_WORKGROUP, workGroup);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_snap_select);
        // The extras are read without a null check. start always supplies them.
        Bundle bundle = getIntent().getExtras();
        targetUserIds = new ArrayList<>();
        m_ChatType = bundle.getInt(BUNDLE_CHAT_TYPE);
        // The single target is wrapped in a list because sendShareMessage takes lists of people
        // and of groups, and the share calls take a list of ids.
        if(m_ChatType == 1){
            person =  (Personal) bundle.getSerializable(BUNDLE_PERSON);
            personalList = new ArrayList<>();
            personalList.add(person);
            targetUserIds.add(person.getId());
        }else if(m_ChatType == 2){
            workGroup = (WorkGroup) bundle.getSerializable(BUNDLE_WORKGROUP);
            workGroupList = new ArrayList<>();
            workGroupList.add(workGroup);
            targetUserIds.add(workGroup.getWorkId());
        }

        // initUI must run before initDatas. initDatas uses snapAdapter and loadMoreAdapter, which
        // initUI creates through initRecycler.
        initUI();
        initDatas();

        // Created after the first initDatas, which is fine because that first load skips
        // compositeDisposable while loadMoreDisposable is still null. Pull-to-refresh and
        // load-more only add to it later.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels any pending refresh timer or page load, so their callbacks do not run
        // against a destroyed activity.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Finds the views, wires the listeners, loads the task names for the task panel and sets up
     * the paged list. It has to finish before any data load.
     */
    private void initUI() {
        titleBack = (LinearLayout) findViewById(R.id.title_back);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("随手拍");

        titleRightTv = (TextView) findViewById(R.id.title_right_send_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("发送");

        secondTitles.clear();
        snapTaskAllRl = (RelativeLayout) findViewById(R.id.snap_task_all_rl);
        secondTitles.add(snapTaskAllRl);
        snapMyRl = (RelativeLayout) findViewById(R.id.snap_my_rl);
        secondTitles.add(snapMyRl);
        taskRl = (RelativeLayout) findViewById(R.id.task_rl);
        secondTitles.add(taskRl);
        snapTaskShareRl = (RelativeLayout) findViewById(R.id.snap_task_share_rl);
        secondTitles.add(snapTaskShareRl);
        // Every tab gets this activity as its listener. Only the all-records tab starts selected,
        // which matches CURRENT_TYPE.
        for (View secondTitle : secondTitles) {
            secondTitle.setOnClickListener(this);
            if (secondTitle.equals(snapTaskAllRl))
                secondTitle.setSelected(true);
        }
        snapName = (LinearLayout) findViewById(R.id.snap_name);
        sortImgName = (ImageView) findViewById(R.id.sort_img_name);
        snapTime = (LinearLayout) findViewById(R.id.snap_time);
        snapTimeTv = (TextView) findViewById(R.id.time_tv);
        sortImgTime = (ImageView) findViewById(R.id.sort_img_time);
        snapFilter = (LinearLayout) findViewById(R.id.snap_filter);
        filterImg = (ImageView) findViewById(R.id.filter_img);
        snapTimeTv.setText("时间");
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        snapRecycler = (RecyclerView) findViewById(R.id.snap_recycler);
        filterFrame = (FrameLayout) findViewById(R.id.filter_frame);
        filterParentLl = (LinearLayout) findViewById(R.id.filter_parent_ll);
        levelZkImg = (ImageView) findViewById(R.id.level_zk_img);
        updateStatuLl = findViewById(R.id.update_statu_ll);
        tjzt = findViewById(R.id.snap_tjzt_p);
        tjzt_img = findViewById(R.id.level_kt_img);
        title_snap_type = findViewById(R.id.title_snap_type);
        img_snap_type = (ImageView) findViewById(R.id.img_snap_type);
        content_snap_type  = findViewById(R.id.content_snap_type);
        // Looks up the same id as levelZkImg, so the type section header swaps the arrow of that
        // same view.
        kplx_img = findViewById(R.id.level_zk_img);
        collect_img = findViewById(R.id.collect_zt_img);
        snapTypeLl = findViewById(R.id.snap_type_ll);
        kplx = findViewById(R.id.snap_kplx_p);
        collectStatuLl = findViewById(R.id.collect_statu_ll);
        //-----全部：筛选按钮view布局
        filterAllLl = findViewById(R.id.filter_all_ll);
        updateStatuLlAll = findViewById(R.id.update_statu_ll_all);
        levelKtImgAll = (ImageView) findViewById(R.id.level_kt_img_all);
        snapTjztPAll = findViewById(R.id.snap_tjzt_p_all);
        allFilterViews.add(ytjTvAll = findViewById(R.id.ytj_tv_all));
        allFilterViews.add(wtjTvAll = findViewById(R.id.wtj_tv_all));
        //--------任务库：筛选按钮view布局
        filterTaskLl = findViewById(R.id.filter_task_ll);
        updateStatuLlTask = findViewById(R.id.update_statu_ll_task);
        levelKtImgTask = (ImageView) findViewById(R.id.level_kt_img_task);
        snapTjztPTask = findViewById(R.id.snap_tjzt_p_task);
        loc_recylcer_task= (RecyclerView) findViewById(R.id.loc_recylcer_task);
        // Task names appear as a two-column grid inside the task filter panel.
        loc_recylcer_task.setLayoutManager(new GridLayoutManager(mContext,2));
        // Fills taskNames in place. Any failure text goes into error.
        GalleryDbManager.getInstance(mContext).getAllTaskTypes(taskNames,error);
        taskLocAdapter = new TaskLocAdapter(mContext,taskNames);
        loc_recylcer_task.setAdapter(taskLocAdapter);
        taskFilterViews.add(ytjTvTask = findViewById(R.id.ytj_tv_task));
        taskFilterViews.add(wtjTvTask = findViewById(R.id.wtj_tv_task));
        //--------共享库：筛选按钮view布局
        filterShareLl = findViewById(R.id.filter_share_ll);
        updateStatuLlShare = findViewById(R.id.update_statu_ll_share);
        levelKtImgShare = (ImageView) findViewById(R.id.level_kt_img_share);
        snapTjztPShare = findViewById(R.id.snap_tjzt_p_share);
        shareFilterViews.add(ytjTvShare = findViewById(R.id.ytj_tv_share));
        shareFilterViews.add(wtjTvShare = findViewById(R.id.wtj_tv_share));

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

        // This header and the three below each toggle their section between visible and gone, and
        // swap the arrow icon to point up when the section is open.
        updateStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tjzt.getVisibility() == View.VISIBLE) {
                    tjzt.setVisibility(View.GONE);
                    tjzt_img.setImageResource(R.drawable.arror_down);
                } else {
                    tjzt.setVisibility(View.VISIBLE);
                    tjzt_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        title_snap_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content_snap_type.getVisibility() == View.VISIBLE) {
                    content_snap_type.setVisibility(View.GONE);
                    img_snap_type.setImageResource(R.drawable.arror_down);
                } else {
                    content_snap_type.setVisibility(View.VISIBLE);
                    img_snap_type.setImageResource(R.drawable.arror_up);
                }
            }
        });
        snapTypeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kplx.getVisibility() == View.VISIBLE) {
                    kplx.setVisibility(View.GONE);
                    kplx_img.setImageResource(R.drawable.arror_down);
                } else {
                    kplx.setVisibility(View.VISIBLE);
                    kplx_img.setImageResource(R.drawable.arror_up);
                }
            }
        });
        collectStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snapFavorite.getVisibility() == View.VISIBLE) {
                    snapFavorite.setVisibility(View.GONE);
                    collect_img.setImageResource(R.drawable.arror_down);
                } else {
                    snapFavorite.setVisibility(View.VISIBLE);
                    collect_img.setImageResource(R.drawable.arror_up);
                }
            }
        });
        // Chips for the all/my panel, collected into views in this order. ok reads their labels
        // from this list and reset clears it.
        views.add(ytjTv = (TextView) findViewById(R.id.ytj_tv));
        views.add(wtjTv = (TextView) findViewById(R.id.wtj_tv));
        views.add(ssp_my = (TextView) findViewById(R.id.ssp_my));
        views.add(ssp_share = (TextView) findViewById(R.id.ssp_share));
        snapKplxP = findViewById(R.id.snap_kplx_p);
        views.add(sddyTv = (TextView) findViewById(R.id.sddy_tv));
        views.add(jcjdTv = (TextView) findViewById(R.id.jcjd_tv));
        views.add(nfspTv = (TextView) findViewById(R.id.nfsp_tv));
        views.add(phjgTv = (TextView) findViewById(R.id.phjg_tv));
        views.add(gdbhTv = (TextView) findViewById(R.id.gdbh_tv));
        views.add(zzxmgzTv = (TextView) findViewById(R.id.zzxmgz_tv));
        views.add(tdwfxcTv = (TextView) findViewById(R.id.tdwfxc_tv));
        views.add(kswfxcTv = (TextView) findViewById(R.id.kswfxc_tv));
        views.add(dzzhyhxcTv = (TextView) findViewById(R.id.dzzhyhxc_tv));
        views.add(clbzxcTv = (TextView) findViewById(R.id.clbzxc_tv));
        views.add(qtTv = (TextView) findViewById(R.id.qt_tv));
        collectZtImg = findViewById(R.id.collect_zt_img);
        snapFavorite = findViewById(R.id.snap_favorite);
        snapCheck = findViewById(R.id.snap_check);
        reset = findViewById(R.id.reset);
        ok = findViewById(R.id.ok);
        titleRightTv.setOnClickListener(this);
        snapName.setOnClickListener(this);
        snapTime.setOnClickListener(this);
        snapFilter.setOnClickListener(this);
        filterFrame.setOnClickListener(this);
        // Returning true consumes touches that reach the panel itself, so they are not passed on
        // to views beneath it.
        filterParentLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ytjTv.setOnClickListener(this);
        ssp_my.setOnClickListener(this);
        ssp_share.setOnClickListener(this);
        wtjTv.setOnClickListener(this);
        sddyTv.setOnClickListener(this);
        jcjdTv.setOnClickListener(this);
        nfspTv.setOnClickListener(this);
        phjgTv.setOnClickListener(this);
        gdbhTv.setOnClickListener(this);
        zzxmgzTv.setOnClickListener(this);
        tdwfxcTv.setOnClickListener(this);
        kswfxcTv.setOnClickListener(this);
        dzzhyhxcTv.setOnClickListener(this);
        clbzxcTv.setOnClickListener(this);
        qtTv.setOnClickListener(this);
        snapFavorite.setOnClickListener(this);
        // These chips have no case of their own in onClick and end up in its default branch.
        for (View v : allFilterViews) {
            v.setOnClickListener(this);
        }
        for (View v : taskFilterViews) {
            v.setOnClickListener(this);
        }
        for (View v : shareFilterViews) {
            v.setOnClickListener(this);
        }
        reset.setOnClickListener(this);
        ok.setOnClickListener(this);

        // Pull-to-refresh waits one second, reloads through initDatas, then stops the spinner. The
        // timer is added to compositeDisposable so that onDestroy cancels it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                compositeDisposable.add(Observable.timer(1, TimeUnit.SECONDS).compose(RxJavaUtil.<Long>transformerToMain()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        initDatas();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }));
            }
        });
        swipeRefreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.blue),
                mContext.getResources().getColor(R.color.camera_progress_three),
                mContext.getResources().getColor(R.color.red));
        initRecycler();
    }

    private LinearLayout bottomLayout;

    /**
     * Reloads page 0 for the current category, filters, sort and favourites switch. It then
     * re-marks rows that are already picked and decides whether paging stays on.
     */
    private void initDatas() {
        // Cancels a page load still in flight, so its rows are not appended to the freshly loaded
        // list.
        if (loadMoreDisposable != null) {
            compositeDisposable.remove(loadMoreDisposable);
        }
        // Keeps the send button's selected look in step with whether anything is picked, including
        // after a tab switch.
        if (gallerySelectedList.size() > 0) {
            titleRightTv.setSelected(true);
        } else {
            titleRightTv.setSelected(false);
        }
        // A page argument of 0 asks for the first page. A return of -1 means failure, and the
        // reason is then in error.
        int ret = GalleryDbManager.getInstance(mContext).getGalleryListFromDb(CURRENT_TYPE, galleries, filterBean, "", isCollect, 0, error);
        // Fresh rows come back unselected, so every picked id is marked again here. The inner loop
        // stops at the first row with that id.
        if (gallerySelectedList.size() > 0) {
            for (int j = 0; j < gallerySelectedList.size(); j++) {
                for (int i = 0; i < galleries.size(); i++) {
                    if (gallerySelectedList.get(j).getId().equals(galleries.get(i).getId())) {
                        galleries.get(i).setSelected(true);
                        break;
                    }
                }
            }
        }
        // On failure the current rows and paging state stay as they are, and only the error toast
        // appears.
        if (ret != -1) {
            if (loadMoreAdapter != null) {
                // Exactly 20 rows counts as a full page, so more may follow. A first query that
                // returns 20 turns paging on; one that returns 7 or 0 turns it off.
                if (galleries.size() == 20) {
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                snapAdapter.setItems(galleries);
                loadMoreAdapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the row adapter in LoadMoreAdapter, which adds the item_loading row and calls back
     * when the next page is wanted. snapAdapter is kept so that later code can swap the items.
     */
    private void initRecycler() {
        snapRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // Binds one record into a row and attaches its collect, select and whole-row click
        // handlers. The handlers capture this row's gallery.
        CommonAdapter adapter = new CommonAdapter<Gallery>(mContext, Gallery.class, R.layout.item_quick_snap_list_layout) {
            @Override
            protected void convert(CommonViewHolder holder, Gallery gallery, int position) {
                View item_layout = holder.getView(R.id.list_item_layout);
                ImageView img = (ImageView) holder.getView(R.id.img);
                ImageView type_iv = (ImageView) holder.getView(R.id.type_iv);
                TextView gallery_name_value = (TextView) holder.getView(R.id.gallery_name);
                TextView name_key = (TextView) holder.getView(R.id.name_key_tv);
                TextView name_value = (TextView) holder.getView(R.id.name);
                TextView time = (TextView) holder.getView(R.id.time);
                TextView type = (TextView) holder.getView(R.id.is_apply);
                ImageView share_iv = (ImageView) holder.getView(R.id.iv_share);
                TextView share_tv = (TextView) holder.getView(R.id.tv_share);
                // In this picker the share marker and the favourite icon are hidden, and the left
                // select box is shown.
                share_iv.setVisibility(View.GONE);
                share_tv.setVisibility(View.GONE);
                ImageView collect_iv = (ImageView) holder.getView(R.id.collect_iv);
                ImageView select_iv_left = (ImageView) holder.getView(R.id.select_iv_left);
                select_iv_left.setVisibility(View.VISIBLE);
                collect_iv.setVisibility(View.GONE);
                // For type 909, the icon depends on fromId: a null or empty fromId shows the
                // own-record icon, and anything else shows the shared icon, the same icon type 907
                // uses.
                if (gallery.getGalleryType() == 909)
                {
                    if (gallery.getFromId() == null || gallery.getFromId().equals(""))
                    {
                        type_iv.setImageResource(R.drawable.my_snap_icon_s);
                    } else
                    {
                        type_iv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                    }
                } else if (gallery.getGalleryType() == 907) {
                    type_iv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                } else if (gallery.getGalleryType() == 908) {
                    type_iv.setImageResource(R.drawable.daily_task_icon_s);
                }
                // Loads the last picture path center-cropped, and shows error_pic if loading
                // fails.
                Glide.with(mContext).load(gallery.getLastPicPath()).apply(new RequestOptions().centerCrop().error(R.drawable.error_pic)).into(img);
                gallery_name_value.setText(gallery.getGalleryName());
                name_value.setText(gallery.getName());
                try {
                    // lastModifyTime is parsed as epoch milliseconds. A null or non-numeric value
                    // throws, and the date is left blank so the bind still completes.
                    time.setText(formatter.format(new Date(Long.parseLong(gallery.getLastModifyTime()))));
                } catch (Exception e) {
                    e.printStackTrace();
                    time.setText("");
                }
                // Type 908 rows show task fields instead: tbbh as the title and the task type in
                // the name slot. The date comes from the newest photo or video time in the
                // database, but only when that lookup succeeds; otherwise the lastModifyTime date
                // set above remains.
                if (gallery.getGalleryType() == 908) {
                    name_key.setText("任务名称：");
                    gallery_name_value.setText(gallery.getTbbh());
                    name_value.setText(gallery.getTaskType());
                    StringBuffer time_value = new StringBuffer();
                    boolean ret = GalleryDbManager.getInstance(mContext).getLastPhotoOrVideosTime(gallery.getId(), time_value, error);
                    if (ret) {
                        try {
                            time.setText(formatter.format(new Date(Long.parseLong(time_value.toString()))));

                        } catch (Exception e) {
                            e.printStackTrace();
                            time.setText("");
                        }
                    }

                } else {
                    name_key.setText("地点：");
                }
                if (gallery.isApply()) {
                    type.setTextColor(mContext.getResources().getColor(R.color.blue));
                    type.setText("已提交");
                } else {
                    type.setTextColor(Color.RED);
                    type.setText("未提交");
                }

                type.setVisibility(View.GONE);
                if (gallery.isCollect()) {
                    collect_iv.setSelected(true);
                } else {
                    collect_iv.setSelected(false);
                }

                // The select box reflects the gallery's own flag, which initDatas and
                // loadMoreDatas set from gallerySelectedList.
                if (gallery.isSelected()) {
                    select_iv_left.setSelected(true);
                } else {
                    select_iv_left.setSelected(false);
                }
                // The icon and the record are flipped first, then the database is written. If the
                // write fails, both flips are undone. When favourites-only is on, a row that was
                // just uncollected is dropped from galleries so the list stays consistent with the
                // filter.
                collect_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collect_iv.setSelected(!collect_iv.isSelected());
                        gallery.setCollect(!gallery.isCollect());
                        boolean ret = GalleryDbManager.getInstance(mContext).updateIsCollectByID(gallery.getId(), gallery.isCollect(), error);
                        if (!ret) {
                            collect_iv.setSelected(!collect_iv.isSelected());
                            gallery.setCollect(!gallery.isCollect());
                            Toast.makeText(mContext, "error:" + error, Toast.LENGTH_SHORT).show();
                        } else {
                            if (isCollect && !gallery.isCollect()) {
                                galleries.remove(gallery);
                            }

                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                // Toggles the record in gallerySelectedList. A deselect removes the first entry
                // with the same id, matching by id rather than by reference so a stored entry from
                // an earlier load is still found. A select appends the current object. The send
                // button's look is then updated.
                select_iv_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select_iv_left.setSelected(!select_iv_left.isSelected());
                        gallery.setSelected(!gallery.isSelected());
                        if (!gallery.isSelected()) {
                            for (int i = 0; i < gallerySelectedList.size(); i++) {
                                if (gallerySelectedList.get(i).getId().equals(gallery.getId())) {
                                    gallerySelectedList.remove(i);
                                    break;
                                }
                            }
                        } else {
                            gallerySelectedList.add(gallery);
                        }
                        if (gallerySelectedList.size() > 0) {
                            titleRightTv.setSelected(true);
                        } else {
                            titleRightTv.setSelected(false);
                        }
                    }
                });
                // Tapping anywhere on the row acts like tapping its select box.
                item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select_iv_left.callOnClick();
                    }
                });

            }
        };
        loadMoreAdapter = new LoadMoreAdapter(adapter);

        snapAdapter = adapter;
        snapAdapter.setItems(galleries);
        loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
        snapRecycler.setAdapter(loadMoreAdapter);
        // Paging starts off. initDatas turns it on after a full first page.
        loadMoreAdapter.setLoadMore(false);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        });

    }

    /**
     * Fetches the next page and appends it to galleries. The page number is computed before the
     * query, by integer division: with 40 rows loaded it is 2, and with 45 rows it is also 2.
     */
    private void loadMoreDatas() {
        int pager = galleries.size() / 20;
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Gallery>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Gallery>> emitter) throws Exception {
                List<Gallery> list = new ArrayList<>();
                // Runs the same query as initDatas but for page pager, into a fresh list. A return
                // of -1 becomes an error carrying the text in error.
                int ret = GalleryDbManager.getInstance(mContext).getGalleryListFromDb(CURRENT_TYPE, list, filterBean, "", isCollect, pager, error);
                if (ret != -1) {
                    emitter.onNext(list);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(error.toString()));
                }
            }
        }).compose(RxJavaUtil.<List<Gallery>>transformerToMain()).subscribe(new Consumer<List<Gallery>>() {
            @Override
            public void accept(List<Gallery> list) throws Exception {
                // Hides the loading row first. A page with fewer or more than 20 rows ends paging,
                // and exactly 20 keeps it on.
                loadMoreAdapter.loadingComplete();
                if (list.size() != 20) {
                    loadMoreAdapter.setLoadMore(false);
                } else {
                    loadMoreAdapter.setLoadMore(true);
                }
                // New rows start unselected, so any that are already picked are marked again by id
                // before being shown.
                if (gallerySelectedList.size() > 0) {
                    for (int j = 0; j < gallerySelectedList.size(); j++) {
                        for (int i = 0; i < list.size(); i++) {
                            if (gallerySelectedList.get(j).getId().equals(list.get(i).getId())) {
                                list.get(i).setSelected(true);
                                break;
                            }
                        }
                    }
                }
                // The rows are appended and the whole list is handed back to the adapter before
                // redrawing.
                galleries.addAll(list);
                snapAdapter.setItems(galleries);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        compositeDisposable.add(disposable);
        // Remembered so that the next initDatas can cancel this load if it is still running.
        loadMoreDisposable = disposable;
    }

    /**
     * Checks the preconditions, resets the counters, shows the dialog, then sends record 0 from a
     * new thread so that sendSingleShare does not run on the main thread. Later records are
     * started by mHandler.
     */
    private void sendGalleries() {

        // Each failed precondition returns before the counters or the dialog change, so nothing is
        // sent and nothing needs undoing.
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (gallerySelectedList.size() == 0) {
            Toast.makeText(mContext, "请选择要分享的条目", Toast.LENGTH_SHORT).show();
            return;
        }
        this.shareNum = gallerySelectedList.size();
        this.shareSuccessNum = 0;

        // The dialog is built once and reused on later attempts. The ending paths in mHandler
        // dismiss it.
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
            progressDialog.setTitle("请稍等");
        }
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Gallery gallery = gallerySelectedList.get(shareSuccessNum);
                sendSingleShare(gallery);
            }
        }).start();

    }

    private static final int POST_SUCCESS = 3;
    private static final int POST_FAIL = 4;

    /**
     * Built on the main thread with the default constructor, so it uses the main looper and every
     * case runs on the main thread. Work that must not block the UI is moved to a sub thread from
     * here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_SUCCESS:
                    shareSuccessNum++;
                    // When every picked record has been confirmed, the dialog closes, a success
                    // toast is shown, a broadcast tells the chat screen to refresh its messages,
                    // and the activity finishes.
                    if (shareSuccessNum >= shareNum) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.showMsgInCenterLong(mContext, "分享成功！");


                        //发个广播刷新消息聊天
                        Intent intent = new Intent();
                        intent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                        mContext.sendBroadcast(intent);

                        QuickSnapSelectActivity.this.finish();
                    } else {
                        // Otherwise the record at index shareSuccessNum is sent next, on a sub
                        // thread. For example, after the first success the count is 1, so
                        // gallerySelectedList.get(1) is sent.
                        if (shareSuccessNum < gallerySelectedList.size()) {
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    Gallery gallery = gallerySelectedList.get(shareSuccessNum);
                                    sendSingleShare(gallery);
                                }
                            });
                        }
                    }
                    break;
                // SEND_FAIL and the two cases after it stop the loop: no next record is started,
                // and the error code or text from the message data is shown.
                case SEND_FAIL:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败," + "错误码：" + msg.getData().getInt("INT"));
                    break;
                case SEND_SAVE_FAIL:

                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    ToastUtil.showMsgInCenterLong(mContext, "分享失败," + "保存到本地数据库失败：" + msg.getData().getString("STR"));
                    break;
                case SEND_EXCEPTION:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败," + "发送异常：" + msg.getData().getString("STR"));
                    break;
                // The record was posted. The returned share id and image URL, carried in the
                // bundle, are used to send the chat message.
                case POST_SUCCESS:
                    Bundle msgData = msg.getData();
                    sendGalleryMsg((Gallery) msgData.getSerializable("gallery"), msgData.getString("shareId"), msgData.getString("imageUrl"));
                    break;
                case POST_FAIL:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    // When the error text contains this specific phrase it is shown on its own;
                    // any other error gets the generic network-failure prefix.
                    if (strErr.toString().contains("提交到单位云的随手拍")) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败，网络请求失败：" + strErr.toString());
                    }
                    break;
                // Carries the record's media list in obj and the record itself in the data bundle.
                // The post then runs on a sub thread and reports back as POST_SUCCESS or
                // POST_FAIL.
                case 11:
                    List<Media> mediaList = (List<Media>) (msg.obj);
                    final Gallery gallery = (Gallery) msg.getData().getSerializable("gallery");
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer shareId = new StringBuffer();
                            StringBuffer theImageUrl = new StringBuffer();
                            boolean postResult = true;
                            try {
                                JSONObject jsonObject = gallery.getShareJson();
                                JSONArray mediaListjsa = new JSONArray();
                                for (Media media : mediaList) {
                                    if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http") && app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket) && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                                        media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", app.getApplyOss().bucket, app.getApplyOss().endpoint.replaceFirst("^http://", ""), media.getServerpath()));
                                    }
                                    mediaListjsa.put(media.getShareJson());
                                }
                                jsonObject.put("list", mediaListjsa);
                                Log.i("haha", "run: " + jsonObject.toString());
                                // The same chat-type branch as in sendSingleShare: type 1 shares
                                // to the user ids, type 2 to the work group ids.
                                if(m_ChatType == 1){
                                    postResult = app.getSurveyLogic().shareGallery(shareId, gallery.getId(), jsonObject.toString(), 0, targetUserIds, theImageUrl, strErr);
                                }else if(m_ChatType == 2){
                                    postResult = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, gallery.getId(), jsonObject.toString(), 0, targetUserIds, theImageUrl, strErr);
                                }
                                if (postResult) {
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("shareId", shareId.toString());
                                    bundle.putString("imageUrl", theImageUrl.toString());
                                    bundle.putSerializable("gallery", gallery);
                                    msg.setData(bundle);
                                    msg.what = POST_SUCCESS;
                                    mHandler.sendMessage(msg);
                                } else {
                                    mHandler.sendEmptyMessage(POST_FAIL);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(POST_FAIL);
                            }
                        }
                    });
                    break;
                // Carries a media upload error text in obj. The dialog closes and the loop stops.
                case 12:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    String errmsg1 = (String) (msg.obj);
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败，多媒体上传异常: " + errmsg1);
                    break;
            }
        }
    };

    /**
     * Builds the chat message JSON for one shared record and passes it to sendShareMessage along
     * with mHandler and the target lists. The SEND_* replies that mHandler handles then drive the
     * share loop.
     */
    private void sendGalleryMsg(Gallery gallery, String shareId, String imageUrl) {
        JSONObject sendJson = new JSONObject();
        String msgJson = "";
        try {
            sendJson.put("id", gallery.getId());
            sendJson.put("heading", gallery.getGalleryName());
            sendJson.put("loc", gallery.getName());
            sendJson.put("type", gallery.getType());
            sendJson.put("username_from", app.getUserName());
            sendJson.put("image_url", imageUrl);
            msgJson = sendJson.toString();
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }

        boolean sendResult = app.getSurveyLogic().sendShareMessage(mHandler, personalList, workGroupList, msgJson, 1, shareId, "", strErr);
        // An immediate failure from sendShareMessage shows the strErr text as a short toast.
        if (!sendResult) {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * Shares one record, and has three outcomes. With no media, it posts the record directly and
     * reports POST_SUCCESS or POST_FAIL. With media, it hands the files and mHandler to the upload
     * step and posts nothing itself. If the database read fails, it reports POST_FAIL with the
     * read error in strErr.
     */
    private void sendSingleShare(final Gallery gallery) {
        StringBuffer shareId = new StringBuffer();
        StringBuffer theImageUrl = new StringBuffer();
        ArrayList<Media> mediaList = new ArrayList<>();
        boolean result = GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), mediaList, strErr);
        boolean theOneResult = false;
        if (result) {
            // No media: the share body gets an empty list, and the share call runs here on the
            // calling thread.
            if (CollectionUtil.isEmpty(mediaList)) {
                try {
                    JSONObject jsonObject = gallery.getShareJson();
                    JSONArray mediaListjsa = new JSONArray();
                    jsonObject.put("list", mediaListjsa);

                    // Starts as false, so a chat type other than 1 or 2 counts as a failed post.
                    boolean postResult = false;
                    if(m_ChatType == 1){
                        postResult = app.getSurveyLogic().shareGallery(shareId, gallery.getId(), jsonObject.toString(), 0, targetUserIds, theImageUrl, strErr);
                    }else if(m_ChatType == 2){
                        postResult = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, gallery.getId(), jsonObject.toString(), 0, targetUserIds, theImageUrl, strErr);
                    }
                    if (postResult) {
                        theOneResult = true;
                    } else {
                        theOneResult = false;
                    }
                } catch (Exception e) {
                    theOneResult = false;
                    e.printStackTrace();
                }
                // Setting result to false routes this branch into the final block, which turns
                // theOneResult into a message.
                result = false;
            } else {
                //上传
                UptmpDbManager.getInstance(mContext).uploadMediaFilesToOss(app, mediaList, gallery, mHandler, strErr);
                theOneResult = false;
            }
        } else {
            // A failed media read leaves result false, so the final block sends POST_FAIL with the
            // read error in strErr.
            theOneResult = false;
        }

        // The share id, the image URL and the record itself travel in the bundle so that
        // POST_SUCCESS can build the chat message.
        if (!result) {
            if (theOneResult) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("shareId", shareId.toString());
                bundle.putString("imageUrl", theImageUrl.toString());
                bundle.putSerializable("gallery", gallery);
                msg.setData(bundle);
                msg.what = POST_SUCCESS;
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendEmptyMessage(POST_FAIL);
            }
        }
    }

    /**
     * Shows a full-screen popup listing sortBeans below v. The choice is applied only when the
     * popup is dismissed.
     */
    private void showPopupWindow(View v) {

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout, null);
        RecyclerView popRecycler = contentView.findViewById(R.id.pop_recycler);
        LinearLayout ll_dis_pop = contentView.findViewById(R.id.ll_dis_pop);
        ll_dis_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        popAdapter = new CommonAdapter<SortFilterBean>(mContext, SortFilterBean.class, R.layout.item_pop_layout) {
            @Override
            protected void convert(CommonViewHolder commonViewHolder, final SortFilterBean sortFilterBean, int i) {
                View itemLayout = commonViewHolder.getView(R.id.item_layout);
                TextView name_tv = (TextView) commonViewHolder.getView(R.id.name_tv);
                itemLayout.setSelected(sortFilterBean.isSelected);
                name_tv.setText(sortFilterBean.name);

                commonViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection is single-choice: the tapped row's name is selected and every
                        // other row is cleared, so the list is redrawn.
                        for (SortFilterBean bean : sortBeans) {
                            bean.isSelected = bean.name.equals(sortFilterBean.name) ? true : false;
                        }
                        popAdapter.notifyDataSetChanged();

                        // Dismissing 200 ms later lets the new highlight show briefly before the
                        // popup closes.
                        Observable.timer(200, TimeUnit.MILLISECONDS).compose(RxJavaUtil.<Long>transformerToMain()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                popupWindow.dismiss();
                            }
                        });

                    }
                });
            }
        };
        // Focusable and full-screen in both directions, so outside touches land on the popup's own
        // ll_dis_pop area, which dismisses it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popRecycler.setAdapter(popAdapter);
        popAdapter.setItems(sortBeans);
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow, v, 0, 2, Gravity.BOTTOM);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // Applies the first selected option: its name becomes the time label and its icon
                // is set. Only the name 时间从远到近 sorts ascending; any other option sorts descending.
                // A reload follows. If nothing is selected, for example when the popup is closed
                // before any pick, nothing changes.
                if (sortBeans != null) {
                    for (SortFilterBean sortFilterBean : sortBeans) {
                        if (sortFilterBean.isSelected == true) {
                            snapTimeTv.setText(sortFilterBean.name);
                            sortImgTime.setImageResource(R.drawable.v_arrow_task_blue_down);
                            if (sortFilterBean.name.equals("时间从远到近")) {
                                filterBean.setSort(FilterBean.SortInfo.ASC);
                            } else {
                                filterBean.setSort(FilterBean.SortInfo.DESC);
                            }
                            initDatas();
                            return;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_send_tv:
                sendGalleries();
                break;
            // Sorting by name: tapping again while name sort is active toggles the direction, and
            // arriving from time sort or from no sort starts ascending. For example, three taps
            // give ascending, descending, ascending. The time arrow returns to its neutral icon.
            case R.id.snap_name:
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgName.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgName.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                        sortImgName.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                } else {
                    sortImgName.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                filterBean.setSortField(FilterBean.SortField.f_name);
                sortImgTime.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            // Mirrors the name case for last-modified time. For example, coming from name sort the
            // first tap gives ascending, and the next tap gives descending.
            case R.id.snap_time:
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgTime.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgTime.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        sortImgTime.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                } else {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);
                sortImgName.setImageResource(R.mipmap.sort);
                initDatas();
                break;

            // Tapping outside the panel hides it without applying anything. Chip changes made
            // since the panel opened are rebuilt from filterBean the next time it opens.
            case R.id.filter_frame:
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            case R.id.snap_filter:
                // Acts only while the panel is hidden, so tapping the filter button again with the
                // panel open does nothing.
                if (filterFrame.getVisibility() == View.GONE) {
                    if (filterBean != null) {
                        for (View view : views) {
                            view.setSelected(false);
                        }
                        for (View view : allFilterViews) {
                            view.setSelected(false);
                        }
                        for (View view : taskFilterViews) {
                            view.setSelected(false);
                        }
                        for (View view : shareFilterViews) {
                            view.setSelected(false);
                        }
                        // Shows whether favourites-only is on.
                        snapFavorite.setSelected(isCollect);
                        // Chips are re-marked by comparing each active filter label with a chip's
                        // trimmed text. TYPE_MY and TYPE_ALL both match against views, because
                        // they share one panel.
                        if (filterBean.getFilters() != null) {
                            if (CURRENT_TYPE == TYPE_MY) {
                                for (String filter : filterBean.getFilters()) {
                                    for (View view : views) {
                                        if (filter.equals(((TextView) view).getText().toString().trim())) {
                                            view.setSelected(true);
                                            break;
                                        }
                                    }
                                }

                            } else if (CURRENT_TYPE == TYPE_ALL) {
                                for (String filter : filterBean.getFilters()) {
                                    for (View view : views) {
                                        if (filter.equals(((TextView) view).getText().toString().trim())) {
                                            view.setSelected(true);
                                            break;
                                        }
                                    }
                                }

                            } else if (CURRENT_TYPE == TYPE_TASK) {
                                for (String filter : filterBean.getFilters()) {
                                    for (View view : taskFilterViews) {
                                        if (filter.equals(((TextView) view).getText().toString().trim())) {
                                            view.setSelected(true);
                                            break;
                                        }
                                    }
                                }

                            } else if (CURRENT_TYPE == TYPE_SHARE) {
                                for (String filter : filterBean.getFilters()) {
                                    for (View view : shareFilterViews) {
                                        if (filter.equals(((TextView) view).getText().toString().trim())) {
                                            view.setSelected(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    filterFrame.setVisibility(View.VISIBLE);
                    // Shows only the panel that belongs to the current category. TYPE_ALL and
                    // TYPE_MY both use filterParentLl.
                    if (CURRENT_TYPE == TYPE_ALL || CURRENT_TYPE == TYPE_MY) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.VISIBLE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.GONE);
                    } else if (CURRENT_TYPE == TYPE_TASK) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.VISIBLE);
                        filterShareLl.setVisibility(View.GONE);
                        // Task names are fetched again, and when the database has more than are
                        // shown, names not already present are appended unselected. For example,
                        // shown A, B and fetched A, B, C adds only C, and A and B keep their
                        // select state.
                        List<TaskNameBean> loadnewtaslname = new ArrayList<>();
                        GalleryDbManager.getInstance(mContext).getAllTaskTypes (loadnewtaslname,error);
                        //判断是否缓存新的任务名称进来，新增
                        if(loadnewtaslname.size() > taskNames.size()){

                          List<TaskNameBean> newtaskNames = new ArrayList<>();

                            for(int i = 0 ; i < loadnewtaslname.size(); i ++){

                               TaskNameBean taskNameBean = loadnewtaslname.get(i);
                                boolean sss = false;
                                for(int j  = 0 ;  j < taskNames.size(); j ++){
                                  if( taskNameBean.getTaskName().equals(taskNames.get(j).getTaskName())){
                                        sss =  true;
                                    }
                                  }
                                if (!sss) {
                                   newtaskNames.add(new TaskNameBean(false, taskNameBean.getTaskName()));
                                    }
                              }
                            taskNames.addAll(newtaskNames);
                            }
                        taskLocAdapter.notifyDataSetChanged();
                    } else if (CURRENT_TYPE == TYPE_SHARE) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.snap_my_rl:
                for (View view : secondTitles) {
                    view.setSelected(view.equals(snapMyRl));
                }
                // Switching tab restores that tab's saved filter list and reloads. The favourites
                // switch and the sort carry over from the previous tab.
                CURRENT_TYPE = TYPE_MY;
                filterBean.setFilters(myFilterStr);
                initDatas();
                break;
            case R.id.snap_task_all_rl:
                for (View view : secondTitles) {
                    view.setSelected(view.equals(snapTaskAllRl));
                }
                CURRENT_TYPE = TYPE_ALL;
                filterBean.setFilters(allFilterStr);
                initDatas();
                break;
            case R.id.task_rl:
                for (View view : secondTitles) {
                    view.setSelected(view.equals(taskRl));
                }
                CURRENT_TYPE = TYPE_TASK;
                filterBean.setFilters(taskFilterStr);
                initDatas();
                break;
            case R.id.snap_task_share_rl:
                for (View view : secondTitles) {
                    view.setSelected(view.equals(snapTaskShareRl));
                }
                CURRENT_TYPE = TYPE_SHARE;
                filterBean.setFilters(shareFilterStr);
                initDatas();
                break;
            // Chip taps only change the chip's look. The filters take effect when ok collects the
            // selected chips.
            case R.id.ytj_tv:
                ytjTv.setSelected(!ytjTv.isSelected());
                break;
            case R.id.wtj_tv:
                wtjTv.setSelected(!wtjTv.isSelected());
                break;
            case R.id.ssp_my:
                ssp_my.setSelected(!ssp_my.isSelected());
                break;
            case R.id.ssp_share:
                ssp_share.setSelected(!ssp_share.isSelected());
                break;
            case R.id.sddy_tv:
                sddyTv.setSelected(!sddyTv.isSelected());
                break;
            case R.id.jcjd_tv:
                jcjdTv.setSelected(!jcjdTv.isSelected());
                break;
            case R.id.nfsp_tv:
                nfspTv.setSelected(!nfspTv.isSelected());
                break;
            case R.id.phjg_tv:
                phjgTv.setSelected(!phjgTv.isSelected());
                break;
            case R.id.gdbh_tv:
                gdbhTv.setSelected(!gdbhTv.isSelected());
                break;
            case R.id.zzxmgz_tv:
                zzxmgzTv.setSelected(!zzxmgzTv.isSelected());
                break;
            case R.id.tdwfxc_tv:
                tdwfxcTv.setSelected(!tdwfxcTv.isSelected());
                break;
            case R.id.kswfxc_tv:
                kswfxcTv.setSelected(!kswfxcTv.isSelected());
                break;
            case R.id.dzzhyhxc_tv:
                dzzhyhxcTv.setSelected(!dzzhyhxcTv.isSelected());
                break;
            case R.id.clbzxc_tv:
                clbzxcTv.setSelected(!clbzxcTv.isSelected());
                break;
            case R.id.qt_tv:
                qtTv.setSelected(!qtTv.isSelected());
                break;
            // Unlike the chips, this updates isCollect at once. The list still changes only at the
            // next reload, such as the one ok triggers.
            case R.id.snap_favorite:
                snapFavorite.setSelected(!snapFavorite.isSelected());
                isCollect = snapFavorite.isSelected();
                break;
            // Reset clears only what is on screen for the current panel. filterBean keeps its
            // filters until ok. TYPE_MY also clears the favourites switch, and TYPE_TASK also
            // clears the task name selections.
            case R.id.reset:
                if (CURRENT_TYPE == TYPE_MY) {
                    for (View view : views) {
                        view.setSelected(false);
                    }
                    snapFavorite.setSelected(false);
                    isCollect = false;
                } else if (CURRENT_TYPE == TYPE_ALL) {
                    for (View view : views) {
                        view.setSelected(false);
                    }

                } else if (CURRENT_TYPE == TYPE_TASK) {
                    for (View view : taskFilterViews) {
                        view.setSelected(false);
                    }
                    for(TaskNameBean taskNameBean : taskNames){
                        taskNameBean.setSelect(false);
                    }
                    if(taskLocAdapter != null){
                        taskLocAdapter.notifyDataSetChanged();
                    }

                } else if (CURRENT_TYPE == TYPE_SHARE) {
                    for (View view : shareFilterViews) {
                        view.setSelected(false);
                    }
                }

                break;
            // Rebuilds the current tab's saved list from the selected chips, hands it to
            // filterBean, closes the panel and reloads. For example, selecting two chips in
            // TYPE_ALL stores their two trimmed labels in allFilterStr.
            case R.id.ok:
                if (CURRENT_TYPE == TYPE_MY) {
                    myFilterStr.clear();
                    for (View mView : views) {
                        if (mView.isSelected()) {
                            myFilterStr.add(((TextView) mView).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(myFilterStr);
                } else if (CURRENT_TYPE == TYPE_ALL) {
                    allFilterStr.clear();
                    for (View allView : views) {
                        if (allView.isSelected()) {
                            allFilterStr.add(((TextView) allView).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(allFilterStr);
                } else if (CURRENT_TYPE == TYPE_TASK) {
                    taskFilterStr.clear();
                    for (View taskView : taskFilterViews) {
                        if (taskView.isSelected()) {
                            taskFilterStr.add(((TextView) taskView).getText().toString().trim());
                        }
                    }
                    // Selected task names are added after the chip labels, so the task filter list
                    // holds both kinds of entry.
                    for(TaskNameBean taskNameBean:taskNames){
                        if(taskNameBean.isSelect()){
                            taskFilterStr.add(taskNameBean.getTaskName());

                        }
                    }
                    filterBean.setFilters(taskFilterStr);
                } else if (CURRENT_TYPE == TYPE_SHARE) {
                    shareFilterStr.clear();
                    for (View shareView : shareFilterViews) {
                        if (shareView.isSelected()) {
                            shareFilterStr.add(((TextView) shareView).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(shareFilterStr);
                }
                filterFrame.setVisibility(View.GONE);
                initDatas();
                break;
            // Chips from the all, task and share lists land here. Only the list that contains the
            // tapped view toggles it.
            default:
                for (View view : allFilterViews) {
                    if (view.equals(v)) {
                        view.setSelected(!view.isSelected());
                    }
                }
                for (View view : taskFilterViews) {
                    if (view.equals(v)) {
                        view.setSelected(!view.isSelected());
                    }
                }
                for (View view : shareFilterViews) {
                    if (view.equals(v)) {
                        view.setSelected(!view.isSelected());
                    }
                }
                break;
        }
    }


}
