/*
 * Base for list entries: a selection flag and an order, where a negative order hides the entry and
 * any other value shows it.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import java.io.Serializable;

public class BizRoot implements Serializable {

    /**
     * 列表中是否选中
     */
    public boolean selected = false;
    private int order;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
