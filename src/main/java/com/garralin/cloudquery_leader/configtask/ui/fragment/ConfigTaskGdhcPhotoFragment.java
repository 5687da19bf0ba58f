/*
 * Shows the photos, videos and drone results attached to one parcel record of a configured task as
 * a four-column tile grid, split into tabs, plus a paging viewer. The constructor copies the
 * parcel's id, shape and status fields into tuBanKeyValue. onCreateView wires the views, grid
 * adapter and pager, then initTab(1) calls initDatas, which rebuilds the shared lists medias (grid
 * tiles) and noTakePicMedias (viewer pages). Tile clicks start the camera, toggle cloud media, run
 * a download-and-unpack cycle for 3D archives or open the viewer. Camera results come back by
 * broadcast or onActivityResult and trigger another reload.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.recycler.CommonViewHolder;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.FlyResult;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.net.download.DownloadListener;
import com.garralin.cloudquery_leader.net.download.DownloadManager;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.IUnZipProgress;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.util.ZipUtils;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.ViewPagerFix;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import uk.co.senab.photoview.PhotoView;
import app.recycler.CommonAdapter;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 照片界面
 */
public class ConfigTaskGdhcPhotoFragment extends BasePhotoFragment {
    /**
     * Binds each Media of the grid list to a tile. The image shown and the click action are chosen
     * by one order of checks: the placeholder tiles, matched with equals against the fragment's
     * own Media fields or, for config tiles, by id; then drone types; then the cloud toggle tile;
     * then cloud media; and last ordinary local or online media. A separate block first draws the
     * 3D archive overlays, and a later block draws the typetype marker.
     */
    private class AutoUiMediaAdapter extends CommonAdapter<Media> {

        public AutoUiMediaAdapter(Context context, Class<? extends Media> clazz, int layoutId) {
            super(context, clazz, layoutId);
        }

        @Override
        protected void convert(final CommonViewHolder holder, final Media media, int position) {
            // Every tile is a square a quarter of the screen width wide, matching the four columns
            // set in initRecycler; on a 1080-px-wide screen each tile is 270 × 270 px.
            holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4));
            ImageView imgSrc = (ImageView) holder.getView(R.id.item_img);
            final TextView tvConfig = (TextView) holder.getView(R.id.config_name);
            ImageView imgTipSrc = (ImageView) holder.getView(R.id.video_icon);
            final TextView tv_2DownSrc = (TextView) holder.getView(R.id.downlode_tv);
            final RelativeLayout _3dLayout = (RelativeLayout) holder.getView(R.id._3d_layout);
            final TextView progressTv = (TextView) holder.getView(R.id.progress_tv);
            final LinearLayout stateLayout = (LinearLayout) holder.getView(R.id.state_ll);
            final ImageView stateImg = (ImageView) holder.getView(R.id.state_icon);
            final TextView stateTv = (TextView) holder.getView(R.id.state_tv);
            ImageView cloud = (ImageView) holder.getView(R.id.iv_cloud);
            TextView tvCloudName = (TextView) holder.getView(R.id.tv_rname);
            TextView tvCloudDate = (TextView) holder.getView(R.id.tv_date);

            // The cloud badge, uploader name and date are shown for media flagged as cloud and
            // hidden for all others; the name and date text are filled later in the cloud branch
            // of the image choice.
            if (media.isCloud()) {
                cloud.setVisibility(View.VISIBLE);
                tvCloudName.setVisibility(View.VISIBLE);
                tvCloudDate.setVisibility(View.VISIBLE);
            } else {
                cloud.setVisibility(View.GONE);
                tvCloudName.setVisibility(View.GONE);
                tvCloudDate.setVisibility(View.GONE);
            }

            // 3D archive tiles reflect two states kept on the Media: the download state and, once
            // downloaded, the unpack state. downLoadAndShow3D and unZipFile write these states,
            // persist them with update3DMediaInfos and call updataAdapter, which rebinds this
            // tile. Every tile of another type hides the overlay and the download button in the
            // final else.
            if (media.getType() == Media.TYPE_3DTITLE) {//3D模型

                if (media.get_3DdataLoadState() == Media._3DSTATE_NODOWN) {
                    tv_2DownSrc.setVisibility(View.VISIBLE);
                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {//正在下载
                    // The label starts at 0% and only changes once a total size is known, which
                    // downLoadAndShow3D stores before the transfer begins.
                    String progress = "0%";
                    //显示下载进度
                    if (_3dLayout.getVisibility() != View.VISIBLE) {
                        _3dLayout.setVisibility(View.VISIBLE);
                    }
                    // The percentage is downloaded bytes times 100 over total bytes, truncated to
                    // an int: 3,000,000 of 12,000,000 bytes gives 25%. A zero total keeps the 0%
                    // default and so never divides by zero.
                    if (media.get_3DtotalSize() != 0) {
                        progress = ((int) (media.get_3DdownSize() * 100 / media.get_3DtotalSize())) + "%";
                    }

                    progressTv.setText(progress);
                    Glide.with(mContext).load(R.drawable.play_video_icon).into(stateImg);
                    stateLayout.setVisibility(View.VISIBLE);
                    stateTv.setText("正在下载");
                    tv_2DownSrc.setVisibility(View.GONE);

                    // flyNeedProgrees is set by setFlyResults when a downloading state was
                    // restored from the database. If a network call for that URL is still
                    // registered, it is cancelled and the download restarted through
                    // downLoadAndShow3D, which clears the flag so this restart happens once per
                    // restored record.
                    if (media.isFlyNeedProgrees()) {
                        if (DownloadManager.callIsExecuted(media.get_3DdownLoadUrl())) {
                            DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                            downLoadAndShow3D(media);
                        }
                    }

                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN &&
                        media.get_3DzipState() == Media._3DSTATE_UNZIP) {
                    // Downloaded but not yet unpacked: the overlay stays visible with a finished
                    // label and the pause/resume indicator is hidden.
                    _3dLayout.setVisibility(View.VISIBLE);
                    progressTv.setText("下载完成");
                    stateLayout.setVisibility(View.GONE);
                } else if (media.get_3DdataLoadState() == Media._3DSTATE_PASUE) {

                    //显示下载进度
                    _3dLayout.setVisibility(View.VISIBLE);
                    // Paused state, reached by tapping a downloading tile or through the
                    // download's cancel callback; the percentage uses the same formula as the
                    // downloading branch and the indicator switches to the pause icon.
                    String progress = "0%";
                    if (media.get_3DtotalSize() != 0) {
                        progress = ((int) (media.get_3DdownSize() * 100 / media.get_3DtotalSize())) + "%";
                    }
                    progressTv.setText(progress);
                    stateImg.setImageResource(R.drawable.pause_video_icon);
                    stateTv.setText("暂停下载");

                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN &&
                        media.get_3DzipState() == Media._3DSTATE_UNZIPING) {//正在解压

                    _3dLayout.setVisibility(View.VISIBLE);
                    // While unpacking, the overlay shows an unpacking label; a click in this state
                    // only shows a wait toast.
                    progressTv.setText("正在解压");
                    stateLayout.setVisibility(View.GONE);

                } else if (media.get_3DzipState() == Media._3DSTATE_UNZIPED && media.get_3DdataLoadState() == Media._3DSTATE_DODOWN) {
                    //如果模型下载完成并且解压缩完成，不需要显示进度，不需要显示暂停/开始按钮，隐藏进度布局
                    _3dLayout.setVisibility(View.VISIBLE);
                    // Once unpacked, the progress overlay is hidden and the download button is
                    // reused as a green view button; the click handler opens the model in the
                    // title viewer for this exact pair of states.
                    progressTv.setText("解压完成");
                    stateLayout.setVisibility(View.GONE);
                    _3dLayout.setVisibility(View.GONE);
                    tv_2DownSrc.setVisibility(View.VISIBLE);
                    tv_2DownSrc.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                    tv_2DownSrc.setText("查看");
                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN &&
                        media.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                    //解压失败
                    _3dLayout.setVisibility(View.VISIBLE);
                    // An unpack failure keeps the archive state as downloaded; clicking the tile
                    // then retries only the unpack step, not the download.
                    progressTv.setText("解压错误");

                    stateLayout.setVisibility(View.GONE);
                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOAD_ERROR) {
                    _3dLayout.setVisibility(View.VISIBLE);
                    // A download error is one of the three states from which a click starts
                    // downLoadAndShow3D again, together with not downloaded and paused.
                    progressTv.setText("下载错误");

                    stateLayout.setVisibility(View.GONE);

                }
            } else {
                _3dLayout.setVisibility(View.GONE);
                tv_2DownSrc.setVisibility(View.GONE);
            }

            // Placeholder tiles are found with equals against the fragment's own Media instances.
            // Config tiles are found by their id being a key of mediaConfigMap, because initDatas
            // creates them with the config id as media id.
            if (media.equals(takeMedia)) {//判断点击的是否是开始拍照逻辑
                Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).into(imgSrc);

            } else if (checkMediaInConfig(media.getId())) {
                Glide.with(mContext).asBitmap().load(R.drawable.icon_config_take_pic).into(imgSrc);
                tvConfig.setVisibility(View.VISIBLE);
                // Label text and colour come from the matching AutoMediaConfig; Color.parseColor
                // throws IllegalArgumentException for a colour string it cannot parse.
                AutoMediaConfig autoMediaConfig = mediaConfigMap.get(media.getId());
                tvConfig.setTextColor(Color.parseColor(autoMediaConfig.getColor()));
                tvConfig.setText(autoMediaConfig.getType());
            } else if (media.equals(takeMediaAfter)) {

                Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(imgSrc);

            } else if (media.equals(takeMediaPlane)) {
                Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2).apply(new RequestOptions().centerCrop()).into(imgSrc);
            } else {

                // Drone video tiles use the remote view URL as thumbnail only for mp4; any other
                // format shows the generic 3D icon.
                if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                    tvConfig.setVisibility(View.GONE);
                    RequestOptions requestOptions = new RequestOptions().centerCrop();
                    if (media.getType() == Media.TYPE_PLANE_VEDIO && "mp4".equals(media.getFlyFormat())) {

                        String imageUrl = media.getFlyViewUrl();
                        requestOptions.placeholder(R.drawable.default_pic_with_tips);
                        Glide.with(mContext).asBitmap().load(imageUrl).apply(requestOptions).into(imgSrc);
                    } else {
                        Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(requestOptions).into(imgSrc);
                    }

                } else if ((media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE) || !TextUtils.isEmpty(media.getFlyViewUrl())) {
                    tvConfig.setVisibility(View.GONE);


                    RequestOptions requestOptions = new RequestOptions().centerCrop();
                    if (media.getType() == Media.TYPE_2DFLY && "jpg".equals(media.getFlyFormat())) {

                        String imageUrl = media.getFlyViewUrl();
                        // For URLs containing "obs" a resize query for a fixed 100 × 100 image is
                        // appended, so the grid asks the server for a small rendition instead of
                        // the full picture.
                        if (imageUrl.contains("obs")) {
                            imageUrl = imageUrl + "?x-image-process=image/resize,m_fixed,h_100,w_100";
                        }
                        requestOptions.placeholder(R.drawable.default_pic_with_tips);
                        Glide.with(mContext).asBitmap().load(imageUrl).apply(requestOptions).into(imgSrc);
                    } else {
                        Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(requestOptions).into(imgSrc);
                    }
                } else if (media.equals(zoomCloudMedia)) {
                    tvConfig.setVisibility(View.GONE);

                    // The toggle tile shows one image while this tab's cloud media are merged into
                    // the grid and another while they are not. tabShowCloud must already hold an
                    // entry for selectTab, which initDatas creates for each tab that has a config.
                    if (tabShowCloud.get(selectTab)) {
                        Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic).into(imgSrc);
                    } else {
                        Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic).into(imgSrc);
                    }
                } else if (media.isCloud()) {
                    tvConfig.setVisibility(View.GONE);

                    // Cloud media prefer the download URL and fall back to the server path; only
                    // photos get the 100-px-high resize query, so video URLs are passed to Glide
                    // as they are.
                    String showUrl = "";
                    if (TextUtils.isEmpty(media.getDownloadUrl())) {
                        showUrl = media.getServerpath();
                    } else {
                        showUrl = media.getDownloadUrl();
                    }
                    if (media.getType() == Media.TYPE_PHOTO) {
                        if (showUrl.contains("obs")) {
                            showUrl = showUrl + "?x-image-process=image/resize,m_fixed,h_100";
                        }
                    }
                    Glide.with(mContext).asBitmap()
                            .load(showUrl)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                            .into(imgSrc);

                    tvCloudName.setText(media.getRname());
                    // The date is media.getTime() parsed as a long timestamp and formatted with
                    // the shared yyyy-MM-dd formatter; a time that is not a number throws
                    // NumberFormatException from Long.valueOf.
                    tvCloudDate.setText(TimeUtil.stampToDate(sdf, Long.valueOf(media.getTime())));

                } else {
                    tvConfig.setVisibility(View.GONE);
                    String showUrl = "";

                    // In online preview there is no local copy, so the download URL is used.
                    // Otherwise a local file path wins, then the server path. Only remote photo
                    // URLs get the resize query; local paths are loaded unchanged.
                    if (mIsOnlinePreview) {
                        showUrl = media.getDownloadUrl();
                        if (media.getType() == Media.TYPE_PHOTO) {
                            if (showUrl.contains("obs")) {
                                showUrl = showUrl + "?x-image-process=image/resize,m_fixed,h_100";
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(media.getLocalPath())) {
                            showUrl = media.getLocalPath();
                        } else {
                            showUrl = media.getServerpath();
                            if (media.getType() == Media.TYPE_PHOTO) {
                                if (showUrl.contains("obs")) {
                                    showUrl = showUrl + "?x-image-process=image/resize,m_fixed,h_100";
                                }
                            }
                        }
                    }

                    Glide.with(mContext).asBitmap()
                            .load(showUrl)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                            .into(imgSrc);
                }
            }

            // Both video types carry the play badge on top of the thumbnail.
            if (media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_PLANE_VEDIO) {
                imgTipSrc.setVisibility(View.VISIBLE);
            } else {
                imgTipSrc.setVisibility(View.GONE);
            }

            ImageView typTypeImg = (ImageView) holder.getView(R.id.img_type_type);
            if ((media.getType() == Media.TYPE_PHOTO ||
                    media.getType() == Media.TYPE_VIDEO ||
                    media.getType() == Media.TYPE_2DFLY) &&
                    !media.equals(takeMedia) &&
                    !media.equals(takeMediaPlane) &&
                    !media.equals(takeMediaAfter)) {//当媒体点类型为照片，视频，飞行照片  而且不是“开始拍照”，不是“添加飞行照片”，不是“查看云端照片”时，显示type_type icon

                typTypeImg.setVisibility(View.VISIBLE);

                // The marker follows typetype: 102 and 101 get fixed icons, 0 hides the marker,
                // and any other value is drawn as a circle filled with the colour of the config
                // whose typetype matches. takeMediaAfter passes 102 to the camera, so photos taken
                // from that tile get one of the fixed icons.
                int typeType = media.getTypeType();

                if (typeType == 102) {
                    Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(typTypeImg);
                } else if (typeType == 101) {
                    Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(typTypeImg);
                } else if (typeType == 0) {
                    typTypeImg.setVisibility(View.GONE);
                } else {

                    AutoMediaConfig autoMediaConfig;

                    // mediaConfigMap holds the configs of every tab, not only the selected one, so
                    // media of either tab find their colour. Its iteration order is unspecified,
                    // but the bundled config gives each entry its own typetype, so at most one
                    // entry matches.
                    for (String configid : mediaConfigMap.keySet()) {
                        autoMediaConfig = mediaConfigMap.get(configid);
                        if (autoMediaConfig != null) {
                            if (autoMediaConfig.getTypetype() == media.getTypeType()) {
                                ColorDrawable clolorDrawable = new ColorDrawable(Color.parseColor(autoMediaConfig.getColor()));
                                Glide.with(mContext).load(clolorDrawable).apply(new RequestOptions().circleCrop()).into(typTypeImg);
                                break;
                            }

                        }
                    }
                }
            } else {
                typTypeImg.setVisibility(View.GONE);
            }

            // Click routing checks the placeholders in the same order as the image choice above,
            // then branches on drone link format, 3D archive state and the cloud toggle, and
            // otherwise opens the full-size viewer on this media.
            imgSrc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (media.equals(takeMedia)) {
                        // Goes through the @Permission-annotated takeMedias, which calls
                        // getAudioPermission to open the camera.
                        takeMedias();//拍照
                    } else if (checkMediaInConfig(media.getId())) {
                        // Same route for a config tile, but the config id is passed on so the
                        // camera receives that config's typetype.
                        takeConfigMedias(media.getId());
                    } else if (media.equals(takeMediaAfter)) {

                        // This placeholder checks the camera permission directly instead of using
                        // the annotated methods, and tags the capture with typetype 102.
                        Boolean bPersmiss = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                        if (bPersmiss) {
                            ToastUtil.showMsg(mContext, "请完成整治后拍摄该类型照片！");
                            Intent it = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
                            it.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
                            it.putExtra("isRecordMode", false);
                            it.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
                            it.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
                            // drone_num is the count of drone results built by setFlyResults;
                            // before the background fetch in initDatas finishes it is the count
                            // from the previous load.
                            it.putExtra("drone_num", mediaFlyResults.size());
                            it.putExtra("taskinfo",taskInfo);
                            it.putExtra("request_code", TAKE_MEDIO);
                            it.putExtra("f_type_type", 102);

                            startActivityForResult(it, TAKE_MEDIO);
                        } else {
                            ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
                        }

                    } else if (media.equals(takeMediaPlane)) {//添加合成照片
                        mApp.getUserName();
                        mApp.getSurveyLogic().getSession();
                        // 根据传进来的f_configinfo来获取设置的备注字段
                        String fieldname = "";
                        // The remark passed to the drone call is the value of one parcel field.
                        // Its name comes from the list section of the task's f_configinfo JSON; a
                        // parse failure is printed and ignored.
                        if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
                            try {
                                //获取列表显示配置需求
                                ListShowConfigInfo info = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                if (info != null && info.getList() != null) {
                                    fieldname = info.getList().getFieldname();//列表显示的字段
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Without a configured name, tasks with remark "zjd" use f_tbbh and all
                        // others f_tbmc. If no parcel field has that name, the remark stays an
                        // empty string.
                        if (TextUtils.isEmpty(fieldname)) {
                            if ("zjd".equals(taskInfo.f_remark)) {
                                fieldname = "f_tbbh";
                            } else {
                                fieldname = "f_tbmc";
                            }
                        }
                        String remark = "";
                        for (TaskField taskField : tuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals(fieldname)) {
                                remark = String.valueOf(taskField.getValue());
                                break;
                            }
                        }
                        // The shape prefers f_shape1 and falls back to f_shape when f_shape1 is
                        // empty, the same choice the 3D viewer call uses below.
                        UAVutil.callUAV(mContext, tuBanKeyValue.get("f_id"), TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1"), null, remark, taskInfo,null);
                    }
                    //osgb格式的3D模型直接通过链接打开
                    else if (!TextUtils.isEmpty(media.getFlyViewUrl()) && TextUtils.isEmpty(media.get_3DdownLoadUrl()) && "osgb".equals(media.getFlyFormat())) {
                        // A record with a view URL, no archive URL and format osgb is handed to
                        // the system with ACTION_VIEW, so an installed app that handles the link
                        // opens it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getFlyViewUrl()));
                        startActivity(intent);
                    } else if (media.getType() == Media.TYPE_3DTITLE && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {
                        //判断3D模型状态
                        if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                            //点击暂停
                            DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                            // Pausing cancels the network call and marks the tile paused;
                            // updataAdapter redraws it, and a later click on the paused tile
                            // starts downLoadAndShow3D again.
                            media.set_3DdataLoadState(Media._3DSTATE_PASUE);
                            updataAdapter(media);
                        } else if (media.get_3DdataLoadState() == Media._3DSTATE_NODOWN ||
                                media.get_3DdataLoadState() == Media._3DSTATE_PASUE ||
                                media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOAD_ERROR) {
                            //点击开始下载并解压缩
                            if (mProgress == null) {
                                // The blocking progress dialog is created once and reused.
                                // downLoadAndShow3D dismisses it on the first progress tick, on a
                                // download failure, when free storage is too small, and in its
                                // final error handler.
                                mProgress = new ProgressDialog(mContext);
                                mProgress.setCanceledOnTouchOutside(false);
                                mProgress.setCancelable(false);

                            }
                            mProgress.setTitle("请稍后..");
                            mProgress.show();
                            downLoadAndShow3D(media);
                        } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN &&
                                media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                            //查看
                            if (taskInfo.isUseNewDetail()) {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().hiddenLayout();
                                ((MainActivity) getActivity()).uiMgr.getTitleShowMgr().showLayout(media, !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape"));
                            } else {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().hiddenLayout();
                                ((MainActivity) getActivity()).uiMgr.getTitleShowMgr().showLayout(media, !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape"));
                            }

                        } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN &&
                                media.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                            //正在解压缩
                            ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                        } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN &&
                                media.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                            //解压失败，重新解压
                            Observable.just(media).map(new Function<Media, File>() {
                                @Override
                                public File apply(Media zipedMedia) throws Exception {
                                    // Retrying the unpack rebuilds the paths downLoadAndShow3D
                                    // uses: <id>.rar in the 3D directory and a folder named by the
                                    // id beside it. The map returns the folder only if unZipFile
                                    // left the state at unpacked; otherwise it returns null, which
                                    // RxJava 2 turns into an error, so the error consumer shows
                                    // the failure toast.
                                    File zipFile = new File(SurveyApp._3DTITLE_PATH, zipedMedia.getId() + ".rar");
                                    File unZipfile = new File(SurveyApp._3DTITLE_PATH + File.separator + zipedMedia.getId());
                                    unZipFile(zipFile, unZipfile, zipedMedia);
                                    if (zipedMedia.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                                        return unZipfile;
                                    }
                                    return null;
                                }
                            }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
                                @Override
                                public void accept(File file) throws Exception {
                                    // Success only confirms the folder exists; opening the model
                                    // is left to the view-button state on the next click.
                                    if (file.exists()) {
                                        ToastUtil.showMsg(mContext, "可以展示");
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    ToastUtil.showMsg(mContext, "解压错误");
                                }
                            });

                        }
                    } else if (media.equals(zoomCloudMedia)) {

                        // Flips this tab's cloud state: true merges cloud media into the lists,
                        // fetching them on first use, and false removes them.
                        zoomCloudMedia(!tabShowCloud.get(selectTab));
                    } else {
                        // Opening the viewer: the grid is hidden and the pager jumps to this
                        // media's index in noTakePicMedias, the list the pager adapter was built
                        // from. If the media is not in that list, selectPos stays 0.
                        mediasRecycler.setVisibility(View.GONE);
                        showLayout.setVisibility(View.VISIBLE);
                        int selectPos = 0;
                        for (int i = 0; i < noTakePicMedias.size(); i++) {
                            Media p = noTakePicMedias.get(i);
                            if (p.equals(media)) {
                                if (viewImgVp != null) {
                                    selectPos = i;
                                    viewImgVp.setCurrentItem(i);
                                }
                                break;
                            }
                        }

                        // onScrollChange sizes the viewer to the sliding panel's current state
                        // before it is shown; showMedia is then set so the arrows, save and delete
                        // act on this media.
                        onScrollChange();
                        showMedia = media;
                        // Ends of the list: index 0 hides the left arrow, the last index hides the
                        // right arrow, and a one-item list, where index 0 is also the last, hides
                        // both. Middle positions are handled by onPageSelected, which fires when
                        // setCurrentItem changes the page.
                        if (selectPos == 0) {
                            leftImg.setVisibility(View.GONE);
                            rightImg.setVisibility(View.VISIBLE);
                        }
                        if (selectPos == noTakePicMedias.size() - 1) {
                            leftImg.setVisibility(View.VISIBLE);
                            rightImg.setVisibility(View.GONE);
                            if (selectPos == 0) {
                                leftImg.setVisibility(View.GONE);
                            }
                        }

                        String showUrl = "";

                        // The same source choice as the tile, except drone images use their view
                        // URL and remote photos ask for a 200-px-high rendition instead of 100.
                        if (mIsOnlinePreview) {
                            showUrl = media.getDownloadUrl();
                            if (media.getType() == Media.TYPE_PHOTO) {
                                if (showUrl.contains("obs")) {
                                    showUrl = showUrl + "?x-image-process=image/resize,m_fixed,h_200";
                                }
                            }
                        } else {
                            if (media.getType() != Media.TYPE_2DFLY && !TextUtils.isEmpty(media.getLocalPath())) {
                                showUrl = media.getLocalPath();
                            } else if (media.getType() == Media.TYPE_2DFLY && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                                showUrl = media.getFlyViewUrl();
                            } else {
                                showUrl = media.getServerpath();
                                if (media.getType() == Media.TYPE_PHOTO) {
                                    if (showUrl.contains("obs")) {
                                        showUrl = showUrl + "?x-image-process=image/resize,m_fixed,h_200";
                                    }
                                }
                            }

                        }

                        Glide.with(getActivity()).load(showUrl).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(showImg);
                        // The detail panel, new or old layout as chosen by isUseNewDetail, hides
                        // its save button, highlights this media and sets its two bottom actions:
                        // drone media get neither, cloud media get the first only when the stored
                        // user name equals the uploader's name, and local media get both.
                        if (taskInfo.isUseNewDetail()) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setSnapSaveBtVisiable(false);
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setArrowMSEL(media.getId());
                            if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false, false);
                            } else if (showMedia.isCloud()) {
                                String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                            } else {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true, true);
                            }
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setSnapSaveBtVisiable(false);
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setArrowMSEL(media.getId());
                            if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false, false);
                            } else if (showMedia.isCloud()) {
                                String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                            } else {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true, true);
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Receives the broadcast with action com.leader.activity_for_result and replays it as
     * onActivityResult. -9876 is a sentinel default, so the intent is ignored unless both the
     * request_code and result_code extras are present.
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);

            if (requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }


    /**
     * Bundled photo requirements as a JSON array of AutoMediaConfig entries with id, type label,
     * colour, amount and typetype. amount is compared with selectTab, so it assigns each entry to
     * a tab: one entry has amount 1 and three have amount 2, giving tab 1 one config tile and tab
     * 2 three.
     */
    public static final String f_pic_config = "[{\"id\":\"a9f938af-759d-480f-94ff-0182b3ac073c\",\"type\":\"景观照片\",\"color\":\"#0062FF\",\"amount\":\"1\",\"typetype\":1},{\"id\":\"97f846ee-2e67-4568-b114-18b49acec8a3\",\"type\":\"土层厚度\",\"color\":\"#00FF2F\",\"amount\":\"2\",\"typetype\":2},{\"id\":\"09d60fd4-33de-4db5-8919-ee5a4351fdde\",\"type\":\"土壤质地判断照片\",\"color\":\"#FFA600\",\"amount\":\"2\",\"typetype\":3},{\"id\":\"0ce8c792-8dd0-4911-aa5a-fc44085f0aca\",\"type\":\"土壤样品照片\",\"color\":\"#D500FF\",\"amount\":\"2\",\"typetype\":4}]";

    /**
     * Field names copied from the parcel's TaskField list into tuBanKeyValue by the constructor.
     */
    private static final String F_ID = "f_id";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_REQUESTID = "f_requestId";
    private static final String F_STATUS = "f_status";

    private View rootView;// 总布局
    // ########各个图标
    private View listLayout;
    private ImageView leftImg, rightImg;
    private View view_tab1, view_tab2;
    private TextView tv_tab1, tv_tab2, tv_tips;
    private RecyclerView mediasRecycler;// 媒体点图标列表
    private RelativeLayout showLayout;
    private PhotoView showImg;

    /**
     * Pager of the full-size viewer; setSlide(false) is applied in initView, and paging is driven
     * by the arrow buttons and tile clicks.
     */
    private ViewPagerFix viewImgVp;

    /**
     * TAKE_MEDIO is the request code for every camera launch; SHOW_VIDEO is only checked in
     * onActivityResult, where it can start a delete.
     */
    private static final int TAKE_MEDIO = 10003;
    private static final int SHOW_VIDEO = 10004;
    /**
     * Static and shared by all instances; it formats cloud tile dates and is only used while
     * binding tiles in the adapter.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private final int REQUEST_PICK_IMAGE = 2;

    /**
     * Set after an add or delete; read through checkChange and cleared by resetChange.
     */
    private boolean haveChange;//标记是否对数据进行了编辑

    // #######上下文
    private Context mContext;
    private SurveyApp mApp;
    private ActivityResultReceiver activityResultReceiver;

    private ConfigTaskInfo taskInfo;
    private ConfigTaskDataManager dataManager;
    private ConfigTaskTuban tuban;

    // #######各个adapter
    private CommonAdapter mediaAdapter;// 媒体点adapter
    /**
     * Rebuilt by initDatas on every reload; the first instance is created in initPagerAdapter.
     */
    private PhotoPagerAdapter photoAdapter;

    private ScrollLayout scrollLayout;

    /**
     * Result of the last delete, written on the worker thread and read in the UI runnable it
     * posts.
     */
    private boolean bDel;
    /**
     * Media currently open in the viewer; null after a delete. Arrows, save, delete and the
     * original-image download all act on it.
     */
    private Media showMedia;
    private ProgressDialog mProgress;

    /**
     * Grid contents in display order: config tiles first, then local media, expanded cloud media
     * and drone results, with zoomCloudMedia kept last so cloud media can be inserted just before
     * it.
     */
    private List<Media> medias = new ArrayList<>();
    private List<Media> photos = new ArrayList<>();
    /**
     * Pager contents: the grid items the viewer can page through, without the placeholder tiles
     * and 3D archives. Its index order drives the arrow buttons.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();
    /**
     * Placeholder tiles: plain Media instances recognised by equals in the adapter rather than
     * stored records.
     */
    private Media takeMedia = new Media();
    private Media takeMediaAfter = new Media();
    private Media takeMediaPlane = new Media();

    private Media mediaFlyResult = new Media();//飞行照片
    /**
     * Drone media built by setFlyResults from the server results; its size is passed to the camera
     * as drone_num.
     */
    private List<Media> mediaFlyResults = new ArrayList<>();

    /**
     * Media passed in by the caller for online preview; initDatas copies only its photos and
     * videos.
     */
    private List<Media> onlineMedias = new ArrayList<>();//网页列表的媒体点

    /**
     * Placeholder tile that merges or removes this tab's cloud media.
     */
    private Media zoomCloudMedia = new Media();

    /**
     * Per-tab cloud cache and whether it is currently merged into the lists, both keyed by
     * selectTab. initDatas creates both entries the first time a tab with a config loads, so later
     * lookups for that tab find them.
     */
    private Map<Integer, List<Media>> tabCloudMedias = new HashMap<>();
    private Map<Integer, Boolean> tabShowCloud = new HashMap<>();

    /**
     * When true the fragment shows onlineMedias and skips the database, drone results and cloud
     * toggle.
     */
    private boolean mIsOnlinePreview;

    /**
     * No-argument constructor; every field the other constructor sets is left unset here.
     */
    public ConfigTaskGdhcPhotoFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskGdhcPhotoFragment(SurveyApp app, ScrollLayout scrollLayout, ConfigTaskInfo taskinfo,
                                       ConfigTaskTuban tuban, boolean onlinePreview, List<Media> onlineMediaList) {
        mApp = app;
        this.taskInfo = taskinfo;
        this.tuban = tuban;
        this.onlineMedias = onlineMediaList;
        // Opens the task's database file <CONFIG_TASK_PATH>/<f_tablename>.db through the factory,
        // described by this parcel's fields.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskinfo.f_tablename + ".db", taskinfo.f_tablename, tuban.getTaskFields());
        List<TaskField> fields = tuban.getTaskFields();

        // Java runs field initialisers before the constructor body, so tuBanKeyValue, declared
        // further down, already exists when it is filled here.
        tuBanKeyValue.clear();
        for (TaskField field : fields) {
            if (field.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals(F_STATUS)) {
                // f_status is converted with String.valueOf instead of the String cast used for
                // the other fields, so non-string values are accepted; a null value stays null.
                tuBanKeyValue.put(F_STATUS, field.getValue() == null ? null : String.valueOf(field.getValue()));
            }
        }

        this.scrollLayout = scrollLayout;

        mIsOnlinePreview = onlinePreview;
    }

    /**
     * Parcel values by field name; F_ID is the gallery id used by every query, download folder and
     * camera launch.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Every config keyed by config id, refilled on each reload; the same ids overwrite their
     * earlier entries.
     */
    private Map<String, AutoMediaConfig> mediaConfigMap = new Hashtable<>();    //当前层级的配置信息
    /**
     * Error sink shared by database and network calls; its text is shown in toasts after a failed
     * call.
     */
    private StringBuffer error = new StringBuffer();

    /**
     * Current tab number, compared with AutoMediaConfig.amount to pick config entries.
     */
    private int selectTab = 1;//默认第一个
    /**
     * Rebuilds the lists for selectTab. Online preview copies photos and videos from onlineMedias.
     * Otherwise it adds config tiles, queries this parcel's media of the tab's typetypes, merges
     * expanded cloud media and resets the pager; a background thread then fetches drone results
     * and appends them and the cloud toggle tile on the UI thread.
     */
    private void initDatas() {
        if (tuban == null) {
            return;
        }
        medias.clear();
        noTakePicMedias.clear();
        photos.clear();

        if (!mIsOnlinePreview) {
            List<AutoMediaConfig> autolist = JSON.parseArray(f_pic_config, AutoMediaConfig.class);

            if (CollectionUtil.isNotEmpty(autolist)) {
                //对AutoMediaConfig进行排序
                Collections.sort(autolist, new Comparator<AutoMediaConfig>() {
                    @Override
                    public int compare(AutoMediaConfig o1, AutoMediaConfig o2) {
                        return o2.getTypetype() - o1.getTypetype();
                    }
                });
                //将AutoMediaConfig对应的数据显示出来
                for (AutoMediaConfig config : autolist) {
                    // Every config is stored, not only those of this tab, so markers and the
                    // camera lookup work for media of either tab.
                    mediaConfigMap.put(config.getId(), config);

                    if (selectTab == StringUtil.getInt(config.getAmount(), 0)) {
                        //添加媒体图标默认在最前面
                        Media media = new Media();
                        // The tile's id is the config id, which is how checkMediaInConfig and the
                        // adapter tell config tiles apart.
                        media.setId(config.getId());
                        medias.add(0, media);

                        // The first load of a tab creates its empty cloud cache and collapsed
                        // flag; later loads keep both, so a merged state survives a tab switch.
                        if (!tabCloudMedias.containsKey(selectTab)) {
                            tabCloudMedias.put(selectTab, new ArrayList<Media>());
                            tabShowCloud.put(selectTab, false);
                        }
                    }
                }
            }

        }

        if (mIsOnlinePreview) {
            if (CollectionUtil.isNotEmpty(onlineMedias)) {
                for (Media media : onlineMedias) {
                    if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO) {
                        medias.add(media);
                        // Only photos and videos are kept; only photos also go to photos.
                        noTakePicMedias.add(media);

                        if (media.getType() == Media.TYPE_PHOTO) {
                            photos.add(media);
                        }
                    }
                }
            }
        } else {
            // Builds the typetype filter for the selection. For tab 2 the loop yields "and (
            // f_typetype = 2 or  f_typetype = 3 or  f_typetype = 4 or " in some order; the three
            // deletions drop the trailing "or " and " ) " closes the group.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("and (");
            for (AutoMediaConfig config : mediaConfigMap.values()) {
                if (selectTab == StringUtil.getInt(config.getAmount(), 0)) {
                    stringBuilder.append(" f_typetype = ");
                    stringBuilder.append(config.getTypetype());
                    stringBuilder.append(" or ");
                }
            }
            // 5 is the length of "and (", so a longer builder means at least one config of this
            // tab was appended; otherwise the query filters by parcel id alone.
            if (stringBuilder.length() > 5) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                stringBuilder.append(" ) ");
            }


            String selection = "f_galleryid=?";
            if (stringBuilder.length() > 5) {
                selection = selection + stringBuilder.toString();
            }

            String[] selectionArgs = new String[]{tuBanKeyValue.get(F_ID)};
            // Newest first; a null result means the query failed, and the error text is shown.
            List<Media> galleryMedias = dataManager.selectMedias(selection,
                    selectionArgs,
                    "order by f_time desc", null, error);
            if (galleryMedias == null) {
                ToastUtil.showMsg(mContext, error.toString());
            }
            if (galleryMedias != null) {
                for (Media media : galleryMedias) {
                    if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO) {
                        medias.add(media);
                        noTakePicMedias.add(media);

                        if (media.getType() == Media.TYPE_PHOTO) {
                            photos.add(media);
                        }
                    }
                }
            }

            // Cloud media already merged for this tab are added back, so a reload after taking a
            // photo keeps them visible.
            if (tabShowCloud.get(selectTab) &&
                    tabCloudMedias.get(selectTab).size() > 0) {

                for (Media media : tabCloudMedias.get(selectTab)) {
                    if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO) {
                        medias.add(media);
                        noTakePicMedias.add(media);
                        if (media.getType() == Media.TYPE_PHOTO) {
                            photos.add(media);
                        }
                    }
                }
            }
        }

        // The pager gets a new adapter over the rebuilt noTakePicMedias; the page listener
        // attached in initPagerAdapter stays on the ViewPager and reads the same list.
        mediaAdapter.notifyDataSetChanged();
        photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
        viewImgVp.setAdapter(photoAdapter);

        if (!mIsOnlinePreview) {
            // Drone results are fetched off the UI thread. On success the stored 2D drone rows are
            // deleted, and the 3D rows too when there are no results, before setFlyResults
            // rebuilds and stores them. On failure the fragment falls back to the drone and 3D
            // rows already in the database.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    String tbid = tuBanKeyValue.get(F_ID);
                    List<FlyResult> flyResults = new ArrayList<>();

                    if (mApp.getSurveyLogic().getFlyResultsByGalleryId(tbid, flyResults, error)) {

                        dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get(F_ID), error);
                        if (CollectionUtil.isEmpty(flyResults)) {
                            dataManager.delete3DMediaInfos(tuBanKeyValue.get(F_ID), error);
                        }
                        setFlyResults(flyResults);//mediaFlyResults集合
                    } else {
                        // Fallback query without typetype filter, so drone rows of any tag are
                        // found; only drone images and 3D archives are taken from it.
                        List<Media> galleryMedias = dataManager.selectMedias("f_galleryid=?",
                                new String[]{tuBanKeyValue.get(F_ID)},
                                "order by f_time desc", null, error);

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drone images go to the grid and pager, 3D archives only to the
                                // grid.
                                if (galleryMedias != null) {
                                    for (Media media : galleryMedias) {
                                        if (media.getType() == Media.TYPE_2DFLY) {
                                            medias.add(media);
                                            noTakePicMedias.add(media);
                                        } else if (media.getType() == Media.TYPE_3DTITLE) {
                                            medias.add(media);
                                        }
                                    }
                                }
                                // zoomCloudMedia is removed and added again so it stays last in
                                // the grid, which zoomCloudMedia(true) relies on when it inserts
                                // at size() - 1. Tasks with remark "dcwy" get no cloud toggle
                                // tile.
                                if (medias.contains(zoomCloudMedia)) {
                                    medias.remove(zoomCloudMedia);
                                }

                                if (!"dcwy".equals(taskInfo.f_remark)) {
                                    medias.add(zoomCloudMedia);
                                }


                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                            }
                        });
                        return;
                    }


                    //刷完飞行照片再刷新
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every drone result goes to the grid, but only jpg and mp4 results
                            // that are not 3D archives go to the pager; each one is also drawn on
                            // the detail panel's media layer.
                            for (int i = 0; i < mediaFlyResults.size(); i++) {
                                medias.add(mediaFlyResults.get(i));

                                Media media = mediaFlyResults.get(i);
                                //  增加对jpg格式3D模型的处理，用2D的形式添加
                                if (!TextUtils.isEmpty(media.getFlyViewUrl()) && "jpg".equals(media.getFlyFormat())) {
                                    if (media.getType() != Media.TYPE_3DTITLE) {
                                        noTakePicMedias.add(media);
                                    }
                                }
                                if (!TextUtils.isEmpty(media.getFlyViewUrl()) && "mp4".equals(media.getFlyFormat()) && media.getType() != Media.TYPE_3DTITLE) {
                                    noTakePicMedias.add(media);
                                }

                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().showMediaLayer(media);
                                } else {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().showMediaLayer(media);
                                }

                            }

                            // Same ordering step as the fallback path: the toggle tile moves
                            // behind the drone results.
                            if (medias.contains(zoomCloudMedia)) {
                                medias.remove(zoomCloudMedia);
                            }

                            if (!"dcwy".equals(taskInfo.f_remark)) {
                                medias.add(zoomCloudMedia);
                            }


                            mediaAdapter.notifyDataSetChanged();
                            photoAdapter.notifyDataSetChanged();
                        }
                    });

                }
            });
        }
    }

    /**
     * Creates the first pager adapter and attaches the page listener once; initDatas later swaps
     * the adapter, but the listener is not added again.
     */
    private void initPagerAdapter() {
        if (photoAdapter == null) {
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The selected page becomes showMedia. The detail panel highlights it and sets
                    // the bottom actions with the owner rule also used when the viewer opens.
                    showMedia = noTakePicMedias.get(position);
                    Log.i("haha", "onPageSelected: " + showMedia.getId());

                    if (taskInfo.isUseNewDetail()) {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setArrowMSEL(showMedia.getId());
                        if (showMedia.getType() == Media.TYPE_2DFLY) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true, true);
                        }
                    } else {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setArrowMSEL(showMedia.getId());
                        if (showMedia.getType() == Media.TYPE_2DFLY) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true, true);
                        }
                    }

                    // Arrows: the first page hides left, the last hides right, any page between
                    // shows both.
                    if (position == 0) {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    } else if (position == noTakePicMedias.size() - 1) {
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.GONE);
                    } else {
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    private void initRecycler() {
        // Four columns, matching the quarter-width tile size in convert.
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // The adapter must exist before initTab runs, because initDatas calls notifyDataSetChanged
        // on it.
        mediaAdapter = new AutoUiMediaAdapter(getActivity(), Media.class, R.layout.item_media_layout);
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }


    /**
     * Switches tab state and reloads. Tab 3 only restyles the headers and sets its tip, since its
     * header is hidden in initView; any other number returns without a reload.
     */
    private void initTab(int position) {
        switch (position) {
            case 1:
                selectTab = 1;
                view_tab1.setSelected(true);
                view_tab2.setSelected(false);
                tv_tab1.setTextColor(Color.parseColor("#2f86fa"));
                tv_tab2.setTextColor(Color.parseColor("#333333"));

                tv_tips.setText(getResources().getString(R.string.tips_gdzldj_photo_jbxx));
                break;
            case 2:
                selectTab = 2;
                view_tab1.setSelected(false);
                view_tab2.setSelected(true);
                tv_tab1.setTextColor(Color.parseColor("#333333"));
                tv_tab2.setTextColor(Color.parseColor("#2f86fa"));

                tv_tips.setText(getResources().getString(R.string.tips_gdzldj_photo_trxx));
                break;
            case 3:
                selectTab = 3;
                view_tab1.setSelected(false);
                view_tab2.setSelected(false);
                tv_tab2.setTextColor(Color.parseColor("#333333"));
                tv_tab1.setTextColor(Color.parseColor("#333333"));

                tv_tips.setText(getResources().getString(R.string.tips_gdzldj_photo_swdyx));
                break;
            default:
                return;
        }

        initDatas();
    }

    private void initView() {
        // The layout's third tab and its divider are hidden, so only tabs 1 and 2 can be clicked.
        rootView.findViewById(R.id.view_tab3).setVisibility(View.GONE);
        rootView.findViewById(R.id.second_divider).setVisibility(View.GONE);

        listLayout = rootView.findViewById(R.id.view_list);

        view_tab1 = rootView.findViewById(R.id.view_tab1);
        view_tab2 = rootView.findViewById(R.id.view_tab2);

        tv_tab1 = rootView.findViewById(R.id.tv_tab1);
        tv_tab2 = rootView.findViewById(R.id.tv_tab2);

        tv_tips = rootView.findViewById(R.id.tv_tips);

        mediasRecycler = rootView.findViewById(R.id.medies_recycler);

        showLayout = rootView.findViewById(R.id.show_layout);

        showImg = rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);

        leftImg = rootView.findViewById(R.id.left_img);
        rightImg = rootView.findViewById(R.id.right_img);

        viewImgVp = rootView.findViewById(R.id.view_img_vp);
        viewImgVp.setSlide(false);

        leftImg.setOnClickListener(new View.OnClickListener() {//上一张

            @Override
            public void onClick(View v) {
                // Previous: moves showMedia one step back in noTakePicMedias when it is found and
                // not first. indexOf returns -1 when showMedia is null or no longer in the list,
                // which the bounds check rejects.
                int curIndex = noTakePicMedias.indexOf(showMedia);

                if (curIndex > 0 && curIndex < noTakePicMedias.size()) {
                    showMedia = noTakePicMedias.get(curIndex - 1);
                    int index = noTakePicMedias.indexOf(showMedia);

                    // Moving the pager also fires onPageSelected, which updates the highlight and
                    // arrows; the bottom actions are set again below.
                    viewImgVp.setCurrentItem(index);
                    if (taskInfo.isUseNewDetail()) {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true, true);
                        }
                    } else {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true, true);
                        }
                    }
                }
            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curIndex = noTakePicMedias.indexOf(showMedia);
                // Next: the mirror of the previous button; not found (-1) and the last index are
                // rejected.
                if (curIndex != noTakePicMedias.size() - 1 && curIndex >= 0) {
                    showMedia = noTakePicMedias.get(curIndex + 1);
                    int index = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(index);

                    if (taskInfo.isUseNewDetail()) {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true, true);
                        }
                    } else {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true, true);
                        }
                    }
                }
            }
        });


        // Both tab headers reload through initTab; switchToJbxxPhoto and switchToTrxxPhoto reach
        // these listeners with callOnClick.
        view_tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTab(1);
            }
        });

        view_tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTab(2);
            }
        });

    }

    /**
     * Pager adapter building one page per media: photo, drone image, video or drone video. It
     * keeps the list it was given, so notifyDataSetChanged after editing that list changes the
     * page count.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private List<Media> photos;

        public PhotoPagerAdapter(List<Media> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Media media = photos.get(position);
            // Photo page. Remote originals without a local copy get the view-original button
            // labelled with getMediaSize() in K; its click downloads the original through
            // saveOrgImg. Local, cloud and online-preview photos hide it.
            if (media.getType() == Media.TYPE_PHOTO) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView photoView = view.findViewById(R.id.photo_view);
                TextView discardTv = view.findViewById(R.id.save_img);
                ImageView ivCloud = view.findViewById(R.id.iv_photo_cloud);

                if (media.isCloud()) {
                    ivCloud.setVisibility(View.VISIBLE);
                } else {
                    ivCloud.setVisibility(View.GONE);
                }

                String showUrl = "";

                // Online preview uses the download URL with the 200-px resize query when it
                // contains "obs".
                if (mIsOnlinePreview) {
                    showUrl = media.getDownloadUrl();
                    if (showUrl.contains("obs")) {
                        showUrl = showUrl + "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    discardTv.setVisibility(View.GONE);
                } else {

                    // Cloud photos prefer the download URL over the server path and never offer
                    // the original download.
                    if (media.isCloud()) {
                        if (TextUtils.isEmpty(media.getDownloadUrl())) {
                            showUrl = media.getServerpath();
                        } else {
                            showUrl = media.getDownloadUrl();
                        }

                        discardTv.setVisibility(View.GONE);
                    } else {
                        if (!TextUtils.isEmpty(media.getLocalPath())) {
                            showUrl = media.getLocalPath();
                            discardTv.setVisibility(View.GONE);
                        } else {
                            showUrl = media.getServerpath();
                            if (showUrl.contains("obs")) {
                                showUrl = showUrl + "?x-image-process=image/resize,m_fixed,h_200";
                            }
                            discardTv.setVisibility(View.VISIBLE);
                            discardTv.setText("查看原图（" + media.getMediaSize() + "K）");
                        }

                    }
                }

                discardTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOrgImg(v);
                    }
                });


                Glide.with(getActivity()).load(showUrl).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(photoView);
                container.addView(view);
                return view;
            } else if (media.getType() == Media.TYPE_2DFLY) {//无人机飞行照片


                // Drone image page: a bare PhotoView loading the view URL; with no URL Glide
                // receives null and shows the error image.
                PhotoView photoView = new PhotoView(mContext);

                String imageUrl = null;
                if (!TextUtils.isEmpty(media.getFlyViewUrl())) {
                    imageUrl = media.getFlyViewUrl();
                }
                Glide.with(getActivity()).load(imageUrl).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(photoView);
                container.addView(photoView);
                return photoView;
            } else if (media.getType() == Media.TYPE_VIDEO) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = view.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String mediaId = media.getId();
                // Video progress reaches the detail panel only while the viewer is visible and
                // this page is current, so neighbouring pages the pager has already built do not
                // update it.
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int value) {
                        if (showLayout.getVisibility() != View.GONE && viewImgVp.getCurrentItem() == position) {
                            if (taskInfo.isUseNewDetail()) {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().updateVideoMSEL(mediaId, value);
                            } else {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().updateVideoMSEL(mediaId, value);
                            }

                        }
                    }
                });
                String videoUrl;

                // Video source: own media use the local file first, then the server path; cloud
                // media prefer the download URL; online preview always uses the download URL.
                if (!mIsOnlinePreview) {
                    if (media.isCloud()) {
                        if (!TextUtils.isEmpty(media.getDownloadUrl())) {
                            videoUrl = media.getDownloadUrl();
                        } else {
                            videoUrl = media.getServerpath();
                        }
                    } else {
                        if (!TextUtils.isEmpty(media.getLocalPath())) {
                            videoUrl = media.getLocalPath();
                        } else {
                            videoUrl = media.getServerpath();
                        }
                    }
                } else {
                    videoUrl = media.getDownloadUrl();
                }
                // The same source is given to Glide for the controller's cover image.
                RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(getActivity()).load(videoUrl);
                drawableRequestBuilder.apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                niceVideoPlayer.setController(controller);
                niceVideoPlayer.setUp(mApp, videoUrl, null);
                container.addView(view);
                return view;
            } else if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = view.findViewById(R.id.nice_video_player);
                niceVideoPlayer.setPlayerType(111);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String mediaId = media.getId();
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int value) {
                        if (showLayout.getVisibility() != View.GONE && viewImgVp.getCurrentItem() == position) {
                            if (taskInfo.isUseNewDetail()) {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().updateVideoMSEL(mediaId, value);
                            } else {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().updateVideoMSEL(mediaId, value);
                            }

                        }
                    }
                });
                // Drone videos play straight from their view URL.
                String path = media.getFlyViewUrl();
                RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(getActivity()).load(path);
                drawableRequestBuilder.apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                niceVideoPlayer.setController(controller);
                niceVideoPlayer.setUp(mApp, path, null);
                container.addView(view);
                return view;
            }
            // Any other type gets no page; the types this fragment adds to noTakePicMedias are the
            // four handled above.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    //下载原图到本地
    private void saveOrgImg(View view) {
        //离线登录状态下，无法使用
        if (!mApp.isOnlineLogin()) {
            // Requires an online login and a working network; otherwise a toast is shown and the
            // button stays visible.
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The button is hidden while downloading and shown again on either failure.
        view.setVisibility(View.GONE);

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The original goes to USER_PATH/gallery/media/<galleryId>/ as
                // <galleryId>_<currentTimeMillis><suffix>; for gallery id abc at millisecond 12345
                // a photo becomes abc_12345.jpg. Videos get .mp4, audio .mp3 and any other type
                // .jpg.
                final String localDir = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + showMedia.getGalleryOrDailyTaskId();
                String suffix;
                switch (showMedia.getType()) {
                    case Media.TYPE_VIDEO:
                        suffix = ".mp4";
                        break;
                    case Media.TYPE_AUDIO:
                        suffix = ".mp3";
                        break;
                    default:
                        suffix = ".jpg";
                        break;
                }
                final String localFileName = showMedia.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + suffix;
                // Downloads from the server path, not the download URL.
                boolean success = mApp.getSurveyLogic().downloadFile(showMedia.getServerpath(), localFileName, localDir, error);
                Runnable run;
                if (success) {
                    showMedia.setLocalPath(localDir + File.separator + localFileName);
                    // After the row is stored, the new local path is copied onto the entries with
                    // the same id in both lists, so the tile and page switch to the local file
                    // when the adapters refresh.
                    if (dataManager.insertMedia(showMedia, error)) {

                        for (Media media : medias) {
                            if (showMedia.getId().equals(media.getId())) {
                                media.setLocalPath(showMedia.getLocalPath());
                                break;
                            }
                        }
                        for (Media media : noTakePicMedias) {
                            if (showMedia.getId().equals(media.getId())) {
                                media.setLocalPath(showMedia.getLocalPath());
                                break;
                            }
                        }
                        run = new Runnable() {
                            @Override
                            public void run() {
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                                ToastUtil.showMsgInCenterLong(mContext, "下载成功！");
                            }
                        };
                    } else {
                        run = new Runnable() {
                            @Override
                            public void run() {
                                // A failed insert is reported with the accumulated error text, and
                                // the button returns.
                                ToastUtil.showMsgInCenterLong(mContext, "保存失败！" + error.toString());
                                view.setVisibility(View.VISIBLE);
                            }
                        };
                    }
                } else {
                    run = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                            view.setVisibility(View.VISIBLE);
                        }
                    };
                }
                // Each outcome ends in one runnable posted to the UI thread, since the adapters
                // and views may only be touched there.
                ThreadUtil.runOnUiThread(run);
            }
        });
    }

    /**
     * True when the id is a key of mediaConfigMap, which is how config placeholder tiles are
     * recognised.
     */
    private boolean checkMediaInConfig(String mediaId) {
        for (String configId : mediaConfigMap.keySet()) {
            if (mediaId.equals(configId)) {
                return true;
            }
        }
        return false;
    }

    // 水印文字：经纬度、方位、时间、飞行高度
    private String getWaterStr(Media media) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("lon:" + media.getLon() + "  lat:" + media.getLat());
        buffer.append(",");
        // Builds a watermark line of coordinates, a compass wording of the azimuth, capture time
        // and altitude. The azimuth is parsed as an int, 0 when unparsable, and reduced modulo
        // 360, so 400 becomes 40 and falls in the first band. Exact multiples of 90 get their own
        // wording; each band between gets an intermediate one. Java's % keeps the sign, so -30
        // stays -30 and lands in the first band too.
        int azimuth = StringUtil.getInt(media.getAzimuth(), 0) % 360;
        String direction = null;
        if (azimuth == 0) {
            direction = "正北";
        } else if (azimuth < 45) {
            direction = "北偏东";
        } else if (azimuth < 90) {
            direction = "东偏北";
        } else if (azimuth == 90) {
            direction = "正东";
        } else if (azimuth < 135) {
            direction = "东偏南";
        } else if (azimuth < 180) {
            direction = "南偏东";
        } else if (azimuth == 180) {
            direction = "正南";
        } else if (azimuth < 225) {
            direction = "南偏西";
        } else if (azimuth < 270) {
            direction = "西偏南";
        } else if (azimuth == 270) {
            direction = "正西";
        } else if (azimuth < 315) {
            direction = "西偏北";
        } else if (azimuth < 360) {
            direction = "北偏西";
        }
        if (direction != null) {
            buffer.append(direction);
        }
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        // The time is read as epoch milliseconds, 0 when unparsable.
        date.setTime(StringUtil.getLong(media.getTime(), 0L));
        return buffer.append("  " + format.format(date)).append(",")
                .append("飞行高度：" + media.getAltitude() + "米").toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the receiver is registered first, views are bound before the adapters
        // that use them, and initRecycler and initPagerAdapter must run before initTab, because
        // initDatas calls the grid adapter and sets the pager adapter.
        rootView = inflater.inflate(R.layout.fragment_gdzldj_photo, container, false);
        mContext = getActivity();

        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();

        initTab(1);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver registered in onCreateView, so each created view holds at most
        // one registration.
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    @Override
    public void onBackPhotoClick() {
        // Back from the viewer: the grid is visible again, the panel's save button returns and the
        // highlight is cleared with an empty id.
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        if (taskInfo.isUseNewDetail()) {
            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setArrowMSEL("");
        } else {
            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setArrowMSEL("");
        }

    }

    @Override
    public void onSavePhotoClick() {
        // Copies the shown local file into SAVE_MEDIAS_PATH under its own name. Drone and cloud
        // media are refused; a missing local path or file does nothing.
        if (showMedia != null) {
            if (showMedia.getType() == Media.TYPE_2DFLY) {
                ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
                return;
            }
            if (showMedia.isCloud()) {
                ToastUtil.showMsg(mContext, "云端照片不支持保存!");
                return;
            }
            try {
                if (!TextUtils.isEmpty(showMedia.getLocalPath())) {
                    File file = new File(showMedia.getLocalPath());
                    if (file.exists()) {

                        boolean success = FileUtil.copyFile(file.getParent(), file.getName(), SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error);
                        if (success) {
                            // The media-scanner broadcast asks the system to index the copied file
                            // so gallery apps can list it.
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName()))));
                            ToastUtil.showMsg(mContext, "保存成功！");
                        } else {
                            ToastUtil.showMsg(mContext, "保存失败：" + error);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onDelPhotoClick() {
        // Drone media cannot be deleted, and cloud media only by the user whose stored name equals
        // the uploader name. When showMedia is null the dialog still opens, but confirming does
        // nothing.
        if (showMedia != null) {
            if (showMedia.getType() == Media.TYPE_2DFLY) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            }
            if (showMedia.isCloud()) {
                String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                if (!rname.equals(showMedia.getRname())) {
                    ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                    return;
                }

            }
        }
        // The dialog is sized to 85% by 22% by setWH after show().
        final LogoffDialog logoffDlg = new LogoffDialog(mContext, null, "确定删除吗？",2);
        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dialog) {
                logoffDlg.dismiss();
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Cloud deletion goes through the server and reports its result. Local
                            // deletion removes the row matching both media id and parcel id and is
                            // always counted as success.
                            if (showMedia.isCloud()) {
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            } else {
                                String selection = "f_id = ? and f_galleryid =?";
                                String[] selectionArgs = new String[]{showMedia.getId(), tuBanKeyValue.get(F_ID)};
                                dataManager.deleteMedia(selection, selectionArgs);
                                bDel = true;
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // On success the media leaves all lists, including this
                                        // tab's cloud cache, the viewer closes, the change flag is
                                        // set and the detail panel refreshes its layers and
                                        // navigation icon.
                                        medias.remove(showMedia);
                                        tabCloudMedias.get(selectTab).remove(showMedia);
                                        photos.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);
                                        haveChange = true;

                                        if (taskInfo.isUseNewDetail()) {
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setSnapSaveBtVisiable(true);
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
                                        } else {
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setSnapSaveBtVisiable(true);
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
                                        }
                                    }
                                }
                            });
                        }
                    });

                }
            }

            @Override
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();

            }
        });
        logoffDlg.show();
        logoffDlg.setWH(0.85, 0.22);

    }

    /**
     * Merges or removes the current tab's cloud media; it has no effect in online preview.
     * Removing takes cached cloud items out of all three lists. Merging with an empty cache
     * fetches from the server; with a filled cache it merges the cache unless it is already shown.
     */
    public synchronized void zoomCloudMedia(boolean value) {
        List<Media> cloudMedias = tabCloudMedias.get(selectTab);
        if (!mIsOnlinePreview) {

            if (!value) {//收起来
                medias.removeAll(cloudMedias);
                noTakePicMedias.removeAll(cloudMedias);
                photos.removeAll(cloudMedias);
                tabShowCloud.put(selectTab, false);
                mediaAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
            } else {
                // A network fetch needs an online login and a working network; each check stops
                // with a toast before any dialog is shown.
                if (cloudMedias == null || cloudMedias.size() <= 0) {//网络查询

                    //离线登录状态下，无法使用
                    if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                        return;
                    }
                    if (!ConnectUtil.isNetworkConnected(mContext)) {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }

                    // The tab's existing list object is reused when present, so the same instance
                    // stays in tabCloudMedias.
                    final List<Media> finalCloudMedias = cloudMedias == null ? new ArrayList<Media>() : cloudMedias;
                    finalCloudMedias.clear();
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.setCancelable(false);
                    }
                    mProgress.setTitle("请稍候..");
                    mProgress.show();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            String galleryOrDailyTaskId = tuBanKeyValue.get(F_ID);
                            final List<Media> cloudMedias = new ArrayList<>();
                            // The server result goes into a fresh local list; the UI runnable
                            // reads it together with the boolean result.
                            boolean rst = mApp.getSurveyLogic().getCloudMediaByTbId(galleryOrDailyTaskId, cloudMedias, error);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    if (rst) {
                                        // Earlier cloud entries are removed from the grid before
                                        // the cache is rebuilt, so a second fetch does not add
                                        // duplicates.
                                        medias.removeAll(finalCloudMedias);
                                        finalCloudMedias.clear();

                                        // Server results are narrowed to the typetypes whose
                                        // config amount equals selectTab: for tab 1 only typetype
                                        // 1 passes.
                                        List<AutoMediaConfig> autolist = JSON.parseArray(f_pic_config, AutoMediaConfig.class);

                                        List<Integer> typeTypes = new ArrayList<>();
                                        for (AutoMediaConfig config : autolist) {
                                            if (selectTab == StringUtil.getInt(config.getAmount(), 0)) {
                                                typeTypes.add(config.getTypetype());
                                            }
                                        }
                                        List<Media> filteredMedias = new ArrayList<>();
                                        for (Media media : cloudMedias) {
                                            for (Integer type : typeTypes) {
                                                if (media.getTypeType() == type) {
                                                    filteredMedias.add(media);
                                                }
                                            }
                                        }

                                        Media media;
                                        boolean bper = false;

                                        for (Media temp_media : filteredMedias) {
                                            // Only photos and videos are kept, and any id already
                                            // in the grid or already collected is skipped, so
                                            // local copies of the same media are not shown twice.
                                            if (temp_media.getType() != Media.TYPE_PHOTO && temp_media.getType() != Media.TYPE_VIDEO) {
                                                continue;
                                            }

                                            media = temp_media;
                                            // 判断新媒体点是否已存在在列表中
                                            bper = false;
                                            for (Media id_media : medias) {
                                                if (media.getId().equals(id_media.getId())) {
                                                    bper = true;
                                                    continue;
                                                }
                                            }

                                            for (Media id_media : finalCloudMedias) {
                                                if (media.getId().equals(id_media.getId())) {
                                                    bper = true;
                                                    continue;
                                                }
                                            }

                                            if (bper) {
                                                continue;
                                            }
                                            // 图斑详情显示媒体点
                                            if (taskInfo.isUseNewDetail()) {
                                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().showMediaLayer(media);
                                            } else {
                                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().showMediaLayer(media);
                                            }

                                            // Each kept item is also drawn on the detail panel's
                                            // media layer before it is cached.
                                            finalCloudMedias.add(media);
                                        }

                                        tabCloudMedias.put(selectTab, finalCloudMedias);
                                        if (finalCloudMedias.size() != 0) {
                                            tabShowCloud.put(selectTab, true);
                                            // Inserting at size() - 1 puts the cloud items before
                                            // the toggle tile, which initDatas keeps last: with
                                            // [config, photo, toggle] the cloud items go in at
                                            // index 2 and the toggle moves behind them.
                                            medias.addAll(medias.size() - 1, finalCloudMedias);//添加媒体图标
                                            noTakePicMedias.addAll(finalCloudMedias);
                                            mediaAdapter.notifyDataSetChanged();
                                            photoAdapter.notifyDataSetChanged();
                                        } else {
                                            // An empty result leaves the tab collapsed and only
                                            // shows a toast.
                                            ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                                        }
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取云端照片失败" + String.valueOf(error));
                                    }
                                }
                            });

                        }
                    });

                    return;
                } else {
                    // Cached branch: already shown means nothing to do; otherwise the cache is
                    // merged exactly as after a fetch.
                    if (tabShowCloud.get(selectTab)) {
                        return;
                    }

                    tabShowCloud.put(selectTab, true);
                    medias.addAll(medias.size() - 1, cloudMedias);//添加媒体图标
                    noTakePicMedias.addAll(cloudMedias);
                    mediaAdapter.notifyDataSetChanged();
                    photoAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        // Listens for the camera flow's result broadcast; paired with unregisterReceiver in
        // onDestroyView.
        getActivity().registerReceiver(activityResultReceiver, new IntentFilter("com.leader.activity_for_result"));
    }

    @Override
    public void resetChange() {
        // Called from outside, typically after the change flag has been read through checkChange.
        haveChange = false;
    }

    @Override
    public boolean checkChange() {
        return haveChange;
    }

    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeMedias() {
        getAudioPermission();
    }

    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeConfigMedias(String configmediaId) {
        getAudioPermission(configmediaId);
    }

    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission() {
        // Launches the in-app camera for this parcel with the task info, drone count and
        // TAKE_MEDIO as request code; the result returns through onActivityResult, either directly
        // or replayed by the broadcast receiver.
        Intent it = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        it.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        it.putExtra("isRecordMode", false);
        it.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        it.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
        it.putExtra("taskinfo", taskInfo);
        it.putExtra("drone_num", mediaFlyResults.size());
        it.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(it, TAKE_MEDIO);
    }

    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission(String configMediaId) {
        Intent it = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        it.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        it.putExtra("isRecordMode", false);
        it.putExtra("gallery_id",tuBanKeyValue.get(F_ID));
        it.putExtra("map_type",((MainActivity)getActivity()).getCurMapType());
        it.putExtra("taskinfo",taskInfo);
        it.putExtra("drone_num", mediaFlyResults.size());
        // A config tile passes its typetype so the capture is tagged for that requirement; an
        // empty or unknown config id leaves f_type_type unset.
        if (!TextUtils.isEmpty(configMediaId)) {
            AutoMediaConfig autoMediaConfig = mediaConfigMap.get(configMediaId);
            if (autoMediaConfig != null) {
                it.putExtra("f_type_type", autoMediaConfig.getTypetype());
            }
        }
        it.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(it, TAKE_MEDIO);
    }

    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        // Shown when the audio permission request, code 12, is refused.
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        // Shown when the camera permission request, code 122, is refused.
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A successful camera return reloads the lists and the detail panel unless the camera
        // reports isAdd false; a missing extra counts as true.
        if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK && result != null) {
                if (result.getBooleanExtra("isAdd", true)) {
                    haveChange = true;
                    initDatas();
                    if (taskInfo.isUseNewDetail()) {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(true);
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
                    } else {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(true);
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
                    }
                }
            }
        } else if (requestCode == SHOW_VIDEO) {
            if (resultCode == Activity.RESULT_OK && result != null) {
                // A SHOW_VIDEO return with isDel true runs the normal delete confirmation for
                // showMedia.
                if (result.getBooleanExtra("isDel", false)) {
                    haveChange = true;
                    onDelPhotoClick();
                }
            }
        }
    }

    /**
     * Resizes the viewer to the scroll layout state. When open, the height is
     * exitOffset − maxOffset: for example, 1500 − 300 = 1200 px.
     */
    @Override
    public void onScrollChange() {
        if (scrollLayout != null && showLayout != null) {
            // Closed panel: the viewer fills its parent. Statuses other than closed and opened
            // leave the size as it is.
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                showLayout.setLayoutParams(layoutParams); // 更新布局高度
            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = scrollLayout.exitOffset - scrollLayout.maxOffset;

                showLayout.setLayoutParams(layoutParams); // 更新布局高度
            }
        }
    }

    /**
     * 判断是否符合限定条件
     */
    public boolean isMediaMeetLimitCondition() {
        // Checks every bundled config across all tabs, not only selectTab: each typetype needs at
        // least one stored media for this parcel. With four configs, zero rows for any one
        // typetype gives false; an empty config list also gives false.
        List<AutoMediaConfig> autoMediaConfigs = JSON.parseArray(f_pic_config, AutoMediaConfig.class);
        if (CollectionUtil.isEmpty(autoMediaConfigs)) {
            return false;
        }

        String selection;
        String[] selectionArgs;
        for (AutoMediaConfig autoMediaConfig : autoMediaConfigs) {
            selection = "f_galleryid = ? and f_typetype = " + autoMediaConfig.getTypetype();
            selectionArgs = new String[]{tuBanKeyValue.get(F_ID)};  // 此条图斑id
            int num = dataManager.getMediaNum(selection, selectionArgs, error);
            if (num < 1) {
                return false;
            }
        }
        return true;
    }

    public void switchToJbxxPhoto() {
        // callOnClick runs the tab listener, which calls initTab(1) and reloads.
        view_tab1.callOnClick();
    }

    public void switchToTrxxPhoto() {
        // Same for tab 2 through its header listener.
        view_tab2.callOnClick();
    }

    private void updataAdapter(final Media media) {
        // Refreshes the grid on the main thread, since callers include download and unpack
        // callbacks. The whole grid is refreshed when the media object is among the adapter's
        // items or, failing that, when an item with the same id is, which covers a separate Media
        // instance for the same record.
        Observable.just(media).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Media>() {
            @Override
            public void accept(Media str) throws Exception {
                if (mediaAdapter != null && mediaAdapter.getItems() != null) {
                    List<Media> items = (List<Media>) mediaAdapter.getItems();
                    if (items.contains(media)) {
                        mediaAdapter.notifyDataSetChanged();
                    } else {

                        for (Media item : items) {
                            if (item.getId().equals(media.getId())) {
                                int index = items.indexOf(item);
                                mediaAdapter.notifyDataSetChanged();
                                break;
                            }

                        }
                    }
                }
            }
        });
    }

    private void downLoadAndShow3D(final Media media) {
        // Clearing flyNeedProgrees first stops convert from cancelling and restarting this
        // download again for the same record.
        media.setFlyNeedProgrees(false);
        Observable.just(media).filter(new Predicate<Media>() {
            @Override
            public boolean test(Media media) throws Exception {
                //获取并计算zip包总大小
                long tolalSize = DownloadManager.getInstance().getContentLength(media.get_3DdownLoadUrl());
                //sd卡容量是否满足需求
                long external = FileUtil.getExtStorageFreeSize();
                // A content length of 0 ends the chain with an IllegalArgumentException. The error
                // consumer at the end dismisses the dialog and shows a message.
                if (tolalSize == 0) {
                    throw new IllegalArgumentException("获取文件大小为0");
                }
                if (tolalSize == 0) {
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer rst) throws Exception {

                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });


                    return false;
                } else if (external < tolalSize * 3) {//剩余空间判断
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer rst) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            ToastUtil.showMsg(mContext, "存储空间不足");
                        }
                    });
                    return false;
                } else {
                    //设置文件总大小
                    media.set_3DtotalSize(tolalSize);
                    // Stores the total size so tiles can compute percentages, and persists it.
                    dataManager.update3DMediaInfos(media);
                }
                return true;
            }
        }).flatMap(new Function<Media, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(Media media) throws Exception {
                // Downloads to <_3DTITLE_PATH>/<id>.rar, creating the directory when missing. The
                // listener moves the state to downloading, paused, error or downloaded, persisting
                // and refreshing the tile each time.
                File file = new File(SurveyApp._3DTITLE_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }

                DownloadManager.getInstance().download(media.get_3DdownLoadUrl(), file.getAbsolutePath(), media.getId() + ".rar", new DownloadListener() {
                    @Override
                    public void onFail(Throwable throwable) {
                        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer rst) throws Exception {

                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        // A failure dismisses the dialog and marks the tile as download error,
                        // from which a click starts a new attempt.
                        media.set_3DdataLoadState(Media._3DSTATE_DOWNLOAD_ERROR);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                        Observable.error(new Throwable(throwable.getMessage()));
                    }

                    @Override
                    public void onCancel() {
                        // Cancel comes from the pause click or the restart in convert and leaves
                        // the tile paused.
                        media.set_3DdataLoadState(Media._3DSTATE_PASUE);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }

                    @Override
                    public void onProgress(int progress, long currentSize, long totalSize) {
                        // The first progress tick closes the dialog; from then on the tile shows
                        // the percentage.
                        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer rst) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });

                        media.set_3DdataLoadState(Media._3DSTATE_DOWNLOING);
                        media.set_3DdownSize(currentSize);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }

                    @Override
                    public void onSuccess() {

                        // On success the unpack state is set to its initial value and the
                        // downloaded size to the total, so the tile shows the finished label.
                        media.set_3DdataLoadState(Media._3DSTATE_DODOWN);
                        media.set_3DzipState(Media._3DSTATE_UNZIP);
                        media.set_3DdownSize(media.get_3DtotalSize());
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }
                });
                // The chain continues only when the state is already downloaded at the moment
                // download() returns; otherwise null is returned, which RxJava 2 treats as an
                // error that reaches the final error consumer.
                if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN) {
                    File zipFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                    return Observable.just(zipFile);
                } else {
                    return null;
                }
            }
        }).filter(new Predicate<File>() {
            @Override
            public boolean test(File file) throws Exception {
                // A missing or empty archive ends the chain without unpacking.
                if (file.exists() && file.length() > 0) {
                    return true;
                }
                return false;
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File file) throws Exception {
                // Unpacks into a folder named by the media id next to the archive; only an
                // unpacked state passes the folder on.
                File unZipfile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                unZipFile(file, unZipfile, media);
                if (media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                    return Observable.just(unZipfile);
                }
                return null;
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {

                ToastUtil.showMsg(mContext, "开始展示");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // A pause cancels the call, so a failure seen while paused is not reported as a
                // loading error.
                if (media.get_3DdataLoadState() != Media._3DSTATE_PASUE) {
                    ToastUtil.showMsg(mContext, "三维数据加载失败");
                }
            }
        });

    }

    /**
     * Picks the extractor by file extension, .rar or .zip; other names leave the state untouched.
     * Both sets of callbacks move the unpack state through unpacking to unpacked, recording the
     * folder, or to error, persisting and refreshing the tile each time.
     */
    private void unZipFile(File zipFile, final File unZipfile, final Media media) {
        if (zipFile.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(zipFile.getAbsolutePath(), unZipfile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onFail(Exception e) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPERROR);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                    Observable.error(new Throwable(e.getMessage()));
                }

                @Override
                public void onProgress(long total, long count) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onStart(long total) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);

                }

                @Override
                public void onSuccess() {

                    media.set_3DzipState(Media._3DSTATE_UNZIPED);
                    media.set_3dUnzipPath(unZipfile.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }
            });
        } else if (zipFile.getName().endsWith(".zip")) {
            // Same state handling for zip archives.
            ZipUtils.UnZipFolder(zipFile.getAbsolutePath(), unZipfile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onFail(Exception e) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPERROR);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long total, long count) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onStart(long total) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);

                }

                @Override
                public void onSuccess() {

                    media.set_3DzipState(Media._3DSTATE_UNZIPED);
                    media.set_3dUnzipPath(unZipfile.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }
            });
        }
    }

    /**
     * Turns server drone results into Media records for this parcel, inserts or updates them, and
     * collects them in mediaFlyResults. Runs on the background thread started in initDatas; the
     * list is read afterwards by the UI runnable that thread posts.
     */
    private void setFlyResults(List<FlyResult> results) {

        // The list is cleared even for an empty or null result, so stale drone media do not
        // reappear.
        mediaFlyResults.clear();
        if (CollectionUtil.isEmpty(results)) {
            return;
        }
        Media media = null;

        for (FlyResult result : results) {
            media = new Media();
            media.setId(result.getId());
            media.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
            // The result tag becomes typetype, 0 when unparsable, so drone media get the marker or
            // colour matching that value.
            media.setTypeType(StringUtil.getInt(result.getTag(), 0));
            media.setTime(result.getPssj());
            media.setFlyViewUrl(result.getViewurl());
            media.setFlyFormat(result.getFormat());

            media.setLat(result.getLatitude());
            media.setLon(result.getLongitude());
            media.setAzimuth(result.getPsjd());
            media.setYuntai(result.getPsfyj());
            media.setAltitude(result.getPsgd());
            media.setVideorecord(result.getVideorecord());

            // jpg becomes a drone image and mp4 a drone video; each is inserted or updated by id,
            // and its drone-specific columns are saved.
            if ("jpg".equals(media.getFlyFormat())) {
                media.setType(Media.TYPE_2DFLY);
                media.setApplied(true);

                if (dataManager.checkFlyMediaExists(media.getId())) {
                    dataManager.updateMedia(media, " f_id = ? ", new String[]{media.getId()});
                } else {
                    dataManager.insertMedia(media, error);
                }

                dataManager.update2DFlyMediaInfos(media);
            } else if ("mp4".equals(media.getFlyFormat())) {
                media.setType(Media.TYPE_PLANE_VEDIO);
                media.setApplied(true);

                if (dataManager.checkFlyMediaExists(media.getId())) {
                    dataManager.updateMedia(media, " f_id = ? ", new String[]{media.getId()});
                } else {
                    dataManager.insertMedia(media, error);
                }

                dataManager.update2DFlyMediaInfos(media);
            }

            // When getTilestate() returns 2 the record also carries an archive URL and is retyped
            // as a 3D archive, replacing the type set above.
            if (result.getTilestate() == 2) {
                media.set_3DdownLoadUrl(result.getTileurl());
                media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                media.setType(Media.TYPE_3DTITLE);

                boolean downloaded = false;
                if (dataManager.checkFlyMediaExists(media.getId())) {
                    // For a known record the saved 3D state is loaded into the media. A saved
                    // downloading state sets flyNeedProgrees so convert restarts the download. The
                    // saved state is kept only when some bytes were recorded and the archive or
                    // its folder still exists; otherwise it is reset to not downloaded with unpack
                    // state 0.
                    dataManager.getFlyMediaInfos(media.getId(), media);

                    if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                        media.setFlyNeedProgrees(true);
                    }
                    if (media.get_3DdownSize() != 0) {
                        File zipFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                        File unZipfile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                        //表明zip已经下载过了,不需要下载
                        downloaded = zipFile.exists() || unZipfile.exists();
                    }
                    if (!downloaded) {
                        media.set_3DdownLoadUrl(result.getTileurl());
                        media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                        media.set_3DzipState(0);
                    }
                } else {
                    //这里需要设置标志位。
                    media.setApplied(true);
                    // New archive records are inserted with the applied flag and then get their 3D
                    // columns written below.
                    dataManager.insertMedia(media, error);
                }

                // 已下载过的保留数据库中的状态
                if (!downloaded) {
                    // Records judged downloaded keep the 3D columns already stored; all others are
                    // written with the reset values.
                    dataManager.update3DMediaInfos(media);
                }
            }
            // Every result is collected, whatever its format, and each one becomes a grid tile in
            // initDatas.
            mediaFlyResults.add(media);
        }
    }

}
