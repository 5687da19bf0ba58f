// Stand-in for the RTCM correction SDK's manager. The correction service and its account server
// cannot be reached, so authentication is always refused (-301) and nothing can be started; the
// results reach the callback on the configured looper.
package com.melvelia.sdk.core;

import android.content.Context;
import android.os.Handler;

import com.melvelia.sdk.configs.SDKConfig;

import java.util.Collections;

public class RtcmSDKManager {

    private static final int AUTH_FAILED = -301;
    private static final int START_FAILED = -203;
    private static final int NOT_BOUND = -307;

    private static RtcmSDKManager sInstance;

    private SDKConfig mConfig;
    private Handler mHandler;

    public static synchronized RtcmSDKManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RtcmSDKManager();
        }
        return sInstance;
    }

    public void init(SDKConfig config) {
        mConfig = config;
        mHandler = new Handler(config.getLooper());
    }

    public void auth() {
        final SDKConfig config = mConfig;
        if (config == null) {
            return;
        }
        mHandler.post(() -> config.getRtcmSDKCallback().onAuth(AUTH_FAILED, Collections.<CapInfo>emptyList()));
    }

    public void start(final int capType) {
        final SDKConfig config = mConfig;
        if (config == null) {
            return;
        }
        mHandler.post(() -> config.getRtcmSDKCallback().onStart(START_FAILED, capType));
    }

    public void setCoordSys(int coordSys, final ICoordSysCallback callback) {
        if (mHandler == null) {
            return;
        }
        mHandler.post(() -> callback.onResult(NOT_BOUND));
    }

    /**
     * Nothing is started, so a GGA has nowhere to go.
     */
    public void sendGga(String gga) {
    }

    public void stop(int capType) {
    }

    public void cleanup() {
        mConfig = null;
        mHandler = null;
    }
}
