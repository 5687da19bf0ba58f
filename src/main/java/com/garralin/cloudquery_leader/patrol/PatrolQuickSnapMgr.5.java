/*
 * Builds the patrol photo screen. initUI inflates the quick-snap layout, caches its views into
 * fields, and groups related views into lists so they can be wired and reset together: the four
 * tabs above the search box, the status and type filter options, and the per-tab filter pairs.
 * Most clicks are routed to this class's own onClick. Three header rows toggle their collapsible
 * panels inline, and the filter overlay consumes touches. Pull-to-refresh reloads through
 * initDatas, and the closing init calls run only after every view field has been assigned.
 */
package com.garralin.cloudquery_leader.patrol;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.gallery.adapter.TaskLocAdapter;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import o5.i_2;

import r5.a_2;
import u5.f_2;

/**
 * Screen manager built on BaseUIMgr. mContext is used throughout but not declared here, so it is
 * inherited, and it must be set before initUI runs because inflation and the layout managers read
 * it.
 */
public class PatrolQuickSnapMgr extends BaseUIMgr implements View.OnClickListener {

    private ViewGroup quickSnapLayout;
    /**
     * Receives the subscription created by the pull-to-refresh handler through c(...). Nothing in
     * initUI assigns it, so it has to be set before the first refresh gesture fires.
     */
    private r5.a_2 compositeDisposable;

    private LinearLayout titleBack;
    private TextView titleTvBack;
    private TextView titleTv;
    private ImageView titleRightIv;
    private TextView titleRightTv;
    private GwEditText et_searchkey;
    private TextView tv_search;

    private LinearLayout snapName;
    private ImageView sortImgName;
    private LinearLayout snapTime;
    private TextView snapTimeTv;
    private ImageView sortImgTime;
    private LinearLayout snapFilter;
    private ImageView filterImg;
    private TextView tv_filter;
    private TextView tv_filter_num;

    private LinearLayout newUpLayout;
    private LinearLayout newAddSnap;
    private LinearLayout upCouldSnap;

    private FrameLayout filterFrame; // 筛选弹框最后layout一层
    private LinearLayout filterParentLl; // 最外侧全屏radsom，为了防止点击穿透
    private View offline_tips;
    private View mainLayout;
    private RelativeLayout snapTaskAllRl, snapMyRl, taskRl, snapTaskShareRl; // 搜索框上方的4个选择
    private List<View> secondTitles = new ArrayList<>(); // title 集合，为了进行点击事件和状态设置

    private LinearLayout delLayout;

    private TextView gm_tv, grzf_tv;
    private TextView zgjf_tv, zszl_tv, wtyz_tv, jf_tv, dt_tv, cscs_tv, pw_tv;
    private TextView ytjTv, wtjTv, blz_tv, ybh_tv, ybj_tv, ssp_my, ssp_share;
    private TextView sddyTv, jcjdTv, nfspTv, phjgTv, gdbhTv, zzxmgzTv, tdwfxcTv, kswfxcTv, dzzhyhxcTv, clbzxcTv, qtTv;
    private LinearLayout snapKplxP;
    private ImageView levelZkImg;
    private ImageView collectZtImg;
    private ImageView snapCheck;
    private TextView reset;
    private TextView ok;

    private RecyclerView snapRecycler;
    private RecyclerView loc_recylcer_task;
    private TaskLocAdapter taskLocAdapter;

    private LinearLayout snapTypeLl, updateStatuLl, collectStatuLl; //快拍类型和补录状态 右侧箭头切换
    private LinearLayout kplx, tjzt, snapFavorite; // 选择部分，收藏夹
    private ImageView tjzt_img, kplx_img, collect_img;  // 上传状态和快拍类型右侧箭头  收藏夹右侧箭头

    private LinearLayout filterAllLl, filterTaskLl, filterShareLl;
    private LinearLayout updateStatuLlAll, updateStatuLlTask, updateStatuLlShare;
    private ImageView levelKtImgAll, levelKtImgTask, levelKtImgShare; // 三部分更新状态右侧的箭头
    private LinearLayout snapTjztPAll, snapTjztPTask, snapTjztPShare; // 三部分 补录状态部分
    private TextView ytjTvAll, wtjTvAll, ytjTvTask, wtjTvTask, ytjTvShare, wtjTvShare;

    /**
     * The same list object is passed to getAllTaskTypes and then to TaskLocAdapter. Whatever the
     * query puts into it is what the task filter grid shows.
     */
    private List<TaskNameBean> taskNames = new ArrayList<>();

    private List<View> views = new ArrayList<>(); // 存放筛选中所有的筛选分类，统一进行监听和状态处理
    private TextView newAddName, upCouldName;

    /**
     * The two submit-status options (ytj/wtj) for the "all" tab's filter. taskFilterViews and
     * shareFilterViews hold the matching pair for the task and share tabs.
     */
    private List<View> allFilterViews = new ArrayList<>();
    private List<View> taskFilterViews = new ArrayList<>();
    private List<View> shareFilterViews = new ArrayList<>(); // 分享筛选

    private LinearLayout bottomLayout;
    private TextView tvPatrolPhoto;
    private TextView tvPatrolSign;
    private View viewPatrolSign;
    private View signViewRefresh;
    private RecyclerView signRecycler;
    private View viewBottom;
    private RecyclerView typeFilterRecycler;

    /**
     * Passed with taskNames to getAllTaskTypes so that call can report into it. It is never
     * cleared here, so text from earlier calls would stay in it.
     */
    StringBuffer error = new StringBuffer();
    private SwipeRefreshLayout swipeRefreshLayout; // 刷新

    /**
     * Inflates the layout at most once but redoes every findViewById and listener on each call.
     * Each grouping list is cleared before it is refilled, so a second call leaves the same
     * entries instead of duplicates.
     */
    private void initUI() {
        // Inflating with a null root means the layout_ attributes on the XML root are not applied
        // until the view is attached to a parent elsewhere.
        if (quickSnapLayout == null) {
            quickSnapLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.patrol_quick_snap_layout, null);
        }

        mainLayout = quickSnapLayout.findViewById(R.id.quick_snap_main);

        titleBack = quickSnapLayout.findViewById(R.id.title_back);
        titleTvBack = quickSnapLayout.findViewById(R.id.title_tv_back);
        titleTv = quickSnapLayout.findViewById(R.id.title_tv);
        titleRightIv = quickSnapLayout.findViewById(R.id.title_personal_iv);
        titleRightTv = quickSnapLayout.findViewById(R.id.title_right_tv);

        et_searchkey = quickSnapLayout.findViewById(R.id.gallery_list_et_key);
        tv_search = quickSnapLayout.findViewById(R.id.gallery_list_tv_search);

        // Clearing first keeps secondTitles at exactly four tabs even if initUI runs again.
        secondTitles.clear();
        snapTaskAllRl = quickSnapLayout.findViewById(R.id.snap_task_all_rl);
        secondTitles.add(snapTaskAllRl);
        snapMyRl = quickSnapLayout.findViewById(R.id.snap_my_rl);
        secondTitles.add(snapMyRl);
        taskRl = quickSnapLayout.findViewById(R.id.task_rl);
        secondTitles.add(taskRl);
        snapTaskShareRl = quickSnapLayout.findViewById(R.id.snap_task_share_rl);
        secondTitles.add(snapTaskShareRl);

        for (View title : secondTitles) {
            title.setOnClickListener(this);

            // View.equals is identity, so only the "all" tab starts selected. For example,
            // snapMyRl is still registered for clicks but stays unselected.
            if (title.equals(snapTaskAllRl)) {
                title.setSelected(true);
            }
        }

        snapName = quickSnapLayout.findViewById(R.id.snap_name);
        sortImgName = quickSnapLayout.findViewById(R.id.sort_img_name);
        snapTime = quickSnapLayout.findViewById(R.id.snap_time);
        snapTimeTv = quickSnapLayout.findViewById(R.id.time_tv);
        sortImgTime = quickSnapLayout.findViewById(R.id.sort_img_time);
        snapFilter = quickSnapLayout.findViewById(R.id.snap_filter);
        filterImg = quickSnapLayout.findViewById(R.id.filter_img);
        tv_filter = quickSnapLayout.findViewById(R.id.tv_filter);
        tv_filter_num = quickSnapLayout.findViewById(R.id.tv_filter_num);

        swipeRefreshLayout = quickSnapLayout.findViewById(R.id.swipeRefreshLayout);
        snapRecycler = quickSnapLayout.findViewById(R.id.snap_recycler);

        newUpLayout = quickSnapLayout.findViewById(R.id.new_up_layout);
        newAddSnap = quickSnapLayout.findViewById(R.id.new_add_snap);
        newAddName = quickSnapLayout.findViewById(R.id.tv_new_add_name);
        upCouldSnap = quickSnapLayout.findViewById(R.id.up_could_snap);
        upCouldName = quickSnapLayout.findViewById(R.id.tv_up_cloud_name);
        delLayout = quickSnapLayout.findViewById(R.id.del_layout);

        offline_tips = quickSnapLayout.findViewById(R.id.offline_tips);
        // Must come after offline_tips is assigned on the line above, since the refresh works on
        // that view.
        refreshOfflineTips();

        filterFrame = quickSnapLayout.findViewById(R.id.filter_frame);
        filterParentLl = quickSnapLayout.findViewById(R.id.filter_parent_ll);

        levelZkImg = quickSnapLayout.findViewById(R.id.level_zk_img);
        updateStatuLl = quickSnapLayout.findViewById(R.id.update_statu_ll);
        tjzt = quickSnapLayout.findViewById(R.id.snap_tjzt_p);

        tjzt_img = quickSnapLayout.findViewById(R.id.level_kt_img);
        // Uses the same id as levelZkImg, so kplx_img and levelZkImg are the same ImageView.
        // Changing one field's icon changes what the other shows.
        kplx_img = quickSnapLayout.findViewById(R.id.level_zk_img);
        // Same id as collectZtImg below, so both fields point to one arrow view.
        collect_img = quickSnapLayout.findViewById(R.id.collect_zt_img);

        snapTypeLl = quickSnapLayout.findViewById(R.id.snap_type_ll);
        kplx = quickSnapLayout.findViewById(R.id.patrol_kplx_p);

        collectStatuLl = quickSnapLayout.findViewById(R.id.collect_statu_ll);

        filterAllLl = quickSnapLayout.findViewById(R.id.filter_all_ll);
        updateStatuLlAll = quickSnapLayout.findViewById(R.id.update_statu_ll_all);
        levelKtImgAll = quickSnapLayout.findViewById(R.id.level_kt_img_all);
        snapTjztPAll = quickSnapLayout.findViewById(R.id.snap_tjzt_p_all);

        allFilterViews.clear();
        ytjTvAll = quickSnapLayout.findViewById(R.id.ytj_tv_all);
        allFilterViews.add(ytjTvAll);
        wtjTvAll = quickSnapLayout.findViewById(R.id.wtj_tv_all);
        allFilterViews.add(wtjTvAll);

        filterTaskLl = quickSnapLayout.findViewById(R.id.filter_task_ll);
        updateStatuLlTask = quickSnapLayout.findViewById(R.id.update_statu_ll_task);
        levelKtImgTask = quickSnapLayout.findViewById(R.id.level_kt_img_task);
        snapTjztPTask = quickSnapLayout.findViewById(R.id.snap_tjzt_p_task);
        loc_recylcer_task = quickSnapLayout.findViewById(R.id.loc_recylcer_task);
        // The task filter grid lays items out in two columns.
        loc_recylcer_task.setLayoutManager(new GridLayoutManager(mContext, 2));
        // Runs synchronously during view setup, before the adapter is created on the same list.
        // Items added to taskNames later will not appear until the adapter is notified.
        GalleryDbManager.getInstance(mContext).getAllTaskTypes(taskNames,error);
        taskLocAdapter = new TaskLocAdapter(mContext,taskNames);
        loc_recylcer_task.setAdapter(taskLocAdapter);

        taskFilterViews.clear();
        ytjTvTask = quickSnapLayout.findViewById(R.id.ytj_tv_task);
        taskFilterViews.add(ytjTvTask);
        wtjTvTask = quickSnapLayout.findViewById(R.id.wtj_tv_task);
        taskFilterViews.add(wtjTvTask);

        filterShareLl = quickSnapLayout.findViewById(R.id.filter_share_ll);
        updateStatuLlShare = quickSnapLayout.findViewById(R.id.update_statu_ll_share);
        levelKtImgShare = quickSnapLayout.findViewById(R.id.level_kt_img_share);
        snapTjztPShare = quickSnapLayout.findViewById(R.id.snap_tjzt_p_share);

        shareFilterViews.clear();
        ytjTvShare = quickSnapLayout.findViewById(R.id.ytj_tv_share);
        shareFilterViews.add(ytjTvShare);
        wtjTvShare = quickSnapLayout.findViewById(R.id.wtj_tv_share);
        shareFilterViews.add(wtjTvShare);

        //巡查签到部分
        bottomLayout = quickSnapLayout.findViewById(R.id.bottom_layout);
        tvPatrolPhoto = quickSnapLayout.findViewById(R.id.tv_patrol_photo);
        tvPatrolPhoto.setOnClickListener(this);
        tvPatrolSign = quickSnapLayout.findViewById(R.id.tv_patrol_sign);
        tvPatrolSign.setOnClickListener(this);
        viewPatrolSign = quickSnapLayout.findViewById(R.id.view_patrol_sign);
        signViewRefresh = quickSnapLayout.findViewById(R.id.ly_refresh_sign);
        signRecycler = quickSnapLayout.findViewById(R.id.recycler_sign);
        signRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        // Spacing is given in dp and converted to pixels with DensityUtil, so the gap between sign
        // items scales with screen density.
        signRecycler.addItemDecoration(new ItemDecorationPowerful(1, ContextCompat.b(mContext, R.color.trans), DensityUtil.dip2px(mContext, 10)));

        //快拍上传部分
        viewBottom = quickSnapLayout.findViewById(R.id.bottom_quick_layout);

        // Toggles the submit-status panel and flips its arrow to match. Any state other than
        // VISIBLE, including INVISIBLE, counts as hidden, so the next click shows the panel.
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

        // Same toggle pattern for the snap-type panel. The arrow it changes is the shared
        // level_zk_img view.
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

        // snapFavorite is only assigned further down in initUI. This works because the listener
        // reads the field at click time, not at setup; dereferencing it here, before that
        // assignment, would throw.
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

        // views gathers every status and category option into one list so they can be handled
        // together. Clearing it first prevents double entries when initUI is called again.
        views.clear();
        ytjTv = quickSnapLayout.findViewById(R.id.ytj_tv);
        views.add(ytjTv);
        wtjTv = quickSnapLayout.findViewById(R.id.wtj_tv);
        views.add(wtjTv);
        blz_tv = quickSnapLayout.findViewById(R.id.blz_tv);
        views.add(blz_tv);
        ybh_tv = quickSnapLayout.findViewById(R.id.ybh_tv);
        views.add(ybh_tv);
        ybj_tv = quickSnapLayout.findViewById(R.id.ybj_tv);
        views.add(ybj_tv);

        ssp_my = quickSnapLayout.findViewById(R.id.ssp_my);
        views.add(ssp_my);
        ssp_share = quickSnapLayout.findViewById(R.id.ssp_share);
        views.add(ssp_share);

        snapKplxP = quickSnapLayout.findViewById(R.id.snap_kplx_p);
        sddyTv = quickSnapLayout.findViewById(R.id.sddy_tv);
        views.add(sddyTv);
        jcjdTv = quickSnapLayout.findViewById(R.id.jcjd_tv);
        views.add(jcjdTv);
        nfspTv = quickSnapLayout.findViewById(R.id.nfsp_tv);
        views.add(nfspTv);
        phjgTv = quickSnapLayout.findViewById(R.id.phjg_tv);
        views.add(phjgTv);
        gdbhTv = quickSnapLayout.findViewById(R.id.gdbh_tv);
        views.add(gdbhTv);
        zzxmgzTv = quickSnapLayout.findViewById(R.id.zzxmgz_tv);
        views.add(zzxmgzTv);
        tdwfxcTv = quickSnapLayout.findViewById(R.id.tdwfxc_tv);
        views.add(tdwfxcTv);
        kswfxcTv = quickSnapLayout.findViewById(R.id.kswfxc_tv);
        views.add(kswfxcTv);
        dzzhyhxcTv = quickSnapLayout.findViewById(R.id.dzzhyhxc_tv);
        views.add(dzzhyhxcTv);
        clbzxcTv = quickSnapLayout.findViewById(R.id.clbzxc_tv);
        views.add(clbzxcTv);
        qtTv = quickSnapLayout.findViewById(R.id.qt_tv);
        views.add(qtTv);

        zgjf_tv = quickSnapLayout.findViewById(R.id.zgjf_tv);
        views.add(zgjf_tv);
        gm_tv = quickSnapLayout.findViewById(R.id.gm_tv);
        views.add(gm_tv);
        grzf_tv = quickSnapLayout.findViewById(R.id.grzf_tv);
        views.add(grzf_tv);
        zszl_tv = quickSnapLayout.findViewById(R.id.zszl_tv);
        views.add(zszl_tv);
        wtyz_tv = quickSnapLayout.findViewById(R.id.wtyz_tv);
        views.add(wtyz_tv);
        jf_tv = quickSnapLayout.findViewById(R.id.jf_tv);
        views.add(jf_tv);
        dt_tv = quickSnapLayout.findViewById(R.id.dt_tv);
        views.add(dt_tv);
        cscs_tv = quickSnapLayout.findViewById(R.id.cscs_tv);
        views.add(cscs_tv);
        pw_tv = quickSnapLayout.findViewById(R.id.pw_tv);
        views.add(pw_tv);

        collectZtImg = quickSnapLayout.findViewById(R.id.collect_zt_img);
        snapFavorite = quickSnapLayout.findViewById(R.id.snap_favorite);
        snapCheck = quickSnapLayout.findViewById(R.id.snap_check);

        reset = quickSnapLayout.findViewById(R.id.reset);
        ok = quickSnapLayout.findViewById(R.id.ok);

        //筛选部分
        typeFilterRecycler = quickSnapLayout.findViewById(R.id.recycler_filter_type);

        //设置Ui信息
        titleTv.setText("巡查拍照");
        newAddName.setText("新增巡查拍照");
        upCouldName.setText("提交成果");

        titleRightIv.setVisibility(View.VISIBLE);
        titleRightIv.setImageResource(R.drawable.icon_sync_all_blue);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("同步云盘");

        // The two lines above give the right-side title views their icon and text, and these two
        // hide them again. The net result is that both stay hidden, although titleRightTv still
        // gets a click listener below.
        titleRightIv.setVisibility(View.GONE);
        titleRightTv.setVisibility(View.GONE);

        titleBack.setOnClickListener(this);
        titleRightTv.setOnClickListener(this);
        snapName.setOnClickListener(this);
        snapTime.setOnClickListener(this);
        snapFilter.setOnClickListener(this);
        newAddSnap.setOnClickListener(this);
        upCouldSnap.setOnClickListener(this);
        delLayout.setOnClickListener(this);

        // Taps on the overlay frame go to this class's onClick, while the inner panel below
        // consumes its own touches.
        filterFrame.setOnClickListener(this);
        filterParentLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the panel background. Taps there never
                // reach filterFrame or the list underneath, so they do not close the overlay.
                return true;
            }
        });

        ytjTv.setOnClickListener(this);
        wtjTv.setOnClickListener(this);
        blz_tv.setOnClickListener(this);
        ybh_tv.setOnClickListener(this);
        ybj_tv.setOnClickListener(this);
        ssp_my.setOnClickListener(this);
        ssp_share.setOnClickListener(this);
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

        zgjf_tv.setOnClickListener(this);
        gm_tv.setOnClickListener(this);
        grzf_tv.setOnClickListener(this);
        zszl_tv.setOnClickListener(this);
        wtyz_tv.setOnClickListener(this);
        jf_tv.setOnClickListener(this);
        dt_tv.setOnClickListener(this);
        cscs_tv.setOnClickListener(this);
        pw_tv.setOnClickListener(this);

        snapFavorite.setOnClickListener(this);

        // The per-tab status pairs are wired in loops because they were collected into lists
        // above. Each entry goes to the same onClick.
        for (View tv : allFilterViews) {
            tv.setOnClickListener(this);
        }
        for (View tv : taskFilterViews) {
            tv.setOnClickListener(this);
        }
        for (View tv : shareFilterViews) {
            tv.setOnClickListener(this);
        }

        reset.setOnClickListener(this);
        ok.setOnClickListener(this);

        // The reload is wrapped in an Rx chain instead of being called directly. The subscription
        // goes into compositeDisposable, and the callback passes through
        // RxJavaUtil.transformerToMain() before it touches views.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // reload the data after one second, then stop the refresh animation
                compositeDisposable.c(i_2.G(1L, TimeUnit.SECONDS)
                        .c(RxJavaUtil.transformerToMain())
                        .B(new f_2<Long>() {
                            @Override
                            public void accept(Long o) throws Exception {
                                // initDatas runs before setRefreshing(false), so the spinner stays
                                // up until the reload call has returned. If initDatas throws, the
                                // spinner is not cleared.
                                initDatas();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }));
            }
        });
        // The refresh spinner cycles through these three resource colors in order.
        swipeRefreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.blue),
                mContext.getResources().getColor(R.color.camera_progress_three),
                mContext.getResources().getColor(R.color.red));

        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {

            @Override
            public void OnClear() {
                // Clearing the search box reruns searchByName at once, so the list follows the
                // emptied key without tapping tv_search.
                searchByName();
            }
        });
        tv_search.setOnClickListener(this);

        // These run last so every view field and list set above is already assigned. The type
        // filter data is prepared before its recycler is configured.
        initRecycler();
        initSignRecycler();
        initTypeFilterData();
        initTypeFilterRecycler();
    }

}
