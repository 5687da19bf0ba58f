/*
 * Shows Personal entries as rows with a name and a selection indicator, for picking people. The
 * list comes from the constructor or updateData, and a null list shows no rows. onBindViewHolder
 * copies each entry's name and chosen flag into a recycled row. A tap on the indicator flips it
 * and reports the new state to the single registered OnItemClickListener.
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

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.workmate.bean.Personal;

import java.util.List;

public class InviteRecyAdapter extends RecyclerView.Adapter<InviteRecyAdapter.InviteRecyholder> {

    private LayoutInflater mInflater;
    private OnItemClickListener mItemClickListener;
    /**
     * Held by reference and replaced whole by updateData, so changes made to it elsewhere only
     * show after the next refresh.
     */
    private List<Personal> list;

    public InviteRecyAdapter(Context context, List<Personal> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final InviteRecyholder holder, final int position) {
        Personal personal = list.get(position);
        holder.tv_name.setText(personal.getName());
        // Set from the model on every bind, because a recycled row may still show the previous
        // entry's selection.
        holder.iv_select.setSelected(personal.isChosen());

        holder.iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is flipped before the callback, so isSelect is the state after the tap;
                // the Personal entry itself is left unchanged here.
                holder.iv_select.setSelected(!holder.iv_select.isSelected());
                if (mItemClickListener != null) {
                    mItemClickListener.onSelect(v, position, holder.iv_select.isSelected());
                }
            }
        });
    }

    @NonNull
    @Override
    public InviteRecyholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = mInflater.inflate(R.layout.item_invite_choose, parent, false);
        return new InviteRecyholder(item);
    }

    class InviteRecyholder extends RecyclerView.ViewHolder{
        private ImageView iv_select;
        private TextView tv_name;

        public InviteRecyholder(@NonNull View itemView) {
            super(itemView);
            iv_select = itemView.findViewById(R.id.iv_select);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onSelect(View view, int pos, boolean isSelect);
    }

    public void updateData(List<Personal> list) {
        this.list = list;
        // Rebinds every visible row, because no narrower change range is known.
        notifyDataSetChanged();
    }
}
