package com.garralin.cloudquery_leader.gallery.bean;

import java.io.Serializable;

public class FlyResult implements Serializable {

    private String format;
    private String id;
    private String latitude;
    private String longitude;
    private String psfyj;
    private String psgd;
    private String psjd;
    private String pssj;
    private String tag;
    private String tilestate;
    private String tileurl;
    private String videorecord;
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

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPsfyj() {
        return psfyj;
    }

    public void setPsfyj(String psfyj) {
        this.psfyj = psfyj;
    }

    public String getPsgd() {
        return psgd;
    }

    public void setPsgd(String psgd) {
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

    public String getTilestate() {
        return tilestate;
    }

    public void setTilestate(String tilestate) {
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
