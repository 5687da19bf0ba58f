/*
 * Loads the first page of a daily-task list from the local gallery database and pushes it into a
 * load-more adapter. The id of the current TaskBiz picks which query runs and which result list it
 * fills. Search text, filter bean, sort order, task state and batch filters held in fields shape
 * each query, and one shared StringBuffer collects error text from database and network calls. For
 * ids "1" and "6", rows are read on the calling thread, a background thread then asks the survey
 * logic for drone times, and a UI-thread callback merges newer times into the rows and the
 * database before showing them. Where an adapter is attached, each branch ends its loading state
 * and enables paging only after a full page of 20 rows.
 */
package com.garralin.cloudquery_leader.dailytask;

import adapter.LoadMoreAdapter;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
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
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import app.recycler.CommonAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the per-id result lists, the filter and paging state, and the views that initDatas reads
 * and writes; result lists are cleared and refilled in place rather than replaced, so the same
 * list objects stay referenced.
 */
public class DailyTaskTbListMgr extends BaseUIMgr implements View.OnClickListener {

    /**
     * Value returned by the latest list query; the code treats -1 as failure, with the reason in
     * strErr.
     */
    private int count;

    /**
     * Its trimmed text is the search key passed to every branch's query.
     */
    private GwEditText et_searchkey;

    /**
     * Its id selects the branch in initDatas, and in the drone updates of ids "1" and "6" the same
     * id is the biz id passed to updateDroneStateAndTime; when it is null, initDatas only ends the
     * adapter's loading state.
     */
    private TaskBiz mTaskBiz;

    /**
     * Task state filter, used only by the "1" branch query.
     */
    private TaskState currentState;

    /**
     * Tab labels whose text is rebuilt with counts by the "6", "-7" and "7" branches; "7" writes
     * only the first and last of them, with different captions.
     */
    private TextView tv_dczf_num_all, tv_dczf_num_xf, tv_dczf_num_my;

    /**
     * Holds the loading and load-more state; every path that finishes reading rows calls
     * loadingComplete on it when it is non-null.
     */
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Receives the galleries list through setItems in the "1" branch; the other branches only
     * refill their field lists and notify loadMoreAdapter.
     */
    private CommonAdapter commonAdapter;
    /**
     * Filter passed to the queries of ids "2" to "7"; the "1" branch uses timeSortType and
     * currentState instead.
     */
    private FilterBean mFilterBean;

    /**
     * Batch choices passed to the "6", "-7" and "7" queries; after a successful query the entries
     * whose isSelect is true are copied into selectBatchFilterList.
     */
    private List<BatchFilterBean> batchFilterList = new ArrayList<>();
    //筛选条件中选中的批次
    private List<BatchFilterBean> selectBatchFilterList = new ArrayList<>();

    /**
     * Created on first use and reused, then shown non-cancelable while the drone-time request
     * runs, so neither back nor an outside touch closes it; the UI-thread callback dismisses it.
     */
    private ProgressDialog mProgress;
    /**
     * Its id is the project key for the "1" branch query, so it must be set before initDatas runs
     * with that biz id.
     */
    private TaskPrj mTaskPrj;


    /**
     * Page rows per biz id: "2" fills this list, "3" taskXcPrjs, "4" taskJgPrjs, "5" taskXfjbPrjs,
     * "6" taskDczfPrjs, "-7" taskLzgdBeans and "7" taskJflzBeans.
     */
    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<TaskLzgdBean> taskLzgdBeans = new ArrayList<>();
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<>();
    /**
     * Rows for id "1"; it is handed to the "1" query together with the offset and is later given
     * to commonAdapter.setItems.
     */
    private List<Gallery> galleries = new ArrayList<>();

    /**
     * Sort order for the "1" query only, starting at DEF_TIME_SORTTYPE.
     */
    private SortType timeSortType = DEF_TIME_SORTTYPE;

    /**
     * Shared error buffer for all database and network calls here; the background thread and the
     * UI thread both write to it, and StringBuffer's methods are synchronized.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * Runs the first-page query, offset 0, for the current biz id and shows the result; any id
     * other than "1" to "7" or "-7" matches no branch and leaves the lists and adapter unchanged.
     */
    private void initDatas() {
        // With no biz there is nothing to query, but the adapter's loading indicator must still be
        // stopped.
        if (null == mTaskBiz) {
            if (null != loadMoreAdapter)
                loadMoreAdapter.loadingComplete();
            return;
        }

        if ("1".equals(mTaskBiz.getId())) {
            //一般任务图斑
            count = GalleryDbManager.getInstance(mContext).getYbrwTbsFromDb(mTaskPrj.getId(),
                    timeSortType, currentState, et_searchkey.getText().toString().trim(), 0,
                    galleries, strErr);
            // On -1 the loading state ends and the message is shown, leaving the adapter's items
            // as they were.
            if (count == -1) {
                if (null != loadMoreAdapter)
                    loadMoreAdapter.loadingComplete();
                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }

            // The drone-time fetch runs only when there are rows, the login is online and the
            // network is up; if any of these fails, the else branch shows the local rows as they
            // are.
            if (!(galleries.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext))) {
                HashMap<String, String> hashMap = new HashMap<>();
                StringBuilder ids = new StringBuilder();
                // Joins the ids with commas and drops the trailing one, e.g. ids a and b build
                // "a,b," and end as "a,b".
                for (Gallery gallery : galleries) {
                    ids.append(gallery.getId()).append(",");
                }
                if (ids.length() > 0)
                    ids.deleteCharAt(ids.length() - 1);
                // Built lazily so a single dialog serves repeated calls.
                if (null == mProgress)
                    mProgress = new ProgressDialog(mContext);
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setMessage("请稍后...");
                mProgress.show();
                // ids and hashMap are captured by the anonymous classes, so they must stay
                // effectively final; the network call runs off the UI thread, and only the inner
                // runnable touches views.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // getDroneTime reports failure by returning false with the reason in
                        // strErr; on success hashMap holds server times looked up by gallery id
                        // below.
                        final boolean bResult = mApp.getSurveyLogic().getDroneTime(ids.toString(),
                                hashMap, strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismissing first closes the dialog on both outcomes.
                                if (null != mProgress && mProgress.isShowing())
                                    mProgress.dismiss();
                                // On failure the local rows are still shown, without the drone
                                // update, and the error shows.
                                if (!bResult) {
                                    if (null != loadMoreAdapter) {
                                        loadMoreAdapter.loadingComplete();
                                        // setLoadMore(size == 20) is the same full-page test the
                                        // success path writes as an if/else.
                                        loadMoreAdapter.setLoadMore(galleries.size() == 20);
                                        commonAdapter.setItems(galleries);
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                } else {
                                    // Only rows whose server time is newer are changed; e.g. local
                                    // 1000 with server "1500" sets drone state 1 and time 1500,
                                    // while server "900" or an equal "1000" leaves the row alone.
                                    for (Gallery gallery : galleries) {
                                        //服务端时间较新时更新本地无人机状态
                                        if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(hashMap.get(gallery.getId())), 0)) {
                                            // The server value is parsed again with the same call;
                                            // an id absent from the map gives the text "null",
                                            // handed to getLong with fallback 0.
                                            gallery.setDroneState(1);
                                            gallery.setDroneTime(StringUtil.getLong(String.valueOf(hashMap.get(gallery.getId())), 0));
                                            // Stores the new drone state and time under the
                                            // current biz id before the state check, so the
                                            // database and the in-memory gallery agree.
                                            GalleryDbManager.getInstance(mContext.getApplicationContext())
                                                    .updateDroneStateAndTime(mTaskBiz.getId(), gallery.getId(), gallery.getDroneState(),
                                                            gallery.getDroneTime(), strErr);

                                            // A new TaskPrj with only bizId "1" set is passed to
                                            // the state check, as this branch has no per-row
                                            // project object.
                                            TaskPrj prj = new TaskPrj();
                                            prj.setBizId("1");
                                            //调查状态校正
                                            Constant.checkTaskTbStateAfterInfoChange(
                                                    gallery,
                                                    prj,
                                                    GalleryDbManager.getInstance(mContext).getMediaListSizeByGalleryIdFromDb(gallery.getId(), strErr));
                                            // A failed modify-time stamp is only logged; the row
                                            // is still processed and saved.
                                            if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),
                                                    gallery.getId(), String.valueOf(System.currentTimeMillis()),
                                                    strErr)) Log.e("haha", "backBtnClick: " + strErr);

                                            // A gallery in task state 2 is changed in the database
                                            // first, and only when that succeeds is the in-memory
                                            // state set to 3, so the list shows what was stored.
                                            if (gallery.getTaskState() == 2) {
                                                boolean istrue = GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(),
                                                        strErr);
                                                if (!istrue) {
                                                    Log.e("haha", "修改图斑调查状态失败: " + strErr);
                                                } else {
                                                    gallery.setTaskState(3);
                                                }
                                            }
                                            // Writes the whole gallery back last, so the stored
                                            // row holds the new drone fields and any state set
                                            // above.
                                            GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery, strErr);
                                        }
                                    }
                                    if (null != loadMoreAdapter) {
                                        loadMoreAdapter.loadingComplete();

                                        // 20 rows means a full page and more may follow: 20
                                        // enables load-more, 13 disables it.
                                        if (galleries.size() == 20) {
                                            loadMoreAdapter.setLoadMore(true);
                                        } else {
                                            loadMoreAdapter.setLoadMore(false);
                                        }
                                        commonAdapter.setItems(galleries);
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                };
                // Starts the background work; initDatas returns at once and the list is updated
                // later from the UI-thread callback.
                ThreadUtil.runOnSubThreadC(runnable);
            } else {
                // Local rows are shown unchanged; a toast explains the skipped fetch only for an
                // offline login or a missing network, not for an empty list.
                if (null != loadMoreAdapter) {
                    loadMoreAdapter.loadingComplete();

                    if (galleries.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    commonAdapter.setItems(galleries);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                if (!mApp.isOnlineLogin())
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                else if (!ConnectUtil.isNetworkConnected(mContext))
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            }
        } else if ("2".equals(mTaskBiz.getId())) {
            // Branches "2" to "5" share one flow: query offset 0 into a new list, end loading, set
            // load-more from the full-page test, then clear and refill the field list.
            List<TaskWjbsPrj> list = new ArrayList<>();
            count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getWjbsPrjsFromDb(list,
                    mFilterBean,
                    et_searchkey.getText().toString().trim(),
                    0,
                    strErr);
            if (count == -1) {
                if(null != loadMoreAdapter)
                    loadMoreAdapter.loadingComplete();
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }

            // With no adapter these branches return before storing the rows, so the field list
            // keeps its previous content.
            if(null == loadMoreAdapter)
                return;
            loadMoreAdapter.loadingComplete();

            if (list.size() == 20) {
                loadMoreAdapter.setLoadMore(true);
            } else {
                loadMoreAdapter.setLoadMore(false);
            }
            // Cleared only after a successful query, so a failed query leaves the previous rows in
            // place.
            taskWjbsPrjs.clear();
            taskWjbsPrjs.addAll(list);
            loadMoreAdapter.notifyDataSetChanged();
        } else if ("3".equals(mTaskBiz.getId())) {
            //日常巡查
            List<TaskXcJgPrj> list = new ArrayList<>();
            // Same flow as branch "2", storing into taskXcPrjs.
            count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getRcxcPrjsFromDb(list, mFilterBean,
                    et_searchkey.getText().toString().trim(),
                    0,
                    strErr);
            if (count == -1) {
                if(null != loadMoreAdapter)
                    loadMoreAdapter.loadingComplete();
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }

            if(null == loadMoreAdapter)
                return;
            loadMoreAdapter.loadingComplete();
            if (list.size() == 20) {
                loadMoreAdapter.setLoadMore(true);
            } else {
                loadMoreAdapter.setLoadMore(false);
            }
            taskXcPrjs.clear();
            taskXcPrjs.addAll(list);
            loadMoreAdapter.notifyDataSetChanged();
        } else if ("4".equals(mTaskBiz.getId())) {
            List<TaskXcJgPrj> list = new ArrayList<>();
            // Same flow again, storing into taskJgPrjs.
            count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getXmjgPrjsFromDb(list, mFilterBean,
                    et_searchkey.getText().toString().trim(),
                    0,
                    strErr);
            if (count == -1) {
                if(null != loadMoreAdapter)
                    loadMoreAdapter.loadingComplete();
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }

            if(null == loadMoreAdapter)
                return;
            loadMoreAdapter.loadingComplete();
            if (list.size() == 20) {
                loadMoreAdapter.setLoadMore(true);
            } else {
                loadMoreAdapter.setLoadMore(false);
            }
            taskJgPrjs.clear();
            taskJgPrjs.addAll(list);
            loadMoreAdapter.notifyDataSetChanged();
        } else if ("5".equals(mTaskBiz.getId())) {
            List<TaskXfjbPrj> list = new ArrayList<>();
            // Same flow again, storing into taskXfjbPrjs.
            count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfjbPrjsFromDb(list, mFilterBean,
                    et_searchkey.getText().toString().trim(),
                    0,
                    strErr);
            if (count == -1) {
                if(null != loadMoreAdapter)
                    loadMoreAdapter.loadingComplete();
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }

            if(null == loadMoreAdapter)
                return;
            loadMoreAdapter.loadingComplete();

            if (list.size() == 20) {
                loadMoreAdapter.setLoadMore(true);
            } else {
                loadMoreAdapter.setLoadMore(false);
            }
            taskXfjbPrjs.clear();
            taskXfjbPrjs.addAll(list);
            loadMoreAdapter.notifyDataSetChanged();
        } else if ("6".equals(mTaskBiz.getId())) {
            List<TaskDczfPrj> list = new ArrayList<>();
            // Unlike "2" to "5", this query also takes batchFilterList.
            count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjsFromDb(
                    list,
                    mFilterBean,
                    batchFilterList,
                    et_searchkey.getText().toString().trim(),
                    0,
                    strErr);
            // Like branches "2" to "5", this failure path also ends the loading state.
            if (count == -1) {
                if(null != loadMoreAdapter)
                    loadMoreAdapter.loadingComplete();
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }

            //刷新一下筛选条件选中的批次
            selectBatchFilterList.clear();
            // Each selected batch is copied as a new bean marked selected, so later toggles on
            // batchFilterList entries do not change this snapshot; e.g. three batches with the
            // first and third selected leave two copies.
            for (BatchFilterBean bean : batchFilterList) {
                if (bean.isSelect()) {
                    selectBatchFilterList.add(new BatchFilterBean(bean.getBatch(), true));
                }
            }

            // Tab counts are read right after the query, before the drone fetch, and read again at
            // the end of the success path, which rewrites rows.
            tv_dczf_num_all.setText("全部(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
            tv_dczf_num_xf.setText("核实任务(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
            tv_dczf_num_my.setText("我的(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");

            // Same gate as the "1" branch: drone times are fetched only with rows, an online login
            // and a network.
            if (!(list.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext))) {
                HashMap<String, String> hashMap = new HashMap<>();
                StringBuilder ids = new StringBuilder();
                //将所有图斑id放到一起去
                for (TaskDczfPrj taskDczfPrj : list) {
                    // The key is each project's gallery id, not the project id; the result map is
                    // read by the same key.
                    ids.append(taskDczfPrj.getGalleryId()).append(",");
                }
                if (ids.length() > 0)
                    ids.deleteCharAt(ids.length() - 1);

                if (null == mProgress)
                    mProgress = new ProgressDialog(mContext);
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setMessage("请稍后...");
                mProgress.show();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        final boolean bResult = mApp.getSurveyLogic().getDroneTime(ids.toString(),
                                hashMap, strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mProgress && mProgress.isShowing())
                                    mProgress.dismiss();
                                // Same failure handling as the "1" branch, except the rows are
                                // copied into taskDczfPrjs instead of being set on commonAdapter.
                                if (!bResult) {
                                    if(null != loadMoreAdapter) {
                                        loadMoreAdapter.loadingComplete();
                                        loadMoreAdapter.setLoadMore(list.size() == 20);
                                        taskDczfPrjs.clear();
                                        taskDczfPrjs.addAll(list);
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                } else {
                                    for (TaskDczfPrj dczfPrj : list) {
                                        // Same newer-time test as the "1" branch, keyed by the
                                        // project's gallery id.
                                        if (dczfPrj.getDroneTime() < StringUtil.getLong(String.valueOf(hashMap.get(dczfPrj.getGalleryId())), 0)) {
                                            dczfPrj.setDroneState(1);
                                            dczfPrj.setDroneTime(StringUtil.getLong(String.valueOf(hashMap.get(dczfPrj.getGalleryId())), 0));
                                            GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(
                                                    mTaskBiz.getId(),
                                                    dczfPrj.getGalleryId(),
                                                    dczfPrj.getDroneState(),
                                                    dczfPrj.getDroneTime(),
                                                    strErr);

                                            //查询当前图斑
                                            TaskDczfTb tb = new TaskDczfTb();
                                            // Loads tb by project id; the state check, the
                                            // modify-time stamp and the insert below all use tb,
                                            // so it must be loaded first.
                                            GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfTbsByPrjIdFromDb(dczfPrj.getId(), tb, strErr);
                                            //调查状态校正
                                            Constant.checkTaskTbStateAfterInfoChange(
                                                    tb,
                                                    dczfPrj,
                                                    GalleryDbManager.getInstance(mContext).getMediaListSizeByGalleryIdFromDb(tb.getId(), strErr));
                                            if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(tb.getBizid(), tb.getId(), String.valueOf(System.currentTimeMillis()),
                                                    strErr)) {
                                                Log.e("haha", "backBtnClick: " + strErr);
                                            }

                                            // The project is flagged with setMyTask(true) and
                                            // saved together with tb after the state check, so the
                                            // stored rows carry the corrected state.
                                            dczfPrj.setMyTask(true);
                                            GalleryDbManager.getInstance(mContext)
                                                    .insertDczfPrjToDb(dczfPrj, true, strErr);
                                            GalleryDbManager.getInstance(mContext)
                                                    .insertDczfTbToDb(tb, true, strErr);

                                            // Reloads the state for dczfPrj from the database
                                            // after both inserts.
                                            GalleryDbManager.getInstance(mContext)
                                                    .getTbStateFromDb(dczfPrj, strErr);
                                        }
                                    }
                                    // The list is refilled only after the loop, so every changed
                                    // project is shown with its new drone fields.
                                    if(null != loadMoreAdapter){
                                        loadMoreAdapter.loadingComplete();
                                        if (list.size() == 20){
                                            loadMoreAdapter.setLoadMore(true);
                                        } else {
                                            loadMoreAdapter.setLoadMore(false);
                                        }
                                        taskDczfPrjs.clear();
                                        taskDczfPrjs.addAll(list);
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }

                                    // Recounted after the inserts so the labels reflect the
                                    // rewritten rows.
                                    tv_dczf_num_all.setText("全部(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                                    tv_dczf_num_xf.setText("核实任务(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
                                    tv_dczf_num_my.setText("我的(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");
                                }
                            }
                        });
                    }
                };
                // Starts the background work; the "6" list is filled later by the UI-thread
                // callback.
                ThreadUtil.runOnSubThreadC(runnable);
            } else {
                // Same local-only display and toasts as the "1" branch's else path, storing into
                // taskDczfPrjs.
                if (null != loadMoreAdapter) {
                    loadMoreAdapter.loadingComplete();
                    if (list.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskDczfPrjs.clear();
                    taskDczfPrjs.addAll(list);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                if (!mApp.isOnlineLogin())
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                else if (!ConnectUtil.isNetworkConnected(mContext))
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            }
        } else if ("-7".equals(mTaskBiz.getId())) {
            List<TaskLzgdBean> list = new ArrayList<>();
            // Takes batch filters like "6" but has no drone fetch; rows are shown straight from
            // the database.
            count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdBeansFromDb(
                    list,
                    mFilterBean,
                    batchFilterList,
                    et_searchkey.getText().toString().trim(),
                    0,
                    strErr);
            if (count == -1) {
                if(null != loadMoreAdapter)
                    loadMoreAdapter.loadingComplete();
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }

            // Unlike "2" to "5", a null adapter does not end this branch: the batch snapshot and
            // tab labels below are refreshed either way.
            if (null != loadMoreAdapter) {
                loadMoreAdapter.loadingComplete();
                if (list.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                taskLzgdBeans.clear();
                taskLzgdBeans.addAll(list);
                loadMoreAdapter.notifyDataSetChanged();
            }

            //刷新一下筛选条件选中的批次
            selectBatchFilterList.clear();
            for (BatchFilterBean bean : batchFilterList) {
                if (bean.isSelect()) {
                    selectBatchFilterList.add(new BatchFilterBean(bean.getBatch(), true));
                }
            }

            // The three labels use the same captions as "6" but are filled from the Lzgd count
            // queries.
            tv_dczf_num_all.setText("全部(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdPrjSize(strErr) + ")");
            tv_dczf_num_xf.setText("核实任务(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfLzgdPrjSize(strErr) + ")");
            tv_dczf_num_my.setText("我的(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyLzgdPrjSize(strErr) + ")");
        } else if ("7".equals(mTaskBiz.getId())) {
            List<TaskJflzBean> list = new ArrayList<>();
            // This query takes one more argument, an empty string here, before strErr.
            count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzBeansFromDb(
                    list,
                    mFilterBean,
                    batchFilterList,
                    et_searchkey.getText().toString().trim(),
                    0,
                    "",
                    strErr);
            if (count == -1) {
                if(null != loadMoreAdapter)
                    loadMoreAdapter.loadingComplete();
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                return;
            }

            // Stores rows and sets paging as in "-7"; with no adapter the rows are not stored, but
            // the snapshot and labels below still refresh.
            if (null != loadMoreAdapter) {
                loadMoreAdapter.loadingComplete();
                if (list.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                taskJflzBeans.clear();
                taskJflzBeans.addAll(list);
                loadMoreAdapter.notifyDataSetChanged();
            }

            //刷新一下筛选条件选中的批次
            selectBatchFilterList.clear();
            for (BatchFilterBean bean : batchFilterList) {
                if (bean.isSelect()) {
                    selectBatchFilterList.add(new BatchFilterBean(bean.getBatch(), true));
                }
            }

            // Only two labels are set, each with a count from getJflzTbNumFromDb for the captions
            // 图斑 and 房屋; tv_dczf_num_xf keeps whatever text it already had.
            tv_dczf_num_all.setText("图斑(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzTbNumFromDb(mTaskBiz, "图斑", strErr) + ")");
            tv_dczf_num_my.setText("房屋(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzTbNumFromDb(mTaskBiz, "房屋", strErr) + ")");
        }
    }

}
