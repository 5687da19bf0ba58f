/*
 * A tag that groups a node's query items, with a selection state and a flag for whether that
 * selection may change, plus fixed tag strings. Some constants hold identical text: TAG_SHIXU
 * equals NATION_TAG_SHIXU, and the two NATION_TAG_DNXZ constants are equal, so the string alone
 * cannot tell them apart.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.util.List;

public class CloudTag {
    public static final String TAG_GAOJI = "高级查询";
    public static final String TAG_SHIXU = "时序查询";
    public static final String TAG_LNXZ = "历年现状";
    public static final String TAG_LNYX = "历年影像";
    public static final String TAG_JICHU = "基础查询";
    public static final String TAG_ZHUANTI = "专题";
    public static final String TAG_HISTORY_PHOTOS = "历史照片";
    public static final String TAG_SJ_JICHU = "省级基础";
    public static final String TAG_SJ_SHIXU = "省级时序";

    public static final String TAG_SJ_GAOJI = "省级高级";

    public static final String NATION_TAG_SHIXU = "时序查询";
    public static final String NATION_TAG_DNXZ_SHOW = "多年现状";
    public static final String NATION_TAG_DNXZ_EXCHANGE = "多年现状";
    public static final String NATION_TAG_SXYX_EXCHANGE = "多年影像";
    public static final String NATION_TAG_SXYX_SHOW = "时序影像";


    private String nodeId;
    private String tag;
    /**
     * Stores the list it is given, shared with the caller.
     */
    private List<CloudQueryItem> items;
    private boolean canChangeSel;
    private boolean isSel;

    /**
     * Reads canChangeSel; the getter uses the field name rather than an is prefix.
     */
    public boolean canChangeSel() {
        return canChangeSel;
    }

    public List<CloudQueryItem> getItems() {
        return items;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setCanChangeSel(boolean canChangeSel) {
        this.canChangeSel = canChangeSel;
    }

    public void setItems(List<CloudQueryItem> items) {
        this.items = items;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Leaves out items, so logging a tag does not print its whole item list.
     */
    @Override
    public String toString() {
        return "CloudTag{" +
                "nodeId='" + nodeId + '\'' +
                ", tag='" + tag + '\'' +
                ", canChangeSel=" + canChangeSel +
                ", isSel=" + isSel +
                '}';
    }
}
