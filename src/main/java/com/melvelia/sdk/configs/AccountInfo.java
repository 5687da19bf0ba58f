/*
 * Holds the credentials used to set up the SDK account: a key, its key type, a secret, and a
 * device id and device type. Callers fill a nested Builder and call build(), which checks that the
 * required fields are present. The getters read the builder's fields directly; AccountInfo copies
 * nothing.
 */
package com.melvelia.sdk.configs;

import com.melvelia.sdk.types.KeyType;

/**
 * Account Info
 */
public final class AccountInfo {
    /**
     * Backing store for every getter; the instance keeps a reference to this builder rather than
     * its own copies of the fields.
     */
    private Builder builder;

    /**
     * Private, so instances come only from Builder.build(), after its checks have passed.
     */
    private AccountInfo(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getDeviceId() {
        return builder.deviceId;
    }

    public String getDeviceType() {
        return builder.deviceType;
    }

    public String getKey() {
        return builder.key;
    }

    public KeyType getKeyType() {
        return builder.keyType;
    }

    public String getSecret() {
        return builder.secret;
    }

    public static final class Builder {
        private String deviceId;
        private String deviceType;
        private String key;
        private KeyType keyType;
        private String secret;

        private Builder() {
        }

        /**
         * Checks run in a fixed order: key type first, then device id and device type only for
         * non-external key types. Key and secret are never checked and may be null. Example: an
         * external key type with no device id builds fine, while any other key type without a
         * device id throws "Device id must be set!".
         */
        public AccountInfo build() {
            if (keyType == null) {
                throw new RuntimeException("Key type must be set!");
            }

            // External keys need no device id or device type
            if (keyType != KeyType.QXWZ_SDK_KEY_TYPE_EXTERNAL) {
                if (deviceId == null) {
                    throw new RuntimeException("Device id must be set!");
                }

                if (deviceType == null) {
                    throw new RuntimeException("Device type must be set!");
                }
            }

            return new AccountInfo(this);
        }

        /**
         * Device id of app
         */
        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * device type of app
         */
        public Builder setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setKeyType(KeyType keyType) {
            this.keyType = keyType;
            return this;
        }

        /**
         * Secret corresponding to the key
         */
        public Builder setSecret(String secret) {
            this.secret = secret;
            return this;
        }
    }
}
