// Stand-in for the NetEase call kit record of the current call: both users, the signalling
// channel, the RTC channel, the settings and the state (0 idle, 1 calling, 2 called, 3 in call).
package com.netease.yunxin.kit.call.p2p.internal;

import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;

import java.util.HashMap;
import java.util.Map;

class P2PInfoRecorder {

    static class UserInfo {
        String accId;
        long rtcUid;
    }

    static class ImInfo {
        String channelId;
        String channelName;
        String requestId;
        ChannelType channelType;
        String extraInfo;
        String globalExtraCopy;
    }

    static class RtcInfo {
        long channelId;
        String channelName;
        String token;
        long tokenTTL;
        Map<String, Object> requestForChannelInfo = new HashMap<>();
    }

    static class ConfigInfo {
        boolean enableSignalOffline;
    }

    static class State {
        private int status;

        int getStatus() {
            return status;
        }

        void setStatus(int status) {
            this.status = status;
        }
    }

    final UserInfo currentUser = new UserInfo();
    final UserInfo otherUser = new UserInfo();
    final ImInfo imInfo = new ImInfo();
    final RtcInfo rtcInfo = new RtcInfo();
    final ConfigInfo configInfo = new ConfigInfo();
    final State currentState = new State();
    String callId;
    boolean isCaller;

    State getCurrentState() {
        return currentState;
    }

    ChannelType channelType() {
        return imInfo.channelType;
    }

    String imChannelId() {
        return imInfo.channelId;
    }

    String currentUserAccId() {
        return currentUser.accId;
    }

    long currentUserRtcUid() {
        return currentUser.rtcUid;
    }
}
