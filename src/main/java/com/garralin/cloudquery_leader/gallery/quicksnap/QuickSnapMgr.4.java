/*
 * Builds the quick snap screen. The layout is inflated once, and initUI looks up its views and
 * sets up bottom navigation, four second-level tabs, sort headers and a filter panel with foldable
 * sections. It also fills a two-column task-type grid and sets up pull-to-refresh and a first-sync
 * prompt. Most controls send their taps to this class's own onClick, so initUI mainly fills fields
 * and sets the starting look; a few handlers are written inline for folding, navigation and
 * refresh. Labels and some entries change with whether mApp.getRoleId() equals "10007". Every
 * handler reads fields that initUI assigns, so initUI must finish before any tap.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.gallery.adapter.TaskLocAdapter;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import o5.i_2;

import u5.f_2;

public class QuickSnapMgr extends BaseUIMgr implements View.OnClickListener {

    /**
     * Root of the inflated screen, kept across calls so a second initUI reuses the same view tree;
     * every findViewById below searches under it.
     */
    private ViewGroup quickSnapLayout;
    private View mainLayout;

    // 底部button
    private View bottom_map, map_bottom_cloud, map_bottom_task, map_bottom_workcircle;
    private TextView map_tv_bottom_task;
    private View bottom_news;
    private TextView clbzxcTv;

    private LinearLayout bottomLayout;
    private LinearLayout tjzt; //提交状态折叠布局
    private LinearLayout kplx; //拍摄类型折叠布局
    private LinearLayout snapFavorite;
    private LinearLayout updateStatuLl;
    private LinearLayout snapTypeLl, collectStatuLl, filterParentLl;
    private ImageView tjzt_img, kplx_img, collect_img;

    private TextView reset, ok;

    private FrameLayout filterFrame;

    /**
     * Chip TextViews of the shared filter panel; they are also collected into views, and each one
     * sends its taps to this class's onClick.
     */
    private TextView sddyTv, jcjdTv, nfspTv, phjgTv, gdbhTv, zzxmgzTv, tdwfxcTv, kswfxcTv, dzzhyhxcTv, qtTv;
    private TextView ytjTv, wtjTv, ssp_my, ssp_share;
    private LinearLayout snapKplxP;
    private ImageView levelZkImg, levelKtImgAll, levelKtImgTask, levelKtImgShare;
    private ImageView collectZtImg;
    private ImageView snapCheck;

    /**
     * Filter groups for the all, task and share tabs; each group has its own header row, arrow
     * image and folding panel, plus a ytj/wtj TextView pair.
     */
    private LinearLayout filterAllLl, filterTaskLl, filterShareLl;
    private LinearLayout updateStatuLlAll, updateStatuLlTask, updateStatuLlShare;
    private LinearLayout snapTjztPAll, snapTjztPTask, snapTjztPShare;
    private TextView ytjTvAll, wtjTvAll, ytjTvTask, wtjTvTask, ytjTvShare, wtjTvShare;
    private TextView tv_filter, tv_filter_num;
    /**
     * Click targets of each tab's filter group, two per list; they are cleared before refilling so
     * a repeated initUI does not register duplicates.
     */
    private List<View> allFilterViews = new ArrayList<>();
    private List<View> taskFilterViews = new ArrayList<>();
    private List<View> shareFilterViews = new ArrayList<>();

    private TextView titleTv, cloudServicesTitle;
    private TextView iqueryTitle;
    private View viewTab;
    private LinearLayout titleBack;
    private TextView titleTvBack, titleRightTv;
    private ImageView bottom_news_img, map_bottom_cloud_img, titleRightIv;
    private TextView bottom_news_text, map_bottom_cloud_name;
    private GwEditText et_searchkey;
    private TextView tv_search;

    private RelativeLayout synWarringRl;
    private TextView uploadInfoContent, comformTv, synStartTv;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView snapRecycler, loc_recylcer_task;
    private LinearLayout newUpLayout;
    private LinearLayout newAddSnap;
    private LinearLayout upCouldSnap;
    private LinearLayout snapName;
    private ImageView sortImgName;
    private LinearLayout snapTime;
    private TextView snapTimeTv;
    private View timeSortView;
    private ImageView sortImgTime;
    private LinearLayout snapFilter;
    private ImageView filterImg;
    private LinearLayout delLayout;
    private View offline_tips;

    /**
     * Fifteen chips of the shared filter panel in the order they are added: ytj, wtj, the two ssp
     * chips and eleven type chips; snapKplxP is looked up alongside them but is not added.
     */
    private List<View> views = new ArrayList<>();
    /**
     * The four tab layouts in add order (all, my, task, share); only snapTaskAllRl starts
     * selected.
     */
    private List<View> secondTitles = new ArrayList<>();
    private RelativeLayout snapTaskAllRl, snapMyRl, taskRl, snapTaskShareRl;

    private TextView newAddName, upCouldName;

    /**
     * Adapter for the two-column task grid; it is given the same taskNames list instance that the
     * database call fills.
     */
    private TaskLocAdapter taskLocAdapter;

    /**
     * Buffer passed with taskNames to GalleryDbManager.getAllTaskTypes.
     */
    StringBuffer error = new StringBuffer();
    /**
     * Owned here and shared with taskLocAdapter, so what the grid shows is whatever this list
     * holds.
     */
    private List<TaskNameBean> taskNames = new ArrayList<>();


    // Inflates the quick snap layout and wires its views and listeners.
    private void initUI() {
        // Inflating with a null root keeps the tree detached from any parent, and the layout's own
        // root layout params are not applied at this point.
        if (quickSnapLayout == null) {
            quickSnapLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.quick_snap_layout, null);
        }

        mainLayout = quickSnapLayout.findViewById(R.id.quick_snap_main);

        bottom_news = quickSnapLayout.findViewById(R.id.bottom_news);
        bottom_map = quickSnapLayout.findViewById(R.id.bottom_map);
        map_bottom_cloud = quickSnapLayout.findViewById(R.id.bottom_cloud);
        map_bottom_task = quickSnapLayout.findViewById(R.id.bottom_task);
        map_bottom_workcircle = quickSnapLayout.findViewById(R.id.bottom_workcircle);

        map_bottom_cloud_name = quickSnapLayout.findViewById(R.id.bottom_cloud_name);
        map_bottom_cloud_img = quickSnapLayout.findViewById(R.id.bottom_cloud_img);
        map_tv_bottom_task = quickSnapLayout.findViewById(R.id.tv_bottom_task);
        bottom_news_img = quickSnapLayout.findViewById(R.id.bottom_news_iv);
        bottom_news_text = quickSnapLayout.findViewById(R.id.bottom_news_text);

        // Starts with the cloud tab highlighted: the selected icon and the opaque blue 0xFF1C84FF,
        // the same color the news tab uses once it is picked.
        map_bottom_cloud_img.setImageResource(R.drawable.nav_icon_yun_dangan_selected);
        map_bottom_cloud_name.setTextColor(0xFF1C84FF);
        map_bottom_workcircle.setVisibility(View.GONE);

        // Both branches show the task entry; they differ only in its label, and only the else
        // branch also relabels the cloud entry.
        if ("10007".equals(mApp.getRoleId())) {
            map_bottom_task.setVisibility(View.VISIBLE);
            map_tv_bottom_task.setText(("辅助决策"));

        } else {
            map_bottom_task.setVisibility(View.VISIBLE);
            map_tv_bottom_task.setText("任务中心");
            map_bottom_cloud_name.setText(("云档案"));
        }


        // Marks news as selected and puts the cloud entry back to its plain icon and grey
        // 0xFF666666, then calls initPopWindow with the tapped view.
        bottom_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottom_news_img.setImageResource(R.drawable.nav_icon_xinxi_selected);
                bottom_news_text.setTextColor(0xFF1C84FF);


                map_bottom_cloud_img.setImageResource(R.drawable.nav_icon_yun_dangan);
                map_bottom_cloud_name.setTextColor(0xFF666666);


                initPopWindow(view);
            }
        });

        bottom_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToMap();

            }
        });

        // Task and work-circle entries both go through isSetLocatePermission; only the first
        // argument differs, 8 here and 7 below.
        map_bottom_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSetLocatePermission(8, null, false);
            }
        });

        map_bottom_workcircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSetLocatePermission(7, null, false);
            }
        });
        titleBack = quickSnapLayout.findViewById(R.id.title_back);
        titleTvBack = quickSnapLayout.findViewById(R.id.title_tv_back);
        titleTv = quickSnapLayout.findViewById(R.id.title_tv);
        cloudServicesTitle = quickSnapLayout.findViewById(R.id.cloudservices_title_cloud);
        iqueryTitle = quickSnapLayout.findViewById(R.id.cycle_result_iquery);
        // Found by tag rather than id; both title blocks near the end of initUI show it under the
        // same role condition.
        viewTab = quickSnapLayout.findViewWithTag("view_tab");

        titleRightIv = quickSnapLayout.findViewById(R.id.cloudservices_right_iv);
        titleRightTv = quickSnapLayout.findViewById(R.id.cloudservices_right_tv);
        et_searchkey = quickSnapLayout.findViewById(R.id.gallery_list_et_key);
        tv_search = quickSnapLayout.findViewById(R.id.gallery_list_tv_search);

        secondTitles.clear();
        secondTitles.add(snapTaskAllRl = quickSnapLayout.findViewById(R.id.snap_task_all_rl));
        secondTitles.add(snapMyRl = quickSnapLayout.findViewById(R.id.snap_my_rl));
        secondTitles.add(taskRl = quickSnapLayout.findViewById(R.id.task_rl));
        secondTitles.add(snapTaskShareRl = quickSnapLayout.findViewById(R.id.snap_task_share_rl));

        // Every tab sends its taps to this class's onClick; on a fresh build, marking the first
        // tab selected is the starting tab state.
        for (View textView : secondTitles) {
            textView.setOnClickListener(this);
            if (textView.equals(snapTaskAllRl)) {
                textView.setSelected(true);
            }
        }

        snapName = quickSnapLayout.findViewById(R.id.snap_name);
        sortImgName = quickSnapLayout.findViewById(R.id.sort_img_name);
        snapTime = quickSnapLayout.findViewById(R.id.snap_time);
        snapTimeTv = quickSnapLayout.findViewById(R.id.time_tv);
        timeSortView = quickSnapLayout.findViewById(R.id.cloudservice_time);
        sortImgTime = quickSnapLayout.findViewById(R.id.sort_img_time);
        snapFilter = quickSnapLayout.findViewById(R.id.snap_filter);
        // The filter header is forced visible here, whatever visibility the layout file gives it.
        snapFilter.setVisibility(View.VISIBLE);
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
        refreshOfflineTips();

        filterFrame = quickSnapLayout.findViewById(R.id.filter_frame);
        filterParentLl = quickSnapLayout.findViewById(R.id.filter_parent_ll);

        // levelZkImg and kplx_img are looked up by the same id, as are collect_img and
        // collectZtImg below, so each pair refers to one view.
        levelZkImg = quickSnapLayout.findViewById(R.id.level_zk_img);
        updateStatuLl = quickSnapLayout.findViewById(R.id.update_statu_ll);
        tjzt = quickSnapLayout.findViewById(R.id.snap_tjzt_p);
        tjzt_img = quickSnapLayout.findViewById(R.id.level_kt_img);
        kplx_img = quickSnapLayout.findViewById(R.id.level_zk_img);
        collect_img = quickSnapLayout.findViewById(R.id.collect_zt_img);
        snapTypeLl = quickSnapLayout.findViewById(R.id.snap_type_ll);
        kplx = quickSnapLayout.findViewById(R.id.snap_kplx_p);
        collectStatuLl = quickSnapLayout.findViewById(R.id.collect_statu_ll);

        filterAllLl = quickSnapLayout.findViewById(R.id.filter_all_ll);
        updateStatuLlAll = quickSnapLayout.findViewById(R.id.update_statu_ll_all);
        levelKtImgAll = quickSnapLayout.findViewById(R.id.level_kt_img_all);
        snapTjztPAll = quickSnapLayout.findViewById(R.id.snap_tjzt_p_all);

        allFilterViews.clear();
        allFilterViews.add(ytjTvAll = quickSnapLayout.findViewById(R.id.ytj_tv_all));
        allFilterViews.add(wtjTvAll = quickSnapLayout.findViewById(R.id.wtj_tv_all));

        filterTaskLl = quickSnapLayout.findViewById(R.id.filter_task_ll);
        updateStatuLlTask = quickSnapLayout.findViewById(R.id.update_statu_ll_task);
        levelKtImgTask = quickSnapLayout.findViewById(R.id.level_kt_img_task);
        snapTjztPTask = quickSnapLayout.findViewById(R.id.snap_tjzt_p_task);

        loc_recylcer_task = quickSnapLayout.findViewById(R.id.loc_recylcer_task);
        // Task types are shown in a grid of two columns.
        loc_recylcer_task.setLayoutManager(new GridLayoutManager(mContext, 2));

        // The list is filled before the adapter is built and attached, so the first layout pass
        // already has the loaded entries.
        GalleryDbManager.getInstance(mContext).getAllTaskTypes(taskNames, error);
        taskLocAdapter = new TaskLocAdapter(mContext, taskNames);
        loc_recylcer_task.setAdapter(taskLocAdapter);

        taskFilterViews.clear();
        taskFilterViews.add(ytjTvTask = quickSnapLayout.findViewById(R.id.ytj_tv_task));
        taskFilterViews.add(wtjTvTask = quickSnapLayout.findViewById(R.id.wtj_tv_task));


        filterShareLl = quickSnapLayout.findViewById(R.id.filter_share_ll);
        updateStatuLlShare = quickSnapLayout.findViewById(R.id.update_statu_ll_share);
        levelKtImgShare = quickSnapLayout.findViewById(R.id.level_kt_img_share);
        snapTjztPShare = quickSnapLayout.findViewById(R.id.snap_tjzt_p_share);

        shareFilterViews.clear();
        shareFilterViews.add(ytjTvShare = quickSnapLayout.findViewById(R.id.ytj_tv_share));
        shareFilterViews.add(wtjTvShare = quickSnapLayout.findViewById(R.id.wtj_tv_share));

        bottomLayout = quickSnapLayout.findViewById(R.id.bottom_layout);
        // Folds or unfolds the submit-status panel: the arrow image shows arror_down when the
        // panel is gone and arror_up when it is shown. The two listeners below follow the same
        // pattern.
        updateStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tjzt.getVisibility() == View.VISIBLE) {
                    tjzt.setVisibility(View.GONE);
                    tjzt_img.setImageResource(R.drawable.arror_down);
                } else {
                    tjzt.setVisibility(View.VISIBLE);
                    tjzt_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        snapTypeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (kplx.getVisibility() == View.VISIBLE) {
                    kplx.setVisibility(View.GONE);
                    kplx_img.setImageResource(R.drawable.arror_down);
                } else {
                    kplx.setVisibility(View.VISIBLE);
                    kplx_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // snapFavorite is only assigned further down in initUI; reading it here is fine because
        // the body runs on a tap, after initUI has finished.
        collectStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (snapFavorite.getVisibility() == View.VISIBLE) {
                    snapFavorite.setVisibility(View.GONE);
                    collect_img.setImageResource(R.drawable.arror_down);
                } else {
                    snapFavorite.setVisibility(View.VISIBLE);
                    collect_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // Cleared first so that calling initUI again does not add the same chips twice.
        views.clear();
        views.add(ytjTv = quickSnapLayout.findViewById(R.id.ytj_tv));
        views.add((wtjTv = quickSnapLayout.findViewById(R.id.wtj_tv)));
        views.add((ssp_my = quickSnapLayout.findViewById(R.id.ssp_my)));
        views.add((ssp_share = quickSnapLayout.findViewById(R.id.ssp_share)));
        snapKplxP = quickSnapLayout.findViewById(R.id.snap_kplx_p);
        views.add((sddyTv = quickSnapLayout.findViewById(R.id.sddy_tv)));
        views.add((jcjdTv = quickSnapLayout.findViewById(R.id.jcjd_tv)));
        views.add((nfspTv = quickSnapLayout.findViewById(R.id.nfsp_tv)));
        views.add((phjgTv = quickSnapLayout.findViewById(R.id.phjg_tv)));
        views.add((gdbhTv = quickSnapLayout.findViewById(R.id.gdbh_tv)));
        views.add((zzxmgzTv = quickSnapLayout.findViewById(R.id.zzxmgz_tv)));
        views.add((tdwfxcTv = quickSnapLayout.findViewById(R.id.tdwfxc_tv)));
        views.add((kswfxcTv = quickSnapLayout.findViewById(R.id.kswfxc_tv)));
        views.add(dzzhyhxcTv = quickSnapLayout.findViewById(R.id.dzzhyhxc_tv));
        views.add(clbzxcTv = quickSnapLayout.findViewById(R.id.clbzxc_tv));
        views.add((qtTv = quickSnapLayout.findViewById(R.id.qt_tv)));

        collectZtImg = quickSnapLayout.findViewById(R.id.collect_zt_img);
        snapFavorite = quickSnapLayout.findViewById(R.id.snap_favorite);
        snapCheck = quickSnapLayout.findViewById(R.id.snap_check);

        reset = quickSnapLayout.findViewById(R.id.reset);
        ok = quickSnapLayout.findViewById(R.id.ok);

        // The title changes with the role: the same "10007" comparison as above picks "随手拍结果" for
        // that role and "随手拍" for every other.
        if (!"10007".equals(mApp.getRoleId())) {
            titleTv.setText("随手拍");
        } else {
            titleTv.setText("随手拍结果");
        }
        newAddName.setText("新增随手拍");
        upCouldName.setText("提交至云盘");

        // The sync entry on the right of the title is switched on here; taps on titleRightTv go to
        // this class's onClick, which the first-sync prompt below also reaches.
        titleRightIv.setVisibility(View.VISIBLE);
        titleRightIv.setImageResource(R.drawable.icon_sync_all_blue);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("同步云盘");

        titleBack.setOnClickListener(this);
        titleRightTv.setOnClickListener(this);
        snapName.setOnClickListener(this);
        snapTime.setOnClickListener(this);
        timeSortView.setOnClickListener(this);
        snapFilter.setOnClickListener(this);
        newAddSnap.setOnClickListener(this);
        upCouldSnap.setOnClickListener(this);
        delLayout.setOnClickListener(this);
        filterFrame.setOnClickListener(this);
        // Returning true consumes every touch on the filter panel itself, so touches inside it do
        // not reach other views' handlers, such as the click listener on filterFrame.
        filterParentLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ytjTv.setOnClickListener(this);
        wtjTv.setOnClickListener(this);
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
        snapFavorite.setOnClickListener(this);

        // Filter targets of all three tabs send their taps to the same onClick.
        for (View view : allFilterViews) {
            view.setOnClickListener(this);
        }
        for (View view : taskFilterViews) {
            view.setOnClickListener(this);
        }
        for (View view : shareFilterViews) {
            view.setOnClickListener(this);
        }

        reset.setOnClickListener(this);
        ok.setOnClickListener(this);

        // On pull, the chain built from i_2.G with 1 and seconds, with
        // RxJavaUtil.transformerToMain, runs the accept callback below. That callback changes
        // views, so it must run on the UI thread.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                i_2.G(1L, TimeUnit.SECONDS)
                        .c(RxJavaUtil.transformerToMain())
                        .B(new f_2<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // Data is reloaded before the indicator is cleared; without
                                // setRefreshing(false) the spinner shown by the pull would stay on
                                // screen.
                                initDatas();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });

            }
        });
        // Three colors that the refresh spinner uses as it turns.
        swipeRefreshLayout.setColorSchemeColors(
                mContext.getResources().getColor(R.color.blue),
                mContext.getResources().getColor(R.color.camera_progress_three),
                mContext.getResources().getColor(R.color.red));
        // The recycler is set up only after the refresh listener is in place.
        initRecycler();

        synWarringRl = quickSnapLayout.findViewById(R.id.syn_warring_rl);
        uploadInfoContent = quickSnapLayout.findViewById(R.id.upload_info_content);
        comformTv = quickSnapLayout.findViewById(R.id.comform_tv);
        synStartTv = quickSnapLayout.findViewById(R.id.syn_start_tv);

        // Closes the first-sync warning and saves false under key fristSyn in the FRISTACTION
        // store; the start button below saves the same value.
        comformTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                synWarringRl.setVisibility(View.GONE);
                SharedPrefrencesUtil.saveData(mContext, "FRISTACTION", "fristSyn", false);
            }
        });

        synStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                synWarringRl.setVisibility(View.GONE);
                SharedPrefrencesUtil.saveData(mContext, "FRISTACTION", "fristSyn", false);
                // callOnClick runs titleRightTv's click listener, which is this class's onClick,
                // just as a tap on the sync entry would.
                if (titleRightTv != null) {
                    titleRightTv.callOnClick();
                }
            }
        });

        // When the search field is cleared, searchByName runs again with whatever key the field
        // then holds.
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchByName();
            }
        });
        tv_search.setOnClickListener(this);

        // Only roles other than "10007" get the two cross-screen title links; viewTab is shown by
        // each block under the same condition.
        if (!"10007".equals(mApp.getRoleId())) {
            cloudServicesTitle.setVisibility(View.VISIBLE);
            viewTab.setVisibility(View.VISIBLE);
            cloudServicesTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides this screen, then the map, then shows cloud services; the cast means
                    // mContext must be a MainActivity, or the tap throws ClassCastException.
                    hiddenLayout();
                    ((MainActivity) mContext).hideMap();
                    mUiMgr.getCloudServicesMgr().showLayout();
                }
            });
        }

        if (!"10007".equals(mApp.getRoleId())) {
            iqueryTitle.setVisibility(View.VISIBLE);
            viewTab.setVisibility(View.VISIBLE);
            iqueryTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the cloud services link, this one does not call hideMap before
                    // showing the query list.
                    hiddenLayout();
                    mUiMgr.getiQueryListMgr().showLayout();
                }
            });
        }


    }




}
