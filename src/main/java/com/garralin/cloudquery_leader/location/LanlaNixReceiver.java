/*
 * Turns broadcasts about an external positioning device into calls on one registered listener. The
 * integer "state" extra picks the event: 0 is a disconnect and 1 is a connect, each carrying a
 * device type and a name. 2 is a location fix: its extras are copied into a WLocation, converted
 * with GwLocTransformer, tagged with the BeidouProbe source and then passed on. Only the listener
 * field is kept between broadcasts.
 */
package com.garralin.cloudquery_leader.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.garralin.cloudquery_leader.location.precise.GwLocSource;
import com.lanlanix.device.bean.WLocation;
import com.lanlanix.device.uitl.DeviceType;

public class LanlaNixReceiver extends BroadcastReceiver {

    /**
     * Null until setOnLanlaNixListener is called; each branch checks it, so broadcasts that arrive
     * before registration are only logged.
     */
    private OnLanlaNixListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("beodou", "MainActivity onReceive: ");

        if (intent == null) {
            return;
        }
        // A missing "state" extra reads as 0, so it is handled as a disconnect; other values fall
        // through with no callback.
        int state = intent.getIntExtra("state", 0);
        Log.d("beodou", "MainActivity onReceive: " + state);
        switch (state) {
            case 0:
                // The type extra may be absent, hence the null check in the log; the listener
                // still receives null then.
                DeviceType deviceType = (DeviceType) intent.getSerializableExtra("device_type");
                String devName = intent.getStringExtra("device_name");
                Log.d("beodou", "MainActivity 北斗探针断开连接 " + (deviceType != null ? deviceType.name() : "") + ", " + devName);
                if (listener != null) {
                    listener.onDisconnect(deviceType, devName);
                }
                break;
            case 1:
                DeviceType type = (DeviceType) intent.getSerializableExtra("device_type");
                String name = intent.getStringExtra("device_name");
                Log.d("beodou", "MainActivity 北斗探针连接上了 " + (type != null ? type.name() : "") + ", " + name);
                if (listener != null) {
                    listener.onConnected(type, name);
                }
                break;
            case 2:
                Log.d("beodou", "MainActivity 北斗探针获取到了定位");

                intent.getStringExtra("Model");
                String provider = intent.getStringExtra("provider");
                // Missing coordinate extras default to 0, so the fix reports latitude 0 and
                // longitude 0 rather than failing.
                double longitude = intent.getDoubleExtra("longitude", 0);
                double latitude = intent.getDoubleExtra("latitude", 0);
                double altitude = intent.getDoubleExtra("altitude", 0);
                int FixStatus = intent.getIntExtra("FixStatus", 0);
                float accuracyHorizontal = intent.getFloatExtra("accuracy", 0);
                float accuracyVertical = intent.getFloatExtra("accuracyVertical", 0);
                int satellitesNum = intent.getIntExtra("satellitesNum", 0);
                int satellitesInView = intent.getIntExtra("satellites_in_view", 0);

                WLocation location = new WLocation(provider);
                location.setLongitude(longitude);
                location.setLatitude(latitude);
                location.setAltitude(altitude);
                location.setAccuracy(accuracyHorizontal);
                // On releases before API 26 the vertical accuracy extra is read but not stored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    location.setVerticalAccuracyMeters(accuracyVertical);
                }
                location.setNSatsInUse(satellitesNum);
                location.setNSatsInView(satellitesInView);
                location.setFixStatus(FixStatus);

                // The raw fix code is mapped separately and written after conversion, so the
                // mapped status is the one the listener sees.
                GwLocation gwLocation = GwLocTransformer.fromLanlanixLocation(location);
                gwLocation.setSource(GwLocSource.BeidouProbe);
                gwLocation.setFixstatus(GwLocTransformer.getGwFixStatusFromWLocFixStatus(FixStatus));
                if (listener != null) {
                    listener.onGetLocation(gwLocation);
                }
                break;
        }
    }

    /**
     * Replaces any earlier listener; null silences the callbacks.
     */
    public void setOnLanlaNixListener(OnLanlaNixListener listener) {
        this.listener = listener;
    }

    public interface OnLanlaNixListener {

        void onGetLocation(GwLocation location);

        /**
         * 连接上了设备
         *
         * @param type 设备类型
         * @param name 设备名称
         */
        void onConnected(DeviceType type, String name);

        /**
         * 连接断开
         *
         * @param type 设备类型
         * @param name 设备名称
         */
        void onDisconnect(DeviceType type, String name);
    }
}
