/*
 * Enumerates NMEA sentence types; each constant's type string equals its constant name.
 */
package com.lanlanix.device;

/**
* @describe NMEA语句类型
*/
public enum NMEA {
    GGA("GGA"), GLL("GLL"), GSA("GSA"), GSV("GSV"), RMC("RMC"), VTG("VTG"), ZDA("ZDA"), GST("GST");

    public final String type;

    NMEA(String type) {
        this.type = type;
    }
}
