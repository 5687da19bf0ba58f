/*
 * Binds a list of CloudServiceRoot records to swipeable RecyclerView rows. Each row shows a
 * thumbnail, a display number, the address, a formatted time, a type icon, favorite and selection
 * marks, and a state label derived from the states of the record's CloudService entries. The
 * thumbnail is a cached JPEG loaded with Glide when the file exists; otherwise a WktView draws
 * geometry read through CloudDbManager. Taps on the favorite, select, delete and content areas go
 * to an OnCloudClickListener along with the record and its position. updateView switches manager
 * mode, in which selection controls show and content taps toggle selection instead of opening the
 * item.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.view.WktView;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecyclerCloudServiceAdapter extends RecyclerView.Adapter<RecyclerCloudServiceAdapter.CloudViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list by reference, so a null
     * argument leaves it null; getItemCount treats that as zero rows.
     */
    private List<CloudServiceRoot> listCloudService = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * False until updateView is called; it decides both the visibility of the selection controls
     * and what a content tap does.
     */
    private boolean isManager;
    private OnCloudClickListener mOnCloudClickListener;
    /**
     * Applied to every bound row's SwipeMenuLayout, so it turns the swipe-to-delete menu on or off
     * for all rows together.
     */
    private boolean mEnableSwipe;

    public RecyclerCloudServiceAdapter(Context context, List<CloudServiceRoot> lstCloudService, boolean enableSwipe) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        listCloudService = lstCloudService;
        this.mEnableSwipe = enableSwipe;
    }

    @Override
    public CloudViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.recycler_item_cloudservice, parent, false);
        return new CloudViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CloudViewHolder holder, final int position) {
        // The request id names the cached thumbnail, for example id "abc" gives
        // CLOUD_THUMB_PATH/abc.jpg; the same path is handed to WktView when the file is missing.
        String requestId = listCloudService.get(position).getRequestId();
        final String savePath = SurveyApp.CLOUD_THUMB_PATH + File.separator + requestId + ".jpg";
        // Only one of the two thumbnail views is visible at a time; an existing file wins over
        // drawing geometry.
        if (FileUtil.isFileExist(savePath)) {
            Log.i("cloudthumb", "savePath: " + savePath);
            holder.iv_thumb.setVisibility(View.VISIBLE);
            holder.wktView.setVisibility(View.GONE);
            Glide.with(holder.itemView.getContext())
                    .asBitmap()
                    .load(savePath)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.default_pic)
                            .error(R.drawable.error_pic)
                    )
                    .into(holder.iv_thumb);
        } else {
            holder.iv_thumb.setVisibility(View.GONE);
            holder.wktView.setVisibility(View.VISIBLE);
            String wkt = null;
            // Only the first CloudService of the record supplies geometry for the thumbnail.
            if(CollectionUtil.isNotEmpty(listCloudService.get(position).getCloudServices())) {

                CloudService cloudService = listCloudService.get(position).getCloudServices().get(0);
                StringBuffer buffer = new StringBuffer();
                // The wkt and shape fields are read only when this lookup returns true; WKT text
                // is preferred, and the WKB shape is converted to WKT only when the text is empty.
                boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, buffer);
                if(flag) {
                    if(!TextUtils.isEmpty(cloudService.wkt))
                        wkt = cloudService.wkt;
                    else if(cloudService.shape != null)
                        wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
                }
            }
            if(!TextUtils.isEmpty(wkt)) {
                holder.wktView.setWkt(wkt);
                // The thumbnail directory is created so that the path given to WktView has an
                // existing parent directory.
                FileUtil.mkDirs(SurveyApp.CLOUD_THUMB_PATH);    //若不存在则创建目录
                holder.wktView.setSavePath(savePath);
            } else {
                // With no geometry, both thumbnail views end up hidden.
                holder.wktView.setVisibility(View.GONE);
            }
        }

        holder.ll_item.setSwipeEnable(mEnableSwipe);
        // Alternating backgrounds by position: even rows are white and odd rows are light gray.
        holder.ll_item.setBackgroundColor(Color.parseColor(position % 2 == 0 ? "#FFFFFF" : "#F5F5F5"));

        // The base is the last stored number from the analyse or cloud table, chosen by typeMark,
        // plus 2. The StringBuffer argument is discarded. For example, a last number of 10 gives
        // 12, so name "11" shows as "NO.11" and name "12" shows as "12".
        int baseNum = 0;
        if (listCloudService.get(position).getTypeMark() == 1) {
            baseNum = CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(new StringBuffer());
        } else {
            baseNum = CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(new StringBuffer());
        }
        baseNum += 2;
        if (StringUtil.isNumeric(listCloudService.get(position).getName())) {
            if (Integer.valueOf(listCloudService.get(position).getName()) < baseNum) {
                holder.tv_num.setText("NO." + listCloudService.get(position).getName());
            } else {
                holder.tv_num.setText(listCloudService.get(position).getName());
            }
        } else {
            holder.tv_num.setText(listCloudService.get(position).getName());
        }

        holder.tv_loc.setText(listCloudService.get(position).getAddress());
        // The stored time is reparsed from the database format into the display format; a null
        // time or a parse failure both fall back to StringUtil.getString(null, "").
        if(listCloudService.get(position).getTime() != null) {
            try {
                Date date = Constant.SDF_REQUESTTIME_DB.parse(listCloudService.get(position).getTime());
                String timeStr = date != null ? Constant.SDF_REQUESTTIME_DISPLAY.format(date) : null;
                holder.tv_time.setText(StringUtil.getString(timeStr, ""));
            } catch (ParseException e) {
                e.printStackTrace();
                holder.tv_time.setText(StringUtil.getString(null, ""));
            }
        }
        else {
            holder.tv_time.setText(StringUtil.getString(null, ""));
        }

        // Analyse records (typeMark 1) and own records (empty fromId) get blue numbers; shared
        // records (non-empty fromId) get green. Glide is skipped once the activity is destroyed.
        if (listCloudService.get(position).getTypeMark() == 1) {
            holder.tv_num.setTextColor(mContext.getResources().getColor(R.color.blue2));
            if (!ActivityUtil.isActivityDestroyed(mContext)) {
                Glide.with(mContext)
                        .load(R.drawable.icon_analyse_item)
                        .into(holder.iv_type);
            }
        }
        else {
            if(TextUtils.isEmpty(listCloudService.get(position).getFromId())) {
                holder.tv_num.setTextColor(mContext.getResources().getColor(R.color.blue2));
                if (!ActivityUtil.isActivityDestroyed(mContext)) {
                    Glide.with(mContext)
                            .load(R.drawable.my_snap_icon_s)
                            .into(holder.iv_type);
                }
            }
            else {
                holder.tv_num.setTextColor(mContext.getResources().getColor(R.color.color_green_07C160));
                if (!ActivityUtil.isActivityDestroyed(mContext)) {
                    Glide.with(mContext)
                            .load(R.drawable.share_snap_or_task_icon_s)
                            .into(holder.iv_type);
                }
            }
        }

        if (listCloudService.get(position).isFavorite()) {
            holder.iv_favorite.setImageResource(R.drawable.icon_favorite);
        } else {
            holder.iv_favorite.setImageResource(R.drawable.icon_favorite_none);
        }

        // The selection icon and its parent area are shown or hidden together, following manager
        // mode.
        if (isManager) {
            holder.iv_selected.setVisibility(View.VISIBLE);
            holder.view_select_parent.setVisibility(View.VISIBLE);
        } else {
            holder.iv_selected.setVisibility(View.GONE);
            holder.view_select_parent.setVisibility(View.GONE);
        }

        // The view's selected state is reset on every bind because holders are recycled across
        // records.
        if (listCloudService.get(position).isSelected()) {
            holder.iv_selected.setSelected(true);
        } else {
            holder.iv_selected.setSelected(false);
        }
        // Count the states of the contained services to derive the overall state label
        int countSuccess = 0, countGet = 0, countWait = 0, countFailed = 0;
        // State codes: 1 counts as success, 0 as in progress, 3 as waiting and -1 as failed; any
        // other value is counted nowhere.
        for(CloudService cloudService : listCloudService.get(position).getCloudServices()) {
            switch (cloudService.state) {
                case 1:
                    countSuccess ++;
                    break;
                case 0:
                    countGet ++;
                    break;
                case 3:
                    countWait ++;
                    break;
                case -1:
                    countFailed ++;
                    break;
            }
        }

        // "Complete" when every service succeeded or failed, for example states [1, -1]. An empty
        // service list also lands here, because 0 equals 0.
        if(countSuccess + countFailed == listCloudService.get(position).getCloudServices().size()) {
            holder.tv_state.setText("完成");
            holder.tv_state.setTextColor(0xFFF23030);
            holder.tv_state.setBackgroundColor(Color.TRANSPARENT);
        }
        else if((countWait + countSuccess != 0
                && countWait + countFailed == listCloudService.get(position).getCloudServices().size())) {
            holder.tv_state.setText("重新请求");
            holder.tv_state.setTextColor(0xFFFFFFFF);
            holder.tv_state.setBackgroundResource(R.drawable.button_blue_bg);
        }
        else if (countWait + countSuccess != 0 || countGet != 0) {
            holder.tv_state.setText("分析中");
            holder.tv_state.setTextColor(mContext.getResources().getColor(R.color.blue2));
            holder.tv_state.setBackgroundColor(Color.TRANSPARENT);
        }


        // All click handlers capture the position from this bind. removeItem(int) therefore
        // rebinds the following rows so that their captured positions shift.
        holder.iv_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCloudClickListener != null) {
                    mOnCloudClickListener.changeFavoriteState(listCloudService.get(position), position);
                }
            }
        });

        holder.iv_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isManager) {
                    // The view mark and the model flag are both flipped before the listener runs,
                    // so changeSel receives the already-updated record.
                    holder.iv_selected.setSelected(!listCloudService.get(position).isSelected());
                    listCloudService.get(position).setSelected(!listCloudService.get(position).isSelected());
                    if (mOnCloudClickListener != null) {
                        mOnCloudClickListener.changeSel(listCloudService.get(position), position);
                    }
                }
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SwipeMenuLayout) holder.itemView).smoothClose();
                if (mOnCloudClickListener != null) {
                    mOnCloudClickListener.delete(listCloudService.get(position), position);
                }
            }
        });

        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a content tap does nothing, not even the selection toggle
                // in manager mode.
                if (mOnCloudClickListener != null) {
                    if (isManager) {
                        holder.iv_selected.setSelected(!listCloudService.get(position).isSelected());
                        listCloudService.get(position).setSelected(!listCloudService.get(position).isSelected());
                        if (mOnCloudClickListener != null) {
                            mOnCloudClickListener.changeSel(listCloudService.get(position), position);
                        }
                    } else {
                        mOnCloudClickListener.onItemClick(listCloudService.get(position), position);
                    }
                }
            }

        });

    }

    @Override
    public int getItemCount() {
        return listCloudService != null ? listCloudService.size() : 0;
    }

    /**
     * Caches the child views of recycler_item_cloudservice once per inflation, so binding does no
     * lookups.
     */
    class CloudViewHolder extends RecyclerView.ViewHolder {
        TextView tv_num;
        TextView tv_time;
        TextView tv_state;
        ImageView iv_type;
        ImageView iv_selected;
        ImageView iv_favorite;
        View view_select_parent;
        TextView tv_loc;
        SwipeMenuLayout ll_item;

        View contentView;
        View deleteView;

        ImageView iv_thumb;
        WktView wktView;

        public CloudViewHolder(View view) {
            super(view);

            ll_item = (SwipeMenuLayout) view.findViewById(R.id.item_cloudservice_layout);
            tv_num = (TextView) view.findViewById(R.id.item_cloudservice_num);
            tv_time = (TextView) view.findViewById(R.id.item_cloudservice_time);
            tv_state = (TextView) view.findViewById(R.id.item_cloudservice_state);
            iv_favorite = (ImageView) view.findViewById(R.id.item_cloudservice_favorite);
            iv_selected = (ImageView) view.findViewById(R.id.item_cloudservice_selected);
            view_select_parent = view.findViewById(R.id.item_cloudservice_selected_parent);
            iv_type = (ImageView) view.findViewById(R.id.iv_type);
            tv_loc = (TextView) view.findViewById(R.id.tv_loc);

            contentView = view.findViewById(R.id.item_cloudservice_content);
            deleteView = view.findViewById(R.id.item_cloudservice_delete);

            iv_thumb = (ImageView) view.findViewById(R.id.thumb_iv);
            wktView = (WktView) view.findViewById(R.id.wktView);
        }

        public View getItemView() {
            return itemView;
        }

        public ImageView getFavoriteView() {
            return iv_favorite;
        }

        public View getDeleteView() {
            return deleteView;
        }
    }

    /**
     * After removing by index, the rows from pos onward are rebound so that their click handlers
     * capture the new positions. For example, removing 2 from 5 items rebinds the item that moved
     * from 3 to 2.
     */
    public void removeItem(int pos) {
        listCloudService.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, listCloudService.size());
    }

    /**
     * Removes by equals() and redraws every row.
     */
    public void removeItem(CloudService cloudService) {
        listCloudService.remove(cloudService);
        notifyDataSetChanged();
    }


    public void setOnRecyclerCloudClickListener(OnCloudClickListener listener) {
        this.mOnCloudClickListener = listener;
    }


    /**
     * The list is replaced by reference rather than copied, so later changes the caller makes to
     * it show up on the next bind.
     */
    public void updateData(List<CloudServiceRoot> PdfListContentBeanList) {
        listCloudService = PdfListContentBeanList;
        notifyDataSetChanged();
    }

    /**
     * A full redraw is needed because every row's selection visibility and tap behaviour depend on
     * this flag.
     */
    public void updateView(boolean isManager) {
        this.isManager = isManager;
        notifyDataSetChanged();
    }

    public interface OnCloudClickListener {
        void changeFavoriteState(CloudServiceRoot cloudService, int pos);

        void changeSel(CloudServiceRoot cloudServiceRoot, int pos);

        void delete(CloudServiceRoot cloudService, int pos);

        void request(CloudServiceRoot cloudServiceRoot, int pos);

        void onItemClick(CloudServiceRoot cloudServiceRoot, int pos);
    }
}
