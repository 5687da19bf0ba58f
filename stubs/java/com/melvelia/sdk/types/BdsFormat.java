// Stand-in for the RTCM correction SDK's BeiDou data format setting.
package com.melvelia.sdk.types;

public enum BdsFormat {
}
