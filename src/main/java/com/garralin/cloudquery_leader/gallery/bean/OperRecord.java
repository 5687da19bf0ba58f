/*
 * Serializable record of one operation with nine fields, each reachable through a getter and
 * setter; no constructor is declared, so Strings start null and ints start at 0.
 */
package com.garralin.cloudquery_leader.gallery.bean;

import java.io.Serializable;

public class OperRecord implements Serializable {

    /**
     * data is an opaque String here; nothing in this class parses or checks it.
     */
    private String data;
    private String id;
    private String objId;
    /**
     * objType, operOri and operType are raw int codes with no range check, so 0 is both the
     * default and a value that can be stored.
     */
    private int objType;
    private int operOri;
    /**
     * operTime is kept as a String, not a number or date, so any ordering by it is a text
     * comparison.
     */
    private String operTime;
    private int operType;
    private String operUserid;
    private String parentObjId;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public int getOperOri() {
        return operOri;
    }

    public void setOperOri(int operOri) {
        this.operOri = operOri;
    }

    public String getOperTime() {
        return operTime;
    }

    public void setOperTime(String operTime) {
        this.operTime = operTime;
    }

    public int getOperType() {
        return operType;
    }

    public void setOperType(int operType) {
        this.operType = operType;
    }

    public String getOperUserid() {
        return operUserid;
    }

    public void setOperUserid(String operUserid) {
        this.operUserid = operUserid;
    }

    public String getParentObjId() {
        return parentObjId;
    }

    public void setParentObjId(String parentObjId) {
        this.parentObjId = parentObjId;
    }
}
