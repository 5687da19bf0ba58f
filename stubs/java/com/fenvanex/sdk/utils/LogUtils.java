// Stand-in for the correction SDK's log utility: writes to the Android log.
package com.fenvanex.sdk.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "FenvanexSDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void ii(String tag, String msg) {
        Log.i(tag, msg);
    }
}
