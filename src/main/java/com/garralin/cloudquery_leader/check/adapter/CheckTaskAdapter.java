/*
 * RecyclerView adapter that shows one card per CheckTaskBean, with its name, an icon chosen from
 * its flags, and its all and assigned counts. Taps go to an optional OnItemClickListener: the card
 * and its "all" area report onItemClick, and the to-do area reports onSubmitClick. The bean is
 * stored as the tag of each view that reports taps, so the click handlers read it back from the
 * tapped view.
 */
package com.garralin.cloudquery_leader.check.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.check.bean.CheckTaskBean;

import java.util.List;

public class CheckTaskAdapter extends RecyclerView.Adapter<CheckTaskAdapter.ViewHolder> {

    /**
     * The list reference is kept as passed, so changes made to it by the caller show up only after
     * the adapter is notified.
     */
    private List<CheckTaskBean> bizList;
    private Context mContext;
    private StringBuffer strErr = new StringBuffer();

    private OnItemClickListener mOnItemClickListener;

    /**
     * Callbacks for card taps; while no listener is set, every tap is ignored.
     */
    public interface OnItemClickListener {
        void onItemClick(CheckTaskBean task, int position);
        void onSubmitClick(CheckTaskBean task,int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;

    }

    //构造方法，传入数据
    public CheckTaskAdapter(List<CheckTaskBean> list, Context context) {
        bizList = list;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound until data is supplied.
        return null == bizList ? 0 : bizList.size();
    }

    //绑定数据
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final CheckTaskBean task = bizList.get(position);

        holder.tv_title.setText(task.getName());
        holder.btn_all.setText("全部");
        holder.btn_mytask.setText("我的任务");
        holder.btn_submit.setText("待办");
        // isJbntbh is checked first and so takes precedence over args; otherwise args 2 selects
        // the approval icon and args 6 the check icon.
        if (task.isJbntbh()) {
            holder.iv_icon.setImageResource(R.drawable.icon_jbntbh_task);
        } else if (task.getArgs() == 2) {//审核
            holder.iv_icon.setImageResource(R.drawable.icon_approval_task);
        } else if (task.getArgs() == 6) {//检查
            holder.iv_icon.setImageResource(R.drawable.icon_check_task);
        }
        holder.tv_num_all.setText(String.valueOf(task.getAllCount()));
        // The to-do area's number is the bean's assign count.
        holder.tv_num_submit.setText(String.valueOf(task.getAssignCount()));
       // The click handlers below read the bean back from this tag rather than from the variable
       // bound here.
       holder.itemView.setTag(task);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    //注意这里使用getTag方法获取数据

                    CheckTaskBean task = (CheckTaskBean) v.getTag();
                    // The position is found with indexOf at tap time, so it is the index of the
                    // first list element equal to the bean, or -1 if no such element remains.
                    mOnItemClickListener.onItemClick(task, bizList.indexOf(task));
                }
            }
        });
        holder.view_all.setTag(task);
        //查看全部
        holder.view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    //注意这里使用getTag方法获取数据

                    CheckTaskBean task = (CheckTaskBean) v.getTag();
                    mOnItemClickListener.onItemClick(task, bizList.indexOf(task));
                }
            }
        });
        holder.view_wttz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.view_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //我的任务
        holder.mytask_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //待办
        holder.view_submit.setTag(task);
        holder.view_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    CheckTaskBean task = (CheckTaskBean) v.getTag();
                    // The to-do tap passes the constant 1 as its position argument, not the item's
                    // index.
                    mOnItemClickListener.onSubmitClick(task, 1);
                }
            }
        });

        holder.view_xf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //加载布局
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_task_biz_layout_bak, parent, false);
        //设置布局
        return new ViewHolder(view);
    }

    /**
     * Holds the views of one item layout so that binding does not look them up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        //记录项图标
        ImageView iv_icon;
        //记录项标题
        TextView tv_title;
        TextView tv_type;
        TextView tv_work_area;
        //全部
        View view_all;
        TextView tv_num_all;
        TextView btn_all;
        View view_xf;
        TextView tv_num_xf;
        TextView btn_xf;
        //待办
        View view_submit;
        TextView tv_num_submit;
        TextView btn_submit;
        View view_wttz;
        TextView tv_num_wttz;
        TextView btn_wttz;
        View view_new;
        TextView tv_num_new;
        TextView btn_new;
        ImageView iv_new;
        TextView tv_new;
        //我的任务
        View mytask_view;
        TextView tv_num_mytask;
        TextView btn_mytask;

        /**
         * Each id is looked up once per holder; an id that is missing from
         * item_task_biz_layout_bak leaves its field null.
         */
        public ViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
           tv_type = (TextView) view.findViewById(R.id.tv_type);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            tv_work_area = (TextView) view.findViewById(R.id.tv_work_area);
            view_all = view.findViewById(R.id.all_view);
            tv_num_all = (TextView) view.findViewById(R.id.tv_num_all);
            btn_all = (TextView) view.findViewById(R.id.btn_all);
            view_xf = view.findViewById(R.id.xf_view);
            tv_num_xf = (TextView) view.findViewById(R.id.tv_num_xf);
            btn_xf = (TextView) view.findViewById(R.id.btn_xf);
            view_submit = view.findViewById(R.id.submit_view);
            tv_num_submit = (TextView) view.findViewById(R.id.tv_num_submit);
            btn_submit = (TextView) view.findViewById(R.id.btn_submit);
            view_wttz = view.findViewById(R.id.wttz_view);
            tv_num_wttz = (TextView) view.findViewById(R.id.tv_num_wttz);
            btn_wttz = (TextView) view.findViewById(R.id.btn_wttz);
            view_new = view.findViewById(R.id.new_view);
            tv_num_new = (TextView) view.findViewById(R.id.tv_num_new);
            btn_new = (TextView) view.findViewById(R.id.btn_new);
            mytask_view = view.findViewById(R.id.mytask_view);
            tv_num_mytask = (TextView) view.findViewById(R.id.tv_num_mytask);
            btn_mytask = (TextView) view.findViewById(R.id.btn_mytask);
            iv_new = (ImageView) view.findViewById(R.id.iv_new);
            tv_new = (TextView) view.findViewById(R.id.tv_new);
        }
    }
}
