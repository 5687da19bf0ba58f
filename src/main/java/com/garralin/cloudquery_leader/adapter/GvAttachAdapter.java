/*
 * Backs a grid of media slots for one type and subtype, taking from the list only the entries that
 * match both. The slot count follows the highest stored index: one slot past the largest filled
 * index, capped at Common.maxMediaNum(type, subType). Each slot looks up media with the matching
 * 1-based index and shows its decoded thumbnail, with a play marker for video; otherwise it shows
 * the add icon. Video entries are checked against their stored MD5 and cleared in place when the
 * file is unreadable or has changed.
 */
package com.garralin.cloudquery_leader.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.Md5Util;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GvAttachAdapter extends BaseAdapter {

    /**
     * May contain media of other types and subtypes; getCount and getView both filter by this
     * grid's type and subType.
     */
    private List<MissionMedia> missionMedias = new ArrayList<>();
    private int type;
    private int subType;

    public GvAttachAdapter(List<MissionMedia> missionMedias, int type, int subType) {
        super();
        this.missionMedias = missionMedias;
        this.type = type;
        this.subType = subType;
    }

    @Override
    public int getCount() {
        if (missionMedias == null){
            return 0;
        }
        if(getMaxIndex(missionMedias) < Common.maxMediaNum(type,subType)){
            return getMaxIndex(missionMedias) + 1;
        }
        return Common.maxMediaNum(type, subType);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attach_media, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset on every call because the view may be recycled; unless a match decodes, the block
        // at the end shows the add icon and hides the picture and marker.
        boolean bExist = false;
        for (MissionMedia missionMedia : missionMedias) {
            int missType = missionMedia.type;
            int missSubType = missionMedia.subType;
            int missIndex = missionMedia.index;

            // Grid positions are 0-based and stored indices 1-based, so position 0 shows the entry
            // with index 1.
            if (missType == type && missSubType == subType && missIndex == position + 1) {
                if (missionMedia.type != 3) {
                    // Entries lacking full data or a thumbnail leave bExist false and show as an
                    // add slot.
                    if (missionMedia.data != null && missionMedia.dataMini != null) {

                        // 判断是否有图片
                        bExist = true;
                        // 如果无图片给出提示
                        Bitmap bitmap = ImageUtil.decodeByteArray(missionMedia.dataMini);
                        if (bitmap != null) {
                            holder.iv_add.setVisibility(View.GONE);
                            holder.iv_pic.setImageBitmap(bitmap);
                            holder.iv_pic.setVisibility(View.VISIBLE);
                        } else {
                            // A thumbnail that fails to decode raises a toast each time the slot
                            // is drawn and falls back to the add icon.
                            bExist = false;
                            ToastUtil.showMsg(parent.getContext(), "获取图片缩略图失败！");
                        }

                        // Hides the video marker, which a recycled view may still be showing from
                        // a video slot.
                        holder.iv_video.setVisibility(View.GONE);
                    }
                } else {
                    // 若当前类型为视频
                    if (type == 3) {
                        // 文件路径不为空
                        if (!TextUtils.isEmpty(missionMedia.videoPath)) {
                            if ((missionMedia.videoFlag != null) && (missionMedia.dataMini != null)) {
                                // 获得当前视频文件的md5值，并与保存的值做比较
                                byte[] mediaMD5 = Md5Util.getFileMD5Byte(missionMedia.videoPath);
                                // A null digest means the file could not be read; either that or a
                                // mismatch sends the entry to the reset branch below.
                                if ((mediaMD5 != null) && (Arrays.equals(mediaMD5, missionMedia.videoFlag))) {
                                    // 解码缩略图
                                    Bitmap bitmap = ImageUtil.decodeByteArray(missionMedia.dataMini);
                                    if (bitmap != null) {
                                        bExist = true;
                                        holder.iv_add.setVisibility(View.GONE);
                                        holder.iv_pic.setImageBitmap(bitmap);
                                        holder.iv_pic.setVisibility(View.VISIBLE);
                                        holder.iv_video.setVisibility(View.VISIBLE);
                                    } else {
                                        ToastUtil.showMsg(parent.getContext(), "获取视频缩略图失败！");
                                    }
                                } else {
                                    // The entry itself is cleared, so any later bind or tap that
                                    // reads it finds no video and keeps the slot as an add button.
                                    missionMedia.videoPath = "";
                                    missionMedia.videoFlag = null;
                                    missionMedia.dataMini = null;
                                    LogUtils.e("haha", "获取视频失败，或获取视频md5值失败，或视频md5值发生了变化！");
                                }
                            }
                        }
                    }
                }
                // Stops at the first entry matching type, subtype and index; duplicates are never
                // drawn.
                break;
            }
        }

        if (!bExist) {
            holder.iv_add.setVisibility(View.VISIBLE);
            holder.iv_pic.setVisibility(View.GONE);
            holder.iv_video.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Swaps in the new list and redraws; the slot count is recomputed from the new list's highest
     * index.
     */
    public void updateData(List<MissionMedia> missionMedias) {
        this.missionMedias = missionMedias;
        notifyDataSetChanged();
    }

    /**
     * Cached on each inflated slot view through its tag, so getView can toggle the three images
     * without looking them up again.
     */
    class ViewHolder {
        ImageView iv_add;
        ImageView iv_pic;
        ImageView iv_video;

        public ViewHolder(View view) {
            iv_add = (ImageView) view.findViewById(R.id.grid_item_iv_add);
            iv_pic = (ImageView) view.findViewById(R.id.grid_item_iv_pic);
            iv_video = (ImageView) view.findViewById(R.id.grid_item_iv_video);
        }
    }

    /**
     * Returns the highest 1-based index among entries of this grid's type and subtype, or 0 when there are none.
     */
    private int getMaxIndex(List<MissionMedia> missionMedia) {
        int maxIndex=0;
        for (MissionMedia media : missionMedia){
            int index = media.index;
            // Entries with an index of 0 or below never raise the result, so a grid whose entries
            // all have such indices still counts as empty.
            if(media.type == type && media.subType == subType && index > maxIndex) {
                maxIndex = index;
            }
        }
        return maxIndex;
    }
}
