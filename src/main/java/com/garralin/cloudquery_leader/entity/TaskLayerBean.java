/*
 * Bundles the map view, the three vector layers and the gallery and tuban lists of one task layer
 * behind read-only getters. Only two values change from outside: the open flag through its setter,
 * and the public swithLevel field by direct assignment.
 */
package com.garralin.cloudquery_leader.entity;

import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.ui.MapView;

import java.util.List;

/**
 * 地图上的一个任务图层：面、线、注记三个图层及其图斑，缩放级别小于 swithLevel 时只显示线图层
 */
public class TaskLayerBean {
    /**
     * Public and without accessors, so it is read and written directly; as a float it starts at 0
     * when never assigned.
     */
    public float swithLevel;
    private String taskLayerName;
    private MapView mapView;
    private boolean open;
    private VectorLayer vectorLayer;
    private VectorLayer lineLayer;
    private VectorLayer textLayer;
    private List<Gallery> taskGallerys;
    private List<ConfigTaskTuban> tuben;

    public String getTaskLayerName() {
        return taskLayerName;
    }

    public MapView getMapView() {
        return mapView;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public VectorLayer getVectorLayer() {
        return vectorLayer;
    }

    public VectorLayer getLineLayer() {
        return lineLayer;
    }

    public VectorLayer getTextLayer() {
        return textLayer;
    }

    public List<Gallery> getTaskGallerys() {
        return taskGallerys;
    }

    public List<ConfigTaskTuban> getTuben() {
        return tuben;
    }
}
