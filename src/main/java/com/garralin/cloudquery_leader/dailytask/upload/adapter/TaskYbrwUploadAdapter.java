/*
 * Lists Gallery items one per row in a plain ListView, using the same row layout as the grouped
 * adapters. The selection tick is visible only when uploadType equals UploadActivity.WEI_UPLOAD,
 * but its image always follows Gallery.isSelected. Row clicks are passed on as positions to an
 * optional OnItemClickLitener, and the adapter never changes selection itself. setGalleryList
 * replaces the items and the mode together and redraws.
 */
package com.garralin.cloudquery_leader.dailytask.upload.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.upload.UploadActivity;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 任务上传适配器
 */
public class TaskYbrwUploadAdapter extends BaseAdapter {

    private List<Gallery> galleries;
    /**
     * Compared only with UploadActivity.WEI_UPLOAD. Any other value hides the tick.
     */
    private int uploadType;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private OnItemClickLitener mOnItemClickLitener;

    public TaskYbrwUploadAdapter(List<Gallery> galleries, int uploadType) {
        this.galleries = new ArrayList<>();
        this.galleries = galleries;
        this.uploadType = uploadType;
    }

    @Override
    public int getCount() {
        // Calls size directly, so galleries must be non-null whenever the list view queries it.
        return galleries.size();
    }

    @Override
    public Object getItem(int i) {
        return galleries.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        // The inflater comes from the parent's context because the adapter keeps no Context of its
        // own.
        Context context = viewGroup.getContext();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_task_upload, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Visibility is reset on every bind because a recycled row may come from before
        // setGalleryList changed the mode.
        if (uploadType == UploadActivity.WEI_UPLOAD) {
            viewHolder.sel_iv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sel_iv.setVisibility(View.GONE);
        }

        Gallery gallery = galleries.get(i);
        // The image is set even when the tick is hidden, so it is already correct if the mode
        // switches.
        if (gallery.isSelected()) {
            viewHolder.sel_iv.setImageResource(R.drawable.icon_check_round_tick_blue);
        } else {
            viewHolder.sel_iv.setImageResource(R.drawable.icon_check_round_tick_gray);
        }

        viewHolder.name_tv.setText(StringUtil.getString(gallery.getTbbh(), ""));

        if (!TextUtils.isEmpty(gallery.getLastModifyTime())) {
            try {
                long time = Long.parseLong(gallery.getLastModifyTime());
                viewHolder.time_tv.setText(TimeUtil.stampToDate(time, simpleDateFormat));
            } catch (Exception e) {
                viewHolder.time_tv.setText("");
            }
        } else {
            viewHolder.time_tv.setText("");
        }

        // A null or empty getMj gives "0亩"; otherwise 亩 is appended to the raw text.
        String mj = TextUtils.isEmpty(gallery.getMj()) ? "0亩" : gallery.getMj() + "亩";
        viewHolder.mj_tv.setText(mj);

        // A new listener is set on each bind and captures the final i, so a recycled row reports
        // its current position. With no listener set, clicks are ignored.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLitener != null)
                    mOnItemClickLitener.onItemClick(i);
            }
        });

        return view;
    }

    /**
     * 设置数据
     */
    public void setGalleryList(List<Gallery> galleryList, int uploadType) {
        // Data and mode are replaced together, so a single redraw applies both.
        this.galleries = galleryList;
        this.uploadType = uploadType;
        notifyDataSetChanged();
    }

    /**
     * Passing null turns off click forwarding.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    class ViewHolder {
        private ImageView sel_iv;
        private TextView name_tv;
        private TextView time_tv;
        private TextView mj_tv;

        public ViewHolder(View view) {
            sel_iv = view.findViewById(R.id.item_upload_task_sel_iv);
            name_tv = view.findViewById(R.id.item_upload_task_name);
            time_tv = view.findViewById(R.id.item_upload_task_time);
            mj_tv = view.findViewById(R.id.item_upload_task_mj);
        }
    }

    //item的点击事件
    public interface OnItemClickLitener {
        /**
         * Receives the clicked row's position in the galleries list.
         */
        void onItemClick(int position);
    }
}
