/*
 * Lists BizRoot entries as rows, each with a name, a "new" marker and a delete icon. For a TaskBiz
 * row, the marker depends on the gallery database when the id is "6" and on the user database's
 * new-message count otherwise. For a LownerConfigInfo row, the marker depends on a query against
 * the package database stored at locaDbpath. Every database call in getView writes its error text
 * into the one shared strErr buffer. Taps on the delete icon are passed, with the row position, to
 * the listener registered through setDragAdapterListener.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.List;

/**
 * 专题拖拽的adapter
 */

public class TaskBizDragAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied: getCount and getItem read the caller's list directly, so a
     * null list fails on the first getCount.
     */
    private List<BizRoot> mTaskBizList;
    private DragAdapterListener mDragAdapterListener;
    // 保存错误信息
    private StringBuffer strErr = new StringBuffer();

    public TaskBizDragAdapter(List<BizRoot> taskBizList) {
        this.mTaskBizList = taskBizList;
    }

    @Override
    public int getCount() {
        return mTaskBizList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTaskBizList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder holder = null;
        // The view is inflated only when there is nothing to recycle; the holder goes into the tag
        // so later binds of a reused view skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_drag, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        if (mTaskBizList.get(position) instanceof TaskBiz) {

            TaskBiz taskBiz = (TaskBiz) mTaskBizList.get(position);
            // 有新信息需要显示的标记
            boolean hasnew = false;
            // 相册业务简单处理
            if ("6".equals(taskBiz.getId())) {
                // Only the biz whose id is the string "6" takes its marker from the gallery
                // database instead of the message count.
                hasnew = GalleryDbManager.getInstance(context.getApplicationContext()).isDczfNotStart(strErr);
            } else {
                // Any positive count shows the marker, e.g. 3 new messages gives VISIBLE and 0
                // gives GONE.
                int num = UserDbManager.getInstance(context.getApplicationContext()).getNewMessageNumByBizId(taskBiz.getId(), strErr);
                hasnew = num > 0;
            }

            // Both branches set the visibility because a recycled view may still carry the
            // previous row's marker state.
            if (hasnew)
                holder.tv_new.setVisibility(View.VISIBLE);
            else
                holder.tv_new.setVisibility(View.GONE);

            // 任务名称
            holder.tvName.setText(taskBiz.getName());
        } else if (mTaskBizList.get(position) instanceof LownerConfigInfo) {
            LownerConfigInfo taskBiz = (LownerConfigInfo) mTaskBizList.get(position);

            boolean bHasnew = false;
            // 检查任务包新消息：有字段且不存在 f_status <> 2 的记录时标记
            if (!TextUtils.isEmpty(taskBiz.locaDbpath)) {
                // A helper is opened on the package database on every bind, so scrolling back to a
                // row reads the database again.
                ConfigTaskDao mConfigTaskDbHelper = new ConfigTaskHelper(taskBiz.locaDbpath);
                List<ConfigTaskInfo> tasklist = mConfigTaskDbHelper.getConfigTaskInfos(ConfigTaskInfo.class);
                if (!CollectionUtil.isEmpty(tasklist)) {
                    // Only the first configuration record is consulted; its f_tablename selects
                    // both the field list and the data table queried below.
                    ConfigTaskInfo configTaskInfo = tasklist.get(0);
                    List<TaskField> fieldlist = mConfigTaskDbHelper.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                    if (!CollectionUtil.isEmpty(fieldlist)) {
                        // The table name is concatenated into the SQL, and the field list is
                        // passed to the data manager factory along with it; the marker is shown
                        // only when this query comes back empty.
                        List rows = ConfigTaskDataManagerFactory.getConfigTaskDataManager(context, taskBiz.locaDbpath, configTaskInfo.f_tablename, fieldlist)
                                .selectDatas("select * from " + configTaskInfo.f_tablename + " where f_status  <> 2 ", strErr);
                        if (CollectionUtil.isEmpty(rows))
                            bHasnew = true;
                    }
                }
            }
            // A row whose locaDbpath is empty, or whose package has no task record or no fields,
            // keeps bHasnew false and so shows no marker.
            if (bHasnew)
                holder.tv_new.setVisibility(View.VISIBLE);
            else
                holder.tv_new.setVisibility(View.GONE);
            // 任务名称
            holder.tvName.setText(taskBiz.configTaskName);
        }
        // A new listener is attached on each bind so that it captures this bind's position; with
        // no listener registered, a tap does nothing.
        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDragAdapterListener != null) {
                    mDragAdapterListener.onDel(position);
                }
            }
        });

        return convertView;
    }

    public void setDragAdapterListener(DragAdapterListener dragAdapterListener) {
        mDragAdapterListener = dragAdapterListener;
    }

    /**
     * Implemented by the screen that owns the list; onDel receives the adapter position of the
     * tapped row.
     */
    public interface DragAdapterListener {
        public void onDel(int position);
    }

    /**
     * Caches the row's child views so that a recycled row is rebound without searching the layout
     * again.
     */
    class ViewHolder {
        private TextView tvName;
        private ImageView ivDel;

        private ImageView iv_new;
        private TextView tv_new;

        public ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_name);
            ivDel = (ImageView) view.findViewById(R.id.iv_del);

            iv_new = (ImageView) view.findViewById(R.id.iv_new);
            tv_new = (TextView) view.findViewById(R.id.tv_new);
        }
    }
}
