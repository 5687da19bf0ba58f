// Stand-in for the NetEase call kit call-type change report.
package com.netease.yunxin.kit.call.p2p.model;

public class NECallTypeChangeInfo {

    public final int callType;
    public final int state;

    public NECallTypeChangeInfo(int callType, int state) {
        this.callType = callType;
        this.state = state;
    }
}
