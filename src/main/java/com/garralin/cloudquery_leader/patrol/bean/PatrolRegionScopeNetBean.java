/*
 * Pairs a region code with its name for a plan's region scope list. Neither field carries
 * @JSONField, so both are bound under their plain Java names.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;

public class PatrolRegionScopeNetBean implements Serializable {
    private String regioncode;
    private String regionname;

    public String getRegioncode() {
        return this.regioncode;
    }

    public String getRegionname() {
        return this.regionname;
    }

    public void setRegioncode(String regioncode) {
        this.regioncode = regioncode;
    }

    public void setRegionname(String regionname) {
        this.regionname = regionname;
    }
}
