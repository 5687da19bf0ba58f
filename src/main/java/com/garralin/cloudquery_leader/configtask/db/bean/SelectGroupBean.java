/*
 * Named group with public id and name and a list of SelectBean entries held by reference; the
 * no-argument constructor leaves all three null.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.List;

public class SelectGroupBean {
    public String id;
    public String name;
    private List<SelectBean>selectBeen;

    public List<SelectBean> getSelectBeen() {
        return selectBeen;
    }

    public void setSelectBeen(List<SelectBean> selectBeen) {
        this.selectBeen = selectBeen;
    }

    public SelectGroupBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public SelectGroupBean() {
    }
}
