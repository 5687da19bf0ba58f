/*
 * Pairs an old id with a new id, both Strings that stay null until their setters run.
 */
package com.garralin.cloudquery_leader.gallery.bean;

import java.io.Serializable;

public class OrgNetBackEntity implements Serializable {

    private String newId;
    private String oldId;

    public String getNewId() {
        return newId;
    }

    public void setNewId(String newId) {
        this.newId = newId;
    }

    public String getOldId() {
        return oldId;
    }

    public void setOldId(String oldId) {
        this.oldId = oldId;
    }
}
