/*
 * Plain holder for a unit with id, code and name, all strings that stay null until set and are
 * never checked.
 */
package com.garralin.cloudquery_leader.regist;

/**
 * 单位（部门）
 */
public class DepBean {

    private String id;      //单位id
    private String code;    //单位编码
    private String name;    //单位名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
