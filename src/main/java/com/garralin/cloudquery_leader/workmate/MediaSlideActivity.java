/*
 * Shows a swipeable full-screen viewer for the image and video messages of a chat, and lets the
 * user save the current one to local storage. Callers open it through start, which puts the
 * message list and the starting index in the Intent. onCreate reads them back, builds the pager
 * adapter and wires the fling, back and download handlers. The page-change listener keeps
 * showPosition and showMedia pointing at the visible message, and the download button uses them to
 * decide whether to fetch the file. A finished download writes the local path to the chat database
 * and back into the list that the adapter reads.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.download.DownLoadTask;
import com.garralin.cloudquery_leader.download.OnProgressListener;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayerManager;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.statusbar.StatusBarUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.cloudquery_leader.workmate.view.MediaSlideRelativeLayout;
import uk.co.senab.photoview.PhotoView;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 消息中 图片和视频查看界面
 */
public class MediaSlideActivity extends AppCompatActivity {
    /**
     * Intent extra keys shared by start and iniData; the list travels as a Serializable extra and
     * the index as an int.
     */
    public static final String BUNDLE_LIST_KEY = "BUNDLE_LIST_KEY";
    public static final String BUNDLE_POSTION_KEY = "BUNDLE_POSTION_KEY";
    private Context mContext;
    private View ly_bg_transparent;
    private ViewPager viewPager;
    private MediaPagerAdapter pagerAdapter;
    private ImageView iv_download;
    private View iv_back;
    private MediaSlideRelativeLayout ly_parent;
    /**
     * The adapter holds this same list instance, so an entry replaced here is what the adapter
     * reads on its next instantiateItem.
     */
    private List<ChatMessage> mediaList;
    /**
     * Index of the page currently shown; onPageSelected updates it and downloadMedia reads it when
     * a download starts.
     */
    private int showPosition;
    private ChatMessage showMedia;
    private ProgressDialog progressDialog;
    /**
     * Receives error text from updateMessageLocalPath so it can be shown in the failure toast.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * The cast requires the runtime list, and every ChatMessage in it, to be serializable for the
     * Intent extra to be written.
     */
    public static void start(Context context, List<ChatMessage> mediaList, int showPosition) {
        Intent intent = new Intent(context, MediaSlideActivity.class);
        intent.putExtra(BUNDLE_LIST_KEY, (Serializable) mediaList);
        intent.putExtra(BUNDLE_POSTION_KEY, showPosition);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // When the player manager reports that it handled the back press, the activity stays open.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_slide);
        ActivityCollector.addActivity(this);
        mContext = this;
        // The status bar colour 0xccffffff is white with alpha 0xcc, roughly 80 percent opaque.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        //设置状态栏使用深色文字图标风格
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格, 设置一个半透明的状态栏颜色
            StatusBarUtil.setStatusBarColor(this, 0xccffffff);
        }
        StatusBarUtil.setStatusBarColor(this, 0xccffffff);
        ly_parent = findViewById(R.id.ly_parent);
        ly_bg_transparent = findViewById(R.id.ly_bg_transparent);
        iv_download = findViewById(R.id.iv_download);
        iv_back = findViewById(R.id.iv_back);
        viewPager = findViewById(R.id.media_viewpager);
        // iniData must run before initClick, because the download click reads showMedia, which
        // iniData sets.
        iniData();
        initClick();
    }

    /**
     * 下载图片或者视频
     */
    private void downloadMedia(final ChatMessage item) {
        // The dialog is created on the first download and reused afterwards; onFinished, onError
        // and onDestroy each dismiss it only if it is showing.
        if (progressDialog == null) progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        progressDialog.setTitle("正在下载");
        progressDialog.show();
        // Images and videos go into separate subfolders. For example, an image message with id 42
        // is saved as CHAT_DB_DIR_PATH/pic/42.jpg, while any non-image type, video included, gets
        // video/42.mp4.
        String path = SurveyApp.CHAT_DB_DIR_PATH + File.separator;
        if (item.getMsgContentType() == MsgTypeEnum.image.getValue()) {
            path += "pic" + File.separator;
        } else {
            path += "video" + File.separator;
        }
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            // Creates any missing parent folders too, so the target folder is in place before the
            // download task writes into it.
            fileDir.mkdirs();
        }
        String fileName;
        if (item.getMsgContentType() == MsgTypeEnum.image.getValue()) {
            fileName = item.getId() + ".jpg";
        } else {
            fileName = item.getId() + ".mp4";
        }
        final String finalPath = path;
        final String finalFileName = fileName;
        final int finalPosition = showPosition;
        // The message's image URL is the download source for both images and videos; the adapter
        // also uses this field as the remote address.
        DownLoadTask downLoadTask = new DownLoadTask(item.getImageUrl(), path, fileName, new OnProgressListener() {

            @Override
            public void updateProgress(int progress, long downloadedSize, long totalSize) {
            }

            @Override
            public void onFinished() {
                // The local path is set on the item before the database update, so the in-memory
                // item carries it even if updateMessageLocalPath fails.
                item.setLocalPath(finalPath + finalFileName);
                if (!ChatDbManager.getInstance(getApplicationContext()).updateMessageLocalPath(item, strErr)) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "更新消息失败: " + strErr.toString());
                } else {
                    // This replaces the entry at the page selected when the download started,
                    // then asks the adapter to refresh.
                    mediaList.set(finalPosition, item);
                    pagerAdapter.notifyDataSetChanged();
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    ToastUtil.showMsgInCenterShort(mContext, "已经下载到本地!");
                }
            }

            @Override
            public void onError(String erString) {
                // Any download error closes the dialog and shows the error text supplied by the
                // task.
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                ToastUtil.showMsgInCenterShort(mContext, erString);
            }
        });
        downLoadTask.start();
    }

    private void iniData() {
        Intent intent = getIntent();
        mediaList = (List<ChatMessage>) intent.getSerializableExtra(BUNDLE_LIST_KEY);
        showPosition = intent.getIntExtra(BUNDLE_POSTION_KEY, 0);
        pagerAdapter = new MediaPagerAdapter(mediaList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(showPosition);
        // showPosition must be a valid index into mediaList. Setting the current item first and
        // then reading showMedia keeps both on the same entry before any swipe.
        showMedia = mediaList.get(showPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the download target in step with the visible page; onPageScrolled and
                // onPageScrollStateChanged do nothing.
                showMedia = mediaList.get(position);
                showPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Reapplies the same status bar colour 200 ms after setup, posted on the looper of the
        // thread running onCreate.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                StatusBarUtil.setStatusBarColor(MediaSlideActivity.this, 0xccffffff);
            }
        }, 200);
    }

    private void initClick() {
        // The fling direction toggles the backdrop. toBottom shows the overlay with the
        // semi-opaque white bar, and toTop hides it and sets a bar colour with alpha 0, which is
        // fully transparent.
        ly_parent.setOnFlingListener(new MediaSlideRelativeLayout.OnFlingListener() {
            @Override
            public void toBottom() {
                ly_bg_transparent.setVisibility(View.VISIBLE);
                StatusBarUtil.setStatusBarColor(MediaSlideActivity.this, 0xccffffff);
            }

            @Override
            public void toTop() {
                ly_bg_transparent.setVisibility(View.INVISIBLE);
                StatusBarUtil.setStatusBarColor(MediaSlideActivity.this, 0x00000000);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file counts as already downloaded only when the local path is non-empty, is
                // not the literal text "null", exists on disk, and its getMD5Three result equals
                // the message's stored getFileMD5. Failing any one of these starts a fresh
                // download. The checks short-circuit, so the MD5 is computed only for an existing
                // file.
                if (!TextUtils.isEmpty(showMedia.getLocalPath()) && !"null".equals(showMedia.getLocalPath())
                        && new File(showMedia.getLocalPath()).exists() && FileUtil.getMD5Three(showMedia.getLocalPath()).equals(showMedia.getFileMD5())) {
                    String str = "";
                    // A message type other than image or video leaves the toast text empty.
                    if (showMedia.getMsgContentType() == MsgTypeEnum.image.getValue()) {
                        str = "图片已下载";
                    } else if (showMedia.getMsgContentType() == MsgTypeEnum.video.getValue()) {
                        str = "视频已下载";
                    }
                    ToastUtil.showMsgInCenterLong(mContext, str);
                    return;
                }
                downloadMedia(showMedia);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog first stops it outliving the activity's window, and releasing the
        // manager's player stops playback from the closed screen.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * 图片或者视频适配器
     */
    private class MediaPagerAdapter extends PagerAdapter {
        /**
         * Holds the reference passed to the constructor, which is the activity's mediaList.
         */
        private List<ChatMessage> photos;

        public MediaPagerAdapter(List<ChatMessage> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ChatMessage photo = photos.get(position);
            if (photo.getMsgContentType() == MsgTypeEnum.image.getValue()) {
                final PhotoView photoView = new PhotoView(mContext);
                // Image pages load the local path whenever it is set and is not "null", without
                // the existence or MD5 check used for videos. Otherwise they load the remote URL,
                // and a failed load shows error_pic.
                Glide.with(mContext)
                        .load(!TextUtils.isEmpty(photo.getLocalPath()) && !"null".equals(photo.getLocalPath()) ? photo.getLocalPath() : photo.getImageUrl())
                        .apply(new RequestOptions()
                                // 设置错误图片
                                .error(R.drawable.error_pic))
                        .into(photoView);
                container.addView(photoView);
                return photoView;
            } else if (photo.getMsgContentType() == MsgTypeEnum.video.getValue()) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_chat, null);
                NiceVideoPlayer niceVideoPlayer = view.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
                controller.setTitle("");//设置视频的名字
                controller.setLenght(photo.getTimeLength());//设置视频长度
                // The same local-or-remote source is loaded as the cover image, with a loading
                // drawable as placeholder.
                Glide.with(mContext)
                        .load(!TextUtils.isEmpty(photo.getLocalPath()) && !"null".equals(photo.getLocalPath()) ? photo.getLocalPath() : photo.getImageUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.rotate_loading2))
                        .into(controller.imageView());//为视频设置背景
                niceVideoPlayer.setController(controller);
                // A video plays from the local file only when that file exists and its MD5
                // matches. Otherwise it streams from the remote URL, and that mode also hands the
                // message to the player.
                if (!TextUtils.isEmpty(photo.getLocalPath()) && !"null".equals(photo.getLocalPath())
                        && new File(photo.getLocalPath()).exists() && FileUtil.getMD5Three(photo.getLocalPath()).equals(photo.getFileMD5())) {
                    niceVideoPlayer.setUp((SurveyApp) getApplication(), photo.getLocalPath(), null);
                    niceVideoPlayer.setmURLMode(0);
                } else {
                    niceVideoPlayer.setUp((SurveyApp) getApplication(), photo.getImageUrl(), null);
                    niceVideoPlayer.setmURLMode(1, photo);
                }
                container.addView(view);
                return view;
            }
            // Message types other than image and video produce no page view.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            // Removes the view that instantiateItem added for this position.
            viewGroup.removeView((View) object);
        }
    }
}
