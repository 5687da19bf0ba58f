// Stand-in for the NetEase NERtc engine callbacks, each a no-op to override.
package com.netease.yunxin.nertc.nertcvideocall.model.impl;

public class NERtcCallbackExTemp {

    public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
    }

    public void onDisconnect(int reason) {
    }

    public void onUserAudioStart(long uid) {
    }

    public void onUserAudioStop(long uid) {
    }

    public void onFirstVideoFrameDecoded(long uid, int width, int height) {
    }
}
