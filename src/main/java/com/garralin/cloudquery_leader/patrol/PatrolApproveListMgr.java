/*
 * Shows a paged list of patrol approval records in a full-screen layout, with a role-dependent tab
 * bar (all, to-do, done), a keyword search bar and a region filter popup. showLayout attaches the
 * view and then initData loads the tab counts through getNum, resolves the account's region and
 * role, and starts the first refresh through getData. getData fetches each page on a worker thread
 * and applies it on the UI thread, dropping stale responses by requestSeq and isVisible, while
 * notifyRecycler drives the load-more wrapper. Tapping a row runs getApproveDetail, which gathers
 * four data sets and hands them to the detail manager after hiding this layout. destroyLayout
 * resets the state so the next showLayout rebuilds the views and reloads.
 */
package com.garralin.cloudquery_leader.patrol;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.gallery.db.RegionDbManager;
import com.garralin.cloudquery_leader.patrol.adapter.SingleAreaFilterExpandAdapter;
import com.garralin.cloudquery_leader.patrol.bean.ApproveBaseInfoBean;
import com.garralin.cloudquery_leader.patrol.bean.ApproveItemBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import app.recycler.CommonAdapter;

import loadmore.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lifecycle runs through the BaseUIMgr overrides at the bottom: addLayout, showLayout,
 * showLayoutFromStack, hiddenLayout and destroyLayout.
 */
public class PatrolApproveListMgr extends BaseUIMgr {

    /**
     * Passed as the business id to getApproveRecord2 and getApproveResultList when a detail is
     * loaded; it is public, so other classes can refer to it.
     */
    public static final String BIZ_ID = "db900b51-276b-4bbe-98b4-2cb1a6e13e4e";
    /**
     * Page number and load-more both derive from this size: with 40 rows loaded the next request
     * asks for page 40/20+1 = 3, and only a page that returns at least 20 rows keeps load-more on.
     */
    private static final int PAGE_SIZE = 20;

    //ui
    private ViewGroup rootView;
    private LinearLayout titleBack;
    private View title_layout;
    private TextView titleTv;
    private View ly_refresh;
    private View view_search;
    private GwEditText et_search_key;
    private TextView tv_search;
    private View tv_cancel_search;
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
    private RecyclerView recyclerView;

    //data
    private StringBuffer strErr = new StringBuffer();
    /**
     * Set to null by destroyLayout; notifyRecycler returns early while this or loadMoreAdapter is
     * null, so late responses cannot touch a torn-down adapter.
     */
    private CommonAdapter<ApproveItemBean> commonAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Backing list handed to commonAdapter by setItems; rows are appended here and then the
     * wrapper is notified. Its size also sets the next page number in getData.
     */
    private List<ApproveItemBean> approveItemBeans = new ArrayList<>();
    /**
     * Region of the logged-in account, read in initData. When null the filter popup only shows a
     * failure toast.
     */
    private RegionEntity regionEntity;


    /**
     * Created on first use in getApproveDetail and reused, then set to null by destroyLayout.
     */
    private ProgressDialog mProgress;

    // 1.我的全部; 2.我的待办; 3.我的已办
    private int pageType = 1;
    //用户角色
    private int userRole;
    /**
     * Two-level group list for the filter popup, rebuilt by initFilterAreaData each time the popup
     * opens.
     */
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    /**
     * Region code sent with each list request; null means no region was picked in the popup.
     */
    private String chosenRegionCode;
    /**
     * Raised by each refresh so responses of earlier requests can be told apart.
     */
    private int requestSeq;

    /**
     * Nothing is built here; views are inflated on the first addLayout.
     */
    public PatrolApproveListMgr(Context context, ViewGroup uiContainer, UIManager uiManager) {
        super(context, uiContainer, uiManager);
    }

    /**
     * The layout is inflated with no parent; addLayout supplies match-parent params when it adds
     * rootView to the container.
     */
    @SuppressLint("InflateParams")
    private void initUI() {
        rootView = (ViewGroup) mInflater.inflate(R.layout.layout_patrol_approve_list, null);
        //bar
        titleBack = rootView.findViewById(R.id.title_back);
        title_layout = rootView.findViewById(R.id.title_layout);
        titleTv = (TextView) rootView.findViewById(R.id.title_tv);

        ly_refresh = rootView.findViewById(R.id.ly_refresh);

        //search
        view_search = rootView.findViewById(R.id.view_search);
        et_search_key = rootView.findViewById(R.id.et_search_key);
        tv_search = rootView.findViewById(R.id.tv_search);
        tv_cancel_search = rootView.findViewById(R.id.tv_cancel_search);
        view_start_search = rootView.findViewById(R.id.view_start_search);

        //area
        view_area_parent = rootView.findViewById(R.id.view_area_parent);
        view_county = rootView.findViewById(R.id.view_county);
        tv_county = rootView.findViewById(R.id.tv_county);
        view_village_parent = rootView.findViewById(R.id.view_village_parent);
        tv_village = (TextView) rootView.findViewById(R.id.tv_village);
        iv_village_arrow = (ImageView) rootView.findViewById(R.id.iv_village_arrow);

        //tab
        view_task_tab_parent = rootView.findViewById(R.id.view_task_tab_parent);
        view_task_all = rootView.findViewById(R.id.view_task_all);
        tv_task_all = rootView.findViewById(R.id.tv_task_all);
        view_task_todo = rootView.findViewById(R.id.view_task_todo);
        tv_task_todo = rootView.findViewById(R.id.tv_task_todo);
        view_task_done = rootView.findViewById(R.id.view_task_done);
        tv_task_done = rootView.findViewById(R.id.tv_task_done);

        //recycler
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // A vertical linear layout is used for the approval rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // Listeners and the adapter are set up once per inflation, because initUI runs only while
        // rootView is null.
        initClick();
        initRecycler();
    }

    private void initClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through backBtnClick so the page is torn down and the map is shown again.
                backBtnClick();
            }
        });

        view_start_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enters search mode: the title bar and the search trigger are hidden and the
                // search bar is shown in their place.
                title_layout.setVisibility(View.GONE);
                view_search.setVisibility(View.VISIBLE);
                view_start_search.setVisibility(View.GONE);
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank key only shows a toast; no request is sent.
                if (et_search_key.getText() != null && !TextUtils.isEmpty(et_search_key.getText().toString())) {
                    getData(true);
                } else {
                    ToastUtil.showMsg(mContext, "请输入搜索的内容");
                }
            }
        });

        tv_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_search_key.getText() != null) {
                    // The key is cleared before the refresh because the worker thread in getData
                    // reads et_search_key, so the request goes out with an empty keyword.
                    et_search_key.getText().clear();
                }
                getData(true);
                title_layout.setVisibility(View.VISIBLE);
                view_search.setVisibility(View.GONE);
                view_start_search.setVisibility(View.VISIBLE);
            }
        });

        view_village_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup builds its region tree on every open, so it reflects regionEntity at
                // that moment.
                showAreaFilterPopWindow(view);
            }
        });

        view_task_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab ignores clicks while it is already selected, which avoids a second
                // refresh of the same list; the three tabs are kept mutually exclusive, and
                // pageType 1, 2 or 3 is sent with the list query.
                if (!view_task_all.isSelected()) {
                    view_task_all.setSelected(true);
                    view_task_todo.setSelected(false);
                    view_task_done.setSelected(false);
                    pageType = 1;//我的全部
                    getData(true);
                }
            }
        });

        view_task_todo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!view_task_todo.isSelected()) {
                    view_task_all.setSelected(false);
                    view_task_todo.setSelected(true);
                    view_task_done.setSelected(false);
                    pageType = 2;//我的待办
                    getData(true);
                }
            }
        });

        view_task_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!view_task_done.isSelected()) {
                    view_task_all.setSelected(false);
                    view_task_todo.setSelected(false);
                    view_task_done.setSelected(true);
                    pageType = 3;//我的已办
                    getData(true);
                }
            }
        });
    }

    private void initRecycler() {
        // convert binds one ApproveItemBean to a row and derives the state label, icon and the
        // state later passed to the detail page.
        commonAdapter = new CommonAdapter<ApproveItemBean>(mContext, ApproveItemBean.class, R.layout.item_patrol_approve_list_layout) {
            @Override
            protected void convert(CommonViewHolder holder, ApproveItemBean approveItemBean, int position) {

                TextView tv_push_status = (TextView) holder.getView(R.id.tv_push_status);
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                TextView tv_loc = (TextView) holder.getView(R.id.tv_loc);
                TextView tv_time = (TextView) holder.getView(R.id.tv_time);
                ImageView iv_step = (ImageView) holder.getView(R.id.iv_step);
                TextView tv_step = (TextView) holder.getView(R.id.tv_step);

                // The push status is hidden both when it is empty and when it holds the literal
                // text "null".
                if (TextUtils.isEmpty(approveItemBean.getPushStatus()) || "null".equalsIgnoreCase(approveItemBean.getPushStatus())) {
                    tv_push_status.setVisibility(View.GONE);
                } else {
                    tv_push_status.setText(approveItemBean.getPushStatus());
                    tv_push_status.setVisibility(View.VISIBLE);
                }
                // The f_xsbh value is shown when present; otherwise the row falls back to f_xsmc.
                tv_name.setText(!TextUtils.isEmpty(approveItemBean.getF_xsbh()) ? approveItemBean.getF_xsbh() : approveItemBean.getF_xsmc());
                tv_loc.setText(approveItemBean.getF_wfdd());
                if (!TextUtils.isEmpty(approveItemBean.getF_createtime())) {
                    // f_createtime is read as a numeric timestamp and formatted for display; when
                    // it is empty the time text is not set.
                    tv_time.setText(TimeUtil.stampToDate(StringUtil.getLong(approveItemBean.getF_createtime())));
                }
                //根据状态和审核节点确定流程状态
                int approveState;
                // State mapping: status 2 with stage 90 gives 0; status 10 or 11 with stage 101
                // gives 1; status 10 with stage 90 gives 2 or 3 depending on role; any other pair
                // gives -1. For example status 11 with stage 90 matches none of the first three
                // and ends as -1.
                if (approveItemBean.getF_status() == 2 && approveItemBean.getF_review_stage() == 90) {
                    approveState = 0;//已驳回
                    tv_step.setText("已驳回");
                    iv_step.setImageResource(R.mipmap.red_warning);
                } else if ((approveItemBean.getF_status() == 10 || approveItemBean.getF_status() == 11) && approveItemBean.getF_review_stage() == 101) {
                    approveState = 1;//已办结
                    tv_step.setText("已办结");
                    iv_step.setImageResource(R.mipmap.green_finish);
                } else if (approveItemBean.getF_status() == 10 && approveItemBean.getF_review_stage() == 90) {
                    //是否需要审核不同职务的用户再进一步判断
                    if ((userRole == 1 && approveItemBean.getF_sjlx() != 1)
                            || (userRole == 2 && approveItemBean.getF_sjlx() == 1)) {
                        approveState = 3;
                        tv_step.setText("办理中");
                        iv_step.setImageResource(R.mipmap.blue_loadinbg);
                    } else {
                        approveState = 2;
                        tv_step.setText("待审核");
                        iv_step.setImageResource(R.mipmap.blue_waitting);
                    }
                } else {
                    approveState = -1;//已结束
                    tv_step.setText("已结束");
                    iv_step.setImageResource(R.mipmap.green_finish);
                }
                // Copied into a local that is assigned once so the click listener below can
                // capture it.
                int finalApproveState = approveState;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Users with role 0 always open the detail with state -1, whatever state
                        // the row computed.
                        getApproveDetail(approveItemBean.getF_id(), userRole > 0 ? finalApproveState : -1);
                    }
                });
            }
        };
        // The same list instance is shared with the adapter, so clearing or appending to
        // approveItemBeans changes what the rows show after a notify.
        commonAdapter.setItems(approveItemBeans);
        // LoadMoreAdapter wraps commonAdapter and adds a loading row at the end while load-more is
        // on.
        loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
        loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
        // Load-more stays off until a full page arrives.
        loadMoreAdapter.setLoadMore(false);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                //加载更多的逻辑
                getData(false);
            }
        });
        // The wrapper, not commonAdapter, is attached so that the loading row and the load-more
        // callback work.
        recyclerView.setAdapter(loadMoreAdapter);
    }

    /**
     * Checks online login and the network first, then shows a progress dialog while a worker
     * thread fetches the base info, media, approval records and approval results for the record
     * id. On success this layout is hidden, not destroyed, so its list and filters stay intact for
     * showLayoutFromStack.
     */
    private void getApproveDetail(final String id, final int approveState) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The dialog is reused across calls and created again only after destroyLayout has cleared
        // it.
        if (mProgress == null) {
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgress.setTitle("获取详情中");
        mProgress.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final ApproveBaseInfoBean baseInfoBean = new ApproveBaseInfoBean();
                // Raw lists, filled in place by the logic calls below and passed unchanged to the
                // detail page.
                final List mediaList = new ArrayList<>();
                final List recordBeans = new ArrayList<>();
                final List resultBeans = new ArrayList<>();
                // The calls are chained with &&, so the first failure skips the rest and strErr
                // holds that failure's message for the toast.
                boolean bResult = mApp.getSurveyLogic().findAppTbInfo(id, baseInfoBean, strErr)
                        && mApp.getSurveyLogic().getGalleryMediaList(id, mediaList, strErr)
                        && mApp.getSurveyLogic().getApproveRecord2(BIZ_ID, id, recordBeans, strErr)
                        && mApp.getSurveyLogic().getApproveResultList(BIZ_ID, id, resultBeans, strErr);
                final boolean finalBResult = bResult;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Guarded because destroyLayout can set mProgress to null while the
                        // request is still running.
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        // The detail page is shown only when all four calls succeeded.
                        if (finalBResult) {
                            hiddenLayout();
                            mUiMgr.getPatrolApproveDetailMgr()
                                    .showLayout(id, baseInfoBean, mediaList, recordBeans, resultBeans, approveState);
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "获取详情失败:" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * With bRefresh true the list restarts from page 1: requestSeq is raised, rows are cleared and
     * the refresh overlay shows. With false the next page is appended to the current rows.
     */
    private void getData(final boolean bRefresh) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (bRefresh) {
            // Raising the sequence makes any response still pending from an earlier request fail
            // the seq check below.
            requestSeq++;
            approveItemBeans.clear();
            // Empties the visible list right away and turns load-more off while the refresh runs.
            notifyRecycler(true, false);
            ly_refresh.setVisibility(View.VISIBLE);
        }
        // Captured so the UI callback can compare it with the current requestSeq.
        final int seq = requestSeq;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final List<ApproveItemBean> approveItemBeanList = new ArrayList<>();
                // pageType, userRole, chosenRegionCode and the search key are read when the worker
                // runs. After a refresh the size is 0, so page 1 is asked for; with 20 rows loaded
                // it asks for page 2.
                boolean bResult = mApp.getSurveyLogic().getPatrolNotApproveList(approveItemBeanList,
                        approveItemBeans.size() / PAGE_SIZE + 1, PAGE_SIZE, userRole, pageType,
                        chosenRegionCode, (et_search_key.getText() != null ? et_search_key.getText().toString() : ""), strErr);

                final boolean finalBResult = bResult;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped if the page was hidden or destroyed while the
                        // request ran, or if a later refresh replaced it. destroyLayout nulls
                        // rootView, which makes isVisible false.
                        if (!isVisible() || seq != requestSeq) {
                            return;
                        }
                        // The overlay is hidden for every response that is still current, whether
                        // it succeeded or failed.
                        ly_refresh.setVisibility(View.GONE);
                        if (finalBResult) {
                            // Only a non-empty page is appended; an empty success drops through to
                            // the shared path below.
                            if (CollectionUtil.isNotEmpty(approveItemBeanList)) {
                                approveItemBeans.addAll(approveItemBeanList);
                                // A full page keeps load-more on: 20 returned rows gives true, 7
                                // gives false and ends paging.
                                notifyRecycler(true, approveItemBeanList.size() >= PAGE_SIZE);
                                return;
                            }
                        } else {
                            // The failure toast includes the message collected in strErr.
                            ToastUtil.showMsgInCenterLong(mContext, "获取数据失败：" + strErr.toString());
                        }
                        // This path covers both a failed request and an empty page. It leaves the
                        // list untouched, notifies the adapter after a refresh and stops load-more,
                        // so the spinner row is removed either way.
                        notifyRecycler(bRefresh, false);
                    }
                });
            }
        });
    }

    /**
     * bNotify asks for a full data-set notify; in every case the loading row is completed and
     * load-more is set to bHaveMore. It does nothing after destroyLayout has cleared the adapters.
     */
    private void notifyRecycler(final boolean bNotify, final boolean bHaveMore) {
        if (commonAdapter == null || loadMoreAdapter == null) {
            return;
        }
        // RecyclerView throws an IllegalStateException if it is notified while computing a layout,
        // so in that case the same steps are posted to run after the current layout pass.
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (bNotify) {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(bHaveMore);
                }
            });
        } else {
            if (bNotify) {
                loadMoreAdapter.notifyDataSetChanged();
            }
            loadMoreAdapter.loadingComplete();
            loadMoreAdapter.setLoadMore(bHaveMore);
        }
    }

    /**
     * Fetches the tab counts on a worker thread, reads allCount, waitCount and overCount from the
     * returned JSON and writes them into the three tab labels.
     */
    private void getNum() {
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
                final String countStr = mApp.getSurveyLogic().queryTaskDataForListCount(strErr);
                // An empty result skips the UI update, leaving the labels as they were.
                if (!TextUtils.isEmpty(countStr)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A missing key or malformed JSON is only printed; the labels keep
                            // their earlier text.
                            try {
                                JSONObject object = new JSONObject(countStr);
                                int allNum = object.getInt("allCount");
                                int todoNum = object.getInt("waitCount");
                                int doneNum = object.getInt("overCount");
                                tv_task_all.setText("全部(" + allNum + ")");
                                tv_task_todo.setText("待办(" + todoNum + ")");
                                tv_task_done.setText("已办(" + doneNum + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Order matters here: the region and role must be set before getData(true), because the list
     * request reads userRole and the rows use it to pick their state.
     */
    private void initData() {

        getNum();

        //初始化默认政区
        regionEntity = RegionDbManager.getInstance(mContext.getApplicationContext()).getRegionByCode(mApp.getMyAccount().regionCode, strErr);
        // A null region or a level 5 region shows grey text with no arrow. Level 4 shows its
        // parent's name as the county and its own name as the village; any other level shows its
        // own name as the county with "全部" as the village.
        if (regionEntity != null && regionEntity.getLevel() != 5) {
            if (regionEntity.getLevel() == 4) {
                RegionEntity parent = RegionDbManager.getInstance(mContext.getApplicationContext())
                        .getRegionByCode(regionEntity.getPcode(), strErr);
                if (parent != null) {
                    tv_county.setText(parent.getName());
                }
                tv_village.setText(regionEntity.getName());
            } else {
                tv_county.setText(regionEntity.getName());
                tv_village.setText("全部");
            }
            tv_village.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
            iv_village_arrow.setVisibility(View.VISIBLE);
        } else {
            // The popup stays reachable in this branch; only the colour and the arrow change.
            tv_village.setTextColor(Color.parseColor("#222222"));
            iv_village_arrow.setVisibility(View.GONE);
        }

        //初始化当前登录人员的角色
        String role = (String) SharedPrefrencesUtil.getData(mContext,
                "user", "roleids", "");
        // The role list from preferences is searched as text: "10035" is checked first, so it
        // gives role 2 even when "10032" is also present; "10032" alone gives 1; anything else
        // gives 0. An empty string leaves userRole as it was, which is 0 after destroyLayout.
        if (!TextUtils.isEmpty(role)) {
            if (role.contains("10035")) {
                userRole = 2;
            } else if (role.contains("10032")) {
                userRole = 1;
            } else {
                userRole = 0;
            }
        }
        // Role 0 hides the tab bar and uses a different title, so its list stays on pageType 1.
        if(userRole == 0){
            view_task_tab_parent.setVisibility(View.GONE);
            titleTv.setText("全部案件");
        }else{
            view_task_tab_parent.setVisibility(View.VISIBLE);
            titleTv.setText("巡查审核");
        }

        //默认显示第一页
        pageType = 1;
        // Every showLayout starts back on the "all" tab.
        view_task_all.setSelected(true);
        view_task_todo.setSelected(false);
        view_task_done.setSelected(false);
        // Runs last so the first page uses the role and tab set above.
        getData(true);
    }

    /**
     * 初始化筛选区域数据
     */
    private void initFilterAreaData() {
        // Builds a two-level tree of groups and children from the local region database. Level 3
        // uses its child regions as groups, each holding its own children when there are any.
        // Level 4 uses a single group for itself. Any other level leaves the list empty.
        regionFilterList.clear();
        if (regionEntity != null) {

            List<RegionEntity> regionEntityList = null;

            // Only levels 3 and 4 produce groups; the popup shows its empty tip for all others.
            if (regionEntity.getLevel() == 3) {
                //获取该政区的子集
                regionEntityList = RegionDbManager.getInstance(mContext)
                        .getRegionListByPCode(regionEntity.getCode(), strErr);
                // With no child regions the list stays empty and the popup shows its empty tip.
                if (!CollectionUtil.isNotEmpty(regionEntityList)) {
                    return;
                }

                //做二三级政区列表
                for (RegionEntity regionEntity1 : regionEntityList) {
                    List<RegionEntity> regionEntityTwoList = RegionDbManager.getInstance(mContext)
                            .getRegionListByPCode(regionEntity1.getCode(), strErr);
                    if (!CollectionUtil.isNotEmpty(regionEntityTwoList)) {
                        // A child without sub-regions is still added as a group, just without a
                        // child list.
                        continue;
                    }
                    regionEntity1.setRegionEntityList(regionEntityTwoList);//设置下级的
                }
            } else if (regionEntity.getLevel() == 4) {
                regionEntityList = new ArrayList<>();
                RegionEntity regionEntity1 = RegionDbManager.getInstance(mContext)
                        .getRegionByCode(regionEntity.getCode(), strErr);
                List<RegionEntity> regionEntityTwoList = RegionDbManager.getInstance(mContext)
                        .getRegionListByPCode(regionEntity1.getCode(), strErr);
                // With no sub-regions the single group is added on its own, with no child list.
                if (!CollectionUtil.isNotEmpty(regionEntityTwoList)) {
                    regionFilterList.add(regionEntity1);
                    return;
                }
                regionEntity1.setRegionEntityList(regionEntityTwoList);//设置下级的
                regionEntityList.add(regionEntity1);
            } else {
                // Other levels return with regionFilterList still empty.
                return;
            }

            regionFilterList.addAll(regionEntityList);
        }
    }

    /**
     * Opens a full-screen popup that lets the user pick a group or a child region; each pick sets
     * chosenRegionCode, refreshes the list, updates the village label and closes the popup.
     */
    private void showAreaFilterPopWindow(View anchor) {
        if (regionEntity == null) {
            ToastUtil.showMsgInCenterLong(mContext, "获取政区数据失败");
            return;
        }
        //初始化政区筛选数据
        initFilterAreaData();
        //初始化popwindow
        View popContent = LayoutInflater.from(mContext)
                .inflate(R.layout.config_task_filter_area_sys_layout, null);

        RecyclerView recyclerView = (RecyclerView) popContent.findViewById(R.id.task_filter_area_recyclerview);
        final ExpandableListView expandableListView = (ExpandableListView) popContent.findViewById(R.id.elv_area_sys);
        View emptyTipsView = popContent.findViewById(R.id.view_empty_tips);
        View backBtn = popContent.findViewById(R.id.view_area_sel_back);
        TextView requestTv = (TextView) popContent.findViewById(R.id.tv_area_sel_request);
        View tv_select_all = popContent.findViewById(R.id.btn_select_all);
        Button btn_confirm = (Button) popContent.findViewById(R.id.btn_confirm);

        // The shared popup layout has parts this page does not use; they are hidden and the
        // confirm button becomes "view all".
        recyclerView.setVisibility(View.GONE);
        requestTv.setVisibility(View.GONE);
        tv_select_all.setVisibility(View.GONE);
        btn_confirm.setText("查看全部");

        // Created focusable so it takes input and can be dismissed with the back key.
        final PopupWindow popupWindow = new PopupWindow(popContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // With no groups only the empty tip shows, and the confirm button gets no listener.
        if (CollectionUtil.isEmpty(regionFilterList)) {
            emptyTipsView.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
        } else {
            emptyTipsView.setVisibility(View.GONE);
            expandableListView.setVisibility(View.VISIBLE);
            final SingleAreaFilterExpandAdapter adapter = new SingleAreaFilterExpandAdapter(regionFilterList);
            adapter.setGroupClickLisListener(new SingleAreaFilterExpandAdapter.GroupClickLisListener() {
                @Override
                public void onGroupExpand(int index) {
                    // The index is checked before toggling so an index past the list does nothing.
                    if (index < regionFilterList.size()) {
                        if (expandableListView.isGroupExpanded(index)) {
                            expandableListView.collapseGroup(index);
                        } else {
                            expandableListView.expandGroup(index);
                        }
                    }
                }

                @Override
                public void onGroupChosen(int index) {
                    // The code is set before getData because the worker thread reads
                    // chosenRegionCode when it runs.
                    chosenRegionCode = regionFilterList.get(index).getCode();
                    getData(true);
                    tv_village.setText(regionFilterList.get(index).getName());
                    popupWindow.dismiss();
                }
            });

            expandableListView.setGroupIndicator(null);
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // A child pick uses the child's code from the group's nested list.
                    chosenRegionCode = regionFilterList.get(groupPosition).getRegionEntityList()
                            .get(childPosition).getCode();
                    getData(true);
                    tv_village.setText(regionFilterList.get(groupPosition).getRegionEntityList()
                            .get(childPosition).getName());
                    popupWindow.dismiss();
                    // Returning true consumes the click so the list does not also handle it.
                    return true;
                }
            });

            expandableListView.setAdapter(adapter);

            // "View all" sets the filter back to null and restores the village label to the start
            // value: the region's own name for level 4, otherwise "全部".
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //恢复初始政区显示
                    chosenRegionCode = null;
                    getData(true);
                    if (regionEntity != null) {
                        if (regionEntity.getLevel() == 4) {
                            tv_village.setText(regionEntity.getName());
                        } else {
                            tv_village.setText("全部");
                        }
                    }
                    popupWindow.dismiss();
                }
            });
        }

        // The back control only closes the popup and leaves the filter unchanged.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown at the top-left of the anchor's window; the anchor only supplies that window.
        popupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, 0);
    }


    /*************** Common *************/

    @Override
    protected void addLayout() {
        // If rootView is not in the container it is inflated when needed and added at full size;
        // after hiddenLayout it is still attached, so it is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // The page is destroyed before the map is shown and the base handling runs.
        destroyLayout();
        ((MainActivity) mContext).showMap();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // Clears the list and resets the filters, role and tab. Setting the adapters to null makes
        // notifyRecycler return early, and setting rootView to null makes isVisible false, so
        // responses still in flight are dropped. requestSeq is not reset and keeps counting up.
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

    @Override
    public void hiddenLayout() {
        // Only hides the view; the list, the filters and the adapters are kept for a later
        // showLayoutFromStack.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLayout() {
        // addLayout runs before initData because initData writes into views that exist only after
        // inflation.
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).hideMap();
        initData();
    }

    @Override
    public void showLayoutFromStack() {
        // Re-shows the kept view without reloading, so the list appears as it was when the detail
        // page opened.
        addLayout();
    }

    @Override
    protected boolean isVisible() {
        // False both after destroyLayout, because rootView is null, and after hiddenLayout,
        // because the view is GONE; getData uses this to drop late results.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Reloads the tab counts and restarts the list from page 1 with the current tab, region and
     * keyword.
     */
    public void refreshData() {
        getNum();
        getData(true);
    }
}
