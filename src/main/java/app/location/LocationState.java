/*
 * Holds the last network snapshot, location, label, mode and time as static fields shared by every
 * caller, and LocationHandler reads them when it builds reports. Values stay null or zero until
 * set, and each setter replaces the previous value.
 */
package app.location;

import android.location.Location;

import app.network.NetworkSnapshot;

public class LocationState {

    private static long time;
    /**
     * Snapshot passed as the first argument of each report built from this state.
     */
    private static NetworkSnapshot holder;
    private static Location location;
    private static String mode;
    private static String label;

    public static String getLabel() {
        return label;
    }

    public static void setTime(long time) {
        LocationState.time = time;
    }

    public static void setLocation(Location location) {
        LocationState.location = location;
    }

    public static void setLabel(String label) {
        LocationState.label = label;
    }

    public static void setHolder(NetworkSnapshot holder) {
        LocationState.holder = holder;
    }

    public static long getTime() {
        return time;
    }

    public static void setMode(String mode) {
        LocationState.mode = mode;
    }

    public static NetworkSnapshot getHolder() {
        return holder;
    }

    public static Location getLocation() {
        return location;
    }

    public static String getMode() {
        return mode;
    }
}
