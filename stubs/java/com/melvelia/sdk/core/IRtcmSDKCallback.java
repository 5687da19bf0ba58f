// Stand-in for the RTCM correction SDK's callback.
package com.melvelia.sdk.core;

import java.util.List;

public interface IRtcmSDKCallback {

    void onAuth(int errorCode, List<CapInfo> capInfoList);

    void onStatus(int errorCode);

    void onStart(int errorCode, int capType);

    void onData(int errorCode, byte[] data);
}
