/*
 * One analysis entry built from a CloudQueryItem. It carries the selection, mode, state, cloud id
 * and result images, and an mj sort order that defaults to descending.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import com.garralin.cloudquery_leader.app.SortType;

import java.util.ArrayList;
import java.util.List;

public class CloudAnalyseEntity {
    public CloudQueryItem cloudQueryItem;
    public String analyseName = "";
    public String showAnalyseName = "";
    public boolean isSel = false;
    public int mode;

    /**
     * The default -1 matches CloudAnalyzeState.None.
     */
    public int state = -1;
    public String cloudId = "";
    public List<ImageEntity> imageList = new ArrayList<>();

    public SortType mjSortType = SortType.Desc;

    public CloudAnalyseEntity(CloudQueryItem cloudQueryItem) {
        this(cloudQueryItem, false);
    }

    /**
     * analyseName copies the item's exchangeText, which only CloudQueryItem.setExchangetext
     * assigns. That call must therefore come first, or the name is null. A null item gives empty
     * names for both fields.
     */
    public CloudAnalyseEntity(CloudQueryItem cloudQueryItem, boolean isSel) {
        this.cloudQueryItem = cloudQueryItem;
        this.analyseName = cloudQueryItem != null ? cloudQueryItem.getExchangeText() : "";
        this.showAnalyseName = cloudQueryItem != null ? cloudQueryItem.getDisplayname() : "";
        this.isSel = isSel;
    }

    @Override
    public String toString() {
        return "CloudAnalyseEntity{" +
                "cloudQueryItem=" + cloudQueryItem +
                ", analyseName='" + analyseName + '\'' +
                ", showAnalyseName='" + showAnalyseName + '\'' +
                ", isSel=" + isSel +
                ", mode=" + mode +
                ", state=" + state +
                ", cloudId='" + cloudId + '\'' +
                ", imageList=" + imageList +
                ", mjSortType=" + mjSortType +
                '}';
    }
}
