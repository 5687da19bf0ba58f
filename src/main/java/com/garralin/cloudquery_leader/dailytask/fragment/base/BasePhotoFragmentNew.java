/*
 * Shows a list of media items as swipeable full-screen pages (phone photos, plane photos, phone
 * videos, plane videos) and leaves layout, capture, deletion and change tracking to subclasses.
 * onCreateView inflates the subclass layout, registers a local broadcast receiver that forwards
 * result broadcasts to onActivityResult, and then calls initUI; onDestroyView unregisters it and
 * drops the view references. PhotoPagerAdapter dispatches each position to a page builder, and
 * each builder picks an unzipped copy in the hidden temp dir, the plain local file or a remote
 * URL. The builders also show a tamper marker. showMedia holds the current item for the save
 * action, and the error buffer collects messages from helper calls.
 */
package com.garralin.cloudquery_leader.dailytask.fragment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.net.interf.MediaInterface;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ViewPagerFix;
import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class BasePhotoFragmentNew extends Fragment {

    /**
     * Pager that hosts the pages; the video progress callbacks compare its current item with their
     * own position, so it must be set before any video reports progress.
     */
    protected ViewPagerFix viewImgVp;
    /**
     * Current item for the save action; set by onPhotoChange and cleared by onBackPhotoClick and
     * onDestroyView, after which onSavePhotoClick does nothing.
     */
    protected Media showMedia;
    private ViewGroup mContainer;
    /**
     * While this layout is not GONE, video progress is forwarded to updateVideoMSEL; otherwise
     * progress ticks are dropped.
     */
    protected RelativeLayout showLayout;
    protected ImageView leftImg;
    protected ImageView rightImg;
    protected View addNewView;
    protected Context mContext;
    protected SurveyApp mApp;
    /**
     * Passed by the adapter to the phone photo and phone video builders; when true, phone photos
     * load from the download URL and any local file is ignored.
     */
    protected boolean mIsOnlinePreview;

    /**
     * Shared buffer handed to file copy, thumbnail URL and tamper checks so they can append
     * messages; nothing in this class clears it, so messages accumulate across calls.
     */
    protected StringBuffer error = new StringBuffer();

    /**
     * Set to true by setChanged; nothing in this class sets it back.
     */
    protected boolean haveChange;
    protected String psxzqdm = "";

    protected ViewGroup rootView;

    /**
     * The order matters: mContext must be assigned before initUI and before any page builder runs,
     * because they inflate and toast with it. The layout is inflated with attachToRoot false, so
     * the container only supplies layout params, and it is also kept through setContainer.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(getLayoutResourceId(), container, false);
        mContext = getActivity();

        registOnActivityResultReceiver();

        setContainer(container);
        initUI();
        return rootView;

    }

    /**
     * Layout inflated as rootView in onCreateView.
     */
    protected abstract int getLayoutResourceId();

    /**
     * Called once per onCreateView, after rootView and mContext are set and the receiver is
     * registered.
     */
    protected abstract void initUI();

    /**
     * Unregisters through the application context's LocalBroadcastManager, the same instance used
     * for registration. Nulling the field makes a repeated call skip the unregister. The view
     * fields are dropped so the fragment does not keep them once its view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityResultReceiver != null) {

            LocalBroadcastManager.getInstance(
                    getActivity().getApplicationContext()).unregisterReceiver(activityResultReceiver);
            activityResultReceiver = null;
        }

        showMedia = null;
        showLayout = null;
        viewImgVp = null;
        leftImg = null;
        rightImg = null;
        addNewView = null;
    }

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    public void setPsxzqdm(String psxzqdm){
        this.psxzqdm = psxzqdm;
    }

    /**
     * Clearing the current item makes a later onSavePhotoClick a no-op until onPhotoChange sets a
     * new one.
     */
    public void onBackPhotoClick() {
        showMedia = null;
    }

    /**
     * Copies the current item's file into SurveyApp.SAVE_MEDIAS_PATH under the same name and
     * announces it to the system gallery. Plane and cloud items are refused with a toast, and so
     * are an empty local path or a missing local file. Any exception in the copy path is logged
     * through LogManager and shown as a toast.
     */
    public void onSavePhotoClick() {
        //保存到画廊
        if (this.getCurrentShowMedia() != null) {
            if (this.getCurrentShowMedia().isPlanePhoto()) {
                ToastUtil.showMsg(mContext, "\u65e0\u4eba\u673a\u7167\u7247\u4e0d\u652f\u6301\u4fdd\u5b58\u672c\u5730!");
            } else if (this.getCurrentShowMedia().isCloud()){
                ToastUtil.showMsg(mContext, "\u4e91\u7aef\u7167\u7247\u4e0d\u652f\u6301\u4fdd\u5b58!");
            } else {
                try {
                    if (TextUtils.isEmpty(this.getCurrentShowMedia().getLocalPath())) {
                        ToastUtil.showMsg(mContext, "\u6587\u4ef6\u672c\u5730\u5730\u5740\u4e3a\u7a7a");
                        return;
                    }

                    File file = new File(this.getCurrentShowMedia().getLocalPath());
                    // Existence is checked on the original local path, even when the file actually
                    // copied is the unzipped copy in the temp dir.
                    if (file.exists()) {
                        String path = this.getCurrentShowMedia().getLocalPath();
                        // When unzip() is true, the source becomes
                        // HIDE_TEMP_DIR/<getFileName(localPath)>, with .jpg added for phone photos
                        // and .mp4 for phone videos. This is the same naming the photo builders
                        // use to find an unzipped copy.
                        if (getCurrentShowMedia().unzip()) {
                            path = PubDef.HIDE_TEMP_DIR + File.separator
                                    + com.garralin.cloudquery_leader.util.FileUtil.getFileName(
                                    this.getCurrentShowMedia().getLocalPath());
                            if (this.getCurrentShowMedia().isPhonePhoto()) {
                                path += ".jpg";
                            } else if (this.getCurrentShowMedia().isPhoneVideo()) {
                                path += ".mp4";
                            }
                        }
                        File _file = new File(path);
                        // The source is split into parent dir and name so the copy keeps that name
                        // in SAVE_MEDIAS_PATH; a failed copy may append its reason to the shared
                        // error buffer.
                        if (FileUtil.copyFile(_file.getParent(), _file.getName(), SurveyApp.SAVE_MEDIAS_PATH, _file.getName(), null, this.error)) {
                            try {
                                // 最后通知图库更新
                                MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                                        SurveyApp.SAVE_MEDIAS_PATH + File.separator + _file.getName(), _file.getName(),
                                        null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("haha", "onSavePhotoClick error: " + e.getMessage());
                            }
                            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, _file.getName()))));
                            ToastUtil.showMsg(mContext, "\u4fdd\u5b58\u6210\u529f\uff01");
                        } else {
                            ToastUtil.showMsg(mContext, "\u4fdd\u5b58\u5931\u8d25\uff1a");
                        }
                        // Returns after a copy attempt whether it succeeded or not, so the
                        // missing-file toast is only reached when the file does not exist.
                        return;
                    } else {
                        ToastUtil.showMsg(mContext, "\u672c\u5730\u6587\u4ef6\u4e0d\u5b58\u5728");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogManager.saveErrLog(mContext, "onSavePhotoClick error: " + LogManager.getErrorDetail(e));
                    Toast.makeText(mContext, "\u4fdd\u5b58\u51fa\u9519: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds three comma-separated parts: the coordinates, a direction label with a timestamp, and
     * an altitude label. The azimuth is parsed with default 0 and reduced mod 360, then mapped to
     * one of twelve labels. The exact values 0, 90, 180 and 270 each get their own label, and each
     * 45-degree span between them gets another. For example, "100" falls in the below-135 branch
     * and "360" becomes 0. A negative azimuth stays negative after % and lands in the first
     * below-45 branch.
     */
    private String getWaterStr(Media media) {
        StringBuffer sb = new StringBuffer();
        sb.append("lon:" + media.getLon() + "  lat:" + media.getLat());
        sb.append(",");

        int angle = StringUtil.getInt(media.getAzimuth(), 0);
        //方向角
        angle = angle % 360;
        if (angle == 0) {
            sb.append("\u6b63\u5317");
        } else if (angle < 45) {
            sb.append("\u5317\u504f\u4e1c");
        } else if (angle < 90) {
            sb.append("\u4e1c\u504f\u5317");
        } else if (angle == 90) {
            sb.append("\u6b63\u4e1c");
        } else if (angle < 135) {
            sb.append("\u4e1c\u504f\u5357");
        } else if (angle < 180) {
            sb.append("\u5357\u504f\u4e1c");
        } else if (angle == 180) {
            sb.append("\u6b63\u5357");
        } else if (angle < 225) {
            sb.append("\u5357\u504f\u897f");
        } else if (angle < 270) {
            sb.append("\u897f\u504f\u5357");
        } else if (angle == 270) {
            sb.append("\u6b63\u897f");
        } else if (angle < 315) {
            sb.append("\u897f\u504f\u5317");
        } else if (angle < 360) {
            sb.append("\u5317\u504f\u897f");
        }
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 设置日期格式
        Date mediaDate = new Date();
        // Media time is read as epoch milliseconds; a value that cannot be parsed becomes 0, which
        // formats as the epoch start.
        mediaDate.setTime(StringUtil.getLong(media.getTime(), 0));
        sb.append("  " + ft.format(mediaDate));

        sb.append(",");
        sb.append("\u98de\u884c\u9ad8\u5ea6\uff1a" + media.getAltitude() + "\u7c73");

        return sb.toString();
    }

    /**
     * Returns the item last set by onPhotoChange, or null after onBackPhotoClick or onDestroyView.
     */
    public Media getCurrentShowMedia() {
        return showMedia;
    }

    /**
     * Returns null unless the item is a phone photo. Sources are tried in this order: when online,
     * the download URL. Otherwise a valid local file, preferring an unzipped copy decoded straight
     * into the PhotoView over the plain local path. Without a local file, a cloud item uses its
     * download URL or server path, and any other item uses the server path and shows the
     * view-original button. The tamper marker is only evaluated in the two branches that decode a
     * bitmap here.
     */
    protected View getBigPhonePhotoView(int position, Media media, boolean isOnline) {
        Log.d("mediatest", "getBigPhonePhotoView: " + position + ", " + media.getId());
        long t = System.currentTimeMillis();
        if (!media.isPhonePhoto()) {
            return null;
        }
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_pager_type_photo_layout_new, null);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
        TextView saveImg = (TextView) view.findViewById(R.id.save_img);
        ImageView iv_photo_cloud = (ImageView) view.findViewById(R.id.iv_photo_cloud);
        if (media.isCloud()) {
            iv_photo_cloud.setVisibility(View.VISIBLE);
        } else {
            iv_photo_cloud.setVisibility(View.GONE);
        }

        TextView tv_tamper = view.findViewById(R.id.tv_tamper);

        String path = null;
        if (isOnline) {
            path = media.getDownloadUrl();

            // The download URL is dereferenced, so it must be non-null in online mode; when it
            // contains "obs" it is swapped for MediaInterface's thumbnail URL built with the
            // arguments 0 and 200.
            if (path.contains("obs")) {
                path = MediaInterface.getInstance(mContext).getThumbnailUrl(path, 0, 200, error);
            }

            saveImg.setVisibility(View.GONE);
        } else {
            //本地路径，判断本机是否有这个文件
            if (media.isLocalMediaValid()) {
                //本地有压缩文件，查看 self 压缩隐藏目录文件夹
                String zipFilePath = null;
                // The temp copy is only used if the file exists; otherwise zipFilePath falls back
                // to null and the unzip() check below decides the source.
                if (media.isZipFile()) {
                    zipFilePath = PubDef.HIDE_TEMP_DIR + File.separator + com.garralin.cloudquery_leader.util.FileUtil.getFileName(
                            media.getLocalPath());
                    if (media.isPhonePhoto()) {
                        zipFilePath += ".jpg";
                    } else if (media.isPhoneVideo()) {
                        zipFilePath += ".mp4";
                    }
                    if (!FileUtil.isFileExist(zipFilePath)) {
                        zipFilePath = null;
                    }
                }
                String path1;
                if (!TextUtils.isEmpty(zipFilePath)) {
                    //获取到了压缩文件，是加密图片
                    Log.d("mediatest", "getBigPhonePhotoView isZiped ");
                    try {
                        Bitmap fileBitmap = ImageUtil.decodeByteArray(com.garralin.cloudquery_leader.util.FileUtil.getFileBytes(zipFilePath));
                        photoView.setImageBitmap(fileBitmap);

                        if (media.isTampered(mContext, true, error)) {
                            tv_tamper.setVisibility(View.VISIBLE);
                        } else {
                            tv_tamper.setVisibility(View.GONE);
                        }

                        path1 = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        path1 = null;
                    }
                } else {
                    //未获取到缩文件，可能是明文图片
                    if (!media.unzip()) {
                        path1 = media.getLocalPath();

                        Log.d("mediatest", "getBigPhonePhotoView path: " + path1);

                        if (media.isPhonePhoto()) {
                            FileUtil.printExif(path1);
                        }
                    } else {
                        // Reached when unzip() is true but the earlier check found no temp copy;
                        // the same temp path is read anyway. Any exception from reading or
                        // decoding is caught, and the PhotoView keeps only what the layout gave
                        // it.
                        String path2 = PubDef.HIDE_TEMP_DIR + File.separator + com.garralin.cloudquery_leader.util.FileUtil.getFileName(
                                media.getLocalPath());
                        if (media.isPhonePhoto()) {
                            path2 += ".jpg";

                            Log.d("mediatest", "getBigPhonePhotoView path: " + path2);

                            FileUtil.printExif(path2);
                        } else if (media.isPhoneVideo()) {
                            path2 += ".mp4";
                        }

                        try {
                            photoView.setImageBitmap(ImageUtil.decodeByteArray(com.garralin.cloudquery_leader.util.FileUtil.getFileBytes(path2)));

                            if (media.isTampered(mContext, true, error)) {
                                tv_tamper.setVisibility(View.VISIBLE);
                            } else {
                                tv_tamper.setVisibility(View.GONE);
                            }

                            path1 = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            path1 = null;
                        }
                    }
                }

                saveImg.setVisibility(View.GONE);

                // In both decode branches path1 is null, so the Glide load below is skipped and
                // the decoded bitmap is not overwritten.
                path = path1;
            } else {
                if (media.isCloud()) {
                    if (TextUtils.isEmpty(media.getDownloadUrl())) {
                        path = media.getServerpath();//云端路径
                    } else {
                        path = media.getDownloadUrl();
                    }

                    saveImg.setVisibility(View.GONE);
                } else {
                    // getServerpath() is dereferenced, so a non-cloud item without a valid local
                    // file must have a server path.
                    path = media.getServerpath();

                    if (path.contains("obs")) {
                        path = MediaInterface.getInstance(mContext).getThumbnailUrl(path, 0, 200, error);
                    }

                    saveImg.setVisibility(View.VISIBLE);

                    // The button text wraps Media.format0 of the media size followed by "K"; the
                    // button is visible only in this branch.
                    String s = "\u67e5\u770b\u539f\u56fe\uff08" + Media.format0(media.getMediaSize()) + "K\uff09";
                    saveImg.setText(s);
                }
            }
        }

        // The listener is attached even when the button is hidden; subclasses decide in saveOrgImg
        // what a click does.
        saveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOrgImg(v);
            }
        });

        // Glide runs only while the hosting activity is alive and a path was chosen; it shows the
        // placeholder while loading and the error drawable on failure.
        if (!ActivityUtil.isActivityDestroyed(mContext) && !TextUtils.isEmpty(path)) {
            Glide.with(getActivity()).load(path)
                    .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).
                            error(R.drawable.error_pic))
                    .into(photoView);
        }

        Log.d("mediatest", "getBigPhonePhotoView total: " + (System.currentTimeMillis() - t));

        return view;
    }

    /**
     * Returns null unless the item is a phone video. The Media object chooses the path and fills
     * isZiped, and only a case-insensitive "true" there makes the tamper check treat the item as
     * zipped. Before loading, any query string is cut off; for example "v.mp4?t=1" becomes
     * "v.mp4". Because index must be greater than 0, a path that starts with "?" is kept whole.
     * With an empty path, the player gets no controller and no source.
     */
    protected View getBigPhoneVideoView(int position, Media media, boolean isOnline, VideoPlayProgressListener listener) {
        Log.d("mediatest", "getBigPhoneVideoView: " + position + ", " + media.getId());

        if (!media.isPhoneVideo()) {
            return null;
        }

        final View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.item_video_new, null);
        NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
        TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
        controller.setTitle("\u89c6\u9891");
        controller.setLenght(media.getTimeLength());
        controller.setVideoPlayProgressListener(listener);

        StringBuilder isZiped = new StringBuilder();
        String path = media.getBigPhoneVideoPath(isOnline, isZiped);

        Log.d("mediatest", "getBigPhoneVideoView isZiped: " + isZiped + ", path: " + path);

        boolean checkIsZiped = "true".equalsIgnoreCase(isZiped.toString());

        TextView tv_tamper = view.findViewById(R.id.tv_tamper);
        if (media.isTampered(mContext, checkIsZiped, error)) {
            tv_tamper.setVisibility(View.VISIBLE);
        } else {
            tv_tamper.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(path)) {

            int index = path.indexOf("?");

            if (index > 0) {
                path = path.substring(0, index);
            }

            // The same stripped path is loaded by Glide into the controller's image view as the
            // cover shown before playback.
            Glide.with(getActivity()).load(path)
                    .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips))
                    .into(controller.imageView());

            niceVideoPlayer.setController(controller);
            niceVideoPlayer.setUp(mApp, path, null);

        }
        return view;
    }

    /**
     * Builds a plane photo page using only local files or the fly view URL; there is no online
     * mode. Its local branches work like the phone photo builder, except that a plain local file
     * is tamper-checked with false. When neither source exists, path stays null, nothing is
     * loaded, and the save button keeps its layout default visibility.
     */
    protected View getBigPlanePhotoView(int position, Media media) {
        Log.d("mediatest", "getBigPlanePhotoView: " + position);

        long t = System.currentTimeMillis();
        if (media == null || !media.isPlanePhoto()) {
            return null;
        }

        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_pager_type_photo_layout_new, null);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
        TextView saveImg = (TextView) view.findViewById(R.id.save_img);
        ImageView iv_photo_cloud = (ImageView) view.findViewById(R.id.iv_photo_cloud);
        if (media.isCloud()) {
            iv_photo_cloud.setVisibility(View.VISIBLE);
        } else {
            iv_photo_cloud.setVisibility(View.GONE);
        }

        TextView tv_tamper = view.findViewById(R.id.tv_tamper);
        String path = null;
        //判断本机是否有这个文件
        if (media.isLocalMediaValid()) {
            //本地有压缩文件，查看 self 压缩隐藏目录文件夹
            String zipFilePath = null;
            // The .jpg or .mp4 suffix is added only when the item also reports itself as a phone
            // photo or video; otherwise the bare file name is probed.
            if (media.isZipFile()) {
                zipFilePath = PubDef.HIDE_TEMP_DIR + File.separator + com.garralin.cloudquery_leader.util.FileUtil.getFileName(
                        media.getLocalPath());
                if (media.isPhonePhoto()) {
                    zipFilePath += ".jpg";
                } else if (media.isPhoneVideo()) {
                    zipFilePath += ".mp4";
                }

                if (!FileUtil.isFileExist(zipFilePath)) {
                    zipFilePath = null;
                }
            }

            if (!TextUtils.isEmpty(zipFilePath)) {
                //获取到了压缩文件，是加密图片
                Log.d("mediatest", "getBigPlanePhotoView isZiped ");

                try {
                    Bitmap fileBitmap = ImageUtil.decodeByteArray(com.garralin.cloudquery_leader.util.FileUtil.getFileBytes(zipFilePath));
                    photoView.setImageBitmap(fileBitmap);

                    if (media.isTampered(mContext, true, error)) {
                        tv_tamper.setVisibility(View.VISIBLE);
                    } else {
                        tv_tamper.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //未获取到缩文件，可能是明文图片
                if (!media.unzip()) {
                    path = media.getLocalPath();

                    if (media.isTampered(mContext, false, error)) {
                        tv_tamper.setVisibility(View.VISIBLE);
                    } else {
                        tv_tamper.setVisibility(View.GONE);
                    }
                } else {
                    String path2 = PubDef.HIDE_TEMP_DIR + File.separator + com.garralin.cloudquery_leader.util.FileUtil.getFileName(
                            media.getLocalPath());
                    if (media.isPhonePhoto()) {
                        path2 += ".jpg";
                    } else if (media.isPhoneVideo()) {
                        path2 += ".mp4";
                    }

                    try {
                        photoView.setImageBitmap(ImageUtil.decodeByteArray(com.garralin.cloudquery_leader.util.FileUtil.getFileBytes(path2)));

                        if (media.isTampered(mContext, true, error)) {
                            tv_tamper.setVisibility(View.VISIBLE);
                        } else {
                            tv_tamper.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            saveImg.setVisibility(View.GONE);
        } else {
            // Only the fly view URL is tried remotely; the server path is not used as a fallback
            // here.
            if (!TextUtils.isEmpty(media.getFlyViewUrl())) {
                path = media.getFlyViewUrl();//无人机云端路径
                saveImg.setVisibility(View.GONE);
            }
        }

        saveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOrgImg(v);
            }
        });

        if (!ActivityUtil.isActivityDestroyed(mContext) && !TextUtils.isEmpty(path)) {
            Glide.with(getActivity()).load(path)
                    .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).
                            error(R.drawable.error_pic))
                    .into(photoView);
        }

        Log.d("mediatest", "getBigPlanePhotoView total: " + (System.currentTimeMillis() - t));

        return view;
    }

    /**
     * Invoked from the save button of each photo page with the clicked view.
     */
    protected abstract void saveOrgImg(View v);

    public abstract void clickTakePicture();

    public abstract void zoomCloudMedia(boolean isCaculate);

    public abstract boolean checkChange();

    public abstract void resetChange();

    public abstract void onDelPhotoClick();

    public void refreshBottomActionVisibleWhenShowBigMedia(Media onlineMediaLast, boolean b) {
        if (onlineMediaLast.isPlane()) {
        } else {
            if (onlineMediaLast.isCloud()) {
            } else {
            }
        }
    }

    /**
     * Sets the item that onSavePhotoClick and getCurrentShowMedia act on; callers are expected to
     * call it when the shown page changes.
     */
    public void onPhotoChange(Media media) {
        showMedia = media;
    }

    public void setChanged() {
        this.haveChange = true;
    }

    public void showSwitchCamera() {

    }

    /**
     * Receives result broadcasts and replays them on this fragment's onActivityResult with the
     * broadcast intent as data. -9876 is the default returned for a missing extra, so the call
     * happens only when both request_code and result_code are present.
     */
    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 客户端自定义的constant
            int actual_request = intent.getIntExtra("request_code", -9876);
            int actual_result = intent.getIntExtra("result_code", -9876);
            // 如果正确
            if (actual_request != -9876 && actual_result != -9876) {
                // 在接收广播的地方，调用onActivityResult
                onActivityResult(actual_request, actual_result, intent);
            }
        }
    }

    /**
     * Non-null from onCreateView until onDestroyView; each new view registers a fresh receiver.
     */
    private ActivityResultReceiver activityResultReceiver;

    /**
     * Listens for the action "com.leader.activity_for_result" on the application context's
     * LocalBroadcastManager, so only in-process broadcasts reach it.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        IntentFilter filter = new IntentFilter("com.leader.activity_for_result");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).
                registerReceiver(activityResultReceiver, filter);
    }

    /**
     * Keeps a reference to the caller's list, not a copy, so changes to that list show only after
     * setNewMediaList or notifyDataSetChanged. instantiateItem tests the kinds in a fixed order:
     * phone photo, plane photo, phone video, plane video. The first match wins, and an item of no
     * known kind gets no page and null is returned.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        private List<Media> photos;

        public PhotoPagerAdapter(List<Media> medias) {
            photos = medias;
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
        public Object instantiateItem(ViewGroup container, final int position) {
            // position comes from the pager and must lie within the list, whose size getCount
            // reports (0 for a null list).
            Media pmedia = photos.get(position);
            if (pmedia.isPhonePhoto()) { //手机照片

                View phonePhotoView = getBigPhonePhotoView(position, pmedia, mIsOnlinePreview);

                container.addView(phonePhotoView);

                return phonePhotoView;

            } else if (pmedia.isPlanePhoto()) { //无人机照片
                // Plane photos here get a bare PhotoView rather than getBigPlanePhotoView, so they
                // have no tamper marker or save button. The source is the valid local file, then
                // the fly view URL, then the server path.
                PhotoView photoView = new PhotoView(mContext);

                String path = null;
                if (pmedia.isLocalMediaValid()) {
                    //无人机不考虑是否有压缩文件
                    path = pmedia.getLocalPath();
                } else if (!TextUtils.isEmpty(pmedia.getFlyViewUrl())) {
                    path = pmedia.getFlyViewUrl();//无人机云端路径
                } else if (!TextUtils.isEmpty(pmedia.getServerpath())) {
                    path = pmedia.getServerpath();
                }

                Glide.with(getActivity()).load(path)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).
                                error(R.drawable.error_pic))
                        .into(photoView);

                container.addView(photoView);

                return photoView;
            } else if (pmedia.isPhoneVideo()) { //手机视频

                // Progress is forwarded only while showLayout is visible and this page is the
                // pager's current item. That keeps neighbouring pages from reporting progress
                // under another item's id.
                View phoneVideoView = getBigPhoneVideoView(position, pmedia, mIsOnlinePreview, new VideoPlayProgressListener() {
                    @Override
                    public void progress(int progress) {
                        //显示录像
                        if (showLayout.getVisibility() != View.GONE) {
                            int currentItem = viewImgVp.getCurrentItem();
                            if (currentItem == position) {
                                updateVideoMSEL(pmedia.getId(), progress);
                            }
                        }
                    }
                });

                container.addView(phoneVideoView);

                return phoneVideoView;

            } else if (pmedia.isPlaneVideo()) { //无人机视频

                final View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_video, null);
                NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                niceVideoPlayer.setPlayerType(111);
                controller.setTitle("\u89c6\u9891");
                controller.setLenght(pmedia.getTimeLength());
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int progress) {
                        //显示录像
                        if (showLayout.getVisibility() != View.GONE) {
                            int currentItem = viewImgVp.getCurrentItem();
                            if (currentItem == position) {
                                updateVideoMSEL(pmedia.getId(), progress);
                            }
                        }
                    }
                });

                // The source is the valid local file first, then the fly view URL with its query
                // string cut off, and otherwise the server path, which is not stripped.
                String path = null;
                if (pmedia.isLocalMediaValid()) {
                    //无人机不考虑是否有压缩文件
                    path = pmedia.getLocalPath();

                } else {
                    path = pmedia.getFlyViewUrl();
                    if (!TextUtils.isEmpty(path)) {
                        int index = path.indexOf("?");

                        if (index > 0) {
                            path = path.substring(0, index);
                        }

                    } else {
                        path = pmedia.getServerpath();
                    }
                }
                Glide.with(getActivity()).load(path)
                        .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips))
                        .into(controller.imageView());

                niceVideoPlayer.setController(controller);
                niceVideoPlayer.setUp(mApp, path, null);

                container.addView(view);

                return view;
            }

            return null;
        }

        /**
         * Replaces the list reference and rebuilds the pages; passing null makes getCount return
         * 0.
         */
        public void setNewMediaList(List<Media> medias) {
            photos = medias;
            notifyDataSetChanged();
        }

        // 解决PagerAdapter.notifyDataSetChanged()无效
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as stale, so notifyDataSetChanged destroys and
            // rebuilds them all, each time re-inflating layouts and reloading images.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Both arrows are shown first, then hidden at the ends, using the parameters and not the
     * fields of the same name. With total 1, position 0 hides both; with total 5, position 4 hides
     * only the right arrow.
     */
    public void refreshLeftRightVisible(int position, int total, View leftImg, View rightImg) {
        //显示位置
        leftImg.setVisibility(View.VISIBLE);
        rightImg.setVisibility(View.VISIBLE);

        if (position == 0) {
            leftImg.setVisibility(View.GONE);
        }

        if (position == total - 1) {
            rightImg.setVisibility(View.GONE);
        }
    }

    public abstract void onScrollChange();

    protected void initShowBigMediaLayout() {
    }

    protected abstract void showBigMedia(Media m);

    /**
     * Receives the media id and progress value from the video pages of the current item.
     */
    protected abstract void updateVideoMSEL(String itemKey, int mSecond);

    /**
     * Common.IS_OLD_CAMERA chooses which abstract capture method receives the type unchanged.
     */
    protected void takeMedia(int type) {
        if (Common.IS_OLD_CAMERA) {
            takeMedias(type);
        } else {
            takeMediasNew(type);
        }
    }

    protected abstract void takeMedias(int type);

    protected abstract void takeMediasNew(int type);

}
