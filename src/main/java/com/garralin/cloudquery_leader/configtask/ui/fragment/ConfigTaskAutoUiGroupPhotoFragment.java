/*
 * Shows and manages the photos, videos, drone images and 3D tiles of one tuban of a config task,
 * as a four-column grid and a full-screen pager. onCreateView wires the views, then
 * initMediaConfig parses the task's picture config into mediaConfigMap and picture groups, and
 * initData rebuilds the shared lists. Those lists are medias (the grid, with placeholder tiles)
 * and noTakePicMedias (the pager, real media only), filled from the local database, cached cloud
 * items and drone results fetched online or read locally. Capture and picking go out through
 * startActivityForResult or a broadcast, and onActivityResult stores new media and reloads.
 * showMedia tracks the item open in the pager, which the arrow, save and delete handlers act on,
 * and haveChange records edits for the host.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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

import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.recycler.CommonViewHolder;

import com.alibaba.fastjson.JSON;
import com.amazonaws.util.StringUtils;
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
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.util.ZipUtils;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.ViewPagerFix;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import uk.co.senab.photoview.PhotoView;
import app.recycler.CommonAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

public class ConfigTaskAutoUiGroupPhotoFragment extends BasePhotoFragment {
    /**
     * Request code for the PhotoPickerActivity opened by select; its result carries the chosen
     * file paths under "picker_result", which onActivityResult copies, limits and stores as new
     * photos.
     */
    private static final int PHOTO_CODE = 111;

    /**
     * Request code handled in onActivityResult: a result with "isDel" true marks a change and runs
     * the delete flow for showMedia, which shows the confirm dialog.
     */
    private static final int SHOW_VIDEO = 10004;

    /**
     * Request code for the capture activity; it is also sent as the "request_code" extra, so the
     * result can come back either through onActivityResult or through the broadcast receiver.
     */
    private static final int TAKE_MEDIO = 10003;

    /**
     * Shared pattern used to format the date under cloud tiles in the grid; getWaterStr declares
     * its own local formatter that adds the time of day.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Names of tuban fields looked up in the TaskField list; the constructor and setTuban copy the
     * matching values into tuBanKeyValue under these same keys.
     */
    private static final String F_ID = "f_id";

    private static final String F_SHAPE = "f_shape";

    private static final String F_REQUESTID = "f_requestId";

    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_STATUS = "f_status";
    /**
     * Tuban field whose value "1" or "2" sets hasZs; initMediaConfig keeps typetype 2 configs of
     * "gzlq" tasks only when hasZs is set.
     */
    private static final String F_SFYDJZL = "f_sfydjzl";
    private View rootView;
    private Context mContext;
    private SurveyApp mApp;

    private View dividerView;
    private RecyclerView groupRecycler;

    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;

    private RelativeLayout showLayout;//展示空间

    private ImageView leftImg, rightImg;

    private ViewPagerFix viewImgVp;

    private PhotoView showImg;//展示图片

    private ActivityResultReceiver activityResultReceiver;

    private RecyclerView mediasRecycler;

    private CommonAdapter mediaAdapter;

    private GroupMediaConfig groupMediaConfig;

    /**
     * Grid items in display order: capture placeholder tiles first, then stored media, then drone
     * and cloud items, with the cloud toggle tile usually last. The grid adapter holds this same
     * list instance, so every in-place change needs notifyDataSetChanged.
     */
    private List<Media> medias = new ArrayList<>();

    /**
     * Only the TYPE_PHOTO items that initData loads; cleared on each reload and pruned when a
     * delete succeeds.
     */
    private List<Media> photos = new ArrayList<>();

    /**
     * Pager list: real media only, never placeholder tiles or 3D tiles. PhotoPagerAdapter wraps
     * this same instance, so pager positions, the arrow handlers and the page listener all index
     * into it.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();

    private PhotoPagerAdapter photoAdapter;

    private String dbPath;
    private ConfigTaskDataManager dataManager;

    /**
     * Item currently open in the pager; the arrows, the save and delete actions and the
     * original-image download act on it, and a successful delete resets it to null.
     */
    private Media showMedia;

    /**
     * Outcome of the last delete, written on the worker thread and read in the UI runnable posted
     * right after it.
     */
    private boolean bDel;
    private ProgressDialog mProgress;

    /**
     * Generic add tile placed first in the grid when the task uses the default picture config; the
     * adapter and the click handler recognise it with equals and open the capture activity without
     * a typetype.
     */
    private Media takeMedia = new Media();

    /**
     * Sentinel tile drawn with a fixed icon; its click checks the camera permission and opens the
     * capture activity tagged with typetype 102.
     */
    private Media takeMediaAfter = new Media();

    /**
     * Sentinel tile drawn with a fixed icon; its click resolves the tuban's display name and
     * passes the tuban id, shape and task to UAVutil.callUAV.
     */
    private Media takeMediaPlane = new Media();

    private Media mediaFlyResult = new Media();

    /**
     * Drone results rebuilt by setFlyResults on each successful online fetch; its size is sent to
     * the capture activity as "drone_num".
     */
    private List<Media> mediaFlyResults = new ArrayList<>();
    /**
     * Media passed in for online preview; in that mode initData shows only the photos and videos
     * from this list and skips the database, placeholders and drone steps.
     */
    private List<Media> onlineMedias = new ArrayList<>();

    /**
     * Toggle tile kept at the end of the grid except for "dcwy" tasks; clicking it calls
     * zoomCloudMedia with the inverse of showCloud, and cloud items are inserted just before it.
     */
    private Media zoomCloudMedia = new Media();

    /**
     * Cloud media fetched from the server on the first toggle and reused afterwards, so later
     * toggles only add or remove items; a successful delete also removes the item here.
     */
    private List<Media> cloudMedias = new ArrayList<>();

    /**
     * True while cloud items are listed in medias; initData re-adds them on reload when set, and
     * switching group chips clears it.
     */
    private boolean showCloud = false;

    /**
     * Message buffer passed to data-manager and server calls; its text is shown in the failure
     * toasts of loading, saving, deleting and cloud fetches.
     */
    private StringBuffer error = new StringBuffer(); ///对外报错

    /**
     * Values of f_id, f_shape, f_shape1, f_requestId and f_status for the current tuban; f_id is
     * the gallery id used in every media query, server call and storage path.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();

    /**
     * Visible picture configs keyed by config id. Capture placeholder tiles carry these same ids,
     * so checkMediaInConfig and the adapter find a tile's config through this key.
     */
    private Map<String, AutoMediaConfig> mediaConfigMap = new Hashtable<>();

    /**
     * One entry per picture group for the group strip, plus a synthetic "all" entry at index 0
     * when grouping is on; setGroupCount writes the per-group media counts into these entries.
     */
    private List<AutoMediaConfig> groupConfigs = new ArrayList<>();
    /**
     * Group code selected in the strip; GROUP_CODE_ALL when the "all" chip is chosen.
     */
    private int chosenGroupCode;

    /**
     * Code of the synthetic "all" group; configs with this code are not expected, so filters built
     * for it add no typetype term and select every media of the tuban.
     */
    private static final int GROUP_CODE_ALL = -99;

    /**
     * True when the config yields two or more picture groups; it turns on group filtering of
     * queries, placeholder tiles, drone results and cloud items.
     */
    private boolean isGroup;

    private CommonAdapter groupAdapter;

    /**
     * Local folder for picked images, CONFIG_TASK_PATH/media/<f_id>, computed once in the
     * constructor.
     */
    private String saveDir;

    /**
     * Typetype of the config chosen before opening the picker; it tags every image that picker
     * result adds and selects the count limits checked for them.
     */
    private int mTypetype;

    /**
     * Set on any add or delete; reported to the host by checkChange and cleared by resetChange.
     */
    private boolean haveChange;
    private ScrollLayout scrollLayout;

    /**
     * Online-preview mode: grid and pager show onlineMedias by download URL, with no database
     * reads, capture placeholders, cloud toggle or drone loading.
     */
    private boolean mIsOnlinePreview;

    /**
     * Size threshold for recompressing picked images: 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private static final int SIZE10M = 10 * 1024 * 1024;
    private boolean hasZs = false;//有宗树栽苗

    /**
     * Leaves taskInfo, tuban, dbPath and dataManager null; onCreateView reads taskInfo through
     * initMediaConfig, so this form needs those set before the view is created.
     */
    public ConfigTaskAutoUiGroupPhotoFragment() {
    }

    /**
     * Stores the collaborators, opens the data manager for the task's table, then copies the key
     * tuban fields into tuBanKeyValue; saveDir depends on f_id, so it is built last.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskAutoUiGroupPhotoFragment(SurveyApp app, ScrollLayout scrollLayout, ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, String dbPath, boolean isOnlinePreview, List<Media> onlineMedias) {
        this.mApp = app;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        this.onlineMedias = onlineMedias;
        this.dbPath = dbPath;
        // The data manager is bound to the database path, the task's table name and the tuban's
        // field list; every later media query and update goes through it.
        this.dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), this.dbPath, this.taskInfo.f_tablename, tuban.getTaskFields());
        //任务图斑ID
        List<TaskField> fields = tuban.getTaskFields();
        tuBanKeyValue.clear();
        for (TaskField field : fields) {
            if (field.f_fieldname.equals(F_ID)) {
                // A non-null value is cast straight to String, so f_id, the shape fields and
                // f_requestId must hold strings; f_status goes through String.valueOf and accepts
                // any value type.
                tuBanKeyValue.put(F_ID, (String) (field.getValue() != null ? field.getValue() : null));
            } else if (field.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, (String) (field.getValue() != null ? field.getValue() : null));
            } else if (field.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, (String) (field.getValue() != null ? field.getValue() : null));
            } else if (field.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, (String) (field.getValue() != null ? field.getValue() : null));
            } else if (field.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if(field.f_fieldname.equals(F_SFYDJZL)){
                // String.valueOf turns a null value into "null", so only a value of exactly 1 or 2
                // sets hasZs; nothing here clears it.
                if("1".equals(String.valueOf(field.getValue())) || "2".equals(String.valueOf(field.getValue()))){
                    hasZs = true;
                }
            }
        }

        this.scrollLayout = scrollLayout;
        this.mIsOnlinePreview = isOnlinePreview;

        // Example: with f_id "A7" the folder becomes CONFIG_TASK_PATH/media/A7.
        saveDir = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + tuBanKeyValue.get(F_ID);
    }

    //校验一对多是否建立
    private boolean checkGroup() {
        // True only when a group helper exists for this database and table and reports that the
        // one-to-many group is set up; any other case gives false.
        ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
        if (helper != null && helper.checkGroupExist()) {
            return true;
        }
        return false;
    }

    //校验媒体类型是否在配置列表中
    private boolean checkMediaInConfig(String cfgId) {
        // Placeholder tiles carry config ids, so this is how the adapter and click handler tell a
        // capture placeholder from real media; the scan is a key lookup over mediaConfigMap and
        // needs a non-null cfgId.
        for (String id : mediaConfigMap.keySet()) {
            if (cfgId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private void downLoadAndShow3D(final Media mediaItem) {
        // Clearing the flag first means the grid's restart logic, which fires only while this flag
        // is set, cannot restart the same download a second time.
        mediaItem.setFlyNeedProgrees(false);
        // Pipeline: check remote size and free space, download the archive to
        // _3DTITLE_PATH/<id>.rar, extract it to _3DTITLE_PATH/<id>, then toast. Each stage writes
        // state with update3DMediaInfos and redraws the grid through updataAdapter, and any
        // exception ends in the error consumer, which closes the progress dialog.
        Observable
                .just(mediaItem)
                .filter(new Predicate<Media>() {
                    @Override
                    public boolean test(Media media) throws Exception {
                        // Asks the server for the archive size before downloading; both the zero
                        // check and the free-space rule compare against it.
                        long contentLength = DownloadManager.getInstance().getContentLength(media.get_3DdownLoadUrl());
                        long extStorageFreeSize = FileUtil.getExtStorageFreeSize();

                        // A zero size is raised as an error, so the error consumer closes the
                        // dialog and shows the load-failure toast unless the item is paused.
                        if (contentLength == 0) {
                            throw new IllegalArgumentException("获取文件大小为0");
                        }
                        if (contentLength == 0) {
                            Observable.just(1)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Integer>() {
                                        @Override
                                        public void accept(Integer integer) throws Exception {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();
                                            }
                                        }
                                    });
                            return false;
                        } else if (extStorageFreeSize < contentLength * 3) {
                            Observable.just(1)
                                    .observeOn(AndroidSchedulers.mainThread())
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
                            // The total size is stored before the download starts, so the grid can
                            // turn downSize into a percentage from the first progress event.
                            media.set_3DtotalSize(contentLength);
                            dataManager.update3DMediaInfos(media);
                            return true;
                        }
                    }
                }).flatMap(new Function<Media, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(final Media item) throws Exception {
                // 下载3D数据
                File needDir = new File(SurveyApp._3DTITLE_PATH);
                // Creates the shared 3D folder on first use; every archive is saved there as
                // <media id>.rar.
                if (!needDir.exists()) {
                    needDir.mkdirs();
                }
                String url = item.get_3DdownLoadUrl();
                // The listener mirrors download state into the Media object, the database and the
                // grid. Progress and failure also close the waiting dialog, so it disappears as
                // soon as bytes arrive.
                DownloadManager.getInstance().download(url, needDir.getAbsolutePath(), item.getId() + ".rar", new DownloadListener() {
                    @Override
                    public void onCancel() {
                        // A cancel, from a grid click or a restart, marks the item paused; the
                        // error consumer checks this state to skip its failure toast.
                        item.set_3DdataLoadState(Media._3DSTATE_PASUE);
                        dataManager.update3DMediaInfos(item);
                        updataAdapter(item);
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        Observable.just(1)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Exception {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                    }
                                });
                        item.set_3DdataLoadState(Media._3DSTATE_DOWNLOAD_ERROR);
                        dataManager.update3DMediaInfos(item);
                        updataAdapter(item);
                        Observable.error(new Throwable(throwable.getMessage()));
                    }

                    @Override
                    public void onProgress(int progress, long downSize, long totalSize) {
                        Observable.just(1)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Exception {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                    }
                                });
                        item.set_3DdataLoadState(Media._3DSTATE_DOWNLOING);
                        item.set_3DdownSize(downSize);
                        dataManager.update3DMediaInfos(item);
                        updataAdapter(item);
                    }

                    @Override
                    public void onSuccess() {
                        // Marks the download done and extraction pending, and sets downSize to the
                        // stored total so the grid reads 100 percent.
                        item.set_3DdataLoadState(Media._3DSTATE_DODOWN);
                        item.set_3DzipState(Media._3DSTATE_UNZIP);
                        item.set_3DdownSize(item.get_3DtotalSize());
                        dataManager.update3DMediaInfos(item);
                        updataAdapter(item);
                    }
                });

                // The archive is passed on only if the listener already set DODOWN when download
                // returns; otherwise the mapper returns null, which RxJava reports to the error
                // consumer.
                if (item.get_3DdataLoadState() == Media._3DSTATE_DODOWN) {
                    return Observable.just(new File(SurveyApp._3DTITLE_PATH, item.getId() + ".rar"));
                }
                return null;
            }
        }).filter(new Predicate<File>() {
            @Override
            public boolean test(File file) throws Exception {
                // Only an archive that exists and is non-empty goes on to extraction.
                return file.exists() && file.length() > 0;
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(final File zipFile) throws Exception {
                // Extracts into a folder named after the media id next to the archive; unZipFile
                // chooses the extractor from the file extension.
                File unZipForder = new File(SurveyApp._3DTITLE_PATH + File.separator + mediaItem.getId());
                unZipFile(zipFile, unZipForder, mediaItem);
                //解压完成
                if (mediaItem.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                    return Observable.just(unZipForder);
                }
                return null;
            }
        }).compose(RxJavaUtil.<File>transformerToMain())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File unZipForder) throws Exception {
                        // Reached only after a successful extraction; the unzip callbacks have
                        // already redrawn the tile, and its next click opens the 3D view because
                        // its state is now DODOWN and UNZIPED.
                        ToastUtil.showMsg(mContext, "开始展示");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        // A paused item got here through cancellation, so it gets no failure
                        // toast.
                        if (mediaItem.get_3DdataLoadState() != Media._3DSTATE_PASUE) {
                            ToastUtil.showMsg(mContext, "三维数据加载失败");
                        }
                    }
                });
    }

    private List<Media> getCloudMediaByGroup(List<Media> cloudMedias) {
        // With "all" selected the same list instance is returned unfiltered.
        if (chosenGroupCode == GROUP_CODE_ALL) {
            return cloudMedias;
        }
        List<Media> ret = new ArrayList<>();
        // Each cloud item is matched to the first config with its typetype, in Hashtable iteration
        // order, and kept only when that config is in the chosen group; items whose typetype has
        // no config are dropped.
        for (Media item : cloudMedias) {
            for (AutoMediaConfig configItem : mediaConfigMap.values()) {
                if (configItem.getTypetype() == item.getTypeType()) {
                    if (configItem.getPictureGroupCode() == chosenGroupCode) {
                        ret.add(item);
                    }
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 从本地获取无人机结果数据
     */
    private void getFlyResultLocal() {
        //用来展示无人机信息
        if (isGroup) {
            // Adds local drone items to the lists after initData. The filter lists the typetypes
            // of the chosen group; example: typetypes 3 and 5 give "and ( f_typetype = 3 or
            // f_typetype = 5  ) ", because three deletes strip the last "r", "o" and the space
            // before it, and " ) " closes the group.
            StringBuilder findCondition = new StringBuilder();
            findCondition.append("and (");
            for (AutoMediaConfig config : mediaConfigMap.values()) {
                if (chosenGroupCode == config.getPictureGroupCode()) {
                    findCondition.append(" f_typetype = ");
                    findCondition.append(config.getTypetype());
                    findCondition.append(" or ");
                }
            }
            // A length above 5 means at least one term followed "and ("; with "all" selected
            // nothing matches, so the query falls back to every media of the tuban.
            if (findCondition.length() > 5) {
                findCondition.deleteCharAt(findCondition.length() - 1);
                findCondition.deleteCharAt(findCondition.length() - 1);
                findCondition.deleteCharAt(findCondition.length() - 1);
                findCondition.append(" ) ");
            }

            String where = "f_galleryid=?";
            if (findCondition.length() > 5) {
                where += findCondition.toString();
            }

            String[] agrs = {tuBanKeyValue.get(F_ID)};

            // Newest first by f_time; a null result, with its message in error, is treated as an
            // empty list.
            List<Media> medias = dataManager.selectMedias(where, agrs, "order by f_time desc", null, error);
            if (medias == null) {
                medias = new ArrayList<>();
            }
            // Local 2D drone images go to both grid and pager, 3D tiles only to the grid; photos
            // and videos were already loaded by initData.
            for (Media media : medias) {
                if (media.getType() == Media.TYPE_2DFLY) {
                    this.medias.add(media);
                    noTakePicMedias.add(media);
                } else if (media.getType() == Media.TYPE_3DTITLE) {
                    this.medias.add(media);
                }

            }

        } else {
            String where = "f_galleryid=?";
            String[] agrs = {tuBanKeyValue.get(F_ID)};
            List<Media> medias = dataManager.selectMedias(where, agrs, "order by f_time desc", null, error);
            if (medias == null) {
                medias = new ArrayList<>();
            }
            for (Media media : medias) {
                if (media.getType() == Media.TYPE_2DFLY) {
                    this.medias.add(media);
                    noTakePicMedias.add(media);
                } else if (media.getType() == Media.TYPE_3DTITLE) {
                    this.medias.add(media);
                }
            }
        }
        // Removing and then re-adding moves the cloud toggle tile behind the drone items just
        // appended.
        medias.remove(zoomCloudMedia);
        if (!"dcwy".equals(taskInfo.f_remark)) {
            medias.add(zoomCloudMedia);
        }

        // Both adapters are notified because this runs after initData has already refreshed them
        // once.
        mediaAdapter.notifyDataSetChanged();
        photoAdapter.notifyDataSetChanged();

    }

    private void getFlyResultOnline() {
        // Runs the server request off the UI thread and then posts a single follow-up back to it:
        // either the merge of the fresh results or a local fallback. The grid and pager lists are
        // only changed inside that posted runnable.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                String configTaskTubanId = tuBanKeyValue.get(F_ID);
                ArrayList<FlyResult> flyResults = new ArrayList<>();
                Runnable todoAfterGetResult = null;
                //是否获取成功
                if (mApp.getSurveyLogic().getFlyResultsByGalleryId(configTaskTubanId, flyResults, error)) {
                    //先删除原来的，然后再插入。
                    dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get(F_ID), error);

                    // Stored 3D records are cleared only when the server returns no results;
                    // otherwise setFlyResults reconciles them, so cached download state survives a
                    // refresh.
                    if (CollectionUtil.isEmpty(flyResults)) {
                        dataManager.delete3DMediaInfos(tuBanKeyValue.get(F_ID), error);
                    }

                    //更新
                    setFlyResults(flyResults);

                    todoAfterGetResult = new Runnable() {
                        @Override
                        public void run() {
                            // Applies the chosen group like getCloudMediaByGroup, except that a
                            // result whose typetype matches no config is kept here, because find
                            // starts true.
                            for (int i = 0; i < mediaFlyResults.size(); i++) {
                                if (isGroup && chosenGroupCode != GROUP_CODE_ALL) {
                                    boolean find = true;
                                    for (AutoMediaConfig config : mediaConfigMap.values()) {
                                        //按类型找到配置后，不在所选分组中则跳过
                                        if (config.getTypetype() == mediaFlyResults.get(i).getTypeType()) {
                                            if (config.getPictureGroupCode() != chosenGroupCode) {
                                                find = false;
                                            }
                                            break;
                                        }
                                    }
                                    if (!find) {
                                        continue;
                                    }
                                }
                                medias.add(mediaFlyResults.get(i));
                                Media media = mediaFlyResults.get(i);
                                // The pager gets only jpg or mp4 results that have a view URL, and
                                // never 3D tiles; every kept result is also drawn on the detail
                                // manager's map layer.
                                if (!TextUtils.isEmpty(media.getFlyViewUrl()) && "jpg".equals(media.getFlyFormat()) && media.getType() != Media.TYPE_3DTITLE) {
                                    noTakePicMedias.add(media);
                                }
                                if (!TextUtils.isEmpty(media.getFlyViewUrl()) && "mp4".equals(media.getFlyFormat()) && media.getType() != Media.TYPE_3DTITLE) {
                                    noTakePicMedias.add(media);
                                }
                                //详情页面刷新数据 然后刷新界面
                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().showMediaLayer(media);
                                } else {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().showMediaLayer(media);
                                }
                            }
                            // Moves the cloud toggle tile back behind the drone items just added,
                            // unless the task is "dcwy".
                            medias.remove(zoomCloudMedia);
                            if (!"dcwy".equals(taskInfo.f_remark)) {
                                medias.add(zoomCloudMedia);
                            }
                            mediaAdapter.notifyDataSetChanged();
                            photoAdapter.notifyDataSetChanged();
                        }
                    };

                } else {
                    //没拿到，可能不在线，需要获取本地3D数据
                    todoAfterGetResult = new Runnable() {
                        @Override
                        public void run() {
                            getFlyResultLocal();
                        }
                    };
                }
                // Posts whichever follow-up was chosen; the local fallback reads drone data from
                // the database on the UI thread.
                ThreadUtil.runOnUiThread(todoAfterGetResult);
            }
        });
    }

    /**
     * Builds a three-part caption, "lon/lat,direction  time,altitude", from the media's position,
     * bearing, timestamp and flight height.
     */
    private String getWaterStr(Media media) {
        StringBuffer wartermarker = new StringBuffer();
        wartermarker.append("lon:" + media.getLon() + "  lat:" + media.getLat());
        wartermarker.append(",");
        String direction = "正北";
        // The bearing is taken modulo 360, so 450 becomes 90 and gets the due-east label. Exact
        // multiples of 90 map to the four cardinal labels, each band between them to a compound
        // label (100 falls in the 90–135 band), and a negative value stays negative after % and
        // lands in the first band.
        int azimuth = StringUtil.getInt(media.getAzimuth(), 0) % 360;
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
        wartermarker.append(direction);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTime = new Date();
        // The stored time string is read as epoch milliseconds, with 0L given to
        // StringUtil.getLong as its fallback.
        currentTime.setTime(StringUtil.getLong(media.getTime(), 0L));
        wartermarker.append("  " + sdf.format(currentTime));
        wartermarker.append(",");
        wartermarker.append("飞行高度：" + media.getAltitude() + "米");
        return wartermarker.toString();
    }

    public static boolean hasCamera(Context context) {
        // The manufacturer test comes first: a device whose manufacturer string contains that
        // name, in either listed case, reports no camera whatever its hardware; otherwise any
        // camera feature counts.
        if (Build.MANUFACTURER.contains("DJI") || Build.MANUFACTURER.contains("dji")) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        return (packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
    }

    private void initGroupRecycler() {
        // Horizontal strip of group chips backed by groupConfigs; each chip is a quarter of the
        // screen width.
        groupRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        groupAdapter = new CommonAdapter<AutoMediaConfig>(mContext, AutoMediaConfig.class, R.layout.item_group_media_config) {
            @Override
            protected void convert(CommonViewHolder holder, final AutoMediaConfig config, int position) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.width = DensityUtil.getScreenWidth(getActivity()) / 4;
                holder.itemView.setLayoutParams(params);
                final ImageView groupImg = holder.getView(R.id.iv_group);
                TextView groupTxt = holder.getView(R.id.tv_group);
                // Icons cycle by position, not by group code: the chip at position 5 uses res[1].
                int[] res = {R.drawable.select_all_round, R.drawable.select_bdc_round, R.drawable.select_zs_round,
                        R.drawable.select_sfz_round};
                groupImg.setImageResource(res[position % 4]);
                // The chip whose code equals chosenGroupCode is drawn selected with blue text; all
                // others are unselected with dark grey text.
                if (chosenGroupCode == config.getPictureGroupCode()) {
                    groupImg.setSelected(true);
                    groupTxt.setTextColor(Color.BLUE);
                } else {
                    groupImg.setSelected(false);
                    groupTxt.setTextColor(Color.parseColor("#222222"));
                }
                // The count is red unless the group has items and a color; example: name "全部" with
                // count 3 gives "全部(3)", with the span covering indexes 2 to 5.
                int color = Color.RED;
                if (config.getGroupCount() > 0 && !TextUtils.isEmpty(config.getColor())) {
                    color = Color.parseColor(config.getColor());
                }

                String strCount = "(" + config.getGroupCount() + ")";
                SpannableString builder = new SpannableString(config.getPictureGroupName() + strCount);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
                builder.setSpan(redSpan, config.getPictureGroupName().length(),
                        config.getPictureGroupName().length() + strCount.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                groupTxt.setText(builder);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected chip again does nothing; a change hides cloud
                        // items, reloads with local drone data only, and redraws the chips.
                        if (chosenGroupCode != config.getPictureGroupCode()) {
                            chosenGroupCode = config.getPictureGroupCode();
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

    private void initMediaConfig(boolean isOnline) {
        // Config parsing runs only for a custom picture config (f_pic_isdefault 0); otherwise the
        // maps keep their contents and only initData runs.
        if (taskInfo.f_pic_isdefault == 0) {
            mediaConfigMap.clear();
            groupConfigs.clear();
            List<AutoMediaConfig> configList;
            // A JSON object is parsed as GroupMediaConfig, kept for its totalMax limit; anything
            // else is parsed as a plain array of configs, and groupMediaConfig then keeps whatever
            // value it had.
            if (taskInfo.f_pic_config.startsWith("{")) {
                this.groupMediaConfig = JSON.parseObject(taskInfo.f_pic_config, GroupMediaConfig.class);
                configList = groupMediaConfig.getConfig();
            } else {
                configList = JSON.parseArray(taskInfo.f_pic_config, AutoMediaConfig.class);
            }
            if (CollectionUtil.isNotEmpty(configList)) {
                for (AutoMediaConfig item : configList) {
                    // For "gzlq" tasks, typetype 2 configs are dropped unless hasZs is set.
                    if("gzlq".equals(taskInfo.f_remark) && !hasZs && item.getTypetype() == 2){
                        continue;
                    }
                    //判断下条件
                    if (!isMediaConfigVisiable(item)) {
                        continue;
                    }

                    // Keyed by config id, so a later config with the same id replaces an earlier
                    // one.
                    mediaConfigMap.put(item.getId(), item);

                    // One group entry per pictureGroupCode; the first visible config of a group
                    // supplies its name and color, and setGroupCount fills in the counts later.
                    boolean find = false;
                    for (AutoMediaConfig tmp : groupConfigs) {
                        if (tmp.getPictureGroupCode() == item.getPictureGroupCode()) {
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        AutoMediaConfig tmp = new AutoMediaConfig();
                        tmp.setPictureGroupCode(item.getPictureGroupCode());
                        tmp.setPictureGroupName(item.getPictureGroupName());
                        tmp.setColor(item.getColor());
                        groupConfigs.add(tmp);
                    }
                }
            }

            // Grouping turns on only with two or more groups; the "all" chip is prepended and
            // selected, so the first reload shows every media and no capture placeholders.
            if (groupConfigs.size() > 1) {
                isGroup = true;
                //全部标签
                AutoMediaConfig config = new AutoMediaConfig();
                config.setPictureGroupCode(GROUP_CODE_ALL);
                config.setPictureGroupName("全部");
                // The "all" chip takes its color from the first entry of the parsed list, which
                // may be a config that was filtered out above.
                config.setColor(configList.get(0).getColor());
                groupConfigs.add(0, config);

                chosenGroupCode = groupConfigs.get(0).getPictureGroupCode();

                groupRecycler.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);

                setGroupCount();

                // A new chip adapter is created on every call; it reads groupConfigs, which was
                // just rebuilt in place.
                initGroupRecycler();
            } else {
                isGroup = false;
                groupRecycler.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }
        }

        // Always reloads media afterwards, fetching drone results online only when isOnline is
        // true.
        initData(isOnline);
    }

    /**
     * A config with no conditions is visible. For each condition, the named fields' values are
     * collected from the tuban, its expression is evaluated by JEXLUtil, and the config is shown
     * as soon as an effect agrees with the result: visiable 1 when true, any other value when
     * false. A condition with no field names hides the config at once, and if no effect ever
     * agrees the config is hidden.
     */
    private boolean isMediaConfigVisiable(AutoMediaConfig item) {
        if(CollectionUtil.isEmpty(item.getCondition())){
            return true;
        }

        for(MediaCondition mediaCondition : item.getCondition()){
            String fields = mediaCondition.getFields();
            // An empty field list ends the check as hidden, even if later conditions would pass.
            if(TextUtils.isEmpty(fields)){
                return false;
            }

            String[] array;
            if(fields.contains(",")){
                array = fields.split(",");
            }else{
                array = new String[]{fields};
            }

            // Field names not present on the tuban are simply missing from the value map handed to
            // the expression.
            Map<String,Object> valueMap = new HashMap<>();
            //遍历
            for(String name : array){
                for(TaskField field : tuban.getTaskFields()){
                    if(name.equals(field.f_fieldname)){
                        String value = StringUtil.getString(String.valueOf(field.value),"null","");
                        valueMap.put(name,value);
                        break;
                    }
                }
            }

            boolean bResult = JEXLUtil.parseResult(mediaCondition.getCondition(), valueMap);

            List<MediaCondition.MediaEffect> effects = mediaCondition.getEffects();
            if(CollectionUtil.isNotEmpty(effects)){
                for(MediaCondition.MediaEffect effect : effects){
                    // Example: result true with effects [visiable 0, visiable 1] returns true at
                    // the second effect; result true with only [visiable 0] moves on to the next
                    // condition.
                    if(bResult && effect.getVisiable() == 1){
                        return true;
                    }else if(!bResult && effect.getVisiable() != 1){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void initPagerAdapter() {
        // Built once; initData later swaps in a new adapter, but this listener stays on the pager
        // and reads noTakePicMedias directly.
        if (photoAdapter == null) {
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {

                    // Page positions index noTakePicMedias, so showMedia follows the page the
                    // pager settles on.
                    showMedia = noTakePicMedias.get(position);
                    Log.i("haha", "onPageSelected: " + showMedia.getId());
                    if (taskInfo.isUseNewDetail()) {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setArrowMSEL(showMedia.getId());
                        // The two bottom-action flags depend on the item: both off for 2D drone
                        // images, the first on only for cloud items whose rname matches the stored
                        // login "rname", and both on for local items.
                        if (showMedia.getType() == Media.TYPE_2DFLY) {//无人机图片，不支持保存和删除
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {//云端
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                        } else {//本地
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true, true);
                        }
                    } else {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setArrowMSEL(showMedia.getId());
                        if (showMedia.getType() == Media.TYPE_2DFLY) {//无人机图片，不支持保存和删除
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true, true);
                        }
                    }

                    // Arrow visibility follows the page: no left arrow on the first page, no right
                    // arrow on the last.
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
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    private void initRecycler() {
        // Four-column grid over medias; the adapter holds that list instance, so later in-place
        // edits need only a notify.
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new AutoUiMediaAdapter(getActivity(), Media.class, R.layout.item_media_layout);
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    private void initView() {
        // Finds every view under rootView; it must run before initRecycler and initMediaConfig,
        // which use these views.
        groupRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_pic_group);
        dividerView = rootView.findViewById(R.id.view_pic_divider);
        mediasRecycler = (RecyclerView) rootView.findViewById(R.id.medies_recycler);

        showLayout = (RelativeLayout) rootView.findViewById(R.id.show_layout);

        showImg = (PhotoView) rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);

        leftImg = (ImageView) rootView.findViewById(R.id.left_img);

        rightImg = (ImageView) rootView.findViewById(R.id.right_img);

        viewImgVp = (ViewPagerFix) rootView.findViewById(R.id.view_img_vp);

        // Swiping is turned off, so the arrows and grid clicks are the only ways to change page.
        viewImgVp.setSlide(false);//禁止viewpager左右滑动

        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back from showMedia's index in the pager list; the first item or an item
                // not in the list (index -1) does nothing.
                int position = noTakePicMedias.indexOf(showMedia);
                if (position <= 0 || position >= noTakePicMedias.size()) {
                    return;
                }
                showMedia = noTakePicMedias.get(position - 1);
                position = noTakePicMedias.indexOf(showMedia);

                viewImgVp.setCurrentItem(position);

                if (taskInfo.isUseNewDetail()) {
                    // Same action rules as the page listener, with plane videos also treated as
                    // drone items.
                    if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {//无人机图片，不支持保存和删除
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false, false);
                    } else if (showMedia.isCloud()) {//云端
                        String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                    } else {//本地
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true, true);
                    }
                } else {
                    if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {//无人机图片，不支持保存和删除
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false, false);
                    } else if (showMedia.isCloud()) {
                        String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                    } else {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true, true);
                    }
                }
            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward; the last item or an item not in the list does nothing.
                int position = noTakePicMedias.indexOf(showMedia);
                if (position == noTakePicMedias.size() - 1 || position < 0) {
                    return;
                }

                showMedia = noTakePicMedias.get(position + 1);
                position = noTakePicMedias.indexOf(showMedia);
                viewImgVp.setCurrentItem(position);
                if (taskInfo.isUseNewDetail()) {
                    if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {//无人机图片，不支持保存和删除
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false, false);
                    } else if (showMedia.isCloud()) {//云端
                        String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                    } else {//本地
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
        });
    }

    /**
     * Lets other components deliver results by broadcast on the given action; from Android 13 the
     * receiver is registered as not exported, so outside apps cannot reach it.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        IntentFilter filter = new IntentFilter("com.leader.activity_for_result");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(activityResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(activityResultReceiver, filter);
        }
    }

    /**
     * Downloads the original of showMedia from the server into the user's gallery folder, records
     * it in the database, and points the list copies at the new file.
     */
    private void saveOrgImg(final View saveImg) {
        // Needs an online login and a working connection; otherwise it only toasts.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The button is hidden during the download and shown again on any failure.
        saveImg.setVisibility(View.GONE);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Example target: gallery id G and time 12345 give
                // USER_PATH/gallery/media/G/G_12345.jpg, with .mp4 for video and .mp3 for audio.
                String folder = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator +
                        "media" + File.separator + showMedia.getGalleryOrDailyTaskId();

                String endName = ".jpg";
                switch (showMedia.getType()) {
                    case Media.TYPE_VIDEO:
                        endName = ".mp4";
                        break;
                    case Media.TYPE_AUDIO:
                        endName = ".mp3";
                        break;
                }

                String name = showMedia.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + endName;
                Runnable todoAfterSave = null;

                if (mApp.getSurveyLogic().downloadFile(showMedia.getServerpath(), name, folder, error)) {
                    showMedia.setLocalPath(folder + File.separator + name);
                    //更新数据表
                    if (dataManager.insertMedia(showMedia, error)) {
                        // Only after insertMedia succeeds are the matching entries, found by id in
                        // both lists, given the new local path; these may be different objects
                        // from showMedia.
                        for (Media tmp : medias) {
                            if (showMedia.getId().equals(tmp.getId())) {
                                tmp.setLocalPath(showMedia.getLocalPath());
                                break;
                            }
                        }
                        for (Media tmp : noTakePicMedias) {
                            if (showMedia.getId().equals(tmp.getId())) {
                                tmp.setLocalPath(showMedia.getLocalPath());
                                break;
                            }
                        }

                        todoAfterSave = new Runnable() {
                            @Override
                            public void run() {
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                                ToastUtil.showMsgInCenterLong(mContext, "下载成功！");
                            }
                        };
                    } else {
                        todoAfterSave = new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(mContext, "保存失败！" + error.toString());
                                saveImg.setVisibility(View.VISIBLE);
                            }
                        };
                    }
                } else {
                    todoAfterSave = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                            saveImg.setVisibility(View.VISIBLE);
                        }
                    };
                }
                ThreadUtil.runOnUiThread(todoAfterSave);
            }
        });
    }

    //保存接口返回信息；
    private void setFlyResults(List<FlyResult> flyResults) {
        // Rebuilds mediaFlyResults from server results and writes each one to the local database;
        // it runs on the worker thread of getFlyResultOnline, and null or empty input leaves the
        // list empty.
        mediaFlyResults.clear();
        if (CollectionUtil.isEmpty(flyResults)) {
            return;
        }
        for (FlyResult res : flyResults) {
            Media media = new Media();
            media.setId(res.getId());
            media.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
            // The result tag becomes the typetype, with 0 given to StringUtil.getInt as its
            // fallback.
            media.setTypeType(StringUtil.getInt(res.getTag(), 0));
            media.setTime(res.getPssj());
            String orignalUrl = res.getViewurl();
            // Falls back to the signed view URL when the plain one is blank.
            if (StringUtils.isBlank(orignalUrl)) {
                orignalUrl = res.getViewUrlSign();
            }
            media.setFlyViewUrl(orignalUrl);
            media.setFlyFormat(res.getFormat());
            media.setLat(res.getLatitude());
            media.setLon(res.getLongitude());
            media.setAzimuth(res.getPsjd());
            media.setVideorecord(res.getVideorecord());
            media.setYuntai(res.getPsfyj());
            media.setAltitude(res.getPsgd());

            // jpg becomes a 2D drone image and mp4 a plane video, each inserted or updated by id;
            // other formats are stored only if they carry a 3D tile.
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

            // tilestate 2 turns the item into a 3D tile, overriding the type set above.
            if (res.getTilestate() == 2) {
                //有3D
                boolean fileCached = false;
                media.set_3DdownLoadUrl(res.getTileurl());
                media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                media.setType(Media.TYPE_3DTITLE);

                // For a known id the cached 3D state is loaded onto the media; a download that was
                // in progress gets flyNeedProgrees, so the grid restarts it when the tile is
                // drawn.
                if (dataManager.checkFlyMediaExists(media.getId())) {
                    //有三维缓存
                    dataManager.getFlyMediaInfos(media.getId(), media);

                    if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                        media.setFlyNeedProgrees(true);
                    }

                    // Cached state is kept only when some bytes were downloaded and the archive or
                    // its extracted folder still exists; otherwise the item is reset to not
                    // downloaded.
                    if (media.get_3DdownSize() == 0) {
                        //没有下载 或者取消下载
                        media.set_3DdownLoadUrl(res.getTileurl());
                        media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                        media.set_3DzipState(0);
                    } else {
                        File ziFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                        File unZipForder = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                        if (ziFile.exists() || unZipForder.exists()) {
                            //本地已有文件，保留缓存状态
                            fileCached = true;
                        } else {
                            //没有下载 或者取消下载
                            media.set_3DdownLoadUrl(res.getTileurl());
                            media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                            media.set_3DzipState(0);
                        }
                    }

                } else {
                    //没有缓存
                    media.setApplied(true);
                    dataManager.insertMedia(media, error);
                }
                // Stored 3D state is overwritten only when no local files back it, so a finished
                // or partial download survives a refresh.
                if (!fileCached) {
                    dataManager.update3DMediaInfos(media);
                }

            }
            mediaFlyResults.add(media);
        }
    }

    //相机拍照
    private void takeCamera(String type) {
        // Requires GPS to be on before the capture activity is opened.
        if (!PhoneUtil.isGPSOpen(getActivity())) {
            ToastUtil.showMsg(mContext, "GPS未开启！");
            return;
        }
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        // The capture activity receives the task, database path and gallery id so it can store the
        // media itself; its result returns under TAKE_MEDIO.
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("db_path", dbPath);
        intent.putExtra("drone_num", mediaFlyResults.size());
        // When a config id is given, its typetype tags the capture; an unknown id sends no
        // typetype.
        if (!TextUtils.isEmpty(type)) {
            AutoMediaConfig config = mediaConfigMap.get(type);
            if (config != null) {
                intent.putExtra("f_type_type", config.getTypetype());
            }
        }
        intent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent, TAKE_MEDIO);
    }

    /**
     * Annotated for the camera permission under request code 122, matching
     * onTakeMediaPermissionCancel.
     */
    @Permission(value = Manifest.permission.CAMERA, requestCode = 122)
    private void takeConfigMedias(final String mediaConfId) {
        // With no usable camera it only toasts; otherwise it continues through the
        // audio-permission overload for this config.
        if (!hasCamera(mContext)) {
            ToastUtil.showMsg(mContext, "没有摄像头！");
            return;
        } else {
            getAudioPermission(mediaConfId);
            return;
        }
    }

    /**
     * Camera-permission entry for the generic add tile; it continues to the no-argument overload,
     * which opens the capture activity with no typetype.
     */
    @Permission(value = Manifest.permission.CAMERA, requestCode = 122)
    private void takeMedias() {
        getAudioPermission();
    }

    /**
     * Chooses the extractor by extension; a file ending in neither .rar nor .zip is left as is and
     * its zip state does not change.
     */
    private void unZipFile(File serverfile, File unZipfile, final Media media) {
        if (serverfile.getName().endsWith(".rar")) {//判断文件名是否以.rar为后缀名，如果是执行解压缩
            //获取当前压缩文件
            ZipUtils.UnRarFolder(serverfile.getAbsolutePath(), unZipfile.getAbsolutePath(), new IUnZipProgress() {
                // Every callback writes the zip state to the Media, the database and the grid;
                // success also records the extract path.
                @Override
                public void onStart(long size) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long current, long size) {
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

                @Override
                public void onFail(Exception e) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPERROR);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                    Observable.error(new Throwable(e.getMessage()));
                }
            });
        } else if (serverfile.getName().endsWith(".zip")) {//判断文件名是否以.zip为后缀名，如果是执行解压缩
            //获取当前压缩文件
            ZipUtils.UnZipFolder(serverfile.getAbsolutePath(), unZipfile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long size) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long current, long size) {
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
     * Redraws the grid on the main thread after a state change made on any thread.
     */
    private void updataAdapter(final Media media) {
        Observable.just(media)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Media>() {
                    @Override
                    public void accept(Media media) throws Exception {
                        if (mediaAdapter != null) {
                            if (mediaAdapter.getItems() != null) {
                                List items = mediaAdapter.getItems();
                                //只是更新状态 并没有删除和新增
                                if (!items.contains(media)) {
                                    Media oldMedia = null;
                                    for (Object item : items) {
                                        Media itemMedia = (Media) item;
                                        if (itemMedia.getId().equals(media.getId())) {
                                            oldMedia = itemMedia;
                                            break;
                                        }
                                    }
                                    if (oldMedia == null) {
                                        return;
                                    }
                                    items.indexOf(oldMedia);
                                }
                                mediaAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

    }

    /**
     * Lets the host ask whether media were added or removed since the last resetChange.
     */
    @Override
    public boolean checkChange() {
        return haveChange;
    }

    /**
     * Opens the capture activity with no config typetype; annotated for record audio under request
     * code 12, matching videoCancel.
     */
    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void getAudioPermission() {
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        intent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("db_path", dbPath);
        intent.putExtra("drone_num", mediaFlyResults.size());//无人机的图片
        intent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent, TAKE_MEDIO);
    }

    /**
     * Configs with isUpload 1 offer a choice between the camera and the picker; others go straight
     * to the camera. The id must exist in mediaConfigMap.
     */
    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void getAudioPermission(final String mediaConfId) {
        AutoMediaConfig mediaConfig = mediaConfigMap.get(mediaConfId);
        if (mediaConfig.getIsUpload() == 1) {
            final QuestionPicSourceDialog dlg = new QuestionPicSourceDialog(mContext, 0);
            dlg.setOnPicSourceDialogListener(new QuestionPicSourceDialog.OnPicSourceClickListener() {
                @Override
                public void takepic(int type) {
                    dlg.dismiss();
                    takeCamera(mediaConfId);
                }

                @Override
                public void choose(int type) {
                    dlg.dismiss();
                    select(mediaConfId);
                }
            });
            dlg.show();
        } else {
            takeCamera(mediaConfId);
        }
    }

    /**
     * Rebuilds medias, noTakePicMedias and photos in place, adds placeholder tiles, swaps in a new
     * pager adapter, then loads drone results online or locally, which also appends the cloud
     * toggle tile.
     */
    public void initData(boolean isOnline) {
        // Without a tuban nothing is cleared or loaded.
        if (tuban == null) {
            return;
        }
        medias.clear();
        noTakePicMedias.clear();
        photos.clear();
        // Online preview takes only the photos and videos from onlineMedias and adds them to both
        // lists.
        if (mIsOnlinePreview) {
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
        } else {
            //用来展示
            if (isGroup) {
                // Same filter construction as getFlyResultLocal; with "all" selected no term is
                // added and every media of the tuban is queried.
                StringBuilder findCondition = new StringBuilder();
                findCondition.append("and (");
                for (AutoMediaConfig config : mediaConfigMap.values()) {
                    if (chosenGroupCode == config.getPictureGroupCode()) {
                        findCondition.append(" f_typetype = ");
                        findCondition.append(config.getTypetype());
                        findCondition.append(" or ");
                    }
                }
                if (findCondition.length() > 5) {
                    findCondition.deleteCharAt(findCondition.length() - 1);
                    findCondition.deleteCharAt(findCondition.length() - 1);
                    findCondition.deleteCharAt(findCondition.length() - 1);
                    findCondition.append(" ) ");
                }

                String where = "f_galleryid=?";
                if (findCondition.length() > 5) {
                    where += findCondition.toString();
                }

                String[] agrs = {tuBanKeyValue.get(F_ID)};

                // Newest first; a null result shows the error text and leaves the lists without
                // stored media.
                List<Media> list = dataManager.selectMedias(where, agrs, "order by f_time desc", null, error);

                if (list == null) {
                    ToastUtil.showMsg(mContext, error.toString());
                }
                if (list != null) {
                    for (Media media : list) {
                        // Only photos and videos are taken here; drone and 3D items come from the
                        // drone step that follows.
                        if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO) {
                            this.medias.add(media);
                            this.noTakePicMedias.add(media);
                            if (media.getType() == Media.TYPE_PHOTO) {
                                photos.add(media);
                            }
                        }
                    }
                }

                // Cloud items are re-added after a reload only while showCloud is set, filtered to
                // the chosen group.
                if (showCloud && CollectionUtil.isNotEmpty(cloudMedias)) {
                    if (isGroup) {
                        List<Media> group = getCloudMediaByGroup(cloudMedias);
                        if (CollectionUtil.isNotEmpty(group)) {
                            medias.addAll(group);
                            noTakePicMedias.addAll(group);
                        }
                    } else {
                        showCloud = true;
                        medias.addAll(cloudMedias);
                        noTakePicMedias.addAll(cloudMedias);
                    }
                }
            } else {
                String where = "f_galleryid=?";
                String[] agrs = {tuBanKeyValue.get(F_ID)};
                List<Media> list = dataManager.selectMedias(where, agrs, "order by f_time desc", null, error);
                if (list == null) {
                    ToastUtil.showMsg(mContext, error.toString());
                }
                if (list != null) {
                    for (Media media : list) {
                        if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO) {
                            this.medias.add(media);
                            this.noTakePicMedias.add(media);
                            if (media.getType() == Media.TYPE_PHOTO) {
                                photos.add(media);
                            }
                        }
                    }
                }
                // Same cloud rule for the ungrouped layout.
                if (showCloud && CollectionUtil.isNotEmpty(cloudMedias)) {
                    if (isGroup) {
                        List<Media> group = getCloudMediaByGroup(cloudMedias);
                        if (CollectionUtil.isNotEmpty(group)) {
                            medias.addAll(group);
                            noTakePicMedias.addAll(group);
                        }
                    } else {
                        showCloud = true;
                        medias.addAll(cloudMedias);
                        noTakePicMedias.addAll(cloudMedias);
                    }
                }
            }
        }


        //需要判断一下config，最前面加照相图片
        if (!mIsOnlinePreview) {
            if (taskInfo.f_pic_isdefault == 0) {
                List<AutoMediaConfig> values = new ArrayList<>(mediaConfigMap.values());

                // Sorted by typetype descending and then each inserted at index 0, so they end up
                // ascending at the front; example: typetypes 1, 3, 2 sort to 3, 2, 1 and display
                // as 1, 2, 3.
                Collections.sort(values, new Comparator<AutoMediaConfig>() {
                    @Override
                    public int compare(AutoMediaConfig o1, AutoMediaConfig o2) {
                        return o2.getTypetype() - o1.getTypetype();
                    }
                });

                for (AutoMediaConfig item : values) {
                    Media takeMedia;
                    if (!isGroup) {
                        takeMedia = new Media();
                    } else {
                        if (item == null) {
                            continue;
                        }
                        // In group mode only configs of the chosen group get a placeholder, so the
                        // "all" chip shows none.
                        if (item.getPictureGroupCode() != chosenGroupCode) {
                            continue;
                        }
                        takeMedia = new Media();
                    }

                    // The placeholder carries the config id, which checkMediaInConfig recognises
                    // when drawing and clicking.
                    takeMedia.setId(item.getId());
                    medias.add(0, takeMedia);
                }
            } else {
                // The default config uses the single generic add tile at the front and the cloud
                // toggle tile at the end.
                medias.add(0, takeMedia);
                if (!"dcwy".equals(taskInfo.f_remark)) {
                    medias.add(zoomCloudMedia);
                }

            }
        }

        mediaAdapter.notifyDataSetChanged();
        // A fresh pager adapter over the same list makes the pager rebuild its pages from the
        // reloaded contents.
        photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
        viewImgVp.setAdapter(photoAdapter);
        if (!mIsOnlinePreview) {
            if (isOnline) {
                getFlyResultOnline();
            } else {
                getFlyResultLocal();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result reloads local media and group counts and refreshes the detail manager's
        // layers and nav icon; "isAdd" counts as true when the extra is absent.
        if (requestCode == TAKE_MEDIO) {
            //展示没用数据的
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("isAdd", true)) {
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
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A delete reported from the viewer runs the delete flow for showMedia through its
                // confirm dialog.
                if (data.getBooleanExtra("isDel", false)) {
                    //需要刷新
                    haveChange = true;
                    onDelPhotoClick();
                }
            }
        } else if (requestCode == PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            // Each picked path is checked against the limits, copied into saveDir, recompressed if
            // large, stored as a new photo with mTypetype, and appended to both lists; the loop
            // stops at the first path that hits a limit.
            ArrayList<String> paths = data.getStringArrayListExtra("picker_result");
            if (paths != null) {
                haveChange = true;
                for (String path : paths) {
                    boolean canAdd = true;
                    // Limits apply only through configs whose typetype equals mTypetype; with no
                    // such config any number of paths is added.
                    for (AutoMediaConfig config : mediaConfigMap.values()) {
                        if (config.getTypetype() == mTypetype) {
                            //数量控制
                            String amountOnce = config.getAmount();
                            if (!TextUtils.isEmpty(config.getAmountOnce())) {
                                String[] amountArr = config.getAmountOnce().split(",");
                                if (amountArr.length > 1) {
                                    amountOnce = amountArr[1];
                                }
                            }

                            String where = "f_galleryid=? and f_typetype=?";
                            String[] agrs = {tuBanKeyValue.get(F_ID), String.valueOf(mTypetype)};
                            // Counts are read from the database for every path, so photos inserted
                            // earlier in the same loop count toward the limit.
                            int count = dataManager.getMediaNum(where, agrs, error);

                            if (count >= StringUtil.getInt(amountOnce, 0)) {
                                canAdd = false;
                                Toast.makeText(mContext, "当前类型最多选取" + amountOnce + "张照片和视频", Toast.LENGTH_LONG).show();
                                break;
                            }

                            // The tuban-wide cap applies only when the object form of the config
                            // set `totalMax` above zero. Reaching it stops the remaining paths; the
                            // list refresh at the end still runs.
                            if (groupMediaConfig != null && groupMediaConfig.getTotalMax() > 0) {
                                String where2 = "f_galleryid=? ";
                                String[] agrs2 = {tuBanKeyValue.get(F_ID)};
                                int totalCount = dataManager.getMediaNum(where2, agrs2, error);
                                if (totalCount >= groupMediaConfig.getTotalMax()) {
                                    canAdd = false;
                                    Toast.makeText(mContext, "当前图斑最多选取" + groupMediaConfig.getTotalMax() + "张照片和视频", Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }
                        }
                    }
                    if (!canAdd) {
                        break;
                    }
                    File file = new File(path);
                    if (file.exists()) {
                        // A file with the same name already in saveDir is reused and not copied
                        // again.
                        if (!new File(saveDir).exists()) {
                            new File(saveDir).mkdirs();
                        }
                        String savePath = saveDir + File.separator + file.getName();
                        File newFile = new File(savePath);

                        if (!newFile.exists()) {
                            try {
                                newFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            FileUtil.copyFile(path, savePath);
                        }

                        // Re-encodes once at quality 40 when the saved file is `SIZE10M` or more.
                        if (newFile.length() >= SIZE10M) {
                            Bitmap origBmp = BitmapFactory.decodeFile(savePath);
                            ImgCompressUtil.qualityCompress(origBmp, newFile, 40);
                        }

                        final Media media = new Media();
                        // New photos get a random UUID and the current time in milliseconds; the
                        // server path follows media/<user id>/<f_id>/<time>/<type>/<id>.jpg.
                        media.setId(UUID.randomUUID().toString());
                        media.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
                        media.setLocalPath(savePath);
                        media.setTime(String.valueOf(System.currentTimeMillis()));
                        media.setType(Media.TYPE_PHOTO);
                        media.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", mApp.getUserID(),
                                tuBanKeyValue.get(F_ID), media.getTime(), media.getType(), media.getId(), "jpg"));
                        //赋值type的type，
                        media.setTypeType(mTypetype);

                        dataManager.insertMedia(media, error);
                        medias.add(media);

                        noTakePicMedias.add(media);
                    }
                }
                // Moves the cloud toggle tile back behind the new photos, unless the task is
                // "dcwy".
                medias.remove(zoomCloudMedia);
                if (!"dcwy".equals(taskInfo.f_remark)) {
                    medias.add(zoomCloudMedia);
                }

                if (mediaAdapter != null)
                    mediaAdapter.notifyDataSetChanged();
                if (photoAdapter != null)
                    photoAdapter.notifyDataSetChanged();
                setGroupCount();
            }
        }
    }

    /**
     * Closes the viewer and shows the grid again, restoring the detail manager's snap/save button
     * and clearing its selected-media marker.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: the receiver and views come first, the grid adapter must exist before
        // initMediaConfig fills it, and initMediaConfig(true) fetches drone results online.
        rootView = inflater.inflate(R.layout.fragment_group_photo, container, false);
        mContext = getActivity();
        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initMediaConfig(true);

        return rootView;
    }

    /**
     * Refuses to delete 2D drone images and other users' cloud items, then asks for confirmation;
     * plane videos and local items pass. With showMedia null the dialog still opens, but
     * confirming does nothing.
     */
    @Override
    public void onDelPhotoClick() {
        if (showMedia != null) {
            if (showMedia.getType() == Media.TYPE_2DFLY) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            }
            if (showMedia.isCloud() && !((String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "")).equals(showMedia.getRname())) {
                ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                return;
            }
        }

        final LogoffDialog logoffDlg = new LogoffDialog(mContext, null, "确定删除吗？", 2);
        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {

            @Override
            public void setConfirm(LogoffDialog dialog) {
                logoffDlg.dismiss();
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Cloud items are deleted on the server; a local item loses its
                            // database row matching both its id and this tuban's f_id, and always
                            // counts as deleted.
                            if (showMedia.isCloud()) {
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            } else {
                                String where = F_ID + " = ? and f_galleryid =?";
                                String[] agrs = {showMedia.getId(), tuBanKeyValue.get(F_ID)};
                                dataManager.deleteMedia(where, agrs);
                                bDel = true;
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // After a successful delete the item leaves every list,
                                        // the viewer closes, and the map layers, nav icon and
                                        // group counts refresh.
                                        medias.remove(showMedia);
                                        cloudMedias.remove(showMedia);
                                        photos.remove(showMedia);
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
     * Unregisters the receiver registered in onCreateView, so result broadcasts sent after the
     * view is gone no longer reach this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    /**
     * Copies a local item's file into SAVE_MEDIAS_PATH under the same name and asks the media
     * scanner to index it; drone and cloud items are refused, and an item with no existing file is
     * skipped without a message.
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
                String path = showMedia.getLocalPath();
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        if (FileUtil.copyFile(file.getParent(), file.getName(), SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error)) {
                            //保存成功
                            Uri uri = Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName()));
                            //发送系统广播
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            ToastUtil.showMsg(mContext, "保存成功！");
                        } else {
                            ToastUtil.showMsg(mContext, "保存失败：" + error);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Bridges broadcasts to onActivityResult: -9876 marks a missing code, and the broadcast intent
     * itself is passed on as the result data.
     */
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            int requestCode = data.getIntExtra("request_code", -9876);
            int resultCode = data.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Keeps the viewer sized to the sliding panel: full parent when closed, exitOffset minus
     * maxOffset high when opened, and unchanged in other states.
     */
    @Override
    public void onScrollChange() {//这里的滑动逻辑，使用上滑下滑过程中展示图片的组件也可以跟随上滑下滑。
        if (scrollLayout != null && showLayout != null) {
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                showLayout.setLayoutParams(layoutParams);
            } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
                showLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Called for request code 122, the camera permission on takeMedias and takeConfigMedias.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {//拍照没权限
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * Called for request code 12, the record-audio permission on both getAudioPermission
     * overloads.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }


    /**
     * Clears the change flag once the host has handled the change.
     */
    @Override
    public void resetChange() {
        haveChange = false;
    }

    /**
     * Records the chosen config's typetype for the picker result; an empty or unknown id keeps the
     * previous mTypetype. The picker opens in select_mode 1 without its own camera.
     */
    public void select(String mediaConfId) {
        if (!TextUtils.isEmpty(mediaConfId)) {
            AutoMediaConfig config = mediaConfigMap.get(mediaConfId);
            if (config != null) {
                mTypetype = config.getTypetype();
            }
        }
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        //true代表显示相机，false代表不显示
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        startActivityForResult(intent, PHOTO_CODE);
    }


    /**
     * Writes each group's stored-media count into its chip entry with one count query per group;
     * the "all" entry has no matching configs, so its query counts every media of the tuban.
     */
    public void setGroupCount() {
        if (isGroup && groupConfigs.size() > 0) {
            if (CollectionUtil.isNotEmpty(groupConfigs)) {
                for (AutoMediaConfig item : groupConfigs) {
                    StringBuilder findCondition = new StringBuilder();
                    findCondition.append("and (");
                    for (AutoMediaConfig config2 : mediaConfigMap.values()) {
                        if (item.getPictureGroupCode() == config2.getPictureGroupCode()) {
                            findCondition.append(" f_typetype = ");
                            findCondition.append(config2.getTypetype());
                            findCondition.append(" or ");
                        }
                    }
                    if (findCondition.length() > 5) {
                        findCondition.deleteCharAt(findCondition.length() - 1);
                        findCondition.deleteCharAt(findCondition.length() - 1);
                        findCondition.deleteCharAt(findCondition.length() - 1);
                        findCondition.append(" ) ");
                    }

                    String where2 = "f_galleryid=?";
                    if (findCondition.length() > 5) {
                        where2 += findCondition.toString();
                    }

                    String[] agrs2 = {tuBanKeyValue.get(F_ID)};
                    int num = dataManager.getMediaNum(where2, agrs2, error);
                    item.setGroupCount(num);
                }
            }
            if (groupAdapter != null) {
                groupAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Binds grid tiles: placeholder and sentinel tiles, drone and 3D items, the cloud toggle,
     * cloud items and local or preview media, each with its own image source, badges and click
     * action.
     */
    private class AutoUiMediaAdapter extends CommonAdapter<Media> {

        public AutoUiMediaAdapter(Context context, Class<? extends Media> modelClass, int layoutId) {
            super(context, modelClass, layoutId);
        }

        @Override
        protected void convert(CommonViewHolder holder, final Media media, int position) {
            // Square tiles a quarter of the screen wide fill the four-column grid exactly.
            holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4)); //设置宽高相等
            final ImageView imageView = (ImageView) holder.getView(R.id.item_img);
            final TextView textView = (TextView) holder.getView(R.id.config_name);
            final ImageView videoIcon = (ImageView) holder.getView(R.id.video_icon);
            final TextView downlodeTv = (TextView) holder.getView(R.id.downlode_tv);
            final View _3d_layout = (RelativeLayout) holder.getView(R.id._3d_layout);
            final TextView progressTv = (TextView) holder.getView(R.id.progress_tv);
            final View stateLl = (LinearLayout) holder.getView(R.id.state_ll);
            final ImageView stateIcon = (ImageView) holder.getView(R.id.state_icon);
            final TextView stateTv = (TextView) holder.getView(R.id.state_tv);

            ImageView iv_cloud = (ImageView) holder.getView(R.id.iv_cloud);
            TextView tv_rname = (TextView) holder.getView(R.id.tv_rname);
            TextView tv_date = (TextView) holder.getView(R.id.tv_date);

            // Cloud items show a cloud badge, the uploader's rname and the capture date.
            if (media.isCloud()) {//云端
                iv_cloud.setVisibility(View.VISIBLE);
                tv_rname.setVisibility(View.VISIBLE);
                tv_date.setVisibility(View.VISIBLE);
            } else {
                iv_cloud.setVisibility(View.GONE);
                tv_rname.setVisibility(View.GONE);
                tv_date.setVisibility(View.GONE);
            }

            // 3D tiles are drawn from their download state and, once downloaded, their zip state.
            if (media.getType() == Media.TYPE_3DTITLE) {
                if (media.get_3DdataLoadState() == Media._3DSTATE_NODOWN) {
                    downlodeTv.setVisibility(View.VISIBLE);
                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                    if (_3d_layout.getVisibility() != View.VISIBLE) {
                        _3d_layout.setVisibility(View.VISIBLE);
                    }

                    String progress = "0%";
                    if (media.get_3DtotalSize() != 0) {
                        // Percentage from the stored sizes; example: 512 of 2048 bytes gives 25%.
                        progress = ((int) (media.get_3DdownSize() * 100.0 / media.get_3DtotalSize())) + "%";
                    }
                    progressTv.setText(progress);
                    Glide.with(mContext).load(R.drawable.play_video_icon).into(stateIcon);
                    stateLl.setVisibility(View.VISIBLE);
                    stateTv.setText("正在下载");

                    downlodeTv.setVisibility(View.GONE);

                    // When setFlyResults restored a download that is still running, the live call
                    // is cancelled and downLoadAndShow3D restarts it; that method clears the flag,
                    // so the restart happens once.
                    if (media.isFlyNeedProgrees() && DownloadManager.callIsExecuted(media.get_3DdownLoadUrl())) {
                        DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                        downLoadAndShow3D(media);
                    }

                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN &&
                        media.get_3DzipState() == Media._3DSTATE_UNZIP) {
                    _3d_layout.setVisibility(View.VISIBLE);
                    progressTv.setText("下载完成");
                    stateLl.setVisibility(View.GONE);
                } else if (media.get_3DdataLoadState() == Media._3DSTATE_PASUE) {
                    _3d_layout.setVisibility(View.VISIBLE);

                    String progress = "0%";
                    if (media.get_3DtotalSize() != 0) {
                        progress = ((int) (media.get_3DdownSize() * 100.0 / media.get_3DtotalSize())) + "%";
                    }
                    progressTv.setText(progress);
                    stateIcon.setImageResource(R.drawable.pause_video_icon);
                    stateTv.setText("暂停下载");
                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                    _3d_layout.setVisibility(View.VISIBLE);
                    progressTv.setText("正在解压");
                    stateLl.setVisibility(View.GONE);
                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                    // An extracted tile hides the status overlay and shows the green view button
                    // instead.
                    _3d_layout.setVisibility(View.VISIBLE);
                    progressTv.setText("解压完成");
                    stateLl.setVisibility(View.GONE);

                    _3d_layout.setVisibility(View.GONE);
                    downlodeTv.setVisibility(View.VISIBLE);
                    downlodeTv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                    downlodeTv.setText("查看");
                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                    _3d_layout.setVisibility(View.VISIBLE);
                    progressTv.setText("解压错误");
                    stateLl.setVisibility(View.GONE);
                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOAD_ERROR) {
                    _3d_layout.setVisibility(View.VISIBLE);
                    progressTv.setText("下载错误");
                    stateLl.setVisibility(View.GONE);
                }
            } else {
                _3d_layout.setVisibility(View.GONE);
                downlodeTv.setVisibility(View.GONE);
            }
            // Checks run in this order, so placeholder and sentinel tiles are matched before any
            // type-based branch.
            if (media.equals(takeMedia)) {
                Glide.with(mContext)
                        .asBitmap()
                        .load(R.drawable.add_new_pic)
                        .into(imageView);
            } else if (taskInfo.f_pic_isdefault == 0 && checkMediaInConfig(media.getId())) {
                // Capture placeholder for a config: a camera icon plus the config's type name in
                // the config's color.
                Glide.with(mContext)
                        .asBitmap()
                        .load(R.drawable.icon_config_take_pic)
                        .into(imageView);
                textView.setVisibility(View.VISIBLE);
                AutoMediaConfig config = mediaConfigMap.get(media.getId());

                textView.setTextColor(Color.parseColor(config.getColor()));

                textView.setText(config.getType());

            } else if (media.equals(takeMediaAfter)) {
                Glide.with(mContext)
                        .asBitmap()
                        .load(R.drawable.zzh_take_pic6)
                        .into(imageView);
            } else if (media.equals(takeMediaPlane)) {
                Glide.with(mContext)
                        .asBitmap()
                        .load(R.drawable.airplane_pic2)
                        .apply(new RequestOptions().centerCrop())
                        .into(imageView);
            } else if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                // Plane video in mp4 uses its view URL as the thumbnail; anything else gets the
                // default drone icon.
                if (media.getType() == Media.TYPE_PLANE_VEDIO && "mp4".equals(media.getFlyFormat())) {
                    String picPath = media.getFlyViewUrl();
                    Glide.with(mContext)
                            .asBitmap()
                            .load(picPath)
                            .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips))
                            .apply(new RequestOptions().centerCrop())
                            .into(imageView);
                } else {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.icon_fly_3d_def)
                            .apply(new RequestOptions().centerCrop())
                            .into(imageView);
                }

            } else if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE || !TextUtils.isEmpty(media.getFlyViewUrl())) {
                // Covers drone and 3D items and anything else with a view URL; jpg drone images
                // load from the view URL, the rest get the default icon.
                textView.setVisibility(View.GONE);
                if (media.getType() == Media.TYPE_2DFLY && "jpg".equals(media.getFlyFormat())) {
                    String picPath = media.getFlyViewUrl();
                    // URLs containing "obs" get a resize query for a 100×100 thumbnail.
                    if (picPath.contains("obs")) {
                        picPath = picPath + "?x-image-process=image/resize,m_fixed,h_100,w_100";
                    }
                    Glide.with(mContext)
                            .asBitmap()
                            .load(picPath)
                            .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips))
                            .apply(new RequestOptions().centerCrop())
                            .into(imageView);
                } else {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.icon_fly_3d_def)
                            .apply(new RequestOptions().centerCrop())
                            .into(imageView);
                }
            } else if (media.equals(zoomCloudMedia)) {
                // The toggle tile's icon shows whether cloud items are currently listed.
                textView.setVisibility(View.GONE);
                if (showCloud) {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.zoom_cloud_pic)
                            .into(imageView);
                } else {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(R.drawable.view_cloud_pic)
                            .into(imageView);
                }
            } else if (media.isCloud()) {//云端
                textView.setVisibility(View.GONE);
                String picPath;
                // Cloud thumbnails prefer the download URL and fall back to the server path;
                // photos on "obs" get a 100-high resize query.
                if (TextUtils.isEmpty(media.getDownloadUrl())) {
                    picPath = media.getServerpath();
                } else {
                    picPath = media.getDownloadUrl();
                }
                if (media.getType() == Media.TYPE_PHOTO && picPath.contains("obs")) {
                    picPath = picPath + "?x-image-process=image/resize,m_fixed,h_100";
                }

                Glide.with(mContext)
                        .asBitmap()
                        .load(picPath)
                        .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                        .into(imageView);

                tv_rname.setText(media.getRname());
                // The date is formatted from the item time in milliseconds with the shared
                // yyyy-MM-dd pattern.
                tv_date.setText(TimeUtil.stampToDate(sdf, Long.valueOf(media.getTime())));
            } else {
                textView.setVisibility(View.GONE);
                String picPath;
                // Preview mode loads by download URL; otherwise an existing local file is
                // preferred over the server path.
                if (mIsOnlinePreview) {
                    picPath = media.getDownloadUrl();
                    if (media.getType() == Media.TYPE_PHOTO && picPath.contains("obs")) {
                        picPath = picPath + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                } else if (!TextUtils.isEmpty(media.getLocalPath()) && new File(media.getLocalPath()).exists()) { //本地
                    picPath = media.getLocalPath();
                } else { //在线
                    picPath = media.getServerpath();
                    if (media.getType() == Media.TYPE_PHOTO && picPath.contains("obs")) {
                        picPath = picPath + "?x-image-process=image/resize,m_fixed,h_100";
                    }
                }
                Glide.with(mContext)
                        .asBitmap()
                        .load(picPath)
                        .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                        .into(imageView);
            }

            // Both local videos and plane videos show the play badge.
            if (media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_PLANE_VEDIO) {
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                videoIcon.setVisibility(View.GONE);
            }

            ImageView imgTypeType = (ImageView) holder.getView(R.id.img_type_type);
            // A colored type dot appears on real photos, videos and drone images with a non-zero
            // typetype; 102 and 101 get fixed icons, other values the color of the first config
            // with that typetype.
            if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_2DFLY) {
                if (media.equals(takeMedia) || media.equals(takeMediaPlane) || media.equals(takeMediaAfter)) {
                    imgTypeType.setVisibility(View.GONE);
                } else {


                    imgTypeType.setVisibility(View.VISIBLE);
                    if (media.getTypeType() != 0) {

                        if (media.getTypeType() == 102) {
                            Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(imgTypeType);
                        } else if (media.getTypeType() == 101) {
                            Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(imgTypeType);
                        } else {
                            Iterator<String> iterator = mediaConfigMap.keySet().iterator();
                            AutoMediaConfig config;
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                config = mediaConfigMap.get(key);
                                if (config == null) {
                                    continue;
                                }
                                if (config.getTypetype() == media.getTypeType()) {
                                    ColorDrawable drawColor = new ColorDrawable(Color.parseColor(config.getColor()));
                                    Glide.with(mContext).load(drawColor).apply(new RequestOptions().circleCrop()).into(imgTypeType);
                                    break;
                                }
                            }

                        }
                    } else {
                        imgTypeType.setVisibility(View.GONE);
                    }
                }
            } else {
                imgTypeType.setVisibility(View.GONE);
            }

            // Click actions follow the same order as the image checks: generic add, config
            // capture, the two sentinel tiles, osgb links, 3D tiles, the cloud toggle, and finally
            // opening the viewer.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (media.equals(takeMedia)) {
                        takeMedias();
                    } else if (taskInfo.f_pic_isdefault == 0 && checkMediaInConfig(media.getId())) {
                        takeConfigMedias(media.getId());
                    } else if (media.equals(takeMediaAfter)) {
                        // The camera permission is checked directly here because this path does
                        // not go through an annotated permission method.
                        boolean hasPermissionForCamera = (PermissionChecker.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
                        if (!hasPermissionForCamera) {//由于需要开启相机，检查是否有相机权限
                            ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
                        } else {
                            ToastUtil.showMsg(mContext, "请完成整治后拍摄该类型照片！");
                            Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
                            intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
                            intent.putExtra("isRecordMode", false);
                            intent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
                            intent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
                            intent.putExtra("drone_num", mediaFlyResults.size());//无人机的图片
                            intent.putExtra("taskinfo", taskInfo);
                            intent.putExtra("db_path", dbPath);
                            intent.putExtra("request_code", TAKE_MEDIO);
                            intent.putExtra("f_type_type", 102);//整治后拍摄
                            startActivityForResult(intent, TAKE_MEDIO);
                        }
                    } else if (media.equals(takeMediaPlane)) {
                        mApp.getUserName();
                        mApp.getSurveyLogic().getSession();
                        String fieldName = null;
                        // The display-name field comes from the list fieldname in f_configinfo,
                        // else f_tbbh for "zjd" tasks and f_tbmc otherwise; a field not on the
                        // tuban leaves the name empty.
                        if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
                            try {
                                ListShowConfigInfo listConfig = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                if (listConfig != null && listConfig.getList() != null) {
                                    fieldName = listConfig.getList().getFieldname();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (TextUtils.isEmpty(fieldName)) {
                            if ("zjd".equals(taskInfo.f_remark)) {
                                fieldName = "f_tbbh";
                            } else {
                                fieldName = "f_tbmc";
                            }
                        }
                        String name = "";
                        for (TaskField field : tuban.getTaskFields()) {
                            if (field.f_fieldname.equals(fieldName)) {
                                name = String.valueOf(field.getValue());
                                break;
                            }
                        }
                        // Passes f_shape1 when set and falls back to f_shape.
                        UAVutil.callUAV(mContext, tuBanKeyValue.get(F_ID), TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1), null, name, taskInfo, null);
                    } else if (!TextUtils.isEmpty(media.getFlyViewUrl()) && TextUtils.isEmpty(media.get_3DdownLoadUrl()) && "osgb".equals(media.getFlyFormat())) {
                        // An osgb item with a view URL and no 3D download URL opens that URL in an
                        // external viewer.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getFlyViewUrl()));
                        startActivity(intent);
                    } else if (media.getType() == Media.TYPE_3DTITLE && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {
                        // A 3D tile click steps through its state: downloading pauses, not started
                        // or paused or failed starts again behind a blocking progress dialog,
                        // extracted opens the 3D view, extracting only toasts, and an extraction
                        // error re-extracts the existing archive.
                        if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                            //正在下载      ，事件为取消下载
                            DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                            media.set_3DdataLoadState(Media._3DSTATE_PASUE);
                            updataAdapter(media);
                        } else if (media.get_3DdataLoadState() == Media._3DSTATE_NODOWN ||
                                media.get_3DdataLoadState() == Media._3DSTATE_PASUE ||
                                media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOAD_ERROR) {
                            if (mProgress == null) {
                                mProgress = new ProgressDialog(mContext);
                                mProgress.setCanceledOnTouchOutside(false);
                                mProgress.setCancelable(false);
                            }
                            mProgress.setTitle("请稍后..");
                            mProgress.show();
                            downLoadAndShow3D(media);
                        } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                            //开始展示
                            if (taskInfo.isUseNewDetail()) {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().hiddenLayout();
                                ((MainActivity) getActivity()).uiMgr.getTitleShowMgr().showLayout(media,
                                        !TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE1) : tuBanKeyValue.get(F_SHAPE));
                            } else {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().hiddenLayout();
                                ((MainActivity) getActivity()).uiMgr.getTitleShowMgr().showLayout(media,
                                        !TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE1) : tuBanKeyValue.get(F_SHAPE));
                            }
                        } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                            //正在解析，不能进行操作
                            ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                        } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                            //压缩包损坏，重新解压
                            Observable.just(media)
                                    .map(new Function<Media, File>() {
                                        @Override
                                        public File apply(Media media) throws Exception {
                                            // Re-extracts _3DTITLE_PATH/<id>.rar into the same
                                            // folder; a state other than UNZIPED afterwards makes
                                            // the mapper return null, which ends in the error
                                            // toast.
                                            File zipFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                            File unZipForder = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                                            unZipFile(zipFile, unZipForder, media);
                                            if (media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                                                return unZipForder;
                                            }
                                            return null;
                                        }
                                    })
                                    .compose(RxJavaUtil.<File>transformerToMain())
                                    .subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File unZipForder) throws Exception {
                                            if (unZipForder.exists()) {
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
                        zoomCloudMedia(!showCloud);
                    } else {
                        mediasRecycler.setVisibility(View.GONE);
                        showLayout.setVisibility(View.VISIBLE);

                        // Opens the viewer at the item's index in the pager list; an item not
                        // found there opens page 0.
                        int position = 0;
                        for (int m = 0; m < noTakePicMedias.size(); m++) {
                            if (noTakePicMedias.get(m).equals(media)){
                                position = m;
                                break;
                            }
                        }

                        if (viewImgVp != null) {
                            viewImgVp.setCurrentItem(position);
                        } else {
                            position = 0;
                        }

                        onScrollChange();
                        showMedia = media;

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
                        // Same source rules as the grid, except that 2D drone images load from
                        // their view URL and "obs" photos use a 200-high resize.
                        String picPath;
                        if (mIsOnlinePreview) {
                            picPath = media.getDownloadUrl();
                            if (media.getType() == Media.TYPE_PHOTO && picPath.contains("obs")) {
                                picPath = picPath + "?x-image-process=image/resize,m_fixed,h_200";
                            }
                        } else if (media.getType() != Media.TYPE_2DFLY && !TextUtils.isEmpty(media.getLocalPath()) && new File(media.getLocalPath()).exists()) { //本地
                            picPath = media.getLocalPath();
                        } else if (media.getType() == Media.TYPE_2DFLY && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                            picPath = media.getFlyViewUrl();
                        } else { //在线
                            picPath = media.getServerpath();
                            if (media.getType() == Media.TYPE_PHOTO && picPath.contains("obs")) {
                                picPath = picPath + "?x-image-process=image/resize,m_fixed,h_200";
                            }
                        }
                        Glide.with(getActivity())
                                .load(picPath)
                                .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(showImg);

                        if (taskInfo.isUseNewDetail()) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setSnapSaveBtVisiable(false);
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setArrowMSEL(media.getId());
                            if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {//无人机图片，不支持保存和删除
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false, false);
                            } else if (showMedia.isCloud()) {//云端
                                String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(rname.equals(showMedia.getRname()), false);
                            } else {//本地
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true, true);
                            }
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setSnapSaveBtVisiable(false);
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setArrowMSEL(media.getId());
                            if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {//无人机图片，不支持保存和删除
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
     * Pages over the list it is given, which is noTakePicMedias. Each page is built from the
     * item's type: photos and 2D drone images as zoomable images, local and plane videos in the
     * video player; other types produce no page.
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
            // Each page view is its own key, since instantiateItem returns the view it added.
            return view == o;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View view;
            final Media media = photos.get(position);
            if (media.getType() == Media.TYPE_PHOTO) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
                TextView saveImg = (TextView) view.findViewById(R.id.save_img);
                ImageView cloudIv = (ImageView) view.findViewById(R.id.iv_photo_cloud);

                if (media.isCloud()) {//云端
                    cloudIv.setVisibility(View.VISIBLE);
                } else {
                    cloudIv.setVisibility(View.GONE);
                }

                String imgPath;
                // Photo source order: preview download URL, then cloud download URL or server
                // path, then an existing local file, else the server path with a resize and a
                // button that fetches the original, labelled with its size in K.
                if (mIsOnlinePreview) {
                    imgPath = media.getDownloadUrl();
                    if (imgPath.contains("obs")) {
                        imgPath = imgPath + "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    saveImg.setVisibility(View.GONE);
                } else if (media.isCloud()) {//云端
                    if (TextUtils.isEmpty(media.getDownloadUrl())) {
                        imgPath = media.getServerpath();
                    } else {
                        imgPath = media.getDownloadUrl();
                    }
                    saveImg.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(media.getLocalPath()) && new File(media.getLocalPath()).exists()) { //本地
                    imgPath = media.getLocalPath();
                    saveImg.setVisibility(View.GONE);
                } else {
                    imgPath = media.getServerpath();
                    if (imgPath.contains("obs")) {
                        imgPath = imgPath + "?x-image-process=image/resize,m_fixed,h_200";
                    }

                    saveImg.setVisibility(View.VISIBLE);
                    saveImg.setText("查看原图（" + media.getMediaSize() + "K）");
                }
                saveImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveOrgImg(v);
                    }
                });

                Glide.with(getActivity())
                        .load(imgPath)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(photoView);
            } else if (media.getType() == Media.TYPE_2DFLY) {
                PhotoView photoView = new PhotoView(mContext);
                view = photoView;

                String picPath = null;
                if (!TextUtils.isEmpty(media.getFlyViewUrl())) {
                    picPath = media.getFlyViewUrl();
                }
                Glide.with(getActivity())
                        .load(picPath)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(photoView);
            } else if (media.getType() == Media.TYPE_VIDEO) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer nicePlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String mid = media.getId();
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int progress) {
                        // Video progress is forwarded to the detail manager only while the viewer
                        // is open and this page is the current one.
                        if (showLayout.getVisibility() != View.GONE) {
                            if (viewImgVp.getCurrentItem() == position) {
                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().updateVideoMSEL(mid, progress);
                                } else {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().updateVideoMSEL(mid, progress);
                                }
                            }
                        }
                    }
                });

                // Video source follows the same order as photos without resizing; preview mode
                // uses the download URL.
                String imgPath = null;
                if (!mIsOnlinePreview) {
                    if (media.isCloud()) {//云端
                        if (TextUtils.isEmpty(media.getDownloadUrl())) {
                            imgPath = media.getServerpath();
                        } else {
                            imgPath = media.getDownloadUrl();
                        }
                    } else if (!TextUtils.isEmpty(media.getLocalPath()) && new File(media.getLocalPath()).exists()) {//本地路径
                        imgPath = media.getLocalPath();
                    } else {
                        imgPath = media.getServerpath();
                    }
                } else {
                    imgPath = media.getDownloadUrl();
                }

                Glide.with(getActivity())
                        .load(imgPath)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips))
                        .into(controller.imageView());
                nicePlayer.setController(controller);
                nicePlayer.setUp(mApp, imgPath, null);
            } else if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                NiceVideoPlayer nicePlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                // Plane videos use player type 111 and play straight from the view URL.
                nicePlayer.setPlayerType(111);
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String mid = media.getId();
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int progress) {
                        if (showLayout.getVisibility() != View.GONE) {
                            if (viewImgVp.getCurrentItem() == position) {
                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().updateVideoMSEL(mid, progress);
                                } else {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().updateVideoMSEL(mid, progress);
                                }
                            }
                        }
                    }
                });

                String imgPath = null;
                imgPath = media.getFlyViewUrl();

                Glide.with(getActivity())
                        .load(imgPath)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips))
                        .into(controller.imageView());
                nicePlayer.setController(controller);
                nicePlayer.setUp(mApp, imgPath, null);
            } else {
                return null;
            }

            container.addView(view);
            return view;
        }

    }

    /**
     * Sets hasZs and rebuilds configs and media with local drone data, so typetype 2 configs of
     * "gzlq" tasks appear or disappear.
     */
    public void setHasZs(boolean hasZs){
        this.hasZs = hasZs;
        initMediaConfig(false);
    }

    /**
     * Replaces the tuban and recomputes tuBanKeyValue; hasZs is only ever set to true here, so a
     * tuban without the 1 or 2 value keeps the earlier flag. Configs and media are not reloaded.
     */
    public void setTuban(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        List<TaskField> fields = tuban.getTaskFields();
        tuBanKeyValue.clear();
        for (TaskField field : fields) {
            if (field.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, (String) (field.getValue() != null ? field.getValue() : null));
            } else if (field.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, (String) (field.getValue() != null ? field.getValue() : null));
            }else if (field.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, (String) (field.getValue() != null ? field.getValue() : null));
            }else if (field.f_fieldname.equals(F_REQUESTID)) {
                tuBanKeyValue.put(F_REQUESTID, (String) (field.getValue() != null ? field.getValue() : null));
            } else if (field.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if(field.f_fieldname.equals(F_SFYDJZL)){
                if("1".equals(String.valueOf(field.getValue())) || "2".equals(String.valueOf(field.getValue()))){
                    hasZs = true;
                }
            }
        }

    }

    /**
     * Switches tuban and then reloads configs and media using local drone data.
     */
    public void setTubanAndRefreshConfig(ConfigTaskTuban tuban){
        setTuban(tuban);
        initMediaConfig(false);
    }

    /**
     * 放大和隐藏
     */
    public synchronized void zoomCloudMedia(boolean bool) {
        // Cloud items are never shown in online preview.
        if (mIsOnlinePreview) {//在线预览不支持显示云端
            return;
        }
        // Hiding removes the cloud items, only the chosen group's when grouped, from both lists
        // but keeps the cache for the next toggle.
        if (!bool) {
            if (isGroup) {
                List<Media> group = getCloudMediaByGroup(cloudMedias);
                if (CollectionUtil.isNotEmpty(group)) {
                    medias.removeAll(group);
                    noTakePicMedias.removeAll(group);
                }
            } else {
                medias.removeAll(cloudMedias);
                noTakePicMedias.removeAll(cloudMedias);
            }
            showCloud = false;
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();
        } else {

            // With an empty cache the cloud list is fetched on a worker thread behind a blocking
            // progress dialog; later toggles reuse what was fetched.
            if (cloudMedias == null || cloudMedias.size() <= 0) {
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
                        String configTaskTubanId = tuBanKeyValue.get(F_ID);
                        List<Media> cloudMediaList = new ArrayList<>();
                        boolean bCloud = mApp.getSurveyLogic().getCloudMediaByTbId(configTaskTubanId, cloudMediaList, error);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                // New photos and videos are kept only if their id is in neither
                                // medias nor cloudMedias, and each kept item is also drawn on the
                                // detail manager's map layer.
                                if (bCloud) {//照片去重，避免本地，云端都存在的情况
                                    for (Media photo : cloudMediaList) {
                                        if (photo.getType() == Media.TYPE_PHOTO || photo.getType() == Media.TYPE_VIDEO) {
                                            boolean isExist = false;
                                            for (Media media : medias) {
                                                if (photo.getId().equals(media.getId())) {
                                                    isExist = true;
                                                    break;
                                                }
                                            }
                                            if (isExist) {
                                                continue;
                                            }
                                            for (Media media : cloudMedias) {
                                                if (photo.getId().equals(media.getId())) {
                                                    isExist = true;
                                                    break;
                                                }
                                            }
                                            if (isExist) {
                                                continue;
                                            }

                                            if (taskInfo.isUseNewDetail()) {
                                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().showMediaLayer(photo);
                                            } else {
                                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().showMediaLayer(photo);
                                            }
                                            cloudMedias.add(photo);
                                        }
                                    }

                                    if (cloudMedias.size() != 0) {
                                        if (isGroup) {
                                            List<Media> group = getCloudMediaByGroup(cloudMedias);
                                            if (CollectionUtil.isNotEmpty(group)) {
                                                showCloud = true;
                                                // Inserted before the last entry so the cloud toggle
                                                // tile stays at the end.
                                                medias.addAll(medias.size() - 1, group);
                                                noTakePicMedias.addAll(group);
                                                mediaAdapter.notifyDataSetChanged();
                                                photoAdapter.notifyDataSetChanged();
                                                return;
                                            }
                                        } else {
                                            showCloud = true;
                                            medias.addAll(medias.size() - 1, cloudMedias);
                                            noTakePicMedias.addAll(cloudMedias);
                                            mediaAdapter.notifyDataSetChanged();
                                            photoAdapter.notifyDataSetChanged();
                                            return;
                                        }
                                    }
                                    ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取云端照片失败" + String.valueOf(error));
                                }
                            }
                        });
                    }
                });
                return;
            }
            // Already listed, so there is nothing to add.
            if (showCloud) {
                return;
            }
            // Cached list: inserts the chosen group's items, or all items when ungrouped, and
            // toasts when the group has none.
            if (isGroup) {
                List<Media> group = getCloudMediaByGroup(cloudMedias);
                if (!CollectionUtil.isNotEmpty(group)) {
                    ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                    return;
                }
                showCloud = true;
                medias.addAll(medias.size() - 1, group);
                noTakePicMedias.addAll(group);
                mediaAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
            } else {
                showCloud = true;
                medias.addAll(medias.size() - 1, cloudMedias);
                noTakePicMedias.addAll(cloudMedias);
                mediaAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
            }
        }
    }
}
