// Stand-in for the NetEase IM SDK signalling push settings.
package com.netease.nimlib.sdk.avsignalling.model;

public class SignallingPushConfig {

    public boolean needPush;
    public String pushTitle;
    public String pushContent;
    public String pushPayload;

    public static class SignallingPushConfigBuilder {

        private final SignallingPushConfig config = new SignallingPushConfig();

        public SignallingPushConfigBuilder(boolean needPush) {
            config.needPush = needPush;
        }

        public SignallingPushConfigBuilder withPushTitle(String pushTitle) {
            config.pushTitle = pushTitle;
            return this;
        }

        public SignallingPushConfigBuilder withPushContent(String pushContent) {
            config.pushContent = pushContent;
            return this;
        }

        public SignallingPushConfigBuilder withPushPayload(String pushPayload) {
            config.pushPayload = pushPayload;
            return this;
        }

        public SignallingPushConfig build() {
            return config;
        }
    }
}
