/*
 * A BaseAdapter that lists BizRoot entries (TaskBiz or LownerConfigInfo) as rows showing a name
 * and a "new" marker. The marker uses the same rules as the task card adapter: the gallery check
 * or unread count for a TaskBiz, and the local-table status query for a config task. Row views are
 * reused through a ViewHolder stored in the view tag. A tap reports only the row position to the
 * AddAdapterListener.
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
 * 任务添加业务模块adapter
 */
public class TaskBizAddAdapter extends BaseAdapter {
    /**
     * Not null-checked. getCount and getItem call it directly.
     */
    private List<BizRoot> mTaskBizList;
    private AddAdapterListener mAddAdapterListener;
    /**
     * Shared error sink for all database calls. It is never cleared here.
     */
    private StringBuffer strErr = new StringBuffer();

    public TaskBizAddAdapter(List<BizRoot> taskBizList) {
        mTaskBizList = taskBizList;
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder viewHolder = null;
        // A fresh row is inflated and its holder stored in the tag. A reused row reads the holder
        // back, so that tag must hold only this ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_add, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (mTaskBizList.get(position) instanceof TaskBiz) {
            TaskBiz taskBiz = (TaskBiz) mTaskBizList.get(position);

            // For id "6", the flag comes from isDczfNotStart. For any other id, it is set when the
            // unread count is above zero. For example, 1 shows tv_new and 0 hides it.
            boolean hasNew = false;
            //督察专项
            if ("6".equals(taskBiz.getId())) {
                hasNew = GalleryDbManager.getInstance(context.getApplicationContext()).isDczfNotStart(strErr);
            } else {
                int itemCount = UserDbManager.getInstance(context.getApplicationContext()).getNewMessageNumByBizId(taskBiz.getId(), strErr);
                if (itemCount > 0) {
                    hasNew = true;
                }
            }
            // Visibility is set on both paths because a reused row may still show an earlier row's
            // marker.
            if (hasNew) {
                viewHolder.tv_new.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_new.setVisibility(View.GONE);
            }

            viewHolder.tvName.setText(taskBiz.getName());
        } else if (mTaskBizList.get(position) instanceof LownerConfigInfo) {
            // 任务集里面的任务
            LownerConfigInfo taskBiz = (LownerConfigInfo) mTaskBizList.get(position);

            boolean hasNew = false;
            // The flag stays false if there is no path, no config info or no fields. Otherwise it
            // is true only when the query finds no row with f_status other than 2. Only the first
            // ConfigTaskInfo is used.
            if (!TextUtils.isEmpty(taskBiz.locaDbpath)) {
                ConfigTaskDao configTaskDao = new ConfigTaskHelper(taskBiz.locaDbpath);
                List<ConfigTaskInfo> configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
                if (!CollectionUtil.isEmpty(configTaskInfos)) {
                    ConfigTaskInfo configTaskInfo = configTaskInfos.get(0);
                    List<TaskField> taskFields = configTaskDao.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                    if (!CollectionUtil.isEmpty(taskFields)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("select * from ").append(configTaskInfo.f_tablename).append(" where f_status  <> 2 ");
                        // 标记为新：没有状态不为2的数据
                        if (CollectionUtil.isEmpty(ConfigTaskDataManagerFactory.getConfigTaskDataManager(context, taskBiz.locaDbpath, configTaskInfo.f_tablename, taskFields)
                                .selectDatas(sb.toString(), strErr))) {
                            hasNew = true;
                        }
                    }
                }
            }
            if (hasNew) {
                viewHolder.tv_new.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_new.setVisibility(View.GONE);
            }
            viewHolder.tvName.setText(taskBiz.configTaskName);
        }

        // The listener is set on the inner view_parent, not on convertView. It is replaced on
        // every getView, so a reused row reports its current position.
        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddAdapterListener != null) {
                    mAddAdapterListener.onAdd(position);
                }
            }
        });
         return convertView;
    }

    class ViewHolder {
        private View mView;
        private TextView tvName;
        private ImageView ivAdd;

        private ImageView iv_new;
        private TextView tv_new;

        public ViewHolder(View view) {
            mView = view.findViewById(R.id.view_parent);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            ivAdd = (ImageView) view.findViewById(R.id.iv_add);

            iv_new = (ImageView) view.findViewById(R.id.iv_new);
            tv_new = (TextView) view.findViewById(R.id.tv_new);
        }
    }

    public void setAddAdapterListener(AddAdapterListener addAdapterListener) {
        mAddAdapterListener = addAdapterListener;
    }

    public interface AddAdapterListener {
        /**
         * Only the position is passed. The receiver must look the entry up itself, for example
         * through getItem.
         */
        void onAdd(int position);
    }
}
