/*
 * Abstract fragment that shows media items full screen in a ViewPager, one page per Media, and
 * handles saving the current photo to a public folder. onCreateView inflates the subclass layout
 * and registers a local broadcast receiver that passes request and result codes to
 * onActivityResult; onDestroyView unregisters it and clears the view fields. PhotoPagerAdapter
 * builds each page by media kind, choosing between an unzipped temp copy, the local file or a
 * remote URL, then shows it through Glide, a direct bitmap decode or NiceVideoPlayer. Video
 * progress is forwarded to updateVideoMSEL only for the visible page. showMedia holds the current
 * item, set by onPhotoChange and read by onSavePhotoClick.
 */
package com.garralin.cloudquery_leader.dailytask.fragment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 可复用的照片页面
 */
public abstract class BaseIQueryPhotoFragment extends Fragment {

    /**
     * Inflated in onCreateView without being attached to the container; the framework attaches the
     * returned view itself.
     */
    protected ViewGroup rootView;
    /**
     * Read by PhotoPagerAdapter when it builds phone photo and phone video pages; when true, a
     * phone photo page loads the media's download URL instead of any local file.
     */
    protected boolean mIsOnlinePreview;//是否在线预览
    /**
     * Set by onPhotoChange and cleared by onBackPhotoClick and onDestroyView; while it is null,
     * onSavePhotoClick returns at once.
     */
    protected Media showMedia;//当前展示的媒体
    /**
     * Set to true by setChanged; nothing in this class sets it back to false.
     */
    protected boolean haveChange;//是否有更改
    /**
     * Both this field and showLayout are checked by the video progress listeners; onDestroyView
     * nulls them, so progress ticks that arrive after the view is gone are not forwarded.
     */
    protected ViewPagerFix viewImgVp;//展示照片
    protected RelativeLayout showLayout;//全屏窗口
    protected View addNewView;//新增
    /**
     * Assigned getActivity() in onCreateView, so it is null before the first view is created.
     */
    protected Context mContext;
    /**
     * Passed as the first argument to NiceVideoPlayer.setUp for every video page.
     */
    protected SurveyApp mApp;
    /**
     * Holds the container passed to onCreateView, stored through setContainer.
     */
    private ViewGroup mContainer;
    protected ImageView leftImg, rightImg;
    /**
     * One buffer is handed to copyFile, isTampered and getThumbnailUrl on every call, and nothing
     * here clears it between calls.
     */
    protected StringBuffer error = new StringBuffer();
    /**
     * Non-null only between registration in onCreateView and the unregister in onDestroyView. The
     * null check there keeps a second destroy from unregistering twice.
     */
    private ActivityResultReceiver activityResultReceiver;
    /**
     * Empty until setPsxzqdm is called.
     */
    protected String psxzqdm = "";

    /**
     * Layout resource that onCreateView inflates as rootView.
     */
    protected abstract int getLayoutResourceId();

    /**
     * 初始化部分ui
     */
    protected abstract void initUI();

    /**
     * 初始化展示大图的layout
     */
    protected void initShowBigMediaLayout(){

    }

    /**
     * 保存当前查看图片
     */
    protected abstract void saveOrgImg(View v);

    /**
     * Builds a text of the form "lon:X  lat:Y,<direction>  <time>,飞行高度：A米". The azimuth is reduced
     * modulo 360 and mapped to a compass phrase: exact multiples of 90 get a 正 name, and each
     * quarter is split at 45 degrees. For example, 400 becomes 40 and gives 北偏东, and 300 gives
     * 西偏北. Java's % keeps the sign, so -30 stays -30 and falls into the first range below 45.
     */
    private String getWaterStr(Media media) {
        StringBuffer addrStr = new StringBuffer();
        addrStr.append("lon:" + media.getLon() + "  lat:" + media.getLat());
        addrStr.append(",");
        // The second argument is the fallback that StringUtil.getInt is given for the azimuth
        // text.
        int azimuth = StringUtil.getInt(media.getAzimuth(), 0) % 360;
        String add = "";
        if (azimuth == 0) {
            //北
            add = "正北";
        } else if (azimuth < 45) {
            add = "北偏东";
        } else if (azimuth < 90) {
            add = "东偏北";
        } else if (azimuth == 90) {
            //东
            add = "正东";
        } else if (azimuth < 135) {
            add = "东偏南";
        } else if (azimuth < 180) {
            add = "南偏东";
        } else if (azimuth == 180) {
            //南
            add = "正南";
        } else if (azimuth < 225) {
            add = "南偏西";
        } else if (azimuth < 270) {
            add = "西偏南";
        } else if (azimuth == 270) {
            //西
            add = "正西";
        } else if (azimuth < 315) {
            add = "西偏北";
        } else if (azimuth < 360) {
            add = "北偏西";
        }
        addrStr.append(add);
        // The capture time is read as epoch milliseconds, with 0 as the fallback argument. It is
        // formatted in the device's default time zone because the formatter is created without
        // one.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date();
        curDate.setTime(StringUtil.getLong(media.getTime(), 0L));

        String timeStr = formatter.format(curDate);//媒体拍摄时间
        addrStr.append("  " + timeStr);
        addrStr.append(",");
        addrStr.append("飞行高度：" + media.getAltitude() + "米");
        return addrStr.toString();
    }


    /**
     * Listens only on the app-local broadcast manager for the action string below, so only
     * broadcasts sent through LocalBroadcastManager in this process reach the fragment.
     */
    private void registOnActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(activityResultReceiver,
                new IntentFilter("com.leader.activity_for_result"));
    }

    /**
     * Turns a local broadcast into a call to this fragment's onActivityResult. This lets result
     * codes reach the fragment without the host activity forwarding them.
     */
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 is the default returned when an extra is missing. If either code is absent,
            // the broadcast is ignored.
            int resultCode = intent.getIntExtra("result_code", -9876);
            int requestCode = intent.getIntExtra("request_code", -9876);
            if (requestCode == -9876 || resultCode == -9876) return;
            // The whole broadcast intent is passed as the result data, so any other extras it
            // carries reach onActivityResult.
            onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(this.getLayoutResourceId(), container, false);
        mContext = getActivity();
        // Every onCreateView registers a fresh receiver, and the matching unregister is in
        // onDestroyView, so a recreated view does not leave a stale registration behind.
        registOnActivityResultReceiver();
        // Stores the container before initUI runs.
        setContainer(container);
        // Runs after rootView and mContext are set, so subclass initUI can use both.
        initUI();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activityResultReceiver != null) {
            // Unregistered through the application context, the same context used for
            // registration.
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(activityResultReceiver);
            activityResultReceiver = null;
        }
        // Clearing these makes the progress listeners' null checks fail. It also lets
        // onSavePhotoClick return early if it is called after the view is gone.
        showMedia = null;
        showLayout = null;
        viewImgVp = null;
        leftImg = null;
        rightImg = null;
        addNewView = null;
    }

    /**
     * 拍照或者录像的方法
     */
    public abstract void clickTakePicture();

    /**
     * 点击保存照片
     */
    public void onSavePhotoClick() {
        // The checks run in this order: no current media, plane photo, cloud photo, empty local
        // path, then a missing file. Each one shows a toast and returns, and only a file that
        // passes all of them is copied.
        if (getCurrentShowMedia() == null) {
            return;
        }
        if (getCurrentShowMedia().isPlanePhoto()) {
            //无人机相片不让保存
            ToastUtil.showMsg(mContext, "无人机照片不支持保存本地!");
            return;
        }
        if (getCurrentShowMedia().isCloud()) {
            //云端照片不让保存
            ToastUtil.showMsg(mContext, "云端照片不支持保存!");
            return;
        }
        try {
            if (TextUtils.isEmpty(this.getCurrentShowMedia().getLocalPath())) {
                ToastUtil.showMsg(mContext, "文件本地地址为空");
                return;
            }

            File file = new File(getCurrentShowMedia().getLocalPath());
            if (file.exists()) {
                String finalPath = getCurrentShowMedia().getLocalPath();
                if (getCurrentShowMedia().unzip()) {//先解压
                    finalPath = PubDef.HIDE_TEMP_DIR + File.separator + FileUtil.getFileName(getCurrentShowMedia().getLocalPath());
                    if (getCurrentShowMedia().isPhonePhoto()) {
                        //手机照片
                        finalPath += ".jpg";
                    } else if (getCurrentShowMedia().isPhoneVideo()) {
                        //手机视频
                        finalPath += ".mp4";
                    }
                }
                // The destination keeps the source file name, so saving the same media twice uses
                // the same target name in SAVE_MEDIAS_PATH.
                File finalFile = new File(finalPath);
                // Arguments are source folder, source name, target folder and target name, with
                // the shared error buffer last.
                if (FileUtil.copyFile(finalFile.getParent(), finalFile.getName(), SurveyApp.SAVE_MEDIAS_PATH, finalFile.getName(), null, error)) {
                    try {
                        // A failure to add the file to MediaStore is only logged; the scan
                        // broadcast and the success toast still follow.
                        MediaStore.Images.Media.insertImage(mContext.getContentResolver(), SurveyApp.SAVE_MEDIAS_PATH + File.separator + finalFile.getName(), finalFile.getName(), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("haha", "onSavePhotoClick error: " + e.getMessage());
                    }
                    // Asks the media scanner to index the copied file so it appears in other apps.
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH, finalFile.getName()))));
                    ToastUtil.showMsg(mContext, "保存成功！");
                } else {
                    ToastUtil.showMsg(mContext, "保存失败：");
                }
            } else {
                ToastUtil.showMsg(mContext, "本地文件不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.saveErrLog(mContext, "onSavePhotoClick error: " + LogManager.getErrorDetail(e));
            Toast.makeText(mContext, "保存出错: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 点击删除照片
     */
    public abstract void onDelPhotoClick();

    /**
     * 点击返回图库
     */
    public void onBackPhotoClick() {
        // After this, onSavePhotoClick does nothing until onPhotoChange sets a new media.
        showMedia = null;
    }

    /**
     * 切换照片
     */
    public void onPhotoChange(Media toShow) {
        // Only records the media; it does not move the pager.
        this.showMedia = toShow;
    }

    /**
     * 已发生切换动作
     */
    public void setChanged() {
        this.haveChange = true;
    }

    /**
     * 发生滑动
     */
    public abstract void onScrollChange();


    /**
     * 将大图内实际显示的媒体发生改变
     *
     * @param videoId 视频id
     * @param current 视频当前时间
     */
    protected abstract void updateVideoMSEL(String videoId, int current);

    /**
     * 当前是否有更改
     */
    public abstract boolean checkChange();

    /**
     * 重置是否有更改标志
     */
    public abstract void resetChange();


    /**
     * 隐藏或显示左移及右移按钮
     */
    public void refreshLeftRightVisible(int position, int count, View leftBtn, View rightBtn) {
        // Both buttons are made visible first, then hidden at the ends, so a button hidden for an
        // earlier position comes back. With count 1 and position 0, both are hidden. With count 0,
        // last is -1, so position 0 hides only the left button.
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        //影藏左移按钮
        if (position == 0) {
            leftBtn.setVisibility(View.GONE);
        }
        //影藏右移按钮
        int last = count - 1;
        if (position == last) {
            rightBtn.setVisibility(View.GONE);
        }
    }


    /**
     * 放大预览云端照片
     *
     * @param withAnim 是否需要动画放大
     */
    public abstract void zoomCloudMedia(boolean withAnim);


    /**
     * 获取当前展示的图片对象
     */
    public Media getCurrentShowMedia() {
        return showMedia;
    }


    /**
     * 设置容器
     */
    public void setContainer(ViewGroup container) {
        this.mContainer = container;
    }

    public void setPsxzqdm(String xzqdm){
        this.psxzqdm = xzqdm;
    }

    /**
     * 切换照片ViewPage的数据源
     */
    protected class PhotoPagerAdapter extends PagerAdapter {

        /**
         * A null list gives zero pages through getCount.
         */
        private List<Media> photos;

        public PhotoPagerAdapter(List<Media> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos != null ? photos.size() : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page type is chosen in the order phone photo, plane photo, phone video, plane video.
            // The first matching test wins.
            Media media = photos.get(position);
            View item = null;
            if (media.isPhonePhoto()) {
                //手机图片
                item = getBigPhonePhotoView(position, media, mIsOnlinePreview);
            } else if (media.isPlanePhoto()) {
                //无人机图片
                PhotoView planePhoto = new PhotoView(mContext);
                // Source priority is a valid local file, then the fly view URL, then the server
                // path. If all are empty, destUrl stays null and is still handed to Glide.
                String destUrl = null;
                if (media.isLocalMediaValid()) {
                    destUrl = media.getLocalPath();
                } else if (!TextUtils.isEmpty(media.getFlyViewUrl())) {
                    destUrl = media.getFlyViewUrl();
                } else if(!TextUtils.isEmpty(media.getServerpath())){
                    destUrl = media.getServerpath();
                }
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic);
                Glide.with(getActivity()).load(destUrl).apply(requestOptions).into(planePhoto);
                item = planePhoto;
            } else if (media.isPhoneVideo()) {
                //手机视频
                item = getBigPhoneVideoView(position, media, mIsOnlinePreview, new VideoPlayProgressListener() {
                    @Override
                    public void progress(int secLeft) {
                        // Forwards the progress only while the full-screen layout exists and is
                        // not GONE and this page is the pager's current item. Pages kept alive off
                        // screen therefore do not report progress.
                        if (showLayout != null && viewImgVp != null && showLayout.getVisibility() != View.GONE && viewImgVp.getCurrentItem() == position) {
                            updateVideoMSEL(media.getId(), secLeft);
                        }
                    }
                });
            } else if (media.isPlaneVideo()) {
                //无人机视频
                View videoView = LayoutInflater.from(getActivity()).inflate(R.layout.item_video, null);
                item = videoView;
                NiceVideoPlayer mNiceVideoPlayer = (NiceVideoPlayer) videoView.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                mNiceVideoPlayer.setPlayerType(111);
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                // Copied into finals so the anonymous listener below can use them.
                final String id = media.getId();
                final int myPostion = position;
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int secLeft) {
                        if (showLayout != null && viewImgVp != null && showLayout.getVisibility() != View.GONE && viewImgVp.getCurrentItem() == myPostion) {
                            updateVideoMSEL(id, secLeft);
                        }
                    }
                });
                // Uses the local path when it is valid; otherwise the fly view URL with its query
                // removed, or the server path when there is no fly view URL. For example,
                // a/v.mp4?t=1 becomes a/v.mp4. A '?' at index 0 is left in place because the test
                // is index > 0.
                String url = "";
                if (media.isLocalMediaValid()) {
                    url = media.getLocalPath();
                } else {
                    url = media.getFlyViewUrl();
                    if (!TextUtils.isEmpty(url)) {
                        int index = url.indexOf("?");
                        if (index > 0) {
                            url = url.substring(0, index);
                        }
                    } else {
                        url = media.getServerpath();
                    }
                }
                // The same URL is loaded by Glide into the controller's image view as the cover
                // shown before playback.
                Glide.with(getActivity()).load(url).apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips)).into(controller.imageView());
                mNiceVideoPlayer.setController(controller);
                mNiceVideoPlayer.setUp(mApp, url, null);
            } else {
                // No view is added for an unknown media type. Returning null means
                // isViewFromObject never matches a view for this position.
                return null;
            }
            container.addView(item);
            return item;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager discard and rebuild every page on each
            // notifyDataSetChanged, so setNewMediaList refreshes all visible pages.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added and returned as its key.
            container.removeView((View) object);
        }

        /**
         * Replaces the list reference rather than copying it, then triggers a full rebuild through
         * getItemPosition.
         */
        public void setNewMediaList(List<Media> newMediaList) {
            photos = newMediaList;
            notifyDataSetChanged();
        }
    }

    /**
     * 查看原图
     */
    protected View getBigPlanePhotoView(int position, Media media) {
        // Returns null for a null or non-plane media. A valid local file is read from an existing
        // unzipped temp copy first. If there is none, unzip() decides: false loads the local path
        // through Glide, and true decodes the temp path directly. A decoded bitmap leaves destUrl
        // null, so Glide does not overwrite it. Without a valid local file, the fly view URL is
        // used when present; otherwise nothing is loaded and the save button keeps its layout
        // visibility.
        Log.d("mediatest", "getBigPlanePhotoView: " + position);
        long start = System.currentTimeMillis();
        if (media == null || !media.isPlanePhoto()) return null;
        View root = LayoutInflater.from(this.mContext).inflate(R.layout.base_photo__item_pager_type_photo_layout, null);
        PhotoView planePhoto = (PhotoView) root.findViewById(R.id.photo_view);
        TextView saveImg = (TextView) root.findViewById(R.id.save_img);
        ImageView iv_cloud = (ImageView) root.findViewById(R.id.iv_photo_cloud);
        String destUrl = null;
        if (media.isCloud()) {
            iv_cloud.setVisibility(View.VISIBLE);
        } else {
            iv_cloud.setVisibility(View.GONE);
        }
        final TextView tv_tamper = (TextView) root.findViewById(R.id.tv_tamper);
        if (media.isLocalMediaValid()) {
            // This first branch only reads an unzipped copy that already exists; a missing temp
            // file turns unzipPath back to null so the code falls through to the unzip() path.
            boolean zipped = media.isZipFile();
            String unzipPath = null;
            if (zipped) {
                //解压
                unzipPath = PubDef.HIDE_TEMP_DIR + File.separator + FileUtil.getFileName(media.getLocalPath());
                if (media.isPhonePhoto()) {
                    //手机照片
                    unzipPath += ".jpg";
                } else if (media.isPhoneVideo()) {
                    //手机视频
                    unzipPath += ".mp4";
                }
                unzipPath = FileUtil.isFileExist(unzipPath) ? unzipPath : null;
            }
            if (!TextUtils.isEmpty(unzipPath)) {
                try {
                    Log.d("mediatest", "getBigPlanePhotoView isZiped ");
                    // The bitmap is set directly from the file bytes. If reading or decoding
                    // throws, the image stays empty because destUrl remains null.
                    planePhoto.setImageBitmap(ImageUtil.decodeByteArray(FileUtil.getFileBytes(unzipPath)));
                    // The boolean passed to isTampered is true whenever the unzipped copy is the
                    // source, and false when the original local path is used.
                    if (media.isTampered(mContext, true, error)) {
                        tv_tamper.setVisibility(View.VISIBLE);
                    } else {
                        tv_tamper.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    destUrl = null;
                }
            } else {
                if (!media.unzip()) {
                    destUrl = media.getLocalPath();
                    if (media.isTampered(mContext, false, error)) {
                        tv_tamper.setVisibility(View.VISIBLE);
                    } else {
                        tv_tamper.setVisibility(View.GONE);
                    }
                } else {
                    //解压zip格式媒体包
                    unzipPath = PubDef.HIDE_TEMP_DIR + File.separator + FileUtil.getFileName(media.getLocalPath());
                    if (media.isPhonePhoto()) {
                        //手机照片
                        unzipPath += ".jpg";
                    } else if (media.isPhoneVideo()) {
                        //手机视频
                        unzipPath += ".mp4";
                    }
                    try {
                        planePhoto.setImageBitmap(ImageUtil.decodeByteArray(FileUtil.getFileBytes(unzipPath)));
                        if (media.isTampered(mContext, true, error)) {
                            tv_tamper.setVisibility(View.VISIBLE);
                        } else {
                            tv_tamper.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        destUrl = null;
                    }
                }
            }
            // A locally stored plane photo never shows the save or original-size button.
            saveImg.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(media.getFlyViewUrl())) {
                destUrl = media.getFlyViewUrl();
                saveImg.setVisibility(View.GONE);
            } else {
                destUrl = null;
            }
        }
        saveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOrgImg(v);
            }
        });
        // Glide is started only when the host activity is alive and a URL was chosen.
        if (!ActivityUtil.isActivityDestroyed(mContext) && !TextUtils.isEmpty(destUrl)) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic);
            Glide.with(getActivity()).load(destUrl).apply(requestOptions).into(planePhoto);
        }
        long end = System.currentTimeMillis();
        Log.d("mediatest", "getBigPlanePhotoView total: " + (end - start));
        return root;
    }

    /**
     * 查看原图
     */
    protected View getBigPhonePhotoView(int position, Media media, boolean isOnlinePreview) {
        // Source priority: online preview uses the download URL; then a valid local file (temp
        // copy or local path, as for plane photos); then a cloud media's download URL or server
        // path; otherwise the server path. Only that last case shows the button, labelled with the
        // media size in K. A URL containing "obs" is swapped for the thumbnail URL that
        // MediaInterface builds from it.
        Log.d("mediatest", "getBigPhonePhotoView: " + position + ", " + media.getId());
        long start = System.currentTimeMillis();
        if (!media.isPhonePhoto()) return null;
        View root = LayoutInflater.from(this.mContext).inflate(R.layout.base_photo__item_pager_type_photo_layout, null);
        ImageView iv_img = (PhotoView) root.findViewById(R.id.photo_view);
        TextView saveImg = (TextView) root.findViewById(R.id.save_img);
        ImageView iv_cloud = (ImageView) root.findViewById(R.id.iv_photo_cloud);
        String destUrl = null;
        if (media.isCloud()) {
            iv_cloud.setVisibility(View.VISIBLE);
        } else {
            iv_cloud.setVisibility(View.GONE);
        }
        final TextView tv_tamper = (TextView) root.findViewById(R.id.tv_tamper);
        if (isOnlinePreview) {
            destUrl = media.getDownloadUrl();
            // Only URLs containing "obs" are rewritten; others are loaded as given.
            if (destUrl.contains("obs")) {
                destUrl = MediaInterface.getInstance(this.mContext).getThumbnailUrl(destUrl, 0, 200, error);
            }
            saveImg.setVisibility(View.GONE);
        } else if (media.isLocalMediaValid()) {
            boolean zipped = media.isZipFile();
            String unzipPath = null;
            if (zipped) {
                //解压
                unzipPath = PubDef.HIDE_TEMP_DIR + File.separator + FileUtil.getFileName(media.getLocalPath());
                if (media.isPhonePhoto()) {
                    //手机照片
                    unzipPath += ".jpg";
                } else if (media.isPhoneVideo()) {
                    //手机视频
                    unzipPath += ".mp4";
                }
                unzipPath = FileUtil.isFileExist(unzipPath) ? unzipPath : null;
            }
            if (!TextUtils.isEmpty(unzipPath)) {
                Log.d("mediatest", "getBigPhonePhotoView isZiped ");
                try {
                    iv_img.setImageBitmap(ImageUtil.decodeByteArray(FileUtil.getFileBytes(unzipPath)));
                    if (media.isTampered(mContext, true, error)) {
                        tv_tamper.setVisibility(View.VISIBLE);
                    } else {
                        tv_tamper.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    destUrl = null;
                }
            } else {
                // On the plain local-path branch, tamper status is not checked, so tv_tamper keeps
                // its layout visibility.
                if (!media.unzip()) {
                    destUrl = media.getLocalPath();
                    Log.d("mediatest", "getBigPhonePhotoView path: " + destUrl);
                    // printExif is called only with the chosen image path, for logging.
                    if (media.isPhonePhoto()) {
                        FileUtil.printExif(destUrl);
                    }
                } else {
                    //解压zip格式媒体包
                    unzipPath = PubDef.HIDE_TEMP_DIR + File.separator + FileUtil.getFileName(media.getLocalPath());
                    if (media.isPhonePhoto()) {
                        //手机照片
                        unzipPath += ".jpg";
                        Log.d("mediatest", "getBigPhonePhotoView path: " + unzipPath);
                        FileUtil.printExif(unzipPath);
                    } else if (media.isPhoneVideo()) {
                        //手机视频
                        unzipPath += ".mp4";
                    }
                    try {
                        iv_img.setImageBitmap(ImageUtil.decodeByteArray(FileUtil.getFileBytes(unzipPath)));
                        if (media.isTampered(mContext, true, error)) {
                            tv_tamper.setVisibility(View.VISIBLE);
                        } else {
                            tv_tamper.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        destUrl = null;
                    }
                }
            }
            saveImg.setVisibility(View.GONE);
        } else if (media.isCloud()) {
            if (!TextUtils.isEmpty(media.getDownloadUrl())) {
                destUrl = media.getDownloadUrl();
                saveImg.setVisibility(View.GONE);
            } else {
                destUrl = media.getServerpath();
                saveImg.setVisibility(View.GONE);
            }
        } else {
            destUrl = media.getServerpath();
            if (destUrl.contains("obs")) {
                destUrl = MediaInterface.getInstance(this.mContext).getThumbnailUrl(destUrl, 0, 200, error);
            }
            saveImg.setVisibility(View.VISIBLE);
            // Media.format0 formats the media size shown in the label.
            saveImg.setText("查看原图（" + Media.format0(media.getMediaSize()) + "K）");
        }
        saveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOrgImg(v);
            }
        });
        // The same two guards as in the plane photo page: the activity must not be destroyed and a
        // URL must have been chosen.
        if (!ActivityUtil.isActivityDestroyed(mContext) && !TextUtils.isEmpty(destUrl)) {
            Glide.with(getActivity()).load(destUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic))
                    .into(iv_img);
        }
        long end = System.currentTimeMillis();
        Log.d("mediatest", "getBigPhonePhotoView total: " + (end - start));
        return root;
    }

    /**
     * getBigPhoneVideoPath returns the play URL and writes into isZiped, whose text is compared
     * with "true" ignoring case. That flag is passed to isTampered. The query is removed from the
     * URL before it is used. With an empty URL, the controller is never attached and the player is
     * not set up.
     */
    protected View getBigPhoneVideoView(int position, Media media, boolean isOnlinePreview, final VideoPlayProgressListener listener) {
        Log.d("mediatest", "getBigPhoneVideoView: " + position + ", " + media.getId());
        if (!media.isPhoneVideo()) return null;
        View videoView = LayoutInflater.from(this.getActivity()).inflate(R.layout.base_photo__item_video, null);
        final NiceVideoPlayer mNiceVideoPlayer = (NiceVideoPlayer) videoView.findViewById(R.id.nice_video_player);
        TxVideoPlayerController controller = new TxVideoPlayerController(this.getActivity());
        controller.setTitle("视频");
        controller.setLenght(media.getTimeLength());
        controller.setVideoPlayProgressListener(listener);
        // Used as an out parameter, so it must be empty before the call for the comparison below
        // to see only what getBigPhoneVideoPath wrote.
        StringBuilder isZiped = new StringBuilder();
        String url = media.getBigPhoneVideoPath(isOnlinePreview, isZiped);
        Log.d("mediatest", "getBigPhoneVideoView isZiped: " + isZiped + ", path: " + url);
        boolean zipped = "true".equalsIgnoreCase(isZiped.toString());
        final TextView tv_tamper = (TextView) videoView.findViewById(R.id.tv_tamper);
        if (media.isTampered(mContext, zipped, error)) {
            tv_tamper.setVisibility(View.VISIBLE);
        } else {
            tv_tamper.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(url)) {
            int index = url.indexOf("?");
            if (index > 0) {
                url = url.substring(0, index);
            }
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.default_pic_with_tips);
            Glide.with(getActivity()).load(url).apply(requestOptions).into(controller.imageView());
            // The controller is attached before setUp so the player has its controller when it is
            // configured.
            mNiceVideoPlayer.setController(controller);
            mNiceVideoPlayer.setUp(mApp, url, null);
        }
        return videoView;
    }

    /**
     * Empty default that subclasses may override.
     */
    public void showSwitchCamera() {
    }

    /**
     * 拍照
     */
    protected abstract void takeMedias(int fileType);

    /**
     * Used by takeMedia when Common.IS_OLD_CAMERA is false.
     */
    protected abstract void takeMediasNew(int fileType);

    /**
     * Declared here for subclasses; this class never calls it.
     */
    protected abstract void showBigMedia(Media media);

    /**
     * Picks the capture path from the global Common.IS_OLD_CAMERA flag each time it is called, so
     * changing the flag switches the implementation on the next capture.
     */
    protected void takeMedia(int fileType) {
        if (Common.IS_OLD_CAMERA)
            this.takeMedias(fileType);
        else
            this.takeMediasNew(fileType);
    }

}
