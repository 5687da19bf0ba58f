/*
 * Appends the next page of task rows to a RecyclerView list, picking the data source from the id
 * of mTaskBiz: each of the eight ids "1" to "7" and "-7" has its own list field and its own
 * GalleryDbManager query, and the page number is that list's current size divided by 20. For "1"
 * and "6", a non-empty page's gallery ids are joined into one comma-separated string and sent to
 * getDroneTime off the UI thread while a modal progress dialog shows. Rows whose stored drone time
 * is older than the returned one get drone state 1, have their task state rechecked and are
 * written back before they are appended. Appending marks loading complete, turns load-more on only
 * for a full page of 20, and notifies the adapter, deferring that work with post while the
 * RecyclerView is computing layout. All these calls share one error buffer, strErr, whose text
 * feeds the toasts and logs.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import app.recycler.CommonAdapter;
import loadmore.LoadMoreAdapter;
import reactive.DownloadTask;
import reactive.Emitter;
import reactive.OnSubscribe;
import disposables.CompositeDisposable;
import disposables.Disposable;
import functions.ConsumerCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps one result list per task type plus the filters, search box, adapters and tab labels that
 * loadMoreDatas reads and refreshes.
 */
public class DailyTaskTbListMgr extends BaseUIMgr implements View.OnClickListener {
    /**
     * Batch filters passed only to the "6", "-7" and "7" queries, together with mFilterBean.
     */
    private List<BatchFilterBean> batchFilterList=new ArrayList<>();
    /**
     * Result lists by task id: "2" here, then "3", "4", "5", "6", "-7" and "7" below. Each list's
     * size sets the next page to query, so rows must reach these lists only through this paging or
     * the page number shifts.
     */
    private List<TaskWjbsPrj> taskWjbsPrjs=new ArrayList<>();
    /**
     * Holds rows for id "3", while taskJgPrjs below holds id "4"; both use the same TaskXcJgPrj
     * type.
     */
    private List<TaskXcJgPrj> taskXcPrjs=new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs=new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<TaskLzgdBean> taskLzgdBeans = new ArrayList<>();
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<>();

    /**
     * Rows for task id "1"; after each append this whole list is handed to commonAdapter.setItems.
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * The type "1" subscription is added here without a null check, so this must be set before
     * loadMoreDatas runs for id "1".
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Filter passed to the queries for ids "2" to "7" and "-7"; the type "1" query uses
     * timeSortType and currentState instead.
     */
    private FilterBean mFilterBean;
    /**
     * Driven by three calls here: loadingComplete ends a load, setLoadMore says whether another
     * page may be requested, and notifyDataSetChanged redraws. Most branches stop without
     * appending when it is null.
     */
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Sort order and state filter, passed only to the type "1" query getYbrwTbsFromDb.
     */
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    private TaskState currentState;
    /**
     * Receives the updated list only in the type "1" branch; the other branches append into their
     * field lists and only notify loadMoreAdapter.
     */
    private CommonAdapter commonAdapter;
    private RecyclerView recyclerView;
    /**
     * One buffer shared by every DB and network helper called here; they write error text into it,
     * and that text is shown in toasts or logs.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * mTaskBiz's id selects the branch in loadMoreDatas, and mTaskPrj's id narrows the type "1"
     * query.
     */
    private TaskBiz mTaskBiz;
    private TaskPrj mTaskPrj;
    /**
     * The trimmed text of this search box is passed as the search key to every page query.
     */
    private GwEditText et_searchkey;
    /**
     * Created on first use and then reused; it is made non-cancelable so the user cannot dismiss
     * it while a drone-time lookup is running.
     */
    private ProgressDialog mProgress;
    /**
     * These three tab labels are rewritten with fresh counts from the database after a successful
     * type "6" lookup.
     */
    private TextView tv_dczf_num_my;
    private TextView tv_dczf_num_all;
    private TextView tv_dczf_num_xf;


    // Loads the next page (20 items) for the current task type and appends it to the list
    private void loadMoreDatas() {
        // Type "1" runs its query inside a DownloadTask subscription, whereas the other branches
        // call GalleryDbManager directly on the calling thread.
        if ("1".equals(mTaskBiz.getId())) {
            // 再加载20条
            int pager = galleries.size() / 20;

            Disposable disposable = DownloadTask.create(new OnSubscribe<List<Gallery>>() {
                @Override
                public void subscribe(Emitter<List<Gallery>> emitter) throws Exception {
                    List<Gallery> moreGalls = new ArrayList<>();
                    // A return of -1 means failure; the stream then errors with the strErr text,
                    // and otherwise it emits the page once and completes.
                    if (GalleryDbManager
                            .getInstance(mContext)
                            .getYbrwTbsFromDb(mTaskPrj.getId(),
                                    timeSortType,
                                    currentState,et_searchkey.getText().toString().trim(), pager, moreGalls, strErr) == -1) {
                        emitter.onError(new Throwable(String.valueOf(strErr)));
                        return;
                    }
                    emitter.onNext(moreGalls);
                    emitter.onComplete();
                }
            }).compose(RxJavaUtil.transformerToMain()).subscribe(new ConsumerCallback<List<Gallery>>() {//consumer
                @Override
                public void accept(final List<Gallery> moreGalls) throws Exception {
                    // The drone lookup needs rows, an online login and a live network. Anything
                    // else falls to the else branch, which appends the page as it is; for example,
                    // an empty page while online appends nothing, turns load-more off and shows no
                    // toast.
                    if (moreGalls != null && moreGalls.size() != 0&&mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {

                        final HashMap<String, String> map = new HashMap<>();
                        //id字符串
                        final StringBuilder builder = new StringBuilder();
                        // The ids are joined with commas and the trailing comma is then cut, so
                        // ids 11 and 12 become "11,12".
                        for (Gallery gallery : moreGalls) {
                            builder.append(gallery.getId());
                            builder.append(",");
                        }
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        // The dialog stays up until the UI-thread Runnable below dismisses it, on
                        // both the success and the failure path.
                        if (mProgress == null) {
                            mProgress = new ProgressDialog(mContext);
                        }
                        mProgress.setCancelable(false);
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.setMessage("请稍后...");
                        mProgress.show();
                        // getDroneTime runs in the Runnable handed to runOnSubThreadC, and all
                        // view and adapter work happens in the nested Runnable handed to
                        // runOnUiThread.
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                // Fills map with drone-time text keyed by gallery id; a false
                                // result means the lookup failed and the reason is in strErr.
                                final boolean bResult = mApp.getSurveyLogic().getDroneTime(builder.toString(), map, strErr);

                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                        // When the lookup fails, the page is still appended,
                                        // without the drone update, and the error is shown.
                                        if (!bResult) {
                                            if (loadMoreAdapter != null) {
                                                loadMoreAdapter.loadingComplete();
                                                // A full page of 20 leaves load-more on; a shorter
                                                // page, for example 13 rows, turns it off.
                                                loadMoreAdapter.setLoadMore(moreGalls.size() == 20);
                                                galleries.addAll(moreGalls);
                                                commonAdapter.setItems(galleries);
                                                loadMoreAdapter.notifyDataSetChanged();
                                            }
                                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                            return;
                                        }

                                        //更新数据得操作
                                        for (Gallery gallery : moreGalls) {
                                            // A missing map entry turns into the text "null"
                                            // through String.valueOf and is parsed with default 0.
                                            // A row updates only when the server time is newer:
                                            // stored 1000 against "1500" sets state 1 and time
                                            // 1500, while an equal or older time leaves the row
                                            // untouched.
                                            if (gallery.getDroneTime() < com.garralin.cloudquery_leader.util.StringUtil.getLong(String.valueOf(map.get(gallery.getId())), 0)) {

                                                gallery.setDroneState(1);
                                                gallery.setDroneTime(com.garralin.cloudquery_leader.util.StringUtil.getLong(String.valueOf(map.get(gallery.getId())), 0));
                                                // Saves the new drone state and time under the
                                                // current task id before the task state is
                                                // rechecked.
                                                GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(), strErr);
                                                // 检查图斑结论 修改
                                                //底库先本地修改状态，自动重新判定状态
                                                TaskPrj prj = new TaskPrj();
                                                prj.setBizId("1");
                                                Constant.checkTaskTbStateAfterInfoChange(gallery, prj, GalleryDbManager.getInstance(mContext).getMediaListSizeByGalleryIdFromDb(gallery.getId(), strErr));

                                                // Stamps the row with the current time in
                                                // milliseconds; if the update fails, the error is
                                                // only logged and the loop goes on.
                                                if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                                    Log.e("haha", "backBtnClick: " + strErr);
                                                }

                                                // A gallery in task state 2 moves to state 3 in
                                                // memory only when the database change succeeds, so
                                                // the in-memory row and the database agree.
                                                if (gallery.getTaskState() == 2) {
                                                    if (!GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), strErr)) {
                                                        Log.e("haha", "修改图斑调查状态失败: " + strErr);
                                                    } else {
                                                        gallery.setTaskState(3);
                                                    }
                                                }

                                                // Writes the whole updated gallery row back, so the
                                                // changes made above are stored as well.
                                                GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery, strErr);

                                            }
                                        }

                                        // If the adapter has gone, the page is not appended to
                                        // galleries.
                                        if (loadMoreAdapter != null) {
                                            loadMoreAdapter.loadingComplete();
                                        } else {
                                            return;
                                        }
                                        // RecyclerView rejects adapter notifications while it is
                                        // computing layout, so the append and notify are posted to
                                        // run after the layout pass.
                                        if (recyclerView.isComputingLayout()) {
                                            recyclerView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The full-page rule: exactly 20 rows means there
                                                    // may be more to load.
                                                    if (moreGalls.size() != 20) {
                                                        loadMoreAdapter.setLoadMore(false);
                                                    } else {
                                                        loadMoreAdapter.setLoadMore(true);
                                                    }
                                                    // 添加刚请求的数据；
                                                    galleries.addAll(moreGalls);
                                                    // 显示数据；
                                                    commonAdapter.setItems(galleries);
                                                    loadMoreAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        } else {
                                            if (moreGalls.size() != 20) {
                                                loadMoreAdapter.setLoadMore(false);
                                            } else {
                                                loadMoreAdapter.setLoadMore(true);
                                            }
                                            // 添加刚请求的数据；
                                            galleries.addAll(moreGalls);
                                            // 显示数据；
                                            commonAdapter.setItems(galleries);
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }

                                    }
                                });

                            }
                        });

                    } else {

                        // This path appends the page without a drone lookup. It is reached for an
                        // empty page, an offline login or no network.
                        loadMoreAdapter.loadingComplete();
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (moreGalls.size() != 20) {
                                        loadMoreAdapter.setLoadMore(false);
                                    } else {
                                        loadMoreAdapter.setLoadMore(true);
                                    }
                                    // 添加刚请求的数据；
                                    galleries.addAll(moreGalls);
                                    // 显示数据；
                                    commonAdapter.setItems(galleries);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            if (moreGalls.size() != 20) {
                                loadMoreAdapter.setLoadMore(false);
                            } else {
                                loadMoreAdapter.setLoadMore(true);
                            }
                            // 添加刚请求的数据；
                            galleries.addAll(moreGalls);
                            // 显示数据；
                            commonAdapter.setItems(galleries);
                            loadMoreAdapter.notifyDataSetChanged();
                        }

                        // The toasts come after the append: offline with a full page, the 20 rows
                        // still appear, load-more stays on, and then the offline message shows.
                        if (!mApp.isOnlineLogin()) {
                            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                            return;
                        }
                        if (!ConnectUtil.isNetworkConnected(mContext)) {
                            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                            return;
                        }

                    }

                }
            }, new ConsumerCallback<Throwable>() { //error consumer
                // Stops the loading state if there is an adapter and shows the error message
                // carried by the Throwable, which is the strErr text from the failed query.
                @Override
                public void accept(Throwable e) throws Exception {
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.loadingComplete();
                    }
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

            // Tracked here so it can be disposed together with the other subscriptions this
            // container holds.
            compositeDisposable.add(disposable);

        } else if("2".equals(mTaskBiz.getId())){
            // Type "2" queries synchronously on the calling thread, with no progress dialog and no
            // drone lookup; the branches for "3", "4", "5", "-7" and "7" follow the same pattern.
            int pager = taskWjbsPrjs.size() / 20;
            List<TaskWjbsPrj> taskWjbsPrjs1 = new ArrayList<>();
            // On -1 the error is shown and loading is marked complete, so the adapter is not left
            // waiting for a page that never comes.
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getWjbsPrjsFromDb(taskWjbsPrjs1, mFilterBean, et_searchkey.getText().toString().trim(), pager, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            // With no adapter, the fetched rows are dropped and taskWjbsPrjs keeps its size, so
            // the next call asks for the same page again.
            if (loadMoreAdapter == null) {
                return;
            } else {
                loadMoreAdapter.loadingComplete();
            }

            // The same layout-pass deferral as in type "1" is used here.
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskWjbsPrjs1.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        // Rows go into the field list itself; unlike type "1", no setItems call
                        // follows.
                        taskWjbsPrjs.addAll(taskWjbsPrjs1);

                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                if (taskWjbsPrjs1.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                taskWjbsPrjs.addAll(taskWjbsPrjs1);
                loadMoreAdapter.notifyDataSetChanged();
            }

        }
        else if("3".equals(mTaskBiz.getId())){
            // Type "3" pages taskXcPrjs through getRcxcPrjsFromDb with the same filter, search key
            // and failure handling.
            int pager = taskXcPrjs.size() / 20;
            List<TaskXcJgPrj> taskXcPrjs1 = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getRcxcPrjsFromDb(taskXcPrjs1, mFilterBean, et_searchkey.getText().toString().trim(), pager, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            } else {
                loadMoreAdapter.loadingComplete();
            }

            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskXcPrjs1.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskXcPrjs.addAll(taskXcPrjs1);

                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                if (taskXcPrjs1.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                taskXcPrjs.addAll(taskXcPrjs1);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
        else if("4".equals(mTaskBiz.getId())){
            // Type "4" pages taskJgPrjs through getXmjgPrjsFromDb the same way.
            int pager = taskJgPrjs.size() / 20;
            List<TaskXcJgPrj> taskJgPrjs1 = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getXmjgPrjsFromDb(taskJgPrjs1, mFilterBean, et_searchkey.getText().toString().trim(), pager, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            } else {
                loadMoreAdapter.loadingComplete();
            }

            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskJgPrjs1.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskJgPrjs.addAll(taskJgPrjs1);

                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                if (taskJgPrjs1.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                taskJgPrjs.addAll(taskJgPrjs1);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
        else if("5".equals(mTaskBiz.getId())){
            // Type "5" pages taskXfjbPrjs through getXfjbPrjsFromDb the same way.
            int pager = taskXfjbPrjs.size() / 20;
            List<TaskXfjbPrj> taskjgi_xfjbPrjs1 = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfjbPrjsFromDb(taskjgi_xfjbPrjs1, mFilterBean, et_searchkey.getText().toString().trim(), pager, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            } else {
                loadMoreAdapter.loadingComplete();
            }

            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskjgi_xfjbPrjs1.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskXfjbPrjs.addAll(taskjgi_xfjbPrjs1);

                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                if (taskjgi_xfjbPrjs1.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                taskXfjbPrjs.addAll(taskjgi_xfjbPrjs1);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
        else if("6".equals(mTaskBiz.getId())){
            // Type "6" also passes batchFilterList. Unlike type "1", a non-empty page here goes on
            // to the drone lookup without checking the login mode or the network.
            int pager = taskDczfPrjs.size() / 20;
            List<TaskDczfPrj> taskDczfPrjs1 = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjsFromDb(taskDczfPrjs1, mFilterBean,batchFilterList, et_searchkey.getText().toString().trim(), pager, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }

            // An empty page never reaches the drone lookup; the method returns at the end of this
            // block in every case.
            if(taskDczfPrjs1.size()==0){
                // Nothing happens here when there is no adapter and the device is online with a
                // network; in every other case the empty page is appended, which turns load-more
                // off.
                if (loadMoreAdapter==null && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {

                }else {
                    loadMoreAdapter.loadingComplete();
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (taskDczfPrjs1.size() == 20) {
                                    loadMoreAdapter.setLoadMore(true);
                                } else {
                                    loadMoreAdapter.setLoadMore(false);
                                }
                                taskDczfPrjs.addAll(taskDczfPrjs1);

                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (taskDczfPrjs1.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskDczfPrjs.addAll(taskDczfPrjs1);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }

                // The offline and no-network toasts only explain why nothing more came back; the
                // return that follows is reached either way.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                return;
            }


            //刷新数据
            final HashMap<String, String> map = new HashMap<>();
            //id字符串
            final StringBuilder builder = new StringBuilder();
            // Joins each project's gallery id, not its own id, because the map returned by
            // getDroneTime is looked up by gallery id below.
            for (TaskDczfPrj mEntity : taskDczfPrjs1) {
                builder.append(mEntity.getGalleryId());
                builder.append(",");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);

            }
            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setMessage("请稍后...");
            mProgress.show();
            // The lookup and the write-back follow the same worker-then-UI-thread order as type
            // "1", with the dialog dismissed first on the UI thread.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    final boolean bResult = mApp.getSurveyLogic().getDroneTime(builder.toString(), map, strErr);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            // When the lookup fails, this page is still appended, without the
                            // drone update, and the tab counts are left as they were.
                            if (!bResult) {
                                if (loadMoreAdapter != null) {
                                    loadMoreAdapter.loadingComplete();
                                    // The page is appended with the same full-page rule, but
                                    // without the drone changes.
                                    loadMoreAdapter.setLoadMore(taskDczfPrjs1.size() == 20);
                                    taskDczfPrjs.addAll(taskDczfPrjs1);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                return;
                            }

                            //更新数据得操作
                            for (TaskDczfPrj prj : taskDczfPrjs1) {
                                // Same newer-time rule as type "1", keyed by the project's gallery
                                // id; a missing entry parses with default 0 and so changes
                                // nothing.
                                if (prj.getDroneTime() < com.garralin.cloudquery_leader.util.StringUtil.getLong(String.valueOf(map.get(prj.getGalleryId())), 0)) {

                                    prj.setDroneState(1);
                                    prj.setDroneTime(com.garralin.cloudquery_leader.util.StringUtil.getLong(String.valueOf(map.get(prj.getGalleryId())), 0));
                                    // Saves the new drone state and time under the current task id
                                    // and the project's gallery id.
                                    GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), prj.getGalleryId(), prj.getDroneState(), prj.getDroneTime(), strErr);
                                    TaskDczfTb
                                            tb = new TaskDczfTb();
                                    // Loads the project's TaskDczfTb into tb by project id, so the
                                    // state check below can run on it together with prj and its
                                    // media count.
                                    GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfTbsByPrjIdFromDb(prj.getId(), tb, strErr);
                                    //底库先本地修改状态，自动重新判定状态
                                    Constant.checkTaskTbStateAfterInfoChange
                                            (tb, prj, GalleryDbManager.
                                                    getInstance(mContext).
                                                    getMediaListSizeByGalleryIdFromDb(tb.getId(), strErr));

                                    // Stamps tb with the current time in milliseconds; if the
                                    // update fails, the error is only logged.
                                    if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(tb.getBizid(),
                                            tb.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                        Log.e("haha", "backBtnClick: " + strErr);
                                    }

                                    // Marks the project as the user's own task, writes prj and tb
                                    // back with the flag true, and then reloads the tb state into
                                    // prj from the database.
                                    prj.setMyTask(true);
                                    GalleryDbManager.getInstance(mContext).insertDczfPrjToDb(prj, true, strErr);
                                    GalleryDbManager.getInstance(mContext).insertDczfTbToDb(tb, true, strErr);
                                    GalleryDbManager.getInstance(mContext).getTbStateFromDb(prj, strErr);



                                }
                            }


                            // If the adapter is null the page is not appended, but the tab counts
                            // below are still refreshed.
                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.loadingComplete();

                                if (recyclerView.isComputingLayout()) {
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (taskDczfPrjs1.size() == 20) {
                                                loadMoreAdapter.setLoadMore(true);
                                            } else {
                                                loadMoreAdapter.setLoadMore(false);
                                            }
                                            taskDczfPrjs.addAll(taskDczfPrjs1);

                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    if (taskDczfPrjs1.size() == 20) {
                                        loadMoreAdapter.setLoadMore(true);
                                    } else {
                                        loadMoreAdapter.setLoadMore(false);
                                    }
                                    taskDczfPrjs.addAll(taskDczfPrjs1);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            }



                            //刷新tab数量
                            tv_dczf_num_all.setText("全部("+ GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) +")");
                            // The three counts are read only after this page's drone updates have
                            // been written, so the labels include them; the failed-lookup path
                            // returns before reaching here.
                            tv_dczf_num_xf.setText("核实任务("+GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr)+")");
                            tv_dczf_num_my.setText("我的("+GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr)+")");



                        }
                    });

                }
            });

        } else if("-7".equals(mTaskBiz.getId())){

            // Type "-7" pages taskLzgdBeans through getLzgdBeansFromDb, passing batchFilterList as
            // type "6" does; there is no drone lookup.
            int pager = taskLzgdBeans.size() / 20;
            List<TaskLzgdBean> taskLzgdBeans1 = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdBeansFromDb(taskLzgdBeans1, mFilterBean,batchFilterList, et_searchkey.getText().toString().trim(), pager, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            } else {
                loadMoreAdapter.loadingComplete();
            }

            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskLzgdBeans1.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskLzgdBeans.addAll(taskLzgdBeans1);

                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                if (taskLzgdBeans1.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                taskLzgdBeans.addAll(taskLzgdBeans1);
                loadMoreAdapter.notifyDataSetChanged();
            }


        }
        else if("7".equals(mTaskBiz.getId())){

            // Type "7" pages taskJflzBeans the same way.
            int pager = taskJflzBeans.size() / 20;
            List<TaskJflzBean> taskJflzBeans1 = new ArrayList<>();


            // Besides the shared filters, this query receives an empty string in the argument just
            // before strErr.
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzBeansFromDb(taskJflzBeans1, mFilterBean,batchFilterList, et_searchkey.getText().toString().trim(), pager, "", strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                }
                return;
            }
            if (loadMoreAdapter == null) {
                return;
            } else {
                loadMoreAdapter.loadingComplete();
            }

            // The same deferral and full-page rule close this branch.
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskJflzBeans1.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskJflzBeans.addAll(taskJflzBeans1);

                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                if (taskJflzBeans1.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                taskJflzBeans.addAll(taskJflzBeans1);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
    }
}
