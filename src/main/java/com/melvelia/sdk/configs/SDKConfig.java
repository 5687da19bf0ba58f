/*
 * Collects the SDK's start-up settings: account info, BDS format, looper, OSS config, callback and
 * server info. They go into a Builder whose build() requires only the account info and the
 * callback. Each getter reads the matching builder field, so the three unchecked settings can come
 * back null. The looper is the one field with a default.
 */
package com.melvelia.sdk.configs;

import android.os.Looper;

import com.melvelia.sdk.core.IRtcmSDKCallback;
import com.melvelia.sdk.types.BdsFormat;

/**
 * SDK config
 */
public class SDKConfig {
    /**
     * Every getter delegates to this builder's fields instead of to copies held here.
     */
    private Builder builder;

    private SDKConfig(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public AccountInfo getAccountInfo() {
        return builder.accountInfo;
    }

    public BdsFormat getBdsFormat() {
        return builder.bdsFormat;
    }

    public Looper getLooper()  { return builder.mLooper; }

    public OssConfig getOssConfig() {
        return builder.ossConfig;
    }

    public IRtcmSDKCallback getRtcmSDKCallback() {
        return builder.callback;
    }

    public ServerInfo getServerInfo() {
        return builder.serverInfo;
    }

    public static final class Builder {
        private AccountInfo accountInfo;
        /**
         * Starts as the main looper; since setLooper ignores null, callers who never set one get
         * the main looper.
         */
        private Looper mLooper = Looper.getMainLooper();
        private BdsFormat bdsFormat;
        private IRtcmSDKCallback callback;
        private OssConfig ossConfig;
        private ServerInfo serverInfo;

        private Builder() {}

        /**
         * Account info is checked before the callback, so when both are missing the account-info
         * message is thrown. BDS format, OSS config and server info pass through even when unset,
         * so their getters may return null.
         */
        public SDKConfig build() {
            if ((accountInfo == null)) {
                throw new RuntimeException("Account Info must be set!");
            }

            if (callback == null) {
                throw new RuntimeException("Rtcm sdk callback must be set!");
            }

            return new SDKConfig(this);
        }

        /**
         * Set account info
         * @param accountInfo Account info
         */
        public Builder setAccountInfo(AccountInfo accountInfo) {
            this.accountInfo = accountInfo;
            return this;
        }

        /**
         * Set bds format
         * @param bdsFormat Bds format
         */
        public Builder setBdsFormat(BdsFormat bdsFormat) {
            this.bdsFormat = bdsFormat;
            return this;
        }

        /**
         * Set looper
         * @param looper Looper
         */
        public Builder setLooper(Looper looper) {
            // Skipping null keeps the main-looper default instead of clearing it.
            if(looper != null) {
                this.mLooper = looper;
            }
            return this;
        }

        /**
         * Set oss config
         * @param config OSS configuration
         */
        public Builder setOssConfig(OssConfig config) {
            this.ossConfig = config;
            return this;
        }

        /**
         * Set Rtcm SDK callback
         * @param rtcmSDKCallback Rtcm SDK callback
         */
        public Builder setRtcmSDKCallback(IRtcmSDKCallback rtcmSDKCallback) {
            this.callback = rtcmSDKCallback;
            return this;
        }

        /**
         * Set server info
         * @param serverInfo Server info
         */
        public Builder setServerInfo(ServerInfo serverInfo) {
            this.serverInfo = serverInfo;
            return this;
        }
    }
}
