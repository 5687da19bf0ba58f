/*
 * Serializable holder for a work group, or, in the contacts list, a department or friend group,
 * told apart by type 1, 2 or 3. It carries the group id, a separate chat group id that
 * ChatDbManager uses as the session key, the name and the member list. The member list stays null
 * until it is set.
 */
package com.garralin.cloudquery_leader.workmate.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 工作组（讨论组），通讯录中也用来表示一个部门或好友分组
 */
public class WorkGroup implements Serializable {

    private String workId;              //工作组id
    private String accid;               //云信群id
    private String name;                //名称
    private int type;                   //分组类型 1部门 2好友 3工作组
    private List<Personal> personals;   //成员

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Personal> getPersonals() {
        return personals;
    }

    public void setPersonals(List<Personal> personals) {
        this.personals = personals;
    }
}
