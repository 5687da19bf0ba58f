/*
 * Shows a paged, filterable list of checked items for one task inside the shared UI container, and
 * sends a tapped item on to a detail screen. showLayout stores the task, the item and the
 * selection index, adds the view, then calls initData. initData sets the tab and map-switch
 * visibility from the task's args, labels the county filter from the account's region, and loads
 * the first page. getData runs the list query on a worker thread and appends replies on the UI
 * thread to approveItemBeans, the list the adapter draws from; loadSeq discards replies that are
 * out of date. The county popup fetches the task's regions and writes chosenRegionCode, which
 * every later load sends.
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
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.check.bean.CheckApprovePermissionBean;
import com.garralin.cloudquery_leader.check.bean.CheckTaskBean;
import com.garralin.cloudquery_leader.check.bean.CheckedItemBean;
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
 * Both the screen layout and the popup layout are inflated with a null parent, which this lint
 * check flags; the suppression covers the whole class.
 */
@SuppressLint("InflateParams")
public class CheckListDKMgr extends BaseUIMgr {
    public static final String BIZ_ID = "db900b51-276b-4bbe-98b4-2cb1a6e13e4e";
    /**
     * Null until initUI runs and again after destroyLayout; addLayout inflates a new tree whenever
     * it is null.
     */
    private ViewGroup rootView;
    private LinearLayout titleBack;
    private TextView titleTv;
    private View tv_map_type;
    private View ly_refresh;
    private View view_search;
    private GwEditText et_search_key;
    private TextView tv_search;
    private View tv_cancel_search;
    private View view_start_search;
    private RecyclerView recyclerView;
    private View title_layout;

    /**
     * This one error buffer is shared by the requests in this class other than the list load.
     * Failure toasts show its content as it stands after the failed call.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Set together with mCheckTaskBean by the three-argument showLayout; initData and getData
     * dereference both, so the no-argument showLayout needs them set first.
     */
    CheckedItemBean mCheckedItemBean;
    CheckTaskBean mCheckTaskBean;
    /**
     * The adapter's backing list; getData also derives the next page number from its size, so it
     * must hold only loaded rows.
     */
    private ArrayList<CheckedItemBean> approveItemBeans = new ArrayList<>();
    /**
     * Bumped on every reload; list replies started before the latest reload are dropped.
     */
    private int loadSeq;
    /**
     * Wrapped by loadMoreAdapter, which is the adapter actually attached to the RecyclerView; both
     * are nulled by destroyLayout, and notifyRecycler checks for that.
     */
    private CommonAdapter<CheckedItemBean> commonAdapter;
    private LoadMoreAdapter loadMoreAdapter;

    /**
     * Page size for the list query; page number is size / 20 + 1, so 40 loaded rows request page
     * 3, and a reply shorter than 20 turns load-more off.
     */
    private static final int PAGE_SIZE = 20;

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


    private int userRole;

    /**
     * Created lazily in initFilterAreaData and kept; it turns the task's region codes into the
     * grouped list the popup shows.
     */
    private ConfigTaskAutoListPresenter presenter;

    /**
     * Popup groups, each holding its child regions; the isChosen flags on groups and children mark
     * the current selection in the popup.
     */
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    /**
     * Tab filter sent with every list query: 1 for the all tab, 2 for the to-do tab, 3 for the
     * done tab, as set by the tab handlers.
     */
    private int pageType = 1;
    /**
     * Region filter sent with every list query; the popup's view-all button sets it to null, and
     * destroyLayout resets it.
     */
    private String chosenRegionCode;
    /**
     * Created on first use in getApproveDetail and reused for later detail loads until
     * destroyLayout clears it.
     */
    private ProgressDialog mProgress;

    /**
     * Account region read from the local region database in initData; while it is null the county
     * popup refuses to open.
     */
    private RegionEntity regionEntity;
    /**
     * Regions returned by the server for the current task; refilled each time the county filter is
     * opened.
     */
    private List<RegionEntity> workAreaList = new ArrayList<>();

    private List<RegionEntity> regionEntityList = new ArrayList<>();

    public CheckListDKMgr(Context context, ViewGroup bodyContainer, UIManager uiMgr) {
        super(context, bodyContainer, uiMgr);
    }


    /**
     * Passed through unchanged to the map manager when the user switches to the map view.
     */
    int mSelectIndex = 0;

    /**
     * addLayout has to run before initData, because initData writes to views that initUI binds on
     * first show.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).hideMap();
        //获取数据展示列表

        initData();
    }

    /**
     * Entry point used by callers: the task and item must be stored before showLayout, since
     * initData reads them right away.
     */
    public void showLayout(CheckTaskBean checkTaskBean, CheckedItemBean checkedItemBean, int selectIndex) {
        this.mCheckTaskBean = checkTaskBean;
        this.mCheckedItemBean = checkedItemBean;
        this.mSelectIndex = selectIndex;
        showLayout();
    }

    /**
     * Detaches the view but keeps rootView, the loaded rows and the filters, so a later addLayout
     * puts back the same tree without inflating again.
     */
    @Override
    public void removeLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);

        }
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * INVISIBLE keeps the views attached; isVisible then returns false, so list replies that
     * arrive while hidden are dropped.
     */
    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            rootView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Re-adds the existing view without calling initData, so the list, tab, keyword and region
     * filter are kept as they were.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    /**
     * Clears the loaded rows, adapters, filters and the view so the next showLayout inflates
     * fresh; mCheckTaskBean and mCheckedItemBean are kept.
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
     * If rootView is not attached to the container it is inflated when needed and added full size;
     * if already attached it is only made visible again.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Views are bound before initClick and initRecycler because the listeners and adapter setup
     * use these fields.
     */
    private void initUI() {
        rootView = (ViewGroup) mInflater.inflate(R.layout.layout_check_list_dk, null);

        titleBack = rootView.findViewById(R.id.title_back);

        title_layout = rootView.findViewById(R.id.title_layout);
        tv_map_type = rootView.findViewById(R.id.tv_map_type);
        titleTv = rootView.findViewById(R.id.title_tv);

        ly_refresh = rootView.findViewById(R.id.ly_refresh);
        view_search = rootView.findViewById(R.id.view_search);
        et_search_key = rootView.findViewById(R.id.et_search_key);
        tv_search = rootView.findViewById(R.id.tv_search);
        tv_cancel_search = rootView.findViewById(R.id.tv_cancel_search);
        view_start_search = rootView.findViewById(R.id.view_start_search);

        view_area_parent = rootView.findViewById(R.id.view_area_parent);
        view_county = rootView.findViewById(R.id.view_county);
        tv_county = rootView.findViewById(R.id.tv_county);
        view_village_parent = rootView.findViewById(R.id.view_village_parent);
        tv_village = rootView.findViewById(R.id.tv_village);
        iv_village_arrow = rootView.findViewById(R.id.iv_village_arrow);

        view_task_tab_parent = rootView.findViewById(R.id.view_task_tab_parent);
        view_task_all = rootView.findViewById(R.id.view_task_all);
        tv_task_all = rootView.findViewById(R.id.tv_task_all);
        view_task_todo = rootView.findViewById(R.id.view_task_todo);
        tv_task_todo = rootView.findViewById(R.id.tv_task_todo);
        view_task_done = rootView.findViewById(R.id.view_task_done);
        tv_task_done = rootView.findViewById(R.id.tv_task_done);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));


        initClick();

        initRecycler();
    }

    private void initRecycler() {
        // Every row, including nested child rows, is bound through itemConvert.
        commonAdapter = new CommonAdapter<CheckedItemBean>(mContext, CheckedItemBean.class, R.layout.item_check_list_layout) {
            @Override
            protected void convert(CommonViewHolder holder, CheckedItemBean approveItemBean, int position) {
                //											 设置条目布局样式
                itemConvert(holder, approveItemBean, position);

            }
        };
        ((CommonAdapter) commonAdapter).setItems(approveItemBeans);

        // Load-more starts off; notifyRecycler switches it on only after a full page arrives.
        loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
        loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
        loadMoreAdapter.setLoadMore(false);

        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Passing false appends the next page instead of clearing the list.
                getData(false);
            }
        });
        recyclerView.setAdapter(loadMoreAdapter);
    }

    /**
     * Binds one row; a row with children may also get a nested list whose rows come back through
     * this same method, so nesting can go deeper than one level.
     */
    private void itemConvert(CommonViewHolder holder, final CheckedItemBean approveItemBean, final int position) {

        TextView tv_push_status = holder.getView(R.id.tv_push_status);
        RecyclerView recyclerView = holder.getView(R.id.recycler_check_child);
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_loc_name = holder.getView(R.id.tv_loc_name);
        TextView tv_loc = holder.getView(R.id.tv_loc);
        TextView tv_time = holder.getView(R.id.tv_time);
        ImageView iv_step = holder.getView(R.id.iv_step);
        TextView tv_step = holder.getView(R.id.tv_step);

        tv_name.setText(StringUtil.getString(approveItemBean.f_tbbh, ""));

        tv_loc.setText(StringUtil.getString(approveItemBean.f_xzqmc1, ""));
        tv_time.setText(approveItemBean.formatCommitTime());

        iv_step.setImageResource(R.drawable.daily_task_icon);

        // Status 10 and above shows the review stage; below 10, status 1 and statuses 2 or 4 map
        // to fixed labels, and any other value gets empty step text.
        int f_status = approveItemBean.f_status;
        if (f_status >= 10) {

            if (approveItemBean.f_review_stage != null) {
                // The finished icon needs both status exactly 10 and the stage equal to the
                // OVER_VERIFY code; status 11 at that stage keeps the default icon.
                if (f_status == 10 && approveItemBean.f_review_stage == ReviewStageEnumDk.OVER_VERIFY.getCode()) {
                    iv_step.setImageResource(R.drawable.icon_apply_finish);
                }
                // the step text is left untouched when the stage matches no known value
                for (int i = 0; i < ReviewStageEnumDk.values().length; i++) {
                    if (approveItemBean.f_review_stage == ReviewStageEnumDk.values()[i].getCode()) {
                        tv_step.setText(ReviewStageEnumDk.values()[i].getDesc());
                        break;
                    }
                }
            } else {
                // A status of 10 or more with no review stage shows a dash placeholder.
                tv_step.setText("--");
            }
        } else {

            String txt = "";
            switch (f_status) {
                case 1:
                    txt = "未下发";
                    break;
                case 2:
                case 4:
                    txt = "已下发";
                    break;
            }
            tv_step.setText(txt);
        }

        // The nested list appears only when the row has children and its expand flag is set;
        // otherwise it is hidden so a recycled holder does not keep an old child list.
        if (CollectionUtil.isNotEmpty(approveItemBean.children) && approveItemBean.isShowChildren) {

            for (CheckedItemBean checkedItemBean : approveItemBean.children) {
                // Children take the parent's task id because the permission and detail requests
                // send f_taskid with the item id.
                checkedItemBean.f_taskid = approveItemBean.f_taskid;
            }
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
            // A new adapter is built on every bind of an expanded row, so the child rows always
            // reflect the current children list.
            CommonAdapter adapter = new CommonAdapter<CheckedItemBean>(mContext, CheckedItemBean.class, R.layout.item_check_list_layout) {
                @Override
                protected void convert(CommonViewHolder holder, CheckedItemBean approveItemBean, int position) {
                    itemConvert(holder, approveItemBean, position);
                }
            };
            adapter.setItems(approveItemBean.children);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
        }

        holder.itemView.setTag(approveItemBean);
        // Leaf rows open the detail screen, and parent rows toggle their children; the click reads
        // the step text already bound to this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CollectionUtil.isEmpty(approveItemBean.children)) {
                    // A row whose step label equals this closing-stage text skips the permission
                    // request and opens detail with a null permission bean; the match relies on
                    // the stage description set above.
                    if (tv_step.getText().toString().trim().equals("核实结束")) {
                        getApproveDetail(approveItemBean, null);
                    } else {
                        checkApprovePermission(approveItemBean, strErr);
                    }

                } else {
                    // The parent may be the outer list or a nested one, so the row is rebound
                    // through whichever RecyclerView holds it, and itemConvert then shows or hides
                    // the children.
                    approveItemBean.isShowChildren = !approveItemBean.isShowChildren;
                    ((RecyclerView) view.getParent()).getAdapter().notifyItemChanged(position);
                }

            }
        });
    }

    private void initClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        tv_map_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is hidden rather than destroyed, so its state survives while the map
                // view is shown.
                hiddenLayout();
                mUiMgr.getCheckListMapMgr().showLayout();
                mUiMgr.getCheckListMapMgr().setData(mCheckTaskBean,mSelectIndex);
            }
        });
        //开始搜索的转换
        view_start_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the title bar for the search bar; tv_cancel_search swaps them back.
                title_layout.setVisibility(View.GONE);
                view_search.setVisibility(View.VISIBLE);
                view_start_search.setVisibility(View.GONE);
            }
        });
        //搜索
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A blank keyword gives a toast and leaves the current list untouched.
                if (et_search_key.getText() != null && !TextUtils.isEmpty(et_search_key.getText().toString())) {
                    getData(true);
                } else {
                    ToastUtil.showMsg(mContext, "请输入搜索的内容");
                }

            }
        });
        //取消搜索
        tv_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard using the activity window's token; requireNonNull throws if
                // no input method service is returned.
                Objects.requireNonNull(imm).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                if (et_search_key.getText() != null) {
                    // The keyword is cleared before reloading, so the query sends an empty keyword
                    // and the full list comes back.
                    et_search_key.getText().clear();
                }
                getData(true);
                title_layout.setVisibility(View.VISIBLE);
                view_search.setVisibility(View.GONE);
                view_start_search.setVisibility(View.VISIBLE);
            }
        });

        //县区选择
        view_county.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view is used as the anchor for the popup that opens once the region
                // request finishes.
                initFilterAreaData(v);
            }
        });
        //全部任务
        view_task_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, which avoids a redundant
                // reload.
                if (!view_task_all.isSelected()) {
                    view_task_all.setSelected(true);
                    view_task_todo.setSelected(false);
                    view_task_done.setSelected(false);
                    pageType = 1;
                    getData(true);
                }
            }
        });
        //待办任务
        view_task_todo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the second tab; pageType 2 goes with every later query until another tab
                // is chosen.
                if (!view_task_todo.isSelected()) {
                    view_task_all.setSelected(false);
                    view_task_todo.setSelected(true);
                    view_task_done.setSelected(false);
                    pageType = 2;
                    getData(true);
                }
            }
        });
        //已完成任务
        view_task_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the third tab; pageType 3 goes with every later query until another tab
                // is chosen.
                if (!view_task_done.isSelected()) {
                    view_task_all.setSelected(false);
                    view_task_todo.setSelected(false);
                    view_task_done.setSelected(true);
                    pageType = 3;
                    getData(true);
                }
            }
        });

    }

    private void initData() {
        // args 2 shows the tab bar and hides the map switch, args 6 does the reverse, and any
        // other value leaves both as the layout inflated them.
        if (mCheckTaskBean.getArgs() == 2) {
            view_task_tab_parent.setVisibility(View.VISIBLE);
            tv_map_type.setVisibility(View.GONE);
        } else if (mCheckTaskBean.getArgs() == 6) {
            view_task_tab_parent.setVisibility(View.GONE);
            tv_map_type.setVisibility(View.VISIBLE);
        }
        // The title shows the f_xmbh of the item passed to showLayout.
        titleTv.setText(mCheckedItemBean.f_xmbh);
        getNum();

        //通过账号查询县区
        regionEntity = RegionDbManager.getInstance(mContext.getApplicationContext()).getRegionByCode(mApp.getMyAccount().regionCode, strErr);
        // A missing region or a level-5 region shows a dark, arrowless county label; a level-4
        // region shows its parent's name as county and its own as village; other levels show the
        // all label in both.
        if (regionEntity != null && regionEntity.getLevel() != 5) {
            if (regionEntity.getLevel() == 4) {
                // Example: for a level-4 account region, its pcode is looked up again locally and
                // that parent's name becomes the county text.
                RegionEntity regionEntity1 = RegionDbManager.getInstance(mContext.getApplicationContext()).getRegionByCode(regionEntity.getPcode(), strErr);
                if (regionEntity1 != null) {
                    tv_county.setText(regionEntity1.getName());
                }
                tv_village.setText(regionEntity.getName());
            } else {
                tv_county.setText("全部");
                tv_village.setText("全部");
            }
            tv_county.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
            iv_village_arrow.setVisibility(View.VISIBLE);
        } else {
            tv_county.setTextColor(Color.parseColor("#222222"));
            iv_village_arrow.setVisibility(View.GONE);
        }


        // Each full show resets to the all tab and reloads from page one; chosenRegionCode and the
        // keyword field keep whatever values they hold.
        view_task_all.setSelected(true);
        view_task_todo.setSelected(false);
        view_task_done.setSelected(false);
        pageType = 1;
        getData(true);

    }

    private void getNum() {

    }


    /**
     * Guards on online login and network, asks the server on a worker thread whether this item may
     * be reviewed, then on the UI thread parses the JSON reply and passes it to getApproveDetail.
     */
    private void checkApprovePermission(final CheckedItemBean approveItemBean, StringBuffer strErr) {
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
        final StringBuffer jsonStr = new StringBuffer();
        // The passed strErr is the shared field buffer, so the failure toast shows whatever it
        // holds after this call.
        final boolean bResult = mApp.getSurveyLogic().checkApproveDkPermission(approveItemBean.f_id,approveItemBean.f_taskid, jsonStr, strErr);
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bResult) {
                    try {
                        // An empty reply or a null parse result ends here with no toast and no
                        // detail screen.
                        if (!TextUtils.isEmpty(jsonStr.toString())) {
                            CheckApprovePermissionBean resultBean = JSON.parseObject(jsonStr.toString(), CheckApprovePermissionBean.class);
                            if (resultBean != null) {
                                getApproveDetail(approveItemBean, resultBean);
                            }
                        }
                    } catch (Exception e) {
                        // Malformed JSON lands here and is reported as a data error instead of
                        // propagating.
                        ToastUtil.showMsgInCenterLong(mContext, "获取审核权限失败:数据异常");
                        e.printStackTrace();
                    }

                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "获取审核权限失败:" + strErr.toString());
                }
            }
        });
            }
        });
    }

    /**
     * permissionBean is null when the row was already at the closing stage; it is handed to the
     * detail screen unchanged.
     */
    private void getApproveDetail(final CheckedItemBean approveItemBean, CheckApprovePermissionBean permissionBean) {

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The dialog is shown before the worker starts and dismissed on the UI thread before
        // either outcome is handled.
        if (mProgress == null) {
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        }

        mProgress.setTitle("获取详情中");
        mProgress.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean finalBResult = false;
                final ApproveBaseInfoBean baseInfoBean = new ApproveBaseInfoBean();
                final List mediaList = new ArrayList<>();
                final List recordBeans = new ArrayList<>();
                final List resultBeans = new ArrayList<>();
                final List supervisionRecordBeans = new ArrayList<>();
                // The four requests are chained: each runs only if the previous returned true, and
                // success means the last one succeeded; resultBeans is never filled and is passed
                // on empty.
                if (mApp.getSurveyLogic().findAppDkTbInfo(approveItemBean.f_id, approveItemBean.f_taskid, baseInfoBean, strErr)) {
                    if (mApp.getSurveyLogic().getGalleryMediaList(approveItemBean.f_id,mediaList,strErr)) {
                        if (mApp.getSurveyLogic().getCheckApproveRecord2(approveItemBean.f_taskid, approveItemBean.f_id, recordBeans, 2, strErr)) {
                            //获取监管记录
                            finalBResult = mApp.getSurveyLogic().getSupervisionDkApproveRecord(approveItemBean.f_taskid, approveItemBean.f_id, supervisionRecordBeans, strErr);
                        }
                    }

                }
                // Copied into a final local so the UI-thread Runnable can read the outcome.
                final boolean finalBResult1 = finalBResult;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (finalBResult1) {
                            // removeLayout, not destroyLayout, so coming back from the detail
                            // screen restores this list as it was.
                            removeLayout();
                            mUiMgr.getCheckTubanDetailMgr().showLayout(mCheckTaskBean,approveItemBean, baseInfoBean, mediaList, recordBeans, supervisionRecordBeans, resultBeans, permissionBean,mCheckTaskBean.getArgs());
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "获取详情失败:" + strErr.toString());
                        }
                    }
                });
            }
        });

    }

    /**
     * Loads one page with the current tab, region and keyword; a refresh clears the list and
     * starts again from page one, otherwise the next page is appended.
     */
    private void getData(boolean bRefresh) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }


        if (bRefresh) {
            // Bumping the sequence before the request marks every request already in flight as
            // stale.
            loadSeq++;
            approveItemBeans.clear();
            notifyRecycler(true, false);
            ly_refresh.setVisibility(View.VISIBLE);
        }
        // Example: after a refresh the size is 0, giving page 1; with 20 rows loaded the next call
        // asks for page 2.
        final int pageNo = approveItemBeans.size() / PAGE_SIZE + 1;
        final int seq = loadSeq;

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                ArrayList<CheckedItemBean> approveList = new ArrayList<>();
                // A local error buffer keeps overlapping list loads from mixing their messages
                // with each other or with strErr.
                StringBuffer loadErr = new StringBuffer();
                boolean bResult = mApp.getSurveyLogic().queryProjectSpotsYNBH(mCheckTaskBean.getId(), mCheckedItemBean.f_xmid, mCheckTaskBean.getArgs(),
                        approveList, pageNo, PAGE_SIZE, pageType, chosenRegionCode, et_search_key.getText() != null ? et_search_key.getText().toString() : "", loadErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: switching tabs mid-load raises loadSeq from 3 to 4, so the
                        // reply carrying seq 3 is ignored and cannot add rows from the old tab.
                        if (!isVisible() || seq != loadSeq) {
                            return;
                        }
                        ly_refresh.setVisibility(View.GONE);

                        if (bResult) {
                            if (CollectionUtil.isNotEmpty(approveList)) {
                                approveItemBeans.addAll(approveList);
                                // Load-more stays on only for a full page: 20 rows keeps it on, 13
                                // rows turns it off.
                                notifyRecycler(true, approveList.size() >= PAGE_SIZE);
                                return;
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "获取数据失败：" + loadErr.toString());
                        }
                        // Reached on failure or on an empty page; ends the loading indicator and
                        // turns load-more off without redrawing the rows.
                        notifyRecycler(false, false);
                    }
                });
            }
        });

    }

    /**
     * Redraws the rows when itemChanged is set, then always ends the loading state and sets
     * whether more pages can be requested.
     */
    private void notifyRecycler(final boolean itemChanged, final boolean hasMore) {

        if (commonAdapter == null || loadMoreAdapter == null) {
            return;
        }
        // RecyclerView throws if its adapter is notified while it computes layout, so in that case
        // the same steps are posted to run afterwards.
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (itemChanged) {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(hasMore);
                }
            });
        } else {
            if (itemChanged) {
                loadMoreAdapter.notifyDataSetChanged();
            }
            loadMoreAdapter.loadingComplete();
            loadMoreAdapter.setLoadMore(hasMore);
        }

    }

    @Override
    public void backBtnClick() {

        // State is destroyed before the map is shown again and the base class handles the back
        // navigation.
        destroyLayout();
        ((MainActivity) mContext).showMap();
        super.backBtnClick();

    }

    /**
     * Needs the account region; the presenter is created before the login and network checks, then
     * the task's regions are fetched on a worker thread and the popup opens on the UI thread.
     */
    private void initFilterAreaData(final View popRoot) {
        if(regionEntity == null){
            ToastUtil.showMsgInCenterLong(mContext,"获取政区数据失败");
            return;
        }
        if (presenter == null) {
            presenter = new ConfigTaskAutoListPresenter(mContext);
        }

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
                final List<RegionEntity> onlineRegionEntityList = new ArrayList<>();
                // Uses the shared strErr buffer, so the failure toast shows its content as it
                // stands after this call.
                final boolean bResult = mApp.getSurveyLogic().getCheckRegionesByTaskId(mCheckTaskBean.getId(), onlineRegionEntityList, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bResult) {
                            workAreaList.clear();
                            workAreaList.addAll(onlineRegionEntityList);

                            // The popup opens only when the presenter returned at least one group;
                            // an empty result opens nothing and shows no toast.
                            if (getRegoinData()) {
                                showAreaFilterPopWindow(popRoot);
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "获取数据失败：" + strErr.toString());
                        }
                    }
                });
            }
        });

    }

    //获取可显示的政区列表
    private boolean getRegoinData() {

        // Collects the codes of the server regions and asks the presenter for the grouped list;
        // the result replaces regionFilterList.
        List<String> stringList = getStrngListFromRegionList(workAreaList);
        if (presenter != null) {
            regionFilterList = presenter.getRegionList(stringList, false);
        }
        if (CollectionUtil.isNotEmpty(regionFilterList)) {
            return true;
        }
        // An empty or null result becomes a fresh empty list so later size checks and loops do not
        // meet null.
        regionFilterList = new ArrayList<RegionEntity>();
        return false;
    }

    /**
     * Regions with an empty code are skipped; a null or empty input gives an empty list.
     */
    private List<String> getStrngListFromRegionList(List<RegionEntity> workAreaList) {
        List<String> strList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(workAreaList)) {
            for (RegionEntity regionEntity : workAreaList) {
                if (!TextUtils.isEmpty(regionEntity.getCode())) {
                    strList.add(regionEntity.getCode());
                }
            }
        }
        return strList;
    }

    /**
     * Builds a full-screen popup of region groups with child regions; choosing a group or a child
     * sets chosenRegionCode, updates the county label, reloads page one and closes the popup.
     */
    private void showAreaFilterPopWindow(final View root) {

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_sys_layout, null);

        RecyclerView recyclerView = contentView.findViewById(R.id.task_filter_area_recyclerview);
        TextView areaSelTitleTv = contentView.findViewById(R.id.area_sel_title_tv);
        final ExpandableListView elv_area_sys = contentView.findViewById(R.id.elv_area_sys);
        View viewEmptyTips = contentView.findViewById(R.id.view_empty_tips);
        View viewAreaSelBack = contentView.findViewById(R.id.view_area_sel_back);
        TextView tvAreaSelRequest = contentView.findViewById(R.id.tv_area_sel_request);
        View btnSelectAll = contentView.findViewById(R.id.btn_select_all);
        Button btnConfirm = contentView.findViewById(R.id.btn_confirm);

        //隐藏无关view
        recyclerView.setVisibility(View.GONE);
        tvAreaSelRequest.setVisibility(View.GONE);
        btnSelectAll.setVisibility(View.GONE);

        btnConfirm.setText("查看全部");
        areaSelTitleTv.setText("县（市）");

        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Shows the empty tip when there are no groups; in that case only the back control is
        // wired, so the view-all button does nothing.
        if (CollectionUtil.isEmpty(regionFilterList)) {
            viewEmptyTips.setVisibility(View.VISIBLE);
            elv_area_sys.setVisibility(View.GONE);
        } else {
            viewEmptyTips.setVisibility(View.GONE);
            elv_area_sys.setVisibility(View.VISIBLE);

            final SingleAreaFilterExpandAdapter areaFilterAdapter = new SingleAreaFilterExpandAdapter(regionFilterList);
            areaFilterAdapter.setGroupClickLisListener(new SingleAreaFilterExpandAdapter.GroupClickLisListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Guards against positions outside the current group list before expanding or
                    // collapsing.
                    if (groupPosition < regionFilterList.size()) {

                        if (elv_area_sys.isGroupExpanded(groupPosition)) {
                            elv_area_sys.collapseGroup(groupPosition);
                        } else {
                            elv_area_sys.expandGroup(groupPosition);
                        }
                    }
                }

                @Override
                public void onGroupChosen(int groupPosition) {
                    // The code is set before the chosen check, so tapping the already chosen group
                    // keeps the same code, does not reload and leaves the popup open.
                    chosenRegionCode = regionFilterList.get(groupPosition).getCode();

                    RegionEntity regionEntity = regionFilterList.get(groupPosition);

                    if (!regionEntity.isChosen()) {
                        // Leaves exactly one group chosen and clears every child, so choosing a
                        // county drops any earlier child selection.
                        for (RegionEntity groupItem : regionFilterList) {
                            groupItem.setChosen(false);
                            if (groupItem.getCode().equals(regionEntity.getCode())) {
                                groupItem.setChosen(true);
                            }
                            for(RegionEntity itemRegion:groupItem.getRegionEntityList()){
                                itemRegion.setChosen(false);
                            }
                        }

                        getData(true);
                        tv_county.setText(regionFilterList.get(groupPosition).getName());
                        popupWindow.dismiss();
                    }
                }
            });
            elv_area_sys.setGroupIndicator(null);
            elv_area_sys.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                    // Picking a child filters by that child's code instead of its group's code.
                    chosenRegionCode = regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).getCode();

                    RegionEntity regionEntity = regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition);

                    if (!regionEntity.isChosen()) {
                        // Any child sharing the picked code is marked chosen along with its group,
                        // and every other group and child is cleared.
                        for (RegionEntity groupItem : regionFilterList) {
                            groupItem.setChosen(false);
                            for(RegionEntity childItem :groupItem.getRegionEntityList()){
                                childItem.setChosen(false);
                                if(childItem.getCode().equals(regionEntity.getCode())){
                                    groupItem.setChosen(true);
                                    childItem.setChosen(true);
                                }
                            }

                        }

                        regionEntity.setChosen(true);

                        // Redraws the popup's rows with the new chosen flags before reloading and
                        // closing.
                        areaFilterAdapter.notifyDataSetChanged();
                        getData(true);
                        tv_county.setText(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).getName());
                        popupWindow.dismiss();
                    }
                    // Returning true marks the click as handled by this listener.
                    return true;
                }
            });
            elv_area_sys.setAdapter(areaFilterAdapter);

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Null clears the region filter; the label is then reset the same way initData
                    // sets it, except that every level other than 4 shows the all label.
                    chosenRegionCode = null;
                    //查询
                    getData(true);
                    if(regionEntity != null){
                        if(regionEntity.getLevel() == 4){
                            RegionEntity regionEntity1 = RegionDbManager.getInstance(mContext.getApplicationContext()).getRegionByCode(regionEntity.getPcode(), strErr);
                            if (regionEntity1 != null) {
                                tv_county.setText(regionEntity1.getName());
                            }
                        }else{
                            tv_county.setText("全部");
                        }
                    }

                    popupWindow.dismiss();
                }
            });
        }


        viewAreaSelBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Focusable lets the popup take key input, and the resize mode lets it shrink when the
        // keyboard opens.
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored at the top-left of the window holding the tapped view, and sized to fill it.
        popupWindow.showAtLocation(root, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Reloads from page one with the current tab, region filter and keyword.
     */
    public void refreshData() {
        getNum();
        getData(true);
    }
}
