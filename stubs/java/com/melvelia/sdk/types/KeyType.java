// Stand-in for the RTCM correction SDK's account key types.
package com.melvelia.sdk.types;

public enum KeyType {
    QXWZ_SDK_KEY_TYPE_AK, QXWZ_SDK_KEY_TYPE_EXTERNAL
}
