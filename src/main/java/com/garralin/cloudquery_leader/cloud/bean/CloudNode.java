/*
 * Cloud node with an id, name, ip, region code and its query items. The items setter stores the
 * given list itself, so the caller and the node share it.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.util.List;

public class CloudNode {
    public static final String countryNodeId = "dc155516-9f49-4857-878a-45746cb0b434";

    private String id;

    private String name;

    private String ip;

    private String regioncode;

    private List<CloudQueryItem> items;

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

    public String getRegioncode() {
        return regioncode;
    }

    public void setRegioncode(String regioncode) {
        this.regioncode = regioncode;
    }

    public List<CloudQueryItem> getItems() {
        return items;
    }

    public void setItems(List<CloudQueryItem> items) {
        this.items = items;
    }
}
