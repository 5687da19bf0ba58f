// Stand-in for the NetEase call kit signalling join parameters.
package com.netease.yunxin.nertc.nertcvideocall.bean;

import java.util.Map;

public class JoinParam {

    public final String channelId;
    public final long selfUid;
    public final String customInfo;
    public final boolean offlineEnable;
    public final String rtcChannelName;
    public final long tokenTTL;
    public final Map<String, Object> requestForChannelInfo;

    public JoinParam(String channelId, long selfUid, String customInfo, boolean offlineEnable, String rtcChannelName,
                     long tokenTTL, Map<String, Object> requestForChannelInfo) {
        this.channelId = channelId;
        this.selfUid = selfUid;
        this.customInfo = customInfo;
        this.offlineEnable = offlineEnable;
        this.rtcChannelName = rtcChannelName;
        this.tokenTTL = tokenTTL;
        this.requestForChannelInfo = requestForChannelInfo;
    }
}
