// Stand-in for the China Mobile positioning SDK logger: writes to the Android log.
package com.cmcc.sy.hap.inner;

import android.util.Log;

public class SdkLogger {

    private static final String TAG = "cmccSdk";

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }
}
