/*
 * Shows the photos, videos, drone results and cloud media of one ConfigTaskTuban record, in a
 * four-column grid and in a full-screen pager that opens when a tile is tapped. initDatas fills
 * the shared lists: medias feeds the grid and noTakePicMedias feeds the pager. Local database rows
 * or a passed-in online list are loaded first, and a worker thread then appends drone results from
 * the server or from cached rows. Fixed Media objects act as action tiles (capture, capture-after,
 * drone, cloud toggle) and are recognised by equals. 3D tile results move through download and
 * unpack states that are saved by the data manager and repainted through updataAdapter. The second
 * constructor must set the task, tuban and paths before onCreateView runs its init steps in order.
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.ObservableSource;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;

/**
 * Fragment driven by BasePhotoFragment callbacks: back, delete and save in the pager, scroll
 * changes of the surrounding ScrollLayout, and the checkChange/resetChange pair that reports
 * whether media were added or deleted. Every detail-panel call goes through MainActivity's uiMgr
 * and chooses between the new and the old detail manager with taskInfo.isUseNewDetail(), so both
 * branches must be kept in step whenever one changes.
 */
public class ConfigTaskPhotoFragment extends BasePhotoFragment {

    private static final String F_ID = "f_id";
    private static final String F_REQUESTID = "f_requestId";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_STATUS = "f_status";

    /**
     * Shared formatter for the date label on cloud tiles, used only inside the grid adapter's
     * convert, which parses the media time as epoch milliseconds before formatting it as
     * year-month-day.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private SurveyApp mApp;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;

    private ActivityResultReceiver activityResultReceiver;
    /**
     * Request code checked in onActivityResult; a result carrying isDel=true routes into
     * onDelPhotoClick, so the delete confirmation applies to the media currently shown.
     */
    private static final int SHOW_VIDEO = 10004;
    /**
     * Request code for the camera activity. It is passed to startActivityForResult and also put in
     * the "request_code" extra, so a result can come back through either the normal fragment
     * result or the broadcast caught by ActivityResultReceiver.
     */
    private static final int TAKE_MEDIO = 10003;
    private final int REQUEST_PICK_IMAGE = 2;

    private String dbPath;

    private RecyclerView mediasRecycler;
    private RelativeLayout showLayout;
    private PhotoView showImg;
    private ImageView leftImg;
    private ImageView rightImg;
    private CommonAdapter mediaAdapter;
    private Context mContext;
    private ProgressDialog mProgress;
    /**
     * Grid items in display order: the capture tile first, then local or online photos and videos,
     * then drone results, then any shown cloud items, with the cloud toggle tile kept last. Code
     * that inserts cloud items depends on that last position.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Photo-only subset, cleared in initDatas and trimmed on delete so that it stays in step with
     * medias.
     */
    private List<Media> photos = new ArrayList<>();
    /**
     * Pager source list. PhotoPagerAdapter keeps this same list object, so it must be changed in
     * place and never reassigned; positions in onPageSelected and the arrow handlers index
     * directly into it.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();
    /**
     * Fixed tile inserted at index 0 of the grid in edit mode. convert draws it with the
     * add-picture icon, and a tap on it starts the permission-annotated capture flow.
     */
    private Media takeMedia = new Media();
    /**
     * Fixed tile that opens the camera with f_type_type 102, the same value that convert maps to
     * one of the two type badges.
     */
    private Media takeMediaAfter = new Media();
    /**
     * Fixed tile whose tap builds a key value from the task's list config and calls
     * UAVutil.callUAV with this tuban's id and shape.
     */
    private Media takeMediaPlane = new Media();
    private Media mediaFlyResult = new Media();
    /**
     * Media built by setFlyResults from the server's drone results for this gallery id. It is
     * rebuilt on every load, and its size is sent to the camera activity as drone_num.
     */
    private List<Media> mediaFlyResults = new ArrayList<>();
    /**
     * List handed in by the constructor. It is read only when mIsOnlinePreview is true, instead of
     * querying the local database.
     */
    private List<Media> onlineMedias = new ArrayList<>();
    /**
     * Toggle tile for cloud media, added last unless taskInfo.f_remark is "dcwy". Cloud items are
     * inserted at medias.size() - 1, so this tile must stay last for them to land just before it.
     */
    private Media zoomCloudMedia = new Media();
    /**
     * Cache of fetched cloud media. Once it is non-empty, turning the toggle on again re-inserts
     * these items without a new network call.
     */
    private List<Media> cloudMedias = new ArrayList<>();
    /**
     * Whether cloud items are in the lists at the moment. It also chooses the icon of the toggle
     * tile.
     */
    private boolean showCloud = false;
    /**
     * Buffer handed to data-manager and survey-logic calls that report problems through it. Its
     * text is shown in toasts when a call returns null or false.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Values of the tuban fields f_id, f_shape, f_shape1, f_requestId and f_status, filled in the
     * constructor and setTuban. f_id is used everywhere as the gallery id for media queries and
     * uploads.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();

    private PhotoPagerAdapter photoAdapter;

    /**
     * Database access for media rows and their 2D and 3D drone state, bound to the task's table
     * and the tuban's fields.
     */
    private ConfigTaskDataManager dataManager;
    private ScrollLayout scrollLayout;
    /**
     * Delete outcome written on the worker thread in onDelPhotoClick and read in the UI runnable
     * posted after it.
     */
    private boolean bDel;
    /**
     * Media currently shown in the pager, set by taps, arrows and page changes. It is cleared
     * after a successful delete, and save and delete both read it.
     */
    private Media showMedia;
    private ViewPagerFix viewImgVp;
    /**
     * Read-only mode: media come from onlineMedias, the action tiles and drone results are not
     * added, and URLs come from the download URL.
     */
    private boolean mIsOnlinePreview;
    /**
     * Set after a capture with isAdd or after a delete; reported by checkChange and cleared by
     * resetChange.
     */
    private boolean haveChange;

    /**
     * No-argument constructor that the framework uses to create fragments. It sets none of the
     * fields that the second constructor fills.
     */
    public ConfigTaskPhotoFragment() {
    }

    /**
     * Stores the task context and builds the data manager for its table. It then copies the key
     * tuban field values into tuBanKeyValue, so later queries and intents can read f_id and the
     * shapes without walking the field list again.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskPhotoFragment(SurveyApp app, final ScrollLayout scrollLayout, ConfigTaskInfo taskInfo,
                                   ConfigTaskTuban tuban, String dbPath, boolean isOnlinePreview, List<Media> medias) {
        this.mApp = app;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        this.dbPath = dbPath;
        this.onlineMedias = medias;

        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), dbPath,
                taskInfo.f_tablename, tuban.getTaskFields());

        // Only the five known field names are copied. A missing field leaves no key, so get
        // returns null, and if a name appears twice the later value wins.
        List<TaskField> fields = tuban.getTaskFields();
        tuBanKeyValue.clear();
        TaskField field;
        for (int i = 0; i < fields.size(); i++) {
            field = fields.get(i);
            if (field.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_requestId")) {
                tuBanKeyValue.put("f_requestId", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_status")) {
                // f_status goes through String.valueOf rather than a cast, so a non-string value
                // such as a number is stored as its text; the other four fields are cast to
                // String.
                tuBanKeyValue.put("f_status", field.getValue() == null ? null : String.valueOf(field.getValue()));
            }
        }
        this.scrollLayout = scrollLayout;
        mIsOnlinePreview = isOnlinePreview;
    }

    /**
     * Asks the group factory for a helper bound to this database path and table, and returns true
     * only when one exists and reports that its group exists; a null helper gives false.
     */
    private boolean checkGroup() {
        ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory()
                .getConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
        if (helper != null && helper.checkGroupExist()) {
            return true;
        }
        return false;
    }

    /**
     * Runs the 3D tile pipeline for one media: check the size and free space, download the
     * archive, confirm the file, unpack it, then toast on the main thread. Each callback writes
     * the new state through update3DMediaInfos and repaints the grid, so progress survives a
     * reload. A null returned from a flatMap is rejected by RxJava and ends at the Throwable
     * consumer.
     */
    private void downLoadAndShow3D(Media media) {
        // Clears the flag that makes convert cancel and restart a running download, so convert
        // will not restart this download a second time.
        media.setFlyNeedProgrees(false);
        Observable.just(media).filter(new Predicate<Media>() {
            @Override
            public boolean test(Media media) throws Exception {
                //计算文件大小
                long totalSize = DownloadManager.getInstance().getContentLength(media.get_3DdownLoadUrl());
                //计算SD卡空余空间
                long free = FileUtil.getExtStorageFreeSize();
                // A reported length of zero ends the chain with this exception. The Throwable
                // handler at the end of the chain closes the dialog and shows a message.
                if (totalSize == 0) {
                    throw new IllegalArgumentException("获取文件大小为0");
                } else if (totalSize == 0) {
                    Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });
                    return false;
                } else if (free < totalSize * 3L) {
                    Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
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
                    // The total size is saved before the download starts, so convert can show a
                    // percentage from the first progress callback.
                    media.set_3DtotalSize(totalSize);
                    dataManager.update3DMediaInfos(media);
                    return true;
                }
            }

        }).flatMap(new Function<Media, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(final Media media) throws Exception {

                // Creates the shared 3D folder if needed, since the download writes straight into
                // it.
                File file = new File(SurveyApp._3DTITLE_PATH);
                if (!file.exists()) {
                    file.mkdirs();

                }
                // The archive is saved as the media id plus ".rar", so unZipFile later takes its
                // rar branch for files from this path.
                DownloadManager.getInstance().download(media.get_3DdownLoadUrl(), file.getAbsolutePath(), media.getId() + ".rar", new DownloadListener() {
                    @Override
                    public void onCancel() {
                        // A cancel is stored as paused, and the error consumer at the end of the
                        // chain checks for that state to skip the failure toast after a
                        // user-initiated pause.
                        media.set_3DdataLoadState(Media._3DSTATE_PASUE);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }


                    @Override
                    public void onFail(Throwable e) {
                        // Closes the waiting dialog on the main thread before the state becomes
                        // download error, which convert shows in the tile.
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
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
                        Observable.error(new Throwable(e.getMessage()));

                    }

                    @Override
                    public void onProgress(int progress, long downloadedSize, long totalSize) {
                        // The first progress callback closes the dialog, because from then on the
                        // tile shows the percentage itself.
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        media.set_3DdataLoadState(Media._3DSTATE_DOWNLOING);
                        media.set_3DdownSize(downloadedSize);
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }

                    @Override
                    public void onSuccess() {
                        // Marks the download done and the archive as waiting to be unpacked, and
                        // sets the downloaded size to the total so that convert shows 100 percent.
                        media.set_3DdataLoadState(Media._3DSTATE_DODOWN);
                        media.set_3DzipState(Media._3DSTATE_UNZIP);
                        media.set_3DdownSize(media.get_3DtotalSize());
                        dataManager.update3DMediaInfos(media);
                        updataAdapter(media);
                    }
                });
                // Goes on to unpacking only when the state already reads done at the moment the
                // download call returns.
                if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN) {
                    File dest = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                    return Observable.just(dest);
                } else {
                    return null;
                }

            }
        }).filter(new Predicate<File>() {
            @Override
            public boolean test(File file) throws Exception {
                // Lets only an existing, non-empty archive reach the unpack step.
                if (file.exists() && file.length() > 0) {
                    return true;

                }
                return false;
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {

            @Override
            public ObservableSource<File> apply(File file) throws Exception {

                // Unpacks into a folder named by the media id inside the 3D folder; the
                // unzip-error retry uses the same folder.
                File unZipFileDest = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                unZipFile(file, unZipFileDest, media);

                // Emits the folder only when the unpack callbacks have already set the unpacked
                // state by the time unZipFile returns.
                if (media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                    return Observable.just(unZipFileDest);
                } else {
                    return null;
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                ToastUtil.showMsg(mContext, "开始展示");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                // Always closes the dialog on failure. The failure toast is left out when the
                // state is paused, which is the state the cancel callback and the tap-to-pause
                // branch set.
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
     * Builds a three-part watermark text, separated by commas: longitude and latitude, then a
     * compass wording with the capture time, then the flight altitude in metres.
     */
    private String getWaterStr(Media media) {
        StringBuffer sb = new StringBuffer();
        sb.append("lon:" + media.getLon() + "  lat:" + media.getLat());
        sb.append(",");
        // The azimuth is parsed with a default of 0 and taken modulo 360. Example: 100 falls
        // between 90 and 135 and gets the east-toward-south wording. Java keeps the sign of a
        // remainder, so -30 stays -30 and falls into the "< 45" branch.
        int azimuth = StringUtil.getInt(media.getAzimuth(), 0) % 360;
        if (azimuth == 0) {
            sb.append("正北");
        } else if (azimuth < 45) {
            sb.append("北偏东");
        } else if (azimuth < 90) {
            sb.append("东偏北");
        } else if (azimuth == 90) {
            sb.append("正东");
        } else if (azimuth < 135) {
            sb.append("东偏南");
        } else if (azimuth < 180) {
            sb.append("南偏东");
        } else if (azimuth == 180) {
            sb.append("正南");
        } else if (azimuth < 225) {
            sb.append("南偏西");
        } else if (azimuth < 270) {
            sb.append("西偏南");
        } else if (azimuth == 270) {
            sb.append("正西");
        } else if (azimuth < 315) {
            sb.append("西偏北");
        } else if (azimuth < 360) {
            sb.append("北偏西");
        }
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date();
        // The media time is read as epoch milliseconds with a default of 0, then formatted with
        // date and time to the second.
        curDate.setTime(StringUtil.getLong(media.getTime(), 0));
        sb.append("  " + df.format(curDate));
        sb.append(",");
        sb.append("飞行高度：" + media.getAltitude() + "米");
        return sb.toString();
    }

    /**
     * Rebuilds the grid and pager lists for the current tuban. The first part runs right away on
     * the calling thread: online list or local rows filtered to photos and videos, the capture
     * tile first and the cloud toggle last, and a new pager adapter. In edit mode a worker thread
     * then fetches drone results and appends them on the UI thread.
     */
    private void initDatas() {
        if (tuban != null) {
            medias.clear();
            noTakePicMedias.clear();
            photos.clear();

            String where = "f_galleryid=?";
            // Media rows are matched on f_galleryid equal to the tuban's f_id.
            String[] whereargs = new String[]{tuBanKeyValue.get("f_id")};
            List<Media> medias2;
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
                // Local rows are sorted newest first, and that order carries over to both the grid
                // and the pager.
                medias2 = dataManager.selectMedias(where, whereargs, "order by f_time desc", null, error);
                // A null result means the query failed; its message is taken from the error
                // buffer.
                if (null == medias2) {
                    ToastUtil.showMsg(mContext, error.toString());
                }
                if (medias2 != null) {
                    for (int i = 0; i < medias2.size(); i++) {
                        Media media = medias2.get(i);
                        // Only photos and videos are taken in this pass; drone and 3D rows are
                        // added later by the worker thread, so they do not show up twice.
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
                // Inserted at index 0 so the capture tile always comes before the media.
                medias.add(0, takeMedia);
                if (!"dcwy".equals(taskInfo.f_remark)) {
                    medias.add(zoomCloudMedia);
                }
            }
            mediaAdapter.notifyDataSetChanged();

            // A fresh adapter over the same noTakePicMedias list. The page-change listener from
            // initPagerAdapter is on the ViewPager, not the adapter, so it still fires after this
            // swap.
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            if (!mIsOnlinePreview) {

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        String where;
                        String[] whereargs;
                        String galleryid = tuBanKeyValue.get("f_id");
                        final List<FlyResult> flyResults = new ArrayList<>();
                        // A true return means the server query succeeded. In that case the cached
                        // drone rows are rebuilt from the reply; otherwise the cached rows are
                        // read back as they are.
                        if (mApp.getSurveyLogic().getFlyResultsByGalleryId(galleryid, flyResults, error)) {
                            // Removes the stored 2D drone rows for this gallery before
                            // setFlyResults inserts the current ones, so the cache follows the
                            // server list. Stored 3D state is removed only when the server returns
                            // no results.
                            dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get("f_id"), error);
                            if (CollectionUtil.isEmpty(flyResults)) {
                                dataManager.delete3DMediaInfos(tuBanKeyValue.get("f_id"), error);
                            }
                            // Runs on the worker thread, so all database writes happen off the UI
                            // thread and mediaFlyResults is complete before the UI runnable reads
                            // it.
                            setFlyResults(flyResults);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < mediaFlyResults.size(); i++) {
                                        medias.add(mediaFlyResults.get(i));
                                        Media media = mediaFlyResults.get(i);
                                        // The pager gets jpg and mp4 fly results that have a view
                                        // URL, except type 4. 3D results appear only in the grid.
                                        if (!TextUtils.isEmpty(media.getFlyViewUrl()) && "jpg".equals(media.getFlyFormat()) && media.getType() != Media.TYPE_3DTITLE) {
                                            noTakePicMedias.add(media);
                                        }
                                        if (!TextUtils.isEmpty(media.getFlyViewUrl()) && "mp4".equals(media.getFlyFormat()) && media.getType() != Media.TYPE_3DTITLE) {
                                            noTakePicMedias.add(media);

                                        }
                                        // Each drone result is also handed to the active detail
                                        // manager to be drawn on the map layer.
                                        if (taskInfo.isUseNewDetail()) {
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().showMediaLayer(media);
                                        } else {
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().showMediaLayer(media);
                                        }
                                    }

                                    // The toggle tile is removed and then added again so that it
                                    // stays after the drone results just appended.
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
                            where = "f_galleryid=?";
                            whereargs = new String[]{tuBanKeyValue.get("f_id")};
                            // Fallback when the server query fails: cached 2D drone rows go to
                            // both lists, and 3D rows go only to the grid, which matches the pager
                            // rule used when the server answers.
                            final List<Media> medias3 = dataManager.selectMedias(where, whereargs, "order by f_time desc", null, error);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (medias3 != null) {
                                        for (Media media : medias3) {
                                            if (media.getType() == Media.TYPE_2DFLY) {
                                                medias.add(media);
                                                noTakePicMedias.add(media);
                                            } else if (media.getType() == Media.TYPE_3DTITLE) {
                                                medias.add(media);
                                            }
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
    }

    /**
     * Creates the pager adapter and its page listener only once; initDatas may later replace the
     * adapter but leaves the listener in place.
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
                    // The page position indexes noTakePicMedias directly, which holds because the
                    // adapter uses that same list object.
                    showMedia = noTakePicMedias.get(position);
                    Log.i("haha", "onPageSelected: " + showMedia.getId());
                    if (taskInfo.isUseNewDetail()) {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setArrowMSEL(showMedia.getId());
                        // Bottom actions: none for 2D drone images. Cloud items get only the first
                        // action, and only when the logged-in user's rname matches the item's
                        // owner. Local items get both actions.
                        if (showMedia.getType() == Media.TYPE_2DFLY) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            // The current user's rname is read from the "user" preferences, with
                            // an empty default, so with no saved user an owned item never matches.
                            String user = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");

                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(user.equals(showMedia.getRname()), false);

                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true, true);

                        }
                    } else {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setArrowMSEL(showMedia.getId());
                        if (showMedia.getType() == Media.TYPE_2DFLY) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String user = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");

                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(user.equals(showMedia.getRname()), false);

                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true, true);

                        }
                    }

                    // Arrows follow the position: the first page hides the left arrow, the last
                    // page hides the right one, and middle pages show both. Position 0 is checked
                    // first.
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
     * Sets up the media grid, four columns wide. convert draws each tile from its type and state,
     * and one click listener per tile dispatches on action tiles, 3D states, the cloud toggle, or
     * opening the pager.
     */
    private void initRecycler() {
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_media_layout) {

            @Override
            protected void convert(CommonViewHolder holder, final Media media, int position) {

                // Tiles are square with a side of a quarter of the screen width; for example, a
                // 1080 px wide screen gives 270 px tiles.
                RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4);
                holder.itemView.setLayoutParams(pa);
                final ImageView itemImg = (ImageView) holder.getView(R.id.item_img);
                ImageView videoIcon = (ImageView) holder.getView(R.id.video_icon);
                TextView downlode_tv = (TextView) holder.getView(R.id.downlode_tv);
                RelativeLayout _3d_layout = (RelativeLayout) holder.getView(R.id._3d_layout);
                TextView progress_tv = (TextView) holder.getView(R.id.progress_tv);
                LinearLayout state_ll = (LinearLayout) holder.getView(R.id.state_ll);
                ImageView state_icon = (ImageView) holder.getView(R.id.state_icon);
                TextView state_tv = (TextView) holder.getView(R.id.state_tv);

                ImageView iv_cloud = (ImageView) holder.getView(R.id.iv_cloud);
                TextView tv_rname = (TextView) holder.getView(R.id.tv_rname);
                TextView tv_date = (TextView) holder.getView(R.id.tv_date);

                // The cloud badge, owner name and date show only for cloud items; recycled holders
                // have them turned off again for others.
                if (media.isCloud()) {
                    iv_cloud.setVisibility(View.VISIBLE);
                    tv_rname.setVisibility(View.VISIBLE);
                    tv_date.setVisibility(View.VISIBLE);
                } else {
                    iv_cloud.setVisibility(View.GONE);
                    tv_rname.setVisibility(View.GONE);
                    tv_date.setVisibility(View.GONE);
                }
                // 3D tiles show their download and unpack state: a download button when not
                // downloaded, a percentage while downloading or paused, a text label for the other
                // states, and a green view button once unpacked.
                if (media.getType() == Media.TYPE_3DTITLE) {
                    if (media.get_3DdataLoadState() == Media._3DSTATE_NODOWN) {
                        downlode_tv.setVisibility(View.VISIBLE);
                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                        //下载中
                        if (_3d_layout.getVisibility() != View.VISIBLE) {
                            _3d_layout.setVisibility(View.VISIBLE);
                        }

                        String s = "0%";
                        // Percentage from downloaded over total bytes; a total of zero keeps "0%".
                        // Example: 30 MB of a 120 MB archive gives 3000/120 = 25, shown as "25%".
                        if (media.get_3DtotalSize() != 0.0) {
                            s = (int) (media.get_3DdownSize() * 100 / media.get_3DtotalSize()) + "%";
                        }
                        progress_tv.setText(s);
                        Glide.with(mContext).load(R.drawable.play_video_icon).into(state_icon);
                        state_ll.setVisibility(View.VISIBLE);
                        state_tv.setText("正在下载");
                        downlode_tv.setVisibility(View.GONE);
                        // setFlyResults sets this flag when the stored state was still downloading
                        // at load time. If the manager has a live call for the URL, it is
                        // cancelled and started again so the new callbacks update this media
                        // object; downLoadAndShow3D clears the flag.
                        if (media.isFlyNeedProgrees()) {
                            if (DownloadManager.callIsExecuted(media.get_3DdownLoadUrl())) {
                                DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                                downLoadAndShow3D(media);
                            }
                        }

                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIP) {
                        _3d_layout.setVisibility(View.VISIBLE);
                        progress_tv.setText("下载完成");
                        state_ll.setVisibility(View.GONE);

                    } else if (media.get_3DdataLoadState() == Media._3DSTATE_PASUE) {
                        String s = "0%";
                        _3d_layout.setVisibility(View.VISIBLE);

                        if (media.get_3DtotalSize() != 0.0) {
                            s = (int) (media.get_3DdownSize() * 100 / media.get_3DtotalSize()) + "%";
                        }
                        progress_tv.setText(s);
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
                } else {
                    _3d_layout.setVisibility(View.GONE);
                    downlode_tv.setVisibility(View.GONE);
                }
                // Action tiles are matched by equals before any other check and draw fixed icons.
                if (media.equals(takeMedia)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).into(itemImg);
                } else if (media.equals(takeMediaAfter)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(itemImg);
                } else if (media.equals(takeMediaPlane)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2).apply(new RequestOptions().centerCrop()).into(itemImg);
                } else if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                    if (media.getType() == Media.TYPE_PLANE_VEDIO && "mp4".equals(media.getFlyFormat())) {
                        String flyViewUrl = media.getFlyViewUrl();
                        Glide.with(mContext).asBitmap().load(flyViewUrl).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips)).into(itemImg);
                    } else {
                        Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(itemImg);
                    }
                } else if ((media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE || !TextUtils.isEmpty(media.getFlyViewUrl()))) {
                    if (media.getType() == Media.TYPE_2DFLY && "jpg".equals(media.getFlyFormat())) {
                        String flyViewUrl = media.getFlyViewUrl();
                        // URLs containing "obs" get a query asking the storage service for a fixed
                        // 100 x 100 resize, so grid tiles do not download full images.
                        if (flyViewUrl.contains("obs")) {
                            flyViewUrl = flyViewUrl + "?x-image-process=image/resize,m_fixed,h_100,w_100";
                        }
                        Glide.with(mContext).asBitmap().load(flyViewUrl).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic_with_tips)).into(itemImg);
                    } else {
                        Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop()).into(itemImg);
                    }
                } else if (!media.equals(zoomCloudMedia)) {
                    if (media.isCloud()) {
                        String photoUrl;
                        // Cloud items prefer the download URL and fall back to the server path.
                        // Only photo URLs get the 100-pixel-high resize query.
                        if (TextUtils.isEmpty(media.getDownloadUrl())) {
                            photoUrl = media.getServerpath();
                        } else {
                            photoUrl = media.getDownloadUrl();
                        }
                        // 对图片压缩
                        if (media.getType() == Media.TYPE_PHOTO && photoUrl.contains("obs")) {
                            photoUrl = photoUrl + "?x-image-process=image/resize,m_fixed,h_100";
                        }
                        Glide.with(mContext).asBitmap().load(photoUrl).apply(new RequestOptions().centerCrop()
                                .placeholder(R.drawable.default_pic_with_tips)
                                .error(R.drawable.error_pic)).into(itemImg);
                        tv_rname.setText(media.getRname());
                        // Cloud dates come from the media time parsed as epoch milliseconds and
                        // formatted through the shared year-month-day formatter.
                        tv_date.setText(TimeUtil.stampToDate(sdf, Long.valueOf(media.getTime())));
                    } else {
                        String photoUrl;
                        // Online preview always uses the download URL. In edit mode a local file
                        // path wins, and the server path with the resize query is used only when
                        // there is no local copy.
                        if (mIsOnlinePreview) {
                            photoUrl = media.getDownloadUrl();
                            // 对图片压缩
                            if (media.getType() == Media.TYPE_PHOTO && photoUrl.contains("obs")) {
                                photoUrl = photoUrl + "?x-image-process=image/resize,m_fixed,h_100";
                            }
                        } else {
                            if (TextUtils.isEmpty(media.getLocalPath())) {
                                photoUrl = media.getServerpath();
                                // 对图片压缩
                                if (media.getType() == Media.TYPE_PHOTO && photoUrl.contains("obs")) {
                                    photoUrl = photoUrl + "?x-image-process=image/resize,m_fixed,h_100";
                                }
                            } else {
                                photoUrl = media.getLocalPath();
                            }
                        }
                        Glide.with(mContext).asBitmap().load(photoUrl).apply(new RequestOptions().centerCrop()
                                .placeholder(R.drawable.default_pic_with_tips)
                                .error(R.drawable.error_pic)).into(itemImg);
                    }

                } else {
                    // The toggle tile shows one icon while cloud items are in the grid and another
                    // while they are hidden.
                    if (showCloud) {
                        Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic).into(itemImg);
                    } else {
                        Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic).into(itemImg);
                    }
                }

                if (media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_PLANE_VEDIO) {
                    videoIcon.setVisibility(View.VISIBLE);

                } else {
                    videoIcon.setVisibility(View.GONE);
                }
                final ImageView typeTypeImg = (ImageView) holder.getView(R.id.img_type_type);
                // Type badges show for photos, videos and 2D drone items but never on action
                // tiles. Values 101 and 102 each load their own icon, and 0 hides the badge.
                if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_2DFLY) {
                    if (media.equals(takeMedia) || media.equals(takeMediaPlane) || media.equals(takeMediaAfter)) {
                        typeTypeImg.setVisibility(View.GONE);
                    } else {
                        typeTypeImg.setVisibility(View.VISIBLE);
                        int typeType = media.getTypeType();
                        switch (typeType) {
                            case 101:
                                Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(typeTypeImg);
                                break;
                            case 102:
                                Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(typeTypeImg);
                                break;
                            case 0:
                                typeTypeImg.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    typeTypeImg.setVisibility(View.GONE);
                }

                itemImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (media.equals(takeMedia)) {
                            // Goes through the permission-annotated takeMedias, which asks for
                            // camera and then audio before the camera activity opens.
                            takeMedias();
                        } else if (media.equals(takeMediaAfter)) {
                            // This path checks the camera permission directly instead of through
                            // the annotation. On success it shows a reminder toast and opens the
                            // camera with f_type_type 102.
                            boolean bCheck = ContextCompat.checkSelfPermission(mContext,
                                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                            if (bCheck) {
                                ToastUtil.showMsg(mContext, "请完成整治后拍摄该类型照片！");
                                Intent intent = new Intent(getActivity(),
                                        ConfigTaskSelfCameraActivity.class);
                                intent.putExtra("gallery_dir",
                                        SurveyApp.CONFIG_TASK_PATH);
                                intent.putExtra("isRecordMode", false);
                                intent.putExtra("gallery_id",
                                        tuBanKeyValue.get("f_id"));
                                intent.putExtra("map_type",
                                        ((MainActivity) getActivity()).getCurMapType());
                                intent.putExtra("drone_num", mediaFlyResults.size());
                                intent.putExtra("taskinfo", taskInfo);
                                intent.putExtra("request_code",
                                        TAKE_MEDIO);
                                intent.putExtra("f_type_type", 102);
                                startActivityForResult(intent, TAKE_MEDIO);
                            } else {
                                ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
                            }
                        } else if (media.equals(takeMediaPlane)) {
                            String loginName = mApp.getUserName();
                            String url = mApp.getSurveyLogic().getSession();
                            String cloudnameTemp = "";
                            // The key field comes from the list fieldname in the task's JSON
                            // config. When it is empty, it falls back to f_tbbh for f_remark "zjd"
                            // and to f_tbmc otherwise.
                            if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
                                try {
                                    ListShowConfigInfo configInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                    if (configInfo != null && configInfo.getList() != null) {
                                        cloudnameTemp = configInfo.getList().getFieldname();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (TextUtils.isEmpty(cloudnameTemp)) {
                                if ("zjd".equals(taskInfo.f_remark)) {
                                    cloudnameTemp = "f_tbbh";
                                } else {
                                    cloudnameTemp = "f_tbmc";
                                }
                            }
                            String priValueTemp = "";
                            List<TaskField> fields = tuban.getTaskFields();
                            for (TaskField field : fields) {
                                if (field.f_fieldname.equals(cloudnameTemp)) {
                                    // String.valueOf on a null field value gives the text "null";
                                    // if no field matches, the key value stays empty.
                                    priValueTemp = String.valueOf(field.getValue());
                                    break;
                                }
                            }
                            // f_shape1 is preferred over f_shape whenever it is non-empty.
                            UAVutil.callUAV(mContext, tuBanKeyValue.get("f_id"), TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1"), null,priValueTemp,taskInfo,null);

                        } else {
                            // Results with a view URL, no 3D download URL and format "osgb" are
                            // opened in an external viewer through ACTION_VIEW instead of in this
                            // fragment.
                            if (!TextUtils.isEmpty(media.getFlyViewUrl()) && TextUtils.isEmpty(media.get_3DdownLoadUrl()) && "osgb".equals(media.getFlyFormat())) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getFlyViewUrl()));
                                startActivity(intent);

                            } else if (media.getType() == Media.TYPE_3DTITLE && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {
                                //打开3d
                                if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                                    //暂停下载
                                    DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                                    media.set_3DdataLoadState(Media._3DSTATE_PASUE);
                                    updataAdapter(media);
                                } else if (media.get_3DdataLoadState() == Media._3DSTATE_NODOWN || media.get_3DdataLoadState() == Media._3DSTATE_PASUE || media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOAD_ERROR) {
                                    //开始下载
                                    if (mProgress == null) {
                                        mProgress = new ProgressDialog(mContext);
                                        mProgress.setCanceledOnTouchOutside(false);
                                        mProgress.setCancelable(false);

                                    }
                                    mProgress.setTitle("请稍后..");
                                    mProgress.show();
                                    downLoadAndShow3D(media);
                                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                                    //已经下载完成且已经解压
                                    if (taskInfo.isUseNewDetail()) {
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().hiddenLayout();
                                        ((MainActivity) getActivity()).uiMgr.getTitleShowMgr().showLayout(media, !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape"));
                                    } else {
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().hiddenLayout();
                                        ((MainActivity) getActivity()).uiMgr.getTitleShowMgr().showLayout(media, !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape"));

                                    }


                                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                                    //正在解压
                                    ToastUtil.showMsg(mContext, "正在解压,请稍后...");
                                } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                                    //解压错误，重新解压
                                    Observable.just(media).map(new Function<Media, File>() {
                                        @Override
                                        public File apply(Media media) throws Exception {
                                            File dest = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                            File unZipFileDest = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                                            unZipFile(dest, unZipFileDest, media);
                                            if (media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                                                return unZipFileDest;
                                            } else {
                                                return null;
                                            }

                                        }
                                    }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File file) throws Exception {
                                            if (file.exists()) {
                                                ToastUtil.showMsg(mContext, "可以展示");
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable e) throws Exception {
                                            ToastUtil.showMsg(mContext, "解压错误");
                                        }
                                    });

                                }
                            } else if (media.equals(zoomCloudMedia)) {
                                zoomCloudMedia(!showCloud);
                            } else {
                                // Opens the pager on the tapped media: hide the grid, show the
                                // viewer, move to its index and resize through onScrollChange. The
                                // arrows and bottom actions are set here as well, because the
                                // ViewPager fires onPageSelected only when the page actually
                                // changes.
                                mediasRecycler.setVisibility(View.GONE);
                                showLayout.setVisibility(View.VISIBLE);
                                int index = 0;
                                for (int i = 0; i < noTakePicMedias.size(); i++) {
                                    if (noTakePicMedias.get(i).equals(media)) {
                                        if (viewImgVp != null) {
                                            viewImgVp.setCurrentItem(i);
                                            index = i;
                                        }
                                        break;
                                    }
                                }
                                onScrollChange();
                                showMedia = media;
                                if (index == 0) {
                                    leftImg.setVisibility(View.GONE);
                                    rightImg.setVisibility(View.VISIBLE);
                                }
                                // With one item, index 0 is also the last index, so the nested
                                // check hides both arrows.
                                if (index == noTakePicMedias.size() - 1) {
                                    leftImg.setVisibility(View.VISIBLE);
                                    rightImg.setVisibility(View.GONE);
                                    if (index == 0) {
                                        leftImg.setVisibility(View.GONE);
                                    }
                                }
                                String imgUrl;
                                if (mIsOnlinePreview) {
                                    imgUrl = media.getDownloadUrl();
                                    // 对图片压缩
                                    if (media.getType() == Media.TYPE_PHOTO && imgUrl.contains("obs")) {
                                        imgUrl = imgUrl + "?x-image-process=image/resize,m_fixed,h_200";
                                    }
                                } else {
                                    // Viewer image source in edit mode: the local path for
                                    // anything except 2D drone images, the view URL for 2D drone
                                    // images, and otherwise the server path with a 200-pixel-high
                                    // resize for photos.
                                    if (media.getType() != Media.TYPE_2DFLY && !TextUtils.isEmpty(media.getLocalPath())) {
                                        imgUrl = media.getLocalPath();
                                    } else if (media.getType() == Media.TYPE_2DFLY && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                                        imgUrl = media.getFlyViewUrl();
                                    } else {
                                        imgUrl = media.getServerpath();
                                        // 对图片压缩
                                        if (media.getType() == Media.TYPE_PHOTO && imgUrl.contains("obs")) {
                                            imgUrl = imgUrl + "?x-image-process=image/resize,m_fixed,h_200";
                                        }
                                    }

                                }

                                Glide.with(getActivity()).load(imgUrl).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(showImg);
                                // While the viewer is open, the snapshot-save button is hidden,
                                // and the map arrow marker moves to this media; onBackPhotoClick
                                // restores both.
                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setSnapSaveBtVisiable(false);

                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setArrowMSEL(media.getId());
                                    // Unlike the page listener, this check also gives drone videos
                                    // no bottom actions.
                                    if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false, false);
                                    } else if (showMedia.isCloud()) {
                                        String user = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(user.equals(showMedia.getRname()), false);

                                    } else {
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true, true);

                                    }
                                } else {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setSnapSaveBtVisiable(false);

                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setArrowMSEL(media.getId());
                                    if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false, false);
                                    } else if (showMedia.isCloud()) {
                                        String user = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(user.equals(showMedia.getRname()), false);

                                    } else {
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true, true);

                                    }
                                }
                            }
                        }

                    }
                });
            }
        };

        // Edit mode adds the three action tiles only when they are missing, so calling this again
        // does not add them twice.
        if (!mIsOnlinePreview) {
            if (!medias.contains(takeMedia)) {
                medias.add(takeMedia);
            }
            if (!medias.contains(takeMediaAfter)) {
                medias.add(takeMediaAfter);
            }

            if (!medias.contains(zoomCloudMedia) && !"dcwy".equals(taskInfo.f_remark)) {
                medias.add(zoomCloudMedia);
            }
        }
        mediaAdapter.setItems(medias);

        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * Binds the viewer widgets and sets the arrow handlers. Each arrow moves showMedia one step
     * through noTakePicMedias and moves the pager; onPageSelected then updates the arrow
     * visibility.
     */
    private void initView() {
        mediasRecycler = rootView.findViewById(R.id.medies_recycler);
        showLayout = rootView.findViewById(R.id.show_layout);
        showImg = rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);
        leftImg = rootView.findViewById(R.id.left_img);
        rightImg = rootView.findViewById(R.id.right_img);
        viewImgVp = (ViewPagerFix) rootView.findViewById(R.id.view_img_vp);
        viewImgVp.setSlide(false);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf gives -1 when showMedia is null or was removed, which the bounds check
                // turns into a no-op.
                int curIndex = noTakePicMedias.indexOf(showMedia);
                if (curIndex > 0 && curIndex < noTakePicMedias.size()) {
                    // 设置上一个
                    showMedia = noTakePicMedias.get(curIndex - 1);
                    int indx = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(indx);

                    // Same bottom-action rule as the page listener, except that drone videos are
                    // treated like 2D drone images here.
                    if (taskInfo.isUseNewDetail()) {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String user = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(user.equals(showMedia.getRname()), false);

                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true, true);

                        }
                    } else {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String user = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(user.equals(showMedia.getRname()), false);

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
                // Moves forward only from a real index below the last one, so the last page and a
                // missing showMedia both do nothing.
                if (curIndex != noTakePicMedias.size() - 1 && curIndex >= 0) {
                    // 设置下一个
                    showMedia = noTakePicMedias.get(curIndex + 1);
                    int indx = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(indx);

                    if (taskInfo.isUseNewDetail()) {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String user = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(user.equals(showMedia.getRname()), false);

                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().setBottomActionVisiable(true, true);

                        }
                    } else {
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false, false);
                        } else if (showMedia.isCloud()) {
                            String user = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(user.equals(showMedia.getRname()), false);

                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true, true);

                        }
                    }

                }
            }
        });
    }

    /**
     * Listens for the app-wide "com.leader.activity_for_result" broadcast so results sent that way
     * still reach onActivityResult. It is registered in onCreateView and unregistered in
     * onDestroyView, one registration per view.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        getActivity().registerReceiver(activityResultReceiver,
                new IntentFilter(
                        "com.leader.activity_for_result"));
    }

    /**
     * Downloads the original of the shown media into the user's gallery folder, stores it as a
     * local row and points the list items at the new file. It needs an online login and a network
     * connection. The button is hidden while the download runs and shown again only on failure.
     */
    private void saveOrgImg(final View view) {

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        view.setVisibility(View.GONE);

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                Runnable uiRun;
                String loaclMediasPath = SurveyApp.USER_PATH + File.separator
                        + "gallery" + File.separator + "media" + File.separator
                        + showMedia.getGalleryOrDailyTaskId();

                // The extension comes from the type: .mp4 for video, .mp3 for audio, .jpg
                // otherwise. Example: a video with gallery id G1 saved at millisecond 123 becomes
                // "G1_123.mp4".
                String ext = ".jpg";
                switch (showMedia.getType()) {
                    case Media.TYPE_PHOTO:
                        ext = ".jpg";
                        break;
                    case Media.TYPE_VIDEO:
                        ext = ".mp4";
                        break;
                    case Media.TYPE_AUDIO:
                        ext = ".mp3";
                        break;
                    default:
                        ext = ".jpg";
                }
                String fileName = showMedia.getGalleryOrDailyTaskId() + "_"
                        + System.currentTimeMillis() + ext;
                if (mApp.getSurveyLogic().downloadFile(
                        showMedia.getServerpath(), fileName, loaclMediasPath,
                        error)) {
                    showMedia.setLocalPath(loaclMediasPath + File.separator
                            + fileName);
                    // The inserted row carries the local path, so the next initDatas loads the
                    // local file instead of the server URL.
                    if (dataManager.insertMedia(showMedia, error)) {
                        // The first item with the same id in each list gets the path, since the
                        // list items can be different objects from showMedia.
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
                        uiRun = new Runnable() {
                            @Override
                            public void run() {
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                                ToastUtil.showMsgInCenterLong(mContext, "下载成功！");
                            }
                        };
                    } else {
                        uiRun = new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(mContext, "保存失败！"
                                        + error.toString());
                                view.setVisibility(View.VISIBLE);
                            }
                        };
                    }
                } else {
                    uiRun = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！"
                                    + error.toString());
                            view.setVisibility(View.VISIBLE);

                        }
                    };
                }
                ThreadUtil.runOnUiThread(uiRun);
            }
        });
    }

    /**
     * Turns server drone results into Media and keeps the database in step: jpg becomes a 2D drone
     * image and mp4 a drone video, each inserted or updated by id. Results with tile state 2
     * become 3D tiles whose saved download state is kept only while their files are still on disk.
     * Every result is appended to mediaFlyResults.
     */
    private void setFlyResults(List<FlyResult> flyResults) {
        mediaFlyResults.clear();
        if (CollectionUtil.isEmpty(flyResults)) {
            return;
        }

        for (FlyResult flyResult : flyResults) {
            Media media = new Media();
            media.setId(flyResult.getId());
            media.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
            // The result tag becomes the type value that convert maps to a badge; a missing or
            // non-numeric tag gives 0, which hides the badge.
            media.setTypeType(StringUtil.getInt(flyResult.getTag(), 0));
            media.setTime(flyResult.getPssj());
            media.setFlyViewUrl(flyResult.getViewurl());
            media.setFlyFormat(flyResult.getFormat());
            media.setLat(flyResult.getLatitude());
            media.setLon(flyResult.getLongitude());
            media.setAzimuth(flyResult.getPsjd());
            media.setYuntai(flyResult.getPsfyj());
            media.setAltitude(flyResult.getPsgd());
            media.setVideorecord(flyResult.getVideorecord());
            String format = media.getFlyFormat();

            if ("jpg".equals(format)) {
                media.setType(Media.TYPE_2DFLY);
                media.setApplied(true);
                // Looks the id up first so repeated loads update the existing row instead of
                // adding a second one.
                if (dataManager.checkFlyMediaExists(media.getId())) {
                    dataManager.updateMedia(media, " f_id = ? ", new String[]{media.getId()});
                } else {
                    dataManager.insertMedia(media, error);
                }
                dataManager.update2DFlyMediaInfos(media);
            } else if ("mp4".equals(format)) {
                media.setType(Media.TYPE_PLANE_VEDIO);
                media.setApplied(true);
                if (dataManager.checkFlyMediaExists(media.getId())) {
                    dataManager.updateMedia(media, " f_id = ? ", new String[]{media.getId()});
                } else {
                    dataManager.insertMedia(media, error);
                }
                dataManager.update2DFlyMediaInfos(media);
            }
            // This retypes the media as a 3D tile even if it was just saved as a jpg or mp4, so
            // such a result shows only as a 3D tile in the grid.
            if (flyResult.getTilestate() == 2) {
                media.set_3DdownLoadUrl(flyResult.getTileurl());
                media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                media.setType(Media.TYPE_3DTITLE);

                if (dataManager.checkFlyMediaExists(media.getId())) {
                    // Loads the saved 3D fields into this media, replacing the not-downloaded
                    // state set just above.
                    dataManager.getFlyMediaInfos(media.getId(), media);

                    // A download that was still running when saved is flagged so that convert
                    // restarts it with callbacks bound to this media.
                    if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                        media.setFlyNeedProgrees(true);
                    }
                    boolean localFileExists = false;
                    // With nothing downloaded, the file check is skipped and the state is reset.
                    // Otherwise the saved state is kept only while either the archive or the
                    // unpacked folder exists.
                    if (media.get_3DdownSize() != 0) {
                        File dest = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");

                        File unZipFileDest = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                        localFileExists = dest.exists() || unZipFileDest.exists();
                    }
                    // the stored 3D state is kept while the downloaded or unpacked data is still on disk
                    if (!localFileExists) {
                        media.set_3DdownLoadUrl(flyResult.getTileurl());
                        media.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                        media.set_3DzipState(0);
                        dataManager.update3DMediaInfos(media);
                    }
                } else {
                    // New 3D results are inserted and their initial not-downloaded state is saved
                    // at once.
                    media.setApplied(true);
                    dataManager.insertMedia(media, error);
                    dataManager.update3DMediaInfos(media);
                }

            }
            mediaFlyResults.add(media);


        }
    }

    /**
     * Capture entry point. The annotation asks for the camera with code 122, and
     * getAudioPermission, annotated with code 12, then opens the camera. Cancelling either is
     * matched by request code to onTakeMediaPermissionCancel or videoCancel.
     */
    @Permission(requestCode = 122, value = Manifest.permission.CAMERA)
    private void takeMedias() {
        getAudioPermission();
    }


    /**
     * Picks the unpack routine by the file's suffix, .rar or .zip; any other suffix does nothing
     * and leaves the zip state unchanged. Callers read the zip state right after this returns to
     * decide whether the folder is ready.
     */
    private void unZipFile(File dest, File unZipFileDest, Media media) {
        if (dest.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(dest.getAbsolutePath(), unZipFileDest.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long total) {
                    // Each callback saves the state first and then repaints, so a reload during
                    // unpacking shows the same state.
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long current, long total) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);

                }

                @Override
                public void onSuccess() {
                    // The unpack path is saved with the unpacked state so that later loads can
                    // find the folder.
                    media.set_3DzipState(Media._3DSTATE_UNZIPED);
                    media.set_3dUnzipPath(unZipFileDest.getAbsolutePath());
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onFail(final Exception e) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPERROR);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                    Observable.error(new Throwable(e.getMessage()));
                }
            });
        } else if (dest.getName().endsWith(".zip")) {
            ZipUtils.UnZipFolder(dest.getAbsolutePath(), unZipFileDest.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onStart(long total) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                }

                @Override
                public void onProgress(long current, long total) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPING);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);

                }

                @Override
                public void onSuccess() {
                    media.set_3DzipState(Media._3DSTATE_UNZIPED);
                    media.set_3dUnzipPath(unZipFileDest.getAbsolutePath());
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
     * Posts a grid refresh to the main thread, but only when the media is in the adapter's items,
     * either by equals or by id. Example: a 3D media rebuilt by setFlyResults is a new object but
     * still triggers a refresh because its id matches a grid item.
     */
    private void updataAdapter(final Media media) {
        Observable.just(media).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Media>() {
            @Override
            public void accept(Media finalMedia) throws Exception {
                if (mediaAdapter != null && mediaAdapter.getItems() != null) {
                    List<?> medias2 = mediaAdapter.getItems();
                    if (!medias2.contains(finalMedia)) {
                        boolean found = false;
                        for (Object object : medias2) {
                            Media media = (Media) object;
                            if (media.getId().equals(finalMedia.getId())) {
                                medias2.indexOf(media);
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
        // True after a capture with isAdd or a delete since the last resetChange.
        return haveChange;
    }

    /**
     * Opens the camera activity with the gallery folder, tuban id, current map type, task, drone
     * count and request code; the annotation asks for audio permission with code 12 first.
     */
    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission() {
        Intent intent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir",
                SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
        intent.putExtra("map_type",
                ((MainActivity) getActivity()).getCurMapType());
        intent.putExtra("taskinfo", taskInfo);
        intent.putExtra("drone_num", mediaFlyResults.size());
        intent.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent, TAKE_MEDIO);
    }

    /**
     * Handles results from the camera and from the video viewer. The broadcast receiver also calls
     * it, so it must accept intents that carry request and result codes as extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // isAdd defaults to true, so a result without the extra still reloads the lists
                // and refreshes the map layers and the nav icon.
                boolean isadd = data.getBooleanExtra(
                        "isAdd", true);
                if (isadd) {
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
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("isDel", false)) {
                    onDelPhotoClick();
                }
            }
        }
    }

    /**
     * Returns from the viewer to the grid, shows the snapshot-save button again and clears the map
     * arrow marker with an empty id.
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
     * Init order matters: mContext and the views must exist before the grid and pager are set up,
     * and initDatas needs both adapters to fill and notify.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(com.garralin.cloudquery_leader.R.layout.fragment_real_photo,
                container, false);
        mContext = getActivity();
        registOnActivityResultReceiver();
        initView();
        initRecycler();
        initPagerAdapter();
        initDatas();
        return rootView;
    }

    /**
     * Refuses to delete 2D drone images and other users' cloud items before asking. Cloud items
     * are deleted on the server; local ones are removed from the database by media id and gallery
     * id, which always counts as success.
     */
    @Override
    public void onDelPhotoClick() {
        if (showMedia != null) {
            if (showMedia.getType() == Media.TYPE_2DFLY) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            } else if (showMedia.isCloud()) {
                String user = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                if (!user.equals(showMedia.getRname())) {
                    ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                    return;
                }

            }
        }
        final LogoffDialog logoffDlg = new LogoffDialog(mContext, null, "确定删除吗？", 2);
        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dialog) {
                logoffDlg.dismiss();
                // With no shown media, confirming only closes the dialog.
                if (showMedia != null) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {

                            if (showMedia.isCloud()) {
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            } else {
                                String where = "f_id = ? and f_galleryid =?";
                                String[] whereargs = new String[]{showMedia.getId(), tuBanKeyValue.get("f_id")};
                                dataManager.deleteMedia(where, whereargs);
                                bDel = true;
                            }

                            // The outcome is applied on the UI thread; a failed delete only shows
                            // the error buffer and changes none of the lists.
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel) {
                                        Toast.makeText(mContext,
                                                error.toString(), Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        // The deleted item is removed from medias, noTakePicMedias,
                                        // cloudMedias and photos. The view then returns to the grid
                                        // and haveChange is set.
                                        medias.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        cloudMedias.remove(showMedia);
                                        photos.remove(showMedia);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityResultReceiver != null) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    /**
     * Copies the shown local file, under the same name, into the shared save folder and asks the
     * media scanner to index the copy so gallery apps can see it. Drone images, cloud items and
     * items without a local path are not saved.
     */
    @Override
    public void onSavePhotoClick() {
        if (showMedia != null) {
            if (showMedia.getType() == Media.TYPE_2DFLY) {
                ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
                return;
            } else if (showMedia.isCloud()) {
                ToastUtil.showMsg(mContext, "云端照片不支持保存!");
                return;
            }
            try {
                String msg;
                Intent intent;
                if (TextUtils.isEmpty(showMedia.getLocalPath())) {
                    return;
                }

                File org = new File(showMedia.getLocalPath());
                // A local path whose file no longer exists does nothing and shows no message.
                if (org.exists()) {
                    if (FileUtil.copyFile(org.getParent(),
                            org.getName(), SurveyApp.SAVE_MEDIAS_PATH,
                            org.getName(), null, error)) {
                        intent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, org.getName())));
                        getActivity().sendBroadcast(intent);
                        msg = "保存成功！";

                    } else {
                        msg = "保存失败：" + error;
                    }
                    ToastUtil.showMsg(mContext, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "保存出错", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Fits the viewer to the sliding panel: full size when it is closed, and full width with
     * height exitOffset - maxOffset when it is open. Example: exitOffset 1500 and maxOffset 300
     * give 1200 px. Any other state leaves the layout as it is.
     */
    @Override
    public void onScrollChange() {
        if (scrollLayout != null && showLayout != null) {
            ScrollLayout.Status status = scrollLayout.getCurrentStatus();
            RelativeLayout.LayoutParams layoutParams = null;
            if (status == ScrollLayout.Status.CLOSED) {
                layoutParams = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            } else {
                if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                    layoutParams = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = scrollLayout.exitOffset
                            - scrollLayout.maxOffset;

                } else {
                    return;
                }
            }
            showLayout.setLayoutParams(layoutParams);
        }

    }

    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext,
                "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    @Override
    public void resetChange() {
        haveChange = false;
    }

    /**
     * Replaces the tuban and rebuilds tuBanKeyValue with the same rules as the constructor. The
     * media lists are not reloaded here.
     */
    public void setTuban(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        List<TaskField> fields = tuban.getTaskFields();
        tuBanKeyValue.clear();
        TaskField field;
        for (int i = 0; i < fields.size(); i++) {
            field = fields.get(i);
            if (field.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_requestId")) {
                tuBanKeyValue.put("f_requestId", field.getValue() == null ? null : (String) field.getValue());
            } else if (field.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", field.getValue() == null ? null : String.valueOf(field.getValue()));
            }
        }
    }

    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext,
                "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * Shows or hides cloud media in both lists, synchronized on the fragment. The first show
     * fetches from the server; later shows re-insert the cached cloudMedias. Online preview mode
     * ignores the toggle.
     */
    public synchronized void zoomCloudMedia(boolean zoom) {
        if (mIsOnlinePreview) {
            return;
        }
        if (!zoom) {
            // Hiding removes the cached items from both lists but keeps the cache for the next
            // show.
            medias.removeAll(cloudMedias);
            noTakePicMedias.removeAll(cloudMedias);
            showCloud = false;
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();
        } else {
            if (cloudMedias == null || cloudMedias.size() <= 0) {
                // Network checks apply only when the cache is empty, since a filled cache needs no
                // request.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                if (cloudMedias == null) {
                    cloudMedias = new ArrayList<Media>();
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
                        String galleryid = tuBanKeyValue.get("f_id");
                        final List<Media> cloudMediaList = new ArrayList<Media>();
                        final boolean bCloud = mApp.getSurveyLogic().getCloudMediaByTbId(galleryid,
                                cloudMediaList, error);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                if (bCloud) {
                                    // Before rebuilding, any cached items still in the grid are
                                    // removed so that they are not kept twice.
                                    medias.removeAll(cloudMedias);
                                    cloudMedias.clear();

                                    out:
                                    for (Media media : cloudMediaList) {
                                        // Only photos and videos are kept, and any id already in
                                        // the grid or already taken in this pass is skipped, so a
                                        // cloud copy of a local item never shows twice.
                                        if (media.getType() != Media.TYPE_PHOTO
                                                && media.getType() != Media.TYPE_VIDEO) {
                                            continue;
                                        }
                                        for (Media loc : medias) {
                                            if (media.getId().equals(loc.getId())) {
                                                continue out;
                                            }
                                        }
                                        for (Media loc : cloudMedias) {
                                            if (media.getId().equals(loc.getId())) {
                                                continue out;
                                            }
                                        }
                                        if (taskInfo.isUseNewDetail()) {
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().showMediaLayer(media);
                                        } else {
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().showMediaLayer(media);
                                        }
                                        cloudMedias.add(media);
                                    }
                                    if (cloudMedias.size() != 0) {
                                        showCloud = true;
                                        // Inserting at size() - 1 puts the cloud items just before
                                        // the toggle tile. Example: [add, p1, p2, toggle] with two
                                        // cloud items becomes [add, p1, p2, c1, c2, toggle].
                                        medias.addAll(medias.size() - 1, cloudMedias);
                                        noTakePicMedias.addAll(cloudMedias);
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter.notifyDataSetChanged();
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                                    }
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取云端照片失败" + error);
                                }
                            }
                        });
                    }
                });
            } else {
                // Already shown items are not inserted a second time.
                if (showCloud) {
                    return;
                }
                showCloud = true;
                medias.addAll(medias.size() - 1, cloudMedias);
                noTakePicMedias.addAll(cloudMedias);
                mediaAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Turns the result broadcast into an onActivityResult call. -9876 is the default for a missing
     * extra, so the broadcast is ignored unless both request_code and result_code are present; for
     * example, 10003 with RESULT_OK reaches the camera branch.
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent
                    .getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code",
                    -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, intent);
            }
        }

    }

    /**
     * Builds the viewer pages over a shared list: zoomable photos with an optional view-original
     * button, plain zoomable 2D drone images, and video players for recorded and drone videos.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private List<Media> photos;

        public PhotoPagerAdapter(List<Media> photos) {
            this.photos = photos;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added and returned as the page key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list counts as no pages.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final Media media = photos.get(position);
            View v = null;
            if (media.getType() == Media.TYPE_PHOTO) {
                v = LayoutInflater.from(mContext).inflate(
                        R.layout.item_pager_type_photo_layout, null);
                PhotoView photoView = (PhotoView) v.findViewById(R.id.photo_view);
                TextView save_img = (TextView) v.findViewById(R.id.save_img);
                ImageView iv_photo_cloud = (ImageView) v.findViewById(R.id.iv_photo_cloud);

                String photoUrl;
                if (media.isCloud()) {
                    iv_photo_cloud.setVisibility(View.VISIBLE);
                } else {
                    iv_photo_cloud.setVisibility(View.GONE);
                }
                // In online preview, a photo URL containing "obs" gets the 200-pixel-high resize,
                // and the view-original button is hidden.
                if (mIsOnlinePreview) {
                    photoUrl = media.getDownloadUrl();
                    // 对图片压缩
                    if (photoUrl.contains("obs")) {
                        photoUrl = photoUrl + "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    save_img.setVisibility(View.GONE);
                } else if (media.isCloud()) {
                    if (TextUtils.isEmpty(media.getDownloadUrl())) {
                        photoUrl = media.getServerpath();
                    } else {
                        photoUrl = media.getDownloadUrl();
                    }
                    save_img.setVisibility(View.GONE);
                } else {
                    // A local photo without a downloaded copy shows the resized server image plus
                    // a button labelled with the original's size in K; one with a local copy loads
                    // it directly.
                    if (TextUtils.isEmpty(media.getLocalPath())) {
                        photoUrl = media.getServerpath();
                        // 对图片压缩
                        if (photoUrl.contains("obs")) {
                            photoUrl = photoUrl + "?x-image-process=image/resize,m_fixed,h_200";
                        }
                        save_img.setVisibility(View.VISIBLE);
                        save_img.setText("查看原图（" + media.getMediaSize() + "K）");
                    } else {
                        photoUrl = media.getLocalPath();
                        save_img.setVisibility(View.GONE);
                    }
                }
                save_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button itself is passed in so saveOrgImg can hide it during the
                        // download and show it again on failure.
                        saveOrgImg(v);
                    }
                });
                Glide.with(getActivity()).load(photoUrl).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(photoView);
            } else {
                if ((media.getType() == Media.TYPE_2DFLY)) {
                    PhotoView flyImg = new PhotoView(mContext);
                    v = flyImg;
                    String viewUrl = null;
                    if (!TextUtils.isEmpty(media.getFlyViewUrl())) {
                        viewUrl = (media.getFlyViewUrl());
                    }
                    Glide.with(getActivity()).load(viewUrl).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(flyImg);
                } else if (media.getType() == Media.TYPE_VIDEO) {
                    v = LayoutInflater.from(getActivity()).inflate(
                            R.layout.item_video, null);

                    NiceVideoPlayer videoPlayer = (NiceVideoPlayer) v
                            .findViewById(R.id.nice_video_player);
                    final TxVideoPlayerController controller = new TxVideoPlayerController(
                            getActivity());
                    controller.setTitle("视频");
                    controller.setLenght(media.getTimeLength());
                    final String mediaId = media.getId();
                    controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                        @Override
                        public void progress(int rate) {
                            // Progress goes to the map marker only while the viewer is visible and
                            // this page is current, since the ViewPager also keeps neighbouring
                            // pages alive.
                            if (showLayout.getVisibility() != View.GONE) {
                                if (viewImgVp.getCurrentItem() == position) {
                                    if (taskInfo.isUseNewDetail()) {
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().updateVideoMSEL(mediaId, rate);
                                    } else {
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().updateVideoMSEL(mediaId, rate);
                                    }
                                }

                            }

                        }
                    });
                    String videoUrl = "";
                    // Edit mode takes the download URL or server path for cloud videos, and the
                    // local path or server path for local ones; online preview uses the download
                    // URL.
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
                    // The cover image for the controller is requested from the same URL the player
                    // is given.
                    Glide.with(getActivity()).load(videoUrl).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                    videoPlayer.setController(controller);
                    videoPlayer.setUp(mApp, videoUrl, null);
                } else if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                    v = LayoutInflater.from(getActivity()).inflate(
                            R.layout.item_video, null);

                    NiceVideoPlayer videoPlayer = (NiceVideoPlayer) v
                            .findViewById(R.id.nice_video_player);
                    videoPlayer.setPlayerType(111);
                    final TxVideoPlayerController controller = new TxVideoPlayerController(
                            getActivity());
                    controller.setTitle("视频");
                    controller.setLenght(media.getTimeLength());
                    final String mediaId = media.getId();
                    controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                        @Override
                        public void progress(int rate) {
                            if (showLayout.getVisibility() != View.GONE) {
                                if (viewImgVp.getCurrentItem() == position) {
                                    if (taskInfo.isUseNewDetail()) {
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().updateVideoMSEL(mediaId, rate);
                                    } else {
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().updateVideoMSEL(mediaId, rate);
                                    }
                                }


                            }

                        }
                    });
                    // Drone videos play from the result's view URL.
                    String videoUrl = media.getFlyViewUrl();
                    Glide.with(getActivity()).load(videoUrl).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                    videoPlayer.setController(controller);
                    videoPlayer.setUp(mApp, videoUrl, null);
                } else {
                    return null;
                }

            }
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is enough to
            // match a view to its key.
            return view == object;
        }
    }
}
