/*
 * Binds a list of BizRoot entries to RecyclerView cards of two kinds, TaskBiz and
 * LownerConfigInfo. For a TaskBiz, its id string picks the badge, which count panels show, the
 * button labels and the fallback icon, while the numbers come from its count getters. For a
 * LownerConfigInfo, its mode picks the panels, and the "new" marker comes from querying the task's
 * local database. Because holders are recycled, each branch sets every visibility and label it
 * relies on. Clicks go to one OnItemClickListener, with id "7" routed to the Jflz callbacks.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.garralin.cloudquery_leader.wyjz.util.Base64;

import java.util.List;

/**
 * Describe:我的任务业务类适配器
 */
public class TaskBizAdapter extends RecyclerView.Adapter<TaskBizAdapter.ViewHolder> {
    /**
     * Held by reference, not copied. getItemCount tolerates null, but onBindViewHolder indexes it
     * directly.
     */
    private List<BizRoot> bizList;
    private Context mContext;
    /**
     * Shared error sink passed to every database call in both branches. It is never cleared here,
     * so it keeps appending across binds.
     */
    private StringBuffer strErr = new StringBuffer();

    public TaskBizAdapter(List<BizRoot> bizList, Context mContext) {
        this.bizList = bizList;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return bizList == null ? 0 : bizList.size();
    }

    @Override
    public void onBindViewHolder(final TaskBizAdapter.ViewHolder holder, final int i) {
        // An entry that is neither type gets no text or visibility changes in this method, only
        // the click listeners below.
        if (bizList.get(i) instanceof TaskBiz) {
            TaskBiz taskBiz = (TaskBiz) bizList.get(i);
            holder.tv_title.setText(taskBiz.getName());
            // Ids "1" to "5" each get their own badge background and label. Any other id,
            // including "6", "-7" and "7", clears the background (resource 0) and the text, so a
            // recycled holder does not keep an earlier badge.
            if ("2".equals(taskBiz.getId())) {
                holder.tv_type.setBackgroundResource(R.drawable.bg_wj);
                holder.tv_type.setText("违建");
            } else if ("3".equals(taskBiz.getId())) {
                holder.tv_type.setBackgroundResource(R.drawable.bg_xc);
                holder.tv_type.setText("巡查");
            } else if ("4".equals(taskBiz.getId())) {
                holder.tv_type.setBackgroundResource(R.drawable.bg_jg);
                holder.tv_type.setText("监管");
            } else if ("1".equals(taskBiz.getId())) {
                holder.tv_type.setBackgroundResource(R.drawable.bg_ls);
                holder.tv_type.setText("其他");
            } else if ("5".equals(taskBiz.getId())) {
                holder.tv_type.setBackgroundResource(R.drawable.bg_xf);
                holder.tv_type.setText("信访");
            } else {
                holder.tv_type.setBackgroundResource(0);
                holder.tv_type.setText("");
            }

            // These are reset to the defaults on every bind because the "7" branch below
            // overwrites them.
            holder.btn_all.setText("全部任务");
            holder.btn_mytask.setText("我的任务");
            // Id "6" shows only the xf and my-task panels. Ids "-7" and "7" show the all and
            // my-task panels. Every other id shows the all and submit panels. The wttz and new
            // panels are hidden in every TaskBiz case.
            if ("6".equals(taskBiz.getId())) {
                holder.view_all.setVisibility(View.GONE);
                holder.view_submit.setVisibility(View.GONE);
                holder.view_wttz.setVisibility(View.GONE);
                holder.view_new.setVisibility(View.GONE);
                holder.view_xf.setVisibility(View.VISIBLE);
                holder.mytask_view.setVisibility(View.VISIBLE);
            } else {
                if ("-7".equals(taskBiz.getId())) {
                    holder.view_all.setVisibility(View.VISIBLE);//全部任务就是图斑采集
                    holder.view_submit.setVisibility(View.GONE);//已提交
                    holder.view_xf.setVisibility(View.GONE);
                    holder.view_wttz.setVisibility(View.GONE);
                    holder.view_new.setVisibility(View.GONE);
                    holder.mytask_view.setVisibility(View.VISIBLE);//我的采集
                } else if ("7".equals(taskBiz.getId())) {
                    holder.view_all.setVisibility(View.VISIBLE);//全部任务就是图斑采集
                    holder.view_submit.setVisibility(View.GONE);
                    holder.view_xf.setVisibility(View.GONE);
                    holder.view_wttz.setVisibility(View.GONE);
                    holder.view_new.setVisibility(View.GONE);
                    holder.mytask_view.setVisibility(View.VISIBLE);//房屋采集
                    // Only id "7" relabels these two panels. Their counts below then come from
                    // getNumJflzTb and getNumJflzFw instead of getNumAll and getNumMyTask.
                    holder.btn_all.setText("图斑");
                    holder.btn_mytask.setText("房屋");
                } else {
                    holder.view_all.setVisibility(View.VISIBLE);
                    holder.view_submit.setVisibility(View.VISIBLE);
                    holder.view_xf.setVisibility(View.GONE);
                    holder.view_wttz.setVisibility(View.GONE);
                    holder.view_new.setVisibility(View.GONE);
                    holder.mytask_view.setVisibility(View.GONE);
                    //已完成
                    if (taskBiz.getType() == 1) {
                        // btn_submit gets a label only in this branch. For "6", "-7" and "7" it
                        // keeps whatever an earlier bind set, but its panel is hidden in those
                        // cases.
                        holder.btn_submit.setText("已完成");
                    } else {
                        holder.btn_submit.setText("已提交");
                    }
                }

            }

            // The LownerConfigInfo branch makes the work area visible, so a recycled holder must
            // hide it again for a TaskBiz.
            holder.tv_work_area.setVisibility(View.GONE);
            boolean myTaskHasNew = false;
            // For id "6", the flag is the gallery database's isDczfNotStart result. For any other
            // id, the flag is set when the unread message count for that biz id is above zero. For
            // example, a count of 3 shows tv_new, and 0 hides it.
            if("6".equals(taskBiz.getId())) {
               myTaskHasNew = GalleryDbManager.getInstance(mContext.getApplicationContext()).isDczfNotStart(strErr);
            }else{
                int itemCount = UserDbManager.getInstance(mContext.getApplicationContext()).getNewMessageNumByBizId(taskBiz.getId(), strErr);
                if (itemCount > 0) {
                    myTaskHasNew = true;
                }
            }
            if (myTaskHasNew) {
                holder.tv_new.setVisibility(View.VISIBLE);
            } else {
                holder.tv_new.setVisibility(View.GONE);
            }
            // All six counts are written for every TaskBiz, even into panels hidden above, so a
            // later bind that shows them never displays stale numbers from this call.
            if ("7".equals(taskBiz.getId())) {
                //全部任务 图斑数量设置
                holder.tv_num_all.setText(String.valueOf(taskBiz.getNumJflzTb()));
                // 我的任务显示房屋数量
                holder.tv_num_mytask.setText(String.valueOf(taskBiz.getNumJflzFw()));
            } else {
                //全部任务
                holder.tv_num_all.setText(String.valueOf(taskBiz.getNumAll()));
                // 我的任务
                holder.tv_num_mytask.setText(String.valueOf(taskBiz.getNumMyTask()));
            }
            //已提交
            holder.tv_num_submit.setText(String.valueOf(taskBiz.getNumsubmit()));
            //问题跟踪
            holder.tv_num_wttz.setText(String.valueOf(taskBiz.getNumWttz()));
            //我的新建
            holder.tv_num_new.setText(String.valueOf(taskBiz.getNumMyCreate()));
            //信访的数量
            holder.tv_num_xf.setText(String.valueOf(taskBiz.getNumXf()));

            // A null or empty img falls back to a local drawable chosen by id. Clearing first
            // cancels any Glide load still pending for this recycled ImageView, so it cannot
            // replace the resource set here.
            if (TextUtils.isEmpty(taskBiz.getImg())) {
                Glide.with(mContext).clear(holder.iv_icon);
                if ("3".equals(taskBiz.getId())) {
                    holder.iv_icon.setImageResource(R.drawable.icon_rcxc);
                } else if ("4".equals(taskBiz.getId())) {
                    holder.iv_icon.setImageResource(R.drawable.icon_xmjg);
                } else if ("1".equals(taskBiz.getId())) {
                    holder.iv_icon.setImageResource(R.drawable.icon_ybrw);
                } else if ("6".equals(taskBiz.getId())) {
                    holder.iv_icon.setImageResource(R.drawable.icon_dczf2);
                }else if("-7".equals(taskBiz.getId()) || "7".equals(taskBiz.getId())){
                    holder.iv_icon.setImageResource(R.drawable.icon_ybrw);
                } else {
                    holder.iv_icon.setImageResource(R.drawable.icon_biz_default);
                }
            } else {
                // A non-empty img is decoded as Base64 into bytes and loaded by Glide. A decode or
                // load failure shows icon_biz_default.
                Glide.with(mContext).load(Base64.decode(taskBiz.getImg())).apply(new RequestOptions().error(R.drawable.icon_biz_default)).into(holder.iv_icon);
            }

        } else if (bizList.get(i) instanceof LownerConfigInfo) {
            // 任务集里面的任务
            LownerConfigInfo taskBiz = (LownerConfigInfo) bizList.get(i);
            // Config-task cards always show the all panel and the work area, always hide wttz, new
            // and xf, clear the badge, and reset all three button labels.
            holder.view_all.setVisibility(View.VISIBLE);
            holder.view_wttz.setVisibility(View.GONE);
            holder.view_new.setVisibility(View.GONE);
            holder.view_xf.setVisibility(View.GONE);
            holder.tv_work_area.setVisibility(View.VISIBLE);
            holder.tv_type.setBackgroundResource(0);
            holder.tv_type.setText("");
            holder.btn_all.setText("全部任务");
            holder.btn_mytask.setText("我的任务");
            holder.btn_submit.setText("已提交");
            // Mode 2 shows the my-task panel with myTuban. Any other mode shows the submit panel
            // with updatedTuben. Only the visible panel's count is written.
            if (taskBiz.mode == 2) {
                holder.view_submit.setVisibility(View.GONE);
                holder.mytask_view.setVisibility(View.VISIBLE);
                holder.tv_num_mytask.setText(String.valueOf(taskBiz.myTuban));

            } else {
                holder.view_submit.setVisibility(View.VISIBLE);
                holder.mytask_view.setVisibility(View.GONE);
                holder.tv_num_submit.setText(String.valueOf(taskBiz.updatedTuben));
            }

            holder.tv_title.setText(taskBiz.configTaskName);
            holder.tv_num_all.setText(String.valueOf(taskBiz.totolTuben));
            holder.view_new.setVisibility(View.GONE);
            // The icon is always this fixed drawable. Going through Glide, rather than
            // setImageResource, replaces any Base64 load left on this holder by a TaskBiz bind.
            Glide.with(holder.itemView).load(R.drawable.icon_config_task).into(holder.iv_icon);

            holder.tv_work_area.setText(taskBiz.workArea);
            boolean hasNew = false;
            // The flag stays false unless every step yields data: a database path, at least one
            // ConfigTaskInfo (only the first is used), and at least one field for its table. It
            // then becomes true only when no row has f_status other than 2.
            if (!TextUtils.isEmpty(taskBiz.locaDbpath)) {
                ConfigTaskDao configTaskDao = new ConfigTaskHelper(taskBiz.locaDbpath);
                List<ConfigTaskInfo> configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
                if (!CollectionUtil.isEmpty(configTaskInfos)) {
                    ConfigTaskInfo configTaskInfo = configTaskInfos.get(0);
                    List<TaskField> taskFields = configTaskDao.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                    if (!CollectionUtil.isEmpty(taskFields)) {
                        StringBuilder sb = new StringBuilder();
                        // The table name from the config row is concatenated directly into the SQL
                        // text.
                        sb.append("select * from ").append(configTaskInfo.f_tablename).append(" where f_status  <> 2 ");
                        // 标记为新：没有状态不为2的数据
                        if (CollectionUtil.isEmpty(ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, taskBiz.locaDbpath, configTaskInfo.f_tablename, taskFields)
                                .selectDatas(sb.toString(), strErr))) {
                            hasNew = true;
                        }
                    }
                }
            }

            if (hasNew) {
                holder.tv_new.setVisibility(View.VISIBLE);
            } else {
                holder.tv_new.setVisibility(View.GONE);
            }
        }

        // The listeners are rebuilt on every bind, and each one captures the bind-time position i.
        // They read bizList.get(i) only when the click happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // A card tap on a TaskBiz with id "7" goes to onJflzTbClick. Every other
                    // entry, including any LownerConfigInfo, goes to onItemClick.
                    if (bizList.get(i) instanceof TaskBiz && "7".equals(((TaskBiz) bizList.get(i)).getId())) {
                        //图斑
                        mOnItemClickListener.onJflzTbClick(bizList.get(i), i);
                    } else {
                        mOnItemClickListener.onItemClick(bizList.get(i), i);
                    }

                }
            }
        });

        // The all panel uses the same routing as the whole-card tap, so both reach the same
        // callback.
        holder.view_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    if (bizList.get(i) instanceof TaskBiz && "7".equals(((TaskBiz) bizList.get(i)).getId())) {
                        //图斑
                        mOnItemClickListener.onJflzTbClick(bizList.get(i), i);
                    } else {
                        mOnItemClickListener.onItemClick(bizList.get(i), i);
                    }
                }
            }
        });
        // The submit, wttz, new and xf panels forward to their callbacks without any type or id
        // check.
        holder.view_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onSubmitClick(bizList.get(i), i);
                }
            }
        });
        holder.view_wttz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onWttzClick(bizList.get(i), i);
                }
            }
        });
        holder.view_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnCreateClick(bizList.get(i), i);
                }
            }
        });
        holder.mytask_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // On a TaskBiz with id "7", this panel shows the house count, so it goes to
                    // onJflzFwClick. Everything else goes to onMyTaskClick.
                    if (bizList.get(i) instanceof TaskBiz && "7".equals(((TaskBiz) bizList.get(i)).getId())) {
                        //房屋
                        mOnItemClickListener.onJflzFwClick(bizList.get(i), i);
                    } else {
                        mOnItemClickListener.onMyTaskClick(bizList.get(i), i);
                    }
                }
            }
        });
        holder.view_xf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onXfClick(bizList.get(i), i);
                }
            }
        });

    }

    @NonNull
    @Override
    public TaskBizAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed only for layout params. attachToRoot is false because RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_biz_layout, viewGroup, false);
        return new TaskBizAdapter.ViewHolder(view);
    }

    /**
     * Each panel is held as a container view, a count TextView and a label TextView. The container
     * ids are spelled differently from the field names (all_view becomes view_all).
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_type;
        ImageView iv_icon;
        TextView tv_work_area;

        View view_all;
        TextView tv_num_all;
        TextView btn_all;

        View view_xf;
        TextView tv_num_xf;
        TextView btn_xf;

        View view_submit;
        TextView tv_num_submit;
        TextView btn_submit;

        View view_wttz;
        TextView tv_num_wttz;
        TextView btn_wttz;

        View view_new;
        TextView tv_num_new;
        TextView btn_new;

        View mytask_view;
        TextView tv_num_mytask;
        TextView btn_mytask;

        ImageView iv_new;
        TextView tv_new;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_type = itemView.findViewById(R.id.tv_type);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_work_area = itemView.findViewById(R.id.tv_work_area);

            view_all = itemView.findViewById(R.id.all_view);
            tv_num_all = itemView.findViewById(R.id.tv_num_all);
            btn_all = itemView.findViewById(R.id.btn_all);

            view_xf = itemView.findViewById(R.id.xf_view);
            tv_num_xf = itemView.findViewById(R.id.tv_num_xf);
            btn_xf = itemView.findViewById(R.id.btn_xf);

            view_submit = itemView.findViewById(R.id.submit_view);
            tv_num_submit = itemView.findViewById(R.id.tv_num_submit);
            btn_submit = itemView.findViewById(R.id.btn_submit);

            view_wttz = itemView.findViewById(R.id.wttz_view);
            tv_num_wttz = itemView.findViewById(R.id.tv_num_wttz);
            btn_wttz = itemView.findViewById(R.id.btn_wttz);

            view_new = itemView.findViewById(R.id.new_view);
            tv_num_new = itemView.findViewById(R.id.tv_num_new);
            btn_new = itemView.findViewById(R.id.btn_new);

            mytask_view = itemView.findViewById(R.id.mytask_view);
            tv_num_mytask = itemView.findViewById(R.id.tv_num_mytask);
            btn_mytask = itemView.findViewById(R.id.btn_mytask);

            iv_new = itemView.findViewById(R.id.iv_new);
            tv_new = itemView.findViewById(R.id.tv_new);

        }
    }


    /**
     * While this is null, every click handler above does nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * 业务类点击事件
     */
    public interface OnItemClickListener {
        /**
         * Receives the entry and its bind-time position from a whole-card tap or an all-panel tap
         * on anything except a TaskBiz with id "7".
         */
        void onItemClick(BizRoot bizBase, int position);

        //采集任务里的 图斑 点击事件
        void onJflzTbClick(BizRoot bizBase, int position);

        //点击提交
        void onSubmitClick(BizRoot bizBase, int position);

        //点击我的任务
        void onMyTaskClick(BizRoot bizBase, int position);

        //采集任务里面的 房屋 点击
        void onJflzFwClick(BizRoot bizBase, int position);

        //问题跟踪点击
        void onWttzClick(BizRoot bizBase, int position);

        //任务新建点击
        void OnCreateClick(BizRoot bizBase, int position);

        //任务点击
        void OnTaskClick(BizRoot bizBase, int position);

        //信访点击
        void onXfClick(BizRoot bizBase, int position);

    }
}
