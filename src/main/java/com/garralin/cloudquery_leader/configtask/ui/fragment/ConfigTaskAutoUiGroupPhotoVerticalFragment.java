package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.GroupMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.MediaCondition;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.FlyResult;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.help.QuestionPicSourceDialog;
import com.garralin.cloudquery_leader.net.download.DownloadListener;
import com.garralin.cloudquery_leader.net.download.DownloadManager;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.IUnZipProgress;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
import com.garralin.cloudquery_leader.util.JEXLUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ZipUtils;
import com.garralin.cloudquery_leader.util.checkcodealgorithm.SM3Utils;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.ViewPagerFix;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import uk.co.senab.photoview.PhotoView;
import app.recycler.CommonAdapter;
import app.recycler.MultiTypeAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.UUID;

import io.reactivex.ObservableSource;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;

/**
 * Overrides the BasePhotoFragment callbacks onBackPhotoClick, onDelPhotoClick, onSavePhotoClick,
 * onScrollChange, checkChange and resetChange, which act on showMedia, the item currently shown in
 * the pager viewer.
 */
public class ConfigTaskAutoUiGroupPhotoVerticalFragment extends BasePhotoFragment {

    /**
     * Shared error sink handed to every dataManager and survey-logic call in this class; when a
     * call reports failure, its text is shown in a toast.
     */
    private StringBuffer error = new StringBuffer();

    /**
     * Adapter of the vertical list; its items are childConfigs, so each row is one config and
     * carries its own nested grid of Media tiles.
     */
    private CommonAdapter mediaAdapter;

    /**
     * groupRecycler holds the horizontal group tabs and is visible only in group mode;
     * mediasRecycler is the config-row list, hidden while the viewer is open.
     */
    private RecyclerView groupRecycler, mediasRecycler;

    /**
     * Container of the pager viewer; it is toggled against mediasRecycler, so exactly one of the
     * two is visible after a tile click, a back click or a delete.
     */
    private RelativeLayout showLayout;

    /**
     * Created only by initGroupRecycler, which runs when more than one picture group exists, so
     * code touching it checks for null first.
     */
    private CommonAdapter groupAdapter;

    private View dividerView;

    /**
     * True when initMediaConfig found more than one picture group code; it switches initData,
     * getFlyResultLocal and setGroupCount into group-filtered queries.
     */
    private boolean isGroup;

    /**
     * Picture group code of the selected tab; GROUP_CODE_ALL selects the synthetic all-groups tab,
     * which applies no typetype filter to queries.
     */
    private int chosenGroupCode;

    /**
     * Every tile in list order: config placeholders (a Media holding only a config id and
     * typetype), takeMedia, drone and 3D items, cloud items and zoomCloudMedia; initData buckets
     * these into the config rows by typetype.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Backing list of the pager; it holds only viewable photos, videos and drone items, so an
     * index here is a pager position, and the arrows and onPageSelected depend on that.
     */
    private List<Media> noTakePicMedias = new ArrayList<Media>();

    /**
     * Sentinel tile compared with equals; tapping it starts the camera and its image is the add
     * icon, and it is placed first in medias only in default (non-config) mode.
     */
    private Media takeMedia = new Media();

    /**
     * Item open in the viewer; set by a tile click, the arrows or a page change, read by delete,
     * save and view-original, and set to null after a successful delete.
     */
    private Media showMedia;
    private Context mContext;

    private PhotoPagerAdapter photoAdapter;
    private PhotoView showImg;
    private ImageView leftImg, rightImg;
    private ViewPagerFix viewImgVp;
    /**
     * Set on the worker thread of the delete flow and read afterwards in the UI runnable that the
     * same worker posts.
     */
    private boolean bDel;
    /**
     * Returned by checkChange and cleared by resetChange; set whenever media is added, picked or
     * deleted.
     */
    private boolean haveChange;
    /**
     * Database path handed to the data manager factory, the group helper and the camera activity.
     */
    private String dbPath;
    private ConfigTaskTuban tuban;

    private View rootView;
    private SurveyApp mApp;
    /**
     * Request code of the photo picker started by select; its result carries picked paths under
     * picker_result.
     */
    private static final int PHOTO_CODE = 111;
    /**
     * 10485760 bytes; see the size check where picked photos are copied.
     */
    private static final int SIZE10M = 10485760;
    /**
     * Request code of the camera activity; also sent as the request_code extra so a broadcast
     * result can be routed back here.
     */
    private static final int TAKE_MEDIO = 10003;
    /**
     * Request code whose result may carry isDel, which triggers deletion of showMedia after
     * confirmation.
     */
    private static final int SHOW_VIDEO = 10004;
    /**
     * Pattern used to print a cloud tile's upload day from its millisecond time.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Holds only the six recognised tuban field values; F_ID is the gallery id used by every
     * query, insert and path built here.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Keyed by config id; placeholder tiles share these ids, which is how checkMediaInConfig
     * recognises them. A Hashtable rejects null keys and values, so each config put here needs a
     * non-null id.
     */
    private Map<String, AutoMediaConfig> mediaConfigMap = new Hashtable<>();
    /**
     * One synthetic entry per distinct picture group code, taking the name and color of the first
     * config seen with that code, plus an all-groups entry at index 0 in group mode.
     */
    private List<AutoMediaConfig> groupConfigs = new ArrayList<>();
    /**
     * Its status and offsets size the viewer in onScrollChange.
     */
    private ScrollLayout scrollLayout;
    /**
     * Task settings; f_pic_isdefault 0 selects config mode, f_pic_config holds the config JSON,
     * f_remark alters some behaviour and isUseNewDetail picks which detail manager receives UI
     * updates.
     */
    private ConfigTaskInfo taskInfo;
    /**
     * Set when the F_SFYDJZL field is "1" or "2", or through setHasZs; with f_remark "gzlq",
     * configs of typetype 2 are dropped while it is false.
     */
    private boolean hasZs;

    /**
     * Destination directory for photos picked from the gallery, built as
     * CONFIG_TASK_PATH/media/<f_id>.
     */
    private String saveDir;
    /**
     * Field names looked up in the tuban's TaskField list when filling tuBanKeyValue.
     */
    private static final String F_ID = "f_id";
    private static final String F_STATUS = "f_status";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_REQUESTID = "f_requestId";
    private static final String F_SFYDJZL = "f_sfydjzl";
    /**
     * When true, items come from onlineMedias, URLs are remote, no placeholders or sentinels are
     * added and neither drone results nor the cloud toggle are loaded.
     */
    private boolean mIsOnlinePreview;

    /**
     * Created lazily, reused by both the 3D download and the cloud fetch, and dismissed by their
     * callbacks; it cannot be cancelled by the user.
     */
    private ProgressDialog mProgress;
    /**
     * Group code of the synthetic all-groups tab; no real config is expected to carry it, so
     * filters built from it match no typetype.
     */
    private static final int GROUP_CODE_ALL = -99;
    /**
     * Configs shown as rows, each owning the media list its grid shows; rebuilt by initData and
     * extended by the pick, cloud and drone paths.
     */
    private List<AutoMediaConfig> childConfigs = new ArrayList<>();

    /**
     * Row adapter: shows the config's type name, an optional count range and a nested four-column
     * grid of that config's media.
     */
    private class AutoUiMediaVerticalAdapter extends CommonAdapter<AutoMediaConfig> {


        public AutoUiMediaVerticalAdapter(Context context, Class<? extends AutoMediaConfig> classType, int layoutId) {
            super(context, classType, layoutId);
        }

        /**
         * amountOnce holds "min,max"; for example "2,5" shows "2-5张". With fewer than two parts
         * the tip text is not set.
         */
        @SuppressLint("SetTextI18n")
        @Override
        protected void convert(CommonViewHolder holder, final AutoMediaConfig config, int position) {

            TextView name = (TextView) holder.getView(R.id.tv_name);
            TextView tips = (TextView) holder.getView(R.id.tv_tips);

            name.setText(config.getType());
            if (!TextUtils.isEmpty(config.getAmountOnce())) {
                String[] split = config.getAmountOnce().split(",");
                if (split.length > 1) {
                    tips.setText(split[0] + "-" + split[1] + "张");
                }
            }
            RecyclerView configRecycler = (RecyclerView) holder.getView(R.id.config_recycler);
            // Layout manager and grid adapter are created on every bind, so the grid always
            // reflects the config's current media list after the outer adapter is notified.
            configRecycler.setLayoutManager(new GridLayoutManager(ConfigTaskAutoUiGroupPhotoVerticalFragment.this.getActivity(), 4));
            MultiTypeAdapter mediaAdapter = new AutoUiMediaAdapter(ConfigTaskAutoUiGroupPhotoVerticalFragment.this.getActivity(), Media.class, R.layout.item_media_layout);

            // Guarantees a list exists before the grid adapter receives it; later adds go through
            // config.getMediaList().
            if (config.getMediaList() == null) {
                config.setMediaList(new ArrayList<>());
            }

            mediaAdapter.setItems(config.getMediaList());

            configRecycler.setAdapter(mediaAdapter);
        }


    }

    /**
     * Grid tile adapter: picks a thumbnail by item kind, overlays 3D download state, video and
     * typetype badges, and dispatches the tap.
     */
    private class AutoUiMediaAdapter extends CommonAdapter<Media> {

        public AutoUiMediaAdapter(Context context, Class<? extends Media> classType, int layoutId) {
            super(context, classType, layoutId);
        }


        @Override
        protected void convert(CommonViewHolder holder, final Media media, int position) {

            // Square tile of a quarter of the screen width; a 1080 px wide screen gives 270 x 270
            // px tiles.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4,
                    DensityUtil.getScreenWidth(getActivity()) / 4);
            holder.itemView.setLayoutParams(layoutParams);
            ImageView item_img = (ImageView) holder.getView(R.id.item_img);
            TextView config_name = (TextView) holder.getView(R.id.config_name);
            ImageView video_icon = (ImageView) holder.getView(R.id.video_icon);
            TextView downlode_tv = (TextView) holder.getView(R.id.downlode_tv);
            RelativeLayout _3d_layout = (RelativeLayout) holder.getView(R.id._3d_layout);
            TextView progress_tv = (TextView) holder.getView(R.id.progress_tv);
            LinearLayout state_ll = (LinearLayout) holder.getView(R.id.state_ll);
            ImageView state_icon = (ImageView) holder.getView(R.id.state_icon);
            TextView state_tv = (TextView) holder.getView(R.id.state_tv);
            ImageView iv_cloud = (ImageView) holder.getView(R.id.iv_cloud);
            TextView tv_rname = (TextView) holder.getView(R.id.tv_rname);
            TextView tv_date = (TextView) holder.getView(R.id.tv_date);

            // Cloud marker, uploader name and date are shown only for items that came from the
            // cloud fetch.
            if (media.isCloud()) {
                iv_cloud.setVisibility(View.VISIBLE);
                tv_rname.setVisibility(View.VISIBLE);
                tv_date.setVisibility(View.VISIBLE);
            } else {
                iv_cloud.setVisibility(View.GONE);
                tv_rname.setVisibility(View.GONE);
                tv_date.setVisibility(View.GONE);
            }

            // For 3D packages the overlay follows _3DdataLoadState first and then _3DzipState: not
            // downloaded shows the download button, downloading shows a percentage, downloaded
            // then moves through unzip pending, unzipping, unzipped (a view button) or unzip
            // error.
            if (media.getType() == Media.TYPE_3DTITLE) {
                if (media.get_3DdataLoadState() == Media._3DSTATE_NODOWN) {
                    downlode_tv.setVisibility(View.VISIBLE);
                } else {
                    if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                        if (_3d_layout.getVisibility() != View.VISIBLE) {
                            _3d_layout.setVisibility(View.VISIBLE);
                        }
                        String progressC = "0%";
                        // The percentage is guarded against a zero total; 3,000,000 of 12,000,000
                        // bytes gives 3,000,000 * 100 / 12,000,000 = 25, shown as "25%".
                        if (0 != media.get_3DtotalSize()) {
                            progressC = (int) (media.get_3DdownSize() * 100 / media.get_3DtotalSize()) + "%";
                        }
                        progress_tv.setText(progressC);
                        Glide.with(mContext).load(R.drawable.play_video_icon).into(state_icon);
                        state_ll.setVisibility(View.VISIBLE);
                        state_tv.setText("正在下载");
                        downlode_tv.setVisibility(View.GONE);

                        //需要刷新进度时，取消正在执行的下载并重新开始
                        if (media.isFlyNeedProgrees() && DownloadManager.callIsExecuted(media.get_3DdownLoadUrl())) {
                            DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                            downLoadAndShow3D(media);
                        }
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIP) {
                        _3d_layout.setVisibility(View.VISIBLE);
                        progress_tv.setText("下载完成");
                        state_ll.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_PASUE) {
                        _3d_layout.setVisibility(View.VISIBLE);
                        String progressC = "0%";
                        if (0 != media.get_3DtotalSize()) {
                            progressC = (int) (media.get_3DdownSize() * 100 / media.get_3DtotalSize()) + "%";
                        }
                        progress_tv.setText(progressC);
                        state_icon.setImageResource(R.drawable.pause_video_icon);
                        state_tv.setText("暂停下载");
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                        _3d_layout.setVisibility(View.VISIBLE);
                        progress_tv.setText("正在解压");
                        state_ll.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                        _3d_layout.setVisibility(View.VISIBLE);
                        progress_tv.setText("解压完成");
                        state_ll.setVisibility(View.GONE);
                        _3d_layout.setVisibility(View.GONE);
                        downlode_tv.setVisibility(View.VISIBLE);
                        downlode_tv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                        downlode_tv.setText("查看");
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                        _3d_layout.setVisibility(View.VISIBLE);
                        progress_tv.setText("解压错误");
                        state_ll.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOAD_ERROR) {
                        _3d_layout.setVisibility(View.VISIBLE);
                        progress_tv.setText("下载错误");
                        state_ll.setVisibility(View.GONE);
                    }
                }
            } else {
                _3d_layout.setVisibility(View.GONE);
                downlode_tv.setVisibility(View.GONE);
            }

            // Every tile except the take sentinel goes through this branch; in config mode a tile
            // whose id matches a config id is a placeholder and shows the take icon with the
            // config name.
            if (!media.equals(takeMedia)) {
                boolean flag = taskInfo.f_pic_isdefault == 0 && checkMediaInConfig(media.getId());
                if (flag) {
                    Glide.with(mContext).asBitmap().load(R.drawable.icon_config_take_pic).into(item_img);
                    config_name.setVisibility(View.VISIBLE);
                    AutoMediaConfig config = mediaConfigMap.get(media.getId());
                    // The config color must be a string Color.parseColor accepts, such as
                    // "#FF0000", or parsing throws IllegalArgumentException during binding.
                    config_name.setTextColor(Color.parseColor(config.getColor()));
                    config_name.setText(config.getType());
                } else {
                    // Drone video: an mp4 gets its thumbnail from the fly view URL, any other
                    // format gets the default 3D icon.
                    if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                        //无人机视频
                        if (media.getType() == Media.TYPE_PLANE_VEDIO && "mp4".equals(media.getFlyFormat())) {
                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(media.getFlyViewUrl())
                                    .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).centerCrop())
                                    .into(item_img);
                        } else {
                            RequestBuilder<Bitmap> builder = Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def);
                            builder.apply(new RequestOptions().centerCrop()).into(item_img);
                        }
                    } else if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE || !TextUtils.isEmpty(media.getFlyViewUrl())) {
                        config_name.setVisibility(View.GONE);
                        //无人机照片
                        if (media.getType() == Media.TYPE_2DFLY && "jpg".equals(media.getFlyFormat())) {
                            // URLs containing "obs" get a resize query appended so a 100 x 100
                            // fixed thumbnail is requested instead of the full image.
                            if (media.getFlyViewUrl().contains("obs")) {
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(media.getFlyViewUrl() + "?x-image-process=image/resize,m_fixed,h_100,w_100")
                                        .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips))
                                        .into(item_img);

                            } else {
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(media.getFlyViewUrl())
                                        .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips))
                                        .into(item_img);
                            }
                        } else {
                            RequestBuilder<Bitmap> builder = Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def);
                            builder.apply(new RequestOptions().centerCrop()).into(item_img);
                        }
                    } else {
                        //显示缩放按钮
                        if (media.equals(zoomCloudMedia)) {
                            config_name.setVisibility(View.GONE);
                            RequestBuilder<Bitmap> builder = null;
                            if (showCloud) {
                                builder = Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic);
                            } else {
                                builder = Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic);
                            }
                            builder.into(item_img);
                        } else {
                            // Cloud item: the download URL is preferred over the server path, and
                            // photos from "obs" URLs request a 100 px high thumbnail.
                            if (media.isCloud()) {
                                config_name.setVisibility(View.GONE);
                                String url;
                                if (TextUtils.isEmpty(media.getDownloadUrl()))
                                    url = media.getServerpath();
                                else
                                    url = media.getDownloadUrl();
                                if (media.getType() == Media.TYPE_PHOTO) {
                                    if (url.contains("obs")) {
                                        url += "?x-image-process=image/resize,m_fixed,h_100";
                                    }
                                }
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                                        .into(item_img);
                                tv_rname.setText(media.getRname());
                                // The cloud item's time must be a numeric millisecond string,
                                // since Long.valueOf throws NumberFormatException otherwise.
                                tv_date.setText(TimeUtil.stampToDate(sdf, Long.valueOf(media.getTime())));
                            } else {
                                config_name.setVisibility(View.GONE);
                                String url;
                                // Online preview uses the download URL; otherwise the local file
                                // wins when it exists and the server path is the fallback, with
                                // the same thumbnail query for photos.
                                if (mIsOnlinePreview) {
                                    url = media.getDownloadUrl();
                                    //如果显示的是图片，则显示压缩图
                                    if (media.getType() == Media.TYPE_PHOTO) {
                                        if (url.contains("obs")) {
                                            url += "?x-image-process=image/resize,m_fixed,h_100";
                                        }
                                    }
                                } else {
                                    if (TextUtils.isEmpty(media.getLocalPath())
                                            || !new File(media.getLocalPath()).exists()) {
                                        url = media.getServerpath();
                                        //如果显示的是图片，则显示压缩图
                                        if (media.getType() == Media.TYPE_PHOTO) {
                                            if (url.contains("obs")) {
                                                url += "?x-image-process=image/resize,m_fixed,h_100";
                                            }
                                        }
                                    } else {
                                        url = media.getLocalPath();
                                    }
                                }
                                Glide.with(mContext).
                                        asBitmap()
                                        .load(url)
                                        .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                                        .into(item_img);
                            }
                        }
                    }
                }
            } else {
                // The take sentinel shows the add icon.
                Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).into(item_img);
            }

            // Play badge for both recorded videos and drone videos.
            if (media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_PLANE_VEDIO) {
                video_icon.setVisibility(View.VISIBLE);
            } else {
                video_icon.setVisibility(View.GONE);
            }
            ImageView img_type_type = (ImageView) holder.getView(R.id.img_type_type);
            // Typetype badge for photos, videos and 2D drone photos: 0 hides it, 101 and 102 use
            // fixed drawables, and any other value draws a circle in the color of the first config
            // with that typetype.
            if ((media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_2DFLY) && !media.equals(takeMedia)) {
                img_type_type.setVisibility(View.VISIBLE);
                switch (media.getTypeType()) {
                    case 0:
                        img_type_type.setVisibility(View.GONE);
                        break;
                    case 101:
                        Glide.with(mContext)
                                .load(R.drawable.icon_zzq_circle2)
                                .into(img_type_type);
                        break;
                    case 102:
                        Glide.with(mContext)
                                .load(R.drawable.icon_zzh_circle2)
                                .into(img_type_type);
                        break;
                    default:
                        for (String key : mediaConfigMap.keySet()) {
                            AutoMediaConfig mediaConfig = mediaConfigMap.get(key);
                            if (mediaConfig != null) {
                                if (mediaConfig.getTypetype() == media.getTypeType()) {
                                    ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(mediaConfig.getColor()));
                                    Glide.with(mContext)
                                            .load(colorDrawable)
                                            .apply(new RequestOptions().circleCrop())
                                            .into(img_type_type);
                                    // This break leaves only the key loop; the switch is left by
                                    // the break that follows.
                                    break;
                                }
                            }
                        }
                        break;
                }
            } else {
                img_type_type.setVisibility(View.GONE);
            }

            // Tap order: take sentinel starts the camera; a config placeholder starts that
            // config's take flow; an osgb drone link without a 3D URL opens externally; a 3D
            // package downloads, pauses, shows or unzips; the cloud tile toggles; anything else
            // opens the viewer.
            item_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (media.equals(takeMedia)) {
                        takeMedias();
                    } else {
                        boolean flag = taskInfo.f_pic_isdefault == 0 && checkMediaInConfig(media.getId());
                        if (flag) {
                            takeConfigMedias(media.getId());
                        } else {
                            // osgb drone results without a download URL are handed to any app that
                            // can view the fly URL through ACTION_VIEW.
                            if (!TextUtils.isEmpty(media.getFlyViewUrl()) && TextUtils.isEmpty(media.get_3DdownLoadUrl()) && "osgb".equals(media.getFlyFormat())) {
                                Intent scanVideo = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getFlyViewUrl()));
                                startActivity(scanVideo);
                            } else if (media.getType() == Media.TYPE_3DTITLE && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {
                                //媒体类型是三维，则触发三维的动作操作，其中包含了，查看，下载，暂停

                                if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                                    //如果正在下载，则暂停下载
                                    DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                                    // Marking paused at once lets the next tap take the start
                                    // branch, which resumes through downLoadAndShow3D.
                                    media.set_3DdataLoadState(Media._3DSTATE_PASUE);
                                    updataAdapter(media);
                                } else if (media.get_3DdataLoadState() != Media._3DSTATE_PASUE && media.get_3DdataLoadState() != Media._3DSTATE_NODOWN && media.get_3DdataLoadState() != Media._3DSTATE_DOWNLOAD_ERROR) {
                                    if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN &&
                                            media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                                        //显示三维
                                        if (taskInfo.isUseNewDetail()) {
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().hiddenLayout();
                                            ((MainActivity) getActivity()).uiMgr.getTitleShowMgr().showLayout(media, !TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE1) : tuBanKeyValue.get(F_SHAPE));
                                        } else {
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().hiddenLayout();
                                            ((MainActivity) getActivity()).uiMgr.getTitleShowMgr().showLayout(media, !TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE1) : tuBanKeyValue.get(F_SHAPE));
                                        }
                                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN &&
                                            media.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                                        //解压中
                                        ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN &&
                                            media.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                                        // Retries the unzip of an already downloaded package. When
                                        // the state does not reach unzipped the mapper returns
                                        // null, which RxJava 2 reports as an error, so the error
                                        // consumer shows the unzip-error toast.
                                        Observable.just(media)
                                                .map(new Function<Media, File>() {
                                                    @Override
                                                    public File apply(Media media) throws Exception {
                                                        File file = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                                        File unzipfile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                                                        unZipFile(file, unzipfile, media);
                                                        if (media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                                                            return unzipfile;
                                                        }
                                                        return null;
                                                    }
                                                })
                                                .compose(RxJavaUtil.transformerToMain())
                                                .subscribe(new Consumer<File>() {
                                                    @Override
                                                    public void accept(File file) throws Exception {
                                                        // A success toast appears only when the unzip
                                                        // directory exists.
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
                                } else {
                                    //条目的三维状态是初始、暂停或失败，则开始下载
                                    if (mProgress == null) {
                                        // The dialog is shown before the download starts and
                                        // dismissed by the first progress callback, a failure, a
                                        // rejected size check or the error consumer.
                                        mProgress = new ProgressDialog(mContext);
                                        mProgress.setCanceledOnTouchOutside(false);
                                        mProgress.setCancelable(false);
                                    }
                                    mProgress.setTitle("请稍后..");
                                    mProgress.show();
                                    downLoadAndShow3D(media);
                                }
                            } else if (media.equals(zoomCloudMedia)) {
                                // Each tap flips the cloud items between shown and hidden.
                                zoomCloudMedia(!showCloud);
                            } else {
                                // Opens the viewer on the tapped item; its index in
                                // noTakePicMedias becomes the pager position, and an item not
                                // found there leaves position 0.
                                mediasRecycler.setVisibility(View.GONE);
                                showLayout.setVisibility(View.VISIBLE);
                                int position = 0;
                                for (int i = 0; i < noTakePicMedias.size(); i++) {
                                    Media media1 = noTakePicMedias.get(i);
                                    if (media1.equals(media)) {
                                        if (viewImgVp != null) {
                                            viewImgVp.setCurrentItem(i);
                                            position = i;
                                        }
                                        break;
                                    }
                                }
                                onScrollChange();
                                showMedia = media;

                                // Arrow visibility for the edges: the first item hides the left
                                // arrow, the last hides the right, and a single item hides both;
                                // with three items, tapping the third shows only the left arrow.
                                if (position == 0) {
                                    leftImg.setVisibility(View.GONE);
                                    rightImg.setVisibility(View.VISIBLE);
                                }
                                if (position == noTakePicMedias.size() - 1) {
                                    leftImg.setVisibility(View.VISIBLE);
                                    rightImg.setVisibility(View.GONE);
                                    if (position == 0) {
                                        leftImg.setVisibility(View.GONE);
                                    }
                                }


                                // Same source choice as the tile but with a 200 px high thumbnail;
                                // a 2D drone photo skips any local file and uses its fly URL when
                                // one is set.
                                String url;
                                if (mIsOnlinePreview) {
                                    url = media.getDownloadUrl();
                                    //如果显示的是图片，则显示压缩图
                                    if (media.getType() == Media.TYPE_PHOTO) {
                                        if (url.contains("obs")) {
                                            url += "?x-image-process=image/resize,m_fixed,h_200";
                                        }
                                    }
                                } else {
                                    if (media.getType() != Media.TYPE_2DFLY && !TextUtils.isEmpty(media.getLocalPath()) && new File(media.getLocalPath()).exists()) {
                                        //如果显示的是本地的图片
                                        url = media.getLocalPath();
                                    } else {
                                        if (media.getType() == Media.TYPE_2DFLY && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                                            url = media.getFlyViewUrl();
                                        } else {
                                            url = media.getServerpath();
                                            //如果显示的是图片，则显示压缩图
                                            if (media.getType() == Media.TYPE_PHOTO) {
                                                if (url.contains("obs")) {
                                                    url += "?x-image-process=image/resize,m_fixed,h_200";
                                                }
                                            }
                                        }
                                    }
                                }
                                Glide.with(getActivity()).load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(showImg);
                                // Tells the active detail manager which item is selected; drone
                                // items get no bottom actions, cloud items get delete only when
                                // the uploader name matches the logged-in rname, and local items
                                // get both actions.
                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setSnapSaveBtVisiable(false);

                                    //设置按钮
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

                                    //设置按钮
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
                    }
                }
            });

        }
    }

    /**
     * Whether cloud items are currently merged into medias, the pager and the rows; the toggle
     * tile's icon and zoomCloudMedia's show branch read it.
     */
    private boolean showCloud = false;
    /**
     * Cache filled by zoomCloudMedia's fetch; hiding keeps it, and a successful delete removes the
     * deleted item from it.
     */
    private List<Media> cloudMedias = new ArrayList<>();

    //显示/隐藏云端照片的按钮项
    private Media zoomCloudMedia = new Media();
    /**
     * Drone and 3D results built by setFlyResults; their count is sent to the camera as drone_num.
     */
    private List<Media> mediaFlyResults = new ArrayList<>();
    /**
     * Items supplied for online preview; initData takes only photos and videos from it.
     */
    private List<Media> onlineMedias = new ArrayList<>();

    /**
     * Fragments need a public no-argument constructor for recreation; an instance built this way
     * has no taskInfo or tuban, which the view setup reads.
     */
    public ConfigTaskAutoUiGroupPhotoVerticalFragment() {
    }

    /**
     * Stores the inputs, builds the data manager for the task table and fields, reads the key
     * field values and derives saveDir; all of this must happen before onCreateView.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskAutoUiGroupPhotoVerticalFragment(SurveyApp mApp, ScrollLayout scrollLayout, ConfigTaskInfo taskinfo,
                                                      ConfigTaskTuban tuban, String dbPath, boolean isOnlinePreview, List<Media> medias) {
        this.mApp = mApp;
        this.taskInfo = taskinfo;
        this.tuban = tuban;
        this.onlineMedias = medias;
        this.dbPath = dbPath;
        this.dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), dbPath, this.taskInfo.f_tablename, tuban.getTaskFields());

        List<TaskField> fields = tuban.getTaskFields();
        // Only the six listed field names are recorded; F_STATUS goes through String.valueOf,
        // while the other four values are cast, so they must be Strings or null.
        tuBanKeyValue.clear();
        for (TaskField taskField : fields) {
            if (taskField.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, taskField.getValue() != null ? (String) taskField.getValue() : null);
            } else if (taskField.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, taskField.getValue() != null ? (String) taskField.getValue() : null);
            } else if (taskField.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, taskField.getValue() != null ? (String) taskField.getValue() : null);
            } else if (taskField.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, taskField.getValue() != null ? (String) taskField.getValue() : null);
            } else if (taskField.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, taskField.getValue() != null ? String.valueOf(taskField.getValue()) : null);
            } else if (taskField.f_fieldname.equals(F_SFYDJZL)) {
                // "1" or "2" turns hasZs on; no branch here turns it off.
                if ("1".equals(String.valueOf(taskField.getValue())) || "2".equals(String.valueOf(taskField.getValue()))) {
                    hasZs = true;
                }
            }
        }

        this.scrollLayout = scrollLayout;
        mIsOnlinePreview = isOnlinePreview;
        // Picked photos are copied under this directory, one folder per tuban id.
        saveDir = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + tuBanKeyValue.get(F_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: the receiver must exist before any child activity returns, and
        // initMediaConfig needs the views, since it toggles the group recycler and initData
        // notifies mediaAdapter and replaces the pager adapter.
        rootView = inflater.inflate(R.layout.fragment_group_vertical_photo, container, false);
        mContext = getActivity();
        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initMediaConfig(true);
        return rootView;
    }

    private ActivityResultReceiver activityResultReceiver;

    private void registOnActivityResultReceiver() {
        // Registered as not exported, so only this app's broadcasts reach it; it is unregistered
        // in onDestroyView.
        activityResultReceiver = new ActivityResultReceiver();
        ContextCompat.registerReceiver(getActivity(), activityResultReceiver,
                new IntentFilter("com.leader.activity_for_result"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Routes a result broadcast into onActivityResult; the extras request_code and result_code
     * must both be present, since the missing-extra default -9876 makes the broadcast be ignored.
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int request_code = intent.getIntExtra("request_code", -9876);
            int result_code = intent.getIntExtra("result_code", -9876);
            if (request_code != -9876 && result_code != -9876) {
                onActivityResult(request_code, result_code, intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each created view registers and releases
        // one receiver.
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: isAdd defaults to true when absent; the data is reloaded from the
        // database, group counts are redone and the map layers and navigation icon are refreshed.
        if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getBooleanExtra("isAdd", true)) {
                    haveChange = true;
                    initData(false);
                    setGroupCount();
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
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The video viewer asked to delete; onDelPhotoClick still runs its guards and
                    // confirmation for showMedia.
                    if (data.getBooleanExtra("isDel", false)) {
                        haveChange = true;
                        onDelPhotoClick();
                    }
                }
            }
        } else if (requestCode == PHOTO_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The result intent is read without a null check, so an OK picker result must
                // carry data.
                ArrayList<String> photos = data.getStringArrayListExtra("picker_result");
                if (photos != null) {
                    haveChange = true;
                    // A limit hit breaks out of the labeled loop, so the remaining picked paths
                    // are all dropped, not just the current one.
                    pickLoop:
                    for (String path : photos) {
                        // Limits apply to configs whose typetype equals mTypetype set by select:
                        // the config's amount, or the upper bound of amountOnce "min,max"; with
                        // "1,3" and three stored items of that typetype the pick stops.
                        for (AutoMediaConfig config : mediaConfigMap.values()) {
                            if (config.getTypetype() == mTypetype) {
                                //获取当前typetype已选中的媒体 大于等于限制数量 则返回提示
                                String num = config.getAmount();
                                if (!TextUtils.isEmpty(config.getAmountOnce())) {
                                    String[] split = config.getAmountOnce().split(",");
                                    if (split.length > 1) {
                                        num = split[1];
                                    }
                                }
                                String selection = "f_galleryid=? and f_typetype=?";
                                String typeFlag = String.valueOf(mTypetype);
                                String[] whereArgs = new String[]{tuBanKeyValue.get(F_ID), typeFlag};
                                int mediaNum = dataManager.getMediaNum(selection, whereArgs, error);
                                if (mediaNum >= (StringUtil.getInt(num, 0))) {
                                    Toast.makeText(mContext, "当前类型最多选取" + num + "张照片和视频", Toast.LENGTH_LONG).show();
                                    break pickLoop;
                                }
                                // A positive totalMax caps all media of the tuban regardless of
                                // typetype; for example totalMax 20 with 20 stored rows refuses
                                // further picks.
                                if (groupMediaConfig != null && groupMediaConfig.getTotalMax() > 0) {
                                    String where = "f_galleryid=? ";
                                    String[] condition = {tuBanKeyValue.get(F_ID)};
                                    int total = dataManager.getMediaNum(where, condition, error);
                                    if (total >= groupMediaConfig.getTotalMax()) {
                                        Toast.makeText(mContext, "当前图斑最多选取" + groupMediaConfig.getTotalMax() + "张照片和视频", Toast.LENGTH_LONG).show();
                                        break pickLoop;
                                    }
                                }
                            }
                        }
                        // Picked files that no longer exist are skipped; the copy happens only
                        // when no file with that name is in saveDir, so repicking the same name
                        // reuses the first copy.
                        File file = new File(path);
                        if (file.exists()) {
                            if (!new File(saveDir).exists()) {
                                new File(saveDir).mkdirs();
                            }
                            String savaPath = saveDir + File.separator + file.getName();
                            File tem = new File(savaPath);
                            if (!tem.exists()) {
                                try {
                                    tem.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                FileUtil.copyFile(path, savaPath);
                            }
                            // Anything of 10 MiB or more (10485760 = 10 × 1024 × 1024 bytes) is
                            // recompressed once at quality 40.
                            if (tem.length() >= SIZE10M) {
                                Bitmap bitmap = BitmapFactory.decodeFile(savaPath);
                                ImgCompressUtil.qualityCompress(bitmap, tem, 40);
                            }
                            // One timestamp serves as record time, as part of the server path and
                            // as the EXIF time.
                            long time = System.currentTimeMillis();
                            Media media = new Media();

                            // A first SM3 hash of the copy is stored, or an empty string on any
                            // failure; it is replaced below after the EXIF write.
                            try {
                                InputStream is = null;
                                byte[] bytes = new byte[(int) file.length()];
                                is = new FileInputStream(file);
                                is.read(bytes);
                                is.close();
                                String sm3 = SM3Utils.getFileSM3(savaPath);
                                media.setF_sm3(sm3);
                            } catch (Exception e) {
                                media.setF_sm3("");
                            }
                            media.setId(UUID.randomUUID().toString());
                            media.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
                            media.setLocalPath(savaPath);
                            media.setTime(String.valueOf(time));
                            media.setType(Media.TYPE_PHOTO);
                            // The server path follows
                            // media/<userId>/<f_id>/<time>/<type>/<uuid>.jpg, so the time and type
                            // must be set before it is built.
                            media.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s",
                                    mApp.getUserID(), tuBanKeyValue.get(F_ID), media.getTime(), media.getType(), media.getId(), "jpg"));
                            media.setTypeType(mTypetype);
                            media.setAttachments(true);
                            // Width and height come from a full decode of the saved file.
                            Bitmap bitmap = BitmapFactory.decodeFile(tem.getAbsolutePath());
                            media.setF_width(bitmap.getWidth());
                            media.setF_height(bitmap.getHeight());

                            // The photographer name is taken from the "user" preferences, empty
                            // when unset.
                            SharedPreferences sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                            String rname = sp.getString("rname", "");
                            media.setF_psry(rname);

                            // The EXIF time is the same timestamp stored in the record. The hash
                            // is taken again after the EXIF write, so it matches the stored file.
                            media.writeIntoExif(mContext, time);
                            try {
                                media.setF_sm3(SM3Utils.getFileSM3(savaPath));
                            } catch (Exception e) {
                                media.setF_sm3("");
                            }
                            // The new record is inserted, then added to medias, the pager list and
                            // the first config row with the same typetype.
                            dataManager.insertMedia(media, error);
                            medias.add(media);
                            noTakePicMedias.add(media);
                            for (AutoMediaConfig config : childConfigs) {
                                if (media.getTypeType() == config.getTypetype()) {
                                    if (config.getMediaList() == null) {
                                        config.setMediaList(new ArrayList<>());
                                    }
                                    config.getMediaList().add(media);
                                    break;
                                }
                            }
                        }

                    }

                    // The cloud toggle is removed and re-appended so it stays last after the
                    // additions; f_remark "dcwy" omits it.
                    medias.remove(zoomCloudMedia);
                    if (!"dcwy".equals(taskInfo.f_remark)) {
                        medias.add(zoomCloudMedia);
                    }
                    if (mediaAdapter != null) {
                        mediaAdapter.notifyDataSetChanged();
                    }
                    if (photoAdapter != null) {
                        photoAdapter.notifyDataSetChanged();
                    }
                    setGroupCount();
                }
            }
        }
    }

    /**
     * Finds the views and wires the viewer arrows.
     */
    private void initView() {
        groupRecycler = rootView.findViewById(R.id.recycler_pic_group);
        dividerView = rootView.findViewById(R.id.view_pic_divider);
        mediasRecycler = rootView.findViewById(R.id.medies_recycler);
        showLayout = rootView.findViewById(R.id.show_layout);
        showImg = rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);
        leftImg = rootView.findViewById(R.id.left_img);
        rightImg = rootView.findViewById(R.id.right_img);
        viewImgVp = rootView.findViewById(R.id.view_img_vp);
        viewImgVp.setSlide(false);
        // Left arrow moves to the previous item only when showMedia has one; setCurrentItem also
        // fires onPageSelected, which redoes the arrows and the selection.
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = noTakePicMedias.indexOf(showMedia);
                if (i > 0 && i < noTakePicMedias.size()) {
                    showMedia = noTakePicMedias.get(i - 1);
                    int position = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(position);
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

        // Right arrow moves to the next item only when showMedia is in the list and not last.
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = noTakePicMedias.indexOf(showMedia);
                if (i != noTakePicMedias.size() - 1 && i >= 0) {
                    showMedia = noTakePicMedias.get(i + 1);
                    int position = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(position);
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
    }

    /**
     * The vertical list of config rows is backed by childConfigs, which initData rebuilds.
     */
    private void initRecycler() {
        mediasRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        mediaAdapter = new AutoUiMediaVerticalAdapter(getActivity(), AutoMediaConfig.class, R.layout.item_media_vertial_layout);
        mediaAdapter.setItems(childConfigs);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    private void initPagerAdapter() {
        // Builds the adapter and listener once; initData later swaps the adapter, while the
        // listener stays on the pager.
        if (photoAdapter == null) {
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The position indexes noTakePicMedias, which is the same list the current
                    // pager adapter was built from.
                    showMedia = noTakePicMedias.get(position);
                    Log.i("haha", "onPageSelected: " + showMedia.getId());
                    if (taskInfo.isUseNewDetail()) {
                        //设置按钮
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
                        //设置按钮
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

                    // Position 0 hides the left arrow and shows the right; the last position hides
                    // the right; any middle position shows both.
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
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Builds one page per viewable item from the list passed in; initData creates a new instance
     * after each reload.
     */
    class PhotoPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private List<Media> photos;

        public PhotoPagerAdapter(List<Media> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity comparison matches pages
            // to views.
            return arg0 == arg1;
        }


        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container,
                                      final int position) {
            // Photos get a zoomable view and an optional view-original button, 2D drone photos a
            // plain zoomable view, videos a player; any other type returns null and adds no view.
            final Media media = photos.get(position);
            View view = null;
            if (media.getType() == Media.TYPE_PHOTO) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView photoView = view.findViewById(R.id.photo_view);
                //查看原图按钮：先下载原图到本地并插入数据库
                TextView saveImg = view.findViewById(R.id.save_img);
                ImageView ivCloud = view.findViewById(R.id.iv_photo_cloud);

                if (media.isCloud()) {
                    ivCloud.setVisibility(View.VISIBLE);
                } else {
                    ivCloud.setVisibility(View.GONE);
                }

                String url;
                // Online preview loads the "obs" 200 px thumbnail and hides the button; a cloud
                // photo prefers its download URL; a local photo whose file is missing loads the
                // server thumbnail and offers "查看原图（<size>K）".
                if (mIsOnlinePreview) {
                    //需要加载obs的压缩图
                    url = media.getDownloadUrl();
                    if (url.contains("obs")) {
                        url += "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    saveImg.setVisibility(View.GONE);
                } else {
                    if (media.isCloud()) {

                        if (TextUtils.isEmpty(media.getDownloadUrl())) {
                            url = media.getServerpath();
                        } else {
                            url = media.getDownloadUrl();
                        }
                        saveImg.setVisibility(View.GONE);
                    } else {
                        if (TextUtils.isEmpty(media.getLocalPath())
                                || !new File(media.getLocalPath()).exists()) {
                            url = media.getServerpath();
                            if (url.contains("obs")) {
                                url += "?x-image-process=image/resize,m_fixed,h_200";
                            }
                            saveImg.setVisibility(View.VISIBLE);
                            saveImg.setText("查看原图（" + media.getMediaSize() + "K" + "）");
                        } else {
                            url = media.getLocalPath();
                            saveImg.setVisibility(View.GONE);
                        }
                    }

                }
                saveImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // saveOrgImg downloads the full image for showMedia, so it assumes the
                        // page on screen is the one whose button was pressed.
                        saveOrgImg(v);
                    }
                });
                Glide.with(getActivity()).load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(photoView);

            } else if (media.getType() == Media.TYPE_2DFLY) {
                //无人机照片
                PhotoView photoView = new PhotoView(mContext);
                view = photoView;
                String url = !TextUtils.isEmpty(media.getFlyViewUrl()) ? media.getFlyViewUrl() : null;
                Glide.with(getActivity()).load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(photoView);
            } else if (media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_PLANE_VEDIO) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer nv = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                String mediaUrl;
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                    //无人机
                    nv.setPlayerType(111);
                    //初始化播放器
                    controller.setTitle("视频");
                    controller.setLenght(media.getTimeLength());
                    final String id = media.getId();
                    // Progress is forwarded only while the viewer is visible and this page is
                    // current, so off-screen pages do not move the map selection.
                    controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                        @Override
                        public void progress(int progress) {
                            if (showLayout.getVisibility() != View.GONE && viewImgVp.getCurrentItem() == position) {
                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().updateVideoMSEL(id, progress);
                                } else {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().updateVideoMSEL(id, progress);
                                }
                            }
                        }
                    });
                    mediaUrl = media.getFlyViewUrl();
                    Glide.with(getActivity()).load(mediaUrl)
                            .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips))
                            .into(controller.imageView());
                } else {
                    final String id = media.getId();
                    controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                        @Override
                        public void progress(int progress) {
                            if (showLayout.getVisibility() != View.GONE && viewImgVp.getCurrentItem() == position) {
                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().updateVideoMSEL(id, progress);
                                } else {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().updateVideoMSEL(id, progress);
                                }
                            }
                        }
                    });

                    // Outside online preview, cloud videos prefer the download URL and local
                    // videos use the file when it exists, falling back to the server path.
                    if (!mIsOnlinePreview) {
                        if (media.isCloud()) {
                            if (!TextUtils.isEmpty(media.getDownloadUrl())) {
                                mediaUrl = media.getDownloadUrl();
                            } else {
                                mediaUrl = media.getServerpath();
                            }
                        } else {
                            if (TextUtils.isEmpty(media.getLocalPath())
                                    || !new File(media.getLocalPath()).exists()) {
                                mediaUrl = media.getServerpath();
                            } else {
                                mediaUrl = media.getLocalPath();
                            }
                        }
                    } else {
                        mediaUrl = media.getDownloadUrl();
                    }

                    //初始化播放器
                    controller.setTitle("视频");
                    controller.setLenght(media.getTimeLength());
                    Glide.with(getActivity()).load(mediaUrl)
                            .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips))
                            .into(controller.imageView());
                }
                // The controller must be attached before setUp, which receives the app instance
                // and the chosen URL.
                nv.setController(controller);
                nv.setUp(mApp, mediaUrl, null);
            } else {
                return null;
            }
            container.addView(view);
            return view;
        }
    }

    /**
     * The annotations ask for the camera permission here and the audio permission in
     * getAudioPermission; the body only hands over.
     */
    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeMedias() {
        getAudioPermission();
    }

    /**
     * Camera for one config: GPS must be on; the extras identify the gallery, map type, task,
     * database and drone count, and f_type_type tags the photos with the config's typetype when
     * the config is known.
     */
    private void takeCamera(String configMediaId) {
        //判断gps是否打开
        if (!PhoneUtil.isGPSOpen(getActivity())) {
            ToastUtil.showMsg(mContext, "GPS未开启！");
            return;
        }
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("db_path", dbPath);
        intent.putExtra("drone_num", mediaFlyResults.size());
        if (!TextUtils.isEmpty(configMediaId)) {
            AutoMediaConfig autoMediaConfig = mediaConfigMap.get(configMediaId);
            if (autoMediaConfig != null) {
                intent.putExtra("f_type_type", autoMediaConfig.getTypetype());
            }
        }
        // The code is also sent as an extra so the activity can broadcast its result back through
        // ActivityResultReceiver.
        intent.putExtra("request_code", TAKE_MEDIO);//要返回的code
        startActivityForResult(intent, TAKE_MEDIO);
    }

    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * Closes the viewer: shows the list again, restores the snapshot button and clears the map
     * selection.
     */
    @Override
    public void onBackPhotoClick() {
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

    /**
     * 2D drone photos cannot be deleted, and a cloud item can be deleted only when its uploader
     * name equals the logged-in rname; both cases return before the dialog.
     */
    @Override
    public void onDelPhotoClick() {
        String message = "确定删除吗？";
        //无人机照片不允许删除，也不允许删除他人在云端的照片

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
        // Confirmation dialog; deletion runs on a worker thread only after confirm.
        final LogoffDialog logoffDlg = new LogoffDialog(mContext, null, message, 2);
        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void setConfirm(LogoffDialog dialog) {
                logoffDlg.dismiss();
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Cloud deletion reports its own success; a local delete removes the
                            // row by id and gallery id and is counted as success.
                            if (showMedia.isCloud()) {
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            } else {
                                String whereClause = "f_id = ? and f_galleryid =?";
                                String[] whereArgs = new String[]{showMedia.getId(), tuBanKeyValue.get(F_ID)};
                                dataManager.deleteMedia(whereClause, whereArgs);
                                bDel = true;
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the item is removed from medias, its config row,
                                    // cloudMedias and the pager list, the viewer closes, map
                                    // layers and group counts refresh; on failure the error text
                                    // is shown.
                                    if (bDel) {
                                        medias.remove(showMedia);
                                        for (AutoMediaConfig autoMediaConfig : childConfigs) {
                                            if (showMedia.getTypeType() == autoMediaConfig.getTypetype()) {
                                                if (CollectionUtil.isNotEmpty(autoMediaConfig.getMediaList())) {
                                                    autoMediaConfig.getMediaList().remove(showMedia);
                                                }
                                                break;
                                            }
                                        }

                                        cloudMedias.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        mediasRecycler.setVisibility(View.VISIBLE);

                                        if (photoAdapter != null) {
                                            photoAdapter.notifyDataSetChanged();
                                        }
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
                                        setGroupCount();
                                    } else {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        }
                    });
                }
            }
        });
        logoffDlg.show();
        logoffDlg.setWH(0.85, 0.22);
    }

    /**
     * Copies showMedia's local file to SAVE_MEDIAS_PATH under the same name, then broadcasts a
     * media scan for the copy so gallery apps can list it; drone and cloud items are refused.
     */
    @Override
    public void onSavePhotoClick() {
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
                if (TextUtils.isEmpty(showMedia.getLocalPath())) return;

                File file = new File(showMedia.getLocalPath());
                if (file.exists()) {
                    if (FileUtil.copyFile(file.getParent(), file.getName(), SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error)) {
                        getActivity().sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName()))));
                        ToastUtil.showMsg(mContext, "保存成功！");
                    } else {
                        ToastUtil.showMsg(mContext, "保存失败：" + error);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean checkChange() {
        return haveChange;
    }

    @Override
    public void resetChange() {
        haveChange = false;
    }

    /**
     * Sizes the viewer to the sheet: closed fills the parent; opened uses exitOffset minus
     * maxOffset, so 1600 and 400 give 1200 px high; other states leave it unchanged.
     */
    @Override
    public void onScrollChange() {
        if (scrollLayout != null && showLayout != null) {
            RelativeLayout.LayoutParams layoutParams;
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                layoutParams = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                layoutParams = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
            } else {
                return;
            }
            showLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * configTypeType is a config id; when it names a known config its typetype becomes mTypetype,
     * otherwise the previous value stays, and the PHOTO_CODE result applies limits and tags using
     * it.
     */
    public void select(String configTypeType) {
        if (!TextUtils.isEmpty(configTypeType)) {
            AutoMediaConfig autoMediaConfig = mediaConfigMap.get(configTypeType);
            if (autoMediaConfig != null) {
                mTypetype = autoMediaConfig.getTypetype();
            }
        }
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        startActivityForResult(intent, PHOTO_CODE);
    }

    //选择相册中的照片按钮上的typetype
    private int mTypetype;

    /**
     * Generic camera start used by the take sentinel: the same extras as takeCamera but without
     * the GPS check or a typetype.
     */
    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission() {
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("db_path", dbPath);
        intent.putExtra("drone_num", mediaFlyResults.size());
        intent.putExtra("request_code", TAKE_MEDIO);//要返回的code
        startActivityForResult(intent, TAKE_MEDIO);
    }

    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * A config with isUpload 1 offers a choice of camera or gallery; otherwise the camera opens
     * directly. mediaId must be a key of mediaConfigMap, which the tile click checks first.
     */
    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission(String mediaId) {
        boolean flag = mediaConfigMap.get(mediaId).getIsUpload() == 1;
        if (flag) {
            QuestionPicSourceDialog dlg = new QuestionPicSourceDialog(mContext, 0);
            dlg.setOnPicSourceDialogListener(new QuestionPicSourceDialog.OnPicSourceClickListener() {
                @Override
                public void takepic(int index) {
                    dlg.dismiss();
                    takeCamera(mediaId);
                }

                @Override
                public void choose(int index) {
                    dlg.dismiss();
                    select(mediaId);
                }
            });
            dlg.show();
        } else {
            takeCamera(mediaId);
        }
    }

    /**
     * Entry for placeholder tiles; the permission annotation precedes the audio-permission step.
     */
    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeConfigMedias(String mediaId) {

        getAudioPermission(mediaId);


    }

    /**
     * Chain: clear the restart flag, check size and free space, start the download, continue with
     * the archive only if the state is already downloaded, require a non-empty file, unzip it, and
     * report success or failure on the main thread.
     */
    private void downLoadAndShow3D(final Media media) {
        media.setFlyNeedProgrees(false);

        Observable.just(media)
                .filter(new Predicate<Media>() {
                    @Override
                    public boolean test(Media media) throws Exception {
                        // A zero content length throws; the error handler at the end of the chain
                        // reports it.
                        long contentLength = DownloadManager.getInstance().getContentLength(media.get_3DdownLoadUrl());
                        // Free external storage is compared with the package size below.
                        long flyBlockSize = FileUtil.getExtStorageFreeSize();
                        if (0 == contentLength)
                            throw new IllegalArgumentException("获取文件大小为0");
                        if (contentLength == 0) {
                            Observable.just(1).subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Integer>() {
                                        @Override
                                        public void accept(Integer integer) throws Exception {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();
                                            }
                                        }
                                    });
                            return false;
                        } else if (flyBlockSize < 3 * contentLength) {
                            Observable.just(1).subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Integer>() {
                                        @Override
                                        public void accept(Integer integer) throws Exception {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();
                                            }
                                            ToastUtil.showMsg(mContext, "存储空间不足");
                                        }
                                    });
                            return false;
                        } else {
                            // The total is saved before downloading so the percentage can be shown
                            // after a restart.
                            media.set_3DtotalSize(contentLength);
                            dataManager.update3DMediaInfos(media);
                            return true;
                        }
                    }

                })
                .flatMap(new Function<Media, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(final Media media) throws Exception {
                        File unzip_parent = new File(SurveyApp._3DTITLE_PATH);

                        if (!unzip_parent.exists()) {
                            unzip_parent.mkdirs();
                        }
                        // The archive is saved as _3DTITLE_PATH/<id>.rar; each callback updates
                        // the state, saves it and refreshes the list.
                        DownloadManager.getInstance().download(media.get_3DdownLoadUrl(), unzip_parent.getAbsolutePath(), media.getId() + ".rar", new DownloadListener() {
                            @Override
                            public void onCancel() {
                                media.set_3DdataLoadState(Media._3DSTATE_PASUE);
                                dataManager.update3DMediaInfos(media);
                                updataAdapter(media);
                            }

                            @Override
                            public void onProgress(int progress, long currentLength, long totalLength) {
                                // The first progress callback closes the wait dialog; the tile's
                                // percentage replaces it.
                                Observable.just(1).subscribeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Integer>() {
                                            @Override
                                            public void accept(Integer integer) throws Exception {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                            }
                                        });
                                media.set_3DdataLoadState(Media._3DSTATE_DOWNLOING);
                                media.set_3DdownSize(currentLength);
                                dataManager.update3DMediaInfos(media);
                                updataAdapter(media);
                            }

                            @Override
                            public void onSuccess() {
                                // Completion marks the package downloaded but not unzipped and
                                // sets the downloaded size to the total.
                                media.set_3DdataLoadState(Media._3DSTATE_DODOWN);
                                media.set_3DzipState(Media._3DSTATE_UNZIP);
                                media.set_3DdownSize(media.get_3DtotalSize());
                                dataManager.update3DMediaInfos(media);
                                updataAdapter(media);
                            }

                            @Override
                            public void onFail(Throwable cause) {
                                Observable.just(1).subscribeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Integer>() {
                                            @Override
                                            public void accept(Integer integer) throws Exception {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                            }
                                        });
                                media.set_3DdataLoadState(Media._3DSTATE_DOWNLOAD_ERROR);
                                dataManager.update3DMediaInfos(media);
                                updataAdapter(media);
                                Observable.error(new Throwable(cause.getMessage()));
                            }
                        });

                        // The chain continues with the archive only when the state already reads
                        // downloaded at this point.
                        if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN) {
                            return Observable.just(new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar"));
                        }
                        return null;
                    }
                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        // A missing or empty archive stops the chain without unzipping.
                        if (!file.exists()) {
                            return false;
                        } else {
                            return file.length() > 0;
                        }

                    }
                })
                .flatMap(new Function<File, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(File file) throws Exception {
                        // The archive is unzipped into a folder named after the media id;
                        // unZipFile records that path on success.
                        File unzipfile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                        unZipFile(file, unzipfile, media);

                        if (media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                            return Observable.just(unzipfile);
                        }
                        return null;
                    }
                })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File linkFile) throws Exception {
                        ToastUtil.showMsg(mContext, "开始展示");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures always close the dialog; the failure toast is suppressed for a
                        // paused package, because a pause cancels the download on purpose.
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (media.get_3DdataLoadState() != Media._3DSTATE_PASUE) {
                            ToastUtil.showMsg(mContext, "三维数据加载失败");
                        }
                    }
                });

    }

    /**
     * Refreshes the whole list on the main thread when the media is in the adapter's items or,
     * matched by id, in any row's media list; otherwise nothing is redrawn.
     */
    private void updataAdapter(final Media media) {
        Observable.just(media).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Media>() {
            @Override
            public void accept(Media mediaTemp) throws Exception {
                if (mediaAdapter != null && mediaAdapter.getItems() != null) {
                    List<?> mediaList = mediaAdapter.getItems();
                    int index = 0;
                    if (!mediaList.contains(media)) {
                        boolean found = false;
                        for (Object object : mediaList) {
                            List<Media> rowMedias = ((AutoMediaConfig) object).getMediaList();
                            if (rowMedias == null) continue;
                            for (Media rowMedia : rowMedias) {
                                if (media.getId().equals(rowMedia.getId())) {
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                index = mediaList.indexOf(object);
                                break;
                            }
                        }
                        if (!found) {
                            return;
                        }
                    }
                    mediaAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Picks the extractor by file extension, .rar or .zip; other names are not unpacked. Each
     * callback saves the zip state and refreshes, and success also records the unzip path.
     */
    private void unZipFile(File compressFile, final File unzipfile, final Media media) {
        if (compressFile.getName().endsWith(".rar")) {
            //rar格式
            ZipUtils.UnRarFolder(compressFile.getAbsolutePath(), unzipfile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long totalSize) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long currentLength, long totalLength) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(Media._3DSTATE_UNZIPED);
                    media.set_3dUnzipPath(unzipfile.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception cause) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPERROR);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                    Observable.error(new Throwable(cause.getMessage()));
                }
            });
        } else if (compressFile.getName().endsWith(".zip")) {
            //zip格式
            ZipUtils.UnZipFolder(compressFile.getAbsolutePath(), unzipfile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long totalSize) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long currentLength, long totalLength) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(Media._3DSTATE_UNZIPED);
                    media.set_3dUnzipPath(unzipfile.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(Exception cause) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPERROR);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }
            });
        }
    }

    /**
     * True when mediaId is a config id, which is what placeholder tiles carry; mediaId must not be
     * null.
     */
    private boolean checkMediaInConfig(String mediaId) {
        for (String key : mediaConfigMap.keySet()) {
            if (mediaId.equals(key)) return true;
        }
        return false;
    }

    /**
     * True when the group helper for this database and table exists and reports a group.
     */
    private boolean checkGroup() {
        ConfigTaskGroupHelper groupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
        return groupHelper != null && groupHelper.checkGroupExist();
    }

    //水印文字：经纬度、方位、时间、飞行高度
    private String getWaterStr(Media media) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("lon:" + media.getLon() + "  lat:" + media.getLat());
        buffer.append(",");
        // The azimuth is reduced modulo 360 and mapped to a direction word: exact 0, 90, 180 and
        // 270 are due directions, others fall in 45-degree bands; 400 becomes 40 and reads 北偏东,
        // 135 reads 南偏东.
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
        // The time prints as yyyy-MM-dd HH:mm:ss from the media's millisecond string, followed by
        // the altitude in metres.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        date.setTime(StringUtil.getLong(media.getTime(), 0L));
        return buffer.append("  " + format.format(date)).append(",")
                .append("飞行高度：" + media.getAltitude() + "米").toString();
    }

    /**
     * Counts media per group tab; each group gets a clause of its typetypes, for example
     * "f_galleryid=?and ( f_typetype = 1 or  f_typetype = 2  ) ", while the all-groups tab matches
     * no config and counts every row of the tuban.
     */
    public void setGroupCount() {
        if (isGroup && groupConfigs.size() > 0) {
            if (CollectionUtil.isNotEmpty(groupConfigs)) {
                for (AutoMediaConfig group : groupConfigs) {

                    StringBuilder builder = new StringBuilder();
                    builder.append("and (");
                    for (AutoMediaConfig config : mediaConfigMap.values()) {
                        if (group.getPictureGroupCode() != config.getPictureGroupCode()) {
                            continue;
                        }
                        builder.append(" f_typetype = ").append(config.getTypetype()).append(" or ");
                    }
                    // A builder longer than the five characters of "and (" holds clauses; three
                    // characters are cut to drop the trailing "or " before closing.
                    if (builder.length() > 5) {
                        builder.deleteCharAt(builder.length() - 1);
                        builder.deleteCharAt(builder.length() - 1);
                        builder.deleteCharAt(builder.length() - 1);
                        builder.append(" ) ");
                    }
                    String selection = "f_galleryid=?";
                    if (builder.length() > 5) {
                        selection += builder.toString();
                    }

                    String tubanId = tuBanKeyValue.get(F_ID);
                    String[] selectionArgs = new String[]{tubanId};
                    int num = dataManager.getMediaNum(selection, selectionArgs, error);
                    group.setGroupCount(num);

                }
            }
            if (groupAdapter != null) {
                groupAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds everything shown: the base items, the row configs and placeholders, the bucketing
     * into rows and a new pager adapter, then adds drone results. It returns at once when no tuban
     * is set.
     */
    public void initData(boolean needNewFlyData) {
        if (tuban == null) return;
        medias.clear();
        noTakePicMedias.clear();
        if (mIsOnlinePreview) {
            if (CollectionUtil.isNotEmpty(onlineMedias)) {
                for (Media media : onlineMedias) {
                    if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO) {
                        medias.add(media);
                        noTakePicMedias.add(media);
                    }
                }
            }
        } else {
            // In group mode the same typetype clause as setGroupCount is applied for the chosen
            // group; the all-groups tab adds no clause.
            String selection = "f_galleryid=?";
            if (isGroup) {
                //如果有分组，取分组下的媒体
                StringBuilder builder = new StringBuilder();
                builder.append("and (");
                for (AutoMediaConfig config : mediaConfigMap.values()) {
                    //找到对应分组对应的照片配置
                    if (chosenGroupCode != config.getPictureGroupCode()) continue;
                    builder.append(" f_typetype = ").append(config.getTypetype()).append(" or ");
                }
                if (builder.length() > 5) {
                    builder.deleteCharAt(builder.length() - 1);
                    builder.deleteCharAt(builder.length() - 1);
                    builder.deleteCharAt(builder.length() - 1);
                    builder.append(" ) ");
                }
                if (builder.length() > 5) {
                    selection += builder.toString();
                }
            }

            String tubanId = tuBanKeyValue.get(F_ID);
            String[] selectionArgs = new String[]{tubanId};
            // Newest items first.
            String sortOrder = "order by f_time desc";
            List<Media> mediaList = dataManager.selectMedias(selection, selectionArgs, sortOrder, null, error);
            // A null result means the query failed; the error text is shown and no stored items
            // are added.
            if (mediaList == null) ToastUtil.showMsg(mContext, error.toString());
            if (mediaList != null) {
                for (Media media : mediaList) {
                    if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO) {
                        medias.add(media);
                        noTakePicMedias.add(media);
                    }
                }
            }
            //根据云端的数据和分组判断要不要添加云端照片
            if (showCloud && CollectionUtil.isNotEmpty(cloudMedias)) {
                if (isGroup) {
                    List<Media> list = getCloudMediaByGroup(cloudMedias);
                    if (CollectionUtil.isNotEmpty(list)) {
                        medias.addAll(list);
                        noTakePicMedias.addAll(list);
                    }
                } else {
                    showCloud = true;
                    medias.addAll(cloudMedias);
                    noTakePicMedias.addAll(cloudMedias);
                }
            }
        }

        // Row lists are emptied before the configs are dropped, so no old row keeps stale items.
        if (CollectionUtil.isNotEmpty(childConfigs)) {
            for (AutoMediaConfig config : childConfigs) {
                if (CollectionUtil.isNotEmpty(config.getMediaList())) {
                    config.getMediaList().clear();
                }
            }
        }
        childConfigs.clear();

        // Config mode: configs are sorted by typetype descending and each placeholder is inserted
        // at index 0, so typetypes 3, 1, 2 give rows 3, 2, 1 while medias starts with placeholders
        // 1, 2, 3.
        if (taskInfo.f_pic_isdefault == 0) {
            List<AutoMediaConfig> list = new ArrayList<>(mediaConfigMap.values());
            Collections.sort(list, new Comparator<AutoMediaConfig>() {
                @Override
                public int compare(AutoMediaConfig o1, AutoMediaConfig o2) {
                    return o2.getTypetype() - o1.getTypetype();
                }
            });
            for (AutoMediaConfig config : list) {
                if (isGroup) {
                    //如果有分组，则需要过分组条件
                    if (config != null) {
                        if (config.getPictureGroupCode() == chosenGroupCode) {
                            if (!mIsOnlinePreview) {
                                Media media = new Media();
                                media.setId(config.getId());
                                media.setTypeType(config.getTypetype());
                                medias.add(0, media);
                            }
                        } else if (chosenGroupCode == GROUP_CODE_ALL) {

                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }

                } else {
                    if (!mIsOnlinePreview) {
                        Media media = new Media();
                        media.setId(config.getId());
                        media.setTypeType(config.getTypetype());
                        medias.add(0, media);
                    }
                }
                childConfigs.add(config);
            }
        } else {

            // Default mode: take sentinel first, cloud toggle last unless f_remark is "dcwy", and
            // one synthetic row named 照片 with group code 0.
            if (!mIsOnlinePreview) {
                medias.add(0, takeMedia);
                if (!"dcwy".equals(taskInfo.f_remark)) {
                    medias.add(zoomCloudMedia);
                }
            }

            AutoMediaConfig config = new AutoMediaConfig();
            config.setPictureGroupCode(0);
            config.setPictureGroupName("照片");
            childConfigs.add(config);
        }

        // Each item joins only the first row with an equal typetype; items matching no row stay in
        // medias without appearing in the list.
        for (Media media : medias) {
            for (AutoMediaConfig config : childConfigs) {
                if (media.getTypeType() == config.getTypetype()) {
                    if (config.getMediaList() == null) {
                        config.setMediaList(new ArrayList<>());
                    }
                    config.getMediaList().add(media);
                    break;
                }
            }
        }

        mediaAdapter.notifyDataSetChanged();

        // A new pager adapter is set because noTakePicMedias was rebuilt.
        photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
        viewImgVp.setAdapter(photoAdapter);

        if (!mIsOnlinePreview) {
            // Online drone results are fetched only when asked; other reloads read drone and 3D
            // rows from the database.
            if (needNewFlyData) {
                getFlyResultOnline();
            } else {
                getFlyResultLocal();
            }
        }
    }

    /**
     * 设置无人机结果
     */
    private void setFlyResults(List<FlyResult> mediaFlyResults) {

        // Runs on the worker thread of getFlyResultOnline. Each result becomes a Media; jpg
        // becomes a 2D drone photo and mp4 a drone video, each inserted or updated by id.
        this.mediaFlyResults.clear();
        if (CollectionUtil.isEmpty(mediaFlyResults)) return;

        for (FlyResult flyResult : mediaFlyResults) {

            Media media = new Media();
            media.setId(flyResult.getId());
            media.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
            media.setTypeType(StringUtil.getInt(flyResult.getTag(), 0));
            media.setTime(flyResult.getPssj());
            media.setFlyViewUrl(flyResult.getViewurl());
            media.setFlyFormat(flyResult.getFormat());
            media.setLat(flyResult.getLatitude());
            media.setLon(flyResult.getLongitude());
            media.setAzimuth(flyResult.getPsjd());
            media.setVideorecord(flyResult.getVideorecord());
            media.setYuntai(flyResult.getPsfyj());
            media.setAltitude(flyResult.getPsgd());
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
            // Results with tilestate 2 become 3D packages; a stored record supplies its download
            // state, and a stored downloading state marks the item for a restart when it is next
            // bound.
            if (flyResult.getTilestate() == 2) {
                media.set_3DdownLoadUrl(flyResult.getTileurl());
                media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                media.setType(Media.TYPE_3DTITLE);
                if (dataManager.checkFlyMediaExists(media.getId())) {
                    //获取媒体对应的三维信息:主要是找对应三维媒体的下载进度信息
                    dataManager.getFlyMediaInfos(media.getId(), media);
                    if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                        media.setFlyNeedProgrees(true);
                    }
                    // Stored progress is kept only when the archive or its unzip folder still
                    // exists; otherwise the package resets to not downloaded and unzip state 0.
                    if (media.get_3DdownSize() != 0) {
                        //读本地是否有此文件，有则保留已有的三维信息
                        File file = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                        File unzipfile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                        if (file.exists() || unzipfile.exists()) {
                            this.mediaFlyResults.add(media);
                            continue;
                        }
                    }
                    media.set_3DdownLoadUrl(flyResult.getTileurl());
                    media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                    media.set_3DzipState(0);
                } else {
                    media.setApplied(true);
                    dataManager.insertMedia(media, error);
                }
                dataManager.update3DMediaInfos(media);
            }
            this.mediaFlyResults.add(media);
        }
    }

    /**
     * Fetches drone results on a worker thread; on success old 2D rows are deleted, 3D rows too
     * when there are no results, and the list is rebuilt; on failure the database copy is loaded
     * instead on the UI thread.
     */
    private void getFlyResultOnline() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                ArrayList<FlyResult> results = new ArrayList<>();
                String tbId = tuBanKeyValue.get(F_ID);
                boolean isLoadOnlineSuccess = mApp.getSurveyLogic().getFlyResultsByGalleryId(tbId, results, error);
                final Runnable task;
                if (isLoadOnlineSuccess) {
                    dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get(F_ID), error);
                    if (CollectionUtil.isEmpty(results)) {
                        dataManager.delete3DMediaInfos(tuBanKeyValue.get(F_ID), error);
                    }
                    setFlyResults(results);

                    task = new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < mediaFlyResults.size(); i++) {

                                // Outside the all-groups tab, a result whose matching config
                                // belongs to another group is skipped; results without a matching
                                // config are kept.
                                if (isGroup && chosenGroupCode != GROUP_CODE_ALL) {
                                    //找到对应照片配置且不在当前分组时跳过
                                    boolean inGroup = true;
                                    for (AutoMediaConfig config : mediaConfigMap.values()) {
                                        if (config.getTypetype() == mediaFlyResults.get(i).getTypeType()) {
                                            if (config.getPictureGroupCode() != chosenGroupCode) {
                                                inGroup = false;
                                            }
                                            break;
                                        }
                                    }
                                    if (!inGroup) continue;
                                }
                                // Every kept result goes to medias; only jpg and mp4 results that
                                // are not 3D packages and have a fly URL enter the pager; each is
                                // also shown on the map layer.
                                medias.add(mediaFlyResults.get(i));
                                Media item = mediaFlyResults.get(i);
                                if (!TextUtils.isEmpty(item.getFlyViewUrl()) && "jpg".equals(item.getFlyFormat()) && item.getType() != Media.TYPE_3DTITLE) {
                                    noTakePicMedias.add(item);
                                }
                                if (!TextUtils.isEmpty(item.getFlyViewUrl()) && "mp4".equals(item.getFlyFormat()) && item.getType() != Media.TYPE_3DTITLE) {
                                    noTakePicMedias.add(item);
                                }
                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().showMediaLayer(item);
                                } else {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().showMediaLayer(item);
                                }

                                for (AutoMediaConfig autoMediaConfig : childConfigs) {
                                    if (item.getTypeType() == autoMediaConfig.getTypetype()) {
                                        if (autoMediaConfig.getMediaList() == null) {
                                            autoMediaConfig.setMediaList(new ArrayList<>());
                                        }

                                        autoMediaConfig.getMediaList().add(item);
                                        break;
                                    }
                                }

                            }
                            // The cloud toggle is moved back to the end after the drone items.
                            medias.remove(zoomCloudMedia);
                            if (!"dcwy".equals(taskInfo.f_remark)) {
                                medias.add(zoomCloudMedia);
                            }
                            mediaAdapter.notifyDataSetChanged();
                            photoAdapter.notifyDataSetChanged();
                        }
                    };
                } else {
                    task = new Runnable() {
                        @Override
                        public void run() {
                            getFlyResultLocal();
                        }
                    };
                }
                ThreadUtil.runOnUiThread(task);
            }
        });
    }

    /**
     * Adds the stored 2D drone photos and 3D packages with the same group clause as initData; only
     * 2D photos enter the pager.
     */
    private void getFlyResultLocal() {
        String selection = "f_galleryid=?";
        if (isGroup) {
            //如果有分组，取分组下的媒体
            StringBuilder builder = new StringBuilder();
            builder.append("and (");
            for (AutoMediaConfig config : mediaConfigMap.values()) {
                //找到对应分组对应的照片配置
                if (chosenGroupCode != config.getPictureGroupCode()) continue;
                builder.append(" f_typetype = ").append(config.getTypetype()).append(" or ");
            }
            if (builder.length() > 5) {
                builder.deleteCharAt(builder.length() - 1);
                builder.deleteCharAt(builder.length() - 1);
                builder.deleteCharAt(builder.length() - 1);
                builder.append(" ) ");
            }
            if (builder.length() > 5) {
                selection += builder.toString();
            }
        }
        String[] selectionArgs = new String[]{tuBanKeyValue.get(F_ID)};
        String sortOrder = "order by f_time desc";

        List<Media> mediaList = dataManager.selectMedias(selection, selectionArgs, sortOrder, null, error);
        if (mediaList == null) mediaList = new ArrayList<>();

        for (Media media : mediaList) {
            if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE) {
                for (AutoMediaConfig config : childConfigs) {
                    if (media.getTypeType() != config.getTypetype()) continue;
                    if (config.getMediaList() == null) {
                        config.setMediaList(new ArrayList<>());
                    }
                    config.getMediaList().add(media);
                    break;
                }
                medias.add(media);
                if (media.getType() == Media.TYPE_2DFLY) {
                    noTakePicMedias.add(media);
                }
            }
        }
        // The cloud toggle is kept last unless f_remark is "dcwy".
        medias.remove(zoomCloudMedia);
        if (!"dcwy".equals(taskInfo.f_remark)) {
            medias.add(zoomCloudMedia);
        }
        mediaAdapter.notifyDataSetChanged();
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * hasZs changes which configs survive, so the config is reparsed and the data reloaded from
     * the database.
     */
    public void setHasZs(boolean hasZs) {
        this.hasZs = hasZs;
        initMediaConfig(false);
    }

    /**
     * Replaces the tuban and reloads config and data from the database.
     */
    public void setTubanAndRefreshConfig(ConfigTaskTuban tuban) {
        setTuban(tuban);
        initMediaConfig(false);
    }

    public void setTuban(ConfigTaskTuban tuban) {
        // Same field scan as the constructor; it clears and refills tuBanKeyValue and can only
        // turn hasZs on.
        this.tuban = tuban;
        List<TaskField> fields = tuban.getTaskFields();
        tuBanKeyValue.clear();
        for (TaskField taskField : fields) {
            if (taskField.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, taskField.getValue() != null ? (String) taskField.getValue() : null);
            } else if (taskField.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, taskField.getValue() != null ? (String) taskField.getValue() : null);
            } else if (taskField.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, taskField.getValue() != null ? (String) taskField.getValue() : null);
            } else if (taskField.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, taskField.getValue() != null ? (String) taskField.getValue() : null);
            } else if (taskField.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, taskField.getValue() != null ? String.valueOf(taskField.getValue()) : null);
            } else if (taskField.f_fieldname.equals(F_SFYDJZL)) {
                if ("1".equals(String.valueOf(taskField.getValue())) || "2".equals(String.valueOf(taskField.getValue()))) {
                    hasZs = true;
                }
            }
        }
    }

    //多个组的任务配置
    private GroupMediaConfig groupMediaConfig;

    /**
     * 加载任务媒体配置信息
     */
    private void initMediaConfig(boolean doInit) {
        // Only config mode parses f_pic_config; a value starting with "{" is an object whose
        // config list is used and whose group settings supply totalMax, anything else is parsed as
        // a plain array.
        if (taskInfo.f_pic_isdefault == 0) {
            mediaConfigMap.clear();
            groupConfigs.clear();
            List<AutoMediaConfig> list = null;
            if (taskInfo.f_pic_config.startsWith("{")) {
                groupMediaConfig = JSON.parseObject(taskInfo.f_pic_config, GroupMediaConfig.class);
                list = groupMediaConfig.getConfig();
            } else {
                list = JSON.parseArray(taskInfo.f_pic_config, AutoMediaConfig.class);
            }
            if (CollectionUtil.isNotEmpty(list)) {
                for (AutoMediaConfig config : list) {

                    // With f_remark "gzlq", configs of typetype 2 are dropped unless hasZs is set.
                    if ("gzlq".equals(taskInfo.f_remark) && !hasZs && config.getTypetype() == 2) {
                        continue;
                    }

                    // Configs failing their visibility conditions are left out of both the map and
                    // the groups.
                    if (isMediaConfigVisiable(config)) {
                        mediaConfigMap.put(config.getId(), config);
                    } else {
                        continue;
                    }
                    // A group entry is created the first time its code appears, taking that
                    // config's name and color.
                    boolean contain = false;
                    for (AutoMediaConfig group : groupConfigs) {
                        if (group.getPictureGroupCode() == config.getPictureGroupCode()) {
                            contain = true;
                            break;
                        }
                    }
                    if (!contain) {
                        AutoMediaConfig groupConfig = new AutoMediaConfig();
                        groupConfig.setPictureGroupCode(config.getPictureGroupCode());
                        groupConfig.setPictureGroupName(config.getPictureGroupName());
                        groupConfig.setColor(config.getColor());
                        groupConfigs.add(groupConfig);
                    }
                }
            }
            // Two or more groups add the 全部 tab first and select it; codes 1, 1, 2 give tabs all,
            // 1, 2, and then counts are computed and the tab list is built.
            if (groupConfigs.size() > 1) {
                isGroup = true;
                //有多个分组，所以需要加上全部
                AutoMediaConfig groupAll = new AutoMediaConfig();
                groupAll.setPictureGroupCode(GROUP_CODE_ALL);
                groupAll.setPictureGroupName("全部");
                groupAll.setColor(list.get(0).getColor());
                groupConfigs.add(0, groupAll);
                chosenGroupCode = groupConfigs.get(0).getPictureGroupCode();
                groupRecycler.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                setGroupCount();
                initGroupRecycler();
            } else {
                isGroup = false;
                groupRecycler.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }
        }
        // Runs in both modes; doInit decides whether drone results are fetched online.
        initData(doInit);
    }

    /**
     * Tabs are a quarter of the screen wide, icons cycle through four drawables by position, the
     * selected tab is blue, and a tap on another tab clears the cloud view and reloads.
     */
    private void initGroupRecycler() {
        groupRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        groupAdapter = new CommonAdapter<AutoMediaConfig>(mContext, AutoMediaConfig.class, R.layout.item_group_media_config) {
            @Override
            protected void convert(CommonViewHolder holder, final AutoMediaConfig item, final int position) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.width = DensityUtil.getScreenWidth(getActivity()) / 4;
                holder.itemView.setLayoutParams(params);
                ImageView iv_group = (ImageView) holder.getView(R.id.iv_group);
                TextView tv_group = (TextView) holder.getView(R.id.tv_group);
                int[] resArr = new int[]{R.drawable.select_all_round, R.drawable.select_bdc_round, R.drawable.select_zs_round, R.drawable.select_sfz_round};
                iv_group.setImageResource(resArr[position % 4]);
                if (chosenGroupCode == item.getPictureGroupCode()) {
                    iv_group.setSelected(true);
                    tv_group.setTextColor(Color.BLUE);
                } else {
                    iv_group.setSelected(false);
                    tv_group.setTextColor(Color.parseColor("#222222"));
                }
                int countColor = Color.RED;
                // The count is drawn in the group color when positive and the color is set,
                // otherwise in red.
                if (item.getGroupCount() > 0) {
                    if (!TextUtils.isEmpty(item.getColor()))
                        countColor = Color.parseColor(item.getColor());
                }
                String groupCount = "(" + item.getGroupCount() + ")";
                SpannableString spannableString = new SpannableString(item.getPictureGroupName() + groupCount);
                // The span covers only the count; for 全部(12) the name has length 2 and the count
                // length 4, so characters 2 to 6 are colored.
                spannableString.setSpan(new ForegroundColorSpan(countColor), item.getPictureGroupName().length(), item.getPictureGroupName().length() + groupCount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_group.setText(spannableString);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chosenGroupCode != item.getPictureGroupCode()) {
                            chosenGroupCode = item.getPictureGroupCode();
                            showCloud = false;
                            initData(false);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        groupAdapter.setItems(groupConfigs);
        groupRecycler.setAdapter(groupAdapter);
    }

    /**
     * The all-groups tab returns the given list itself; otherwise an item is kept when the first
     * config with its typetype belongs to the chosen group, and items with no config are left out.
     */
    private List<Media> getCloudMediaByGroup(List<Media> medias) {
        if (chosenGroupCode == GROUP_CODE_ALL) {
            return medias;
        }
        List<Media> cloudMedias = new ArrayList<>();
        for (Media media : medias) {
            for (AutoMediaConfig config : mediaConfigMap.values()) {
                if (config.getTypetype() == media.getTypeType()) {
                    if (config.getPictureGroupCode() == chosenGroupCode) {
                        cloudMedias.add(media);
                    }
                    break;
                }
            }
        }
        return cloudMedias;
    }

    /**
     * No conditions means visible. For each condition the named fields' values feed the JEXL
     * expression; an effect whose visiable is 1 shows the config when the expression is true, any
     * other value shows it when false.
     */
    private boolean isMediaConfigVisiable(AutoMediaConfig config) {
        //判断条件
        if (CollectionUtil.isEmpty(config.getCondition())) {
            return true;
        } else {
            for (MediaCondition condition : config.getCondition()) {
                String fieldNames = condition.getFields();
                // An empty field list ends the scan, and the method then returns false.
                if (TextUtils.isEmpty(fieldNames)) break;
                String[] fieldNamArr;
                if (fieldNames.contains(",")) {
                    fieldNamArr = fieldNames.split(",");
                } else {
                    fieldNamArr = new String[]{fieldNames};
                }

                Map<String, Object> param = new HashMap<>();
                for (String fielDname : fieldNamArr) {
                    for (TaskField files : tuban.getTaskFields()) {
                        if (fielDname.equals(files.f_fieldname)) {
                            // Each named field contributes its value as a string to the expression
                            // parameters; fields not on the tuban are left out.
                            param.put(fielDname, StringUtil.getString(String.valueOf(files.value), "null", ""));
                            break;
                        }
                    }
                }
                boolean jsCondition = JEXLUtil.parseResult(condition.getCondition(), param);
                List<MediaCondition.MediaEffect> effects = condition.getEffects();
                if (CollectionUtil.isNotEmpty(effects)) {
                    for (MediaCondition.MediaEffect effect : effects) {
                        if (jsCondition && effect.getVisiable() == 1) {
                            return true;
                        } else if (!jsCondition && effect.getVisiable() != 1) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Built in the argument constructor; every database read and write here goes through it.
     */
    private ConfigTaskDataManager dataManager;

    //下载原图并在数据库中插入对应的媒体记录
    private void saveOrgImg(final View saveImg) {
        // Needs an online login and a network connection; the button is hidden during the download
        // and shown again on failure.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        saveImg.setVisibility(View.GONE);

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The original goes to USER_PATH/gallery/media/<galleryId> as <galleryId>_<millis>
                // with a suffix by type: .jpg for photos and other types, .mp4 for videos, .mp3
                // for audio.
                String filePathdir = SurveyApp.USER_PATH + File.separator + "gallery"
                        + File.separator + "media"
                        + File.separator
                        + showMedia.getGalleryOrDailyTaskId();
                String fileSuffix = ".jpg";
                switch (showMedia.getType()) {
                    case Media.TYPE_PHOTO:
                        fileSuffix = ".jpg";
                        break;
                    case Media.TYPE_VIDEO:
                        fileSuffix = ".mp4";
                        break;
                    case Media.TYPE_AUDIO:
                        fileSuffix = ".mp3";
                        break;
                    default:
                        break;
                }
                String fileName = showMedia.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + fileSuffix;
                final Runnable task;
                if (mApp.getSurveyLogic()
                        .downloadFile(showMedia.getServerpath(), fileName,
                                filePathdir, error)) {
                    showMedia.setLocalPath(filePathdir + File.separator
                            + fileName);
                    // After the database insert, the local path is copied to the matching items in
                    // medias and the pager list by id, so tiles and pages load the local file.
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

                        task = new Runnable() {
                            @Override
                            public void run() {
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                                ToastUtil.showMsgInCenterLong(
                                        mContext, "下载成功！");
                            }
                        };
                    } else {
                        task = new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(
                                        mContext, "保存失败！"
                                                + error.toString());
                                saveImg.setVisibility(View.VISIBLE);
                            }
                        };
                    }
                } else {
                    task = new Runnable() {

                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext,
                                    "下载失败！" + error.toString());
                            saveImg.setVisibility(View.VISIBLE);
                        }
                    };
                }
                // The outcome toast and any button restore run on the UI thread.
                ThreadUtil.runOnUiThread(task);
            }
        });
    }

    /**
     * Adds the cached cloud items (in group mode only those of the groups) to medias, the pager
     * list and the config rows.
     */
    private void showCloudMedias() {
        //分组显示时只取各组的云端照片
        List<Media> list = isGroup ? getCloudMediaByGroup(cloudMedias) : cloudMedias;
        // Nothing to show only toasts; otherwise showCloud is set and the items join medias, the
        // pager and their rows.
        if (CollectionUtil.isNotEmpty(list)) {
            showCloud = true;
            // Cloud items go before the last element, the cloud toggle, so it stays last; with six
            // items they are inserted at index 5.
            int addIndex = medias.size() - 1;
            medias.addAll(addIndex, list);
            noTakePicMedias.addAll(list);
            if (CollectionUtil.isNotEmpty(childConfigs)) {
                for (Media media : list) {
                    for (AutoMediaConfig config : childConfigs) {
                        if (media.getTypeType() == config.getTypetype()) {
                            if (config.getMediaList() == null) {
                                config.setMediaList(new ArrayList<Media>());
                            }
                            config.getMediaList().add(media);
                            break;
                        }
                    }
                }
            }
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
        }
    }

    /**
     * No effect in online preview. Hiding removes the cloud items of the chosen group, or all of
     * them outside group mode, and clears showCloud; showing uses the cache or fetches.
     */
    public synchronized void zoomCloudMedia(final boolean show) {
        if (mIsOnlinePreview) {
            return;
        }
        // Hiding removes cloud items from medias, the pager list and the config rows.
        // cloudMedias keeps them, so showing them again needs no fetch.
        if (!show) {
            //隐藏照片
            if (isGroup) {
                List<Media> list = getCloudMediaByGroup(cloudMedias);
                // In group mode only the chosen group's cloud items are removed; items of other
                // groups are not in the list at this point.
                if (CollectionUtil.isNotEmpty(cloudMedias)) {
                    medias.removeAll(list);
                    noTakePicMedias.removeAll(list);
                    if (CollectionUtil.isNotEmpty(childConfigs)) {
                        for (Media media : list) {
                            for (AutoMediaConfig config : childConfigs) {
                                if (media.getTypeType() == config.getTypetype()) {
                                    if (CollectionUtil.isNotEmpty(config.getMediaList())) {
                                        config.getMediaList().remove(media);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                medias.removeAll(cloudMedias);
                noTakePicMedias.removeAll(cloudMedias);
                for (AutoMediaConfig config : childConfigs) {
                    if (CollectionUtil.isNotEmpty(config.getMediaList())) {
                        config.getMediaList().removeAll(cloudMedias);
                    }
                }
            }
            showCloud = false;
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();
        } else {
            //显示云端照片,优先从缓存中获取结果
            if (cloudMedias != null && cloudMedias.size() > 0) {
                // Cached items already shown are not added a second time.
                if (showCloud) {
                    return;
                }
                showCloudMedias();
            } else {
                // A fetch needs an online login and a network connection; the cache is emptied
                // before fetching.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                if (cloudMedias == null) {
                    cloudMedias = new ArrayList<>();
                } else {
                    cloudMedias.clear();
                }
                //从平台重新获取
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setCancelable(false);
                }
                mProgress.setTitle("请稍候..");
                mProgress.show();
                // The fetch runs on a worker thread and its result is handled on the UI thread,
                // which first closes the wait dialog.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        String tbId = tuBanKeyValue.get(F_ID);
                        final List<Media> cloudMediaList = new ArrayList<>();
                        final boolean bCloud = mApp.getSurveyLogic().getCloudMediaByTbId(
                                tbId, cloudMediaList, error);
                        ThreadUtil.runOnUiThread(new Runnable() {

                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                if (bCloud) {
                                    for (Media cloudMedia : cloudMediaList) {
                                        // Only photos and videos are kept, and any id already in
                                        // medias or the cache is skipped, so repeated fetches add
                                        // no duplicates; new items are also drawn on the map
                                        // layer.
                                        if (cloudMedia.getType() == Media.TYPE_PHOTO
                                                || cloudMedia.getType() == Media.TYPE_VIDEO) {
                                            boolean isContains = false;
                                            for (Media media : medias) {
                                                if (cloudMedia.getId().equals(media.getId())) {
                                                    isContains = true;
                                                    break;
                                                }
                                            }
                                            for (Media media : cloudMedias) {
                                                if (cloudMedia.getId().equals(media.getId())) {
                                                    isContains = true;
                                                    break;
                                                }
                                            }
                                            if (!isContains) {
                                                if (taskInfo.isUseNewDetail()) {
                                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().showMediaLayer(cloudMedia);
                                                } else {
                                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().showMediaLayer(cloudMedia);
                                                }
                                            } else {
                                                continue;
                                            }
                                            cloudMedias.add(cloudMedia);
                                        }
                                    }

                                    // Adds the fetched items to the list, or toasts that there are
                                    // none.
                                    showCloudMedias();
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取云端照片失败"
                                            + String.valueOf(error));
                                }
                            }
                        });
                    }
                });
            }
        }
    }
}
