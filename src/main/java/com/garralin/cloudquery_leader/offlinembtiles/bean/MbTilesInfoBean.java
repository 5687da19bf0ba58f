/*
 * Holds one offline imagery package: descriptive fields such as name, size, url and id, plus three
 * local-only fields for download progress, state and path. The local-only fields carry fastjson's
 * JSONField(serialize = false), so fastjson leaves them out of serialized output. The activity
 * changes them directly from worker-thread callbacks.
 */
package com.garralin.cloudquery_leader.offlinembtiles.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 离线影像
 */
public class MbTilesInfoBean implements Serializable {
    private String createdate;
    private String englishname;
    /**
     * Compared with equals to find a bean's row index during progress updates.
     */
    private String id;
    private double lat;
    private int level;
    private double lon;
    private int maptype;
    /**
     * Base of the local file names name.tmp and name.mbtiles, so two packages with the same name
     * write to the same files.
     */
    private String name;
    /**
     * Expected byte count; the activity treats a local file as downloaded only when its length
     * equals this value exactly.
     */
    private long size;
    /**
     * An empty url stops a download with a toast before any network call.
     */
    private String url;
    private String version;
    private String xzqdm;
    private String year;

    @JSONField(serialize = false)
    private int downloadProgress; //下载进度
    @JSONField(serialize = false)
    private int downloadState;  //下载状态，暂停、下载中、未下载、下载完成
    @JSONField(serialize = false)
    private String localPath;  //下载后本地路径

    public String getCreatedate() {
        return createdate;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public String getEnglishname() {
        return englishname;
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public int getLevel() {
        return level;
    }

    public String getLocalPath() {
        return localPath;
    }

    public double getLon() {
        return lon;
    }

    public int getMaptype() {
        return maptype;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getXzqdm() {
        return xzqdm;
    }

    public String getYear() {
        return year;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setEnglishname(String englishname) {
        this.englishname = englishname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setMaptype(int maptype) {
        this.maptype = maptype;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
