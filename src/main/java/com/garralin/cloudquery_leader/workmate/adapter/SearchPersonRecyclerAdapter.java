/*
 * Shows Personal search results as rows with a name and a round avatar, and reports a tap on a row
 * together with its position. Data comes from the constructor or updateData, and a null list gives
 * no rows. onBindViewHolder fills each recycled row and attaches a click listener that forwards to
 * the registered OnItemClickListener.
 */
package com.garralin.cloudquery_leader.workmate.adapter;

import android.content.Context;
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
import com.garralin.cloudquery_leader.view.GlideCircleTransform;
import com.garralin.cloudquery_leader.workmate.bean.Personal;

import java.util.List;

public class SearchPersonRecyclerAdapter extends RecyclerView.Adapter<SearchPersonRecyclerAdapter.SearchPersonHolder> {

    /**
     * Kept for Glide.with, which ties each avatar load to this context's lifecycle.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Personal> list;
    private OnItemClickListener mItemClickListener;

    public SearchPersonRecyclerAdapter(Context context, List<Personal> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchPersonHolder holder, final int position) {
        Personal personal = list.get(position);
        holder.tv_name.setText(personal.getName());
        // The avatar URL goes through the circle transform; the person icon shows while it loads
        // and takes its place if loading fails.
        Glide.with(mContext).load(list.get(position).getIconUrl())
                .apply(new RequestOptions().transform(new GlideCircleTransform()).placeholder(R.mipmap.icon_person).error(R.mipmap.icon_person)).into(holder.iv);
        // Replaced on every bind, so the reported position belongs to the entry now shown in this
        // row; taps are ignored while no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @NonNull
    @Override
    public SearchPersonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = mInflater.inflate(R.layout.item_contacts_child, parent, false);
        return new SearchPersonHolder(item);
    }

    class SearchPersonHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView tv_name;

        public SearchPersonHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv = itemView.findViewById(R.id.iv);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public void updateData(List<Personal> list) {
        this.list = list;
        // Rebinds every visible row, because no narrower change range is known.
        notifyDataSetChanged();
    }
}
