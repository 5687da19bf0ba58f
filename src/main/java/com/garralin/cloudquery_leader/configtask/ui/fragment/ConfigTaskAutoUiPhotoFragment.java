/*
 * Shows the media attached to one survey plot of a configured task in two views: a four-column
 * thumbnail grid and a full-screen pager for the selected item. The grid is backed by medias and
 * the pager by noTakePicMedias. In online preview both come only from the list passed in.
 * Otherwise they come from the local database, plus drone results loaded on a worker thread and
 * cloud media merged on demand through cloudMedias. Action tiles for taking pictures or toggling
 * cloud items appear only in the grid, and every list change is followed by notifying both
 * adapters on the UI thread. Camera results arrive either through onActivityResult or through a
 * broadcast that routes into it, and then the lists are rebuilt; 3D tile results move through
 * download and unpack states that are stored on each Media, persisted and redrawn by the grid.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.functions.Function;

/**
 * The host activity must be MainActivity, because most paths cast getActivity() to it to reach
 * uiMgr. Every such call picks the new or the old plot detail manager by
 * taskInfo.isUseNewDetail(), so both branches must be kept in step when one is changed.
 */
public class ConfigTaskAutoUiPhotoFragment extends BasePhotoFragment {

    /**
     * Field names looked up among the plot's task fields; the constructor and setTuban copy the
     * matching values into tuBanKeyValue under these same keys.
     */
    private static final String F_ID = "f_id";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_REQUESTID = "f_requestId";
    private static final String F_STATUS = "f_status";
    /**
     * Request code for the camera activity; it is also sent as the "request_code" extra so that a
     * broadcast reply can be routed back through onActivityResult.
     */
    private static final int TAKE_MEDIO = 10003;
    /**
     * A result with this code whose data carries isDel=true sends the currently shown media into
     * the delete flow.
     */
    private static final int SHOW_VIDEO = 10004;
    private final int REQUEST_PICK_IMAGE = 2;
    /**
     * Date-only format shared by all instances; the grid uses it to print the date under each
     * cloud item.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Registered in onCreateView and unregistered in onDestroyView; it forwards broadcast results
     * into onActivityResult.
     */
    private ActivityResultReceiver activityResultReceiver;
    private ScrollLayout scrollLayout;
    private View rootView;
    private RelativeLayout showLayout;
    private PhotoView showImg;
    private ImageView rightImg;
    private ImageView leftImg;
    private ViewPagerFix viewImgVp;
    private Context mContext;
    private SurveyApp mApp;
    private RecyclerView mediasRecycler;

    private PhotoPagerAdapter photoAdapter;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;

    private ConfigTaskDataManager dataManager;

    /**
     * Grid contents in display order, including the action tiles and config placeholders; the grid
     * adapter is given this very list, so changes only need a notify.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Local photos only (no videos); the delete flow also removes the deleted item from it.
     */
    private List<Media> photos = new ArrayList<>();
    /**
     * Pager contents: real photos, videos and drone views, never action tiles or config
     * placeholders; the page index always refers to this list.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();
    /**
     * Action tile for the camera; the grid adapter and the click handler recognise it through
     * equals against this instance rather than by its fields.
     */
    private Media takeMedia = new Media();
    /**
     * Another tile compared through equals in the grid; a tap on it opens the camera with a fixed
     * type value after checking camera permission directly.
     */
    private Media takeMediaAfter = new Media();
    /**
     * Tile compared through equals in the grid; a tap on it opens the drone call with the plot's
     * id, shape and area name.
     */
    private Media takeMediaPlane = new Media();
    private Media mediaFlyResult = new Media();
    /**
     * Media built by setFlyResults from the server's drone results; its size is sent to the camera
     * as "drone_num".
     */
    private List<Media> mediaFlyResults = new ArrayList<>();
    /**
     * Set after a successful add from the camera or a delete; the host reads it through
     * checkChange and clears it with resetChange.
     */
    private boolean haveChange;

    //在线
    private List<Media> onlineMedias = new ArrayList<>();

    /**
     * Item currently shown in the pager; it is null before any selection and again after a delete,
     * and the delete, save and download-original actions all act on it.
     */
    private Media showMedia;
    private CommonAdapter mediaAdapter;
    /**
     * Tile that switches cloud media on and off; initDatas keeps it as the last grid item unless
     * the task remark is "dcwy".
     */
    private Media zoomCloudMedia = new Media();
    /**
     * Cache of cloud items fetched for this plot; hiding removes them from the lists but keeps the
     * cache, so the next show needs no request.
     */
    private List<Media> cloudMedias = new ArrayList<>();
    /**
     * Written on a worker thread by the delete flow and read back in the UI runnable that it
     * posts.
     */
    private boolean bDel;
    /**
     * True while cloud items are merged into the lists; it also picks the icon of the toggle tile.
     */
    private boolean showCloud = false;
    /**
     * Created on first use and shared by the cloud fetch and the 3D download; it cannot be
     * cancelled by the user, so each path must dismiss it itself.
     */
    private ProgressDialog mProgress;
    /**
     * Buffer handed to database and network calls to collect error text; that text is appended to
     * failure toasts.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Key plot values (id, both shapes, request id, status) taken from the task fields; F_ID is
     * the gallery id used in every media query.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Config id mapped to its picture config; initDatas fills it when f_pic_isdefault is 0, and it
     * drives the placeholder tiles, the camera's f_type_type extra and the colour badges.
     */
    private Map<String, AutoMediaConfig> mediaConfigMap = new Hashtable<>();
    /**
     * When true only onlineMedias are shown: no placeholders, no drone loading and no cloud
     * toggle, and the pager offers no save button.
     */
    private boolean mIsOnlinePreview;
    private String dbPath;

    /**
     * Needed by the framework to instantiate the fragment; the working state is set only by the
     * constructor below.
     */
    public ConfigTaskAutoUiPhotoFragment() {
    }

    /**
     * Stores the plot context and builds the data manager for this database, table and field set.
     * It then copies the five key field values into tuBanKeyValue, in the same way as setTuban.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskAutoUiPhotoFragment(SurveyApp app, ScrollLayout scrollLayout,
                                         ConfigTaskInfo taskInfo, ConfigTaskTuban tuban,
                                         String dbPath, boolean isOnlinePreview, List<Media> onlineMedias) {
        this.mApp = app;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        this.onlineMedias = onlineMedias;
        this.dbPath = dbPath;
        // Bound to the database path, the task table name and the plot's field list; every media
        // read and write in this class goes through it.
        this.dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(),
                dbPath, taskInfo.f_tablename, tuban.getTaskFields());

        List<TaskField> taskFields = tuban.getTaskFields();
        tuBanKeyValue.clear();
        // Only the five named fields are copied; a field that is missing leaves its key absent, so
        // a later get returns null, the same as a field with a null value.
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, taskField.getValue() == null ? null :
                        (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, taskField.getValue() == null ? null :
                        (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, taskField.getValue() == null ? null :
                        (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, taskField.getValue() == null ? null :
                        (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_STATUS)) {
                // Status is turned into text with String.valueOf, so a number such as Integer 3 is
                // stored as "3"; the other four values are cast and must already be Strings.
                tuBanKeyValue.put(F_STATUS, taskField.getValue() == null ? null :
                        String.valueOf(taskField.getValue()));
            }
        }
        this.scrollLayout = scrollLayout;
        this.mIsOnlinePreview = isOnlinePreview;
    }

    /**
     * True only when a group helper exists for this database and table and that helper reports
     * that the group exists.
     */
    private boolean checkGroup() {
        ConfigTaskGroupHelper groupHelper = ConfigTaskGroupFactory.getFactory().
                getConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
        return groupHelper != null && groupHelper.checkGroupExist();
    }

    /**
     * Scans the config keys for an exact match, so an empty map gives false; id must not be null
     * because equals is called on it.
     */
    private boolean checkMediaInConfig(String id) {
        for (String key : mediaConfigMap.keySet()) {
            if (id.equals(key)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Fetches a 3D tile archive and unpacks it, as one Rx chain. The first filter checks the
     * archive size and the free space. flatMap starts the download, whose listener writes the
     * state into the Media, persists it and redraws the grid. The second filter keeps a non-empty
     * archive, the next flatMap unpacks it, and the subscriber reports the result. The error
     * consumer dismisses the progress dialog.
     */
    private void downLoadAndShow3D(Media media) {
        // Clears the resume flag so that drawing this item in the grid does not cancel and restart
        // this same download; the adapter restarts only flagged items.
        media.setFlyNeedProgrees(false);
        Observable.just(media).filter(new Predicate<Media>() {
            @Override
            public boolean test(final Media media) throws Exception {
                //查询文件及压缩包大小
                long length = DownloadManager.getInstance().getContentLength(
                        media.get_3DdownLoadUrl());
                // Proceeds only if free storage is at least three times the archive size. For
                // example, a 200 MB archive needs 600 MB free. With less, the chain stops with a
                // message.
                long freeSize = FileUtil.getExtStorageFreeSize();

                // A zero length throws, which sends the chain to the error consumer: the dialog is
                // dismissed and the failure toast is shown.
                if (length == 0) {
                    throw new IllegalArgumentException("获取文件大小为0");
                } else if (length == 0) {
                    Observable.just(1).subscribeOn(Schedulers.io()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });
                    return false;
                } else if (freeSize < 3 * length) {
                    // Dismisses the progress dialog and shows the low-space toast; returning false
                    // then ends the chain without an emission and without an error.
                    Observable.just(1).subscribeOn(Schedulers.io()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            ToastUtil.showMsg(mContext, "存储空间不足");
                        }
                    });
                    return false;
                }
                //存在3d数据
                media.set_3DtotalSize(length);
                // The total size is persisted before the download starts, so that the grid's
                // percentage has a divisor from the first progress tick.
                dataManager.update3DMediaInfos(media);
                return true;
            }
        }).flatMap(new Function<Media, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(final Media media) throws Exception {

                // The 3D tile folder is created on demand; each archive and its unpacked folder
                // are named after the media id inside it.
                File parent = new File(SurveyApp._3DTITLE_PATH);
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                // The archive is saved as "<media id>.rar"; unZipFile later picks the extractor
                // from that suffix, and setFlyResults looks for this exact file when restoring
                // state.
                DownloadManager.getInstance().download(media.get_3DdownLoadUrl(), parent
                        .getAbsolutePath(), media.getId() + ".rar", new DownloadListener() {
                    @Override
                    public void onCancel() {
                        // A cancel, which a tap on a downloading tile triggers, marks the item
                        // paused; the error consumer then skips the failure toast, and a later tap
                        // restarts it.
                        media.set_3DdataLoadState(Media._3DSTATE_PASUE);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }

                    @Override
                    public void onFail(Throwable t) {
                        Observable.just(1).subscribeOn(Schedulers.io())
                                .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(
                                    Integer integer) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });

                        // A failure is saved as a download error, so the tile shows an error label
                        // and a later tap offers the download again.
                        media.set_3DdataLoadState(Media._3DSTATE_DOWNLOAD_ERROR);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                        Observable.error(new Throwable(t.getMessage()));
                    }

                    @Override
                    public void onProgress(int progress, long completed,
                                           long total) {
                        Observable.just(1).subscribeOn(Schedulers.io())
                                .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(
                                    Integer integer) throws Exception {
                                // The first progress tick also closes the progress dialog, so from
                                // then on the tile's own percentage shows the progress.
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });

                        // Each tick persists the received byte count and redraws the grid; with 50
                        // of 200 bytes received the tile reads 25%.
                        media.set_3DdataLoadState(Media._3DSTATE_DOWNLOING);
                        media.set_3DdownSize(completed);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }

                    @Override
                    public void onSuccess() {
                        // Success marks the archive as downloaded and ready to unpack, and sets
                        // the received size to the total so any percentage reads 100%.
                        media.set_3DdataLoadState(Media._3DSTATE_DODOWN);
                        media.set_3DzipState(Media._3DSTATE_UNZIP);
                        media.set_3DdownSize(media.get_3DtotalSize());
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }
                });
                // The archive is emitted only when the state already reads downloaded at the
                // moment the download call returns.
                return ((media.get_3DdataLoadState() == Media._3DSTATE_DODOWN) ? (Observable
                        .just(new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar"))) : null);
            }
        }).filter(new Predicate<File>() {
            @Override
            public boolean test(File file) throws Exception {
                //过滤压缩包不存在
                return (file.exists() && file.length() > 0);
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File file) throws Exception {
                // Unpacks into a folder beside the archive named after the media id; the listener
                // in unZipFile records that path on success.
                File unZipfile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                unZipFile(file, unZipfile, media);
                // Emits the folder only when the zip state reads unpacked right after unZipFile
                // returns.
                return (media.get_3DzipState() == Media._3DSTATE_UNZIPED) ?
                        Observable.just(unZipfile) : null;
            }
        }).compose(RxJavaUtil.<File>transformerToMain())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(
                            File file) throws Exception {
                        //下载成功，展示
                        ToastUtil.showMsg(mContext, "开始展示");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        // A paused item got here through the user's own cancel, so no failure
                        // toast is shown for it.
                        if (media.get_3DdataLoadState() != Media._3DSTATE_PASUE) {
                            ToastUtil.showMsg(mContext, "三维数据加载失败");
                        }
                    }
                });
    }

    /**
     * Builds a watermark in three comma-separated parts: longitude and latitude; a compass
     * direction name with the local date and time; and the flight altitude in metres.
     */
    private String getWaterStr(Media media) {
        StringBuffer sb = new StringBuffer();
        sb.append("lon:" + media.getLon() + "  lat:" + media.getLat());
        sb.append(",");

        String azi = "";

        // The azimuth text is parsed to an int, with 0 if it cannot be parsed, and reduced modulo
        // 360. For example, 400 gives 40, which falls in the first band below 45; exactly 0, 90,
        // 180 and 270 get their own names.
        int degree = StringUtil.getInt(media.getAzimuth(), 0);
        int d = degree % 360;
        if (d == 0) {
            azi = "正北";
        } else if (d < 45) {
            azi = "北偏东";
        } else if (d < 90) {
            azi = "东偏北";
        } else if (d == 90) {
            azi = "正东";
        } else if (d < 135) {
            azi = "东偏南";
        } else if (d < 180) {
            azi = "南偏东";
        } else if (d == 180) {
            azi = "正南";
        } else if (d < 225) {
            azi = "南偏西";
        } else if (d < 270) {
            azi = "西偏南";
        } else if (d == 270) {
            azi = "正西";
        } else if (d < 315) {
            azi = "西偏北";
        } else if (d < 360) {
            azi = "北偏西";
        }

        sb.append(azi);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = new Date();
        // The time text is read as epoch milliseconds, with 0 if it cannot be parsed, and printed
        // with the second-precision format built just above.
        d1.setTime(StringUtil.getLong(media.getTime(), 0));
        String timeStr = sdf.format(d1);
        sb.append("  " + timeStr);

        sb.append(",");
        sb.append("飞行高度：" + media.getAltitude() + "米");
        return sb.toString();
    }

    /**
     * Rebuilds the grid and pager lists from scratch; onCreateView calls it, and so does a
     * successful camera return. Local or online photos and videos come first, then, outside online
     * preview, the config placeholders or the camera and cloud tiles. A worker thread finally
     * appends drone results and moves the cloud tile back to the end.
     */
    private void initDatas() {
        // With no plot the lists are left as they are.
        if (tuban == null) {
            return;
        }

        // The three lists are cleared first so that a repeated call does not duplicate items; the
        // config map needs no clearing because put replaces entries with the same id.
        medias.clear();
        noTakePicMedias.clear();
        photos.clear();

        if (!mIsOnlinePreview) {
            String f_id = tuBanKeyValue.get(F_ID);
            String sqlWhere = "f_galleryid=?";
            String[] sqlParams = new String[]{f_id};
            // Only this plot's rows are read, newest first; the type check below keeps photos and
            // videos and skips every other type.
            List<Media> localMedias = dataManager.selectMedias(sqlWhere, sqlParams,
                    "order by f_time desc", null, error);
            // A null result means the query failed: the error text is shown and the lists stay
            // empty apart from the tiles added below.
            if (localMedias == null) {
                ToastUtil.showMsg(mContext, error.toString());
            }
            if (localMedias != null) {
                for (Media media : localMedias) {
                    // Photos and videos go into both the grid and the pager; only photos are also
                    // kept in photos.
                    if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO) {
                        medias.add(media);
                        noTakePicMedias.add(media);
                        if (media.getType() == Media.TYPE_PHOTO) {
                            photos.add(media);
                        }
                    }
                }
            }
        } else {
            if (CollectionUtil.isNotEmpty(onlineMedias)) {
                for (Media media : onlineMedias) {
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

        if (!mIsOnlinePreview) {
            // f_pic_isdefault 0 selects config mode. f_pic_config is either an object holding a
            // config list or a bare array; a leading "{" tells them apart, so the text must not be
            // null.
            if (taskInfo.f_pic_isdefault == 0) {
                List<AutoMediaConfig> mediaConfigs;
                if (taskInfo.f_pic_config.startsWith("{")) {
                    GroupMediaConfig groupMediaConfig = JSON.parseObject(taskInfo.f_pic_config,
                            GroupMediaConfig.class);
                    mediaConfigs = groupMediaConfig.getConfig();
                } else {
                    mediaConfigs = JSON.parseArray(taskInfo.f_pic_config, AutoMediaConfig.class);
                }
                if (CollectionUtil.isNotEmpty(mediaConfigs)) {
                    Media pre;
                    for (AutoMediaConfig autoMediaConfig : mediaConfigs) {
                        pre = new Media();
                        pre.setId(autoMediaConfig.getId());
                        mediaConfigMap.put(autoMediaConfig.getId(), autoMediaConfig);
                        // Each placeholder is inserted at index 0, which reverses the config
                        // order: configs A, B, C give a grid that starts C, B, A. Placeholders
                        // never enter the pager.
                        medias.add(0, pre);
                    }
                }
            } else {
                // Default mode puts the camera tile first and the cloud toggle last; for the task
                // remark "dcwy" no toggle is added.
                medias.add(0, takeMedia);
                if (!"dcwy".equals(taskInfo.f_remark)) {
                    medias.add(zoomCloudMedia);
                }
            }
        }

        // A fresh pager adapter is made over the same list so that all pages are rebuilt; the page
        // listener added in initPagerAdapter stays on the ViewPager.
        mediaAdapter.notifyDataSetChanged();
        photoAdapter = new PhotoPagerAdapter(noTakePicMedias);

        viewImgVp.setAdapter(photoAdapter);

        if (!mIsOnlinePreview) {
            // Drone results are loaded off the UI thread. They come from the server when that call
            // succeeds, and from the local rows of drone types when it fails; list changes are
            // then posted back to the UI thread.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {

                    String f_id = tuBanKeyValue.get(F_ID);
                    final List<FlyResult> flyResults = new ArrayList<>();
                    // A false return means the server call failed; on success flyResults holds the
                    // results and may be empty.
                    if (!mApp.getSurveyLogic().getFlyResultsByGalleryId(f_id,
                            flyResults, error)) {
                        //失败读本地数据库
                        String sqlWhere = "f_galleryid=?";
                        String f_id1 = tuBanKeyValue.get(F_ID);
                        String[] sqlParams = new String[]{f_id1};
                        // Fallback to local rows: 2D drone photos go into both lists, while 3D
                        // tiles go into the grid only because the pager has no page type for them.
                        final List<Media> localMedias = dataManager.selectMedias(sqlWhere, sqlParams,
                                "order by f_time desc", null, error);

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (localMedias != null) {
                                    for (Media media : localMedias) {
                                        if (media.getType() == Media.TYPE_2DFLY) {
                                            medias.add(media);
                                            noTakePicMedias.add(media);
                                        } else if (media.getType() == Media.TYPE_3DTITLE) {
                                            medias.add(media);
                                        }
                                    }
                                }
                                // The cloud toggle is removed and added again so that it stays the
                                // last grid item after the appended drone items; zoomCloudMedia
                                // inserts cloud items just before the last item.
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
                    } else {
                        // Stale local 2D drone rows are removed before the fresh results are
                        // written; when the server returns no results, saved 3D rows for this plot
                        // are removed as well.
                        dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get(F_ID), error);
                        if (CollectionUtil.isEmpty(flyResults)) {
                            //说明该turban不存在无人机对象，删除下原先是否有无人机3d数据
                            dataManager.delete3DMediaInfos(tuBanKeyValue.get(F_ID), error);
                        }
                        // Writes the results into the database and fills mediaFlyResults; it still
                        // runs on the worker thread.
                        setFlyResults(flyResults);

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each drone item is appended to the grid and drawn as a map layer
                                // by the detail manager; only jpg and mp4 items with a view URL
                                // that were not turned into 3D tiles are added to the pager.
                                for (int i = 0; i < mediaFlyResults.size(); i++) {
                                    medias.add(mediaFlyResults.get(i));
                                    final Media media = mediaFlyResults.get(i);
                                    // Only fly media with a view URL reach the pager: jpg results
                                    // and mp4 results that did not become a 3D tile (type 4).
                                    if (!TextUtils.isEmpty(media.getFlyViewUrl()) &&
                                            "jpg".equals(media.getFlyFormat())
                                            && media.getType() != Media.TYPE_3DTITLE) {
                                        noTakePicMedias.add(media);
                                    }
                                    if (!TextUtils.isEmpty(media.getFlyViewUrl()) &&
                                            "mp4".equals(media.getFlyFormat()) && media.getType() != Media.TYPE_3DTITLE) {
                                        noTakePicMedias.add(media);
                                    }

                                    if (taskInfo.isUseNewDetail()) {
                                        ((MainActivity) getActivity()).uiMgr.
                                                getConfigTaskTubanNewDetailMgr().showMediaLayer(media);
                                    } else {
                                        ((MainActivity) getActivity()).uiMgr.
                                                getConfigTaskTubanDetailMgr().showMediaLayer(media);
                                    }
                                }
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
                }
            });
        }
    }

    /**
     * Creates the pager adapter once and attaches the page listener; later rebuilds replace the
     * adapter but keep this listener.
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
                    // The selected page becomes showMedia. The arrow selection follows its id, and
                    // the bottom actions are set by kind: 2D drone photos get neither action,
                    // cloud items depend on who uploaded them, and local items get both.
                    showMedia = noTakePicMedias.get(position);

                    Log.i("haha", "onPageSelected: " + showMedia.getId());

                    if (taskInfo.isUseNewDetail()) {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr()
                                .setArrowMSEL(showMedia.getId());

                        if (showMedia.getType() == Media.TYPE_2DFLY) {
                            // 无人机照片（航拍照片文件）不支持
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr()
                                    .setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            // Reads the signed-in user's rname, "" if none is stored; only a cloud
                            // item whose rname matches gets the first action enabled, and the
                            // second is always off for cloud items.
                            String rname = (String) SharedPrefrencesUtil.getData(mContext,
                                    "user",
                                    "rname",
                                    "");
                            // 是否是自己的，才能删除
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr()
                                    .setBottomActionVisiable(true, true);
                        }
                    } else {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr()
                                .setArrowMSEL(showMedia.getId());

                        if (showMedia.getType() == Media.TYPE_2DFLY) {
                            // 无人机照片（航拍照片文件）不支持
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr()
                                    .setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String rname = (String) SharedPrefrencesUtil.getData(mContext,
                                    "user",
                                    "rname",
                                    "");
                            // 是否是自己的，才能删除
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr()
                                    .setBottomActionVisiable(true, true);
                        }
                    }

                    // Position 0 hides the left arrow and the last position hides the right one.
                    // With a single page, position 0 takes the first branch, so the right arrow
                    // stays visible and a tap on it then returns at once.
                    if (position == 0) {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    } else if (position == noTakePicMedias.size() - 1) {
                        rightImg.setVisibility(View.GONE);
                        leftImg.setVisibility(View.VISIBLE);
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

    /**
     * Four columns; the adapter is given the medias list itself, so the other methods only change
     * medias and call notify.
     */
    private void initRecycler() {
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new AutoUiMediaAdapter(getActivity(),
                Media.class, R.layout.item_media_layout);
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * Finds the grid, the pager overlay and its views; the arrow handlers move showMedia by one
     * place in the pager list.
     */
    private void initView() {
        mediasRecycler = rootView.findViewById(R.id.medies_recycler);
        showLayout = rootView.findViewById(R.id.show_layout);

        showImg = rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);

        leftImg = rootView.findViewById(R.id.left_img);
        rightImg = rootView.findViewById(R.id.right_img);

        viewImgVp = rootView.findViewById(R.id.view_img_vp);
        viewImgVp.setSlide(false);

        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not found (-1) or already at the first item ends the click; otherwise the item
                // before it, for example index 3 to 2, becomes current and gets the same action
                // rules as in the page listener.
                int index = noTakePicMedias.indexOf(showMedia);
                if (index <= 0 || index >= noTakePicMedias.size()) {
                    return;
                }

                showMedia = noTakePicMedias.get(index - 1);
                index = noTakePicMedias.indexOf(showMedia);
                viewImgVp.setCurrentItem(index);

                if (taskInfo.isUseNewDetail()) {
                    // Here both 2D drone photos and drone videos get no bottom actions.
                    if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                        // 无人机照片（航拍照片文件）不支持
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr()
                                .setBottomActionVisiable(false, false);
                    } else if (showMedia.isCloud()) {
                        String rname = (String) SharedPrefrencesUtil.getData(mContext, "user",
                                "rname", "");
                        // 是否是自己的，才能删除
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr()
                                .setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                    } else {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr()
                                .setBottomActionVisiable(true, true);
                    }
                } else {
                    if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                        // 无人机照片（航拍照片文件）不支持
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr()
                                .setBottomActionVisiable(false, false);
                    } else {
                        if (showMedia.isCloud()) {
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user",
                                    "rname", "");
                            // 是否是自己的，才能删除
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr()
                                    .setBottomActionVisiable(rname.equals(showMedia.getRname()),
                                            false);

                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr()
                                    .setBottomActionVisiable(true, true);
                        }
                    }
                }
            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not found (-1) or already at the last item ends the click; otherwise the item
                // after it, for example index 2 to 3, becomes current.
                int index = noTakePicMedias.indexOf(showMedia);
                if (index == (noTakePicMedias.size() - 1) || index < 0) {
                    return;
                }

                showMedia = noTakePicMedias.get(index + 1);
                index = noTakePicMedias.indexOf(showMedia);
                viewImgVp.setCurrentItem(index);

                if (taskInfo.isUseNewDetail()) {
                    if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                        // 无人机照片（航拍照片文件）不支持
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr()
                                .setBottomActionVisiable(false, false);
                    } else if (showMedia.isCloud()) {
                        String rname = (String) SharedPrefrencesUtil.getData(mContext, "user",
                                "rname", "");
                        // 是否是自己的，才能删除
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr()
                                .setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                    } else {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr()
                                .setBottomActionVisiable(true, true);
                    }
                } else {
                    if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                        // 无人机照片（航拍照片文件）不支持
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr()
                                .setBottomActionVisiable(false, false);
                    } else {
                        if (showMedia.isCloud()) {
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user",
                                    "rname", "");
                            // 是否是自己的，才能删除
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr()
                                    .setBottomActionVisiable(rname.equals(showMedia.getRname()),
                                            false);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr()
                                    .setBottomActionVisiable(true, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * 注册activity返回的广播
     */
    private void registOnActivityResultReceiver() {
        // Listens for the app's "com.leader.activity_for_result" action; RECEIVER_NOT_EXPORTED
        // lets only broadcasts from this app reach it.
        activityResultReceiver = new ActivityResultReceiver();
        ContextCompat.registerReceiver(getActivity(), activityResultReceiver,
                new IntentFilter("com.leader.activity_for_result"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Downloads the original of showMedia from the server, records the local path, inserts a
     * database row and updates the matching entries in both lists. The button stays hidden on
     * success and is shown again on either failure.
     */
    private void saveOrgImg(final View saveImg) {
        // Both online login and a live network are required; otherwise a toast is shown and
        // nothing else happens.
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
                // The target folder is the user path, then gallery/media, then the media's gallery
                // id, so each plot's downloads share one folder.
                String dirPath = SurveyApp.USER_PATH + File.separator
                        + "gallery" + File.separator + "media" + File.separator
                        + showMedia.getGalleryOrDailyTaskId();
                String fileSuffix;
                // The file suffix follows the media type: video gives .mp4, audio gives .mp3 and
                // any other type gives .jpg.
                switch (showMedia.getType()) {
                    case Media.TYPE_VIDEO:
                        // 视频
                        fileSuffix = ".mp4";
                        break;

                    case Media.TYPE_AUDIO:
                        // 录音
                        fileSuffix = ".mp3";
                        break;

                    default:
                        // 照片
                        fileSuffix = ".jpg";
                        break;
                }

                // The name joins the gallery id and the current millisecond count, so repeated
                // downloads do not collide; gallery id g1 at time 1234 gives "g1_1234.jpg".
                String fileName = showMedia.getGalleryOrDailyTaskId() + "_"
                        + System.currentTimeMillis() + fileSuffix;
                Runnable runnable;
                if (mApp.getSurveyLogic().downloadFile(showMedia.getServerpath(),
                        fileName, dirPath, error)) {
                    // 下载成功
                    showMedia.setLocalPath(dirPath + File.separator + fileName);

                    if (dataManager.insertMedia(showMedia, error)) {
                        // 存入数据库成功

                        for (Media media : medias) {
                            // Grid and pager entries are matched by id rather than by reference,
                            // and only the first match in each list gets the new local path.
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
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();

                                // 保存成功
                                ToastUtil.showMsgInCenterLong(mContext, "下载成功！");
                            }
                        };
                    } else {
                        // 存入数据库失败
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(mContext, "保存失败！" + error.toString());
                                saveImg.setVisibility(View.VISIBLE);
                            }
                        };
                    }
                } else {
                    // 下载失败
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                            saveImg.setVisibility(View.VISIBLE);
                        }
                    };
                }
                // Exactly one of the three runnables is posted, so the toasts and the button
                // change always happen on the UI thread.
                ThreadUtil.runOnUiThread(runnable);
            }
        });
    }

    /**
     * Turns server drone results into Media, inserts or updates their rows, and refills
     * mediaFlyResults; it runs on initDatas' worker thread. An empty or null input leaves
     * mediaFlyResults empty.
     */
    private void setFlyResults(List<FlyResult> flyResults) {
        mediaFlyResults.clear();
        if (CollectionUtil.isEmpty(flyResults)) {
            return;
        }

        Media media;
        for (FlyResult flyResult : flyResults) {
            media = new Media();
            media.setId(flyResult.getId());
            media.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
            // The tag is parsed as the type badge value, 0 if it cannot be parsed; the grid hides
            // the badge for 0.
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

            //先判断数据库有无数据
            if ("jpg".equals(media.getFlyFormat())) {
                // jpg results become 2D drone photos and mp4 results become drone videos, each
                // inserted or updated by id; results in any other format are not written here.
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

            //再判断是否有3D模型
            if (flyResult.getTilestate() == 2) {
                // A tile state of 2 turns the item into a 3D tile with a fresh download URL, and
                // it is then stored through the 3D info calls.
                media.set_3DdownLoadUrl(flyResult.getTileurl());
                //无人机的3D模型状态为99
                media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                media.setType(Media.TYPE_3DTITLE);
                boolean needUpdate = true;
                // For an existing row the saved 3D progress is loaded into the media, overwriting
                // the fresh values; a saved downloading state sets the flag that lets the grid
                // resume it.
                if (dataManager.checkFlyMediaExists(media.getId())) {
                    dataManager.getFlyMediaInfos(media.getId(), media);
                    if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                        //说明上次启动软件时，在下载该无人机数据
                        media.setFlyNeedProgrees(true);
                    }

                    // No bytes received means nothing was kept, so the item is reset to not
                    // downloaded with the current URL.
                    if (media.get_3DdownSize() == 0) {
                        //还未下载，需要更新下最新状态
                        media.set_3DdownLoadUrl(flyResult.getTileurl());
                        media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                        media.set_3DzipState(0);
                    } else {
                        //说明下载过，但是要判断下资源还存在本地
                        File zipFile = new File(SurveyApp._3DTITLE_PATH,
                                media.getId() + ".rar");
                        File unZipFile = new File(SurveyApp._3DTITLE_PATH +
                                File.separator + media.getId());
                        // Bytes were received but neither the archive nor the folder is still on
                        // disk, so the item is reset to not downloaded.
                        if (!zipFile.exists() && !unZipFile.exists()) {
                            //更新信息，为未下载
                            media.set_3DdownLoadUrl(flyResult.getTileurl());
                            media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                            media.set_3DzipState(0);
                        } else {
                            //资源仍在本地，不更新3D信息
                            needUpdate = false;
                        }
                    }
                } else {
                    //说明数据库没数据，则初始化
                    media.setApplied(true);
                    // A new row is inserted as applied; needUpdate stays true, so the 3D info is
                    // written right after.
                    dataManager.insertMedia(media, error);
                }

                // Skipped only when local files still exist, so the saved progress is not replaced
                // by the fresh values.
                if (needUpdate) {
                    dataManager.update3DMediaInfos(media);
                }
            }
            mediaFlyResults.add(media);
        }
    }

    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeConfigMedias(String id) {
        getAudioPermission(id);
    }

    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeMedias() {
        getAudioPermission();
    }

    /**
     * Picks the extractor by suffix, .rar or .zip; any other suffix leaves the state unchanged.
     * Each callback writes the zip state (unpacking, then unpacked or error), persists it and
     * redraws the grid; on success the folder path is also saved.
     */
    private void unZipFile(File zipFile, File unZipfile, final Media media) {
        if (zipFile.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(zipFile.getAbsolutePath(),
                    unZipfile.getAbsolutePath(),
                    new IUnZipProgress() {
                        @Override
                        public void onSuccess() {
                            media.set_3DzipState(Media._3DSTATE_UNZIPED);
                            media.set_3dUnzipPath(unZipfile.getAbsolutePath());
                            dataManager.update3DMediaInfos(media);
                            updataAdapter(media);
                        }

                        @Override
                        public void onStart(long totalSize) {
                            media.set_3DzipState(Media._3DSTATE_UNZIPING);
                            dataManager.update3DMediaInfos(media);
                            updataAdapter(media);
                        }

                        @Override
                        public void onProgress(long currentSize, long totalSize) {
                            media.set_3DzipState(Media._3DSTATE_UNZIPING);
                            dataManager.update3DMediaInfos(media);
                            updataAdapter(media);
                        }

                        @Override
                        public void onFail(Exception e) {
                            media.set_3DzipState(Media._3DSTATE_UNZIPERROR);
                            dataManager.update3DMediaInfos(media);
                            updataAdapter(media);
                            Observable.error(new Throwable(e.getMessage()));
                        }
                    });
        } else if (zipFile.getName().endsWith(".zip")) {
            ZipUtils.UnZipFolder(zipFile.getAbsolutePath(),
                    unZipfile.getAbsolutePath(),
                    new IUnZipProgress() {
                        @Override
                        public void onSuccess() {
                            media.set_3DzipState(Media._3DSTATE_UNZIPED);
                            media.set_3dUnzipPath(unZipfile.getAbsolutePath());
                            dataManager.update3DMediaInfos(media);
                            updataAdapter(media);
                        }

                        @Override
                        public void onStart(long totalSize) {
                            media.set_3DzipState(Media._3DSTATE_UNZIPING);
                            dataManager.update3DMediaInfos(media);
                            updataAdapter(media);
                        }

                        @Override
                        public void onProgress(long currentSize, long totalSize) {
                            media.set_3DzipState(Media._3DSTATE_UNZIPING);
                            dataManager.update3DMediaInfos(media);
                            updataAdapter(media);
                        }

                        @Override
                        public void onFail(Exception e) {
                            media.set_3DzipState(Media._3DSTATE_UNZIPERROR);
                            dataManager.update3DMediaInfos(media);
                            updataAdapter(media);
                        }
                    });
        }
    }

    /**
     * Redraws the grid when the given media, or an item with the same id, is among the adapter's
     * items; otherwise it does nothing.
     */
    private void updataAdapter(Media media) {
        Observable.just(media).compose(RxJavaUtil.<Media>transformerToMain()).subscribe(new Consumer<Media>() {
            @Override
            public void accept(Media media) throws Exception {
                if (mediaAdapter != null && mediaAdapter.getItems() != null) {
                    List<Media> medias = (List<Media>) mediaAdapter.getItems();
                    if (!medias.contains(media)) {
                        boolean found = false;
                        Iterator<Media> tzIterator = medias.iterator();
                        while (tzIterator.hasNext()) {
                            Media next = tzIterator.next();
                            if (next.getId().equals(media.getId())) {
                                int index = medias.indexOf(next);
                                found = true;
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

    @Override
    public boolean checkChange() {
        return haveChange;
    }

    /**
     * Opens the custom camera in photo mode, without audio, for this plot and task; the result
     * comes back through onActivityResult, either directly or via the broadcast receiver.
     */
    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission() {
        // 调用摄像头
        // 不录音
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);

        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("db_path", dbPath);
        intent.putExtra("drone_num", mediaFlyResults.size());

        intent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent, TAKE_MEDIO);
    }

    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission(String id) {
        // 调用摄像头
        // 不录音
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);

        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("db_path", dbPath);
        intent.putExtra("drone_num", mediaFlyResults.size());

        // For a config placeholder the config's type value is passed as f_type_type; an unknown or
        // empty id opens the camera without it.
        if (!TextUtils.isEmpty(id)) {
            AutoMediaConfig autoMediaConfig = mediaConfigMap.get(id);
            if (autoMediaConfig != null) {
                intent.putExtra("f_type_type", autoMediaConfig.getTypetype());
            }
        }

        intent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent, TAKE_MEDIO);
    }

    /**
     * Handles camera and video results. A camera add marks a change, rebuilds the lists and
     * refreshes the detail layers and navigation icon; a video delete starts the
     * confirm-and-delete flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_MEDIO) {
            // isAdd defaults to true, so an OK result without that extra still counts as an add;
            // isDel below defaults to false, so its extra must be present.
            if (resultCode == Activity.RESULT_OK && data != null &&
                    data.getBooleanExtra("isAdd", true)) {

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
        } else if (requestCode == SHOW_VIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null &&
                    data.getBooleanExtra("isDel", false)) {
                haveChange = true;
                onDelPhotoClick();
            }
        }
    }

    /**
     * Returns from the pager to the grid, shows the snap-and-save button again and clears the
     * arrow selection with "".
     */
    @Override
    public void onBackPhotoClick() {
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        if (taskInfo.isUseNewDetail()) {
            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr()
                    .setArrowMSEL("");
        } else {
            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setSnapSaveBtVisiable(true);
            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr()
                    .setArrowMSEL("");
        }
    }

    /**
     * The order matters: views must exist before the adapters are set up, and initDatas notifies
     * mediaAdapter and uses viewImgVp, so it runs last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_real_photo, container, false);
        mContext = getActivity();
        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initDatas();
        return rootView;

    }


    /**
     * A 2D drone photo or another user's cloud item is refused with a toast. Otherwise a confirm
     * dialog opens, the delete runs on a worker thread, and the lists and detail views are updated
     * on the UI thread.
     */
    @Override
    public void onDelPhotoClick() {
        if (showMedia != null) {
            if (showMedia.getType() == Media.TYPE_2DFLY) {
                // 无人机照片（航拍照片文件）不支持
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            } else {
                if (showMedia.isCloud()) {
                    String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                    if (!rname.equals(showMedia.getRname())) {
                        ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                        return;
                    }
                }
            }
        }
        final LogoffDialog logoffDialog = new LogoffDialog(mContext, null, "确定删除吗？",
                2);

        logoffDialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dialog) {
                logoffDialog.dismiss();
                // showMedia can be null here, since the dialog is shown even when nothing is
                // selected; confirming then only closes it.
                if (showMedia == null) {
                    return;
                }
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Cloud items are deleted on the server, with its success as bDel; local
                        // rows are deleted by media id and plot id, and that path always sets bDel
                        // to true.
                        if (showMedia.isCloud()) {
                            bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                        } else {
                            // 在数据库删除该条记录
                            String[] sqlParams = new String[]{showMedia.getId(),
                                    tuBanKeyValue.get(F_ID)};
                            dataManager.deleteMedia("f_id = ? and f_galleryid =?", sqlParams);
                            bDel = true;
                        }
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the lists stay as they are and the error buffer's
                                // text is shown.
                                if (!bDel) {
                                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    // The deleted media is removed from the grid, pager, cloud and
                                    // photo lists, and the view returns to the grid.
                                    medias.remove(showMedia);
                                    // Removal uses equals against showMedia in each list, then the
                                    // selection is cleared and the view returns to the grid.
                                    noTakePicMedias.remove(showMedia);
                                    cloudMedias.remove(showMedia);
                                    photos.remove(showMedia);

                                    showMedia = null;

                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                    mediasRecycler.setVisibility(View.VISIBLE);
                                    showLayout.setVisibility(View.GONE);
                                    // 有变化
                                    haveChange = true;
                                    if (taskInfo.isUseNewDetail()) {
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr()
                                                .setSnapSaveBtVisiable(true);
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
                                    } else {
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr()
                                                .setSnapSaveBtVisiable(true);
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
                                    }
                                }
                            }
                        });
                    }
                });

            }

            @Override
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();
            }
        });
        logoffDialog.show();
        logoffDialog.setWH(0.85, 0.22);
    }

    /**
     * Unregisters the receiver registered in onCreateView, so that a broadcast cannot reach a
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    /**
     * Copies the local file of showMedia into the public media folder under the same name, then
     * asks the media scanner to index it. Drone photos and cloud items are refused with a toast; a
     * missing selection, local path or file returns silently.
     */
    @Override
    public void onSavePhotoClick() {


        if (showMedia != null) {
            if (showMedia.getType() == Media.TYPE_2DFLY) {
                // 无人机照片（航拍照片文件）不支持保存本地
                ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
                return;
            } else {
                if (showMedia.isCloud()) {
                    ToastUtil.showMsg(mContext, "云端照片不支持保存!");
                    return;
                }
            }
        } else {
            return;
        }
        try {
            if (TextUtils.isEmpty(showMedia.getLocalPath())) {
                // 无本地图片
                return;
            }

            File source = new File(showMedia.getLocalPath());
            if (!source.exists()) {
                // 原文件不存在
                return;
            }

            boolean isOk = FileUtil.copyFile(source.getParent(), source.getName(),
                    SurveyApp.SAVE_MEDIAS_PATH, source.getName(), null, error);

            if (isOk) {
                // 复制成功
                // 发送刷新媒体库
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, source.getName()))));
                ToastUtil.showMsg(mContext, "保存成功！");
            } else {
                ToastUtil.showMsg(mContext, "保存失败：" + error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Resizes the pager overlay to the panel state: full size when the panel is closed; when it is
     * open, exitOffset minus maxOffset, so 1500 and 300 give 1200 px. Any other state leaves the
     * size unchanged.
     */
    @Override
    public void onScrollChange() {
        if (scrollLayout != null && showLayout != null) {
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                showLayout.setLayoutParams(params);
            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
                showLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Runs when the camera permission with code 122 is refused.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    @Override
    public void resetChange() {
        haveChange = false;
    }

    /**
     * Replaces the plot and its key values the same way the constructor does; it rebuilds neither
     * the lists nor the data manager.
     */
    public void setTuban(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        List<TaskField> taskFields = tuban.getTaskFields();
        this.tuBanKeyValue.clear();
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, taskField.getValue() == null ? null :
                        (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, taskField.getValue() == null ? null :
                        (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, taskField.getValue() == null ? null :
                        (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, taskField.getValue() == null ? null :
                        (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, taskField.getValue() == null ? null :
                        String.valueOf(taskField.getValue()));
            }
        }
    }

    /**
     * Runs when the audio permission with code 12 is refused.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * Shows or hides cloud items; it does nothing in online preview. The first show fetches them
     * on a worker thread behind a progress dialog, and later shows reuse the cache.
     */
    public synchronized void zoomCloudMedia(boolean zoom) {
        if (mIsOnlinePreview) {
            return;
        }
        if (!zoom) {
            // Hiding removes the cloud items from the grid and the pager list. The cached list
            // stays for the next show.
            medias.removeAll(cloudMedias);
            // The pager list also drops cloud items, so pager positions shrink to match.
            noTakePicMedias.removeAll(cloudMedias);
            showCloud = false;
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();
        } else {
            // An empty cache triggers a fetch, which needs online login and a network. A fetch
            // that finds nothing leaves the cache empty, so the next show asks the server again.
            if (cloudMedias == null || cloudMedias.size() <= 0){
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

                        String f_id = tuBanKeyValue.get(F_ID);
                        // This local list shadows the field; the field is reached through
                        // ConfigTaskAutoUiPhotoFragment.this below.
                        List<Media> cloudMedias = new ArrayList<>();
                        final boolean ok = mApp.getSurveyLogic().getCloudMediaByTbId(f_id, cloudMedias, error);
                        // 子线程
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                if (ok) {
                                    // Cloud items from an earlier fetch leave the grid before the
                                    // cache is refilled, so they are not listed twice.
                                    medias.removeAll(ConfigTaskAutoUiPhotoFragment.this.cloudMedias);
                                    ConfigTaskAutoUiPhotoFragment.this.cloudMedias.clear();
                                    for (Media cloudMedia : cloudMedias) {
                                        // Only photos and videos are kept. An item whose id is
                                        // already in the grid, for example a downloaded original,
                                        // or already in this batch is skipped; each new one is
                                        // also drawn as a map layer.
                                        if (cloudMedia.getType() == Media.TYPE_PHOTO || cloudMedia.getType() == Media.TYPE_VIDEO) {
                                            boolean contains = false;
                                            for (Media media : medias) {
                                                if (cloudMedia.getId().equals(media.getId())) {
                                                    contains = true;
                                                    break;
                                                }
                                            }
                                            for (Media cloudMedia1 : ConfigTaskAutoUiPhotoFragment.this.cloudMedias) {
                                                if (cloudMedia.getId().equals(cloudMedia1.getId())) {
                                                    contains = true;
                                                    break;
                                                }
                                            }
                                            if (!contains) {
                                                if (taskInfo.isUseNewDetail()) {
                                                    ((MainActivity) getActivity()).uiMgr.
                                                            getConfigTaskTubanNewDetailMgr().showMediaLayer(cloudMedia);
                                                } else {
                                                    ((MainActivity) getActivity()).uiMgr.
                                                            getConfigTaskTubanDetailMgr().showMediaLayer(cloudMedia);
                                                }

                                                ConfigTaskAutoUiPhotoFragment.this.cloudMedias.add(cloudMedia);
                                            }
                                        }
                                    }

                                    if (ConfigTaskAutoUiPhotoFragment.this.cloudMedias.size() != 0) {
                                        showCloud = true;
                                        // Cloud items go just before the last grid item, the
                                        // toggle tile when it was added: take, p1, p2, toggle
                                        // (size 4) becomes take, p1, p2, c1, c2, toggle. The pager
                                        // gets them at its end.
                                        medias.addAll(medias.size() - 1,
                                                ConfigTaskAutoUiPhotoFragment.this.cloudMedias);
                                        noTakePicMedias.addAll(
                                                ConfigTaskAutoUiPhotoFragment.this.cloudMedias);
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                                    }
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取云端照片失败" +
                                                                            error.toString());
                                }
                            }
                        });
                    }
                });
            } else {
                // The cache is present, so the items are added again without a request, unless
                // they are already shown.
                if (showCloud) return;
                showCloud = true;
                medias.addAll(medias.size() - 1, cloudMedias);
                noTakePicMedias.addAll(cloudMedias);
                mediaAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Builds one page per pager item by media type; it keeps the list it is given, so changes to
     * that list show up after a notify.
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
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is the test.
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View rootView = null;
            // Photos get the photo layout, 2D drone photos a bare PhotoView, and videos and drone
            // videos the player layout; any other type gets no view and null is returned.
            final Media media = photos.get(position);
            if (media.getType() == Media.TYPE_PHOTO) {
                rootView = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView photoView = rootView.findViewById(R.id.photo_view);
                TextView saveImg = rootView.findViewById(R.id.save_img);

                ImageView iv_photo_cloud = rootView.findViewById(R.id.iv_photo_cloud);
                if (media.isCloud()) {
                    iv_photo_cloud.setVisibility(View.VISIBLE);
                } else {
                    iv_photo_cloud.setVisibility(View.GONE);
                }
                String url;
                // In online preview the download URL is used; if it contains "obs" a resize query
                // with height 200 is appended, and the save button is hidden.
                if (mIsOnlinePreview) {
                    url = media.getDownloadUrl();
                    if (url.contains("obs")) {
                        url = url + "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    saveImg.setVisibility(View.GONE);
                } else if (media.isCloud()) {
                    if (TextUtils.isEmpty(media.getDownloadUrl())) {
                        url = media.getServerpath();
                    } else {
                        url = media.getDownloadUrl();
                    }
                    saveImg.setVisibility(View.GONE);
                } else {
                    // A local photo without a local copy loads from the server path and offers a
                    // button showing its size in K; tapping it downloads the original through
                    // saveOrgImg.
                    if (TextUtils.isEmpty(media.getLocalPath())) {
                        url = media.getServerpath();
                        if (url.contains("obs")) {
                            url = url + "?x-image-process=image/resize,m_fixed,h_200";
                        }
                        saveImg.setVisibility(View.VISIBLE);
                        saveImg.setText("查看原图（" + media.getMediaSize() + "K）");
                    } else {
                        url = media.getLocalPath();
                        saveImg.setVisibility(View.GONE);
                    }
                }
                saveImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveOrgImg(view);
                    }
                });

                Glide.with(getActivity()).load(url).apply(new RequestOptions()
                        .placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(photoView);
            } else if (media.getType() == Media.TYPE_2DFLY) {
                PhotoView photoView = new PhotoView(mContext);
                String url = (TextUtils.isEmpty(media.getFlyViewUrl())) ? null :
                        (media.getFlyViewUrl());

                Glide.with(getActivity()).load(url).apply(new RequestOptions()
                        .placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(photoView);
                rootView = photoView;
            } else if (media.getType() == Media.TYPE_VIDEO) {
                rootView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = rootView.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller =
                        new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());

                final String mediaId = media.getId();
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    // Reports the play position to the detail manager only while the pager is
                    // visible and this page is current, so players on other pages cannot move the
                    // selection.
                    @Override
                    public void progress(int msec) {
                        if (showLayout.getVisibility() == View.GONE ||
                                viewImgVp.getCurrentItem() != position) {
                            return;
                        }
                        if (taskInfo.isUseNewDetail()) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr()
                                    .updateVideoMSEL(mediaId, msec);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr()
                                    .updateVideoMSEL(mediaId, msec);
                        }
                    }
                });
                // The video source follows the same rules as photos: the download URL in online
                // preview, then the download URL or server path for cloud items, and the local
                // path or server path otherwise.
                String url;
                if (mIsOnlinePreview) {
                    url = media.getDownloadUrl();
                } else {
                    if (media.isCloud()) {
                        if (!TextUtils.isEmpty(media.getDownloadUrl())) {
                            url = media.getDownloadUrl();
                        } else {
                            url = media.getServerpath();
                        }
                    } else {
                        if (!TextUtils.isEmpty(media.getLocalPath())) {
                            url = media.getLocalPath();
                        } else {
                            url = media.getServerpath();
                        }
                    }
                }
                // The controller's cover image is loaded from the same URL as the video.
                Glide.with(getActivity()).load(url)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips))
                        .into(controller.imageView());
                niceVideoPlayer.setController(controller);

                // 设置视频URL
                niceVideoPlayer.setUp(mApp, url, null);
            } else if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                rootView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = rootView.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller =
                        new TxVideoPlayerController(getActivity());
                niceVideoPlayer.setPlayerType(111);
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());

                final String mediaId = media.getId();
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int msec) {
                        if (showLayout.getVisibility() == View.GONE ||
                                viewImgVp.getCurrentItem() != position) {
                            return;
                        }
                        if (taskInfo.isUseNewDetail()) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr()
                                    .updateVideoMSEL(mediaId, msec);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr()
                                    .updateVideoMSEL(mediaId, msec);
                        }
                    }
                });
                // Drone videos play straight from their view URL, which also supplies the cover.
                String url = media.getFlyViewUrl();
                Glide.with(getActivity()).load(url)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips))
                        .into(controller.imageView());
                niceVideoPlayer.setController(controller);

                // 设置视频URL
                niceVideoPlayer.setUp(mApp, url, null);
            } else {
                return null;
            }
            // Each built view is added to the container before it is returned, as PagerAdapter
            // needs.
            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this position.
            container.removeView((View) object);
        }
    }


    /**
     * Routes a broadcast result into onActivityResult, passing the intent itself as data so that
     * its isAdd or isDel extras are read. -9876 marks a missing code, and both codes must be
     * present.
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
     * Draws one grid cell per media and handles taps. The thumbnail is chosen in a fixed order:
     * camera tile, config placeholder, the two other action tiles, drone video, drone photo or 3D
     * tile, cloud toggle, cloud item, then local or online media.
     */
    private class AutoUiMediaAdapter extends CommonAdapter<Media> {
        public AutoUiMediaAdapter(Context context, Class<? extends Media> aClass, int layoutId) {
            super(context, aClass, layoutId);
        }

        @Override
        protected void convert(CommonViewHolder commonViewHolder, final Media media, int position) {
            // Square cells a quarter of the screen wide, for example 270 px on a 1080 px screen.
            commonViewHolder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(
                    DensityUtil.getScreenWidth(getActivity()) / 4,
                    DensityUtil.getScreenWidth(getActivity()) / 4));

            final ImageView imgView = (ImageView) commonViewHolder.getView(R.id.item_img);
            TextView configNameTv = (TextView) commonViewHolder.getView(R.id.config_name);
            ImageView videoImg = (ImageView) commonViewHolder.getView(R.id.video_icon);
            TextView downlode_tv = (TextView) commonViewHolder.getView(R.id.downlode_tv);
            RelativeLayout _3DlayoutView =
                    (RelativeLayout) commonViewHolder.getView(R.id._3d_layout);
            TextView progress_tv = (TextView)
                    commonViewHolder.getView(R.id.progress_tv);
            LinearLayout state_ll = (LinearLayout) commonViewHolder.getView(R.id.state_ll);
            ImageView state_icon = (ImageView) commonViewHolder.getView(R.id.state_icon);
            TextView state_tv = (TextView) commonViewHolder.getView(R.id.state_tv);
            ImageView iv_cloud = (ImageView) commonViewHolder.getView(R.id.iv_cloud);
            TextView tv_rname = (TextView) commonViewHolder.getView(R.id.tv_rname);
            TextView tv_date = (TextView) commonViewHolder.getView(R.id.tv_date);
            // The cloud badge, uploader name and date appear only on cloud items.
            if (media.isCloud()) {
                iv_cloud.setVisibility(View.VISIBLE);
                tv_rname.setVisibility(View.VISIBLE);
                tv_date.setVisibility(View.VISIBLE);
            } else {
                iv_cloud.setVisibility(View.GONE);
                tv_rname.setVisibility(View.GONE);
                tv_date.setVisibility(View.GONE);
            }
            // 3D tiles show their download and unpack state; not downloaded shows the download
            // button.
            if (media.getType() == Media.TYPE_3DTITLE) {
                if (media.get_3DdataLoadState() == Media._3DSTATE_NODOWN) {
                    //未下载
                    downlode_tv.setVisibility(View.VISIBLE);
                } else {
                    if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                        //正在下载
                        if (_3DlayoutView.getVisibility() != View.VISIBLE) {
                            _3DlayoutView.setVisibility(View.VISIBLE);
                        }

                        // The percentage is received bytes over the total, truncated: 150 of 400
                        // gives 37%; a zero total shows 0%.
                        String progress = "0%";
                        if (media.get_3DtotalSize() != 0) {
                            progress = (int) (media.get_3DdownSize() * 100.0 / media.get_3DtotalSize())
                                    + "%";
                        }
                        progress_tv.setText(progress);
                        Glide.with(mContext).load(R.drawable.play_video_icon).into(state_icon);

                        state_ll.setVisibility(View.VISIBLE);
                        state_tv.setText("正在下载");
                        downlode_tv.setVisibility(View.GONE);

                        // An item flagged as downloading when the last run ended is restarted
                        // once, provided DownloadManager reports a call for its URL as executed:
                        // that call is cancelled and downLoadAndShow3D starts again, which clears
                        // the flag.
                        if (media.isFlyNeedProgrees()) {
                            if (DownloadManager.callIsExecuted(media.get_3DdownLoadUrl())) {
                                DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                                downLoadAndShow3D(media);
                            }
                        }

                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIP) {
                        //下载完成
                        _3DlayoutView.setVisibility(View.VISIBLE);
                        // Downloaded but not yet unpacked shows a finished-download label.
                        String progress = "下载完成";
                        progress_tv.setText(progress);
                        state_ll.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_PASUE) {
                        //暂停下载
                        _3DlayoutView.setVisibility(View.VISIBLE);
                        // Paused shows the percentage reached and the pause icon.
                        String progress = "0%";
                        if (media.get_3DtotalSize() != 0) {
                            progress = (int) (media.get_3DdownSize() * 100.0 / media.get_3DtotalSize())
                                    + "%";
                        }
                        progress_tv.setText(progress);
                        state_icon.setImageResource(R.drawable.pause_video_icon);
                        state_tv.setText("暂停下载");

                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                        //正在解压
                        _3DlayoutView.setVisibility(View.VISIBLE);
                        String progress = "正在解压";
                        progress_tv.setText(progress);
                        state_ll.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                        //解压成功
                        //展示可视化
                        _3DlayoutView.setVisibility(View.VISIBLE);
                        // Once unpacked, the progress layout is hidden and the download button
                        // turns green and reads as a view button.
                        String progress = "解压完成";
                        progress_tv.setText(progress);
                        state_ll.setVisibility(View.GONE);
                        _3DlayoutView.setVisibility(View.GONE);
                        downlode_tv.setVisibility(View.VISIBLE);
                        downlode_tv.setBackground(mContext.getDrawable(R.drawable
                                .bg_3d_tv_green_shape));
                        downlode_tv.setText("查看");
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                        //解压失败
                        _3DlayoutView.setVisibility(View.VISIBLE);
                        // An unpack error shows an error label; a tap retries the unpack.
                        String progress = "解压错误";
                        progress_tv.setText(progress);
                        state_ll.setVisibility(View.GONE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOAD_ERROR) {
                        //下载失败
                        _3DlayoutView.setVisibility(View.VISIBLE);
                        // A download error shows an error label; a tap restarts the download.
                        String progress = "下载错误";
                        progress_tv.setText(progress);
                        state_ll.setVisibility(View.GONE);
                    }
                }
            } else {
                _3DlayoutView.setVisibility(View.GONE);
                downlode_tv.setVisibility(View.GONE);
            }

            String url;
            if (media.equals(takeMedia)) {
                Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).into(imgView);
            } else if (taskInfo.f_pic_isdefault == 0 && checkMediaInConfig(media.getId())) {
                Glide.with(mContext).asBitmap().load(R.drawable.icon_config_take_pic).into(imgView);
                configNameTv.setVisibility(View.VISIBLE);

                AutoMediaConfig autoMediaConfig = mediaConfigMap.get(media.getId());
                configNameTv.setTextColor(Color.parseColor(autoMediaConfig.getColor()));
                configNameTv.setText(autoMediaConfig.getType());
            } else if (media.equals(takeMediaAfter)) {
                Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(imgView);
            } else if (media.equals(takeMediaPlane)) {
                Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2)
                        .apply(new RequestOptions().centerCrop()).into(imgView);
            } else if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                // Drone videos in mp4 show their view URL as the thumbnail; otherwise the default
                // 3D icon is shown.
                if (media.getType() == Media.TYPE_PLANE_VEDIO && "mp4".equals(media.getFlyFormat())) {
                    url = media.getFlyViewUrl();
                    Glide.with(mContext).asBitmap().load(url)
                            .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).centerCrop()).into(imgView);

                } else {
                    Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def)
                            .apply(new RequestOptions().centerCrop()).into(imgView);
                }
            } else if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE || !TextUtils.isEmpty(media.getFlyViewUrl())) {

                configNameTv.setVisibility(View.GONE);
                // A jpg drone photo loads its view URL, with a 100 by 100 resize query when the
                // URL contains "obs"; other drone items and 3D tiles show the default 3D icon.
                if (media.getType() == Media.TYPE_2DFLY && "jpg".equals(media.getFlyFormat())) {
                    url = media.getFlyViewUrl();
                    if (url.contains("obs")) {
                        url = url + "?x-image-process=image/resize,m_fixed,h_100,w_100";
                    }
                    Glide.with(mContext).asBitmap().load(url)
                            .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).centerCrop()).into(imgView);
                } else {
                    Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def)
                            .apply(new RequestOptions().centerCrop()).into(imgView);
                }
            } else if (media.equals(zoomCloudMedia)) {
                configNameTv.setVisibility(View.GONE);
                // The toggle's icon shows whether cloud items are currently merged in.
                if (showCloud) {
                    Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic).into(imgView);
                } else {
                    Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic).into(imgView);
                }
            } else {
                configNameTv.setVisibility(View.GONE);
                // 不同类型显示不同的图片
                if (media.isCloud()) {
                    String temp;
                    // Cloud thumbnails prefer the download URL; photo URLs containing "obs" get a
                    // height 100 resize query. The time must be numeric text, since Long.valueOf
                    // throws otherwise.
                    if (TextUtils.isEmpty(media.getDownloadUrl())) {
                        temp = media.getServerpath();
                    } else {
                        temp = media.getDownloadUrl();
                    }
                    //判断是否是obs对象,如果是，拼接参数
                    if (media.getType() == Media.TYPE_PHOTO && temp.contains("obs")) {
                        temp = temp + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    Glide.with(mContext).asBitmap().load(temp)
                            .apply(new RequestOptions().centerCrop()
                                    .placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(imgView);
                    tv_rname.setText(media.getRname());
                    tv_date.setText(TimeUtil.stampToDate(sdf, Long.valueOf(media.getTime())));
                } else {
                    // Local items use the download URL in online preview; otherwise they use the
                    // local path, or the server path with the same resize rule when there is no
                    // local copy.
                    if (mIsOnlinePreview) {
                        String onLineUrl = media.getDownloadUrl();
                        //判断是否是obs对象,如果是，拼接参数
                        if (media.getType() == Media.TYPE_PHOTO && onLineUrl.contains("obs")) {
                            onLineUrl = onLineUrl + "?x-image-process=image/resize,m_fixed,h_100";
                        }

                        url = onLineUrl;
                    } else {
                        if (!TextUtils.isEmpty(media.getLocalPath())) {
                            url = media.getLocalPath();
                        } else {
                            url = media.getServerpath();
                            //判断是否是obs对象,如果是，拼接参数
                            if (media.getType() == Media.TYPE_PHOTO && url.contains("obs")) {
                                url = url + "?x-image-process=image/resize,m_fixed,h_100";
                            }
                        }
                    }

                    RequestOptions requestOptions = new RequestOptions().centerCrop()
                            .placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic);
                    Glide.with(mContext).asBitmap().load(url).apply(requestOptions).into(imgView);
                }
            }

            // The play icon marks both local videos and drone videos.
            if (media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_PLANE_VEDIO) {
                videoImg.setVisibility(View.VISIBLE);
            } else {
                videoImg.setVisibility(View.GONE);
            }

            ImageView img_type_type = (ImageView) commonViewHolder.getView(R.id.img_type_type);
            // The type badge appears only on photos, videos and 2D drone photos that are not
            // action tiles. A value of 0 hides it, 101 and 102 use fixed icons, and any other
            // value becomes a circle in the colour of the config with the same type value.
            if ((media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_2DFLY) &&
                    !(media.equals(takeMedia)) &&
                    !(media.equals(takeMediaPlane)) &&
                    !(media.equals(takeMediaAfter))) {
                img_type_type.setVisibility(View.VISIBLE);
                switch (media.getTypeType()) {
                    case 0:
                        img_type_type.setVisibility(View.GONE);
                        break;
                    case 101:
                        Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(img_type_type);
                        break;
                    case 102:
                        Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(img_type_type);
                        break;
                    default:
                        for (String key : mediaConfigMap.keySet()) {
                            AutoMediaConfig value = mediaConfigMap.get(key);
                            if (value != null) {
                                if (value.getTypetype() == media.getTypeType()) {
                                    ColorDrawable colorDrawable =
                                            new ColorDrawable(Color.parseColor(value.getColor()));
                                    Glide.with(mContext).load(colorDrawable)
                                            .apply(new RequestOptions().circleCrop()).into(img_type_type);
                                    break;
                                }
                            }
                        }
                        break;
                }

            } else {
                img_type_type.setVisibility(View.GONE);
            }

            // Taps are dispatched in this order: camera tile, config placeholder, the two other
            // action tiles, osgb view URL, 3D tile, cloud toggle, and finally opening the pager.
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (media.equals(takeMedia)) {
                        // 点击拍照
                        takeMedias();
                    } else if (taskInfo.f_pic_isdefault == 0 && checkMediaInConfig(media.getId())) {
                        // A config placeholder opens the camera with that config's type value,
                        // after the permission checks on takeConfigMedias.
                        takeConfigMedias(media.getId());
                    } else if (media.equals(takeMediaAfter)) {
                        // This tile checks the camera permission directly instead of through the
                        // annotations, and opens the camera with f_type_type fixed at 102.
                        boolean open = Boolean.valueOf(
                                ContextCompat.checkSelfPermission(mContext,
                                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
                        if (!open) {
                            ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，" +
                                    "否则该功能无法使用！");
                            return;
                        }

                        // 点击进入，此时进行拍照，只是照片
                        ToastUtil.showMsg(mContext, "请完成整治后拍摄该类型照片！");
                        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);

                        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
                        intent.putExtra("isRecordMode", false);
                        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
                        intent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
                        intent.putExtra("drone_num", mediaFlyResults.size());

                        intent.putExtra("taskinfo", taskInfo);
                        intent.putExtra("db_path", dbPath);
                        intent.putExtra("request_code", TAKE_MEDIO);
                        intent.putExtra("f_type_type", 102);
                        startActivityForResult(intent, TAKE_MEDIO);
                    } else if (media.equals(takeMediaPlane)) {
                        //点击航拍，选择航拍数据
                        String account = mApp.getUserName();
                        // The area name comes from the plot field whose name is set in
                        // f_configinfo. If that is missing or cannot be parsed, "f_tbbh" is used
                        // for the task remark "zjd" and "f_tbmc" otherwise. The shape prefers
                        // f_shape1 over f_shape.
                        String session = mApp.getSurveyLogic().getSession();

                        String configName = null;
                        ConfigTaskInfo configTask = taskInfo;
                        if (configTask != null) {
                            // 获取配置信息
                            if (!TextUtils.isEmpty(configTask.f_configinfo)) {
                                try {
                                    ListShowConfigInfo configInfo =
                                            JSON.parseObject(taskInfo.f_configinfo,
                                                    ListShowConfigInfo.class);
                                    if (configInfo != null && configInfo.getList() != null) {
                                        configName = configInfo.getList().getFieldname();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (TextUtils.isEmpty(configName)) {
                            if ("zjd".equals(taskInfo.f_remark)) {
                                configName = "f_tbbh";
                            } else {
                                configName = "f_tbmc";
                            }
                        }
                        String areaName = "";
                        List<TaskField> taskFields = tuban.getTaskFields();

                        for (TaskField field : taskFields) {
                            if (field.f_fieldname.equals(configName)) {
                                // The first field with that name wins; String.valueOf turns a null
                                // show text into "null".
                                areaName = String.valueOf(field.getShowText());
                                break;
                            }
                        }

                        UAVutil.callUAV(mContext, tuBanKeyValue.get(F_ID),
                                TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ?
                                        tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1),
                                null, areaName, taskInfo, null);

                    } else if (!TextUtils.isEmpty(media.getFlyViewUrl()) && TextUtils.isEmpty(media.get_3DdownLoadUrl())
                            && "osgb".equals(media.getFlyFormat())) {
                        // An osgb result with a view URL and no 3D download URL is opened with
                        // ACTION_VIEW by whatever app handles that URL.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(media.getFlyViewUrl()));
                        startActivity(intent);
                    } else if (media.getType() == Media.TYPE_3DTITLE && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {

                        // A tap on a downloading tile pauses it: the call is cancelled, the state
                        // is set to paused and the cell is redrawn; the download's cancel callback
                        // also saves the paused state.
                        if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                            DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                            media.set_3DdataLoadState(Media._3DSTATE_PASUE);
                            updataAdapter(media);
                        } else if (media.get_3DdataLoadState() == Media._3DSTATE_NODOWN
                                || media.get_3DdataLoadState() == Media._3DSTATE_PASUE || media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOAD_ERROR) {
                            //未下载或者暂停下载
                            if (mProgress == null) {
                                // Not downloaded, paused or failed: the progress dialog is shown
                                // and the download starts again from the beginning.
                                mProgress = new ProgressDialog(mContext);
                                mProgress.setCanceledOnTouchOutside(false);
                                mProgress.setCancelable(false);
                            }
                            mProgress.setTitle("请稍后..");
                            mProgress.show();
                            downLoadAndShow3D(media);
                        } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                            //下载完成且解压存在
                            //展示可视化
                            if (taskInfo.isUseNewDetail()) {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().hiddenLayout();
                                ((MainActivity) getActivity()).uiMgr.getTitleShowMgr().showLayout(media, !TextUtils.isEmpty(
                                        tuBanKeyValue.get(F_SHAPE1)) ?
                                        (tuBanKeyValue.get(F_SHAPE1)) :
                                        (tuBanKeyValue.get(F_SHAPE)));
                            } else {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().hiddenLayout();
                                ((MainActivity) getActivity()).uiMgr.getTitleShowMgr().showLayout(media, !TextUtils.isEmpty(
                                        tuBanKeyValue.get(F_SHAPE1)) ?
                                        (tuBanKeyValue.get(F_SHAPE1)) :
                                        (tuBanKeyValue.get(F_SHAPE)));
                            }
                        } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                            // Unpacking is still running, so a tap only shows a toast.
                            ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                        } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                            //下载完成，但解压失败
                            Observable.just(media).map(new Function<Media, File>() {
                                // The unpack is retried from the saved archive; the folder is
                                // returned when the state reads unpacked right after.
                                @Override
                                public File apply(Media media) throws Exception {
                                    File zipFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                    File unZipfile = new File(SurveyApp._3DTITLE_PATH +
                                            File.separator + media.getId());
                                    unZipFile(zipFile, unZipfile, media);
                                    if (media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                                        return unZipfile;
                                    } else {
                                        return null;
                                    }
                                }
                            }).compose(RxJavaUtil.<File>transformerToMain())
                                    .subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File file) throws Exception {
                                            //解压成功，可以展示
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
                        // The toggle tile flips the cloud items; any other item opens the pager at
                        // its position.
                        if (media.equals(zoomCloudMedia)) {
                            zoomCloudMedia(!showCloud);
                        } else {
                            mediasRecycler.setVisibility(View.GONE);
                            showLayout.setVisibility(View.VISIBLE);
                            int index = 0;
                            // Looks up the item in the pager list; if it is not there, index stays
                            // 0 and the pager is not moved.
                            for (int i = 0; i < noTakePicMedias.size(); i++) {
                                if (noTakePicMedias.get(i).equals(media)) {
                                    if (viewImgVp != null) {
                                        viewImgVp.setCurrentItem(i);
                                        index = i;
                                    }
                                    break;
                                }
                            }

                            // Sizes the pager overlay to the current panel state before it is
                            // shown.
                            onScrollChange();

                            showMedia = media;

                            // A single item ends with both arrows hidden: index 0 first hides the
                            // left arrow, the last-item branch then hides the right one and shows
                            // the left, and the inner check hides the left again.
                            if (index == 0) {
                                leftImg.setVisibility(View.GONE);
                                rightImg.setVisibility(View.VISIBLE);
                            }
                            if (index == noTakePicMedias.size() - 1) {
                                leftImg.setVisibility(View.VISIBLE);
                                rightImg.setVisibility(View.GONE);
                                if (index == 0) {
                                    leftImg.setVisibility(View.GONE);
                                }
                            }

                            // The image source is the download URL in online preview, the local
                            // path for non-drone items, the view URL for 2D drone photos, and
                            // otherwise the server path with a height 200 resize query when it
                            // contains "obs".
                            String url;
                            if (mIsOnlinePreview) {
                                String onLineUrl = media.getDownloadUrl();
                                //判断是否是obs对象,如果是，拼接参数
                                if (media.getType() == Media.TYPE_PHOTO && onLineUrl.contains("obs")) {
                                    onLineUrl = onLineUrl + "?x-image-process=image/resize,m_fixed,h_200";
                                }
                                url = onLineUrl;
                            } else if (media.getType() != Media.TYPE_2DFLY && !TextUtils.isEmpty(media.getLocalPath())) {
                                url = media.getLocalPath();
                            } else if (media.getType() == Media.TYPE_2DFLY && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                                url = media.getFlyViewUrl();
                            } else {
                                url = media.getServerpath();
                                //判断是否是obs对象,如果是，拼接参数
                                if (media.getType() == Media.TYPE_PHOTO && url.contains("obs")) {
                                    url = url + "?x-image-process=image/resize,m_fixed,h_200";
                                }
                            }
                            RequestOptions requestOptions = new RequestOptions()
                                    .placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic);
                            Glide.with(getActivity()).load(url).apply(requestOptions).into(showImg);


                            // Hides the snap-and-save button, selects the item's arrow and sets
                            // the bottom actions: none for drone photos and drone videos, the
                            // first action only for the uploader's own cloud items, and both for
                            // local items.
                            if (taskInfo.isUseNewDetail()) {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr()
                                        .setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr()
                                        .setArrowMSEL(media.getId());
                                if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                                    // 无人机照片（航拍照片文件）不支持
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr()
                                            .setBottomActionVisiable(false, false);
                                } else {
                                    if (showMedia.isCloud()) {
                                        String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                        // 是否是自己的，才能删除
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().
                                                setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                                    } else {
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr()
                                                .setBottomActionVisiable(true, true);
                                    }
                                }

                            } else {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr()
                                        .setSnapSaveBtVisiable(false);
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr()
                                        .setArrowMSEL(media.getId());
                                if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                                    // 无人机照片（航拍照片文件）不支持
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr()
                                            .setBottomActionVisiable(false, false);
                                } else {
                                    if (showMedia.isCloud()) {
                                        String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                        // 是否是自己的，才能删除
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().
                                                setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                                    } else {
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr()
                                                .setBottomActionVisiable(true, true);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

}
