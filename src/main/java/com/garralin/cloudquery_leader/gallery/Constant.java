/*
 * Holds a path format string for server media and a helper that turns a compass angle in degrees
 * into one of twelve direction words.
 */
package com.garralin.cloudquery_leader.gallery;

/**
 * 常量
 */

public class Constant {
    public static final String FORMAT_SERVER_MEDIA_PATH = "media/%s/%s/%s/%s/%s.%s";

    public static String formatAzimuth(double angle) {
        // Adding 15 before dividing by 30 rounds to the nearest 30-degree sector. For example, 44
        // gives (44+15)/30 = 1, and 350 gives 365/30 = 12, which falls through to the final
        // return.
        int ia = ((int) Math.round(angle) + 15) / 30;
        if (ia == 0) {
            return "正北";
        }
        if (ia == 1) {
            return "北偏东";
        }
        if (ia == 2) {
            return "东偏北";
        }
        if (ia == 3) {
            return "正东";
        }
        if (ia == 4) {
            return "东偏南";
        }
        if (ia == 5) {
            return "南偏东";
        }
        if (ia == 6) {
            return "正南";
        }
        if (ia == 7) {
            return "南偏西";
        }
        if (ia == 8) {
            return "西偏南";
        }
        if (ia == 9) {
            return "正西";
        }
        if (ia == 10) {
            return "西偏北";
        }
        if (ia == 11) {
            return "北偏西";
        }
        return "正北";
    }
}
