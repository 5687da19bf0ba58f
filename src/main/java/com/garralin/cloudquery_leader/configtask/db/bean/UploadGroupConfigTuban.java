/*
 * Upload payload with a config info string, a name and a list of ConfigTaskTuban under the
 * property name tuben. All three fields are private and reached only through bean-style getters
 * and setters, so the property names are configInfo, name and tuben.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.List;

public class UploadGroupConfigTuban {
    private String configInfo;
    private String name;
    private List<ConfigTaskTuban> tuben;

    public String getConfigInfo() {
        return configInfo;
    }

    public String getName() {
        return name;
    }

    public List<ConfigTaskTuban> getTuben() {
        return tuben;
    }

    public void setConfigInfo(String configInfo) {
        this.configInfo = configInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTuben(List<ConfigTaskTuban> tuben) {
        this.tuben = tuben;
    }
}
