/*
 * Shows and edits the media of one parcel record of a configured survey task. The media are photos
 * and videos from the task's local database (or a supplied online list), drone results fetched
 * from the server, and cloud photos loaded on demand. Two lists are kept in step: medias feeds the
 * four-column grid and holds placeholder tiles that start capture for a photo category, while
 * noTakePicMedias feeds the full-screen pager, so its indices are pager positions. onCreateView
 * must run receiver registration, view lookup, grid setup, pager setup and data loading in that
 * order, because data loading needs the adapters. Network and database work runs on a worker
 * thread through ThreadUtil and posts list changes back to the UI thread. 3D tile archives move
 * through download and extraction states that are saved through dataManager and redrawn through
 * updataAdapter.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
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
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.util.ZipUtils;
import com.garralin.cloudquery_leader.view.ActionSheetDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.ViewPagerFix;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import uk.co.senab.photoview.PhotoView;
import app.recycler.CommonAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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
 * Implements the photo callbacks of BasePhotoFragment (back, delete, save, scroll, change
 * tracking) for this parcel's media, and reaches the host screen through MainActivity.uiMgr for
 * map layers, bottom actions and arrow selection.
 */
public class ConfigZjdPhotoFragment extends BasePhotoFragment {

    /**
     * One choice in the category dialog built by onChangePhotoClick; id is the typetype code
     * written to the shown media when the row is picked, and name is the row label.
     */
    public class SelectBean {
        public int id;
        public String name;
        public boolean isSelect;

        public SelectBean(int id, String name, boolean isSelect) {

            this.id = id;
            this.name = name;
            this.isSelect = isSelect;
        }
    }

    private Context mContext;
    private View rootView;
    private CommonAdapter mediaAdapter;
    /**
     * Grid items in display order; outside online preview the three placeholder tiles sit at
     * indices 0 to 2 and the real media follow.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Photo-only subset collected while loading; entries are removed from it when an item is
     * deleted or moved to an attachment category.
     */
    private List<Media> photos = new ArrayList<>();
    private boolean bDel;
    private String saveDir;
    private PhotoPagerAdapter photoAdapter;
    private PhotoView showImg;
    private RelativeLayout showLayout;

    private RecyclerView mediasRecycler;
    private static final int SHOW_VIDEO = 10004;
    private static final int TAKE_MEDIO = 10003;
    private final int REQUEST_PICK_IMAGE = 2;
    private static final int PHOTO_CODE = 111;
    private final int SIZE10M = 10 * 1024 * 1024;
    /**
     * Shared message buffer that database and network calls write into; toasts read it back after
     * a call reports failure.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Source list of the pager adapter; it leaves out the placeholder tiles and 3D tile entries,
     * so a grid tap finds its pager page by searching this list.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();
    /**
     * Item open in the preview; the change, delete, save and download-original actions all act on
     * it.
     */
    private Media showMedia;
    /**
     * The parcel's f_id, f_shape, f_shape1, f_requestId and f_status values, filled once by the
     * constructor; f_id keys every database query, the save folder and the server requests here.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    private ActivityResultReceiver activityResultReceiver;
    private ViewPagerFix viewImgVp;
    private ScrollLayout scrollLayout;
    private ImageView leftImg;
    private ImageView rightImg;
    private SurveyApp mApp;
    private ProgressDialog mProgress;
    private boolean mIsOnlinePreview;
    private List<Media> onlineMedias = new ArrayList<>();
    private ConfigTaskDataManager dataManager;
    /**
     * Marker objects that are never real media; the grid compares items against them with equals
     * to pick a placeholder icon and the capture action for a tap. takeMediaFw, takeMediaSfz and
     * takeMediaZs are the ones inserted into the grid.
     */
    private Media takeMedia = new Media();
    private Media takeMediaAfter = new Media();
    private Media takeMediaFw = new Media();
    private Media takeMediaSfz = new Media();
    private Media takeMediaZs = new Media();
    private Media takeMediaPlane = new Media();
    private Media mediaFlyResult = new Media();
    /**
     * Media built from the latest server drone results by setFlyResults, read later on the UI
     * thread to append them to the lists; its size is passed to the camera as drone_num.
     */
    private List<Media> mediaFlyResults = new ArrayList<>();
    private static final String F_STATUS = "f_status";
    private static final String F_REQUESTID = "f_requestId";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_ID = "f_id";
    /**
     * Set after a capture, a deletion or a category change and reported by checkChange until
     * resetChange clears it.
     */
    private boolean haveChange;
    /**
     * Marker for the tile that toggles the cloud photos; the grid loaders remove it from medias
     * when drone results are appended.
     */
    private Media zoomCloudMedia = new Media();
    /**
     * Cloud photos and videos last loaded for this parcel; kept between toggles so showing them
     * again needs no new request.
     */
    private List<Media> cloudMedias = new ArrayList<>();
    private boolean showCloud = false;
    /**
     * Date-only format for the upload date under cloud tiles; it is static, so every instance of
     * the fragment shares it.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public ConfigZjdPhotoFragment() {
    }

    /**
     * Builds the database manager on a file named after the task table under CONFIG_TASK_PATH,
     * with the parcel's fields as its columns, and reads the parcel keys before the views exist,
     * so every later query can use them.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigZjdPhotoFragment(final SurveyApp mApp, ScrollLayout scrollLayout, ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean isOnlinePreview, List<Media> onlineMedias) {
        this.mApp = mApp;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        this.onlineMedias = onlineMedias;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                taskInfo.f_tablename, tuban.getTaskFields());

        //解析图斑中的字段，为后面的查询条件添加条件(目前保存的字段为：f_id,f_shape,f_shape1,f_status,f_requestid)
        List<TaskField> fields = tuban.getTaskFields();
        // Only the five key fields are copied. Most values are cast to String, but f_status goes
        // through String.valueOf so a number is accepted; a null value is stored as null, and a
        // missing field leaves its key absent, so get returns null.
        tuBanKeyValue = new HashMap<>();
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
                tuBanKeyValue.put(F_STATUS, field.getValue() == null ? null : String.valueOf(field.getValue()));
            }
        }

        this.scrollLayout = scrollLayout;
        mIsOnlinePreview = isOnlinePreview;
        // Media copied in from the picker or the system camera go to
        // CONFIG_TASK_PATH/media/<f_id>; if the parcel has no f_id the last folder name is the
        // text "null".
        saveDir = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + tuBanKeyValue.get(F_ID);
    }

    /**
     * 下载并展示
     */
    private void downLoadAndShow3D(Media media3d) {
        // Clearing the resume flag first stops the grid's bind code from cancelling and restarting
        // this download again each time the tile is redrawn.
        media3d.setFlyNeedProgrees(false);
        // The chain checks space and stores the size, starts the download, keeps the archive only
        // if it exists and is not empty, extracts it, and then reports success or failure. Each
        // step that cannot go on returns false or null, and RxJava turns a null from flatMap into
        // an error, so the error consumer closes the dialog.
        Observable.just(media3d).filter(new Predicate<Media>() {
            @Override
            public boolean test(Media media) throws Exception {
                //判断内存够不够，大于文件大小3倍才下载
                long fileSize = DownloadManager.getInstance().getContentLength(media.get_3DdownLoadUrl());
                long surplus = FileUtil.getExtStorageFreeSize();
                // A content length of zero throws, so the chain ends in the error handler, which
                // closes the dialog and shows a message. No download starts.
                if (fileSize == 0) {
                    throw new IllegalArgumentException("获取文件大小为0");
                }
                if (fileSize == 0) {
                    Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (null != mProgress && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    });
                    return false;
                }
                // Example: a 200 MB archive is fetched only when at least 600 MB is free. With
                // less, the chain stops after closing the dialog with a message.
                if (surplus < 3 * fileSize) {
                    Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (null != mProgress && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            ToastUtil.showMsg(mContext, "存储空间不足");
                        }
                    });
                    return false;
                }
                // Saves the total size so the tile's progress text and any later resume read the
                // same figure from the database.
                media.set_3DtotalSize(fileSize);
                dataManager.update3DMediaInfos(media);
                return true;
            }
        }).flatMap(new Function<Media, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(Media media1) throws Exception {
                // The archive is always saved as <media id>.rar in the 3D tile folder; the
                // extraction step and the retry on an extraction error rebuild this same path.
                File file = new File(SurveyApp._3DTITLE_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The listener turns each download event into a saved tile state and a grid
                // refresh: cancel gives paused, failure gives download error, progress gives
                // downloading with the byte count, and success gives downloaded and ready to
                // extract with downSize set to the total.
                DownloadManager.getInstance().download(media1.get_3DdownLoadUrl(), file.getAbsolutePath(), media1.getId() + ".rar", new DownloadListener() {
                    @Override
                    public void onCancel() {
                        media1.set_3DdataLoadState(Media._3DSTATE_PASUE);
                        dataManager.update3DMediaInfos(media1);
                        updataAdapter(media1);
                    }

                    @Override
                    public void onFail(Throwable fail) {
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (null != mProgress && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        media1.set_3DdataLoadState(Media._3DSTATE_DOWNLOAD_ERROR);
                        dataManager.update3DMediaInfos(media1);
                        updataAdapter(media1);
                        Observable.error(new Throwable(fail.getMessage()));
                    }

                    @Override
                    public void onProgress(int progress, long downloadedBytes, long totalBytes) {
                        // Every progress event also closes the waiting dialog, so the dialog stays
                        // up only until bytes start to arrive and the tile then shows progress.
                        Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (null != mProgress && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });
                        media1.set_3DdataLoadState(Media._3DSTATE_DOWNLOING);
                        media1.set_3DdownSize(downloadedBytes);
                        dataManager.update3DMediaInfos(media1);
                        updataAdapter(media1);
                    }

                    @Override
                    public void onSuccess() {
                        media1.set_3DdataLoadState(Media._3DSTATE_DODOWN);
                        media1.set_3DzipState(Media._3DSTATE_UNZIP);
                        media1.set_3DdownSize(media1.get_3DtotalSize());
                        dataManager.update3DMediaInfos(media1);
                        updataAdapter(media1);
                    }
                });

                // Goes on to extraction only if the success callback has already set the
                // downloaded state by the time download returns; otherwise the null return ends
                // the chain in the error consumer.
                if (media1.get_3DdataLoadState() != Media._3DSTATE_DODOWN) {
                    return null;
                }
                return Observable.just(new File(SurveyApp._3DTITLE_PATH, media1.getId() + ".rar"));
            }
        }).filter(new Predicate<File>() {
            @Override
            public boolean test(File file) throws Exception {
                // A missing or empty archive ends the chain here without any error and without
                // extraction.
                return file.exists() && file.length() > 0;
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File file) throws Exception {
                // Extracts into a folder named after the media id next to the archive. unZipFile
                // reports through callbacks that set the zip state, and only the extracted state
                // lets the folder pass on.
                File toFolderFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media3d.getId());
                unZipFile(file, toFolderFile, media3d);
                if (media3d.get_3DzipState() != Media._3DSTATE_UNZIPED) {
                    return null;
                }
                return Observable.just(toFolderFile);
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                ToastUtil.showMsg(mContext, "开始展示");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The error consumer closes the dialog in every case but skips the failure toast
                // when the tile is paused, because a tap during download cancels the call on
                // purpose and marks it paused.
                if (null != mProgress && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                if (media3d.get_3DdataLoadState() != Media._3DSTATE_PASUE) {
                    ToastUtil.showMsg(mContext, "三维数据加载失败");
                }
            }
        });
    }

    /**
     * Builds a three-part text for a drone shot: coordinates, then a compass description with the
     * capture time, then the flight height in metres, with the parts joined by commas.
     */
    private String getWaterStr(Media media1) {
        StringBuffer sb = new StringBuffer();
        sb.append("lon:" + media1.getLon() + "  lat:" + media1.getLat());
        sb.append(",");
        // The azimuth is parsed as a whole number of degrees, 0 if it cannot be parsed, and
        // reduced modulo 360. For example 400 becomes 40 and takes the first branch under 45.
        // Exactly 0, 90, 180 or 270 get the due-direction words, and any other value falls into
        // one of eight 45-degree sectors.
        int azimuth = StringUtil.getInt(media1.getAzimuth(), 0);
        azimuth = azimuth % 360;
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

        // The time field is read as epoch milliseconds, so a missing or unparseable value shows
        // the 1970 epoch in the device time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        date.setTime(StringUtil.getLong(media1.getTime(), 0));
        sb.append("  " + format.format(date));

        sb.append(",");

        sb.append("飞行高度：" + media1.getAltitude() + "米");
        return sb.toString();

    }

    /**
     * Rebuilds the grid and pager lists from scratch. Local or online media come in first, then
     * the placeholder tiles, and drone results are appended later from a worker thread. With no
     * parcel nothing is loaded.
     */
    private void initDatas() {
        if (null == tuban) {
            return;
        }

        medias.clear();
        noTakePicMedias.clear();
        photos.clear();
        // In online preview the supplied list is used as given, so no placeholders are added and
        // no drone or cloud data is fetched.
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
            // Selects the parcel's house (201), certificate (204) and ID card (205) media, newest
            // first, which are the three categories the placeholder tiles capture.
            String where = "f_galleryid=? and (f_typetype=? or f_typetype=? or f_typetype=?)";
            String[] args = new String[]{tuBanKeyValue.get(F_ID), String.valueOf(201), String.valueOf(204), String.valueOf(205)};
            List<Media> mediaList = dataManager.selectMedias(where, args,
                    "order by f_time desc", null, error);
            // A null result means the query failed; its message is shown and the lists keep only
            // what the later steps add.
            if (null == mediaList) {
                ToastUtil.showMsg(mContext, error.toString());
            }
            if (null != mediaList) {
                for (Media m : mediaList) {
                    if (m.getType() == Media.TYPE_PHOTO || m.getType() == Media.TYPE_VIDEO) {
                        medias.add(m);
                        noTakePicMedias.add(m);
                        if (m.getType() == Media.TYPE_PHOTO) {
                            photos.add(m);
                        }
                    }
                }
            }
        }

        // The placeholders are inserted after the data so they end up at positions 0, 1 and 2; the
        // picker and camera results insert new photos at index 3, just after them.
        if (!mIsOnlinePreview) {
            //添加拍照标志
            medias.add(0, takeMediaFw);
            medias.add(1, takeMediaSfz);
            medias.add(2, takeMediaZs);
        }
        mediaAdapter.notifyDataSetChanged();
        // A new pager adapter is built because the list contents changed; it wraps the same
        // noTakePicMedias object, so later additions only need notifyDataSetChanged.
        photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
        viewImgVp.setAdapter(photoAdapter);
        if (!mIsOnlinePreview) {
            // Runs the drone result request on a worker thread. On success the local 2D drone rows
            // are cleared (and the 3D rows too when the server returns nothing) and then rebuilt
            // from the answer; on failure the drone items already stored for the parcel are shown
            // instead.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    //查询无人机分析结果数据
                    String fids = tuBanKeyValue.get(F_ID);
                    List<FlyResult> mediaFlyResult = new ArrayList<>();

                    //1、查询服务端二维三维数据
                    boolean bRet = mApp.getSurveyLogic().getFlyResultsByGalleryId(fids, mediaFlyResult, error);
                    if (bRet) {
                        //清除二三维表数据
                        dataManager.deleteFly2DMediaInfos(tuBanKeyValue.get(F_ID), error);
                        //如果二维数据为空，则三维数据也可以清除
                        if (CollectionUtil.isEmpty(mediaFlyResult)) {
                            dataManager.delete3DMediaInfos(tuBanKeyValue.get(F_ID), error);
                        }
                    } else {
                        String where = "f_galleryid=?";
                        String[] args = new String[]{tuBanKeyValue.get(F_ID)};
                        final List<Media> mLocalDrone = dataManager.selectMedias(where, args,
                                "order by f_time desc", null, error);
                        // Falls back to stored rows: 2D drone images join both the grid and the
                        // pager, while 3D tile entries join only the grid because the pager cannot
                        // display them.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mLocalDrone != null) {
                                    for (Media m : mLocalDrone) {
                                        if (m.getType() == Media.TYPE_2DFLY) {
                                            medias.add(m);
                                            noTakePicMedias.add(m);
                                        } else if (m.getType() == Media.TYPE_3DTITLE) {
                                            medias.add(m);
                                        }
                                    }
                                }
                                if (medias.contains(zoomCloudMedia))
                                    medias.remove(zoomCloudMedia);
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                            }
                        });

                        return;
                    }

                    //2、将服务端二维数据插入数据库
                    setFlyResults(mediaFlyResult);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every result joins the grid and is handed to the detail manager's
                            // showMediaLayer; jpg and mp4 results that have a view URL and are not
                            // 3D tile entries also join the pager.
                            for (int i = 0; i < mediaFlyResults.size(); i++) {
                                medias.add(mediaFlyResults.get(i));
                                Media m = mediaFlyResults.get(i);
                                //飞行图片加入缓存
                                if (!TextUtils.isEmpty(m.getFlyViewUrl()) && "jpg".equals(m.getFlyFormat()) && m.getType() != Media.TYPE_3DTITLE) {
                                    noTakePicMedias.add(m);
                                }
                                //飞行mp4视频加入缓存
                                if (!TextUtils.isEmpty(m.getFlyViewUrl()) && "mp4".equals(m.getFlyFormat()) && m.getType() != Media.TYPE_3DTITLE) {
                                    noTakePicMedias.add(m);
                                }
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().showMediaLayer(m);
                            }
                            if (medias.contains(zoomCloudMedia))
                                medias.remove(zoomCloudMedia);
                            mediaAdapter.notifyDataSetChanged();
                            photoAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Creates the pager adapter and its page listener once, before initDatas runs; later reloads
     * replace the adapter but keep this listener on the same pager.
     */
    private void initPagerAdapter() {
        if (null == photoAdapter) {
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // A page index maps straight to noTakePicMedias because the adapter is built
                    // on that list; the selection is sent to the detail manager by media id.
                    showMedia = noTakePicMedias.get(i);
                    Log.i("haha", "onPageSelected: " + showMedia.getId());
                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setArrowMSEL(showMedia.getId());
                    // The bottom actions are hidden for 2D drone images, since change and delete
                    // refuse them.
                    if (showMedia.getType() == Media.TYPE_2DFLY) {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false, false);
                    } else {
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true, true);
                    }

                    // The first page hides the left arrow and the last hides the right one. With a
                    // single page the first branch wins, so the right arrow stays visible.
                    if (i == 0) {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    } else if (i == (noTakePicMedias.size() - 1)) {
                        rightImg.setVisibility(View.GONE);
                        leftImg.setVisibility(View.VISIBLE);
                    } else {
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    /**
     * Sets up the grid and the per-tile binding, which picks the thumbnail, the overlays for 3D
     * tile state, the category badge and the tap action for each media item or placeholder.
     */
    private void initRecycler() {
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_media_layout) {
            @Override
            protected void convert(CommonViewHolder commonViewHolder, Media media, int i) {
                // Each cell is a square a quarter of the screen width wide, for example 270 by 270
                // pixels on a 1080-pixel-wide screen.
                commonViewHolder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / 4,
                        DensityUtil.getScreenWidth(getActivity()) / 4));
                ImageView img = (ImageView) commonViewHolder.getView(R.id.item_img);
                ImageView videoIcon = (ImageView) commonViewHolder.getView(R.id.video_icon);
                TextView downloadTv = (TextView) commonViewHolder.getView(R.id.downlode_tv);
                RelativeLayout _3d_layout = (RelativeLayout) commonViewHolder.getView(R.id._3d_layout);
                TextView progress_tv = (TextView) commonViewHolder.getView(R.id.progress_tv);
                LinearLayout state_ll = (LinearLayout) commonViewHolder.getView(R.id.state_ll);
                ImageView state_icon = (ImageView) commonViewHolder.getView(R.id.state_icon);
                TextView state_tv = (TextView) commonViewHolder.getView(R.id.state_tv);
                ImageView cloudIcon = (ImageView) commonViewHolder.getView(R.id.iv_cloud);
                TextView rnameTv = (TextView) commonViewHolder.getView(R.id.tv_rname);
                TextView dateTv = (TextView) commonViewHolder.getView(R.id.tv_date);
                // Cloud items show the cloud mark plus the uploader's name and the upload date,
                // which are filled in further down.
                if (media.isCloud()) {
                    cloudIcon.setVisibility(View.VISIBLE);
                    rnameTv.setVisibility(View.VISIBLE);
                    dateTv.setVisibility(View.VISIBLE);
                } else {
                    cloudIcon.setVisibility(View.GONE);
                    rnameTv.setVisibility(View.GONE);
                    dateTv.setVisibility(View.GONE);
                }
                // For 3D tile entries the overlay follows the saved states: not downloaded shows
                // the download label, and the other states show progress, pause, extraction or
                // error text; any other type hides the overlay and label.
                if (media.getType() == Media.TYPE_3DTITLE) {
                    if (media.get_3DdataLoadState() == Media._3DSTATE_NODOWN) {
                        downloadTv.setVisibility(View.VISIBLE);
                    } else {
                        if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                            if (_3d_layout.getVisibility() != View.VISIBLE) {
                                _3d_layout.setVisibility(View.VISIBLE);
                            }
                            // A total size of 0 shows 0% without dividing.
                            progress_tv.setText(media.get_3DtotalSize() == 0 ? "0%" : ((int) (media.get_3DdownSize() / media.get_3DtotalSize() * 100.0)) + "%");
                            Glide.with(mContext).load(R.drawable.play_video_icon).into(state_icon);
                            state_ll.setVisibility(View.VISIBLE);
                            state_tv.setText("正在下载");
                            downloadTv.setVisibility(View.GONE);
                            // Resumes after a reload: setFlyResults sets the flag when the
                            // database said the tile was downloading. If a call for that URL is
                            // still running it is cancelled and a new chain started, and that
                            // chain clears the flag so later binds do not repeat this.
                            if (media.isFlyNeedProgrees()) {
                                if (DownloadManager.callIsExecuted(media.get_3DdownLoadUrl())) {
                                    DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                                    //下载过程中切换
                                    downLoadAndShow3D(media);
                                }
                            }
                        } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIP) {
                            _3d_layout.setVisibility(View.VISIBLE);
                            progress_tv.setText("下载完成");
                            state_ll.setVisibility(View.GONE);

                        } else if (media.get_3DdataLoadState() == Media._3DSTATE_PASUE) {
                            _3d_layout.setVisibility(View.VISIBLE);
                            progress_tv.setText(media.get_3DtotalSize() == 0 ? "0%" : ((int) (media.get_3DdownSize() / media.get_3DtotalSize() * 100.0)) + "%");
                            state_icon.setImageResource(R.drawable.pause_video_icon);
                            state_tv.setText("暂停下载");

                        } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                            _3d_layout.setVisibility(View.VISIBLE);
                            progress_tv.setText("正在解压");
                            state_ll.setVisibility(View.GONE);

                        } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                            // Once extraction is done the overlay is hidden and the label turns
                            // green with view text, which the tap handler treats as the show
                            // action.
                            _3d_layout.setVisibility(View.VISIBLE);
                            progress_tv.setText("解压完成");
                            state_ll.setVisibility(View.GONE);
                            _3d_layout.setVisibility(View.GONE);
                            downloadTv.setVisibility(View.VISIBLE);
                            downloadTv.setBackground(mContext.getDrawable(R.drawable.bg_3d_tv_green_shape));
                            downloadTv.setText("查看");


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
                    downloadTv.setVisibility(View.GONE);
                }

                // Placeholder tiles are recognised by comparing with the marker objects and get
                // their fixed artwork; real media fall through to the thumbnail rules below.
                if (media.equals(takeMedia)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.add_new_pic).into(img);
                } else if (media.equals(takeMediaFw)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.add_meida_fw3).into(img);
                } else if (media.equals(takeMediaSfz)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.add_media_sfz).into(img);
                } else if (media.equals(takeMediaZs)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.add_media_zs3).into(img);
                } else if (media.equals(takeMediaAfter)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.zzh_take_pic6).into(img);
                } else if (media.equals(takeMediaPlane)) {
                    Glide.with(mContext).asBitmap().load(R.drawable.airplane_pic2)
                            .apply(new RequestOptions().centerCrop()).into(img);
                } else if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                    // Flight videos in mp4 use their view URL as the thumbnail source; other
                    // flight videos show the default 3D picture.
                    if (media.getType() == Media.TYPE_PLANE_VEDIO && "mp4".equals(media.getFlyFormat())) {
                        Glide.with(mContext).asBitmap()
                                .load(media.getFlyViewUrl()).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)
                                .centerCrop()).into(img);
                    } else {
                        Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop())
                                .into(img);
                    }
                } else if ((media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE) || (!TextUtils.isEmpty(media.getFlyViewUrl()))) {//无人机飞行result显示图片
                    if (media.getType() == Media.TYPE_2DFLY && "jpg".equals(media.getFlyFormat())) {
                        String url = media.getFlyViewUrl();
                        // For addresses containing "obs" a server-side resize parameter is
                        // appended so only a 100 by 100 thumbnail is fetched.
                        if (url.contains("obs")) {
                            url += "?x-image-process=image/resize,m_fixed,h_100,w_100";
                        }
                        Glide.with(mContext).asBitmap()
                                .load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)
                                .centerCrop()).into(img);
                    } else {
                        Glide.with(mContext).asBitmap().load(R.drawable.icon_fly_3d_def).apply(new RequestOptions().centerCrop())
                                .into(img);
                    }
                } else if (media.equals(zoomCloudMedia)) {
                    if (showCloud) {
                        Glide.with(mContext).asBitmap().load(R.drawable.zoom_cloud_pic).into(img);
                    } else {
                        Glide.with(mContext).asBitmap().load(R.drawable.view_cloud_pic).into(img);
                    }

                } else {
                    String url;
                    // Cloud items prefer the download URL and fall back to the server path; photos
                    // from "obs" addresses ask for a 100-pixel-high thumbnail.
                    if (media.isCloud()) {
                        if (TextUtils.isEmpty(media.getDownloadUrl())) {
                            url = media.getServerpath();
                        } else {
                            url = media.getDownloadUrl();
                        }
                        if ((media.getType() == Media.TYPE_PHOTO) && url.contains("obs")) {
                            url += "?x-image-process=image/resize,m_fixed,h_100";
                        }
                        Glide.with(mContext).asBitmap()
                                .load(url).apply(new RequestOptions().centerCrop()
                                .placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                                .into(img);

                        rnameTv.setText(media.getRname());
                        // The media time must be numeric epoch milliseconds here, because
                        // Long.valueOf throws on any other text.
                        dateTv.setText(TimeUtil.stampToDate(sdf, Long.valueOf(media.getTime())));

                    } else {
                        // Other items use the download URL in online preview; otherwise they use
                        // the local file when there is one, or else the server path.
                        if (mIsOnlinePreview) {
                            url = media.getDownloadUrl();
                            if ((media.getType() == Media.TYPE_PHOTO) && url.contains("obs")) {
                                url += "?x-image-process=image/resize,m_fixed,h_100";
                            }
                        } else {
                            if (TextUtils.isEmpty(media.getLocalPath())) {
                                url = media.getServerpath();
                                if ((media.getType() == Media.TYPE_PHOTO) && url.contains("obs")) {
                                    url += "?x-image-process=image/resize,m_fixed,h_100";
                                }
                            } else {
                                url = media.getLocalPath();
                            }
                        }
                        Glide.with(mContext).asBitmap().load(url).apply(new RequestOptions().centerCrop()
                                .placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                                .into(img);
                    }
                }

                if (media.getType() == Media.TYPE_PLANE_VEDIO || media.getType() == Media.TYPE_VIDEO) {
                    videoIcon.setVisibility(View.VISIBLE);
                } else {
                    videoIcon.setVisibility(View.GONE);
                }
                //图片标签type显示
                ImageView media_type_icon = (ImageView) commonViewHolder.getView(R.id.img_type_type);

                // A category badge is drawn only on real photos, videos and 2D drone images, never
                // on placeholders. Code 0 hides it, and the other listed codes each load their own
                // badge picture.
                if ((media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_2DFLY)
                        && !media.equals(takeMedia)
                        && !media.equals(takeMediaFw)
                        && !media.equals(takeMediaSfz)
                        && !media.equals(takeMediaZs)
                        && !media.equals(takeMediaPlane)
                        && !media.equals(takeMediaAfter)) {
                    media_type_icon.setVisibility(View.VISIBLE);
                    switch (media.getTypeType()) {
                        case 0:
                            media_type_icon.setVisibility(View.GONE);
                            break;
                        case 201://房屋照片
                            Glide.with(mContext).load(R.drawable.icon_mark_fw).into(media_type_icon);
                            break;
                        case 205://身份证照片
                            Glide.with(mContext).load(R.drawable.icon_mark_zd).into(media_type_icon);
                            break;
                        case 204://证书照片
                            Glide.with(mContext).load(R.drawable.icon_mark_zs).into(media_type_icon);
                            break;
                        case 101:
                            Glide.with(mContext).load(R.drawable.icon_zzq_circle2).into(media_type_icon);
                            break;
                        case 102:
                            Glide.with(mContext).load(R.drawable.icon_zzh_circle2).into(media_type_icon);
                            break;
                        default:
                            break;
                    }
                } else {
                    media_type_icon.setVisibility(View.GONE);
                }

                // Each placeholder starts capture with its category code: the house tile passes
                // 201, the ID card tile 205, the certificate tile 204, takeMedia passes 0 and
                // takeMediaAfter 102.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (media.equals(takeMedia)) {
                            takeMedias(0);
                            return;
                        } else if (media.equals(takeMediaFw)) {
                            takeMedias(201);
                            return;
                        } else if (media.equals(takeMediaSfz)) {
                            takeMedias(205);
                            return;
                        } else if (media.equals(takeMediaZs)) {
                            takeMedias(204);
                            return;
                        } else if (media.equals(takeMediaAfter)) {
                            takeMedias(102);
                            return;
                        } else if (media.equals(takeMediaPlane)) {
                            // The drone tile looks up the f_tbbh field (String.valueOf turns a
                            // null value into "null") and passes it to UAVutil with f_shape1, or
                            // f_shape when f_shape1 is empty.
                            Iterator<TaskField> iterator = tuban.getTaskFields().iterator();
                            String tbbh = "";
                            while (iterator.hasNext()) {
                                TaskField task = iterator.next();
                                if (task.f_fieldname.equals("f_tbbh")) {
                                    tbbh = String.valueOf(task.getValue());
                                    break;
                                }
                            }
                            UAVutil.callUAV(mContext, tuBanKeyValue.get(F_ID),
                                    TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1), null, tbbh, taskInfo, null);
                            return;
                        }
                        //osgb格式的无人机成果直接打开链接
                        if (!TextUtils.isEmpty(media.getFlyViewUrl()) && TextUtils.isEmpty(media.get_3DdownLoadUrl())
                                && "osgb".equals(media.getFlyFormat())) {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(media.getFlyViewUrl()));
                            startActivity(intent);
                            return;
                        }
                        // For downloadable 3D tiles a tap depends on the state: downloading
                        // pauses, not downloaded or paused or failed starts a download behind a
                        // wait dialog, extracted opens the 3D view on the parcel shape, extracting
                        // only shows a wait message, and an extraction error retries extraction
                        // from the saved archive.
                        if (media.getType() == Media.TYPE_3DTITLE && !TextUtils.isEmpty(media.get_3DdownLoadUrl())) {
                            if (media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                                //停止下载
                                DownloadManager.cancelCall(media.get_3DdownLoadUrl());
                                media.set_3DdataLoadState(Media._3DSTATE_PASUE);
                                updataAdapter(media);
                            } else if (media.get_3DdataLoadState() == Media._3DSTATE_NODOWN || media.get_3DdataLoadState() == Media._3DSTATE_PASUE || media.get_3DdataLoadState() == Media._3DSTATE_DOWNLOAD_ERROR) {
                                // The wait dialog is created once and reused; it cannot be
                                // dismissed by the user, so it stays up until the download chain
                                // closes it.
                                if (mProgress == null) {
                                    mProgress = new ProgressDialog(mContext);
                                    mProgress.setCanceledOnTouchOutside(false);
                                    mProgress.setCancelable(false);
                                }
                                mProgress.setTitle("请稍后..");
                                mProgress.show();
                                //开始下载
                                downLoadAndShow3D(media);
                            } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPED) {
                                ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().hiddenLayout();
                                //查看或者展示
                                ((MainActivity) getActivity()).uiMgr.getTitleShowMgr().showLayout(media, TextUtils.isEmpty(tuBanKeyValue.get(F_SHAPE1)) ? tuBanKeyValue.get(F_SHAPE) : tuBanKeyValue.get(F_SHAPE1));
                            } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPING) {
                                ToastUtil.showMsg(mContext, "正在解压,请稍后...");

                            } else if (media.get_3DdataLoadState() == Media._3DSTATE_DODOWN && media.get_3DzipState() == Media._3DSTATE_UNZIPERROR) {
                                //解压
                                Observable.just(media).map(new Function<Media, File>() {
                                    @Override
                                    public File apply(Media media) throws Exception {
                                        File zipFile = new File(SurveyApp._3DTITLE_PATH, media.getId() + ".rar");
                                        File toFolderFile = new File(SurveyApp._3DTITLE_PATH + File.separator + media.getId());
                                        unZipFile(zipFile, toFolderFile, media);
                                        if (media.get_3DzipState() != Media._3DSTATE_UNZIPED) {
                                            return null;
                                        }
                                        return toFolderFile;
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
                                    public void accept(Throwable throwable) throws Exception {
                                        ToastUtil.showMsg(mContext, "解压错误");
                                    }
                                });
                            }
                            return;
                        }
                        // The cloud tile flips the current cloud display: hide if shown, load or
                        // reuse if hidden.
                        if (media.equals(zoomCloudMedia)) {
                            zoomCloudMedia(!showCloud);
                            return;
                        }
                        // Any other tap opens the preview. The pager is moved to the tapped item's
                        // index in noTakePicMedias; if the item is not there, j stays 0 and the
                        // pager stays where it was.
                        mediasRecycler.setVisibility(View.GONE);
                        showLayout.setVisibility(View.VISIBLE);
                        int j = 0;
                        for (int k = 0; k < noTakePicMedias.size(); k++) {
                            if (noTakePicMedias.get(k).equals(media)) {
                                if (null != viewImgVp) {
                                    viewImgVp.setCurrentItem(k);
                                    j = k;
                                }
                                break;
                            }
                        }

                        // The preview is sized to the current panel state before it is shown.
                        onScrollChange();
                        showMedia = media;

                        // With one item j is both first and last, so the nested check hides the
                        // left arrow and both arrows end up hidden.
                        if (j == 0) {
                            leftImg.setVisibility(View.GONE);
                            rightImg.setVisibility(View.VISIBLE);
                        }
                        if (j == (noTakePicMedias.size() - 1)) {
                            leftImg.setVisibility(View.VISIBLE);
                            rightImg.setVisibility(View.GONE);
                            if (j == 0) {
                                leftImg.setVisibility(View.GONE);
                            }
                        }
                        // Picks the preview image source. Online preview uses the download URL;
                        // otherwise a 2D drone image with a view URL uses that URL, and an item
                        // without a local file uses the server path with a 200-pixel-high resize
                        // for "obs" photos.
                        String url;
                        if (mIsOnlinePreview) {
                            url = media.getDownloadUrl();
                            if ((media.getType() == Media.TYPE_PHOTO) && url.contains("obs")) {
                                url += "?x-image-process=image/resize,m_fixed,h_200";
                            }
                        } else {
                            if (media.getType() == Media.TYPE_2DFLY || TextUtils.isEmpty(media.getLocalPath())) {
                                if (media.getType() == Media.TYPE_2DFLY && !TextUtils.isEmpty(media.getFlyViewUrl())) {
                                    url = media.getFlyViewUrl();
                                } else {
                                    url = media.getServerpath();
                                    if ((media.getType() == Media.TYPE_PHOTO) && url.contains("obs")) {
                                        url += "?x-image-process=image/resize,m_fixed,h_200";
                                    }
                                }
                            } else {
                                url = media.getLocalPath();
                            }
                        }

                        Glide.with(getActivity()).load((url))
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                                .into(showImg);
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setSnapSaveBtVisiable(false);
                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setArrowMSEL(media.getId());
                        // Drone images and flight videos get no bottom actions, matching the
                        // refusals in the change and delete handlers.
                        if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false, false);
                        } else {
                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true, true);
                        }
                    }
                });
            }
        };

        // Adds the three placeholders if missing so the grid has them before any data loads;
        // initDatas later clears the list and puts them back at the front.
        if (!mIsOnlinePreview) {
            if (!medias.contains(takeMediaFw)) {
                medias.add(takeMediaFw);
            }
            if (!medias.contains(takeMediaSfz)) {
                medias.add(takeMediaSfz);
            }
            if (!medias.contains(takeMediaZs)) {
                medias.add(takeMediaZs);
            }
        }
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * Looks up the grid, the preview layout and the pager, and wires the arrow buttons, which move
     * the pager by one item in noTakePicMedias.
     */
    private void initView() {
        mediasRecycler = (RecyclerView) rootView.findViewById(R.id.medies_recycler);
        showLayout = (RelativeLayout) rootView.findViewById(R.id.show_layout);
        showImg = (PhotoView) rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);
        leftImg = (ImageView) rootView.findViewById(R.id.left_img);
        rightImg = (ImageView) rootView.findViewById(R.id.right_img);
        viewImgVp = (ViewPagerFix) rootView.findViewById(R.id.view_img_vp);
        viewImgVp.setSlide(false);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow does nothing on the first item or when the shown item is not in
                // the list (index -1). Moving the pager fires onPageSelected, which updates the
                // arrows and the map selection.
                int i = noTakePicMedias.indexOf(showMedia);
                if (i <= 0 || i >= noTakePicMedias.size()) {
                    return;
                }
                showMedia = noTakePicMedias.get(i - 1);
                int i3 = noTakePicMedias.indexOf(showMedia);
                viewImgVp.setCurrentItem(i3);
                //设置底栏
                if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false, false);
                } else {
                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true, true);
                }
            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow stops on the last item or when the shown item is absent; for an
                // empty list indexOf gives -1, so the second test returns before any get.
                int i = noTakePicMedias.indexOf(showMedia);
                if (i == noTakePicMedias.size() - 1 || i < 0) {
                    return;
                }
                showMedia = noTakePicMedias.get(i + 1);
                int i1 = noTakePicMedias.indexOf(showMedia);
                viewImgVp.setCurrentItem(i1);
                if (showMedia.getType() == Media.TYPE_2DFLY || showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(false, false);
                } else {
                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setBottomActionVisiable(true, true);
                }
            }
        });
    }

    /**
     * Listens for the app's own result broadcast and feeds it into onActivityResult. It is
     * registered as not exported, so only this app's senders reach it, and onDestroyView
     * unregisters it.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        ContextCompat.registerReceiver(getActivity(), activityResultReceiver,
                new IntentFilter("com.leader.activity_for_result"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Downloads the full-size original of the shown cloud-hosted photo and makes it the item's
     * local file. It needs an online login and a network connection, and it hides the tapped
     * button while working and shows it again if the download or the database insert fails.
     */
    private void saveOrgImg(View view) {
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
                // The file goes to USER_PATH/gallery/media/<gallery id>/<gallery
                // id>_<millis><ext>; videos get .mp4, audio .mp3 and anything else .jpg. For
                // example a photo of gallery g1 becomes g1_<millis>.jpg.
                String path = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media"
                        + File.separator + showMedia.getGalleryOrDailyTaskId();
                String extFile = ".jpg";
                switch (showMedia.getType()) {
                    case Media.TYPE_VIDEO:// 视频
                        extFile = ".mp4";
                        break;
                    case Media.TYPE_AUDIO:// 录音
                        extFile = ".mp3";
                        break;
                }
                String name = showMedia.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + extFile;
                boolean result = mApp.getSurveyLogic().downloadFile(showMedia.getServerpath(), name, path,
                        error);
                Runnable r;
                if (result) {
                    showMedia.setLocalPath(path + File.separator + name);
                    result = dataManager.insertMedia(showMedia, error);
                    if (result) {
                        // Both lists are searched by id rather than by object so every copy of the
                        // item gets the new local path, and the pager then shows the local file
                        // with no download button.
                        for (Media m : medias) {
                            if (showMedia.getId().equals(m.getId())) {
                                m.setLocalPath(showMedia.getLocalPath());
                                break;
                            }
                        }
                        for (Media m : noTakePicMedias) {
                            if (showMedia.getId().equals(m.getId())) {
                                m.setLocalPath(showMedia.getLocalPath());
                                break;
                            }
                        }
                        r = new Runnable() {

                            @Override
                            public void run() {
                                mediaAdapter.notifyDataSetChanged();
                                photoAdapter.notifyDataSetChanged();
                                ToastUtil.showMsgInCenterLong(mContext, "下载成功！");
                            }
                        };
                    } else {
                        r = new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsgInCenterLong(mContext, "保存失败！" + error.toString());
                                view.setVisibility(View.VISIBLE);
                            }
                        };
                    }
                } else {
                    r = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                            view.setVisibility(View.VISIBLE);
                        }
                    };
                }
                ThreadUtil.runOnUiThread(r);
            }
        });

    }

    /**
     * Turns server drone results into Media rows for this parcel and fills mediaFlyResults. An
     * empty or null input leaves that list empty.
     */
    private void setFlyResults(List<FlyResult> fss) {
        mediaFlyResults.clear();
        if (CollectionUtil.isEmpty(fss)) {
            return;
        }

        for (FlyResult fr : fss) {
            Media m = new Media();
            m.setId(fr.getId());
            m.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
            // The result tag becomes the category code, 0 when it is not a number.
            m.setTypeType(StringUtil.getInt(fr.getTag(), 0));
            m.setTime(fr.getPssj());
            m.setFlyViewUrl(fr.getViewurl());
            m.setFlyViewUrlSign(fr.getViewUrlSign());
            m.setFlyFormat(fr.getFormat());
            m.setLat(fr.getLatitude());
            m.setLon(fr.getLongitude());
            m.setAzimuth(fr.getPsjd());
            m.setVideorecord(fr.getVideorecord());
            m.setYuntai(fr.getPsfyj());
            m.setAltitude(fr.getPsgd());
            // jpg results are stored as 2D drone images and mp4 results as flight videos. Each is
            // updated if a row with that id exists and inserted otherwise, and then its 2D drone
            // info is written.
            if ("jpg".equals(m.getFlyFormat())) {//飞行图片
                m.setType(Media.TYPE_2DFLY);
                m.setApplied(true);
                if (dataManager.checkFlyMediaExists(m.getId())) {
                    dataManager.updateMedia(m, " f_id = ? ", new String[]{m.getId()});
                } else {
                    dataManager.insertMedia(m, error);
                }
                dataManager.update2DFlyMediaInfos(m);
            } else if ("mp4".equals(m.getFlyFormat())) {//飞行mp4视频
                m.setType(Media.TYPE_PLANE_VEDIO);
                m.setApplied(true);
                if (dataManager.checkFlyMediaExists(m.getId())) {
                    dataManager.updateMedia(m, " f_id = ? ", new String[]{m.getId()});
                } else {
                    dataManager.insertMedia(m, error);
                }
                dataManager.update2DFlyMediaInfos(m);
            }

            // A tile state of 2 turns the item into a 3D tile entry that has a download URL and
            // starts as not downloaded, overriding the type set above.
            if (fr.getTilestate() == 2) {  //存在3D切片
                m.set_3DdownLoadUrl(fr.getTileurl());
                m.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                m.setType(Media.TYPE_3DTITLE);

                // For a known id the saved 3D state is loaded. A saved downloading state sets the
                // resume flag. If some bytes were recorded and the archive or extracted folder is
                // still on disk, the saved state is kept as is and the item is added without
                // rewriting its 3D info.
                if (dataManager.checkFlyMediaExists(m.getId())) {
                    dataManager.getFlyMediaInfos(m.getId(), m);
                    if (m.get_3DdataLoadState() == Media._3DSTATE_DOWNLOING) {
                        m.setFlyNeedProgrees(true);
                    }
                    if (0 != m.get_3DdownSize()) { //判断文件是否存在
                        File zipFile = new File(SurveyApp._3DTITLE_PATH, m.getId() + ".rar");
                        File toFolderFile = new File(SurveyApp._3DTITLE_PATH + File.separator + m.getId());
                        if (zipFile.exists() || toFolderFile.exists()) {
                            mediaFlyResults.add(m);
                            continue;
                        }
                    }
                    // Otherwise the progress is reset to not downloaded with zip state 0 before
                    // being saved, so the tile offers a fresh download.
                    m.set_3DdownLoadUrl(fr.getTileurl());
                    m.set_3DdataLoadState(Media._3DSTATE_NODOWN);
                    m.set_3DzipState(0);
                } else {
                    m.setApplied(true);
                    dataManager.insertMedia(m, error);
                }
                dataManager.update3DMediaInfos(m);

            }
            mediaFlyResults.add(m);
        }
    }

    /**
     * 从相册中选择照片
     */
    public void select() {
        // Opens the in-app picker with its camera entry hidden and select_mode 1; the picked paths
        // come back under PHOTO_CODE in the picker_result extra.
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        startActivityForResult(intent, PHOTO_CODE);
    }

    /**
     * Starts the task camera for this parcel. The request code is sent as an extra as well as
     * passed to startActivityForResult, and a category code of 0 leaves f_type_type unset.
     */
    private void takeCamera(int fType) {
        // 自定义相机
        Intent mVideoIntent = new Intent(getActivity(), ConfigTaskSelfCameraActivity.class);
        mVideoIntent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        mVideoIntent.putExtra("isRecordMode", false);
        mVideoIntent.putExtra("gallery_id", tuBanKeyValue.get(F_ID));
        mVideoIntent.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
        mVideoIntent.putExtra("taskinfo", taskInfo);
        mVideoIntent.putExtra("drone_num", mediaFlyResults.size());
        mVideoIntent.putExtra("request_code", TAKE_MEDIO);
        if(fType != 0 ){
            mVideoIntent.putExtra("f_type_type", fType);
        }
        startActivityForResult(mVideoIntent, TAKE_MEDIO);
    }

    /**
     * The camera permission request, code 122, runs before this; a refusal goes to
     * onTakeMediaPermissionCancel, which carries the same code.
     */
    @Permission(value = "android.permission.CAMERA", requestCode = 122)
    private void takeMedias(int typetype) {
        getAudioPermission(typetype);
    }

    /**
     * Category of the last placeholder tapped; picker and system-camera results are stored with
     * this code, since those screens do not return one.
     */
    private int mTypetype;

    /**
     * Requests record-audio permission, code 12, whose refusal goes to videoCancel. ID card (205)
     * and certificate (204) photos offer a choice between camera and gallery; every other code
     * goes straight to the camera.
     */
    @Permission(value = "android.permission.RECORD_AUDIO", requestCode = 12)
    public void getAudioPermission(int typetype) {
        mTypetype = typetype;
        if (typetype == 205 || typetype == 204) {
            QuestionPicSourceDialog dlg = new QuestionPicSourceDialog(mContext, 0);
            dlg.setOnPicSourceDialogListener(new QuestionPicSourceDialog.OnPicSourceClickListener() {
                @Override
                public void takepic(int i) {
                    takeCamera(typetype);
                    dlg.dismiss();
                }

                @Override
                public void choose(int i) {
                    select();
                    dlg.dismiss();
                }
            });
            dlg.show();
        } else {
            takeCamera(typetype);
        }
    }

    /**
     * Captures with the system camera into a new file shared through the picker's FileProvider
     * authority; the result arrives under INTENT_REQUST_GET_IMAGES and is copied from tmpPicFile.
     */
    public void takepic() {
        Intent mImgIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断是否有相机
        if (mImgIntent.resolveActivity(mContext.getPackageManager()) != null) {
            tmpPicFile = FileUtil.createFile(mContext, System.currentTimeMillis() + ".jpg");
            mImgIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, PhotoPickerActivity.FILE_PROVIDER_AUTHORITY, tmpPicFile));
            mImgIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(mImgIntent, INTENT_REQUST_GET_IMAGES);
        } else {
            ToastUtil.showMsg(mContext, R.string.msg_no_camera);
        }
    }

    private static final int INTENT_REQUST_GET_IMAGES = 31;
    private File tmpPicFile;

    @Override
    public boolean checkChange() {
        return haveChange;
    }

    /**
     * Handles results from the task camera, the video viewer, the picker and the system camera,
     * whether they arrive directly or through ActivityResultReceiver.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_MEDIO) {
            if (resultCode == getActivity().RESULT_OK) {
                // A missing isAdd extra counts as true, so any successful camera return reloads
                // the lists and refreshes the map layers and navigation icon.
                if (data != null && data.getBooleanExtra("isAdd", true)) {
                    haveChange = true;
                    initDatas();
                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(true);
                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
                }
            }
        } else if (requestCode == SHOW_VIDEO) {
            if (resultCode == getActivity().RESULT_OK) {
                if (data != null && data.getBooleanExtra("isDel", false)) {
                    onDelPhotoClick();
                }
            }
        } else if (requestCode == PHOTO_CODE) {
            if (resultCode == getActivity().RESULT_OK) {
                // For each picked file that exists, a copy is made in saveDir. When a file of the
                // same name is already there it is reused without copying.
                ArrayList<String> images = data.getStringArrayListExtra("picker_result");
                if (images != null) {
                    for (String path : images) {
                        File obj = new File(path);
                        if (obj.exists()) {
                            File f = new File(saveDir);
                            if (!f.exists()) {
                                f.mkdirs();
                            }
                            String filePathString = saveDir + File.separator + obj.getName();
                            File objFile = new File(filePathString);
                            if (!objFile.exists()) {
                                try {
                                    objFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                FileUtil.copyFile(path, filePathString);
                            }
                            // Recompresses in place once at quality 40 when the copy is
                            // 10,485,760 bytes or larger.
                            if (objFile.length() >= SIZE10M) {
                                ImgCompressUtil.qualityCompress(BitmapFactory.decodeFile(filePathString), objFile, 40);
                            }
                            // Each photo gets a random UUID, the current time and the remembered
                            // category. Its server path has the form
                            // media/<user>/<f_id>/<millis>/<type>/<uuid>.jpg, built with the
                            // device locale.
                            Media m = new Media();
                            m.setId(UUID.randomUUID().toString());
                            m.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
                            m.setLocalPath(filePathString);
                            m.setTime(String.valueOf(System.currentTimeMillis()));
                            m.setType(Media.TYPE_PHOTO);
                            m.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", mApp.getUserID(), tuBanKeyValue.get(F_ID),
                                    m.getTime(), m.getType(), m.getId(), "jpg"));
                            m.setTypeType(mTypetype);
                            // The check code is computed from the app key, or from an empty string
                            // when the key is null.
                            m.calAndSetCheckCode(mApp.m_AppKey == null ? "" : mApp.m_AppKey.toString());
                            dataManager.insertMedia(m, error);
                            // New photos go to index 3, right after the three placeholder tiles,
                            // so the newest capture appears first.
                            medias.add(3, m);
                        }
                    }
                    if (mediaAdapter != null) {
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ((requestCode == INTENT_REQUST_GET_IMAGES) && (resultCode == Activity.RESULT_OK)) {
            String destDir = saveDir;
            File outDir = new File(destDir);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            // The system-camera result follows the same copy, compress and record steps as the
            // picker, starting from the temporary capture file.
            String filePathString = destDir + File.separator + tmpPicFile.getName();
            File file = new File(filePathString);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileUtil.copyFile(tmpPicFile.getPath(), filePathString);
            }
            if (file.length() >= SIZE10M) {
                ImgCompressUtil.qualityCompress(BitmapFactory.decodeFile(filePathString), file, 40);
            }
            Media m = new Media();
            m.setId(UUID.randomUUID().toString());
            m.setGalleryOrDailyTaskId(tuBanKeyValue.get(F_ID));
            m.setLocalPath(filePathString);
            m.setTime(String.valueOf(System.currentTimeMillis()));
            m.setType(Media.TYPE_PHOTO);
            m.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", mApp.getUserID(), tuBanKeyValue.get(F_ID),
                    m.getTime(), m.getType(), m.getId(), "jpg"));
            m.setTypeType(mTypetype);
            m.calAndSetCheckCode(mApp.m_AppKey == null ? "" : mApp.m_AppKey.toString());
            dataManager.insertMedia(m, error);
            medias.add(3, m);
            if (mediaAdapter != null) {
                mediaAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Leaves the preview for the grid, shows the snapshot and save button again, and clears the
     * map selection by passing an empty id.
     */
    @Override
    public void onBackPhotoClick() {
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setSnapSaveBtVisiable(true);
        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setArrowMSEL("");
    }

    /**
     * Changes the category of the shown item after refusing drone images, flight videos and cloud
     * items uploaded under another real name than the one saved in preferences.
     */
    public void onChangePhotoClick() {
        if (showMedia != null) {
            if (showMedia.getType() == Media.TYPE_2DFLY) {
                ToastUtil.showMsg(mContext, "无人机照片不支持修改!");
                return;
            } else if (showMedia.getType() == Media.TYPE_PLANE_VEDIO) {
                ToastUtil.showMsg(mContext, "无人机视频不支持修改!");
                return;
            } else if (showMedia.isCloud() && !((String) SharedPrefrencesUtil.getData(mContext, "user", "rname", ""))
                    .equals(showMedia.getRname())) {
                ToastUtil.showMsg(mContext, "不能修改其他人在云端的照片!");
                return;
            }
        }
        List<SelectBean> list = new ArrayList<>();
        list.clear();
        // Offers every category except the current one, from house attachment (203), parcel
        // attachment (202), ID card (205) and certificate (204).
        if (showMedia.getTypeType() != 203) {
            list.add(new SelectBean(203, "房屋附图", false));
        }
        if (showMedia.getTypeType() != 202) {
            list.add(new SelectBean(202, "宗地附图", false));
        }
        if (showMedia.getTypeType() != 205) {
            list.add(new SelectBean(205, "身份证照片", false));
        }
        if (showMedia.getTypeType() != 204) {
            list.add(new SelectBean(204, "证书照片", false));
        }
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true);
        dialog.setTitle("请选择类型");
        for (int i = 0; i < list.size(); i++) {
            dialog.addSheetItem(list.get(i).name, list.get(i).id, ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(ActionSheetDialog.SheetItem item) {
                            showMedia.setTypeType(item.id);
                            dataManager.updateMediaTypetype(showMedia.getTypeType(), " f_id = ? ",
                                    new String[]{showMedia.getId()});
                            haveChange = true;
                            ToastUtil.showMsgInCenterLong(mContext, "修改成功！");
                            // Attachment categories 202 and 203 are not shown in this grid (the
                            // load query and the cloud split both keep them out), so the item is
                            // removed from the lists and the preview closes.
                            if (showMedia.getTypeType() == 202 || showMedia.getTypeType() == 203) {
                                medias.remove(showMedia);
                                cloudMedias.remove(showMedia);
                                photos.remove(showMedia);
                                showMedia = null;
                                mediaAdapter.notifyDataSetChanged();
                                mediasRecycler.setVisibility(View.VISIBLE);
                                showLayout.setVisibility(View.GONE);
                            } else {
                                mediaAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
        dialog.show();
    }

    /**
     * The order matters: the views must exist before the grid and pager are built, and initDatas
     * needs both adapters.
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
     * Deletes the shown item after a confirmation. Drone images and other people's cloud items are
     * refused first; cloud items are deleted on the server and local ones from the database by id
     * and parcel.
     */
    @Override
    public void onDelPhotoClick() {
        if (showMedia != null) {
            if (showMedia.getType() == Media.TYPE_2DFLY) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            } else if (showMedia.isCloud() && !((String) SharedPrefrencesUtil.getData(mContext, "user", "rname", ""))
                    .equals(showMedia.getRname())) {
                ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                return;
            }
        }
        LogoffDialog logoffDlg = new LogoffDialog(mContext, null, "确定删除吗？", 2);
        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(final LogoffDialog dialog) {
                logoffDlg.dismiss();
                if (null != showMedia) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            if (showMedia.isCloud()) {
                                // bDel is a field written on the worker thread and read in the UI
                                // runnable posted just after it.
                                bDel = mApp.getSurveyLogic().deleteCloudMediaById(showMedia.getId(), error);
                            } else {
                                String where = "f_id = ? and f_galleryid =?";
                                String where_values[] = new String[]{showMedia.getId(), tuBanKeyValue.get(F_ID)};
                                dataManager.deleteMedia(where, where_values);
                                bDel = true;
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!bDel) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // On success the item leaves every list, the pager gets a
                                        // new adapter so stale pages go away, the grid returns,
                                        // and the host refreshes its layers and navigation icon.
                                        medias.remove(showMedia);
                                        noTakePicMedias.remove(showMedia);
                                        cloudMedias.remove(showMedia);
                                        photos.remove(showMedia);
                                        showMedia = null;
                                        mediaAdapter.notifyDataSetChanged();
                                        photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
                                        viewImgVp.setAdapter(photoAdapter);
                                        mediasRecycler.setVisibility(View.VISIBLE);
                                        showLayout.setVisibility(View.GONE);
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setSnapSaveBtVisiable(true);
                                        haveChange = true;
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                                        ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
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
     * Unregisters the receiver that onCreateView registered, so each view creation and destruction
     * forms one pair.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != activityResultReceiver) {
            getActivity().unregisterReceiver(activityResultReceiver);
        }
    }

    /**
     * Copies the shown item's local file into SAVE_MEDIAS_PATH under the same name and asks the
     * media scanner to index it. Drone and cloud items are refused, and an item without a local
     * path is silently skipped.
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
                if (TextUtils.isEmpty(showMedia.getLocalPath())) {
                    return;
                }
                File file = new File(showMedia.getLocalPath());
                if (file.exists()) {
                    if (FileUtil.copyFile(file.getParent(), file.getName(), SurveyApp.SAVE_MEDIAS_PATH, file.getName(), null, error)) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, file.getName())));
                        getActivity().sendBroadcast(intent);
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
    public void onScrollChange() {
        if (null == scrollLayout || null == showLayout) {
            return;
        }
        // With the panel closed the preview fills the parent. With it open,
        // the height becomes exitOffset minus maxOffset. Any other panel state leaves the size as
        // it is.
        if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            showLayout.setLayoutParams(lp);
        } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) showLayout.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
            showLayout.setLayoutParams(lp);
        }
    }

    /**
     * Called for a refused camera request (code 122); it tells the user to allow the permission in
     * settings.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * Reloads the lists from the database or the online list, plus a fresh drone request, as
     * initDatas does on creation.
     */
    public void refreshDatas() {
        initDatas();
    }

    @Override
    public void resetChange() {
        haveChange = false;
    }

    /**
     * Called for a refused record-audio request (code 12).
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * Extracts a .rar or .zip archive into the given folder. Each callback saves the media's zip
     * state and redraws its tile, and success also records the extraction path. For any other
     * extension no callback runs and the zip state stays as it was.
     */
    private void unZipFile(File file, File unZipfile, Media media) {
        if (file.getName().endsWith(".rar")) {
            ZipUtils.UnRarFolder(file.getAbsolutePath(), unZipfile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onFail(Exception e) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPERROR);
                    dataManager.update3DMediaInfos(media);
                    updataAdapter(media);
                    Observable.error(new Throwable(e.getMessage()));
                }

                @Override
                public void onProgress(long current, long total) {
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
        } else if (file.getName().endsWith(".zip")) {
            ZipUtils.UnZipFolder(file.getAbsolutePath(), unZipfile.getAbsolutePath(), new IUnZipProgress() {
                @Override
                public void onFail(Exception e) {
                    media.set_3DzipState(Media._3DSTATE_UNZIPERROR);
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
     * 在主线程刷新列表，列表中没有该媒体时不刷新
     */
    private void updataAdapter(Media media) {
        // The consumer runs on the main thread because the subscription happens there. The tile
        // list is searched first with contains and then by id, so a copy of the media read from
        // the database still triggers a redraw.
        Observable.just(media).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Media>() {
            @Override
            public void accept(Media media) throws Exception {
                if (mediaAdapter != null && mediaAdapter.getItems() != null) {
                    List<?> items = mediaAdapter.getItems();
                    if (!items.contains(media)) {
                        boolean found = false;
                        for (Object item : items) {
                            if (((Media) item).getId().equals(media.getId())) {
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

    /**
     * Shows or hides cloud media for the parcel. Hiding removes the cached items from both lists.
     * Showing reuses the cache when it is not empty, unless it is already shown; otherwise it
     * needs an online login and a network and fetches the items on a worker thread.
     */
    public synchronized void zoomCloudMedia(boolean isZoom) {
        if (mIsOnlinePreview) {
            return;
        }
        if (!isZoom) {
            medias.removeAll(cloudMedias);
            noTakePicMedias.removeAll(cloudMedias);
            showCloud = false;
            mediaAdapter.notifyDataSetChanged();
            photoAdapter.notifyDataSetChanged();
        } else {
            if (cloudMedias != null && cloudMedias.size() > 0) {
                if (showCloud) {
                    return;
                }
                showCloud = true;
                // Cloud items go in front of the last grid item and at the end of the pager list;
                // for a grid of 5 they start at index 4.
                medias.addAll(medias.size() - 1, cloudMedias);
                noTakePicMedias.addAll(cloudMedias);
                mediaAdapter.notifyDataSetChanged();
                photoAdapter.notifyDataSetChanged();
                return;
            }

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
            if (null == mProgress) {
                mProgress = new ProgressDialog(mContext);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setCancelable(false);
            }
            mProgress.setTitle("请稍候..");
            mProgress.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    final String fids = tuBanKeyValue.get(F_ID);
                    List<Media> list = new ArrayList<>();
                    final boolean bCloud = mApp.getSurveyLogic().getCloudMediaByTbId(fids, list, error);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mProgress && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            // A successful fetch replaces the cached items. Only photos and videos
                            // whose id is not already in the grid or among those collected here
                            // are kept, and each kept item is also shown on the map layer.
                            if (bCloud) {
                                medias.removeAll(cloudMedias);
                                cloudMedias.clear();
                                List<Media> scanMedias = new ArrayList<>();
                                for (Media m : list) {
                                    if ((m.getType() == Media.TYPE_PHOTO) || (m.getType() == Media.TYPE_VIDEO)) {
                                        boolean exist = false;
                                        for (Media mm : medias) {
                                            if (m.getId().equals(mm.getId())) {
                                                exist = true;
                                                break;
                                            }
                                        }
                                        for (Media mm : cloudMedias) {
                                            if (m.getId().equals(mm.getId())) {
                                                exist = true;
                                                break;
                                            }
                                        }

                                        if (!exist) {
                                            ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().showMediaLayer(m);
                                            // Attachment categories 202 and 203 are handed to the
                                            // detail manager through setScanMedias instead of the
                                            // grid; the messages tell apart having no cloud photos
                                            // at all from having only attachments.
                                            if ((m.getTypeType() == 202) || (m.getTypeType() == 203)) {
                                                scanMedias.add(m);
                                            } else {
                                                cloudMedias.add(m);
                                            }
                                        }
                                    }
                                }
                                if (cloudMedias.size() == 0) {
                                    if (CollectionUtil.isEmpty(scanMedias)) {
                                        ToastUtil.showMsgInCenterLong(mContext, "没有云端照片");
                                    }
                                } else {
                                    showCloud = true;
                                    medias.addAll(medias.size() - 1, cloudMedias);
                                    noTakePicMedias.addAll(cloudMedias);
                                    mediaAdapter.notifyDataSetChanged();
                                    photoAdapter.notifyDataSetChanged();
                                }
                                if (CollectionUtil.isNotEmpty(scanMedias)) {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().setScanMedias(scanMedias);
                                    if (cloudMedias.size() == 0) {
                                        ToastUtil.showMsgInCenterLong(mContext, "同步到了宗地房屋附件");
                                    }
                                }
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "获取云端照片失败" + String.valueOf(error));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds one pager page per media item from the list it was given, which is noTakePicMedias.
     * Each page view is its own key object, and pages are removed from the container when the
     * pager drops them.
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
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            Media p = photos.get(position);
            // Photo pages show a zoomable image, a cloud mark for cloud items, and a button to
            // fetch the original when a non-cloud item has no local file; the button text gives
            // the media size in K.
            if (p.getType() == Media.TYPE_PHOTO) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout, null);
                PhotoView mIv = (PhotoView) view.findViewById(R.id.photo_view);
                TextView save_img = (TextView) view.findViewById(R.id.save_img);
                ImageView iv_photo_cloud = (ImageView) view.findViewById(R.id.iv_photo_cloud);
                if (p.isCloud()) {
                    iv_photo_cloud.setVisibility(View.VISIBLE);
                } else {
                    iv_photo_cloud.setVisibility(View.GONE);
                }
                // The page image uses the download URL in online preview, the download URL or
                // server path for cloud items, and otherwise the local file or else the server
                // path, with a 200-pixel-high resize for "obs" addresses.
                String url;
                if (mIsOnlinePreview) {
                    url = p.getDownloadUrl();
                    if (url.contains("obs")) {
                        url += "?x-image-process=image/resize,m_fixed,h_200";
                    }
                    save_img.setVisibility(View.GONE);
                } else {
                    if (p.isCloud()) {
                        if (TextUtils.isEmpty(p.getDownloadUrl())) {
                            url = p.getServerpath();
                        } else {
                            url = p.getDownloadUrl();
                        }
                        save_img.setVisibility(View.GONE);
                    } else {
                        if (TextUtils.isEmpty(p.getLocalPath())) {
                            url = p.getServerpath();
                            if (url.contains("obs")) {
                                url += "?x-image-process=image/resize,m_fixed,h_200";
                            }
                            save_img.setVisibility(View.VISIBLE);
                            save_img.setText("查看原图（" + p.getMediaSize() + "K）");
                        } else {
                            url = p.getLocalPath();
                            save_img.setVisibility(View.GONE);
                        }
                    }
                }
                save_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //下载原图并替换该图片
                        saveOrgImg(save_img);
                    }
                });
                Glide.with(getActivity()).load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)
                        .error(R.drawable.error_pic)).into(mIv);
            } else {
                // A 2D drone page is a zoomable image built in code from the flight view URL; when
                // that URL is empty, Glide gets null and shows the error picture.
                if (p.getType() == Media.TYPE_2DFLY) {
                    PhotoView photoView = new PhotoView(mContext);
                    String url = null;
                    if (!TextUtils.isEmpty(p.getFlyViewUrl())) {
                        url = p.getFlyViewUrl();
                    }
                    Log.e("media", p.getAzimuth());
                    Glide.with(getActivity()).load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)
                            .error(R.drawable.error_pic)).into(photoView);
                    view = photoView;
                } else if (p.getType() == Media.TYPE_VIDEO) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                    NiceVideoPlayer mNiceVideoPlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                    TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                    controller.setTitle("视频");
                    controller.setLenght(p.getTimeLength());
                    final String id = p.getId();
                    // Playback progress goes to the detail manager only while the preview is open
                    // and this page is current; isUseNewDetail picks which detail manager receives
                    // it.
                    controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                        @Override
                        public void progress(int progress) {
                            if (showLayout.getVisibility() == View.GONE) {
                                return;
                            }
                            if (viewImgVp.getCurrentItem() == position) {
                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().updateVideoMSEL(id, progress);
                                } else {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().updateVideoMSEL(id, progress);
                                }
                            }
                        }
                    });
                    // A video's source is the download URL in online preview, the download URL or
                    // server path for cloud items, and otherwise the local file or else the server
                    // path; the same address gives the cover image.
                    String url;
                    if (mIsOnlinePreview) {
                        url = p.getDownloadUrl();
                    } else if (p.isCloud()) {
                        if (!TextUtils.isEmpty(p.getDownloadUrl())) {
                            url = p.getDownloadUrl();
                        } else {
                            url = p.getServerpath();
                        }
                    } else if (!TextUtils.isEmpty(p.getLocalPath())) {
                        url = p.getLocalPath();
                    } else {
                        url = p.getServerpath();
                    }
                    Glide.with(getActivity()).load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)
                    ).into(controller.imageView());
                    mNiceVideoPlayer.setController(controller);
                    mNiceVideoPlayer.setUp(mApp, url, null);
                } else if (p.getType() == Media.TYPE_PLANE_VEDIO) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                    NiceVideoPlayer mNiceVideoPlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                    mNiceVideoPlayer.setPlayerType(111);
                    TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                    controller.setTitle("视频");
                    controller.setLenght(p.getTimeLength());
                    final String id = p.getId();
                    controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                        @Override
                        public void progress(int progress) {
                            if (showLayout.getVisibility() == View.GONE) {
                                return;
                            }
                            if (viewImgVp.getCurrentItem() == position) {
                                if (taskInfo.isUseNewDetail()) {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanNewDetailMgr().updateVideoMSEL(id, progress);
                                } else {
                                    ((MainActivity) getActivity()).uiMgr.getConfigTaskTubanDetailMgr().updateVideoMSEL(id, progress);
                                }
                            }
                        }
                    });
                    // Flight videos play from the signed view URL, which also gives the cover
                    // image.
                    String url = p.getFlyViewUrlSign();
                    Glide.with(getActivity()).load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)
                    ).into(controller.imageView());
                    mNiceVideoPlayer.setController(controller);
                    mNiceVideoPlayer.setUp(mApp, url, null);
                } else {
                    // Types with no page layout get no view and return null, so nothing is added
                    // to the container.
                    return null;
                }
            }
            container.addView(view);
            return view;
        }
    }

    /**
     * 接收服务跳转事件
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode;
            int resultCode;
            // -9876 marks a missing extra; the broadcast reaches onActivityResult only when both
            // the request code and the result code are present.
            requestCode = intent.getIntExtra("request_code", -9876);
            resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }
}
