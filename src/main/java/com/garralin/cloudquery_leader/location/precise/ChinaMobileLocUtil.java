/*
 * Builds CmLocation objects and log text from parsed NMEA sentences. getLocFromCmInfo accepts the
 * GGA, G+R and RMC types, logs each sentence through the matching description method and copies
 * its fields. GGA and G+R also give altitude, HDOP and fix, while RMC gives only position.
 */
package com.garralin.cloudquery_leader.location.precise;

import nmea.GgaData;
import nmea.NmeaSentence;
import nmea.RmcData;

import android.util.Log;

public class ChinaMobileLocUtil {
    private static final String TAG_BLE = "bluetooth_gw";

    /**
     * Returns null for null input. The time part joins hour, minute, second, day, month and year
     * with no separators, so hour 9, minute 5 and second 30 show as 9530, followed by the date
     * fields.
     */
    public static String getCMGGADataBeanDesc(GgaData gga) {
        if (gga == null) return null;
        StringBuilder result = new StringBuilder();
        result.append("dataType=").append(gga.dataType).append(", ")
                .append("lon=").append(gga.longitude).append(", ")
                .append("lat=").append(gga.latitude).append(", ")
                .append("height=").append(gga.altitude).append(", ")
                .append("satellitesNumber=").append(gga.satellitesNumber).append(", ")
                .append("fix=").append(gga.fix).append(", ")
                .append("hdop=").append(gga.hdop).append(", ")
                .append("dgpsAge=").append(gga.dgpsAge).append(", ")
                .append("speed=").append(gga.speed).append(", ")
                .append("course=").append(gga.course).append(", ")
                .append("time=").append(gga.hour)
                .append(gga.minute)
                .append(gga.second)
                .append(gga.day)
                .append(gga.month)
                .append(gga.year);
        return result.toString();
    }

    /**
     * Uses the same layout with the RMC fields; null input gives null.
     */
    public static String getCMRMCDataBeanDesc(RmcData rmcData) {
        if (rmcData == null) return null;
        StringBuilder result = new StringBuilder();
        result.append("dataType=").append(rmcData.dataType).append(", ")
                .append("lon=").append(rmcData.longitude).append(", ")
                .append("lat=").append(rmcData.latitude).append(", ")
                .append("speed=").append(rmcData.speed).append(", ")
                .append("course=").append(rmcData.course).append(", ")
                .append("variationDegree=").append(rmcData.variationDegree).append(", ")
                .append("validity=").append(rmcData.validity).append(", ")
                .append("time=").append(rmcData.hour)
                .append(rmcData.minute)
                .append(rmcData.second)
                .append(rmcData.day)
                .append(rmcData.month)
                .append(rmcData.year);
        return result.toString();
    }


    public static CmLocation getLocFromCmInfo(NmeaSentence cmBean) {
        if (cmBean == null) {
            return null;
        }
        // Any other dataType, or a null sentence, yields null instead of a location.
        if (!"GGA".equals(cmBean.dataType)
                && !"G+R".equals(cmBean.dataType)
                && !"RMC".equals(cmBean.dataType)) {
            return null;
        }
        CmLocation location = new CmLocation("MOBILE_RTK");
        location.setDataType(cmBean.dataType);
        // Accuracy starts at 0, and only the G+R branch overwrites it, using the HDOP value.
        location.setAccuracy(0);
        if ("GGA".equals(cmBean.dataType)) {
            GgaData gga = (GgaData) cmBean;
            Log.d(TAG_BLE, "getLocFromCmInfo: gga=" + getCMGGADataBeanDesc(gga));
            location.setLongitude(gga.longitude);
            location.setLatitude(gga.latitude);
            location.setAltitude(gga.altitude);
            location.setHdop(gga.hdop);
            location.setFix(gga.fix);
        } else if ("RMC".equals(cmBean.dataType)) {
            // Altitude, HDOP and fix stay unset here, so getFix returns 0 for RMC results.
            RmcData rmc = (RmcData) cmBean;
            Log.d(TAG_BLE, "getLocFromCmInfo: rmc=" + getCMRMCDataBeanDesc(rmc));
            location.setLongitude(rmc.longitude);
            location.setLatitude(rmc.latitude);
        } else if ("G+R".equals(cmBean.dataType)) {
            // A G+R sentence must be a GgaData object, or this cast throws ClassCastException.
            GgaData gga = (GgaData) cmBean;
            Log.d(TAG_BLE, "getLocFromCmInfo: g+r=" + getCMGGADataBeanDesc(gga));
            location.setLongitude(gga.longitude);
            location.setLatitude(gga.latitude);
            location.setAltitude(gga.altitude);
            location.setAccuracy(gga.hdop);
            location.setHdop(gga.hdop);
            location.setFix(gga.fix);
        }
        return location;
    }
}
