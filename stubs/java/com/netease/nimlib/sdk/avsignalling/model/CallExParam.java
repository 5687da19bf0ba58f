// Stand-in for the NetEase IM SDK signalling call parameters (create, join and invite at once).
package com.netease.nimlib.sdk.avsignalling.model;

import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;

import java.util.Map;

public class CallExParam {

    public ChannelType channelType;
    public String accountId;
    public String requestId;
    public long selfUid;
    public SignallingPushConfig pushConfig;
    public boolean offlineEnable;
    public String nertcChannelName;
    public String customInfo;
    public String channelExt;
    public Map<String, Object> nertcJoinRoomQueryParamMap;

    public static class CallExParamBuilder {

        private final CallExParam param = new CallExParam();

        public CallExParamBuilder(ChannelType channelType, String accountId, String requestId) {
            param.channelType = channelType;
            param.accountId = accountId;
            param.requestId = requestId;
        }

        public CallExParamBuilder withSelfUid(long selfUid) {
            param.selfUid = selfUid;
            return this;
        }

        public CallExParamBuilder withPushConfig(SignallingPushConfig pushConfig) {
            param.pushConfig = pushConfig;
            return this;
        }

        public CallExParamBuilder withOfflineEnable(boolean offlineEnable) {
            param.offlineEnable = offlineEnable;
            return this;
        }

        public CallExParamBuilder withNertcChannelName(String nertcChannelName) {
            param.nertcChannelName = nertcChannelName;
            return this;
        }

        public CallExParamBuilder withCustomInfo(String customInfo) {
            param.customInfo = customInfo;
            return this;
        }

        public CallExParamBuilder withChannelExt(String channelExt) {
            param.channelExt = channelExt;
            return this;
        }

        public CallExParamBuilder withNertcJoinRoomQueryParamMap(Map<String, Object> map) {
            param.nertcJoinRoomQueryParamMap = map;
            return this;
        }

        public CallExParam build() {
            return param;
        }
    }
}
