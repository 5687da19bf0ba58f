/*
 * Shows a screen of business task groups, lets the user open each one, and draws a bottom
 * navigation bar. initData reads a flat list of groups from AllConfigTaskInfoHelper and builds a
 * tree by parentId with createTree and addNodeToTree. initRecyclers shows the top-level groups in
 * one of two layouts: a two-column grid when viewType is 1, or, when viewType is 2, a left list of
 * top-level groups with a right list of the selected group's children. A tap on a group opens one
 * of several targets: a web page, a patrol-plan or daily-task screen, another installed app with
 * the stored user credentials, or a download prompt. A "taskgroup.change" broadcast runs initData
 * again. The cloud and work-circle entries pass through isSetLocatePermission, then
 * isSetStoragePermission, then isSetCameraPermission, and the last of these does the navigation.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.WebH5Activity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.manager.TaskManagerPopWindowCallback;
import com.garralin.cloudquery_leader.manager.TaskManagerPopWindowHelper;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UpdateApkUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog2;
import com.garralin.cloudquery_leader.view.RnameAndPhoneDialog;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import app.recycler.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseUIMgr, which supplies the inherited mContext, mUiContainer, mUiMgr and mApp. Several
 * methods cast mContext to MainActivity or Activity, so the context passed in must be a
 * MainActivity.
 */
public class TaskGroupListMgr extends BaseUIMgr {

    /**
     * Inflated by initUI. When it is null the screen has been destroyed, so the next addLayout
     * rebuilds the views, registers the receiver again and reloads the data.
     */
    private ViewGroup rootView;

    private LinearLayout titleBack;
    private TextView titleTv;

    private TextView tv_empty;
    /**
     * leftRecyclerView and rightRecyclerView are used only when viewType is 2, and oneRecyclerView
     * only when viewType is 1.
     */
    private RecyclerView leftRecyclerView, rightRecyclerView, oneRecyclerView;
    private CommonAdapter<TaskGroup> leftAdapter, rightAdapter, oneAdapter;
    /**
     * view_task1 wraps the grid layout and view_task2 wraps the two-pane layout; initData shows
     * one of them depending on viewType.
     */
    private View view_divider, view_task1, view_task2;
    /**
     * Holds the top-level groups built by createTree, with each group's children in its own
     * taskGroups list. initData clears and refills this same list instance rather than creating a
     * new one.
     */
    private List<TaskGroup> taskGroups = new ArrayList<>();

    private View bottom_map;
    private View bottom_task_manager;
    private View bottom_news;
    private View map_bottom_cloud;
    private ImageView map_bottom_cloud_img;
    private TextView map_bottom_cloud_name;
    private View map_bottom_task;
    private TextView map_tv_bottom_task;
    private View map_bottom_workcircle;
    private ImageView bottom_news_img;
    private TextView bottom_news_text;
    private ImageView bottom_task_manager_img;
    private TextView bottom_task_manager_text;
    private ImageView bottom_task_iv;
    private TextView tv_bottom_task;
    /**
     * Guards the call to MainActivity.initFileData in isSetCameraPermission. After the first call
     * sets it to true, later entries skip that call for as long as the flag stays true.
     */
    public boolean isInitFileData = false;

    /**
     * Set to 1 for the grid or 2 for the two-pane layout by showLayout(int), before addLayout
     * builds the views. Any other value, including the default 0, makes initData show no panel and
     * initRecyclers build no adapter.
     */
    private int viewType;

    /**
     * Registered in initBroadcast and unregistered in destroyLayout, backBtnClick and backToMap.
     * Each of these sets it to null after unregistering, so it is never unregistered twice, which
     * Android would reject with IllegalArgumentException.
     */
    private TaskGroupChangeBroadcastReceiver taskGroupChangeBroadcastReceiver;

    /**
     * Set by the download dialog's confirm button and read by installApk, which takes no
     * parameter. It therefore holds the last URL the user confirmed.
     */
    private String apkUrl;//下载应用地址

    /**
     * Builds no views here; the UI is created lazily on the first addLayout.
     */
    public TaskGroupListMgr(Context context, ViewGroup containerView, UIManager uiMgr) {
        super(context, containerView, uiMgr);
    }

    /***
     * 添加到Ui父容器中
     */
    @Override
    protected void addLayout() {
        // If rootView is not yet attached to the container, it is built when needed and added at
        // full size. Otherwise it was only hidden by hiddenLayout and is made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                // initUI also registers the receiver and loads the data, so these happen only on a
                // fresh build, not when an existing view is shown again.
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 销毁视图
     */
    @Override
    public void destroyLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        // Clearing the list and dropping the adapters makes initRecyclers create new adapters for
        // the newly inflated RecyclerViews the next time initUI runs.
        taskGroups.clear();
        leftAdapter = null;
        rightAdapter = null;
        oneAdapter = null;
        if (taskGroupChangeBroadcastReceiver != null) {
            mContext.unregisterReceiver(taskGroupChangeBroadcastReceiver);
            taskGroupChangeBroadcastReceiver = null;
        }
    }

    /**
     * 隐藏布局
     */
    @Override
    public void hiddenLayout() {
        // Only hides the view; data, adapters and the receiver stay in place, so addLayout can
        // show it again without reloading.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        // False both after destroyLayout, when rootView is null, and after hiddenLayout, when the
        // view is GONE.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * 返回显示
     */
    @Override
    public void showLayoutFromStack() {
        // Unlike showLayout, this does not call super.showLayout, and it reuses whatever viewType
        // was set before.
        addLayout();
    }

    @Override
    public void showLayout() {
        // Leaves viewType unchanged. If this runs before any showLayout(int), viewType is still 0
        // and no list panel appears.
        super.showLayout();
        addLayout();
    }

    /**
     * 返回按钮点击事件
     */
    @Override
    public void backBtnClick() {
        // Fully tears the screen down, including adapters and data, before returning control to
        // the map in MainActivity.
        super.backBtnClick();
        destroyLayout();
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).showMapHelpDoc(0);

        if (taskGroupChangeBroadcastReceiver != null) {
            mContext.unregisterReceiver(taskGroupChangeBroadcastReceiver);
            taskGroupChangeBroadcastReceiver = null;
        }
    }

    /**
     * 返回地图
     */
    public void backToMap() {
        // Does the same teardown and map return as backBtnClick, but without calling
        // super.backBtnClick().
        destroyLayout();
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).showMapHelpDoc(0);

        if (taskGroupChangeBroadcastReceiver != null) {
            mContext.unregisterReceiver(taskGroupChangeBroadcastReceiver);
            taskGroupChangeBroadcastReceiver = null;
        }
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        if (rootView == null) {
            // Inflated with no parent; the layout params are supplied later by addView in
            // addLayout.
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.task_group_list_layout, null);
        }

        titleBack = rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);
        titleTv.setText("业务应用中心");

        tv_empty = rootView.findViewById(R.id.tv_empty);
        view_task2 = rootView.findViewById(R.id.view_task2);
        view_divider = rootView.findViewById(R.id.view_divider);
        leftRecyclerView = rootView.findViewById(R.id.recycler_view_left);
        leftRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        rightRecyclerView = rootView.findViewById(R.id.recycler_view_right);
        rightRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Only the right list gets the gray divider between rows; the left list and the grid have
        // none.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.gray_divider));
        rightRecyclerView.addItemDecoration(dividerItemDecoration);

        view_task1 = rootView.findViewById(R.id.view_task1);
        oneRecyclerView = rootView.findViewById(R.id.recycler_view_one);
        // Two columns per row; convert also sizes each tile to half the screen width.
        oneRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));

        bottom_news = rootView.findViewById(R.id.bottom_news);
        bottom_map = rootView.findViewById(R.id.bottom_map);
        map_bottom_cloud = rootView.findViewById(R.id.bottom_cloud);
        map_bottom_task = rootView.findViewById(R.id.bottom_task);
        map_bottom_workcircle = rootView.findViewById(R.id.bottom_workcircle);
        map_bottom_cloud_name = rootView.findViewById(R.id.bottom_cloud_name);
        map_bottom_cloud_img = rootView.findViewById(R.id.bottom_cloud_img);
        map_tv_bottom_task = rootView.findViewById(R.id.tv_bottom_task);
        bottom_news_img = (ImageView) rootView.findViewById(R.id.bottom_news_iv);
        bottom_news_text = (TextView) rootView.findViewById(R.id.bottom_news_text);
        bottom_task_manager = rootView.findViewById(R.id.bottom_task_manager);
        bottom_task_manager_img = (ImageView) rootView.findViewById(R.id.bottom_task_manager_iv);
        bottom_task_manager_text = (TextView) rootView.findViewById(R.id.bottom_task_manager_text);
        bottom_task_iv = rootView.findViewById(R.id.bottom_task_iv);
        tv_bottom_task = rootView.findViewById(R.id.tv_bottom_task);

        //没有菜单导航这里肯定选中
        bottom_task_iv.setImageResource(R.drawable.nav_icon_work_selected);
        // 0xff1c84ff is the highlighted tab colour and 0xff666666 the plain one throughout this
        // class. The work tab starts highlighted because this screen is the work tab.
        tv_bottom_task.setTextColor(0xff1c84ff);

        map_bottom_workcircle.setVisibility(View.GONE);
        // The role id is compared as the exact string "10007". That role gets the task tab
        // labelled differently; every other role also has the cloud tab renamed.
        if ("10007".equals(mApp.getRoleId())) {
            map_bottom_task.setVisibility(View.VISIBLE);
            map_tv_bottom_task.setText("辅助决策");
        } else {
            map_bottom_task.setVisibility(View.VISIBLE);
            map_tv_bottom_task.setText("任务中心");
            map_bottom_cloud_name.setText("云档案");
        }

        // Highlights the news tab and clears the work tab, then opens the popup. The popup's touch
        // interceptor in initPopWindow restores the work-tab highlight.
        bottom_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottom_news_img.setImageResource(R.drawable.nav_icon_xinxi_selected);
                bottom_news_text.setTextColor(0xff1c84ff);
                bottom_task_iv.setImageResource(R.drawable.nav_icon_work);
                tv_bottom_task.setTextColor(0xff666666);

                initPopWindow(v);
            }
        });

        // Same highlight swap as the news tab. onPopWindowTouch in the callback reverts it when
        // the task-manager popup is touched.
        bottom_task_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottom_task_manager_img.setImageResource(R.drawable.nav_icon_task_manager_selected);
                bottom_task_manager_text.setTextColor(0xff1c84ff);
                bottom_task_iv.setImageResource(R.drawable.nav_icon_work);
                tv_bottom_task.setTextColor(0xff666666);

                TaskManagerPopWindowHelper.initTaskManagerPopWindow(mApp, mContext, v, new TaskManagerPopWindowCallback() {
                    @Override
                    public void onPopWindowTouch() {
                        bottom_task_manager_img.setImageResource(R.drawable.nav_icon_task_manager);
                        bottom_task_manager_text.setTextColor(0xff666666);
                        bottom_task_iv.setImageResource(R.drawable.nav_icon_work_selected);
                        tv_bottom_task.setTextColor(0xff1c84ff);
                    }

                    @Override
                    public void onUserManageTouch() {
                        WebH5Activity.startActivity(mContext, "URL_USER_MANAGE");
                    }
                });

            }
        });

        bottom_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map tab behaves exactly like the back button and destroys this screen.
                backBtnClick();
            }
        });

        // 云档案
        map_bottom_cloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 12 starts the location, storage, camera chain of methods, which ends by
                // opening the cloud archive view.
                isSetLocatePermission(12, null, false);
            }
        });

        map_bottom_workcircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 7 ends in ContactsActivity. This tab is set to GONE above, but its listener
                // is still attached.
                isSetLocatePermission(7, null, false);
            }
        });

        // Must run after all findViewById calls, because initData writes to tv_empty and the panel
        // views. The receiver is registered before the first load.
        initClick();
        initBroadcast();
        initData();
    }

    /**
     * 设置点击事件
     */
    private void initClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }

    /**
     * 初始化广播
     */
    private void initBroadcast() {
        taskGroupChangeBroadcastReceiver = new TaskGroupChangeBroadcastReceiver();
        // Any broadcast with the action "taskgroup.change" re-runs initData while the screen
        // exists.
        mContext.registerReceiver(taskGroupChangeBroadcastReceiver, new IntentFilter("taskgroup.change"));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Returns a flat list in which parent and child groups are linked only by parentId and id.
        List<TaskGroup> tagTaskGroupLext = AllConfigTaskInfoHelper.getHelper().getAllTaskGroup();
        if (!CollectionUtil.isNotEmpty(AllConfigTaskInfoHelper.getHelper().getLowerConfigTasksEmptyClassId())) {
            ArrayList<TaskBiz> taskBiz = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext).getBizsFromDb(taskBiz, new StringBuffer())) {
                CollectionUtil.isNotEmpty(taskBiz);
            }
        }

        // createTree appends to taskGroups, so without this clear a reload triggered by the
        // broadcast would add every root a second time.
        taskGroups.clear();
        createTree(tagTaskGroupLext, taskGroups);

        // When there are no groups, only the empty text is shown and the adapters are neither
        // created nor refreshed.
        if (CollectionUtil.isNotEmpty(taskGroups)) {
            tv_empty.setVisibility(View.GONE);
            if (viewType == 1) {
                view_task1.setVisibility(View.VISIBLE);
            } else if (viewType == 2) {
                view_task2.setVisibility(View.VISIBLE);
            }

            // The first root is preselected so that, in the two-pane layout, initRecyclers can
            // find a selected root whose children fill the right list. Every reload resets the
            // selection to this first root.
            taskGroups.get(0).isSelected = true;
            initRecyclers();
        } else {
            tv_empty.setVisibility(View.VISIBLE);

            view_task1.setVisibility(View.GONE);
            view_task2.setVisibility(View.GONE);
        }
    }

    /**
     * 组装树形结构
     *
     * @param nodes 全部节点
     * @param root  根节点列表
     */
    private void createTree(List<TaskGroup> nodes, List<TaskGroup> root) {
        // Nodes with parentId "-1" become roots; every other node is attached under its parent.
        // The false return of addNodeToTree is ignored, so parents must come before their children
        // in nodes. Example: [A(-1), B(parent A), C(parent B)] gives root [A], with A holding [B]
        // and B holding [C]. With the order [C, A, B], C is not placed anywhere. A non-root
        // parentId must be non-null, because equals is called on it.
        for (int i = 0; i < nodes.size(); i++) {
            if ("-1".equals(nodes.get(i).parentId)) {
                root.add(nodes.get(i));
            } else {
                addNodeToTree(nodes.get(i), root);
            }
        }
    }

    /***
     * 添加数据
     * @param node 要添加的节点
     * @param root 待查找父节点的节点列表
     * @return 是否已添加
     */
    private boolean addNodeToTree(TaskGroup node, List<TaskGroup> root) {
        // Depth-first search: each sibling's id is checked first, then its subtree is searched
        // before moving to the next sibling. The first match wins, so for duplicate ids the node
        // goes under the earliest match in this order.
        for (int i = 0; i < root.size(); i++) {
            if (node.parentId.equals(root.get(i).id)) {//找到父节点,说明要添加的节点是父节点的子节点
                // Requires every TaskGroup's taskGroups list to be non-null, since add is called
                // on it.
                root.get(i).taskGroups.add(node);
                return true;
            } else if (CollectionUtil.isNotEmpty(root.get(i).taskGroups)) {//当前节点的子节点也是节点，递归
                if (addNodeToTree(node, root.get(i).taskGroups)) {//添加到当前节点的子节点中，直接返回true
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 初始化列表
     */
    private void initRecyclers() {
        if (viewType == 1) {
            // The adapter is built and bound once. After a reload it is only told to refresh.
            if (oneAdapter == null) {
                oneAdapter = new CommonAdapter<TaskGroup>(mContext, TaskGroup.class, R.layout.item_task_grou_grid) {
                    @Override
                    protected void convert(CommonViewHolder holder, final TaskGroup taskGroup, int position) {
                        // Each tile is half the screen wide and a third of it tall; for example, a
                        // 1080px-wide screen gives 540 by 360px tiles.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.getScreenWidth(mContext) / 2, DensityUtil.getScreenWidth(mContext) / 3);
                        holder.itemView.setLayoutParams(layoutParams);

                        ImageView iv_bg = (ImageView) holder.getView(R.id.iv_bg);

                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                        tv_name.setText(taskGroup.name);
                        // An imgUrl that is empty or the literal text "null" counts as absent, and
                        // no load is started.
                        if (!TextUtils.isEmpty(taskGroup.imgUrl) && !"null".equals(taskGroup.imgUrl)) {
                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(taskGroup.imgUrl)
                                    .apply(new RequestOptions()
                                            .placeholder(R.mipmap.bg_task_groupjx)
                                            .error(R.mipmap.bg_task_groupjx))
                                    .into(iv_bg);
                        }

                        ColorMatrix cm = new ColorMatrix();
                        // Saturation 0 renders disabled groups ("0") in greyscale, and 1 leaves
                        // colours unchanged. The filter is set on every bind, so a recycled view
                        // never keeps the wrong state.
                        cm.setSaturation("0".equals(taskGroup.enable) ? 0 : 1);
                        iv_bg.setColorFilter(new ColorMatrixColorFilter(cm));

                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checks run in a fixed order, and the first match returns:
                                // disabled, remark ZCQYHZFZJC, args holding appwebUrl, remark
                                // DTXC, empty pacName, and finally the external app.
                                if ("0".equals(taskGroup.enable)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "暂无权限，无法使用！");
                                    return;
                                }
                                if ("ZCQYHZFZJC".equals(taskGroup.remark)) {
                                    WebH5Activity.startActivity(mContext, "ZCQYHZFZJC");
                                    return;
                                }
                                // 配置了appwebUrl时打开内置网页
                                if (!TextUtils.isEmpty(taskGroup.args) && taskGroup.args.contains("appwebUrl")) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(taskGroup.args);
                                        String appwebUrl = jsonObject.getString("appwebUrl");
                                        if (TextUtils.isEmpty(appwebUrl)) {
                                            ToastUtil.showMsgInCenterLong(mContext, "解析地址为空");
                                            return;
                                        }
                                        // This screen is hidden rather than destroyed, so the web
                                        // manager can return to it through showLayoutFromStack or
                                        // addLayout.
                                        hiddenLayout();
                                        mUiMgr.getWebH5Mgr().showLayout(appwebUrl);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastUtil.showMsgInCenterLong(mContext, "解析地址失败");
                                    }
                                    return;
                                }
                                if ("DTXC".equals(taskGroup.remark)) {// 巡查计划列表
                                    mUiMgr.getPatrolPlanListMgr().showLayout(taskGroup);
                                    return;
                                }
                                // Groups without a package name are handled inside this app by the
                                // daily task list.
                                if (TextUtils.isEmpty(taskGroup.pacName)) {
                                    hiddenLayout();
                                    mUiMgr.getDailyTaskListMgr().showLayout(taskGroup);
                                } else {
                                    if (FileShareDialog.isInstallApp(mContext, taskGroup.pacName)) {
                                        try {
                                            // When args has a non-empty path, that exact activity
                                            // of the other app is started with the stored user
                                            // name, token and user id. A missing businesskey makes
                                            // getString throw, which the catch below turns into
                                            // the "open failed" toast.
                                            if (!TextUtils.isEmpty(taskGroup.args) && !"null".equals(taskGroup.args)) {
                                                JSONObject argsObject = new JSONObject(taskGroup.args);
                                                String path = argsObject.optString("path");
                                                if (!TextUtils.isEmpty(path)) {
                                                    String businesskey = argsObject.getString("businesskey");
                                                    Intent intent = new Intent();
                                                    String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                                    String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");
                                                    String userId = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
                                                    intent.setClassName(taskGroup.pacName, path);
                                                    intent.putExtra("token", token);
                                                    intent.putExtra("userid", userId);
                                                    intent.putExtra("username", userName);
                                                    intent.putExtra("bsTypeLevel1", businesskey);
                                                    // The grid has no second level, so the second
                                                    // business key is always empty here.
                                                    intent.putExtra("bsTypeLevel2", "");
                                                    // Starts the other app's activity in a new task
                                                    // rather than on this app's back stack.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    mContext.startActivity(intent);
                                                    return;
                                                }
                                            }
                                            // Without a path, the package's launcher activity is
                                            // started. getLaunchIntentForPackage returns null when
                                            // the package has none, and the resulting failure is
                                            // caught below.
                                            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(taskGroup.pacName);
                                            mContext.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastUtil.showMsgInCenterLong(mContext, "打开应用失败");
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(taskGroup.args) && !"null".equals(taskGroup.args)) {
                                            try {
                                                JSONObject argsObject = new JSONObject(taskGroup.args);
                                                // This local value shadows the field; the field
                                                // apkUrl is only set when the user confirms the
                                                // download dialog.
                                                String apkUrl = argsObject.getString("apkUrl");

                                                showIsInstall("您未下载支持该业务的应用，暂时无法使用相关功能，是否下载安装？", apkUrl);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                ToastUtil.showMsgInCenterLong(mContext, "请先安装支持该业务的应用");
                                            }
                                        } else {
                                            ToastUtil.showMsgInCenterLong(mContext, "请先安装支持该业务的应用");
                                        }
                                    }
                                }
                            }
                        });
                    }
                };
                // Only the top-level groups are shown in the grid; their children are not
                // displayed in this layout.
                oneAdapter.setItems(taskGroups);
                oneRecyclerView.setAdapter(oneAdapter);
            } else {
                oneAdapter.notifyDataSetChanged();
            }
        } else if (viewType == 2) {
            if (rightAdapter == null) {
                // The right adapter is created before the left one and is filled from the selected
                // root's children.
                rightAdapter = new CommonAdapter<TaskGroup>(mContext, TaskGroup.class, R.layout.item_task_grou_right) {
                    @Override
                    protected void convert(CommonViewHolder holder, final TaskGroup taskGroup, int position) {
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                        tv_name.setText(taskGroup.name);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("0".equals(taskGroup.enable)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "暂无权限，无法使用！");
                                    return;
                                }
                                // Same routing as the grid without the web, ZCQYHZFZJC and DTXC
                                // cases: the item is checked as disabled, then for an empty
                                // pacName, then as an installed app, then as a download offer.
                                if (TextUtils.isEmpty(taskGroup.pacName)) {
                                    hiddenLayout();
                                    mUiMgr.getDailyTaskListMgr().showLayout(taskGroup);
                                } else {
                                    if (FileShareDialog.isInstallApp(mContext, taskGroup.pacName)) {
                                        try {
                                            // The explicit-activity launch is used only when args
                                            // parses and has a non-empty path. A parse error here
                                            // is caught below and shows the "open failed" toast.
                                            if (!TextUtils.isEmpty(taskGroup.args) && !"null".equals(taskGroup.args)
                                                    && !TextUtils.isEmpty(new JSONObject(taskGroup.args).optString("path"))) {
                                                String businesskey1 = "";
                                                // bsTypeLevel1 comes from the selected left-hand
                                                // root and bsTypeLevel2 from the tapped child. For
                                                // example, a root with businesskey "a" and a child
                                                // with "b" sends "a" and "b". A root with empty or
                                                // "null" args sends "".
                                                for (TaskGroup itvTaskGroup : taskGroups) {
                                                    if (itvTaskGroup.isSelected) {
                                                        if (!TextUtils.isEmpty(itvTaskGroup.args) && !"null".equals(itvTaskGroup.args)) {
                                                            JSONObject argsObject1 = new JSONObject(itvTaskGroup.args);
                                                            businesskey1 = argsObject1.getString("businesskey");
                                                        }
                                                        break;
                                                    }
                                                }
                                                String businesskey2 = "";
                                                Intent intent = new Intent();
                                                String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                                String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");
                                                String userId = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
                                                JSONObject argsObject2 = new JSONObject(taskGroup.args);
                                                String path = argsObject2.getString("path");
                                                businesskey2 = argsObject2.getString("businesskey");
                                                intent.setClassName(taskGroup.pacName, path);
                                                intent.putExtra("token", token);
                                                intent.putExtra("userid", userId);
                                                intent.putExtra("username", userName);
                                                intent.putExtra("bsTypeLevel1", businesskey1);
                                                intent.putExtra("bsTypeLevel2", businesskey2);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                mContext.startActivity(intent);
                                                return;
                                            }
                                            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(taskGroup.pacName);
                                            mContext.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastUtil.showMsgInCenterLong(mContext, "打开应用失败");
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(taskGroup.args) && !"null".equals(taskGroup.args)) {
                                            try {
                                                JSONObject argsObject = new JSONObject(taskGroup.args);
                                                String apkUrl = argsObject.getString("apkUrl");
                                                showIsInstall("您未下载支持该业务的应用，暂时无法使用相关功能，是否下载安装？", apkUrl);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                ToastUtil.showMsgInCenterLong(mContext, "请先安装支持该业务的应用");
                                            }
                                        } else {
                                            ToastUtil.showMsgInCenterLong(mContext, "请先安装支持该业务的应用");
                                        }
                                    }
                                }
                            }
                        });
                    }
                };
                // initRecyclers is only called from initData after the first root is marked
                // selected, so one root always matches here.
                for (TaskGroup taskGroup : taskGroups) {
                    if (taskGroup.isSelected) {
                        rightAdapter.setItems(taskGroup.taskGroups);
                        break;
                    }
                }
                rightRecyclerView.setAdapter(rightAdapter);
            } else {
                // On a reload, the right list is rebound to the children of whichever root is
                // selected now.
                for (TaskGroup taskGroup : taskGroups) {
                    if (taskGroup.isSelected) {
                        rightAdapter.setItems(taskGroup.taskGroups);
                        break;
                    }
                }
                rightAdapter.notifyDataSetChanged();
            }

            if (leftAdapter == null) {
                leftAdapter = new CommonAdapter<TaskGroup>(mContext, TaskGroup.class, R.layout.item_task_grou_left) {
                    @Override
                    protected void convert(CommonViewHolder holder, final TaskGroup taskGroup, int position) {
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                        tv_name.setText(taskGroup.name);
                        // The TextView's selected state marks the current root on every bind.
                        tv_name.setSelected(taskGroup.isSelected);
                        tv_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the already selected root does nothing, which avoids
                                // needless refreshes.
                                if (taskGroup.isSelected) {
                                    return;
                                }
                                // Clearing every flag before setting one keeps exactly one root
                                // selected.
                                for (TaskGroup taskGroup1 : taskGroups) {
                                    taskGroup1.isSelected = false;
                                }
                                taskGroup.isSelected = true;
                                leftAdapter.notifyDataSetChanged();

                                // The right list now shows the tapped root's children.
                                rightAdapter.setItems(taskGroup.taskGroups);
                                rightAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
                leftAdapter.setItems(taskGroups);
                leftRecyclerView.setAdapter(leftAdapter);
            } else {
                leftAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reloads the tree and resets the selection to the first root. It is unregistered whenever
     * rootView is destroyed, so initData always has views to update.
     */
    class TaskGroupChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }

    /**
     * 云档案、工作圈权限申请
     *
     * @param type 入口类型（7：工作圈，12：云档案）
     */
    @Permission(requestCode = 303, value = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    public void isSetCameraPermission(int type, View v, boolean enable) {
        PermissionChecker.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        PermissionChecker.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);

        // Calls only BaseUIMgr's backBtnClick, not this class's override, so the map is not shown
        // and the layout is not destroyed at this point.
        super.backBtnClick();
        switch (type) {
            case 7:
                if (!isInitFileData) {
                    ((MainActivity) mContext).initFileData();
                    isInitFileData = true;
                }
                // Returns while the name-and-phone dialog is open, leaving this screen in place
                // and not opening the target.
                if (checkRnameAndPhone()) {
                    return;
                }
                // The screen is destroyed before ContactsActivity starts, so coming back rebuilds
                // it from scratch.
                destroyLayout();
                Intent intent = new Intent(mContext, ContactsActivity.class);
                intent.putExtra("FLAG_LAYOUT", 111);
                mContext.startActivity(intent);
                break;
            case 12:
                if (!isInitFileData) {
                    ((MainActivity) mContext).initFileData();
                    isInitFileData = true;
                }

                if (checkRnameAndPhone()) {
                    return;
                }

                // Destroys this screen and asks MainActivity to swap the map for the cloud archive
                // view.
                destroyLayout();
                ((MainActivity) mContext).hideMapShowCloud();
                break;
        }
    }

    /**
     * 工作圈、云档案定位权限申请
     *
     * @param type 入口类型（7：工作圈，12：云档案）
     */
    @Permission(requestCode = 302, value = {Manifest.permission.ACCESS_FINE_LOCATION})
    public void isSetLocatePermission(int type, View view, boolean enable) {
        // Asks MainActivity to refresh the location only when the app has no location overlay yet.
        if (mApp.getMyLocationOverlay() == null) {
            ((MainActivity) mContext).refreshLocation();
        }

        // Passes type, view and enable along unchanged to the next step of the chain.
        isSetStoragePermission(type, view, enable);
    }

    /**
     * 工作圈、云档案存储权限申请
     *
     * @param type 入口类型（7：工作圈，12：云档案）
     */
    @Permission(requestCode = 301, value = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void isSetStoragePermission(int type, View view, boolean enable) {
        PermissionChecker.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionChecker.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);

        // Continues to the camera step, which performs the navigation.
        isSetCameraPermission(type, view, enable);
    }

    /**
     * Returns true when it shows the dialog that collects the name or phone, and callers then
     * stop. A non-empty "wx" preference skips the check entirely. Whitespace-only values count as
     * missing.
     */
    private boolean checkRnameAndPhone() {
        if (!TextUtils.isEmpty((String) SharedPrefrencesUtil.getData(mContext, "user", "wx", ""))) {
            return false;
        }
        String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
        String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
        if (TextUtils.isEmpty(rname.trim()) || TextUtils.isEmpty(phoneNum.trim())) {
            RnameAndPhoneDialog dialog = new RnameAndPhoneDialog(mContext, mApp, TextUtils.isEmpty(rname), TextUtils.isEmpty(phoneNum));
            // Hides the soft keyboard when the dialog closes; this requires mContext to be an
            // Activity.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    View view = ((Activity) mContext).getWindow().getDecorView();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
            dialog.setWidth(0.85);
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * On confirm, the dialog is dismissed and the URL checked for emptiness and the network for a
     * connection; only then is the URL stored in apkUrl and the install permission checked. Cancel
     * just dismisses.
     */
    private void showIsInstall(String messStr, String url) {
        final LogoffDialog2 dialog = new LogoffDialog2(mContext, messStr, "温馨提示", 2);
        dialog.setOperateStr("取消", "下载");
        dialog.setOnDialogListener(new LogoffDialog2.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog2 mDialog) {
                mDialog.dismiss();
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.showMsg(mContext, "下载失败，下载地址为空！");
                    return;
                }

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                apkUrl = url;
                setInstallPermission();
            }

            @Override
            public void setcancel(LogoffDialog2 dialog) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.setWidth(0.85);
    }

    //安装应用的权限申请
    public void setInstallPermission() {
        // From Android 8.0 (API 26) each app needs the user's permission to install unknown
        // packages. Without it, the user is sent to settings and no download starts here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mContext.getPackageManager().canRequestPackageInstalls()) {
                installApk();
            } else {
                //请求安装未知应用来源的权限
                toInstallPermissionSettingIntent();
            }
        } else {
            installApk();
        }
    }

    private void toInstallPermissionSettingIntent() {
        // The package URI opens the settings page for this app. The result returns to the hosting
        // Activity's onActivityResult under request code 2222.
        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        ((Activity) mContext).startActivityForResult(intent, 2222);
    }

    /**
     * 弹出入口类别poppwindow
     */
    private void initPopWindow(View mparetnTv) {
        final View parent = mparetnTv;
        View popView = LayoutInflater.from(mContext).inflate(R.layout.infomation_popup, null, true);
        final View tudifenleiBtn = popView.findViewById(R.id.btn_tudifenlei);
        final View diaochaBtn = popView.findViewById(R.id.btn_diaochatongji);
        final View newsBtn = popView.findViewById(R.id.btn_xinwen);
// 创建PopupWindow对象，指定宽度和高度
        final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
// 设置动画
        window.setAnimationStyle(R.anim.anim_pop);
// 设置可触摸
        window.setTouchable(true);
        // Any touch reaching the popup, including taps on its buttons, restores the work-tab
        // highlight. Returning false lets the touch continue to the buttons.
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bottom_news_img.setImageResource(R.drawable.nav_icon_xinxi);
                bottom_news_text.setTextColor(0xff666666);
                bottom_task_iv.setImageResource(R.drawable.nav_icon_work_selected);
                tv_bottom_task.setTextColor(0xff1c84ff);
                return false;
            }
        });
// 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0000000000);
// 设置弹出窗体的背景
        window.setBackgroundDrawable(dw);
// 相对按钮偏移显示
        window.showAsDropDown(parent, DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, -190));

        tudifenleiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the popup first, then opens its web page by key in
                // WebH5Activity.
                window.dismiss();
                WebH5Activity.startActivity(mContext, "TUDIFENLEI");
            }
        });
        diaochaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                WebH5Activity.startActivity(mContext, "TONGJIDIAOCHA");

            }
        });
        newsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                WebH5Activity.startActivity(mContext, "NEWSHOME");
            }
        });

    }

    /**
     * 下载安装应用
     */
    public void installApk() {
        // Wraps the stored apkUrl in an ApkInfo and hands it to UpdateApkUtil.downOtherFile for
        // the download.
        PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
        apkInfo.path = apkUrl;
        UpdateApkUtil.downOtherFile(apkInfo, mContext);
    }

    /**
     * viewType must be set before addLayout, because a fresh build calls initData and
     * initRecyclers, which read it. If rootView is already attached, addLayout only shows it, so a
     * new viewType takes effect only after destroyLayout.
     */
    public void showLayout(int viewType) {
        super.showLayout();
        this.viewType = viewType;
        addLayout();
    }
}
