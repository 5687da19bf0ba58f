// Stand-in for the NetEase IM SDK signalling invite, cancel and reject parameters.
package com.netease.nimlib.sdk.avsignalling.builder;

public class InviteParamBuilder {

    public final String channelId;
    public final String account;
    public final String requestId;
    public boolean offlineEnabled;
    public String customInfo;

    public InviteParamBuilder(String channelId, String account, String requestId) {
        this.channelId = channelId;
        this.account = account;
        this.requestId = requestId;
    }

    public InviteParamBuilder offlineEnabled(boolean offlineEnabled) {
        this.offlineEnabled = offlineEnabled;
        return this;
    }

    public InviteParamBuilder customInfo(String customInfo) {
        this.customInfo = customInfo;
        return this;
    }
}
