/*
 * Lays out a table as a list of columns. Each outer item is one column whose cells come from an
 * inner vertical RecyclerView, driven by a fresh CloudVerticalTableCellAdapter. Column width is
 * chosen on each bind from the column count and the width given at construction. Left and right
 * dividers are toggled so that adjacent columns share one border. The first column is marked
 * selected, which the row layout can use to style it apart.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.util.DensityUtil;

import java.util.List;

public class CloudVerticalTableRowAdapter extends RecyclerView.Adapter<CloudVerticalTableRowAdapter.ViewHolder> {
    private List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> valueList;
    /**
     * Total width in pixels to share among the columns when there are four or fewer.
     */
    private int tableWidth;

    public CloudVerticalTableRowAdapter(List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> valueList,int tableWidth) {
        this.valueList = valueList;
        this.tableWidth = tableWidth;
    }

    @Override
    public int getItemCount() {
        return valueList == null ? 0 : valueList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        int width;
        // Up to four columns split tableWidth evenly; for example, 1080 over 3 gives 360 px each.
        // With five or more columns, each is 200 dp wide. getItemCount is zero for an empty list,
        // so this division never runs with a size of zero.
        if(valueList.size()<=4){
            width = tableWidth / valueList.size();
        }else {
            width = DensityUtil.dip2px(context,200);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(params);
        holder.itemView.setSelected(position == 0);
        // A new cell adapter is built on every bind, so a recycled holder always shows the column
        // at this position.
        CloudVerticalTableCellAdapter adapter = new CloudVerticalTableCellAdapter(valueList.get(position));
        holder.recyclerView.setAdapter(adapter);
        // Same scheme as the cell dividers: only the first column draws its left edge, and every
        // column draws its right edge.
        if(position == 0){
            holder.leftDiv.setVisibility(View.VISIBLE);
        }else {
            holder.leftDiv.setVisibility(View.GONE);
        }
        holder.rightDiv.setVisibility(View.VISIBLE);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_service_table_vertical_row,null);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        RecyclerView recyclerView;
        View leftDiv,rightDiv;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            leftDiv = itemView.findViewById(R.id.row_left);
            rightDiv = itemView.findViewById(R.id.row_right);
            recyclerView = itemView.findViewById(R.id.cloud_vertical_row_recycler);
            // The vertical layout manager is set once per holder, since the inner RecyclerView is
            // reused across binds.
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(),LinearLayoutManager.VERTICAL,false));
        }
    }
}
