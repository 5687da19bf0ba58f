/*
 * Receives the played time in whole seconds, once for each change.
 */
package com.garralin.cloudquery_leader.nicevideoplayer;

/**
 * 视频播放进度回调，参数为已播放的秒数
 */
public interface VideoPlayProgressListener {
    void progress(int second);
}
