/*
 * Draws the overlay above a NiceVideoPlayer: a cover image, a title, a center play icon and a time
 * label, and toggles playback when tapped. The player pushes each state change into
 * onPlayStateChanged, which sets what is visible and starts or stops a progress loop on the main
 * thread. While playing, the loop updates the time label every second and reports each new whole
 * second to a VideoPlayProgressListener.
 */
package com.garralin.cloudquery_leader.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 播放器控制层：封面、标题、播放/暂停按钮和时间，播放中每秒回调一次进度
 */
public class TxVideoPlayerController extends FrameLayout implements View.OnClickListener {

    private static final long PROGRESS_INTERVAL = 1000;

    private NiceVideoPlayer mNiceVideoPlayer;
    private ImageView mImage;
    private TextView mTitle;
    private ImageView mCenterStart;
    private TextView mTime;
    private long mLength;
    private int mLastSecond = -1;
    private VideoPlayProgressListener mProgressListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Reschedules itself only while the player is still playing, so the loop ends by itself on
     * pause, completion or error.
     */
    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mNiceVideoPlayer != null && mNiceVideoPlayer.isPlaying()) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public TxVideoPlayerController(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        int padding = NiceUtil.dp2px(context, 8);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setPadding(padding, padding, padding, padding);
        addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        mCenterStart = new ImageView(context);
        mCenterStart.setImageResource(android.R.drawable.ic_media_play);
        int size = NiceUtil.dp2px(context, 50);
        addView(mCenterStart, new LayoutParams(size, size, Gravity.CENTER));

        mTime = new TextView(context);
        mTime.setTextColor(Color.WHITE);
        mTime.setPadding(padding, padding, padding, padding);
        addView(mTime, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));

        setOnClickListener(this);
    }

    void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * 视频时长（秒），未开始播放时显示
     */
    public void setLenght(long length) {
        mLength = length;
        // Length is in seconds: 90 shows as 01:30.
        mTime.setText(NiceUtil.formatTime(length * 1000));
    }

    /**
     * 封面图
     */
    public ImageView imageView() {
        return mImage;
    }

    public void setVideoPlayProgressListener(VideoPlayProgressListener listener) {
        mProgressListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mNiceVideoPlayer == null) {
            return;
        }
        // Any state other than playing goes to start, which resumes after pause or completion,
        // reopens after an error and ignores a tap while preparing.
        if (mNiceVideoPlayer.isPlaying()) {
            mNiceVideoPlayer.pause();
        } else {
            mNiceVideoPlayer.start();
        }
    }

    void onPlayStateChanged(int state) {
        // Removing the pending tick first keeps at most one progress loop scheduled, however often
        // the state changes.
        mHandler.removeCallbacks(mProgressRunnable);
        switch (state) {
            case NiceVideoPlayer.STATE_PLAYING:
                mImage.setVisibility(View.GONE);
                mCenterStart.setVisibility(View.GONE);
                // The first tick runs right away rather than after one second.
                mHandler.post(mProgressRunnable);
                break;
            case NiceVideoPlayer.STATE_PREPARING:
                mCenterStart.setVisibility(View.GONE);
                break;
            case NiceVideoPlayer.STATE_PAUSED:
                mCenterStart.setImageResource(android.R.drawable.ic_media_play);
                mCenterStart.setVisibility(View.VISIBLE);
                break;
            case NiceVideoPlayer.STATE_COMPLETED:
                // One last update shows the final position, since the loop was stopped when the
                // state left PLAYING.
                updateProgress();
                mCenterStart.setImageResource(android.R.drawable.ic_media_play);
                mCenterStart.setVisibility(View.VISIBLE);
                break;
            case NiceVideoPlayer.STATE_ERROR:
                mTime.setText("播放失败");
                mCenterStart.setVisibility(View.VISIBLE);
                break;
            // Covers IDLE; resetting mLastSecond lets the listener hear second 0 again on the next
            // play.
            default:
                // 未播放：显示封面和时长
                mLastSecond = -1;
                mImage.setVisibility(View.VISIBLE);
                mCenterStart.setVisibility(View.VISIBLE);
                mTime.setText(NiceUtil.formatTime(mLength * 1000));
                break;
        }
    }

    private void updateProgress() {
        if (mNiceVideoPlayer == null) {
            return;
        }
        long position = mNiceVideoPlayer.getCurrentPosition();
        long duration = mNiceVideoPlayer.getDuration();
        mTime.setText(NiceUtil.formatTime(position) + " / " + NiceUtil.formatTime(duration));
        // Seconds are truncated, so 61999 ms is second 61; the listener fires only when that
        // number changes, so no second is reported twice in a row.
        int second = (int) (position / 1000);
        if (second != mLastSecond) {
            mLastSecond = second;
            if (mProgressListener != null) {
                mProgressListener.progress(second);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop so the handler holds no pending tick after the view leaves the window.
        mHandler.removeCallbacks(mProgressRunnable);
    }
}
