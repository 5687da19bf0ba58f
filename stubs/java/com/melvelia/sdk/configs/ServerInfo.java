// Stand-in for the RTCM correction SDK's server settings.
package com.melvelia.sdk.configs;

public class ServerInfo {
}
