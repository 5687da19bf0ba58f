/*
 * Serializable dictionary entry pairing a code id with its display text; AppealBean uses one as
 * the appeal reason.
 */
package com.garralin.cloudquery_leader.workmate.bean;

import java.io.Serializable;

/**
 * 字典项
 */
public class DicBean implements Serializable {

    private String id;      //编码
    private String text;    //名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
