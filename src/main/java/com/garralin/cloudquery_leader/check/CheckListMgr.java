/*
 * Shows the items of one check task as a paged list and lets the user narrow it by tab, search
 * text and region. On first show it inflates the layout. getData loads pages on a worker thread
 * and appends them to approveItemBeans on the UI thread, and a RecyclerView wrapped in a
 * LoadMoreAdapter shows them. mCheckTaskBean must be set through showLayout(CheckTaskBean, int)
 * before the screen shows, because initData, every row binding and every request read it without a
 * null check. A row tap opens the DK manager, toggles nested child rows, or goes through
 * checkApprovePermission and then getApproveDetail, which chains four requests before opening the
 * detail manager.
 */
package com.garralin.cloudquery_leader.check;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.check.bean.CheckApprovePermissionBean;
import com.garralin.cloudquery_leader.check.bean.CheckTaskBean;
import com.garralin.cloudquery_leader.check.bean.CheckedItemBean;
import com.garralin.cloudquery_leader.check.bean.ReviewStageEnum;
import com.garralin.cloudquery_leader.check.bean.ReviewStageEnumDk;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.db.RegionDbManager;
import com.garralin.cloudquery_leader.patrol.adapter.SingleAreaFilterExpandAdapter;
import com.garralin.cloudquery_leader.patrol.bean.ApproveBaseInfoBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import app.recycler.CommonAdapter;

import loadmore.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 核实任务
 */
public class CheckListMgr extends BaseUIMgr {
    public static final String BIZ_ID = "db900b51-276b-4bbe-98b4-2cb1a6e13e4e";

    private LinearLayout titleBack;
    private View tv_map_type;

    private RecyclerView recyclerView;
    /**
     * Binds rows through itemConvert. destroyLayout sets it to null, and after that notifyRecycler
     * returns at once until initUI builds a new one.
     */
    private CommonAdapter<CheckedItemBean> commonAdapter;
    /**
     * Wraps commonAdapter with a loading footer. The flag given to setLoadMore decides whether
     * reaching the end of the list triggers getData(false).
     */
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Rows asked for per request. getData derives the next page number from it, and notifyRecycler
     * keeps load-more on only after a reply this long.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Error buffer passed to the region lookups, the region fetch and the detail requests; its
     * text is appended to their failure toasts.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * The task being listed, set by showLayout(CheckTaskBean, int). Its isJbntbh() flag and
     * getArgs() value choose the header controls, the row columns, the step labels and what a row
     * tap does.
     */
    CheckTaskBean mCheckTaskBean;
    /**
     * Handed to commonAdapter.setItems once in initRecycler. getData clears this list and appends
     * pages to it, then notifies the adapter. Its size is the number of rows already loaded, which
     * sets the next page number.
     */
    private ArrayList<CheckedItemBean> approveItemBeans = new ArrayList<>();
    /**
     * Bumped on every reload; list replies started before the latest reload are dropped.
     */
    private int loadSeq;
    /**
     * Loading indicator, shown when a reload starts and hidden when the reply that belongs to it
     * arrives.
     */
    private View ly_refresh;

    private View title_layout;
    private TextView tv_search;
    private View tv_cancel_search;
    private View view_search;
    private GwEditText et_search_key;
    private View view_start_search;
    private View view_area_parent;
    private View view_county;
    private TextView tv_county;
    private View view_village_parent;
    private TextView tv_village;
    private ImageView iv_village_arrow;
    private View view_task_tab_parent;
    private View view_task_all;
    private TextView tv_task_all;
    private View view_task_todo;
    private TextView tv_task_todo;
    private View view_task_done;

    private TextView tv_task_done;

    private ProgressDialog mProgress;
    /**
     * The account's own region, read from the local region database in initData. Its level decides
     * how the county label looks, and the region filter will not open while it is null.
     */
    private RegionEntity regionEntity;
    /**
     * Regions offered in the filter popup, rebuilt by getRegoinData on each successful fetch. An
     * empty or null presenter result is replaced with a new empty list.
     */
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    /**
     * Region code sent with every list query, where null means no region filter. A group or child
     * pick in the popup sets it; 查看全部 and destroyLayout set it back to null.
     */
    private String chosenRegionCode;
    /**
     * Created on the first filter tap and reused after that; destroyLayout does not reset it.
     */
    private ConfigTaskAutoListPresenter presenter;
    private int pageType = 1;
    private int userRole;//用户角色
    private ViewGroup rootView;

    private TextView titleTv;


    /**
     * Index passed in with the task. It is forwarded unchanged to the map manager and the DK
     * manager.
     */
    int mSelectIndex = 0;

    public CheckListMgr(Context mContext, ViewGroup uiContainer, UIManager uiMgr) {
        super(mContext, uiContainer, uiMgr);
    }

    /**
     * Inflates the layout without a parent, because addLayout attaches it with match-parent
     * params, then finds every view and wires listeners and the list. It runs whenever rootView is
     * null, so after destroyLayout all view fields point at a new layout.
     */
    @SuppressLint("InflateParams")
    private void initUI() {
        rootView = (ViewGroup) mInflater.inflate(R.layout.layout_check_list, null);
        titleBack = rootView.findViewById(R.id.title_back);
        title_layout = rootView.findViewById(R.id.title_layout);
        tv_map_type = rootView.findViewById(R.id.tv_map_type);
        titleTv = rootView.findViewById(R.id.title_tv);

        ly_refresh = rootView.findViewById(R.id.ly_refresh);

        //搜索
        view_search = rootView.findViewById(R.id.view_search);
        et_search_key = rootView.findViewById(R.id.et_search_key);
        tv_search = rootView.findViewById(R.id.tv_search);
        tv_cancel_search = rootView.findViewById(R.id.tv_cancel_search);
        view_start_search = rootView.findViewById(R.id.view_start_search);

        //筛选
        view_area_parent = rootView.findViewById(R.id.view_area_parent);
        view_county = rootView.findViewById(R.id.view_county);
        tv_county = rootView.findViewById(R.id.tv_county);
        view_village_parent = rootView.findViewById(R.id.view_village_parent);
        tv_village = rootView.findViewById(R.id.tv_village);
        iv_village_arrow = rootView.findViewById(R.id.iv_village_arrow);


        //顶部任务类型tab
        view_task_tab_parent = rootView.findViewById(R.id.view_task_tab_parent);
        view_task_all = rootView.findViewById(R.id.view_task_all);
        tv_task_all = rootView.findViewById(R.id.tv_task_all);
        view_task_todo = rootView.findViewById(R.id.view_task_todo);
        tv_task_todo = rootView.findViewById(R.id.tv_task_todo);
        view_task_done = rootView.findViewById(R.id.view_task_done);
        tv_task_done = rootView.findViewById(R.id.tv_task_done);

        recyclerView = rootView.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Both calls read the view fields found above, so they must come after every lookup.
        initClick();
        initRecycler();
    }

    /**
     * Wires the title, search, region and tab controls. pageType is a field that the worker thread
     * in getData reads, so each tab handler sets it before calling getData(true).
     */
    private void initClick() {
        titleBack.setOnClickListener(v -> CheckListMgr.this.backBtnClick());
        tv_map_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen is hidden, not destroyed, so the loaded list and filters are still
                // there when the map screen comes back to it.
                hiddenLayout();
                mUiMgr.getCheckListMapMgr().showLayout();
                mUiMgr.getCheckListMapMgr().setData(mCheckTaskBean,mSelectIndex);
            }
        });

        //开始搜索
        view_start_search.setOnClickListener(v -> {
            // Only swaps the title bar for the search bar. No request is made until tv_search is
            // tapped.
            title_layout.setVisibility(View.GONE);
            view_search.setVisibility(View.VISIBLE);
            view_start_search.setVisibility(View.GONE);
        });
        //执行搜索
        tv_search.setOnClickListener(v -> {
            // An empty box shows a toast and sends no query. A non-empty key is read from
            // et_search_key when the request thread runs.
            if (et_search_key.getText() != null && !TextUtils.isEmpty(et_search_key.getText().toString())) {
                getData(true);
            } else {
                ToastUtil.showMsg(mContext, "请输入搜索的内容");
            }
        });
        //取消搜索
        tv_cancel_search.setOnClickListener(v -> {
            // 拿到InputMethodManager
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The cast needs mContext to be an Activity. After hiding the keyboard, the box is
            // emptied and the list reloads without a key, and then the title bar comes back.
            Objects.requireNonNull(imm).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
            if (et_search_key.getText() != null) {
                et_search_key.getText().clear();
            }
            getData(true);
            title_layout.setVisibility(View.VISIBLE);
            view_search.setVisibility(View.GONE);
            view_start_search.setVisibility(View.VISIBLE);
        });

        //筛选-县级
        view_county.setOnClickListener(v -> {
            // The tapped view is passed through to become the popup's anchor.
            initFilterAreaData(v);
        });

        //顶部tab-全部
        view_task_all.setOnClickListener(v -> {
            if (!view_task_all.isSelected()) {
                view_task_all.setSelected(true);
                view_task_todo.setSelected(false);
                view_task_done.setSelected(false);
                pageType = 1;
                getData(true);
            }
        });
        //待办
        view_task_todo.setOnClickListener(v -> {
            if (!view_task_todo.isSelected()) {
                view_task_all.setSelected(false);
                view_task_todo.setSelected(true);
                view_task_done.setSelected(false);
                pageType = 2;
                getData(true);
            }
        });
        //已办
        view_task_done.setOnClickListener(v -> {
            if (!view_task_done.isSelected()) {
                view_task_all.setSelected(false);
                view_task_todo.setSelected(false);
                view_task_done.setSelected(true);
                pageType = 3;
                getData(true);
            }
        });
    }

    /**
     * Builds the adapter chain for each inflated layout. Load-more starts off; notifyRecycler
     * turns it on only after a full page arrives, and a load-more request calls getData(false) to
     * append the next page.
     */
    private void initRecycler() {
        commonAdapter = new CommonAdapter<CheckedItemBean>(mContext, CheckedItemBean.class, R.layout.item_check_list_layout) {
            @Override
            protected void convert(CommonViewHolder holder, CheckedItemBean item, int position) {
                itemConvert(holder, item, position);
            }
        };
        commonAdapter.setItems(approveItemBeans);

        loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
        loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
        loadMoreAdapter.setLoadMore(false);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData(false);
            }
        });
        recyclerView.setAdapter(loadMoreAdapter);
    }

    /**
     * Binds one row. The nested child adapter uses this same method, so child rows, and their own
     * children, are bound the same way. The columns depend on mCheckTaskBean.isJbntbh(). The step
     * label comes from f_review_stage when f_status is 10 or more, and from f_status otherwise.
     */
    private void itemConvert(CommonViewHolder holder, CheckedItemBean item, int position) {
        TextView tv_push_status = (TextView) holder.getView(R.id.tv_push_status);
        RecyclerView recycler_check_child = (RecyclerView) holder.getView(R.id.recycler_check_child);
        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
        TextView tv_loc_name = (TextView) holder.getView(R.id.tv_loc_name);
        TextView tv_loc = (TextView) holder.getView(R.id.tv_loc);
        TextView tv_time = (TextView) holder.getView(R.id.tv_time);
        ImageView iv_step = (ImageView) holder.getView(R.id.iv_step);
        TextView tv_step = (TextView) holder.getView(R.id.tv_step);

        // isJbntbh tasks show f_xmbh and, under 项目名称, f_xmbh's partner f_xmmc; other tasks show
        // f_tbbh and, under 地点, f_xzqmc1.
        if(mCheckTaskBean.isJbntbh()){
            tv_name.setText(StringUtil.getString(item.f_xmbh,""));
            tv_loc_name.setText("项目名称：");
            tv_loc.setText(StringUtil.getString(item.f_xmmc,""));
        }else {
            tv_name.setText(StringUtil.getString(item.f_tbbh,""));
            tv_loc_name.setText("地点：");
            tv_loc.setText(StringUtil.getString(item.f_xzqmc1,""));
        }



        tv_time.setText(item.formatCommitTime());
        // Set on every bind because holders are reused, and a previous row may have left the
        // finish icon in place.
        iv_step.setImageResource(R.drawable.daily_task_icon);
        // For f_status 10 or more, the label is the description of the enum entry whose code
        // equals f_review_stage. The lookup uses ReviewStageEnumDk for isJbntbh tasks and
        // ReviewStageEnum for all others.
        if (item.f_status >= 10) {
            if (item.f_review_stage != null) {
                if(mCheckTaskBean.isJbntbh()){
                    // The finish icon needs both f_status exactly 10 and the OVER_VERIFY stage. A
                    // row with f_status 11 at OVER_VERIFY still shows the default icon, although
                    // its label reads that stage's description.
                    if (item.f_status==10&&item.f_review_stage == ReviewStageEnumDk.OVER_VERIFY.getCode()) {
                        iv_step.setImageResource(R.drawable.icon_apply_finish);
                    }
                    ReviewStageEnumDk[] list = ReviewStageEnumDk.values();
                    for (int i = 0; i < list.length; i++) {
                        if (item.f_review_stage == list[i].getCode()) {
                            tv_step.setText(ReviewStageEnumDk.values()[i].getDesc());
                            break;
                        }
                    }
                }else {
                    //已完结，则展示完成图标
                    if (item.f_status==10&&item.f_review_stage == ReviewStageEnum.OVER_VERIFY.getCode()) {
                        iv_step.setImageResource(R.drawable.icon_apply_finish);
                    }
                    ReviewStageEnum[] list = ReviewStageEnum.values();
                    for (int i = 0; i < list.length; i++) {
                        if (item.f_review_stage == list[i].getCode()) {
                            tv_step.setText(ReviewStageEnum.values()[i].getDesc());
                            break;
                        }
                    }
                }
            } else {
                // A status of 10 or more with no review stage shows a dash pair.
                tv_step.setText("--");
            }
        } else {
            // Below 10, isJbntbh tasks show 已下发 for both 2 and 4, while other tasks show 已下发未提交
            // for 2 and 已提交 for 4. Status 1 is 未下发 for both kinds, and any other value clears the
            // label.
            if(mCheckTaskBean.isJbntbh()){
                switch (item.f_status) {
                    case 1:
                        tv_step.setText("未下发");
                        break;

                    case 2:
                    case 4:
                        tv_step.setText("已下发");
                        break;

                    default:
                        tv_step.setText("");
                        break;
                }
            }else {
                switch (item.f_status) {
                    case 1:
                        tv_step.setText("未下发");
                        break;
                    case 2:
                        tv_step.setText("已下发未提交");
                        break;
                    case 4:
                        tv_step.setText("已提交");
                        break;
                    default:
                        tv_step.setText("");
                        break;
                }
            }
        }

        // Children show only when the row has some and isShowChildren is set, and a row tap flips
        // that flag. Each child gets the parent's f_taskid, because the permission and detail
        // requests read f_taskid from whichever row was tapped.
        if (CollectionUtil.isNotEmpty(item.children) && item.isShowChildren) {
            //需要显示子项
            for (CheckedItemBean child : item.children) {
                child.f_taskid = item.f_taskid;
            }
            recycler_check_child.setVisibility(View.VISIBLE);
            // A fresh layout manager and adapter are built on every bind of an expanded row. The
            // nested rows go through itemConvert, so a child with its own children expands the
            // same way.
            recycler_check_child.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
            CommonAdapter<CheckedItemBean> commonAdapter = new CommonAdapter<CheckedItemBean>(mContext, CheckedItemBean.class, R.layout.item_check_list_layout) {
                @Override
                protected void convert(CommonViewHolder holder, CheckedItemBean item, int position) {
                    itemConvert(holder, item, position);
                }
            };
            commonAdapter.setItems(item.children);
            recycler_check_child.setAdapter(commonAdapter);
        } else {
            recycler_check_child.setVisibility(View.GONE);
        }

        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isJbntbh tasks always open the DK manager, and this screen is only hidden so it
                // can come back. For other tasks, a row with children toggles them. A leaf whose
                // step label reads 核实结束 opens details with no permission bean, and any other leaf
                // asks for approval permission first.
                if(mCheckTaskBean.isJbntbh()){
                    hiddenLayout();
                    mUiMgr.getCheckListDKMgr().showLayout(mCheckTaskBean,item,mSelectIndex);
                }else {
                    if(CollectionUtil.isEmpty(item.children)){
                        if(tv_step.getText().toString().trim().equals("核实结束")){
                            getApproveDetail(item,null);
                        }else {
                            checkApprovePermission(item, strErr);
                        }
                    }else{
                        // Flips the bean's flag and rebinds only this row. The adapter comes from
                        // the clicked view's parent RecyclerView, which for a child row is the
                        // nested list.
                        item.isShowChildren = !item.isShowChildren;
                        ((RecyclerView) v.getParent()).getAdapter().notifyItemChanged(position);
                    }

                }

            }
        });
    }

    /**
     * Attaches rootView when the container does not hold it, inflating it first if it is null
     * after a first show or destroyLayout. If it is already attached, only restores visibility,
     * which undoes hiddenLayout.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams rootPar = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            mUiContainer.addView(rootView, rootPar);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tears the screen down fully before showing the map, so the next visit starts with a new
     * layout and an empty list. The base class then finishes the back step.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).showMap();
        super.backBtnClick();
    }

    /**
     * Empties the list, resets the filters and tab and detaches the view. With the adapters null,
     * any late notifyRecycler call does nothing. mCheckTaskBean, mSelectIndex and presenter keep
     * their values.
     */
    @Override
    public void destroyLayout() {
        approveItemBeans.clear();
        commonAdapter = null;
        loadMoreAdapter = null;
        regionEntity = null;
        pageType = 1;
        userRole = 0;
        mProgress = null;
        regionFilterList.clear();
        chosenRegionCode = null;
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
    }

    /**
     * INVISIBLE keeps the view attached with its state, so addLayout can bring it back by
     * visibility alone. isVisible reports false meanwhile, so getData drops list replies that
     * arrive while the screen is hidden.
     */
    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            rootView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 是否正在显示
     */
    @Override
    protected boolean isVisible() {
        // getData checks this to drop replies for a hidden or destroyed screen.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Reload hook for other screens: starts again at page 1 with the current tab, region and
     * search text.
     */
    public void refreshData() {
        getNum();
        getData(true);

    }

    /**
     * Unlike destroyLayout, keeps rootView and the loaded list. getApproveDetail calls it before
     * opening details, and showLayoutFromStack later re-attaches the same view through addLayout.
     */
    @Override
    public void removeLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
        }
    }

    /**
     * The order matters: the base class runs first, then addLayout makes sure the views exist
     * before initData uses them. initData resets the tabs and reloads, so each call starts from
     * the all tab at page 1.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        //隐藏掉地图
        ((MainActivity) mContext).hideMap();
        initData();//处理页面初始化显示
    }

    /**
     * Entry point from the task list. It stores the task and index that initData, itemConvert and
     * the row taps read, then shows the screen.
     */
    public void showLayout(CheckTaskBean checkTaskBean,int selectIndex) {
        mCheckTaskBean=checkTaskBean;
        mSelectIndex =selectIndex;
        showLayout();
    }

    /**
     * Coming back from the stack only re-attaches the view. Nothing reloads, so the list, tab and
     * filters are as they were left.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    private void initData() {
        // isJbntbh tasks hide both the map button and the tabs. Otherwise, getArgs() of 2 shows
        // the tabs and hides the map button, and 6 does the opposite. Any other value leaves both
        // as they were.
        if (mCheckTaskBean.isJbntbh()) {
            tv_map_type.setVisibility(View.GONE);
            view_task_tab_parent.setVisibility(View.GONE);
        } else {
            if (mCheckTaskBean.getArgs()==2) {
                view_task_tab_parent.setVisibility(View.VISIBLE);
                tv_map_type.setVisibility(View.GONE);
            } else if(mCheckTaskBean.getArgs()==6){
                view_task_tab_parent.setVisibility(View.GONE);
                tv_map_type.setVisibility(View.VISIBLE);
            }
        }

        titleTv.setText(mCheckTaskBean.getName());

        getNum();
        // Looked up by the account's regionCode; a miss leaves regionEntity null, which later
        // blocks the region filter.
        regionEntity = RegionDbManager.getInstance(mContext.getApplicationContext()).getRegionByCode(mApp.getMyAccount().regionCode, strErr);
        // Worked cases: level 4 shows the parent county's name plus its own name as the village,
        // in blue with the arrow. Levels other than 4 and 5 show 全部 twice, also in blue with the
        // arrow. Level 5, or no region found, keeps the county text, greys it and hides the arrow.
        if (regionEntity != null && regionEntity.getLevel() != 5) {
            if (regionEntity.getLevel() == 4) {//乡镇
                RegionEntity xianRegion = RegionDbManager.getInstance(mContext.getApplicationContext()).getRegionByCode(regionEntity.getPcode(), strErr);
                if (xianRegion != null) {
                    tv_county.setText(xianRegion.getName());
                }
                tv_village.setText(regionEntity.getName());
            } else {//显示全部
                tv_county.setText("全部");
                tv_village.setText("全部");
            }
            tv_county.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
            iv_village_arrow.setVisibility(View.VISIBLE);
        } else {
            tv_county.setTextColor(Color.parseColor("#222222"));
            iv_village_arrow.setVisibility(View.GONE);
        }

        // Reset on every show so the selected tab and pageType agree before the first load.
        view_task_all.setSelected(true);
        view_task_todo.setSelected(false);
        view_task_done.setSelected(false);
        pageType = 1;
        //处理数据获取
        getData(true);
    }

    private void getNum() {
    }

    /**
     * 获取数据
     */
    private void getData(boolean bClear) {
        // Loads one page off the UI thread and applies it on the UI thread. bClear true starts
        // over at page 1, and false appends the next page. When the login is offline or there is
        // no network, it shows a toast and sends no request.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The list is cleared before the request so the page number works out to 1. The adapter
        // is told at once so the rows on screen match the emptied list.
        if (bClear) {
            loadSeq++;
            approveItemBeans.clear();
            notifyRecycler(true, false);
            ly_refresh.setVisibility(View.VISIBLE);
        }
        // Worked example: with 40 rows loaded, 40 / 20 + 1 gives page 3. After a clear the size is
        // 0, which gives page 1.
        final int pageNo = (approveItemBeans.size() / PAGE_SIZE) + 1;
        // Captured so the reply can be checked against loadSeq when it arrives.
        final int seq = loadSeq;

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                ArrayList<CheckedItemBean> approveItemBeanList = new ArrayList<>();
                StringBuffer loadErr = new StringBuffer();
                // The tab, region code and search key are read when this thread runs. An empty
                // search box is sent as an empty string.
                boolean bResult = mApp.getSurveyLogic().taskQueryTaskDataForListDisplay(mCheckTaskBean.getId(),mCheckTaskBean.getArgs(), approveItemBeanList, pageNo, PAGE_SIZE, pageType, chosenRegionCode, et_search_key.getText() != null ? et_search_key.getText().toString() : "", loadErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs before anything else, so a dropped reply leaves both the
                        // list and the loading indicator alone.
                        if (!CheckListMgr.this.isVisible() || seq != loadSeq) {
                            return;
                        }
                        ly_refresh.setVisibility(View.GONE);

                        if (bResult) {
                            if (CollectionUtil.isNotEmpty(approveItemBeanList)) {
                                approveItemBeans.addAll(approveItemBeanList);
                                // Load-more stays on only after a full page: 20 rows keep it on, 7
                                // rows turn it off.
                                notifyRecycler(true, approveItemBeanList.size() >= PAGE_SIZE);
                                return;
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "获取数据失败：" + loadErr.toString());
                        }

                        // Reached after a failed request or an empty page. The footer stops
                        // loading and load-more turns off, but the data is not refreshed.
                        notifyRecycler(false, false);
                    }
                });
            }
        });
    }

    /**
     * Passes list changes and the load-more state to the adapters. bNotify asks for a full data
     * refresh, and enableLoadMore decides whether the footer may ask for another page.
     */
    private void notifyRecycler(final boolean bNotify, final boolean enableLoadMore) {
        if (commonAdapter == null || loadMoreAdapter == null) {
            return;
        }
        // RecyclerView throws IllegalStateException when an adapter is notified during a layout
        // pass, so in that case the same steps are posted to run after it.
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (bNotify) {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(enableLoadMore);
                }
            });
        } else {
            if (bNotify) {
                loadMoreAdapter.notifyDataSetChanged();
            }
            loadMoreAdapter.loadingComplete();
            loadMoreAdapter.setLoadMore(enableLoadMore);
        }
    }

    /**
     * 初始化筛选政区弹窗
     *
     * @param view
     */
    private void initFilterAreaData(View view) {
        // Fetches the task's regions from the server, narrows them through the presenter into
        // regionFilterList, and opens the popup only when that list has entries. It needs
        // regionEntity, an online login and a network connection, and each missing one ends with a
        // toast. An empty narrowed list ends silently.
        if (regionEntity == null) {
            ToastUtil.showMsgInCenterLong(mContext, "获取政区数据失败");
            return;
        }
        if (presenter == null) presenter = new ConfigTaskAutoListPresenter(mContext);
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<RegionEntity> onlineRegionEntityList = new ArrayList<>();
                boolean bResult = mApp.getSurveyLogic().getCheckRegionesByTaskId(mCheckTaskBean.getId(), onlineRegionEntityList, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bResult) {
                            // Replaced on each successful fetch so getRegoinData always works from
                            // the latest answer.
                            workAreaList.clear();
                            workAreaList.addAll(onlineRegionEntityList);
                            if (getRegoinData()) {
                                //弹窗
                                showAreaFilterPopWindow(view);
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "获取数据失败：" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Regions the server returned for the task on the last successful fetch; getRegoinData reads
     * it.
     */
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private List<RegionEntity> regionEntityList = new ArrayList<>();

    /**
     * Turns workAreaList into its non-empty codes and asks the presenter for the matching regions,
     * passing false as given. Returns whether any region came back.
     */
    private boolean getRegoinData() {
        List<String> regionCodeList = getStrngListFromRegionList(workAreaList);
        if (presenter != null) {
            regionFilterList = presenter.getRegionList(regionCodeList, false);
        }
        if (CollectionUtil.isNotEmpty(regionFilterList)) {
            return true;
        } else {
            regionFilterList = new ArrayList<>();
            return false;
        }
    }

    /**
     * Skips entities whose code is null or empty. A null or empty input gives an empty list.
     */
    private List<String> getStrngListFromRegionList(List<RegionEntity> regionEntityList) {
        List<String> result = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            for (RegionEntity entity : regionEntityList) {
                if (!TextUtils.isEmpty(entity.getCode())) {
                    result.add(entity.getCode());
                }
            }
        }
        return result;
    }

    /**
     * Opens a full-screen popup with a two-level list built from regionFilterList. Tapping a group
     * expands or collapses it, the group's choose action filters by that region, and tapping a
     * child filters by the child. The shared layout's recycler list, sure text and select-all
     * control are hidden, and its confirm button is relabelled 查看全部.
     */
    private void showAreaFilterPopWindow(View view) {
        View areaFilterSysLayout = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_sys_layout, null);
        RecyclerView taskFilterAreaRecyclerView = areaFilterSysLayout.findViewById(R.id.task_filter_area_recyclerview);
        TextView popTitleTv = areaFilterSysLayout.findViewById(R.id.area_sel_title_tv);
        ExpandableListView elvArea = areaFilterSysLayout.findViewById(R.id.elv_area_sys);
        View viewEmptyTips = areaFilterSysLayout.findViewById(R.id.view_empty_tips);
        View backTv = areaFilterSysLayout.findViewById(R.id.view_area_sel_back);
        TextView sureTv = areaFilterSysLayout.findViewById(R.id.tv_area_sel_request);
        View selectAllTv = areaFilterSysLayout.findViewById(R.id.btn_select_all);
        Button confirmBtn = areaFilterSysLayout.findViewById(R.id.btn_confirm);
        taskFilterAreaRecyclerView.setVisibility(View.GONE);
        sureTv.setVisibility(View.GONE);
        selectAllTv.setVisibility(View.GONE);
        confirmBtn.setText("查看全部");
        popTitleTv.setText("县（市）");
        final PopupWindow areaPopupWindow = new PopupWindow(areaFilterSysLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // With an empty list, only the empty tip and the back control are live; neither the region
        // pickers nor 查看全部 get listeners.
        if (CollectionUtil.isEmpty(regionFilterList)) {
            viewEmptyTips.setVisibility(View.VISIBLE);
            elvArea.setVisibility(View.GONE);
        } else {
            viewEmptyTips.setVisibility(View.GONE);
            elvArea.setVisibility(View.VISIBLE);
            SingleAreaFilterExpandAdapter expandAdapter = new SingleAreaFilterExpandAdapter(regionFilterList);
            expandAdapter.setGroupClickLisListener(new SingleAreaFilterExpandAdapter.GroupClickLisListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Positions outside regionFilterList are ignored.
                    if (groupPosition < regionFilterList.size()) {
                        if (elvArea.isGroupExpanded(groupPosition)) {
                            elvArea.collapseGroup(groupPosition);
                        } else {
                            elvArea.expandGroup(groupPosition);
                        }
                    }
                }

                @Override
                public void onGroupChosen(int groupPosition) {
                    // chosenRegionCode is set on every pick. Flags change, and the list reloads at
                    // page 1, only when the group was not already chosen. The new group is then
                    // the only one marked chosen, every child is cleared, and the county label
                    // takes the group's name.
                    chosenRegionCode = regionFilterList.get(groupPosition).getCode();
                    RegionEntity chosenEntity = regionFilterList.get(groupPosition);
                    if (!chosenEntity.isChosen()) {
                        for (RegionEntity temp : regionFilterList) {
                            temp.setChosen(false);
                            if (temp.getCode().equals(chosenEntity.getCode())) temp.setChosen(true);
                            for (RegionEntity children : temp.getRegionEntityList()) {
                                children.setChosen(false);
                            }
                        }
                        getData(true);
                        tv_county.setText(regionFilterList.get(groupPosition).getName());
                        areaPopupWindow.dismiss();
                    }
                }
            });
            elvArea.setGroupIndicator(null);
            elvArea.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // A new child pick marks both the child and its group as chosen and clears
                    // every other flag. The list then reloads, the label shows the child's name
                    // and the popup closes. Returning true tells ExpandableListView the click was
                    // handled.
                    chosenRegionCode = regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).getCode();
                    RegionEntity chosenEntity = regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition);
                    if (!chosenEntity.isChosen()) {
                        for (RegionEntity temp : regionFilterList) {
                            temp.setChosen(false);
                            for (RegionEntity children : temp.getRegionEntityList()) {
                                children.setChosen(false);
                                if (children.getCode().equals(chosenEntity.getCode())) {
                                    temp.setChosen(true);
                                    children.setChosen(true);
                                }
                            }
                        }
                        chosenEntity.setChosen(true);
                        expandAdapter.notifyDataSetChanged();
                        getData(true);
                        tv_county.setText(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).getName());
                        areaPopupWindow.dismiss();
                    }
                    return true;
                }
            });
            elvArea.setAdapter(expandAdapter);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "查看全部" clears the region filter. A level-4 account shows its parent
                    // county's name; any other level shows "全部".
                    chosenRegionCode = null;
                    getData(true);
                    if (regionEntity != null) {
                        if (regionEntity.getLevel() == 4) {
                            RegionEntity xianRegion = RegionDbManager.getInstance(mContext.getApplicationContext()).getRegionByCode(regionEntity.getPcode(), strErr);
                            if (xianRegion != null) {
                                tv_county.setText(xianRegion.getName());
                            }
                        } else tv_county.setText("全部");
                    }
                    areaPopupWindow.dismiss();
                }
            });
        }


        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaPopupWindow.dismiss();
            }
        });

        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // With START|TOP at 0,0 and match-parent size, the popup covers the window. The anchor
        // view supplies the window to attach to.
        areaPopupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
    }




    /**
     * 检查审核权限，成功后加载详情
     *
     * @param item
     */
    private void checkApprovePermission(CheckedItemBean item, StringBuffer strErr) {
        // Asks the server whether the user may review this item. On success, fastjson parses the
        // JSON reply into CheckApprovePermissionBean and the details open with it. An empty reply
        // or a null parse result does nothing.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        ThreadUtil.runOnSubThreadC(() -> {
        // Filled by the request with the raw JSON reply.
        StringBuffer jsonStr = new StringBuffer();
        // The error buffer passed in is the field's own buffer; each request clears it before it
        // runs.
        boolean bResult = mApp.getSurveyLogic().checkApprovePermission(item.f_id, item.f_taskid, jsonStr, strErr);
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bResult) {
                    // Parsing errors are caught on the UI thread and turned into a data-error
                    // toast.
                    try {
                        if (!TextUtils.isEmpty(jsonStr.toString())) {
                            CheckApprovePermissionBean bean =
                                    JSON.parseObject(jsonStr.toString(), CheckApprovePermissionBean.class);
                            if (bean != null) {
                                getApproveDetail(item, bean);
                            }
                        }
                    } catch (Exception e) {
                        ToastUtil.showMsgInCenterLong(mContext, "获取审核权限失败:数据异常");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "获取审核权限失败:" + strErr.toString());
                }
            }
        });
        });
    }

    /**
     * 审阅页面数据加载
     *
     * @param checkedItemBean
     */
    private void getApproveDetail(CheckedItemBean checkedItemBean, CheckApprovePermissionBean checkApprovePermissionBean) {
        // Shows a progress dialog, then runs four requests in order on a worker thread: base info,
        // gallery media, check records, supervision records. Each runs only if the one before
        // succeeded. On success this screen is detached with removeLayout, keeping its list for
        // the way back, and the detail manager gets all the data. The permission bean is null when
        // the row was already at 核实结束.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // Created once and reused for later taps; destroyLayout drops it, so the next call builds
        // a new one.
        if (mProgress == null) {
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgress.setTitle("获取详情中");
        mProgress.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean finalBResult;
                ApproveBaseInfoBean approveBaseInfoBean = new ApproveBaseInfoBean();
                List galleryMediaBeans = new ArrayList<>();
                List checkRecordBeans = new ArrayList<>();
                List checkResultBeans = new ArrayList<>();
                List supervisionRecordBeans = new ArrayList<>();
                //获取图班基本信息
                boolean bResult1 = mApp.getSurveyLogic().findAppTbInfo(checkedItemBean.f_id, checkedItemBean.f_taskid, approveBaseInfoBean, strErr);
                boolean bResult2 = false;
                boolean bResult3 = false;
                boolean bResult4 = false;
                // finalBResult holds the result of the first failing step, or of the last step
                // when all succeed. Worked case: base info succeeds and media fails, so no records
                // are fetched and finalBResult is false.
                if (bResult1) {//获取该核实信息下的影像和视频信息
                    bResult2 = mApp.getSurveyLogic().getGalleryMediaList(checkedItemBean.f_id, galleryMediaBeans, strErr);
                    //获取核实记录信息
                    if (bResult2) {
                        bResult3 = mApp.getSurveyLogic().getCheckApproveRecord2(checkedItemBean.f_taskid, checkedItemBean.f_id, checkRecordBeans,2,strErr);
                        //获取核实督办记录
                        if (bResult3) {
                            bResult4 = mApp.getSurveyLogic().getSupervisionApproveRecord(checkedItemBean.f_taskid, checkedItemBean.f_id, supervisionRecordBeans, strErr);
                            finalBResult = bResult4;
                        } else {
                            finalBResult = bResult3;
                        }
                    } else {
                        finalBResult = bResult2;
                    }
                } else {
                    finalBResult = bResult1;
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before either outcome, and only while it is still showing.
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (finalBResult) {
                            // Detached rather than destroyed, so the list, tab and filters survive
                            // while the detail screen is open.
                            removeLayout();
                            mUiMgr.getCheckTubanDetailMgr().showLayout(mCheckTaskBean, checkedItemBean,
                                    approveBaseInfoBean, galleryMediaBeans, checkRecordBeans,
                                    supervisionRecordBeans, checkResultBeans, checkApprovePermissionBean,mCheckTaskBean.getArgs());
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "获取详情失败:" + strErr.toString());
                        }
                    }
                });
            }
        });
    }
}
