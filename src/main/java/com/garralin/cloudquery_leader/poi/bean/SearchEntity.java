/*
 * One search result or history row: name, address, phone, category code and a GeoPoint location,
 * plus the history type and, for tip entries, the AMap Tip it came from. Every member is a plain
 * field with no validation.
 */
package com.garralin.cloudquery_leader.poi.bean;

import com.amap.api.services.help.Tip;

import garralin.tdtlibrary.util.GeoPoint;

/**
 * 地名搜索的一条结果或历史记录：historyType 为 PoiHistoryManager.TYPE_NORMAL/TYPE_TIP，
 * TYPE_TIP 时 hisTip 为保存的提示项
 */
public class SearchEntity {
    private String name;
    private String address;
    private String tel;
    private String gbCode;
    private GeoPoint geoPoint;
    /**
     * An int defaults to 0, so an entity whose type is never set keeps 0; whether that equals
     * TYPE_NORMAL or TYPE_TIP depends on those constants.
     */
    private int historyType;
    private Tip hisTip;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getGbCode() {
        return gbCode;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public int getHistoryType() {
        return historyType;
    }

    public void setHistoryType(int historyType) {
        this.historyType = historyType;
    }

    public Tip getHisTip() {
        return hisTip;
    }

    public void setHisTip(Tip hisTip) {
        this.hisTip = hisTip;
    }
}
