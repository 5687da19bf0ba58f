/*
 * Serializable flat record of one fly result with fourteen fields, each reached only through its
 * own getter and setter. There is no constructor beyond the implicit one and no logic, so every
 * String starts null, every double 0.0 and the int 0.
 */
package com.garralin.cloudquery_leader.gallery.bean;

import java.io.Serializable;

public class FlyResult implements Serializable {

    private String format;
    private String id;
    /**
     * latitude and longitude are primitive doubles, so an unset position reads as 0.0, 0.0, which
     * is a real coordinate, not a missing one.
     */
    private double latitude;
    private double longitude;
    /**
     * psfyj and psgd are doubles, while psjd and pssj, declared next, are Strings; setters must be
     * given those types.
     */
    private double psfyj;
    private double psgd;
    private String psjd;
    private String pssj;
    private String tag;
    /**
     * tilestate is a plain int, stored without any range check, and is 0 when never set.
     */
    private int tilestate;
    private String tileurl;
    private String videorecord;
    /**
     * viewUrlSign and viewurl are separate fields; setting one leaves the other unchanged.
     */
    private String viewUrlSign;
    private String viewurl;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getPsfyj() {
        return psfyj;
    }

    public void setPsfyj(double psfyj) {
        this.psfyj = psfyj;
    }

    public double getPsgd() {
        return psgd;
    }

    public void setPsgd(double psgd) {
        this.psgd = psgd;
    }

    public String getPsjd() {
        return psjd;
    }

    public void setPsjd(String psjd) {
        this.psjd = psjd;
    }

    public String getPssj() {
        return pssj;
    }

    public void setPssj(String pssj) {
        this.pssj = pssj;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getTilestate() {
        return tilestate;
    }

    public void setTilestate(int tilestate) {
        this.tilestate = tilestate;
    }

    public String getTileurl() {
        return tileurl;
    }

    public void setTileurl(String tileurl) {
        this.tileurl = tileurl;
    }

    public String getVideorecord() {
        return videorecord;
    }

    public void setVideorecord(String videorecord) {
        this.videorecord = videorecord;
    }

    public String getViewUrlSign() {
        return viewUrlSign;
    }

    public void setViewUrlSign(String viewUrlSign) {
        this.viewUrlSign = viewUrlSign;
    }

    public String getViewurl() {
        return viewurl;
    }

    public void setViewurl(String viewurl) {
        this.viewurl = viewurl;
    }
}
