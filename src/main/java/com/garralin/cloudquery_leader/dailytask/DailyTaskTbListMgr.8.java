/*
 * Drives a daily-task list screen for one business module. initRecycler picks a row adapter by the
 * current module's id, binds the matching in-memory list, and wraps it in a LoadMoreAdapter whose
 * load requests go to loadMoreDatas. For module "6", initDczfMsgData shows a new-message marker
 * when the newest known message time is later than the module's last sync time. That time comes
 * either from the local database or from a server fetch on a worker thread, with the comparison
 * finished back on the UI thread. initStateData rebuilds the state filter list and clears the
 * current selection. mTaskBiz, recyclerView and view_new_msg are dereferenced without null checks,
 * so they must be set before these methods run.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import loadmore.LoadMoreAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.quicksnap.QuickSnapMgr;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.listener.DoubleClickListener;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import app.recycler.CommonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DailyTaskTbListMgr extends BaseUIMgr implements View.OnClickListener{
    private CommonAdapter commonAdapter;
    private LoadMoreAdapter loadMoreAdapter;

    private View view_new_msg; //新消息提示

    /**
     * Newest message time from the last successful server fetch for module "6". It stays 0 until a
     * fetch returns at least one message, and initLocalDczfMsgData prefers it over the local
     * database when it is above 0.
     */
    private long lastServerDczfMsgTime;

    private TaskBiz mTaskBiz; //当前任务模块

    /**
     * One list per module id: "2" wjbs, "3" xc, "4" jg, "5" xfjb, "6" dczf, "-7" lzgd and "7"
     * jflz. initRecycler hands the list for the current module to the adapter.
     */
    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>(); //巡查
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<TaskLzgdBean> taskLzgdBeans = new ArrayList<>(); //林长工单
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<>();

    /**
     * Rows for module "1"; each Gallery is bound inline in initRecycler instead of through
     * adapterConvert.
     */
    private List<Gallery> galleries = new ArrayList<>(); //图斑列表

    private RecyclerView recyclerView;



    private TaskState currentState; //当前工程列表选中的状态

    /**
     * Filter entries rebuilt by initStateData, in the order 全部 (state 9), then states 0, 1, 2 and
     * 3.
     */
    private List<TaskState> stateList = new ArrayList<>();

    /**
     * Error text sink passed to every database and server call here, including the worker thread
     * in initDczfMsgData. StringBuffer's synchronized methods keep appends from both threads from
     * interleaving inside one call.
     */
    StringBuffer strErr = new StringBuffer();
    private void initDczfMsgData() {
        // The module's last sync time is the baseline; with no record it stays 0, so any message
        // with a positive time counts as new.
        TaskLoadRecord lastRecord = GalleryDbManager.getInstance(mContext).getBizLastSyncRecord("6", strErr);
        long lastTime = 0;
        if(lastRecord != null){
            lastTime = lastRecord.getTime();
        }
        // First check uses only the newest locally stored message, so the marker can show without
        // any network call.
        PubDef.GwMessage localMsg = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
        long localMsgTime = 0;
        if(localMsg != null){
            localMsgTime = StringUtil.getLong(localMsg.time, 0);
        }

        // Example: last sync at 1000 and newest local message at 1500 show the marker at once and
        // skip the fetch. With a local time of 800, the code goes on to ask the server.
        if(localMsgTime > lastTime){
            view_new_msg.setVisibility(View.VISIBLE);
        } else {
            // Offline logins or no connection fall back to the local-only comparison, which here
            // repeats the check just made with the same local data.
            if(!mApp.isOnlineLogin()
                    || !ConnectUtil.isNetworkConnected(mContext)){
                initLocalDczfMsgData();
                return;
            }

            // The server query runs off the UI thread. The final comparison is posted back to the
            // UI thread because it touches view_new_msg.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    List<PubDef.GwMessage> msgs = new ArrayList<>();
                    // Requests every module "6" message from time 0 up to now. Only a true return
                    // with a non-empty list changes stored state.
                    if(mApp.getSurveyLogic().getBizTaskMessages("6",
                            (long) 0, System.currentTimeMillis(), msgs, strErr)){
                        if(CollectionUtil.isNotEmpty(msgs)){
                            // Fetched messages are saved locally before sorting, so a later
                            // offline check in getLastDczfMessage can see them too.
                            UserDbManager.getInstance(mContext).saveTextMessage(msgs, strErr);
                            //找到最新时间
                            Collections.sort(msgs, new Comparator<PubDef.GwMessage>() {
                                @Override
                                public int compare(PubDef.GwMessage t0, PubDef.GwMessage t1) {
                                    long l0 = StringUtil.getLong(t0.time, 0);
                                    long l1 = StringUtil.getLong(t1.time, 0);
                                    if(l0 > l1){
                                        return -1;
                                    } else if(l0 < l1){
                                        return 1;
                                    }
                                    return 0;
                                }
                            });
                            // The comparator sorts by parsed time, newest first, so index 0 is the
                            // latest. Example: times 100, 300 and 200 sort to 300, 200, 100, and
                            // 300 is stored.
                            lastServerDczfMsgTime = StringUtil.getLong(msgs.get(0).time, 0);
                        }
                    }

                    // Posted whether or not the fetch succeeded. On failure, lastServerDczfMsgTime
                    // keeps its earlier value, and if that is 0 the local message time is used.
                    // The post comes after the field write, so the UI-thread read sees the new
                    // value.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initLocalDczfMsgData();
                        }
                    });
                }
            });

        }

    }

    //与本地消息比较
    private void initLocalDczfMsgData(){
        // Re-reads the sync baseline, because a worker thread may have run since the first read.
        TaskLoadRecord lastRecord = GalleryDbManager.getInstance(mContext).getBizLastSyncRecord("6", strErr);
        long lastTime = 0;
        if(lastRecord != null){
            lastTime = lastRecord.getTime();
        }

        long localMsgTime = 0;
        // A server time above 0 wins over the local database. Otherwise the newest stored message
        // is used, and with none the time stays 0 and the marker is not shown.
        if(lastServerDczfMsgTime > 0){
            localMsgTime = lastServerDczfMsgTime;
        } else {
            PubDef.GwMessage localMsg = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
            if(localMsg != null){
                localMsgTime = StringUtil.getLong(localMsg.time, 0);
            }
        }
        // Only ever sets the marker visible; an older or equal time leaves its visibility
        // unchanged here.
        if(localMsgTime > lastTime){
            view_new_msg.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 任务列表
     */
    private void initRecycler() {
        // Each module id gets its own item type, list and layout, but every branch wires the same
        // load-more setup with loading turned off at first.
        if("1".equals(mTaskBiz.getId())){
            /**
             * 图斑
             */
            commonAdapter = new CommonAdapter<Gallery>(mContext, Gallery.class, R.layout.item_del_task_prj_layout) {

                @Override
                protected void convert(final CommonViewHolder holder, final Gallery gallery, int position) {

                    // 获取item视图
                    SwipeMenuLayout viewCache = (SwipeMenuLayout) holder.itemView;
                    // The row root is a SwipeMenuLayout; all content views are looked up inside
                    // list_item_layout.
                    View rlContent = holder.getView(R.id.list_item_layout);//内容

                    rlContent.findViewById(R.id.ly_prj_info);
                    ImageView itemImage = (ImageView) rlContent.findViewById(R.id.item_task_prj_iv);// 压的小图
                    TextView itemWarnNum = ((TextView) rlContent.findViewById(R.id.item_task_prj_tv));
                    // Gallery rows never show the warning count, the share area or the folder
                    // name; only the state badge is shown.
                    itemWarnNum.setVisibility(View.GONE);

                    TextView itemTbbhTv = (TextView) rlContent.findViewById(R.id.item_task_prj_name_tv); //图斑编号
                    TextView itemTimeTv = (TextView) rlContent.findViewById(R.id.item_task_prj_time_tv);//时间
                    TextView itemAreaTv = (TextView) rlContent.findViewById(R.id.item_task_prj_area_tv);//亩数
                    TextView txt_folderName = (TextView) rlContent.findViewById(R.id.item_task_prj_state_tv);
                    TextView txt_state = (TextView) rlContent.findViewById(R.id.item_task_tb_state);//任务状态

                    holder.getView(R.id.ly_share).setVisibility(View.GONE);

                    txt_folderName.setVisibility(View.GONE);
                    txt_state.setVisibility(View.VISIBLE);

                    // With a null gallery, the views keep whatever a recycled holder showed
                    // before, because nothing is reset in that case.
                    if (gallery != null) {
                        // An empty path sets the default picture directly. Otherwise Glide loads
                        // it centre-cropped, showing default_pic while loading and error_pic if
                        // loading fails.
                        if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                            itemImage.setImageResource(R.drawable.default_pic);
                        } else {
                            RequestOptions options = new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.default_pic)
                                    .error(R.drawable.error_pic);
                            Glide.with(DailyTaskTbListMgr.this.mContext)
                                    .load(gallery.getLastPicPath())
                                    .apply(options)
                                    .into(itemImage);
                        }

                        itemTbbhTv.setText(gallery.getTbbh());
                        // Area is shown in mu, with an empty value shown as "0亩".
                        itemAreaTv.setText(TextUtils.isEmpty(gallery.getMj())?"0亩":gallery.getMj()+"亩");
                        // lastModifyTime is read as epoch milliseconds. A null or non-numeric
                        // value makes parseLong throw, and the catch clears the time text instead
                        // of crashing the bind.
                        try {
                            itemTimeTv.setText(QuickSnapMgr.formatter.format(new Date(Long.parseLong(gallery.getLastModifyTime()))));
                        } catch (Exception e) {
                            e.printStackTrace();
                            itemTimeTv.setText("");
                        }

                        // Gallery rows cannot be swiped open.
                        viewCache.setSwipeEnable(false);

                        String showState = Gallery.getStrState(gallery.getTaskState());
                        // The long label "补充待提交" is shortened to "补充待交" for the badge; every other
                        // label from Gallery.getStrState is shown as is.
                        if("补充待提交".equals(showState)){
                            showState = "补充待交";
                        }
                        txt_state.setText(showState);
                        // Badge colour by state: 0 red, 1 blue, 2 green, and any other value red
                        // as well.
                        switch (gallery.getTaskState()) {
                            case 0: {
                                txt_state.setBackgroundResource(R.drawable.bg_state_red);
                                break;
                            }
                            case 1: {
                                txt_state.setBackgroundResource(R.drawable.bg_state_blue);
                                break;
                            }
                            case 2: {
                                txt_state.setBackgroundResource(R.drawable.bg_state_green);
                                break;
                            }
                            default: {
                                txt_state.setBackgroundResource(R.drawable.bg_state_red);
                            }
                        }
                    }

                    // Opening the detail needs a double tap, through DoubleClickListener's
                    // onDoubleClick.
                    rlContent.setOnClickListener(new DoubleClickListener() {
                        @Override
                        public void onDoubleClick(View v) {
                            //创建当前图斑文件夹
                            File file = new File(SurveyApp.GALLERY_DIR_PATH);
                            // The per-item folder is GALLERY_DIR_PATH plus the gallery id, created
                            // if missing. It is then set as the snap path, so photos taken from
                            // the detail land in that item's folder.
                            File file1 = new File(file.getAbsolutePath() + File.separator + gallery.getId());
                            if (!file1.exists()) {
                                file1.mkdirs();
                            }
                            FileUtils.setSnap_Path(file1.getAbsolutePath());

                            //显示图斑详情
                            hiddenLayout();
                            // The detail screen gets a fresh TaskPrj that carries only biz id "1",
                            // together with the tapped gallery.
                            TaskPrj bean = new TaskPrj();
                            bean.setBizId("1");
                            mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(bean, gallery);
                        }
                    });
                }

            };
            // The row adapter is wrapped, not replaced, so the loading row from item_loading can
            // be shown beneath the data rows.
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            // The adapter is given the field list itself, so the galleries list and the adapter
            // stay tied to the same object.
            commonAdapter.setItems(galleries);
            loadMoreAdapter.setLoadingView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            // Load-more starts off; the list only pages through loadMoreDatas once setLoadMore is
            // turned on.
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
        } else if("2".equals(mTaskBiz.getId())){
            // Module "2" and the later branches hand row binding to adapterConvert; only the item
            // type and list differ.
            commonAdapter = new CommonAdapter<TaskWjbsPrj>(mContext, TaskWjbsPrj.class, R.layout.item_del_task_prj_layout) {

                @Override
                protected void convert(final CommonViewHolder holder, final TaskWjbsPrj item, int position) {
                    adapterConvert(holder, item, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(taskWjbsPrjs);
            loadMoreAdapter.setLoadingView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
        } else if("3".equals(mTaskBiz.getId())
                || "4".equals(mTaskBiz.getId())){
            // Modules "3" and "4" share the TaskXcJgPrj item type and differ only in which list is
            // bound.
            commonAdapter = new CommonAdapter<TaskXcJgPrj>(mContext, TaskXcJgPrj.class, R.layout.item_del_task_prj_layout) {

                @Override
                protected void convert(final CommonViewHolder holder, final TaskXcJgPrj item, int position) {
                    adapterConvert(holder, item, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            // Id "3" binds the xc list; "4" binds the jg list.
            if("3".equals(mTaskBiz.getId())){
                commonAdapter.setItems(taskXcPrjs);
            } else {
                commonAdapter.setItems(taskJgPrjs);
            }

            loadMoreAdapter.setLoadingView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });

        } else if("5".equals(mTaskBiz.getId())){
            commonAdapter = new CommonAdapter<TaskXfjbPrj>(mContext, TaskXfjbPrj.class, R.layout.item_del_task_prj_layout) {

                @Override
                protected void convert(final CommonViewHolder holder, final TaskXfjbPrj item, int position) {
                    adapterConvert(holder, item, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(taskXfjbPrjs);
            loadMoreAdapter.setLoadingView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });

        } else if("6".equals(mTaskBiz.getId())){
            // Module "6" uses the dczf list, the same module whose new-message marker
            // initDczfMsgData handles.
            commonAdapter = new CommonAdapter<TaskDczfPrj>(mContext, TaskDczfPrj.class, R.layout.item_del_task_prj_layout) {

                @Override
                protected void convert(final CommonViewHolder holder, final TaskDczfPrj item, int position) {
                    adapterConvert(holder, item, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(taskDczfPrjs);
            loadMoreAdapter.setLoadingView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
        } else if("-7".equals(mTaskBiz.getId())){
            /**
             * 林长工单
             */
            commonAdapter = new CommonAdapter<TaskLzgdBean>(mContext, TaskLzgdBean.class, R.layout.item_del_lzgd_task_prj_layout) {

                // Module "-7" is the only adapterConvert branch that uses the
                // item_del_lzgd_task_prj_layout row layout.
                @Override
                protected void convert(final CommonViewHolder holder, final TaskLzgdBean item, int position) {
                    adapterConvert(holder, item, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(taskLzgdBeans);
            loadMoreAdapter.setLoadingView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });

        } else if("7".equals(mTaskBiz.getId())){
            // Module "7" reuses the lzgd row layout but binds through adapterConvertJflz instead
            // of adapterConvert.
            commonAdapter = new CommonAdapter<TaskJflzBean>(mContext, TaskJflzBean.class, R.layout.item_del_lzgd_task_prj_layout) {

                @Override
                protected void convert(final CommonViewHolder holder, final TaskJflzBean item, int position) {
                    adapterConvertJflz(holder, item, position);
                }
            };
            loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
            commonAdapter.setItems(taskJflzBeans);
            loadMoreAdapter.setLoadingView(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });

        } else {
            // For an unknown id, no adapter is built and the RecyclerView keeps any adapter it had
            // before.
            return;
        }


    }

    /*
    初始化全部状态
     */
    private void initStateData(){
        // Clearing the existing list keeps the same list object, so anything already holding it
        // sees the rebuilt entries.
        if(stateList == null){
            stateList = new ArrayList<>();
        } else {
            stateList.clear();
        }

        // The 全部 entry is built with state 9 and a false third argument, and is placed first in
        // the list.
        TaskState bean0 = new TaskState(9, "全部", false);
        stateList.add(bean0);

        // States 0 to 3 take their labels from Gallery.getStrState, which is also what the gallery
        // rows use for their badges.
        TaskState bean = new TaskState();
        bean.setState(0);
        bean.setStrState(Gallery.getStrState(bean.getState()));
        stateList.add(bean);

        TaskState bean1 = new TaskState();
        bean1.setState(1);
        bean1.setStrState(Gallery.getStrState(bean1.getState()));
        stateList.add(bean1);

        TaskState bean2 = new TaskState();
        bean2.setState(2);
        bean2.setStrState(Gallery.getStrState(bean2.getState()));
        stateList.add(bean2);

        TaskState bean3 = new TaskState();
        bean3.setState(3);
        bean3.setStrState(Gallery.getStrState(bean3.getState()));
        stateList.add(bean3);

        // The selection is cleared after each rebuild, so no state stays selected until the user
        // picks one again.
        currentState = null;
    }
}
