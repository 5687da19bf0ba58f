/*
 * startSobot has an empty body, so calling it does nothing.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;

public class SobotUtil {

    public static void startSobot(final Context context){
    }
}
