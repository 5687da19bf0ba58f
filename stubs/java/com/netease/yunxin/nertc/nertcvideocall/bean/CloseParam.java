// Stand-in for the NetEase call kit signalling channel close parameters.
package com.netease.yunxin.nertc.nertcvideocall.bean;

public class CloseParam {

    public final String channelId;
    public final String timeTag;
    public final boolean offlineEnable;

    public CloseParam(String channelId, String timeTag, boolean offlineEnable) {
        this.channelId = channelId;
        this.timeTag = timeTag;
        this.offlineEnable = offlineEnable;
    }
}
