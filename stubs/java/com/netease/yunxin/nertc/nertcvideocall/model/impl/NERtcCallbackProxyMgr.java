// Stand-in for the NetEase call kit hub of NERtc engine callbacks.
package com.netease.yunxin.nertc.nertcvideocall.model.impl;

public class NERtcCallbackProxyMgr extends NERtcProxyMgr<NERtcCallbackExTemp> {

    private static final NERtcCallbackProxyMgr INSTANCE = new NERtcCallbackProxyMgr();

    public static NERtcCallbackProxyMgr getInstance() {
        return INSTANCE;
    }

    private NERtcCallbackProxyMgr() {
        initInnerCallback(new NERtcCallbackExTemp() {
            @Override
            public void onJoinChannel(final int result, final long channelId, final long elapsed, final long uid) {
                iterateCallback(it -> it.onJoinChannel(result, channelId, elapsed, uid));
            }

            @Override
            public void onDisconnect(final int reason) {
                iterateCallback(it -> it.onDisconnect(reason));
            }

            @Override
            public void onUserAudioStart(final long uid) {
                iterateCallback(it -> it.onUserAudioStart(uid));
            }

            @Override
            public void onUserAudioStop(final long uid) {
                iterateCallback(it -> it.onUserAudioStop(uid));
            }
        });
    }
}
