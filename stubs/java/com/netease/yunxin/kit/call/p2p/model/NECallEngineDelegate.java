// Stand-in for the NetEase call kit call events.
package com.netease.yunxin.kit.call.p2p.model;

public interface NECallEngineDelegate {

    void onReceiveInvited(NEInviteInfo info);

    void onCallConnected(NECallInfo info);

    void onCallTypeChange(NECallTypeChangeInfo info);

    void onCallEnd(NECallEndInfo info);

    void onVideoAvailable(String accId, boolean available);

    void onVideoMuted(String accId, boolean muted);

    void onAudioMuted(String accId, boolean muted);
}
