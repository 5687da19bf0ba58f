/*
 * Lists RTCM message types, each holding a numeric type code, and creator maps a code back to its
 * constant.
 */
package com.lanlanix.device;

/**
* @describe RTCM码位
*/
public enum RTCM {
    RTCM1074(1074), RTCM1084(1084), RTCM1094(1094), RTCM1124(1127), RTCM1087(1087);

    public final int type;

    private RTCM(int type) {
        this.type = type;
    }

    public static final Companion Companion = new Companion();

    /**
     * Linear search over values(); an unknown code throws IllegalArgumentException instead of
     * returning null, e.g. creator(1074) gives RTCM1074.
     */
    public static final RTCM creator(int type) {
        RTCM rtcm = null;
        RTCM[] values = RTCM.values();
        for (int i = 0; i < values.length; ++i) {
            RTCM it = values[i];
            if (it.getType() == type) {
                rtcm = it;
                break;
            }
        }

        if (rtcm == null) {
            throw new IllegalArgumentException("not found IconEnum with " + type);
        }
        return rtcm;
    }

    public final int getType() {
        return this.type;
    }

    public static final class Companion {
    }
}
