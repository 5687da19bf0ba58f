// Stand-in for the NetEase call kit invitation as the older call events report it.
package com.netease.yunxin.nertc.nertcvideocall.bean;

import java.util.ArrayList;

public class InvitedInfo {

    public final String invitor;
    public final String invitee;
    public final String requestId;
    public final String channelId;
    public final ArrayList<String> userIds;
    public final int callType;
    public final String groupId;
    public final int channelType;
    public final String attachment;
    public final String version;
    public final String rtcChannelName;

    public InvitedInfo(String invitor, String invitee, String requestId, String channelId, ArrayList<String> userIds,
                       int callType, String groupId, int channelType, String attachment, String version,
                       String rtcChannelName) {
        this.invitor = invitor;
        this.invitee = invitee;
        this.requestId = requestId;
        this.channelId = channelId;
        this.userIds = userIds;
        this.callType = callType;
        this.groupId = groupId;
        this.channelType = channelType;
        this.attachment = attachment;
        this.version = version;
        this.rtcChannelName = rtcChannelName;
    }
}
