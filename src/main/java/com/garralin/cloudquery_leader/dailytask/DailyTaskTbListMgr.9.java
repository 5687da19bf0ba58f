/*
 * Builds the daily task list screen: initUI inflates one layout, finds the title bar, search box,
 * sort and filter controls, the task list and a filter panel split into collapsible groups, and
 * keeps each view in a field. Many of these views get this object as their click listener, so
 * their taps all arrive at this class's single onClick. Option views are also gathered into five
 * lists, and one view can sit in more than one list. Pull-to-refresh reloads through initDatas,
 * and initUI ends with further setup calls that expect every field to be filled.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import o5.i_2;

import u5.f_2;

/**
 * Extends BaseUIMgr, which supplies the mInflater and mContext that initUI uses for inflation and
 * for the list layout managers. Implementing View.OnClickListener lets initUI pass this to every
 * setOnClickListener call.
 */
public class DailyTaskTbListMgr extends BaseUIMgr implements View.OnClickListener {

    /**
     * Root of the inflated layout; every other view field is looked up inside it, so it must be
     * assigned before any findViewById call.
     */
    private ViewGroup mDailyTaskTbListLayout;
    private View backView;

    //页面顶部
    private TextView tv_title;
    private View view_title_right;
    private TextView tv_title_right;
    private ImageView iv_title_right;
    private FrameLayout filterFrame;
    private TextView reset;
    private TextView ok;
    //状态
    private ImageView iv_level_status;
    //来源
    private ImageView iv_level_source;
    private TextView tv_bcdtj;
    //搜索
    private GwEditText et_searchkey;
    private TextView tv_search;
    private TextView tv_filter_num;
    //时间排序
    private View view_sort_time;
    private TextView tv_sort_time;
    private ImageView iv_sort_time;
    //筛选
    private View view_filter;
    private ImageView iv_filter;
    private TextView tv_filter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View view_new;
    private TextView tv_new;
    private View view_upload;
    private View view_new_msg;
    private TextView tv_submit;


    /**
     * Option views for the wjbs filter: 16 entries, the four shared status options first, then the
     * wjbs source options and ten stqlx options. Filled only by initUI.
     */
    private List<View> wjbsFilterViews = new ArrayList<>();
    /**
     * Option views for the rcxc filter: the four shared status options plus three xclx options, 7
     * in all.
     */
    private List<View> rcxcFilterViews = new ArrayList<>();
    /**
     * Option views for the xmjg filter: the four shared status options plus three xmlx options, 7
     * in all.
     */
    private List<View> xmjgFilterViews = new ArrayList<>();
    /**
     * Option views for the xfjb filter: the four shared status options plus two sjly options, 6 in
     * all.
     */
    private List<View> xfjbFilterViews = new ArrayList<>();
    /**
     * Option views for the dczf filter: 18 views, none of them shared with the other four lists.
     */
    private List<View> dczfFilterViews = new ArrayList<>();

    private View ly_filter_status;
    private View ly_title_status;
    private View ly_content_status;
    private TextView tv_wdc;
    private TextView tv_ydc;
    private TextView tv_ytj;

    private View ly_filter_wjbs;
    private View ly_title_source;
    private ImageView iv_level_stqlx;
    private View ly_content_source;
    private ImageView iv_level_sjly;
    private TextView tv_wjbs_wyxz;
    private TextView tv_wjbs_xfzr;

    private View ly_title_stqlx;
    private View ly_content_stqlx;
    private TextView tv_gjgy;
    private TextView tv_zrbhq;
    private TextView tv_fjmsq;
    private TextView tv_slgy;
    private TextView tv_dzgy;
    private TextView tv_sdgy;
    private TextView tv_hygy;
    private TextView tv_zyhd;
    private TextView tv_yyssybhq;
    private TextView tv_qtstgnq;
    private View ly_filter_xmjg;
    private View ly_title_xmlx;
    private ImageView iv_level_xmlx;
    private View ly_content_xmlx;
    private TextView tv_tdzzxm;
    private TextView tv_phjgxm;
    private TextView tv_nmjfxm;

    private View ly_filter_dczf;
    private TextView tv_dczf_num_all;
    private TextView tv_dczf_num_my;
    private TextView tv_dczf_num_xf;
    private View ly_filter_rcxc;
    private View ly_title_xclx;
    private View ly_content_xclx;
    private ImageView iv_level_xclx;
    private TextView tv_kswfxc;
    private TextView tv_tdwfxc;
    private TextView tv_clbzdxc;
    private View ly_filter_xfjb;
    private View ly_title_sjly;
    private ImageView iv_level_dczf_sjly;
    private View ly_content_sjly;
    private View ly_content_dczf_sjly;
    private TextView tv_wyxz;
    private TextView tv_xf;
    private View ly_title_wtqk;
    private ImageView iv_level_wtqk;
    private View ly_content_wtqk;
    private TextView tv_ywt;
    private TextView tv_wwt;
    private TextView tv_whs;
    private View ly_title_dczf_sjly;
    private TextView tv_dczf_wyxz;
    private TextView tv_dczf_nyxf;
    private TextView tv_dczf_wyxs;
    private View ly_title_dczf_tasktype;
    private ImageView iv_dczf_tasktype;
    private View ly_content_dczf_tasktype;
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
    private View ly_title_jflz_reset;
    private ImageView iv_level_jflz_reset;
    private View ly_content_jflz_reset;
    private TextView tv_jflz_is_reset;
    private View ly_title_lzgd_type;
    private ImageView iv_level_lzgd_type;
    private View ly_content_lzgd_type;
    private View ly_title_dczf_batch;
    private ImageView iv_dczf_batch;
    private View ly_content_dczf_batch;
    private RecyclerView recycler_view_batch;

    private View view_dczf_all;
    private TextView tv_dczf_all;
    private TextView tv_dczf_my;
    private View view_dczf_xf;
    private View view_dczf_my;
    private View view_dczf_divider;

    private TextView tv_jflz_not_reset;
    private TextView tv_lzgd_type_tb;
    private TextView tv_lzgd_type_fw;
    private View view_jflz_ytb;
    private TextView tv_jflz_ytb;

    /**
     * Null until the end of initUI, which makes a new instance when the field is null or when its
     * isDisposed() returns true.
     */
    private r5.a_2 compositeDisposable;

    /**
     * Must run before any other code reads these view fields, because they stay null until this
     * method assigns them. Steps go in order: inflate, look up and register views, fill the option
     * lists, attach the refresh listener, run the follow-up setup calls, and finally make sure
     * compositeDisposable exists.
     */
    private void initUI() {
        // The null root means the inflated tree is not attached to a parent here, and the root's
        // layout_ attributes have no parent to be resolved against.
        mDailyTaskTbListLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_tb_list_layout, null);
        backView = mDailyTaskTbListLayout.findViewById(R.id.title_back);
        tv_title = (TextView) mDailyTaskTbListLayout.findViewById(R.id.title_tv);
        view_title_right = mDailyTaskTbListLayout.findViewById(R.id.title_right);
        tv_title_right = (TextView) mDailyTaskTbListLayout.findViewById(R.id.title_tv_map_list);
        iv_title_right = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.title_iv_map_list);
        // Both right-hand title views are made visible here whatever visibility the layout file
        // gives them.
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
        // The list scrolls vertically and is not reversed, so item 0 is drawn at the top. No
        // adapter is set here.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        view_new = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_add);
        tv_new = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_add_tv);
        view_upload = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_bottom_upload);
        view_new_msg = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_new_msg_tv);
        tv_submit = mDailyTaskTbListLayout.findViewById(R.id.task_tb_list_submit_tv);

        filterFrame = (FrameLayout) mDailyTaskTbListLayout.findViewById(R.id.filter_frame);
        // The frame's own listener catches taps that land on its area and not on a clickable
        // child.
        filterFrame.setOnClickListener(this);

        reset = (TextView) mDailyTaskTbListLayout.findViewById(R.id.reset);
        reset.setOnClickListener(this);
        ok = (TextView) mDailyTaskTbListLayout.findViewById(R.id.ok);
        ok.setOnClickListener(this);

        //状态
        ly_filter_status = mDailyTaskTbListLayout.findViewById(R.id.ly_filter_status);
        // Setting a click listener also makes a view clickable, so a registered container takes
        // taps in its whole area instead of letting them pass to views behind it or to its parent.
        ly_filter_status.setOnClickListener(this);
        ly_title_status = mDailyTaskTbListLayout.findViewById(R.id.ly_title_status);
        ly_title_status.setOnClickListener(this);
        iv_level_status = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_status);
        // The status group registers its title row, its arrow icon and its content panel, so a tap
        // on any of these three reaches onClick.
        iv_level_status.setOnClickListener(this);
        ly_content_status = mDailyTaskTbListLayout.findViewById(R.id.ly_content_status);
        // Because the content panel is clickable, a tap on empty space between the option labels
        // is consumed here and does not reach filterFrame or a view behind it.
        ly_content_status.setOnClickListener(this);

        // These four status labels are the options that head the wjbs, rcxc, xmjg and xfjb lists
        // further down.
        tv_wdc = mDailyTaskTbListLayout.findViewById(R.id.tv_wdc);
        tv_wdc.setOnClickListener(this);
        tv_ydc = mDailyTaskTbListLayout.findViewById(R.id.tv_ydc);
        tv_ydc.setOnClickListener(this);
        tv_ytj = mDailyTaskTbListLayout.findViewById(R.id.tv_ytj);
        tv_ytj.setOnClickListener(this);
        tv_bcdtj = mDailyTaskTbListLayout.findViewById(R.id.tv_bcdtj);
        tv_bcdtj.setOnClickListener(this);

        // Each of the wjbs, rcxc, xmjg, xfjb and dczf filter containers gets the same treatment as
        // ly_filter_status.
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

        // The stqlx group is wired like the status group: title, arrow icon and content panel all
        // registered, then one listener per option.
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

        // The rcxc container and its xclx group follow the same pattern as the groups above.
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

        // The xmjg container and its xmlx group follow the same pattern as the groups above.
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

        // The xfjb container and its sjly group follow the same pattern as the groups above.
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

        // The wtqk group is wired like the status group, with title, icon and content panel all
        // registered.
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
        // Unlike the groups above, only this group's title row and its three options get a
        // listener; its arrow icon and content panel are stored without one.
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
        // Listeners go on after all lookups for this group, which works the same way as
        // registering each view right after its lookup. The icon and content panel again get none.
        ly_title_dczf_tasktype.setOnClickListener(this);
        tv_dczf_all.setOnClickListener(this);
        tv_dczf_my.setOnClickListener(this);

        // The field names end in _dc, but the layout ids used here are the plain dczf status ids,
        // such as ly_title_dczf_status and iv_dczf_level_status.
        ly_title_dczf_status_dc = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_status);
        iv_dczf_status_dc = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_level_status);
        ly_content_dczf_status_dc = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_status);
        tv_dczf_status_wdc = mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wdc);
        tv_dczf_status_ydc = mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_ydc);
        tv_dczf_status_bcdc = mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_bcdc);
        // Title row and three options registered; the icon and panel are stored only.
        ly_title_dczf_status_dc.setOnClickListener(this);
        tv_dczf_status_wdc.setOnClickListener(this);
        tv_dczf_status_ydc.setOnClickListener(this);
        tv_dczf_status_bcdc.setOnClickListener(this);

        ly_title_dczf_status_tj = mDailyTaskTbListLayout.findViewById(R.id.ly_title_dczf_status_tj);
        iv_dczf_status_tj = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_dczf_level_status_tj);
        ly_content_dczf_status_tj = mDailyTaskTbListLayout.findViewById(R.id.ly_content_dczf_status_tj);
        tv_dczf_status_wtj = mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_wtj);
        tv_dczf_status_ytj = mDailyTaskTbListLayout.findViewById(R.id.tv_dczf_ytj);
        // Title row and two options registered; the icon and panel are stored only.
        ly_title_dczf_status_tj.setOnClickListener(this);
        tv_dczf_status_wtj.setOnClickListener(this);
        tv_dczf_status_ytj.setOnClickListener(this);

        // Only the label inside this view gets a listener; the outer view is stored without one.
        view_jflz_ytb = mDailyTaskTbListLayout.findViewById(R.id.view_jflz_ytb);
        tv_jflz_ytb = mDailyTaskTbListLayout.findViewById(R.id.tv_jflz_ytb);
        tv_jflz_ytb.setOnClickListener(this);

        ly_title_jflz_reset = mDailyTaskTbListLayout.findViewById(R.id.ly_title_jflz_reset);
        iv_level_jflz_reset = (ImageView) mDailyTaskTbListLayout.findViewById(R.id.iv_level_jflz_reset);
        ly_content_jflz_reset = mDailyTaskTbListLayout.findViewById(R.id.ly_content_jflz_reset);
        tv_jflz_is_reset = mDailyTaskTbListLayout.findViewById(R.id.tv_jflz_is_reset);
        tv_jflz_not_reset = mDailyTaskTbListLayout.findViewById(R.id.tv_jflz_not_reset);
        // Title row and both options registered; the icon and panel are stored only.
        ly_title_jflz_reset.setOnClickListener(this);
        tv_jflz_is_reset.setOnClickListener(this);
        tv_jflz_not_reset.setOnClickListener(this);

        // This group's title row gets no listener here, and neither do its icon and panel; only
        // the two option labels are registered.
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
        // The batch list is a vertical, non-reversed list like the main task list. No adapter is
        // attached here.
        recycler_view_batch.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // For the batch group only the title row is registered; the batch list handles its own
        // contents.
        ly_title_dczf_batch.setOnClickListener(this);

        // Each list is cleared before it is filled, so running initUI again does not add duplicate
        // entries.
        wjbsFilterViews.clear();
        // The same four status views open the wjbs, rcxc, xmjg and xfjb lists. A change made to
        // one of these views through one list is seen through all four.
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
        // tv_sdgy is added after tv_yyssybhq and not after tv_dzgy as in the lookups above, so
        // list order differs from lookup order. Keep that in mind if any code depends on positions
        // in this list.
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

        dczfFilterViews.clear();
        // The dczf list uses its own option views and none of the four shared status views.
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

        // The lzgd type options are in this list even though their group title has no listener.
        dczfFilterViews.add(tv_lzgd_type_tb);
        dczfFilterViews.add(tv_lzgd_type_fw);

        // tv_jflz_ytb is listed here, not its outer view_jflz_ytb.
        dczfFilterViews.add(tv_jflz_ytb);
        dczfFilterViews.add(tv_jflz_is_reset);
        dczfFilterViews.add(tv_jflz_not_reset);

        // The refresh listener is attached before the setup calls below, so it is in place by the
        // time they run.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                //延时1秒后重新加载数据并结束刷新
                i_2.G(1L, TimeUnit.SECONDS)
                        .c(RxJavaUtil.transformerToMain())
                        .B(new f_2<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // setRefreshing(false) comes after initDatas in the same callback,
                                // so the spinner stays visible until initDatas returns.
                                initDatas();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
            }
        });
        // These four calls come after every lookup and registration above, so they can use any
        // view field. Changing their order, or moving them earlier, may leave them reading fields
        // that are still null.
        refreshTimeSortView();
        initClick();
        initStateData();
        initBroadcast();
        // This comes after the four calls above, so on a first run the field is still null while
        // they execute. On a later run an instance that is not disposed is kept, not replaced.
        if(compositeDisposable == null || compositeDisposable.isDisposed()){
            compositeDisposable = new r5.a_2();
        }
    }

}
