/*
 * Stand-in for the map SDK's Log (com.garralin.mobile): writes to the Android log.
 */
package com.garralin.mobile.utils;

public class Log {
  private static final String TAG = "garralin Mobile SDK";

  public static void error(String text) {
    android.util.Log.e(TAG, text);
  }
}
