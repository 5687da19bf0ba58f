/*
 * Pairs a type name with its list of MediaMeta entries. It can be built empty and filled through
 * the setters, or set up in one step with the two-argument constructor, which stores the given
 * list reference as it is.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.List;

public class ZSUploadBean {

    private List<MediaMeta> metas;
    private String typeName;

    public ZSUploadBean() {
    }

    public ZSUploadBean(String typeName, List<MediaMeta> metas) {
        this.typeName = typeName;
        this.metas = metas;
    }

    public List<MediaMeta> getMetas() {
        return metas;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setMetas(List<MediaMeta> metas) {
        this.metas = metas;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

}
