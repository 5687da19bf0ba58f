/*
 * Loads the first page, up to 20 rows, of a task list for a selection screen and picks the data
 * source from the business root. For a TaskBiz, the biz id "1" to "6" selects a GalleryDbManager
 * query, and its rows land in the matching list field. For a LownerConfigInfo, rows come from
 * ConfigTaskDataManager reading tableName. Each branch stores the total in count, turns load-more
 * on only when exactly 20 rows came back, and refreshes the adapter. For biz "1" the loaded
 * galleries are also compared with drone times fetched on a worker thread, and newer ones are
 * written back to the database before the list is shown; failures surface through the shared
 * strErr buffer as toasts.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import app.recycler.CommonAdapter;
import loadmore.LoadMoreAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Wraps the list shown on screen; every branch skips its refresh when this is still null,
     * though a successful query has still updated count.
     */
    private LoadMoreAdapter loadMoreAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_dczf_num_all, tv_dczf_num_xf, tv_dczf_num_my;
    /**
     * Receives galleries through setItems, and only in the biz "1" branch; the other branches
     * refill their own list fields in place.
     */
    private CommonAdapter commonAdapter;
    private TaskBiz mTaskBiz;
    private BizRoot mBizRoot;
    /**
     * Filled by getYbrwTbsFromDb, which gets the list as an argument, while the query's return
     * value goes to count.
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * This list and the four below are cleared and refilled with addAll rather than reassigned, so
     * each keeps the same list object across reloads.
     */
    private  List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private  List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private  List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private  List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private  List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<TaskGroupInfo> searchGroupInfos;    // 搜索目标组或层的信息
    private TaskState currentState;//当前默认加载的图斑或任务状态
    private ProgressDialog mProgress;
    private String tableName;
    private ConfigTaskDataManager taskDataManager;
    /**
     * Total reported by the last query; in the TaskBiz branches -1 means the query failed and
     * strErr holds the reason.
     */
    private int count;

    private FilterBean mFilterBean;      // 搜索条件区域存储的自定义用于查询的bean对象
    private GwEditText et_searchkey;  // 搜索关键字
    /**
     * Passed to every query and to the drone-time call, and shown in a toast or logged when one of
     * them reports failure.
     */
    private StringBuffer strErr = new StringBuffer();//所有的错误字符存储对象

    private List<ConfigTaskTuban> tuben = new ArrayList<>();// 随手记类型的自定任务，对应的图斑数据实体

    private TaskPrj mTaskPrj;
    /**
     * Passed only to the biz "1" gallery query.
     */
    private  SortType timeSortType = DEF_TIME_SORTTYPE;// 时间上的排序

    // 按当前业务类型加载第一页数据并刷新列表
    private void initDatas() {
        if (mBizRoot == null) return;
        if (mBizRoot instanceof TaskBiz) {
            if (mTaskBiz == null) return;
            else {
                // Biz "1" loads gallery rows, then syncs drone times before showing them. Offset 0
                // requests the first page, and the search key is trimmed.
                if("1".equals(mTaskBiz.getId())) {
                    count = GalleryDbManager.getInstance(mContext).getYbrwTbsFromDb(mTaskPrj.getId(), timeSortType, currentState, et_searchkey.getText().toString().trim(), 0, galleries, strErr);
                    if(count == -1) {
                        Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        // With no rows there is nothing to sync, so the empty list is shown
                        // directly.
                        if(galleries.size() == 0) {
                            // 不继续执行
                            if(loadMoreAdapter != null) {
                                // Here the size is 0, so this always takes the else branch and
                                // turns load-more off.
                                if(galleries.size() == 20) {
                                    loadMoreAdapter.loadingComplete();
                                    loadMoreAdapter.setLoadMore(true);
                                } else {
                                    loadMoreAdapter.setLoadMore(false);
                                }

                                commonAdapter.setItems(galleries);
                                loadMoreAdapter.notifyDataSetChanged();

                            }
                            // Returns before checkSendBt at the end of the method.
                            return;
                        } else {
                            // Filled by getDroneTime and looked up with each gallery's id in the
                            // callback below.
                            final HashMap<String, Long> hashMap = new HashMap<>();
                            // Joins the ids with commas and drops the trailing comma, so ids a and
                            // b give "a,b".
                            final StringBuilder ids = new StringBuilder();
                            for (Gallery it: galleries) {
                                ids.append(it.getId());
                                ids.append(",");
                            }
                            if (ids.length() > 0) {
                                ids.deleteCharAt(ids.length() - 1);
                            }
                            // Reuses one dialog across reloads. It cannot be cancelled, so the
                            // list cannot be used until the UI callback dismisses it.
                            if (mProgress == null) {
                                mProgress = new ProgressDialog(mContext);
                            }
                            mProgress.setCancelable(false);
                            mProgress.setCanceledOnTouchOutside(false);
                            mProgress.setMessage("请稍后...");
                            mProgress.show();
                            // getDroneTime runs off the main thread, and the callback returns to
                            // the UI thread before it touches the dialog, the galleries or the
                            // adapters.
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {

                                    // bResult is final so the UI-thread runnable can read it; on
                                    // false the reason is left in strErr.
                                    final boolean bResult = app.getSurveyLogic().getDroneTime(ids.toString(), hashMap, strErr);
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();
                                            }

                                            // On failure the adapter is not given the newly loaded
                                            // galleries, so the previous contents stay on screen.
                                            if (!bResult) {
                                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                                return;
                                            } else {
                                                for (Gallery it : galleries) {
                                                    // An id missing from the map gives the string
                                                    // "null", which getLong turns into its fallback 0. A
                                                    // row changes only when the fetched time is newer:
                                                    // stored 1000 and fetched 1500 set drone state 1 and
                                                    // time 1500, while fetched 800 leaves the row alone.
                                                    if (it.getDroneTime() < StringUtil.getLong(String.valueOf(hashMap.get(it.getId())), 0)) {
                                                        it.setDroneState(1);
                                                        it.setDroneTime(StringUtil.getLong(String.valueOf(hashMap.get(it.getId())), 0));
                                                        // Persists the new drone state and time under the
                                                        // current biz id before the task state is rechecked.
                                                        GalleryDbManager.getInstance(
                                                                mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(),
                                                                it.getId(), it.getDroneState(), it.getDroneTime(), strErr);

                                                        // A throwaway TaskPrj carrying only biz id "1",
                                                        // passed together with the gallery's media count
                                                        // from the database to the state check.
                                                        TaskPrj taskPrj = new TaskPrj();
                                                        taskPrj.setBizId("1");
                                                        Constant.checkTaskTbStateAfterInfoChange(it, taskPrj,
                                                                GalleryDbManager.getInstance(mContext).getMediaListSizeByGalleryIdFromDb(it.getId(), strErr));


                                                        // Stamps the row as modified now; a failure is only
                                                        // logged and the loop goes on.
                                                        if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(it.getBizid(), it.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                                            Log.e("haha", "backBtnClick: " + String.valueOf(strErr));
                                                        }

                                                        // State 2 becomes 3 in memory only when the database
                                                        // change succeeds, so the shown state matches what
                                                        // was stored.
                                                        if (it.getTaskState() == 2) {
                                                            if (!GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(it.getId(), it.getBizid(), strErr)) {
                                                                Log.e("haha", "修改图斑调查状态失败: " + String.valueOf(strErr));
                                                            } else {
                                                                it.setTaskState(3);
                                                            }
                                                        }

                                                        // Writes the updated gallery back after all the
                                                        // field changes above.
                                                        GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(it, strErr);
                                                    }
                                                }
                                                // Refreshes the list only after every changed row
                                                // has been processed.
                                                if(loadMoreAdapter != null) {
                                                    if(galleries.size() == 20) {
                                                        loadMoreAdapter.loadingComplete();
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
                            });
                        }
                    }
                } else if ("2".equals(mTaskBiz.getId())) {
                    // The query fills a temporary list, so the shown list is replaced only on
                    // success. On -1 the previous rows stay and the method returns before
                    // checkSendBt.
                    List<TaskWjbsPrj> temp = new ArrayList<>();
                    count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getWjbsPrjsFromDb(temp,
                            mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
                    if(count == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }
                    if(loadMoreAdapter != null) {
                        // 20 is the page size: 20 rows mean another page may exist, while 13 rows
                        // mean this was the last page.
                        if(temp.size() == 20) {
                            loadMoreAdapter.loadingComplete();
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }

                        taskWjbsPrjs.clear();
                        taskWjbsPrjs.addAll(temp);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                } else if ("3".equals(mTaskBiz.getId())) {
                    // Same flow as biz "2", using the rcxc query, with the results going to
                    // taskXcPrjs.
                    List<TaskXcJgPrj> temp = new ArrayList<>();
                    count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getRcxcPrjsFromDb(temp,
                            mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
                    if(count == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }

                    if(loadMoreAdapter != null) {
                        if(temp.size() == 20) {
                            loadMoreAdapter.loadingComplete();
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }


                        taskXcPrjs.clear();
                        taskXcPrjs.addAll(temp);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                } else if ("4".equals(mTaskBiz.getId())) {
                    // Same flow again, using the xmjg query. It shares the TaskXcJgPrj type with
                    // biz "3" but stores into taskJgPrjs.
                    List<TaskXcJgPrj> temp = new ArrayList<>();
                    count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getXmjgPrjsFromDb(temp,
                            mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
                    if(count == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }

                    if(loadMoreAdapter != null) {
                        if(temp.size() == 20) {
                            loadMoreAdapter.loadingComplete();
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }

                        taskJgPrjs.clear();
                        taskJgPrjs.addAll(temp);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                } else if ("5".equals(mTaskBiz.getId())) {
                    // Same flow, using the xfjb query, with the results going to taskXfjbPrjs.
                    List<TaskXfjbPrj> temp = new ArrayList<>();
                    count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfjbPrjsFromDb(temp,
                            mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
                    if(count == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }

                    if(loadMoreAdapter != null) {
                        if(temp.size() == 20) {
                            loadMoreAdapter.loadingComplete();
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }

                        taskXfjbPrjs.clear();
                        taskXfjbPrjs.addAll(temp);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                } else if ("6".equals(mTaskBiz.getId())) {
                    // The dczf query takes an extra argument, passed as null here, in front of the
                    // search key.
                    List<TaskDczfPrj> temp = new ArrayList<>();
                    count = GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjsFromDb(temp, mFilterBean, null, et_searchkey.getText().toString().trim(), 0, strErr);
                    if (count == -1) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        return;
                    }
                    // The three tab labels show separate counts, each queried again from the
                    // database on every reload and written as e.g. "全部(12)".
                    tv_dczf_num_all.setText("全部(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                    tv_dczf_num_xf.setText("核实任务(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
                    tv_dczf_num_my.setText("我的(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");
                    if (loadMoreAdapter != null) {
                        if (temp.size() == 20) {
                            loadMoreAdapter.loadingComplete();
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }

                        taskDczfPrjs.clear();
                        taskDczfPrjs.addAll(temp);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (mBizRoot instanceof LownerConfigInfo) {
            // Without a filter, the first 20 rows of tableName are read with raw SQL, and count is
            // the whole table's size.
            String sql = "select * from " + tableName + " Limit 20 offset 0";
            List<ConfigTaskTuban> temp;
            if (mFilterBean == null) {
                temp = taskDataManager.selectDatas(sql, strErr);
                count = taskDataManager.selectDatasSize();
            } else {
                // QueryBean builds the where clause, its arguments and the order from mFilterBean.
                // searchGroupInfos are used only when a search key was typed.
                QueryBean queryBean;
                if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {
                    queryBean = new QueryBean(mFilterBean);
                } else {
                    queryBean = new QueryBean(mFilterBean, searchGroupInfos, et_searchkey.getText().toString().trim());
                }
                // Uses the same 20-row first page as the unfiltered path, and count is taken with
                // the same where clause so it matches the filtered rows.
                temp = taskDataManager.selectDatas(queryBean.whereCaseStr, queryBean.whereAgrs, queryBean.orderBy, "Limit 20 offset 0", strErr);
                count = taskDataManager.selectDatasSize(queryBean.whereCaseStr, queryBean.whereAgrs);
            }
            // Only this branch stops the swipe-refresh spinner.
            swipeRefreshLayout.setRefreshing(false);
            if (loadMoreAdapter != null) {
                // temp is null-checked here because the config queries may return no list at all.
                if (temp != null && temp.size() == 20) {
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                // Cleared even when temp is empty or null, so a query with no results empties the
                // shown list.
                tuben.clear();
                if (CollectionUtil.isNotEmpty(temp)) {
                    tuben.addAll(temp);
                }
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
        // In biz "1" this runs before the drone-time callback has finished, so it sees galleries
        // as loaded and not yet synced.
        checkSendBt();
    }
}
