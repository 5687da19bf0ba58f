// Stand-in for the RTCM correction SDK's log upload settings.
package com.melvelia.sdk.configs;

public class OssConfig {
}
