/*
 * A singleton that passes each local action event, unchanged, to its registered
 * NECallLocalActionObserver instances through iterateCallback. The instance passes itself to
 * initInnerCallback when it is created.
 */
package com.netease.yunxin.kit.call.p2p.extra;

import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcProxyMgr;

/**
 * 本地操作回调管理
 */
public class NECallLocalActionMgr extends NERtcProxyMgr<NECallLocalActionObserver> implements NECallLocalActionObserver {

    private NECallLocalActionMgr() {
        initInnerCallback(this);
    }

    private static final class Holder {
        private static final NECallLocalActionMgr INSTANCE = new NECallLocalActionMgr();
    }

    public static NECallLocalActionMgr getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void onLocalAction(int action, int status, Object reason) {
        iterateCallback(it -> it.onLocalAction(action, status, reason));
    }
}
