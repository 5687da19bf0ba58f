/*
 * Shows the child task groups of one parent TaskGroup, either as a single full-width list
 * (viewType 1) or as a two-pane view where picking a first-level group on the left lists its
 * children on the right (viewType 2). showLayout(int, TaskGroup) stores the mode and parent, then
 * addLayout builds the view on first use: initUI finds views, wires the back button, registers a
 * "taskgroup.change" receiver and calls initData, which copies the children, selects the first one
 * and builds or refreshes the adapters. Tapping an enabled item opens the internal daily task list
 * or launches another installed app with user credentials from shared preferences. destroyLayout
 * drops the view, adapters and receiver, so the next show rebuilds everything.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import app.recycler.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//分离后的任务组
public class TaskGroupList2Mgr extends BaseUIMgr {
    //根布局
    private ViewGroup rootView;
    //标题栏
    private LinearLayout titleBack;
    private TextView titleTv;
    //////////二级任务布局///////////////////
    //空布局
    private TextView tv_empty;
    //二级任务布局左右布局
    private View view_task2;
    //左侧一级任务
    private RecyclerView leftRecyclerView;
    private CommonAdapter<TaskGroup> leftAdapter;
    /**
     * Working copy of mTaskGroup.taskGroups. initData clears and refills it, and it is handed to
     * the one-level and left adapters; the left click handler and initData also use it to track
     * which item is selected.
     */
    private List<TaskGroup> taskGroups = new ArrayList<>();
    //右侧二级任务
    private RecyclerView rightRecyclerView;
    /**
     * Holds the children of whichever left item has isSelected set. It is given a new item list on
     * each left-pane selection change.
     */
    private CommonAdapter<TaskGroup> rightAdapter;
    //////////一级任务布局///////////////////
    //一级任务布局
    private View view_task1;
    private CommonAdapter<TaskGroup> oneAdapter;
    private RecyclerView oneRecyclerView;

    /**
     * Parent group: its name goes into the title, its children fill taskGroups, and in one-level
     * mode its args supply the first-level business key for external launches.
     */
    private TaskGroup mTaskGroup;//传入的具体组
    //任务组改变的广播
    private TaskGroupChangeBroadcastReceiver taskGroupChangeBroadcastReceiver;
    /**
     * 1是一级布局，2是二级布局
     */
    private int viewType;

    public TaskGroupList2Mgr(Context context, ViewGroup group, UIManager uiManager) {
        super(context, group, uiManager);
    }

    /**
     * 任务组变化广播
     */
    private void initBroadcast() {
        // Runs on every initUI, so a rebuilt screen registers a fresh receiver; the null checks in
        // backBtnClick and destroyLayout make sure each receiver is unregistered only once.
        taskGroupChangeBroadcastReceiver = new TaskGroupChangeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("taskgroup.change");
        mContext.registerReceiver(taskGroupChangeBroadcastReceiver, intentFilter);
    }

    private void initClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        // Replaces the plain title set in initUI with one that includes the parent group's name.
        titleTv.setText("业务应用中心(" + mTaskGroup.name + ")");
        // Clearing first matters because the broadcast receiver calls initData again; without it,
        // children would be appended twice.
        taskGroups.clear();
        if (CollectionUtil.isNotEmpty(mTaskGroup.taskGroups)) {
            taskGroups.addAll(mTaskGroup.taskGroups);
        }

        // A parent with null or empty children falls through to the empty state below.
        if (CollectionUtil.isNotEmpty(taskGroups)) {
            tv_empty.setVisibility(View.GONE);
            //如果是一级布局
            if (viewType == 1) {
                view_task1.setVisibility(View.VISIBLE);
                // The cast requires view_task1's parent to be a LinearLayout. The margins are 20dp
                // left/right and 30dp top/bottom, converted to pixels for the screen density.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_task1.getLayoutParams();
                layoutParams.setMargins(DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 30), DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 30));
                view_task1.setLayoutParams(layoutParams);
            } else if (viewType == 2) {
                view_task2.setVisibility(View.VISIBLE);
            }
            // Every refresh resets selection to the first group, so the two-pane view always
            // starts on index 0. get(0) cannot fail here because the list was checked as
            // non-empty.
            for (TaskGroup group : taskGroups) {
                group.isSelected = false;
            }
            taskGroups.get(0).isSelected = true;
            initRecyclers();
        } else {
            // The empty state hides both panes whatever viewType is.
            tv_empty.setVisibility(View.VISIBLE);
            view_task1.setVisibility(View.GONE);
            view_task2.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化列表
     */
    private void initRecyclers() {
        // Adapters are created lazily on the first call and only notified on later calls.
        // destroyLayout nulls them, so the next build creates new ones bound to the new
        // RecyclerViews.
        if (viewType == 1) {
            if (oneAdapter == null) {
                (oneAdapter = new CommonAdapter<TaskGroup>(mContext, TaskGroup.class, R.layout.item_task_grou_grid) {
                    @Override
                    protected void convert(CommonViewHolder holder, TaskGroup taskGroup, int position) {
                        // Each row is the full screen width and one sixth of it tall; for example,
                        // a 1080px-wide screen gives 1080x180px rows.
                        holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenWidth(mContext) / 6));
                        ImageView iv_img = (ImageView) holder.getView(R.id.iv_bg);
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                        tv_name.setText(taskGroup.name);
                        // An empty string and the literal text "null" both count as no image, and
                        // the banner drawable is shown instead. The same drawable is the
                        // placeholder while loading and the image on a load error.
                        if (TextUtils.isEmpty(taskGroup.imgUrl) || "null".equals(taskGroup.imgUrl)) {
                            Glide.with(mContext).asBitmap().load(R.drawable.banner).into(iv_img);
                        } else {
                            RequestOptions RECTANGLE_OPTIONS = new RequestOptions()
                                    .placeholder(R.drawable.banner)
                                    .error(R.drawable.banner);
                            Glide.with(mContext).asBitmap().load(taskGroup.imgUrl).apply(RECTANGLE_OPTIONS).into(iv_img);
                        }
                        // Saturation 0 turns the image grayscale when enable is "0"; 1 leaves
                        // colours unchanged. Any other enable value, including null, is treated as
                        // enabled.
                        ColorMatrix ma = new ColorMatrix();
                        int sat = 0;
                        if ("0".equals(taskGroup.enable)) {
                            sat = 0;
                        } else {
                            sat = 1;
                        }
                        ma.setSaturation(sat);
                        iv_img.setColorFilter(new ColorMatrixColorFilter(ma));
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //0-不可分案启动 1-可分案启动
                                if ("0".equals(taskGroup.enable)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "暂无权限，无法使用！");
                                    return;
                                }
                                // An empty package name means the group is handled inside this
                                // app. This screen is only hidden, not destroyed, so its receiver
                                // stays registered and it can be shown again.
                                if (TextUtils.isEmpty(taskGroup.pacName)) {
                                    //内部启动
                                    hiddenLayout();
                                    mUiMgr.getDailyTaskListMgr().showLayout(taskGroup);
                                    return;
                                }
                                //外部启动
                                boolean isInstallApp = FileShareDialog.isInstallApp(mContext, taskGroup.pacName);
                                // External launch needs the target package to be installed;
                                // otherwise a toast asks the user to install it.
                                if (isInstallApp) {
                                    try {
                                        // Falls back to the app's launcher screen when args is
                                        // empty, the text "null", or JSON without a non-empty
                                        // path. Malformed JSON throws here and is caught below,
                                        // which shows the failure toast.
                                        if (TextUtils.isEmpty(taskGroup.args) || "null".equals(taskGroup.args)
                                                || TextUtils.isEmpty(new JSONObject(taskGroup.args).optString("path"))) {
                                            //如果没有args，则启动第三方应用的主界面
                                            PackageManager packageManager = mContext.getPackageManager();
                                            Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(taskGroup.pacName);
                                            mContext.startActivity(launchIntentForPackage);
                                            return;
                                        }
                                        // First-level business key taken from the parent's args;
                                        // it stays empty when the parent has no args. getString
                                        // throws if the key is absent, and that is caught below.
                                        String max_businesskey = "";
                                        //判断是否有业务类型
                                        if (!TextUtils.isEmpty(mTaskGroup.args) && !"null".equals(mTaskGroup.args)) {
                                            JSONObject jsonObject = new JSONObject(mTaskGroup.args);
                                            max_businesskey = jsonObject.getString("businesskey");
                                        }
                                        Intent intent = new Intent();
                                        // Credentials come from the "user" preferences file, with
                                        // empty strings when a key is missing.
                                        String username = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                        String access_token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");
                                        String userid = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
                                        JSONObject jsonObject = new JSONObject(taskGroup.args);
                                        String path = jsonObject.getString("path");
                                        // getString throws when businesskey is missing, even if
                                        // path is present, so such args end in the failure toast
                                        // rather than a launch.
                                        String businesskey = jsonObject.getString("businesskey");
                                        // Targets an explicit component: the package from pacName
                                        // and the activity class name from args.path.
                                        intent.setClassName(taskGroup.pacName, path);
                                        intent.putExtra("token", access_token);
                                        intent.putExtra("userid", userid);
                                        intent.putExtra("username", username);
                                        // In one-level mode the parent's key is sent as level 1
                                        // and the tapped item's key as level 2; for example,
                                        // parent args {"businesskey":"A"} and item args
                                        // {"path":"x.Y","businesskey":"B"} send bsTypeLevel1=A and
                                        // bsTypeLevel2=B.
                                        intent.putExtra("bsTypeLevel1", max_businesskey);
                                        intent.putExtra("bsTypeLevel2", businesskey);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtil.showMsgInCenterLong(mContext, "打开应用失败");
                                    }
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "请先安装支持该业务的应用");
                                }
                            }
                        });
                    }
                }).setItems(taskGroups);
                oneRecyclerView.setAdapter(oneAdapter);
            } else {
                oneAdapter.notifyDataSetChanged();
            }
        } else if (viewType == 2) {
            if (rightAdapter == null) {
                // Right pane rows for the children of the selected first-level group. No image is
                // loaded for them; only the colour filter is applied to iv_head.
                rightAdapter = new CommonAdapter<TaskGroup>(mContext, TaskGroup.class, R.layout.item_task_grou_right) {
                    @Override
                    protected void convert(CommonViewHolder holder, TaskGroup taskGroup, int position) {
                        LinearLayout view_root = (LinearLayout) holder.getView(R.id.view_root);
                        ImageView iv_head = (ImageView) holder.getView(R.id.iv_head);
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);

                        //0-不可分案启动 1-可分案启动
                        ColorMatrix ma = new ColorMatrix();
                        // Disabled items are shown with the system_bg background and a grayscale
                        // icon, enabled ones with white and full colour.
                        if ("0".equals(taskGroup.enable)) {
                            ma.setSaturation(0);
                            view_root.setBackgroundColor(ContextCompat.getColor(mContext, R.color.system_bg));
                        } else {
                            ma.setSaturation(1);
                            view_root.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                        }
                        iv_head.setColorFilter(new ColorMatrixColorFilter(ma));
                        tv_name.setText(taskGroup.name);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //0-不可分案启动 1-可分案启动
                                if ("0".equals(taskGroup.enable)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "暂无权限，无法使用！");
                                    return;
                                }
                                // Same internal/external routing as the one-level list, but the
                                // key mapping differs in the intent below.
                                if (TextUtils.isEmpty(taskGroup.pacName)) {
                                    //内部启动
                                    hiddenLayout();
                                    mUiMgr.getDailyTaskListMgr().showLayout(taskGroup);
                                    return;
                                }
                                //外部启动
                                boolean isInstallApp = FileShareDialog.isInstallApp(mContext, taskGroup.pacName);
                                if (isInstallApp) {
                                    try {
                                        if (TextUtils.isEmpty(taskGroup.args) || "null".equals(taskGroup.args)
                                                || TextUtils.isEmpty(new JSONObject(taskGroup.args).optString("path"))) {
                                            //如果没有args，则启动第三方应用的主界面
                                            PackageManager packageManager = mContext.getPackageManager();
                                            Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(taskGroup.pacName);
                                            mContext.startActivity(launchIntentForPackage);
                                            return;
                                        }
                                        Intent intent = new Intent();
                                        String username = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                        String access_token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");
                                        String userid = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
                                        JSONObject jsonObject = new JSONObject(taskGroup.args);
                                        String path = jsonObject.getString("path");
                                        String businesskey = jsonObject.getString("businesskey");
                                        intent.setClassName(taskGroup.pacName, path);
                                        intent.putExtra("token", access_token);
                                        intent.putExtra("userid", userid);
                                        intent.putExtra("username", username);
                                        // In two-pane mode the tapped item's own key is sent as
                                        // level 1 and level 2 is empty, so the parent's args are
                                        // not read at all.
                                        intent.putExtra("bsTypeLevel1", businesskey);
                                        intent.putExtra("bsTypeLevel2", "");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtil.showMsgInCenterLong(mContext, "打开应用失败");
                                    }
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "请先安装支持该业务的应用");
                                }
                            }
                        });
                    }
                };
                // initData marked index 0 as selected, so on first build the right pane shows the
                // first group's children.
                for (TaskGroup taskGroupOne : taskGroups) {
                    if (taskGroupOne.isSelected) {
                        rightAdapter.setItems(taskGroupOne.taskGroups);
                        break;
                    }
                }
                rightRecyclerView.setAdapter(rightAdapter);
            } else {
                // On a refresh the selection was reset to index 0 by initData, so the right pane
                // switches back to the first group's children.
                for (TaskGroup taskGroupOne : taskGroups) {
                    if (taskGroupOne.isSelected) {
                        rightAdapter.setItems(taskGroupOne.taskGroups);
                        break;
                    }
                }
                rightAdapter.notifyDataSetChanged();
            }

            if (leftAdapter == null) {
                (leftAdapter = new CommonAdapter<TaskGroup>(mContext, TaskGroup.class, R.layout.item_task_grou_left) {
                    @Override
                    protected void convert(CommonViewHolder holder, TaskGroup taskGroup, int position) {
                        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                        tv_name.setText(taskGroup.name);
                        tv_name.setSelected(taskGroup.isSelected);
                        tv_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the group that is already selected does nothing.
                                // Otherwise all flags are cleared; the loop variable shadows the
                                // clicked item only inside the loop, so the following line marks
                                // the clicked group.
                                if (!taskGroup.isSelected) {
                                    for (TaskGroup taskGroup : taskGroups) {
                                        taskGroup.isSelected = false;
                                    }
                                    taskGroup.isSelected = true;
                                    leftAdapter.notifyDataSetChanged();
                                    // The right pane is swapped to the clicked group's children
                                    // and redrawn.
                                    rightAdapter.setItems(taskGroup.taskGroups);
                                    rightAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }).setItems(taskGroups);
                leftRecyclerView.setAdapter(leftAdapter);
            } else {
                leftAdapter.notifyDataSetChanged();
            }
        }
    }

    @SuppressLint("InflateParams")
    private void initUI() {
        if (rootView == null) {
            // Inflated without a parent; addLayout attaches it afterwards with MATCH_PARENT in
            // both directions.
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.task_group_list_layout, null);
        }
        // The views must be looked up before initClick, initBroadcast and initData run, since all
        // three use these fields.
        titleBack = (LinearLayout) rootView.findViewById(R.id.title_back);
        titleTv = (TextView) rootView.findViewById(R.id.title_tv);
        titleTv.setText("业务应用中心");

        tv_empty = rootView.findViewById(R.id.tv_empty);
        view_task2 = rootView.findViewById(R.id.view_task2);
        leftRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_left);
        leftRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        rightRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_right);
        rightRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Only the right list gets the gray divider between rows.
        DividerItemDecoration rightDividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.gray_divider);
        rightDividerItemDecoration.setDrawable(drawable);
        rightRecyclerView.addItemDecoration(rightDividerItemDecoration);
        view_task1 = rootView.findViewById(R.id.view_task1);
        oneRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_one);
        oneRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        //事件
        initClick();
        //广播
        initBroadcast();
        //数据
        initData();
    }

    /**
     * 将布局加入容器
     */
    @Override
    protected void addLayout() {
        // Only a fresh build reads viewType and mTaskGroup. If rootView is still attached, for
        // example after hiddenLayout, it is just made visible again and keeps its old content.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, lp);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // After teardown, mContext is cast to MainActivity to show the map, so this manager must
        // be created with that activity as its context.
        super.backBtnClick();
        destroyLayout();
        ((MainActivity) mContext).showMap();
        // destroyLayout normally unregisters the receiver and nulls the field already, so this
        // check finds null in that case.
        if (taskGroupChangeBroadcastReceiver != null) {
            mContext.unregisterReceiver(taskGroupChangeBroadcastReceiver);
            taskGroupChangeBroadcastReceiver = null;
        }
    }

    @Override
    public void destroyLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        // Clearing the list and nulling all three adapters makes the next initRecyclers build new
        // adapters instead of notifying ones tied to the removed views.
        taskGroups.clear();
        leftAdapter = null;
        rightAdapter = null;
        oneAdapter = null;
        if (taskGroupChangeBroadcastReceiver != null) {
            mContext.unregisterReceiver(taskGroupChangeBroadcastReceiver);
            taskGroupChangeBroadcastReceiver = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            // GONE keeps the view attached, so addLayout later only restores visibility, and
            // isVisible reports false meanwhile.
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        // True only when the view has been built and is currently VISIBLE; a null root counts as
        // not visible.
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    @Override
    public void showLayout() {
        // Reuses whatever viewType and mTaskGroup were stored by an earlier call.
        super.showLayout();
        addLayout();
    }

    /**
     * @param mTaskGroup       任务组
     * @param viewType         1是一级布局，2是二级布局
     */
    public void showLayout(int viewType, TaskGroup mTaskGroup) {
        super.showLayout();
        // Both values must be stored before addLayout, because a first build runs initData, which
        // reads mTaskGroup and viewType.
        this.viewType = viewType;
        this.mTaskGroup = mTaskGroup;
        addLayout();
    }

    class TaskGroupChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from the same mTaskGroup object, so only changes made to that object's
            // children appear. It also resets the selection to the first group.
            initData();
        }
    }

    @Override
    public void showLayoutFromStack() {
        // Shows the screen again without calling super.showLayout, using the stored mode and
        // parent if the view has to be rebuilt.
        addLayout();
    }
}
