/*
 * Shows a RecyclerView of CloudTag check items, each row an icon and a tag text inflated from
 * item_cloud_tag. onBindViewHolder sets the icon from the tag's selection state and installs a
 * click listener that toggles that selection directly on the CloudTag object held in the list.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;

import java.util.List;

public class CloudTagAdapter extends RecyclerView.Adapter<CloudTagAdapter.ViewHolder> {

    private List<CloudTag> cloudTagList;

    public CloudTagAdapter(List<CloudTag> cloudTagList) {
        this.cloudTagList = cloudTagList;
    }

    @Override
    public int getItemCount() {
        return cloudTagList == null ? 0 : cloudTagList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        final CloudTag cloudTag = cloudTagList.get(pos);

        holder.iv.setImageResource(cloudTag.isSel() ? R.drawable.icon_check_rec_sel_white : R.drawable.icon_check_rec_normal_white);
        holder.tv.setText(cloudTag.getTag());

        // A new listener is set on every bind, so a recycled row always acts on the CloudTag bound
        // last, captured as a final local.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks on tags whose canChangeSel returns false are ignored, leaving both the
                // object and the icon untouched.
                if(!cloudTag.canChangeSel()){
                    return;
                }
                cloudTag.setSel(!cloudTag.isSel());
                // Only this row's icon is redrawn directly; no notify call is made, so a later
                // bind restores the icon from isSel.
                holder.iv.setImageResource(cloudTag.isSel() ? R.drawable.icon_check_rec_sel_white : R.drawable.icon_check_rec_normal_white);
            }
        });
    }

    @Override
    public CloudTagAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_tag, viewGroup, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv;
        TextView tv;

        public ViewHolder(View view) {
            super(view);
            iv = (ImageView) view.findViewById(R.id.item_cloud_tag_iv);
            tv = (TextView) view.findViewById(R.id.item_cloud_tag_tv);
        }
    }
}
