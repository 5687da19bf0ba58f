// Stand-in for the NetEase call kit older call events.
package com.netease.yunxin.nertc.nertcvideocall.model;

import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import com.netease.nimlib.sdk.util.Entry;
import com.netease.yunxin.nertc.nertcvideocall.bean.InvitedInfo;

public interface NERTCCallingDelegate {

    void onError(int errorCode, String errorMsg, boolean needFinish);

    void onInvited(InvitedInfo invitedInfo);

    void onUserEnter(String accId);

    void onCallEnd(String accId);

    void onUserLeave(String accId);

    void onUserDisconnect(String accId);

    void onRejectByUserId(String accId);

    void onUserBusy(String accId);

    void onCancelByUserId(String accId);

    void onCameraAvailable(String accId, boolean available);

    void onVideoMuted(String accId, boolean muted);

    void onAudioMuted(String accId, boolean muted);

    void onJoinChannel(String accId, long uid, String channelName, long rtcChannelId);

    void onAudioAvailable(String accId, boolean available);

    void onDisconnect(int reason);

    void onUserNetworkQuality(Entry<String, Integer>[] stats);

    void onCallTypeChange(ChannelType type, int switchCallState);

    void timeOut();

    void onFirstVideoFrameDecoded(String accId, int width, int height);
}
