// Stand-in for the RTCM correction SDK's capability details, listed after authentication.
package com.melvelia.sdk.core;

public class CapInfo {
}
