/*
 * Plain holder for a group's media settings: a list of AutoMediaConfig entries, a flag for laying
 * out sub-groups vertically, and totalMax and totalMin counts. Setters store values as given, and
 * nothing here checks that totalMin is not above totalMax or that config is non-null.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.List;

public class GroupMediaConfig {
    private List<AutoMediaConfig> config;

    private boolean subGroupVerticalLayout;

    private int totalMax;

    private int totalMin;

    public List<AutoMediaConfig> getConfig() {
        return config;
    }

    public int getTotalMax() {
        return totalMax;
    }

    public int getTotalMin() {
        return totalMin;
    }

    public boolean isSubGroupVerticalLayout() {
        return subGroupVerticalLayout;
    }

    public void setConfig(List<AutoMediaConfig> config) {
        this.config = config;
    }

    public void setSubGroupVerticalLayout(boolean subGroupVerticalLayout) {
        this.subGroupVerticalLayout = subGroupVerticalLayout;
    }

    public void setTotalMax(int totalMax) {
        this.totalMax = totalMax;
    }

    public void setTotalMin(int totalMin) {
        this.totalMin = totalMin;
    }
}
