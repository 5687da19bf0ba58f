// Stand-in for the NetEase call kit call parameters: whom to call and how (1 audio, 2 video).
package com.netease.yunxin.kit.call.p2p.param;

public class NECallParam {

    public final String accId;
    public final int callType;

    public NECallParam(String accId, int callType) {
        this.accId = accId;
        this.callType = callType;
    }
}
