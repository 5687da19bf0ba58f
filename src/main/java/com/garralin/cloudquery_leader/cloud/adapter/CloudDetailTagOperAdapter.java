/*
 * Shows one row per CloudTag, highlights the selected tag and gives each tag a status icon taken
 * from the CloudService whose tag string matches. The history-photo tag is handled apart: its icon
 * depends on whether its request has been viewed, which is read through Constant_SharedPreference
 * using the first non-empty requestId among the services. Clicks hand the tag and its matched
 * service, which may be null, to the registered listener. updateData can replace only the services
 * or both lists, and each form redraws every row.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Constant_SharedPreference;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.List;

public class CloudDetailTagOperAdapter extends RecyclerView.Adapter<CloudDetailTagOperAdapter.ViewHolder> {

    private List<CloudTag> cloudTagList;
    private List<CloudService> cloudServiceList;

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(CloudTag cloudTag, CloudService cloudService);
    }

    public CloudDetailTagOperAdapter(List<CloudTag> cloudTagList, List<CloudService> cloudServiceList) {
        this.cloudTagList = cloudTagList;
        this.cloudServiceList = cloudServiceList;
    }

    /**
     * Linear search that returns the first service whose tag equals the tag's text; returns null
     * when the list is empty, the tag is null, its text is empty or nothing matches.
     */
    private CloudService getCloudServiceByTag(List<CloudService> cloudServiceList, CloudTag cloudTag) {
        if(!CollectionUtil.isEmpty(cloudServiceList) && cloudTag != null && ! TextUtils.isEmpty(cloudTag.getTag())){
            for(CloudService service : cloudServiceList){
                if(cloudTag.getTag().equals(service.tag)){
                    return service;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first non-empty requestId in list order, whichever service it belongs to, or
     * null when no service has one.
     */
    private String getRequestId(List<CloudService> cloudServiceList) {
        if (!CollectionUtil.isEmpty(cloudServiceList)) {
            for (CloudService service : cloudServiceList) {
                if(!TextUtils.isEmpty(service.requestId)){
                    return service.requestId;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return cloudTagList == null ? 0 : cloudTagList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        CloudTag cloudTag = cloudTagList.get(i);
        viewHolder.tv.setText(cloudTag.getTag());
        // Selected rows get blue text and a visible underline, and other rows get opaque black
        // text (0xff000000) with the line removed; setting both branches also resets recycled
        // rows.
        if (cloudTag.isSel()) {
            viewHolder.tv.setTextColor(viewHolder.tv.getContext().getResources().getColor(R.color.blue));
            viewHolder.selectLine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv.setTextColor(0xff000000);
            viewHolder.selectLine.setVisibility(View.GONE);
        }
        //默认都为可查看状态
        viewHolder.iv.setImageResource(R.drawable.query_vip_lookup_pic);
        // Looked up before the branch, so the click handler receives the matched service for every
        // tag, the history-photo tag included.
        CloudService cloudService = getCloudServiceByTag(cloudServiceList, cloudTag);
        //查询服务状态
        if ("历史照片".equals(cloudTag.getTag())) {
            // With no request id at all, the tag counts as clicked and shows the finished icon;
            // otherwise the stored clicked state for that id decides.
            String id = getRequestId(cloudServiceList);
            boolean isClicked = TextUtils.isEmpty(id) || Constant_SharedPreference.isHistoryImgClicked(viewHolder.itemView.getContext(), id);
            if (isClicked) {
                viewHolder.iv.setImageResource(R.mipmap.icon_cloudquery_finish);
            }
        } else {
            if (cloudService != null) {
                // State 0 shows the in-progress icon and state 1 the finished one; any other
                // state, or no matching service, keeps the lookup icon set above.
                switch (cloudService.state) {
                    case 0:
                        viewHolder.iv.setImageResource(R.drawable.icon_vip_query_ing);
                        break;
                    case 1:
                        viewHolder.iv.setImageResource(R.mipmap.icon_cloudquery_finish);
                        break;
                }
            }
        }
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks; with no listener the click does nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(cloudTag, cloudService);
                }
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_detail_tag_oper_new, viewGroup, false);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv;
        TextView tv;
        View selectLine;


        public ViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.item_cloud_detail_tag_oper_iv);
            tv = (TextView) itemView.findViewById(R.id.item_cloud_detail_tag_oper_tv);
            selectLine = itemView.findViewById(R.id.item_cloud_detail_tag_select);
        }
    }

    /******************************更新数据*******************************/
    public void updateData(List<CloudService> list) {
        // Keeps the current tags and only re-matches services, so icons refresh without changing
        // which tabs exist.
        cloudServiceList = list;
        notifyDataSetChanged();
    }

    /******************************更新tagList数据*******************************/
    public void updateData(List<CloudTag> tagList, List<CloudService> cloudServiceList) {
        // Both lists are replaced together, so tags and the services matched to them stay
        // consistent for the redraw.
        this.cloudTagList = tagList;
        this.cloudServiceList = cloudServiceList;
        notifyDataSetChanged();
    }
}
