// Stand-in for the NetEase call kit incoming invitation.
package com.netease.yunxin.kit.call.p2p.model;

public class NEInviteInfo {

    public final String callerAccId;
    public final int callType;
    public final String extraInfo;
    public final String channelId;

    public NEInviteInfo(String callerAccId, int callType, String extraInfo, String channelId) {
        this.callerAccId = callerAccId;
        this.callType = callType;
        this.extraInfo = extraInfo;
        this.channelId = channelId;
    }
}
