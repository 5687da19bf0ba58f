// Stand-in for the NetEase call kit hub of NERtc network observers.
package com.netease.yunxin.nertc.nertcvideocall.model.impl;

public class NERtcStatsObserverProxyMgr extends NERtcProxyMgr<NERtcNetworkObserver> {

    private static final NERtcStatsObserverProxyMgr INSTANCE = new NERtcStatsObserverProxyMgr();

    public static NERtcStatsObserverProxyMgr getInstance() {
        return INSTANCE;
    }

    public void addNetworkObserver(NERtcNetworkObserver observer) {
        addCallback(observer);
    }

    public void removeNetworkObserver(NERtcNetworkObserver observer) {
        removeCallback(observer);
    }
}
