/*
 * Shows finished cloud query records from the local database so the user can pick some and share
 * them into a chat with one person or one work group, the target passed in by start(). onCreate
 * turns the extras into targetUserIds, wires the views and calls getDbClouds, which fills the
 * shared filterCloudServices list that the adapters display; loadMoreDatas adds further pages to
 * it. The sort buttons and the filter panel change the sort and filter fields and reload through
 * getDbClouds. Sharing starts one background upload per selected record, and mHandler takes each
 * result on the main thread. On success it sends the chat message, and it finishes the screen once
 * every record has been reported as sent.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceFilterAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.RecyclerCloudServiceAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.comparator.StringComparator;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HorizontalListView;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import loadmore.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudServiceSelectActivity extends BaseActivity {
    /**
     * The activity itself, used as the context for toasts, the database manager and the adapters.
     */
    private Context mContext;
    /**
     * The application object, used for the login state and for the survey logic that uploads
     * shares and sends chat messages.
     */
    private SurveyApp mApp;

    private View backView;
    private TextView titleTv; // 标题: 云查询
    private TextView titleBackTv; // 返回
    private TextView titleRightTv; // 发送

    private View timeSortView; // 时间排序
    private ImageView timeSortIv; // 时间排序
    private View bhSortView; // 编号排序
    private ImageView bhSortIv; // 编号排序
    private View filterView; // 筛选查询
    private TextView refreshTv; // 刷新按钮
    private SwipeRefreshLayout srl; // 刷新布局
    private RecyclerView recyclerView; // 列表
    private HorizontalListView filterLv; // 筛选列表

    /**
     * Set only when the chat type is 1; for type 2 it stays null.
     */
    private Personal person;// 单个聊天面向的人员或者工作群组
    private WorkGroup workGroup;
    /**
     * A one-element list holding person when the chat type is 1, otherwise null; passed together
     * with workGroupList to sendShareMessage, so exactly one of the two is set for types 1 and 2.
     */
    private List<Personal> personalList; // 要发送到聊天记录的人员或者工作群组的选择
    private List<WorkGroup> workGroupList;
    /**
     * Holds one id, the person id for type 1 or the work group id for type 2, and is handed to the
     * share upload calls; it stays empty for any other chat type.
     */
    private List<String> targetUserIds; // 发送的联系人选项 单个对象或分组

    /**
     * 1 shares to a person and 2 to a work group; sendSingleShare picks the upload call from this
     * value.
     */
    private int m_ChatType; // 聊天类型, 云查询好友或工作群组
    /**
     * Created on the first share and reused for later ones; each result branch in mHandler
     * dismisses it.
     */
    private ProgressDialog progressDialog; // 分享对话框
    private ProgressDialog mProgressDialog;

    private RecyclerCloudServiceAdapter recyclerAdapter; // 适配器
    private LoadMoreAdapter loadMoreAdapter; // 加载更多

    /**
     * One list object shared by the whole screen: the database query fills it, loadMoreDatas
     * appends to it, sortCloudServices reorders it, the recycler adapter is built on it and
     * shareClouds reads the selection flags from it.
     */
    private List<CloudServiceRoot> filterCloudServices = new ArrayList<>(); // 筛选后的云查询
    /**
     * Labels of the filters now applied, shown as chips in filterLv; the chip click handler finds
     * the filter to clear by searching the label for the same words that filter_ok put into it.
     */
    private List<String> filterList = new ArrayList<>(); // 筛选条件

    // Filter
    private PopupWindow filterPopupWindow; // 筛选菜单
    private View filter_frame; // 筛选布局
    private View filter_content; // 筛选内容
    private View filter_type; // 查询类型
    private ImageView filter_type_iv; // 查询类型
    private View filter_type_content; // 类型内容
    private TextView filter_type_my; // 我的
    private TextView filter_type_share; // 分享
    private View filter_favorite; // 收藏
    private ImageView filter_favorite_iv; // 收藏图标
    private View filter_favorite_content; // 收藏内容
    private ImageView filter_favorite_check; // 收藏状态
    private TextView filter_ok; // 确定按钮
    private TextView filter_reset; // 重置按钮

    private boolean mIsTimeLimit = false; // 是否有时间筛选
    private boolean isTimeLimit = false; // 是否有时间筛选
    /**
     * The m-prefixed value is the applied filter passed to the database query; showFavoriteOnly
     * below is the panel's draft, copied in only when OK is pressed and reset from this value when
     * the panel opens.
     */
    private boolean mShowFavoriteOnly = false; // 是否只显示收藏
    private boolean showFavoriteOnly = false; // 是否只显示收藏
    /**
     * Applied type filter passed to the query; the draft being edited in the panel is the field
     * type.
     */
    private int mType = 0; // 类型 0(所有) / 1(我的) / 2(分享)
    private int filterYear = 0; // 筛选年
    private int filterMonth = 0; // 筛选月

    private boolean m_bResult = false;
    /**
     * One error buffer shared by every database and survey-logic call here; the share threads
     * write into it and the POST_FAIL branch reads it on the main thread.
     */
    private StringBuffer strErr = new StringBuffer();

    // 排序
    private SortType timeSortType = SortType.Desc;
    /**
     * Starts with time descending and number unsorted; each sort button sets the other one to
     * None, so after any tap only one of them is active.
     */
    private SortType bhSortType = SortType.None;

    // 筛选面板中正在编辑的类型
    private int type;

    // 分页加载
    private static final int PAGE_SIZE = 20;

    // 消息类型
    private static final int POST_SUCCESS = 3;
    /**
     * The POST codes are sent from the threads started by sendSingleShare to mHandler and report
     * whether the upload of one record worked.
     */
    private static final int POST_FAIL = 4;
    private static final int POST_UNABLE = 9;
    /**
     * The SEND codes are public so other classes can refer to them; mHandler counts or reports
     * these results of sending the chat message.
     */
    public static final int SEND_SUCCESS = 5;
    public static final int SEND_FAIL = 6;
    public static final int SEND_SAVE_FAIL = 7;
    public static final int SEND_EXCEPTION = 8;

    /**
     * Packs the chat type, the person and the group into the extras; onCreate reads only the one
     * that matches the type, so the other may be passed as null.
     */
    public static void start(Context context, int type, Personal person, WorkGroup group) {
        Intent intent = new Intent(context, CloudServiceSelectActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("BUNDLE_CHAT_TYPE", type);
        extras.putSerializable("BUNDLE_PERSON", person);
        extras.putSerializable("BUNDLE_WORKGROUP", group);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service_select);

        mContext = CloudServiceSelectActivity.this;
        mApp = (SurveyApp) getApplication();

        // 获得传递过来的数据
        Bundle extras = getIntent().getExtras();
        // Created before the type check so it is never null, even when the type is neither 1 nor
        // 2.
        targetUserIds = new ArrayList<>();
        m_ChatType = extras.getInt("BUNDLE_CHAT_TYPE");
        // Type 1 wraps the single person in personalList and uses its id as the share target.
        if (m_ChatType == 1) {
            person = (Personal) extras.getSerializable("BUNDLE_PERSON");
            personalList = new ArrayList<>();
            personalList.add(person);
            targetUserIds.add(person.getId());
        } else if (m_ChatType == 2) {
            workGroup = (WorkGroup) extras.getSerializable("BUNDLE_WORKGROUP");
            workGroupList = new ArrayList<>();
            workGroupList.add(workGroup);
            targetUserIds.add(workGroup.getWorkId());
        }

        // Views must be found before listeners are attached and before getDbClouds builds the
        // adapters on recyclerView.
        initUI();
        initClick();

        // 获取数据
        getDbClouds();

    }

    /**
     * Looks up the title, sort, refresh and list views. The starting icons match the starting sort
     * state: drop for time descending and the neutral sort icon for number.
     */
    private void initUI() {
        // 标题部分
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("云查询");

        titleRightTv = (TextView) findViewById(R.id.title_right_send_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("发送");
        // 主体部分
        timeSortView = findViewById(R.id.activity_cloud_service_select_time);
        timeSortIv = (ImageView) findViewById(R.id.activity_cloud_service_select_time_iv);
        timeSortIv.setImageResource(R.mipmap.drop);
        bhSortView = findViewById(R.id.activity_cloud_service_select_sort_bh);
        bhSortIv = (ImageView) findViewById(R.id.activity_cloud_service_select_bh_iv);
        bhSortIv.setImageResource(R.mipmap.sort);
        filterView = findViewById(R.id.activity_cloud_service_select_filter);
        refreshTv = (TextView) findViewById(R.id.activity_cloud_service_select_refresh_tv);
        srl = (SwipeRefreshLayout) findViewById(R.id.activity_cloud_service_select_sfl);
        recyclerView = (RecyclerView) findViewById(R.id.activity_cloud_service_select_rv);
        filterLv = (HorizontalListView) findViewById(R.id.activity_cloud_service_select_filter_lv);

        srl.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);

        // 筛选部分
        initFilterUI();

        // 点击事件
        initClick();
    }

    /**
     * Attaches the listeners for the send button, the two sort buttons, the filter button, the
     * filter chips and pull to refresh.
     */
    private void initClick() {
        // 标题部分
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送分享
                shareClouds();
            }
        });
        // 主体部分 时间排序
        timeSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeSortView.setSelected(true);
                if (timeSortType == SortType.Asc) {
                    timeSortType = SortType.Desc;
                    timeSortIv.setImageResource(R.mipmap.drop);
                } else if (timeSortType == SortType.Desc) {
                    timeSortType = SortType.Asc;
                    timeSortIv.setImageResource(R.mipmap.rise);
                } else {
                    timeSortType = SortType.Desc;
                    timeSortIv.setImageResource(R.mipmap.drop);
                }
                bhSortType = SortType.None;
                bhSortIv.setImageResource(R.mipmap.sort);
                getDbClouds();
            }
        });
        // 主体部分 编号排序
        bhSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bhSortType == SortType.Asc) {
                    bhSortType = SortType.Desc;
                    bhSortIv.setImageResource(R.mipmap.drop);
                } else if (bhSortType == SortType.Desc) {
                    bhSortType = SortType.Asc;
                    bhSortIv.setImageResource(R.mipmap.rise);
                } else {
                    bhSortType = SortType.Desc;
                    bhSortIv.setImageResource(R.mipmap.drop);
                }
                timeSortType = SortType.None;
                timeSortIv.setImageResource(R.mipmap.sort);
                getDbClouds();
            }
        });
        // 主体部分 筛选查询
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterView.setSelected(true);
                showFilterView();
            }
        });

        // The layout manager is set here, before getDbClouds attaches the first adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Tapping a chip clears the applied filter it stands for: a label with 收藏 clears
        // favorites-only, 年 clears the time limit and 我的 or 分享 resets the type to 0 (all). Only
        // the applied fields change; showFilterView copies them into the drafts the next time the
        // panel opens.
        filterLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = filterList.get(position);
                if (item.contains("收藏")) {
                    mShowFavoriteOnly = false;
                } else if (item.contains("年")) {
                    mIsTimeLimit = false;
                    isTimeLimit = false;
                    filterYear = 0;
                    filterMonth = 0;
                } else if ((item.contains("我的")) || item.contains("分享")) {
                    mType = 0;
                }
                // 重新获取数据
                getDbClouds();

                if (recyclerAdapter == null) {
                    recyclerAdapter = new RecyclerCloudServiceAdapter(mContext, filterCloudServices, false);
                    recyclerAdapter.updateView(true);
                    recyclerView.setAdapter(recyclerAdapter);
                } else {
                    recyclerAdapter.updateData(filterCloudServices);
                }
                // The chip goes after the reload; when none are left the chip row is hidden
                // instead of being refreshed.
                filterList.remove(position);
                if (filterList.size() > 0) {
                    filterAdapter.notifyDataSetChanged();
                } else {
                    filterLv.setVisibility(View.GONE);
                }
            }
        });

        // 刷新
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDbClouds(); // 获取数据
                srl.setRefreshing(false);
            }
        });
    }

    /**
     * 根据条件从数据库取数据并显示
     */
    private void getDbClouds() {
        if (!CloudDbManager.getInstance(mContext)
                .getHasFinishedRootCloudQuerysFromDb(filterCloudServices, mType, mShowFavoriteOnly, timeSortType, 0,
                        PAGE_SIZE, strErr)) {
            ToastUtil.showMsg(mContext, "从数据库中获取云查询数据失败！---" + strErr);
            return;
        }

        // Only the time order goes to the query, so the number order can only come from this
        // in-memory sort.
        sortCloudServices();

        // Both adapters already exist, so notifying the wrapper is enough to show the refilled
        // list.
        if (recyclerAdapter != null && loadMoreAdapter != null) {
            loadMoreAdapter.notifyDataSetChanged();
        } else {
            recyclerAdapter = new RecyclerCloudServiceAdapter(mContext, filterCloudServices, false);
            recyclerAdapter.updateView(true);
            recyclerAdapter.setOnRecyclerCloudClickListener(new RecyclerCloudServiceAdapter.OnCloudClickListener() {
                @Override
                public void onItemClick(CloudServiceRoot cloud, int position) {

                }

                @Override
                public void request(CloudServiceRoot cloud, int position) {

                }

                @Override
                public void changeFavoriteState(CloudServiceRoot cloud, int position) {
                    // 改变收藏状态
                    cloud.setFavorite(!cloud.isFavorite());
                    // 存入数据库
                    if (!CloudDbManager.getInstance(mContext)
                            .updateCloudFavorite(cloud.getRequestId(), cloud.isFavorite(), strErr)) {
                        ToastUtil.showMsg(mContext, "保存收藏状态失败！---" + String.valueOf(strErr));
                    }

                    // With favorites-only applied, a row that is no longer a favorite no longer
                    // matches the filter, so it is removed instead of redrawn.
                    if (mShowFavoriteOnly && !cloud.isFavorite()) {
                        recyclerAdapter.removeItem(position);
                    } else {
                        recyclerAdapter.notifyItemChanged(position);
                    }

                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void changeSel(CloudServiceRoot cloud, int position) {
                    boolean hasCheck = false;
                    if (cloud.isSelected()) {
                        hasCheck = true;
                    } else {
                        for (CloudServiceRoot item : filterCloudServices) {
                            if (item.isSelected()) {
                                hasCheck = true;
                                break;
                            }
                        }
                    }
                    if (hasCheck) {
                        titleRightTv.setSelected(true);
                    } else {
                        titleRightTv.setSelected(false);
                    }
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void delete(CloudServiceRoot cloud, int position) {

                }
            });
            // 加载更多
            loadMoreAdapter = new LoadMoreAdapter(recyclerAdapter);
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            loadMoreAdapter.setLoadMore(true);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
            // The wrapper, not recyclerAdapter, is what the RecyclerView shows, which is why later
            // refreshes notify loadMoreAdapter.
            recyclerView.setAdapter(loadMoreAdapter);
        }

        // A full first page means more rows may follow; anything shorter means the table is
        // exhausted.
        if (filterCloudServices.size() == PAGE_SIZE) {
            loadMoreAdapter.setLoadMore(true);
        } else {
            loadMoreAdapter.setLoadMore(false);
        }

    }

    /**
     * 加载更多操作
     */
    private void loadMoreDatas() {
        // The page number comes from the rows already held. For example, 40 rows with PAGE_SIZE 20
        // asks for page 2. Load more is switched on only after a full page, which keeps this count
        // on a page boundary until a row is removed; then a page already loaded is asked for again,
        // so only rows not yet in the list are appended.
        int pageIndex = filterCloudServices.size() / PAGE_SIZE;
        // New rows go into a separate list, so a failed query leaves the displayed list untouched.
        final List<CloudServiceRoot> list = new ArrayList<>();
        if (!CloudDbManager.getInstance(mContext)
                .getHasFinishedRootCloudQuerysFromDb(list, mType, mShowFavoriteOnly, timeSortType, pageIndex, PAGE_SIZE,
                        strErr)) {
            ToastUtil.showMsg(mContext, "从数据库中获取云查询数据失败！---" + strErr);
            return;
        }

        if (loadMoreAdapter != null) {
            // The loading row is closed before deciding whether another page may follow; a full
            // page keeps load more on.
            loadMoreAdapter.loadingComplete();
            if (recyclerView.isComputingLayout()) {
                // Changing the data and notifying the adapter while the RecyclerView is computing
                // its layout is not allowed, so the same steps are posted to run after that pass.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // 动态设置是否能加载更多
                        loadMoreAdapter.setLoadMore(list.size() == PAGE_SIZE);
                        // 拿到数据
                        CloudServicesMgr.appendNewRoots(filterCloudServices, list);
                        // 设置数据
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // 动态设置是否能加载更多
                loadMoreAdapter.setLoadMore(list.size() == PAGE_SIZE);
                // 拿到数据
                CloudServicesMgr.appendNewRoots(filterCloudServices, list);
                // 设置数据
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 发送消息
     */
    private void sendCloudMsg(String id, String requestTime, String imageUrl, String shareId, String num) {
        // Builds the JSON chat payload for one shared record and sends it to the chat target
        // through the survey logic.
        String content = "";
        // Keys written: id, analyseType fixed at 0, num, requestTime, username_from and image_url;
        // requestTime, the user name and the image url go through StringUtil.getString first.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", id);
            jsonObj.put("analyseType", 0);
            jsonObj.put("num", num);
            jsonObj.put("requestTime", StringUtil.getString(requestTime, "null", ""));
            jsonObj.put("username_from", StringUtil.getString(app.getUserName(), ""));
            jsonObj.put("image_url", StringUtil.getString(imageUrl, "null", ""));

            content = jsonObj.toString();
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }

        // personalList and workGroupList are both passed, and only the one for the chat type is
        // set. mHandler goes along too, and its SEND branches count or report the results. A false
        // return shows strErr.
        if (!mApp.getSurveyLogic()
                .sendShareMessage(mHandler, personalList, workGroupList, content, 2, shareId, "",
                        strErr)) {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * 分享选中的云查询
     */
    private void shareClouds() {
        // 检查登录与网络状态
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");

            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // Collects every selected row of the loaded list; rows that have not been loaded cannot be
        // picked.
        List<CloudServiceRoot> checkList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(filterCloudServices)) {
            for (CloudServiceRoot item : filterCloudServices) {
                if (item.isSelected()) {
                    checkList.add(item);
                }
            }
        }
        // With nothing selected only a short toast is shown and no dialog appears.
        if (checkList.size() == 0) {
            Toast.makeText(mContext, "请选择要分享的条目", Toast.LENGTH_SHORT).show();
            return;
        }

        // shareNum is the number of SEND_SUCCESS results needed before the screen closes; the
        // success count starts again from zero for each send.
        shareNum = checkList.size();
        shareSuccessNum = 0;
        // 显示进度条
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
            progressDialog.setTitle("请稍等");
        }
        progressDialog.show();

        // 分享到联系人和工作群组
        for (int i = 0; i < checkList.size(); i++) {
            sendSingleShare(checkList.get(i).getRequestId(), checkList.get(i).getTime(), checkList.get(i).getName());
        }

    }

    private int shareNum; // 分享任务数量
    private int shareSuccessNum; // 分享成功数量

    /**
     * Uploads one record's share off the main thread, then reports to mHandler. Type 1 uses
     * shareCloud and type 2 shareCloudByWorkGroupIds, both with targetUserIds; any other type
     * leaves m_bUpload false and reports POST_FAIL. myUUID and buffer are read afterwards as the
     * share id and the image url.
     */
    private void sendSingleShare(final String requestId, final String requestTime, final String cloudNum) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer myUUID = new StringBuffer();
                StringBuffer buffer = new StringBuffer();
                boolean m_bUpload = false;
                if (m_ChatType == 1) {
                    m_bUpload = mApp.getSurveyLogic()
                            .shareCloud(myUUID, requestId, targetUserIds, buffer, strErr);
                } else if (m_ChatType == 2) {
                    m_bUpload = mApp.getSurveyLogic().shareCloudByWorkGroupIds(myUUID, requestId, targetUserIds,
                            buffer, strErr);
                }

                if (m_bUpload) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("shareId", myUUID.toString());
                    // Strings stored with putSerializable can be read back by getString in
                    // mHandler, because String is Serializable.
                    data.putSerializable("num", cloudNum);
                    data.putSerializable("requestId", requestId);
                    data.putSerializable("requestTime", requestTime);
                    data.putString("imageUrl", buffer.toString());
                    msg.setData(data);
                    msg.what = POST_SUCCESS;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(POST_FAIL);
                }
            }
        }).start();

    }

    /**
     * Built as the activity is constructed on the main thread, so handleMessage runs there and can
     * touch views and dialogs. Each share passes through POST_SUCCESS and then a SEND result, and
     * every failure branch dismisses the dialog without closing the screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle data;
            switch (msg.what) {
                // Upload done; the bundle from sendSingleShare supplies the chat message for this
                // record.
                case POST_SUCCESS:
                    // 提交成功后发送分享消息
                    data = msg.getData();
                    String requestId = data.getString("requestId");
                    String requestTime = data.getString("requestTime");
                    String url = data.getString("imageUrl");
                    String uuid = data.getString("shareId");
                    String num = data.getString("num");

                    sendCloudMsg(requestId, requestTime, url, uuid, num);
                    break;
                case POST_UNABLE:
                    // 暂时不支持分享给工作群
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    ToastUtil.showMsgInCenterLong(mContext, "云查询分享暂时不支持分享给群组");
                    break;
                // Reads strErr as left by the share thread. Text containing 提交到单位云的随手拍 is shown as
                // it is, and any other text gets a network failure prefix.
                case POST_FAIL:
                    // 提交失败
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (strErr.toString().contains("提交到单位云的随手拍")) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败，网络请求失败：" + strErr.toString());
                    }
                    break;
                // Counts the records sent. Only when the count reaches shareNum does it close the
                // dialog, tell ChatActivity by broadcast to refresh and finish; with 3 records
                // selected, the third success does this.
                case SEND_SUCCESS:
                    shareSuccessNum++;

                    if (shareSuccessNum == shareNum) {
                        // 关闭进度条
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // 显示发送成功
                        ToastUtil.showMsgInCenterLong(mContext, "分享成功！");

                        // 刷新聊天界面
                        Intent mIntent = new Intent();
                        mIntent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                        mContext.sendBroadcast(mIntent);

                        finish();
                    }
                    break;
                case SEND_FAIL:
                    // 关闭进度条
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The error code is read from the INT key of the bundle; a bundle without it
                    // gives 0.
                    int error = msg.getData().getInt("INT");

                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,错误码：" + error);
                    break;
                case SEND_SAVE_FAIL:
                    // 关闭进度条
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String salveErr = msg.getData().getString("STR");

                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,保存到本地数据库失败：" + salveErr);
                    break;
                case SEND_EXCEPTION:
                    // 关闭进度条
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String exception = msg.getData().getString("STR");

                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,发送异常：" + exception);
                    break;
            }
        }
    };

    // 筛选部分 ========================================================================
    private CloudServiceFilterAdapter filterAdapter;
    private PopupWindow sortPopupWindow;

    /**
     * Finds the filter panel views. The panel edits only the drafts type and showFavoriteOnly; OK
     * copies them into mType and mShowFavoriteOnly and reloads.
     */
    private void initFilterUI() {
        filter_frame = findViewById(R.id.cloudservice_filter_frame);
        filter_content = findViewById(R.id.cloudservice_filter_content);
        filter_type = findViewById(R.id.cloudservice_filter_type); // 分类
        filter_type_iv = (ImageView) findViewById(R.id.cloudservice_filter_type_iv);
        filter_type_content = findViewById(R.id.cloudservice_filter_type_content);
        filter_type_my = (TextView) findViewById(R.id.cloudservice_filter_type_my);
        filter_type_share = (TextView) findViewById(R.id.cloudservice_filter_type_share);
        filter_favorite = findViewById(R.id.cloudservice_filter_favorite); // 收藏
        filter_favorite_iv = (ImageView) findViewById(R.id.cloudservice_filter_favorite_iv);
        filter_favorite_content = findViewById(R.id.cloudservice_filter_favorite_content);
        filter_favorite_check = (ImageView) findViewById(R.id.cloudservice_filter_favorite_check);
        filter_ok = (TextView) findViewById(R.id.cloudservice_filter_ok);
        filter_reset = (TextView) findViewById(R.id.cloudservice_filter_reset);

        // Tapping the dimmed frame closes the panel and drops the drafts, because the applied
        // fields are left unchanged.
        filter_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter_frame.getVisibility() == View.VISIBLE) {
                    filter_frame.setVisibility(View.GONE);
                    filterView.setSelected(false);
                }
            }
        });
        // Touches inside the content are consumed so they do not reach the frame and close the
        // panel.
        filter_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Expands or collapses the type section and flips its arrow.
        filter_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter_type_content.getVisibility() == View.VISIBLE) {
                    filter_type_content.setVisibility(View.GONE);
                    filter_type_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_type_content.setVisibility(View.VISIBLE);
                    filter_type_iv.setImageResource(R.drawable.arror_up);
                }
            }
        });
        filter_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter_favorite_content.getVisibility() == View.VISIBLE) {
                    filter_favorite_content.setVisibility(View.GONE);
                    filter_favorite_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_favorite_content.setVisibility(View.VISIBLE);
                    filter_favorite_iv.setImageResource(R.drawable.arror_up);
                }
            }
        });
        // Toggles the draft between 1 (mine) and 0 (all); if share was chosen, tapping mine
        // switches straight to 1. For example, 2 becomes 1 and 1 becomes 0.
        filter_type_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = type == 1 ? 0 : 1;
                refreshFilterTypeView(type);
            }
        });
        // Same toggle between 2 (share) and 0.
        filter_type_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = type == 2 ? 0 : 2;
                refreshFilterTypeView(type);
            }
        });
        // Flips the favorites-only draft and updates its check icon.
        filter_favorite_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavoriteOnly = !showFavoriteOnly;
                refreshFilterFavoriteView(showFavoriteOnly);
            }
        });
        // Resets only the drafts; what is applied stays until OK is pressed.
        filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavoriteOnly = false;
                type = 0;
                refreshFilterFavoriteView(showFavoriteOnly);
                refreshFilterTypeView(type);
            }
        });
        // Applies the drafts, rebuilds the chip labels that the chip click handler later matches,
        // reloads the list and closes the panel.
        filter_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterList.clear();
                // type
                mType = type;
                if (mType == 1) {
                    filterList.add("我的");
                } else if (mType == 2) {
                    filterList.add("分享");
                }
                // 收藏
                mShowFavoriteOnly = showFavoriteOnly;
                if (mShowFavoriteOnly) {
                    filterList.add("仅显示收藏");
                }

                // The chip adapter is made once on filterList and notified afterwards; with no
                // filters the chip row is hidden.
                if (filterList.size() > 0) {
                    filterLv.setVisibility(View.VISIBLE);
                    if (filterAdapter == null) {
                        filterAdapter = new CloudServiceFilterAdapter(filterList);
                        filterLv.setAdapter(filterAdapter);
                    } else {
                        filterAdapter.notifyDataSetChanged();
                    }
                } else {
                    filterLv.setVisibility(View.GONE);
                }

                // 重新获取数据
                getDbClouds();
                // Hands the reloaded list to the recycler adapter again once getDbClouds has
                // refilled it.
                if (recyclerAdapter != null) {
                    recyclerAdapter.updateData(filterCloudServices);
                }
                filter_frame.setVisibility(View.GONE);
                filterView.setSelected(false);
            }
        });
    }

    /**
     * Updates only the check icon; the flag itself is kept by the caller.
     */
    private void refreshFilterFavoriteView(boolean showFavoriteOnly) {
        if (showFavoriteOnly) {
            filter_favorite_check.setImageResource(R.drawable.icon_check_rec_sel);
        } else {
            filter_favorite_check.setImageResource(R.drawable.icon_check_rec_normal);
        }

    }

    /**
     * Marks at most one of the two type options as selected; a type outside 0 to 2 leaves both
     * views as they are.
     */
    private void refreshFilterTypeView(int type) {
        switch (type) {
            case 0:
                filter_type_my.setSelected(false);
                filter_type_share.setSelected(false);
                break;
            case 1:
                filter_type_my.setSelected(true);
                filter_type_share.setSelected(false);
                break;
            case 2:
                filter_type_my.setSelected(false);
                filter_type_share.setSelected(true);
                break;
        }
    }

    /**
     * Opens the panel and copies the applied filters into the drafts, so edits from a panel that
     * was closed without OK are dropped.
     */
    private void showFilterView() {
        filter_frame.setVisibility(View.VISIBLE);
        // 恢复上一次选择
        showFavoriteOnly = mShowFavoriteOnly;
        type = mType;

        refreshFilterFavoriteView(showFavoriteOnly);
        refreshFilterTypeView(type);
    }

    // 排序
    private void sortCloudServices() {
        if (bhSortType == SortType.Asc) {
            Collections.sort(filterCloudServices, new StringComparator(true, false));
        } else if (bhSortType == SortType.Desc) {
            Collections.sort(filterCloudServices, new StringComparator(false, false));
        }
        if (timeSortType == SortType.Asc) {
            Collections.sort(filterCloudServices, new StringComparator(true, true));
        } else if (timeSortType == SortType.Desc) {
            Collections.sort(filterCloudServices, new StringComparator(false, true));
        }
    }

}
