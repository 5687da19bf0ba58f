/*
 * Bare service that declares a config key constant and refuses binding by returning null from
 * onBind.
 */
package com.garralin.cloudquery_leader.video.online.team;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class VideoService extends Service {

    public static final String KEY_CALL_CONFIG = "KEY_CALL_CONFIG";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
