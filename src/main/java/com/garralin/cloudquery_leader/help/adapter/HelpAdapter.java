/*
 * RecyclerView adapter for help questions. Each row shows the description, the solve state in 【】
 * brackets, and the severity text. The severity is coloured red for "严重", orange for "中等" and grey
 * for anything else. The click listener is attached in the payload form of onBindViewHolder.
 * setHelpList swaps the list and redraws every row.
 */
package com.garralin.cloudquery_leader.help.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.help.bean.HelpQuestion;

import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.MyViewHolder> {
    private List<HelpQuestion> helpList;
    private OnItemClickLitener mOnItemClickLitener;
    private Context context;

    public HelpAdapter(Context context, List<HelpQuestion> helpList) {
        this.context = context;
        this.helpList = helpList;
    }

    public List<HelpQuestion> getHelpList() {
        return helpList;
    }


    @Override
    public int getItemCount() {
        // The list must not be null, because its size is read directly.
        return helpList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {
        holder.tv.setText(helpList.get(i).getDesc());
        holder.help_tv_solve.setText("【" + helpList.get(i).getSolveCase() + "】");
        holder.help_tv_degree.setText(helpList.get(i).getSerious());
        // Every item's severity must be non-null, because equals is called on it. The colour is
        // set on every bind because views are recycled and would otherwise keep an earlier row's
        // colour.
        if (helpList.get(i).getSerious().equals("严重"))
            holder.help_tv_degree.setTextColor(Color.parseColor("#D02213"));
        else if (helpList.get(i).getSerious().equals("中等"))
            holder.help_tv_degree.setTextColor(Color.parseColor("#DF9F3E"));
        else holder.help_tv_degree.setTextColor(Color.parseColor("#717171"));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i, List<Object> payloads) {
        // The base call forwards to the two-argument version, which fills in the texts before the
        // listener is attached. The listener is only attached when one was set before binding, so
        // rows bound earlier get it only when they are rebound.
        super.onBindViewHolder(holder, i, payloads);
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so it reflects the row's
                    // current place even after items have moved.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_help, parent, false));
    }

    public void setHelpList(List<HelpQuestion> helpList) {
        this.helpList = helpList;
        // Every row is rebound, which also attaches the click listener to rows that lacked it.
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv, help_tv_solve, help_tv_degree;
        LinearLayout ll_help_type;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.help_tv_content);
            help_tv_solve = itemView.findViewById(R.id.help_tv_solve);
            help_tv_degree = itemView.findViewById(R.id.help_tv_degree);
            ll_help_type = itemView.findViewById(R.id.ll_help_type);
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
