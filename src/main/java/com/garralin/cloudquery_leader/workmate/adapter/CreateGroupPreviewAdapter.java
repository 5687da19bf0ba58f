/*
 * Shows the people chosen so far while creating a group, as RecyclerView items with an avatar and
 * a name. The adapter works on the caller's list: addData and removeData change that list in place
 * and refresh every item, while updateData swaps in a different list.
 */
package com.garralin.cloudquery_leader.workmate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.view.GlideCircleTransform;
import com.garralin.cloudquery_leader.workmate.bean.Personal;

import java.util.List;

/**
 * 创建群时选择的人员列表适配器
 */
public class CreateGroupPreviewAdapter extends RecyclerView.Adapter<CreateGroupPreviewAdapter.GroupPreviewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * A null list shows no items, because getItemCount returns zero for it.
     */
    private List<Personal> list;

    public CreateGroupPreviewAdapter(Context mContext, List<Personal> list) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(GroupPreviewHolder holder, int position) {
        Personal Personal = list.get(position);
        holder.tv_name.setText(Personal.getName());
        
        // The avatar goes through GlideCircleTransform, with the new-contacts icon used as the
        // placeholder and on error.
        Glide.with(mContext)
                .load(Personal.getIconUrl())
                .apply(new RequestOptions()
                        .transform(new GlideCircleTransform())
                        .placeholder(R.mipmap.icon_new_contacts)
                        .error(R.mipmap.icon_new_contacts))
                .into(holder.iv_icon);

    }

    @Override
    public GroupPreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_item_create_group_preview, parent, false);

        return new GroupPreviewHolder(view);
    }

    class GroupPreviewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;

        public GroupPreviewHolder(View itemView) {
            super(itemView);

            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }

    public void addData(Personal Personal) {
        // Appends the person to the end of the list and rebinds every item.
        list.add(Personal);
        notifyDataSetChanged();
    }

    public void removeData(Personal Personal) {
        // List.remove(Object) drops only the first entry equal to the argument;
        // notifyDataSetChanged then rebinds all items rather than animating a single removal.
        list.remove(Personal);
        notifyDataSetChanged();
    }

    /**
     * 更新列表
     */
    public void updateData(List<Personal> list) {
        // Replaces the reference, so later addData and removeData calls edit the new list instead
        // of the old one.
        this.list = list;
        notifyDataSetChanged();
    }
}
