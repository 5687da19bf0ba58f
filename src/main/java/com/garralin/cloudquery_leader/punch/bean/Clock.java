/*
 * Serializable record of one punch: an id, the xzqdm and xzqmc pair, a time string, a today flag,
 * a status code, local and server photo paths, and a longitude and latitude; every member is a
 * plain getter or setter with no checks.
 */
package com.garralin.cloudquery_leader.punch.bean;

import java.io.Serializable;

public class Clock implements Serializable {

    /**
     * clockType is meant to hold one of these four codes, but nothing here enforces it; a new
     * instance starts at 0, which equals N0_CLOCK.
     */
    public static int N0_CLOCK = 0;
    public static int FINISH_CLOCK = 1;
    public static int ERR_CLOCK = 2;
    public static int ERR_PHOTO = 3;

    private String id;
    /**
     * Unlike the other strings, which start null, xzqdm starts as an empty string until it is set.
     */
    private String xzqdm = "";
    private String xzqmc;
    private String time;
    private boolean isToday;
    private int clockType;
    private String photoPath;
    private String photoServerPath;
    /**
     * Both coordinates read 0.0 until they are set.
     */
    private double dLon;
    private double dLat;

    public int getClockType() {
        return clockType;
    }

    public String getId() {
        return id;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getPhotoServerPath() {
        return photoServerPath;
    }

    public String getTime() {
        return time;
    }

    public String getXzqdm() {
        return xzqdm;
    }

    public String getXzqmc() {
        return xzqmc;
    }

    public double getdLat() {
        return dLat;
    }

    public double getdLon() {
        return dLon;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setClockType(int clockType) {
        this.clockType = clockType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setPhotoServerPath(String photoServerPath) {
        this.photoServerPath = photoServerPath;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setToday(boolean today) {
        isToday = today;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public void setXzqmc(String xzqmc) {
        this.xzqmc = xzqmc;
    }

    public void setdLat(double dLat) {
        this.dLat = dLat;
    }

    public void setdLon(double dLon) {
        this.dLon = dLon;
    }
}
