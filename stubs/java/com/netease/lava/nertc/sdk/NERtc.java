// Stand-in for the NetEase NERtc engine entry: only its version is asked for; calls are connected
// in this process by the call kit stand-in (NECallEngineImpl).
package com.netease.lava.nertc.sdk;

public class NERtc {

    public static class Version {
        public final String versionName;

        Version(String versionName) {
            this.versionName = versionName;
        }
    }

    public static Version version() {
        return new Version("stand-in");
    }
}
