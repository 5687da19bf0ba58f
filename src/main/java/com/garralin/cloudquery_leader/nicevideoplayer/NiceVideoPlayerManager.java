/*
 * Holds the single current player, so starting one player releases the previous one.
 */
package com.garralin.cloudquery_leader.nicevideoplayer;

/**
 * 记录当前正在使用的播放器，保证同一时间只有一个在播放
 */
public class NiceVideoPlayerManager {

    private static NiceVideoPlayerManager sInstance;
    private NiceVideoPlayer mVideoPlayer;

    private NiceVideoPlayerManager() {
    }

    public static synchronized NiceVideoPlayerManager instance() {
        if (sInstance == null) {
            sInstance = new NiceVideoPlayerManager();
        }
        return sInstance;
    }

    /**
     * 切换当前播放器，之前的播放器被释放
     */
    public void setCurrentNiceVideoPlayer(NiceVideoPlayer videoPlayer) {
        // Passing the same player again does nothing; a different one releases the old player
        // before taking its place.
        if (mVideoPlayer != videoPlayer) {
            releaseNiceVideoPlayer();
            mVideoPlayer = videoPlayer;
        }
    }

    public NiceVideoPlayer getCurrentNiceVideoPlayer() {
        return mVideoPlayer;
    }

    public void releaseNiceVideoPlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    /**
     * 返回键：释放当前播放器。播放器没有全屏状态需要退出，返回 false，由页面继续处理返回
     */
    public boolean onBackPressd() {
        // Always returns false, after releasing any current player.
        releaseNiceVideoPlayer();
        return false;
    }
}
