/*
 * One GPS track point. TrackDbManager stores each field in the column of the same name with an
 * "f_" prefix, so f_id, f_jhid, f_xsrwid, f_lon, f_lat, f_createtime, f_batch and f_isapply.
 * isapply is the upload flag: rows with it false are what getNotUploadTrackPointList returns, and
 * updateAllUploaded sets it true.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;

public class TrackPointEntity implements Serializable {
    /**
     * Stored in f_batch, which TrackDbManager reads back with getLong.
     */
    private long batch;
    private long createtime;
    private String id;
    /**
     * Persisted as 1 for true and 0 for false in f_isapply, and read back as true only when the
     * column holds 1.
     */
    private boolean isapply;
    private String jhid;
    private double lat;
    private double lon;
    private String xsrwid;

    public long getBatch() {
        return batch;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getId() {
        return id;
    }

    /**
     * The getter is named isIsapply, and TrackDbManager.insertTrackPoint calls it by that name.
     */
    public boolean isIsapply() {
        return isapply;
    }

    public String getJhid() {
        return jhid;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getXsrwid() {
        return xsrwid;
    }

    public void setBatch(long batch) {
        this.batch = batch;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsapply(boolean isapply) {
        this.isapply = isapply;
    }

    public void setJhid(String jhid) {
        this.jhid = jhid;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setXsrwid(String xsrwid) {
        this.xsrwid = xsrwid;
    }
}
