/*
 * Serializable set of five numeric settings, two doubles and three ints, each with a getter and
 * setter.
 */
package com.garralin.cloudquery_leader.gallery.bean;

import java.io.Serializable;

public class PhotoConfig implements Serializable {

    /**
     * Nothing here checks that areamin is not above areamax; both start at 0.0.
     */
    private double areamax;
    private double areamin;
    /**
     * dronemax, photomax and videomax are ints that read 0 when never set, which a caller cannot
     * tell apart from a real 0.
     */
    private int dronemax;
    private int photomax;
    private int videomax;

    public double getAreamax() {
        return areamax;
    }

    public void setAreamax(double areamax) {
        this.areamax = areamax;
    }

    public double getAreamin() {
        return areamin;
    }

    public void setAreamin(double areamin) {
        this.areamin = areamin;
    }

    public int getDronemax() {
        return dronemax;
    }

    public void setDronemax(int dronemax) {
        this.dronemax = dronemax;
    }

    public int getPhotomax() {
        return photomax;
    }

    public void setPhotomax(int photomax) {
        this.photomax = photomax;
    }

    public int getVideomax() {
        return videomax;
    }

    public void setVideomax(int videomax) {
        this.videomax = videomax;
    }
}
