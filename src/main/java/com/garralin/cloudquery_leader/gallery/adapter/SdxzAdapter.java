/*
 * Shows a list of name-and-selected entries as rows. It uses the row's selected state to mark the
 * chosen one and passes a tapped row's position to an optional listener. The caller owns the list
 * and the selection flags. The adapter only reads them on bind, so the caller must call
 * notifyDataSetChanged after changing them.
 */
package com.garralin.cloudquery_leader.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.gallery.bean.SdxzBean;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.List;

public class SdxzAdapter extends RecyclerView.Adapter<SdxzAdapter.ViewHolder> {
    private List<SdxzBean> sdxzList;
    private OnItemClickListener mOnItemClickListener;

    public SdxzAdapter(List<SdxzBean> sdxzList) {
        this.sdxzList = sdxzList;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return sdxzList == null ? 0:sdxzList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.itemView.setSelected(sdxzList.get(position).isSel());
        // A null name is shown as empty text through StringUtil's default.
        holder.tv_name.setText(StringUtil.getString(sdxzList.get(position).getName(), ""));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is the one captured when this row was bound. If the data shifts
                    // without a rebind, it can point at a different entry.
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_snap_type_layout,parent,false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public ViewHolder(View itemView) {
            super(itemView);
            // The shared item layout has a number view that this list never uses, so it is hidden
            // once when the holder is made.
            itemView.findViewById(R.id.num_item).setVisibility(View.GONE);
            tv_name = itemView.findViewById(R.id.name_tv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
