// Stand-in for the correction SDK's native calls. The correction service and its account check
// cannot be reached, so init is always refused (-1) and every later call but final fails (-1).
package com.fenvanex.sdk.base;

import com.fenvanex.sdk.conf.SdkConf;

class JNICall {

    private static final int REFUSED = -1;

    /** init */
    static int c(SdkConf conf) {
        return REFUSED;
    }

    /** start */
    static int b() {
        return REFUSED;
    }

    /** stop */
    static int e() {
        return REFUSED;
    }

    /** final */
    static int x() {
        return 0;
    }

    /** GGA sentence */
    static int r(String gga) {
        return REFUSED;
    }

    /** tick */
    static int k() {
        return REFUSED;
    }

    /** GGA position */
    static int f(double lat, double lon, double hei) {
        return REFUSED;
    }

    /** position and speed */
    static int g(double lat, double lon, int speed) {
        return REFUSED;
    }
}
