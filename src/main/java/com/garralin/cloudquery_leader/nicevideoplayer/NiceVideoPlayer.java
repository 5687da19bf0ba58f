/*
 * Plays one video from a file path or a network address with Android's MediaPlayer, drawing frames
 * into a TextureView that sits under the controller view in an inner black container.
 * mCurrentState moves from IDLE to PREPARING on start, to PLAYING when the player reports it is
 * prepared, then among PLAYING, PAUSED and COMPLETED, or to ERROR; each change is pushed to the
 * controller through notifyState. setUp must come before start, and start registers this player
 * with NiceVideoPlayerManager, which releases whichever player was current before. The
 * SurfaceTexture outlives detach and reattach of the view and is freed only by release.
 */
package com.garralin.cloudquery_leader.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;

import java.io.File;
import java.util.Map;

/**
 * 视频播放器：系统 MediaPlayer 播放，TextureView 显示画面，控制器盖在画面之上
 */
public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "NiceVideoPlayer";

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 7;

    /**
     * 播放内核类型，目前只有系统 MediaPlayer 一种
     */
    public static final int TYPE_NATIVE = 111;

    private Context mContext;
    private FrameLayout mContainer;
    private TextureView mTextureView;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private MediaPlayer mMediaPlayer;
    private TxVideoPlayerController mController;

    private String mUrl;
    private Map<String, String> mHeaders;
    /**
     * The numbers are compared in getDuration and getCurrentPosition, where anything above
     * STATE_PREPARING counts as having media loaded.
     */
    private int mCurrentState = STATE_IDLE;
    private int mPlayerType = TYPE_NATIVE;
    /**
     * A position requested before the media is ready; onPrepared applies it once and resets it to
     * 0.
     */
    private long mSkipToPosition;

    /**
     * 0：播放本地文件；1：播放网络地址，消息的本地文件已下载完成时改为播放本地文件
     */
    private int mURLMode;
    private ChatMessage mChatMessage;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mContainer = new FrameLayout(context);
        mContainer.setBackgroundColor(Color.BLACK);
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置播放地址（本地路径或网络地址）
     */
    public void setUp(Context context, String url, Map<String, String> headers) {
        // Any previous MediaPlayer and Surface are freed, but the TextureView and SurfaceTexture
        // are kept for reuse.
        releasePlayer();
        mUrl = url;
        mHeaders = headers;
        mCurrentState = STATE_IDLE;
        if (mController != null) {
            mController.onPlayStateChanged(mCurrentState);
        }
    }

    public void setController(TxVideoPlayerController controller) {
        if (mController != null) {
            mContainer.removeView(mController);
        }
        mController = controller;
        mController.setNiceVideoPlayer(this);
        mContainer.addView(mController, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPlayerType(int playerType) {
        mPlayerType = playerType;
    }

    public void setmURLMode(int mode) {
        setmURLMode(mode, null);
    }

    public void setmURLMode(int mode, ChatMessage chatMessage) {
        mURLMode = mode;
        mChatMessage = chatMessage;
    }

    public void start() {
        // Only IDLE opens a new player; every other state is handed to restart.
        if (mCurrentState != STATE_IDLE) {
            restart();
            return;
        }
        if (TextUtils.isEmpty(mUrl)) {
            Log.e(TAG, "视频地址为空");
            return;
        }
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        openMediaPlayer();
        if (mTextureView == null) {
            mTextureView = new TextureView(mContext);
            mTextureView.setSurfaceTextureListener(this);
            // Index 0 keeps the video below the controller, whichever of the two was added first.
            mContainer.addView(mTextureView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        // On the first start the TextureView may have no surface yet; prepare goes ahead without
        // one and onSurfaceTextureAvailable attaches it later.
        prepare();
    }

    /**
     * 暂停或播放完成后继续播放；出错后重新打开
     */
    public void restart() {
        // Resuming goes straight to PLAYING without preparing again; after an error the player is
        // rebuilt, and PREPARING or PLAYING are left as they are.
        if (mCurrentState == STATE_PAUSED || mCurrentState == STATE_COMPLETED) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            notifyState();
        } else if (mCurrentState == STATE_ERROR) {
            releasePlayer();
            start();
        } else if (mCurrentState == STATE_IDLE) {
            start();
        }
    }

    public void pause() {
        if (mCurrentState == STATE_PLAYING) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            notifyState();
        }
    }

    public void seekTo(long pos) {
        // Seeking works only once prepared; in PREPARING, IDLE or ERROR the position is held in
        // mSkipToPosition instead.
        if (mMediaPlayer != null && (mCurrentState == STATE_PLAYING || mCurrentState == STATE_PAUSED
                || mCurrentState == STATE_COMPLETED)) {
            mMediaPlayer.seekTo((int) pos);
        } else {
            // 尚未准备好，准备完成后再跳转
            mSkipToPosition = pos;
        }
    }

    public boolean isIdle() {
        return mCurrentState == STATE_IDLE;
    }

    public boolean isPlaying() {
        return mCurrentState == STATE_PLAYING;
    }

    public boolean isPaused() {
        return mCurrentState == STATE_PAUSED;
    }

    public boolean isCompleted() {
        return mCurrentState == STATE_COMPLETED;
    }

    public long getDuration() {
        // Above STATE_PREPARING means PLAYING, PAUSED or COMPLETED; IDLE, PREPARING and ERROR give
        // 0.
        return mMediaPlayer != null && mCurrentState > STATE_PREPARING ? mMediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mMediaPlayer != null && mCurrentState > STATE_PREPARING ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * 释放播放器，回到未播放状态
     */
    public void release() {
        // Unlike setUp, this also drops the TextureView and frees the kept SurfaceTexture, so the
        // next start builds both again.
        releasePlayer();
        if (mTextureView != null) {
            mContainer.removeView(mTextureView);
            mTextureView = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        mCurrentState = STATE_IDLE;
        notifyState();
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Sets IDLE without notifying; callers notify when they need to.
        mCurrentState = STATE_IDLE;
    }

    private void openMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
        }
    }

    private String getPlayPath() {
        // In mode 1 a local copy of the message's file is preferred, but only when its path is set
        // and the file exists.
        if (mURLMode == 1 && mChatMessage != null) {
            String localPath = mChatMessage.getLocalPath();
            if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                return localPath;
            }
        }
        return mUrl;
    }

    private void prepare() {
        try {
            String path = getPlayPath();
            // Paths starting with http, rtmp or rtsp (https included) go through a Uri with the
            // request headers; anything else is read as a file path.
            if (path.startsWith("http") || path.startsWith("rtmp") || path.startsWith("rtsp")) {
                mMediaPlayer.setDataSource(mContext.getApplicationContext(), Uri.parse(path), mHeaders);
            } else {
                mMediaPlayer.setDataSource(path);
            }
            // After setUp the kept SurfaceTexture needs a new Surface, since releasePlayer freed
            // the old one.
            if (mSurface == null && mSurfaceTexture != null) {
                mSurface = new Surface(mSurfaceTexture);
            }
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            // prepareAsync returns at once; onPrepared later moves the state on to PLAYING.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (Exception e) {
            Log.e(TAG, "打开视频失败：" + mUrl, e);
            // A bad data source leaves ERROR, from which restart rebuilds the player.
            mCurrentState = STATE_ERROR;
        }
        notifyState();
    }

    private void notifyState() {
        if (mController != null) {
            mController.onPlayStateChanged(mCurrentState);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // On the first attach the texture is kept and wrapped in a Surface; on a later attach the
        // kept texture is put back into the view, so the player keeps drawing into the same
        // texture.
        if (mSurfaceTexture == null) {
            mSurfaceTexture = surfaceTexture;
            mSurface = new Surface(surfaceTexture);
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(mSurface);
            }
        } else {
            mTextureView.setSurfaceTexture(mSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Returning false while a texture is kept stops the TextureView from releasing it; release()
     * frees it instead.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // 保留 SurfaceTexture，重新附着时继续使用
        return mSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as preparation ends; a pending seek is applied after start and
        // then cleared.
        mp.start();
        mCurrentState = STATE_PLAYING;
        if (mSkipToPosition > 0) {
            mp.seekTo((int) mSkipToPosition);
            mSkipToPosition = 0;
        }
        notifyState();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mCurrentState = STATE_COMPLETED;
        notifyState();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "播放出错 what=" + what + " extra=" + extra);
        mCurrentState = STATE_ERROR;
        notifyState();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mTextureView == null || width == 0 || height == 0) {
            return;
        }
        // 按视频宽高比缩放画面，居中显示
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Before layout the view has no size, so scaling is skipped.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // Fits the video inside the view keeping its aspect ratio: a 1920x1080 video in a
        // 1080x1920 view gives scale min(0.5625, 1.78) = 0.5625, so 1080x607.
        float scale = Math.min((float) viewWidth / width, (float) viewHeight / height);
        LayoutParams lp = (LayoutParams) mTextureView.getLayoutParams();
        lp.width = (int) (width * scale);
        lp.height = (int) (height * scale);
        mTextureView.setLayoutParams(lp);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the current player is released here; a detached player that is not current keeps
        // its state.
        if (NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer() == this) {
            NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        }
    }
}
