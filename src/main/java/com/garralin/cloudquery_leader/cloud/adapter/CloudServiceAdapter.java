/*
 * Supplies a list widget with one row for each CloudService, showing its bh number, request time,
 * a favorite star and a status label. updateData replaces the whole list. Rows are recycled
 * through a ViewHolder stored as the view tag, so every bind sets each widget in both branches and
 * leaves no state from an earlier row. Taps on the star go to an OnCloudClickListener set from
 * outside, and the adapter itself never changes the favorite flag.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceAdapter extends BaseAdapter {
    /**
     * The constructor replaces this initial empty list with its argument, which may be null.
     * getCount then reports zero rows.
     */
    private List<CloudService> listCloudService = new ArrayList<>();

    public CloudServiceAdapter(Context context, List<CloudService> listCloudService) {
        this.listCloudService = listCloudService;
    }

    @Override
    public int getCount() {
        return listCloudService == null ? 0 : listCloudService.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // On first use the row is inflated against the parent without being attached, and its
        // looked-up views are cached in the tag. Later calls reuse the holder from a recycled row.
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloudservice, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_num.setText(listCloudService.get(position).bh);
        // A null request time is shown as empty text, so a recycled row does not keep the previous
        // time.
        holder.tv_time.setText(listCloudService.get(position).requestTime == null ? "" : listCloudService.get(position).requestTime);
        if (listCloudService.get(position).isFavorite) {
            holder.iv_favorite.setImageResource(R.drawable.icon_favorite);
        } else {
            holder.iv_favorite.setImageResource(R.drawable.icon_favorite_none);
        }
        // States 1 and 3 share the same colour value. Any other state, including 0 or an unknown
        // code, is shown as in progress in the blue2 colour.
        if (listCloudService.get(position).state == 1) {
            holder.tv_state.setText("完成");
            holder.tv_state.setTextColor(0xFFF23030);
        } else if (listCloudService.get(position).state == 3) {
            holder.tv_state.setText("分析失败");
            holder.tv_state.setTextColor(0xFFF23030);
        } else {
            holder.tv_state.setText("分析中");
            holder.tv_state.setTextColor(viewGroup.getContext().getResources().getColor(R.color.blue2));
        }

        // A new listener is attached on each bind, so a tap goes to the item at the position this
        // row was bound to. Taps are ignored while no listener is set.
        holder.iv_favorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mOnCloudClickListener != null) {
                    mOnCloudClickListener.changeFavoriteState(listCloudService.get(position));
                }
            }
        });
        return convertView;
    }

    public void updateData(List<CloudService> listCloudService) {
        this.listCloudService = listCloudService;
        notifyDataSetChanged();
    }

    /**
     * Set through setOnCloudClickListener. It may stay null, and getView checks for that before
     * each call.
     */
    private OnCloudClickListener mOnCloudClickListener;

    public void setOnCloudClickListener(OnCloudClickListener onCloudClickListener) {
        mOnCloudClickListener = onCloudClickListener;

    }

    /**
     * Callback for row actions. changeFavoriteState receives the item whose star was tapped.
     */
    public interface OnCloudClickListener {
        void changeFavoriteState(CloudService cloudService);

        void request(CloudService cloudService);
    }

    /**
     * Caches the four row views, found once for each inflated row.
     */
    class ViewHolder {
        TextView tv_num;
        TextView tv_time;
        TextView tv_state;
        ImageView iv_favorite;

        public ViewHolder(View view) {
            tv_num = (TextView) view.findViewById(R.id.item_cloudservice_num);
            tv_time = (TextView) view.findViewById(R.id.item_cloudservice_time);
            tv_state = (TextView) view.findViewById(R.id.item_cloudservice_state);
            iv_favorite = (ImageView) view.findViewById(R.id.item_cloudservice_favorite);
        }
    }

}
