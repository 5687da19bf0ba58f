/*
 * Holds one list of ids, null until setDataIds is called; the setter keeps the given list itself.
 */
package com.garralin.cloudquery_leader.entity;

import java.util.List;

/**
 * 消息附带的数据（消息的 userData 字段，json）：涉及的数据编号
 */
public class GwMassageDetail {
    private List<String> dataIds;

    public List<String> getDataIds() {
        return dataIds;
    }

    public void setDataIds(List<String> dataIds) {
        this.dataIds = dataIds;
    }
}
