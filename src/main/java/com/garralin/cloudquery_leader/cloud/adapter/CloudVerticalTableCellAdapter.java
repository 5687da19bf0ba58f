/*
 * Binds one column of a vertical table: each FieldsBean in the list becomes a cell showing its
 * display value. Divider views are set so that stacked cells share borders.
 * CloudVerticalTableRowAdapter builds one of these for each column and hands it that column's
 * list.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.List;

public class CloudVerticalTableCellAdapter extends RecyclerView.Adapter<CloudVerticalTableCellAdapter.ViewHolder> {

    private List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> valueList;

    public CloudVerticalTableCellAdapter(List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> valueList) {
        this.valueList = valueList;
    }

    @Override
    public int getItemCount() {
        return valueList == null ? 0 : valueList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The display value is passed to StringUtil.getString with an empty string as the second
        // argument.
        holder.tv.setText(StringUtil.getString(valueList.get(position).getDisplayValue(),""));
        // Only the first cell shows a top divider, and every cell shows its bottom one, so exactly
        // one line appears between two cells. Both branches set visibility because holders are
        // recycled.
        if(position == 0){
            holder.topDiv.setVisibility(View.VISIBLE);
        }else {
            holder.topDiv.setVisibility(View.GONE);
        }
        holder.bottomDiv.setVisibility(View.VISIBLE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_service_table_vertical_cell,null);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView tv;
        View topDiv,bottomDiv;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_cloud_cell);
            topDiv = itemView.findViewById(R.id.cell_top);
            bottomDiv = itemView.findViewById(R.id.cell_bottom);
        }
    }
}
