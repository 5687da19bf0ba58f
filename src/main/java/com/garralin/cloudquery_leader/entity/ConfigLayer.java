/*
 * Plain mutable bean describing one map-service layer. It combines the fields that describe the
 * service with local state: download URL and path, download state, display order, open flag and
 * apply state. Every getter returns its field as stored and every setter assigns without
 * validation or conversion. A new instance therefore has 0 in every number, false in open and null
 * in every string until a setter or a parser fills them.
 */
package com.garralin.cloudquery_leader.entity;

/**
 * 地图服务图层：在线服务地址、范围、发布者信息，以及离线下载和打开状态
 */
public class ConfigLayer {
    private String id;
    private String name;
    private String url;
    /**
     * Integer pair; nothing here checks that zmin is not above zmax.
     */
    private int zmin;
    private int zmax;
    /**
     * Longitude and latitude as doubles; no range check is applied.
     */
    private double lon;
    private double lat;
    /**
     * xmin/xmax and ymin/ymax form an extent. Their order and units are not enforced here, and
     * srid holds the spatial reference id the values belong to.
     */
    private double xmin;
    private double xmax;
    private double ymin;
    private double ymax;
    /**
     * Service type as a raw int; the values it can take are not defined in this class.
     */
    private int servicetype;
    private String bizid;
    private String year;
    private String xzqdm;
    private int srid;
    private String desc;
    private String publisher;
    private String publisher_rname;
    private String publishtime;
    private String publisher_orgname;
    private String publisher_tel;
    /**
     * status, downloadState and applyState are raw ints with no constants or limits in this class,
     * so their meanings are set by whatever code reads and writes them.
     */
    private int status;
    private String serverconfig;
    private String downloadUrl;
    /**
     * Local copy location, kept alongside downloadUrl and downloadState for offline use.
     */
    private String localPath;
    private int downloadState;
    /**
     * Display order as an int; no sorting happens in this class.
     */
    private int order;
    /**
     * Whether the layer is currently open; false on a new instance.
     */
    private boolean open;
    private int applyState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getZmin() {
        return zmin;
    }

    public void setZmin(int zmin) {
        this.zmin = zmin;
    }

    public int getZmax() {
        return zmax;
    }

    public void setZmax(int zmax) {
        this.zmax = zmax;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getXmin() {
        return xmin;
    }

    public void setXmin(double xmin) {
        this.xmin = xmin;
    }

    public double getXmax() {
        return xmax;
    }

    public void setXmax(double xmax) {
        this.xmax = xmax;
    }

    public double getYmin() {
        return ymin;
    }

    public void setYmin(double ymin) {
        this.ymin = ymin;
    }

    public double getYmax() {
        return ymax;
    }

    public void setYmax(double ymax) {
        this.ymax = ymax;
    }

    public int getServicetype() {
        return servicetype;
    }

    public void setServicetype(int servicetype) {
        this.servicetype = servicetype;
    }

    public String getBizid() {
        return bizid;
    }

    public void setBizid(String bizid) {
        this.bizid = bizid;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getXzqdm() {
        return xzqdm;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public int getSrid() {
        return srid;
    }

    public void setSrid(int srid) {
        this.srid = srid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisher_rname() {
        return publisher_rname;
    }

    public void setPublisher_rname(String publisher_rname) {
        this.publisher_rname = publisher_rname;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public String getPublisher_orgname() {
        return publisher_orgname;
    }

    public void setPublisher_orgname(String publisher_orgname) {
        this.publisher_orgname = publisher_orgname;
    }

    public String getPublisher_tel() {
        return publisher_tel;
    }

    public void setPublisher_tel(String publisher_tel) {
        this.publisher_tel = publisher_tel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getServerconfig() {
        return serverconfig;
    }

    public void setServerconfig(String serverconfig) {
        this.serverconfig = serverconfig;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getApplyState() {
        return applyState;
    }

    /**
     * Stored as given, like the other setters; any value is accepted.
     */
    public void setApplyState(int applyState) {
        this.applyState = applyState;
    }
}
