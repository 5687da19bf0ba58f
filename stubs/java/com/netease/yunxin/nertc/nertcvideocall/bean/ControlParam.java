// Stand-in for the NetEase call kit signalling control message parameters.
package com.netease.yunxin.nertc.nertcvideocall.bean;

public class ControlParam {

    public final String channelId;
    public final String accId;
    public final String customInfo;

    public ControlParam(String channelId, String accId, String customInfo) {
        this.channelId = channelId;
        this.accId = accId;
        this.customInfo = customInfo;
    }
}
