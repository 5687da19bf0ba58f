/*
 * A started foreground service that records the device's GPS track for the current patrol. On
 * creation it posts an ongoing notification and reads the plan and patrol-task ids from shared
 * preferences, using keys prefixed with the user id. It also stamps a batch time and starts GPS
 * updates with itself as the listener. Each usable fix more than 5 metres from the last saved
 * point is written to the track database as a TrackPointEntity. onDestroy stops the updates and
 * removes the notification.
 */
package com.garralin.cloudquery_leader.patrol;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.location.GpsLocation;
import com.garralin.cloudquery_leader.patrol.bean.TrackPointEntity;
import com.garralin.cloudquery_leader.patrol.db.TrackDbManager;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.mobile.core.MapPos;

import com.garralin.cloudquery_leader.app.Spatialcalculate;

import java.util.UUID;

/**
 * 运行轨迹记录服务
 */
public class PatrolTrackService extends Service implements GpsLocation.OnGpsLocationListener {
    private final int delayTime = 3 * 1000;//3秒
    /**
     * A new fix is saved only when its distance from the last saved point is strictly greater than
     * this many metres.
     */
    private final int gap = 5;//最小距离间隔 5米
    private String jhid;
    private String xsrwid;
    private GpsLocation mGpsLocation;
    private final StringBuffer strErr = new StringBuffer();
    /**
     * The last saved point, not the last fix received, so slow drift adds up until it passes the
     * gap.
     */
    private MapPos lastLoc;
    /**
     * Set once per service instance, so all points saved during one run share the same batch
     * value.
     */
    private long batch;
    public static final String XSRWID = "XSRWID";
    public static final String JHID = "JHID";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    /**
     * 创建Service时调用
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("PatrolTrackService", "onCreate: ");

        Notification.Builder builder;
        // From Android O onward, a notification channel must be created before the builder can use
        // it. If the NotificationManager is unavailable, builder stays null and startForeground is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("my_channel_01", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
                builder = new Notification.Builder(this, "my_channel_01");
            } else {
                builder = null;
            }
        } else {
            builder = new Notification.Builder(this);
        }

        if (builder != null) {
            builder.setContentTitle("您正在巡查中")
                    .setContentText("正在记录巡查轨迹，可在任务界面结束本次巡查!")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.logo6)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo6));
            Notification notification = builder.build();
            //startForeground是启动前台服务
            //第一个参数为通知的ID，不能填为0，否则服务就启动不起来了
            startForeground(101, notification);
        }

        // The keys are the user id followed by "jhid" or "xsrwid", so each user has separate
        // stored ids. Missing values default to "".
        jhid = (String) SharedPrefrencesUtil.getData(this, "user",
                ((SurveyApp) getApplication()).getUserID() + "jhid", "");
        xsrwid = (String) SharedPrefrencesUtil.getData(this, "user",
                ((SurveyApp) getApplication()).getUserID() + "xsrwid", "");
        batch = System.currentTimeMillis();

        mGpsLocation = new GpsLocation(this, this);
        mGpsLocation.enableMyLocation();
    }

    /**
     * 启动Service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("PatrolTrackService", "onStartCommand: ");

        // The ids are read again on every start command, so a later start picks up changed
        // preferences; batch is not reset here.
        jhid = (String) SharedPrefrencesUtil.getData(this, "user",
                ((SurveyApp) getApplication()).getUserID() + "jhid", "");
        xsrwid = (String) SharedPrefrencesUtil.getData(this, "user",
                ((SurveyApp) getApplication()).getUserID() + "xsrwid", "");

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Service销毁时调用
     */
    @Override
    public void onDestroy() {
        // GPS is released first so that no more fixes are handled, and lastLoc is cleared for the
        // next run.
        if (mGpsLocation != null) {
            mGpsLocation.releaseMyLocation();
            mGpsLocation = null;
        }
        lastLoc = null;
        stopForeground(true);//取消通知
        Log.i("PatrolTrackService", "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix with a longitude or latitude of exactly 0 is ignored.
        if (location != null && location.getLongitude() != 0 && location.getLatitude() != 0) {
            Log.i("PatrolTrackService", "PatrolRunnable loc: " + location.getLongitude() + " " + location.getLatitude());

            MapPos loc = new MapPos(location.getLongitude(), location.getLatitude());
            boolean canSave = false;
            if (lastLoc == null)
                canSave = true;
            else {
                // For example, a new point 4 m from the last saved one is skipped, while one 6 m
                // away is saved.
                float dis = Spatialcalculate.toMetersMapPos(lastLoc, loc);
                if (dis > gap)
                    canSave = true;
            }

            if (canSave) {
                // lastLoc advances before the insert, so later fixes are measured from this point;
                // it is put back if the insert fails.
                MapPos prevLoc = lastLoc;
                lastLoc = loc;
                if (batch == 0) {
                    batch = System.currentTimeMillis();
                }

                TrackPointEntity trackPointEntity = new TrackPointEntity();
                trackPointEntity.setId(UUID.randomUUID().toString());
                trackPointEntity.setJhid(jhid);
                trackPointEntity.setXsrwid(xsrwid);
                trackPointEntity.setLon(location.getLongitude());
                trackPointEntity.setLat(location.getLatitude());
                trackPointEntity.setCreatetime(System.currentTimeMillis());
                trackPointEntity.setBatch(batch);

                TrackDbManager trackDbManager = TrackDbManager.getInstance();
                // When no TrackDbManager instance exists, the point is not stored, yet lastLoc
                // stays at the new position.
                if (trackDbManager != null) {
                    if (!trackDbManager.insertTrackPoint(trackPointEntity, strErr)) {
                        Log.e("PatrolTrackService", "PatrolRunnable insert failed: " + strErr);
                        lastLoc = prevLoc;
                        return;
                    }
                }
                Log.i("PatrolTrackService", "PatrolRunnable insert: ");
            }
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onLocationEnableChange() {

    }
}
