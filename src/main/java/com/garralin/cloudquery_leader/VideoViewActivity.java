/*
 * Plays one video and offers close, delete and save actions for it. The intent extras pick the
 * source: an online preview first downloads the file to the temp folder on a worker thread, a
 * local path plays directly, and with neither it takes the shared MissionMedia, checks the file's
 * MD5 against the stored flag and decrypts it into the temp folder. For the first two sources a
 * throttled Rx timer refreshes the seek bar and time labels about twice a second until playback
 * completes. Buttons on the bottom bar forward to the operate-view buttons, and onDestroy deletes
 * the temp copies and disposes the timer.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.DencryptUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.Md5Util;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

public class VideoViewActivity extends Activity {
    /**
     * Intent extra key; when true, path is treated as a remote location to download before
     * playing.
     */
    public static final String EXTRA_ISONLINEPREVIEW = "is_online_preview";
    /**
     * Read from the "request_code" extra and left at -1 when the extra is absent.
     */
    private int requestCode;
    /**
     * Adds no extras, so the started screen sees a null path and a false online flag and takes the
     * MissionMedia branch.
     */
    public static void activityStart(Activity activity, int reqCode) {
        Intent intent = new Intent(activity, VideoViewActivity.class);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * Same launch as the Activity overload, but the result is delivered to the fragment.
     */
    public static void activityStart(Fragment fragment, int reqCode) {
        Intent intent = new Intent(fragment.getActivity(), VideoViewActivity.class);
        fragment.startActivityForResult(intent, reqCode);
    }

    private VideoView vv;
    /**
     * Shared error text filled by the download and decrypt calls and appended to their failure
     * toasts; the save handler's copies use their own buffers.
     */
    private StringBuffer strErr = new StringBuffer();
    private View              operView;
    private Context           mContext;
    private ImageView         btn_ok;
    private ImageView 		  btn_del;
    private ImageView         btn_save;
    /**
     * Only read by the VIDEO_DEL handler to choose the success or failure toast.
     */
    private boolean           m_bResult = false;
    private LinearLayout      bottomActionLayout;
    private String            path;

    private SeekBar seeker;
    private ImageView actionBt;

    /**
     * Set on completion and cleared when play starts; while set, timer ticks stop overwriting the
     * full progress that onCompletion shows.
     */
    private volatile boolean isPlayEnd;
    private TextView currentTime;
    private TextView totalTime;
    /**
     * Holds every timer subscription so a single dispose in onDestroy stops them all.
     */
    private CompositeDisposable compositeDisposable;
    private Disposable subscribe;
    private LinearLayout delPhotoReal;
    private LinearLayout savePhotoReal;
    private LinearLayout backPhotoReal;
    private ProgressDialog mProgressDialog;
    /**
     * Taken from EXTRA_ISONLINEPREVIEW; also decides in onDestroy whether the downloaded temp file
     * is deleted.
     */
    private boolean mIsOnlinePreview;
    private SurveyApp mApp;

    /**
     * Formats milliseconds as "mm:ss" by building the zero padding into the prefix. Examples: 5300
     * gives 5 s and "00:05"; 65000 gives 1 min 5 s and "01:05"; 754000 gives "12:34". An hour or
     * more returns an empty string.
     */
    private String formartTime(int mill) {
        String time = "00:00";
        // Zero short-circuits to "00:00"; inputs under 1000 or negative also yield "00:00" through
        // the under-a-minute branch, since seconds comes out as 0.
        if (mill == 0) {
            return time;
        }
        int seconds = mill / 1000;
        if (seconds >= 60) {
            time = "";
            int minute = seconds / 60;
            int second = seconds % 60;
            // With 60 or more minutes, time is still "" here, so the label goes blank instead of
            // showing hours.
            if (minute >= 60) {
                return time;
            } else {
                if(minute<10){
                    if(second>=10){
                        time = "0"+minute+":";
                    } else {
                        time = "0"+minute+":0";
                    }
                } else {
                    if(second>=10){
                        time = minute+":";
                    } else {
                        time = minute+":0";
                    }
                }

                // The prefix already carries the zero pad for seconds below 10, so only the number
                // is appended, e.g. "01:0" + 5.
                return time + second;
            }
        } else {
            // Under a minute the minutes part is always "00"; seconds below 10 get an extra
            // leading zero, e.g. 7 becomes "00:07".
            String secondStr= "00:";
            if(seconds<10){
                secondStr = "00:0";
            }
            return secondStr + seconds;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        ActivityCollector.addActivity(this);

        mContext = this;
        mApp = (SurveyApp) getApplication();
        compositeDisposable = new CompositeDisposable();
        // Extras are read before any view is wired because the three-way branch below depends on
        // them.
        requestCode = getIntent().getIntExtra("request_code", -1);
        path = getIntent().getStringExtra("path");
        mIsOnlinePreview = getIntent().getBooleanExtra(EXTRA_ISONLINEPREVIEW,false);

        seeker = (SeekBar) findViewById(R.id.seeker);
        actionBt = (ImageView) findViewById(R.id.action_bt);
        currentTime = (TextView) findViewById(R.id.current_time);
        totalTime = (TextView) findViewById(R.id.total_time);

        // Consumes every touch so the seek bar only displays progress and cannot be dragged to
        // seek.
        seeker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        vv = (VideoView) findViewById(R.id.activity_videoview_vv);
        operView = findViewById(R.id.activity_videoview_operate);
        btn_ok = (ImageView) findViewById(R.id.activity_videoview_btn_ok);
        btn_del = (ImageView) findViewById(R.id.activity_videoview_btn_del);
        btn_save = (ImageView) findViewById(R.id.activity_videoview_btn_save);

        bottomActionLayout = (LinearLayout) findViewById(R.id.bottom_action_layout);

        //保存、删除、返回按钮
        delPhotoReal = (LinearLayout) findViewById(R.id.del_photo_real);
        savePhotoReal = (LinearLayout) findViewById(R.id.save_photo_real);
        backPhotoReal = (LinearLayout) findViewById(R.id.back_photo_real);

        // Hidden by default; only the decrypted-MissionMedia branch shows the operate view instead
        // of the bottom bar.
        operView.setVisibility(View.GONE);

        // Toggles play and pause; starting also clears isPlayEnd so the timer resumes updating the
        // bar after a replay.
        actionBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vv.isPlaying()) {
                    actionBt.setImageResource(R.drawable.play_video_icon);
                    vv.pause();
                } else {
                    actionBt.setImageResource(R.drawable.pause_video_icon);
                    vv.start();
                    isPlayEnd = false;
                }
            }
        });

        // Jumps the bar to its max so it reads full even if the last 500 ms tick landed before the
        // end.
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                isPlayEnd = true;
                seeker.setProgress(seeker.getMax());
                actionBt.setImageResource(R.drawable.play_video_icon);
            }
        });
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("haha", "onPrepared: ");
            }
        });

        // The online branch needs a non-empty path; with an empty one nothing is loaded and the
        // screen stays empty.
        if(mIsOnlinePreview){
            if(!TextUtils.isEmpty(path)){
                operView.setVisibility(View.GONE);
                bottomActionLayout.setVisibility(View.VISIBLE);

                delPhotoReal.setVisibility(View.GONE);
                savePhotoReal.setVisibility(View.GONE);
                // The dialog is built once and reused, with Common applying its settings.
                if(mProgressDialog == null){
                    mProgressDialog = new ProgressDialog(mContext);
                    Common.SetProgressDialog(mProgressDialog, 0);
                }
                mProgressDialog.show();
                // The download runs off the main thread; the result and all view changes are
                // passed back through ThreadUtil.runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The local name is the text after the last '/', e.g. "dir/clip.mp4" gives
                        // "clip.mp4"; with no slash, lastIndexOf is -1 and the whole path is used.
                        String filename = path.substring(path.lastIndexOf("/") + 1);
                        boolean bResult = mApp.getSurveyLogic().downloadFile(path,
                                filename, SurveyApp.TEMP_PATH, strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                // A failed download shows a toast and closes the screen, so no
                                // timer is started.
                                if(!bResult){
                                    ToastUtil.showMsg(mContext,"视频获取失败，无法播放");
                                    finish();
                                }else {
                                    // Rebuilds the same temp location downloadFile was given, so
                                    // the player opens the file just written.
                                    String filepath = SurveyApp.TEMP_PATH +
                                            File.separator
                                            + filename;
                                    vv.setVideoPath(filepath);

                                    // The 10 ms interval is cut by throttleFirst to one tick per
                                    // 500 ms window; each tick re-reads the duration as well, so
                                    // the max updates once the player knows it.
                                    subscribe = Observable.interval(10, TimeUnit.MILLISECONDS).throttleFirst(500, TimeUnit.MILLISECONDS)
                                            .compose(RxJavaUtil.<Long>transformerToMain())
                                            .subscribe(new Consumer<Long>() {
                                                @Override
                                                public void accept(Long aLong) throws Exception {
                                                    // After completion, ticks keep logging but leave the
                                                    // bar and labels as onCompletion left them.
                                                    if (!isPlayEnd) {
                                                        seeker.setMax(vv.getDuration());
                                                        seeker.setProgress(vv.getCurrentPosition());
                                                        currentTime.setText(formartTime(vv.getCurrentPosition()));
                                                        totalTime.setText(formartTime(vv.getDuration()));
                                                    }
                                                    Log.i("video", "vv.getDuration()-->" + vv.getDuration());
                                                    Log.i("video", "vv.getCurrentPosition()-->" + vv.getCurrentPosition());
                                                }
                                            });
                                    compositeDisposable.add(subscribe);
                                    // The video is not yet playing, so this runs the play branch:
                                    // pause icon, start, clear isPlayEnd.
                                    actionBt.callOnClick();
                                }
                            }
                        });
                    }
                }).start();

            }
        }else{
            // Local-file branch: same timer and auto-start as the online branch, but with no
            // download and no temp copy.
            if ((path != null) && (!path.equals(""))) {
                operView.setVisibility(View.GONE);
                bottomActionLayout.setVisibility(View.VISIBLE);

                vv.setVideoPath(path);

                subscribe = Observable.interval(10, TimeUnit.MILLISECONDS).throttleFirst(500, TimeUnit.MILLISECONDS)
                        .compose(RxJavaUtil.<Long>transformerToMain())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                if (!isPlayEnd) {
                                    seeker.setMax(vv.getDuration());
                                    seeker.setProgress(vv.getCurrentPosition());
                                    currentTime.setText(formartTime(vv.getCurrentPosition()));
                                    totalTime.setText(formartTime(vv.getDuration()));
                                }
                                Log.i("video", "vv.getDuration()-->" + vv.getDuration());
                                Log.i("video", "vv.getCurrentPosition()-->" + vv.getCurrentPosition());
                            }
                        });
                compositeDisposable.add(subscribe);
                actionBt.callOnClick();
            } else {
                // With no path, playback depends on the MissionMedia that Common currently holds;
                // without a videoPath nothing is loaded.
                missionMedia = Common.getMissionMedia();
                if ((missionMedia != null) && (!TextUtils.isEmpty(missionMedia.videoPath))) {
                    // When no MD5 flag is stored, the file is neither checked nor decrypted, so
                    // the video view stays empty.
                    if ((missionMedia.videoFlag != null)) {
                        byte[] bs = Md5Util.getFileMD5Byte(missionMedia.videoPath);
                        // A missing or changed file (hash unreadable or different) clears the
                        // media fields, shows a toast and finishes. The return skips the decrypt
                        // and the listener setup below.
                        if ((bs == null) || (!Arrays.equals(bs, missionMedia.videoFlag))) {
                            missionMedia.dataMini=null;
                            missionMedia.videoPath="";
                            missionMedia.videoFlag=null;
                            ToastUtil.showMsg(this, "视频文件已更改，无法使用！");
                            finish();
                            return;
                        }

                        // Decrypts into the temp folder under the source's file name, keyed by the
                        // MD5 of Common's key, and plays that copy.
                        if (DencryptUtil.decryptFile(missionMedia.videoPath, SurveyApp.TEMP_PATH, FileUtil.getFileName(missionMedia.videoPath),
                                PubDef.getMD5(Common.getKey()), strErr)) {
                            // This branch shows the operate buttons and starts playback directly,
                            // with no progress timer, so the seek bar and time labels are not
                            // updated.
                            operView.setVisibility(View.VISIBLE);
                            bottomActionLayout.setVisibility(View.GONE);
                            vv.setVideoPath(SurveyApp.TEMP_PATH+
                                    File.separator+
                                    FileUtil.getFileName(missionMedia.videoPath));
                            vv.start();
                        } else {
                            // On a decrypt failure the media fields are cleared the same way as on
                            // a hash mismatch, and strErr is shown.
                            missionMedia.dataMini=null;
                            missionMedia.videoPath="";
                            missionMedia.videoFlag=null;
                            ToastUtil.showMsg(this, "读取视频文件失败: "+strErr);
                            finish();
                        }
                    }
                }
            }
        }

        //底部按钮转发到视频视图的操作按钮
        delPhotoReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bottom-bar button forwards to its operate-view counterpart, so one set of
                // handlers serves both layouts.
                btn_del.callOnClick();
            }
        });

        savePhotoReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_save.callOnClick();
            }
        });

        backPhotoReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_ok.callOnClick();
            }
        });


        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Deletes nothing itself; it only reports isDel=true with RESULT_OK to the caller and
        // closes.
        btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("isDel",true);
                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An absent or empty path means the video came from MissionMedia, so the decrypted
                // temp copy is the one saved.
                if((path==null)||(path.equals(""))){
                    if (missionMedia==null) {
                        ToastUtil.showMsg(VideoViewActivity.this, "无法保存");
                        return;
                    }
                    // The copy is named "<current millis>.mp4", so repeated saves create new files
                    // instead of overwriting.
                    String filename = System.currentTimeMillis() + ".mp4";
                    File file = new File(SurveyApp.TEMP_PATH, FileUtil.getFileName(missionMedia.videoPath));
                    // A fresh buffer keeps the failure toast to this save attempt's error rather
                    // than the activity-wide strErr.
                    StringBuffer strErr = new StringBuffer();

                    // If the temp copy is gone, the copy is skipped and the failure toast shows an
                    // empty reason.
                    if(file.exists()) {
                        if (FileUtil.copyFile(SurveyApp.TEMP_PATH, FileUtil.getFileName(missionMedia.videoPath),
                                SurveyApp.SAVE_PIC_PATH,
                                filename, null, strErr)) {
                            ToastUtil.showMsg(VideoViewActivity.this, "保存至"+SurveyApp.SAVE_PIC_PATH+File.separator+filename);
                            return;
                        }
                    }
                    ToastUtil.showMsg(VideoViewActivity.this, "保存失败："+strErr);
                    return;
                } else {
                    // A path branch saves the original file, and fails early if it no longer
                    // exists.
                    File file = new File(path);
                    if (!file.exists()) {
                        Toast.makeText(VideoViewActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    File file0 = new File(SurveyApp.SAVE_MEDIAS_PATH);
                    if(!file0.exists()){
                        file0.mkdirs();
                    }
                    // A file of the same name already in the media folder counts as saved, and is
                    // not overwritten.
                    if(new File(SurveyApp.SAVE_MEDIAS_PATH,file.getName()).exists()){
                        Toast.makeText(VideoViewActivity.this, "该视频已经保存过", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // copyFile takes directory and name separately, so the source is split into
                    // its parent and name; the target keeps the same name.
                    if(FileUtil.copyFile(file.getParent(),file.getName(),SurveyApp.SAVE_MEDIAS_PATH,file.getName(),null,strErr)){
                        ToastUtil.showMsg(VideoViewActivity.this, "保存成功！");
                    }else {
                        ToastUtil.showMsg(VideoViewActivity.this, "保存失败：" + strErr);
                        return;
                    }
                    try {
                        // Asks the media scanner to index the new copy so it appears in the
                        // gallery; any exception is only printed.
                        Uri uri = Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH + File.separator + file.getName()));
                        //通知媒体库扫描，使相册中能找到保存的视频
                        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(scannerIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * For VIDEO_DEL, shows success with RESULT_OK or failure with strErr based on m_bResult, then
     * finishes either way; other message codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == VIDEO_DEL) {
                if (m_bResult) {
                    ToastUtil.showMsg(VideoViewActivity.this, "删除成功！");
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    ToastUtil.showMsg(VideoViewActivity.this, "删除失败！----" + strErr);
                }
                finish();
            }
        }
    };

    /**
     * Set in onCreate only when no path was given; the save handler and onDestroy use it to find
     * the decrypted temp copy.
     */
    private MissionMedia missionMedia;


    /* 播放控制器 */
    private class MyMedieCon implements MediaController.MediaPlayerControl {

        @Override
        public void start() {

        }

        @Override
        public void pause() {

        }

        @Override
        public int getDuration() {
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            return 0;
        }

        @Override
        public void seekTo(int i) {

        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public boolean canPause() {
            return false;
        }

        @Override
        public boolean canSeekBackward() {
            return false;
        }

        @Override
        public boolean canSeekForward() {
            return false;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    }

    /**
     * The message code the handler treats as the result of a delete.
     */
    private static final int VIDEO_DEL = 1;

    /**
     * Writes the bytes to path/remoteFilename, creating the folder when needed and replacing any
     * existing file. Exceptions are only printed, so a caller cannot tell whether the write
     * succeeded.
     */
    private void createFileWithByte(byte[] bytes,String path, String remoteFilename) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        // 创建文件夹
        File dir = new File(path);
        if (!dir.exists())// 判断文件目录是否存在
            dir.mkdirs();
        File file = new File(dir, remoteFilename);
        try {
            // The old file is deleted first so createNewFile starts from an empty file rather than
            // keeping stale content.
            if (file.exists())
                file.delete();
            file.createNewFile();
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, each in its own try, so a failure on one close
            // still lets the other run.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the decrypted copy only when no path extra was given, matching the branch that
        // created it.
        if (path == null && missionMedia != null) {
            FileUtil.deleteFile(SurveyApp.TEMP_PATH +
                    File.separator +
                    FileUtil.getFileName(missionMedia.videoPath));
        }
        // Derives the file name the same way as the download, so it removes exactly the file that
        // was fetched.
        if (!TextUtils.isEmpty(path) && mIsOnlinePreview) {
            String filename = path.substring(path.lastIndexOf("/") + 1);
            String filepath = SurveyApp.TEMP_PATH +
                    File.separator
                    + filename;
            File file = new File(filepath);
            if (file.exists()) {
                file.delete();
            }
        }
        // Disposing stops the polling timer, so no tick touches the views after the activity is
        // torn down.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }


}
