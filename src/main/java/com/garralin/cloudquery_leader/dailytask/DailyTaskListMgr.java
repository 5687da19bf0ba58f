/*
 * Drives the daily-task home screen: a list of business entries, a summary of the current
 * business, a search box and an unread-message badge, shown inside a container owned by a
 * UIManager. The list merges built-in TaskBiz rows from a local table, which is refilled from the
 * server the first time the layout is filled, with LownerConfigInfo entries whose local database
 * file exists. Tapping an entry hides this layout and hands the business to another manager from
 * mUiMgr, or starts an activity. addLayout builds the view and registers receivers, and
 * destroyLayout releases them and resets all list state for the next showLayout.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.ModifyPersonInfoActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskBizAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.netbean.TaskBizListNetBean;
import com.garralin.cloudquery_leader.dailytask.netbean.TaskPrjListNetBean;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.message.TaskAssignActivity;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableEmitter;

import me.leolin.shortcutbadger.ShortcutBadger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class DailyTaskListMgr extends BaseUIMgr {
    private ViewGroup mDailyTaskListLayout;
    private View task_list_top_back;
    private View top_user;
    private ImageView top_user_iv;
    private TextView top_msgnum_tv;
    private View top_search;
    private ImageView top_map_iv;
    private GwEditText et_search;

    private View latest_view;
    private TextView latest_time_tv;
    private View latest_summary_view;
    private TextView latest_name_tv;
    private TextView latest_mynum_tv;
    private TextView latest_weinum_tv;
    private View latest_none_view;
    private View see_all_view;
    private RecyclerView task_recyclerview;
    private View load_view;
    private View load_new_view;

    /**
     * Badge count, rebuilt from local counts by refreshMsgView and then raised asynchronously by
     * getReqFriNum; both paths cap it at 99.
     */
    private int msgNum = 0;
    /**
     * Holds the Rx subscriptions started here so destroyLayout can cancel them; once disposed it
     * is replaced with a new container, both in showLayout and in getMyBizData.
     */
    private CompositeDisposable compositeDisposable;
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;
    private ImageView iv_setting;

    /**
     * The same list instance is handed to TaskBizAdapter, so it is cleared and refilled in place;
     * destroyLayout nulls it together with taskAdapter, and initMyBizData then recreates both as a
     * pair.
     */
    private List<BizRoot> bizList;
    private TaskBizAdapter taskAdapter;
    /**
     * True after construction and after destroyLayout; the first initMyBizData call then refreshes
     * businesses from the server and clears the flag, and later calls read only the local table.
     */
    private boolean isNew = true;
    /**
     * Business whose name and counts fill the summary area; null when none is stored, in which
     * case refreshCurrentBizView leaves the summary texts unchanged.
     */
    private TaskBiz currentBiz;
    private UserImgUpdateReceiver mUserImgUpdateReceiver;
    private CurrentBizChangeReceiver mCurrentBizChangeReceiver;
    /**
     * Trimmed search text; null or empty means no name filter in getMyBizDataFromDb.
     */
    private String searchKey;
    private ProgressDialog mProgress;
    /**
     * Shared out-parameter passed to each database and server helper, which write error text into
     * it; callers read it only after a call reports failure.
     */
    private StringBuffer strErr = new StringBuffer();
    private long backTime = 0;
    /**
     * Group the list is limited to; null shows every configured entry plus the built-in
     * businesses. It is set by showLayout(TaskGroup) and cleared in destroyLayout.
     */
    private TaskGroup taskGroup;

    public DailyTaskListMgr(Context context, ViewGroup viewGroup, UIManager manager) {
        super(context, viewGroup, manager);
    }

    /**
     * Creates (with parents) a folder named after the project id under
     * SurveyApp.DAILYTASK_DIR_PATH, e.g. id "abc" gives DAILYTASK_DIR_PATH/abc, and points
     * FileUtils' snap path at it so captures for the new project land there. The folder is created
     * even if the user later leaves the new project unsaved.
     */
    private void creatPrjDir(String prjId) {
        File dailyTaskDir = new File(SurveyApp.DAILYTASK_DIR_PATH);
        File prjDir = new File(dailyTaskDir.getAbsolutePath() + File.separator + prjId);
        if (!prjDir.exists()) {
            prjDir.mkdirs();
        }
        FileUtils.setSnap_Path(prjDir.getAbsolutePath());
    }

    /**
     * Runs only from addLayout when no layout exists yet. Views must be looked up before initClick
     * binds to them, and the recycler needs its layout manager before refreshMsgView, because
     * refreshMsgView ends in initMyBizData, which attaches the adapter.
     */
    private void initUI() {
        mDailyTaskListLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_list_layout, null);
        task_list_top_back = mDailyTaskListLayout.findViewById(R.id.task_list_top_back);
        top_user = mDailyTaskListLayout.findViewById(R.id.task_list_top_friends_circle);
        top_user_iv = (ImageView) mDailyTaskListLayout.findViewById(R.id.task_list_top_iv_friend_circle);
        top_msgnum_tv = (TextView) mDailyTaskListLayout.findViewById(R.id.task_list_top_tv_msg_num);
        top_search = mDailyTaskListLayout.findViewById(R.id.task_list_top_search);
        top_map_iv = (ImageView) mDailyTaskListLayout.findViewById(R.id.task_list_top_map);

        et_search = (GwEditText) mDailyTaskListLayout.findViewById(R.id.task_list_top_searchkey);

        iv_setting = (ImageView) mDailyTaskListLayout.findViewById(R.id.task_list_top_setting);

        latest_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest);
        latest_time_tv = (TextView) mDailyTaskListLayout.findViewById(R.id.task_list_latest_time_tv);
        latest_summary_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest_summary);
        latest_name_tv = (TextView) mDailyTaskListLayout.findViewById(R.id.task_list_latest_name_tv);
        latest_mynum_tv = (TextView) mDailyTaskListLayout.findViewById(R.id.task_list_latest_mynum_tv);
        latest_weinum_tv = (TextView) mDailyTaskListLayout.findViewById(R.id.task_list_latest_weinum_tv);
        latest_none_view = mDailyTaskListLayout.findViewById(R.id.task_list_latest_none);
        see_all_view = mDailyTaskListLayout.findViewById(R.id.task_list_seeall);

        task_recyclerview = (RecyclerView) mDailyTaskListLayout.findViewById(R.id.task_list_recyclerview);
        task_recyclerview.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        load_view = mDailyTaskListLayout.findViewById(R.id.task_list_load);
        load_new_view = mDailyTaskListLayout.findViewById(R.id.task_list_load_new);

        // Because refreshMsgView calls initMyBizData here while isNew is still true, the server
        // refresh starts during the first build; the initData call that follows in showLayout then
        // only reloads from the local table.
        initClick();
        initBroadcast();
        refreshUserImg();
        refreshMsgView();
    }

    /**
     * Registers four receivers on mContext by action string. Each is registered once per built
     * layout and unregistered in unregistBroadcast from destroyLayout, so they stay live while the
     * layout is only hidden.
     */
    private void initBroadcast() {
        //用户头像修改广播
        mUserImgUpdateReceiver = new UserImgUpdateReceiver();
        mContext.registerReceiver(mUserImgUpdateReceiver, new IntentFilter("user.img.update"));
        //当前业务修改广播
        mCurrentBizChangeReceiver = new CurrentBizChangeReceiver();
        mContext.registerReceiver(mCurrentBizChangeReceiver, new IntentFilter("current.biz.change"));
        //任务上传广播
        mUploadBroadcastReceiver = new TaskUploadBroadcastReceiver();
        mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));
        //任务变化广播
        mAddBroadcastReceiver = new TaskAddBroadcastReceiver();
        mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
    }

    /**
     * Binds the top-bar buttons, the summary shortcuts and the search box. Each handler either
     * hides this layout and shows another manager, or tears this one down.
     */
    private void initClick() {
        //返回
        task_list_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        //用户按钮
        top_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ContactsActivity.class);
                mContext.startActivity(intent);
            }
        });
        //搜索按钮
        top_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSoftInputFromWindow(et_search);
            }
        });
        //跳转到地图
        top_map_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Destroys this layout first, then drops this manager from the UIManager stack and
                // re-adds whatever manager is now on top before switching MainActivity to the map.
                // The saved value 6 under "SP_LAST_MGR" is only written here.
                destroyLayout();
                List<BaseUIMgr> uiMgrList = mUiMgr.getUIMgrList();
                uiMgrList.remove(DailyTaskListMgr.this);
                if (uiMgrList.size() > 0) {
                    uiMgrList.get(uiMgrList.size() - 1).showLayoutFromStack();
                }
                ((MainActivity) mContext).showMap();

                SharedPrefrencesUtil.saveData(mContext, "user", "SP_LAST_MGR", 6);
            }
        });
        latest_summary_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        //查看全部
        see_all_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only hides this layout, so its list, adapter and receivers survive and
                // showLayoutFromStack or showLayout can bring it back without a rebuild.
                hiddenLayout();
                mUiMgr.getDailyTaskListAllMgr().showLayout();
            }
        });
        //查看下载
        load_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenLayout();
                mUiMgr.getDailyTaskLoadMgr().showLayout();
            }
        });
        //搜索框监听
        et_search.addTextChangedListener(new EditAfterTextChangedListenter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit reloads the list from the local database on the UI thread with the
                // trimmed text as a substring filter on entry names; clearing the box restores the
                // full list.
                searchKey = editable.toString().trim();
                getMyBizDataFromDb();
            }
        });
        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                // With no group selected, the settings screen is opened through its no-argument
                // overload; otherwise the current group is passed on.
                if (taskGroup == null) {
                    mUiMgr.getDailyTaskListSettingMgr().showLayout();
                } else {
                    mUiMgr.getDailyTaskListSettingMgr().showLayout(taskGroup);
                }
            }
        });
    }

    /**
     * An empty image URL skips the load, so the previous image stays in place.
     */
    private void refreshUserImg() {
        if (!TextUtils.isEmpty(mApp.getUserImgUrl())) {
            Glide.with(mContext).load(mApp.getUserImgUrl()).apply(mApp.getMapUserImgOption()).into(top_user_iv);
        }
    }

    /**
     * The current business is read before the list so the summary shows before list loading, which
     * may go to the server.
     */
    private void initData() {
        initCurrentBizData();
        initMyBizData();
    }

    //获取本地业务数据
    private void initMyBizData() {
        if (bizList == null) bizList = new ArrayList<>();
        else bizList.clear();

        if (taskAdapter == null) {
            taskAdapter = new TaskBizAdapter(bizList, mContext);
            taskAdapter.setOnItemClickListener(new TaskBizAdapter.OnItemClickListener() {
                @Override
                public void OnCreateClick(BizRoot bizRoot, int bindPosition) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz taskBiz = (TaskBiz) bizRoot;
                        if (taskBiz.getId().equals("2")) {
                            //违建别墅
                            String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                            if (TextUtils.isEmpty(phoneNum)) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                                return;
                            }
                            TaskWjbsPrj wjbsPrj = new TaskWjbsPrj();
                            wjbsPrj.setId(UUID.randomUUID().toString());
                            wjbsPrj.setBizId(taskBiz.getId());
                            creatPrjDir(wjbsPrj.getId());
                            Date date = new Date();
                            long time = date.getTime();
                            wjbsPrj.setCreateTime(String.valueOf(time));
                            wjbsPrj.setUserid(mApp.getUserID());
                            // A count of -1 means the lookup failed; the error is shown but the
                            // detail screen still opens, with the project name and number left
                            // unset.
                            int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getWjbsPrjSize(strErr);
                            if (size == -1) {
                                ToastUtil.showMsgInCenterLong(mContext, "getWjbsPrjSize获取违建别墅项目数目出错：" + String.valueOf(strErr));
                            } else {
                                String seq = "";
                                // Two-digit sequence for the next project: count 0 gives "01", 8
                                // gives "09", 9 gives "10" and 120 gives "121".
                                if (size < 9) {
                                    seq = "0" + (size + 1);
                                } else {
                                    seq = (size + 1) + "";
                                }
                                wjbsPrj.setPrjName(seq + "号");
                                wjbsPrj.setPrjNum(seq);
                            }
                            // The record is tied to the project through its project id and
                            // business id, and both carry the same creation timestamp.
                            TaskWjbsTb wjbsTb = new TaskWjbsTb();
                            wjbsTb.setId(UUID.randomUUID().toString());
                            wjbsTb.setPrjid(wjbsPrj.getId());
                            wjbsTb.setBizid(taskBiz.getId());
                            wjbsTb.setCreatTime(String.valueOf(time));
                            hiddenLayout();
                            wjbsTb.setMyCreate(true);
                            mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(wjbsPrj, wjbsTb, true, false, false, null, null, null, null, null, false);
                        } else if (taskBiz.getId().equals("3")) {
                            //日常巡查
                            TaskXcJgPrj rcxcPrj = new TaskXcJgPrj();
                            rcxcPrj.setId(UUID.randomUUID().toString());
                            rcxcPrj.setBizId(taskBiz.getId());
                            rcxcPrj.setUserid(mApp.getUserID());
                            // Same flow as business "2" without the phone-number check, using the
                            // count for this business type.
                            creatPrjDir(rcxcPrj.getId());
                            Date date = new Date();
                            long time = date.getTime();
                            rcxcPrj.setCreateTime(String.valueOf(time));
                            int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getRcxcPrjSize(strErr);
                            if (size == -1) {
                                ToastUtil.showMsgInCenterLong(mContext, "获取日常巡查项目数目出错：" + String.valueOf(strErr));
                            } else {
                                String seq = "";
                                if (size < 9) {
                                    seq = "0" + (size + 1);
                                } else {
                                    seq = (size + 1) + "";
                                }
                                rcxcPrj.setPrjName(seq + "号");
                                rcxcPrj.setPrjNum(seq);
                            }
                            TaskXcJgTb rcxcTb = new TaskXcJgTb();
                            rcxcTb.setId(UUID.randomUUID().toString());
                            rcxcTb.setPrjid(rcxcPrj.getId());
                            rcxcTb.setBizid(taskBiz.getId());
                            rcxcTb.setCreatTime(String.valueOf(time));
                            rcxcTb.setMyCreate(true);
                            hiddenLayout();
                            mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(rcxcPrj, rcxcTb, true, false, false, null, null, null, null, null, false);
                        } else if (taskBiz.getId().equals("4")) {
                            //项目监管
                            TaskXcJgPrj xmjgPrj = new TaskXcJgPrj();
                            xmjgPrj.setId(UUID.randomUUID().toString());
                            xmjgPrj.setBizId(taskBiz.getId());
                            xmjgPrj.setUserid(mApp.getUserID());
                            // Same shape as business "3" apart from the count source; both build
                            // TaskXcJgPrj and TaskXcJgTb objects.
                            creatPrjDir(xmjgPrj.getId());
                            Date date = new Date();
                            long time = date.getTime();
                            xmjgPrj.setCreateTime(String.valueOf(time));
                            int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getXmjgPrjSize(strErr);
                            if (size == -1) {
                                ToastUtil.showMsgInCenterLong(mContext, "获取项目监管项目数目出错：" + String.valueOf(strErr));
                            } else {
                                String seq = "";
                                if (size < 9) {
                                    seq = "0" + (size + 1);
                                } else {
                                    seq = (size + 1) + "";
                                }
                                xmjgPrj.setPrjName(seq + "号");
                                xmjgPrj.setPrjNum(seq);
                            }
                            TaskXcJgTb xmjgTb = new TaskXcJgTb();
                            xmjgTb.setId(UUID.randomUUID().toString());
                            xmjgTb.setPrjid(xmjgPrj.getId());
                            xmjgTb.setBizid(taskBiz.getId());
                            xmjgTb.setCreatTime(String.valueOf(time));
                            hiddenLayout();
                            xmjgTb.setMyCreate(true);
                            mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(xmjgPrj, xmjgTb, true, false, false, null, null, null, null, null, false);
                        } else if (taskBiz.getId().equals("5")) {
                            //信访举报
                            TaskXfjbPrj xfjbPrj = new TaskXfjbPrj();
                            // Business "5" hard-codes its id instead of copying taskBiz.getId(),
                            // and it needs a position fix before anything else happens.
                            xfjbPrj.setId(UUID.randomUUID().toString());
                            xfjbPrj.setBizId("5");
                            creatPrjDir(xfjbPrj.getId());
                            Date date = new Date();
                            long time = date.getTime();
                            xfjbPrj.setCreateTime(String.valueOf(time));
                            xfjbPrj.setUserid(mApp.getUserID());
                            xfjbPrj.setMyCreate(true);
                            TaskXfjbTb xfjbTb = new TaskXfjbTb();
                            xfjbTb.setId(UUID.randomUUID().toString());
                            xfjbTb.setPrjid(xfjbPrj.getId());
                            xfjbTb.setBizid("5");
                            xfjbTb.setCreatTime(String.valueOf(time));
                            xfjbTb.setMyCreate(true);
                            xfjbTb.setUserid(mApp.getUserID());
                            GeoPoint geoPoint = mApp.getMyLocationOverlay().getMyLocation();
                            // With no location fix the method returns before the progress dialog
                            // is shown, so nothing needs dismissing.
                            if (geoPoint == null) {
                                ToastUtil.showMsgInCenterLong(mContext, "未获取到当前位置");
                                return;
                            }
                            // GeoPoint keeps coordinates as degrees times one million, so for
                            // example 116397000 becomes 116.397.
                            double longitude = geoPoint.getLongitudeE6() / 1E6;
                            double latitude = geoPoint.getLatitudeE6() / 1E6;
                            // One dialog instance is reused across taps and made non-cancellable;
                            // each result and error path below dismisses it.
                            if (mProgress == null) mProgress = new ProgressDialog(mContext);
                            mProgress.setCancelable(false);
                            mProgress.setCanceledOnTouchOutside(false);
                            mProgress.setMessage("请稍后...");
                            mProgress.show();
                            // Looks up a gallery name for the position into a buffer and emits it
                            // once. If the lookup fails, an error carrying the strErr text is
                            // emitted unless the subscriber has already gone.
                            Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
                                @Override
                                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                    StringBuffer galleryName = new StringBuffer();
                                    if (GalleryDbManager.getInstance(mContext).getGalleryName(mApp, longitude, latitude, galleryName, strErr)) {
                                        emitter.onNext(galleryName.toString());
                                        emitter.onComplete();
                                    } else {
                                        if (!emitter.isDisposed()) {
                                            emitter.onError(new Throwable("获取默认名称失败！" + strErr.toString()));
                                        }
                                    }
                                }
                            }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String galleryName) throws Exception {
                                    if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
                                    // The count is read only after the name lookup succeeds. The
                                    // project name is the gallery name followed by the sequence,
                                    // e.g. name "X" with count 2 gives "X03号". A failed count
                                    // stops here without opening the detail screen.
                                    int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfjbPrjSize(strErr);
                                    if (size == -1) {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取信访举报项目数目出错：" + String.valueOf(strErr));
                                        return;
                                    }
                                    String seq = "";
                                    if (size < 9) {
                                        seq = "0" + (size + 1);
                                    } else {
                                        seq = (size + 1) + "";
                                    }
                                    xfjbPrj.setPrjName(galleryName + seq + "号");
                                    hiddenLayout();
                                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(xfjbPrj, xfjbTb, true, false, false, null, null, null, null, null, false);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
                                    // The error message is the text built in subscribe above, so
                                    // it includes the helper's strErr content.
                                    Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Added to the shared container so destroyLayout cancels a lookup that
                            // is still pending.
                            compositeDisposable.add(disposable);
                        } else if (taskBiz.getId().equals("6")) {
                            // Business "6" marks the project as the user's own task with source
                            // type 1 and leaves its name unset.
                            TaskDczfPrj dczf = new TaskDczfPrj();
                            dczf.setId(UUID.randomUUID().toString());
                            dczf.setBizId(taskBiz.getId());
                            dczf.setUserid(mApp.getUserID());
                            dczf.setSourceType(1);
                            creatPrjDir(dczf.getId());
                            Date date = new Date();
                            long time = date.getTime();
                            dczf.setCreateTime(String.valueOf(time));
                            dczf.setMyTask(true);
                            TaskDczfTb dczfTb = new TaskDczfTb();
                            dczfTb.setId(UUID.randomUUID().toString());
                            dczfTb.setPrjid(dczf.getId());
                            dczfTb.setBizid(taskBiz.getId());
                            dczfTb.setCreatTime(String.valueOf(time));
                            dczfTb.setMyCreate(true);
                            dczfTb.setUserid(mApp.getUserID());
                            hiddenLayout();
                            mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(dczf, dczfTb, true, false, false, null, null, null, null, null, false);
                        }
                    }
                }

                @Override
                public void OnTaskClick(BizRoot bizRoot, int bindPosition) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz taskBiz = (TaskBiz) bizRoot;
                        // Ids "2", "6", "-7" and "7" require a saved phone number; without one the
                        // profile editor opens and navigation stops.
                        if ("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()) || "-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId())) {
                            String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                            if (TextUtils.isEmpty(phoneNum)) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                                return;
                            }
                        }
                        hiddenLayout();
                        if (taskBiz.getType() == 0) {
                            mUiMgr.getDailyTaskTbListMgr().showLayout();
                            mUiMgr.getDailyTaskTbListMgr().setData(taskBiz, null, new FilterBean());
                        } else {
                            mUiMgr.getDailyTaskPrjListMgr().showLayout();
                            mUiMgr.getDailyTaskPrjListMgr().setData(taskBiz, null);
                        }
                    } else if (bizRoot instanceof LownerConfigInfo) {
                        //跳转向应该的界面
                        onItemClick(bizRoot, bindPosition);
                    }
                }

                @Override
                public void onItemClick(BizRoot bizRoot, int bindPosition) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz taskBiz = (TaskBiz) bizRoot;
                        if ("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()) || "-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId())) {
                            String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                            if (TextUtils.isEmpty(phoneNum)) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                                return;
                            }
                        }
                        //切换当前业务
                        if (currentBiz == null || !StringUtil.getString(currentBiz.getId(), "").equals(StringUtil.getString(taskBiz.getId(), ""))) {
                            boolean setCurrentBiz = GalleryDbManager.getInstance(mContext).setCurrentBizId(taskBiz.getId(), strErr);
                            if (setCurrentBiz) {
                                // If saving fails, currentBiz keeps its old value, so the list
                                // opened below belongs to the previous current business, or
                                // nothing opens when there was none.
                                currentBiz = taskBiz;
                                refreshCurrentBizView();
                            } else {
                                Log.e("haha", "onItemClick: " + strErr);
                            }
                        }
                        if (currentBiz != null) {
                            hiddenLayout();
                            if (currentBiz.getType() == 0) {
                                mUiMgr.getDailyTaskTbListMgr().showLayout();
                                mUiMgr.getDailyTaskTbListMgr().setData(currentBiz, null, new FilterBean());
                            } else {
                                mUiMgr.getDailyTaskPrjListMgr().showLayout();
                                mUiMgr.getDailyTaskPrjListMgr().setData(currentBiz, null);
                            }
                        }
                    } else if (bizRoot instanceof LownerConfigInfo) {
                        LownerConfigInfo lownerConfigInfo = (LownerConfigInfo) bizRoot;
                        // A package name that is set and not the literal text "null" means another
                        // app serves this entry; it is started with that name as the intent action
                        // and a new task flag, and this screen does no more either way.
                        if (!TextUtils.isEmpty(lownerConfigInfo.pacName) && !"null".equals(lownerConfigInfo.pacName)) {
                            boolean isInstall = FileShareDialog.isInstallApp(mContext, lownerConfigInfo.pacName);
                            if (isInstall) {
                                Intent no = new Intent();
                                no.setAction(lownerConfigInfo.pacName);
                                no.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(no);
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "请先安装支持该业务的应用");
                            }
                            return;
                        }

                        // An entry flagged as new whose local database path is empty or missing
                        // opens the assignment screen with message type 3, started from the top
                        // activity instead of loading anything.
                        if (lownerConfigInfo.isNewMsg == 1 && (TextUtils.isEmpty(lownerConfigInfo.locaDbpath) || !new File(lownerConfigInfo.locaDbpath).exists())) {
                            //check之前是否通知分配过此业务
                            Intent intent = new Intent(ActivityCollector.getTopActivity(), TaskAssignActivity.class);
                            intent.putExtra("msg_type", 3);
                            mContext.startActivity(intent);
                            return;
                        }

                        String locaDbPath = lownerConfigInfo.locaDbpath;
                        // Reads every task definition in the entry's local database and, for each,
                        // its field list keyed by table name.
                        ConfigTaskDao configTaskDao = new ConfigTaskHelper(locaDbPath);
                        List configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
                        Map<ConfigTaskInfo, List<TaskField>> infoListMap = new HashMap();
                        if (configTaskInfos != null && configTaskInfos.size() > 0) {
                            Iterator infoIterator = configTaskInfos.iterator();

                            while (infoIterator.hasNext()) {
                                ConfigTaskInfo configTaskInfo = (ConfigTaskInfo) infoIterator.next();
                                List<TaskField> taskFields = configTaskDao.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                                infoListMap.put(configTaskInfo, taskFields);
                            }
                        }
                        // An empty database, or a null result from the helper, ends here with a
                        // toast; later code can rely on at least one definition.
                        if (infoListMap.size() == 0) {
                            ToastUtil.showMsg(mContext, "获取下发的任务错误!");
                            return;
                        }

                        // Only one definition is used. HashMap iteration order does not follow the
                        // order of the list it was filled from, so with several definitions the
                        // one picked may not be the first stored.
                        Iterator keyIterator = infoListMap.keySet().iterator();
                        if (keyIterator.hasNext()) {
                            ConfigTaskInfo infoModel = (ConfigTaskInfo) keyIterator.next();
                            // The definition adopts the entry's lower id and name when its stored
                            // business id differs, and the change is written back to the database
                            // so later opens match.
                            if (!lownerConfigInfo.lowerId.equals(infoModel.f_bizid)) {
                                infoModel.f_bizid = lownerConfigInfo.lowerId;
                                infoModel.f_bizname = lownerConfigInfo.configTaskName;
                                configTaskDao.updateTableInfo(infoModel.f_bizid, infoModel.f_bizname, infoModel.f_tablename);
                            }
                            hiddenLayout();
                            ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(locaDbPath, infoModel.f_tablename);
                            // The auto-configured list is used only when the group tables exist
                            // and the definition is neither isGdzldj nor isGdhc; otherwise the
                            // plain configured-task list opens. The submit and my-task handlers
                            // below do not apply these two exclusions.
                            if (helper != null && helper.checkGroupExist() && !infoModel.isGdzldj() && !infoModel.isGdhc()) {
                                // The LIST group is read in ascending order while SEARCH and
                                // FILTER groups are read unordered; all three are passed to the
                                // auto list along with the fields.
                                List<TaskGroupInfo> taskGroupInfoListList = helper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                List<TaskGroupInfo> taskGroupInfoListSearch = helper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                List<TaskGroupInfo> taskGroupInfoListFilter = helper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                mUiMgr.getConfigTaskAutoListMgr().showLayout();
                                mUiMgr.getConfigTaskAutoListMgr().showLayout();
                                mUiMgr.getConfigTaskAutoListMgr().setData(infoModel, taskGroupInfoListList, taskGroupInfoListSearch, taskGroupInfoListFilter, infoListMap.get(infoModel), null);
                            } else {
                                mUiMgr.getConfigTaskListMgr().showLayout();
                                mUiMgr.getConfigTaskListMgr().setData(infoModel, infoListMap.get(infoModel), null);
                            }
                        }
                    }
                }

                @Override
                public void onJflzFwClick(BizRoot bizRoot, int bindPosition) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz taskBiz = (TaskBiz) bizRoot;
                        if (taskBiz != null) {
                            if ("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()) || "-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId())) {
                                String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                                if (TextUtils.isEmpty(phoneNum)) {
                                    Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                    intent.putExtra("extra_info", "");
                                    intent.putExtra("extra_info_type", 1);
                                    mContext.startActivity(intent);
                                    return;
                                }
                            }

                            hiddenLayout();
                            if (taskBiz.getType() == 0) {
                                mUiMgr.getDailyTaskTbListMgr().showLayout();
                                FilterBean filterBean = new FilterBean();
                                List<String> filters = new ArrayList<>();
                                filters.add("房屋");
                                filterBean.setFilters(filters);
                                mUiMgr.getDailyTaskTbListMgr().setData(taskBiz, null, filterBean);
                            }
                        }
                    }
                }

                @Override
                public void onJflzTbClick(BizRoot bizRoot, int bindPosition) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz taskBiz = (TaskBiz) bizRoot;
                        if (taskBiz != null) {
                            if ("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()) || "-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId())) {
                                String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                                if (TextUtils.isEmpty(phoneNum)) {
                                    Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                    intent.putExtra("extra_info", "");
                                    intent.putExtra("extra_info_type", 1);
                                    mContext.startActivity(intent);
                                    return;
                                }
                            }

                            hiddenLayout();
                            if (taskBiz.getType() == 0) {
                                mUiMgr.getDailyTaskTbListMgr().showLayout();
                                FilterBean filterBean = new FilterBean();
                                List<String> filters = new ArrayList<>();
                                filters.add("图斑");
                                filterBean.setFilters(filters);
                                mUiMgr.getDailyTaskTbListMgr().setData(taskBiz, null, filterBean);
                            }
                        }
                    }
                }

                @Override
                public void onWttzClick(BizRoot bizRoot, int bindPosition) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz taskBiz = (TaskBiz) bizRoot;
                        if (taskBiz != null) {
                            if ("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId())) {
                                String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                                if (TextUtils.isEmpty(phoneNum)) {
                                    Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                    intent.putExtra("extra_info", "");
                                    intent.putExtra("extra_info_type", 1);
                                    mContext.startActivity(intent);
                                    return;
                                }
                            }

                            hiddenLayout();
                            if (taskBiz.getType() == 0) {
                                mUiMgr.getDailyTaskTbListMgr().showLayout();
                                FilterBean filterBean = new FilterBean();
                                List<String> filters = new ArrayList<>();
                                filters.add("有问题");
                                filterBean.setFilters(filters);
                                mUiMgr.getDailyTaskTbListMgr().setData(taskBiz, null, filterBean);
                            }
                        }
                    }
                }

                @Override
                public void onXfClick(BizRoot bizRoot, int bindPosition) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz taskBiz = (TaskBiz) bizRoot;
                        if ("6".equals(taskBiz.getId()) || "-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId())) {
                            String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                            if (TextUtils.isEmpty(phoneNum)) {
                                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                intent.putExtra("extra_info", "");
                                intent.putExtra("extra_info_type", 1);
                                mContext.startActivity(intent);
                                return;
                            }
                            hiddenLayout();
                            if (taskBiz.getType() == 0) {
                                mUiMgr.getDailyTaskTbListMgr().showLayout();
                                FilterBean filterBean = new FilterBean();
                                List<String> filters = new ArrayList<>();
                                filters.add("内业web端下发");
                                filterBean.setFilters(filters);
                                mUiMgr.getDailyTaskTbListMgr().setData(taskBiz, null, filterBean);
                            }
                        }
                    }
                }

                @Override
                public void onSubmitClick(BizRoot bizRoot, int bindPosition) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz taskBiz = (TaskBiz) bizRoot;
                        if (taskBiz != null) {
                            if ("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId())) {
                                String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                                if (TextUtils.isEmpty(phoneNum)) {
                                    Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                    intent.putExtra("extra_info", "");
                                    intent.putExtra("extra_info_type", 1);
                                    mContext.startActivity(intent);
                                    return;
                                }
                            }
                            hiddenLayout();
                            if (taskBiz.getType() == 0) {
                                mUiMgr.getDailyTaskTbListMgr().showLayout();
                                FilterBean filterBean = new FilterBean();
                                List<String> filters = new ArrayList<>();
                                filters.add(Gallery.getStrState(2));
                                filterBean.setFilters(filters);
                                mUiMgr.getDailyTaskTbListMgr().setData(taskBiz, null, filterBean);
                            } else {
                                mUiMgr.getDailyTaskPrjListMgr().showLayout();
                                TaskState taskState = new TaskState();
                                taskState.setState(2);
                                taskState.setStrState(TaskPrj.getStateStr(taskState.getState()));
                                taskState.setSel(true);
                                mUiMgr.getDailyTaskPrjListMgr().setData(taskBiz, taskState);
                            }
                        }
                    } else if (bizRoot instanceof LownerConfigInfo) {
                        LownerConfigInfo lownerConfigInfo = (LownerConfigInfo) bizRoot;
                        if (!TextUtils.isEmpty(lownerConfigInfo.pacName) && !"null".equals(lownerConfigInfo.pacName)) {
                            boolean isInstall = FileShareDialog.isInstallApp(mContext, lownerConfigInfo.pacName);
                            if (isInstall) {
                                Intent no = new Intent();
                                no.setAction(lownerConfigInfo.pacName);
                                no.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(no);
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "请先安装支持该业务的应用");
                            }
                            return;
                        }

                        if (lownerConfigInfo.isNewMsg == 1 && (TextUtils.isEmpty(lownerConfigInfo.locaDbpath) || !new File(lownerConfigInfo.locaDbpath).exists())) {
                            //check之前是否通知分配过此业务
                            Intent intent = new Intent(ActivityCollector.getTopActivity(), TaskAssignActivity.class);
                            intent.putExtra("msg_type", 3);
                            mContext.startActivity(intent);
                            return;
                        }


                        String locaDbPath = lownerConfigInfo.locaDbpath;
                        ConfigTaskDao configTaskDao = new ConfigTaskHelper(locaDbPath);
                        List configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
                        Map<ConfigTaskInfo, List<TaskField>> infoListMap = new HashMap();
                        if (configTaskInfos != null && configTaskInfos.size() > 0) {
                            Iterator infoIterator = configTaskInfos.iterator();

                            while (infoIterator.hasNext()) {
                                ConfigTaskInfo configTaskInfo = (ConfigTaskInfo) infoIterator.next();
                                List<TaskField> taskFields = configTaskDao.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                                infoListMap.put(configTaskInfo, taskFields);
                            }
                        }
                        if (infoListMap.size() == 0) {
                            ToastUtil.showMsg(mContext, "获取下发的任务错误!");
                            return;
                        }

                        Iterator keyIterator = infoListMap.keySet().iterator();
                        if (keyIterator.hasNext()) {
                            ConfigTaskInfo infoModel = (ConfigTaskInfo) keyIterator.next();
                            if (!lownerConfigInfo.lowerId.equals(infoModel.f_bizid)) {
                                infoModel.f_bizid = lownerConfigInfo.lowerId;
                                infoModel.f_bizname = lownerConfigInfo.configTaskName;
                                configTaskDao.updateTableInfo(infoModel.f_bizid, infoModel.f_bizname, infoModel.f_tablename);
                            }
                            hiddenLayout();
                            ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(locaDbPath, infoModel.f_tablename);
                            if (helper != null && helper.checkGroupExist()) {
                                List<TaskGroupInfo> taskGroupInfoListList = helper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                List<TaskGroupInfo> taskGroupInfoListSearch = helper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                List<TaskGroupInfo> taskGroupInfoListFilter = helper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                mUiMgr.getConfigTaskAutoListMgr().showLayout();
                                mUiMgr.getConfigTaskAutoListMgr().setData(infoModel, taskGroupInfoListList, taskGroupInfoListSearch, taskGroupInfoListFilter, infoListMap.get(infoModel), null);
                            } else {
                                mUiMgr.getConfigTaskListMgr().showLayout();
                                mUiMgr.getConfigTaskListMgr().setData(infoModel, infoListMap.get(infoModel), null);
                            }
                        }
                    }
                }

                @Override
                public void onMyTaskClick(BizRoot bizRoot, int bindPosition) {
                    if (bizRoot instanceof TaskBiz) {
                        TaskBiz taskBiz = (TaskBiz) bizRoot;
                        if (taskBiz != null) {
                            if ("2".equals(taskBiz.getId()) || "6".equals(taskBiz.getId()) || "-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId())) {
                                String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                                if (TextUtils.isEmpty(phoneNum)) {
                                    Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                                    intent.putExtra("extra_info", "");
                                    intent.putExtra("extra_info_type", 1);
                                    mContext.startActivity(intent);
                                    return;
                                }
                            }

                            hiddenLayout();
                            if (taskBiz.getType() == 0) {
                                mUiMgr.getDailyTaskTbListMgr().showLayout();
                                FilterBean filterBean = new FilterBean();
                                List<String> filters = new ArrayList<>();
                                filters.add("我的");
                                filterBean.setFilters(filters);
                                mUiMgr.getDailyTaskTbListMgr().setData(taskBiz, null, filterBean);
                            }
                        }
                    } else if (bizRoot instanceof LownerConfigInfo) {
                        LownerConfigInfo lownerConfigInfo = (LownerConfigInfo) bizRoot;
                        if (!TextUtils.isEmpty(lownerConfigInfo.pacName) && !"null".equals(lownerConfigInfo.pacName)) {
                            boolean isInstall = FileShareDialog.isInstallApp(mContext, lownerConfigInfo.pacName);
                            if (isInstall) {
                                Intent no = new Intent();
                                no.setAction(lownerConfigInfo.pacName);
                                no.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(no);
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "请先安装支持该业务的应用");
                            }
                            return;
                        }
                        if (lownerConfigInfo.isNewMsg == 1 && (TextUtils.isEmpty(lownerConfigInfo.locaDbpath) || !new File(lownerConfigInfo.locaDbpath).exists())) {
                            //check之前是否通知分配过此业务
                            Intent intent = new Intent(ActivityCollector.getTopActivity(), TaskAssignActivity.class);
                            intent.putExtra("msg_type", 3);
                            mContext.startActivity(intent);
                            return;
                        }

                        String locaDbPath = lownerConfigInfo.locaDbpath;
                        ConfigTaskDao configTaskDao = new ConfigTaskHelper(locaDbPath);

                        List configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
                        Map<ConfigTaskInfo, List<TaskField>> infoListMap = new HashMap();
                        if (configTaskInfos != null && configTaskInfos.size() > 0) {
                            Iterator infoIterator = configTaskInfos.iterator();

                            while (infoIterator.hasNext()) {
                                ConfigTaskInfo configTaskInfo = (ConfigTaskInfo) infoIterator.next();
                                List<TaskField> taskFields = configTaskDao.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                                infoListMap.put(configTaskInfo, taskFields);
                            }
                        }
                        if (infoListMap.size() == 0) {
                            ToastUtil.showMsg(mContext, "获取下发的任务错误!");
                            return;
                        }
                        // Built before a definition is chosen so that both the auto list and the
                        // plain list receive the same filter.
                        FilterBean filterBean = new FilterBean();
                        List<String> list = new ArrayList<>();
                        list.add("我的");
                        filterBean.setFilters(list);
                        Iterator keyIterator = infoListMap.keySet().iterator();
                        if (keyIterator.hasNext()) {
                            ConfigTaskInfo infoModel = (ConfigTaskInfo) keyIterator.next();
                            if (!lownerConfigInfo.lowerId.equals(infoModel.f_bizid)) {
                                infoModel.f_bizid = lownerConfigInfo.lowerId;
                                infoModel.f_bizname = lownerConfigInfo.configTaskName;
                                configTaskDao.updateTableInfo(infoModel.f_bizid, infoModel.f_bizname, infoModel.f_tablename);
                            }
                            hiddenLayout();
                            ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(locaDbPath, infoModel.f_tablename);
                            if (helper != null && helper.checkGroupExist()) {
                                List<TaskGroupInfo> taskGroupInfoListList = helper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                List<TaskGroupInfo> taskGroupInfoListSearch = helper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                List<TaskGroupInfo> taskGroupInfoListFilter = helper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                mUiMgr.getConfigTaskAutoListMgr().showLayout();
                                mUiMgr.getConfigTaskAutoListMgr().setData(infoModel, taskGroupInfoListList, taskGroupInfoListSearch, taskGroupInfoListFilter, infoListMap.get(infoModel), filterBean);
                            } else {
                                mUiMgr.getConfigTaskListMgr().showLayout();
                                mUiMgr.getConfigTaskListMgr().setData(infoModel, infoListMap.get(infoModel), filterBean);
                            }
                        }
                    }
                }
            });
            // Attached only when the adapter is first created; later calls just notify it, since
            // the list was cleared above.
            task_recyclerview.setAdapter(taskAdapter);
        } else {
            taskAdapter.notifyDataSetChanged();
        }
        // 界面新建后先从服务器更新业务
        if (isNew) {
            isNew = false;
            getMyBizData();
        } else {
            getMyBizDataFromDb();
        }
    }

    /**
     * Refreshes the built-in business table from the server, then reloads the list from the local
     * table. Offline login or no network skips straight to the local read. A parse, clear or
     * insert failure toasts the message and still reloads from the local table, which may then be
     * partly refilled.
     */
    private void getMyBizData() {
        if (!mApp.isOnlineLogin()) {
            getMyBizDataFromDb();
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            getMyBizDataFromDb();
            return;
        }
        // One-element arrays act as mutable counters captured by the anonymous consumers: bizNum
        // holds the server count and finishNum the items handled on the main thread.
        int[] bizNum = new int[]{0};
        int[] finishNum = new int[]{0};
        // Recreated when missing or disposed so this subscription can be cancelled by
        // destroyLayout.
        if (compositeDisposable == null || compositeDisposable.isDisposed())
            compositeDisposable = new CompositeDisposable();
        Disposable disposable = OkhttpUtils.getInstance().getTaskBizList(mApp.getSurveyLogic().getUrlPrefix())
                .map(new Function<String, TaskBizListNetBean>() {
                    @Override
                    public TaskBizListNetBean apply(String content) throws Exception {
                        Log.i("haha", "apply: " + content);
                        TaskBizListNetBean listNetBean = JSON.parseObject(content, TaskBizListNetBean.class);
                        // A null parse result becomes an empty bean, so the flatMap below takes
                        // its empty-list path instead of failing.
                        if (listNetBean == null) listNetBean = new TaskBizListNetBean();
                        return listNetBean;
                    }
                })
                .flatMap(new Function<TaskBizListNetBean, ObservableSource<TaskBiz>>() {
                    @Override
                    public ObservableSource<TaskBiz> apply(TaskBizListNetBean taskBizListNetBean) throws Exception {
                        List<TaskBiz> bizList = taskBizListNetBean.getData();
                        if (bizList != null) {
                            bizNum[0] = bizList.size();
                        }
                        // The table is emptied before any insert, on the io thread. A failed clear
                        // is only logged, and the inserts still run on top of the old rows.
                        boolean clearAll = GalleryDbManager.getInstance(mContext).clearBizsFromDb(strErr);
                        if (!clearAll) {
                            Log.e("haha", "清空业务表数据失败: " + strErr);
                        }
                        if (CollectionUtil.isEmpty(bizList)) {
                            // An empty server list still emits one id-less placeholder, so the
                            // subscriber runs once: bizNum and finishNum both stay 0, they match,
                            // and the list reloads from the local table.
                            return Observable.just(new TaskBiz());
                        } else {
                            return Observable.fromIterable(bizList);
                        }
                    }
                })
                .doOnNext(new Consumer<TaskBiz>() {
                    @Override
                    public void accept(TaskBiz taskBiz) throws Exception {
                        // Skips the id-less placeholder so it is never written to the table.
                        if (taskBiz != null && !TextUtils.isEmpty(taskBiz.getId())) {
                            boolean insertToDb = GalleryDbManager.getInstance(mContext).insertBizToDb(taskBiz, strErr);
                            if (insertToDb) {
                                //增加业务成功,如果有1关联旧任务的，查询旧任务列表并处理图斑
                                if ("1".equals(taskBiz.getId())) {
                                    boolean isOldTask = GalleryDbManager.getInstance(mContext).isExistOldTaskGallery(strErr);
                                    if (isOldTask) getMyYbrwPrjData();
                                }
                            } else {
                                // Turns a failed insert into a stream error, which stops the
                                // remaining inserts and goes to the error consumer below.
                                throw new Exception(strErr.toString());
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TaskBiz>() {
                    @Override
                    public void accept(TaskBiz taskBiz) throws Exception {
                        // With 3 businesses from the server, each insert reaches here once;
                        // finishNum goes 1, 2, 3 and only the third call reloads the list, so it
                        // is rebuilt once after all rows are in.
                        if (bizNum[0] > 0) {
                            finishNum[0]++;
                        }
                        if (finishNum[0] == bizNum[0]) {
                            getMyBizDataFromDb();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.showMsg(mContext, throwable.getMessage());
                        getMyBizDataFromDb();
                    }
                });
        compositeDisposable.add(disposable);
    }

    //获取我的业务
    private void getMyBizDataFromDb() {
        bizList.clear();
        // Built-in businesses appear only when no group is set or the group's id contains "empty";
        // any other group shows its configured entries alone.
        boolean configTaskGroup = taskGroup == null || taskGroup.id.contains("empty");
        if (configTaskGroup) {
            List<TaskBiz> bizs = new ArrayList<>();
            boolean getBizList = GalleryDbManager.getInstance(mContext).getBizsFromDb(bizs, strErr);
            if (getBizList) {
                for (TaskBiz taskBiz : bizs) {
                    // Order comes from "SP_BIZ_SETTING" keyed by business id, defaulting to 999 so
                    // unsorted entries fall to the end. A negative order hides the entry, and
                    // business "1" is hidden while its total is 0.
                    int order = (int) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", taskBiz.getId(), 999);
                    taskBiz.setOrder(order);
                    if (order < 0 || ("1".equals(taskBiz.getId()) && taskBiz.getNumAll() == 0)) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(searchKey)) {
                        if (taskBiz.getName().contains(searchKey)) {
                            bizList.add(taskBiz);
                        }
                    } else {
                        bizList.add(taskBiz);
                    }
                }
            } else {
                Log.e("haha", "getMyBizDataFromDb: " + strErr);
                // On a read failure it returns before configured entries are added and before the
                // adapter is notified.
                return;
            }
        }
        List<LownerConfigInfo> taskInfoList = taskGroup == null ? AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask() : AllConfigTaskInfoHelper.getHelper().getLowerConfigTaskByClass(taskGroup);
        for (LownerConfigInfo taskInfo : taskInfoList) {
            // Configured entries are listed only when their local database file exists.
            if (TextUtils.isEmpty(taskInfo.locaDbpath) || !new File(taskInfo.locaDbpath).exists()) {
                continue;
            }
            int order = (int) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", taskInfo.lowerId, 999);
            taskInfo.setOrder(order);
            if (order < 0) {
                continue;
            }
            if (!TextUtils.isEmpty(searchKey)) {
                if (taskInfo.configTaskName.contains(searchKey)) {
                    bizList.add(taskInfo);
                }
            } else {
                bizList.add(taskInfo);
            }
        }
        // Ascending by order, e.g. saved orders 3, 999 and 0 display as 0, 3, 999.
        // Collections.sort is stable, so equal orders keep the order in which they were added,
        // with built-in businesses first.
        Collections.sort(bizList, new Comparator<BizRoot>() {
            @Override
            public int compare(BizRoot o1, BizRoot o2) {
                return o1.getOrder() - o2.getOrder();
            }
        });
        taskAdapter.notifyDataSetChanged();
        // The see-all link appears only when more than four entries pass the filters.
        if (bizList.size() <= 4) {
            see_all_view.setVisibility(View.GONE);
        } else {
            see_all_view.setVisibility(View.VISIBLE);
        }
    }

    //获取旧任务项目数据
    private void getMyYbrwPrjData() {
        OkhttpUtils.getInstance().getMyYbrwPrjList(mApp.getSurveyLogic().getUrlPrefix())
                .map(new Function<String, TaskPrjListNetBean>() {
                    @Override
                    public TaskPrjListNetBean apply(String content) throws Exception {
                        Log.i("haha", "getPrjData apply: " + content);
                        return JSON.parseObject(content, TaskPrjListNetBean.class);
                    }
                }).doOnNext(new Consumer<TaskPrjListNetBean>() {
            @Override
            public void accept(TaskPrjListNetBean netBean) throws Exception {
                List<TaskPrj> prjList = netBean.getData();
                if (CollectionUtil.isNotEmpty(prjList)) {
                    boolean insertToDb = GalleryDbManager.getInstance(mContext).insertYbrwPrjsToDb(prjList, strErr);
                    if (!insertToDb) {
                        throw new Exception(strErr.toString());
                    }
                }
                boolean isOldTask = GalleryDbManager.getInstance(mContext).handleOldTaskGallery(strErr);
                if (!isOldTask) {
                    Log.e("haha", "accept: " + strErr);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TaskPrjListNetBean>() {
                    @Override
                    public void accept(TaskPrjListNetBean netBean) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("haha", "getMyYbrwPrjData error: " + throwable.getMessage());
                    }
                });
    }

    /**
     * Same download-and-store flow as getMyYbrwPrjData but for the given business id; storing and
     * old-task handling happen only when that id is "1".
     */
    private void getPrjData(TaskBiz taskBiz) {
        OkhttpUtils.getInstance().getTaskPrjListByBizId(mApp.getSurveyLogic().getUrlPrefix(), taskBiz.getId())
                .map(new Function<String, TaskPrjListNetBean>() {
                    @Override
                    public TaskPrjListNetBean apply(String content) throws Exception {
                        Log.i("haha", "getPrjData apply: " + content);
                        return JSON.parseObject(content, TaskPrjListNetBean.class);
                    }
                }).doOnNext(new Consumer<TaskPrjListNetBean>() {
            @Override
            public void accept(TaskPrjListNetBean netBean) throws Exception {
                if (taskBiz.getId().equals("1")) {
                    List<TaskPrj> prjList = netBean.getData();
                    if (CollectionUtil.isNotEmpty(prjList)) {
                        boolean insertToDb = GalleryDbManager.getInstance(mContext).insertYbrwPrjsToDb(prjList, strErr);
                        if (!insertToDb) {
                            throw new Exception(strErr.toString());
                        }
                    }
                    boolean isOldTask = GalleryDbManager.getInstance(mContext).handleOldTaskGallery(strErr);
                    if (!isOldTask) {
                        Log.e("haha", "accept: " + strErr);
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TaskPrjListNetBean>() {
                    @Override
                    public void accept(TaskPrjListNetBean netBean) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("haha", "getTaskPrjListByBizId error: " + taskBiz.getId() + ",   " + throwable.getMessage());
                    }
                });
    }

    /**
     * The stored current business may be null, in which case refreshCurrentBizView leaves the
     * summary as it was.
     */
    private void initCurrentBizData() {
        currentBiz = GalleryDbManager.getInstance(mContext).getCurrentBizFromDb(strErr);
        refreshCurrentBizView();
    }

    private void refreshCurrentBizView() {
        if (currentBiz != null) {
            latest_name_tv.setText(StringUtil.getString(currentBiz.getName(), ""));
            // The two counts are read with codes 9 and 0 from the local gallery table for the
            // current business and shown as plain numbers.
            int mytasknum = GalleryDbManager.getInstance(mContext).getBizGalleryNumFromDb(currentBiz, 9, strErr);
            latest_mynum_tv.setText(mytasknum + "");
            int weitasknum = GalleryDbManager.getInstance(mContext).getBizGalleryNumFromDb(currentBiz, 0, strErr);
            latest_weinum_tv.setText(weitasknum + "");
        }
    }

    /**
     * Entry point for the task-change and upload receivers; it reruns the current-business and
     * list loading.
     */
    public void refreshData() {
        initData();
    }

    /**
     * Makes the field focusable in touch mode before requesting focus, since the keyboard is shown
     * only for a focused view.
     */
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager ims = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        ims.showSoftInput(editText, 0);
    }

    /**
     * Rebuilds the badge from the chat count plus four new-message counts, caps it at 99 and
     * mirrors it to the launcher icon. Example: 40+30+20+10+5 = 105 shows 99 and skips the
     * friend-request fetch. It then reloads the business list, and any further refreshMsgView call
     * restarts the count from the chat total.
     */
    public void refreshMsgView() {
        msgNum = ChatDbManager.getInstance(mContext).getAllMessageNumFromDb();
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNum(1, strErr);
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(2, strErr);
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(3, strErr);
        msgNum += UserDbManager.getInstance(mContext).getNewMessageNum(6, strErr);
        if (msgNum > 0) {
            if (msgNum > 99) {
                msgNum = 99;
            }
            top_msgnum_tv.setVisibility(View.VISIBLE);
            top_msgnum_tv.setText(msgNum + "");
            ShortcutBadger.applyCount(mContext, msgNum);
        } else {
            top_msgnum_tv.setVisibility(View.INVISIBLE);
            ShortcutBadger.applyCount(mContext, 0);
        }
        // Pending friend requests are fetched only while the badge is below its 99 cap, since they
        // could not raise it further.
        if (msgNum < 99) {
            getReqFriNum();
        }
        initMyBizData();
    }

    //获取已申请人的列表
    private void getReqFriNum() {
        // Adds pending friend requests to the badge: the list is fetched on a worker thread, and
        // on the UI thread only requests with apply status 0 are counted. Example: 95 plus 7
        // pending gives 102, shown as 99. Offline, without network or on failure, the badge stays
        // as set.
        if (!mApp.isOnlineLogin()) {
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        List<Personal> reqPersonalList = new ArrayList<>();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean getList = mApp.getSurveyLogic().getWaitApplyFriendListFromServer(reqPersonalList, strErr);
                if (getList) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<Personal> realList = new ArrayList<>();
                            for (Personal p : reqPersonalList) {
                                if (p.getFriendApplyStatus() == 0) {
                                    realList.add(p);
                                }
                            }
                            msgNum += realList.size();
                            if (msgNum > 99) {
                                msgNum = 99;
                            }
                            if (msgNum > 0) {
                                top_msgnum_tv.setVisibility(View.VISIBLE);
                                top_msgnum_tv.setText(msgNum + "");
                                ShortcutBadger.applyCount(mContext, msgNum);
                            } else {
                                top_msgnum_tv.setVisibility(View.INVISIBLE);
                                ShortcutBadger.applyCount(mContext, 0);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds the layout to the container, building it first if destroyLayout left it null; if it is
     * already attached it is only made visible again.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskListLayout)) {
            if (mDailyTaskListLayout == null) initUI();
            ViewGroup.LayoutParams pams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskListLayout, pams);
        } else {
            mDailyTaskListLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        destroyLayout();
        super.backBtnClick();
        ((MainActivity) mContext).showMap();
    }

    @Override
    public void destroyLayout() {
        if (mDailyTaskListLayout != null) {
            mUiContainer.removeView(mDailyTaskListLayout);
            mDailyTaskListLayout = null;
            // The subscriptions are cancelled only when a layout existed; without one there is
            // nothing to stop.
            if (compositeDisposable != null) compositeDisposable.dispose();
        }
        bizList = null;
        taskAdapter = null;
        isNew = true;
        unregistBroadcast();
        searchKey = null;
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        taskGroup = null;
    }

    @Override
    public void hiddenLayout() {
        if (mDailyTaskListLayout != null) mDailyTaskListLayout.setVisibility(View.GONE);

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    protected boolean isVisible() {
        return mDailyTaskListLayout != null && mDailyTaskListLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Each receiver is unregistered once and then nulled, so repeated calls from destroyLayout do
     * nothing the second time.
     */
    private void unregistBroadcast() {
        if (mUserImgUpdateReceiver != null) {
            mContext.unregisterReceiver(mUserImgUpdateReceiver);
            mUserImgUpdateReceiver = null;
        }
        if (mCurrentBizChangeReceiver != null) {
            mContext.unregisterReceiver(mCurrentBizChangeReceiver);
            mCurrentBizChangeReceiver = null;
        }
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        initData();
        // The container may already have been created on the initData path. A disposed
        // container is replaced rather than reused.
        if (compositeDisposable == null || compositeDisposable.isDisposed())
            compositeDisposable = new CompositeDisposable();
    }

    /**
     * The group must be set before addLayout, because a first build runs refreshMsgView, which
     * filters the list by taskGroup; initData then loads again with the same group.
     */
    public void showLayout(TaskGroup taskGroup) {
        super.showLayout();
        this.taskGroup = taskGroup;
        addLayout();
        initData();
        if (compositeDisposable == null || compositeDisposable.isDisposed())
            compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    /**
     * Any "task.change" broadcast reloads the summary and the list.
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    }

    /**
     * Reloads only when the broadcast carries a non-empty "bizid" extra.
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if (!TextUtils.isEmpty(bizId)) {
                refreshData();
            }
        }
    }

    /**
     * Reloads the avatar after "user.img.update"; an empty URL leaves the old image.
     */
    class UserImgUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUserImg();
        }
    }

    /**
     * Reads the "bizId" extra (capital I, unlike the upload receiver's key). When it differs from
     * the current business it stores it as current and rereads the current business and its counts
     * from the database; a failed write is only logged.
     */
    class CurrentBizChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizId");
            if (currentBiz == null || !StringUtil.getString(currentBiz.getId(), "").equals(bizid)) {
                boolean setCurrentBiz = GalleryDbManager.getInstance(mContext).setCurrentBizId(bizid, strErr);
                if (setCurrentBiz) {
                    initCurrentBizData();
                } else {
                    Log.e("haha", "onReceive: " + strErr);
                }
            }
        }
    }
}
