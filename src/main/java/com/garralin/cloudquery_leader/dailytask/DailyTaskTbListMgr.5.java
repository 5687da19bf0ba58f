/*
 * Keeps a daily task list screen in step with its data. Two broadcast receivers reload the list
 * through initDatas, but only when the intent's bizid matches the current task business.
 * handleOfflineData runs only when the device is online and the login is online. It looks up
 * region and village data on a background thread for stored projects that lack a region code, then
 * reloads the list on the UI thread. initBatchRecycler fills the batch filter list from the
 * database according to the task business id, reapplies earlier selections and binds the adapter.
 * strErr is one error buffer shared by every database and server call here.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import app.recycler.CommonAdapter;
import java.util.ArrayList;
import java.util.List;

// Manages the daily task list screen: offline-data handling, batch filter list and recycler
// setup, and the broadcast receivers that refresh the list.
public class DailyTaskTbListMgr extends BaseUIMgr implements View.OnClickListener {

    /**
     * Created on the first offline-data pass and reused by later passes.
     */
    private ProgressDialog mProgress;
    /**
     * Written by database calls on the UI thread and by the worker thread in handleOfflineData;
     * only initBatchData shows its text, in a toast.
     */
    StringBuffer strErr = new StringBuffer();


    /**
     * Reloads only when the broadcast bizid equals mTaskBiz's id; a null on either side skips the
     * reload, and so does a bizid of "7" while the task id is "6".
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                initDatas();
            }
        }
    }

    /**
     * Uses the same bizid match as the upload receiver, applied to task.change broadcasts.
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                initDatas();
            }
        }
    }

    class DczfMsgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTaskBiz != null) {
                // result is not used
                "6".equals(mTaskBiz.getId());
            }
        }
    }

    /**
     * The null check on each field means a repeat call registers no second receiver for the same
     * action.
     */
    private void initBroadcast() {
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new TaskUploadBroadcastReceiver();
            mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));
        }

        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new TaskAddBroadcastReceiver();
            mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
        }

        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMsgBroadcastReceiver();
            mContext.registerReceiver(mDczfMsgBroadcastReceiver, new IntentFilter("new.msg.dczf"));
        }
    }

    /**
     * Both guards come before any database work, so an offline device or an offline login leaves
     * stored projects untouched.
     */
    private void handleOfflineData() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }

        if (!mApp.isOnlineLogin()) {
            return;
        }

        // The database call fills this list with projects whose region code is empty; if the call
        // returns false, nothing further happens.
        List<TaskJflzPrj> emptyJflzPrjs = new ArrayList<>();
        if (!GalleryDbManager.getInstance(mContext.getApplicationContext()).getEmptyXzqdmJflzPrjs(emptyJflzPrjs, strErr)) {
            return;
        }

        // With no such projects there is nothing to resolve, so no dialog is shown.
        if (!CollectionUtil.isNotEmpty(emptyJflzPrjs)) {
            return;
        }

        // The dialog can't be cancelled, so the screen stays blocked until the worker posts back
        // and dismisses it.
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在处理离线新增数据");
        mProgress.show();

        // The server lookups run off the UI thread; projects are handled one after another.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (TaskJflzPrj prj : emptyJflzPrjs) {
                    // Region and village lookups both use the longitude and latitude of the centre
                    // of the project's shape.
                    PubDef.GwPoint centerPoint = PubDef.GeoPointToGwPoint(MapUtil.getCenterPoint(prj.getShape()));
                    RegionEntity regionEntity = mApp.getSurveyLogic().getRegionFromServer(centerPoint.dLon, centerPoint.dLat, strErr);
                    // A region is applied only if both its name and its code are non-empty;
                    // otherwise the project keeps its current values.
                    if (regionEntity != null && !TextUtils.isEmpty(regionEntity.getName()) && !TextUtils.isEmpty(regionEntity.getCode())) {
                        prj.setXzqdm(regionEntity.getCode());
                        prj.setXzqmc(regionEntity.getName());
                    }

                    // Fresh buffers for each project stop one project's village text from carrying
                    // over to the next.
                    StringBuffer fullName = new StringBuffer();
                    StringBuffer jdxzqdmsys = new StringBuffer();
                    if (mApp.getSurveyLogic().getVillageInfo(fullName, jdxzqdmsys, centerPoint.dLon, centerPoint.dLat, strErr)) {
                        if (!TextUtils.isEmpty(fullName.toString())) {
                            prj.setXzqdmsys(fullName.toString());
                        }

                        if (!TextUtils.isEmpty(jdxzqdmsys.toString())) {
                            prj.setFwzl(jdxzqdmsys.toString());
                        }
                    }
                    // Written for every project even when both lookups fail, in which case the
                    // current field values are written back.
                    GalleryDbManager.getInstance(mContext.getApplicationContext()).updateJflzXzqdmAndFwzl(prj.getId(), prj.getXzqdm(), prj.getXzqmc(), prj.getXzqdmsys(), prj.getFwzl(), strErr);
                }
                // The dialog and the list reload must be touched on the UI thread.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reload happens only while the dialog is still showing.
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                            initDatas();
                        }
                    }
                });
            }
        }).start();
    }

    private TaskBiz mTaskBiz;
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;
    private DczfMsgBroadcastReceiver mDczfMsgBroadcastReceiver;
    private RecyclerView recycler_view_batch;
    private CommonAdapter<BatchFilterBean> batchFilterAdapter;
    /**
     * batchFilterList holds every batch for the current task; selectBatchFilterList holds the
     * chosen ones, matched by batch string.
     */
    private List<BatchFilterBean> batchFilterList = new ArrayList<>();
    private List<BatchFilterBean> selectBatchFilterList = new ArrayList<>();

    /**
     * The id picks the query: "6", "-7" and "7" each have their own batch list, and any other id,
     * or no task, leaves batchFilterList as it is. On failure the error text is toasted.
     */
    private void initBatchData() {
        if (mTaskBiz != null && "6".equals(mTaskBiz.getId())) {
            if (!GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfBatchList(batchFilterList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
            }
        } else if (mTaskBiz != null && "-7".equals(mTaskBiz.getId())) {
            if (!GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdBatchList(batchFilterList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
            }
        } else if (mTaskBiz != null && "7".equals(mTaskBiz.getId())) {
            if (!GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzBatchList(batchFilterList, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
            }
        }
    }

    private void initBatchRecycler() {
        initBatchData();

        // Each flag is first cleared and then set if any selected entry has the same batch. For
        // example, with batches A, B and C and selections B and Z, only B ends up selected.
        for (BatchFilterBean item : batchFilterList) {
            item.setSelect(false);
            for (BatchFilterBean selectBatchFilterBean : selectBatchFilterList) {
                if (item.getBatch().equals(selectBatchFilterBean.getBatch())) {
                    item.setSelect(true);
                    break;
                }
            }
        }

        (batchFilterAdapter = new CommonAdapter<BatchFilterBean>(mContext, BatchFilterBean.class, R.layout.item_batch_filter) {
            @Override
            protected void convert(CommonViewHolder holder, BatchFilterBean batchFilterBean, int i) {
                TextView tv_batch = (TextView) holder.getView(R.id.tv_batch);
                tv_batch.setText(batchFilterBean.getBatch());
                tv_batch.setSelected(batchFilterBean.isSelect());
                // A tap flips the flag on the bean itself and redraws the whole list;
                // selectBatchFilterList is not changed here.
                tv_batch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        batchFilterBean.setSelect(!batchFilterBean.isSelect());
                        batchFilterAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).setItems(batchFilterList);
        // recycler_view_batch must already be assigned before this line, or setAdapter has no view
        // to act on.
        recycler_view_batch.setAdapter(batchFilterAdapter);
    }
}
