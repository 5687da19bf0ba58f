/*
 * Dispatches messages on this looper's thread according to their what code. Location fixes and
 * GNSS navigation messages are unpacked from the message bundle and passed to their receivers.
 * Reports are built from the values held in LocationState, and scans are started or stopped. Code
 * 4 runs a periodic scan loop by posting itself again through the controller's handler after each
 * run. Because a Handler processes one message at a time on its looper, the work for different
 * codes never overlaps.
 */
package app.location;

import android.location.GnssNavigationMessage;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.network.NetworkMonitor;
import app.scan.ScanTrigger;
import app.util.LocationConfig;

class LocationHandler extends Handler {

    /**
     * Controller whose handler field is read on every code-4 run to post the next run.
     */
    final LocationController manager;

    LocationHandler(LocationController manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1: {
                Bundle bundle = message.getData();
                try {
                    // Key "loc" must hold a Location parcel. A missing key yields null and is
                    // skipped. A failure while unparcelling is caught and printed, so the looper
                    // thread keeps running.
                    Location location = bundle.getParcelable("loc");
                    bundle.getInt("satnum");
                    if (location != null) {
                        GpsLocationReceiver.getInstance().onLocation(location);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2:
                // Reports with the most recent network scan and the label kept in LocationState.
                // Code 3 differs by sending no scan and taking its label from LocationSettings.
                LocationReporter.report(LocationState.getHolder(), NetworkMonitor.getInstance().getLatestScan(), LocationState.getLocation(), LocationState.getLabel(), LocationState.getMode());
                break;
            case 3:
                LocationReporter.report(LocationState.getHolder(), null, LocationState.getLocation(), LocationSettings.getInstance().getLabel(), LocationState.getMode());
                break;
            case 4: {
                // Scan only when enabled, not paused and the network type is not 1
                boolean wifiEnabled = NetworkMonitor.getInstance().isScanEnabled();
                if (LocationConfig.isPaused()) {
                    wifiEnabled = false;
                }
                if (wifiEnabled && NetworkTypeTracker.getInstance().getNetworkType() == 1) {
                    wifiEnabled = false;
                }
                if (wifiEnabled) {
                    if (com.baidu.location.c.d_2.c().i()) {
                        com.baidu.location.e.h_2.e().u();
                        com.baidu.location.e.h_2.e().q();
                    }
                    ScanTrigger.getInstance().trigger();
                    if (com.baidu.location.c.d_2.c().i()) {
                        LocationReporter.getInstance().refresh();
                    }
                }
                // Rescheduling happens whether or not a scan ran. While paused or disabled, the
                // loop still wakes every scanInterval and resumes scanning once the condition
                // clears. A null handler ends the loop.
                try {
                    if (manager.handler != null) {
                        manager.handler.sendEmptyMessageDelayed(4, LocationConfig.scanInterval);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Flushed on every loop tick, including ticks where no scan was started.
                GnssNavigationProcessor.getInstance().flush();
                break;
            }
            case 5: {
                // This only stops the current scanning. A queued code-4 message still runs later
                // and may trigger a scan again.
                ScanTrigger.getInstance().stop();
                break;
            }
            case 7: {
                // Refreshes before triggering, the reverse of code 4's trigger-then-refresh order.
                LocationReporter.getInstance().refresh();
                ScanTrigger.getInstance().trigger();
                break;
            }
            case 8:
            case 9: {
                message.getData();
                break;
            }
            case 11: {
                Bundle b = message.getData();
                try {
                    // Any failure while reading or handling the navigation message is dropped
                    // without being logged.
                    GnssNavigationMessage nav = b.getParcelable("gnss_navigation_message");
                    long time = b.getLong("gps_time");
                    GnssNavigationProcessor.getInstance().onNavigationMessage(nav, time);
                } catch (Exception ignored) {

                }

                break;
            }
            default:
                break;
        }
    }
}
