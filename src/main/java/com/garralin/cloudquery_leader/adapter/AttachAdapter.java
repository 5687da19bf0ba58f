/*
 * Lists the attachment categories for one media type, each row hosting a nested GvAttachAdapter of
 * slots filtered to one subtype. Type 1 gives three rows with subtypes 1 to 3, shown in a
 * horizontal list; every other type gives a single row with subtype 1, shown in an auto grid. A
 * tap on a slot checks whether usable media already sits at that 1-based index and then calls
 * IOnMediaTakePrevListener to preview it. Otherwise it calls the listener to capture: recording
 * for type 3, a camera-or-gallery dialog for type 2, and direct photo taking for the rest.
 * updateData and setMediaType replace state and redraw every row.
 */
package com.garralin.cloudquery_leader.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.Md5Util;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.AutoGridView;
import com.garralin.cloudquery_leader.view.HorizontalListView;
import com.garralin.cloudquery_leader.view.PicSourceTypeDialog;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttachAdapter extends BaseAdapter {

    private SurveyApp mApp;
    /**
     * Holds media of every type and subtype; each row filters it by mediaType and its own subtype,
     * and a null list makes getCount return 0.
     */
    private List<MissionMedia> missionMediaList = new ArrayList<>();
    /**
     * Going by the row labels, 1 is photos, 2 is scans and any other value is video; the tap
     * handler treats 3 as video.
     */
    private int mediaType;
    private IOnMediaTakePrevListener mOnMediaTakePrevListener;

    public AttachAdapter(SurveyApp mApp, List<MissionMedia> missionMediaList, int mediaType) {
        super();
        this.mApp = mApp;
        this.missionMediaList = missionMediaList;
        this.mediaType = mediaType;
    }

    @Override
    public int getCount() {
        if (missionMediaList == null)
            return 0;

        if (mediaType != 1)
            return 1;

        return 3;
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no item object; everything a row shows comes from its position, mediaType
        // and the media list.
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attact, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For photos, position 0 maps to subtype 1, position 1 to subtype 2, and any later
        // position to subtype 3; for every other type the subtype is 1.
        final int subType;
        if (mediaType == 1) {
            if (position == 0) {
                //远景
                subType = 1;
                holder.tv_photo_name.setText("远景");
                holder.tv_photo_number.setText("（建议1-6张）");
            } else if (position == 1) {
                //近景
                subType = 2;
                holder.tv_photo_name.setText("局部近景");
                holder.tv_photo_number.setText("（建议1-9张）");
            } else {
                //地物
                subType = 3;
                holder.tv_photo_name.setText("利用特征");
                holder.tv_photo_number.setText("（建议1-5张）");
            }
        } else if (mediaType == 2) {
            //扫描件
            subType = 1;
            holder.tv_photo_name.setText("扫描件");
            holder.tv_photo_number.setText("");
        } else {
            //视频
            subType = 1;
            holder.tv_photo_name.setText("视频");
            holder.tv_photo_number.setText("");
        }
        // A fresh nested adapter is built on each bind of this row, so the slots always reflect
        // the current list and type.
        final List<MissionMedia> subMissionMediaList = Common.getMediaBySubType(missionMediaList, mediaType, subType);
        GvAttachAdapter gvAttachAdapter = new GvAttachAdapter(subMissionMediaList, mediaType, subType);
        // Only one of the two child views is visible and holds the adapter; the other is hidden,
        // so a recycled row never shows stale slots from the other layout.
        if (mediaType == 1) {
            holder.sublv_photo.setVisibility(View.VISIBLE);
            holder.gv_attach.setVisibility(View.GONE);
            holder.sublv_photo.setAdapter(gvAttachAdapter);
        } else {
            holder.sublv_photo.setVisibility(View.GONE);
            holder.gv_attach.setVisibility(View.VISIBLE);
            holder.gv_attach.setAdapter(gvAttachAdapter);
        }
        // One listener, attached to both child views, closes over this bind's subType and filtered
        // list; a rebind replaces it.
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

                // With no listener registered, taps are ignored entirely, including the dialog for
                // scans.
                if (mOnMediaTakePrevListener == null)
                    return;

                boolean bExist = false;
                for (MissionMedia missionMedia : subMissionMediaList) {
                    int missType = missionMedia.type;
                    int missSubType = missionMedia.subType;
                    int missIndex = missionMedia.index;
                    // Grid indices are 0-based and stored indices are 1-based: tapping the third
                    // slot (index 2) matches media whose index is 3.
                    if (missType == mediaType && missSubType == subType && missIndex == index + 1) {
                        // A photo or scan counts as present only when both full data and thumbnail
                        // are set and the thumbnail decodes; a decode failure shows a toast and
                        // the tap then falls through to capture.
                        if (missionMedia.type != 3) {
                            if (missionMedia.data != null && missionMedia.dataMini != null) {

                                // 判断是否有图片
                                bExist = true;

                                // 如果无图片给出提示
                                Bitmap bitmap = ImageUtil.decodeByteArray(missionMedia.dataMini);
                                if (bitmap == null) {
                                    bExist = false;
                                    ToastUtil.showMsg(parent.getContext(), "获取图片缩略图失败！");
                                }
                            }
                        } else {
                            // A video counts only when this row's type is 3, its path is
                            // non-empty, a stored digest and thumbnail exist, and the file's
                            // current MD5 equals videoFlag.
                            if (mediaType == 3) {
                                // 文件路径不为空
                                if (!TextUtils.isEmpty(missionMedia.videoPath)) {
                                    if ((missionMedia.videoFlag != null) && (missionMedia.dataMini != null)) {
                                        // 获得当前视频文件的md5值，并与保存的值做比较
                                        byte[] mediaMD5 = Md5Util.getFileMD5Byte(missionMedia.videoPath);
                                        if ((mediaMD5 != null) && (Arrays.equals(mediaMD5, missionMedia.videoFlag))) {
                                            // 解码缩略图
                                            Bitmap bitmap = ImageUtil.decodeByteArray(missionMedia.dataMini);
                                            if (bitmap != null) {
                                                bExist = true;
                                            } else {
                                                ToastUtil.showMsg(parent.getContext(), "获取视频缩略图失败！");
                                            }
                                        } else {
                                            // An unreadable file or a changed digest clears path,
                                            // digest and thumbnail on the entry itself, so this
                                            // tap and later checks treat the slot as empty and
                                            // start recording.
                                            missionMedia.videoPath = "";
                                            missionMedia.videoFlag = null;
                                            missionMedia.dataMini = null;
                                            LogUtils.e("haha", "获取视频失败，或获取视频md5值失败，或视频md5值发生了变化！");
                                        }
                                    }
                                }
                            }
                        }
                        // Only the first entry matching type, subtype and index is examined; later
                        // duplicates are ignored.
                        break;
                    }
                }

                int minMediaType = mediaType;
                if (bExist) {
                    if (minMediaType == 3) {
                        // 已经存在了视频，那么对视频进行预览
                        mOnMediaTakePrevListener.previewVideo(subType, index + 1);
                    } else {
                        mOnMediaTakePrevListener.previewPhoto(mediaType, subType, (index + 1));
                    }
                } else {
                    if (minMediaType == 3) {
                        // 否则，点击了添加按钮，开始录制视频
                        mOnMediaTakePrevListener.RecordVideo(subType, index + 1);
                    } else {
                        // Scans let the user pick a source; the dialog is built with the 1-based
                        // index and its callbacks forward the values it passes back.
                        if (mediaType == 2) {
                            PicSourceTypeDialog picSourceTypeDialog = new PicSourceTypeDialog(view.getContext(), mediaType, subType, (index + 1));
                            picSourceTypeDialog.setOnPicSourceDialogListener(new PicSourceTypeDialog.OnPicSourceClickListener() {
                                @Override
                                public void choose(int mediaType, int subType, int index) {
                                    mOnMediaTakePrevListener.choosePhoto(mediaType, subType, index);
                                }

                                @Override
                                public void takepic(int mediaType, int subType, int index) {
                                    mOnMediaTakePrevListener.TakePhoto(mediaType, subType, index);
                                }
                            });
                            picSourceTypeDialog.show();
                        } else {
                            // 否则，点击了添加按钮，开始拍照
                            mOnMediaTakePrevListener.TakePhoto(mediaType, subType, index + 1);
                        }
                    }
                }
            }
        };
        holder.sublv_photo.setOnItemClickListener(itemClickListener);
        holder.gv_attach.setOnItemClickListener(itemClickListener);
        return convertView;
    }

    /**
     * Replaces both list and type and redraws all rows, which rebuilds every nested adapter.
     */
    public void updateData(List<MissionMedia> missions, int mediaType) {
        this.missionMediaList = missions;
        this.mediaType = mediaType;
        notifyDataSetChanged();
    }

    /**
     * Changing the type alone changes the row count and which child layout is used, while keeping
     * the same media list.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
        notifyDataSetChanged();
    }

    public void setOnMediaTakePrevListener(IOnMediaTakePrevListener listener) {
        mOnMediaTakePrevListener = listener;
    }

    /**
     * Cached on each inflated row through its tag, so recycled rows skip the view lookups.
     */
    class ViewHolder {
        private TextView tv_photo_name;
        private TextView tv_photo_number;
        private HorizontalListView sublv_photo;
        private AutoGridView gv_attach;

        public ViewHolder(View view) {
            tv_photo_name = view.findViewById(R.id.tv_photo_name);
            tv_photo_number = view.findViewById(R.id.tv_photo_number);
            sublv_photo = view.findViewById(R.id.sublv_attach);
            gv_attach = view.findViewById(R.id.gv_attach);
        }
    }

    /**
     * Every index argument is a 1-based slot number; previewVideo and RecordVideo omit the type
     * because they are only used for video.
     */
    public interface IOnMediaTakePrevListener {
        void previewPhoto(int mediaType, int subType, int index);

        void previewVideo(int subType, int index);

        void RecordVideo(int subType, int index);

        void TakePhoto(int mediaType, int subType, int index);

        void choosePhoto(int mediaType, int subType, int index);
    }
}
