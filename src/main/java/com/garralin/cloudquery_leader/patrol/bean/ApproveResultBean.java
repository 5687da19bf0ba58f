/*
 * Records the outcome of handling one approval: an id, a handler, a status string and a handle
 * time, each stored as set with plain accessors.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;

public class ApproveResultBean implements Serializable {
    /**
     * Stored as a long that reads 0 when never set; nothing here fixes its unit or epoch.
     */
    private long handleTime;
    private String handler;
    private String id;
    private String status;

    public long getHandleTime() {
        return this.handleTime;
    }

    public String getHandler() {
        return this.handler;
    }

    public String getId() {
        return this.id;
    }

    public String getStatus() {
        return this.status;
    }

    public void setHandleTime(long handleTime) {
        this.handleTime = handleTime;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
