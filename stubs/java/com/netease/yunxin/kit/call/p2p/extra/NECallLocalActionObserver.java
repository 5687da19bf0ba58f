// Stand-in for the NetEase call kit local-action observer.
package com.netease.yunxin.kit.call.p2p.extra;

public interface NECallLocalActionObserver {
    void onLocalAction(int actionType, int actionCode, Object extra);
}
