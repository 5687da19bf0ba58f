// Stand-in for the NetEase IM SDK signalling accept parameters (join and accept at once).
package com.netease.nimlib.sdk.avsignalling.model;

import java.util.Map;

public class JoinAndAcceptParam {

    public String channelId;
    public String account;
    public String requestId;
    public String nertcChannelName;
    public long selfUid;
    public boolean offlineEnable;
    public Map<String, Object> nertcJoinRoomQueryParamMap;
    public String customInfo;

    public static class JoinAndAcceptParamBuilder {

        private final JoinAndAcceptParam param = new JoinAndAcceptParam();

        public JoinAndAcceptParamBuilder(String channelId, String account, String requestId) {
            param.channelId = channelId;
            param.account = account;
            param.requestId = requestId;
        }

        public JoinAndAcceptParamBuilder withNertcChannelName(String nertcChannelName) {
            param.nertcChannelName = nertcChannelName;
            return this;
        }

        public JoinAndAcceptParamBuilder withSelfUid(long selfUid) {
            param.selfUid = selfUid;
            return this;
        }

        public JoinAndAcceptParamBuilder withOfflineEnable(boolean offlineEnable) {
            param.offlineEnable = offlineEnable;
            return this;
        }

        public JoinAndAcceptParamBuilder withNertcJoinRoomQueryParamMap(Map<String, Object> map) {
            param.nertcJoinRoomQueryParamMap = map;
            return this;
        }

        public JoinAndAcceptParamBuilder withCustomInfo(String customInfo) {
            param.customInfo = customInfo;
            return this;
        }

        public JoinAndAcceptParam build() {
            return param;
        }
    }
}
