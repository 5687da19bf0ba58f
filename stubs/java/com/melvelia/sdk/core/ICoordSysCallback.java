// Stand-in for the RTCM correction SDK's result callback of setCoordSys.
package com.melvelia.sdk.core;

public interface ICoordSysCallback {

    void onResult(int errorCode);
}
