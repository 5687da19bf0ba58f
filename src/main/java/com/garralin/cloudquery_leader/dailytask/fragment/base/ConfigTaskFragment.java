/*
 * Shared base for configurable task fragments that carry voice clips. getAudioLenght sizes each
 * clip bar by its duration, showComfrimDlg asks before a clip is deleted, and AudioAdapter binds
 * the clips, plays one at a time through MediaManager and removes a clip on a confirmed
 * long-press. A clip without a local file is first downloaded into a folder named after f_id under
 * CONFIG_TASK_PATH, and its new path is stored on the Media object and in the gallery database.
 * Subclasses set mIsOnlinePreview, dataManager and audioAdapter; the adapter reads them and sets
 * isChange after a deletion.
 */
package com.garralin.cloudquery_leader.dailytask.fragment.base;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import app.recycler.CommonAdapter;
import app.recycler.MultiTypeAdapter;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public abstract class ConfigTaskFragment extends BaseWithAudioFragment {
    /**
     * Longest duration used for sizing bars; longer clips get the same width as a 180-second clip.
     */
    public static final int MaxAudioTime = 180;
    protected boolean mIsOnlinePreview;//是否在线预览
    protected boolean isChange;//数据是否修改
    protected ConfigTaskDataManager dataManager;
    protected CommonAdapter<Media> audioAdapter;//语音适配Adapter
    /**
     * Shared sink for error text from the URL lookup, the download and the database update; its
     * contents become the toast message when a download fails.
     */
    protected StringBuffer error = new StringBuffer();
    protected OnKeyBoardLister onKeyBoardLister;

    /**
     * 根据语音时长计算语音条显示长度
     */
    protected int getAudioLenght(long timeLength) {
        // The screen width cancels out, because Width - rightwidth is exactly 150 dp in pixels, so
        // a bar is 50 dp plus 150 dp × (seconds / 180): a 90-second clip gets about 50 + 75 = 125
        // dp and any clip of 180 seconds or more gets about 200 dp.
        int Width = DensityUtil.getScreenWidth(getActivity());
        int rightwidth = Width - DensityUtil.dip2px(getActivity(), 150);
        timeLength = timeLength > MaxAudioTime ? MaxAudioTime : timeLength;
        int offset = (int) ((Width - rightwidth) / (float) MaxAudioTime * timeLength);
        return DensityUtil.dip2px(getActivity(), 50) + offset;
    }

    /**
     * 删除语音确认框
     */
    protected void showComfrimDlg(String data, LogoffDialog.OnDialogListener onDialogListener) {
        LogoffDialog logoffDialog = new LogoffDialog(getActivity(), null, data,
                2);
        logoffDialog.setOnDialogListener(onDialogListener);
        // The labels mean no and yes; setConfirm is called for yes and setcancel for no.
        logoffDialog.setOperateStr("否", "是");
        logoffDialog.show();
        logoffDialog.setWH(0.85, 0.22);
    }

    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public void setOrginGallery(Gallery sourceGallery) {

    }

    /**
     * 播放录音
     */
    public class AudioAdapter extends CommonAdapter<Media> {
        /**
         * Animation of the row most recently started; it is reset to its first frame before
         * another clip plays or when playback ends.
         */
        private AnimationDrawable animationDrawable;
        /**
         * isPlay and playMedia identify the clip currently playing, so a second tap on the same
         * clip stops it.
         */
        private boolean isPlay;
        private Media playMedia;
        /**
         * Kept from setItems so the click handler can clear every other clip's start flag and the
         * delete handler can remove the clip.
         */
        private List<Media> audioMedias;
        /**
         * Names the download folder and filters the media rows deleted from dataManager.
         */
        private String f_id;

        public AudioAdapter(Context context, String f_id, Class<? extends Media> viewModelClass, int layoutId) {
            super(context, viewModelClass, layoutId);
            this.f_id = f_id;
        }

        @Override
        public MultiTypeAdapter setItems(List<?> items) {
            // Stores the same list object that was passed in, so removing from audioMedias changes
            // the list the caller supplied.
            audioMedias = (List<Media>) items;
            return super.setItems(items);
        }

        @Override
        protected void convert(CommonViewHolder holder, Media media, int position) {
            View time_length = (LinearLayout) holder.getView(R.id.time_length);
            if (mIsOnlinePreview) {
                time_length.setLongClickable(false);
            } else {
                time_length.setLongClickable(true);
            }
            ImageView audio_img = (ImageView) holder.getView(R.id.audio_img);
            TextView time_tv = (TextView) holder.getView(R.id.time_tv);
            if (null != media) {
                // Bar width comes from getAudioLenght; the bar is 35 dp high with a 10 dp left
                // margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getAudioLenght(media.getTimeLength()),
                        DensityUtil.dip2px(getActivity(), 35));
                params.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
                time_length.setLayoutParams(params);
                time_tv.setText(media.getTimeLength() + "″");
            }

            // Rows are rebound through notifyDataSetChanged, so the row whose media has its start
            // flag set begins animating on rebind; the image's drawable must be an
            // AnimationDrawable for the cast to work.
            if (media.isStart()) {
                animationDrawable = (AnimationDrawable) audio_img.getDrawable();
                animationDrawable.start();
            }
            time_length.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap on the clip that is playing stops it: the flag is cleared, the
                    // animation goes back to its first frame and the player is released.
                    if (isPlay && playMedia != null && playMedia == media) {
                        media.setStart(false);
                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                        }
                        MediaManager.release();
                        notifyDataSetChanged();
                        isPlay = false;
                        return;
                    }
                    if (animationDrawable != null) {
                        animationDrawable.selectDrawable(0);
                        animationDrawable.stop();
                    }

                    // Only the tapped clip is marked started, so that the rebind below animates
                    // just that row.
                    for (Media media1 : audioMedias) {
                        if (media1 == media) {
                            media1.setStart(true);
                        } else {
                            media1.setStart(false);
                        }
                    }
                    // Releases any clip already playing before the new one starts, which keeps
                    // playback to one clip at a time.
                    MediaManager.release();
                    notifyDataSetChanged();
                    isPlay = true;
                    playMedia = media;

                    String path = media.getLocalPath();
                    // In online preview the download URL is played directly; otherwise a non-empty
                    // local path is played, and only when that is missing is the file downloaded
                    // first.
                    if (mIsOnlinePreview) {
                        path = media.getDownloadUrl();
                    }
                    if (mIsOnlinePreview || (media.getLocalPath() != null && !media.getLocalPath().equals(""))) {
                        MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                media.setStart(false);
                                if (animationDrawable != null) {
                                    animationDrawable.selectDrawable(0);
                                    animationDrawable.stop();
                                    isPlay = false;
                                }
                            }
                        });
                    } else {
                        String url = media.getDownloadUrl();
                        Observable.just(1)
                                .map(new Function<Integer, File>() {
                                    @Override
                                    public File apply(Integer code) throws Exception {
                                        // Files go to CONFIG_TASK_PATH/f_id/<media id>.mp3, and
                                        // the folder is created on first use.
                                        File file1 = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + f_id);
                                        if (!file1.exists()) {
                                            file1.mkdirs();
                                        }
                                        String name = media.getId() + ".mp3";
                                        File file = new File(file1.getAbsolutePath(), name);
                                        file.createNewFile();
                                        boolean isDown;
                                        String serviceurl;
                                        // The server path is preferred and the download URL is
                                        // used when it is empty; the storage URL from getObsUrl is
                                        // used when it is non-empty, otherwise the source itself.
                                        String urlSource = media.getServerpath();
                                        if (TextUtils.isEmpty(media.getServerpath())) {
                                            urlSource = media.getDownloadUrl();
                                        }
                                        serviceurl = ((SurveyApp) getActivity().getApplication()).getSurveyLogic()
                                                .getObsUrl(urlSource, error);
                                        if (TextUtils.isEmpty(serviceurl)) {
                                            serviceurl = urlSource;
                                        }
                                        isDown = ((SurveyApp) getActivity().getApplication()).getSurveyLogic()
                                                .downloadSamllFile(file, error, serviceurl);
                                        if (isDown) {
                                            return file;
                                        }
                                        // Turning a failed download into an exception sends
                                        // control to the error consumer, which shows the collected
                                        // error text.
                                        throw new Exception(error.toString());
                                    }
                                }).compose(RxJavaUtil.transformerToMain())
                                .subscribe(new Consumer<File>() {
                                    @Override
                                    public void accept(File file) throws Exception {
                                        // Saving the path on the Media and in the database lets a
                                        // later tap play the local file without downloading; if
                                        // the database update fails, a toast is shown but playback
                                        // still goes ahead.
                                        media.setLocalPath(file.getAbsolutePath());
                                        GalleryDbManager galleryDbManager = GalleryDbManager.getInstance(getActivity());
                                        //更新本地路径
                                        if (!galleryDbManager.updateMediaLocaPathByID(media.getId(),
                                                file.getAbsolutePath(), error)) {
                                            Toast.makeText(getActivity(), "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                        }
                                        //播放
                                        MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                media.setStart(false);
                                                if (animationDrawable != null) {
                                                    animationDrawable.selectDrawable(0);
                                                    animationDrawable.stop();
                                                    isPlay = false;
                                                }
                                            }
                                        });
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // Clears the playing state and rebinds so the row stops
                                        // animating before the error message is shown.
                                        media.setStart(false);
                                        isPlay = false;
                                        if (animationDrawable != null) {
                                            animationDrawable.selectDrawable(0);
                                            animationDrawable.stop();
                                        }
                                        notifyDataSetChanged();
                                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
            });
            time_length.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showComfrimDlg("是否删除该语音？", new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            dialog.dismiss();
                            if (dataManager != null) {
                                // Deletion happens only when a dataManager is set; the row is
                                // removed from the database by clip id and f_id, then from the
                                // list, and isChange records the edit for the host.
                                dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{media.getId(), f_id});

                                audioMedias.remove(media);
                                isChange = true;
                                if (audioAdapter != null) {
                                    audioAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void setcancel(LogoffDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    // Returning true consumes the touch, so lifting the finger does not run the
                    // click handler.
                    return true;
                }
            });
            // setOnLongClickListener makes the view long-clickable, so in online preview this line
            // turns long-press off again after the listener is attached.
            time_length.setLongClickable(!mIsOnlinePreview);
        }
    }
}
