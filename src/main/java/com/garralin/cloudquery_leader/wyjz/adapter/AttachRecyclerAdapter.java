/*
 * Shows the media slots of one type and subType pair from a MissionMedia list as a grid, where
 * cell position p stands for the item whose index is p + 1. getItemCount sizes the grid from
 * WyjzUtil.getMaxIndex and Common.maxMediaNum. onBindViewHolder finds the matching item and shows
 * its picture, a video thumbnail whose file MD5 is checked, or an add icon, and routes the cell's
 * click to the OnItemClickListener. The hasMedia flag on each item is shared state: binding and
 * the Glide callbacks write it, and the click handler reads it when tapped to choose between
 * preview and capture.
 */
package com.garralin.cloudquery_leader.wyjz.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.Md5Util;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.PicSourceTypeDialog;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;

import java.util.Arrays;
import java.util.List;

public class AttachRecyclerAdapter extends RecyclerView.Adapter<AttachRecyclerAdapter.AttachViewHolder> {
    /**
     * Held by reference and not copied, so binding can set hasMedia and clear video fields on
     * these items, and getData hands back this same list with those changes.
     */
    private List<MissionMedia> missionMedias;
    /**
     * type and subType select which items this grid shows and are passed back with every listener
     * call; type 3 marks video slots and type 2 adds a choice of photo source.
     */
    private int type;
    private int subType;

    public AttachRecyclerAdapter(List<MissionMedia> missionMedias, int type, int subType) {
        this.missionMedias = missionMedias;
        this.type = type;
        this.subType = subType;
    }

    public List<MissionMedia> getData() {
        return missionMedias;
    }

    @Override
    public int getItemCount() {
        // With a null list no cell is ever bound, so onBindViewHolder never iterates a null list.
        if (missionMedias == null) {
            return 0;
        }
        // One cell beyond the getMaxIndex value, capped at the slot limit: with getMaxIndex 2 and
        // a limit of 5 the grid has 3 cells, and with 5 or more it has 5.
        if (WyjzUtil.getMaxIndex(missionMedias) < Common.maxMediaNum(type, subType)) {
            return WyjzUtil.getMaxIndex(missionMedias) + 1;
        } else {
            return Common.maxMediaNum(type, subType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AttachViewHolder holder, int position) {
        // Linear search for the item of this adapter's type and subType whose 1-based index equals
        // position + 1, so position 0 matches index 1.
        MissionMedia missionMedia = null;
        for (MissionMedia item : missionMedias) {
            if (item.type == type && item.subType == subType && item.index == position + 1) {
                missionMedia = item;
                // Only a non-video item with both full and mini image bytes takes the picture path
                // below; any video item, or any item missing either byte array, falls into this
                // branch.
                if (item.type == 3 || item.data == null || item.data.length <= 0 || item.dataMini == null || item.dataMini.length <= 0) {
                    // A video cell can only show as filled when it still has a path, a stored MD5
                    // in videoFlag and thumbnail bytes; anything else ends as an empty add cell.
                    if (type == 3 && !TextUtils.isEmpty(item.videoPath) && item.videoFlag != null && item.dataMini != null && item.dataMini.length > 0) {
                        // the thumbnail is only trusted while the video file's md5 still matches
                        byte[] md5Byte = Md5Util.getFileMD5Byte(item.videoPath);
                        // A null MD5 result counts as a mismatch, as does any byte difference from
                        // videoFlag.
                        if (md5Byte != null && Arrays.equals(md5Byte, item.videoFlag)) {
                            // Views are set to the filled state before the load so a recycled
                            // holder does not keep a previous cell's look; the listener then
                            // confirms or reverts it.
                            holder.iv_add.setVisibility(View.GONE);
                            holder.iv_pic.setVisibility(View.VISIBLE);
                            if (item.isSel) {
                                holder.bgView.setSelected(true);
                            } else {
                                holder.bgView.setSelected(false);
                            }
                            holder.iv_video.setVisibility(View.VISIBLE);
                            Glide.with(holder.itemView.getContext())
                                    .asBitmap()
                                    .load(item.dataMini)
                                    .listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            // Failure reverts the cell to empty and records
                                            // hasMedia false, so a later click records a new video
                                            // instead of previewing.
                                            item.hasMedia = false;
                                            holder.iv_add.setVisibility(View.VISIBLE);
                                            holder.iv_pic.setVisibility(View.GONE);
                                            holder.bgView.setSelected(false);
                                            holder.iv_video.setVisibility(View.GONE);
                                            ToastUtil.showMsg(holder.itemView.getContext(), "获取视频缩略图失败！" + e.toString());
                                            // Returning false leaves Glide's normal failure
                                            // handling on the target in place.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            // hasMedia turns true only here, after the thumbnail
                                            // decodes, so a click before then takes the capture
                                            // path.
                                            item.hasMedia = true;
                                            holder.iv_add.setVisibility(View.GONE);
                                            holder.iv_pic.setVisibility(View.VISIBLE);
                                            if (item.isSel) {
                                                holder.bgView.setSelected(true);
                                            } else {
                                                holder.bgView.setSelected(false);
                                            }
                                            holder.iv_video.setVisibility(View.VISIBLE);
                                            return false;
                                        }
                                    })
                                    .into(holder.iv_pic);
                        } else {
                            // The file changed or could not be hashed, so the stored video
                            // reference is cleared on the shared item itself, not only hidden, and
                            // the slot then behaves as never filled.
                            missionMedia.hasMedia = false;
                            missionMedia.videoPath = "";
                            missionMedia.videoFlag = null;
                            missionMedia.dataMini = null;
                            holder.iv_add.setVisibility(View.VISIBLE);
                            holder.iv_pic.setVisibility(View.GONE);
                            holder.bgView.setSelected(false);
                            holder.iv_video.setVisibility(View.GONE);
                            LogUtils.e("haha", "获取视频失败，或获取视频md5值失败，或视频md5值发生了变化！");
                        }
                    } else {
                        // Reached by a non-video item missing full or mini bytes, or by a video
                        // item lacking a path, an MD5 or a thumbnail.
                        missionMedia.hasMedia = false;
                        holder.iv_add.setVisibility(View.VISIBLE);
                        holder.iv_pic.setVisibility(View.GONE);
                        holder.bgView.setSelected(false);
                        holder.iv_video.setVisibility(View.GONE);
                    }
                } else {
                    // Picture path: the cell decodes the full data bytes, not dataMini, even
                    // though both are required to get here.
                    holder.iv_add.setVisibility(View.GONE);
                    holder.iv_pic.setVisibility(View.VISIBLE);
                    if (item.isSel) {
                        holder.bgView.setSelected(true);
                    } else {
                        holder.bgView.setSelected(false);
                    }
                    holder.iv_video.setVisibility(View.GONE);
                    Glide.with(holder.itemView)
                            .asBitmap()
                            .load(item.data)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // As in the video path, failure resets the cell and hasMedia;
                                    // the video badge needs no change because it was hidden above.
                                    item.hasMedia = false;
                                    holder.iv_add.setVisibility(View.VISIBLE);
                                    holder.iv_pic.setVisibility(View.GONE);
                                    holder.bgView.setSelected(false);
                                    ToastUtil.showMsg(holder.itemView.getContext(), "获取图片缩略图失败！" + e.toString());
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    item.hasMedia = true;
                                    holder.iv_add.setVisibility(View.GONE);
                                    holder.iv_pic.setVisibility(View.VISIBLE);
                                    if (item.isSel) {
                                        holder.bgView.setSelected(true);
                                    } else {
                                        holder.bgView.setSelected(false);
                                    }
                                    return false;
                                }
                            })
                            .into(holder.iv_pic);
                }
                // Stops at the first match, so a second item with the same type, subType and index
                // is never shown.
                break;
            }
        }
        // No item for this slot: a throwaway MissionMedia, never added to the list, only steers
        // the click below toward capture, and the views are reset because the holder may be
        // recycled.
        if (missionMedia == null) {
            missionMedia = new MissionMedia();
            missionMedia.hasMedia = false;
            holder.iv_add.setVisibility(View.VISIBLE);
            holder.iv_pic.setVisibility(View.GONE);
            holder.bgView.setSelected(false);
            holder.iv_video.setVisibility(View.GONE);
        }
        // Final copy for the anonymous listener; its hasMedia is read at click time, so a result
        // set later by a Glide callback is seen.
        MissionMedia finalMissionMedia = missionMedia;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until setOnItemClickListener has been called.
                if (onItemClickListener == null) {
                    return;
                }
                // Filled slots preview and empty slots capture: type 3 records video, type 2 lets
                // the user pick or take a photo, and any other type goes straight to TakePhoto,
                // with the slot reported as position + 1.
                if (finalMissionMedia.hasMedia) {
                    if (type == 3) {
                        onItemClickListener.previewVideo(type, subType, position + 1);
                    } else {
                        onItemClickListener.previewPhoto(type, subType, position + 1);
                    }
                } else {
                    if (type == 3) {
                        onItemClickListener.RecordVideo(type, subType, position + 1);
                    } else {
                        if (type == 2) {
                            PicSourceTypeDialog dialog = new PicSourceTypeDialog(holder.itemView.getContext(), type, subType, position + 1);
                            dialog.setOnPicSourceDialogListener(new PicSourceTypeDialog.OnPicSourceClickListener() {
                                @Override
                                public void choose(int type, int subType, int index) {
                                    onItemClickListener.choosePhoto(type, subType, index);
                                }

                                @Override
                                public void takepic(int type, int subType, int index) {
                                    onItemClickListener.TakePhoto(type, subType, index);
                                }
                            });
                            dialog.show();
                        } else {
                            onItemClickListener.TakePhoto(type, subType, position + 1);
                        }
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public AttachViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the view to the parent
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attach_media, parent, false);
        return new AttachViewHolder(view);
    }

    /**
     * Caches the cell's background, add icon, picture and video badge; bgView's selected state
     * mirrors the item's isSel flag whenever media is shown.
     */
    class AttachViewHolder extends RecyclerView.ViewHolder {
        View bgView;
        ImageView iv_add;
        ImageView iv_pic;
        ImageView iv_video;
        public AttachViewHolder(@NonNull View itemView) {
            super(itemView);
            bgView = itemView.findViewById(R.id.grid_item_bg);
            iv_add = itemView.findViewById(R.id.grid_item_iv_add);
            iv_pic = itemView.findViewById(R.id.grid_item_iv_pic);
            iv_video = itemView.findViewById(R.id.grid_item_iv_video);
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the list reference and rebinds every cell, which also recomputes the cell count.
     */
    public void updateData(List<MissionMedia> missionMedias) {
        this.missionMedias = missionMedias;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener{
        void TakePhoto(int type, int subType, int index);
        void RecordVideo(int type, int subType, int index);
        void choosePhoto(int type, int subType, int index);
        void previewPhoto(int type, int subType, int index);
        void previewVideo(int type, int subType, int index);
    }
}
