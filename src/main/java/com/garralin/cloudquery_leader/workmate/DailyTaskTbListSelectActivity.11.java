/*
 * Builds the screen that lists daily tasks and lets the user pick them for sending to one person
 * or one work group, with a search bar, a time-sort control, a filter count label and a
 * pull-to-refresh list. onCreate reads the recipient from the intent extras into targetUserIds,
 * then binds every header, search, sort and filter view and routes their clicks to this activity.
 * It then groups the filter option views into one list per business type, so that a single option
 * view can belong to several groups. Last it wires pull-to-refresh and runs the remaining setup
 * steps, creating the disposable container before the final two.
 */
package com.garralin.cloudquery_leader.workmate;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * Acts as the single click listener for every filter title row and option registered in onCreate,
 * so one onClick method must tell these views apart.
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Recipient kind read from the extras: 1 selects a single person and 2 a work group. Any other
     * value leaves person, workGroup and both single-item lists null, and leaves targetUserIds
     * empty.
     */
    private int m_ChatType;

    /**
     * Holds the pending refresh timers. onCreate assigns it only after the refresh listener is
     * set; the listener reads the field only when a pull happens, by which point it is non-null.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Ids of the recipients. onCreate adds one id: the person's id for type 1, or the work group's
     * id for type 2.
     */
    private List<String> targetUserIds;

    private Personal person;

    /**
     * Always holds exactly the one person from the extras when the chat type is 1, and is never
     * created otherwise.
     */
    private List<Personal> personalList;

    private WorkGroup workGroup;

    /**
     * Always holds exactly the one work group from the extras when the chat type is 2, and is
     * never created otherwise.
     */
    private List<WorkGroup> workGroupList;

    /**
     * Right-hand title action, made visible and labelled "发送" in onCreate.
     */
    private TextView titleRightTv;

    private View backView;
    private TextView tv_title;
    private ImageView title_iv_arror;

    //搜索栏视图
    private View searchView;
    private GwEditText et_searchkey;
    private TextView tv_search;

    //排序视图
    private View view_sort_time;
    private TextView tv_sort_time;
    private ImageView iv_sort_time;

    //筛选视图
    private View view_filter;
    private ImageView iv_filter;
    private TextView tv_filter;

    //分隔线
    private View view_dczf_divider;

    /**
     * The dczf header cells: each pairs a clickable area with the TextView that shows its count.
     */
    private View view_dczf_all;
    private TextView tv_dczf_num_all;
    private View view_dczf_xf;
    private TextView tv_dczf_num_xf;
    private View view_dczf_my;
    private TextView tv_dczf_num_my;

    //刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    //列表
    private RecyclerView recyclerView;

    //过滤
    private FrameLayout filterFrame;
    private TextView reset;
    private TextView ok;
    private TextView tv_filter_num;

    /**
     * The ly_filter_* containers are separate filter panels, one per business type. Each panel has
     * collapsible sections, each made of a title row, a level arrow and a content area.
     */
    private View ly_filter_status;
    private View ly_title_status;
    private ImageView iv_level_status;
    private View ly_content_status;

    private View ly_filter_wjbs;
    private View ly_title_source;
    private ImageView iv_level_source;
    private View ly_content_source;
    private TextView tv_wdc;
    private TextView tv_ydc;
    private TextView tv_ytj;
    private TextView tv_bcdtj;
    private TextView tv_wjbs_wyxz;
    private TextView tv_wjbs_xfzr;

    private View ly_title_stqlx;
    private ImageView iv_level_stqlx;
    private View ly_content_stqlx;
    private TextView tv_gjgy;
    private TextView tv_slgy;
    private TextView tv_dzgy;
    private TextView tv_sdgy;
    private TextView tv_hygy;
    private TextView tv_zrbhq;
    private TextView tv_zyhd;
    private TextView tv_fjmsq;
    private TextView tv_yyssybhq;
    private TextView tv_qtstgnq;

    private View ly_filter_rcxc;
    private View ly_title_xclx;
    private ImageView iv_level_xclx;
    private View ly_content_xclx;
    private TextView tv_kswfxc;
    private TextView tv_tdwfxc;
    private TextView tv_clbzdxc;

    private View ly_filter_xmjg;
    private View ly_title_xmlx;
    private ImageView iv_level_xmlx;
    private View ly_content_xmlx;
    private TextView tv_tdzzxm;
    private TextView tv_phjgxm;
    private TextView tv_nmjfxm;

    private View ly_filter_xfjb;
    private View ly_title_sjly;
    private ImageView iv_level_sjly;
    private View ly_content_sjly;
    private TextView tv_wyxz;
    private TextView tv_xf;

    private View ly_title_wtqk;
    private ImageView iv_level_wtqk;
    private View ly_content_wtqk;
    private TextView tv_ywt;
    private TextView tv_wwt;
    private TextView tv_whs;

    /**
     * In the dczf panel, the first section gets a click listener only on its title row and
     * options. Its arrow and content area get none, unlike the other sections' arrows and content
     * areas.
     */
    private View ly_filter_dczf;
    private View ly_title_dczf_sjly;
    private ImageView iv_level_dczf_sjly;
    private View ly_content_dczf_sjly;
    private TextView tv_dczf_wyxz;
    private TextView tv_dczf_nyxf;
    private TextView tv_dczf_wyxs;

    /**
     * The dczf task-type, investigation-status and submit-status sections register listeners only
     * on their title rows and option TextViews.
     */
    private View ly_title_dczf_tasktype;
    private ImageView iv_dczf_tasktype;
    private View ly_content_dczf_tasktype;
    private TextView tv_dczf_all;
    private TextView tv_dczf_my;

    private View ly_title_dczf_status_dc;
    private ImageView iv_dczf_status_dc;
    private View ly_content_dczf_status_dc;
    private TextView tv_dczf_status_wdc;
    private TextView tv_dczf_status_ydc;
    private TextView tv_dczf_status_bcdc;

    private View ly_title_dczf_status_tj;
    private ImageView iv_dczf_status_tj;
    private View ly_content_dczf_status_tj;
    private TextView tv_dczf_status_wtj;
    private TextView tv_dczf_status_ytj;


    //各业务类型对应的筛选项视图
    private List<View> wjbsFilterViews = new ArrayList<>();
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();

    /**
     * Display texts loaded from string resources in onCreate. They stay null until then, so any
     * code comparing against them must run after onCreate.
     */
    private String WDC;
    private String YDC;
    private String BCDC;
    private String WTJ;
    private String YTJ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated by setContentView before any findViewById below, or every
        // lookup returns null.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.daily_task_tb_list_layout_activity);


        // getExtras() returns null when the intent carries no extras, and the getInt call would
        // then fail. Callers must always pass BUNDLE_CHAT_TYPE together with the matching
        // BUNDLE_PERSON or BUNDLE_WORKGROUP.
        Bundle bundle = getIntent().getExtras();
        targetUserIds = new ArrayList<>();
        m_ChatType = bundle.getInt("BUNDLE_CHAT_TYPE");
        //1：发送给个人，2：发送给工作组
        if (m_ChatType == 1) {
            // The cast assumes the Serializable stored under BUNDLE_PERSON is a Personal. If it is
            // missing, person is null and person.getId() below throws.
            person = (Personal) bundle.getSerializable("BUNDLE_PERSON");
            personalList = new ArrayList<>();
            personalList.add(person);
            targetUserIds.add(person.getId());
        } else if (m_ChatType == 2) {
            // Same rule as the person branch: BUNDLE_WORKGROUP must hold a WorkGroup, because
            // getWorkId() is called on it at once.
            workGroup = (WorkGroup) bundle.getSerializable("BUNDLE_WORKGROUP");
            workGroupList = new ArrayList<>();
            workGroupList.add(workGroup);
            targetUserIds.add(workGroup.getWorkId());
        }

        // Title bar: the arrow icon and the right-hand action are hidden in the layout by default
        // and shown here.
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
        // Vertical, non-reversed linear layout, so tasks scroll top to bottom in adapter order.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        filterFrame = findViewById(R.id.filter_frame);
        // The filter frame, reset and ok buttons, and every section view below all share this
        // activity as their listener.
        filterFrame.setOnClickListener(this);
        reset = findViewById(R.id.reset);
        reset.setOnClickListener(this);
        ok = findViewById(R.id.ok);
        ok.setOnClickListener(this);

        // The status panel and its parts also get listeners, but no status option view is ever
        // placed in any per-business list below.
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
        // tv_wdc, tv_ydc, tv_ytj and tv_bcdtj are single view instances that are reused in the
        // wjbs, rcxc, xmjg and xfjb lists. A state change on one of them shows in every group.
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

        // Only the title row of this dczf section gets a listener. The arrow and content views are
        // only looked up here.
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
        // In these three dczf sections the listeners are set after all lookups, while earlier
        // sections set each listener right after its lookup. Either order works as long as the
        // lookup comes before setOnClickListener.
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

        // Each list is cleared before it is filled. If onCreate ran again on the same instance,
        // the views would be added once more and appear twice.
        wjbsFilterViews.clear();
        wjbsFilterViews.add(tv_wdc);
        wjbsFilterViews.add(tv_ydc);
        wjbsFilterViews.add(tv_ytj);
        wjbsFilterViews.add(tv_bcdtj);
        wjbsFilterViews.add(tv_wjbs_wyxz);
        wjbsFilterViews.add(tv_wjbs_xfzr);

        // The wjbs group gets the six shared status and source options followed by the ten stqlx
        // options, sixteen views in all. The order here differs from the order in which the fields
        // were looked up.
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

        // The rcxc group holds the four shared status options plus three xclx options, seven in
        // total.
        rcxcFilterViews.clear();
        rcxcFilterViews.add(tv_wdc);
        rcxcFilterViews.add(tv_ydc);
        rcxcFilterViews.add(tv_ytj);
        rcxcFilterViews.add(tv_bcdtj);

        rcxcFilterViews.add(tv_kswfxc);
        rcxcFilterViews.add(tv_tdwfxc);
        rcxcFilterViews.add(tv_clbzdxc);

        // The xmjg group holds the four shared status options plus three xmlx options, seven in
        // total.
        xmjgFilterViews.clear();
        xmjgFilterViews.add(tv_wdc);
        xmjgFilterViews.add(tv_ydc);
        xmjgFilterViews.add(tv_ytj);
        xmjgFilterViews.add(tv_bcdtj);

        xmjgFilterViews.add(tv_tdzzxm);
        xmjgFilterViews.add(tv_phjgxm);
        xmjgFilterViews.add(tv_nmjfxm);

        // The xfjb group holds the four shared status options plus two sjly options, six in total.
        xfjbFilterViews.clear();
        xfjbFilterViews.add(tv_wdc);
        xfjbFilterViews.add(tv_ydc);
        xfjbFilterViews.add(tv_ytj);
        xfjbFilterViews.add(tv_bcdtj);

        xfjbFilterViews.add(tv_wyxz);
        xfjbFilterViews.add(tv_xf);

        // The dczf group uses none of the shared status views. It holds three wtqk, three source,
        // two task-type, three investigation-status and two submit-status options, thirteen views.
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

        // mContext is the context field inherited from BaseActivity. Loading these texts here
        // keeps them fixed for the activity's life, so a language change needs the activity to be
        // recreated.
        WDC = mContext.getResources().getString(R.string.wdc);
        YDC = mContext.getResources().getString(R.string.ydc);
        BCDC = mContext.getResources().getString(R.string.bcdc);
        WTJ = mContext.getResources().getString(R.string.wtj);
        YTJ = mContext.getResources().getString(R.string.ytj);

        //下拉刷新：延迟1秒后重新加载数据
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull queues a one-second timer, delivered on the main thread by the
                // RxJavaUtil transformer, and adds it to compositeDisposable so it can be cleared
                // with the container. For example, a pull at t=0 reloads at about t=1s; a second
                // pull before then adds a second timer, and the data is reloaded twice.
                compositeDisposable.add(Observable.timer(1, TimeUnit.SECONDS).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // The reload must run before the spinner is hidden, so the indicator
                        // covers the reload call.
                        initDatas();
                        // Without this call the SwipeRefreshLayout keeps spinning, because it
                        // never stops on its own after onRefresh.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }));
            }
        });

        // These four setup calls run before compositeDisposable is created in onCreate. They run
        // after every view field and filter list above is filled.
        refreshTimeSortView();

        initClick();

        initStateData();

        initBroadcast();

        // After the first onCreate the container is non-null. It is replaced only if it was never
        // made or has been disposed, so a disposed container is never reused.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        // These two calls run last, once the views, filter lists, resource texts and disposable
        // container are all ready.
        getBizsFromDb();
        switchBiz();
    }

}
